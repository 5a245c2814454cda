/*
 * A RecyclerView row holder for one history entry. It looks up each child view by id once, when
 * the holder is built, so binding code can set values directly. The views form a summary row (date
 * marker, date, time, description, amount and separator) and a details container (details,
 * reference and purchase title text).
 */
package com.pelneno.UChatPay.upay.fragment.upoint.model

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

class DailyHistoryViewHolderUpoint(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * findViewById returns null for an id missing from the inflated item layout, and the inferred
     * platform type lets that null through until the view is first used.
     */
    var ll_history_container = itemView.findViewById<ConstraintLayout>(R.id.ll_history_container)
    var iv_date_indicator = itemView.findViewById<ImageView>(R.id.iv_date_indicator)
    var txt_date = itemView.findViewById<TextView>(R.id.txt_date)
    var txt_time = itemView.findViewById<TextView>(R.id.txt_time)
    var txt_desc = itemView.findViewById<TextView>(R.id.txt_desc)
    var txt_amount = itemView.findViewById<TextView>(R.id.txt_amount)
    var v_seperator = itemView.findViewById<View>(R.id.v_seperator)

    //-----------------------details_container-------------------
    var ll_details_container = itemView.findViewById<ConstraintLayout>(R.id.ll_details_container)
    var txt_details = itemView.findViewById<TextView>(R.id.txt_details)
    var txt_reference_id = itemView.findViewById<TextView>(R.id.txt_reference_id)
    var txt_purchase_title = itemView.findViewById<TextView>(R.id.txt_purchase_title)
}
