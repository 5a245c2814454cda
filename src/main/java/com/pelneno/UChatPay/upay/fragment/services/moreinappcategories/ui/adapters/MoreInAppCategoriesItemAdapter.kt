/*
 * Fills a grid with the services of one category, showing each service's name and logo image. Rows
 * are read straight from the services_data of the category model passed in, so the row count
 * follows that list. Clicking a row sends that row's service model to the
 * OnClickInAppCategoryItemList callback, which MoreInAppCategoriesAdapter implements to pass the
 * click outward. Private helpers reformat timestamps of the form "yyyy-MM-dd HH:mm:ss" into a
 * date, a year or a clock time.
 */
package com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.ui.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.models.MoreInAppCategoriesItemModel
import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.models.MoreInAppCategoryModel
import com.squareup.picasso.Picasso

import java.text.ParseException
import java.text.SimpleDateFormat

class MoreInAppCategoriesItemAdapter(private val activity: Activity, private val data: MoreInAppCategoryModel, private val onClickInAppCategoryItemList: OnClickInAppCategoryItemList) :
    RecyclerView.Adapter<MoreInAppCategoriesItemAdapter.ViewHolder>() {
    var c: Context? = null
    private var itemHeight = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_list_in_app_categories_item, parent, false)
        c = parent.context
        return ViewHolder(view, onClickInAppCategoryItemList)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.txtCategoryName.text = data.services_data[position].name
            // Picasso rejects an empty path, so a missing or empty image is passed as null, which
            // makes no request.
            Picasso.get().load(data.services_data[position].image.takeIf { !it.isNullOrEmpty() }).into(holder.imgCompanyLogo)
            // The click listener is set again on each bind, so a recycled row reports the service
            // it now shows.
            holder.bind(position, onClickInAppCategoryItemList, data.services_data[position])
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return data.services_data.size
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into day, short month name and year, and returns an
     * empty string when parsing fails.
     */
    @Throws(ParseException::class)
    private fun modifyDateLayout(inputDate: String): String {
        var outputDate = ""
        try {
            val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = df_input.parse(inputDate)
            val df_output = SimpleDateFormat("dd MMM yyyy")
            outputDate = df_output.format(date)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return outputDate
    }

    /**
     * Unlike the other helpers this one does not catch errors, so input that does not parse throws
     * a ParseException to the caller.
     */
    @Throws(ParseException::class)
    private fun getYear(inputDate: String): String {
        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = df_input.parse(inputDate)
        val df_output = SimpleDateFormat("yyyy")
        return df_output.format(date)
    }

    /**
     * Gives the 12-hour time with an AM/PM marker, or an empty string when the input does not
     * parse.
     */
    @Throws(ParseException::class)
    private fun gettime(inputDate: String): String {
        var outputDate = ""
        try {
            val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = df_input.parse(inputDate)
            val df_output = SimpleDateFormat("h:mm aa")
            outputDate = df_output.format(date)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return outputDate
    }

    interface OnClickInAppCategoryItemList {
        fun onInAppCateroryItemListClick(model: MoreInAppCategoriesItemModel)
    }

    class ViewHolder(itemView: View, onClickVoucherHistoryList: OnClickInAppCategoryItemList) :
        RecyclerView.ViewHolder(itemView) {
        val txtCategoryName: TextView
        val imgCompanyLogo: ImageView
        val layoutBillsList: ConstraintLayout

        fun setOverlayColor(color: Int){}

        fun bind(
            position: Int,
            onContactRemoveClick: OnClickInAppCategoryItemList,
            model: MoreInAppCategoriesItemModel
        ) {
            // The model is captured when binding, so the click reports the service bound at that
            // time rather than looking it up by position.
            itemView.setOnClickListener { onContactRemoveClick.onInAppCateroryItemListClick(model) }
        }

        init {
            txtCategoryName = itemView.findViewById<View>(R.id.txtCategoryTitle) as TextView
            imgCompanyLogo = itemView.findViewById<View>(R.id.imgCompanyLogo) as ImageView
            layoutBillsList =
                itemView.findViewById<View>(R.id.layout_bills_list) as ConstraintLayout
        }
    }

}
