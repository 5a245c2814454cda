/*
 * Binds merchant rows in a RecyclerView from parallel lists indexed by position. data holds image
 * URLs and sets the item count, while names, ratings and distances come from the matching
 * constructor lists and addresses from BaseActivity.MerchantAddress. Row taps go through
 * OnClickMerchantList with the bound position.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist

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
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.squareup.picasso.Picasso

/**
 * Every list read in onBindViewHolder must have at least data.size entries, since getItemCount
 * counts only data.
 */
class MerchantListAdapter(
    private val data: ArrayList<String>,
    private val MerchantName: ArrayList<String>,
    private val MerchantRating: ArrayList<String>,
    private val MerchantLatitude: ArrayList<String>,
    private val MerchantLongitude: ArrayList<String>,
    private val MerchantDistance: ArrayList<String>,
    private val onClickBankDeposit: OnClickMerchantList
) : RecyclerView.Adapter<MerchantListAdapter.ViewHolder>() {

    private var itemHeight: Int = 0
    var context: Context? = null

    class ViewHolder(itemView: View,onClickBankDeposit: OnClickMerchantList) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById<View>(R.id.img_merchant) as ImageView
        val txt_merchant_name: TextView = itemView.findViewById<View>(R.id.txt_merchant_name) as TextView
        val txt_rating: TextView = itemView.findViewById(R.id.txt_rating)
        val txt_location: TextView = itemView.findViewById(R.id.txt_location)
        val txt_address: TextView = itemView.findViewById(R.id.txt_address)

        //this method is to bind interface into recycler view
        fun bind(position : Int, onClickBankList : OnClickMerchantList) {

            // The listener is replaced on each bind, so a recycled view reports its current
            // position; the flag passed is always true.
            itemView.setOnClickListener(View.OnClickListener {
                onClickBankList.onMerchantClick(true, position)
            })
        }

        fun setOverlayColor(color: Int) {
        }
    }

    //Interface for perform item click
    interface OnClickMerchantList {
        fun onMerchantClick(
            flag: Boolean,position: Int
        )
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The RecyclerView's context must be an Activity, otherwise this cast throws.
        context = recyclerView.context as Activity
        val size = Point()
        (context as Activity).windowManager.defaultDisplay.getSize(size)
        // This is 60% of the screen height, e.g. 1920 px gives 1152.
        itemHeight = Math.round(size.y * 0.6f)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, onClickBankDeposit)
        try {
            // An empty URL skips loading and shows the no-image drawable instead.
            if (data.get(position) != "") {
                Picasso.get().load(data.get(position))
                    .placeholder(R.drawable.progress_animation)
                    .error(R.drawable.no_image_available).into(holder.image)
            } else {
                // Cancelling stops an earlier load on a recycled holder from later replacing the
                // fallback image.
                Picasso.get().cancelRequest(holder.image)
                holder.image.setImageResource(R.drawable.no_image_available)
            }
            holder.txt_merchant_name.text = MerchantName.get(position).toString()
            // The rating text must parse as a float and is shown normalised, e.g. "4" displays as
            // "4.0".
            holder.txt_rating.text = MerchantRating[position].toFloat().toString()
            holder.txt_location.text = MerchantDistance.get(position).toString()
            holder.txt_address.text = BaseActivity.MerchantAddress.get(position).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_merchant_list, parent, false)
        return ViewHolder(v,onClickBankDeposit)
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
