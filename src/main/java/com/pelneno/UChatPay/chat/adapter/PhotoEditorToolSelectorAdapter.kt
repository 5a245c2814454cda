/*
 * Offers a fixed set of editing tools as rows, each with an icon and a label. The list is filled
 * once in init, and each row is bound from it by position. A tap hands the tool's ToolType to
 * OnToolItemSelected, so the caller reacts to the kind of tool rather than to the row index.
 */
package com.pelneno.UChatPay.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.Models.ToolType

class PhotoEditorToolSelectorAdapter(private var mToolItemSelected: OnToolItemSelected) :

    RecyclerView.Adapter<PhotoEditorToolSelectorAdapter.ToolViewHolder>() {
    private val mToolList: MutableList<ToolModel> = mutableListOf()

    interface OnToolItemSelected {
        fun onToolSelected(toolType: ToolType)
    }

    /**
     * Insertion order is display order: Brush at position 0, Emoji at 1 and Sticker at 2. A tool
     * added here appears after these and must be given its own ToolType value.
     */
    init {
        mToolList.add(ToolModel("Brush", R.drawable.ic_brush, ToolType.BRUSH))
        mToolList.add(ToolModel("Emoji", R.drawable.ic_insert_emoticon, ToolType.EMOJI))
        mToolList.add(ToolModel("Sticker", R.drawable.ic_sticker, ToolType.STICKER))

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToolViewHolder {
        return ToolViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_of_selector_tools, parent, false),
            mToolItemSelected
        )
    }

    override fun getItemCount(): Int {
        return mToolList.size
    }

    override fun onBindViewHolder(holder: ToolViewHolder, position: Int) {
        holder.setData(mToolList[position])
    }

    class ToolViewHolder(view: View, var mToolItemSelected: OnToolItemSelected) : RecyclerView.ViewHolder(view) {
        fun setData(toolModel: ToolModel) {
            itemView.findViewById<ImageView>(R.id.ivToolIcon).setImageResource(toolModel.toolIcon)
            itemView.findViewById<TextView>(R.id.tvToolLabel).text = toolModel.toolName
            itemView.setOnClickListener { mToolItemSelected.onToolSelected(toolModel.toolType) }

        }
    }

    /**
     * Plain holder for one tool; toolIcon is a drawable resource id passed to setImageResource.
     */
    class ToolModel(
        var toolName: String,
        var toolIcon: Int,
        var toolType: ToolType) {


    }
}
