/*
 * Shows a list of images, loading each URL in data into its row's ImageView with Picasso. The
 * three lists are read at the same position, so a row's image, category ID and category name
 * belong together. Tapping a row passes that row's ID and name, with true, to the
 * OnClickCategories callback given at construction.
 */
package com.pelneno.UChatPay.upay.fragment.upaytransfer

import android.app.Activity
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

/**
 * The item count comes from data alone, so CategoryName and CategoryID must each hold at least as
 * many entries, or binding throws an index error.
 */
class GalleryAdapter(
    private val data: ArrayList<String>,
    private val CategoryName: ArrayList<String>,
    private val CategoryID: ArrayList<String>,
    private val onClickCategories: OnClickCategories
) :
    RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {
    private var itemHeight = 0
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The RecyclerView's context must be an Activity; any other context makes this cast throw
        // a ClassCastException.
        val activity = recyclerView.context as Activity
        val dm = Point()
        activity.windowManager.defaultDisplay.getSize(dm)
        // 60% of the screen height
        itemHeight = Math.round(dm.y * 0.6f)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_gallery, parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Picasso.get().load(data[position]).into(holder.image)

        val caterogyID: String = CategoryID!![position]
        val caterogyName: String = CategoryName!![position]
        holder.bind(caterogyID, caterogyName, onClickCategories)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    interface OnClickCategories {
        fun onCategoriesClick(clicked: Boolean, catId: String, catName: String)
    }

    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.image)
        private val overlay: View = itemView.findViewById(R.id.overlay)
        fun bind(catId: String, catName: String, onClickCategories: OnClickCategories) {
            // The listener is replaced on every bind, so a recycled row reports the ID and name of
            // the position it now shows.
            itemView.setOnClickListener { onClickCategories.onCategoriesClick(true, catId, catName) }
        }

        fun setOverlayColor(@ColorInt color: Int) {
            overlay.setBackgroundColor(color)
        }
    }
}
