/*
 * Lists contacts with a radio button that each tap toggles, and gives a fast scroller the first
 * letter of each name. The choice is stored in each ContactObject's contactSelect flag, changed in
 * place on objects in contactObjectTemp, so whoever holds that list can read it back. An avatar
 * stored as a Base64 string is decoded and loaded with Glide. An empty string shows a bundled
 * drawable through Picasso instead.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.sectionIndexer.RecyclerViewFastScroller;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ListForBlockAdapter extends RecyclerView.Adapter<ListForBlockAdapter.ViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter {

    /**
     * The selection flags live on the ContactObject instances in this list.
     */
    public ArrayList<ContactObject> contactObjectTemp;
    public ListForBlockAdapter(ArrayList<ContactObject> contactObjectTemp){
        this.contactObjectTemp = contactObjectTemp;
    }
    /**
     * Plain index lookup. A position outside the list throws IndexOutOfBoundsException.
     */
    public ContactObject getItem(final int itemIndex){
        return contactObjectTemp.get(itemIndex);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new ListForBlockAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_create_group_i, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ContactObject contactObject = getItem(position);
        String contactID = contactObject.contactID;
        String contactName = contactObject.contactName;
        String contactType = contactObject.contactType;
        String contactNumber = contactObject.contactNumber;
        String contactImage = contactObject.contactImage;
        boolean contactSelect = contactObject.contactSelect;
        holder.contactName.setText(contactName);
        // The number view shows the contact ID behind a fixed label, not contactNumber.
        holder.contactNumber.setText("ZappID : "+contactID);
        try {
            // A null contactImage throws here. The outer handler catches it, and the recycled view
            // keeps whatever image it had.
            if (!contactImage.equals("")) {
                try {
                    // The string is decoded into raw image bytes for Glide. Malformed Base64
                    // throws IllegalArgumentException, which the inner handler catches.
                    byte[] decodedString = Base64.decode(contactImage, Base64.DEFAULT);
                    // Glide is given the active activity context from BaseActivityChat rather than
                    // the row's own context.
                    Glide.with(BaseActivityChat.getActiveContext()).load(decodedString).into(holder.contactImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The offline policy is harmless here because the image is a bundled resource and
                // needs no network.
                Picasso.get().load(R.drawable.contactnew).networkPolicy(NetworkPolicy.OFFLINE).into(holder.contactImage);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set in both cases because recycled rows may carry a stale check.
        if (contactSelect) {
            holder.rbSelectMember.setChecked(true);
        } else {
            holder.rbSelectMember.setChecked(false);
        }
        // The listener reads the contact from this tag, so it toggles the object bound at the time
        // of the tap.
        holder.frmContact.setTag(contactObject);
        holder.frmContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);
                // The holder's current position is used, not the position captured at bind time.
                int position = holder.getPosition();
                ContactObject contactData = (ContactObject) v.getTag();
                String contactID = contactData.contactID;
                String contactName = contactData.contactName;
                String contactNumber = contactData.contactNumber;
                String contactType = contactData.contactType;
                String contactImage = contactData.contactImage;
                String contactGroupID = contactData.contactGroupID;
                boolean contactSelect = contactData.contactSelect;
                // Flips the radio at once and writes the new flag into the tagged object itself.
                if (contactSelect) {
                    holder.rbSelectMember.setChecked(false);
                    contactData.contactSelect = false;
                } else {
                    holder.rbSelectMember.setChecked(true);
                    contactData.contactSelect = true;
                }
                // Puts the same object back at its slot. Its flag was already changed in place
                // just above.
                contactObjectTemp.set(position,contactData);
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return contactObjectTemp.size();
    }

    /**
     * Supplies the bubble text that RecyclerViewFastScroller shows for a position. A null name
     * throws.
     */
    @Override
    public String getTextToShowInBubble(int pos) {

        // Takes the first character of the name. An empty name shows an empty bubble.
        String name = contactObjectTemp.get(pos).contactName;
        return name.isEmpty() ? "" : Character.toString(name.charAt(0));
    }
    /**
     * Replaces the list reference and redraws every row. Later taps change objects in the new
     * list.
     */
    public void notifyAdapter(ArrayList<ContactObject> list){
        this.contactObjectTemp = list;
        notifyDataSetChanged();
    }
    /**
     * Holds the row's views, looked up once when the row is created.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private TextView contactName;
        private TextView contactNumber;
        private CircleImageView contactImage;
        private FrameLayout frmContact;
        private RelativeLayout rlSelectMember;
        private RadioButton rbSelectMember;

        private ViewHolder(final View itemView) {
            super(itemView);
            contactImage = itemView.findViewById(R.id.contact_image);
            contactName = itemView.findViewById(R.id.contact_name);
            contactNumber = itemView.findViewById(R.id.contact_number);
            frmContact = itemView.findViewById(R.id.frmContact);
            rlSelectMember = itemView.findViewById(R.id.rlSelectMember);
            rbSelectMember = itemView.findViewById(R.id.rbSelectMember);

        }
    }
}
