/*
 * Shows service categories as a vertical list, each row holding a four-column grid of that
 * category's services built by MoreInAppCategoriesItemAdapter. The full list lives in data, and
 * the rows on screen come from suggestions, which starts as a copy of data and is replaced
 * whenever the filter publishes. A click on a service travels from the inner adapter's row,
 * through this adapter's OnClickInAppCategoryItemList callback, out to the
 * OnClickInAppCategoryList given in the constructor. An optional NoRecordDetectListener is told
 * after each filter pass whether any category is left to show.
 */
package com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.ui.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.interfaces.NoRecordDetectListener
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.models.MoreInAppCategoriesItemModel
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.models.MoreInAppCategoryModel

class MoreInAppCategoriesAdapter(private val activity: Activity, private var data: ArrayList<MoreInAppCategoryModel>, private val onClickInAppCategoryList: OnClickInAppCategoryList) :
    RecyclerView.Adapter<MoreInAppCategoriesAdapter.ViewHolder>(),
    MoreInAppCategoriesItemAdapter.OnClickInAppCategoryItemList, Filterable {
    var c: Context? = null
    private var itemHeight = 0
    var noRecordDetectListener: NoRecordDetectListener? = null
    /**
     * Separate list from data so filtering can replace what is shown while data keeps every
     * category for later searches.
     */
    var suggestions = ArrayList<MoreInAppCategoryModel>(data)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_list_in_app_categories, parent, false)
        c = parent.context
        return ViewHolder(view, onClickInAppCategoryList)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Each bind builds a fresh layout manager and nested adapter, so a recycled row never
            // keeps the grid of the category it showed before.
            val mLayoutManager = GridLayoutManager(activity, 4)
            holder.recyclerItemCategory.layoutManager = mLayoutManager
            holder.recyclerItemCategory.itemAnimator = DefaultItemAnimator()
            holder.txtCategoryName.text = suggestions[position].category_name
            if (suggestions[position].services_data.size > 0) {
                val adapter = MoreInAppCategoriesItemAdapter(
                    activity,
                    suggestions[position],
                    this
                )
                holder.recyclerItemCategory.adapter = adapter
            } else {
                holder.recyclerItemCategory.adapter = null
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return suggestions.size
    }

    /**
     * Relays a service click from a nested grid to the outer listener unchanged.
     */
    override fun onInAppCateroryItemListClick(model: MoreInAppCategoriesItemModel) {
        onClickInAppCategoryList.onInAppCategoryListClick(model)
    }

    /**
     * Appends to data and also to whatever list suggestions currently holds, so after a search the
     * new categories show even if they do not match the query.
     */
    fun notifyAdapter(list: ArrayList<MoreInAppCategoryModel>) {
        data.addAll(list)
        suggestions.addAll(list)
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Builds a new result list from data without touching suggestions, which only changes
             * in publishResults.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                val results = ArrayList<MoreInAppCategoryModel>()
                // An empty query shows every category again.
                if (charString.length == 0) {
                    results.addAll(data)
                } else {
                    val filteredList = java.util.ArrayList<MoreInAppCategoryModel>()
                    // A matching category keeps all its services; otherwise only matching services are kept
                    for (inAppCategoryModel in data) {
                        var filteredData: MoreInAppCategoryModel? = MoreInAppCategoryModel()
                        val itemModels = java.util.ArrayList<MoreInAppCategoriesItemModel>()
                        // Example: for the query "pay", a category named "Payments" keeps all its
                        // services, while "Bills" with services "Water" and "PayTV" is kept
                        // holding only "PayTV".
                        if (inAppCategoryModel.category_name.toLowerCase().contains(
                                charString.toLowerCase()
                            ) ||
                            inAppCategoryModel.category_name.contains(
                                charString
                            )
                        ) {
                            itemModels.addAll(inAppCategoryModel.services_data)
                            filteredData = inAppCategoryModel
                        } else {
                            for (inAppCategoryItemModel in inAppCategoryModel.services_data) {
                                if (inAppCategoryItemModel.name.toLowerCase().contains(
                                        charString.toLowerCase()
                                    ) ||
                                    inAppCategoryItemModel.name.contains(
                                        charString
                                    )
                                ) {
                                    itemModels.add(inAppCategoryItemModel)
                                }
                            }
                        }
                        // A category is dropped when no services were collected, even if its name
                        // matched but it has no services.
                        if (itemModels.size > 0) {
                            filteredData!!.category_name = inAppCategoryModel.category_name
                            filteredData.services_data = itemModels
                            filteredList.add(filteredData)
                        }
                    }
                    results.addAll(filteredList)
                }
                val filterResults = FilterResults()
                filterResults.values = results
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // Swaps the displayed list for the results before the listener and the redraw read
                // it.
                suggestions = filterResults.values as java.util.ArrayList<MoreInAppCategoryModel>
                if (noRecordDetectListener != null) {
                    // The listener gets true when at least one category remains and false when the
                    // search found nothing.
                    if (suggestions.size > 0) {
                        noRecordDetectListener!!.noRecordDetectListen(true)
                    } else {
                        noRecordDetectListener!!.noRecordDetectListen(false)
                    }
                }
                notifyDataSetChanged()
            }
        }
    }

    interface OnClickInAppCategoryList {
        fun onInAppCategoryListClick(model: MoreInAppCategoriesItemModel)
    }

    /**
     * Finds the title and the nested grid once when the row view is created, so binding only sets
     * values.
     */
    class ViewHolder(itemView: View, onClickVoucherHistoryList: OnClickInAppCategoryList) :
        RecyclerView.ViewHolder(itemView) {
        val txtCategoryName: TextView
        val recyclerItemCategory: RecyclerView

        fun setOverlayColor(color: Int){}

        init {
            txtCategoryName = itemView.findViewById<View>(R.id.txt_category_title) as TextView
            recyclerItemCategory =
                itemView.findViewById<View>(R.id.recycler_item_category) as RecyclerView
        }
    }

}
