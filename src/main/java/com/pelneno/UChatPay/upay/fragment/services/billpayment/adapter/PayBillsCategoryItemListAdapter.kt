/*
 * Shows the services of a single bill category as rows with a name and a logo, and opens a payment
 * screen when a row is tapped. Each row reads `data.services_data` by position and casts the entry
 * to `BillServicesResponseModel`. A tap replaces `R.id.container` in the hosting
 * `BillPaymentBaseActivity` with one of two payment fragments, picked by the category name. The
 * chosen service goes to that fragment as a Parcelable under `AppConstants.KEY_BILLER_LIST`. The
 * transaction is added to the back stack, so Back returns to this list.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.billpayment.BillPaymentBaseActivity
import com.pelneno.UChatPay.upay.fragment.services.billpayment.BillPaymentPayFragmentView
import com.pelneno.UChatPay.upay.fragment.services.billpayment.BillPaymentPayNewFragmentView
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillCategoryServiceModel
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillServicesResponseModel
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.squareup.picasso.Picasso
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The activity must be a `BillPaymentBaseActivity`, because the click listener casts it; the cast
 * runs only at click time, outside the try in onBindViewHolder.
 */
class PayBillsCategoryItemListAdapter(
    private val activity: Activity,
    private val data: BillCategoryServiceModel,
    private val onClickPayBillsCategoryItemList: OnClickPayBillsCategoryItemList
) :
    RecyclerView.Adapter<PayBillsCategoryItemListAdapter.ViewHolder>() {

    var c: Context? = null
    private var itemHeight = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Set again each time a holder is created, so it holds the most recent parent's context.
        c = parent.context
        val view = LayoutInflater.from(c).inflate(R.layout.item_list_pay_bills_category_item, parent, false)
        return ViewHolder(view, onClickPayBillsCategoryItemList)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        try {
            // An entry that is not a `BillServicesResponseModel` throws ClassCastException here,
            // and the catch below logs it, so this row gets no logo or click listener.
            holder.txtCategoryName.text = (data.services_data[position] as BillServicesResponseModel).services_name

            // `takeIf` turns a blank URL into null, so Picasso never gets an empty path, which it
            // rejects with an exception.
            Picasso.get()
                .load((data.services_data[position] as BillServicesResponseModel).image?.takeIf { it.isNotBlank() })
                .into(holder.imgCompanyLogo)

            // Captured by the click lambda below, so a tap opens the item bound at this position.
            val billPaymentListItem = (data.services_data[position] as BillServicesResponseModel)

            //move to specific item
            holder.layoutBillsList.setOnClickListener {
                // These comparisons are case-sensitive. "Tax Assessment", "Electricity" and
                // "Water" must match exactly, while any name beginning with "Internet", such as
                // "Internet Broadband", also matches; every other name takes the else branch.
                if (data.category_name == "Tax Assessment" || data.category_name == "Electricity" || data.category_name.startsWith(
                        "Internet"
                    ) ||
                    data.category_name == "Water"
                ) {
                    val transfer2Fragment = BillPaymentPayFragmentView()
                    val bundle1Tx = Bundle()
                    // The target fragment reads the selected service back from its arguments under
                    // this key.
                    bundle1Tx.putParcelable(AppConstants.KEY_BILLER_LIST, billPaymentListItem)
                    transfer2Fragment.arguments = bundle1Tx

                    (activity as BillPaymentBaseActivity).supportFragmentManager.beginTransaction()
                        .replace(
                            R.id.container,
                            transfer2Fragment, "UPayTransfer"
                        )
                        .addToBackStack(null)
                        .commit()
                } else {
                    // The same hand-off as above, but to `BillPaymentPayNewFragmentView`, for
                    // categories outside the fixed list.
                    val transfer2Fragment = BillPaymentPayNewFragmentView()
                    val bundle1Tx = Bundle()
                    bundle1Tx.putParcelable(AppConstants.KEY_BILLER_LIST, billPaymentListItem)
                    transfer2Fragment.arguments = bundle1Tx

                    (activity as BillPaymentBaseActivity).supportFragmentManager.beginTransaction()
                        .replace(
                            R.id.container, transfer2Fragment, "UPayTransfer"
                        )
                        .addToBackStack(null)
                        .commit()


                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun getItemCount(): Int {
        // Zero when the category has no services, so no rows are drawn.
        return data.services_data.size
    }

    // Reformats "yyyy-MM-dd HH:mm:ss" as "dd MMM yyyy"; empty on failure
    @Throws(ParseException::class)
    private fun modifyDateLayout(inputDate: String): String {
        var outputDate = ""
        try {
            // Both formats use the device's default locale, so month names in the output follow
            // that locale. Input that does not match the pattern lands in the catch, and the
            // method returns "".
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
        // The empty default is always overwritten or skipped by an exception, because this method
        // has no catch.
        var outputYearDate = ""
        val df_input: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss") // input date
        val sdf_time_conX = SimpleDateFormat("yyyy")
        // A parse failure propagates to the caller as ParseException, unlike in the two sibling
        // helpers.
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
            // For example, an input time of 14:30:00 is formatted as "2:30" with the locale's PM
            // marker.
            val sdf_time_conX = SimpleDateFormat("h:mm aa")
            val formatted_date: Date = df_input.parse(inputDate)
            outputDate = sdf_time_conX.format(formatted_date)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return outputDate
    }


    /**
     * Looks up the row's views once, at construction, so binding does not call findViewById again.
     */
    class ViewHolder(
        itemView: View,
        onClickVoucherHistoryList: OnClickPayBillsCategoryItemList
    ) :
        RecyclerView.ViewHolder(itemView) {

        val txtCategoryName: TextView
        val imgCompanyLogo: ImageView
        val layoutBillsList: ConstraintLayout

        fun bind(position: Int, onContactRemoveClick: OnClickPayBillsCategoryItemList) {
            // Reports the position passed to `bind`, not the holder's position at the time of the
            // click.
            itemView.setOnClickListener { onContactRemoveClick.onPayBillsCategoryItemListClick(true, position) }
        }

        fun setOverlayColor(color: Int) {}

        init {
            // The inflated layout must contain all three ids with these view types, or the casts
            // throw while the holder is being created.
            txtCategoryName = itemView.findViewById<View>(R.id.txtCategoryName) as TextView
            imgCompanyLogo = itemView.findViewById<View>(R.id.imgCompanyLogo) as ImageView
            layoutBillsList = itemView.findViewById<View>(R.id.layout_bills_list) as ConstraintLayout

        }
    }

    /**
     * The first argument is always true when this is called from `ViewHolder.bind`.
     */
    interface OnClickPayBillsCategoryItemList {
        fun onPayBillsCategoryItemListClick(clicked: Boolean, position: Int)
    }

}
