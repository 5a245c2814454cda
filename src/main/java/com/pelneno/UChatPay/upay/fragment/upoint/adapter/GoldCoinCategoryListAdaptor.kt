/*
 * Feeds a RecyclerView of gold coin categories from two parallel string lists. The row count comes
 * from mDataItem, and each row's label and click payload come from the entries at the same index
 * in mDataItem and mDataItem1. Rows inflate item_category_list_adapter and show their text in
 * textView5. A tap reports that pair and the row's position back through
 * OnClickGoldCoinCategoryList.
 */
package com.pelneno.UChatPay.upay.fragment.upoint.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

class GoldCoinCategoryListAdaptor(
    internal var mContext: Context,
    internal var mDataItem: ArrayList<String>,
    internal var mDataItem1: ArrayList<String>,
    internal var mBankID: ArrayList<String>,
    private val onClickBankList: OnClickGoldCoinCategoryList

    ) : RecyclerView.Adapter<GoldCoinCategoryListAdaptor.ViewHolder>() {

    private var itemHeight: Int = 0

    interface OnClickGoldCoinCategoryList {
        fun onGoldCoinCategoryListClick(bankId: String, categoryName:String, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_category_list_adapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * Any exception while binding is swallowed, for example when mDataItem1 is shorter than
     * mDataItem, so the row keeps the text and click listener from its previous binding.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {

            // The "all" entry shows only its name, the others show "name-secondary"
            if(mDataItem.get(position).equals(mContext.resources.getString(R.string.all))) {
                holder.txtView.text = mDataItem.get(position)
            }else
            {
                // For example, "Gold" and "24K" at the same index give the label "Gold-24K".
                holder.txtView.text = mDataItem.get(position) +"-" +mDataItem1.get(position)
            }

            // The listener receives the mDataItem entry as bankId and the mDataItem1 entry as
            // categoryName, and both are read for the "all" row too, so mDataItem1 needs an entry
            // at every index.
            var bankId: String = mDataItem.get(position)
            var categoryName: String = mDataItem1.get(position)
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
         * Every bind replaces the row's click listener, so a recycled view reports only the values
         * captured at its latest binding.
         */
        fun bind(bankId: String, categoryName: String, position: Int, onClickBankList: OnClickGoldCoinCategoryList) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onClickBankList.onGoldCoinCategoryListClick(bankId,categoryName,  position)
                }
            })
        }
        fun setOverlayColor(color: Int) {
        }
    }

}
