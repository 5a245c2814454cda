package com.pelneno.UChatPay.chat.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.ChatroomAdapterNew;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;
import com.pelneno.UChatPay.chat.adapter.StickerHeaderRecyclerAdapter;
import com.pelneno.UChatPay.chat.adapter.StickerRecyclerAdapter;
import com.pelneno.UChatPay.chat.customWidget.RecyclerItemTouchHelper;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.pelneno.UChatPay.upay.utility.Utility;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatroomActivityChat extends BaseActivityChat
        implements Utility.GetCameraGalleryResponse,
        Utility.OnDeleteImageListener, StickerHeaderRecyclerAdapter.OnStickerHeaderClickListener,
        StickerRecyclerAdapter.OnStickerClickListener, ChatroomAdapterNew.OnChatroomAdapterChangeViewListener,
        RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, ChatroomAdapterNew.OnChatroomReplyChangeViewListener,
        ChatroomAdapterNew.OnPlayBackListener, ChatroomAdapterNew.onAddContactListener, ChatroomAdapterNew.onBlockContactListener,
        ChatroomAdapterNew.onUnBlockContactListener {

    public static RelativeLayout rlBasicContainer;
    public static RelativeLayout rlMultiSelectRow;
    public static RecyclerView rv_chatList;
    public static TextView tvSelectedCount;
    public PrefManager prefManager;

    //for send Typing Status
    public void typingStatus()
    {
        try{
            // Typing and presence updates are sent only for chats that are not broadcasts.
            // isPrivate is true only when the chat type matches privateFriends, ignoring case.
            if(!pchatPrivate.equals(groupBroadcast)){
                JSONObject jsonData = new JSONObject();
                if(pchatPrivate.equalsIgnoreCase(privateFriends)){
                    jsonData.put("isPrivate",true);
                }
                else{
                    jsonData.put("isPrivate",false);
                }
                jsonData.put("ConvoID", pchatID);
                // The status value is the only field that differs between typing (2), stop typing
                // (3) and offline (0).
                jsonData.put("status", 2);
                JSONObject msg = new JSONObject();
                msg.put("code", "1");
                msg.put("type", "m6");
                msg.put("data", jsonData);
                WebSocket.sendWebsocket(msg.toString());
            }

        }catch (Exception e){
        }

    }

    //for send Stop Typing Status
    public void stopTypingStatus()
    {
        try{

            if(!pchatPrivate.equals(groupBroadcast)){
                JSONObject jsonData = new JSONObject();
                if(pchatPrivate.equalsIgnoreCase(privateFriends)){
                    jsonData.put("isPrivate",true);
                }
                else{
                    jsonData.put("isPrivate",false);
                }
                jsonData.put("ConvoID", pchatID);
                jsonData.put("status", 3);
                JSONObject msg = new JSONObject();
                msg.put("code", "1");
                msg.put("type", "m6");
                msg.put("data", jsonData);
                WebSocket.sendWebsocket(msg.toString());
            }

        }catch (Exception e){
        }

    }

    //for send offline Status
    public void offlineStatus()
    {
        try{
            if(!pchatPrivate.equals(groupBroadcast)){
                JSONObject jsonData = new JSONObject();
                if(pchatPrivate.equalsIgnoreCase(privateFriends)){
                    jsonData.put("isPrivate",true);
                }
                else{
                    jsonData.put("isPrivate",false);
                }
                jsonData.put("ConvoID", pchatID);
                jsonData.put("status", 0);
                JSONObject msg = new JSONObject();
                msg.put("code", "1");
                msg.put("type", "m6");
                msg.put("data", jsonData);
                WebSocket.sendWebsocket(msg.toString());
            }

        }catch (Exception e){
        }

    }

    //for video call sender
    public void videoCallSender()
    {
        try{
            // The call screen opens only when both camera and record-audio permissions are already
            // granted. Otherwise a permission request is made and this call returns without
            // starting anything.
            if(ContextCompat.checkSelfPermission(getActiveContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                if(ContextCompat.checkSelfPermission(getActiveContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO},
                            21);
                }else {
                    // The flag is cleared and videoCallSender set before startActivity, so they
                    // are already in place when the call activity starts.
                    VideoCallActivityChat.clearFlag();
                    videoCallSender=true;
                    Intent intent = new Intent(ChatroomActivityChat.this, VideoCallActivityChat.class);
                    intent.putExtra("mobileNumber",pchatID);
                    startActivity(intent);
                }

            }  else {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},
                        123);

            }

        }catch (Exception e){
        }
    }

    public void voiceCallSender()
    {
        try{

                // A voice call needs only record-audio. The request reuses code 21, the same one
                // video calls use for audio.
                if(ContextCompat.checkSelfPermission(getActiveContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO},
                            21);
                }else {
                    VoiceCallActivityChat.clearFlagAudio();
                    videoCallSender=true;
                    Intent intent = new Intent(ChatroomActivityChat.this, VoiceCallActivityChat.class);
                    intent.putExtra("mobileNumber",pchatID);
                    startActivity(intent);
                }

        }catch (Exception e){
        }
    }

    /**
     * Turns a stored "yyyy-MM-dd hh:mm:ss" UTC stamp into a label: "today at" or "yesterday at"
     * plus the time for anything under 48 hours old, else the full date and time. Any parse
     * failure returns an empty string.
     */
    public static String timeDifference(String dateOfMessageHour) {

        Date dt = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormatHour = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        dateFormatHour.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat dateLonge = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat hours = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat dateHour = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
        SimpleDateFormat dayMonthYear = new SimpleDateFormat("dd MMM yyyy");
        dayMonthYear.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateOfToday = dateLonge.format(dt);
        String presentTimeCheck = "";
        try {
             // present date
            presentTimeCheck = timeUTC_store_considering_time_diff();
            Date dateBefore = dateFormatHour.parse(dateOfMessageHour);
            Date dateAfter = dateFormatHour.parse(presentTimeCheck);
            String dateOfToday2 = dayMonthYear.format(dateAfter);
               String dateOfMessage2 = dayMonthYear.format(dateBefore);
            long difference = dateAfter.getTime() - dateBefore.getTime();

            // A message stamped later than the present time is treated as sent just now rather
            // than producing negative counts.
            if (difference < 0) {
                difference = 0;
            }

            long seconds = difference / 1000;
            long minutes = difference / (60 * 1000);
            long hour = difference / (3600 * 1000);
            long days = difference / (24 * 3600 * 1000);

            // All four branches below 48 hours make the same choice: "yesterday" whenever the UTC
            // calendar day differs from now, even a few minutes apart. For example, a message at
            // 23:50 UTC shown at 00:10 UTC is 20 minutes old but reads "yesterday at". A message
            // 50 hours old falls through to the "dd MMM yyyy, hh:mm a" form.
            if (seconds >= 0 && minutes < 1) {
                return  (!dateOfToday2.equals(dateOfMessage2) ? "yesterday at " + hours.format(dateBefore) : "today at " + hours.format(dateBefore));
            } else if (minutes >= 1 && hour < 1) {
                return (!dateOfToday2.equals(dateOfMessage2) ? "yesterday at " + hours.format(dateBefore) : "today at " + hours.format(dateBefore));
            } else if (hour >= 1 && hour < 24) {
                return (!dateOfToday2.toString().equals(dateOfMessage2.toString()) ? "yesterday at " + hours.format(dateBefore) : "today at " + hours.format(dateBefore));
            } else if (hour >= 24 && hour < 48) {
                return (!dateOfToday2.toString().equals(dateOfMessage2.toString()) ? "yesterday at " + hours.format(dateBefore) : "today at " + hours.format(dateBefore));
            } else {
                return dateHour.format(dateBefore);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Returns true once at least one full day (86,400,000 ms) separates the message stamp from
     * now. An unparseable stamp returns false.
     */
    public static boolean timeDifferenceCheck(String dateOfMessage) {

        // date format required
        Date dt = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormatHour = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        dateFormatHour.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Now is formatted and re-parsed with the same pattern, so both values are cut to whole
        // seconds and read the same way before subtracting.
        String now = dateFormatHour.format(dt);

        try {
            Date dateBefore = dateFormatHour.parse(dateOfMessage);
            Date dateAfter = dateFormatHour.parse(now);

            long difference = dateAfter.getTime() - dateBefore.getTime();
            if (difference < 0) {
                difference = 0;
            }
            // 24 * 3600 * 1000 = 86,400,000, which still fits in an int, so the divisor does not
            // overflow.
            long days = difference / (24 * 3600 * 1000);
            if (days >= 1) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void gotoUpayActivityFromChatroom() {
        prefManager = new PrefManager(getActiveContext());
        try {
            // Users without an active wallet and with role id "2" are sent to wallet activation
            // instead of the main screens.
            if (!prefManager.getActiveWallet() && PrefManager.getRoleId().equalsIgnoreCase("2")) {
                startActivity(new Intent(this, UpayWalletActivationActivity.class));
            } else {
                // friendsID is set before the intent starts, so the target screen can read the
                // current chat id.
                BaseActivity.friendsID=pchatID;
                Intent intent = AppConfig.Companion.isChatComesFirst()
                        ? new Intent(this, MainActivityChatNew.class)
                        : new Intent(this, HomeScreenActivityViewNew.class);
                intent.putExtra("coming","from_uchat");
                startActivity(intent);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // for gallery and camera response
    @Override
    public void onImageResponseReceive(String filePath, Bitmap filebitmap, String tag) {
        // The picked image is recompressed as JPEG quality 70 and base64-encoded without line
        // breaks. That encoded copy is used only in per-member broadcast messages.
        Bitmap photo = BaseActivity.compressImage(null,filePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        byte[] b = baos.toByteArray();
        String encodeImage = Base64.encodeToString(b, Base64.NO_WRAP);

        File screenshotsFile = null;

        try {
            File privateScreenshotsFile = new File(filePath);
            String path = Environment.getExternalStorageDirectory().toString();
            File file = new File(path, getActiveContext().getResources().getString(R.string.app_folder_name));
            file.mkdir();
            File subDir = new File(file, "Image");
            subDir.mkdir();
            screenshotsFile = new File(subDir, privateScreenshotsFile.getName().toString());
            // The image is copied into the app folder's "Image" directory only when no file with
            // that name is there yet. The source is then deleted. If the name already exists, the
            // existing copy is reused and the source is kept.
            if (!screenshotsFile.exists()) {
                screenshotsFile.createNewFile();
                ViewImage.copyFile(new File(filePath), screenshotsFile);
                privateScreenshotsFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Normal chats store one message with status "0" and upload once. Broadcasts store the
        // local copy as "2" and then send a separate message, status "1", and upload to each
        // member.
        if(!pchatPrivate.equals(groupBroadcast)) {

            // JSON objects for share image

            String type = imageTypeDownload;
            String time_Stamp = timeUTC_store_considering_time_diff();
            String messageCode = generateUUID();
            String jsonMessage = createBodyMessage("Share Image", type, "", "", "", screenshotsFile.getAbsolutePath(), messageCode, replymessageID);
            getDateOfNewMessages(time_Stamp);

            // For Displaying the image in the layout after selecting from image gallery
            chatroomObject.add(
                    new ChatroomObject(pchatID, pchatNumber, phoneNumberID, messageCode, jsonMessage,
                            type, time_Stamp, "", "0"));  // adding sender message in to Recycler view
            // For storing in table
            dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, messageCode, jsonMessage,
                    type, time_Stamp, "", "0");
            String groupKey = dBChat.getGroupEncryptionKey(pchatID);
            // Private chats replace their chat-list row with the new message and time. Group chats
            // only update the message field of the existing row.
            if (pchatPrivate.equals(privateFriends)) {
                dBChat.deleteRecord(pchatID);
                dBChat.insertRecord(pchatID, pchatName, jsonMessage,
                        type, pchatNumber, time_Stamp, pchatImage, "Sent", groupKey, pchatPrivate);
            } else {
                dBChat.updateTableValue("message", jsonMessage, pchatID);
            }
            chatroomAdapter.notifyAdapter(chatroomObject);
            cleanSystemGarbage();
            String url = urlUpload;
            JSONObject imageDecryptionKey = new JSONObject();
            try {
                // The decryption key JSON maps the chat id to the friend's member key or to the
                // group key. The last argument tells the upload which kind it is.
                if (pchatPrivate.equals(privateFriends)) {
                    imageDecryptionKey.put(pchatID, dBContact.getMemberKey(pchatID));
                    new ImageSendAsyntask().execute(url, userID, userPassword, messageCode, screenshotsFile.getAbsolutePath(), imageDecryptionKey.toString(), "friends");
                } else {
                    imageDecryptionKey.put(pchatID, dBChat.getGroupEncryptionKey(pchatID));
                    new ImageSendAsyntask().execute(url, userID, userPassword, messageCode, screenshotsFile.getAbsolutePath(), imageDecryptionKey.toString(), "groups");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }



        }else{
            // JSON objects for share image

            String type = imageTypeDownload;
            String time_Stamp = timeUTC_store_considering_time_diff();
            String messageCode = generateUUID();
            String jsonMessage = createBodyMessage("Share Image", type, "", "", "", screenshotsFile.getAbsolutePath(), messageCode, replymessageID);
            getDateOfNewMessages(time_Stamp);

            // For Displaying the image in the layout after selecting from image gallery
            chatroomObject.add(
                    new ChatroomObject(pchatID, pchatNumber, phoneNumberID, messageCode, jsonMessage,
                            type, time_Stamp, "", "2"));  // adding sender message in to Recycler view
            // For storing in table
            dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, messageCode, jsonMessage,
                    type, time_Stamp, "", "2");

            dBChat.updateMessageBody(pchatID, jsonMessage, "2", groupBroadcast,"",time_Stamp);//store sender message
            /// get group members and sender Id
            String groupDetails;
            // The member list is stripped of braces, quotes and spaces, then split on commas into
            // "id:value" pairs. For example, {"111":"a", "222":"b"} becomes ["111:a", "222:b"],
            // and the part before the colon is used as the member id.
            String groupMemberId = dBChat.getGroupMember(pchatID);
            groupDetails = groupMemberId;
            groupDetails = groupDetails.replace("{", "");
            groupDetails = groupDetails.replace("}", "");
            groupDetails = groupDetails.replace("\"", "");
            groupDetails = groupDetails.replace(" ", "");
            String[] splitGroupDetails = groupDetails.split(",");
            String shareText = "Share Image";
            for (int i = 0; i < splitGroupDetails.length; i++) {
                // split one by one for single chat message is split one by one and send to each person with sender and groupId(ptoID)
                String[] singleMember = splitGroupDetails[i].split(":");
                // The sender's own entry is skipped so no copy is sent back to this user.
                if(!singleMember[0].equals(userID)) {

                    // JSON objects for share image

                    String messageCode2 = generateUUID();
                    String memberMessage = createBodyMessage(shareText, type, "", encodeImage,"", screenshotsFile.getAbsolutePath(), messageCode2, "");
                    // For storing in table
                    dBChatroom.insertRecord(singleMember[0], singleMember[0], phoneNumberID, messageCode2, memberMessage,
                            type, time_Stamp, "", "1");

                    chatroomAdapter.notifyAdapter(chatroomObject);
                    cleanSystemGarbage();
                    String url = urlUpload;
                    JSONObject imageDecryptionKey = new JSONObject();
                    try {
                        // Each member upload is keyed with that member's own contact key, not the
                        // broadcast's key.
                        imageDecryptionKey.put(singleMember[0], dBContact.getMemberKey(singleMember[0]));
                        new ImageSendAsyntask().execute(url, userID, userPassword, messageCode2, screenshotsFile.getAbsolutePath(), imageDecryptionKey.toString(), "friends");

                    } catch (Exception e) {
                        e.getMessage();

                    }

                }

            }

        }
    }
    //=================================================ChatRoom AdapterListener=========================================================================//

    public static void updateChatroom(int selectedCount) {
        // A positive count shows the multi-select bar with the count. Zero or less restores the
        // normal bar and ends long-press selection mode.
        if (selectedCount > 0) {
            rlMultiSelectRow.setVisibility(View.VISIBLE);
            rlBasicContainer.setVisibility(View.GONE);
            tvSelectedCount.setText(String.valueOf(selectedCount));
        } else {
            rlBasicContainer.setVisibility(View.VISIBLE);
            rlMultiSelectRow.setVisibility(View.GONE);
            chatroomAdapter.isLongPress = false;
        }
    }

    @Override
    public void onChatroomAdapterChangeViewClickListener(Integer integer) {
        // The holder is null when the row is not laid out. The outer catch then ends the call
        // without playing anything.
        RecyclerView.ViewHolder viewHolder = rv_chatList.findViewHolderForAdapterPosition(integer);
        try {
            boolean isSenderMessage;
            ChatroomObject chatroom = chatroomObject.get(integer);
            JSONObject jsonObject = new JSONObject(chatroom.chatMessage);
            String type = jsonObject.getString("type");
            String other = jsonObject.getString("others");
            if (type.equals(voiceTypeDownload)) {
                View parent = (View) viewHolder.itemView.getParent();
                SeekBar mSeek;
                ImageView mPlay;
                // A message counts as sent by this user when chatFrom matches phoneNumberID. Sent
                // voice notes play from the path stored in "others", and received ones resolve
                // through getAudioFile.
                if (chatroom.chatFrom.equalsIgnoreCase(phoneNumberID)) {
                    isSenderMessage = true;
                    mPlay = viewHolder.itemView.findViewById(R.id.rightPlay);
                    mSeek = viewHolder.itemView.findViewById(R.id.rightVoiceBar);
                } else {
                    isSenderMessage = false;
                    mPlay = viewHolder.itemView.findViewById(R.id.leftPlay);
                    mSeek = viewHolder.itemView.findViewById(R.id.leftVoiceBar);
                }
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    File output = null;
                    if (isSenderMessage) {
                        output = new File(other);
                    } else {
                        output = BaseActivityChat.getAudioFile(pchatID, other);
                    }
                    FileInputStream inputStream = null;
                    inputStream = new FileInputStream(output);
                    mediaPlayer.setDataSource(inputStream.getFD());
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.prepare();
                    Handler mHandler = new Handler();
                    // The seek bar range is the clip duration in milliseconds, so progress can be
                    // set directly from the player position.
                    mSeek.setMax(mediaPlayer.getDuration());

                    // The previous player is released before the new one replaces it, so only one
                    // voice note holds a player at a time.
                    chatroomAdapter.mediaPlayer.release();
                    chatroomAdapter.mediaPlayer = mediaPlayer;
                    chatroomAdapter.playVoice(mHandler, mSeek, chatroomAdapter.mediaPlayer, mPlay, integer,
                            viewHolder.itemView, isSenderMessage);

                } catch (Exception e) {
                    e.getMessage();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onChatroomReplyChangeViewClickListener(Integer integer) {
        // Tapping a reply scrolls to the quoted message and records its position before the
        // refresh, so the adapter can mark that row.
        rv_chatList.smoothScrollToPosition(integer);
        positionSwipeData = integer;
        chatroomAdapter.notifyDataSetChanged();
    }

}
