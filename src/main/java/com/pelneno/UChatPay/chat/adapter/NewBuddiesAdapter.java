/*
 * Binds a list of chat summaries into RecyclerView rows, each showing a display name, a one-line
 * preview of the last message and a formatted time. onCreateViewHolder inflates a row and
 * ViewHolder caches its views. onBindViewHolder hands the item at the position to setData, which
 * parses the message, picks the name and fills the views. Row taps go through the ViewHolder to
 * the ItemListener set with setClickListener, together with the position and the Activity given to
 * the constructor. The item list is held by reference, so changes to it show only after the
 * adapter is notified.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBuddiesAdapter extends RecyclerView.Adapter<NewBuddiesAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so it
     * must not be null.
     */
    private List<ChatObject> mItems;
    /**
     * Stays null until setClickListener is called; taps are ignored while it is null.
     */
    private ItemListener mListener;
    /**
     * Passed back unchanged to the listener on every tap.
     */
    private Activity mActivity;

    public NewBuddiesAdapter(List<ChatObject> items, Activity activity) {
        this.mItems = items;
        this.mActivity = activity;
    }

    @Override
    public NewBuddiesAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the layout params of the row are resolved against it.
        View view = inflater.inflate(R.layout.new_buddies_list_item, parent, false);
        return new NewBuddiesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NewBuddiesAdapter.ViewHolder holder, int position) {
        holder.setData(mItems.get(position));
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Non-static so onClick can reach the adapter's listener and Activity; the item field keeps
     * the last ChatObject bound to this row.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView chatName;
        TextView chatMessage;
        TextView chatTime;
        CircleImageView profile_pic;
        ChatObject item;

        ViewHolder(View itemView) {
            super(itemView);
            chatName = (TextView) itemView.findViewById(R.id.txt_buddies_title);
            chatMessage = (TextView) itemView.findViewById(R.id.buddies_distance);
            chatTime = (TextView) itemView.findViewById(R.id.buddies_timestamp);
            profile_pic = (CircleImageView) itemView.findViewById(R.id.profile_pic);
            // One listener per holder, set once here, so rebinding a recycled row needs no new
            // listener.
            itemView.setOnClickListener(this);

        }

        /**
         * Message is either a JSON object with body, type and status keys or plain text. The JSON
         * case picks a preview by type, and the plain case shows the text escaped. A
         * JSONException, such as a missing key, ends the method in the empty catch, so the name
         * and time views keep whatever the recycled row last showed.
         */
        void setData(ChatObject item) {
            this.item = item;
            String ID = item.chatID;
            String Name = item.chatName;
            String Message = item.chatMessage;
            String chatType = item.chatType;
            String chatNumber = item.chatNumber;
            String chatTime = item.chatTime;
            String chatImage = item.chatImage;
            String chatUnread = item.chatUnread;
            String chatPrivate = item.chatPrivate;
            try {
                // Plain text, including an empty string, which isJSONValid rejects, goes to the
                // else branch below. An array passes the check but then makes the JSONObject
                // constructor throw into the catch.
                if (isJSONValid(Message)) {
                    JSONObject messageObj = new JSONObject(Message);
                    String body = messageObj.getString("body");
                    String messageType = messageObj.getString("type");
                    String messageStatus = messageObj.getString("status");

                    // Type 99 shows the body itself, HTML-escaped so markup inside a message is
                    // shown as text rather than parsed. The other listed types show fixed labels
                    // instead of the body.
                    if (messageType.equalsIgnoreCase("99")) {
                        chatMessage.setText(Html.fromHtml("<font color=\"" + "#000000" + "\">" + "" + "</font>" + "<font color=\"" + "#27AAE2" + "\">" + TextUtils.htmlEncode(body) + "</font>"));
                    } else if (messageType.equalsIgnoreCase("11")) {
                        chatMessage.setText(Html.fromHtml("<font color=\"" + "#000000" + "\">" + "" + "</font>" + "<font color=\"" + "#27AAE2" + "\">" + "Sticker" + "</font>"));
                    } else if (messageType.equalsIgnoreCase("1")) {
                        chatMessage.setText(Html.fromHtml("<font color=\"" + "#000000" + "\">" + "" + "</font>" + "<font color=\"" + "#27AAE2" + "\">" + "Voice Message" + "</font>"));
                    } else if (messageType.equalsIgnoreCase("2")) {
                        chatMessage.setText(Html.fromHtml("<font color=\"" + "#000000" + "\">" + "" + "</font>" + "<font color=\"" + "#27AAE2" + "\">" + "Shared Image" + "</font>"));
                    } else if (messageType.equalsIgnoreCase("4")) {
                        chatMessage.setText(Html.fromHtml("<font color=\"" + "#000000" + "\">" + "" + "</font>" + "<font color=\"" + "#27AAE2" + "\">" + "Shared Location" + "</font>"));
                    } else if (messageType.equalsIgnoreCase("5")) {
                        chatMessage.setText(Html.fromHtml("<font color=\"" + "#000000" + "\">" + "" + "</font>" + "<font color=\"" + "#27AAE2" + "\">" + "Shared Contact" + "</font>"));
                    } else if (messageType.equalsIgnoreCase("6")) {
                        // A body with no decimal point gets two zero decimals: body "25" with
                        // status "Paid" displays as "25.00 - Paid", while "25.5" stays as it is.
                        if(!body.contains(".")){
                            body = body+".00";
                        }
                        chatMessage.setText(Html.fromHtml("<font color=\"" + "#000000" + "\">" + "" + "</font>" + "<font color=\"" + "#FF0000" + "\">" + TextUtils.htmlEncode(body) + "</font>" + "</font>" + "<font color=\"" + "#FF0000" + "\">" + " - " + "</font>" + "</font>" + "<font color=\"" + "#FF0000" + "\">" + TextUtils.htmlEncode(messageStatus) + "</font>"));
                    } else if (messageType.equalsIgnoreCase("7")) {
                        chatMessage.setText(Html.fromHtml("<font color=\"" + "#000000" + "\">" + "" + "</font>" + "<font color=\"" + "#27AAE2" + "\">" + "Shared Document" + "</font>"));
                    }else {
                        // Unknown types show the raw body as plain text, without HTML.
                        chatMessage.setText(body);
                    }
                } else {
                    chatMessage.setText(Html.fromHtml("<font color=\"" + "#000000" + "\">" + "" + "</font>" + "<font color=\"" + "#27AAE2" + "\">" + TextUtils.htmlEncode(Message) + "</font>"));
                }

                String finalName = "";

                // For private friends a locally saved contact name wins over the chat's own name;
                // a null or empty lookup result falls back to Name.
                if (chatPrivate.equalsIgnoreCase(BaseActivityChat.privateFriends)) {
                    String editContactTrue = BaseActivityChat.dBContact.getContactName(ID);
                    if(editContactTrue!=null && editContactTrue.length()>0){
                        finalName = editContactTrue;
                    }else{
                        finalName = Name;
                    }
                } else {
                    finalName = Name;
                }

                // Checked after the contact lookup so the fixed transaction-history name overrides
                // any saved contact name.
                if (ID.equals(BaseActivityChat.TrasactionHistory)) {
                    finalName = BaseActivityChat.TrasactionHistoryName;
                }

                chatName.setText(finalName);

                this.chatTime.setText(com.pelneno.UChatPay.chat.activity.BaseActivityChat.convertTimeTOAMPM(chatTime));
            } catch (JSONException e) {

            }
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row is being
                // removed or the data changed before layout; the listener receives it as it is.
                mListener.onClick(v, getAdapterPosition(), mActivity);
            }
        }
    }

    public interface ItemListener {
        void onClick(View v, int pos, Activity mActivity);
    }

    public void setClickListener(ItemListener itemListener) {
        this.mListener = itemListener;
    }


    /**
     * Returns true when the string parses as a JSON object or, failing that, as a JSON array, and
     * false when both fail. An empty string fails both.
     */
    private boolean isJSONValid(String jsonInString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonInString);
        } catch (JSONException e) {
            try {
                JSONArray jsonArray = new JSONArray(jsonInString);
            } catch (JSONException ne) {
                return false;
            }
            return true;
        }
        return true;
    }
}
