/*
 * Shows a scrolling list of merchants, one row per image URL in data, filling each row from
 * parallel lists indexed by the same position. onCreateViewHolder inflates a row and ViewHolder
 * looks up its views once; onBindViewHolder then sets the click listener, starts the Picasso load
 * and fills the name, rating, distance, address and category badge. Clicks reach the caller
 * through OnClickMerchantList with the row's position, which the caller maps back into the same
 * lists.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.squareup.picasso.Picasso

import kotlin.math.roundToInt

/**
 * Every list, and BaseActivity.MerchantAddress, needs at least as many entries as data, which
 * alone sets the row count; entry i of each list describes the same merchant.
 */
class MerchantListAdapterNew(
    private val data: ArrayList<String>,
    private val MerchantName: ArrayList<String>,
    private val MerchantRating: ArrayList<String>,
    private val MerchantLatitude: ArrayList<String>,
    private val MerchantLongitude: ArrayList<String>,
    private val MerchantDistance: ArrayList<String>,
    private val ShahriahCategory: ArrayList<String>,
    private val onClickBankDeposit: OnClickMerchantList
) : RecyclerView.Adapter<MerchantListAdapterNew.ViewHolder>() {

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
            .inflate(R.layout.item_merchant_list_new, parent, false)
        return ViewHolder(view, onClickBankDeposit)
    }



    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This is set outside the try block, so the row still reports clicks if a later lookup
        // fails.
        holder.bind(position, onClickBankDeposit)
        // An index past the end of a shorter list is caught here. Binding
        // stops at that view, so the later views keep the values from the recycled holder.
        try {

            // An empty URL skips loading and shows the no-image drawable instead.
            if (data[position] != "") {
                Picasso.get().load(data[position])
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.ic_no_image)
                    .fit()
                    .into(holder.image)
            } else {
                // Cancelling first stops a load started for this holder's earlier row from landing
                // later over the no-image drawable.
                Picasso.get().cancelRequest(holder.image)
                holder.image.setImageResource(R.drawable.ic_no_image)
            }


            holder.txt_merchant_name.text= MerchantName[position]
            // A numeric rating is shown in Float form, so "4" becomes "4.0"; text that does not
            // parse, such as "N/A", is shown as given.
            holder.txt_rating.text=MerchantRating[position].toFloatOrNull()?.toString() ?: MerchantRating[position]

            // Both branches set visibility because a recycled holder may carry the other state
            // from its previous row.
            if(MerchantDistance[position] !=""){
                val location_layout =holder.itemView.findViewById<LinearLayout>(R.id.location_layout)
                location_layout.visibility=View.VISIBLE

                holder.txt_location.text=MerchantDistance[position]
            }else{
                val location_layout =holder.itemView.findViewById<LinearLayout>(R.id.location_layout)
                location_layout.visibility=View.GONE
            }


            // The address list lives on BaseActivity, not in this adapter, so it must keep the
            // same order as the lists passed in.
            holder.txt_address.text=BaseActivity.MerchantAddress[position]
            // Only category "703" shows the Islamic layout
            holder. islamic_layout.visibility = if (ShahriahCategory[position] == "703") View.VISIBLE else View.GONE


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {

        return data.size
    }


    class ViewHolder(itemView: View, onClickBankDeposit: OnClickMerchantList) : RecyclerView.ViewHolder(itemView) {

        val image = itemView.findViewById(R.id.img_merchant) as ImageView
        val txt_merchant_name = itemView.findViewById(R.id.txt_merchant_name) as TextView
        val txt_rating: TextView = itemView.findViewById(R.id.txt_rating)
        val txt_location: TextView = itemView.findViewById(R.id.txt_location)
        val txt_address: TextView = itemView.findViewById(R.id.txt_address)
        val islamic_layout: RelativeLayout = itemView.findViewById(R.id.islamic_layout)


        fun setOverlayColor(color: Int) {


        }


        fun bind(position:Int,onClickBankList:OnClickMerchantList){
            itemView.setOnClickListener {
                // The first argument is always true; position is the one this holder was bound
                // with.
                onClickBankList.onMerchantClick(true,position)
            }

        }



    }

    interface OnClickMerchantList{
        fun onMerchantClick(value:Boolean,position:Int)
    }


}
