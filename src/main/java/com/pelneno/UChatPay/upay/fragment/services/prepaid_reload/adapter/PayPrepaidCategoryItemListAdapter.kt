/*
 * RecyclerView adapter that shows each entry of data.services_data as a row with its services_name
 * and an image loaded by Picasso. Tapping a row's layout puts that entry into a Bundle under
 * AppConstants.KEY_BILLER_LIST and replaces the host activity's container with
 * PrepaidPaymentPayFragmentView, adding the change to the back stack. The row count comes straight
 * from services_data. Private helpers reformat "yyyy-MM-dd HH:mm:ss" strings using the default
 * locale.
 */
package com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.adapter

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
import com.pelneno.UChatPay.upay.activity.ui.prepaid_reload.PrepaidReloadBaseActivity
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillCategoryServiceModel
import com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.PrepaidPaymentPayFragmentView
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.squareup.picasso.Picasso
import java.text.ParseException
import java.text.SimpleDateFormat

class PayPrepaidCategoryItemListAdapter(
    private val activity: Activity,
    private val data: BillCategoryServiceModel,
    private val onClickPayBillsCategoryItemList: OnClickPayBillsCategoryItemList
) : RecyclerView.Adapter<PayPrepaidCategoryItemListAdapter.ViewHolder>() {

    /**
     * Null until the first call to onCreateViewHolder, which sets it to the parent's context.
     */
    var c: Context? = null

    /**
     * Finds the row's views once per inflated row; the listener passed to the constructor is not
     * stored.
     */
    class ViewHolder(itemView: View, onClickVoucherHistoryList: OnClickPayBillsCategoryItemList) :
        RecyclerView.ViewHolder(itemView) {
        val txtCategoryName = itemView.findViewById<View>(R.id.categoryName) as TextView
        val imgCompanyLogo = itemView.findViewById<View>(R.id.ivList) as ImageView
        val layoutBillsList = itemView.findViewById<View>(R.id.layout_bills_list) as ConstraintLayout

        /**
         * Reports a click anywhere on the row to the listener as selected true, along with the
         * position captured at bind time.
         */
        fun bind(position: Int, onContactRemoveClick: OnClickPayBillsCategoryItemList) {
            itemView.setOnClickListener {
                onContactRemoveClick.onPayBillsCategoryItemListClick(true, position)
            }
        }

        fun setOverlayColor(color: Int) {

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_pay_bills_category_item, parent, false)
        c = parent.context
        return ViewHolder(view, onClickPayBillsCategoryItemList)
    }

    private var itemHeight: Int = 0

    public interface OnClickPayBillsCategoryItemList {
        fun onPayBillsCategoryItemListClick(selected: Boolean, position: Int)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Any failure while binding, such as an index outside services_data, is printed, and the
        // row is left partly bound.
        try {

            holder.txtCategoryName.text = data.services_data[position].services_name
            Picasso.get()
                .load(data.services_data[position].image)
                .into(holder.imgCompanyLogo)

            // Captured at bind time, so the click handler sends the entry that was bound to this
            // row.
            val list_bill_list = data.services_data[position]
            holder.layoutBillsList.setOnClickListener {
                val mFragmentTransaction =
                    (activity as PrepaidReloadBaseActivity).supportFragmentManager.beginTransaction()
                    val fragment =
                        PrepaidPaymentPayFragmentView()
                val bundle = Bundle()
                bundle.putParcelable(AppConstants.KEY_BILLER_LIST, list_bill_list)
                fragment.arguments = bundle
                mFragmentTransaction.replace(com.jaeger.library.R.id.container, fragment, "UPayTransfer")
                // Keeps this list on the back stack so pressing back returns to it.
                mFragmentTransaction.addToBackStack(null)
                mFragmentTransaction.commit()
            }
        } catch (e: Exception) {

            e.printStackTrace()
        }

    }

    override fun getItemCount(): Int {
        // An empty services_data gives zero rows.
        return data.services_data.size
    }


    @Throws(ParseException::class)
    private fun modifyDateLayout(inputDate: String): String {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = sdf.parse(inputDate)
            val sdfs = SimpleDateFormat("dd MMM yyyy")
            return sdfs.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    @Throws(ParseException::class)
    private fun getYear(inputDate: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = sdf.parse(inputDate)
        val sdfs = SimpleDateFormat("yyyy")
        return sdfs.format(date)
    }

    @Throws(ParseException::class)
    private fun gettime(inputDate: String): String {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = sdf.parse(inputDate)
            val sdfs = SimpleDateFormat("h:mm aa")
            return sdfs.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
