/*
 * Shows the contacts already picked for a new group, reading rows directly from the shared
 * BaseActivityChat.createGroupObject list instead of keeping its own. Tapping a row removes that
 * entry from createGroupObject and builds a fresh, unselected ContactObject from its fields. That
 * contact is written over the matching entry in BaseActivityChat.contactObjectMain and, when
 * present, in contactObjectTemp, so the full contact list sees it as deselected. The adapter then
 * redraws itself and passes the restored contact to removeSelectedItemAt.
 */
package com.pelneno.UChatPay.chat.adapter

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
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class CreateGroupSelectedIAdapterKotlin(
    var itemClickListener: CreateGroupSelectedIAdapterListener
) : RecyclerView.Adapter<CreateGroupSelectedIAdapterKotlin.ViewHolder>() {

    /**
     * Copied from itemClickListener in onCreateViewHolder; clicks can only come from rows that
     * were created, so it is set before onClick reads it.
     */
    lateinit var mClickListener: CreateGroupSelectedIAdapterListener

    /**
     * Receives the restored, unselected contact taken from contactObjectTemp after a tap removes
     * it from the selection.
     */
    interface CreateGroupSelectedIAdapterListener {
        fun removeSelectedItemAt(contactObject: ContactObject)
    }

    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {

        lateinit var contactImage: CircleImageView
        lateinit var contactName: TextView
        lateinit var frmContact: FrameLayout

        init {
            contactImage = row.findViewById<View>(R.id.contactImage) as CircleImageView
            contactName = row.findViewById<View>(R.id.contactName) as TextView
            frmContact = row.findViewById<View>(R.id.frmContact) as FrameLayout
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View =
            inflater.inflate(R.layout.adapter_create_group_selected_i, parent, false)

        // This runs on every holder creation, and each time it assigns the same constructor
        // listener.
        mClickListener = itemClickListener
        return ViewHolder(view)
    }

    /**
     * This indexes the shared selection list, and getItemCount reads the same list, so adapter
     * positions map straight onto it.
     */
    fun getItem(index: Int): CreateGroupObject {
        return BaseActivityChat.createGroupObject.get(index)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)

        val contactName = item.contactName
        val contactImage = item.contactImage

        holder.contactName.text = contactName
        try {
            // Same avatar rule as the contact list: non-empty Base64 text is decoded for Glide,
            // and an empty value gets the bundled drawable through Picasso.
            if (contactImage != "") {
                try {
                    val imageAsBytes = Base64.decode(contactImage, Base64.DEFAULT)
                    Glide.with(BaseActivityChat.getActiveContext())
                        .load(imageAsBytes)
                        .into(holder.contactImage)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                Picasso.get().load(R.drawable.contactnew).networkPolicy(NetworkPolicy.OFFLINE)
                    .into(holder.contactImage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        holder.frmContact.tag = item
        holder.frmContact.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                BaseActivityChat.singleClickOnly(v)

                // holder.position is read when the tap happens, not when the row was bound.
                val iPosition = holder.position

                val contactObjectFromList = v.tag as CreateGroupObject

                val contactID = contactObjectFromList.contactID
                val contactName = contactObjectFromList.contactName
                val contactNumber = contactObjectFromList.contactNumber
                val contactType = contactObjectFromList.contactType
                val contactImage = contactObjectFromList.contactImage
                val contactGroupId = contactObjectFromList.contactGroupId

                // contactSelect is passed as false so the restored contact shows unchecked in the
                // full list.
                val mContactObjectMain: ContactObject = ContactObject(
                    contactID,
                    contactName,
                    contactType,
                    contactNumber,
                    contactImage,
                    contactGroupId,
                    false
                )

                // The row's position is used to drop it from the shared selection list before the
                // other lists are updated.
                BaseActivityChat.createGroupObject.removeAt(iPosition)
                var indexFromContactObjectMain = 0
                var indexFromContactObjectTemp = -1
                val contactObjectMain = BaseActivityChat.contactObjectMain
                val len1 = contactObjectMain.size
                var i = 0
                // The scan keeps the last index whose contactID matches, comparing ids with ==, so
                // case matters here, unlike the removal loop in the contact-list adapter.
                while (i < len1) {
                    if (BaseActivityChat.contactObjectMain[i].contactID == contactObjectFromList.contactID) {
                        indexFromContactObjectMain = i
                    }
                    i++
                }
                val contactObjectTemp = BaseActivityChat.contactObjectTemp
                val len = contactObjectTemp.size
                var j = 0
                // Same scan over contactObjectTemp, where -1 means the contact was not found.
                while (j < len) {
                    if (BaseActivityChat.contactObjectTemp[j].contactID == contactObjectFromList.contactID) {
                        indexFromContactObjectTemp = j
                    }
                    j++
                }
                // The entry is replaced rather than having its flag flipped, so both lists end up
                // holding the same new ContactObject instance.
                BaseActivityChat.contactObjectMain[indexFromContactObjectMain] = mContactObjectMain
                if (indexFromContactObjectTemp != -1)
                    BaseActivityChat.contactObjectTemp[indexFromContactObjectTemp] =
                        mContactObjectMain
                // Redraws this selection list, which has just shrunk by one.
                notifyDataSetChanged()
                // The contact may be missing from the filtered temp list
                if (indexFromContactObjectTemp != -1)
                    mClickListener.removeSelectedItemAt(BaseActivityChat.contactObjectTemp[indexFromContactObjectTemp])
            }
        })

    }

    override fun getItemCount(): Int {
        return BaseActivityChat.createGroupObject.size
    }

}
