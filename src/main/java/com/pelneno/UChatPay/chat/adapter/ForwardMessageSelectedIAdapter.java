/*
 * Shows the contacts currently chosen for forwarding, as avatars with names. It has no storage of
 * its own: the count and the items are read from the shared BaseActivityChat.createGroupObject
 * list each time. Tapping an entry removes it from that list and builds an unselected
 * ContactObject from it. That object replaces the entry with the same contactID in both
 * BaseActivityChat.contactObjectMain and contactObjectTemp. contactObjectTemp is then pushed into
 * forwardMessageAdapter so its row shows unticked, and this adapter and ForwardMessageActivity's
 * selected view are refreshed.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ForwardMessageActivity;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class ForwardMessageSelectedIAdapter extends RecyclerView.Adapter<ForwardMessageSelectedIAdapter.ViewHolder> {

    /**
     * Holds no state. Any change to the shared selection list needs a notifyDataSetChanged call to
     * appear here.
     */
    public ForwardMessageSelectedIAdapter() {

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_create_group_selected_i, parent, false));
    }

    public CreateGroupObject getItem(int position) {
        return BaseActivityChat.createGroupObject.get(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final CreateGroupObject item = getItem(position);
        final String contactID = item.contactID;
        final String contactName = item.contactName ;
        final String contactType = item.contactType;
        final String contactNumber = item.contactNumber;
        final String contactImage = item.contactImage;

        try {
            // A non-empty image is Base64-decoded and loaded with Glide, with no error drawable.
            // An empty string shows the contactnew drawable through Picasso. A null value throws
            // in equals, and the outer catch swallows it.
            if (!contactImage.equals("")) {
                try{
                    byte[] decodedString = Base64.decode(contactImage, Base64.DEFAULT);
                    Glide.with(BaseActivityChat.getActiveContext())
                            .load(decodedString).into(holder.contactImage);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Picasso.get().load(R.drawable.contactnew)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(holder.contactImage);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        holder.contactName.setText(contactName);

        holder.frmContact.setTag(item);
        holder.frmContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BaseActivityChat.singleClickOnly(view);
                // The click-time position indexes createGroupObject directly. This relies on the
                // list's order matching the displayed order.
                int position = holder.getPosition();
                CreateGroupObject CTitem   = (CreateGroupObject)view.getTag();
                // Copies the entry's fields with the selection flag set to false. Writing this
                // object into both contact lists makes the picker show the contact as unticked.
                ContactObject contactObject = new ContactObject(CTitem.contactID,CTitem.contactName,CTitem.contactType,CTitem.contactNumber,CTitem.contactImage, CTitem.contactGroupId,false);
                BaseActivityChat.createGroupObject.remove(position);

                int position_page_in_main = -1;
                int position_page_in_temp = -1;

                // Both scans keep the last match. If a contactID appears at indexes 2 and 7, index
                // 7 is replaced.
                for (int i=0; i< BaseActivityChat.contactObjectMain.size(); i++){
                    if(BaseActivityChat.contactObjectMain.get(i).contactID.equals(CTitem.contactID))
                        position_page_in_main = i;

                }
                for (int i=0; i< BaseActivityChat.contactObjectTemp.size(); i++){
                    if(BaseActivityChat.contactObjectTemp.get(i).contactID.equals(CTitem.contactID))
                        position_page_in_temp = i;
                }
                // -1 means the contact was not found, and that list is left as it is.
                if(position_page_in_main != -1)
                    BaseActivityChat.contactObjectMain.set(position_page_in_main, contactObject);

                if(position_page_in_temp != -1)
                    BaseActivityChat.contactObjectTemp.set(position_page_in_temp, contactObject);
                // Hands the updated temp list to the picker adapter, which stores it and redraws
                // all rows.
                BaseActivityChat.forwardMessageAdapter.notifyAdapter(BaseActivityChat.contactObjectTemp);
                BaseActivityChat.forwardMessageSelectedIAdapter.notifyDataSetChanged();
                ForwardMessageActivity.selectedListViewChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return BaseActivityChat.createGroupObject.size();
    }


    public static final class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView contactImage;
        private TextView contactName;
        private FrameLayout frmContact;

        private ViewHolder(View itemView) {
            super(itemView);

            contactImage = (ImageView) itemView.findViewById(R.id.imgProfilePic);
            contactName = (TextView) itemView.findViewById(R.id.tvProfileName);
            frmContact = (FrameLayout) itemView.findViewById(R.id.frmContact);
        }
    }

}
