/*
 * Shows a list of favourite items in a RecyclerView, one row per MyFavoriteModel with its name as
 * text and its image loaded by Picasso from the model's image field. The view holder wires a row
 * tap to the OnClickFavBillsItemList callback with the row's adapter position. notifyAdapter swaps
 * in a new list and redraws every row.
 */
package com.pelneno.UChatPay.upay.fragment.favourite.ui.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.favourite.models.MyFavoriteModel
import com.squareup.picasso.Picasso

class MyFavotiteAdapter(
    private val activity: Activity,
    private var list: ArrayList<MyFavoriteModel>,
    private val onClickPayBillsCategoryItemList: OnClickFavBillsItemList
) : RecyclerView.Adapter<MyFavotiteAdapter.MyFavBillsViewHolder>() {
    var c: Context? = null
    private var itemHeight = 0
    /**
     * Inflates row_fav_bills with attachToRoot false, since RecyclerView attaches the row itself,
     * and records the parent's context in c.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyFavBillsViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.row_fav_bills, parent, false)
        c = parent.context
        return MyFavBillsViewHolder(v, onClickPayBillsCategoryItemList)
    }

    /**
     * Any exception while binding is printed and swallowed, so a recycled row can keep the text or
     * image it showed before.
     */
    override fun onBindViewHolder(holder: MyFavBillsViewHolder, position: Int) {
        try {

            holder.tv_name.setText(list[position].name)
            Picasso.get().load(list[position].image)
                .into(holder.iv)

            val model = list[position]

            // The listener captures this bind-time position, so a tap reports the index the row
            // had at its last bind.
            holder.bind(position,onClickPayBillsCategoryItemList )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Keeps the caller's list object itself, not a copy, and redraws all rows rather than the
     * changed ones.
     */
    fun notifyAdapter(_list: ArrayList<MyFavoriteModel>) {
        list = _list
        notifyDataSetChanged()
    }

    /**
     * In this adapter the one call passes check as true.
     */
    interface OnClickFavBillsItemList {
        fun onFavBillsCategoryItemListClick(check: Boolean, position: Int)
    }

    class MyFavBillsViewHolder(
        itemView: View,

        onClickVoucherHistoryList: OnClickFavBillsItemList
    ) :
        RecyclerView.ViewHolder(itemView) {
        val tv_name: TextView = itemView.findViewById(R.id.tv_name)
        val iv: ImageView = itemView.findViewById(R.id.iv)

        fun setOverlayColor(color: Int) {


        }

        /**
         * Each bind sets a new listener, replacing the one left on a recycled row.
         */
        fun bind(position: Int, onContactRemoveClick: OnClickFavBillsItemList) {
            itemView.setOnClickListener {
                onContactRemoveClick.onFavBillsCategoryItemListClick(true, position)
            }
        }
    }

}
