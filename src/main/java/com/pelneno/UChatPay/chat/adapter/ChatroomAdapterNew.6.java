package com.pelneno.UChatPay.chat.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.ViewHolders.ChatroomViewHolder;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ChatroomActivityChat;
import com.pelneno.UChatPay.chat.activity.WebSocket;
import com.stfalcon.frescoimageviewer.ImageViewer;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import org.json.JSONObject;

// This excerpt covers the chat list adapter's message actions: deleting messages,
// playing and tracking voice notes, highlighting search text, and opening the
// full-screen image viewer, along with the listener interfaces they call.
public class ChatroomAdapterNew extends RecyclerView.Adapter<ChatroomViewHolder> {

    // Positions of voice notes whose playback was paused
    public ArrayList<Integer> pausedAudioPosition = new ArrayList<>();

    public boolean isPreviousAudioPlay = false;
    public int previousPosition = -1;
    public boolean previousSide = false;
    onAddContactListener onAddContactListener;
    onBlockContactListener onBlockContactListener;
    onUnBlockContactListener onUnBlockContactListener;
    public ArrayList<ChatroomObject> selectedItem = new ArrayList<>();
    private ArrayList<ChatroomObject> chatroomObjects;
    private Context c;
    /**
     * The dialog cannot be cancelled and is left only through YES or NO. YES deletes the message
     * on this device only, and nothing is sent over the WebSocket.
     */
    public void deleteMessage(final String messageID) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(BaseActivityChat.getActiveContext());

        dialog.setCancelable(false);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(R.string.deletethismesage);

        dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

deleteMsgFromChatRoomAndChatTable(messageID,
        "me_only");
            }
        });

        dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Marks the message deleted locally, then sends status "3" for it over the WebSocket. The
     * first argument is true when the open chat is the private-friends one.
     */
    public void deleteMessageFromEveryOne(String name, final String getchatID, final String messageID, final String status) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(BaseActivityChat.getActiveContext());

        dialog.setCancelable(false);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(R.string.deletethismesage);

        dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

deleteMsgFromChatRoomAndChatTable(messageID,
        "everyone");
                WebSocket.MessageStatuschanged(BaseActivityChat.pchatPrivate.equals(BaseActivityChat.privateFriends), getchatID, messageID, "3");
notifyDataSetChanged();

            }
        });
        dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }


    //me_only or everyone
    private void deleteMsgFromChatRoomAndChatTable(String messageID, String deleteType) {

String deleteText = "";

        if (deleteType.equalsIgnoreCase("me_only")){
            deleteText = "You deleted this message.";
        } else if (deleteType.equalsIgnoreCase("everyone")) {
            deleteText = "This message was deleted.";
        }
        // Replaces the stored body with a sender-delete body carrying the notice text. Any
        // deleteType other than the two above leaves that text empty.
        BaseActivityChat.dBChatroom.updateMessageDelete(BaseActivityChat.createSenderDeleteMessageBody
                (deleteText)                , messageID);

        // The chat_id of the message row is looked up so the matching chat list entry is refreshed
        // too.
        BaseActivityChat.updateChatMessageNew(BaseActivityChat.dBChatroom.getKeyValue("message_id", "chat_id", messageID));
        notifyDataSetChanged();

    }

    /**
     * Rebuilds the shared message list from the database for the open chat, reattaches the adapter
     * and redraws it, then sets the chat's status to "2".
     */
    public void refreshAllChat() {
        BaseActivityChat.chatroomObject.clear();

        ChatroomActivityChat.rv_chatList.setAdapter(BaseActivityChat.chatroomAdapter);
        ChatroomActivityChat.cCursor = BaseActivityChat.dBChatroom.getAllRecord(BaseActivityChat.pchatID);
        ChatroomActivityChat.cCursor.moveToFirst();
        if (ChatroomActivityChat.cCursor.moveToFirst()) {
            try {
                do {
                    String chat_id = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("chat_id"));
                    String name = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("name"));
                    String messageFrom = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex
                            ("messagefrom"));
                    String message_id = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("message_id"));
                    String message = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("message"));
                    String type = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("type"));
                    String time = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("time"));
                    String image = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("image"));
                    String status = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("status"));


                    BaseActivityChat.chatroomObject.add(new ChatroomObject(chat_id, name, messageFrom,
                            message_id, message, type, time, image, status));

                } while (ChatroomActivityChat.cCursor.moveToNext());
            } catch (Exception e) {
                e.getMessage();
            } finally {
                ChatroomActivityChat.cCursor.close();
            }
        }
        BaseActivityChat.chatroomAdapter.notifyDataSetChanged();
        BaseActivityChat.cleanSystemGarbage();

        BaseActivityChat.dBChat.updateStatus(BaseActivityChat.pchatID, "2");
    }


    public void playVoice(final Handler mHandler, final SeekBar mAudioSeekBar,
                          final MediaPlayer audioPlayer, final ImageView clickPlayback,
                          final int positionOfChatList,
                          final View itemView, final boolean sendAudioClick) {
        try {
            // The item is playing again, so it is no longer marked as paused
            if (!pausedAudioPosition.isEmpty()) {
                // Removing by index keeps the Integer position from being read as an index. The
                // break is needed because a removal shifts later entries down, and only the first
                // matching entry is cleared.
                for (int i = 0; i < pausedAudioPosition.size(); i++) {
                    if (pausedAudioPosition.get(i).equals(positionOfChatList)) {
                        pausedAudioPosition.remove(i);
                        break;
                    }
                }
            }

            // A new Handler is made on every call and tied to the calling thread's Looper.
            // playVoice must therefore run on a thread that has one, such as the UI thread.
            final Handler mHandler1 = new Handler();
            // The seek bar goes back to zero only for a fresh start, not when start() is called on
            // a player that is already running.
            if (!audioPlayer.isPlaying()) {
                mAudioSeekBar.setProgress(0);
            }
            audioPlayer.start();
            clickPlayback.setImageResource(R.drawable.ic_pause_black);
            startPlayProgressUpdater(mHandler1, mAudioSeekBar, audioPlayer, clickPlayback,
                    positionOfChatList, itemView, sendAudioClick);
            // These fields record the last voice note started and whether it was on the sending
            // side. Completion resets the first two but leaves previousSide as it was.
            isPreviousAudioPlay = true;
            previousPosition = positionOfChatList;
            previousSide = sendAudioClick;
        } catch (IllegalStateException e) {
            clickPlayback.setImageResource(R.drawable.ic_play_black);
            audioPlayer.pause();
            mAudioSeekBar.setProgress(0);
        }
    }

    /**
     * Copies the player's current position (in milliseconds) to the seek bar. While the player is
     * playing, it reposts itself on mHandler1, so polling stops on its own once playback pauses or
     * stops. Each call replaces the completion listener with an equivalent one.
     */
    public void startPlayProgressUpdater(final Handler mHandler1, final SeekBar mAudioSeekBar,
                                         final MediaPlayer audioPlayer, final ImageView clickPlayback,
                                         final int positionOfChatList,
                                         final View itemView, final boolean sendAudioClick) {
        int progress = audioPlayer.getCurrentPosition();
        mAudioSeekBar.setProgress(progress);
        if (audioPlayer != null) {
            boolean isPlaying = audioPlayer.isPlaying();
            if (isPlaying) {
                Runnable notification = new Runnable() {
                    public void run() {
                        try {
                            startPlayProgressUpdater(mHandler1, mAudioSeekBar, audioPlayer,
                                    clickPlayback, positionOfChatList, itemView, sendAudioClick);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // At one tick every 500 ms, a 30 second voice note gives about 60 seek bar
                // updates.
                mHandler1.postDelayed(notification, 500);
            }
        }

        // On completion, the player is stopped, the row is reset to its idle look, and the
        // previous-play tracking is cleared. Playback then moves to the following list item.
        // onChatroomAdapterChangeViewListenerThis must be set before a note that has a following
        // item finishes.
        audioPlayer.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        audioPlayer.stop();
                        mAudioSeekBar.setProgress(0);
                        clickPlayback.setImageResource(R.drawable.ic_play_black);
                        BaseActivityChat.chatroomAdapter.notifyItemChanged(positionOfChatList);
                        isPreviousAudioPlay = false;
                        previousPosition = -1;
                        // Move on to the next item in the list, if there is one
                        if (chatroomObjects.size() > positionOfChatList + 1) {
                            onChatroomAdapterChangeViewListenerThis.onChatroomAdapterChangeViewClickListener(
                                    positionOfChatList + 1
                            );
                        }
                    }
                });
    }

    public int getSelectedItemCount() {
        return selectedItem.size();
    }

    public ArrayList<ChatroomObject> getSelectedItem() {
        return selectedItem;
    }

    /**
     * Clears the selection and redraws the shared adapter so highlighted rows are reset.
     */
    public void clearSelection() {
        selectedItem.clear();
        BaseActivityChat.chatroomAdapter.notifyDataSetChanged();
    }

    /**
     * The passed list is kept as this adapter's data, so later changes to it show up on the next
     * redraw.
     */
    public void notifyAdapter(ArrayList<ChatroomObject> searchData) {
        chatroomObjects = searchData;
        notifyDataSetChanged();
    }

    /**
     * Colours only the first case-insensitive match. An empty search, or one that is not found,
     * sets the plain message.
     */
    private void getHighlightedText(String msg, String searchText, TextView textView) {
        int startIndex = msg.toLowerCase().indexOf(searchText.toLowerCase());
        // If there is no match, the start is set to 0 so the span can still be built. The else-if
        // below then shows the plain text.
        if (startIndex == -1) {
            startIndex = 0;
        }
        // The end is clamped to the message length. For "Hello World" searched with "wor", the
        // coloured range is 6 to 9.
        int endIndex = Math.min(startIndex + searchText.length(), msg.length());
        if (startIndex != -1) {
            Spannable spannable = Spannable.Factory.getInstance().newSpannable(msg);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan
                    (ContextCompat.getColor(c, R.color.highligthText));

            spannable.setSpan(colorSpan, startIndex, endIndex, 0);
            if (searchText.equals("")) {
                textView.setText(msg);
            } else if (msg.toLowerCase().contains(searchText.toLowerCase())) {
                textView.setText(spannable);
            } else {
                textView.setText(msg);
            }
        } else {
            textView.setText(msg);
        }
    }
    /**
     * Loads every image of the open chat in database order and opens the full-screen viewer at the
     * image whose id matches messageId.
     */
    private void openFullScreenImageFresco(String messageId, int position) {

        Cursor cCursor = BaseActivityChat.dBChatroom.getAllImagesFromChat(BaseActivityChat.pchatID);
        ArrayList<ChatroomObject> chatroomImgObject = new ArrayList<>();

        if (cCursor != null && cCursor.getCount() > 0) {

            if (cCursor.moveToFirst()) {
                try {
                    String lastDate = "";
                    do {
                        String chat_id = cCursor.getString(cCursor.getColumnIndex("chat_id"));
                        String name = cCursor.getString(cCursor.getColumnIndex("name"));
                        String messageFrom = cCursor.getString(cCursor.getColumnIndex
                                ("messagefrom"));
                        String message_id = cCursor.getString(cCursor.getColumnIndex("message_id"));
                        String message = cCursor.getString(cCursor.getColumnIndex("message"));
                        String type = cCursor.getString(cCursor.getColumnIndex("type"));
                        String time = cCursor.getString(cCursor.getColumnIndex("time"));
                        String image = cCursor.getString(cCursor.getColumnIndex("image"));
                        String status = cCursor.getString(cCursor.getColumnIndex("status"));


                        String time_convert = BaseActivityChat.convertOnlyDateUTC_considering_time_diff(time);
                        if (!lastDate.equalsIgnoreCase(time_convert)) {
                            if (time_convert.equalsIgnoreCase(new SimpleDateFormat("dd-MMM-yy")
                                    .format(Calendar.getInstance().getTimeInMillis())))
                            {
                            }
                            lastDate = time_convert;
                        }

                        // Senders found in the contacts table are shown by their saved name
                        // instead of the stored value.
                        if (BaseActivityChat.dBContact.checkUser(messageFrom)) {
                            messageFrom = BaseActivityChat.dBContact.getCorrectNameOfUser(messageFrom);
                        }

                        chatroomImgObject.add(new ChatroomObject(chat_id, name, messageFrom,
                                message_id, message, type, time, image, status));

                    } while (cCursor.moveToNext());


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cCursor.close();
                }
            }
        }

        // The viewer opens only when the chat has at least one image.
        if (chatroomImgObject.size() > 0) {

            int realPostion = 0;
            // There is no break, so the last image with a matching id wins. If none matches, the
            // viewer opens at the first image.
            for (int i = 0; i < chatroomImgObject.size(); i++) {
                if (chatroomImgObject.get(i).chatMessageID.equals(messageId)) {
                    realPostion = i;
                }
            }

            View overlayView = LayoutInflater.from(c).inflate(R.layout.custom_view_photo_enlarge_page, null);
            ImageView closeButton = overlayView.findViewById(R.id.iv_back);
            TextView tv_name = overlayView.findViewById(R.id.tv_name);
            TextView tv_time = overlayView.findViewById(R.id.tv_time);


            // A one-element array lets the anonymous formatter store the path it builds, since
            // captured locals must be effectively final.
            final String[] image_path = {""};

            final ImageViewer finalImageViewer = new ImageViewer.Builder<>(c, chatroomImgObject)
                    .setFormatter(new ImageViewer.Formatter<ChatroomObject>() {
                        @Override
                        public String format(ChatroomObject imageList) {
                            // The message must be JSON with body, type, status, id, name and
                            // others. Any missing key throws, and the image is then given an empty
                            // path.
                            String message = imageList.chatMessage;
                            try {
                                JSONObject jsonObject = new JSONObject(message);
                                String body = jsonObject.getString("body");
                                String type = jsonObject.getString("type");
                                String status = jsonObject.getString("status");
                                String id = jsonObject.getString("id");
                                String from = jsonObject.getString("name");
                                String nameEnglish = jsonObject.getString("others");
                                final Uri uri;

if (!nameEnglish.contains("/")){
    String root = Environment.getExternalStorageDirectory().toString();
    File myDir = new File(root, BaseActivityChat.getActiveContext().getResources().getString(R.string.app_folder_name));
    File fileImage = new File(myDir,"Image");
    File imageFileName = new File(fileImage, nameEnglish);
    uri = Uri.fromFile(new File(imageFileName.toURI()));
    Log.d("getImagePathasd...", String.valueOf(uri));

} else {
    // Only the file name is kept; the image is read from the local image folder
    String s_bmp = nameEnglish.substring(nameEnglish.lastIndexOf("/") + 1);
    String root = Environment.getExternalStorageDirectory().toString();
    File myDir = new File(root, BaseActivityChat.getActiveContext().getResources().getString(R.string.app_folder_name));
    File fileImage = new File(myDir,"Image");
    File imageFileName = new File(fileImage, s_bmp);
    uri = Uri.fromFile(new File(imageFileName.toURI()));
        Log.d("getImagePathasd...", String.valueOf(uri));

}
                                image_path[0] = String.valueOf(uri);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return "";
                            }
                            return image_path[0];
                        }
                    }).setStartPosition(realPostion)
                    .setBackgroundColorRes(R.color.black)
                    .setOverlayView(overlayView)
                    .setImageChangeListener(new ImageViewer.OnImageChangeListener() {
                        @Override
                        public void onImageChange(int position) {
                            String chatFrom = "";
                            // A sender equal to the number stored under "PhoneNumber" is labelled
                            // "You".
                            if (BaseActivityChat.dBOthers.getRecord("PhoneNumber").equals(chatroomImgObject.get(position).chatFrom))
                                chatFrom = "You";
                            else
                                chatFrom = chatroomImgObject.get(position).chatFrom;

                            tv_name.setText(chatFrom);
                            ChatroomObject chatroomObject = chatroomImgObject.get(position);
                            String txntime = chatroomObject.chatTime;
                            tv_time.setText(BaseActivityChat.convertOnlyTimeUTC_considering_time_diff(txntime, "chatroomAdapter"));
                        }


                    })
                    .show();

            // Closing from the overlay's back icon dismisses the viewer.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalImageViewer.onDismiss();
                }
            });
        }
    }

    public interface onAddContactListener {
        void onAddContactListenerClick(String pchatPrivate);
    }
    /**
     * onAddContactListener must be set before this is called.
     */
    public void addUchatIDToContact(String pchatPrivate) {
        onAddContactListener.onAddContactListenerClick(pchatPrivate);
    }

    public interface onBlockContactListener {
        void onBlockContactListenerClick(String pchatPrivate, int position);
    }

    public void blockContact(String pchatPrivate) {
    }

    public interface onUnBlockContactListener {
        void onUnBlockContactListenerClick(String pchatPrivate, int position);
    }

    public void unBlockContact(String pchatPrivate) {
    }

    /**
     * These are callbacks implemented by the hosting screen.
     * onChatroomAdapterChangeViewClickListener receives the list position to act on.
     */
    public interface OnChatroomReplyChangeViewListener {
        void onChatroomReplyChangeViewClickListener(Integer getURL);
    }

    public interface OnPlayBackListener {
        void onPlayBackChange(Integer position, boolean isSender);
    }

    public interface OnChatroomAdapterChangeViewListener {
        void onChatroomAdapterChangeViewClickListener(Integer position);
    }

    OnChatroomAdapterChangeViewListener onChatroomAdapterChangeViewListenerThis;

    public interface SaveLastVisiblePositionOnManipulation {
        void onSaveLastVisiblePos(int lastPosition);
    }
}
