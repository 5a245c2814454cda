/*
 * Shows event rows built from three parallel lists, all read at the same position: a title, a logo
 * URL and a colon-separated description. Taps are reported to OnClickEventList. onBindViewHolder
 * fills the text, loads the logo with Picasso and then attaches the click listener. The row count
 * comes from data alone, so the other two lists need at least as many entries.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class EventMenuListAdapter(private val data: ArrayList<String>, private val dataLogo: ArrayList<String>, private val dataDescription: ArrayList<String>, private val onClickEventList: OnClickEventList) :
        RecyclerView.Adapter<EventMenuListAdapter.ViewHolder>() {

    private var itemHeight: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_list_of_event, parent, false)
        return ViewHolder(itemView,onClickEventList)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Any failure while filling the row is swallowed, such as dataLogo or dataDescription
        // being shorter than data. Fields set before the failure keep their new values, and the
        // others keep whatever the recycled view last showed. The click listener is still attached
        // below.
        try {
            // A description with no ':', such as "Hall A", still gets the newline, so the second
            // line shows empty.
            holder.txtContactName.text = data.get(position)
            // Up to three ':'-separated parts are shown, and any extra parts are dropped. For
            // example, "Hall A:10:00:Main" shows "Hall A" and then "10:00".
            val fontyDescription= dataDescription.get(position).toString().split(":")
            // first part on its own line, the next two rejoined with ':'
            holder.txtContactID.text =  fontyDescription[0].toString()+"\n"+
                    fontyDescription.drop(1).take(2).joinToString(":")


            // The placeholder drawable is shown until the image at the logo URL string finishes
            // loading.
            Picasso.get().load(dataLogo.get(position)).placeholder(R.drawable.contactnew).into(holder.image)
        } catch (ex: Exception) { }

        holder.bind(position, onClickEventList)

    }

    interface OnClickEventList {
        fun onEventListClick(bool: Boolean,position: Int)
    }

    override fun getItemCount(): Int {
        return data.size
    }


    class ViewHolder(itemView: View, onClickEventList: OnClickEventList) :
            RecyclerView.ViewHolder(itemView) {
        val txtContactName: TextView = itemView.findViewById<View>(R.id.contact_name) as TextView
        val txtContactID: TextView = itemView.findViewById<View>(R.id.contact_upayid) as TextView
        val txtClose: ImageView = itemView.findViewById<View>(R.id.radio_contact) as ImageView
        val image: CircleImageView = itemView.findViewById<View>(R.id.img_contact_icon) as CircleImageView

        fun setOverlayColor(color: Int) {
        }

        fun bind(position: Int, onContactRemoveClick: OnClickEventList) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The first argument is true on every tap, and position is the value captured
                    // at the row's most recent bind.
                    onContactRemoveClick.onEventListClick(true,position)
                }
            })

        }

    }

}
