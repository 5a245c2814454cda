/*
 * Fills a RecyclerView with one row per image URL, showing the name at the same index of a
 * parallel list and loading the image with Picasso. Each holder finds its views once when created.
 * Binding then sets the image and title and attaches a click listener that reports the row
 * position to the supplied callback.
 */
package com.pelneno.UChatPay.upay.fragment.categories

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

class CategoriesMenuAdapter(
    private val data: ArrayList<String>,
    private val dataName: ArrayList<String>,
    private val onClickBankDeposit: OnClickCategories
) : RecyclerView.Adapter<CategoriesMenuAdapter.ViewHolder>() {

    private var itemHeight: Int = 0

    /**
     * Every click passes isSelected as true together with the clicked position.
     */
    interface OnClickCategories {
        fun onCategoryClick(isSelected: Boolean,position: Int)
    }

/**
 * Finds the row's views once when it is created, so later binds reuse them instead of searching
 * the layout again.
 */
class ViewHolder(itemView: View,onClickBankDeposit: OnClickCategories) :
    RecyclerView.ViewHolder(itemView) {

    private var onClickmethod = onClickBankDeposit
    private val overlay: View

    lateinit var txtTitleName: TextView
    val image: ImageView = itemView.findViewById(R.id.image) as ImageView

    init {
        txtTitleName = itemView.findViewById(R.id.txtTitleName) as TextView
        overlay = itemView.findViewById<View>(R.id.overlay)
    }


    fun bind(
        position: Int,
        onClickBankList: OnClickCategories
    ) {
        // The listener is replaced on each bind, so a recycled row reports its current position,
        // not the one it first showed.
        itemView.setOnClickListener {
            onClickBankList.onCategoryClick(true,position)
        }
    }
    fun setOverlayColor(color: Int) {
        overlay.setBackgroundColor(color)
    }
}

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CategoriesMenuAdapter.ViewHolder {
        // The row is inflated with attachToRoot false because RecyclerView attaches it itself;
        // passing parent still lets the row's layout params resolve.
        val inflater = LayoutInflater.from(parent.context)

        // Inflate the custom layout
        val itemView = inflater.inflate(
            R.layout.item_sub_category_menu, parent,
            false
        )
        // Return a new holder instance

        val sch =
            CategoriesMenuAdapter.ViewHolder(itemView, onClickBankDeposit)

        return sch
    }

    // Involves populating data into the item through holder
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {


        // An empty URL skips the Picasso load and clears the image, so no placeholder, error or
        // recycled image is shown.
        if(data.get(position) != ""){
            Picasso.get().load(data.get(position))
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.no_image_available).into(viewHolder.image);
        } else {
            // A recycled holder may still have a pending load for an earlier URL, which would
            // otherwise finish onto this row.
            Picasso.get().cancelRequest(viewHolder.image)
            viewHolder.image.setImageDrawable(null)
        }

        // dataName must be at least as long as data, or this lookup throws
        // IndexOutOfBoundsException.
        viewHolder.txtTitleName.text = dataName.get(position)


        viewHolder.bind(position, onClickBankDeposit)


    }

    // Returns the total count of items in the list
    override fun getItemCount(): Int {
        // Only data sets the count; dataName is never checked here.
        return this.data.size
    }
}
