/*
 * Shows a read-only list of contacts, one row per list entry, each with a name and an amount. The
 * adapter reads the caller's list directly, so the row count is always data.size, and list changes
 * appear only after the owner notifies the adapter.
 */
package com.pelneno.UChatPay.upay.fragment.splitbill.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.splitbill.model.SelectedContactObject

import java.util.ArrayList

class SplitBillContactDoneAdapter(private val data: ArrayList<SelectedContactObject>) : RecyclerView.Adapter<SplitBillContactDoneAdapter.ViewHolder>() {

    private var itemHeight: Int = 0

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtContactName: TextView = itemView.findViewById(R.id.contact_name)
        val txtAmount: TextView = itemView.findViewById(R.id.contact_amount)
        fun setOverlayColor(color: Int) {
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SplitBillContactDoneAdapter.ViewHolder {
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // and leaves attaching the row to the RecyclerView itself.
        val kycBankDepositView = LayoutInflater.from(parent.context).inflate(R.layout.item_split_done_contact, parent, false)
        return ViewHolder(kycBankDepositView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.apply {
            txtContactName.text = data[position].contactUchatName
            // The stored string is shown as is, with "RM " in front. For example, contactAmount
            // "12.50" shows as "RM 12.50". No rounding or formatting happens here.
            txtAmount.text = "RM " + data[position].contactAmount
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
