/*
 * Binds ContactObject entries to contact rows. The name comes from the object, and the second line
 * comes from a username lookup in BaseActivityChat.dBContact keyed by contactID. The avatar is
 * drawn from Base64 image data or from a placeholder drawable. Taps on a row's frame go to
 * clickListener with that row's position. When attached, the adapter also measures the display and
 * keeps 60% of its height in itemHeight.
 */
package com.pelneno.UChatPay.chat.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat

import de.hdodenhof.circleimageview.CircleImageView

class GroupContactDetailsAdapterKotlin(
    val context: Context,
    textViewResourceId: Int,
    private val contactObjects: ArrayList<ContactObject>,
    val clickListener: (Int) -> Unit
) : RecyclerView.Adapter<GroupContactDetailsAdapterKotlin.ViewHolder>() {

    var contacts: ArrayList<ContactObject>? =null
    private var itemHeight = 0
    var onItemClick: ((ContactObject) -> Unit)?=null
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView)
        val point = Point()
        (recyclerView.context as Activity).windowManager.defaultDisplay.getSize(point)
        // For a display 2000 px tall, 2000 * 0.6 = 1200, rounded to the nearest int.
        itemHeight = Math.round(point.y * 0.6f)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.contactadapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return contactObjects.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.contactName.text = contactObjects[position].contactName
        holder.contactNumber.text =BaseActivityChat.dBContact.getKeyValue(
            contactObjects[position].contactID,
            "username")
        holder.inviteMessage.visibility = View.GONE
        // A blank contactImage falls back to the contactnew drawable; otherwise the string is
        // decoded with Base64.DEFAULT and Glide loads the raw bytes.
        if (contactObjects[position].contactImage == "")
            Glide.with(context).load(R.drawable.contactnew).into(holder.image)
        else {
            val decodedString = Base64.decode(contactObjects[position].contactImage, Base64.DEFAULT)
            Glide.with(context).load(decodedString).into(holder.image)
        }

        holder.frmContact.setOnClickListener {
            // position is captured at bind time, so if items shift without a rebind, the callback
            // receives the old index.
            clickListener(position)
        }

    }

    /**
     * Looks up each child view once at creation so that every later bind reuses the same
     * references.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        val image = itemView.findViewById<CircleImageView>(R.id.rlContactImage)
        val contactName = itemView.findViewById<TextView>(R.id.contact_name)
        val contactNumber = itemView.findViewById<TextView>(R.id.contact_number)
        val inviteMessage = itemView.findViewById<TextView>(R.id.inviteMessage)
        val frmContact = itemView.findViewById<FrameLayout>(R.id.frmContact)
    }
}
