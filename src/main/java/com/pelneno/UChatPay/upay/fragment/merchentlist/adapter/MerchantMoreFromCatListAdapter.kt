/*
 * Lists merchants from a category as rows of three text fields, one row per entry of data.
 * onCreateViewHolder inflates the row and ViewHolder looks up its views once; onBindViewHolder
 * then copies entry position of each of the three parallel lists into the row. The text views are
 * filled by list order rather than by name: data goes to txt_merchant_name, MerchantName to
 * txt_rating and MerchantDistance to txt_location.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

import kotlin.math.roundToInt

/**
 * MerchantName and MerchantDistance need at least as many entries as data, since the row count
 * comes from data alone.
 */
class MerchantMoreFromCatListAdapter(
    private val data: ArrayList<String>,
    private val MerchantName: ArrayList<String>,
    private val MerchantDistance: ArrayList<String>
) : RecyclerView.Adapter<MerchantMoreFromCatListAdapter.ViewHolder>() {

    private var itemHeight: Int = 0
    var context: Context? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        context = recyclerView.context as Activity
        val point = Point()

        val wm = (context as Activity).windowManager
        wm.defaultDisplay.getSize(point)

        itemHeight = (point.y * .60f).roundToInt()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_merchant_more_category, parent, false)
        return ViewHolder(view)
    }



    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A shorter list throws IndexOutOfBoundsException here; it is caught and printed, and the
        // fields from the failing one onward keep the recycled holder's old text.
        try {

            holder.txt_merchant_name.text= data[position]
            holder.txt_rating.text=MerchantName[position]
            holder.txt_location.text=MerchantDistance[position]


            holder.bind(position)


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {

        return data.size
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val image = itemView.findViewById(R.id.img_merchant) as ImageView
        val txt_merchant_name = itemView.findViewById(R.id.txt_merchant_name) as TextView
        val txt_rating: TextView = itemView.findViewById(R.id.txt_rating)
        val txt_location: TextView = itemView.findViewById(R.id.txt_location)


        fun setOverlayColor(color: Int) {


        }


        fun bind(position:Int){
            itemView.setOnClickListener {

            }

        }



    }



}
