/*
 * Shows the contacts already chosen for a new group as tappable chips. It reads straight from the
 * static BaseActivityChat.selectedGroupMember list and keeps no list of its own. Tapping a chip
 * finds the candidate with the same contactID in BaseActivityChat.addContactObjectGroup and clears
 * its contactSelect flag. It then removes the chip at the tapped position and hands the candidate
 * to the registered OnSelectedItemClose listener. Finally it refreshes this strip and
 * ViewDetailsMultipleUser, so the candidate list and the chips stay in step.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ViewDetailsMultipleUser;
import com.pelneno.UChatPay.chat.others.OnSelectedItemClose;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class GroupSelectedMemberToAddAdapter extends RecyclerView.Adapter<GroupSelectedMemberToAddAdapter.ViewHolder> {
    /**
     * Must be set through setDeselectListener before a chip is tapped, because the click handler
     * calls it whenever an ID matches.
     */
    private OnSelectedItemClose onDeselectListener = null;

    public void setDeselectListener(OnSelectedItemClose onActionListener) {
        this.onDeselectListener = onActionListener;
    }

    public GroupSelectedMemberToAddAdapter() {
    }

    @NonNull
    @Override
    public GroupSelectedMemberToAddAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_create_group_selected_i, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Positions index the shared static list, so any code changing that list must notify this
     * adapter.
     */
    public ContactObject getItem(int position) {
        return BaseActivityChat.selectedGroupMember.get(position);
    }


    @Override
    public void onBindViewHolder(@NonNull GroupSelectedMemberToAddAdapter.ViewHolder holder, int position) {
        final ContactObject card = getItem(position);
        final String id = card.contactID;
        final String name = card.contactName;
        final String type = card.contactType;
        final String number = card.contactNumber;
        final String image = card.contactImage;

        holder.contactName.setText(name);
        try {
            // A non-empty image is Base64 bytes decoded for Glide; an empty one uses the
            // contactnew drawable from cache only.
            if (!image.equals("")) {
                try {
                    byte[] imageAsBytes = Base64.decode(image, Base64.DEFAULT);
                    Glide.with(BaseActivityChat.getActiveContext()).load(imageAsBytes).into(holder.contactImage);

                } catch (Exception e) {
                    // If decoding or loading fails, any Glide request is cleared before the
                    // default drawable is set, so a late load cannot overwrite it.
                    e.printStackTrace();
                    Glide.with(BaseActivityChat.getActiveContext()).clear(holder.contactImage);
                    holder.contactImage.setImageResource(R.drawable.contactnew);
                }
            } else {
                Picasso.get().load(R.drawable.contactnew).networkPolicy(NetworkPolicy.OFFLINE).into(holder.contactImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.frmContact.setTag(card);
        holder.frmContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);
                // The chip removed from the selected list is chosen by this holder position, not
                // by ID.
                int pos = holder.getPosition();
                ContactObject id = (ContactObject) v.getTag();

                // Matches by exact contactID, unlike the case-insensitive match the add-member
                // adapter uses for removal.
                for (int j = 0; j < BaseActivityChat.addContactObjectGroup.size(); j++) {
                    ContactObject sMemberId = BaseActivityChat.addContactObjectGroup.get(j);

                    if (BaseActivityChat.addContactObjectGroup.get(j).contactID.equals(id.contactID)) {
                        // The candidate object itself is updated and stored back, so the
                        // add-member list shows it unchecked after its next refresh.
                        sMemberId.contactSelect = false;
                        BaseActivityChat.addContactObjectGroup.set(j, sMemberId);
                        BaseActivityChat.selectedGroupMember.remove(pos);
                        // The listener receives the candidate-list object, not the chip's own
                        // copy.
                        GroupSelectedMemberToAddAdapter.this.onDeselectListener.OnSelectedItemCloseClick(sMemberId);
                    }

                }

                // The shared static list has changed, so the strip is redrawn through the instance
                // held on BaseActivityChat.
                BaseActivityChat.groupSelectedMemberToAddAdapter.notifyDataSetChanged();
                ViewDetailsMultipleUser.selectedListViewChanged();


            }
        });


    }

    @Override
    public int getItemCount() {
        // The count follows the shared static list.
        return BaseActivityChat.selectedGroupMember.size();
    }


    /**
     * Caches the views of adapter_create_group_selected_i.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView contactImage;
        private TextView contactName;
        private FrameLayout frmContact;


        private ViewHolder(View view) {
            super(view);
            contactImage = view.findViewById(R.id.contactImage);
            contactName = view.findViewById(R.id.contactName);
            frmContact = view.findViewById(R.id.frmContact);

        }

    }


}
