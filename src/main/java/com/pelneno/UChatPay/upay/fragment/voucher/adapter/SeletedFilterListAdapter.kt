/*
 * Shows the currently selected voucher filters in a RecyclerView, one row per string in data, each
 * row showing a category name. An empty string hides its row's container, and any other string is
 * parsed as JSON for its category_name. Each bound row gets a click listener that passes its
 * position to the OnClickSelectedFilter callback. When the adapter attaches, itemHeight is
 * computed from the display, and the RecyclerView's context must be an Activity.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.adapter

import android.app.Activity
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import java.util.ArrayList
import org.json.JSONObject

class SeletedFilterListAdapter  (
    private val activity: Activity,
    private val data: ArrayList<String>,
    private val onClickSelectedFilter: OnClickSelectedFilter
) : RecyclerView.Adapter<SeletedFilterListAdapter.ViewHolder>() {


    private var itemHeight = 0
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val context = recyclerView.context
        val size = Point()
        (context as Activity).windowManager.defaultDisplay.getSize(size)
        // For a display 2000 pixels tall, round(2000 * 0.6f) gives 1200.
        itemHeight = Math.round(size.y * 0.6f)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_selected_filter_voucher, parent, false)
        return ViewHolder(v, onClickSelectedFilter)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Visibility is set in both branches because holders are recycled: a holder hidden for
            // an empty entry must be shown again when it is reused for a filled one. An empty
            // entry is never parsed.
            if(data[position]==""){
                holder.constraintLayout_filter.visibility= View.GONE
            }else {
                holder.constraintLayout_filter.visibility= View.VISIBLE
                val jsonObjectData = JSONObject(data[position])

                // A missing category_name key, or a string that isn't JSON, throws here, so bind
                // below is skipped for this row.
                holder.txt_category_name.text = jsonObjectData.getString("category_name")
            }
            // Runs for empty entries as well, so a hidden row still gets a listener.
            holder.bind(position,onClickSelectedFilter)


        } catch (e: Exception) {
            e.printStackTrace()
        }



    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Defines the selected filter  process click listener.
     */
    interface OnClickSelectedFilter {
        fun onSeletedFilterClick(isClicked: Boolean, position: Int)
    }
    class ViewHolder(itemView: View, onClickSelectedFilter: OnClickSelectedFilter) : RecyclerView.ViewHolder(itemView) {
        val txt_category_name: TextView
        val constraintLayout_filter: ConstraintLayout


        init {
            txt_category_name = itemView.findViewById<View>(R.id.txt_category_name) as TextView
            constraintLayout_filter = itemView.findViewById<View>(R.id.constraintLayout_filter) as ConstraintLayout

        }

        /**
         * Attaches a click listener to the root item view.
         */
        fun bind(position: Int, onClickSelectedFilter: OnClickSelectedFilter) {
            itemView.setOnClickListener {
                onClickSelectedFilter.onSeletedFilterClick(true, position)
            }
        }

        fun setOverlayColor(color: Int) {

        }
    }

}
