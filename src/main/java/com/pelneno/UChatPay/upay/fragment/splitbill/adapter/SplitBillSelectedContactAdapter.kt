/*
 * Shows the chosen contacts as rows with a picture and a name, and reports a tap on a row to the
 * callback with that contact's ID and position. The entry named "Me" takes its picture from a
 * local file looked up by contact ID. Every other entry decodes a Base64 contactImage, or falls
 * back to a default drawable when it is empty. The whole bind runs inside a try, so any exception
 * only prints a stack trace, and the row can be left partly bound.
 */
package com.pelneno.UChatPay.upay.fragment.splitbill.adapter

import android.net.Uri
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.upay.fragment.splitbill.model.SelectedContactObject

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.util.ArrayList

class SplitBillSelectedContactAdapter(
        private val data: ArrayList<SelectedContactObject>,
        private val onClickBankDeposit: OnClickRemoveContactNumber
) : RecyclerView.Adapter<SplitBillSelectedContactAdapter.ViewHolder>() {

    private var itemHeight: Int = 0

    class ViewHolder(itemView: View, onContactRemoveClick: OnClickRemoveContactNumber) : RecyclerView.ViewHolder(itemView) {

        val txtContactName: TextView = itemView.findViewById(R.id.contact_name)
        val image: CircleImageView = itemView.findViewById(R.id.img_contact_icon)

        fun setOverlayColor(color: Int) {
        }

        /**
         * The bankId parameter receives the contact ID here. The changed flag is always true.
         */
        fun bind(bankId: String, position: Int, onContactRemoveClick: OnClickRemoveContactNumber) {
            itemView.setOnClickListener {
                onContactRemoveClick.onContactRemoveClick(true, bankId, position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SplitBillSelectedContactAdapter.ViewHolder {
        val kycBankDepositView = LayoutInflater.from(parent.context).inflate(R.layout.item_show_selected_contact, parent, false)
        return ViewHolder(kycBankDepositView, onClickBankDeposit)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // If anything in here throws, for example a bad index or a failing file lookup, the
        // remaining steps are skipped. The name and click listener may then still belong to the
        // item this holder showed before.
        try {

            ///show Profile Picture
            if (data[position].contactName == "Me") {
                val myImageFile = BaseActivityChat.getProfilePicture(data[position].contactID)
                // If the returned file is missing, the default drawable is shown instead.
                if (myImageFile.exists()) {
                    // Converts the file to a URI for Glide. The error drawable covers images that
                    // fail to load.
                    val uri = Uri.fromFile(File(myImageFile.toURI()))
                    Glide.with(holder.itemView.context).load(uri).error(R.drawable.defalut_image_split_bill).into(holder.image)

                } else {
                    Glide.with(holder.itemView.context).load(R.drawable.defalut_image_split_bill).error(R.drawable.defalut_image_split_bill).into(holder.image)
                }

            } else {
                if (data[position].contactImage != "") {
                    try {
                        // A decode exception is caught here, so the name and click listener below
                        // are still set. Glide's error drawable handles bytes that decode but are
                        // not a valid image.
                        val bytePicture = Base64.decode(data[position].contactImage, Base64.DEFAULT)
                        Glide.with(holder.itemView.context).load(bytePicture).error(R.drawable.defalut_image_split_bill).into(holder.image)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } else {
                    Glide.with(holder.itemView.context).load(R.drawable.defalut_image_split_bill).error(R.drawable.defalut_image_split_bill).into(holder.image)
                }
            }


            // Runs after the picture is loaded, so only exceptions that reach the outer catch stop
            // the name and listener from being set.
            holder.apply {
                txtContactName.text = data[position].contactName
                holder.bind(data[position].contactID, position, onClickBankDeposit)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }


    /**
     * Receives the tapped contact's ID and its position at bind time. The callback decides what to
     * remove.
     */
    interface OnClickRemoveContactNumber {
        fun onContactRemoveClick(changed: Boolean, bankId: String, position: Int)
    }
}
