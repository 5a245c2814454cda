/*
 * Shows a searchable list of bill services, each row with the service name and a logo loaded by
 * Picasso. notifyAdapter fills two lists from the same input: contactListFiltered is the full set
 * the filter searches, and suggestions is what the rows display. Each filter pass rebuilds
 * suggestions from contactListFiltered, redraws the rows and tells the listener whether any rows
 * remain. Until notifyAdapter is called, suggestions is empty, so the list shows nothing. Row
 * clicks go to the same listener with the bound position and model.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillServicesResponseModel
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Date

class AllPayBillsCategoryItemListAdapter(
    private val data: ArrayList<BillServicesResponseModel>,
    private val onClickAllPayBillsCategoryItemList: OnClickAllPayBillsCategoryItemList
) : RecyclerView.Adapter<AllPayBillsCategoryItemListAdapter.ViewHolder>(), Filterable {


    private var itemHeight: Int = 0
    /**
     * Set to the parent's context each time a row view is created.
     */
    var c: Context? = null
    /**
     * The full set that every query searches; only notifyAdapter changes it, so filtering never
     * shrinks the searchable items.
     */
    var contactListFiltered = ArrayList<BillServicesResponseModel>()
    /**
     * The rows currently shown; getItemCount and onBindViewHolder read it, publishResults replaces
     * it and notifyAdapter refills it.
     */
    var suggestions: ArrayList<BillServicesResponseModel>? = ArrayList()
    override fun getFilter(): Filter {
        return object : Filter() {

            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val filterQuery: String = charSequence.toString()
                val filteredList = ArrayList<BillServicesResponseModel>()
                // An empty query restores every item, for example after the search text is
                // cleared.
                if (filterQuery.isEmpty()) {
                    filteredList.addAll(contactListFiltered)
                } else {

                    for (model in contactListFiltered) {
                        val servicesName: String = model.services_name.toLowerCase()

                        // Both sides are lowercased, so the query "ele" matches "Electricity"; the
                        // second test compares the raw strings.
                        if (servicesName.contains(filterQuery.toLowerCase()) || model.services_name.contains(filterQuery)) {
                            filteredList.add(model)
                        }
                    }
                }

                val filterResults = FilterResults()
                filterResults.values = filteredList

                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // suggestions now refers to the new filtered list, while contactListFiltered still
                // holds all items for the next query.
                suggestions = filterResults.values as ArrayList<BillServicesResponseModel>
                notifyDataSetChanged()

                // After the rows are redrawn, the listener gets false when no service matched and
                // true otherwise.
                if (suggestions!!.size == 0) {
                    onClickAllPayBillsCategoryItemList.hasDataInListListener(false)
                } else {
                    onClickAllPayBillsCategoryItemList.hasDataInListListener(true)
                }


            }
        }
    }

    interface OnClickAllPayBillsCategoryItemList {
        fun onAllPayBillsCategoryItemListClick(
            isClicked: Boolean,
            position: Int,
            billServiceModel: BillServicesResponseModel
        )

        fun hasDataInListListener(hasData: Boolean)


    }

    class ViewHolder(
        itemView: View,
        onClickVoucherHistoryList: OnClickAllPayBillsCategoryItemList
    ) : RecyclerView.ViewHolder(itemView) {

        val txtCategoryName: TextView = itemView.findViewById(R.id.txtBillsCategoryItemListName)
        val imgCompanyLogo: ImageView = itemView.findViewById(R.id.ivBillsCategoryItemListImage)


        fun setOverlayColor(color: Int) {}

        fun bind(
            position: Int,
            billServiceModel: BillServicesResponseModel,
            onContactRemoveClick: OnClickAllPayBillsCategoryItemList
        ) {
            // The position is fixed when the row is bound, so the click reports the row's index
            // within suggestions at bind time.
            itemView.setOnClickListener { onContactRemoveClick.onAllPayBillsCategoryItemListClick(true, position, billServiceModel) }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemLayoutView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_list_pay_bills_category_item, parent, false)
        c = parent.context
        return ViewHolder(itemLayoutView, onClickAllPayBillsCategoryItemList)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any exception while filling a row, such as an index outside suggestions, is printed, and
        // the row keeps whatever was set before the failure.
        try {
            holder.txtCategoryName.text = suggestions!![position].services_name
            // A null or blank image URL is passed to Picasso as null.
            Picasso.get().load(suggestions!![position].image?.takeIf { it.isNotBlank() }).into(holder.imgCompanyLogo)
            holder.bind(position, suggestions!![position], onClickAllPayBillsCategoryItemList)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    override fun getItemCount(): Int {
        return suggestions!!.size
    }


    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" string as day, short month name and year; if parsing fails
     * it returns an empty string.
     */
    private fun modifyDateLayout(inputDate: String): String {
        var outputDate = ""
        try {
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date: Date? = df.parse(inputDate)
            outputDate = SimpleDateFormat("dd MMM yyyy").format(date)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return outputDate
    }

    /**
     * Returns only the four-digit year. It has no try block, so malformed input throws to the
     * caller instead of giving an empty string.
     */
    private fun getYear(inputDate: String): String {

        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date: Date? = df.parse(inputDate)
        return SimpleDateFormat("yyyy").format(date)
    }


    /**
     * Returns the time as hour, minutes and an AM/PM marker, or an empty string if parsing fails.
     */
    private fun gettime(inputDate: String): String {
        var outputDate = ""
        try {
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date: Date? = df.parse(inputDate)
            outputDate = SimpleDateFormat("h:mm aa").format(date)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return outputDate
    }


    /**
     * Puts the new items in both lists, which drops any active filter until the filter runs again.
     */
    fun notifyAdapter(_data: ArrayList<BillServicesResponseModel>) {
        contactListFiltered.clear()
        contactListFiltered.addAll(_data)

        suggestions!!.clear()
        suggestions!!.addAll(_data)
        notifyDataSetChanged()
    }

}
