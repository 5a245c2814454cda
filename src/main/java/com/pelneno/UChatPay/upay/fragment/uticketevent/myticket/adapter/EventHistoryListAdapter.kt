/*
 * Shows a list of JSON strings as event-history rows in a RecyclerView and passes row taps to a
 * listener. onCreateViewHolder inflates the row layout, and ViewHolder looks up its text views
 * once. onBindViewHolder parses the string at that position and writes the reference number and
 * the event option's name. It then calls bind, which sets a click listener holding that position.
 * Each item is parsed again on every bind, and nothing parsed is kept.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.myticket.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

import java.util.ArrayList

import org.json.JSONObject

class EventHistoryListAdapter (

    private val data: ArrayList<String>,
    /** To do the call events to the whole class */
    private val onClickEventHistoryList: OnClickEventHistoryList

) : RecyclerView.Adapter<EventHistoryListAdapter.ViewHolder>() {

    private var itemHeight: Int = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Inflate the custom layout
        val contactView = LayoutInflater.from (parent.context)
            .inflate (R.layout.item_list_of_event_history, parent, false)
        // Return a new holder instance
        return ViewHolder (contactView, onClickEventHistoryList)
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {

        // Each element must be a JSON object string with "reference_number" and an "event_option"
        // object holding "name". Otherwise the constructor or a getter throws JSONException, and
        // nothing here catches it.
        val jsonObject = JSONObject(data[position])
        val eventOptionObject = jsonObject.getJSONObject("event_option")


        holder.txtReferanceNumber.setText(
        "Ref No : " + jsonObject!!.getString(
            "reference_number"
        ))

        // The event option's name goes into the date view. txtContactName is not set here, so it
        // keeps whatever the layout gives it.
        holder.txtEventDate.setText(eventOptionObject!!.getString("name"))

        // Setting the listener on every bind replaces the old one, so a recycled row reports its
        // current position.
        holder.bind(position, onClickEventHistoryList)


    }

    /** Returns the total count of items in the list */
    override fun getItemCount(): Int {
        return data.size
    }

    interface OnClickEventHistoryList {
        fun onEventHistoryListClick(clicked: Boolean, position: Int)
    }

    class ViewHolder : RecyclerView.ViewHolder {



        val txtContactName: TextView
        val txtReferanceNumber: TextView
        val txtEventDate:TextView

        constructor(itemView: View, onClickEventHistoryList: OnClickEventHistoryList) : super(itemView) {

            txtContactName = itemView.findViewById(R.id.txt_event_name)
            txtReferanceNumber = itemView.findViewById(R.id.txt_reference_number)
            txtEventDate = itemView.findViewById(R.id.txt_event_date)
        }


        fun bind(position: Int, onContactRemoveClick: OnClickEventHistoryList) {

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    // The first argument is always true from this listener.
                    onContactRemoveClick.onEventHistoryListClick(true, position)
                }
            })
        }


        fun setOverlayColor(color: Int) {
        }
    }

}
