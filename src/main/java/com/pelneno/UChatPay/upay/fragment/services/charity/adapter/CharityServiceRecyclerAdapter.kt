/*
 * Lists CharityServicesModel entries with an image, name and description, and filters them by name
 * through Filterable. It keeps three lists: list is the one given to the constructor,
 * contactListFiltered is a copy used as the search source, and suggestions is what the
 * RecyclerView shows. A filter pass reads contactListFiltered, and publishResults swaps in a new
 * suggestions list and redraws. onlineShoppingClickListener must be set before rows bind, because
 * while it is null rows are left unbound.
 */
package com.pelneno.UChatPay.upay.fragment.services.charity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.services.charity.charity_interface.CharityServiceClickListener
import com.pelneno.UChatPay.upay.fragment.services.charity.model.CharityServicesModel
import com.squareup.picasso.Picasso

class CharityServiceRecyclerAdapter(_list: ArrayList<CharityServicesModel>) :
    RecyclerView.Adapter<CharityServiceRecyclerAdapter.OnlineViewHolder>(),
    Filterable {
    var list: ArrayList<CharityServicesModel>
    var contactListFiltered: ArrayList<CharityServicesModel>
    var suggestions: ArrayList<CharityServicesModel>?
    var onlineShoppingClickListener: CharityServiceClickListener? = null


    /**
     * Both lists are copied at construction, so items added to the passed list later reach neither
     * the search source nor the displayed rows.
     */
    init {
        list = _list
        contactListFiltered = ArrayList(list)
        suggestions = ArrayList(list)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query returns every entry; otherwise names are matched as lowercase
             * substrings, so "aid" matches "Red Aid" because "red aid" contains "aid".
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                val filtered = ArrayList<CharityServicesModel>()
                if (charString.isEmpty()) {
                    filtered.addAll(contactListFiltered)
                } else {
                    val newModelArrayList = ArrayList<CharityServicesModel>()
                    for (model in contactListFiltered) {
                        if (model.name.toLowerCase().contains(charString.toLowerCase())
                            ||
                            model.name.contains(charString)
                        ) {
                            newModelArrayList.add(model)
                        }
                    }
                    filtered.addAll(newModelArrayList)
                }

                val filterResults = FilterResults()
                // The results hold a new list, which publishResults assigns to suggestions
                // before refreshing.
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(
                charSequence: CharSequence,
                filterResults: FilterResults
            ) {
                // The filter delivers this result on the main thread, so replacing suggestions and
                // redrawing here happens on the UI thread.
                suggestions = filterResults.values as ArrayList<CharityServicesModel>
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnlineViewHolder {

        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_online_shopping, parent, false)
        return OnlineViewHolder(view)
    }

    override fun getItemCount(): Int {
        // suggestions is set to a non-null list in init and again on every publish, so the
        // non-null assertion holds.
        return suggestions!!.size
    }

    override fun onBindViewHolder(holder: OnlineViewHolder, position: Int) {
        // Without a listener the holder keeps its inflated defaults or the content of the row it
        // was recycled from.
        onlineShoppingClickListener?.let { holder.bind(suggestions!![position], it) }
    }

    class OnlineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv: ImageView = itemView.findViewById(R.id.iv)
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var tv_desc: TextView = itemView.findViewById(R.id.tv_desc)


        fun bind(
            model: CharityServicesModel,
            onlineShoppingClickListener: CharityServiceClickListener
        ) {
            // The placeholder shows while loading and ic_no_image shows on failure; fit() waits
            // for the ImageView to be measured and then scales the image to its bounds.
            Picasso.get().load(model.image)
                .placeholder(R.drawable.progress_animation)
                .error(R.drawable.ic_no_image)
                .fit()
                .into(iv)
            tv_name.text = model.name
            tv_desc.text = model.description
            // The click passes the model itself rather than a position, so it stays correct after
            // filtering reorders or shrinks the rows.
            itemView.setOnClickListener {
                onlineShoppingClickListener.onCharityServiceClick(model)
            }
        }


    }
}
