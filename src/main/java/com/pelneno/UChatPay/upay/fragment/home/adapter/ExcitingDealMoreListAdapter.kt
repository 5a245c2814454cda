/*
 * Shows a list of deals in a RecyclerView, one row per JSON object string in data. Each row shows
 * a description, an image loaded through Picasso, and a discount rendered as HTML. The trimmed url
 * and btn_type go to the holder's bind, which sets a row click listener. That listener reports
 * them, with the position, to the OnClickExcitingDealsList given at construction.
 */
package com.pelneno.UChatPay.upay.fragment.home.adapter

import android.content.Context
import android.text.Html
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

class ExcitingDealMoreListAdapter(
    internal var mContext: Context,
    private val data: ArrayList<String>,
    private val onClickExcitingDealsList: OnClickExcitingDealsList
) :
    RecyclerView.Adapter<ExcitingDealMoreListAdapter.ViewHolder>() {
    private var itemHeight = 0
    /**
     * Inflates item_list_of_exciting_deals_more without attaching it to the parent, because the
     * RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_of_exciting_deals_more, parent, false)
        return ViewHolder(v, onClickExcitingDealsList)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        // A missing key or a malformed entry throws inside this block, and the exception is only
        // printed. Later steps are then skipped, so a recycled holder keeps the text, image or
        // click listener from its earlier row.
        try {
            // each entry in data is a JSON object string; the list's toString() forms a JSON array
            val jsonArr = JSONArray(data.toString())
            // The position maps straight to the array index: with three strings, position 2 reads
            // the third object.
            val jsnoObject = jsonArr.getJSONObject(position)

            holder.txtCategoryName.text = jsnoObject.getString("descriptions")
            Picasso.get().load(jsnoObject.getString("image")).into(holder.img_caategory_img)
            holder.textView115.text = Html.fromHtml("" + jsnoObject.getString("discount"))
            val mUrl = jsnoObject.getString("url")
            // Whitespace around the values is dropped, so " web " reaches the listener as "web".
            val strUrl = mUrl.trim()


            val strBtnType = jsnoObject.getString("btn_type")
            val btn_type = strBtnType.trim()

            // bind runs last, so the row's click listener is replaced only after every key above
            // has been read.
            holder.bind(position, strUrl.toString(), btn_type.toString(), onClickExcitingDealsList)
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


        fun setOverlayColor(color: Int) {
        }

        /**
         * Each call replaces the previous listener, so a recycled holder reports the url, btn_type
         * and position of its latest binding. isClick is always true here.
         */
        fun bind(position: Int, url: String, btn_type: String, onContactRemoveClick: OnClickExcitingDealsList) {

            //check item click
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onContactRemoveClick.onExcitingDealsClick(true, url, btn_type, position)


                }
            })


        }

        /**
         * Looks up the views once per holder, so binding does not search the hierarchy again. Each
         * cast throws if the layout's view has another type.
         */
        init {
            txtCategoryName = itemView.findViewById<View>(R.id.txt_category_name) as TextView
            img_caategory_img = itemView.findViewById<View>(R.id.img_caategory_img) as ImageView
            textView115 = itemView.findViewById<View>(R.id.textView115) as TextView
            constraintLayoutMain =
                itemView.findViewById<View>(R.id.layout_main) as ConstraintLayout
        }
    }

    interface OnClickExcitingDealsList {
        fun onExcitingDealsClick(
            isClick: Boolean, url: String, btn_type: String, position: Int
        )
    }

}
