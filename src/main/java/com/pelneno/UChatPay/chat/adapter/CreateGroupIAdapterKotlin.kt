/*
 * Shows a selectable contact list for building a group, binding each ContactObject in
 * contactObjectTemp to a row with its name, an id label, an avatar and a radio button. Tapping a
 * row first reports the contact to the listener. When BaseActivityChat.contactObjectMain holds
 * more than two entries and the block check passes, the tap also toggles the contact. Selecting
 * appends a CreateGroupObject to the shared BaseActivityChat.createGroupObject list, and
 * deselecting removes every entry with that id, ignoring case. The flipped contactSelect flag is
 * written back into contactObjectTemp and the listener is told again; the whole list is replaced
 * through notifyAdapter or updateData.
 */
package com.pelneno.UChatPay.chat.adapter

import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.others.CreateGroupIAdapterListener
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

/**
 * mClickListener may be null, and every call on it uses a safe call, so a null listener just skips
 * the callbacks.
 */
class CreateGroupIAdapterKotlin internal constructor(
    private var mClickListener: CreateGroupIAdapterListener?
) : RecyclerView.Adapter<CreateGroupIAdapterKotlin.ViewHolder>() {

    /**
     * notifyAdapter and updateData assign the caller's list rather than copying it, so the
     * contactSelect flips made here show up in the caller's list too.
     */
    var contactObjectTemp: ArrayList<ContactObject> = ArrayList()

    /**
     * All six row views are looked up once when the holder is made; each cast throws if the layout
     * gives that id a different view type.
     */
    class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {
        lateinit var contactImage: CircleImageView
        lateinit var contactName: TextView
        lateinit var frmContact: FrameLayout
        lateinit var contactNumber: TextView
        lateinit var rlSelectMember: RelativeLayout
        lateinit var rbSelectMember: RadioButton

        init {
            contactImage = row.findViewById<View>(R.id.contactImage) as CircleImageView
            contactName = row.findViewById<View>(R.id.contactName) as TextView
            contactNumber = row.findViewById<View>(R.id.contactNumber) as TextView
            frmContact = row.findViewById<View>(R.id.frmContact) as FrameLayout
            rlSelectMember = row.findViewById<View>(R.id.rlSelectMember) as RelativeLayout
            rbSelectMember = row.findViewById<View>(R.id.rbSelectMember) as RadioButton
        }
    }

    /* Adapter Functions */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View
        view = inflater.inflate(R.layout.adapter_create_group_i, parent, false)
        return ViewHolder(view)
    }

    fun getItem(index: Int): ContactObject {
        return contactObjectTemp[index]
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)

        val contactID = item.contactID
        val contactName = item.contactName
        val contactType = item.contactType
        val contactNumber = item.contactNumber
        val contactImage = item.contactImage

        val select = item.contactSelect

        holder.contactName?.text = contactName
        // The second line shows the contactID with a fixed label, not the contactNumber.
        holder.contactNumber?.text = "Zapp ID : $contactID"

        try {
            // contactImage holds Base64 text: a non-empty value is decoded to bytes and loaded
            // with Glide, otherwise the bundled contactnew drawable is loaded by Picasso with the
            // OFFLINE policy.
            if (contactImage != "") {
                try {
                    val imageAsBytes = Base64.decode(contactImage, Base64.DEFAULT)
                    Glide.with(BaseActivityChat.getActiveContext())
                        .load(imageAsBytes)
                        .into(holder.contactImage)
                } catch (e: Exception) {
                    // Invalid Base64 makes decode throw IllegalArgumentException; it is logged and
                    // binding goes on.
                    e.printStackTrace()
                }
            } else {
                Picasso.get().load(R.drawable.contactnew).networkPolicy(NetworkPolicy.OFFLINE)
                    .into(holder.contactImage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This is set on every bind because rows are recycled; without it, a reused row would show
        // the previous contact's check state.
        holder.rbSelectMember?.isChecked = select

        // The item is kept as the view's tag so the click handler reads the contact from the
        // tapped view.
        holder.frmContact?.tag = item
        holder.frmContact?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                BaseActivityChat.singleClickOnly(v)

                // position is the value captured when this row was bound; it is the slot the
                // updated contact is written back to in contactObjectTemp.
                val iPosition = position

                val contactObjectFromList = v.tag as ContactObject

                // This call comes before the member-count check, so it fires even when the toggle
                // is refused.
                mClickListener?.onClickAtOKButton(contactObjectFromList)

                // Toggling needs three or more entries in the shared contactObjectMain list; with
                // two or fewer, only the toast is shown.
                if (BaseActivityChat.contactObjectMain.size > 2) {
                    val contactObjectFromList = v.tag as ContactObject

                    val contactID = contactObjectFromList.contactID
                    val contactName = contactObjectFromList.contactName
                    val contactNumber = contactObjectFromList.contactNumber
                    val contactType = contactObjectFromList.contactType
                    val contactImage = contactObjectFromList.contactImage
                    val contactGroupId = contactObjectFromList.contactGroupID

                    val contactSelect = contactObjectFromList.contactSelect

                    val blockCount =
                        BaseActivityChat.checkUserBlockUnblock(
                            contactID,
                            BaseActivityChat.getActiveContext(),
                            BaseActivityChat.privateFriends
                        )
                    // The toggle runs only when checkUserBlockUnblock returns true for this
                    // contact; on false the tap ends after the first callback.
                    if (blockCount) {
                        if (contactSelect) {
                            holder.rbSelectMember.isChecked = false
                            run {
                                var i = 0
                                // After removeAt, i-- cancels the following i++ so the element
                                // that shifted into slot i is also checked. Example with [A,B,A],
                                // removing A: removal at 0 gives [B,A] and i returns to 0, B is
                                // kept, then i=1 finds A and removes it, leaving [B].
                                while (i < BaseActivityChat.createGroupObject.size) {
                                    try {
                                        if (BaseActivityChat.createGroupObject[i].contactID.equals(
                                                contactID,
                                                true
                                            )
                                        ) {
                                            BaseActivityChat.createGroupObject.removeAt(i)
                                            i--
                                        }
                                    } catch (e: Exception) {
                                        e.message
                                    }
                                    i++
                                }
                            }
                            contactObjectFromList.contactSelect = false
                        } else {
                            holder.rbSelectMember.isChecked = true
                            // The new CreateGroupObject copies the contact's fields, and being in
                            // createGroupObject is what marks the contact as picked.
                            BaseActivityChat.createGroupObject.add(
                                CreateGroupObject(
                                    contactID,
                                    contactName,
                                    contactType,
                                    contactNumber,
                                    contactImage,
                                    contactGroupId
                                )
                            )
                            contactObjectFromList.contactSelect = true
                        }
                        // Writing the flipped contact back at the bound slot makes later binds of
                        // this row show the new radio state.
                        contactObjectTemp[iPosition] = contactObjectFromList
                        try {
                            // The listener is told a second time, now with the updated
                            // contactSelect flag, and any exception it throws is swallowed.
                            mClickListener?.onClickAtOKButton(contactObjectFromList)
                        } catch (e: Exception) {
                            e.message
                        }
                    }
                } else {
                    BaseActivityChat.showToast(
                        BaseActivityChat.getActiveContext(),
                        "Broadcast must contain at least 2 members."
                    )
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return contactObjectTemp.size
    }

    /**
     * notifyAdapter and updateData do the same thing: swap the list reference and redraw every
     * row.
     */
    fun notifyAdapter(contactObjectTemp: ArrayList<ContactObject>) {
        this.contactObjectTemp = contactObjectTemp
        notifyDataSetChanged()
    }

    fun updateData(contactObjectTemp: ArrayList<ContactObject>) {
        this.contactObjectTemp = contactObjectTemp
        notifyDataSetChanged()
    }

}
