/*
 * Looks up the day cell's container and its two text views once per inflated row, so the adapter's
 * bind step can restyle them without searching the view again.
 */
package com.pelneno.UChatPay.upay.fragment.transactionHistory

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

class DailyHistoryDaysViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    var ll_days_container = itemView.findViewById<LinearLayout>(R.id.ll_days_container)
    var txt_day_of_week = itemView.findViewById<TextView>(R.id.txt_day_of_week)
    var txt_day_of_month = itemView.findViewById<TextView>(R.id.txt_day_of_month)
}
