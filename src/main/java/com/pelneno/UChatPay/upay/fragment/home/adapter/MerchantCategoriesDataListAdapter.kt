/*
 * Shows merchant categories as rows that pair a name from data with an image URL from images at
 * the same index, loaded through Picasso. Each bind sets a row click listener that reports only
 * the position to OnClickCategoryList. The receiver then looks up the category from that position.
 */
package com.pelneno.UChatPay.upay.fragment.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

/**
 * The item count comes from data alone, so the two lists must stay parallel.
 */
class MerchantCategoriesDataListAdapter(
    private val data: ArrayList<String>,
    private val images: ArrayList<String>,
    private val onClickDateEventList: OnClickCategoryList
) :
    RecyclerView.Adapter<MerchantCategoriesDataListAdapter.ViewHolder>() {
    private var itemHeight = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_list_of_merchant_categories, parent, false)
        return ViewHolder(v, onClickDateEventList)
    }

    /**
     * data and images are read at the same position, so images needs at least data.size entries or
     * binding throws. With three names and two images, position 2 fails.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.txtCategoryName.text = data[position]
        Picasso.get().load(images.get(position)).into(holder.img_caategory_img)
        holder.bind(position, onClickDateEventList)


    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(itemView: View, onClickDateEventList: OnClickCategoryList) :
        RecyclerView.ViewHolder(itemView) {
        val txtCategoryName: TextView
        val img_caategory_img: ImageView


        fun setOverlayColor(color: Int) {
        }

        /**
         * Sets a new listener on every bind, so a recycled row reports its current position.
         * isClick is always true.
         */
        fun bind(position: Int, onContactRemoveClick: OnClickCategoryList) {
            //check item click
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onContactRemoveClick.onCategoryClick(true, position)


                }
            })
        }

        /**
         * The casts throw if item_list_of_merchant_categories holds other view types under these
         * ids.
         */
        init {
            txtCategoryName = itemView.findViewById<View>(R.id.txt_category_name) as TextView
            img_caategory_img = itemView.findViewById<View>(R.id.img_caategory_img) as ImageView
        }
    }

    interface OnClickCategoryList {
        fun onCategoryClick(
            isClick: Boolean,
            position: Int

        )


    }

}
