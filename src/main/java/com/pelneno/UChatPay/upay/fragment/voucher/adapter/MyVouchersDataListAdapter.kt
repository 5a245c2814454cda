/*
 * Lists the user's own vouchers in a RecyclerView, one row per JSON string in data.
 * onBindViewHolder first attaches a click listener that passes the row position to the
 * OnClickMyVoucherList callback. It then parses the string and fills the name, description,
 * amounts, discount percentage and banner image. Lookups use optString, so a missing key doesn't
 * throw.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import com.squareup.picasso.Picasso
import java.util.ArrayList
import org.json.JSONObject

class MyVouchersDataListAdapter(private val data: ArrayList<String>,
                                private val onClickDateVoucherList: OnClickMyVoucherList
) : RecyclerView.Adapter<MyVouchersDataListAdapter.ViewHolder>() {
    /**
     * Holds the parent's context and is set again each time a row view is created; reading it
     * before the first onCreateViewHolder throws UninitializedPropertyAccessException.
     */
    lateinit var c: Context
    private var itemHeight = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_list_of_my_voucher_data, parent, false)
        c=parent.context
        return ViewHolder(v, onClickDateVoucherList)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // One try covers the whole row. A bad entry stops binding at that point, a missing key
        // leaves that field empty, and the click listener is attached before any parsing.
        holder.bind(position, this.onClickDateVoucherList)
        try {
            val jsonObjectData = JSONObject(data[position])
            holder.txtCategoryName.text=jsonObjectData.optString("campaignName")
            holder.txtDescription.text=jsonObjectData.optString("description1")
            // optString returns "" for a missing key, so a missing discounted_amount shows only
            // "RM " and a missing discount_percentage below shows only "%"; a value of "15" gives
            // "RM 15" or "15%".
            holder.txtDiscountAmount.text= "RM "+jsonObjectData.optString("discounted_amount")
            holder.txtActualAmount.text=jsonObjectData.optString("actual_amount")
            holder.txtDiscountPercentage.text=jsonObjectData.optString("discount_percentage")+"%"
            // With null as the fallback, a missing image key yields null rather than an empty
            // string; if loading fails, Picasso shows ic_no_image_voucher.
            Picasso.get().load(jsonObjectData.optString("image", null)).error(R.drawable.ic_no_image_voucher).into(holder.imgBanner)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }
    /**
     * Click listener for the user's voucher list items.
     */
    interface OnClickMyVoucherList {
        fun onVoucherListClick(isClicked: Boolean, position: Int)
    }

    class ViewHolder(itemView: View, onClickDateVoucherList: OnClickMyVoucherList) : RecyclerView.ViewHolder(itemView) {
        val txtCategoryName: TextView
        val txtDescription: TextView
        val txtDiscountAmount: TextView
        val txtActualAmount: TextView
        val txtDiscountPercentage: TextView
        val imgBanner: ImageView

        init {
            txtCategoryName = itemView.findViewById<View>(R.id.txt_category_name) as TextView
            txtDescription = itemView.findViewById<View>(R.id.txt_gift_description) as TextView
            txtDiscountAmount = itemView.findViewById<View>(R.id.txt_discount_amount) as TextView
            txtActualAmount = itemView.findViewById<View>(R.id.txt_actual_amount) as TextView
            txtDiscountPercentage = itemView.findViewById<View>(R.id.txt_discount_percentage) as TextView
            imgBanner = itemView.findViewById<View>(R.id.img_banner) as ImageView
        }

        /**
         * Attaches a click listener to the root item view.
         */
        fun bind(position: Int, onContactRemoveClick: OnClickMyVoucherList) {
            itemView.setOnClickListener {
                // Reports the position captured at bind time, with isClicked always true.
                onContactRemoveClick.onVoucherListClick(true,position)
            }
        }

        fun setOverlayColor(color: Int) {
        }
    }

}
