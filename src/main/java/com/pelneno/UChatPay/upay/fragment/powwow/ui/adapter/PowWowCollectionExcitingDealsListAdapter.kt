/*
 * Binds a list of stamp entries into a RecyclerView, each row having a stamp image and a GIF view
 * stacked together. A row whose reward status is "on" or "current" shows the prize image and
 * becomes clickable. A "current" row also starts the reveal animation right away during binding.
 * The reveal hides the image, shows the GIF and slides a text view. When the slide ends, it
 * restores the prize image and, if the reward's popup flag is "on", passes the position to the
 * listener given in the constructor.
 */
package com.pelneno.UChatPay.upay.fragment.powwow.ui.adapter

import android.annotation.SuppressLint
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
import com.pelneno.UChatPay.upay.fragment.powwow.models.PowWowCollectionUserDataModel
import com.squareup.picasso.Picasso

class PowWowCollectionExcitingDealsListAdapter(
    private val activity: Activity,
    private val data: ArrayList<PowWowCollectionUserDataModel>,
    private val onClickStampCollectionItemList: OnStampCollectionItemList
) : RecyclerView.Adapter<PowWowCollectionExcitingDealsListAdapter.ViewHolder>() {


    interface OnStampCollectionItemList {
        fun onStampCollectionItemClick(onOff: Boolean, position: Int)
    }

    private var itemHeight = 0

    class ViewHolder(itemView: View, onClickStampCollectionItemList: OnStampCollectionItemList) :
        RecyclerView.ViewHolder(itemView) {
        val img_caategory_img: ImageView = itemView.findViewById(R.id.img_caategory_img)
        val img_caategory_gif: ImageView = itemView.findViewById(R.id.img_caategory_gif)
        val txt_dummy: TextView = itemView.findViewById(R.id.txt_dummy)
        /**
         * bind does no view binding: it only forwards the position to the listener, and it is
         * called once a reveal animation has finished.
         */
        fun bind(position: Int, listener: OnStampCollectionItemList) {
            listener.onStampCollectionItemClick(true, position)
        }

        fun setOverlayColor(color: Int) {
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_list_of_stamp_collection, parent, false)
        return ViewHolder(itemView, onClickStampCollectionItemList)
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility", "ResourceAsColor", "RecyclerView")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any exception thrown while binding is printed, and binding stops for that row.
        try {

            Picasso.get().load(data[position].stamp_img).into(holder.img_caategory_img)


            Glide.with(holder.itemView.context).load(data[position].stamp_gif)
                .into(holder.img_caategory_gif)

            val status = data[position].rewards
            // Both "on" and "current" show the prize image. Any other status clears the click
            // listener, so a recycled holder does not keep the listener from an earlier row.
            if (status.status == "on" || status.status.equals("current")) {
                Picasso.get().load(data[position].stamp_prize_img).into(holder.img_caategory_img)
                holder.img_caategory_img.setOnClickListener {
                    stampAnimationWithPopUp(holder, position)
                }
            } else {
                holder.img_caategory_img.setOnClickListener(null)
            }
            // A "current" row animates as soon as it is bound, so the reveal plays again each time
            // that row is rebound, for example after scrolling back to it.
            if (status.status.equals("current")) {
                Picasso.get().load(data[position].stamp_prize_img).into(holder.img_caategory_img)
                stampAnimationWithPopUp(holder, position)
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stampAnimationWithPopUp(holder: ViewHolder, position: Int) {
        // The GIF takes the image's place while the slide runs.
        holder.img_caategory_img.visibility = View.GONE
        holder.img_caategory_gif.visibility = View.VISIBLE
        Glide.with(holder.itemView.context).load(data[position].stamp_gif)
            .into(holder.img_caategory_gif)

        // The slide runs on txt_dummy, not on the stamp views. Its end callback is what swaps the
        // views back and may open the popup.
        val myAnim = AnimationUtils.loadAnimation(activity, R.anim.bottom_to_top_slide_stamp_anim)
        holder.txt_dummy.startAnimation(myAnim)
        myAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {

            }

            // Loading the prize image and hiding the GIF undoes the swap made when the animation
            // started.
            override fun onAnimationEnd(p0: Animation?) {
                Picasso.get().load(data[position].stamp_prize_img)
                    .into(holder.img_caategory_img)
                holder.img_caategory_img.visibility = View.VISIBLE
                holder.img_caategory_gif.visibility = View.GONE
                // Only a popup value of "on" notifies the listener. For example, a "current" row
                // with popup "off" still animates but opens nothing.
                if (data[position].rewards.popup == "on") {
                    holder.bind(position, onClickStampCollectionItemList)
                }
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }

        })
    }

    override fun getItemCount(): Int {
        // The count follows the data list directly, so the list must not change without the
        // adapter being told.
        return data.size
    }
}
