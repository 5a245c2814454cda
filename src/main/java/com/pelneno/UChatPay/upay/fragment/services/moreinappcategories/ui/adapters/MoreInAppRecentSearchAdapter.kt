/*
 * Lists recent search terms held in a JSONArray, one text row each, and passes a tapped term back
 * through OnRecentSearchClickListener. onBindViewHolder reads the entry at the row's position,
 * shows its string form and hands that same string to bind. notifyAdapter replaces the array and
 * redraws all rows.
 */
package com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import org.json.JSONArray


class MoreInAppRecentSearchAdapter(
    var recentSearchList: JSONArray,
    var onRecentSearchClickListener: OnRecentSearchClickListener
) : RecyclerView.Adapter<MoreInAppRecentSearchAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_list_in_app_categories_recent_rearch, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // toString turns non-string entries, such as numbers or nested objects, into text, so the
        // row shows exactly the string the click sends.
        holder.tv_recent_search.text = recentSearchList.get(position).toString()
        holder.bind(onRecentSearchClickListener, recentSearchList.get(position).toString())
    }

    override fun getItemCount(): Int {
        // Length is read afresh on every call, so the row count follows whichever array
        // notifyAdapter last set.
        return recentSearchList.length()
    }

    fun notifyAdapter(_recentSearchList: JSONArray) {
        recentSearchList = _recentSearchList
        notifyDataSetChanged()
    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tv_recent_search: TextView = itemView.findViewById(R.id.tv_recent_search)

        fun bind(
            onRecentSearchClickListener: OnRecentSearchClickListener,
            searchKey: String
        ) {
            // Only the text view takes the tap, not the rest of itemView.
            tv_recent_search.setOnClickListener {
                onRecentSearchClickListener.onClickRecentSearch(searchKey)
            }
        }

    }

    interface OnRecentSearchClickListener {
        fun onClickRecentSearch(searchKey: String)
    }
}
