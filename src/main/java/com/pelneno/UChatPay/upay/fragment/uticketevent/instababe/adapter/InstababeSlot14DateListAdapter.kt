/*
 * Shows a RecyclerView list where each row is a JSON string holding uchat_id, name, datetime and
 * an artists array. onBindViewHolder parses the row on every bind. A non-empty uchat_id shows the
 * ic_remove_flag overlay and removes the tap. An empty one hides the overlay and wires a tap that
 * reports the row's position through OnClickInstaBabe14Slot. Up to three artist slots get a
 * Picasso image and a name. Slots the array does not reach are cleared after filling, so a reused
 * row shows no stale artist.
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
 * The adapter keeps a reference to the caller's list of raw JSON strings and counts from it
 * directly. The caller must notify the adapter after changing that list.
 */
class InstababeSlot14DateListAdapter(private val data: ArrayList<String>,
                                private val onClickEventList: OnClickInstaBabe14Slot) : RecyclerView.Adapter<InstababeSlot14DateListAdapter.ViewHolder>() {

    private var itemHeight = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_of_instababe, parent, false)
        return ViewHolder(view, onClickEventList)
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try{


            // This local shadows the list field, so from here on data means this row's JSONObject.
            val data = JSONObject(data.get(position))
            var uchatId = data.getString("uchat_id")

            // Both branches set the overlay and the listener because holders are reused. Without
            // that, a taken row bound into a holder that last showed a free row would keep its
            // tap, and the reverse case would keep the overlay.
            if(uchatId.length == 0){
                //if uchat_id is empty
                holder.layoutBlack.setVisibility(View.GONE)
                // The position is captured at bind time and reported unchanged when the row is
                // tapped.
                holder.bind(position, onClickEventList)
            }else{
                holder.layoutBlack.setVisibility(View.VISIBLE)
                //disabled here - not show tap button
                holder.itemView.setOnClickListener(null)
            }

            val artistsArray = data.getJSONArray("artists")
            for (index in 0 until artistsArray.length()) {
                val artistsData = artistsArray.getJSONObject(index)
                // Indexes 0 and 1 fill the first two slots, and every later index writes into the
                // third. With four artists, the third slot ends up showing the fourth. Slots past
                // the array length are cleared after the loop.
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
            // Example: with two artists the loop fills slots 1 and 2, so only the check for fewer
            // than 3 fires and slot 3 is cleared. With an empty array all three checks fire.
            if (artistsArray.length() < 1) clearSlot(holder.imgContactIcon1, holder.txtContact1)
            if (artistsArray.length() < 2) clearSlot(holder.imgContactIcon2, holder.txtContact2)
            if (artistsArray.length() < 3) clearSlot(holder.imgContactIcon3, holder.txtContact3)

            holder.txtTouramentText.setText(data.getString("name"))
            holder.txtTimeSlot.setText(data.getString("datetime"))
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * The pending Picasso load is cancelled first. Otherwise a load from the row's previous
     * binding could still arrive and fill the image that was just emptied.
     */
    private fun clearSlot(img: ImageView, txt: TextView) {
        Picasso.get().cancelRequest(img)
        img.setImageDrawable(null)
        txt.setText("")
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Each view is looked up once per holder. The listener argument is not stored; taps are wired
     * in bind.
     */
    class ViewHolder(itemView: View, onClickEventList: OnClickInstaBabe14Slot) : RecyclerView.ViewHolder(itemView) {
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
         * Every tap reports true together with the position passed at bind time.
         */
        fun bind(position: Int, onContactRemoveClick: OnClickInstaBabe14Slot) {
            itemView.setOnClickListener {
                onContactRemoveClick.onInstaBabe14Click(true, position)
            }
        }

        fun setOverlayColor(color: Int) {

        }
    }

    /**
     * Implemented by the host to receive taps on rows whose uchat_id is empty.
     */
    interface OnClickInstaBabe14Slot {
        fun onInstaBabe14Click(isChecked: Boolean, position: Int)
    }


}
