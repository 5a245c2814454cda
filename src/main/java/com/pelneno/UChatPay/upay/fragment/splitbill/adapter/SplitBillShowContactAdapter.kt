/*
 * Shows a searchable list of contacts for a split bill and reports taps on them to the caller.
 * Every bind and getItemCount read contactListFiltered; the filter replaces that list and redraws
 * all rows. Each row gets its avatar from Glide: the local profile picture for the "Me" row, a
 * Base64 image for other contacts, or a default drawable. A tap calls onContactClick or
 * onRemoveContact, depending on the contact's contactSelect flag. The adapter never changes that
 * flag, so the caller must update the data and rebind.
 */
package com.pelneno.UChatPay.upay.fragment.splitbill.adapter

import android.net.Uri
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.adapter.ContactObject

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

class SplitBillShowContactAdapter(private val data: ArrayList<ContactObject>, private val onClickBankDeposit: OnClickContactNumber) :
    RecyclerView.Adapter<SplitBillShowContactAdapter.ViewHolder>(), Filterable {

    /**
     * The list on screen. The init block sets it to data, so the !! reads below rely on the
     * constructor having run. Filtering later swaps it for a different list.
     */
    var contactListFiltered: List<ContactObject>? = null
    private var itemHeight: Int = 0


    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query returns the full list. Any other query builds a new list of matches.
             * For example, "an" keeps a row named "Anna" because of the lowercase comparison, and
             * keeps a row whose contactID contains "an" exactly.
             */
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {

                val charString = charSequence.toString()
                val resultList: List<ContactObject>
                if (charString.isEmpty()) {
                    // This is the same data instance, not a copy, so any later changes to data
                    // appear while the query is empty.
                    resultList = data
                } else {
                    val filteredList = ArrayList<ContactObject>()


                    // Name matches case-insensitively, ID matches the raw query
                    for (row in data) {
                        if (row.contactName.toLowerCase().contains(charString.toLowerCase()) || row.contactID.contains(charSequence)) {
                            filteredList.add(row)
                        }
                    }

                    resultList = filteredList
                }

                val filterResults = FilterResults()
                filterResults.values = resultList
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                // The cast holds because both branches of performFiltering return an ArrayList.
                contactListFiltered = filterResults.values as ArrayList<ContactObject>
                notifyDataSetChanged()
            }
        }
    }


    /**
     * Looks up each row's views once, when the row is inflated, so bind does not search the view
     * tree again.
     */
    class ViewHolder(itemView: View, onClickContactNumber: OnClickContactNumber) :
        RecyclerView.ViewHolder(itemView) {
        val txtContactName: TextView
        val txtContactID: TextView
        val radioContact:ImageView
        val image: CircleImageView
        var clickEvent = true
        var main: ConstraintLayout


        fun setOverlayColor(color: Int) {
        }


        init {
            txtContactName = itemView.findViewById(R.id.contact_name)
            txtContactID = itemView.findViewById(R.id.contact_upayid)
            radioContact = itemView.findViewById(R.id.iv_contact_selected)
            image = itemView.findViewById(R.id.img_contact_icon)
            main = itemView.findViewById(R.id.isc_main)

        }

        fun bind(bankId: String, contactName: String, position: Int, onClickBankList: OnClickContactNumber) {

        }
    }

    /**
     * The view is inflated without being attached to parent, because RecyclerView attaches it
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_show_contact, parent, false)


        return ViewHolder(v, onClickBankDeposit)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        // Only a row named exactly "Me" uses the profile picture file for its contactID. When that
        // file does not exist, the default drawable is shown.
        if (contactListFiltered!![position].contactName == "Me") {
            val textImage = BaseActivityChat.getProfilePicture(contactListFiltered!![position].contactID)          //Profile picture
            if (textImage.exists()) {
                val uri = Uri.fromFile(File(textImage.toURI()))
                Glide.with(holder.itemView.context)
                    .load(uri)
                    .error(R.drawable.defalut_image_split_bill)
                    .into(holder.image)
            } else {
                Glide.with(holder.itemView.context)
                    .load(R.drawable.defalut_image_split_bill)
                    .error(R.drawable.defalut_image_split_bill)
                    .into(holder.image)
            }
        } else {
            // An empty string goes straight to the default image. Text that is not valid Base64
            // makes decode throw, and the catch below handles it.
            if (contactListFiltered!![position].contactImage != "") {
                val decodedString: ByteArray
                try {
                    decodedString = Base64.decode(
                        contactListFiltered!![position].contactImage
                        , Base64.DEFAULT
                    )

                    Glide.with(holder.itemView.context)
                        .load(decodedString)
                        .error(R.drawable.defalut_image_split_bill)
                        .into(holder.image)


                } catch (e: Exception) {
                    // If decoding fails, the error is logged and the default image is shown for this
                    // row.
                    e.printStackTrace()
                    Glide.with(holder.itemView.context)
                        .load(R.drawable.defalut_image_split_bill)
                        .into(holder.image)
                }
            } else {
                Glide.with(holder.itemView.context)
                    .load(R.drawable.defalut_image_split_bill)
                    .error(R.drawable.defalut_image_split_bill)
                    .into(holder.image)
            }

        }



        holder.txtContactName.text = contactListFiltered!![position].contactName
        holder.txtContactID.text = contactListFiltered!![position].contactID
        if(contactListFiltered!![position].contactSelect)
            holder.radioContact.visibility = View.VISIBLE
        else
            holder.radioContact.visibility = View.GONE
        // The selection state is read once, at bind time. The listener uses this value, not the
        // current flag, so a tap before a rebind can report the old state. Example: with
        // contactSelect false, a tap sends onContactClick(true, ...). Once the caller sets the
        // flag and rebinds, the next tap sends onRemoveContact(false, ...).
        val checked = contactListFiltered!![position].contactSelect
        // The position captured here is an index into contactListFiltered, not into data. The
        // caller must map it back to the right contact.
        holder.main.setOnClickListener {
            if(!checked) {
                onClickBankDeposit.onContactClick(true,
                            contactListFiltered!![position].contactID,contactListFiltered!![position].contactName,
                            contactListFiltered!![position].contactImage,position)
            }else{
                onClickBankDeposit.onRemoveContact(false,
                    contactListFiltered!![position].contactID,contactListFiltered!![position].contactName,
                    contactListFiltered!![position].contactImage,position)


            }
        }
    }

    /**
     * Counts only the contacts that pass the filter.
     */
    override fun getItemCount(): Int {
        return contactListFiltered!!.size
    }

    /**
     * Both callbacks get the same contact fields. isChecked is true for an add and false for a
     * removal, and position is the row's index in the filtered list.
     */
    interface OnClickContactNumber {
        fun onContactClick(
            isChecked: Boolean,
            contactid: String,
            contactName: String,
            contactImage: String,
            position: Int
        )

        fun onRemoveContact(
            isChecked: Boolean,
            contactid: String,
            contactName: String,
            contactImage: String,
            position: Int
        )
    }


    /**
     * Runs after the property initializers, so contactListFiltered starts as the full data and the
     * first layout shows every contact.
     */
    init {

        this.contactListFiltered = data
    }
}
