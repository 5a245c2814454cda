/*
 * Shows one row per bill category: a title plus a nested vertical list of that category's
 * services, built by PayPrepaidCategoryItemListAdapter with this adapter as its click listener.
 * Tapping a title shows or hides its nested list and swaps the arrow drawn at the right of the
 * title. notifyAdapter swaps in a new category list and redraws every row. Private helpers
 * reformat timestamps in the form yyyy-MM-dd HH:mm:ss into a display date, a year or a clock time.
 */
package com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillCategoryServiceModel

import java.text.SimpleDateFormat
import java.util.ArrayList

class PayPrepaidCategoryListAdapter(
    private val activity: Activity,
    private var data: ArrayList<BillCategoryServiceModel>,
    private val onClickPayBillsCategoryList: OnClickPayBillsCategoryList
)
    : RecyclerView.Adapter<PayPrepaidCategoryListAdapter.ViewHolder>(), PayPrepaidCategoryItemListAdapter.OnClickPayBillsCategoryItemList {
    private var itemHeight: Int = 0
    /**
     * Holds the context of the parent from the latest onCreateViewHolder call, so it stays null
     * until the first row is created.
     */
    var c: Context? = null

    class ViewHolder(
        itemView: View, onClickVoucherHistoryList: OnClickPayBillsCategoryList
    ) : RecyclerView.ViewHolder(itemView) {

        val txtCategoryName: TextView = itemView.findViewById(R.id.txt_category_title)
        val recyclerItemCategory: RecyclerView = itemView.findViewById(R.id.recycler_item_category)
        fun bind(
            position: Int,
            onContactRemoveClick: OnClickPayBillsCategoryList
        ) {
            // The row click reports true together with the position passed to bind, not the
            // holder's current adapter position.
            itemView.setOnClickListener { onContactRemoveClick.onPayBillsCategoryListClick(true, position) }
        }

        fun setOverlayColor(color: Int) {}
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PayPrepaidCategoryListAdapter.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_pay_bills_category, parent, false)
        c = parent.context
        return ViewHolder(view,onClickPayBillsCategoryList)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // The layout manager and animator are set on every bind because holders are recycled
            // across different categories.
            holder.recyclerItemCategory.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            holder.recyclerItemCategory.itemAnimator = DefaultItemAnimator()
            holder.txtCategoryName.text = data[position].category_name

            // A category with no services gets a null adapter, so a recycled holder does not keep
            // showing the previous category's items.
            if(data[position].services_data.size >0){
                holder.recyclerItemCategory.adapter = PayPrepaidCategoryItemListAdapter(activity,data[position],this)
            } else {
                holder.recyclerItemCategory.adapter = null
            }

            // Tapping the category title expands or collapses its item list
            holder.txtCategoryName.setOnClickListener(object : View.OnClickListener {
                override fun onClick(currentView: View) {
                    // The expanded state is read from the nested list's own visibility, not stored
                    // in the model; a list that is GONE or INVISIBLE becomes VISIBLE with the up
                    // icon, and a visible one becomes GONE with the drop-down icon.
                    if (holder.recyclerItemCategory.visibility == View.VISIBLE) {
                        holder.recyclerItemCategory.visibility = View.GONE
                        holder.txtCategoryName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_drop_down, 0);
                    } else {
                        holder.recyclerItemCategory.visibility = View.VISIBLE
                        holder.txtCategoryName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_down, 0);
                    }
                }
            })
        } catch (e: Exception) {
            // If binding throws, the trace is printed and the row keeps whatever was set before
            // the failure.
            e.printStackTrace()
        }

    }


    /**
     * Produces a two-digit day, short month name and four-digit year using the default locale; an
     * unparsable input yields an empty string.
     */
    private fun modifyDateLayout(inputDate: String): String {
        var outputDate = ""
        try {

            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = df.parse(inputDate)
            outputDate = SimpleDateFormat("dd MMM yyyy").format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return outputDate
    }

    /**
     * Unlike the two sibling helpers, this one has no catch, so a parse failure throws to the
     * caller.
     */
    private fun getYear(inputDate: String): String {
        val outputDate: String
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = df.parse(inputDate)
        outputDate = SimpleDateFormat("yyyy").format(date)
        return outputDate
    }

    private fun gettime(inputDate: String): String {
        var outputDate = ""
        try {

            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = df.parse(inputDate)
            // Gives a 12-hour time with an AM/PM marker and an unpadded hour, so hour 14 minute 5
            // becomes 2:05 PM.
            outputDate = SimpleDateFormat("h:mm aa").format(date)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return outputDate
    }

    /**
     * Replaces the list reference rather than copying it, then rebinds every row.
     */
    fun notifyAdapter(_data: ArrayList<BillCategoryServiceModel>) {
        this.data = _data
        notifyDataSetChanged()
    }

    interface OnClickPayBillsCategoryList {
        fun onPayBillsCategoryListClick(boolean:Boolean, position: Int)
    }

    /**
     * Item clicks from the nested adapters arrive here and are not passed on.
     */
    override fun onPayBillsCategoryItemListClick(boolean: Boolean,position: Int) {
    }

}
