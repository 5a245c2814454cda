/*
 * Shows nearby people in a RecyclerView with a name, a distance label and an avatar, and reports a
 * tap anywhere on a row to the MakeNewFriendListener given at construction. The distance comes
 * from contactNumber read as metres and switches to kilometres at 1000. The avatar is decoded from
 * Base64 by BaseActivityChat, with the bundled contact drawable as fallback. updateItem swaps in a
 * new list and redraws every row.
 */
package com.pelneno.UChatPay.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class MakeNewFriendsNearbyAdapter(
    private var contactList: List<ContactObject>,
    private var listener: MakeNewFriendListener
) :
    RecyclerView.Adapter<MakeNewFriendsNearbyAdapter.FriendViewHolder>() {

    fun updateItem(contactList: List<ContactObject>) {
        this.contactList = contactList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendViewHolder {
        return FriendViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.friends_nearby_list_item, parent, false)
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

            // contactNumber must parse as a number; toFloat throws for anything else, and this
            // happens outside the try below.
            val dist: Float = contactObj.contactNumber.toFloat()
            var distanceStr: String = ""
            // Worked examples: 850 gives "850.0 m away", while 2500 is divided to 2.5 and gives
            // "2.5 km away". String.format uses the default locale, so the decimal separator can
            // be a comma.
            if (dist < 1000) {
                distanceStr = java.lang.String.format("%.1f", dist) + " m"

            } else {

                val dis: Float = contactObj.contactNumber.toFloat() / 1000
                distanceStr = java.lang.String.format("%.1f", dis) + " km"
            }

            itemView.findViewById<TextView>(R.id.friend_distance).text = "$distanceStr away"

            try {
                // A null image makes "!!" throw, and an empty one shows the placeholder. The catch
                // below also shows the placeholder for that throw.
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
                e.printStackTrace()
                itemView.findViewById<CircleImageView>(R.id.img_friend)
                    .setImageResource(R.drawable.contactnew)
            }
            // Set again on every bind, so a recycled row always reports the contact most recently
            // bound to it.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View){
                    listener.onFriendClicked(contactObj)
                }
            })
        }
    }

    interface MakeNewFriendListener {
        fun onFriendClicked(contactObject: ContactObject)
    }
}
