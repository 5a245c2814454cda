/*
 * Shows favourite accounts for selection: tapping a row reports its position through
 * `onFavAccountClick(true, position)`. Rows use the same bill/prepaid split by category as the
 * managing list, but without a delete control. `notifyAdapter` replaces the list and redraws it.
 * `removeAccountFromList` edits the current list in place, then either redraws it or, once the
 * list is empty, calls `noDataListener(false)` instead of redrawing.
 */
package com.pelneno.UChatPay.upay.fragment.favourite.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.favourite.models.MyFavoriteAccountsModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack

import java.util.ArrayList

class MyFavoriteAccountsAdapter(context: FragmentActivity?,
                                onFavAccountList: OnClickFavAccountList,
                                data: ArrayList<MyFavoriteAccountsModel>) :
    RecyclerView.Adapter<MyFavoriteAccountsAdapter.ViewHolder>() {
    private val mActivity: FragmentActivity?
    val onClickFavAccountList: OnClickFavAccountList
    /**
     * `removeAccountFromList` calls `removeAt` on this reference, so the ArrayList object the
     * caller passed in loses the same item.
     */
    private var data: ArrayList<MyFavoriteAccountsModel>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_fav_bill_accounts,
            parent, false)
        return ViewHolder(view, onClickFavAccountList, data)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val model = data[position]
            // Name and number are set before the category check, so an item whose category matches
            // neither constant still gets text in the bill fields.
            holder.tv_name.text = model.account_holder_name
            holder.tv_acc_no.text = model.account_holder_number
            val serviceCategoryType = model.serviceCategoryType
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
            // The whole row becomes clickable, and the listener is replaced on each bind so it
            // carries the current position.
            holder.bind(position, onClickFavAccountList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(itemView: View, onClickFavAccountList: OnClickFavAccountList,
                     data: ArrayList<MyFavoriteAccountsModel>) : RecyclerView.ViewHolder(itemView) {
        var data: ArrayList<MyFavoriteAccountsModel>
        val cl_bill: ConstraintLayout
        val tv_name: TextView
        val tv_acc_no: TextView
        var viewForeground: ConstraintLayout?
        var viewBackground: ConstraintLayout?
        val cl_prepaid: ConstraintLayout
        val tv_mob_no_prepaid: TextView

        init {
            this.data = data
            cl_bill = itemView.findViewById<View>(R.id.cl_bill) as ConstraintLayout
            tv_name = itemView.findViewById<View>(R.id.tv_name) as TextView
            tv_acc_no = itemView.findViewById<View>(R.id.tv_acc_no) as TextView
            viewForeground = itemView.findViewById(R.id.view_foreground)
            viewBackground = itemView.findViewById(R.id.view_background)
            cl_prepaid = itemView.findViewById<View>(R.id.cl_prepaid) as ConstraintLayout
            tv_mob_no_prepaid = itemView.findViewById<View>(R.id.tv_mob_no_prepaid) as TextView
        }

        fun bind(position: Int,
                 onClickFavAccountList: OnClickFavAccountList) {
            // The first argument is always true here.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onClickFavAccountList.onFavAccountClick(true, position)
                }
            })
        }

        fun setOverlayColor(color: Int) {}
    }

    /**
     * Swaps in a new list reference and redraws every row.
     */
    fun notifyAdapter(_data: ArrayList<MyFavoriteAccountsModel>) {
        data = _data
        notifyDataSetChanged()
    }

    /**
     * The position must be in 0 until size, or `removeAt` throws, and this method does not catch
     * it. Example: with 3 items, removing index 1 leaves 2 and redraws; with 1 item, removing
     * index 0 leaves 0 and calls `noDataListener(false)` without redrawing.
     */
    fun removeAccountFromList(position: Int) {
        data.removeAt(position)
        if (data.size == 0) {
            onClickFavAccountList.noDataListener(false)
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * `noDataListener` is called only from `removeAccountFromList`, and only when the list has
     * just become empty.
     */
    interface OnClickFavAccountList {
        fun onFavAccountClick(clickable: Boolean, position: Int)
        fun noDataListener(noData: Boolean)
    }

    /**
     * Assigns the constructor arguments to properties that have no initializers of their own.
     */
    init {
        mActivity = context
        this.onClickFavAccountList = onFavAccountList
        this.data = data
    }
}
