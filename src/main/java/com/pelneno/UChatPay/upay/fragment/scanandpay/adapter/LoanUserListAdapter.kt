/*
 * Shows a list of loan entries in a RecyclerView, where each entry is a JSON string.
 * onCreateViewHolder inflates one row layout. onBindViewHolder parses the entry at the row's
 * position, fills in the agreement number and amount, and attaches a click listener. That listener
 * reports the row's position to the OnClickLoanUserList callback given to the constructor. The
 * item count is read straight from the data list.
 */
package com.pelneno.UChatPay.upay.fragment.scanandpay.adapter

import android.app.Activity
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

import org.json.JSONObject

/**
 * Each string in data should be a JSON object with ref and amount keys, and the one callback is
 * shared by every row.
 */
class LoanUserListAdapter(
    private val activity: Activity,
    private val data: java.util.ArrayList<String>,
    private val onClickGetVoucher: OnClickLoanUserList
) :
    RecyclerView.Adapter<LoanUserListAdapter.ViewHolder>() {
    private var itemHeight = 0
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val activity: Activity = recyclerView.context as Activity
        val size = Point()
        activity.windowManager.defaultDisplay.getSize(size)
        // For example, a display 2000 pixels high gives round(0.6 × 2000) = 1200.
        itemHeight = Math.round(0.6f * size.y)
    }

    interface OnClickLoanUserList {
        /**
         * This adapter always passes true for value, with the position captured at bind time.
         */
        fun onLoanUserListClick(value: Boolean, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_loan_users, parent, false)
        return ViewHolder(view, onClickGetVoucher)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {

            // A malformed entry or missing key throws here; the catch clears the row's text and
            // click listener.
            val data: JSONObject = JSONObject(data[position])
            holder.txt_loan_ref.text = "Agreement Number: " + data.getString("ref")
            // The amount is shown as given, with only an RM prefix, so "12.50" becomes "RM 12.50".
            holder.txt_amount.text = "RM " + data.getString("amount")

            // Rebinding replaces the row's earlier listener, so a recycled row reports its new
            // position.
            holder.bind(position, onClickGetVoucher)

        } catch (e: Exception) {
            e.printStackTrace()
            holder.txt_loan_ref.text = ""
            holder.txt_amount.text = ""
            // Holders are recycled, so without this clearing a failed row would keep the previous
            // entry's text and listener.
            holder.itemView.setOnClickListener(null)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The three child views are looked up once here, so binding does no view lookups.
     */
    class ViewHolder(itemView: View, onClickGetVoucher: OnClickLoanUserList) : RecyclerView.ViewHolder(itemView) {
        fun setOverlayColor(color: Int) {
        }

        val img_caategory_img: ImageView = itemView.findViewById(R.id.img_caategory_img)
        val txt_loan_ref: TextView = itemView.findViewById(R.id.txt_loan_ref)
        val txt_amount: TextView = itemView.findViewById(R.id.txt_amount)

        fun bind(position: Int, onClickGetVoucher: OnClickLoanUserList) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // This uses the position captured when bind ran; it is not read again at click
                    // time.
                    onClickGetVoucher.onLoanUserListClick(true, position)
                }

            })
        }
    }
}
