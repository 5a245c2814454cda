/*
 * Shows a row of crop-ratio choices, each an image with a name, and tracks the chosen one through
 * the isSelected flag inside the shared CropItems objects. SelectionViewHolder paints a row in the
 * highlight colour or white, depending on that flag. A click in onBindViewHolder rewrites the
 * flags across pairList, redraws every row with notifyDataSetChanged, recolours the clicked holder
 * and passes the ratio name to selectionListener. The items are changed in place, so the caller's
 * list sees the same flags.
 */
package com.pelneno.UChatPay.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

import kotlinx.android.synthetic.main.item_list_crop_ratio.view.*

class CropSelectionAdapter constructor(var pairList: List<CropItems>, var listener: selectionListener) :
    RecyclerView.Adapter<CropSelectionAdapter.SelectionViewHolder>() {
    // isSelected defaults to false, so a freshly built list shows every row in white until the
    // first click.
    data class CropItems constructor( var drawable: Int,  var name: String, var isSelected:Boolean=false)

    interface selectionListener
    {
        fun onSelected(ratio:String)
    }
 class SelectionViewHolder constructor(view: View) :
        RecyclerView.ViewHolder(view) {
        /**
         * Reads the flag from allList at position rather than from pairItem; when called from
         * onBindViewHolder both refer to the same entry.
         */
        fun setData(pairItem: CropItems, position: Int, allList: List<CropItems>) {
            itemView.ivSample.setImageDrawable(ContextCompat.getDrawable(itemView.context,pairItem.drawable));
            itemView.tvRatioName.text = pairItem.name
            if (allList[position].isSelected)
            {
               itemView.ivSample.setColorFilter(ContextCompat.getColor(itemView.context, R.color.cropBorderLinesColor))
                itemView.tvRatioName.setTextColor(ContextCompat.getColor(itemView.context, R.color.cropBorderLinesColor))
            }
            else
            {
                itemView.ivSample.setColorFilter(ContextCompat.getColor(itemView.context, R.color.white))
                itemView.tvRatioName.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectionViewHolder {
        return SelectionViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_list_crop_ratio, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return pairList.size
    }

    override fun onBindViewHolder(holder: SelectionViewHolder, position: Int) {
        val pairItem=pairList[position]
        holder.setData(pairItem, position, pairList)
        holder.itemView.setOnClickListener {

            // Walks 1..size and indexes with i-1, so it covers 0..size-1. For example, with size 3
            // and a click on position 1, items 0 and 2 become false and item 1 becomes true. An
            // empty list binds no rows, so no click can run this loop.
            for (i in 1..pairList.size)
            {
                if (i-1 == position)
                {

                    if (pairList[i-1].isSelected)
                    {

                    }
                    else
                    {
                        pairList[i-1].isSelected=true
                    }



                }
                else
                {
                    pairList[i-1].isSelected=false

                }
            }
            notifyDataSetChanged()
            toggleSelectedView(holder,pairList)
            // The listener gets the name captured when this row was last bound.
            listener.onSelected(pairItem.name)
        }
    }
    // Recolours the given holder with the same highlight and white colours that setData uses.
    fun toggleSelectedView(holder: CropSelectionAdapter.SelectionViewHolder, selectedItems: List<CropItems>)
    {
        for (i in 1..selectedItems.size)
        {
            if (selectedItems[i-1].isSelected)
            {
                holder.itemView.ivSample.setColorFilter(ContextCompat.getColor(holder.itemView.context, R.color.cropBorderLinesColor))
                holder.itemView.tvRatioName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.cropBorderLinesColor))
            }
            else
            {
                holder.itemView.ivSample.setColorFilter(ContextCompat.getColor(holder.itemView.context, R.color.white))
                holder.itemView.tvRatioName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.white))
            }
        }
    }


}
