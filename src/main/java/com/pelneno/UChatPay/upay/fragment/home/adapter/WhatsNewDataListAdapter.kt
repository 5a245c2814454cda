/*
 * Shows the home-screen "what's new" cards in a RecyclerView, one row per JSON object string in
 * data. Each bind re-parses the whole list into a JSONArray, then fills the name, image (through
 * Picasso) and description from the object at the row's position. onBindViewHolder wires no click
 * listener. bind is the only code here that connects a row to OnClickWhatsNewList.
 */
package com.pelneno.UChatPay.upay.fragment.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

import org.json.JSONArray

class WhatsNewDataListAdapter(
    internal var mContext: Context,
    private val data: ArrayList<String?>,
    private val onClickWhatsNewList: OnClickWhatsNewList
) : RecyclerView.Adapter<WhatsNewDataListAdapter.ViewHolder>() {
    private var itemHeight = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_list_of_whats_new_home, parent, false)
        return ViewHolder(itemView, onClickWhatsNewList)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // ArrayList.toString produces "[e1, e2]". When each element is JSON object text, this
            // is a valid JSON array, and it is parsed again for every row.
            val jsonArray = JSONArray(data.toString())
            val jsonObject = jsonArray.getJSONObject(position)
            holder.txtCategoryName.setText(jsonObject.getString("name"))
            Picasso.get().load(jsonObject.getString("image")).into(holder.img_caategory_img)
            // This is read last. A missing "description" leaves the name and image already set
            // from this entry, while this text keeps whatever the recycled holder last showed.
            holder.textView115.setText(jsonObject.getString("description"))
        } catch (e: Exception) {
            // Missing keys, a non-object entry or an out-of-range position end the bind here, and
            // the error is only printed.
            e.printStackTrace()
        }
    }


    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(itemView: View, onClickDateEventList: OnClickWhatsNewList) :
        RecyclerView.ViewHolder(itemView) {
        val txtCategoryName: TextView
        val img_caategory_img: ImageView
        val textView115: TextView
        val constraintLayoutMain: ConstraintLayout
        fun setOverlayColor(color: Int) {}

        fun bind(
            position: Int,
            url: String,
            btn_type: String,
            onContactRemoveClick: OnClickWhatsNewList
        ) {
            // Tapping the row calls onWhatsNewClick with isClicked true and the url, btn_type and
            // position given to bind.
            itemView.setOnClickListener {
                onContactRemoveClick.onWhatsNewClick(
                    true,
                    url,
                    btn_type,
                    position
                )
            }
        }

        init {
            txtCategoryName = itemView.findViewById(R.id.txt_category_name)
            img_caategory_img = itemView.findViewById(R.id.img_caategory_img)
            textView115 = itemView.findViewById(R.id.textView115)
            constraintLayoutMain = itemView.findViewById(R.id.layout_main)
        }
    }
    interface OnClickWhatsNewList {
        fun onWhatsNewClick(isClicked: Boolean, url: String, btn_type: String, position: Int)
    }

}
