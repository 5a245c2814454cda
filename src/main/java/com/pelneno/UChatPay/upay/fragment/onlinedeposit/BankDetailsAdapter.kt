/*
 * Shows bank cards in a RecyclerView from four parallel lists, with one row kind for saved banks
 * and another for the add-bank entry, which is marked by the name "Add Image". Selection lives in
 * the shared BaseActivity.UserBankSelected list, not in the adapter. A bank row click clears that
 * list, marks its own index, reports through OnClickBankDeposit and rebinds every row so only that
 * row shows the tick. Delete taps are only reported through OnDeleteBank with the id and position,
 * since the adapter never removes items itself.
 */
package com.pelneno.UChatPay.upay.fragment.onlinedeposit

import android.app.Activity
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.squareup.picasso.Picasso

import java.util.ArrayList

/**
 * The four lists are read at the same position, so each must be at least as long as data, which
 * sets the row count.
 */
class BankDetailsAdapter(
    private val data:           ArrayList<String>,
    private val UserBankName:   ArrayList<String>,
    private val UserBankID:     ArrayList<String>,
    private val UserBankCode:   ArrayList<String>,
    private val onClickBankDeposit: OnClickBankDeposit,
    private val onDeleteBank: OnDeleteBank

) : RecyclerView.Adapter<BankDetailsAdapter.ViewHolder>() {
    private var itemHeight = 0


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val parent = recyclerView.context as Activity
        val point = Point()
        parent.windowManager.defaultDisplay.getSize(point)
        // Sixty percent of the display height in pixels, rounded: a 1920-pixel-tall display gives
        // 1152. The cast above requires the RecyclerView to live in an Activity context.
        itemHeight = Math.round(point.y * 0.6f)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bank_details, parent, false)
            return ViewHolder(view, onClickBankDeposit)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // UserBankSelected must hold a Boolean at every row index, or the lookup or cast
            // throws and the catch below leaves the row partly bound.
            if (BaseActivity.UserBankSelected[position] as Boolean) {
                holder.img_tick.visibility = View.VISIBLE
            } else {
                holder.img_tick.visibility = View.GONE
            }
            // Rows named "Add Image" treat data[position] as a drawable resource name in this
            // package, and all other rows load it as an image location through Picasso.
            if (UserBankName[position] != "Add Image") {
                holder.tv_select_a_bank.visibility = View.GONE
                holder.img_select_a_bank.visibility = View.GONE
                holder.img_delete_button.visibility = View.VISIBLE
                Picasso.get().load(data[position]).into(holder.image)
                holder.img_delete_button.setOnClickListener {
                    // The position is the one captured when this row was bound, and the first
                    // argument is always true here.
                    onDeleteBank.onBankDelete(true, UserBankID[position], position)
                }
                holder.itemView.setOnClickListener {
                    // Clearing every flag before setting this one keeps at most one row selected,
                    // and the full rebind then hides the tick on the row selected before.
                    for (i in 0 until BaseActivity.UserBankSelected.size) {
                        BaseActivity.UserBankSelected[i] = false
                    }

                    // Set the selected position to true
                    BaseActivity.UserBankSelected[position] = true

                    // false marks a saved bank, while the add entry's click below passes true.
                    onClickBankDeposit.onBankClick(false, UserBankID[position], UserBankName[position], UserBankCode[position])
                    notifyDataSetChanged() // Notify the adapter to update the views
                }
            } else {
                holder.tv_select_a_bank.visibility = View.VISIBLE
                holder.img_select_a_bank.visibility = View.VISIBLE
                holder.img_delete_button.visibility = View.GONE
                // The tick is hidden whatever the selection flag says, so the add entry never
                // shows as selected.
                holder.img_tick.visibility = View.GONE
                val res = holder.itemView.resources
                val mDrawableName = data[position]
                // getIdentifier returns 0 when no drawable has that name.
                val resourceId = res.getIdentifier(mDrawableName, "drawable", holder.itemView.context.packageName)
                Picasso.get().load(resourceId).into(holder.image)

                holder.itemView.setOnClickListener {
                    onClickBankDeposit.onBankClick(true, UserBankID[position], UserBankName[position], UserBankCode[position])
                }

            }

        } catch (e:Exception){
            // A failure is only printed, and the row keeps whatever state was set before it.
            e.printStackTrace()
        }
    }



    override fun getItemCount() = data.size

    class ViewHolder(itemView: View, onClickBankDeposit: OnClickBankDeposit) : RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById<View>(R.id.image) as ImageView
        val tv_select_a_bank = itemView.findViewById<View>(R.id.tv_select_a_bank) as TextView
        val img_select_a_bank = itemView.findViewById<View>(R.id.img_select_bank) as ImageView
        val img_delete_button = itemView.findViewById<View>(R.id.img_delete_button) as ImageView

        val img_tick = itemView.findViewById<View>(R.id.img_tick) as ImageView

        fun setOverlayColor(color: Int) {
        }

        /**
         * Passes true only when the bank id is exactly "99999", and false for every other id.
         */
        fun bind(bankId: String, bankName: String, bankCode: String, onClickBankList: OnClickBankDeposit) {
            itemView.setOnClickListener {
                if (bankId == "99999"){
                    onClickBankList.onBankClick(true, bankId, bankName, bankCode)
                } else {
                    onClickBankList.onBankClick(false, bankId, bankName, bankCode)
                }
            }
        }
    }

    interface OnClickBankDeposit {
        fun onBankClick(status: Boolean, bankId: String, bankName: String, bankCode: String)
    }

    interface OnDeleteBank {
        fun onBankDelete(status: Boolean, bankId: String, position: Int)
    }

}
