/*
 * Shows a grid or list of festival stamps in a RecyclerView, where each row loads its stamp image
 * with Picasso and its animated GIF with Glide. Rows whose reward status is "on" or "current" show
 * the prize image instead and replay the stamp animation when tapped. "current" rows also start
 * the animation automatically every time they are bound. When the animation ends, the row swaps
 * back from GIF to image and, if the reward's popup flag is "0", reports the position through the
 * listener. The list passed in is held by reference, so changes the caller makes to it are visible
 * here.
 */
package com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.model.StampCollectionUserDataModel
import com.squareup.picasso.Picasso

class StampCollectionExcitingDealsListAdapter : RecyclerView.Adapter<StampCollectionExcitingDealsListAdapter.ViewHolder> {

    private var itemHeight: Int = 0
    private val activity: Activity
    private val data: ArrayList<StampCollectionUserDataModel>
    private val onClickStampCollectionItemList: OnStampCollectionItemList

    /**
     * In the shown code the callback is only ever invoked from ViewHolder.bind, and always with
     * true.
     */
    interface OnStampCollectionItemList {
        fun onStampCollectionItemClick(isSelected: Boolean, position: Int)
    }

    constructor(
        activity: Activity,
        data: ArrayList<StampCollectionUserDataModel>,
        onClickStampCollectionItemList: OnStampCollectionItemList
    ) : super() {
        this.activity = activity
        this.data = data
        this.onClickStampCollectionItemList = onClickStampCollectionItemList
    }

    /**
     * The view type is ignored, so every row uses the same layout.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(
                R.layout.item_list_of_stamp_collection, viewGroup, false
            )
        return ViewHolder(view, onClickStampCollectionItemList)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Any failure while binding, such as a missing reward object, is printed and swallowed, so
        // the row keeps whatever it had loaded so far.
        try {
            Picasso.get()
                .load(data.get(position).stamp_img)
                .into(viewHolder.img_caategory_img)
            Glide.with(viewHolder.itemView.context)
                .load(data.get(position).stamp_gif)
                .into(viewHolder.img_caategory_gif)

            // Holders are recycled, so the listener from a previous row is cleared before a
            // collected row can set a new one.
            viewHolder.img_caategory_img.setOnClickListener(null)
            if (data.get(position).rewards.status.equals("on") ||
                data.get(position).rewards.status.equals("current")) {
                Picasso.get()
                    .load(data.get(position).stamp_prize_img)
                    .into(viewHolder.img_caategory_img)
                // Tapping a collected stamp replays the stamp animation
                viewHolder.img_caategory_img.setOnClickListener {
                    stampAnimationWithPopUp(viewHolder,position)
                }
            }
            // Because this runs on every bind, scrolling a "current" row off screen and back plays
            // the animation again.
            if(data.get(position).rewards.status.equals("current")){
                Picasso.get()
                    .load(data.get(position).stamp_prize_img)
                    .into(viewHolder.img_caategory_img)

                stampAnimationWithPopUp(viewHolder,position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The slide animation on txt_dummy serves as a timer for how long the GIF stays visible in
     * place of the static image.
     */
    fun stampAnimationWithPopUp(viewHolder: ViewHolder, position: Int) {

            viewHolder.img_caategory_img.visibility = View.GONE
            viewHolder.img_caategory_gif.visibility = View.VISIBLE
            Glide.with(viewHolder.itemView.context).load(data.get(position).stamp_gif)
                .into(viewHolder.img_caategory_gif)
            val animation: Animation
            animation =
                AnimationUtils.loadAnimation(activity, R.anim.bottom_to_top_slide_stamp_anim)
            viewHolder.txt_dummy.startAnimation(animation)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    // The holder may have been recycled to another row while the animation ran.
                    // For example, if it started at position 3 and was rebound to position 10, the
                    // prize image and callback for row 3 are skipped.
                    val samePosition = viewHolder.adapterPosition == position
                    if (samePosition) {
                        Picasso.get()
                            .load(data.get(position).stamp_prize_img)
                            .into(viewHolder.img_caategory_img)
                    }
                    // Visibility is restored even when the position has changed, so a recycled
                    // holder never stays stuck on the GIF.
                    viewHolder.img_caategory_img.visibility = View.VISIBLE
                    viewHolder.img_caategory_gif.visibility = View.GONE
                    if(samePosition && data.get(position).rewards.popup.equals("0")){
                        viewHolder.bind(position, onClickStampCollectionItemList)
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })

    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(itemView: View, onClickStampCollectionItemList: OnStampCollectionItemList) :
        RecyclerView.ViewHolder(itemView) {
        val img_caategory_img: ImageView = itemView.findViewById(R.id.img_caategory_img)
        val img_caategory_gif: ImageView = itemView.findViewById(R.id.img_caategory_gif)

        val txt_dummy : TextView  = itemView.findViewById(R.id.txt_dummy)


        fun setOverlayColor(color: Int) {}

        /**
         * Nothing is bound to views here; the method only forwards the position to the listener.
         */
        fun bind(position: Int, onClickStampCollectionItemListAdapter: OnStampCollectionItemList) {
            onClickStampCollectionItemListAdapter.onStampCollectionItemClick(true, position)
        }
    }
}
