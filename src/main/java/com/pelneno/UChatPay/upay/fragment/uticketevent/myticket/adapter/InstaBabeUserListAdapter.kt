/*
 * Shows a list of users as profile pictures, each stored as Base64 text inside a JSON string, and
 * passes row taps to a listener. Each bind parses the element, decodes its "pic_profile" value to
 * bytes and then to a Bitmap, and puts the Bitmap in the row's one ImageView. If decoding fails,
 * the image is cleared. ViewHolder.bind then sets a click listener that reports the row position.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.myticket.adapter

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

import java.util.ArrayList

import org.json.JSONObject

class InstaBabeUserListAdapter (

    private val data: ArrayList<String>,
    /** To do the call events to the whole class */
    private val onClickEventHistoryList: OnClickInstaUserList

) : RecyclerView.Adapter<InstaBabeUserListAdapter.ViewHolder>() {

    private var itemHeight: Int = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Inflate the custom layout
        val contactView = LayoutInflater.from (parent.context)
            .inflate (R.layout.item_list_of_insta_user, parent, false)
        // Return a new holder instance
        return ViewHolder (contactView, onClickEventHistoryList)
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {

        val jsonObject = JSONObject(data[position])
        // This call sits outside the try. A missing "pic_profile" key or a non-object string
        // throws JSONException, which is not caught.
        val strProPic = jsonObject!!.getString("pic_profile")

        // Invalid Base64 makes decode throw IllegalArgumentException, which is caught here. The
        // image view is then cleared for this bind.
        try {
            val imageAsBytes: ByteArray = Base64.decode(strProPic, Base64.DEFAULT)
            // decodeByteArray returns null for bytes that are not a readable image, so the view
            // ends up empty without ever reaching the catch.
            val profilePic = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size)
            holder.imgProfilePic!!.setImageBitmap(profilePic)

        }catch (e:Exception){
            e.printStackTrace()
            // Clearing the bitmap stops a recycled holder from still showing the previous row's
            // picture.
            holder.imgProfilePic!!.setImageBitmap(null)
        }


        // Setting the listener on every bind replaces the old one, so the reported position
        // matches the row's current data.
        holder.bind(position, onClickEventHistoryList)
    }

    /** Returns the total count of items in the list */
    override fun getItemCount(): Int {
        return data.size
    }

    interface OnClickInstaUserList {
        fun onInstaUserListClick(clicked: Boolean, position: Int)
    }

    class ViewHolder : RecyclerView.ViewHolder {
        val imgProfilePic: ImageView


        constructor(itemView: View, onClickEventHistoryList: OnClickInstaUserList) : super(itemView) {

            imgProfilePic = itemView.findViewById(R.id.upt_insta_user_profile_pic)

        }


        fun bind(position: Int, onContactRemoveClick: OnClickInstaUserList) {

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    // The first argument is always true from this listener.
                    onContactRemoveClick.onInstaUserListClick(true, position)
                }
            })
        }


        fun setOverlayColor(color: Int) {
        }
    }

}
