/*
 * Shows monthly prize entries in a RecyclerView, with one row per string in the list. Each string
 * holds a JSON object. Binding a row parses the entry at that position and reads its reward name,
 * date and image URL. The name and date are rendered through Html.fromHtml, and Picasso loads the
 * image. A failure at any step prints the stack trace and skips the rest of that row's fields.
 */
package com.pelneno.UChatPay.upay.fragment.scratchcard.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.squareup.picasso.Picasso

import org.json.JSONArray

class MonthlyPrizeScratchListAdapter(internal var mContext: Context, private val data:ArrayList<String>) :
    RecyclerView.Adapter<MonthlyPrizeScratchListAdapter.ViewHolder>() {

    /**
     * Each row is inflated from item_list_of_monthly_prize without attaching it, because
     * RecyclerView adds the view to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_of_monthly_prize, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        try {
            // Each entry is a JSON object string, so the list's text form parses as a JSON array
            val dataObj = JSONArray(data.toString()).getJSONObject(position)

            // Html.fromHtml turns tags or entities in these fields into styled text instead of
            // showing them literally.
            holder.txtCategoryName.text=Html.fromHtml(dataObj.getString("reward_name"))
            holder.txtDate.text=Html.fromHtml(dataObj.getString("reward_date"))

            Picasso.get().load(dataObj.getString("reward_image")).into(holder.img_caategory_img)

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * The count is taken from the raw list, so an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Looks up each row's views once, so binding only sets their contents.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val txtCategoryName = itemView.findViewById(R.id.txt_category_name) as TextView
        val txtDate = itemView.findViewById(R.id.txt_scratch_date) as TextView
        val img_caategory_img=itemView.findViewById(R.id.img_caategory_img) as ImageView
        val constraintLayoutMain = itemView.findViewById(R.id.layout_main) as ConstraintLayout
        fun setOverlayColor(color: Int) {
        }
    }
}
