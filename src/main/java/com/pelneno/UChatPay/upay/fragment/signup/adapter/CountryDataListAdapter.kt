/*
 * Shows a list of country strings in a RecyclerView and reports row taps to a listener supplied by
 * the caller. Each row inflates item_list_of_country and fills its txt_dates text. Once
 * setCountryListData has supplied both code lists, a row reads as code, name, then the code name
 * in brackets; otherwise it shows the name alone. The row count follows data only, so the code
 * lists are read at the same positions.
 */
package com.pelneno.UChatPay.upay.fragment.signup.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

class CountryDataListAdapter(
    private val data: ArrayList<String>,
    private val onClickDateEventList: OnClickCountryList
) : RecyclerView.Adapter<CountryDataListAdapter.ViewHolder>() {
    private var itemHeight = 0
    private var countryCode = ArrayList<String>()
    private var countryCodeName = ArrayList<String>()
    /**
     * Replaces both lists by reference without notifying, so rows already bound keep their old
     * text until they are rebound.
     */
    fun setCountryListData(
        countryCode: ArrayList<String>,
        countryCodeName: ArrayList<String>
    ) {
        this.countryCode = countryCode
        this.countryCodeName = countryCodeName
    }
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_list_of_country,
                parent,
                false
            ), onClickDateEventList
        )
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // If either list is empty the row falls back to the plain name. If both are non-empty,
        // each must be at least as long as data, since one position indexes all three; codes "+1"
        // and "X" with name "Y" give "+1 Y (X)".
        if (countryCode.size > 0 && countryCodeName.size > 0) holder.txtContactName.text =
            countryCode[position] + " " + data[position] + " (" + countryCodeName[position] + ")" else holder.txtContactName.text =
            data[position]
        holder.bind(position, onClickDateEventList)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(
        itemView: View,
        onClickDateEventList: OnClickCountryList
    ) : RecyclerView.ViewHolder(itemView) {
        val txtContactName: TextView
        fun bind(
            position: Int,
            onContactRemoveClick: OnClickCountryList
        ) {
            // Always passes true, with the position captured when this row was bound.
            itemView.setOnClickListener { onContactRemoveClick.onDateCountryClick(true, position) }
        }

        fun setOverlayColor(color: Int) {}

        init {
            txtContactName = itemView.findViewById<View>(R.id.txt_dates) as TextView
        }
    }

    interface OnClickCountryList {
        fun onDateCountryClick(
            isClicked: Boolean,
            position: Int
        )
    }
}
