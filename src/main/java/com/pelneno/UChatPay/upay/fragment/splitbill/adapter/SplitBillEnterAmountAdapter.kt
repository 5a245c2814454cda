/*
 * Lists selected contacts with an editable amount field, a remove control and a profile picture
 * for each one. Typing in a row writes the cleaned amount back into the shared list and then
 * passes the whole list to the change callback, so the owner can recompute from every amount after
 * each edit. Tapping the remove control sends the contact ID and row position to the remove
 * callback. This adapter never removes anything itself. Holders are recycled, so each bind
 * detaches the previous watcher before setting the text.
 */
package com.pelneno.UChatPay.upay.fragment.splitbill.adapter

import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.earthling.atminput.ATMEditText
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.splitbill.model.SelectedContactObject

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

class SplitBillEnterAmountAdapter(
        private val data: ArrayList<SelectedContactObject>,
        private val onClickBankDeposit: OnRemoveEnterAmountInterface,
        private val onChangeInAmountInterface: OnChangeAmountInterface
) : RecyclerView.Adapter<SplitBillEnterAmountAdapter.ViewHolder>() {

    private var itemHeight: Int = 0

    class ViewHolder(itemView: View, onContactRemoveClick: OnRemoveEnterAmountInterface) : RecyclerView.ViewHolder(itemView) {

        val txtContactName: TextView = itemView.findViewById(R.id.contact_name)
        val txtContactID: TextView = itemView.findViewById(R.id.contact_upayid)
        val txtAmount: ATMEditText = itemView.findViewById(R.id.edt_amount)
        val txtClose: RelativeLayout = itemView.findViewById(R.id.radio_contact)
        val image: CircleImageView = itemView.findViewById(R.id.img_contact_icon)
        /**
         * Holds the listener added by the last bind of this holder so the next bind can remove it.
         * Without it, watchers would build up on a reused field, and one edit would write into
         * several list entries.
         */
        var amountWatcher: TextWatcher? = null

        /**
         * Sets the amount field's input flags once per holder, because the same holder is reused
         * for many rows.
         */
        init {
            txtAmount.Delimiter = false
            txtAmount.Spacing = false
            txtAmount.Decimals = true
        }

        fun setOverlayColor(color: Int) {
        }

        /**
         * Replaces the click listener on every bind, so a tap reports the contact and position of
         * the row being shown now, not of an earlier row. The changed flag is always true.
         */
        fun bind(contactId: String, position: Int, onContactRemoveClick: OnRemoveEnterAmountInterface) {
            txtClose.setOnClickListener {
                onContactRemoveClick.onRemoveAmount(true, contactId, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val kycBankDepositView = LayoutInflater.from(parent.context).inflate(R.layout.item_enter_amount_contact, parent, false)
        return ViewHolder(kycBankDepositView, onClickBankDeposit)
    }

    override fun onBindViewHolder(holder: SplitBillEnterAmountAdapter.ViewHolder, position: Int) {
        holder.apply {
            txtContactName.text = data[position].contactName
            txtContactID.text = data[position].contactID
            // Removing the old watcher before setText stops it from firing on the programmatic
            // text change. Otherwise it would copy this row's amount into the entry that was bound
            // earlier.
            amountWatcher?.let { txtAmount.removeTextChangedListener(it) }
            txtAmount.setText(data[position].contactAmount)

            val watcher = object : TextWatcher {

                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Trims whitespace and drops commas, so " 1,234.50" is stored as "1234.50".
                    // The index is the position captured when this row was bound.
                    data[position].contactAmount = s.toString().trim().replace(",", "")
                    // Sends the entire list rather than only the changed entry.
                    onChangeInAmountInterface.onAmountChange(true, data)
                }
            }
            txtAmount.addTextChangedListener(watcher)
            amountWatcher = watcher

            ///show Profile Picture
            if (data[position].contactImage != "") {
                try {
                    // A non-empty contactImage is read as Base64 image bytes. If decoding throws,
                    // the stack trace is printed and no load is started for this bind.
                    val bytePicture = Base64.decode(data[position].contactImage, Base64.DEFAULT)
                    Glide.with(holder.itemView.context).load(bytePicture).into(image)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else {
                // An empty contactImage string loads the default drawable. The same drawable is
                // set as the error image.
                Glide.with(holder.itemView.context).load(R.drawable.defalut_image_split_bill).error(R.drawable.defalut_image_split_bill).into(image)
            }

            holder.bind(data[position].contactID, position, onClickBankDeposit)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Callback for the remove control. It receives the contact ID and the adapter position at bind
     * time.
     */
    interface OnRemoveEnterAmountInterface {
        fun onRemoveAmount(changed: Boolean, contactId: String, position: Int)
    }

    /**
     * Callback fired on every amount edit, with the shared list already updated.
     */
    interface OnChangeAmountInterface {
        fun onAmountChange(changed: Boolean, data: ArrayList<SelectedContactObject>)
    }
}
