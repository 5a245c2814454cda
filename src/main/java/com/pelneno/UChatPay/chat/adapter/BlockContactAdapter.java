/*
 * Lists blocked contacts in a RecyclerView and lets the user unblock one through a confirmation
 * dialog. Each row shows the contact's name, ID and an avatar, which is decoded from Base64 or
 * falls back to a default drawable. Tapping the row opens the dialog. Confirming clears the
 * contact's block flag in the local contact store and sends an unblock message over the socket. It
 * then rebuilds the block screen's data and UI and refreshes the shared adapter. notifyAdapter
 * replaces the backing list wholesale.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.BlockUserActivity;
import com.pelneno.UChatPay.chat.activity.WebSocket;
import com.pelneno.UChatPay.chat.others.AlertMessage;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class BlockContactAdapter extends RecyclerView.Adapter<BlockContactAdapter.ViewHolder> {
    /**
     * Backing list, held by reference rather than copied; every position passed to getItem must be
     * below its size.
     */
    private ArrayList<ContactObject> contactObjectTemp;

    public BlockContactAdapter(final ArrayList<ContactObject> items) {
        // Stores the caller's list directly, so outside changes to it appear after the next notify
        // call.
        contactObjectTemp = items;
    }

    @NonNull
    @Override
    public BlockContactAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contactadapter, parent, false);

        return new ViewHolder(view);
    }

    public ContactObject getItem(final int position) {
        return contactObjectTemp.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull final BlockContactAdapter.ViewHolder holder, final int position) {
        final ContactObject item = getItem(position);

        final String contactID = item.contactID;
        final String contactName = item.contactName;
        final String contactType = item.contactType;
        final String contactNumber = item.contactNumber;
        final String contactImage = item.contactImage;

        holder.contactName.setText(contactName);
        // The second text line shows contactID, not contactNumber.
        holder.contactNumber.setText("ZappID : "+contactID);
        // The invite label is hidden for every row in this list.
        holder.inviteMessage.setVisibility(View.GONE);

        try {
            // An empty string means no stored avatar. A null contactImage throws here, and the
            // outer catch logs it.
            if (!contactImage.equals("")) {
                try {
                    // The avatar is stored as Base64 text. A decode failure is caught and logged,
                    // and nothing new is loaded into the image view.
                    final byte[] decodedString = Base64.decode(contactImage, Base64.DEFAULT);

                    Glide.with(BaseActivityChat.getActiveContext()).load(decodedString).into(holder.contactImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Default avatar, taken from a bundled drawable.
                Picasso.get().load(R.drawable.contactnew)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(holder.contactImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The contact is stored in the view's tag, so the listener reads the contact the view was
        // last bound to.
        holder.frmContact.setTag(item);
        holder.frmContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);

                ContactObject obj = (ContactObject) v.getTag();

                String contactID = obj.contactID;
                String contactName = obj.contactName;

                displayDialog(contactID, contactName);
            }
        });

            holder.inviteMessage.setTag(item);
            holder.inviteMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    BaseActivityChat.singleClickOnly(view);

                    final ContactObject obj = (ContactObject) view.getTag();

                    String contactID = obj.contactID;
                    String contactName = obj.contactName;

                    displayDialog(contactID, contactName);
                }
            });
    }

    @Override
    public int getItemCount() {
        return contactObjectTemp.size();
    }

    /**
     * Swaps in a new list, such as a filtered one, and redraws every row.
     */
    public void notifyAdapter(final ArrayList<ContactObject> filterList) {
        this.contactObjectTemp = filterList;

        notifyDataSetChanged();
    }

    /**
     * Caches the row's view lookups once per inflated row.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView contactImage;
        private TextView contactName;
        private TextView contactNumber;
        private TextView inviteMessage;
        private FrameLayout frmContact;

        private ViewHolder(final View view) {
            super(view);

            contactImage = view.findViewById(R.id.contactImage_imageView);
            contactName = view.findViewById(R.id.contactName_textView);
            contactNumber = view.findViewById(R.id.contactNumber_textView);
            inviteMessage = view.findViewById(R.id.inviteMessage);
            frmContact = view.findViewById(R.id.frmContact);
        }
    }

    public AlertMessage alertMessage;
    /**
     * Builds the unblock confirmation from the shared alert layout, using the active activity's
     * context. The button roles are swapped. The layout's ok button is labelled No and only
     * dismisses. The cancel button is labelled Yes and performs the unblock.
     */
    public void displayDialog(final String chatID, final String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
        LayoutInflater inflater = BaseActivityChat.getActiveContext().getLayoutInflater();
        // Inflated without a parent because the dialog supplies the container.
        final android.view.View dialogView = inflater.inflate(R.layout.alert_dialog, null);

        dialogView.setBackground(null);
        builder.setView(dialogView);

        final LinearLayout main = (LinearLayout) dialogView.findViewById(R.id.main);
        final TextView header = (TextView) dialogView.findViewById(R.id.tv_header);
        final TextView message = (TextView) dialogView.findViewById(R.id.tv_message);
        final Button ok = (Button) dialogView.findViewById(R.id.btn_ok);
        final Button cancel = (Button) dialogView.findViewById(R.id.btn_cancel);

        main.setBackground(BaseActivityChat.getActiveContext().getResources().getDrawable(R.drawable.rounded_corner_bacground));
        message.setVisibility(View.GONE);
        header.setText("Unblock "+name);
        ok.setTextColor(BaseActivityChat.getActiveContext().getResources().getColor(R.color.colorPrimary));
        ok.setBackground(BaseActivityChat.getActiveContext().getResources().getDrawable(R.drawable.new_alert_no_button));
        ok.setText("No");
        cancel.setTextColor(BaseActivityChat.getActiveContext().getResources().getColor(R.color.white));
        cancel.setBackground(BaseActivityChat.getActiveContext().getResources().getDrawable(R.drawable.new_alert_yes_button));
        cancel.setText("Yes");

        final AlertDialog alertDialog = builder.create();
        // A transparent window lets only the rounded layout background show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local block flag is cleared before BlockUserActivity rebuilds its data, so
                // any read of the store there already sees the contact as unblocked.
                BaseActivityChat.dBContact.updateData(chatID, "block", "0");
                WebSocket.sendFriendModuleMessage(BaseActivityChat.userID, chatID, BaseActivityChat.friendUnBlock);

                BlockUserActivity.setupData();
                BlockUserActivity.setupUIForList();

                // Refreshes the adapter held in BaseActivityChat, which need not be this instance.
                BaseActivityChat.blockContactAdapter.notifyDataSetChanged();
                Toast.makeText(BaseActivityChat.getActiveContext(), name + " has been unblock .", Toast.LENGTH_SHORT).show();

                alertDialog.dismiss();
            }
        });
    }
}
