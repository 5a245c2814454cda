/*
 * Fills each chat-list row from a ChatObject: name, avatar, a one-line preview of the last
 * message, its time and an unread badge. getCount, getItem and getView all read the shared static
 * BaseActivityChat.chatObjectTemp. filter rebuilds that list from chatObjectMain and then calls
 * notifyDataSetChanged. The resource id passed to the constructor is the row layout that getView
 * inflates.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat list adapter. Rows are read from the static BaseActivityChat.chatObjectTemp list, which
 * filter rebuilds from chatObjectMain.
 */
public class ChatAdapter extends ArrayAdapter<ChatObject> {
    /**
     * Layout inflated for each new row; it is the same id passed to the ArrayAdapter super
     * constructor.
     */
    private final int layoutResource;

    public ChatAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.layoutResource = textViewResourceId;
    }

    @Override
    public int getCount() {
        // Counts the filtered static list rather than ArrayAdapter's own items, so the list shows
        // exactly what filter last left in chatObjectTemp.
        return BaseActivityChat.chatObjectTemp.size();
    }

    @Override
    public ChatObject getItem(int index) {
        return BaseActivityChat.chatObjectTemp.get(index);
    }

    /**
     * Keeps the chats whose name contains the text, in any case; an empty text keeps them all.
     */
    public void filter(String text) {
        // Both the search and each name are lower-cased, which makes the match case-insensitive;
        // for example "Ab" becomes "ab" and matches a chat named "ABBY".
        String search = text.toLowerCase();
        // The filtered list is cleared and refilled in place rather than replaced, so any code
        // holding chatObjectTemp sees the new contents.
        BaseActivityChat.chatObjectTemp.clear();
        for (ChatObject chatObject : BaseActivityChat.chatObjectMain) {
            // A chat with a null name is kept only when the search is empty.
            if (search.length() == 0 || (chatObject.chatName != null && chatObject.chatName.toLowerCase().contains(search))) {
                BaseActivityChat.chatObjectTemp.add(chatObject);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as it is. Every view below is set on each call (image in all
        // three branches, message, time, and badge visibility in both branches), so nothing from
        // the row's previous chat stays on screen.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResource, parent, false);
        }
        ImageView chatImage = row.findViewById(R.id.chatImage);
        TextView chatName = row.findViewById(R.id.chatName);
        TextView chatMessage = row.findViewById(R.id.chatMessage);
        TextView chatTime = row.findViewById(R.id.chatTime);
        TextView chatUnread = row.findViewById(R.id.chatUnread);

        ChatObject chatObject = getItem(position);
        // Null image and message become empty strings, so the length checks and JSON parsing below
        // need no null checks.
        String image = chatObject.chatImage == null ? "" : chatObject.chatImage;
        String message = chatObject.chatMessage == null ? "" : chatObject.chatMessage;

        chatName.setText(chatObject.chatName);
        // An image string over 1000 characters is Base64 image bytes. Otherwise a friend shows the
        // stored profile picture or the contact placeholder, and a group the group placeholder.
        if (image.length() > 1000) {
            byte[] b = Base64.decode(image, Base64.DEFAULT);
            Glide.with(getContext()).load(b).into(chatImage);
        } else if (chatObject.chatPrivate != null && chatObject.chatPrivate.equalsIgnoreCase(BaseActivityChat.privateFriends)) {
            File profilePicture = BaseActivityChat.getProfilePicture(chatObject.chatID);
            if (profilePicture.exists()) {
                Glide.with(getContext()).load(Uri.fromFile(profilePicture)).error(R.drawable.contactnew).into(chatImage);
            } else {
                Glide.with(getContext()).load(R.drawable.contactnew).into(chatImage);
            }
        } else {
            Glide.with(getContext()).load(R.drawable.contactnewgroup).into(chatImage);
        }

        try {
            // A string that parses as a JSON object is read as a structured message. A JSON array
            // also passes this check, but new JSONObject then throws, and the catch shows the raw
            // text.
            if (isJSONValid(message)) {
                JSONObject messageObj = new JSONObject(message);
                // A missing body, type or status key throws JSONException, so such messages also
                // show their raw text.
                String body = messageObj.getString("body");
                String messageType = messageObj.getString("type");
                String messageStatus = messageObj.getString("status");
                // Some types show a fixed label instead of their body. Where body and status are
                // shown, TextUtils.htmlEncode escapes characters such as < and &, so they display
                // as text and are not read as markup by Html.fromHtml.
                if (messageType.equalsIgnoreCase("99")) {
                    chatMessage.setText(Html.fromHtml("<font color=\"" + "#27AAE2" + "\">" + TextUtils.htmlEncode(body) + "</font>"));
                } else if (messageType.equalsIgnoreCase("11")) {
                    chatMessage.setText(Html.fromHtml("<font color=\"" + "#27AAE2" + "\">" + "Sticker" + "</font>"));
                } else if (messageType.equalsIgnoreCase("1")) {
                    chatMessage.setText(Html.fromHtml("<font color=\"" + "#27AAE2" + "\">" + "Voice Message" + "</font>"));
                } else if (messageType.equalsIgnoreCase("2")) {
                    chatMessage.setText(Html.fromHtml("<font color=\"" + "#27AAE2" + "\">" + "Shared Image" + "</font>"));
                } else if (messageType.equalsIgnoreCase("4")) {
                    chatMessage.setText(Html.fromHtml("<font color=\"" + "#27AAE2" + "\">" + "Shared Location" + "</font>"));
                } else if (messageType.equalsIgnoreCase("5")) {
                    chatMessage.setText(Html.fromHtml("<font color=\"" + "#27AAE2" + "\">" + "Shared Contact" + "</font>"));
                } else if (messageType.equalsIgnoreCase("6")) {
                    // An amount without a decimal point gets ".00" appended: body "50" shows as
                    // "50.00 - " followed by the status, while "5.5" stays "5.5".
                    if (!body.contains(".")) {
                        body = body + ".00";
                    }
                    chatMessage.setText(Html.fromHtml("<font color=\"" + "#FF0000" + "\">" + TextUtils.htmlEncode(body) + " - " + TextUtils.htmlEncode(messageStatus) + "</font>"));
                } else if (messageType.equalsIgnoreCase("7")) {
                    chatMessage.setText(Html.fromHtml("<font color=\"" + "#27AAE2" + "\">" + "Shared Document" + "</font>"));
                } else {
                    // Any other type shows its body as plain text.
                    chatMessage.setText(body);
                }
            } else {
                chatMessage.setText(message);
            }
        } catch (Exception e) {
            chatMessage.setText(message);
        }

        // Messages 24 or more hours old show their date instead of the time.
        String time = chatObject.chatTime == null ? "" : chatObject.chatTime;
        // An empty time skips the conversion and leaves the field blank.
        chatTime.setText(time.length() == 0 ? "" : BaseActivityChat.convertOnlyTimeUTC_considering_time_diff(time, "chatAdapter"));

        String unread = chatObject.chatUnread == null ? "" : chatObject.chatUnread;
        // The badge is hidden both for an empty count and for "0". Any other string, numeric or
        // not, is shown as given.
        if (unread.length() == 0 || unread.equals("0")) {
            chatUnread.setVisibility(View.GONE);
        } else {
            chatUnread.setVisibility(View.VISIBLE);
            chatUnread.setText(unread);
        }
        return row;
    }

    /**
     * Returns true when the string parses as either a JSON object or a JSON array. An empty string
     * fails both and returns false.
     */
    private boolean isJSONValid(String jsonInString) {
        try {
            new JSONObject(jsonInString);
        } catch (JSONException e) {
            try {
                new JSONArray(jsonInString);
            } catch (JSONException ne) {
                return false;
            }
            return true;
        }
        return true;
    }
}
