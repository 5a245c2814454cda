/*
 * Binds ContactUsCardDetailsModel.Image entries to card views. Glide loads each picture, and the
 * name and value are resolved as string resource IDs. The context comes from
 * onAttachedToRecyclerView, so that callback must run before any binding.
 */
package com.pelneno.UChatPay.upay.fragment.helpAndSupport

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R

class GalleryContactUsAdapter(private val data: List<ContactUsCardDetailsModel.Image>) : RecyclerView.Adapter<GalleryContactUsAdapter.ViewHolder>() {

    private var itemHeight: Int = 0
    var context: Context? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The cast throws ClassCastException unless the RecyclerView's context is an Activity
        // itself, not a wrapper.
        this.context = recyclerView.context as Activity
        val point = Point()
        (context as Activity).windowManager.defaultDisplay.getSize(point)

        // Takes 60% of the display height in pixels and rounds it, for example 1920 becomes 1152.
        itemHeight = Math.round(point.y * 0.6f)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gallery_contact_us, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val view = holder.itemView

        // Glide is tied to the item view's context, so the load follows that lifecycle.
        Glide.with(view.context)
                .load(data[position].resource)
                .into(holder.image)
        // itemName and itemValue are resource IDs, not text. context!! throws if binding happens
        // before attachment.
        holder.tv_item_name.setText(context!!.resources.getString(data[position].itemName))
        holder.tv_item_value.setText(context!!.resources.getString(data[position].itemValue))

    }

    override fun getItemCount(): Int = data.size


    /**
     * Looks up the three child views once at creation, so rebinding reuses them without searching
     * again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setOverlayColor(color: Int) {
        }
        val image: ImageView = itemView.findViewById(R.id.image)
        val tv_item_name: TextView = itemView.findViewById(R.id.tv_item_name)
        val tv_item_value: TextView = itemView.findViewById(R.id.tv_item_value)


    }
}
