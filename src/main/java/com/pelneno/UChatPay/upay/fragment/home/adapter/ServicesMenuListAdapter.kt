/*
 * Shows the home-screen service menu as a RecyclerView of named icons, built from a list of JSON
 * object strings. On each bind the whole list is re-parsed, and the object at the row's position
 * supplies name, image, prefix and clickable. bind then attaches a click listener that reports
 * prefix, clickable and position through OnServiceMenuList. The adapter makes no decision on
 * clickable itself; it passes the value on as a string.
 */
package com.pelneno.UChatPay.upay.fragment.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

import org.json.JSONArray

class ServicesMenuListAdapter(
    private val data: ArrayList<String?>,
    private val onClickDateEventList: OnServiceMenuList
) : RecyclerView.Adapter<ServicesMenuListAdapter.ViewHolder>() {
    private var itemHeight = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_list_of_service_menu, parent, false)
        return ViewHolder(itemView, onClickDateEventList)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // ArrayList.toString yields "[e1, e2]", which parses as a JSON array when each element
            // is JSON object text.
            val jsonArray = JSONArray(data.toString())
            val jsonObject = jsonArray.getJSONObject(position)
            holder.txtCategoryName.setText(jsonObject.getString("name"))
            Picasso.get().load(jsonObject.getString("image")).into(holder.img_caategory_img)
            // getString throws on a missing key. That jumps to the catch and skips bind, so such a
            // row gets no new click listener.
            val prefix = jsonObject.getString("prefix")
            val clickAble = jsonObject.getString("clickable")
            holder.bind(position, prefix, clickAble, onClickDateEventList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(itemView: View, onClickDateEventList: OnServiceMenuList) :
        RecyclerView.ViewHolder(itemView) {
        val txtCategoryName: TextView
        val img_caategory_img: ImageView
        fun setOverlayColor(color: Int) {}

        fun bind(
            position: Int,
            prefix: String,
            clickable: String,
            onContactRemoveClick: OnServiceMenuList
        ) {
            // The listener is replaced on every bind, so a recycled holder reports the values of
            // the row it now shows.
            itemView.setOnClickListener {
                onContactRemoveClick.onServiceMenuClick(
                    true,
                    prefix,
                    clickable,
                    position
                )
            }
        }

        init {
            txtCategoryName = itemView.findViewById(R.id.txt_category_name)
            img_caategory_img = itemView.findViewById(R.id.img_caategory_img)
        }
    }
    interface OnServiceMenuList {
        fun onServiceMenuClick(
            isClicked: Boolean,
            prefix: String,
            clickable: String,
            position: Int
        )
    }

}
