/*
 * Binds each Image to a full-width ImageView with Picasso. It shows a progress placeholder while
 * loading, and no_image_available on failure or for an empty URL. Rows handle no clicks.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.merchentlist.model.Image
import com.squareup.picasso.Picasso

/**
 * Full-width list of a merchant's menu images, one row per Image.
 */
class MenuGalleryDetailAdapter(private val mContext: Context, private val images: ArrayList<Image>?) :
    RecyclerView.Adapter<MenuGalleryDetailAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_merchant_menu_gallery_detail, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The !! is not reached with null images, because getItemCount then returns 0.
        val image = images!![position]
        if (image.image_url != "") {
            Picasso.get().load(image.image_url)
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.no_image_available)
                .into(holder.menuImage)
        } else {
            // Cancelling stops a pending load from an earlier bind of this holder from replacing
            // the fallback image afterwards.
            Picasso.get().cancelRequest(holder.menuImage)
            holder.menuImage.setImageResource(R.drawable.no_image_available)
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, which keeps onBindViewHolder from ever running on it.
        return images?.size ?: 0
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val menuImage = itemView.findViewById(R.id.menu_image) as ImageView
    }
}
