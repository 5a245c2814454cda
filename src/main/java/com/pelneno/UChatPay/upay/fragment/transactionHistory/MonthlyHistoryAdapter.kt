/*
 * Shows transaction history grouped by month, with each row holding a month title and a nested
 * list of that month's daily entries. For each row, onBindViewHolder reads the month's date text,
 * prints it with the full month name and builds a DailyHistoryAdapter over the month's daily
 * models. setNewData swaps the whole list and redraws every row. The list has to be non-null
 * whenever the RecyclerView asks for the item count or binds a row.
 */
package com.pelneno.UChatPay.upay.fragment.transactionHistory

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import java.text.SimpleDateFormat
import java.util.Locale

class MonthlyHistoryAdapter(

        c:Context, modelMonthlyHistory:ArrayList<MonthlyHistoryModel>):RecyclerView.Adapter<MonthlyHistoryViewHolder>()
{
    var c:Context? = c
    var modelMonthlyHistory:ArrayList<MonthlyHistoryModel>? = modelMonthlyHistory

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthlyHistoryViewHolder {
        var mView=  LayoutInflater.from(c).inflate(R.layout.row_monthly_transaction_history,parent,false)
        var monthlyHistoryViewHolder=MonthlyHistoryViewHolder(mView)
        return monthlyHistoryViewHolder
    }

    override fun getItemCount(): Int {
        return modelMonthlyHistory!!.size
    }

    fun setNewData(modelMonthlyHistory:ArrayList<MonthlyHistoryModel>?){
        this.modelMonthlyHistory=modelMonthlyHistory
        notifyDataSetChanged()

    }

    override fun onBindViewHolder(holder: MonthlyHistoryViewHolder, position: Int) {
        // The short pattern reads the stored text, and the pattern below writes it back out, so a
        // three-letter month like "Mar" is shown as "March".
        val format =  SimpleDateFormat("MMM yyyy", Locale.ENGLISH)
        Log.i("tag","check full date:"+modelMonthlyHistory!![position].date)
        // Text that doesn't match "MMM yyyy" makes parse throw a ParseException.
        val date = format.parse(modelMonthlyHistory!![position].date)
        val twoDigitYearFormat = SimpleDateFormat("MMMM yyyy", Locale.ENGLISH)
        holder.txt_date!!.text=twoDigitYearFormat.format(date)
        var dailyHistoryModels=modelMonthlyHistory!![position].dailyHistoryModels
        // Each bind builds a fresh daily adapter and layout manager, so a recycled row never shows
        // another month's entries.
        var  dailyHistoryAdapter=DailyHistoryAdapter(c!!,dailyHistoryModels)
        // recycled holders keep their decoration, so add it only once
        if (holder.rv_month_daily_history!!.itemDecorationCount == 0) {
            holder.rv_month_daily_history!!.addItemDecoration(SimpleDividerItemDecoration(c!!))
        }
        holder.rv_month_daily_history!!.layoutManager=LinearLayoutManager(c)
        holder.rv_month_daily_history!!.adapter=dailyHistoryAdapter

    }

}
