/*
 * Shows a flat list of favourite accounts. Each row shows either a bill layout or a prepaid
 * layout, chosen by the model's category. onCreateViewHolder inflates the row. onBindViewHolder
 * fills whichever layout is visible and attaches a tap listener that reports the bound position to
 * the OnClickFavAccountList callback. notifyAdapter swaps the backing list and redraws every row.
 * ManageMyAllFavAccountsAdapter creates one of these per group row and passes itself as the
 * callback.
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

class ManageAllFavAccountsInnerAdapter(
    private val mActivity: FragmentActivity?,
    val onClickFavAccountList: OnClickFavAccountList,
    private var data: ArrayList<MyFavoriteAccountsModel>
) : RecyclerView.Adapter<ManageAllFavAccountsInnerAdapter.ViewHolder>() {
    /**
     * Receives row taps from this adapter. clicked is always true here, and position is the row's
     * index in the list at the time it was bound.
     */
    interface OnClickFavAccountList {
        fun onFavAccountClick(clicked: Boolean, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_fav_bill_accounts, parent, false)
        // The holder keeps the list reference it is given here, while notifyAdapter replaces only
        // the adapter's own field.
        return ViewHolder(view, onClickFavAccountList, data)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any exception while binding, such as an index outside data, is printed, and the row
        // keeps whatever its recycled views last showed.
        try {
            data[position].let { model ->
                // Bill accounts show name and number, prepaid accounts only the mobile number
                when (model.serviceCategoryType) {
                    ServiceCallBack.API_FAV_LIST_BILLS_CAT -> {
                        holder.cl_bill.visibility = View.VISIBLE
                        holder.cl_prepaid.visibility = View.GONE
                        holder.tv_name.text = model.account_holder_name
                        holder.tv_acc_no.text = model.account_holder_number
                    }
                    ServiceCallBack.API_FAV_LIST_PREPAID_CAT -> {
                        holder.cl_bill.visibility = View.GONE
                        holder.cl_prepaid.visibility = View.VISIBLE
                        holder.tv_mob_no_prepaid.text = model.account_holder_number
                    }
                }
                // The listener is replaced on every bind, so a recycled row reports its new
                // position rather than the one it had before.
                holder.bind(position, onClickFavAccountList)
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * The count follows the list currently held, so it changes after notifyAdapter or after the
     * shared list is changed from outside.
     */
    override fun getItemCount(): Int = data.size

    class ViewHolder(
        itemView: View,
        onClickFavAccountList: OnClickFavAccountList,
        var data: ArrayList<MyFavoriteAccountsModel>
    ) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * These casts throw when the holder is created if row_fav_bill_accounts lacks one of these
         * ids or holds a view of another type.
         */
        val cl_bill = itemView.findViewById<View>(R.id.cl_bill) as ConstraintLayout
        val tv_name = itemView.findViewById<View>(R.id.tv_name) as TextView
        val tv_acc_no = itemView.findViewById<View>(R.id.tv_acc_no) as TextView
        var viewForeground: ConstraintLayout? = itemView.findViewById(R.id.view_foreground)
        var viewBackground: ConstraintLayout? = itemView.findViewById(R.id.view_background)

        val cl_prepaid = itemView.findViewById<View>(R.id.cl_prepaid) as ConstraintLayout
        val tv_mob_no_prepaid = itemView.findViewById<View>(R.id.tv_mob_no_prepaid) as TextView

        fun setOverlayColor(color: Int) {
        }

        fun bind(position: Int, onClickFavAccountList: OnClickFavAccountList) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onClickFavAccountList.onFavAccountClick(true, position)
                }
            })
        }
    }

    /**
     * The list is replaced wholesale and every row is redrawn, because no difference between the
     * old and new lists is computed.
     */
    fun notifyAdapter(_data: ArrayList<MyFavoriteAccountsModel>) {
        this.data = _data
        this.notifyDataSetChanged()
    }
}
