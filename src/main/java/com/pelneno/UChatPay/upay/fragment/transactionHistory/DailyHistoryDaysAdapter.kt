/*
 * Binds a row of DateModel day cells for transaction history, sizing each cell from the screen
 * width and colouring it by its selected flag. A tap on an active cell marks only that item
 * selected in the shared daysList, redraws every row, then reports the position to the
 * OnDateSelectListener. notifyAdapter swaps in a new list and redraws.
 */
package com.pelneno.UChatPay.upay.fragment.transactionHistory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

class DailyHistoryDaysAdapter(c:Context, var daysList: ArrayList<DateModel>, var callBack: OnDateSelectListener, var isMonthly: Boolean): RecyclerView.Adapter<DailyHistoryDaysViewHolder>(){
    var c: Context? = c

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailyHistoryDaysViewHolder {
        val v= LayoutInflater.from(c).inflate(R.layout.row_daily_days,parent,false)
        return DailyHistoryDaysViewHolder(v)
    }

    override fun getItemCount(): Int {
        return daysList.size
    }

    override fun onBindViewHolder(holder: DailyHistoryDaysViewHolder, position: Int) {

        val width = holder.itemView.context.resources.displayMetrics.widthPixels
        var allocatedWidth = 0

        // Cell width is a fixed share of the screen, using integer division: on a 1080-pixel
        // display, monthly mode gives 1080/8 = 135 px, otherwise 1080/9 = 120 px.
        if (isMonthly)
            allocatedWidth = width/8
        else
            allocatedWidth = width/9

        val layoutParams = LinearLayout.LayoutParams(allocatedWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        holder.ll_days_container.layoutParams = layoutParams

        holder.txt_day_of_month.text = daysList[position].day_of_month
        var dayOfWeek = ""
        dayOfWeek = if (daysList[position].day_of_week.toString().length>0) daysList[position].day_of_week else ""

        holder.txt_day_of_week.text = dayOfWeek

        // Only the selected cell gets the highlight colour; active and inactive cells get the same
        // grey here.
        if (daysList[position].isSelected) {
            holder.txt_day_of_week.setTextColor(c!!.resources.getColor(R.color.transHstSelectedDateColor))
            holder.txt_day_of_month.setTextColor(c!!.resources.getColor(R.color.transHstSelectedDateColor))
        } else {
            if (daysList[position].isActive) {
                holder.txt_day_of_week.setTextColor(c!!.resources.getColor(R.color.transHstLightGreyTxtColor))
                holder.txt_day_of_month.setTextColor(c!!.resources.getColor(R.color.transHstLightGreyTxtColor))
            } else {
                holder.txt_day_of_week.setTextColor(c!!.resources.getColor(R.color.transHstLightGreyTxtColor))
                holder.txt_day_of_month.setTextColor(c!!.resources.getColor(R.color.transHstLightGreyTxtColor))
            }
        }

        holder.ll_days_container.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                // Taps on inactive cells do nothing. Selection changes before notifyDataSetChanged
                // so the rebind shows the new colours, and the callback runs last, once the list
                // already reflects the choice.
                if (daysList[position].isActive) {
                    makeOtherModelsUnselected(position)
                    notifyDataSetChanged()
                    callBack.onDateSelectCallBack(position)
                }
            }
        })
    }

    /**
     * Clears isSelected on every item, then sets it on index k, so exactly one item ends up
     * selected; k must be a valid index.
     */
    fun makeOtherModelsUnselected(k: Int) {
        for (i in 0 until daysList.size) {
            daysList[i].isSelected = false
        }
        daysList[k].isSelected = true
    }

    fun notifyAdapter(daysList: ArrayList<DateModel>) {
        this.daysList = daysList
        notifyDataSetChanged()
    }
}
