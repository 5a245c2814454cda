/*
 * Feeds a RecyclerView of category names, with one row per mDataItem entry, and shows each name in
 * textView5 of item_category_list_adapter. The id passed to OnClickCategoryList comes from mBankID
 * at the same index, so mBankID must be at least as long as mDataItem.
 */
package com.pelneno.UChatPay.upay.fragment.upoint.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R


class UpointCategoryListAdaptor(
    internal var mContext: Context,
    internal var mDataItem: ArrayList<String>,
    internal var mBankID: ArrayList<String>,
    private val onClickBankList: OnClickCategoryList

    ) : RecyclerView.Adapter<UpointCategoryListAdaptor.ViewHolder>() {

    private var itemHeight: Int = 0

    interface OnClickCategoryList {
        fun onCategoryListClick(bankId: String, categoryName:String, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_category_list_adapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * The text is set before mBankID is read. If that index is missing, the exception is
     * swallowed, and the row shows the new name while keeping the click listener from its previous
     * binding.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {

            holder.txtView.text = mDataItem.get(position)

            var bankId: String = mBankID.get(position)
            var categoryName: String = mDataItem.get(position)
            holder.bind(bankId,categoryName, position, onClickBankList)
        } catch (e: Exception) {

        }

    }
    override fun getItemCount(): Int {
        return mDataItem.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val txtView: TextView = itemView.findViewById(R.id.textView5)
        /**
         * Each bind replaces the listener and fixes bankId, categoryName and position as the
         * values this row reports when tapped.
         */
        fun bind(bankId: String, categoryName: String, position: Int, onClickBankList: OnClickCategoryList) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onClickBankList.onCategoryListClick(bankId,categoryName,  position)
                }
            })
        }
        fun setOverlayColor(color: Int) {
        }
    }

}
