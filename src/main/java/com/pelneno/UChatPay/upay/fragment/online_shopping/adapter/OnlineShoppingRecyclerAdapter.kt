/*
 * Shows shopping entries as rows with an image, a name and a description, and hands a tapped row's
 * model to a listener. The adapter reads its current list, OnlineViewHolder fills each row, and
 * notifyAdapter swaps in a new list and redraws. The listener must be set before rows bind,
 * because rows are only filled while it is present.
 */
package com.pelneno.UChatPay.upay.fragment.online_shopping.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.online_shopping.model.OnlineShoppingModel
import com.pelneno.UChatPay.upay.fragment.online_shopping.shoppin_interface.OnlineShoppingClickListener
import com.squareup.picasso.Picasso

class OnlineShoppingRecyclerAdapter(var list:ArrayList<OnlineShoppingModel>):RecyclerView.Adapter<OnlineShoppingRecyclerAdapter.OnlineViewHolder>() {

    var onlineShoppingClickListener:OnlineShoppingClickListener?=null

    class OnlineViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView)
    {
        var iv:ImageView=itemView.findViewById(R.id.iv)
        var tv_name:TextView=itemView.findViewById(R.id.tv_name)
        var tv_desc:TextView=itemView.findViewById(R.id.tv_desc)

        fun bind(model: OnlineShoppingModel, onlineShoppingClickListener: OnlineShoppingClickListener)
        {
            // Picasso shows the progress drawable while loading and the no-image drawable if the
            // load fails, and fit() scales the image to the ImageView's laid-out size.
            Picasso.get().load(model.img).placeholder(R.drawable.progress_animation)
                .error(R.drawable.ic_no_image).
                fit().into(iv)
            tv_name.text= model.name
            tv_desc.text= model.desc

            // Each bind replaces the row's click handler, so a recycled row reports its newest
            // model.
            itemView.setOnClickListener {
                onlineShoppingClickListener.onOnlineShoppingClick(model)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnlineViewHolder {
        val inflater=LayoutInflater.from(parent.context)
        val view=inflater.inflate(R.layout.row_online_shopping,parent,false)

        return OnlineViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: OnlineViewHolder, position: Int) {
        // With no listener the holder is not bound, so the row keeps whatever content it had
        // before.
        if (onlineShoppingClickListener!=null)
        {
            holder.bind(list[position],onlineShoppingClickListener!!)
        }
    }

    fun notifyAdapter(_list: ArrayList<OnlineShoppingModel>)
    {
        // Only the reference is replaced, and notifyDataSetChanged then rebinds every visible row.
        list=_list
        notifyDataSetChanged()
    }



}
