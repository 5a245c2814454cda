/*
 * Shows history grouped into month rows. Each row displays the group's date text and hosts a
 * nested RecyclerView filled by a new UpointItemHistoryAdapter built over that group's
 * dailyHistoryModels. The divider, layout manager and adapter of the nested list are all set
 * during binding, and UpointMonthlyHistoryViewHolder only supplies the views. The expanded state
 * of daily rows lives on the daily models, so it persists when a month row is rebound.
 */
package com.pelneno.UChatPay.upay.fragment.upoint.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.transactionHistory.SimpleDividerItemDecoration
import com.pelneno.UChatPay.upay.fragment.upoint.model.UpointMonthlyHistoryModel

class UpointMonthlyHistoryAdapter(
    c: Context,
    modelMonthlyHistory: ArrayList<UpointMonthlyHistoryModel>
) : RecyclerView.Adapter<UpointMonthlyHistoryViewHolder>() {

    var c: Context? = c
    var modelMonthlyHistory: ArrayList<UpointMonthlyHistoryModel>? = modelMonthlyHistory

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpointMonthlyHistoryViewHolder {

        val layoutInflater = LayoutInflater.from(c)
        val view = layoutInflater.inflate(R.layout.row_upoint_monthly_transaction_history, parent, false)
        return UpointMonthlyHistoryViewHolder(view)
    }

    override fun getItemCount(): Int {

        return modelMonthlyHistory!!.size
    }

    override fun onBindViewHolder(holder: UpointMonthlyHistoryViewHolder, position: Int) {

        holder.txt_date!!.text = modelMonthlyHistory!![position].date

        val dailies = modelMonthlyHistory!![position].dailyHistoryModels

        //Pass dailies to their own adapter
        val adapter = UpointItemHistoryAdapter(c!!, dailies)

        // A recycled holder keeps its decorations, so this check stops dividers from stacking on
        // rebinding.
        if (holder.rv_month_daily_history!!.itemDecorationCount == 0) {
            holder.rv_month_daily_history!!.addItemDecoration(SimpleDividerItemDecoration(c!!))
        }
        holder.rv_month_daily_history!!.layoutManager = LinearLayoutManager(c)

        holder.rv_month_daily_history!!.adapter = adapter
    }
}
