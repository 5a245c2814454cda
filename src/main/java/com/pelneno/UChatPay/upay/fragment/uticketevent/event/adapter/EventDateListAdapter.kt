/*
 * Shows a list of strings as tappable rows and reports which row was tapped to the
 * OnClickDateEventList passed in. onCreateViewHolder inflates each row, and onBindViewHolder
 * writes the string at that position into the row's text and then attaches the click listener
 * through ViewHolder.bind. The row count follows data.size.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

class EventDateListAdapter(private val data: ArrayList<String>,  private val onClickDateEventList: OnClickDateEventList) :
        RecyclerView.Adapter<EventDateListAdapter.ViewHolder>() {

    private var itemHeight: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_list_of_event_dates, parent, false)
        return ViewHolder(itemView,onClickDateEventList)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txtContactName.text = data.get(position)
        // bind runs on every rebind and replaces the row's listener, so a recycled row reports the
        // position it was last bound to.
        holder.bind(position,onClickDateEventList)

    }

    interface OnClickDateEventList {
        fun onDateEventListClick(bool: Boolean,position: Int)
    }

    override fun getItemCount(): Int {
        return data.size
    }


    class ViewHolder(itemView: View, onClickDateEventList: OnClickDateEventList) :
            RecyclerView.ViewHolder(itemView) {
        val txtContactName: TextView = itemView.findViewById<View>(R.id.txt_dates) as TextView

        fun setOverlayColor(color: Int) {
        }

        fun bind(position: Int, onContactRemoveClick: OnClickDateEventList) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The first argument is true on every click sent from this adapter.
                    onContactRemoveClick.onDateEventListClick(true,position)
                }
            })
        }

    }

}
