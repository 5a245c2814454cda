/*
 * Shows a contact list grouped by first letter, lets the user filter it by name or ID, and after a
 * confirmation dialog sends the chosen contact as a message into the chat currently open. Each
 * edit of the search box rebuilds a working list from the full list, groups it by first letter and
 * hands the rows to the adapter; clearing the box restores the full list. A tapped row comes back
 * through onSelectedItemClick, which stores the message, updates the chat tables and in-memory
 * chat list, sends it over the socket and closes the screen. In a broadcast chat, each other group
 * member gets a separate copy.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.Models.MainRecyclerObject;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;
import com.pelneno.UChatPay.chat.adapter.ContactMainRecyclerAdapter;
import com.pelneno.UChatPay.chat.adapter.ContactObject;
import com.pelneno.UChatPay.chat.others.OnContactSelected;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnContactSelected so the adapter, once given this activity as its listener in
 * onCreate, routes row taps to onSelectedItemClick.
 */
public class ShareContact extends BaseActivityChat implements OnContactSelected {

    private View header;
    private FrameLayout headerHeader;
    private TextView centerTitle;
    private ImageView iconleft;
    private ImageView iconRight;
    private ImageView iv_close,iv_back_search;
    private RelativeLayout rl_search_tab;

    private IndexFastScrollRecyclerView listView;
    private ContactMainRecyclerAdapter contactMainRecyclerAdapter;

    private EditText txt_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharecontact);

        setTopColor(this);
        setActiveContext(this);

        headerSetup();
        listView = findViewById(R.id.listView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(linearLayoutManager);
        contactMainRecyclerAdapter=new ContactMainRecyclerAdapter();
        listView.setAdapter(contactMainRecyclerAdapter);
        // Copies the full list into the working list so the screen opens showing every contact
        // before any search is typed.
        setDefaultContactList();
        contactMainRecyclerAdapter.setListener(this);
        listView.setIndexBarTextColor(R.color.alphabertIndexerColor);
        listView.setIndexBarColor(R.color.whiteColor);


    }


    @Override
    protected void onResume() {
        // Registers this activity again as the active context on every return to the foreground,
        // because hideSoftKeyboard reads the focused view through that context.
        setActiveContext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    private void headerSetup(){
        //setting header
        header = findViewById(R.id.header);
        headerHeader = header.findViewById(R.id.header);
        centerTitle = header.findViewById(R.id.centerTitle);
        iconleft = header.findViewById(R.id.leftIcon);
        iconRight = header.findViewById(R.id.rightIcon);
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setImageDrawable(getResources().getDrawable(R.drawable.new_search));
        rl_search_tab = findViewById(R.id.rl_search_tab);
        iv_back_search = findViewById(R.id.iv_back_search);
        iv_close = findViewById(R.id.iv_close);
        txt_search = findViewById(R.id.txt_search);

        centerTitle.setText("Share Contact");
        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                singleClickOnly(view);
                onBackPressed();
            }
        });
        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only reveals the search bar; filtering starts when text is typed into
                // txt_search.
                rl_search_tab.setVisibility(View.VISIBLE);
            }
        });
        iv_back_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged with an empty string, which restores
                // the full list, so closing the bar also undoes any filter.
                rl_search_tab.setVisibility(View.GONE);
                txt_search.setText("");
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the text watcher, so the list returns to every contact while the
                // search bar stays open.
                txt_search.setText("");
            }
        });
        txt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {

                // Runs after every edit, so each keystroke rebuilds the list from the full contact
                // list rather than narrowing the previous result.
                textChangeInEditText(editable.toString());


            }
        });
    }
    private void sortContactList(String text){
        // With an empty full list nothing is rebuilt and the adapter keeps whatever it showed
        // before.
        if(contactInviteMain.size() >0){

            contactInviteTemp.clear();
            for (int i=0; i < contactInviteMain.size(); i++){
                // Case-insensitive substring match on name or ID; for example, "an" matches a
                // contact named "Andy" because "andy" contains "an".
                if(contactInviteMain.get(i).contactName.toLowerCase().contains(text.toLowerCase()) || contactInviteMain.get(i).contactID.toLowerCase().contains(text.toLowerCase())) {
                    contactInviteTemp.add(contactInviteMain.get(i));
                }
            }
            // Passes the typed text along with the search rows so the adapter receives the current
            // query.
            contactMainRecyclerAdapter.updateData(setupForSearch(),text);
            return;
        }

    }
    private void setDefaultContactList(){
        contactInviteTemp.clear();
        contactInviteTemp.addAll(contactInviteMain);
        // Main rows and an empty query go to the adapter, unlike the search path, which uses
        // search rows and the typed text.
        contactMainRecyclerAdapter.updateData(setupForMain(),"");
        return;
    }
    private void textChangeInEditText(String text) {
        // An empty box means no filter, so the full list is restored instead of filtering by "".
        if (text.length() > 0) {
            sortContactList(text.toString());
        }else {
            setDefaultContactList();
        }
    }
    /**
     * Groups the working list by the upper-cased first letter of each name; a HashMap is used, so
     * this method does not fix the order of the letter groups.
     */
    private static Map<String, List<ContactObject>> classNameByAlphabert() {
        HashMap<String, List<ContactObject>> v_data = new HashMap<>();
        List<ContactObject> a_data=new ArrayList<>();
        a_data.addAll(contactInviteTemp);
        for (ContactObject c : a_data) {
            // Requires every contactName to be non-empty; "bob" and "Ben" both give the key "B"
            // and land in the same list.
            String d = String.valueOf(c.contactName.toUpperCase().toString().charAt(0));
            if (v_data.containsKey(d)) {
                List<ContactObject> ch = v_data.get(d);
                ch.add(c);
                v_data.put(d, ch);
            } else {
                List<ContactObject> ch = new ArrayList<>();
                ch.add(c);
                v_data.put(d, ch);
            }
        }
        return v_data;

    }
    /**
     * Adds two rows per letter, of types 0 and 6, that share the same key and contact list;
     * contacts under "A" and "B" therefore give four rows.
     */
    private static List<MainRecyclerObject> setupForMain() {
        List<MainRecyclerObject> s_data=new ArrayList<>();
        for (Map.Entry<String, List<ContactObject>> f : classNameByAlphabert().entrySet()){
            s_data.add(new MainRecyclerObject(0,f.getKey(),f.getValue()));
            s_data.add(new MainRecyclerObject(6,f.getKey(),f.getValue()));
        }
        return s_data;
    }

    /**
     * Adds one row of type 2 per letter, so search results have half as many rows as the main
     * view.
     */
    private List<MainRecyclerObject> setupForSearch() {
        List<MainRecyclerObject> s_data=new ArrayList<>();
        for (Map.Entry<String, List<ContactObject>> f : classNameByAlphabert().entrySet()){
            s_data.add(new MainRecyclerObject(2,f.getKey(),f.getValue()));
        }
        return s_data;
    }

    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if(getActiveContext().getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActiveContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getActiveContext().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onSelectedItemClick(ContactObject contactObject) {
        final String getchatID = contactObject.contactID;
        final String getchatName = contactObject.contactName;
        final String getchatNumber = contactObject.contactNumber;
        final String getchatImage = contactObject.contactImage;

        AlertDialog.Builder builder = new AlertDialog.Builder(ShareContact.this);
        // Back presses and outside taps do not close the dialog; only YES or NO does.
        builder.setCancelable(false);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Do you want to share "+getchatName+" contact?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Non-broadcast chats get a single message to pchatID; broadcast chats fall to the
                // else branch, which sends one copy per member.
                if(!pchatPrivate.equals(groupBroadcast)) {
                    String chatBody = "Share Contact";

                    String chatType = contactTypeDownload;
                    String timeStamp = timeUTC();
                    String messageID = generateUUID();
                    // The plain text "Share Contact" is wrapped with the contact's number, name,
                    // image, the new message ID and any pending reply ID into the final body.
                    chatBody = createBodyMessage(chatBody, chatType, "", getchatNumber, getchatName, getchatImage, messageID, replymessageID);

                    //send message activity
                    dBChatroom.insertRecord(pchatID,pchatID, phoneNumberID, messageID, chatBody, chatType, timeStamp, "", "0");


                    //set the chat list
                    ChatroomActivityChat.getDateOfNewMessages(timeStamp);
                    // Appends the message to the open chat's in-memory list with status "0",
                    // matching the database row just inserted, then redraws it.
                    chatroomObject.add(
                            new ChatroomObject(pchatID, pchatNumber, phoneNumberID, messageID, chatBody, chatType, timeStamp, "", "0")
                    );
                    chatroomAdapter.notifyDataSetChanged();
                    cleanSystemGarbage();
                    //update chat table
                    if (pchatPrivate.equals(privateFriends)) {
                        // A private chat's summary row is replaced by deleting it and inserting it
                        // again with the new body, status "1" and this timestamp; other chat types
                        // update the row in place.
                        dBChat.deleteRecord(pchatID);
                        dBChat.insertRecord(pchatID,
                                pchatName,chatBody,
                                chatType, pchatNumber,
                                timeStamp,pchatImage,"1","",pchatPrivate);

                    } else {
                        dBChat.updateMessageBody(pchatID, chatBody, "1", groupFriends, "", timeStamp);
                    }
                    //update the main activity chat.
                    try {
                        // Refresh failures are only printed, so the message is still sent and the
                        // screen still closes.
                        WebSocket.updateChatAndChatRoom();
                        ChatroomActivityChat.makeChatroomListBottom();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sends once to pchatID with the chat's own type, then returns to the chat
                    // screen.
                    WebSocket.sendMessage(chatBody, pchatID, messageID, chatType, pchatPrivate);
                    // next action back to last activity
                    onBackPressed();

                } else {

                    String chatType = contactTypeDownload;
                    String timeStamp = timeUTC();
                    String messageID = generateUUID();
                    String encKey = "";
                    String msgBody = "Share Contact";
                    msgBody = createBodyMessage(msgBody, chatType, "", getchatNumber, getchatName, getchatImage, messageID, replymessageID);

                    // In the broadcast chat the local copy is stored with status "2", both in
                    // memory and in the chatroom table, instead of "0".
                    chatroomObject.add(
                            new ChatroomObject(pchatID, pchatNumber, phoneNumberID, messageID, msgBody, chatType, timeStamp, "", "2")
                    );
                    //send and update table
                    String status = "2";
                    dBChatroom.insertRecord(pchatID,pchatID, phoneNumberID, messageID, msgBody, chatType, timeStamp, "", status);
                    dBChat.updateMessageBody(pchatID, msgBody, status, groupBroadcast, encKey, timeStamp);
                    //end send insert data
                    String groupMember = dBChat.getGroupMember(pchatID);
                    // Turns the stored member string into "id:value" pairs; for example,
                    // {"u1":"a", "u2":"b"} becomes u1:a,u2:b, which splits into the IDs u1 and u2.
                    groupMember = groupMember.replace("{", "").replace("}", "").replace("\"", "").replace(" ", "");
                    String[] splitMember = groupMember.split(",");
                    String msgBodyTemp;
                    for (int i = 0; i < splitMember.length; i++) {
                        String sMember = splitMember[i];
                        String[] spliteSMember = sMember.split(":"); // [0] = userID
                        // Skips the sender's own ID so the user does not message themselves.
                        if (!spliteSMember[0].equals(userID)) {
                            encKey = dBChat.getGroupEncryptionKey(spliteSMember[0]);
                            // Each member gets a fresh message ID and body, so each copy is
                            // tracked on its own.
                            String newMessageID = generateUUID();
                            msgBodyTemp = createBodyMessage("Share Contact", chatType, "", getchatNumber, getchatName, getchatImage, newMessageID, replymessageID);
                            // The copy is stored under the member's ID with status "0", as if sent
                            // in a one-to-one chat with that member.
                            dBChatroom.insertRecord(spliteSMember[0],spliteSMember[0], phoneNumberID, newMessageID, msgBodyTemp, chatType, timeStamp, "", "0");
                            //update the session activity
                            try {
                                WebSocket.updateChatAndChatRoom();
                                ChatroomActivityChat.makeChatroomListBottom();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            cleanSystemGarbage();
                            // Each copy goes out as a privateFriends message to one member, not as
                            // a group message.
                            WebSocket.sendMessage(msgBodyTemp, spliteSMember[0], newMessageID, chatType, privateFriends);
                        }

                    }
                    onBackPressed();

                }
                // Clears the pending reply ID after either branch so the next message sent does
                // not still carry it.
                replymessageID = "";

            }
        });
        // NO does no work; the button only closes the dialog.
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }
}
