/*
 * Shows a list of FilterClass entries as tappable rows, each with a Glide-loaded preview bitmap
 * and a name. onBindViewHolder fills each row straight from pairList by position and wires its
 * click to FilterListener, passing only that position, so the caller must map the index back to
 * its own filter list.
 */
package com.pelneno.UChatPay.chat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.more.model.FilterClass

import ja.burhanrashid52.photoeditor.PhotoFilter

class PhotoEditorFilterAdapter(private var listener: FilterListener,
                               private var filePath: String,
                               private var pairList: ArrayList<FilterClass>,
                               private var context: Context) :

    RecyclerView.Adapter<PhotoEditorFilterAdapter.FilterViewHolder>() {
    private var isFirstTimeStart = true

    /**
     * Callbacks for a chosen filter; this adapter only ever calls the Int overload, with the row's
     * index in pairList.
     */
    interface FilterListener {
        fun onFilterSelected(photoFilter: PhotoFilter)
        fun onFilterSelected(mPog: Int)
        fun onFilterSelected(photoFilter: PhotoFilter, mPog: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        return FilterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_of_filter_view, parent, false),
            listener,
            context,
            filePath
        )
    }

    override fun getItemCount(): Int {
        return pairList.size
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holder.itemView.apply {
            val filterClass = pairList[position]
            // Glide loads the entry's preview bitmap into the row image, and the label below is
            // taken from the same entry.
            Glide.with(context).load(filterClass.getmBitmap()).into(findViewById<ImageView>(R.id.ivFilterView))
            findViewById<TextView>(R.id.tvFilterName).text = filterClass.getmString()
            // The position is captured at bind time, so the listener gets the index the row had
            // when it was last bound; for example, tapping the third row reports 2.
            this.setOnClickListener { listener.onFilterSelected(position) }
        }
    }

    class FilterViewHolder constructor(view: View,
                                       var listener: FilterListener,
                                       var context: Context,
                                       var filePath: String) : RecyclerView.ViewHolder(view) {


    }
}
