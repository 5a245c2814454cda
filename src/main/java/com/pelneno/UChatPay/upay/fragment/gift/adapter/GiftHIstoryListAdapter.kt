/*
 * Binds gift history rows. Each onBindViewHolder parses the entry's JSON string, picks the status
 * badge by comparing is_expired_redeem with constants of GiftMainPageFragmentView, fills the
 * title, description and logo, and attaches a click listener for the row. The adapter keeps a
 * Context taken from the parent in onCreateViewHolder, and binding uses it for drawables and
 * colours.
 */
package com.pelneno.UChatPay.upay.fragment.gift.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.gift.GiftMainPageFragmentView
import com.squareup.picasso.Picasso

import java.util.ArrayList

import org.json.JSONObject

/**
 * Redeemed and expired gifts. Each entry of data is one gift as a JSON object string.
 */
class GiftHIstoryListAdapter(
    private val data: ArrayList<String>,
    private val onClickGiftHistoryList: OnClickGiftHistoryList
) : RecyclerView.Adapter<GiftHIstoryListAdapter.ViewHolder>() {
    /**
     * Set on each onCreateViewHolder from the parent. RecyclerView creates a holder before it
     * binds one, so c is initialised by the time onBindViewHolder reads it.
     */
    lateinit var c: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_of_gift_history, parent, false)
        c = parent.context
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // A malformed string or a missing key throws here or below. The catch then skips every
            // later step for this row, including bind.
            val jsonObject = JSONObject(data[position])
            val state = jsonObject.getInt("is_expired_redeem")
            if (state == GiftMainPageFragmentView.gift_type_redeemed) {
                holder.txtStatus.text = GiftMainPageFragmentView.gift_type_redeemed_text
                holder.txtStatus.background = c.getDrawable(R.drawable.button_round_green_history)
                holder.txtStatus.setTextColor(c.getColor(R.color.white))
            } else if (state == GiftMainPageFragmentView.gift_type_expired || state == GiftMainPageFragmentView.gift_type__actual_expired) {
                // Two state values share the expired badge. A value matching none of the three
                // constants leaves txtStatus as it was.
                holder.txtStatus.text = GiftMainPageFragmentView.gift_type_expired_text
                holder.txtStatus.background = c.getDrawable(R.drawable.button_round_grey_history)
                holder.txtStatus.setTextColor(c.getColor(R.color.inactive_grey_color))
            }
            holder.txtCategoryName.text = jsonObject.getString("campaignName")
            holder.txtDescription.text = jsonObject.getString("description1")
            // Picasso loads asynchronously into the ImageView. A later bind of the same holder
            // replaces the pending request.
            Picasso.get().load(jsonObject.getString("logo")).into(holder.imgCompanyLogo)
            // Because bind sits inside the try, the click listener is only replaced when every
            // field above was read without error.
            holder.bind(position, onClickGiftHistoryList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Implemented by the caller. This adapter always passes true for isClicked, and pos is the
     * data index the row was bound with.
     */
    interface OnClickGiftHistoryList {
        fun onGiftHistoryListClick(isClicked: Boolean, pos: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtCategoryName = itemView.findViewById<View>(R.id.txt_title_category) as TextView
        val txtDescription = itemView.findViewById<View>(R.id.txt_gift_description) as TextView
        val txtStatus = itemView.findViewById<View>(R.id.txt_redeem_status) as TextView
        val imgCompanyLogo = itemView.findViewById<View>(R.id.img_profile_icon) as ImageView

        /**
         * The lambda captures position at bind time, so a click reports the index this row was
         * last bound with.
         */
        fun bind(position: Int, onClickGiftHistoryList: OnClickGiftHistoryList) {
            itemView.setOnClickListener {
                onClickGiftHistoryList.onGiftHistoryListClick(true, position)
            }
        }
    }
}
