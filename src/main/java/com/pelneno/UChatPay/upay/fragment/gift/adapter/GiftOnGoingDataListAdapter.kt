/*
 * Binds ongoing gift rows. Each onBindViewHolder parses the entry's JSON string, fills the
 * campaign name and first description, loads the "image" banner with Picasso, and attaches a click
 * listener that reports the row index to OnClickGiftList.
 */
package com.pelneno.UChatPay.upay.fragment.gift.adapter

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

/**
 * Gifts that can still be used. Each entry of data is one gift as a JSON object string.
 */
class GiftOnGoingDataListAdapter(
    private val data: ArrayList<String>,
    private val onClickGiftList: OnClickGiftList
) : RecyclerView.Adapter<GiftOnGoingDataListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_list_of_gift_data, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Malformed JSON or a missing key throws and is only logged. The remaining fields and
            // the click binding are then skipped for this row.
            val jsonObjectData = JSONObject(data[position])
            holder.txtCategoryName.text = jsonObjectData.getString("campaignName")
            holder.txtDescription.text = jsonObjectData.getString("description1")
            // If the banner URL fails to load, Picasso shows ic_no_image_voucher in its place.
            Picasso.get().load(jsonObjectData.getString("image")).error(R.drawable.ic_no_image_voucher).into(holder.imgBanner)
            holder.bind(position, onClickGiftList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    interface OnClickGiftList {
        /**
         * This adapter always sends true for z. position is the index the row was bound with.
         */
        fun onGiftListClick(z: Boolean, position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtCategoryName = itemView.findViewById<View>(R.id.txt_category_name) as TextView
        val txtDescription = itemView.findViewById<View>(R.id.txt_gift_description) as TextView
        val imgBanner = itemView.findViewById<View>(R.id.img_banner) as ImageView

        /**
         * The listener captures position when bound, so a click reports the index from the latest
         * bind of this holder.
         */
        fun bind(position: Int, onClickGiftList: OnClickGiftList) {
            itemView.setOnClickListener {
                onClickGiftList.onGiftListClick(true, position)
            }
        }
    }
}
