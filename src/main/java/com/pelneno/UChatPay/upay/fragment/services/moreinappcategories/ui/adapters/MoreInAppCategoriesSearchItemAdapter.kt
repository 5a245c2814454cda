/*
 * Shows a list of in-app category items, each row with a name and a Picasso-loaded logo, and
 * reports the tapped row's model through OnClickInAppCategorySearchItemList. onCreateViewHolder
 * inflates a row and builds a ViewHolder. onBindViewHolder fills it from services_data and
 * attaches the click through bind. notifyAdapter swaps in a new list and redraws every row.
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
import com.squareup.picasso.Picasso
import java.text.ParseException
import java.text.SimpleDateFormat

class MoreInAppCategoriesSearchItemAdapter(
    private val activity: Activity,
    private var services_data: ArrayList<MoreInAppCategoriesItemModel>,
    private val onClickInAppCategoryItemList: OnClickInAppCategorySearchItemList
) : RecyclerView.Adapter<MoreInAppCategoriesSearchItemAdapter.ViewHolder>() {
    private var itemHeight = 0
    /**
     * Holds the context of the parent that last created a row, and stays null until the first
     * onCreateViewHolder call.
     */
    var c: Context? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_in_app_categories_item, parent, false)
        c = parent.context
        return ViewHolder(view, onClickInAppCategoryItemList)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any exception while filling a row is only printed, so the recycled holder keeps whatever
        // it showed for its previous item.
        try {
            holder.txtCategoryName.text = services_data!![position].name

            // takeIf turns an empty image path into null, because Picasso rejects an empty path
            // string but accepts null and then loads no image.
            Picasso.get().load(services_data!![position].image.takeIf { !it.isNullOrEmpty() })
                .into(holder.imgCompanyLogo)

            // The listener is attached on every bind rather than once at creation, so a recycled
            // holder's click always reports the item it now shows.
            holder.bind(position, onClickInAppCategoryItemList, services_data!![position])

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return services_data!!.size
    }

    @Throws(ParseException::class)
    private fun modifyDateLayout(inputDate: String): String {
        var outputDate = ""
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val df = SimpleDateFormat("dd MMM yyyy")
            val date = sdf.parse(inputDate)

            outputDate = df.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return outputDate
    }

    @Throws(ParseException::class)
    private fun getYear(inputDate: String): String {
        var outputDate = ""
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val df = SimpleDateFormat("yyyy")
        val date = sdf.parse(inputDate)

        outputDate = df.format(date)

        return outputDate
    }

    @Throws(ParseException::class)
    private fun gettime(inputDate: String): String {
        var outputDate = ""
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val df = SimpleDateFormat("h:mm aa")
            val date = sdf.parse(inputDate)

            outputDate = df.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return outputDate
    }


    /**
     * The list is kept by reference, not copied, and notifyDataSetChanged rebinds every row
     * instead of animating single changes.
     */
    fun notifyAdapter(_services_data: ArrayList<MoreInAppCategoriesItemModel>) {
        services_data = _services_data

        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View, onClickVoucherHistoryList: OnClickInAppCategorySearchItemList) :
        RecyclerView.ViewHolder(itemView) {

        val txtCategoryName = itemView.findViewById(R.id.txt_category_name) as TextView
        val imgCompanyLogo = itemView.findViewById(R.id.img_product_photo) as ImageView

        val layoutBillsList = itemView.findViewById(R.id.layout_bills_list) as ConstraintLayout

        fun setOverlayColor(color: Int) {
        }

        fun bind(
            position: Int,
            onContactRemoveClick: OnClickInAppCategorySearchItemList,
            model: MoreInAppCategoriesItemModel
        ) {
            // The whole row takes the tap, and the listener receives the model object rather than
            // its position.
            itemView.setOnClickListener {
                onContactRemoveClick.onInAppCaterorySearchItemListClick(model)
            }
        }
    }

    interface OnClickInAppCategorySearchItemList {
        fun onInAppCaterorySearchItemListClick(
            model: MoreInAppCategoriesItemModel
        )
    }

}
