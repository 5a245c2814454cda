/*
 * Shows a list of rewards in which each entry of data is one JSON object string. On each bind, the
 * whole list is parsed again as a JSON array and the object at the row's position is picked out.
 * Its reward_name fills the text, Picasso loads reward_image into the image view, and reward_type
 * is attached to the row click, which reports back through OnUserRewardList. If parsing fails, the
 * stack trace is printed and the row keeps whatever a recycled holder showed before.
 */
package com.pelneno.UChatPay.upay.fragment.home.excitingdeals.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.squareup.picasso.Picasso

import org.json.JSONArray

class UserRewardListAdapter(private val data: ArrayList<String>,private val onClickUserRewardList: OnUserRewardList) : RecyclerView.Adapter<UserRewardListAdapter.ViewHolder>() {

    private var itemHeight = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserRewardListAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_of_user_rewards, parent, false)
        val onClickDateEventList = onClickUserRewardList
        return UserRewardListAdapter.ViewHolder(view, onClickDateEventList)
    }

    override fun onBindViewHolder(holder: UserRewardListAdapter.ViewHolder, position: Int) {
        try {
            // Each entry of data is a JSON object string; the list is parsed as one JSON array
            val jsonObject = JSONArray(data.toString()).getJSONObject(position)
            // getString throws when the key is missing, so the rest of this row is skipped and no
            // click listener is set.
            holder.txtCategoryName.text = jsonObject.getString("reward_name")

            Picasso.get().load(jsonObject.getString("reward_image")).into(holder.img_caategory_img)

            // reward_type is what the click reports as prefix, so the listener can tell reward
            // kinds apart.
            val prefix = jsonObject.getString("reward_type")

            // The listener is set again on every bind, so a recycled holder reports the current
            // row's type and position, not those of an older row.
            holder.bind(position, prefix, onClickUserRewardList )
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * The count is the number of strings, so each entry must hold exactly one JSON object for the
     * positions to line up.
     */
    override fun getItemCount(): Int = data.size

    class ViewHolder(itemView: View, onClickDateEventList: OnUserRewardList) : RecyclerView.ViewHolder(itemView) {

        val txtCategoryName: TextView = itemView.findViewById<View>(R.id.txt_category_name) as TextView
        val img_caategory_img: ImageView = itemView.findViewById<View>(R.id.img_caategory_img) as ImageView

        /**
         * The selected flag sent to the listener is always true here.
         */
        fun bind(position: Int,prefix:String, onContactRemoveClick: OnUserRewardList) {
            itemView.setOnClickListener { onContactRemoveClick.onUserRewardListClick(true,prefix, position) }
        }

        fun setOverlayColor(color: Int) {
        }
    }

    interface OnUserRewardList {
        fun onUserRewardListClick(selected: Boolean,prefix:String, position: Int)
    }
}
