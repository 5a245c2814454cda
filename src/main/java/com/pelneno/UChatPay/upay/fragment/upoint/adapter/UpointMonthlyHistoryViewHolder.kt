/*
 * Looks up the month row's date label and nested list once per inflated row.
 * UpointMonthlyHistoryAdapter fills both views.
 */
package com.pelneno.UChatPay.upay.fragment.upoint.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

class UpointMonthlyHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

   var rv_month_daily_history: RecyclerView? = itemView.findViewById(R.id.rv_month_daily_history)
   var txt_date: TextView? = itemView.findViewById(R.id.txt_date)

}
