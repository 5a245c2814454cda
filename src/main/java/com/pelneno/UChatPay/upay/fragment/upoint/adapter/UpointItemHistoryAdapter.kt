/*
 * Renders transaction entries with the date and time reformatted, the description, the reference
 * number and an amount styled by whether trans_type is "Debit". Each row has a details container
 * whose open flag is stored on its DailyHistoryModel, so the state survives view recycling.
 * Tapping a row flips that flag, then makeOtherRowsCollapse clears every other row's flag and
 * redraws the list, so at most one row is open. notifyAdapter swaps in a new list and redraws. The
 * two slide animations are loaded once per adapter and shared by all rows.
 */
package com.pelneno.UChatPay.upay.fragment.upoint.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.transactionHistory.DailyHistoryModel
import com.pelneno.UChatPay.upay.fragment.upoint.model.DailyHistoryViewHolderUpoint

import java.text.DecimalFormat
import java.text.SimpleDateFormat

class UpointItemHistoryAdapter(
    c: Context,
    modelDailies: ArrayList<DailyHistoryModel>
) : RecyclerView.Adapter<DailyHistoryViewHolderUpoint>() {

    var c: Context? = c
    var modelDailies: ArrayList<DailyHistoryModel>? = modelDailies

    /**
     * Loaded from the constructor's context when the adapter is created and reused on every bind.
     */
    var slide_down: Animation? = AnimationUtils.loadAnimation(c, R.anim.slide_down_transaction_history)
    var slide_up: Animation? = AnimationUtils.loadAnimation(c, R.anim.slide_up_transaction_history)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyHistoryViewHolderUpoint {
        val layoutInflater = LayoutInflater.from(c)
        val view = layoutInflater.inflate(R.layout.row_daily_transaction_history_upoint, parent, false)
        return DailyHistoryViewHolderUpoint(view)
    }

    override fun getItemCount(): Int {
        return modelDailies!!.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: DailyHistoryViewHolderUpoint, @SuppressLint("RecyclerView") position: Int) {

        val model = modelDailies!![position]

        //change date and time format into UI format
        val dt =
            SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(model.datetime)
        // The stored "yyyy-MM-dd hh:mm:ss" text is shown as a day, abbreviated month and
        // four-digit year, plus the time as "hh:mm". A datetime that does not match the parse
        // pattern makes parse throw ParseException, which this method does not catch.
        val date = SimpleDateFormat("dd MMM yyyy").format(dt)
        val time = SimpleDateFormat("hh:mm").format(dt)
        holder.txt_date!!.text = date
        holder.txt_time!!.text = time

        holder.txt_desc!!.text = model.description
        holder.txt_reference_id!!.text =model.reference_number

        val deciFormat = DecimalFormat("#,###,###")

        // The match is exact and case-sensitive, so any other trans_type, including an empty one,
        // takes the green branch. For an amount of 50, a debit reads "- 50 Gold Coins Redeemed"
        // and anything else reads "50".
        if (model.trans_type.contentEquals("Debit")) {

            holder.iv_date_indicator!!.setImageResource(R.drawable.shape_red_circle)
            holder.txt_amount!!.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.upointHstRedTxtColor))
            holder.txt_amount!!.text = "- " + model.credit_or_debit_amount + " Gold Coins Redeemed"

        } else{

            holder.iv_date_indicator!!.setImageResource(R.drawable.shape_green_circle)
            holder.txt_amount!!.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.upointHstGreenTxtColor))
            holder.txt_amount!!.text =  "" + model.credit_or_debit_amount
        }

        //Set Details of transaction
        val productName = model.product_name
        val referenceNumber = model.reference_number
        val transferType = model.trans_type
        val amount = model.credit_or_debit_amount
        val purchaseDate = model.description
        val reference = model.reference
        val remark = model.remark
        val status = model.status
        val trans_group_id = model.trans_group_id

        holder.txt_details!!.text = productName

        // The separator animation runs on every bind. Because each toggle redraws the whole list,
        // every visible row replays its slide animation.
        if (model.details_container_opened) {

            holder.v_seperator!!.startAnimation(slide_down)
            holder.ll_details_container!!.visibility = View.VISIBLE

        } else {

            holder.v_seperator!!.startAnimation(slide_up)
            holder.ll_details_container!!.visibility = View.GONE
        }


        holder.ll_history_container!!.setOnClickListener {

            // The new state is passed on. If the row was just closed, makeOtherRowsCollapse leaves
            // every row closed.
            model.details_container_opened = !model.details_container_opened
            makeOtherRowsCollapse(position, model.details_container_opened)
        }

        // the purchase title is hidden for these transaction groups
        when(model.trans_group_id)
        {
            250 ->
                holder.txt_purchase_title!!.visibility =View.INVISIBLE

            270 ->
                holder.txt_purchase_title!!.visibility = View.GONE
        }


    }

    /**
     * Keeps the given list itself rather than a copy and redraws every row.
     */
    fun notifyAdapter(modelDailies: ArrayList<DailyHistoryModel>) {

        this.modelDailies = modelDailies

        // notify the adapter
        notifyDataSetChanged()
    }


    /**
     * First clears every flag, then reopens pos only when status is true. For example, with row 2
     * open, tapping row 5 sets row 5's flag, clears all rows, then sets row 5 again. Tapping row 5
     * a second time leaves every row closed.
     */
    fun makeOtherRowsCollapse(pos: Int, status: Boolean) {

        run {
            var i = 0
            // For an empty list s is -1, so the loop body never runs.
            val s = modelDailies!!.size - 1
            while (i <= s) {
                modelDailies!![i].details_container_opened = false

                if (i == s)
                    break
                i++

            }
        }

        if (status)
        {
            modelDailies!![pos].details_container_opened = true
        }

        // The whole list is redrawn because any row may have just closed.
        notifyDataSetChanged()

    }
}
