/*
 * Shows voucher campaigns, where each entry of data is a JSON string that onBindViewHolder parses
 * into one row: logo, title, prices, discount percentage, one of three coloured progress bars and
 * the count left. Parsing runs in three separate try blocks, so a missing or bad field skips only
 * its own part of the row, and a failure in the first block skips everything after it. A tap
 * reports the row's position through OnClickGetVoucher. Once the list is attached, itemHeight
 * holds 60% of the screen height.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.adapter

import android.app.Activity
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import com.squareup.picasso.Picasso
import org.json.JSONObject

class GetVoucherListAdapter(
    private val activity: Activity,
    private val data: ArrayList<String>,
    private val onClickGetVoucher: OnClickGetVoucher
) : RecyclerView.Adapter<GetVoucherListAdapter.ViewHolder>() {

    private var itemHeight : Int =0

    /**
     * The RecyclerView's context is cast to Activity, so this throws ClassCastException when that
     * context is not an Activity. For a display 2000 pixels tall, itemHeight becomes
     * Math.round(1200.0f) = 1200.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val activity: Activity = recyclerView.context as Activity
        val size = Point()
        val windowManager = activity.windowManager
        windowManager.defaultDisplay.getSize(size)
        this.itemHeight = Math.round(size.y * 0.6f)
    }

    class ViewHolder(itemView: View, onClickGetVoucher: OnClickGetVoucher) : RecyclerView.ViewHolder(itemView) {

        val img_caategory_img : ImageView = itemView.findViewById(R.id.img_caategory_img)
        val txt_voucher_title : TextView = itemView.findViewById(R.id.txt_voucher_title)
        val txt_discount_amount : TextView = itemView.findViewById(R.id.txt_discount_amount)
        val txt_actual_amount : TextView = itemView.findViewById(R.id.txt_actual_amount)
        val txt_discount_percent : TextView = itemView.findViewById(R.id.txt_discount_percent)
        val txt_voucher_left : TextView = itemView.findViewById(R.id.txt_voucher_left)
        val customProgress : ProgressBar = itemView.findViewById(R.id.customProgress)
        val customProgressRed : ProgressBar = itemView.findViewById(R.id.customProgressRed)
        val customProgressYellow : ProgressBar = itemView.findViewById(R.id.customProgressYellow)

        fun setOverlayColor(color: Int) {
        }

        /**
         * Each bind replaces the listener with one holding the current position. The first
         * argument is always true.
         */
        fun bind(position: Int, onClickGetVoucher: OnClickGetVoucher) {
            itemView.setOnClickListener {
                onClickGetVoucher.onGetVoucherClick(
                    true, position
                )
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val jsonObject: JSONObject
        // The listener is set before parsing, so the row stays clickable even when its JSON fails
        // and the method returns early.
        holder.bind(position,onClickGetVoucher)
        // If the string is not JSON or lacks any of these four keys, the rest of the row is not
        // bound.
        try {
            jsonObject =  JSONObject(data[position])
            // Picasso loads the "logo" URL asynchronously and shows ic_no_image if the load fails.
            Picasso.get().load(jsonObject.getString("logo")).error(R.drawable.ic_no_image).into(holder.img_caategory_img);
            holder.txt_voucher_title.text=jsonObject.getString("campaignName")
            // Only the discounted amount gets the "RM " prefix. actual_amount is shown as its raw
            // string.
            holder.txt_discount_amount.text="RM "+jsonObject.getString("discounted_amount")
            holder.txt_actual_amount.text=jsonObject.getString("actual_amount")
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }

        // This block has its own try, so a missing percentage, color or progress value does not
        // block voucher_left below.
        try {
            // A percent sign is appended to the raw string, so "15" shows as "15%".
            holder.txt_discount_percent.text=jsonObject.getString("discount_percentage")+"%"

            // The colour picks which bar gets "progressive_bar" as an Int, so "40" sets progress
            // to 40. The other two bars become INVISIBLE and keep their layout space. A
            // non-integer value throws NumberFormatException, which the catch below handles.
            when (jsonObject.getString("color")) {
                "red" -> {
                    holder.customProgressRed.progress =   jsonObject.getString("progressive_bar").toInt()
                    holder.customProgressRed.visibility = View.VISIBLE
                    holder.customProgress.visibility = View.INVISIBLE
                    holder.customProgressYellow.visibility = View.INVISIBLE
                }
                "yellow" -> {
                    holder.customProgressYellow.progress =   jsonObject.getString("progressive_bar").toInt()
                    holder.customProgressYellow.visibility = View.VISIBLE
                    holder.customProgressRed.visibility = View.INVISIBLE
                    holder.customProgress.visibility = View.INVISIBLE
                }
                "green" -> {
                    holder.customProgress.progress =   jsonObject.getString("progressive_bar").toInt()
                    holder.customProgress.visibility = View.VISIBLE
                    holder.customProgressRed.visibility = View.INVISIBLE
                    holder.customProgressYellow.visibility = View.INVISIBLE
                }
                else -> {
                    holder.customProgress.progress =   jsonObject.getString("progressive_bar").toInt()
                    holder.customProgress.visibility = View.VISIBLE
                    holder.customProgressRed.visibility = View.INVISIBLE
                    holder.customProgressYellow.visibility = View.INVISIBLE
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // This runs even when the percentage or progress block failed, provided the first
            // block parsed the JSON.
            holder.txt_voucher_left.text=jsonObject.getString("voucher_left")
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GetVoucherListAdapter.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_get_voucher, parent, false)
        return GetVoucherListAdapter.ViewHolder(view,onClickGetVoucher)

    }

    /**
     * Receives row taps. This adapter always passes true for isChecked along with the tapped
     * position.
     */
    interface OnClickGetVoucher {
        fun onGetVoucherClick(isChecked: Boolean, position: Int)

    }

}
