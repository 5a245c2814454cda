/*
 * Holds a monthly row's title text and its nested daily-history list. Both views are looked up by
 * id once in init, so each bind reuses them.
 */
package com.pelneno.UChatPay.upay.fragment.transactionHistory

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R

class MonthlyHistoryViewHolder  (v: View):RecyclerView.ViewHolder(v) {
    var  txt_date:TextView?=null
    var rv_month_daily_history:RecyclerView?=null

    init {

        this.txt_date= itemView!!.findViewById(R.id.txt_date)
        this.rv_month_daily_history= itemView!!.findViewById(R.id.rv_month_daily_history)

    }
}
