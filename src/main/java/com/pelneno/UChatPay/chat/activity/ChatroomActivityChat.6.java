package com.pelneno.UChatPay.chat.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import com.pelneno.UChatPay.chat.adapter.ChatroomAdapterNew;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;
import com.pelneno.UChatPay.chat.adapter.StickerHeaderRecyclerAdapter;
import com.pelneno.UChatPay.chat.adapter.StickerRecyclerAdapter;
import com.pelneno.UChatPay.chat.customWidget.RecyclerItemTouchHelper;
import com.pelneno.UChatPay.chat.fragment.ChatFragment;
import com.pelneno.UChatPay.upay.utility.Utility;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatroomActivityChat extends BaseActivityChat implements Utility.GetCameraGalleryResponse, Utility.OnDeleteImageListener, StickerHeaderRecyclerAdapter.OnStickerHeaderClickListener, StickerRecyclerAdapter.OnStickerClickListener, ChatroomAdapterNew.OnChatroomAdapterChangeViewListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, ChatroomAdapterNew.OnChatroomReplyChangeViewListener, ChatroomAdapterNew.OnPlayBackListener, ChatroomAdapterNew.onAddContactListener, ChatroomAdapterNew.onBlockContactListener,ChatroomAdapterNew.onUnBlockContactListener{

    /**
     * These statics are written by the static refreshChatRoom and shared by every instance of this
     * screen.
     */
    public static Cursor cCursor;
    public static String chat_last_date = "";
    public static int first_unread_msg_pos;
    public static boolean flagGotoListLocation;
    public static String isFriend = "";
    public static int leftMsg;
    public static int rightMsg;
    byte[] audioBytes;

    private void sendBroadCastMessageVoice(String message, String time, String chatType, String uniqueID, String audioDuration, String sent) {
        String body = createBodyMessage(message, chatType, "", "", "" + audioDuration, sent, uniqueID, replymessageID);
        chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, uniqueID, body, chatType, time, "", "2"));
        dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, uniqueID, body, chatType, time, "", "2");
        dBChat.updateMessageBody(pchatID, body, "2", groupBroadcast, "", time);

        // Stripping braces, quotes and spaces turns a JSON-like member map into "id:value" pairs.
        // For example {"a":"x", "b":"y"} becomes ["a:x", "b:y"], and the part before ':' is the
        // member ID.
        String membersObject=dBChat.getGroupMember(pchatID);
        String toSender = message;
        membersObject=membersObject.replace("{","");
        membersObject=membersObject.replace("}","");
        membersObject=membersObject.replace("\"","");
        membersObject=membersObject.replace(" ","");
        String memberInfo[]=membersObject.split(",");

        for(int i=0;i<memberInfo.length;i++) {
            String[] memberID = memberInfo[i].split(":");
            // The sender's own entry is skipped, so every other member gets a separate copy under
            // a fresh UUID.
            if(!memberID[0].equals(userID)) {
                String uniqueID2 = super.generateUUID();
                body = createBodyMessage(toSender, chatType, "", "", "" + audioDuration, sent, uniqueID2, replymessageID);
                dBChatroom.insertRecord(memberID[0], memberID[0], phoneNumberID, uniqueID2, body, chatType, time, "", "0");
                chatroomAdapter.notifyAdapter(chatroomObject);


                cleanSystemGarbage();
                String upload_url = urlUpload;
                String SentMessage= String.valueOf(audioDuration);
                // Turns whole seconds into mm:ss. "60" becomes "01:00", "7" becomes "00:07" and
                // "45" becomes "00:45".
                if("60".equals(SentMessage))
                    SentMessage="01:00";
                else if(SentMessage.length() ==1)
                    SentMessage="00:0"+SentMessage;
                else
                    SentMessage="00:"+SentMessage;


                WebSocket.updateChatAndChatRoom();
                makeChatroomListBottom();
                try{
                    JSONObject keys = new JSONObject();
                    // Each upload carries only the one recipient's key, mapped by that member's
                    // ID.
                    keys.put(memberID[0], dBContact.getMemberKey(memberID[0]));
                    new AudioSendAsyntaskBroadCast().execute(upload_url, userID, userPassword,uniqueID2, audioBytes.toString(), keys.toString(), "friends", SentMessage);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        }
    }
    private void sendBroadCastMessageSticker(String message, String time, String chatType, boolean senderGroup, String stickerType) {

        String body=createBodyMessage(message, stickerTypeDownload, "", "", "", "", stickerType, replymessageID);
        chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, stickerType, body, chatType, time, "", "2"));
        dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, stickerType, body, chatType, time, "", "1");
        dBChat.updateMessageBody(pchatID, body, "2", groupBroadcast, "", time);

        String membersObject=dBChat.getGroupMember(pchatID);
        membersObject = membersObject.replace("{", "");
        membersObject = membersObject.replace("}", "");
        membersObject = membersObject.replace("\"", "");
        membersObject = membersObject.replace(" ", "");
        String memberInfo[] = membersObject.split(",");

        for (int i = 0; i < memberInfo.length; i++) {
            String[] memberID = memberInfo[i].split(":");
            if (!memberID[0].equals(userID)) {
                String uniqueID = super.generateUUID();
                String message1=createBodyMessage(message, stickerTypeDownload, "0", "", "", "", uniqueID, replymessageID);
                dBChatroom.insertRecord(memberID[0], memberID[0], phoneNumberID, uniqueID, message1, chatType, time, "", "1");
                // A failure to refresh or scroll the list is caught so that the sticker is still
                // sent to this member.
                try {
                    WebSocket.updateChatAndChatRoom();
                    makeChatroomListBottom();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stickers go straight over the socket, one message per member. Voice notes are
                // uploaded through an async task instead.
                WebSocket.sendMessage(message1, memberID[0], uniqueID, chatType, privateFriends);

            }


        }
    }
    /**
     * When this equals "newFriendsActivity", refreshChatRoom adds no not-friend banner.
     */
    public static String fromActivity="";



    /**
     * Rebuilds the shared chatroomObject list for pchatID from the database. Besides messages, it
     * adds the encryption row, day separators, an unread marker and, for non-friend private chats,
     * a friend/block banner.
     */
    public static void refreshChatRoom() {
        chat_last_date = "";
        isFriend = "";
        Boolean block_status=false;
        leftMsg = 0;
        rightMsg = 0;
        if (dBContact.checkFriend(pchatID)) {
            isFriend = "1";
        }
        else {
            isFriend = "0";
        }
        try {
            try {
                flagGotoListLocation = false;
                cCursor = dBChatroom.getAllRecord(pchatID);
                // Returning here leaves the list with its previous contents. The outer finally
                // still calls databaseClose.
                if (cCursor == null) {
                    return;
                }

                chatroomObject.clear();
                // The encryption notice always occupies index 0. Real rows therefore start at
                // index 1 or later, which is why a first_unread_msg_pos of 0 means no unread
                // message was found.
                chatroomObject.add(new ChatroomObject(messageEncryptionTypeDownload, messageEncryptionTypeDownload, messageEncryptionTypeDownload, "", messageEncryptionTypeDownloadMessage, messageEncryptionTypeDownload, "", "", "2"));
                try {
                    if (cCursor.moveToFirst()) {
                        do {
                            try {
                                String chatID = cCursor.getString(cCursor.getColumnIndex("chat_id"));
                                String chatNumber = cCursor.getString(cCursor.getColumnIndex("name"));
                                String chatFrom = cCursor.getString(cCursor.getColumnIndex("messagefrom"));
                                String chatMessageID = cCursor.getString(cCursor.getColumnIndex("message_id"));
                                String chatMessage = cCursor.getString(cCursor.getColumnIndex("message"));
                                String chatType = cCursor.getString(cCursor.getColumnIndex("type"));
                                String chatTime = cCursor.getString(cCursor.getColumnIndex("time"));
                                String chatImage = cCursor.getString(cCursor.getColumnIndex("image"));
                                String chatStatus = cCursor.getString(cCursor.getColumnIndex("status"));
                                String GroupOperationBy = cCursor.getString(cCursor.getColumnIndex("group_operation_by"));
                                String GroupOperationToWhom = cCursor.getString(cCursor.getColumnIndex("group_operation_to_whom"));

                                // These counts choose which banner is used below. Rows that later
                                // fail in the date parse have already been counted.
                                if (chatFrom.equalsIgnoreCase(phoneNumberID))
                                    rightMsg++;
                                else
                                    leftMsg++;
                                // Only set while still 0, and this method never resets it, so a
                                // value left from an earlier call is kept. It takes the current
                                // list size before any date row is added, so it may point at that
                                // day's date separator instead of the message.
                                if(!chatFrom.equalsIgnoreCase(phoneNumberID) && first_unread_msg_pos==0 ){
                                    if(chatStatus.equalsIgnoreCase("1")){
                                        first_unread_msg_pos=chatroomObject.size();
                                    }
                                }
                                // The parse result is discarded. A malformed time throws here, and
                                // the catch below drops the whole row before it is counted or
                                // added.
                                DateFormat hh_mm_aa=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                hh_mm_aa.setTimeZone(TimeZone.getTimeZone("UTC"));
                                hh_mm_aa.parse(chatTime);
                                DateFormat format =new SimpleDateFormat("dd-MMM-yy");

                                // A separator row is added whenever the day changes between
                                // consecutive messages. It reads "Today" when the day matches the
                                // current date formatted the same way, dd-MMM-yy.
                                String chatDate = convertOnlyDateUTC_considering_time_diff(chatTime);
                                if (!chat_last_date.equalsIgnoreCase(chatDate)) {
                                    DateFormat f = new SimpleDateFormat("dd-MMM-yy");
                                    String d = f.format(Calendar.getInstance().getTimeInMillis());
                                    String dateLabel = chatDate;
                                    if(chatDate.equalsIgnoreCase(d))
                                    {
                                        dateLabel="Today";
                                    }
                                    chatroomObject.add(new ChatroomObject(dateTypeInChat, dateTypeInChat, dateTypeInChat, "", dateLabel, dateTypeInChat, "", "", "2"));
                                    chat_last_date = chatDate;
                                }

                                String chatFromFromContact = "";
                                if (dBContact.checkUser(chatFrom)) {

                                    chatFromFromContact = dBContact.getCorrectNameOfUser(chatFrom);
                                    chatFrom = chatFromFromContact;

                                } else {
                                    chatFromFromContact = chatFrom;
                                }



                                boolean checkString1=chatType.equalsIgnoreCase(NewGroupCreated);

                                // For group-created and member-added system rows, the actor's
                                // display name is prefixed to the stored text.
                                if (checkString1){
                                    chatMessage = chatFromFromContact + " " + chatMessage;
                                } else if (chatType.equalsIgnoreCase(MemberAddedToGroup)){
                                    chatMessage = chatFromFromContact + " " + chatMessage;
                                }

                                chatroomObject.add(new ChatroomObject(chatID, chatNumber, chatFromFromContact, chatMessageID, chatMessage, chatType, chatTime, chatImage, chatStatus,GroupOperationBy, GroupOperationToWhom));
                                if (pchatPrivate.toString().equals(privateFriends)) {
                                    if (!(chatFrom.equalsIgnoreCase(phoneNumberID))) {
                                        if (!flagGotoListLocation) {
                                            if (chatStatus.equals("1")) {
                                                flagGotoListLocation = true;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.getMessage();

                            }
                        } while (cCursor.moveToNext());
                    }
                } finally {
                    if (cCursor != null) {
                        cCursor.close();
                    }
                }

                if(first_unread_msg_pos!=0) {
                    String unreadMessageID;
                    // A date separator has an empty message ID. In that case the first unread
                    // message is the next row, and its ID is used for the count.
                    if (!chatroomObject.get(first_unread_msg_pos).chatMessageID.equals("")) {
                        unreadMessageID = chatroomObject.get(first_unread_msg_pos).chatMessageID;
                    } else {
                        unreadMessageID = chatroomObject.get(first_unread_msg_pos + 1).chatMessageID;
                    }
                    String counter = String.valueOf(dBChatroom.countUnreadMessageForChatRoom(pchatID, unreadMessageID));
                    // Inserted at the saved position, so the marker sits directly above the first
                    // unread message or its date separator. Its status is "-1".
                    chatroomObject.add(first_unread_msg_pos, new ChatroomObject(unreadTypeInChat, unreadTypeInChat, unreadTypeInChat, "", counter + " UNREAD MESSAGES", unreadTypeInChat, "", "", "-1"));

                }

                if (pchatPrivate.toString().equals(privateFriends)) {
                    if(isFriend.equals("0")){
                        showLOG("is not friend");



                        if (chatroomObject.size() > 0) {


                            // Only outgoing messages: a top banner is added unless one already
                            // heads the list. Contacts that came from "search" get the sender
                            // banner; others get the not-friend banner with the current block
                            // status.
                            if (rightMsg > 0 && leftMsg == 0) {
                                if(!chatroomObject.get(0).chatType.equalsIgnoreCase(notFriendChatType) && !chatroomObject.get(0).chatType.equalsIgnoreCase(senderNotFriendType)){
                                    String from = dBContact.getContactFrom(pchatID);
                                    if (from.equals("search")) {

                                        chatroomObject.add(0,new ChatroomObject(pchatID, senderNotFriendType, senderNotFriendType, "", " ", senderNotFriendType, "", "", "2"));
                                    }
                                    else{

                                        // contact related code
                                        if (dBContact.checkBlockStatus(pchatID)) {
                                            block_status = true;
                                            chatroomObject.add(0, new ChatroomObject(pchatID, "", "", "", " ", notFriendChatType, "", "", "2",block_status));
                                        } else {
                                            chatroomObject.add(0, new ChatroomObject(pchatID, "", "", "", " ", notFriendChatType, "", "", "2",block_status));
                                        }

                                    }

                                }

                            }
                            else if (leftMsg > 0 && rightMsg > 0) {

                                // Index 0 holds the encryption row and index 1 the first date
                                // separator, so index 2 is normally the oldest message. Its sender
                                // decides which banner goes on top. That sender is already
                                // replaced by the contact name.
                                if (!((chatroomObject.get(chatroomObject.size()-1).chatType).equalsIgnoreCase(receiverNotFriendBlockType))  && !chatroomObject.get(0).chatType.equalsIgnoreCase(senderNotFriendType) && !chatroomObject.get(0).chatType.equalsIgnoreCase(notFriendChatType) && !chatroomObject.get(2).chatFrom.equalsIgnoreCase("")) {

                                    if ((chatroomObject.get(2).chatFrom).equalsIgnoreCase(phoneNumberID)) {

                                        chatroomObject.add(0,new ChatroomObject(pchatID, senderNotFriendType, senderNotFriendType, "", " ", senderNotFriendType, "", "", "2"));
                                    }
                                    else{

                                        // contact related code
                                        if (dBContact.checkBlockStatus(pchatID)) {
                                            block_status = true;
                                            chatroomObject.add(0, new ChatroomObject(pchatID, "", "", "", " ", notFriendChatType, "", "", "2",block_status));
                                        } else {
                                            chatroomObject.add(0, new ChatroomObject(pchatID, "", "", "", " ", notFriendChatType, "", "", "2",block_status));
                                        }

                                    }

                                }
                            }
                            else if (leftMsg > 0 && rightMsg == 0) {
                                // Only incoming messages: the receive banner is appended at the
                                // end unless it is already the last row.
                                if(!(chatroomObject.get(chatroomObject.size() - 1).chatType).equalsIgnoreCase(receiverNotFriendReceiveType)){
                                    // contact related code
                                    if (dBContact.checkBlockStatus(pchatID)) {
                                        block_status = true;
                                        chatroomObject.add(chatroomObject.size(), new ChatroomObject(pchatID, "", "", "", " ", receiverNotFriendReceiveType, "", "", "2",block_status));
                                    } else {
                                        chatroomObject.add(chatroomObject.size(), new ChatroomObject(pchatID, "", "", "", " ", receiverNotFriendReceiveType, "", "", "2",block_status));
                                    }

                                }


                            }else if (leftMsg == 0 && rightMsg == 0) {
                                showLOG("here here");

                                if(!fromActivity.equals("newFriendsActivity")) {
                                    String from = dBContact.getContactFrom(pchatID);

                                    if (from.equals("contact")) {
                                        // contact related code
                                        if (dBContact.checkBlockStatus(pchatID)) {
                                            block_status = true;
                                            chatroomObject.add(0, new ChatroomObject(pchatID, "", "", "", " ", notFriendChatType, "", "", "2",block_status));
                                        } else {
                                            chatroomObject.add(0, new ChatroomObject(pchatID, "", "", "", " ", notFriendChatType, "", "", "2",block_status));
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            if (!fromActivity.equals("newFriendsActivity")) {
                                chatroomObject.add(0, new ChatroomObject(pchatID, "", "", "", " ", notFriendChatType, "", "", "2"));
                            } else {
                                showLOG("Friend error");
                            }
                        }
                    }else {
                        showLOG("is friend");
                    }




                }

                // A failure while notifying the adapter or refreshing the chat list does not stop
                // cleanup.
                try {
                    chatroomAdapter.notifyAdapter(chatroomObject);
                    dBChat.updateStatus(pchatID, "2");
                    ChatFragment.refreshChat();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cleanSystemGarbage();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            // This runs on every exit, including the early return on a null cursor.
            dBChatroom.databaseClose(cCursor);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 20 needs both fine and coarse location. A denial, or either one still missing,
        // leaves the screen.
        if (requestCode == 20) {
            // Only the first result is checked. An empty array, as when the request is cancelled,
            // counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    showToast(this, "Permission is Denied");
                    onBackPressed();
                    return;
                }
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    showToast(this, "Permission is Denied");
                    onBackPressed();
                    return;
                }

            } else {
                showToast(this, "Permission is Denied");
                onBackPressed();
            }
        }
        // Request 20 also reaches this check. The toast shows only when write storage, read
        // storage and record audio are all still missing.
        if (requestCode == 20 || requestCode == 21) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            showToast(this, "Permission is Denied");


                            return;
                        }

                    }

            }
        }

        // Request 100 opens the video chooser once the first permission is granted.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showVideoChooserDialog();
            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }



}
