/*
 * Shows a list of saved favourite accounts with a delete control on each row, and reports delete
 * taps to the caller. Each row shows one of two sub-layouts, chosen by the item's category: a bill
 * layout with the holder name and number, or a prepaid layout with the number only. The caller
 * supplies the list and a callback at construction. Later, `notifyAdapter` swaps in a new list and
 * delete setting and redraws every row. The delete icon's listener is set again on every bind, so
 * the position it passes to `onFavRemoveClick` is the one from the latest binding.
 */
package com.pelneno.UChatPay.upay.fragment.favourite.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.favourite.models.MyFavoriteAccountsModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack

import java.util.ArrayList

/**
 * `shouldShowDelete` defaults to true, so callers that leave it out get visible delete controls on
 * every row.
 */
class ManageMyFavoriteAccountsAdapter(context: FragmentActivity?,
                                      onFavAccountList: OnClickFavAccountList,
                                      data: ArrayList<MyFavoriteAccountsModel>,
                                      shouldShowDelete: Boolean = true) :
    RecyclerView.Adapter<ManageMyFavoriteAccountsAdapter.ViewHolder>() {
    private val mActivity: FragmentActivity?
    val onClickFavAccountList: OnClickFavAccountList
    /**
     * This is the list reference that `getItemCount` and `onBindViewHolder` read, and
     * `notifyAdapter` replaces it.
     */
    private var data: ArrayList<MyFavoriteAccountsModel>
    /**
     * One flag covers all rows; there is no per-item setting.
     */
    private var shouldShowDelete : Boolean

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_manage_fav_bill_accounts,
            parent, false)
        // The holder gets the callback and the list as it is at creation time.
        return ViewHolder(view, onClickFavAccountList, data)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // A position outside the list, or any other failure while binding, is caught below and
            // printed, and the row keeps whatever it last showed.
            val model = data[position]
            val serviceCategoryType = model.serviceCategoryType
            // If the category matches neither constant, both sub-layouts keep the visibility they
            // had from layout defaults or a previous binding.
            if (serviceCategoryType == ServiceCallBack.API_FAV_LIST_BILLS_CAT) {
                holder.cl_bill.visibility = View.VISIBLE
                holder.cl_prepaid.visibility = View.GONE
                holder.tv_name.text = model.account_holder_name
                holder.tv_acc_no.text = model.account_holder_number
            } else if (serviceCategoryType == ServiceCallBack.API_FAV_LIST_PREPAID_CAT) {
                holder.cl_bill.visibility = View.GONE
                holder.cl_prepaid.visibility = View.VISIBLE
                holder.tv_mob_no_prepaid.text = model.account_holder_number
            }
            // INVISIBLE keeps the delete area's space, so hiding it does not shift the rest of the
            // row's layout.
            if(shouldShowDelete){
                holder.ll_delete?.visibility = View.VISIBLE
            }else{
                holder.ll_delete?.visibility = View.INVISIBLE
            }
            // Setting the listener on each bind means a recycled holder reports the position it is
            // showing now, not the one it had before.
            holder.bind(position, onClickFavAccountList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Looks up every child view once, when the holder is created, so binding only assigns text and
     * visibility.
     */
    class ViewHolder(itemView: View, onClickFavAccountList: OnClickFavAccountList,
                     data: ArrayList<MyFavoriteAccountsModel>) : RecyclerView.ViewHolder(itemView) {
        var data: ArrayList<MyFavoriteAccountsModel>
        val cl_bill: ConstraintLayout
        val tv_name: TextView
        val tv_acc_no: TextView
        var viewForeground: ConstraintLayout?
        var viewBackground: ConstraintLayout?
        var ivDeleteIcon: ImageView? = null
        var ll_delete: LinearLayout? = null
        val cl_prepaid: ConstraintLayout
        val tv_mob_no_prepaid: TextView

        init {
            this.data = data
            cl_bill = itemView.findViewById<View>(R.id.cl_bill) as ConstraintLayout
            tv_name = itemView.findViewById<View>(R.id.tv_name) as TextView
            tv_acc_no = itemView.findViewById<View>(R.id.tv_acc_no) as TextView
            viewForeground = itemView.findViewById(R.id.view_foreground)
            viewBackground = itemView.findViewById(R.id.view_background)
            ivDeleteIcon = itemView.findViewById(R.id.ivDeleteIcon)
            ll_delete = itemView.findViewById(R.id.ll_delete)
            cl_prepaid = itemView.findViewById<View>(R.id.cl_prepaid) as ConstraintLayout
            tv_mob_no_prepaid = itemView.findViewById<View>(R.id.tv_mob_no_prepaid) as TextView
        }

        fun bind(position: Int,
                 onClickFavAccountList: OnClickFavAccountList) {
            // Only the delete icon is clickable here; nothing in this adapter calls
            // `onFavAccountClick`.
            ivDeleteIcon?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onClickFavAccountList.onFavRemoveClick(position)
                }
            })
        }

        fun setOverlayColor(color: Int) {}
    }

    /**
     * Replaces the list and the delete flag together, then redraws everything, because the flag
     * affects every row.
     */
    fun notifyAdapter(_data: ArrayList<MyFavoriteAccountsModel>, _shouldShowDelete :Boolean) {
        data = _data
        shouldShowDelete = _shouldShowDelete
        notifyDataSetChanged()
    }

    interface OnClickFavAccountList {
        fun onFavAccountClick(clickable: Boolean, position: Int)
        fun onFavRemoveClick(position: Int)
    }

    /**
     * The properties are declared without initializers, so they get their values here from the
     * constructor arguments.
     */
    init {
        mActivity = context
        this.onClickFavAccountList = onFavAccountList
        this.data = data
        this.shouldShowDelete = shouldShowDelete
    }
}
