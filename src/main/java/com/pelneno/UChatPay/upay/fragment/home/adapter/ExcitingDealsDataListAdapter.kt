/*
 * Shows the home deal list, where each JSON object string in data becomes either a regular deal
 * row or a "more deals" tile. Both kinds share one layout that holds two ShadowContainers, and
 * every bind sets which one is visible. Regular rows show a description, an image and an HTML
 * discount, then report their url and btn_type to OnClickExcitingDealsList through the holder's
 * bind. The tile instead starts PostMainActivity with the exciting-deals list fragment, but only
 * when its clickable flag is 1.
 */
package com.pelneno.UChatPay.upay.fragment.home.adapter

import android.content.Context
import android.content.Intent
import android.text.Html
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

class ExcitingDealsDataListAdapter(
    internal var mContext: Context,
    private val data: ArrayList<String>,
    private val onClickExcitingDealsList: OnClickExcitingDealsList
) :
    RecyclerView.Adapter<ExcitingDealsDataListAdapter.ViewHolder>() {
    private var itemHeight = 0
    /**
     * Every row uses item_list_of_promostions_home, so a single holder type serves both the tile
     * and the deal rows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_of_promostions_home, parent, false)
        return ViewHolder(v, onClickExcitingDealsList)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        // A missing key or a malformed entry throws here and is only printed, so the steps after
        // it are left undone for this row.
        try {
            // each entry in data is a JSON object string; the list's toString() forms a JSON array
            val jsonArr = JSONArray(data.toString())
            val jsnoObject = jsonArr.getJSONObject(position)

            // an entry with "prefix" is the "more deals" tile instead of a regular deal
            if (jsnoObject.has("prefix")) {
                // Both containers are set in each branch because holders are recycled between tile
                // rows and deal rows. INVISIBLE keeps the hidden container's space in the layout.
                holder.layoutExcitingDeals.visibility = View.INVISIBLE
                holder.layoutMoreDeals.visibility = View.VISIBLE
                // bind is not called for this tile, so the row's deal callback is cleared. Only this
                // container reacts to clicks.
                holder.itemView.setOnClickListener(null)
                holder.layoutMoreDeals.setOnClickListener {
                    try {
                        // This is read at click time from the captured object. A value of 1 starts
                        // PostMainActivity with the list fragment and the exciting-deals data keys
                        // as extras. Any other value does nothing, and a missing key throws and is
                        // printed below.
                        if (jsnoObject.getInt("clickable") == 1) {
                            mContext.startActivity(
                                Intent(mContext, PostMainActivity::class.java)
                                    .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.EXCITING_DEALS_LIST_FRAGMENT)
                                    .putExtra(
                                        AppConstants.KEY_EXCITING_DEALS_DATA,
                                        AppConstants.EXCITING_DEALS
                                    )
                            )

                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }


            } else {
                // For a regular deal the fields are read in order and bind runs last, so the row
                // listener is set only after every key has been found.
                holder.layoutExcitingDeals.visibility = View.VISIBLE
                holder.layoutMoreDeals.visibility = View.INVISIBLE

                holder.txtCategoryName.text = jsnoObject.getString("descriptions")
                Picasso.get().load(jsnoObject.getString("image")).into(holder.img_caategory_img)
                // The empty-string prefix makes the value a String before HTML parsing, so markup
                // in the discount shows as styled text.
                holder.textView115.text = Html.fromHtml("" + jsnoObject.getString("discount"))
                val mUrl = jsnoObject.getString("url")
                val strUrl = mUrl.trim()


                val strBtnType = jsnoObject.getString("btn_type")
                val btn_type = strBtnType.trim()

                holder.bind(position, strUrl.toString(), btn_type.toString(), onClickExcitingDealsList)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(itemView: View, onClickDateEventList: OnClickExcitingDealsList) :
        RecyclerView.ViewHolder(itemView) {
        val txtCategoryName: TextView
        val img_caategory_img: ImageView
        val textView115: TextView
        val constraintLayoutMain: ConstraintLayout
        /**
         * These two are assigned by property initializers rather than in init. Both must exist in
         * the layout as ShadowContainer, or the cast throws when the holder is created.
         */
        val layoutExcitingDeals =
            itemView.findViewById<View>(R.id.layout_exciting_deals) as ShadowContainer
        val layoutMoreDeals =
            itemView.findViewById<View>(R.id.layout_more_deals) as ShadowContainer


        fun setOverlayColor(color: Int) {
        }

        /**
         * Replaces any earlier row listener. Clicks report the trimmed url, the btn_type and the
         * position at bind time, with isClick always true.
         */
        fun bind(position: Int, url: String, btn_type: String, onContactRemoveClick: OnClickExcitingDealsList) {

            //check item click
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onContactRemoveClick.onExcitingDealsClick(true, url, btn_type, position)


                }
            })


        }

        init {
            txtCategoryName = itemView.findViewById<View>(R.id.txt_category_name) as TextView
            img_caategory_img = itemView.findViewById<View>(R.id.img_caategory_img) as ImageView
            textView115 = itemView.findViewById<View>(R.id.textView115) as TextView
            constraintLayoutMain =
                itemView.findViewById<View>(R.id.layout_main) as ConstraintLayout
        }
    }

    /**
     * This is a separate type from the interface of the same name in ExcitingDealMoreListAdapter,
     * so a receiver for both adapters must implement each one.
     */
    interface OnClickExcitingDealsList {
        fun onExcitingDealsClick(
            isClick: Boolean, url: String, btn_type: String, position: Int
        )
    }

}
