/*
 * Shows a list of strings as tappable rows and reports which row was tapped. onBindViewHolder puts
 * the string in the row's text view, forces the row's arrow icon visible and attaches a click
 * listener through ViewHolder.bind. A tap sends only the row index to the OnSelectedFilter given
 * at construction, so the caller reads the chosen string from its own list. getItemCount reads
 * mDataItem's current size, so replacing or editing that list takes effect at the next redraw.
 */
package com.pelneno.UChatPay.upay.fragment.upoint.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

class UpointFilterAdapter(
    internal var mDataItem: ArrayList<String>,
    private val onSelectedFilter: OnSelectedFilter
) :
    RecyclerView.Adapter<UpointFilterAdapter.ViewHolder>() {
    private var itemHeight = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_category_list_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.txtView.text = mDataItem[position]

            holder.itemView.also {
                // The arrow is set visible on every bind, so the row shows it whatever the
                // layout's default visibility is.
                it.findViewById<ImageView>(R.id.ivRightArrowIcn).also { iv ->
                    iv.visibility = View.VISIBLE
                }
            }

            // The listener is replaced on each bind, so a recycled holder reports the position it
            // was most recently bound to.
            holder.bind(position,onSelectedFilter)
        } catch (e: Exception) {
        }
    }

    override fun getItemCount(): Int {
        return mDataItem.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtView: TextView
        fun bind(position: Int, onSelectedFilter: OnSelectedFilter) {
            itemView.setOnClickListener {
                onSelectedFilter.onFilterSelect(position)
            }
        }

        init {
            txtView = itemView.findViewById<View>(R.id.textView5) as TextView
        }
    }

    /**
     * Receives an index into mDataItem, not the string itself.
     */
    interface OnSelectedFilter {
        fun onFilterSelect(position: Int)
    }
}
