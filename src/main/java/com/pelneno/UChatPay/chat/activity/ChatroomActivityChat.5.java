package com.pelneno.UChatPay.chat.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.provider.ContactsContract;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.ChatroomAdapterNew;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;
import com.pelneno.UChatPay.chat.adapter.CustomListAdpter;
import com.pelneno.UChatPay.chat.adapter.StickerHeaderRecyclerAdapter;
import com.pelneno.UChatPay.chat.adapter.StickerRecyclerAdapter;
import com.pelneno.UChatPay.chat.customWidget.RecyclerItemTouchHelper;
import com.pelneno.UChatPay.chat.fragment.ChatFragment;
import com.pelneno.UChatPay.chat.others.AlertMessage;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.pelneno.UChatPay.upay.utility.Utility;

import java.util.List;

public class ChatroomActivityChat extends BaseActivityChat implements Utility.GetCameraGalleryResponse, Utility.OnDeleteImageListener,
        StickerHeaderRecyclerAdapter.OnStickerHeaderClickListener, StickerRecyclerAdapter.OnStickerClickListener,
        ChatroomAdapterNew.OnChatroomAdapterChangeViewListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener,
        ChatroomAdapterNew.OnChatroomReplyChangeViewListener, ChatroomAdapterNew.OnPlayBackListener,
        ChatroomAdapterNew.onAddContactListener, ChatroomAdapterNew.onBlockContactListener,
        ChatroomAdapterNew.onUnBlockContactListener {

    private Integer[] optionImage;
    private String[] optionName;
    private FrameLayout flAddBlock;
    private LinearLayout ll_emojiView;
    private EditText inputMessage;
    private CustomListAdpter customListAdpter;
    private LayoutInflater inflater;
    private View layout;
    private ListView listOption;
    private AlertDialog.Builder alertBuilder;
    private AlertDialog alertOption;
    private LinearLayout attachmentContact;
    private LinearLayout attachmentDocument;
    private LinearLayout attachmentImage;
    private RelativeLayout attachmentUpay;
    private FrameLayout attachmentLayout;
    private LinearLayout attachmentLocation;
    public static String fromActivity = "";
    private WindowManager.LayoutParams lp;
    private Display display;
    private Point size;
    private int width;
    private ImageView smileyButton;
    public static TextView txt_chatting_status, centerTitle;
    ImageView iv_reply_background;
    public static int leftMsg, rightMsg;

    private boolean unknownContact = false, newContact = false;
    public static String chat_last_date = "";
    boolean flag = true;
    RelativeLayout rl_reply_tab;
    public String mLongitude, mLatitude;


    private void sendLocation() {
        // With no connection, nothing is built, stored or sent; only a toast is shown.
        if (!intenetConnectionOn) {
            showToast(getActiveContext(), intenetConnectionString);
        } else {
            String chatType = locationTypeDownload;
            String chatTime = timeUTC_store_considering_time_diff();
            String messageId = generateUUID();
            // the shared coordinates are the base class's, not this activity's own fields
            String location = BaseActivityChat.mLatitude + "," + BaseActivityChat.mLongitude;
            String messageBody = createBodyMessage("Shared Location", chatType, "", location, "", "", messageId, replymessageID);

            // Broadcast lists skip the local append and database writes here;
            // sendBroadCastMessageLocation records the message and sends a copy to each member.
            if (!pchatPrivate.equals(groupBroadcast)) {
                getDateOfNewMessages(chatTime);
                chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, messageId, messageBody, chatType, chatTime, "", "0"));
                chatroomAdapter.notifyAdapter(chatroomObject);
                cleanSystemGarbage();
                dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, messageId, messageBody, chatType, chatTime, "", "0");

                // The key is read before the summary row is deleted below, so the reinserted row
                // keeps the same encryption key.
                String password = dBChat.getGroupEncryptionKey(pchatID);
                if (pchatPrivate.equals(privateFriends)) {
                    dBChat.deleteRecord(pchatID);
                    dBChat.insertRecord(pchatID, pchatName, messageBody, chatType, pchatNumber, chatTime, pchatImage, "1", password, pchatPrivate);
                } else {
                    dBChat.updateTableValue("message", messageBody, pchatID);
                }
                WebSocket.sendMessage(messageBody, pchatID, messageId, chatType, pchatPrivate);
            } else {
                sendBroadCastMessageLocation("Shared Location", chatTime, chatType, location, messageId, messageBody);
            }
            // The reply target is cleared on both paths only after the body was built with it, so
            // the next message is not sent as a reply.
            replymessageID = "";
            rl_reply_tab.setVisibility(View.GONE);
            iv_reply_background.setVisibility(View.GONE);
        }
    }

    /**
     * The panel and every attachment option inside it are hidden, and flag is set back to true.
     */
    private void hideAttachment() {
        flag = true;
        attachmentLayout.setVisibility(View.GONE);
        attachmentImage.setVisibility(View.GONE);
        attachmentUpay.setVisibility(View.GONE);
        attachmentContact.setVisibility(View.GONE);
        attachmentDocument.setVisibility(View.GONE);
        attachmentLocation.setVisibility(View.GONE);
    }


    private void listOption() {
        inflater    =   (LayoutInflater)   getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        layout      =   inflater.inflate(R.layout.dialog_optionlist,(ViewGroup)findViewById(R.id.custom));
        // The names and icons arrays must stay the same length and order, because the click
        // handler acts on position.
        if(unknownContact){
            optionName      =   new String[]{"Clear Chat", "Save Contact"};
            optionImage     =   new Integer[]{R.drawable.new_clearchat, R.drawable.attachment_contacts};
        }else{
            optionName      =   new String[]{"Clear Chat"};
            optionImage     =   new Integer[]{R.drawable.new_clearchat};

        }
        listOption          =   layout.findViewById(R.id.listOption);

        listOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is always Clear Chat. Position 1 exists only for unknown contacts.
                if(position == 0){
                    alertMessage= AlertMessage.showTwoButtonAlertWithYesNoListener(getActiveContext(), "Are you sure you want to clear chatting messages?", "", "YES", "NO", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertMessage.dismiss();

                            // After the reload, the chat's summary row is rebuilt with a type "99"
                            // Clear Chat body as its last message, and the in-memory list is
                            // emptied.
                            refreshChatRoom();
                            String chatTime=timeUTC_store_considering_time_diff();
                            String chatType="99";
                            String messageId=generateUUID();
                            String messageBody=createBodyMessage("Clear Chat",chatType, "", "", "", "", messageId,"");
                            // Read before deleteRecord so the rebuilt summary row keeps the chat's
                            // encryption key.
                            String password= dBChat.getGroupEncryptionKey(pchatID);
                            dBChat.deleteRecord(pchatID);
                            dBChat.insertRecord(pchatID,pchatName,messageBody, chatType,pchatNumber,chatTime, pchatImage,"1",password,pchatPrivate);

                            showToast(getActiveContext(), "Clear Chat");
                            chatroomObject.clear();
                            chatroomAdapter.notifyAdapter(chatroomObject);

                            cleanSystemGarbage();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertMessage.dismiss();
                        }
                    });

                }else if(position == 1){
                    alertOption.dismiss();
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, pchatID);
                    startActivity(intent);
                    newContact = true;
                }
                // This runs right after either choice, before the clear-chat dialog has been
                // answered.
                chatroomAdapter.notifyAdapter(chatroomObject);
                cleanSystemGarbage();
            }
        });
        customListAdpter    =   new CustomListAdpter(ChatroomActivityChat.this, optionName, optionImage);

        listOption.setAdapter(customListAdpter);

        alertBuilder        =   new AlertDialog.Builder(this);
        alertBuilder.setView(layout);

        alertOption         =   alertBuilder.create();
        alertOption.show();
        lp                  =   new WindowManager.LayoutParams();
        display             =   getWindowManager().getDefaultDisplay();
        size                =   new Point();
        display.getSize(size);
        width               =   size.x;


        // Attributes are copied from the dialog after show(), so only width, height and placement
        // change.
        lp.copyFrom(alertOption.getWindow().getAttributes());

        // The width is half the screen plus 50 px; on a 1080 px wide display that gives 590.
        lp.width            =   width / 2 + 50;

        lp.height           =   WindowManager.LayoutParams.WRAP_CONTENT;

        lp.x                =   Gravity.END;
        lp.gravity          =   Gravity.TOP;

        alertOption.getWindow().setAttributes(lp);



    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the system options menu from appearing; the custom option dialog
        // is shown instead.
        listOption();
        return false;
    }

    @Override
    public void onBackPressed() {

        // Back closes the attachment panel first, then the emoji panel, and leaves the chat only
        // when neither is open.
        hideSoftKeyboard();
        if(attachmentLayout.getVisibility() == View.VISIBLE) {

            hideAttachment();

        } else if(ll_emojiView.getVisibility() == View.VISIBLE){

            ll_emojiView.setVisibility(View.GONE);
            smileyButton.setImageResource(R.drawable.new_chat_smile);

        } else {

            pchatID                     =   "";

            ChatFragment.refreshChat();
            MainActivityChatNew.refreshChatMain();

            // Chats opened from the new-friends screen always return to the chat main screen, with
            // activities above it cleared.
            if (fromActivity.equals("newFriendsActivity")) {

                if(dBChatroom.msgCount(pchatID) == 0)
                    dBContact.deleteRecord(pchatID);

                Intent intent = new Intent(this, MainActivityChatNew.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // Only the front task, get(0), is checked; numActivities counts the activities in
                // that task.
                List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(10);
                int numActivities = taskInfo.get(0).numActivities;
                // this chat is the only screen left in the task, so open a main screen before leaving
                if(numActivities <= 1){

                    Intent intent;
                    if(AppConfig.Companion.isChatComesFirst()) {
                        intent = new Intent(this, MainActivityChatNew.class);
                    } else {
                        intent = new Intent(this, HomeScreenActivityViewNew.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
            finish();
        }


    }

    @Override
    public void onResume() {

        super.onResume();
        chat_last_date="";
        getIntentData();
        refreshChatRoom();
        checkFriendStatus();

        makeChatroomListBottom();


        showLOG("check size ::" + leftMsg + "," + rightMsg);
        // The reply bar stays visible across resume only while a reply target is still set.
        if (replymessageID.equals("")) {
            rl_reply_tab.setVisibility(View.GONE);
            iv_reply_background.setVisibility(View.GONE);
        }

        try {
            samePageNotification = false;
            setActiveContext(this);
            try {
                chatroomAdapter.notifyDataSetChanged();
                chatroomAdapter.notifyAdapter(chatroomObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cleanSystemGarbage();

        } catch (Exception e) {
            e.getMessage();
        }
        // In private chats the status line is hidden when the last message's time converts to
        // empty or the last-seen setting is "2", and shown otherwise. An empty chat leaves its
        // visibility unchanged.
        if (pchatPrivate.equals(privateFriends)) {
            if (chatroomObject.size() > 0) {
                ChatroomObject obj = chatroomObject.get(chatroomObject.size() - 1);
                String date="";
                date=convertDateTimeUTC(chatroomObject.get(chatroomObject.size() - 1).chatTime);

                if(date.equals("")){
                    txt_chatting_status.setVisibility(View.GONE);
                }else if(prefManager.getLastSeen().equals("2")){
                    txt_chatting_status.setVisibility(View.GONE);
                }
                else{
                    txt_chatting_status.setVisibility(View.VISIBLE);
                }
            }

            centerTitle.setText(dBContact.getCorrectNameOfUser(pchatID));
            registerInterest(true);
        } else if (pchatPrivate.equals(groupBroadcast)) {
            centerTitle.setText(pchatName);
        } else if (pchatPrivate.equals(groupFriends)) {
            centerTitle.setText(pchatName);
        }

        try {

            ChatFragment.refreshChat();
            System.gc();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void sendMessage(String messageBody, String time, String chatType, boolean base64, String privacy, String message_id) {
        // Read before the private branch deletes and reinserts the summary row, which carries this
        // key over.
        String password = dBChat.getGroupEncryptionKey(pchatID);
        // the socket gets the body as passed in; the stored copy may be rebuilt from the input field
        String originalBody = messageBody;

        // When base64 is set, the stored body is rebuilt from the trimmed input text, so the input
        // field must still hold the message when this runs.
        if (base64)
            messageBody = createBodyMessage(inputMessage.getText().toString().trim(), chatType, "0", time, "", "", message_id, replymessageID);

        getDateOfNewMessages(time);

        // A first message to a contact opened from the new-friends screen, with no messages either
        // way, puts a senderNotFriendType marker at index 0 and hides the add/block bar. A contact
        // found through "contact" is relabelled as found by "search".
        if (fromActivity.equals("newFriendsActivity")) {
            if (dBContact.checkUser(pchatID) && leftMsg == 0 && rightMsg == 0) {
                if (dBContact.getContactFrom(pchatID).equals("contact"))
                    dBContact.updateData(pchatID, "friend_from", "search");
                chatroomObject.add(0, new ChatroomObject(pchatID, "", "", "", "", senderNotFriendType, "", "", "2"));
                chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, message_id, messageBody, chatType, time, "", "0"));
                if (flAddBlock.getVisibility() == View.VISIBLE) {
                    flAddBlock.setVisibility(View.GONE);
                }
            }
        } else if (privacy.equalsIgnoreCase(privateFriends)) {

            // If the last row is a receiverNotFriendReceiveType notice, it is removed and a
            // notFriendChatType marker is put at the top before the message is appended.
            if (chatroomObject.size() > 0) {
                if (chatroomObject.get(chatroomObject.size() - 1).chatType.equals(receiverNotFriendReceiveType)) {
                    chatroomObject.remove(chatroomObject.size() - 1);
                    chatroomObject.add(0, new ChatroomObject(pchatID, "", "", "", "", notFriendChatType, "", "", "2"));
                    chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, message_id, messageBody, chatType, time, "", "0"));
                } else {

                    chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, message_id, messageBody, chatType, time, "", "0"));
                }

            } else {

                chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, message_id, messageBody, chatType, time, "", "0"));
            }
        } else {
            chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, message_id, messageBody, chatType, time, "", "0"));
        }


        dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, message_id, messageBody, chatType, time, "", "0");


        // Private chats replace their summary row outright with status "1"; groups only update
        // body, status and time in place.
        if (privacy.equals(privateFriends)) {
            dBChat.deleteRecord(pchatID);
            dBChat.insertRecord(pchatID, pchatName, messageBody, chatType, pchatNumber, time, pchatImage, "1", password, privacy);

        } else {
            dBChat.updateMessageBody(pchatID, messageBody, "1", groupFriends, password, time);
        }
        chatroomAdapter.notifyAdapter(chatroomObject);
        makeChatroomListBottom();
        cleanSystemGarbage();

        // The socket always gets the body exactly as the caller passed it, even when base64 has
        // rebuilt the copy kept in the list and database.
        WebSocket.sendMessage(originalBody, pchatID, message_id, chatType, privacy);

    }

    private void sendBroadCastMessage(String messageBody, String time, String chatType, boolean base64, String message_id) {
        messageBody = createBodyMessage(inputMessage.getText().toString().trim(), chatType, "0", time, "", "", message_id, replymessageID);

        // The broadcast thread's own row uses status "2" in the list and both tables, while each
        // member's copy below is stored with "0".
        chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, message_id, messageBody, chatType, time, "", "2"));

        dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, message_id, messageBody, chatType, time, "", "2");
        dBChat.updateMessageBody(pchatID, messageBody, "2", groupBroadcast, "", time);

        String str = dBChat.getGroupName(pchatID);

        // Members come back as one map-like string. Stripping braces, quotes and spaces, then
        // splitting on commas and colons, leaves each member id in temp[0]. For example, {"a": 1,
        // "b": 2} becomes a:1,b:2, giving ids a and b.
        str = dBChat.getGroupMember(pchatID);
        str = str.replace("{", "");
        str = str.replace("}", "");
        str = str.replace("\"", "");
        str = str.replace(" ", "");

        String s[] = str.split(",");

        for (int i = 0; i < s.length; i++) {
            String[] temp = s[i].split(":");
            // The current user is skipped. Every other member gets a new message id and a copy
            // encrypted for that member. The socket gets the encrypted body, and the member's
            // chatroom row gets the body rebuilt from decrypting it again.
            if (!temp[0].equals(userID)) {
                String dec_str = inputMessage.getText().toString().trim();
                String strrr = encryptMessage(temp[0], dec_str);
                String strForDB = decryptMessage(temp[0], strrr);
                String message_id1 = generateUUID();

                String dec_str_body = createBodyMessage(strrr, chatType, "0", time, "", "", message_id1, replymessageID);
                String body = createBodyMessage(strForDB, chatType, "0", time, "", "", message_id1, replymessageID);

                dBChatroom.insertRecord(temp[0], temp[0], phoneNumberID, message_id1, body, chatType, time, "", "0");
                try {
                    WebSocket.updateChatAndChatRoom();
                    makeChatroomListBottom();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                chatroomAdapter.notifyAdapter(chatroomObject);
                makeChatroomListBottom();
                cleanSystemGarbage();
                WebSocket.sendMessage(dec_str_body, temp[0],message_id1, chatType, privateFriends);
            }
        }

    }

    private void sendBroadCastMessageLocation(String messageBody, String time, String chatType, String message, String message_id, String dec_str_body) {


        // The broadcast thread keeps the body already built by sendLocation. Each member below
        // gets a fresh body with its own message id and the same location text.
        chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, message_id, dec_str_body, chatType, time, "", "2"));
        dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, message_id, dec_str_body, chatType, time, "", "1");
        dBChat.updateMessageBody(pchatID, dec_str_body, "2", groupBroadcast, "", time);

        String str = dBChat.getGroupMember(pchatID);
        str=    str.replace("{", "");
            str        =   str.replace("}", "");
            str        =   str.replace("\"", "");
            str        =   str.replace(" ", "");
        String s[] = str.split(",");


        for (int i = 0; i < s.length; i++) {
            String[] temp = s[i].split(":");
            if (!temp[0].equals(userID)) {
                String message_id1 = generateUUID();
                // The location string goes into the same slot sendLocation fills for non-broadcast
                // bodies.
                String body = createBodyMessage(messageBody, chatType, "0", message, "", "", message_id1, replymessageID);




                dBChatroom.insertRecord(temp[0], temp[0], phoneNumberID, message_id1, body, chatType, time, "", "1");
                try {
                    WebSocket.updateChatAndChatRoom();
                    makeChatroomListBottom();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cleanSystemGarbage();
                WebSocket.sendMessage(body, temp[0], message_id1, chatType, privateFriends);
            }
        }
    }
}
