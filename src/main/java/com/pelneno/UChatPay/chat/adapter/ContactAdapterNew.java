/*
 * Feeds a RecyclerView of ContactObject entries and gives RecyclerViewFastScroller the first
 * letter of each name. Each bound row shows the name and contact ID, colours the first
 * case-insensitive match of searchString in both, shows Invite for "Phone" contacts, and decodes a
 * Base64 contactImage into the avatar. Tapping the frmContact frame either hands the contact to
 * the OnContactSelected listener in share mode, or, once BaseActivityChat.checkUserBlockUnblock
 * returns true, opens ChatroomActivityChat for a contact that passes checkFriendRequest or offers
 * to send a friend request over WebSocket.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ChatroomActivityChat;
import com.pelneno.UChatPay.chat.activity.WebSocket;
import com.pelneno.UChatPay.chat.others.OnContactSelected;
import com.pelneno.UChatPay.chat.sectionIndexer.RecyclerViewFastScroller;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ContactAdapterNew extends RecyclerView.Adapter<ContactAdapterNew.ViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter {

    /**
     * Current data set; getItem, getItemCount and the bubble text all index into it, so it is
     * replaced through notifyAdapter or updateData to keep the RecyclerView in step.
     */
    private ArrayList<ContactObject> contactObjectTemp;
    /**
     * Starts empty, which getHighlightedText treats as no highlighting.
     */
    private String searchString="";
    /**
     * When true, a row tap goes to onContactSelected instead of the chat flow; the listener must
     * be set first through setOnContactSelectedListener, because the tap handler calls it
     * directly.
     */
    public boolean isShareContactActivity=false;
    public OnContactSelected onContactSelected;

    public ContactAdapterNew(ArrayList<ContactObject> contactObjects) {
        this.contactObjectTemp = contactObjects;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contactadapter, parent, false);
        return new ViewHolder(view);
    }

    public void setOnContactSelectedListener(OnContactSelected onContactSelected){
        this.onContactSelected=onContactSelected;
    }

    public void isShareContactActivity(boolean isShareContactActivity){
        this.isShareContactActivity=isShareContactActivity;
    }

    public ContactObject getItem(int index) {
        return this.contactObjectTemp.get(index);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ContactObject contactObjectTemp = getItem(position);

        final String getchatID = contactObjectTemp.contactID;
        String conatctName = contactObjectTemp.contactName;
        String contactTtype = contactObjectTemp.contactType;
        String contactNumber = contactObjectTemp.contactNumber;
        String contactImage = contactObjectTemp.contactImage;

        holder.contactName.setText(conatctName);
        // The second text line shows contactID, not contactNumber, and uchatIDLabel is made
        // visible on every bind.
        holder.contactNumber.setText(getchatID);
        holder.uchatIDLabel.setVisibility(View.VISIBLE);

        // These calls overwrite the plain text set above; for example name "Anna Lee" with search
        // "lee" finds the match at index 5 and colours characters 5 to 8.
        getHighlightedText(contactObjectTemp.contactName,  searchString, holder.contactName,holder.itemView.getContext());
        getHighlightedText(getchatID, searchString, holder.contactNumber,holder.itemView.getContext());

        if (contactTtype.equalsIgnoreCase("Phone")) {
            holder.inviteMessage.setVisibility(View.VISIBLE);
            holder.inviteMessage.setText("Invite");
        } else {
            holder.inviteMessage.setVisibility(View.GONE);
        }

        // An empty contactImage loads the bundled contactnew drawable through Picasso in offline
        // mode; any other value is treated as Base64 image bytes for Glide. A Base64 decode error
        // is only logged and starts no load for that row, and a null contactImage throws in equals
        // and is caught by the outer handler.
        try {
            if (!contactImage.equals("")) {

                try {
                    byte[] decodedByte = Base64.decode(contactImage, Base64.DEFAULT);
                    Glide.with(BaseActivityChat.getActiveContext()).load(decodedByte).into(holder.contactImage);

                }catch (Exception e)
                {
                  e.printStackTrace();
                }

            }
            else {
                Picasso.get().load(R.drawable.contactnew).networkPolicy(NetworkPolicy.OFFLINE).into(holder.contactImage);

            }
        }catch (Exception e){
            e.printStackTrace();
        }


        // The bound contact travels on the view's tag, so the listener reads the contact of the
        // row as bound now rather than a captured position.
        holder.frmContact.setTag(contactObjectTemp);
        holder.frmContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BaseActivityChat.singleClickOnly(view);

                ContactObject objectTemp = (ContactObject) view.getTag();
                String getchatID = objectTemp.contactID;
                String conatctName = objectTemp.contactName;
                String conatctNumber = objectTemp.contactNumber;
                String contactTtype = objectTemp.contactType;
                String contactImage = objectTemp.contactImage;

                if (isShareContactActivity){

                    onContactSelected.onSelectedItemClick(objectTemp);

                }else {
                // Nothing happens unless checkUserBlockUnblock returns true for this ID;
                // dBContact.checkFriendRequest then chooses between opening the chat and offering
                // a friend request.
                if (BaseActivityChat.checkUserBlockUnblock(getchatID, BaseActivityChat.getActiveContext(), BaseActivityChat.privateFriends)) {

                    boolean checkStatus = BaseActivityChat.dBContact.checkFriendRequest(getchatID);

                    if (checkStatus) {
                        Intent intent = new Intent(BaseActivityChat.getActiveContext(), ChatroomActivityChat.class);
                        intent.putExtra(BaseActivityChat.uChatID_name, getchatID);
                        intent.putExtra(BaseActivityChat.privateFriends, BaseActivityChat.privateFriends);
                        // If a ChatroomActivityChat is already in the task, the activities above
                        // it are closed and it comes to the top instead of a second copy being
                        // stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        BaseActivityChat.getActiveContext().startActivity(intent);
                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(false);
                        builder.setTitle(R.string.app_name);
                        builder.setMessage("Are you sure you want to send Friend request to " + conatctName + "?");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Sent as a friend-module message from BaseActivityChat.userID to
                                // the tapped ID; nothing is shown to the user afterwards.
                                WebSocket.sendFriendModuleMessage(BaseActivityChat.userID, getchatID, BaseActivityChat.friendRequest);
                            }
                        });

                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        builder.show();
                    }
                }
            }}
        });
    }

    @Override
    public int getItemCount() {
        return contactObjectTemp.size();
    }

    @Override
    public String getTextToShowInBubble(int position) {
        // An empty contactName shows an empty bubble.
        String name = contactObjectTemp.get(position).contactName;
        return name.isEmpty() ? "" : Character.toString(name.charAt(0));
    }


    /**
     * Same effect as updateData: swap the list reference, store the search text, and redraw every
     * row, since no per-item change notifications are sent.
     */
    public void notifyAdapter(ArrayList<ContactObject> contactObjectArrayList,String searchStrings) {

        this.contactObjectTemp = contactObjectArrayList;
        searchString = searchStrings;
        notifyDataSetChanged();
    }


    public void updateData(final ArrayList<ContactObject> dataList,final String searchStrings) {
        this.contactObjectTemp = dataList;
        searchString = searchStrings;
        notifyDataSetChanged();
    }


    /**
     * Looks up each row view once when the holder is created, so onBindViewHolder only sets
     * values.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView contactImage;
        private TextView contactName;
        private TextView contactNumber;
        private TextView inviteMessage;
        private TextView uchatIDLabel;
        private FrameLayout frmContact;

        private ViewHolder(View itemView) {
            super(itemView);
            contactImage = itemView.findViewById(R.id.contactImage);
            contactName = itemView.findViewById(R.id.contactName);
            contactNumber = itemView.findViewById(R.id.contactNumber);
            inviteMessage = itemView.findViewById(R.id.inviteMessage);
            frmContact = itemView.findViewById(R.id.frmContact);
            uchatIDLabel = itemView.findViewById(R.id.uchatIDLabel);
        }
    }



    /**
     * Only the first occurrence is coloured, found by comparing lower-cased copies and then used
     * as offsets into the original text. A query that is not found leaves startPos at -1 and sets
     * plain text, which drops any span from a previous bind.
     */
    private void getHighlightedText(String text, String query, TextView textView,Context context) {
        int startPos = text.toLowerCase().indexOf(query.toLowerCase());
        int endPos = startPos + query.length();

        if (startPos != -1) {
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.highligthText)), startPos, endPos, 0);

            // An empty query reaches here because indexOf of an empty string returns 0, and it
            // gets plain text.
            if (query.equals("")) {
                textView.setText(text);
            } else {

                if (text.toLowerCase().contains(query.toLowerCase())) {
                    textView.setText(spannable);
                } else {
                    textView.setText(text);
                }

            }

        } else {
            textView.setText(text);
        }
    }

}
