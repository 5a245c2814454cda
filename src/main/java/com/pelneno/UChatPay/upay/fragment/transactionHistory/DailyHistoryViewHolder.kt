/*
 * Wraps an item view for RecyclerView without keeping any child views.
 */
package com.pelneno.UChatPay.upay.fragment.transactionHistory

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class DailyHistoryViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
}
