/*
 * Displays bill categories as rows with a rounded image and a name, and reports row clicks to the
 * supplied listener by position. The rows always reflect whatever list data currently refers to.
 * notifyAdapter swaps in a new list and redraws every row.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillCategoryServiceModel
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

class BillsCategoryTopSectionAdapter(
    private val activity: Activity,
    private var data: ArrayList<BillCategoryServiceModel>,
    private val onClickPayBillsCategoryList: OnClickPayBillsCategoryList
) : RecyclerView.Adapter<BillsCategoryTopSectionAdapter.ViewHolder>() {

    private var itemHeight: Int = 0
    /**
     * Set to the parent's context each time a row view is created.
     */
    var c: Context? = null


    interface OnClickPayBillsCategoryList {
        fun onPayBillsCategoryListClick(isClicked: Boolean, position: Int)
    }

    class ViewHolder(
        itemView: View,
        onClickVoucherHistoryList: OnClickPayBillsCategoryList
    ) : RecyclerView.ViewHolder(itemView) {

        val txtCategoryName: TextView = itemView.findViewById(R.id.txtBillTopCategoryItemName)
        val iv: RoundedImageView = itemView.findViewById(R.id.top_category_item_iv)



        fun bind(position: Int, onContactRemoveClick: OnClickPayBillsCategoryList) {
            itemView.setOnClickListener {
                onContactRemoveClick.onPayBillsCategoryListClick(
                    true,
                    position
                )
            }
        }

        fun setOverlayColor(color: Int) {}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemLayoutView = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_bill_categories_top_section, parent, false)
        c = parent.context
        return ViewHolder(itemLayoutView, onClickPayBillsCategoryList)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An exception while filling a row is printed, and the row may be left partly filled.
        try {
            val imagePath = data[position].image
            // An empty image path is passed to Picasso as null, and a null path stays null.
            Picasso.get().load(imagePath?.ifEmpty { null }).into(holder.iv)

            holder.txtCategoryName.text = data[position].category_name
            // Clicks pass only the bound position, so finding the category depends on what data
            // holds at that index.
            holder.bind(position, onClickPayBillsCategoryList)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    override fun getItemCount(): Int {
        return data.size
    }

    fun notifyAdapter(_data: ArrayList<BillCategoryServiceModel>) {
        // Keeps a reference to the given list instead of copying it, so later changes to that list
        // appear on the next redraw.
        data = _data
        notifyDataSetChanged()
    }

}
