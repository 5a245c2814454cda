package com.pelneno.UChatPay.chat.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.forward.WhatsappCameraActivity;
import com.pelneno.UChatPay.chat.adapter.ChatroomAdapterNew;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;
import com.pelneno.UChatPay.chat.adapter.StickerHeaderRecyclerAdapter;
import com.pelneno.UChatPay.chat.adapter.StickerRecyclerAdapter;
import com.pelneno.UChatPay.chat.customWidget.RecyclerItemTouchHelper;
import com.pelneno.UChatPay.chat.fragment.ChatFragment;
import com.pelneno.UChatPay.upay.utility.Utility;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ChatroomActivityChat extends BaseActivityChat implements
        Utility.GetCameraGalleryResponse,Utility.OnDeleteImageListener, StickerHeaderRecyclerAdapter.OnStickerHeaderClickListener,
        StickerRecyclerAdapter.OnStickerClickListener,ChatroomAdapterNew.OnChatroomAdapterChangeViewListener,RecyclerItemTouchHelper.RecyclerItemTouchHelperListener,
        ChatroomAdapterNew.OnChatroomReplyChangeViewListener,ChatroomAdapterNew.OnPlayBackListener,ChatroomAdapterNew.onAddContactListener,ChatroomAdapterNew.onBlockContactListener,ChatroomAdapterNew.onUnBlockContactListener {


    private EditText inputMessage,et_search;
    private ImageView  sendButton,subIcon,cameraButton,iv_close,smileyButton;
    private LinearLayout mainBackground,ll_emojiView;
    private FrameLayout attachmentLayout;
    private boolean voiceMessage = true, typingStatusFlag = false;
    private static RelativeLayout rlRemoveMessage;
    public static String str_chat_search_key = "";
    private Point size;
    private RelativeLayout cameraLayout;
    public ImageView ivBackBtn, ivForwardBtn, iv_video_call, iv_voice_call;
    RelativeLayout iv_close_reply,rl_reply_tab;
    ImageView iv_reply_background;
    private ConstraintLayout clAddContact;


    /**
     * Sets up the click, touch and text-change listeners of the chat screen.
     */
    public void clickListener() {

        // A tap on the background dismisses both the keyboard and the attachment panel.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                hideAttachment();
            }
        });

        rlRemoveMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // singleClickOnly guards against repeated taps. The chat lists are refreshed after
                // leaving so they reflect the removal.
                singleClickOnly(v);
                onBackPressed();
                ChatFragment.refreshChat();
                MainActivityChatNew.refreshChatMain();
            }
        });


        ivForwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<String> messageList = new ArrayList<>();

                // Each selected item's chatMessage is collected for forwarding. The selection is
                // then cleared before the forward screen opens.
                for (int i = 0; i < chatroomAdapter.getSelectedItem().size(); i++) {

                    messageList.add(((ChatroomObject) chatroomAdapter.getSelectedItem().get(i)).chatMessage);

                    if (((ChatroomObject) chatroomAdapter.getSelectedItem().get(i)).chatMessage.equalsIgnoreCase(chatroomObject.get(i).chatMessageID)) {
                        chatroomObject.get(i).setSelect(false);
                    }

                }
                chatroomAdapter.notifyAdapter(chatroomObject);

                chatroomAdapter.clearSelection();

                Intent multiImagesIntent = new Intent(ChatroomActivityChat.this, ForwardMessageActivity.class);
                // The forward screen receives the collected texts under "messageBody", together
                // with the download message type.
                multiImagesIntent.putStringArrayListExtra("messageBody", messageList);
                multiImagesIntent.putExtra("type", BaseActivityChat.messageTypeDownload);
                startActivity(multiImagesIntent);
            }
        });


        ivBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                for (int i = 0; i < chatroomAdapter.getSelectedItem().size(); i++) {

                    if (((ChatroomObject) chatroomAdapter.getSelectedItem().get(i)).chatMessage.equalsIgnoreCase(chatroomObject.get(i).chatMessageID)) {
                        chatroomObject.get(i).setSelect(false);
                    }

                }
                chatroomAdapter.notifyAdapter(chatroomObject);

                chatroomAdapter.clearSelection();
                // The selection is now empty, so the chatroom header is updated with a count of
                // zero.
                updateChatroom(chatroomAdapter.getSelectedItemCount());

            }
        });

        smileyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                showStickerSearchPanel(false);
                attachmentLayout.setVisibility(View.GONE);
                // This toggles between the emoji panel and the keyboard. Making the input
                // non-focusable while the panel is open keeps a tap from raising the keyboard over
                // it.
                if (ll_emojiView.getVisibility() == View.GONE) {
                    ll_emojiView.setVisibility(View.VISIBLE);
                    smileyButton.setImageResource(R.drawable.keypad_icon);
                    inputMessage.setFocusable(false);
                } else {
                    // setFocusable(false) also clears focusable-in-touch-mode, so it must be
                    // restored before requestFocus, otherwise the focus request has no effect.
                    inputMessage.setFocusableInTouchMode(true);
                    smileyButton.setImageResource(R.drawable.new_chat_smile);
                    ll_emojiView.setVisibility(View.GONE);
                    inputMessage.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputMessage, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        clAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriendToUchatContact(pchatID);
            }
        });

        inputMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This restores focusability after the emoji panel disabled it, so a tap brings
                // the keyboard back.
                inputMessage.setFocusableInTouchMode(true);
                inputMessage.requestFocus();
            }
        });

        inputMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus closes the emoji and attachment panels so only the keyboard is
                // shown.
                if (hasFocus) {
                    smileyButton.setImageResource(R.drawable.new_chat_smile);
                    ll_emojiView.setVisibility(View.GONE);
                    attachmentLayout.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputMessage, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        inputMessage.addTextChangedListener(new TextWatcher() {

            private Timer timer = new Timer();
            private final long DELAY = 3000; // in milliseconds

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(final Editable s) {

                // Runs on every edit. The typing or offline status is sent only when the field
                // changes between empty and non-empty, because typingStatusFlag records which
                // state was last reported. Any non-empty text switches the send button to text
                // mode.
                if (s.toString().toLowerCase().length() > 0) {
                    if (!typingStatusFlag) {
                        typingStatusFlag = true;
                        // When the last-seen setting equals "2", offlineStatus is sent instead of
                        // the typing indicator. The same rule applies in every branch below.
                        if (!prefManagerAllsetting.getLastSeen().equals("2")) {
                            typingStatus();
                        } else {
                            offlineStatus();
                        }
                    }
                    sendButton.setImageResource(R.drawable.send_icon);
                    cameraLayout.setVisibility(View.GONE);
                    voiceMessage = false;
                } else {
                    // Clearing the field, including the setText("") after a send, returns the
                    // button to voice-record mode and stops the typing indicator.
                    if (typingStatusFlag) {
                        typingStatusFlag = false;
                        if (!prefManagerAllsetting.getLastSeen().equals("2")) {
                            stopTypingStatus();
                        } else {
                            offlineStatus();
                        }
                    }
                    sendButton.setImageResource(R.drawable.new_chat_record);
                    subIcon.setImageResource(R.drawable.ic_chat_attachment_new);
                    cameraButton.setImageResource(R.drawable.ic_chat_camera_new);
                    cameraLayout.setVisibility(View.VISIBLE);
                    voiceMessage = true;
                }

                // A cancelled Timer cannot be reused, so a fresh one is made on each edit. The net
                // effect is a debounce: the status is reset only after 3000 ms pass with no
                // further edits.
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            // This runs on the Timer's background thread, not the UI thread. It
                            // resets typingStatusFlag, so the next edit sends the typing status
                            // again.
                            @Override
                            public void run() {
                                typingStatusFlag = false;
                                if (!prefManagerAllsetting.getLastSeen().equals("2")) {
                                    stopTypingStatus();
                                } else {
                                    offlineStatus();
                                }
                            }
                        }, DELAY
                );
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only field sends nothing. Only text mode sends here,
                // because voice mode is handled by the touch listener.
                if (!inputMessage.getText().toString().trim().equalsIgnoreCase("")) {

                    if (BaseActivityChat.checkUserBlockUnblock(pchatID, BaseActivityChat.getActiveContext(), pchatPrivate)) {

                        if (!voiceMessage) {
                            if (pchatPrivate.equals(privateFriends)) {
                                typingStatusFlag = false;
                            }
                            // The trimmed text is encrypted per recipient for private friends and
                            // per group otherwise, before it is wrapped in the message body.
                            String encryptedMsg = (pchatPrivate.equals(privateFriends)) ? BaseActivityChat.encryptMessage(pchatID, inputMessage.getText().toString().trim()) :
                                    BaseActivityChat.encryptMessageForGroup(pchatID, inputMessage.getText().toString().trim());

                            if (encryptedMsg.length() == 0) {
                                WebSocket.sendFriendModuleMessage("", pchatID, friendEncryption);
                            }

                            String cTime = BaseActivityChat.timeUTC_store_considering_time_diff();
                            String uuidKey = BaseActivityChat.generateUUID();
                            String mediaType = "0";
                            // Media type "0" marks a plain text message. The current
                            // replymessageID is embedded, so it must be read before it is cleared
                            // below.
                            String bodyMessage = BaseActivityChat.createBodyMessage(encryptedMsg, mediaType, "0", "", "", "", uuidKey, replymessageID);
                            rl_reply_tab.setVisibility(View.GONE);
                            iv_reply_background.setVisibility(View.GONE);
                            // Broadcast groups use a separate send path. Every other chat type
                            // goes through sendMessage with its pchatPrivate value.
                            if (!pchatPrivate.equals(groupBroadcast)) {
                                sendMessage(bodyMessage, cTime, mediaType, true, pchatPrivate, uuidKey);
                            } else {
                                sendBroadCastMessage(bodyMessage, cTime, mediaType, true, uuidKey);
                            }
                            // Clearing the text triggers afterTextChanged, which switches back to
                            // voice mode. Resetting replymessageID keeps the next message from
                            // being sent as a reply.
                            inputMessage.setText("");
                            replymessageID = "";
                        }
                    }
                    broadCastMessageLayeoutHide();
                }
            }
        });

        // The return value decides whether the touch is consumed. In voice mode it returns true,
        // so the press is handled here and onClick does not fire. In text mode it returns false,
        // so the click listener above sends the text.
        sendButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {

                    if (!intenetConnectionOn) {
                        showToast(BaseActivityChat.getActiveContext(), intenetConnectionString);
                    }
                    else if (BaseActivityChat.checkUserBlockUnblock(pchatID, BaseActivityChat.getActiveContext(), pchatPrivate)) {

                        if (voiceMessage) {
                            if (ActivityCompat.checkSelfPermission(ChatroomActivityChat.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(ChatroomActivityChat.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(ChatroomActivityChat.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

                                // Holding the button records: ACTION_DOWN starts the recording and
                                // ACTION_UP finishes it.
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        recordVoice();
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        singleClickOnly(v);
                                        doneVoice();
                                        break;
                                }
                            } else {
                                // Request code 21 identifies this request in the permission result
                                // callback. The gesture that triggered it is not replayed, so the
                                // user must press again.
                                ActivityCompat.requestPermissions(ChatroomActivityChat.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 21);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return voiceMessage;
            }
        });

        iv_voice_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Calls require a connection and a passing block check. singleClickOnly runs only
                // when a call is actually started.
                if (!intenetConnectionOn)
                    showToast(BaseActivityChat.getActiveContext(), intenetConnectionString);
                else if (BaseActivityChat.checkUserBlockUnblock(pchatID, BaseActivityChat.getActiveContext(), pchatPrivate)) {
                    singleClickOnly(v);
                    voiceCallSender();

                }
            }
        });

        iv_video_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!intenetConnectionOn)
                    showToast(BaseActivityChat.getActiveContext(), intenetConnectionString);
                else if (BaseActivityChat.checkUserBlockUnblock(pchatID, BaseActivityChat.getActiveContext(), pchatPrivate)) {
                    singleClickOnly(v);

                    videoCallSender();

                }
            }
        });


        subIcon.setOnClickListener(new View.OnClickListener() {
            @Override
             public void onClick(View v) {


                // Attachments are offered only when checkUserBlockUnblock passes. The emoji panel
                // and keyboard are closed before the picker opens.
                if (BaseActivityChat.checkUserBlockUnblock(pchatID, BaseActivityChat.getActiveContext(), pchatPrivate)) {

                    singleClickOnly(v);
                    launchTwitter(v);
                    smileyButton.setImageResource(R.drawable.new_chat_smile);
                    ll_emojiView.setVisibility(View.GONE);
                    hideSoftKeyboard();
                }
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed search key is stored in a public static field, then the adapter is
                // notified to redraw. The close icon is visible only while the field has text.
                if (s.length() > 0) {
                    iv_close.setVisibility(View.VISIBLE);
                    str_chat_search_key = s.toString().trim();
                } else {
                    iv_close.setVisibility(View.GONE);
                    str_chat_search_key = "";
                }
                chatroomAdapter.notifyAdapter(chatroomObject);
                BaseActivityChat.cleanSystemGarbage();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires afterTextChanged, which also hides the icon and clears
                // the search key.
                et_search.setText("");
                iv_close.setVisibility(View.GONE);
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!intenetConnectionOn) {
                    showToast(BaseActivityChat.getActiveContext(), intenetConnectionString);
                } else if (BaseActivityChat.checkUserBlockUnblock(pchatID, BaseActivityChat.getActiveContext(), pchatPrivate))
                {
                    // The flag is set before the camera opens, with "chatroomActivity" passed as
                    // the caller.
                    imageForwardSingle = "1";
                    Intent cameraIntent = new Intent(ChatroomActivityChat.this, WhatsappCameraActivity.class);
                    cameraIntent.putExtra("fromActivity","chatroomActivity");
                    startActivity(cameraIntent);

                }
            }
        });


        iv_close_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing the reply bar clears replymessageID, so the next message goes out
                // without a reply reference.
                rl_reply_tab.setVisibility(View.GONE);
                iv_reply_background.setVisibility(View.GONE);
                replymessageID = "";
            }
        });


    }


}
