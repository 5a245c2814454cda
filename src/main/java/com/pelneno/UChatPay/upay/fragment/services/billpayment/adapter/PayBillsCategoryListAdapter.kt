/*
 * Shows bill categories as a vertical list, where each row has a title and a nested list of that
 * category's services. The nested list is fed by `PayBillsCategoryItemListAdapter`. Every bind
 * builds a fresh layout manager and a fresh nested adapter, and it shows the row expanded with the
 * up/down icon. Tapping the title hides or shows the nested list and swaps the arrow. This adapter
 * passes itself to each nested adapter as the item click callback. `notifyAdapter` swaps in a new
 * category list and rebinds every row.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment.adapter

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
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * Implements the item-list callback so that it can be handed to each nested adapter it creates.
 */
class PayBillsCategoryListAdapter(
    private val activity: Activity,
    private var data: ArrayList<BillCategoryServiceModel>,
    private val onClickPayBillsCategoryList: OnClickPayBillsCategoryList
) :
    RecyclerView.Adapter<PayBillsCategoryListAdapter.ViewHolder>(),
    PayBillsCategoryItemListAdapter.OnClickPayBillsCategoryItemList {

    var c: Context? = null
    private var itemHeight = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        c = parent.context
        val view = LayoutInflater.from(c).inflate(R.layout.item_list_pay_bills_category, parent, false)
        return ViewHolder(view, onClickPayBillsCategoryList)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        try {
            // A RecyclerView lays out no children without a layout manager. A new one per bind
            // replaces whatever a recycled holder had before.
            val recylerViewlayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            holder.recyclerItemCategory.setLayoutManager(recylerViewlayoutManager)
            holder.recyclerItemCategory.setItemAnimator(DefaultItemAnimator())
            holder.txtCategoryName.text = data[position].category_name

            // A new nested adapter is created only when the category has services. Empty
            // categories have any previous adapter cleared here.
            if (data[position].services_data.size > 0) {
                // Built on every bind, so a recycled row never shows another category's services.
                val payBillsCategoryItemListAdapter = PayBillsCategoryItemListAdapter(
                    activity,
                    (data[position] as BillCategoryServiceModel),
                    this as PayBillsCategoryItemListAdapter.OnClickPayBillsCategoryItemList
                )

                holder.recyclerItemCategory.adapter = payBillsCategoryItemListAdapter
            } else {
                holder.recyclerItemCategory.adapter = null
            }

            // Each bind resets the row to expanded, so a collapsed row opens again after it
            // scrolls away and is rebound.
            holder.recyclerItemCategory.visibility = View.VISIBLE
            holder.txtCategoryName.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_up_down,
                0
            )

            // toggles the category's item list
            holder.txtCategoryName.setOnClickListener() {
                // The nested list's visibility holds the toggle state, and the drawable is set to
                // match: `ic_up_down` when shown, `ic_drop_down` when hidden.
                if (holder.recyclerItemCategory.visibility == View.VISIBLE) {
                    holder.recyclerItemCategory.visibility = View.GONE
                    holder.txtCategoryName.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_drop_down,
                        0
                    )
                } else {
                    holder.recyclerItemCategory.visibility = View.VISIBLE
                    holder.txtCategoryName.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_up_down,
                        0
                    )
                }
            }

        } catch (e: Exception) {
            // Any failure while binding is logged, and the row keeps whatever it was given before
            // the failure.
            e.printStackTrace()
        }
    }


    override fun getItemCount(): Int {
        return data.size
    }

    // Reformats "yyyy-MM-dd HH:mm:ss" as "dd MMM yyyy"; empty on failure
    @Throws(ParseException::class)
    private fun modifyDateLayout(inputDate: String): String {
        var outputDate = ""
        try {
            // Parsing and formatting use the device's default locale. Unparseable input is caught,
            // and the method returns "".
            val df_input: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss") // input date
            val sdf_time_conX = SimpleDateFormat("dd MMM yyyy")
            val formatted_date: Date = df_input.parse(inputDate)
            outputDate = sdf_time_conX.format(formatted_date)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return outputDate
    }

    // Extracts the year from a "yyyy-MM-dd HH:mm:ss" date
    @Throws(ParseException::class)
    private fun getYear(inputDate: String): String {
        var outputYearDate = ""
        val df_input: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss") // input date
        val sdf_time_conX = SimpleDateFormat("yyyy")
        // A ParseException is not caught here; it reaches the caller.
        val formatted_date: Date = df_input.parse(inputDate)
        outputYearDate = sdf_time_conX.format(formatted_date)
        return outputYearDate
    }


    // Extracts the time as "h:mm aa" from a "yyyy-MM-dd HH:mm:ss" date; empty on failure
    @Throws(ParseException::class)
    private fun gettime(inputDate: String): String {
        var outputDate = ""
        try {
            val df_input: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss") // input date
            // A 24-hour input such as 09:05:00 is formatted as "9:05" plus the locale's AM marker.
            val sdf_time_conX = SimpleDateFormat("h:mm aa")
            val formatted_date: Date = df_input.parse(inputDate)
            outputDate = sdf_time_conX.format(formatted_date)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return outputDate
    }


    /**
     * Caches the title view and the nested RecyclerView, which the layout must provide under these
     * ids.
     */
    class ViewHolder(
        itemView: View,
        onClickVoucherHistoryList: OnClickPayBillsCategoryList
    ) :
        RecyclerView.ViewHolder(itemView) {

        val txtCategoryName: TextView
        val recyclerItemCategory: RecyclerView


        fun bind(position: Int, onContactRemoveClick: OnClickPayBillsCategoryList) {
            // Sends the position given to `bind`, which can differ from the holder's current
            // adapter position once the list changes.
            itemView.setOnClickListener { onContactRemoveClick.onPayBillsCategoryListClick(true, position) }

        }

        fun setOverlayColor(color: Int) {}

        init {
            txtCategoryName = itemView.findViewById<View>(R.id.txt_category_title) as TextView
            recyclerItemCategory = itemView.findViewById<View>(R.id.recycler_item_category) as RecyclerView

        }
    }

    /**
     * The first argument is always true when this is called from `ViewHolder.bind`.
     */
    interface OnClickPayBillsCategoryList {
        fun onPayBillsCategoryListClick(clicked: Boolean, position: Int)
    }


    fun notifyAdapter(_data: ArrayList<BillCategoryServiceModel>) {
        // Keeps a reference to the caller's list, so later changes the caller makes to it show up
        // on the next bind.
        this.data = _data
        // Rebinds every row, which rebuilds each nested adapter and expands every category again.
        notifyDataSetChanged()
    }

    override fun onPayBillsCategoryItemListClick(clicked: Boolean, position: Int) {


    }


}
