/*
 * Renders search results in a ListView from the shared static list BaseActivityChat.searchObject.
 * add appends to both that list and the ArrayAdapter's own storage, while getCount and getItem
 * read only the shared list. getView turns items whose ID is "Chat" or "Contact" into section
 * headers and all other items into result rows. Result rows are filtered by the static
 * filterString and get a profile image and a message preview built the same way as in the chat
 * list. Rows are matched against filterString only when drawn, so a new filter takes effect on the
 * next redraw.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAdapter extends ArrayAdapter<SearchObject> implements Filterable {
    /**
     * These view fields are reassigned on every getView call and point at the views of whichever
     * row was bound last; they carry no state between rows.
     */
    private TextView searchMessage,searchName,title;
    private ImageView searchImage;
    private FrameLayout searchContent;
    /**
     * Shared across all instances; while it is empty every result row is shown.
     */
    public static String filterString = "";
    private FrameLayout searchTitle;

    @Override
    public void add(SearchObject object) {
        // Also written to the shared list so that getCount and getItem, which read only that list,
        // see the new item.
        BaseActivityChat.searchObject.add(object);
        super.add(object);
    }

    public SearchAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * Returns the number of items in the Array.
     * @return The size of the array.
     */
    @Override
    public int getCount() {
        // Counts the shared list, so items added to it elsewhere also count, and the
        // ArrayAdapter's own storage is not consulted.
        return BaseActivityChat.searchObject.size();
    }

    /**
     * Gets the item at in the specified position
     * @param index The specified position of the item
     * @return The item at that position
     */
    @Override
    public SearchObject getItem(int index) {
        return BaseActivityChat.searchObject.get(index);
    }

    /**
     * Gets the view of the search result that needs to be shown
     *
     * @param position The indicated position of the result to be shown on the screen
     * @param convertView The view that needs to be returned
     * @param parent The containing ViewGroup
     * @return The View that will be shown
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        // Reuses convertView when the ListView recycles a row; only a fresh row is inflated.
        if (row == null) {
            // Get the layout inflater
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the search row
            row = inflater.inflate(R.layout.searchadapter, parent, false);
        }

        searchImage = (ImageView) row.findViewById(R.id.searchImage);
        searchName = (TextView) row.findViewById(R.id.searchName);
        searchMessage = (TextView) row.findViewById(R.id.searchMessage);
        searchContent = (FrameLayout) row.findViewById(R.id.searchContent);
        searchTitle = (FrameLayout) row.findViewById(R.id.searchTitle);
        title = (TextView) row.findViewById(R.id.title);
        SearchObject messageObjects = getItem(position);
        String ID = messageObjects.chatID;
        String Name = messageObjects.chatName;
        String Message = messageObjects.chatMessage;
        String chatType = messageObjects.chatType;
        String chatNumber = messageObjects.chatNumber;
        String chatTime = messageObjects.chatTime;
        String chatImage = messageObjects.chatImage;
        String chatUnread = messageObjects.chatUnread;
        String chatPrivate = messageObjects.chatPrivate;

        // Header items: the ID text becomes the section title and the content frame is hidden. The
        // match ignores case, so "chat" is also a header.
        if (ID.equalsIgnoreCase("Chat") || ID.equalsIgnoreCase("Contact")) {
            searchContent.setVisibility(View.GONE);
            searchTitle.setVisibility(View.VISIBLE);
            title.setText(ID);
        }
        else {
            // Name.contains already covers startsWith and an exact match, so the extra tests only
            // add a case-insensitive exact match. With filter "an", "Dan" shows, "AN" shows and
            // "Andy" is hidden.
            if(filterString.length()==0 || (Name.contains(filterString) || Name.equalsIgnoreCase(filterString) || Name.startsWith(filterString))){
                searchContent.setVisibility(View.VISIBLE);
                searchTitle.setVisibility(View.GONE);

                if (chatPrivate.equalsIgnoreCase(BaseActivityChat.privateFriends)) {
                    // An image string over 1000 characters is decoded as Base64 image bytes. For
                    // private friends, a shorter string clears the image.
                    if (chatImage.length() > 1000) {
                        byte[] b = Base64.decode(chatImage, Base64.DEFAULT);
                        Glide.with(getContext()).load(b).into(searchImage);
                    } else {
                        Glide.with(getContext()).clear(searchImage);
                        searchImage.setImageDrawable(null);
                    }
                } else {
                    // Outside private friends, a short image string sets the contactnewgroup
                    // background instead of clearing the image.
                    if (chatImage.length() > 1000) {
                        byte[] b = Base64.decode(chatImage, Base64.DEFAULT);
                        Glide.with(getContext()).load(b).into(searchImage);
                    } else {
                        searchImage.setBackgroundResource(R.drawable.contactnewgroup);
                    }
                }

                // Any exception during parsing, such as a missing body, type or status key,
                // replaces the preview with the ID.
                try {
                    if (isJSONValid(Message)) {
                        JSONObject messageObj = new JSONObject(Message);
                        String body = messageObj.getString("body");
                        String messageType = messageObj.getString("type");
                        String messageStatus = messageObj.getString("status");

                        // Same type mapping as the chat list: type 99 shows the escaped body, and
                        // the media types show fixed labels.
                        if(messageType.equalsIgnoreCase("99")){
                            searchMessage.setText(Html.fromHtml("<font color=\"" + "#000000" + "\">" + "" + "</font>"+"<font color=\""+"#27AAE2"+"\">"+TextUtils.htmlEncode(body)+"</font>"));
                        }else if(messageType.equalsIgnoreCase("11")){
                            searchMessage.setText(Html.fromHtml("<font color=\"" + "#000000" + "\">" + "" + "</font>"+"<font color=\""+"#27AAE2"+"\">"+"Sticker"+"</font>"));
                        }else if(messageType.equalsIgnoreCase("1")){
                            searchMessage.setText(Html.fromHtml("<font color=\"" + "#000000" + "\">" + "" + "</font>"+"<font color=\""+"#27AAE2"+"\">"+"Voice Message"+"</font>"));
                        }else if(messageType.equalsIgnoreCase("2")){
                            searchMessage.setText(Html.fromHtml("<font color=\"" + "#000000" + "\">" + "" + "</font>"+"<font color=\""+"#27AAE2"+"\">"+"Shared Image"+"</font>"));
                        }else if(messageType.equalsIgnoreCase("4")){
                            searchMessage.setText(Html.fromHtml("<font color=\"" + "#000000" + "\">" + "" + "</font>"+"<font color=\""+"#27AAE2"+"\">"+"Shared Location"+"</font>"));
                        }else if(messageType.equalsIgnoreCase("5")){
                            searchMessage.setText(Html.fromHtml("<font color=\"" + "#000000" + "\">" + "" + "</font>"+"<font color=\""+"#27AAE2"+"\">"+"Shared Contact" +"</font>"));
                        }else if(messageType.equalsIgnoreCase("6")){
                            // A whole amount gets two zero decimals: body "100" with status "Paid"
                            // shows "100.00 - Paid".
                            if(!body.contains(".")){
                                body = body+".00";
                            }
                            searchMessage.setText(Html.fromHtml("<font color=\"" + "#000000" + "\">" + "" + "</font>" + "<font color=\""+"#FF0000"+"\">" +TextUtils.htmlEncode(body)+"</font>" + "</font>"+"<font color=\""+"#FF0000"+"\">"+" - "+"</font>" + "</font>"+"<font color=\""+"#FF0000"+"\">"+TextUtils.htmlEncode(messageStatus)+"</font>"));
                        }else if(messageType.equalsIgnoreCase("7")){
                            searchMessage.setText(Html.fromHtml("<font color=\"" + "#000000" + "\">" + "" + "</font>"+"<font color=\""+"#27AAE2"+"\">"+"Shared Document"+"</font>"));
                        }else{
                            // Unknown types show the raw body as plain text, without HTML.
                            searchMessage.setText(body);
                        }
                    }else{
                        searchMessage.setText(Html.fromHtml("<font color=\"" + "#000000" + "\">" + "" + "</font>"+"<font color=\""+"#27AAE2"+"\">"+TextUtils.htmlEncode(Message)+"</font>"));

                        // An empty message fails isJSONValid and lands in this branch; the ID is
                        // then shown instead of a blank line.
                        if(Message.length()==0){
                            searchMessage.setText(ID);
                        }
                    }
                } catch (Exception e) {
                    searchMessage.setText(ID);
                }
                searchName.setText(Name);
            }else{
                // Non-matching rows hide both frames but the row is still returned, so it stays in
                // the list with no visible content.
                searchContent.setVisibility(View.GONE);
                searchTitle.setVisibility(View.GONE);
            }
        }
        return row;
    }

    /**
     * True when the string parses as a JSON object or else as a JSON array; an empty string fails
     * both and gives false.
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
