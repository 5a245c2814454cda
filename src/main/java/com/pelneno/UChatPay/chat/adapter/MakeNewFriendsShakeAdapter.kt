/*
 * Lists people found through a shake in a RecyclerView, each row with a name, a distance label and
 * an avatar, and forwards a tap on the row's rlShakeIt layout to the MakeNewFriendListener.
 * Distance is read from contactNumber as metres, logged, and formatted in metres below 1000 and in
 * kilometres from there on. Avatars are Base64 strings decoded by BaseActivityChat, falling back
 * to the bundled contact drawable. updateItem replaces the list and redraws every row.
 */
package com.pelneno.UChatPay.chat.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class MakeNewFriendsShakeAdapter(
    private var contactList: List<ContactObject>,
    private var listener: MakeNewFriendListener
) :
    RecyclerView.Adapter<MakeNewFriendsShakeAdapter.FriendViewHolder>() {

    fun updateItem(contactList: List<ContactObject>) {
        this.contactList = contactList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendViewHolder {
        return FriendViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.shaked_friends_list_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return contactList.size
    }

    override fun onBindViewHolder(holder: FriendViewHolder, position: Int) {
        holder.setData(contactList[position], listener)
    }

    class FriendViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun setData(contactObj: ContactObject, listener: MakeNewFriendListener) {
            itemView.findViewById<TextView>(R.id.txt_friend_title).text = contactObj.contactName
            // Logs the raw value before parsing, so a value that makes toFloat throw on the next
            // line is still visible in the log.
            Log.d("friendviewHolder", "distance :: " + contactObj.contactNumber)
            val dist: Float = contactObj.contactNumber.toFloat()
            var distanceStr: String = ""
            // For example 999 shows "999.0 m away", while 1000 divides to 1.0 and shows "1.0 km
            // away"; the number format follows the default locale.
            if (dist < 1000) {
                distanceStr = java.lang.String.format("%.1f", dist) + " m"

            } else {

                val dis: Float = contactObj.contactNumber.toFloat() / 1000
                distanceStr = java.lang.String.format("%.1f", dis) + " km"
            }

            itemView.findViewById<TextView>(R.id.friend_distance).text = "$distanceStr away"

            try {
                // A null image makes "!!" throw, and the catch below shows the bundled
                // placeholder instead. An empty string loads the bundled placeholder without network
                // access.
                if (contactObj.contactImage!!.length > 0) {
                    val imageBit =
                        BaseActivityChat.fromBase64ToBitmap(contactObj.contactImage.toString());
                    itemView.findViewById<CircleImageView>(R.id.img_friend).setImageBitmap(imageBit)
                } else {
                    Picasso.get().load(R.drawable.contactnew)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(itemView.findViewById<CircleImageView>(R.id.img_friend))
                }
            } catch (e: Exception) {
                // Any exception from the try, including one raised inside fromBase64ToBitmap, ends
                // here and sets the placeholder straight from resources.
                e.printStackTrace()
                itemView.findViewById<CircleImageView>(R.id.img_friend).setImageResource(R.drawable.contactnew)
            }

            // Only the rlShakeIt area is clickable, not the whole row; the listener is replaced on
            // every bind so it refers to the contact just bound.
            itemView.findViewById<RelativeLayout>(R.id.rlShakeIt).setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?) {
                    listener.onFriendClicked(contactObj)
                }

            })

        }
    }

    interface MakeNewFriendListener {
        fun onFriendClicked(contactObject: ContactObject)
    }
}
