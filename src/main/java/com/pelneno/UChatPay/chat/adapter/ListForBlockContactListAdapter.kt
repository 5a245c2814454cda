/*
 * Lists contacts in a RecyclerView, each row showing the name, a "ZappID" line built from the
 * contact ID and an avatar, and colours the part of the name that matches the current search
 * string. Callers pass a new list and search string together through updateData, which redraws
 * every row. Binding runs setData first and then overwrites the name text with the highlighted
 * version, so the highlight step must stay after it. A tap on a row's details area hands that
 * row's contact to the OnContactSelected listener, if one was given.
 */
package com.pelneno.UChatPay.chat.adapter

import android.content.Context
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.others.OnContactSelected
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

class ListForBlockContactListAdapter(private var listener: OnContactSelected?) :
    RecyclerView.Adapter<ListForBlockContactListAdapter.ContactForBlockViewHolder>() {

    /**
     * Starts empty, so getItemCount is zero until updateData assigns a list; rows are read from it
     * by position on every bind.
     */
    var contactDataList: List<ContactObject> = ArrayList()
    /**
     * Empty means no highlighting; every bound row reads it, so it has to be set together with the
     * list it filters.
     */
    var searchString = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactForBlockViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_child_list_for_block, parent, false)
        return ContactForBlockViewHolder(view)
    }

    override fun getItemCount(): Int {
        return contactDataList.size
    }

    fun updateData(contactDataList: List<ContactObject>, searchString: String) {
        this.contactDataList = contactDataList
        this.searchString = searchString
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ContactForBlockViewHolder, position: Int) {

        holder.setData(contactDataList[position])

        holder.itemView.findViewById<ConstraintLayout>(R.id.clContatDetails)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // A null listener turns the tap into a no-op.
                    listener?.onSelectedItemClick(contactDataList[position])
                }

            })

        getHighlightedText(
            contactDataList[position].contactName,
            searchString,
            holder.itemView.findViewById(R.id.contactName),
            holder.itemView.context
        )
    }

    private fun getHighlightedText(
        content: String,
        searchString: String,
        messageContentWidget: TextView,
        c: Context
    ) {
        // Matching is case-insensitive in the default locale: for "Alice" and "li" the index is 1,
        // so the span runs from 1 to 3 and colours "li".
        var index = content.lowercase(Locale.getDefault()).indexOf(searchString.lowercase(Locale.getDefault()))
        // A miss falls back to index 0 so a span can still be built; the text is then shown plain
        // below because the contains check fails.
        if (index == -1) {
            index = 0
        }
        if (index != -1) {
            val ssb = Spannable.Factory.getInstance().newSpannable(content)
            val foreSpan = ForegroundColorSpan(ContextCompat.getColor(c, R.color.highligthText))
            // the span end is kept inside the text when the search string is not found
            ssb.setSpan(foreSpan, index, (index + searchString.length).coerceAtMost(content.length), 0)
            // An empty search gives a zero-length span at 0, so the plain text is used instead.
            if (searchString == "") {
                messageContentWidget.text = content
            } else if (content.lowercase(Locale.getDefault()).contains(searchString.lowercase(Locale.getDefault()))) {
                messageContentWidget.text = ssb
            } else {
                messageContentWidget.text = content
            }
        } else {
            messageContentWidget.text = content
        }
    }

    class ContactForBlockViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun setData(dataList: ContactObject) {

            var contactNumberText = "ZappID : " + dataList.contactID
            itemView.findViewById<TextView>(R.id.contactName).text = dataList.contactName
            itemView.findViewById<TextView>(R.id.contactNumber).text =
                contactNumberText

            try {
                // A non-empty image is treated as Base64 and handed to Glide as raw bytes; an
                // empty one loads the bundled contact drawable through Picasso without network
                // access.
                if (dataList.contactImage != "") {
                    try {
                        val decodedString =
                            Base64.decode(dataList.contactImage, Base64.DEFAULT)
                        Glide.with(itemView.context).load(decodedString)
                            .into(itemView.findViewById<CircleImageView>(R.id.contactImage))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    Picasso.get().load(R.drawable.contactnew)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(itemView.findViewById<CircleImageView>(R.id.contactImage))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
