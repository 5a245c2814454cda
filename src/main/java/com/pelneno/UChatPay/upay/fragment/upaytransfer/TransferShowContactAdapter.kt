/*
 * RecyclerView adapter that lists ContactObject rows, searchable through its Filter, in one of two
 * modes. In split-bill mode each row shows a green tick for selected contacts, and taps on
 * unselected rows go to OnSelectedContactClick. Otherwise every tap goes to the
 * OnClickContactNumber given at construction, along with the row's number, ID and position. The
 * isUchatID flag decides whether search and the second text line use contactID or contactNumber.
 * The filter swaps contactListFiltered and refreshes the whole list. setSelectedContactClick must
 * be called before any split-bill row is bound, because the lateinit listener is read there.
 */
package com.pelneno.UChatPay.upay.fragment.upaytransfer

import android.net.Uri
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.adapter.ContactObject
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File

class TransferShowContactAdapter(var isUchatID: Boolean, private val data: ArrayList<ContactObject>, private val onClickBankDeposit: OnClickContactNumber) : RecyclerView.Adapter<TransferShowContactAdapter.ViewHolder>(), Filterable {
    /**
     * This starts as the very list passed in. Each filter run later replaces it with either data
     * itself or a new ArrayList.
     */
    var contactListFiltered: List<ContactObject>? = data
    private var itemHeight: Int = 0
    var isSplitBill: Boolean = false
    lateinit var onSelectedContactClick: OnSelectedContactClick

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                val result: List<ContactObject>
                // An empty query restores the full list instead of filtering, so clearing the
                // search shows every contact again.
                if (charString.isEmpty()) {
                    result = data
                } else {
                    val filteredList = ArrayList<ContactObject>()
                    for (item in data) {
                        if (isUchatID) {
                            // In ID mode the query is matched as a case-insensitive substring of
                            // contactID; for example, "ab" matches "xAbc".
                            if (item.contactID.toLowerCase().contains(charString.toLowerCase())
                                || item.contactID.toUpperCase().contains(charString.toUpperCase())
                            ) {
                                filteredList.add(item)
                            }
                        } else {
                            // In number mode only contactNumber is searched, so "012" matches
                            // "60123" but names and IDs are ignored.
                            if (item.contactNumber.toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(item)
                            }
                        }
                    }

                    result = filteredList
                }

                val filterResults = FilterResults()
                filterResults.values = result
                return filterResults
            }

            @SuppressWarnings("unchecked")
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // The cast holds because performFiltering stores either data or a new ArrayList.
                // The row set can change arbitrarily, so the whole list is refreshed.
                contactListFiltered = filterResults.values as ArrayList<ContactObject>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Binding reads this field directly, so existing rows change their look only when they are
     * next bound.
     */
    fun setIsSplitBill(isSplitBill: Boolean) {
        this.isSplitBill = isSplitBill
    }

    /**
     * This must run before a split-bill row is bound, because onBindViewHolder reads the lateinit
     * field and would throw if it were unset.
     */
    fun setSelectedContactClick(onSelectedContactClick: OnSelectedContactClick) {
        this.onSelectedContactClick = onSelectedContactClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.search_list_items, parent, false)
        // The holder keeps a reference to the filtered list as it is now. Split-bill binds refresh
        // that reference, because a filter may have replaced the list since the holder was
        // created.
        return ViewHolder(itemView, onClickBankDeposit, contactListFiltered, isSplitBill)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // A row named exactly "Me" uses the locally stored profile picture for its contactID
        // instead of the embedded image.
        if (contactListFiltered!![position].contactName.equals("Me")) {
            val myProfilePic =
                BaseActivityChat.getProfilePicture(contactListFiltered!![position].contactID)
            if (myProfilePic.exists()) {
                val profilePicUri = Uri.fromFile(File(myProfilePic.toURI()))
                Glide.with(holder.itemView.context).load(profilePicUri).error(R.drawable.defalut_image_split_bill)
                    .into(holder.image)
            } else {
                Glide.with(holder.itemView.context).load(R.drawable.defalut_image_split_bill)
                    .error(R.drawable.defalut_image_split_bill).into(holder.image)
            }
        } else {
            // Other rows carry their photo as a Base64 string, and an empty string means they have
            // no photo.
            val base64String = contactListFiltered!![position].contactImage

            if (base64String != "") {
                // Invalid Base64 makes decode throw. The exception is caught and logged, and the
                // recycled view keeps whatever image it last held.
                try {
                    val decodedString = Base64.decode(base64String, Base64.DEFAULT)
                    Glide.with(holder.itemView.context).load(decodedString)
                        .error(R.drawable.defalut_image_split_bill).into(holder.image)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                // Any pending Glide load on this recycled view is cleared first, so it cannot
                // overwrite the Picasso placeholder afterwards.
                Glide.with(holder.itemView.context).clear(holder.image)
                Picasso.get().load(R.drawable.contactnew).networkPolicy(NetworkPolicy.OFFLINE)
                    .into(holder.image)
            }
        }


        // The title line shows contactID, not contactName.
        holder.txtContactName.text = contactListFiltered!![position].contactID

        // First pass at the second line: it is hidden in ID mode, and otherwise shows the number
        // when one is present.
        if (isUchatID) {
            holder.txtContactID.visibility = View.GONE
        } else {
            if (contactListFiltered!![position].contactNumber == "")
                holder.txtContactID.visibility = View.GONE
            else {
                holder.txtContactID.visibility = View.VISIBLE
                holder.txtContactID.text = contactListFiltered!![position].contactNumber
            }
        }

        // This second pass overrides the first. Split-bill rows always show contactID and set the
        // tick from contactSelect. The other modes repeat only the visibility decision.
        if (isSplitBill) {
            holder.txtContactID.visibility = View.VISIBLE
            holder.txtContactID.text = contactListFiltered!![position].contactID

            if (contactListFiltered!![position].contactSelect)
                holder.greenTick.visibility = View.VISIBLE
            else
                holder.greenTick.visibility = View.GONE

        } else if (isUchatID) {
            holder.txtContactID.visibility = View.GONE
        } else {
            if (contactListFiltered!![position].contactNumber == "")
                holder.txtContactID.visibility = View.GONE
            else
                holder.txtContactID.visibility = View.VISIBLE
        }


        // Each bind replaces the click listener on the recycled view. Split-bill rows report to
        // the selection callback, and all other rows report to the constructor's listener.
        if (isSplitBill) {
            holder.contactListFiltered = contactListFiltered
            holder.selectedContact(
                contactListFiltered!![position].contactNumber,
                contactListFiltered!![position].contactName,
                contactListFiltered!![position].contactImage,
                contactListFiltered!![position].contactID,
                onSelectedContactClick
            )
        } else {
            // contactID goes into the parameter named contactName, so the callback's second string
            // is the ID.
            holder.bind(
                contactListFiltered!![position].contactNumber,
                contactListFiltered!![position].contactID,
                position, onClickBankDeposit
            )
        }


    }

    override fun getItemCount(): Int {
        // The list starts non-null, and the filter only ever assigns lists to it.
        return contactListFiltered!!.size
    }

    /**
     * Row views are looked up once, when the holder is created, so each bind only sets their
     * content and click behavior.
     */
    class ViewHolder(
        itemView: View,
        onClickContactNumber: OnClickContactNumber,
        contactListFiltered: List<ContactObject>?,
        isSplitBill: Boolean
    ) : RecyclerView.ViewHolder(itemView) {
        val txtContactName: TextView = itemView.findViewById(R.id.contact_name)
        val txtContactID: TextView = itemView.findViewById(R.id.contact_phone_number)
        val image: CircleImageView = itemView.findViewById(R.id.img_contact_icon)
        var clickEvent: Boolean = true
        var contactListFiltered = contactListFiltered
        val greenTick: ImageView = itemView.findViewById(R.id.iv_contact_selected)
        var isSplitBill: Boolean = isSplitBill
        /**
         * The row's values are captured at bind time, so a tap reports the contact the row showed
         * when it was bound.
         */
        fun selectedContact(
            contactNumber: String,
            contactName: String,
            contactImage: String,
            contactID: String,
            onSelectedContactClick: OnSelectedContactClick
        ) {

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Taps on an already-selected contact are ignored. The lookup uses the row's
                    // position at click time against the list this holder was last bound with.
                    if (!contactListFiltered!![position].contactSelect) {
                        onSelectedContactClick.OnSelectedContact(
                            contactNumber,
                            contactName,
                            contactID,
                            contactImage
                        )
                    }
                }
            })
        }

        /**
         * The position reported is the adapter position at bind time, which the listener captures.
         */
        fun bind(
            contactNumber: String, contactName: String,
            position: Int, onClickBankList: OnClickContactNumber
        ) {

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    onClickBankList.onContactClick(true, contactNumber, contactName, position)
                }
            })
        }

        fun setOverlayColor(color: Int) {
        }
    }

    /**
     * Callback for taps outside split-bill mode. This adapter always passes true for isClick.
     */
    interface OnClickContactNumber {
        fun onContactClick(isClick: Boolean, contactNumber: String, contactName: String, position: Int)
    }

    /**
     * Callback for taps on unselected split-bill rows. The adapter never changes contactSelect
     * itself, so the tick appears only after the item is updated elsewhere and rebound.
     */
    interface OnSelectedContactClick {
        fun OnSelectedContact(
            contactNumber: String,
            contactName: String,
            contactID: String,
            contactImage: String
        )
    }
}
