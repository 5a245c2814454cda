/*
 * Shows a list of voucher categories, where each entry of mDataItem is a JSON string whose
 * "category_name" fills the row text. filterCheckList is read by the same index and decides
 * whether the row's ivRightArrowIcn icon shows. A tap hands the row's position to
 * OnSelectedFilter, and the caller decides what to do with it.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import org.json.JSONObject

class GetVoucherFilterAdapter(
    internal var mDataItem: ArrayList<String>,
    internal var filterCheckList: ArrayList<Boolean>,
    private val onSelectedFilter: OnSelectedFilter
) : RecyclerView.Adapter<GetVoucherFilterAdapter.ViewHolder>() {
    private var itemHeight: Int = 0

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtView: TextView = itemView.findViewById(R.id.textView5)

        /**
         * A new listener is set on each bind, so a recycled holder reports the position it was
         * last bound to.
         */
        fun bind(position: Int, onSelectedFilter: OnSelectedFilter) {
            itemView.setOnClickListener {
                onSelectedFilter.onFilterSelect(position)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val json = JSONObject(mDataItem[position])
            holder.txtView.text = json.getString("category_name")
            // filterCheckList needs an entry at every index of mDataItem. INVISIBLE keeps the
            // icon's space, so the row layout is the same whether or not it is checked.
            if (filterCheckList[position]) {
                holder.itemView.findViewById<ImageView>(R.id.ivRightArrowIcn).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.ivRightArrowIcn).visibility = View.INVISIBLE
            }

            holder.bind(position, onSelectedFilter)
        } catch (e: Exception) {

        }
    }

    // тут возвращаешь размер своего списка
    override fun getItemCount(): Int {
        return mDataItem.size
    }

    // интерфейс для обработки выбора фильтра
    interface OnSelectedFilter {
        fun onFilterSelect(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.item_category_list_voucher_adapter, parent, false)
        return ViewHolder(view)

    }
}
