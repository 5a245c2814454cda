/*
 * Shows a list of review photos, one row per URL in data, each loaded with Picasso into a single
 * ImageView. onCreateViewHolder inflates the row and ViewHolder finds the image view once, so
 * onBindViewHolder only starts or cancels a load for the given position.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.squareup.picasso.Picasso

import kotlin.math.roundToInt

class MerchantReviewImageListAdapter(
    private val data: ArrayList<String>

) : RecyclerView.Adapter<MerchantReviewImageListAdapter.ViewHolder>() {

    private var itemHeight: Int = 0
    var context: Context? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        context = recyclerView.context as Activity
        val point = Point()

        val wm = (context as Activity).windowManager
        wm.defaultDisplay.getSize(point)

        itemHeight = (point.y * .60f).roundToInt()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_merchant_review_image, parent, false)
        return ViewHolder(view)
    }



    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Empty URLs are not loaded; the holder shows the no-image drawable instead.
            if (data[position] != "") {
                // Without fit() the image is not resized to the view; the spinner shows while
                // loading and no_image_available replaces it if the load fails.
                Picasso.get().load(data[position])
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.no_image_available)
                    .into(holder.img_review)
            } else {
                // Cancelling first keeps a slower load started for this holder's previous row from
                // arriving later and covering the no-image drawable.
                Picasso.get().cancelRequest(holder.img_review)
                holder.img_review.setImageResource(R.drawable.no_image_available)
            }


            holder.bind(position)


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {

        // The row count follows data's size, so an empty list shows no rows.
        return data.size
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val img_review = itemView.findViewById(R.id.img_review) as ImageView



        fun setOverlayColor(color: Int) {


        }


        fun bind(position:Int){
            itemView.setOnClickListener {



            }

        }



    }


    
}
