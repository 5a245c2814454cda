/*
 * Shows must-have voucher cards in a RecyclerView, one card per JSON string in data.
 * onBindViewHolder parses the string and fills the image, text fields and one of three progress
 * bars, picked by the "color" value. It then attaches a click listener that reports the row
 * position to the OnClickMustHaveVoucher callback. Binding runs in three separate try blocks: a
 * failure in the first leaves the row unclickable, while a failure in a later block skips only the
 * fields that block sets. onAttachedToRecyclerView stores 60% of the display height in itemHeight
 * and needs the RecyclerView's context to be an Activity.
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
import java.util.ArrayList
import org.json.JSONObject

class MustHaveVoucherListAdapter (
    private val activity: Activity,private val data: ArrayList<String>,
    private val onClickMustHaveVoucher: OnClickMustHaveVoucher
    ) : RecyclerView.Adapter<MustHaveVoucherListAdapter.ViewHolder>() {

    /**
     * Set to 60% of the display height when the adapter attaches; for a display 1920 pixels tall,
     * round(1920 * 0.6f) gives 1152.
     */
    private var itemHeight = 0
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val context = recyclerView.context
        val size = Point()
        (context as Activity).windowManager.defaultDisplay.getSize(size)
        itemHeight = Math.round(size.y * 0.6f)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_voucher_must_deal, parent, false)
        return ViewHolder(v, onClickMustHaveVoucher)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val jsonObjectData: JSONObject
        // Clears any listener left from the row this holder showed before. A listener is set again
        // only at the end, and only when the first and third try blocks both succeed, so a row
        // whose data fails to parse can't be clicked.
        holder.itemView.setOnClickListener(null)
        try {
            // getString throws when a key is missing, so a missing key here, or a string that
            // isn't a JSON object, ends binding for this row at the return below.
            jsonObjectData = JSONObject(data[position])

            Picasso.get().load(jsonObjectData.getString("image")).error(R.drawable.ic_no_image_voucher).into(holder.img_caategory_img)
            holder.txt_voucher_title.text=jsonObjectData.getString("campaignName")
            // For a discounted_amount of "9.90", the text reads "RM 9.90".
            holder.txt_discount_amount.text= "RM "+jsonObjectData.getString("discounted_amount")
            holder.txt_actual_amount.text=jsonObjectData.getString("actual_amount")
            holder.txt_description.text=jsonObjectData.getString("description1")

        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        try {
            // This runs before the bar is chosen, so a missing discount_percentage also skips the
            // color and progress steps, and the bars keep the state the holder had before.
            holder.txt_discount_percent.text=jsonObjectData.getString("discount_percentage")+"%"
            val color = jsonObjectData.getString("color")
            // progressive_bar arrives as a string; a value that isn't an integer throws
            // NumberFormatException and skips the bar update.
            val progressive = jsonObjectData.getString("progressive_bar").toInt()
            // Shows exactly one of the three bars; INVISIBLE keeps the hidden bars' space in the
            // layout. For color "yellow" and progressive_bar "40", the yellow bar shows 40. Any
            // value other than "yellow" or "red" uses customProgress.
            when (color) {
                "yellow" -> {
                    holder.customProgressYellow.setProgress(progressive)
                    holder.customProgressYellow.visibility = View.VISIBLE
                    holder.customProgressRed.visibility = View.INVISIBLE
                    holder.customProgress.visibility = View.INVISIBLE
                }
                "red" -> {
                    holder.customProgressRed.setProgress(progressive)
                    holder.customProgressRed.visibility = View.VISIBLE
                    holder.customProgress.visibility = View.INVISIBLE
                    holder.customProgressYellow.visibility = View.INVISIBLE
                }
                else -> {
                    holder.customProgress.setProgress(progressive)
                    holder.customProgress.visibility = View.VISIBLE
                    holder.customProgressRed.visibility = View.INVISIBLE
                    holder.customProgressYellow.visibility = View.INVISIBLE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            // A missing voucher_left key throws before bind, so the row gets no click listener.
            holder.txt_voucher_left.text=jsonObjectData.getString("voucher_left")
            holder.bind(position,onClickMustHaveVoucher)

        } catch (e: Exception) {
            e.printStackTrace()
        }



    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Click listener for must-have voucher items.
     */
    interface OnClickMustHaveVoucher {
        fun onMustHaveVoucherClick(isClicked: Boolean, position: Int)
    }
    class ViewHolder(itemView: View, onClickMustHaveVoucher: OnClickMustHaveVoucher) : RecyclerView.ViewHolder(itemView) {
        val img_caategory_img: ImageView
        val txt_voucher_title: TextView
        val txt_discount_amount: TextView
        val txt_actual_amount: TextView
        val txt_discount_percent: TextView
        val txt_description: TextView
        val txt_voucher_left: TextView
        val customProgress: ProgressBar
        val customProgressRed: ProgressBar
        val customProgressYellow: ProgressBar

        init {
            img_caategory_img = itemView.findViewById<View>(R.id.img_caategory_img) as ImageView
            txt_voucher_title = itemView.findViewById<View>(R.id.txt_voucher_title) as TextView
            txt_discount_amount = itemView.findViewById<View>(R.id.txt_discount_amount) as TextView
            txt_actual_amount = itemView.findViewById<View>(R.id.txt_actual_amount) as TextView
            txt_discount_percent = itemView.findViewById<View>(R.id.txt_discount_percent) as TextView
            txt_description = itemView.findViewById<View>(R.id.txt_description) as TextView
            txt_voucher_left = itemView.findViewById<View>(R.id.txt_voucher_left) as TextView
            customProgress = itemView.findViewById<View>(R.id.customProgress) as ProgressBar
            customProgressRed = itemView.findViewById<View>(R.id.customProgressRed) as ProgressBar
            customProgressYellow = itemView.findViewById<View>(R.id.customProgressYellow) as ProgressBar

        }

        /**
         * Attaches a click listener to the root item view.
         */
        fun bind(position: Int, onClickMustHaveVoucher: OnClickMustHaveVoucher) {
            // position is captured when the row is bound, and the callback always receives true as
            // isClicked.
            itemView.setOnClickListener {
                onClickMustHaveVoucher.onMustHaveVoucherClick(true, position)
            }
        }

        fun setOverlayColor(color: Int) {

        }
    }

}
