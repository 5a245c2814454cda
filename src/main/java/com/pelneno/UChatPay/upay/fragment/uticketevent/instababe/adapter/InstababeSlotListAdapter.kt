/*
 * Shows a RecyclerView list where each row is a JSON string with uchat_id, name, datetime and an
 * artists array, parsed again on every bind. A row whose uchat_id is non-empty shows the
 * ic_remove_flag overlay and cannot be tapped. A row with an empty uchat_id hides the overlay and
 * reports taps with its position through OnClickInstaBabeSlot. All three artist slots are blanked
 * first and then filled from the array with a Picasso image and a name.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.instababe.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

import org.json.JSONObject

/**
 * The adapter keeps a reference to the caller's list of raw JSON strings and sizes itself from it.
 * After changing that list, the caller must notify the adapter.
 */
class InstababeSlotListAdapter(private val data: ArrayList<String>,
                         private val onClickEventList: OnClickInstaBabeSlot) : RecyclerView.Adapter<InstababeSlotListAdapter.ViewHolder>() {

    private var itemHeight = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_of_instababe, parent, false)
        return ViewHolder(view, onClickEventList)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try{


            // This local shadows the list field, so every later use of data reads this row's
            // JSONObject.
            val data = JSONObject(data.get(position))
            var uchatId = data.getString("uchat_id")

            // Overlay visibility and the listener are set in both branches because a reused holder
            // carries the state of whatever row it showed last.
            if(uchatId.length == 0){
                //if uchat_id is empty
                holder.layoutBlack.setVisibility(View.GONE)
                holder.bind(position, onClickEventList)
            }else{
                //Black slot if the slot is used
                holder.layoutBlack.setVisibility(View.VISIBLE)
                // This removes a listener left over from an earlier free row, so a taken row does
                // not report taps.
                holder.itemView.setOnClickListener(null)
                //disabled here - not show tap button
            }

            val artistsArray = data.getJSONArray("artists")
            // Cancelling first keeps a late Picasso load from an earlier binding out of the reused
            // view. Blanking covers slots the array does not reach. Example: with one artist,
            // slots 2 and 3 stay empty.
            for (img in arrayOf(holder.imgContactIcon1, holder.imgContactIcon2, holder.imgContactIcon3)) {
                Picasso.get().cancelRequest(img)
                img.setImageDrawable(null)
            }
            holder.txtContact1.setText("")
            holder.txtContact2.setText("")
            holder.txtContact3.setText("")
            for (index in 0 until artistsArray.length()) {
                val artistsData = artistsArray.getJSONObject(index)
                // There are three artist slots. Index 0 goes to the first, index 1 to the second,
                // and every index from 2 up to the third, so the last artist wins there. Slots
                // without an artist are cleared before this loop.
                if(index == 0){
                    Picasso.get().load(artistsData.getString("image_url")).placeholder(R.drawable.contactnew).into(holder.imgContactIcon1)
                    holder.txtContact1.setText(artistsData.getString("name"))
                }else if(index == 1){
                    Picasso.get().load(artistsData.getString("image_url")).placeholder(R.drawable.contactnew).into(holder.imgContactIcon2)
                    holder.txtContact2.setText(artistsData.getString("name"))
                }else{
                    Picasso.get().load(artistsData.getString("image_url")).placeholder(R.drawable.contactnew).into(holder.imgContactIcon3)
                    holder.txtContact3.setText(artistsData.getString("name"))
                }

            }

            holder.txtTouramentText.setText(data.getString("name"))
            holder.txtTimeSlot.setText(data.getString("datetime"))
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The views are looked up once per holder. The listener parameter is not kept; taps are
     * attached in bind.
     */
    class ViewHolder(itemView: View, onClickEventList: OnClickInstaBabeSlot) : RecyclerView.ViewHolder(itemView) {
        val txtTouramentText = itemView.findViewById<View>(R.id.txt_tourament_text) as TextView
        val txtTimeSlot = itemView.findViewById<View>(R.id.txt_time_slot) as TextView

        val imgContactIcon1 = itemView.findViewById<View>(R.id.img_contact_icon1) as ImageView
        val imgContactIcon2 = itemView.findViewById<View>(R.id.img_contact_icon2) as ImageView
        val imgContactIcon3 = itemView.findViewById<View>(R.id.img_contact_icon3) as ImageView
        val txtContact1 = itemView.findViewById<View>(R.id.txt_cele_1) as TextView
        val txtContact2 = itemView.findViewById<View>(R.id.txt_cele_2) as TextView
        val txtContact3 = itemView.findViewById<View>(R.id.txt_cele_3) as TextView

        val layoutBlack = itemView.findViewById<View>(R.id.ic_remove_flag) as RelativeLayout

        /**
         * Every tap reports true along with the position captured at bind time.
         */
        fun bind(position: Int, onContactRemoveClick: OnClickInstaBabeSlot) {
            itemView.setOnClickListener {
                onContactRemoveClick.onInstaBabeClick(true, position)
            }
        }

        fun setOverlayColor(color: Int) {

        }
    }

    /**
     * Implemented by the host to learn which free row was tapped.
     */
    interface OnClickInstaBabeSlot {
        fun onInstaBabeClick(isChecked: Boolean, position: Int)
    }


}
