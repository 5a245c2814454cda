/*
 * Shows one card per merchant review in a RecyclerView, with the merchant name, rating text,
 * distance and star rating read from parallel string lists at the same index. Each card holds a
 * horizontal nested list of review images. Their URLs come from a JSON array string for that row,
 * which is parsed on every bind and handed to MerchantReviewImageListAdapter. The item count
 * follows data, so every other list must be at least that long. When the adapter is attached, it
 * records the host Activity as its context and works out an item height from the screen size.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import org.json.JSONArray
import org.json.JSONObject

class MerchantReviewListAdapter(private val data: java.util.ArrayList<String>, private val MerchantName: java.util.ArrayList<String>, private val MerchantDistance: java.util.ArrayList<String>, private val MerchantReview: java.util.ArrayList<String>, private val ReviewImages: java.util.ArrayList<String>) : RecyclerView.Adapter<MerchantReviewListAdapter.ViewHolder>() {
    private var itemHeight = 0
    var context: Context? = null
    var UserImageReview: ArrayList<String> = ArrayList()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context as Activity
        val point = Point()
        (context as Activity).windowManager.defaultDisplay.getSize(point)
        // For example, a 1920-pixel-tall display gives round(1920 × 0.6) = 1152.
        itemHeight = Math.round(point.y * 0.6.toFloat())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_merchant_review, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any failure is caught and printed, such as a list shorter than data, a rating that is
        // not a number or malformed JSON, and the fields already set on the row stay in place.
        try {
            holder.txt_merchant_name.text = MerchantName[position]
            holder.txt_rating.text = data[position]
            holder.txt_location.text = MerchantDistance[position]
            holder.rtgRatingBar.rating = MerchantReview[position].toFloat()
            // Replacing the list rather than clearing it leaves the lists handed to earlier rows'
            // image adapters untouched.
            UserImageReview = ArrayList()
            // Each entry must be an object with a url key, so [{"url":"a"},{"url":"b"}] yields two
            // URLs, and a missing key throws.
            val JSONArrayList = JSONArray(ReviewImages[position])
            for (i in 0 until JSONArrayList.length()) {
                val sub_data: JSONObject = JSONArrayList.getJSONObject(i)
                val image = sub_data.getString("url")
                UserImageReview.add(image)
            }


            if (UserImageReview.isNotEmpty()) {
                val UserImageReviewAdapter = MerchantReviewImageListAdapter(UserImageReview)
                holder.txt_review_image.adapter = UserImageReviewAdapter
            }

            holder.bind(position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txt_merchant_name: TextView = itemView.findViewById<View>(R.id.txt_merchant_name) as TextView
        val txt_rating: TextView = itemView.findViewById<View>(R.id.txt_rating) as TextView
        val txt_location: TextView = itemView.findViewById<View>(R.id.txt_location) as TextView
        val rtgRatingBar: RatingBar = itemView.findViewById<View>(R.id.ratingBar) as RatingBar
        val txt_review_image: RecyclerView = itemView.findViewById<View>(R.id.list_merchant_list) as RecyclerView
        fun bind(position: Int) {
            itemView.setOnClickListener { }
        }

        fun setOverlayColor(color: Int) {
        }

        /**
         * This runs after the view fields above are assigned, so the nested image list gets its
         * horizontal layout manager once per holder.
         */
        init {
            val llm = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            txt_review_image.layoutManager = llm
        }

    }

}
