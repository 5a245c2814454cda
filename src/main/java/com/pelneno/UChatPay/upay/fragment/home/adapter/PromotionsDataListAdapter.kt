/*
 * Shows home-screen promotion cards in a RecyclerView, one row per JSON object string in data.
 * Each bind re-parses the whole list into a JSONArray and reads the object at the row's position,
 * so data must hold JSON object text in display order. An entry with a "prefix" key becomes the
 * "More Promotions" tile, which opens PostMainActivity on the exciting deals list when its
 * "clickable" value is 1. Other entries show their description and a Picasso-loaded image. Parse
 * and lookup errors are only printed.
 */
package com.pelneno.UChatPay.upay.fragment.home.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.customview.ShadowContainer
import com.squareup.picasso.Picasso

import java.util.ArrayList

import org.json.JSONArray

class PromotionsDataListAdapter(
    internal var mContext: Context,
    private val data: ArrayList<String?>,
    private val onClickDateEventList: OnClickPromotionList
) : RecyclerView.Adapter<PromotionsDataListAdapter.ViewHolder>() {
    private var itemHeight = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_list_of_promostions_home, parent, false)
        return ViewHolder(itemView, onClickDateEventList)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // ArrayList.toString joins the elements as "[e1, e2]", so when each element is JSON
            // object text the result parses as a JSON array; for example, the entries {"a":1} and
            // {"b":2} give [{"a":1}, {"b":2}].
            val jsonArray = JSONArray(data.toString())
            val jsonObj = jsonArray.getJSONObject(position)
            // An entry with a "prefix" key is shown as the "more promotions" tile
            if (jsonObj.has("prefix")) {
                // Each branch sets the visibility of both tiles because holders are recycled
                // between rows. INVISIBLE here keeps the deals tile's layout space, while the else
                // branch removes the more tile with GONE.
                holder.layoutExcitingDeals.visibility = View.INVISIBLE
                holder.layoutMoreDeals.visibility = View.VISIBLE
                holder.txtMoreText.setText("More\nPromotions")
                holder.layoutMoreDeals.setOnClickListener {
                    try {
                        // This is read when the tile is tapped, not at bind. A missing or
                        // non-numeric value throws, is printed below, and nothing opens. Any value
                        // other than 1 is ignored.
                        val clickAble = jsonObj.getInt("clickable")
                        if (clickAble == 1) {
                            mContext.startActivity(
                                Intent(
                                    mContext,
                                    PostMainActivity::class.java
                                )
                                    .putExtra(
                                        AppConstants.KEY_FRAGMENT,
                                        AppConstants.EXCITING_DEALS_LIST_FRAGMENT
                                    )
                                    .putExtra(
                                        AppConstants.KEY_EXCITING_DEALS_DATA,
                                        AppConstants.PROMOTIONS
                                    )
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                holder.layoutExcitingDeals.visibility = View.VISIBLE
                holder.layoutMoreDeals.visibility = View.GONE
                holder.txtCategoryName.setText(jsonObj.getString("descriptions"))
                // If the image fails to load, Picasso shows error_image instead.
                Picasso.get().load(
                    jsonObj.getString(
                        "image"
                    )
                ).error(R.drawable.error_image).into(
                    holder.img_caategory_img
                )
            }
        } catch (e: Exception) {
            // A missing key or an out-of-range position ends up here. Views set before the failing
            // step keep their new values.
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(itemView: View, onClickDateEventList: OnClickPromotionList) :
        RecyclerView.ViewHolder(itemView) {
        val txtCategoryName: TextView
        val img_caategory_img: ImageView
        val textView115: TextView
        val txtMoreText: TextView
        val constraintLayoutMain: ConstraintLayout
        val layoutExcitingDeals: ShadowContainer
        val layoutMoreDeals: ShadowContainer

        fun setOverlayColor(color: Int) {}

        fun bind(
            position: Int,
            url: String,
            btn_type: String,
            onContactRemoveClick: OnClickPromotionList
        ) {
            // This makes the whole row pass a tap to the listener, with isClicked always true and
            // the url, button type and position given to bind.
            itemView.setOnClickListener {
                onContactRemoveClick.onPromotionClick(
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
            txtMoreText = itemView.findViewById(R.id.txt_more_text)
            constraintLayoutMain = itemView.findViewById(R.id.layout_main)
            layoutExcitingDeals = itemView.findViewById(R.id.layout_exciting_deals)
            layoutMoreDeals = itemView.findViewById(R.id.layout_more_deals)
        }
    }

    interface OnClickPromotionList {
        fun onPromotionClick(isClicked: Boolean, url: String, btn_type: String, position: Int)
    }

}
