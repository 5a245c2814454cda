/*
 * Shows one clickable title row per category in a RecyclerView and reports taps to the
 * OnClickCategories callback with the tapped adapter position. The row count comes from data,
 * while each title is read from dataName at the same index, so dataName must hold at least as many
 * entries as data.
 */
package com.pelneno.UChatPay.upay.fragment.categories.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

import java.util.ArrayList

class CategoriesMenuAdapterNew(
    private val data: ArrayList<String>,
    private val dataName: ArrayList<String>,
    private val onClickBankDeposit: OnClickCategories

) : RecyclerView.Adapter<CategoriesMenuAdapterNew.ViewHolder>() {


    interface OnClickCategories {

        /**
         * Implemented by the host; this adapter always passes true for isSelected.
         */
        fun onCategoryClick(isSelected:Boolean,position: Int)
    }


    private var itemHeight: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sub_category_menu_new, parent, false)

        return ViewHolder(
            v, onClickBankDeposit
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txtTitleName.text = dataName[position]

        // Rebinding replaces the row's click listener, so a recycled holder reports its new
        // position rather than the one it was first bound to.
        holder.bind(position, onClickBankDeposit)

    }

    override fun getItemCount(): Int {
        return data.size
    }


    class ViewHolder(itemView: View, onClickBankDeposit: OnClickCategories) :
        RecyclerView.ViewHolder(itemView) {
        private lateinit var onClickmethod: OnClickCategories
        lateinit var txtTitleName: TextView

        init {
            this.onClickmethod = onClickBankDeposit
            txtTitleName = itemView.findViewById<View>(R.id.txtTitleName) as TextView

        }

        fun bind(position: Int, onClickBankList: OnClickCategories) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onClickBankList.onCategoryClick(true,position)

                }
            })

        }
    }

}
