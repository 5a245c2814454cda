/*
 * Binds every row of a chat conversation list from stored message records, most of which carry a
 * JSON string with body, type, status, others and name keys. onBindViewHolder sorts each row into
 * a centred system notice, a not-friend action bar, or a sent (right) or received (left) bubble.
 * All of these share one inflated layout, so every branch sets the visibility of each sub-view it
 * relies on. Click and long-click handlers attached on each bind open media, forward, copy and
 * delete messages, and drive voice-note playback through one shared MediaPlayer and a few position
 * fields. Much of the state read and written lives in static fields of BaseActivityChat and
 * ChatroomActivityChat.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.ViewHolders.ChatroomViewHolder;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.TypedValue;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pelneno.UChatPay.chat.activity.ChatroomActivityChat;
import com.pelneno.UChatPay.chat.others.EmojiUtils;
import java.io.ByteArrayOutputStream;
import android.widget.FrameLayout;
import com.pelneno.UChatPay.chat.activity.WebSocket;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Contacts;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import com.pelneno.UChatPay.chat.activity.ForwardMessageActivity;
import com.pelneno.UChatPay.chat.activity.ViewDocument;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.util.Log;
import com.pelneno.UChatPay.chat.Models.ResourceDownloadModel;
import com.pelneno.UChatPay.chat.activity.ViewVideo;
import com.pelneno.UChatPay.chat.helper.MyDownloadIntentService;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import com.squareup.picasso.Picasso;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import com.stfalcon.frescoimageviewer.ImageViewer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
/**
 * Chat message list adapter. Each row's behaviour depends on the "type" field of the message JSON
 * and on whether the bubble is left (received) or right (sent).
 */
// This excerpt covers the chat list adapter's message actions: deleting messages,
// playing and tracking voice notes, highlighting search text, and opening the
// full-screen image viewer, along with the listener interfaces they call.

public class ChatroomAdapterNew extends RecyclerView.Adapter<ChatroomViewHolder> {
    /**
     * Context passed to the constructor. It is used here for inflating rows, reading resources and
     * issuing Glide requests. Dialogs and activity starts go through
     * BaseActivityChat.getActiveContext() instead.
     */
    private Context c;
    /**
     * Backing list for getItemCount and every bind. It is held by reference, so changes made
     * elsewhere to the same list only reach the screen after a notify call. notifyAdapter replaces
     * it wholesale, for example with a list of search results.
     */
    private ArrayList<ChatroomObject> chatroomObjects;
    /**
     * Corner radius in pixels shared by the Glide RoundedCorners calls and the Picasso
     * RoundedCornersTransformation calls. The initial 12 only lasts until the constructor
     * overwrites it with the _12sdp dimension.
     */
    private int radius_img_corners = 12;
    /**
     * One player shared by all voice-note rows, so at most one note sounds at a time. Each play
     * tap that starts playback releases the previous instance and builds a new one from the note's
     * file. A paused note therefore starts again from the beginning when it is tapped again.
     */
    public MediaPlayer mediaPlayer;
    /**
     * True while a note started by playVoice is playing. It is cleared when that note is paused,
     * when another note replaces it, or when it finishes. If the player is playing while this is
     * false, the play handlers treat any tap as a pause request.
     */
    public boolean isPreviousAudioPlay = false;
    /**
     * Adapter position of the note last started by playVoice, or -1 when there is none. A tap on
     * this position pauses it. A tap elsewhere stops it, tells onPlayBackListener and rebinds this
     * position before the new note starts.
     */
    public int previousPosition = -1;
    /**
     * Side of the note at previousPosition: true when it was started from a sent bubble's
     * rightPlay, false when started from leftPlay. It is handed back through onPlayBackChange when
     * another note takes over.
     */
    public boolean previousSide = false;
    /**
     * Set to true by the first long press on a text row in multiSelectRow. While it is true,
     * tapping an image, location, contact, file or sticker in a sent bubble shows a toast instead
     * of opening the content. Received bubbles do not check it.
     */
    public boolean isLongPress = false;
    /**
     * Positions added whenever a playing note is paused from its play button. playVoice removes
     * the first matching entry when that position starts playing again.
     */
    public ArrayList<Integer> pausedAudioPosition = new ArrayList<>();
    /**
     * Messages picked in selection mode. multiSelectRow keeps it in step with each item's select
     * flag, removing entries by chatMessageID. getSelectedItemCount reports its size to
     * ChatroomActivityChat.updateChatroom.
     */
    public ArrayList<ChatroomObject> selectedItem = new ArrayList<>();
    /**
     * Callbacks supplied through the constructor. They are invoked without null checks, so a
     * caller must pass non-null listeners for every row kind and action its chats can show.
     */
    OnChatroomAdapterChangeViewListener onChatroomAdapterChangeViewListenerThis;
    OnChatroomReplyChangeViewListener onChatroomReplyChangeViewListener;
    onAddContactListener onAddContactListener;
    onBlockContactListener onBlockContactListener;
    onUnBlockContactListener onUnBlockContactListener;

    /**
     * Asked to play the following row when a voice note finishes. The completion listener passes
     * position + 1, and only when a row exists at that index.
     */
    public interface OnChatroomAdapterChangeViewListener {
        void onChatroomAdapterChangeViewClickListener(Integer pos);
    }

    /**
     * Receives the index, within BaseActivityChat.chatroomObject, of the message quoted by a
     * tapped reply preview. It receives -1 when that message is not in the loaded list.
     */
    public interface OnChatroomReplyChangeViewListener {
        void onChatroomReplyChangeViewClickListener(Integer pos);
    }

    public interface SaveLastVisiblePositionOnManipulation {
        void onSaveLastVisiblePos(int pos);
    }

    public SaveLastVisiblePositionOnManipulation posSaveCallback;


    OnPlayBackListener onPlayBackListener;
    /**
     * Told which note was interrupted, by its position and side, when a play tap on another row
     * stops it.
     */
    public interface OnPlayBackListener {
        void onPlayBackChange(int pos, boolean isShowUnselect);
    }

    /**
     * Called with the other party's chatID from the add-contact buttons, either directly or
     * through addUchatIDToContact.
     */
    public interface onAddContactListener {
        void onAddContactListenerClick(String uchatID);
    }

    /**
     * Called with the chatID and the bind-time adapter position when a Block button is tapped on a
     * row whose isBlock flag is false at that moment.
     */
    public interface onBlockContactListener {
        void onBlockContactListenerClick(String uchatID, int position);
    }

    /**
     * Called instead of the block listener when the row's isBlock flag is true at tap time.
     */
    public interface onUnBlockContactListener {
        void onUnBlockContactListenerClick(String uchatID, int position);
    }

    /**
     * Stores the list by reference and the six listeners as given. None of them is checked here.
     */
    public ChatroomAdapterNew(Context context, ArrayList<ChatroomObject> chatroomObjects,
                              OnChatroomAdapterChangeViewListener onChatroomAdapterChangeViewListenerThis,
                              OnChatroomReplyChangeViewListener onChatroomReplyChangeViewListener,
                              OnPlayBackListener onPlayBackListener,
                              onAddContactListener onAddContactListener,
                              onBlockContactListener onBlockContactListener,
                              onUnBlockContactListener onUnBlockContactListener) {

        this.c = context;
        this.chatroomObjects = chatroomObjects;
        this.onChatroomAdapterChangeViewListenerThis = onChatroomAdapterChangeViewListenerThis;
        this.onChatroomReplyChangeViewListener = onChatroomReplyChangeViewListener;
        this.onPlayBackListener = onPlayBackListener;
        this.onAddContactListener = onAddContactListener;
        this.onBlockContactListener = onBlockContactListener;
        this.onUnBlockContactListener = onUnBlockContactListener;
        // getDimension returns pixels as a float for the current screen density; the int cast
        // drops any fraction.
        this.radius_img_corners = (int) context.getResources().getDimension(R.dimen._12sdp);
    }


    /**
     * Every row uses the same layout and viewType is ignored. A recycled holder therefore still
     * carries whatever visibility, text and listeners its previous message set, and bind code has
     * to reset anything it relies on.
     */
    @Override
    public ChatroomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatroomViewHolder(LayoutInflater.from(c).inflate(R.layout.chatroomadapter_new, parent, false));
    }

    /**
     * Chooses a row kind from chatType and, for ordinary messages, from the JSON type, then
     * applies the swipe highlight and reattaches all listeners. Only JSONException is caught here.
     * A malformed or incomplete message ends the bubble setup early, but the highlight and
     * listeners are still applied afterwards.
     */
    @Override
    public void onBindViewHolder(final ChatroomViewHolder holder, final int position) {
        ChatroomObject chatroomObject = chatroomObjects.get(position);

        String getChatFrom = chatroomObject.chatFrom;
        String getChatMessage = chatroomObject.chatMessage;
        String getChatStatus = chatroomObject.chatStatus;
        String getChatType = chatroomObject.chatType;


        try {
            // System notices shown in the center bubble
            if (getChatType.equals(BaseActivityChat.messageEncryptionTypeDownload) ||
                    getChatType.equals(BaseActivityChat.missedCallVideoTypeDownload) ||
                    getChatType.equals(BaseActivityChat.missedCallVoiceTypeDownload) ||
                    getChatType.equals(BaseActivityChat.dateTypeInChat) ||
                    getChatType.equals(BaseActivityChat.unreadTypeInChat) ||
                    getChatType.equals(BaseActivityChat.NewGroupCreated) ||
                    getChatType.equals(BaseActivityChat.groupFriendsAdded) ||
                    getChatType.equals(BaseActivityChat.groupFriendsPromoted) ||
                    getChatType.equals(BaseActivityChat.groupFriendsRemoved) ||
                    getChatType.equals(BaseActivityChat.groupFriendsLeave)) {
                // These notice types carry plain text in chatMessage, so no JSON is parsed for
                // them. Only the centre bubble stays visible.
                holder.upayBubble.setVisibility(View.VISIBLE);
                holder.leftBubble.setVisibility(View.GONE);
                holder.rightBubble.setVisibility(View.GONE);
                holder.friendRequestBubble.setVisibility(View.GONE);

                // The not-friend bars are hidden as well, because a recycled holder may still show
                // them from an earlier row.
                holder.clAddContactTop.setVisibility(View.GONE);
                holder.clAddOrBlockTop.setVisibility(View.GONE);
                holder.flAddBlock.setVisibility(View.GONE);

                centerBubbleSetup(holder, chatroomObject);
            } else if (getChatType.equals(BaseActivityChat.senderNotFriendType) ||
                    getChatType.equals(BaseActivityChat.receiverNotFriendBlockType) ||
                    getChatType.equals(BaseActivityChat.receiverNotFriendChattedType) ||
                    getChatType.equals(BaseActivityChat.receiverNotFriendReceiveType) ||
                    getChatType.equals(BaseActivityChat.notFriendChatType)) {
                // Not-friend rows show no message bubble. notFriendBubbleSetup decides which of
                // the three action bars appears for the exact type.
                holder.upayBubble.setVisibility(View.GONE);
                holder.leftBubble.setVisibility(View.GONE);
                holder.rightBubble.setVisibility(View.GONE);

                holder.friendRequestBubble.setVisibility(View.GONE);

                notFriendBubbleSetup(holder, chatroomObject, position);

            } else {
                // Regular message: any action bars left over from a previous not-friend row are
                // cleared first.
                holder.clAddContactTop.setVisibility(View.GONE);
                holder.clAddOrBlockTop.setVisibility(View.GONE);
                holder.flAddBlock.setVisibility(View.GONE);

                // Parsing requires body, type, status and others. getString throws JSONException
                // for a missing key, which skips the whole bubble setup for this row. Only the
                // type and the optional comment affect the branches below.
                JSONObject jsonObject = new JSONObject(getChatMessage);
                String converstionType = jsonObject.getString("body");
                String messageType = jsonObject.getString("type");
                String filename = jsonObject.getString("status");
                String dateBubble = jsonObject.getString("others");
                String commentBubble = "";
                if (jsonObject.has("comment")) {
                    commentBubble = jsonObject.getString("comment");
                }

                // Rows sent by the local account, compared ignoring case against
                // BaseActivityChat.phoneNumberID, use the right bubble. Every other sender uses
                // the left one.
                if (getChatFrom.equalsIgnoreCase(BaseActivityChat.phoneNumberID)) {
                    holder.friendRequestBubble.setVisibility(View.GONE);
                    holder.upayBubble.setVisibility(View.GONE);
                    holder.leftBubble.setVisibility(View.GONE);
                    holder.rightBubble.setVisibility(View.VISIBLE);

                    // Stickers are drawn without a bubble background. rightBubbleSetup may put one
                    // back when the sticker quotes another message.
                    if (messageType.equalsIgnoreCase(BaseActivityChat.stickerTypeDownload)) {
                        holder.rightBubble.setBackground(null);
                        holder.rightTime.setTextColor(c.getResources().getColor(R.color.greyDarkColor));
                    } else {
                        // Text, voice, contact and file messages get the text-style bubble. Every
                        // other type, such as image, video, location or a deleted notice, gets the
                        // image-style bubble.
                        if (messageType.equalsIgnoreCase(BaseActivityChat.messageTypeDownload) ||
                                messageType.equalsIgnoreCase(BaseActivityChat.voiceTypeDownload) ||
                                messageType.equalsIgnoreCase(BaseActivityChat.contactTypeDownload) ||
                                messageType.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
                            holder.rightBubble.setBackground(c.getResources().getDrawable(R.drawable.chat_bg_text_sender));
                        } else {
                            holder.rightBubble.setBackground(c.getResources().getDrawable(R.drawable.chat_bg_img_sender));
                        }

                        // The time colour depends on the caption. Image and video rows use white
                        // without a comment and black with one, and all other types use black.
                        // These two comparisons are case-sensitive, unlike the ones above.
                        if (messageType.equals(BaseActivityChat.imageTypeDownload) ||
                                messageType.equals(BaseActivityChat.videoTypeDownload)) {
                            if (!commentBubble.equals("")) {
                                holder.rightTime.setTextColor(c.getResources().getColor(R.color.black));
                            } else {
                                holder.rightTime.setTextColor(c.getResources().getColor(R.color.white));
                            }
                        } else {
                            holder.rightTime.setTextColor(c.getResources().getColor(R.color.black));
                        }
                    }

                    // Called after the background is chosen, so that its sticker branch can
                    // override it.
                    rightBubbleSetup(holder, chatroomObject);

                } else {
                    holder.friendRequestBubble.setVisibility(View.GONE);
                    holder.upayBubble.setVisibility(View.GONE);
                    holder.leftBubble.setVisibility(View.VISIBLE);
                    holder.rightBubble.setVisibility(View.GONE);
                    // Clears any white time background left behind by a sticker row that used this
                    // holder.
                    holder.leftTime.setBackgroundColor(Color.TRANSPARENT);

                    // Same background rules as on the sent side, using the receiver drawables.
                    if (messageType.equalsIgnoreCase(BaseActivityChat.stickerTypeDownload)) {
                        holder.leftBubble.setBackground(null);
                    } else {
                        if (messageType.equalsIgnoreCase(BaseActivityChat.messageTypeDownload) ||
                                messageType.equalsIgnoreCase(BaseActivityChat.voiceTypeDownload) ||
                                messageType.equalsIgnoreCase(BaseActivityChat.contactTypeDownload) ||
                                messageType.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
                            holder.leftBubble.setBackground(c.getResources().getDrawable(R.drawable.chat_bg_text_receiver));
                        } else {
                            holder.leftBubble.setBackground(c.getResources().getDrawable(R.drawable.chat_bg_img_receiver));
                        }

                        // Same time-colour rule as for sent images and videos.
                        if (messageType.equals(BaseActivityChat.imageTypeDownload) ||
                                messageType.equals(BaseActivityChat.videoTypeDownload)) {
                            if (!commentBubble.equals("")) {
                                holder.leftTime.setTextColor(c.getResources().getColor(R.color.black));
                            } else {
                                holder.leftTime.setTextColor(c.getResources().getColor(R.color.white));
                            }
                        } else {
                            holder.leftTime.setTextColor(c.getResources().getColor(R.color.black));
                        }
                    }

                    leftBubbleSetup(holder, chatroomObject);
                }
            }
        } catch (JSONException e) {
        }

        // positionSwipeData marks a single row to tint. It is reset to SwipeDataValue immediately,
        // so only this bind tints the row. The Handler clears the tint 1500 ms later on the thread
        // that ran the bind.
        if (position == BaseActivityChat.positionSwipeData) {
            holder.mainRelativeLayout.setBackgroundColor(c.getResources().getColor(R.color.trans_reply_color));
            BaseActivityChat.positionSwipeData = BaseActivityChat.SwipeDataValue;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the holder has been recycled to another position by then, this only sets
                    // the transparent background that every other row has anyway.
                    holder.mainRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }, 1500);

        } else {
            // A recycled holder must lose a tint it carried from an earlier position.
            holder.mainRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // Listeners are rebuilt on every bind. They capture this position and read chatroomObjects
        // at tap time, so the list must be rebound after it changes for taps to reach the right
        // message.
        bubbleFunction(holder, position);
        upayFunction(holder, position);
    }

    @Override
    public int getItemCount() {
        return chatroomObjects.size();
    }

    /**
     * Shows one of three action bars for messages from someone not in the contact list. The
     * Block/Unblock label reflects isBlock at bind time, while the click handlers read it again
     * when tapped. Both block handlers pass the bind-time position so the host can update that
     * row.
     */
    private void notFriendBubbleSetup(ChatroomViewHolder holder, ChatroomObject chatroomObject, int position) {
        String getchatID = chatroomObject.chatID;
        String getchatType = chatroomObject.chatType;

        // Sender-side not-friend row: only the top add-contact bar is shown, and its tap goes
        // through addUchatIDToContact.
        if (getchatType.equalsIgnoreCase(BaseActivityChat.senderNotFriendType)) {
            holder.clAddContactTop.setVisibility(View.VISIBLE);
            holder.clAddOrBlockTop.setVisibility(View.GONE);
            holder.flAddBlock.setVisibility(View.GONE);

            holder.clAddContactTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addUchatIDToContact(getchatID);
                }
            });

        } else if (getchatType.equalsIgnoreCase(BaseActivityChat.receiverNotFriendReceiveType)) {
            // Received message from someone not in the contacts: a frame with add and block
            // buttons.
            holder.clAddContactTop.setVisibility(View.GONE);
            holder.clAddOrBlockTop.setVisibility(View.GONE);
            holder.flAddBlock.setVisibility(View.VISIBLE);

            holder.clAddContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAddContactListener.onAddContactListenerClick(getchatID);
                }
            });

            // The label shows the action a tap will take, so a blocked contact reads Unblock.
            if (chatroomObject.isBlock) {
                holder.flTvBlockStatus.setText("Unblock");
            } else {
                holder.flTvBlockStatus.setText("Block");
            }

            holder.clBlockContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chatroomObject.isBlock) {
                        onUnBlockContactListener.onUnBlockContactListenerClick(getchatID, position);
                    } else {
                        onBlockContactListener.onBlockContactListenerClick(getchatID, position);
                    }
                }
            });

        } else if (getchatType.equalsIgnoreCase(BaseActivityChat.receiverNotFriendChattedType) ||
                getchatType.equals(BaseActivityChat.notFriendChatType)) {
            // Chatted and plain not-friend rows share the column-style bar. The notFriendChatType
            // comparison is case-sensitive, unlike the others here.
            holder.clAddContactTop.setVisibility(View.GONE);
            holder.clAddOrBlockTop.setVisibility(View.VISIBLE);
            holder.flAddBlock.setVisibility(View.GONE);

            if (chatroomObject.isBlock) {
                holder.tvBlockCol.setText("Unblock");
            } else {
                holder.tvBlockCol.setText("Block");
            }

            holder.tvBlockCol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chatroomObject.isBlock) {
                        onUnBlockContactListener.onUnBlockContactListenerClick(getchatID, position);
                    } else {
                        onBlockContactListener.onBlockContactListenerClick(getchatID, position);
                    }
                }
            });

            holder.tvAddCol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAddContactListener.onAddContactListenerClick(getchatID);
                }
            });
        }
    }

    /**
     * Fills the centred notice text for system rows. The icon appears only for missed calls. Group
     * events build a sentence from participant IDs resolved through
     * dBContact.getCorrectNameOfUser2.
     */
    private void centerBubbleSetup(ChatroomViewHolder holder, ChatroomObject chatroomObject) {
        String getchatID = chatroomObject.chatID;
        String getChatName = chatroomObject.chatName;
        String getChatFrom = chatroomObject.chatFrom;
        String getChatMessageID = chatroomObject.chatMessageID;
        String getChatMessage = chatroomObject.chatMessage;
        String getChatType = chatroomObject.chatType;
        String getChatTime = chatroomObject.chatTime;
        String getChatImage = chatroomObject.chatImage;
        String getChatStatus = chatroomObject.chatStatus;
        String getChatGroupOperationBy = chatroomObject.chatGroupOperationBy;
        String getChatGroupOperationWhom = chatroomObject.chatGroupOperationWhom;

        if (getChatType.equals(BaseActivityChat.messageEncryptionTypeDownload)) {
            holder.upayBubbleImageIcon.setVisibility(View.GONE);
            holder.upayAccName.setText(getChatMessage);
        } else if (getChatType.equals(BaseActivityChat.missedCallVoiceTypeDownload)) {
            holder.upayBubbleImageIcon.setVisibility(View.VISIBLE);
            holder.upayBubbleImageIcon.setBackgroundResource(R.drawable.missed_call_voice);

            // matches needs the whole string to fit the pattern, and '.' does not cross line
            // breaks. The test is therefore true only for single-line text containing a digit. For
            // example, 'Missed call 3' is shown as is, while 'Missed call ' gets the lowercased
            // converted time appended.
            if (getChatMessage.matches(".*\\d.*")) {    // checks if string contains any digit
                holder.upayAccName.setText(getChatMessage);
            } else {    // append the time to string if no numbers
                String name_and_time = getChatMessage + BaseActivityChat.convertOnlyTimeUTC_considering_time_diff(getChatTime, "chatroomAdapter").toLowerCase();
                holder.upayAccName.setText(name_and_time);
            }
        } else if (getChatType.equals(BaseActivityChat.missedCallVideoTypeDownload)) {
            holder.upayBubbleImageIcon.setVisibility(View.VISIBLE);
            holder.upayBubbleImageIcon.setBackgroundResource(R.drawable.missed_call_video);

            if (getChatMessage.matches(".*\\d.*")) {    // checks if string contains any digit
                holder.upayAccName.setText(getChatMessage);
            } else {    // append the time to string if no numbers
                String name_and_time = getChatMessage + BaseActivityChat.convertOnlyTimeUTC_considering_time_diff(getChatTime, "chatroomAdapter").toLowerCase();
                holder.upayAccName.setText(name_and_time);
            }

        } else if (getChatType.equals(BaseActivityChat.dateTypeInChat)) {
            holder.upayBubbleImageIcon.setVisibility(View.GONE);
            holder.upayAccName.setText(getChatMessage);

        } else if (getChatType.equals(BaseActivityChat.unreadTypeInChat)) {
            holder.upayBubbleImageIcon.setVisibility(View.GONE);
            holder.upayAccName.setText(getChatMessage);

        } else if (getChatType.equals(BaseActivityChat.NewGroupCreated)) {
            holder.upayBubbleImageIcon.setVisibility(View.GONE);
            holder.upayAccName.setText(getChatMessage);

        } else if (getChatType.equals(BaseActivityChat.groupFriendsAdded)) {
            holder.upayBubbleImageIcon.setVisibility(View.GONE);
            String whomName = "";

            // Whom is a comma-separated list of user IDs. Other members are joined by display name
            // in list order, and the current user, if listed, goes last. With whom 'u1,me,u2',
            // userID 'me' and names Ann, Cal (self) and Bob, the result is 'Ann, Bob, Cal'. With
            // 'me' alone it is just 'Cal'.
            String[] settings_item = getChatGroupOperationWhom.split(",");
            if (settings_item.length > 0) {
                boolean adminAdded = false;
                for (int i = 0; i < settings_item.length; i++) {
                    // IDs are compared case-sensitively with BaseActivityChat.userID.
                    if (settings_item[i].equals(BaseActivityChat.userID)) {
                        adminAdded = true;
                    } else {
                        if (whomName.equals("")) {
                            whomName = BaseActivityChat.dBContact.getCorrectNameOfUser2(settings_item[i]);
                        } else {
                            whomName = whomName + ", " + BaseActivityChat.dBContact.getCorrectNameOfUser2(settings_item[i]);
                        }
                    }
                }

                // The current user's name goes last, or stands alone when no one else was added
                if (adminAdded && !whomName.equals("")) {
                    whomName = whomName + ", " + BaseActivityChat.dBContact.getCorrectNameOfUser2(BaseActivityChat.userID);
                } else if (whomName.equals("")) {
                    // Reached when no other member's name was collected. The current user's name
                    // then stands alone, even if their ID was not in the list.
                    whomName = BaseActivityChat.dBContact.getCorrectNameOfUser2(BaseActivityChat.userID);
                }
            }

            // The notice reads '<operator> added <names>', for example 'Dee added Ann, Bob, Cal'.
            String statusName = BaseActivityChat.dBContact.getCorrectNameOfUser2(getChatGroupOperationBy);
            statusName = statusName + " added " + whomName;
            holder.upayAccName.setText(statusName);

        } else if (getChatType.equals(BaseActivityChat.groupFriendsPromoted)) {
            holder.upayBubbleImageIcon.setVisibility(View.GONE);
            String whomName = "";

            // A promotion is only described when it concerns the local user. For anyone else the
            // notice is shown with empty text.
            if (getChatGroupOperationWhom.equalsIgnoreCase(BaseActivityChat.userID)) {
                whomName = "You're now an admin";
            }

            holder.upayAccName.setText(whomName);

        } else if (getChatType.equals(BaseActivityChat.groupFriendsRemoved)) {
            holder.upayBubbleImageIcon.setVisibility(View.GONE);
            // The notice reads '<operator> removed <member>', with both names resolved to display
            // names.
            String whomName = BaseActivityChat.dBContact.getCorrectNameOfUser2(getChatGroupOperationBy);
            whomName = whomName + " removed " + BaseActivityChat.dBContact.getCorrectNameOfUser2(getChatGroupOperationWhom);

            holder.upayAccName.setText(whomName);

        } else if (getChatType.equals(BaseActivityChat.groupFriendsLeave)) {
            holder.upayBubbleImageIcon.setVisibility(View.GONE);
            // Only the departing member is named, as '<member> left'.
            String whomName = BaseActivityChat.dBContact.getCorrectNameOfUser2(getChatGroupOperationWhom) + " left";

            holder.upayAccName.setText(whomName);

        }
    }



    /**
     * Glide's RoundedCorners takes its radius in pixels, so the constructor sets this from the _12sdp dimension.
     */



    // Binds a right-side (sent) chat bubble: the status tick, the quoted reply preview
    // and the layout for the message's content type.
    private void rightBubbleSetup(ChatroomViewHolder holder, ChatroomObject chatroomObject) {

        String chatID = chatroomObject.chatID;
        String name = chatroomObject.chatName;

        String fromtype = chatroomObject.chatFrom;
        String messageid = chatroomObject.chatMessageID;
        String chatMessage = chatroomObject.chatMessage;
        String chattype = chatroomObject.chatType;
        String chatTime = chatroomObject.chatTime;
        String chatImage = chatroomObject.chatImage;
        String chatStatus = chatroomObject.chatStatus;
        // The time is converted here but only written at the end of the try. A JSON failure
        // therefore leaves the time a recycled holder already showed.
        String time = BaseActivityChat.convertOnlyTimeUTC_considering_time_diff(chatTime, "chatroomAdapter");
        // Delivery tick: 'Sent' gives a single grey tick, 'Failed' or '0' a clock, '1' a double
        // grey tick and '2' an orange double tick. Any other status keeps the drawable the holder
        // already had.
        if (chatStatus.equalsIgnoreCase("Sent")) {
            holder.rightTickImage.setBackgroundResource(R.drawable.ic_grey_tick_single);
        } else if (chatStatus.equalsIgnoreCase("Failed")) {
            holder.rightTickImage.setBackgroundResource(R.drawable.ic_clock);
        } else if (chatStatus.equalsIgnoreCase("0")) {
            holder.rightTickImage.setBackgroundResource(R.drawable.ic_clock);
        } else if (chatStatus.equalsIgnoreCase("1")) {
            holder.rightTickImage.setBackgroundResource(R.drawable.ic_grey_tick_double);
        } else if (chatStatus.equalsIgnoreCase("2")) {
            holder.rightTickImage.setBackgroundResource(R.drawable.ic_orrange_tick_double);
        }

        try {

            // Unlike the routing in onBindViewHolder, this parse also requires a name key. If it
            // is missing, the catch below only logs, and the rest of the row stays unbound.
            JSONObject jsonObject = new JSONObject(chatMessage);
            String str_body = jsonObject.getString("body");
            String str_type = jsonObject.getString("type");
            String str_status = jsonObject.getString("status");
            String str_others = jsonObject.getString("others");
            String str_name = jsonObject.getString("name");

            String str_comment = "";
            if (jsonObject.has("comment")) {
                str_comment = jsonObject.getString("comment");
            }

            BaseActivityChat.showLOG("getchatMessage image comment :: " + str_comment);

            // Hidden up front so a recycled holder never keeps an old quote. It is shown again
            // only when a non-empty reply ID is present.
            holder.rl_reply_tab_right.setVisibility(View.GONE);
            // The caption view is filled from the optional comment and hidden when there is none.
            if ( ! str_comment.equals("")) {
                holder.tvRightImgComment.setVisibility(View.VISIBLE);
                holder.tvRightImgComment.setText(str_comment);
            } else {
                holder.tvRightImgComment.setVisibility(View.GONE);
            }
            int layout_type = 0;
            String reply_messageID = "";
            // reply_messageID stays empty when the key is missing or blank. The image, video and
            // location branches test it to choose between their normal and reply layouts.
            if (jsonObject.has(BaseActivityChat.replymessageIDString)) {
                reply_messageID = jsonObject.getString("replymessageID");
                if ( ! (jsonObject.getString(BaseActivityChat.replymessageIDString).equals(""))) {
                    holder.rl_reply_tab_right.setVisibility(View.VISIBLE);
                    // layout_type 1 tells the sticker branch to keep a bubble behind a sticker
                    // that quotes another message.
                    layout_type = 1;
                    // The quoted message is looked up in the local chatroom table by its ID. The
                    // cursor is closed on both the found and the not-found paths.
                    Cursor cursor = BaseActivityChat.dBChatroom.getMessageRecord(jsonObject.getString(BaseActivityChat.replymessageIDString));

                    // A true moveToFirst means at least one record matched, and that record fills
                    // the quote header and body.
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                String chat_id = cursor.getString(cursor.getColumnIndex("chat_id"));
                                String     name_user  = cursor.getString(cursor.getColumnIndex("name"));
                                String from_user = cursor.getString(cursor.getColumnIndex("messagefrom"));
                                String message_id = cursor.getString(cursor.getColumnIndex("message_id"));
                                String message = cursor.getString(cursor.getColumnIndex("message"));
                                String type_user = cursor.getString(cursor.getColumnIndex("type"));
                                String time_user = cursor.getString(cursor.getColumnIndex("time"));
                                String image = cursor.getString(cursor.getColumnIndex("image"));
                                String status = cursor.getString(cursor.getColumnIndex("status"));
                                JSONObject jsonObject_user = new JSONObject(message);
                                String str_body_user = jsonObject_user.getString("body");
                                String str_type_user = jsonObject_user.getString("type");
                                String str_status_user = jsonObject_user.getString("status");
                                String str_others_user = jsonObject_user.getString("others");
                                String str_name_user = jsonObject_user.getString("name");
                                String str_id_user = jsonObject_user.getString("id");
                                // Quote header: the contact's name when one is known, otherwise
                                // the raw sender ID, and 'You' when the local account wrote the
                                // quoted message.
                                if ( ! (BaseActivityChat.dBContact.getCorrectNameOfUser(from_user).equals(""))) {
                                    holder.txt_reply_from_right.setText(BaseActivityChat.dBContact.getCorrectNameOfUser(from_user));
                                } else {
                                    holder.txt_reply_from_right.setText(from_user);
                                }
                                if (from_user.equals(BaseActivityChat.phoneNumberID)) {
                                    holder.txt_reply_from_right.setText("You");
                                }
                                // The quote box width follows the quoted type. Text, voice and
                                // contact use _250sdp, while image, video, location, sticker and
                                // document use _120sdp. The height is left unchanged.
                                ViewGroup.LayoutParams params = null;
                                params = holder.rl_reply_tab_right.getLayoutParams();
                                if (str_type_user.equals(BaseActivityChat.messageTypeDownload)) {
                                    params.width = (int) c.getResources().getDimension(R.dimen._250sdp);
                                    params.height = params.height;
                                    holder.rl_reply_tab_right.setLayoutParams(params);
                                    holder.txt_reply_right.setText(str_body_user);
                                    holder.iv_reply_right.setVisibility(View.GONE);
                                    holder.iv_reply_image_right.setVisibility(View.GONE);

                                } else if (str_type_user.equals(BaseActivityChat.voiceTypeDownload)) {
                                    params.width = (int) c.getResources().getDimension(R.dimen._250sdp);
                                    params.height = params.height;
                                    holder.rl_reply_tab_right.setLayoutParams(params);
                                    holder.iv_reply_image_right.setVisibility(View.VISIBLE);
                                    holder.iv_reply_image_right.setBackgroundResource(R.drawable.chat_list_audio);
                                    holder.txt_reply_right.setText("Audio");
                                    holder.iv_reply_right.setVisibility(View.GONE);
                                } else if (str_type_user.equals(BaseActivityChat.imageTypeDownload)) {
                                    params.width = (int) c.getResources().getDimension(R.dimen._120sdp);
                                    params.height = params.height;
                                    holder.rl_reply_tab_right.setLayoutParams(params);
                                    holder.iv_reply_image_right.setVisibility(View.VISIBLE);
                                    holder.iv_reply_image_right.setBackgroundResource(R.drawable.chat_list_image);
                                    holder.txt_reply_right.setText("Image");
                                    holder.iv_reply_right.setVisibility(View.VISIBLE);
                                    // Thumbnail of the quoted image, taken from its others value.
                                    // checkImage decides whether that value is a name in the Image
                                    // folder or an absolute path.
                                    checkImage(holder.iv_reply_right, str_others_user, "right");
                                } else if (str_type_user.equals(BaseActivityChat.videoTypeDownload)) {
                                    params.width = (int) c.getResources().getDimension(R.dimen._120sdp);
                                    params.height = params.height;
                                    holder.rl_reply_tab_right.setLayoutParams(params);
                                    holder.iv_reply_image_right.setVisibility(View.VISIBLE);
                                    holder.iv_reply_image_right.setBackgroundResource(R.drawable.chat_list_video);
                                    holder.txt_reply_right.setText("Video");
                                    holder.iv_reply_right.setVisibility(View.VISIBLE);
                                    // For videos, the name field carries the Base64 thumbnail that
                                    // checkVideoReplyMessage decodes.
                                    checkVideoReplyMessage(holder.iv_reply_right, str_name_user);
                                } else if (str_type_user.equals(BaseActivityChat.locationTypeDownload)) {
                                    params.width = (int) c.getResources().getDimension(R.dimen._120sdp);
                                    params.height = params.height;
                                    holder.rl_reply_tab_right.setLayoutParams(params);
                                    holder.iv_reply_image_right.setVisibility(View.VISIBLE);
                                    holder.iv_reply_image_right.setBackgroundResource(R.drawable.chat_list_location);
                                    holder.txt_reply_right.setText("Location");
                                    holder.iv_reply_right.setVisibility(View.VISIBLE);
                                    // A single space in others marks a location without an
                                    // address. In that case the title keeps its space (INVISIBLE)
                                    // and the address collapses (GONE).
                                    if ( ! str_others_user.equals(" ")) {
                                        holder.tvLeftImageLocationTitle.setVisibility(View.VISIBLE);
                                        holder.tvLeftImageLocationAddress.setVisibility(View.VISIBLE);
                                        holder.tvRightImageLocationTitle.setText(str_name_user);
                                        holder.tvRightImageLocationAddress.setText(str_others_user);
                                    } else {
                                        holder.tvRightImageLocationTitle.setVisibility(View.INVISIBLE);
                                        holder.tvRightImageLocationAddress.setVisibility(View.GONE);
                                    }
                                    // The quoted location's id becomes the centre of a square
                                    // static map image.
                                    checkLocationReplyMessage(holder.iv_reply_right, str_id_user, str_others_user);
                                } else if (str_type_user.equals(BaseActivityChat.contactTypeDownload)) {
                                    params.width = (int) c.getResources().getDimension(R.dimen._250sdp);
                                    params.height = params.height;
                                    holder.rl_reply_tab_right.setLayoutParams(params);
                                    holder.iv_reply_image_right.setVisibility(View.VISIBLE);
                                    holder.iv_reply_image_right.setBackgroundResource(R.drawable.chat_list_contact);
                                    holder.txt_reply_right.setText("Contact : " + str_name_user);
                                    holder.iv_reply_right.setVisibility(View.GONE);
                                } else if (str_type_user.equals(BaseActivityChat.stickerTypeDownload)) {
                                    params.width = (int) c.getResources().getDimension(R.dimen._120sdp);
                                    params.height = params.height;
                                    holder.rl_reply_tab_right.setLayoutParams(params);
                                    holder.iv_reply_image_right.setVisibility(View.VISIBLE);
                                    holder.iv_reply_image_right.setBackgroundResource(R.drawable.chat_list_sticker);
                                    holder.txt_reply_right.setText("Sticker");
                                    holder.iv_reply_right.setVisibility(View.VISIBLE);
                                    // The sticker body is the sticker file name or pack/name path
                                    // that setSticker resolves.
                                    setSticker(holder.iv_reply_right, str_body_user);
                                } else if (str_type_user.equals(BaseActivityChat.fileTypeDownload)) {
                                    params.width = (int) c.getResources().getDimension(R.dimen._120sdp);
                                    params.height = params.height;
                                    holder.rl_reply_tab_right.setLayoutParams(params);
                                    holder.iv_reply_image_right.setVisibility(View.VISIBLE);
                                    holder.iv_reply_image_right.setBackgroundResource(R.drawable.chat_list_document);
                                    holder.txt_reply_right.setText("Document : " + str_name_user);
                                    holder.iv_reply_right.setVisibility(View.GONE);
                                }
                                break; // it will make loop run only once
                            } catch (Exception e) {
                                // Any failure while building the quote keeps whatever was already
                                // set and ends the loop.
                                String s = e.getMessage();
                                break; // it will make loop run only once
                            }

                        } while (cursor.moveToFirst());
                    } else {

                        // No local record exists for the quoted ID, so a placeholder text is shown
                        // without a sender or thumbnail.
                        holder.txt_reply_from_right.setText("");
                        holder.txt_reply_right.setText("Message not found");
                        holder.iv_reply_right.setVisibility(View.GONE);
                        holder.iv_reply_image_right.setVisibility(View.GONE);
                    }
                    cursor.close();

                    // When the bubble quotes another message, the caption is also placed in the
                    // reply-specific comment view.
                    if ( ! str_comment.equals("")) {
                        holder.tvRightImgComment_reply.setVisibility(View.VISIBLE);
                        holder.tvRightImgComment_reply.setText(str_comment);
                    } else {
                        holder.tvRightImgComment_reply.setVisibility(View.GONE);
                    }

                } else {
                    holder.rl_reply_tab_right.setVisibility(View.GONE);
                }
            } else {
                holder.rl_reply_tab_right.setVisibility(View.GONE);
            }

            holder.leftBubble.setVisibility(View.GONE);

            holder.upayBubble.setVisibility(View.GONE);

            // Cleared for every type; only a sticker without a quote sets the rounded time
            // background again.
            holder.llMessageTimeRight.setBackground(null);

            // Each type branch sets the visibility of every content view, because the holder may
            // previously have shown a different type.
            if (str_type.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {

                holder.rl_right_img.setVisibility(View.GONE);
                holder.rightVideo.setVisibility(View.GONE);
                holder.rightStickers.setVisibility(View.GONE);
                holder.rightMessage.setVisibility(View.VISIBLE);
                holder.rlRightImageLocation.setVisibility(View.GONE);
                holder.rightContact.setVisibility(View.GONE);
                holder.rightVoice.setVisibility(View.GONE);
                holder.rightDocument.setVisibility(View.GONE);
                holder.rightTickImage.setVisibility(View.VISIBLE);
                holder.rl_right_img_reply.setVisibility(View.GONE); // Reply One
                holder.rightVideo_reply.setVisibility(View.GONE); // Reply One

                // Emoji-only text is enlarged by emoji count: 1 gives _24sdp, 2 gives _18sdp, 3
                // gives _15sdp, and 4 or more give _12sdp, the same as ordinary text. For example,
                // two smileys use _18sdp. getDimension already yields pixels, so setTextSize uses
                // COMPLEX_UNIT_PX to avoid scaling the value a second time.
                if (EmojiUtils.isOnlyEmoji(str_body)) {

                    float textSize = 0.0f;
                    switch (EmojiUtils.emojiCount(str_body)) {
                        case 1:
                            textSize = c.getResources().getDimension(R.dimen._24sdp);
                            break;
                        case 2:
                            textSize = c.getResources().getDimension(R.dimen._18sdp);
                            break;
                        case 3:
                            textSize = c.getResources().getDimension(R.dimen._15sdp);
                            break;
                        case 4:
                            textSize = c.getResources().getDimension(R.dimen._12sdp);
                            break;
                        default:
                            textSize = c.getResources().getDimension(R.dimen._12sdp);

                            break;
                    }
                    holder.rightMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                } else {

                    float textSize = c.getResources().getDimension(R.dimen._12sdp);
                    holder.rightMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }

                // Stored text keeps line breaks as the two characters backslash and n. They are
                // turned into real line separators, so a stored 'hi\nthere' shows on two lines.
                String strRightMessage = str_body.replace("\\n", System.getProperty("line.separator"));

                // With an active search key and a case-insensitive match, getHighlightedText
                // colours the first occurrence. Otherwise plain text is set, which also removes
                // any colour left from an earlier bind.
                if ( ! ChatroomActivityChat.str_chat_search_key.equals("")) {
                    if (strRightMessage.toLowerCase().contains(ChatroomActivityChat.str_chat_search_key.toLowerCase())) {

                        int index = strRightMessage.toLowerCase().indexOf(ChatroomActivityChat.str_chat_search_key.toLowerCase());
                        getHighlightedText(strRightMessage, ChatroomActivityChat.str_chat_search_key, holder.rightMessage); // Search
                        // Implementation
                    } else {
                        holder.rightMessage.setText(strRightMessage);
                    }
                } else {
                    holder.rightMessage.setText(strRightMessage);
                }

            } else if (str_type.equalsIgnoreCase(BaseActivityChat.stickerTypeDownload)) {

                holder.rl_right_img.setVisibility(View.GONE);
                holder.rightVideo.setVisibility(View.GONE);
                holder.rightStickers.setVisibility(View.VISIBLE);
                holder.rightMessage.setVisibility(View.GONE);
                holder.rlRightImageLocation.setVisibility(View.GONE);
                holder.rightContact.setVisibility(View.GONE);
                holder.rightVoice.setVisibility(View.GONE);
                holder.rightDocument.setVisibility(View.GONE);
                holder.rightTickImage.setVisibility(View.VISIBLE);
                holder.rl_right_img_reply.setVisibility(View.GONE); // Reply One
                holder.rightVideo_reply.setVisibility(View.GONE); // Reply One
                holder.rightTime.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.black));
                // A sticker that quotes another message keeps the text bubble so the quote has a
                // frame. A plain sticker drops the bubble and gives the time label its own rounded
                // background.
                if (layout_type != 0) {
                    holder.rightBubble.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.chat_bg_text_sender));
                    holder.llMessageTimeRight.setBackground(null);
                } else {
                    holder.rightBubble.setBackground(null);
                    holder.llMessageTimeRight.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.reply_message_corner_rounded));
                }
                setSticker(holder.rightStickers, str_body);

            } else if (str_type.equalsIgnoreCase(BaseActivityChat.voiceTypeDownload)) {

                // For voice notes, name carries the duration text and others the file reference.
                // checkVoice chooses its styling from whether others contains 'voice'.
                String str_name_voice = jsonObject.getString("name");

                holder.rl_right_img.setVisibility(View.GONE);
                holder.rightVideo.setVisibility(View.GONE);
                holder.rightStickers.setVisibility(View.GONE);
                holder.rightMessage.setVisibility(View.GONE);
                holder.rlRightImageLocation.setVisibility(View.GONE);
                holder.rightContact.setVisibility(View.GONE);
                holder.rightVoice.setVisibility(View.VISIBLE);
                holder.rightDocument.setVisibility(View.GONE);
                holder.rightTickImage.setVisibility(View.VISIBLE);
                holder.rl_right_img_reply.setVisibility(View.GONE); // Reply One
                holder.rightVideo_reply.setVisibility(View.GONE); // Reply One
                checkVoice(holder, str_others, str_name_voice, true);
            } else if (str_type.equalsIgnoreCase(BaseActivityChat.imageTypeDownload)) {
                holder.rl_right_img.setVisibility(View.VISIBLE);
                holder.rightVideo.setVisibility(View.GONE);
                holder.rightStickers.setVisibility(View.GONE);
                holder.rightMessage.setVisibility(View.GONE);
                holder.rlRightImageLocation.setVisibility(View.GONE);
                holder.rightContact.setVisibility(View.GONE);
                holder.rightVoice.setVisibility(View.GONE);
                holder.rightDocument.setVisibility(View.GONE);
                holder.rightTickImage.setVisibility(View.VISIBLE);
                holder.rightVideo_reply.setVisibility(View.GONE); // Reply One

                // Images that quote another message use the image view inside the reply container;
                // plain ones use the normal image view.
                if ( ! reply_messageID.isEmpty()) {
                    holder.rl_right_img.setVisibility(View.GONE);
                    holder.rl_right_img_reply.setVisibility(View.VISIBLE);
                    checkImage(holder.rightImage_second_reply, str_others, "right");
                } else {
                    holder.rl_right_img.setVisibility(View.VISIBLE);
                    holder.rl_right_img_reply.setVisibility(View.GONE);
                    checkImage(holder.rightImage, str_others, "right");
                }
            } else if (str_type.equalsIgnoreCase(BaseActivityChat.videoTypeDownload)) {
                holder.rl_right_img.setVisibility(View.GONE);
                holder.rightVideo.setVisibility(View.VISIBLE);
                holder.rightStickers.setVisibility(View.GONE);
                holder.rightMessage.setVisibility(View.GONE);
                holder.rlRightImageLocation.setVisibility(View.GONE);
                holder.rightContact.setVisibility(View.GONE);
                holder.rightVoice.setVisibility(View.GONE);
                holder.rightDocument.setVisibility(View.GONE);
                holder.rightTickImage.setVisibility(View.VISIBLE);
                holder.rl_right_img_reply.setVisibility(View.GONE); // Reply One

                // name holds the Base64 thumbnail. StringToBitMap returns null for undecodable
                // data; compress then throws, and the catch leaves the video view without a
                // thumbnail. PNG is lossless, so the quality argument has no effect on the bytes
                // Glide receives.
                try {
                    Bitmap bitmap = StringToBitMap(str_name);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                    if ( ! reply_messageID.isEmpty()) {
                        holder.rightVideo.setVisibility(View.GONE);
                        holder.rightVideo_reply.setVisibility(View.VISIBLE);

                        Glide.with(c).load(stream.toByteArray()).apply(new RequestOptions().transforms(new CenterCrop(),
                            new RoundedCorners(radius_img_corners))).into(holder.rightVideoPath_reply);
                    } else {
                        holder.rightVideo.setVisibility(View.VISIBLE);
                        holder.rightVideo_reply.setVisibility(View.GONE);

                        Glide.with(c).load(stream.toByteArray()).apply(new RequestOptions().transforms(new CenterCrop(),
                            new RoundedCorners(radius_img_corners))).into(holder.rightVideoPath);
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            } else if (str_type.equalsIgnoreCase(BaseActivityChat.locationTypeDownload)) {
                // id is the map centre passed to checkLocation, while name and others fill the
                // title and address.
                String str_id = jsonObject.getString("id");
                String str_name_location = jsonObject.getString("name");
                String str_others_location = jsonObject.getString("others");
                holder.rl_right_img.setVisibility(View.GONE);
                holder.rightVideo.setVisibility(View.GONE);
                holder.rightStickers.setVisibility(View.GONE);
                holder.rightMessage.setVisibility(View.GONE);
                holder.rightLocation.setVisibility(View.VISIBLE);
                holder.rlRightImageLocation.setVisibility(View.VISIBLE);
                holder.rightContact.setVisibility(View.GONE);
                holder.rightVoice.setVisibility(View.GONE);
                holder.rightDocument.setVisibility(View.GONE);
                holder.rightTickImage.setVisibility(View.VISIBLE);
                holder.rl_right_img_reply.setVisibility(View.GONE); // Reply One
                holder.rl_right_img_reply.setVisibility(View.GONE); // Reply One
                holder.rightVideo_reply.setVisibility(View.GONE); // Reply One

                // When quoting, the main map image stays INVISIBLE so it keeps its size while the
                // reply map is shown.
                if ( ! reply_messageID.isEmpty()) {
                    holder.rightLocation.setVisibility(View.INVISIBLE);
                    holder.rlRightImageLocation.setVisibility(View.VISIBLE);
                    holder.rightLocationReply.setVisibility(View.VISIBLE);
                } else {
                    holder.rightLocation.setVisibility(View.VISIBLE);
                    holder.rlRightImageLocation.setVisibility(View.VISIBLE);
                    holder.rightLocationReply.setVisibility(View.GONE);
                }

                if ( ! str_others_location.equals(" ")) {
                    holder.tvRightImageLocationTitle.setVisibility(View.VISIBLE);
                    holder.tvRightImageLocationAddress.setVisibility(View.VISIBLE);
                    holder.tvRightImageLocationTitle.setText(str_name_location);
                    holder.tvRightImageLocationAddress.setText(str_others_location);
                } else {
                    holder.tvRightImageLocationTitle.setVisibility(View.INVISIBLE);
                    holder.tvRightImageLocationAddress.setVisibility(View.GONE);
                }

                checkLocation(holder, "right", str_id);

                // Wraps the first case-insensitive match in a font tag, using the text's original
                // casing. String.replace then wraps every identical occurrence. For example, body
                // 'Main St, Main' with key 'main' gives start 0 and s 'Main', so both 'Main' words
                // get wrapped.
                if ( ! ChatroomActivityChat.str_chat_search_key.equals("")) {
                    if (str_body.toLowerCase().contains(ChatroomActivityChat.str_chat_search_key.toLowerCase())) {
                        int start = str_body.toLowerCase().indexOf(ChatroomActivityChat.str_chat_search_key.toLowerCase());
                        String s = str_body.substring(start, start + ChatroomActivityChat.str_chat_search_key.length());
                        str_body = str_body.replace(s, "<font color='#FCB638'>" + s + "</font>");
                    }
                }

                holder.rightMessage.setText(str_body);

            } else if (str_type.equalsIgnoreCase(BaseActivityChat.contactTypeDownload)) {
                String str_id = jsonObject.getString("id");
                String str_name_contact = jsonObject.getString("name");
                holder.rl_right_img.setVisibility(View.GONE);
                holder.rightVideo.setVisibility(View.GONE);
                holder.rightStickers.setVisibility(View.GONE);
                holder.rightMessage.setVisibility(View.GONE);
                holder.rlRightImageLocation.setVisibility(View.GONE);
                holder.rightContact.setVisibility(View.VISIBLE);
                holder.rightVoice.setVisibility(View.GONE);
                holder.rightDocument.setVisibility(View.GONE);
                holder.rightTickImage.setVisibility(View.VISIBLE);
                holder.rl_right_img_reply.setVisibility(View.GONE); // Reply One
                holder.rightLocationReply.setVisibility(View.GONE); // Reply One
                holder.rightVideo_reply.setVisibility(View.GONE); // Reply One
                // The id field is shown as the contact number next to the name.
                checkContact(holder, "right", str_body, str_name_contact, str_id);

            } else if (str_type.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {

                String str_name_doc = jsonObject.getString("name");
                holder.rl_right_img.setVisibility(View.GONE);
                holder.rightVideo.setVisibility(View.GONE);
                holder.rightStickers.setVisibility(View.GONE);
                holder.rightMessage.setVisibility(View.GONE);
                holder.rlRightImageLocation.setVisibility(View.GONE);
                holder.rightContact.setVisibility(View.GONE);
                holder.rightVoice.setVisibility(View.GONE);
                holder.rightDocument.setVisibility(View.VISIBLE);
                holder.rightTickImage.setVisibility(View.VISIBLE);
                holder.rl_right_img_reply.setVisibility(View.GONE); // Reply One
                holder.rightLocationReply.setVisibility(View.GONE); // Reply One
                holder.rightVideo_reply.setVisibility(View.GONE); // Reply One
                // Only the document's file name is shown on a sent document bubble.
                checkDocument(holder, "right", str_body, str_name_doc);

            } else if (str_type.equalsIgnoreCase(BaseActivityChat.deletedMessageTypeDownload)) {

                // Deleted notices reuse the text view and hide the delivery tick.
                holder.rl_right_img.setVisibility(View.GONE);
                holder.rightVideo.setVisibility(View.GONE);
                holder.rightStickers.setVisibility(View.GONE);
                holder.rightMessage.setVisibility(View.VISIBLE);
                holder.rlRightImageLocation.setVisibility(View.GONE);
                holder.rightContact.setVisibility(View.GONE);
                holder.rightVoice.setVisibility(View.GONE);
                holder.rightDocument.setVisibility(View.GONE);
                holder.rightTickImage.setVisibility(View.GONE);
                holder.rl_right_img_reply.setVisibility(View.GONE); // Reply One
                holder.rightLocationReply.setVisibility(View.GONE); // Reply One
                holder.rightVideo_reply.setVisibility(View.GONE); // Reply One
                holder.rightMessage.setText(str_body);

            }

            // The colour is set for every type because a recycled holder may still carry the grey
            // of a deleted notice.
            if (str_type.equalsIgnoreCase((BaseActivityChat.deletedMessageTypeDownload))) {

                holder.rightMessage.setTextColor(c.getResources().getColor(R.color.chat_grey_txt));
            } else {
                holder.rightMessage.setTextColor(c.getResources().getColor(R.color.black));
            }

            holder.rightTime.setText(time);
        } catch (JSONException e) {
            // Parse failures are only logged. Views already changed in this call keep their new
            // state.
            BaseActivityChat.showLOG("getchatMessage image comment :: " + e.getMessage());
        }
    }




    // Binds a received (left-side) chat bubble: reply preview, read receipt, sender name
    // and the layout for the message type.
    private void leftBubbleSetup(final ChatroomViewHolder holder,
                                 final ChatroomObject chatObj) {
        String chatID = chatObj.chatID;
        final String chatFrom = chatObj.chatFrom;
        final String chatMessageID = chatObj.chatMessageID;
        final String chatMessage = chatObj.chatMessage;
        String chatTime = chatObj.chatTime;
        String chatStatus = chatObj.chatStatus;

        try {
            // The cast requires the bubble's parent to be a FrameLayout. Only JSONException is
            // caught below, so any other parent type would throw out of the bind.
            ViewGroup.LayoutParams params = holder.leftBubble.getLayoutParams();

            FrameLayout.LayoutParams msgBox = (FrameLayout.LayoutParams) params;
            // The margin is reset on every bind because a sticker row without a quote shifts this
            // bubble by -40 pixels.
            msgBox.setMarginStart(0);
            holder.leftBubble.setLayoutParams(msgBox);
            holder.leftMessageName_first_sticker.setVisibility (View.GONE);
            holder.leftTime.setBackgroundColor(0);
            holder.leftTime.setTextColor(c.getResources().getColor(R.color.black));

            // Requires body, type, status, others, name, messageID and id. The getString calls
            // whose results are dropped still throw for a missing key, so such a message stops
            // binding here.
            JSONObject object = new JSONObject(chatMessage);
            // new json structure
            final String getchatMessage = object.getString("body");
            final String getchatType = object.getString("type");
            object.getString("status");
            final String getchatOthers = object.getString("others");
            final String name = object.getString("name");
            final String getchatMessageID = object.getString("messageID");
            object.getString("id");
            final String comment;
            // comment is optional and defaults to the empty string, which hides the caption view.
            if(object.has("comment")){
                comment = object.getString("comment");
            }else{
                comment = "";
            }
            if(!comment.equals("")){
                holder.tvLeftImgComment.setVisibility(View.VISIBLE);
                holder.tvLeftImgComment.setText(comment);
            }else{
                holder.tvLeftImgComment.setVisibility(View.GONE);
            }
            BaseActivityChat.showLOG("getchatMessage image comment :: left  "+getchatMessageID+" :: "+comment);

            /**
             * reply message
             */
            boolean isReplyMessage = false;
            // Stays empty unless the replymessageID key exists. The image, video and location
            // branches use it to pick their reply layouts.
            String replyChatMessageId = "";
            holder.rl_reply_tab_left.setVisibility(View.GONE);
            if (object.has(BaseActivityChat.replymessageIDString)) {
                replyChatMessageId = object.getString("replymessageID");

                if (!object.getString(BaseActivityChat.replymessageIDString).equals("")) {
                    isReplyMessage = true;
                    holder.rl_reply_tab_left.setVisibility(View.VISIBLE);
                    // Local lookup of the quoted message. The cursor is closed in the finally
                    // block when the message is found, and in the else branch when it is not.
                    Cursor cur_reply_message = BaseActivityChat.dBChatroom.getMessageRecord(object.getString(BaseActivityChat.replymessageIDString));
                    if (cur_reply_message.getCount() != 0) {
                        cur_reply_message.moveToFirst();
                        try {
                            cur_reply_message.getString(cur_reply_message.getColumnIndex("chat_id"));
                            cur_reply_message.getString(cur_reply_message.getColumnIndex("name"));
                            String reply_dbMessageFrom = cur_reply_message.getString(cur_reply_message.getColumnIndex("messagefrom"));
                            cur_reply_message.getString(cur_reply_message.getColumnIndex("message_id"));
                            String reply_dbMessage = cur_reply_message.getString(cur_reply_message.getColumnIndex("message"));
                            cur_reply_message.getString(cur_reply_message.getColumnIndex("type"));
                            cur_reply_message.getString(cur_reply_message.getColumnIndex("time"));
                            cur_reply_message.getString(cur_reply_message.getColumnIndex("image"));
                            cur_reply_message.getString(cur_reply_message.getColumnIndex("status"));

                            JSONObject object_ = new JSONObject(reply_dbMessage);
                            final String reply_json_chatbody = object_.getString("body");
                            final String reply_json_chatType = object_.getString("type");
                            object_.getString("status");
                            final String reply_json_chatOthers = object_.getString("others");
                            final String reply_json_chatName = object_.getString("name");
                            final String reply_json_chatId = object_.getString("id");

                            // Same header rule as for sent quotes: the contact name, otherwise the
                            // raw sender ID, and 'You' for the local account.
                            if (!BaseActivityChat.dBContact.getCorrectNameOfUser(reply_dbMessageFrom).equals("")) {
                                holder.txt_reply_from_left.setText(BaseActivityChat.dBContact.getCorrectNameOfUser(reply_dbMessageFrom));
                            } else {
                                holder.txt_reply_from_left.setText(reply_dbMessageFrom);
                            }

                            if (reply_dbMessageFrom.equals(BaseActivityChat.phoneNumberID)) {
                                holder.txt_reply_from_left.setText("You");
                            }

                            // Icons and thumbnails follow the quoted type as on the sent side, but
                            // the quote box width is not changed here.
                            if (reply_json_chatType.equals(BaseActivityChat.messageTypeDownload)) {
                                holder.txt_reply_left.setText(reply_json_chatbody);
                                holder.iv_reply_left.setVisibility(View.GONE);
                                holder.iv_reply_image_left.setVisibility(View.GONE);
                            } else if (reply_json_chatType.equals(BaseActivityChat.voiceTypeDownload)) {
                                holder.iv_reply_image_left.setVisibility(View.VISIBLE);
                                holder.iv_reply_image_left.setBackgroundResource(R.drawable.chat_list_audio);
                                holder.txt_reply_left.setText("Audio");
                                holder.iv_reply_left.setVisibility(View.GONE);
                            } else if (reply_json_chatType.equals(BaseActivityChat.imageTypeDownload)) {
                                holder.iv_reply_image_left.setVisibility(View.VISIBLE);
                                holder.iv_reply_image_left.setBackgroundResource(R.drawable.chat_list_image);
                                holder.txt_reply_left.setText("Image");
                                holder.iv_reply_left.setVisibility(View.VISIBLE);
                                checkImage(holder.iv_reply_left, reply_json_chatOthers, "left");
                            } else if (reply_json_chatType.equals(BaseActivityChat.videoTypeDownload)) {
                                holder.iv_reply_image_left.setVisibility(View.VISIBLE);
                                holder.iv_reply_image_left.setBackgroundResource(R.drawable.chat_list_video);
                                holder.txt_reply_left.setText("Video");
                                holder.iv_reply_left.setVisibility(View.VISIBLE);
                                checkVideoReplyMessage(holder.iv_reply_left, reply_json_chatName);
                            } else if (reply_json_chatType.equals(BaseActivityChat.locationTypeDownload)) {
                                holder.iv_reply_image_left.setVisibility(View.VISIBLE);
                                holder.iv_reply_image_left.setBackgroundResource(R.drawable.chat_list_location);
                                holder.txt_reply_left.setText("Location");
                                holder.iv_reply_left.setVisibility(View.VISIBLE);
                                if(!reply_json_chatOthers.equals(" ")){
                                    holder.tvLeftImageLocationTitle.setVisibility(View.VISIBLE);
                                    holder.tvLeftImageLocationAddress.setVisibility(View.VISIBLE);
                                    holder.tvLeftImageLocationTitle.setText(reply_json_chatName);
                                    holder.tvLeftImageLocationAddress.setText(reply_json_chatOthers);
                                }else {
                                    holder.tvLeftImageLocationTitle.setVisibility(View.INVISIBLE);
                                    holder.tvLeftImageLocationAddress.setVisibility(View.GONE);
                                }
                                checkLocationReplyMessage(holder.iv_reply_left, reply_json_chatId, reply_json_chatOthers);
                            } else if (reply_json_chatType.equals(BaseActivityChat.contactTypeDownload)) {
                                holder.iv_reply_image_left.setVisibility(View.VISIBLE);
                                holder.iv_reply_image_left.setBackgroundResource(R.drawable.chat_list_contact);
                                holder.txt_reply_left.setText("Contact : " + reply_json_chatName);
                                holder.iv_reply_left.setVisibility(View.GONE);
                            } else if (reply_json_chatType.equals(BaseActivityChat.stickerTypeDownload)) {
                                if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.groupFriends)) {
                                    holder.leftMessageName_first_sticker.setVisibility(View.GONE);
                                } else {
                                    holder.leftMessageName_first_sticker.setVisibility(View.GONE);
                                }
                                holder.iv_reply_image_left.setVisibility(View.VISIBLE);
                                holder.iv_reply_image_left.setBackgroundResource(R.drawable.chat_list_sticker);
                                holder.txt_reply_left.setText("Sticker");
                                holder.iv_reply_left.setVisibility(View.VISIBLE);
                                setSticker(holder.iv_reply_left, reply_json_chatbody);
                            } else if (reply_json_chatType.equals(BaseActivityChat.fileTypeDownload)) {
                                holder.iv_reply_image_left.setVisibility(View.VISIBLE);
                                holder.iv_reply_image_left.setBackgroundResource(R.drawable.chat_list_document);
                                holder.txt_reply_left.setText("Document : " + reply_json_chatName);
                                holder.iv_reply_left.setVisibility(View.GONE);
                            }
                        } catch (final Exception e) {
                            // Failures while building the quote are dropped; the finally block
                            // still closes the cursor.
                            e.getMessage();
                        } finally {
                            cur_reply_message.close();
                        }
                    } else {
                        holder.txt_reply_from_left.setText("");
                        holder.txt_reply_left.setText("Message not found");
                        holder.iv_reply_left.setVisibility(View.GONE);
                        holder.iv_reply_image_left.setVisibility(View.GONE);
                        cur_reply_message.close();
                    }

                    if(!comment.equals("")){
                        holder.tvLeftImgComment_reply.setVisibility(View.VISIBLE);
                        holder.tvLeftImgComment_reply.setText(comment);
                    }else{
                        holder.tvLeftImgComment_reply.setVisibility(View.GONE);
                    }

                } else {
                    holder.rl_reply_tab_left.setVisibility(View.GONE);
                }
            } else {
                holder.rl_reply_tab_left.setVisibility(View.GONE);
            }

            /**
             * reply message end
             */

            /**
             * When the message is not yet read and read receipts are enabled,
             * mark it as read (and, in a single chat, send the read receipt).
             */
            if (!chatStatus.equals("2")) {
                // The stored status is read again by message ID, so a receipt goes over the socket
                // only once even when the bind-time chatStatus is out of date. Group chats only
                // update the local status. Nothing changes unless the read-receipt setting is '1'.
                if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.privateFriends) && BaseActivityChat.prefManagerAllsetting.getReadReceiptStatusSetting().equals("1")) {
                    // getting status by messageID first and match
                    String statusRead_numeric = BaseActivityChat.dBChatroom.getKeyValue("message_id", "status", getchatMessageID).toString();
                    if (!statusRead_numeric.equals("2")) {
                        // The true flag matches the private-chat flag that
                        // deleteMessageFromEveryOne passes to the same socket call.
                        WebSocket.MessageStatuschanged(true, chatID, getchatMessageID, "2");
                        BaseActivityChat.dBChatroom.updateStatus(getchatMessageID, "2");
                    }
                } else if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.groupFriends) && BaseActivityChat.prefManagerAllsetting.getReadReceiptStatusSetting().equals("1")) {
                    // For Group chat
                    BaseActivityChat.dBChatroom.updateStatus(getchatMessageID, "2");
                }
            }

            // Right and centre bubbles are hidden again, matching what onBindViewHolder already
            // set.
            holder.rightBubble.setVisibility(View.GONE);
            holder.upayBubble.setVisibility(View.GONE);
            holder.leftMessageName_first_sticker.setVisibility(View.GONE);
            holder.leftTime.setBackgroundColor(0);

            // In group chats the sender's name is shown: the contact name when a uchat_name is
            // stored, otherwise the raw ID. A lookup failure is printed and treated as no name.
            if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.groupFriends)) {
                holder.leftMessageName.setVisibility(View.VISIBLE);
                String getContactName = null;
                try {
                    getContactName = BaseActivityChat.dBContact.getKeyValue(chatFrom, "uchat_name");
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                if (getContactName != null && getContactName.length() > 0) {
                    holder.leftMessageName.setText(BaseActivityChat.dBContact.getCorrectNameOfUser(chatFrom));
                    holder.leftMessageName_first_sticker.setText(BaseActivityChat.dBContact.getCorrectNameOfUser(chatFrom));
                } else {
                    holder.leftMessageName.setText(chatFrom);
                    holder.leftMessageName_first_sticker.setText(chatFrom);
                }
            } else {
                holder.leftMessageName.setVisibility(View.GONE);
                holder.leftMessageName_first_sticker.setVisibility(View.GONE);
            }
            if (getchatType.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
                holder.rl_left_img.setVisibility(View.GONE);
                holder.leftVideo.setVisibility(View.GONE);
                holder.leftStickers.setVisibility(View.GONE);
                holder.leftMessage.setVisibility(View.VISIBLE);
                holder.rlLeftImageLocation.setVisibility(View.GONE);
                holder.leftContact.setVisibility(View.GONE);
                holder.leftVoice.setVisibility(View.GONE);
                holder.leftDocument.setVisibility(View.GONE);
                // leftName receives the raw sender ID for text rows.
                holder.leftName.setText(chatFrom);
                holder.rl_left_img_reply.setVisibility(View.GONE);
                holder.leftLocation_reply.setVisibility(View.GONE);
                holder.leftVideo_reply.setVisibility(View.GONE);
                // Emoji-only messages get a larger text size
                if (EmojiUtils.isOnlyEmoji(getchatMessage)) {
                    float sizeInSp = 12;
                    // Same size mapping as for sent emoji-only messages: 1 gives _24sdp, 2 gives
                    // _18sdp, 3 gives _15sdp, and anything else _12sdp, all applied as pixels.
                    int emojiCount = EmojiUtils.emojiCount(getchatMessage);
                    switch (emojiCount) {
                        case 1:
                            sizeInSp = c.getResources().getDimension(R.dimen._24sdp);
                            break;
                        case 2:
                            sizeInSp = c.getResources().getDimension(R.dimen._18sdp);
                            break;
                        case 3:
                            sizeInSp = c.getResources().getDimension(R.dimen._15sdp);
                            break;
                        case 4:
                            sizeInSp = c.getResources().getDimension(R.dimen._12sdp);
                            break;
                        default:
                            sizeInSp = c.getResources().getDimension(R.dimen._12sdp);
                            break;
                    }
                    holder.leftMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInSp);
                }else{
                    float sizeInSp = c.getResources().getDimension(R.dimen._12sdp);
                    holder.leftMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInSp);
                }

                // Transaction history text is never search-highlighted. Other chats follow the
                // same highlight rule as sent text.
                if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.TrasactionHistory)) {
                    String text = getchatMessage.replace("\\n", System.getProperty("line.separator"));
                    holder.leftMessage.setText(text);
                } else {
                    String text = getchatMessage.replace("\\n", System.getProperty("line.separator"));

                    if (!ChatroomActivityChat.str_chat_search_key.equals("")) {
                        if (text.toLowerCase().contains(ChatroomActivityChat.str_chat_search_key.toLowerCase())) {
                            getHighlightedText(text, ChatroomActivityChat.str_chat_search_key, holder.leftMessage);
                        } else {
                            holder.leftMessage.setText(text);
                        }
                    } else {
                        holder.leftMessage.setText(text);
                    }
                }
            } else if (getchatType.equalsIgnoreCase(BaseActivityChat.stickerTypeDownload)) {
                holder.rl_left_img.setVisibility(View.GONE);
                holder.leftVideo.setVisibility(View.GONE);
                holder.leftStickers.setVisibility(View.VISIBLE);
                holder.leftMessage.setVisibility(View.GONE);
                holder.rlLeftImageLocation.setVisibility(View.GONE);
                holder.leftContact.setVisibility(View.GONE);
                holder.leftVoice.setVisibility(View.GONE);
                holder.leftDocument.setVisibility(View.GONE);
                holder.rl_left_img_reply.setVisibility(View.GONE);
                holder.leftLocation_reply.setVisibility(View.GONE);
                holder.leftVideo_reply.setVisibility(View.GONE);
                holder.leftMessageName.setVisibility(View.GONE);

                // A sticker that quotes another message gets the receiver image bubble and zero
                // margin. onBindViewHolder removed the bubble background for stickers, so this is
                // what frames the quote.
                if (isReplyMessage) {
                    holder.leftBubble.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.chat_bg_img_receiver));
                    holder.leftTime.setBackgroundColor(0);
                    msgBox.setMarginStart(0);
                    holder.leftBubble.setLayoutParams(msgBox);

                    if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.groupFriends)) {
                        holder.leftMessageName.setVisibility(View.VISIBLE);
                        holder.leftMessageName_first_sticker.setVisibility(View.GONE);
                    }
                } else {
                    // A plain sticker shows the sticker-specific sender label in group chats and
                    // gets a white rounded time background. It is also shifted by a -40 start
                    // margin; setMarginStart takes pixels, so the shift does not scale with screen
                    // density.
                    if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.groupFriends)) {
                        holder.leftMessageName_first_sticker.setVisibility(View.VISIBLE);
                    } else {
                        holder.leftMessageName_first_sticker.setVisibility(View.GONE);
                    }
                    holder.leftTime.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.bg_message_time_white));
                    msgBox.setMarginStart(-40);
                    holder.leftBubble.setLayoutParams(msgBox);
                }
                setSticker(holder.leftStickers, getchatMessage);
            } else if (getchatType.equalsIgnoreCase(BaseActivityChat.voiceTypeDownload)) {
                // name holds the duration text. false selects left-side styling in checkVoice when
                // others contains 'voice'.
                String voiceName = object.getString("name");
                holder.rl_left_img.setVisibility(View.GONE);
                holder.leftVideo.setVisibility(View.GONE);
                holder.leftStickers.setVisibility(View.GONE);
                holder.leftMessage.setVisibility(View.GONE);
                holder.rlLeftImageLocation.setVisibility(View.GONE);
                holder.leftContact.setVisibility(View.GONE);
                holder.leftVoice.setVisibility(View.VISIBLE);
                holder.leftDocument.setVisibility(View.GONE);
                holder.rl_left_img_reply.setVisibility(View.GONE);
                holder.leftLocation_reply.setVisibility(View.GONE);
                holder.leftVideo_reply.setVisibility(View.GONE);
                holder.leftTime.setBackgroundColor(0);
                checkVoice(holder, getchatOthers, voiceName, false);
            } else if (getchatType.equalsIgnoreCase(BaseActivityChat.imageTypeDownload)) {
                holder.rl_left_img.setVisibility(View.VISIBLE);
                holder.leftVideo.setVisibility(View.GONE);
                holder.leftStickers.setVisibility(View.GONE);
                holder.leftMessage.setVisibility(View.GONE);
                holder.rlLeftImageLocation.setVisibility(View.GONE);
                holder.leftContact.setVisibility(View.GONE);
                holder.leftVoice.setVisibility(View.GONE);
                holder.leftDocument.setVisibility(View.GONE);
                holder.leftLocation_reply.setVisibility(View.GONE);
                holder.leftVideo_reply.setVisibility(View.GONE);
                holder.leftTime.setBackgroundColor(0);
                // Downloaded images never show the retry button, which only the pending type below
                // shows.
                holder.leftImageRetry.setVisibility(View.GONE);
                if(!comment.equals("")){
                    holder.tvLeftImgComment.setVisibility(View.VISIBLE);
                    holder.tvLeftImgComment.setText(comment);
                }else{
                    holder.tvLeftImgComment.setVisibility(View.GONE);
                }
                // Images that quote another message load into the reply container's image view.
                if (!replyChatMessageId.isEmpty()) {
                    holder.rl_left_img.setVisibility(View.GONE);
                    holder.rl_left_img_reply.setVisibility(View.VISIBLE);
                    try {
                        checkImage(holder.leftImage_first_reply, getchatOthers, "left");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.rl_left_img.setVisibility(View.VISIBLE);
                    holder.rl_left_img_reply.setVisibility(View.GONE);
                    try {
                        checkImage(holder.leftImage, getchatOthers, "left");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (getchatType.equalsIgnoreCase(BaseActivityChat.imageTypeDownloadPending)) {
                // Image still being fetched: whatever others points to is shown, and a retry
                // button is offered.
                holder.rl_left_img.setVisibility(View.VISIBLE);
                holder.leftVideo.setVisibility(View.GONE);
                holder.leftStickers.setVisibility(View.GONE);
                holder.leftMessage.setVisibility(View.GONE);
                holder.rlLeftImageLocation.setVisibility(View.GONE);
                holder.leftContact.setVisibility(View.GONE);
                holder.leftVoice.setVisibility(View.GONE);
                holder.leftDocument.setVisibility(View.GONE);
                holder.leftImageRetry.setVisibility(View.VISIBLE);
                try {
                    checkImage(holder.leftImage, getchatOthers, "left");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder.leftImageRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button hides at once, then ChatroomActivityChat.CheckImage is
                        // started with the sender, others, body, row message ID and type to fetch
                        // the image again.
                        holder.leftImageRetry.setVisibility(View.GONE);
                        new ChatroomActivityChat.CheckImage().execute(chatFrom, getchatOthers, getchatMessage, chatMessageID, getchatType);
                    }
                });
            } else if (getchatType.equalsIgnoreCase(BaseActivityChat.videoTypeDownload)) {
                holder.rl_left_img.setVisibility(View.GONE);
                holder.leftVideo.setVisibility(View.VISIBLE);
                holder.leftStickers.setVisibility(View.GONE);
                holder.leftMessage.setVisibility(View.GONE);
                holder.rlLeftImageLocation.setVisibility(View.GONE);
                holder.leftContact.setVisibility(View.GONE);
                holder.leftVoice.setVisibility(View.GONE);
                holder.leftDocument.setVisibility(View.GONE);
                holder.rl_left_img_reply.setVisibility(View.GONE);
                holder.leftLocation_reply.setVisibility(View.GONE);
                holder.leftTime.setBackgroundColor(0);
                try {
                    // Same thumbnail path as for sent videos. PNG ignores the quality of 50, and
                    // any failure leaves the row without a thumbnail.
                    Bitmap image = StringToBitMap(name);
                    ByteArrayOutputStream blob = new ByteArrayOutputStream();
                    image.compress(Bitmap.CompressFormat.PNG, 50, blob);

                    if (!replyChatMessageId.isEmpty()) {
                        holder.leftVideo.setVisibility(View.GONE);
                        holder.leftVideo_reply.setVisibility(View.VISIBLE);
                        Glide.with(c).load(blob.toByteArray())
                                .apply(new RequestOptions().transforms(
                                        new CenterCrop(),
                                        new RoundedCorners(radius_img_corners)))
                                .into(holder.leftVideoPath_reply);
                    } else {
                        holder.leftVideo.setVisibility(View.VISIBLE);
                        holder.leftVideo_reply.setVisibility(View.GONE);
                        Glide.with(c).load(blob.toByteArray())
                                .apply(new RequestOptions().transforms(
                                        new CenterCrop(),
                                        new RoundedCorners(radius_img_corners)))
                                .into(holder.leftVideoPath);
                    }
                } catch (Exception e) {

                }
            } else if (getchatType.equalsIgnoreCase(BaseActivityChat.locationTypeDownload)) {
                String locationID = object.getString("id");
                String locationName = object.getString("name");
                String others = object.getString("others");

                holder.rl_left_img.setVisibility(View.GONE);
                holder.leftVideo.setVisibility(View.GONE);
                holder.leftStickers.setVisibility(View.GONE);
                holder.leftMessage.setVisibility(View.GONE);
                holder.rlLeftImageLocation.setVisibility(View.VISIBLE);
                holder.leftContact.setVisibility(View.GONE);
                holder.leftVoice.setVisibility(View.GONE);
                holder.leftDocument.setVisibility(View.GONE);
                holder.leftMessage.setText(getchatOthers);
                holder.rl_left_img_reply.setVisibility(View.GONE);
                holder.leftLocation_reply.setVisibility(View.GONE);
                holder.leftVideo_reply.setVisibility(View.GONE);
                holder.leftTime.setBackgroundColor(0);
                // Locations that quote another message keep the main map INVISIBLE and show the
                // reply map.
                if (!replyChatMessageId.isEmpty()) {
                    holder.leftLocation.setVisibility(View.INVISIBLE);
                    holder.leftLocation_reply.setVisibility(View.VISIBLE);
                    holder.rlLeftImageLocation.setVisibility(View.VISIBLE);
                } else {
                    holder.leftLocation.setVisibility(View.VISIBLE);
                    holder.rlLeftImageLocation.setVisibility(View.VISIBLE);
                    holder.leftLocation_reply.setVisibility(View.GONE);
                }
                // A single space in others marks a location without an address, so only the
                // title's space is kept.
                if(!others.equals(" ")){
                    holder.tvLeftImageLocationTitle.setVisibility(View.VISIBLE);
                    holder.tvLeftImageLocationAddress.setVisibility(View.VISIBLE);
                    holder.tvLeftImageLocationTitle.setText(locationName);
                    holder.tvLeftImageLocationAddress.setText(others);
                }else {
                    holder.tvLeftImageLocationTitle.setVisibility(View.INVISIBLE);
                    holder.tvLeftImageLocationAddress.setVisibility(View.GONE);
                }
                checkLocation(holder, "left", locationID);
            } else if (getchatType.equalsIgnoreCase(BaseActivityChat.contactTypeDownload)) {
                String contactID = object.getString("id");
                String contactName = object.getString("name");

                holder.rl_left_img.setVisibility(View.GONE);
                holder.leftVideo.setVisibility(View.GONE);
                holder.leftStickers.setVisibility(View.GONE);
                holder.leftMessage.setVisibility(View.GONE);
                holder.rlLeftImageLocation.setVisibility(View.GONE);
                holder.leftContact.setVisibility(View.VISIBLE);
                holder.leftVoice.setVisibility(View.GONE);
                holder.leftDocument.setVisibility(View.GONE);
                holder.rl_left_img_reply.setVisibility(View.GONE);
                holder.leftLocation_reply.setVisibility(View.GONE);
                holder.leftVideo_reply.setVisibility(View.GONE);
                holder.leftTime.setBackgroundColor(0);
                // The id field is shown as the contact number.
                checkContact(holder, "left", getchatMessage, contactName, contactID);
            } else if (getchatType.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
                holder.rl_left_img.setVisibility(View.GONE);
                holder.leftVideo.setVisibility(View.GONE);
                holder.leftStickers.setVisibility(View.GONE);
                holder.leftMessage.setVisibility(View.GONE);
                holder.rlLeftImageLocation.setVisibility(View.GONE);
                holder.leftContact.setVisibility(View.GONE);
                holder.leftVoice.setVisibility(View.GONE);
                holder.leftDocument.setVisibility(View.VISIBLE);
                holder.rl_left_img_reply.setVisibility(View.GONE);
                holder.leftLocation_reply.setVisibility(View.GONE);
                holder.leftVideo_reply.setVisibility(View.GONE);
                holder.leftTime.setBackgroundColor(0);
                // Received documents pass others as the path and show name as the file name.
                checkDocument(holder, "left", getchatOthers, name);
            } else if (getchatType.equalsIgnoreCase(BaseActivityChat.deletedMessageTypeDownload)) {
                holder.rl_left_img.setVisibility(View.GONE);
                holder.leftVideo.setVisibility(View.GONE);
                holder.leftStickers.setVisibility(View.GONE);
                holder.leftMessage.setVisibility(View.VISIBLE);
                holder.rlLeftImageLocation.setVisibility(View.GONE);
                holder.leftContact.setVisibility(View.GONE);
                holder.leftVoice.setVisibility(View.GONE);
                holder.leftDocument.setVisibility(View.GONE);
                holder.leftName.setText(chatFrom);
                holder.rl_left_img_reply.setVisibility(View.GONE);
                holder.leftLocation_reply.setVisibility(View.GONE);
                holder.leftVideo_reply.setVisibility(View.GONE);
                holder.leftTime.setBackgroundColor(0);
                holder.leftMessage.setText(getchatMessage);
            }

            // The text colour is set for every type so recycled holders lose the grey used for
            // deleted notices.
            if (getchatType.equalsIgnoreCase(BaseActivityChat.deletedMessageTypeDownload)) {
                holder.leftMessage.setTextColor(c.getResources().getColor(R.color.chat_grey_txt));
            } else {
                holder.leftMessage.setTextColor(ContextCompat.getColor(c, R.color.black));
            }
            holder.leftTime.setText(BaseActivityChat.convertOnlyTimeUTC_considering_time_diff(chatTime, "chatroomAdapter"));
        } catch (JSONException e) {
        }
    }



  //pause seek bar audio Array





  


  
  private void bubbleFunction(ChatroomViewHolder holder, int position) {
    // Tapping a quote scans the shared BaseActivityChat.chatroomObject list for the quoted message
    // ID. The last match wins, and -1 is sent to the listener when there is no match.
    holder.rl_reply_tab_left
        .setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            
            BaseActivityChat.singleClickOnly(view);
            
            // The item is read when tapped, not when bound.
            ChatroomObject chatroomObject = chatroomObjects.get(position);
            String         chatMessage    = chatroomObject.chatMessage;
            
            try {
              JSONObject jsonObject      = new JSONObject(chatMessage);
              int        replyNumberData = -1;
              
              if (jsonObject.has(BaseActivityChat.replymessageIDString) && !jsonObject.getString(BaseActivityChat.replymessageIDString)
                  .equals("")) {
                for (int i = 0; i < BaseActivityChat.chatroomObject.size(); i++) {
                  if (jsonObject.getString(BaseActivityChat.replymessageIDString)
                      .equals(BaseActivityChat.chatroomObject.get(i).chatMessageID)) {
                    
                    replyNumberData = i;
                  }
                }
                
                if (position != -1) {
                  onChatroomReplyChangeViewListener.onChatroomReplyChangeViewClickListener(replyNumberData);
                }
              }
              
            } catch (Exception e) {
              e.getMessage();
            }
          }
        });
    
    // Same quote lookup for sent bubbles.
    holder.rl_reply_tab_right.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        
        BaseActivityChat.singleClickOnly(view);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatMessage    = chatroomObject.chatMessage;
        
        try {
          JSONObject jsonObject      = new JSONObject(chatMessage);
          int        replyNumberData = -1;
          
          if (jsonObject.has(BaseActivityChat.replymessageIDString) && !jsonObject.getString(BaseActivityChat.replymessageIDString)
              .equals("")) {
            for (int i = 0; i < BaseActivityChat.chatroomObject.size(); i++) {
              if (jsonObject.getString(BaseActivityChat.replymessageIDString)
                  .equals(BaseActivityChat.chatroomObject.get(i).chatMessageID)) {
                
                replyNumberData = i;
              }
            }
            
            if (position != -1) {
              onChatroomReplyChangeViewListener.onChatroomReplyChangeViewClickListener(replyNumberData);
            }
          }
          
        } catch (Exception e) {
          e.getMessage();
        }
      }
    });
    
    // Taps on a sent bubble open its content according to the JSON type. While isLongPress is set,
    // each openable type shows a toast instead, and text messages do nothing either way.
    holder.rightBubble.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        
        BaseActivityChat.singleClickOnly(view);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatMessageID  = chatroomObject.chatMessageID;
        String         chatMessage    = chatroomObject.chatMessage;
        
        try {
          
          JSONObject jsonObject1 = new JSONObject(chatMessage);
          String     body        = jsonObject1.getString("body");
          String     type        = jsonObject1.getString("type");
          String     status      = jsonObject1.getString("status");
          String     id          = jsonObject1.getString("id");
          String     name        = jsonObject1.getString("name");
          String     others      = jsonObject1.getString("others");
          
          if (type.equalsIgnoreCase(BaseActivityChat.imageTypeDownload)) {
            if (isLongPress) {
              Toast.makeText(c, " you are allow to select text message for now.", Toast.LENGTH_LONG)
                  .show();
            } else {
              // Opens the full-screen viewer, positioned on this message among all images of the
              // chat.
              openFullScreenImageFresco(chatMessageID, 1);
            }
          } else if (type.equalsIgnoreCase(BaseActivityChat.locationTypeDownload)) {
            
            if (isLongPress) {
              Toast.makeText(c, " you are allow to select text message for now.", Toast.LENGTH_LONG)
                  .show();
            } else {
              // The id field serves as both the geo URI coordinates and the query. An id of
              // '12.97,77.59' gives 'geo:12.97,77.59?q=12.97,77.59'.
              String        strUri = "geo:" + id + "?q=" + id;
              Intent        intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
              
              BaseActivityChat.getActiveContext()
                  .startActivity(intent);
            }
          } else if (type.equalsIgnoreCase(BaseActivityChat.contactTypeDownload)) {
            
            try {
              
              if (isLongPress) {
                Toast.makeText(c, " you are allow to select text message for now.", Toast.LENGTH_LONG)
                    .show();
              } else {
                // Private chats offer Save Contact and Call; other chats offer only Save Contact.
                // The index passed to onClick follows the array order.
                if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.privateFriends)) {
                  String[]             txts  = {"Save Contact", "Call"};
                  final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                  builder.setCancelable(true);
                  
                  builder.setItems(txts, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                      if (i == 0) {
                        
                        // Opens the contact editor of the legacy Contacts.People API, prefilled
                        // with name and with id as the phone number.
                        Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                        intent.putExtra(Contacts.People.NAME, name);
                        intent.putExtra("phone", id);
                        BaseActivityChat.getActiveContext()
                            .startActivity(intent);
                        
                      } else if (i == 1) {
                        
                        Intent intentC = new Intent(Intent.ACTION_DIAL);
                        intentC.setData(Uri.parse("tel:" + id));
                        // NEW_TASK lets the dial intent start even when the active context is not
                        // an Activity.
                        intentC.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        
                        BaseActivityChat.getActiveContext()
                            .startActivity(intentC);
                      }
                      
                    }
                  });
                  builder.show();
                } else {
                  String[]             txts       = {"Save Contact"};
                  final AlertDialog.Builder builder_one = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                  builder_one.setCancelable(true);
                  
                  builder_one.setItems(txts, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                      if (i == 0) {
                        
                        Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                        intent.putExtra(Contacts.People.NAME, name);
                        intent.putExtra("phone", id);
                        BaseActivityChat.getActiveContext()
                            .startActivity(intent);
                        
                      }
                      
                    }
                  });
                  
                  builder_one.show();
                }
              }
            } catch (Exception e) {
              
              e.printStackTrace();
            }
          } else if (type.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
            if (isLongPress) {
              Toast.makeText(c, " you are allow to select text message for now.", Toast.LENGTH_LONG)
                  .show();
            } else {
              
              // Sent documents open in ViewDocument, with name and with others as the link.
              BaseActivityChat.viewImage = true;
              Intent videoIntent = new Intent(BaseActivityChat.getActiveContext(), ViewDocument.class);
              videoIntent.putExtra("name", name);
              videoIntent.putExtra("link", others);
              videoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              BaseActivityChat.getActiveContext()
                  .startActivity(videoIntent);
            }
          } else if (type.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
            
          } else if (type.equalsIgnoreCase(BaseActivityChat.stickerTypeDownload)) {
            if (isLongPress) {
              Toast.makeText(c, " you are allow to select text message for now.", Toast.LENGTH_LONG)
                  .show();
            }
          }
          
        } catch (JSONException e) {
          
        }
        
      }
    });
    
    // Received bubbles open content the same way but never check isLongPress.
    holder.leftBubble.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        
        BaseActivityChat.singleClickOnly(view);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatMessage    = chatroomObject.chatMessage;
        String         chatMessageID  = chatroomObject.chatMessageID;
        try {
          
          JSONObject jsonObject1 = new JSONObject(chatMessage);
          String     body        = jsonObject1.getString("body");
          String     type        = jsonObject1.getString("type");
          String     status      = jsonObject1.getString("status");
          String     id          = jsonObject1.getString("id");
          String     name        = jsonObject1.getString("name");
          String     others      = jsonObject1.getString("others");
          
          if (type.equalsIgnoreCase(BaseActivityChat.imageTypeDownload)) {
            
            // 0 is passed here and 1 for sent images; openFullScreenImageFresco positions the
            // viewer by message ID.
            openFullScreenImageFresco(chatMessageID, 0);
          } else if (type.equalsIgnoreCase(BaseActivityChat.locationTypeDownload)) {
            
            String        strUri = "geo:" + id + "?q=" + id;
            Intent        intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
            
            BaseActivityChat.getActiveContext()
                .startActivity(intent);
          } else if (type.equalsIgnoreCase(BaseActivityChat.contactTypeDownload)) {
            
            try {
              
              if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.privateFriends)) {
                String[]             txt     = {"Save Contact", "Call"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                builder.setCancelable(true);
                
                builder.setItems(txt, new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 0) {
                      
                      Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                      intent.putExtra(Contacts.People.NAME, name);
                      intent.putExtra("phone", id);
                      BaseActivityChat.getActiveContext()
                          .startActivity(intent);
                      
                    } else if (i == 1) {
                      
                      Intent intentC = new Intent(Intent.ACTION_DIAL);
                      intentC.setData(Uri.parse("tel:" + id));
                      intentC.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      
                      BaseActivityChat.getActiveContext()
                          .startActivity(intentC);
                    }
                    
                  }
                });
                builder.show();
              } else {
                
                String[]             txtA        = {"Save Contact"};
                final AlertDialog.Builder builder_one = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                builder_one.setCancelable(true);
                builder_one.setItems(txtA, new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 0) {
                      
                      Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                      intent.putExtra(Contacts.People.NAME, name);
                      intent.putExtra("phone", id);
                      BaseActivityChat.getActiveContext()
                          .startActivity(intent);
                      
                    }
                    
                  }
                });
                
                builder_one.show();
              }
            } catch (Exception e) {
              
              e.getMessage();
            }
          } else if (type.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
            
            BaseActivityChat.viewImage = true;
            try {
              // Received files are resolved by getPdfFile and exposed through the
              // GenericFileProvider authority, which must match a provider declared in the
              // manifest. viewPdf then asks a PDF viewer to open the URI.
              File pdfFile = BaseActivityChat.getPdfFile(BaseActivityChat.pchatID, others);
              Uri  path    = FileProvider.getUriForFile(BaseActivityChat.getActiveContext(), "com.pelneno.UChatPay.upay.old.others.GenericFileProvider", pdfFile);
              viewPdf(path);
            } catch (Exception e) {
              e.printStackTrace();
            }
            
          } else if (type.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
            
          }
          
        } catch (JSONException e) {
          
        }
      }
    });
    
    // Sent videos play from others used as a full path; received ones play from others resolved
    // inside the app's Video folder. The reply-container views behave the same as the main ones.
    holder.rightVideo.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        
        BaseActivityChat.singleClickOnly(v);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatMessage    = chatroomObject.chatMessage;
        
        // decodeBase64Video stores the file in BaseActivityChat.downloadVideoPath, where ViewVideo
        // reads it.
        decodeBase64Video(chatMessage);
      }
    });
    
    holder.leftVideo.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        
        BaseActivityChat.singleClickOnly(v);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatMessage    = chatroomObject.chatMessage;
        
        decodeBase64VideoLeft(chatMessage);
      }
    });
    
    holder.leftVideo_reply.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        
        BaseActivityChat.singleClickOnly(v);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatMessage    = chatroomObject.chatMessage;
        
        decodeBase64VideoLeft(chatMessage);
      }
    });
    
    holder.rightVideo_reply.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        
        BaseActivityChat.singleClickOnly(v);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatMessage    = chatroomObject.chatMessage;
        
        decodeBase64Video(chatMessage);
      }
    });
    
    // Menu for a received video: forward, or delete for me.
    holder.leftVideo
        .setOnLongClickListener(new View.OnLongClickListener() {
          @Override public boolean onLongClick(View v) {
            
            ChatroomObject chatroomObject = chatroomObjects.get(position);
            String         chatFrom       = chatroomObject.chatFrom;
            String         chatMessage    = chatroomObject.chatMessage;
            String         chatStatus     = chatroomObject.chatStatus;
            String         chatMessageID  = chatroomObject.chatMessageID;
            
            try {
              
              JSONObject jsonObject1 = new JSONObject(chatMessage);
              String     body        = jsonObject1.getString("body");
              String     type        = jsonObject1.getString("type");
              String     status      = jsonObject1.getString("status");
              String     id          = jsonObject1.getString("id");
              String     name        = jsonObject1.getString("name");
              String     others      = jsonObject1.getString("others");
              String     messageID   = jsonObject1.getString("messageID");
              
              String[]             txts  = {c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
              final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
              builder.setCancelable(true);
              builder.setItems(txts, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                  if (i == 0) {
                    try {
                      // Forwarding rebuilds the local path <external storage>/<app
                      // folder>/Video/<others> and stops silently when that path would leave the
                      // folder.
                      String  fullPath = Environment.getExternalStorageDirectory()
                          .toString();
                      File    dir      = new File(fullPath, BaseActivityChat.getActiveContext().getResources()
                          .getString(R.string.app_folder_name));
                      File    fileDir  = new File(dir, "Video");
                      File    file     = new File(fileDir, others);
                      if (!isWithin(fileDir, file)) {
                        return;
                      }
                      
                      // Forward payload: the same keys as a message, with body carrying the
                      // absolute file path and the other fields blank. ForwardMessageActivity
                      // reads it from the path_data extra.
                      JSONObject jsonObject = new JSONObject();
                      jsonObject.put("body", file.getAbsolutePath()
                          .toString());
                      jsonObject.put("type", BaseActivityChat.videoTypeDownload);
                      jsonObject.put("status", "");
                      jsonObject.put("id", "");
                      jsonObject.put("name", "");
                      jsonObject.put("others", "");
                      jsonObject.put("messageID", "");
                      
                      Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                      intent.putExtra("path_data", jsonObject.toString());
                      BaseActivityChat.getActiveContext()
                          .startActivity(intent);
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                    
                  } else if (i == 1) {
                    deleteMessage(chatMessageID);
                  }
                  
                }
              });
              
              builder.show();
            } catch (Exception e) {
              
              e.getMessage();
            }
            // Returning false leaves the long press unconsumed, so the view's click listener can
            // also fire when the finger lifts.
            return false;
          }
        });
    
    // The sent video menu always includes delete for everyone, without the time check used on sent
    // bubbles. Forwarding passes others directly, because for sent videos it already holds the
    // full path.
    holder.rightVideo
        .setOnLongClickListener(new View.OnLongClickListener() {
          @Override public boolean onLongClick(View v) {
            
            ChatroomObject chatroomObject = chatroomObjects.get(position);
            
            String chatID         = chatroomObject.chatID;
            String chatFrom       = chatroomObject.chatFrom;
            String chatMessage    = chatroomObject.chatMessage;
            String chatStatus     = chatroomObject.chatStatus;
            String chatMessageID  = chatroomObject.chatMessageID;
            String chatServerTime = chatroomObject.chatTime;
            
            try {
              
              JSONObject jsonObject1 = new JSONObject(chatMessage);
              String     body        = jsonObject1.getString("body");
              String     type        = jsonObject1.getString("type");
              String     status      = jsonObject1.getString("status");
              String     id          = jsonObject1.getString("id");
              String     name        = jsonObject1.getString("name");
              String     others      = jsonObject1.getString("others");
              String     messageID   = jsonObject1.getString("messageID");
              
              String[]             txt   = {c.getString(R.string.forward), c.getString(R.string.delete_for_me), c
                  .getString(R.string.delete_for_everyone)};
              final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
              builder.setCancelable(true);
              builder.setItems(txt, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                  if (i == 0) {
                    
                    try {
                      
                      JSONObject jsonObject = new JSONObject();
                      jsonObject.put("body", others);
                      jsonObject.put("type", BaseActivityChat.videoTypeDownload);
                      jsonObject.put("status", "");
                      jsonObject.put("id", "");
                      jsonObject.put("name", "");
                      jsonObject.put("others", "");
                      jsonObject.put("messageID", "");
                      
                      Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                      intent.putExtra("path_data", jsonObject.toString());
                      BaseActivityChat.getActiveContext()
                          .startActivity(intent);
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                    
                  } else if (i == 1) {
                    deleteMessage(chatMessageID);
                  } else {
                    
                    // deleteMessageFromEveryOne deletes and reports the JSON messageID passed as
                    // its third argument.
                    deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
                  }
                  
                }
              });
              
              builder.show();
            } catch (Exception e) {
              
              e.getMessage();
            }
            return false;
          }
        });
    
    // Play/pause for a received note. The play button's parent holds the button and its
    // grandparent holds the seek bar, so this depends on how the row layout is nested.
    holder.leftPlay.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatMessage    = chatroomObject.chatMessage;
        
        View      inflateOf   = (View) view.getParent();
        View      infalesInflateOf = (View) inflateOf.getParent();
        
        ImageView playB  = inflateOf.findViewById(R.id.leftPlay);
        SeekBar   SeekB = infalesInflateOf.findViewById(R.id.leftVoiceBar);
        try {
          
          JSONObject jsonObject1 = new JSONObject(chatMessage);
          String     body        = jsonObject1.getString("body");
          String     type        = jsonObject1.getString("type");
          String     status      = jsonObject1.getString("status");
          String     id          = jsonObject1.getString("id");
          String     name        = jsonObject1.getString("name");
          String     others      = jsonObject1.getString("others");
          
          //checking whether the user is trying to pause the stream
          if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // With something playing: if no note is recorded as started, the tap only pauses it; a
            // tap on the same note pauses it too. A tap on a different note stops and releases the
            // old player, tells onPlayBackListener, and rebinds the old row so its icon resets
            // before this note starts.
            if (!isPreviousAudioPlay) {
              //pausing the media player and showing the play icon again
              mediaPlayer.pause();
              pausedAudioPosition.add(position);
              playB.setImageResource(R.drawable.ic_play_black);
              //we have return to the function
              return;
            }
            if (previousPosition != -1) {
              if (previousPosition == position) {
                mediaPlayer.pause();
                pausedAudioPosition.add(position);
                playB.setImageResource(R.drawable.ic_play_black);
                isPreviousAudioPlay = false;
                //we have return to the function
                return;
              } else {
                mediaPlayer.stop();
                mediaPlayer.release();
                onPlayBackListener.onPlayBackChange(previousPosition, previousSide);
                isPreviousAudioPlay = false;
                notifyItemChanged(previousPosition);
                previousPosition = -1;
              }
            }
          }
          
          //creating a media player
          if (mediaPlayer != null) {
            mediaPlayer.release();
          }
          // A fresh player is built every time, so a paused note restarts from zero. For example,
          // pausing position 4 and tapping it again fails the isPlaying test, creates a new player
          // and plays from the start.
          mediaPlayer = new MediaPlayer();
          try {
            // Received notes are located through getAudioFile, using the current chat ID and
            // others.
            File            mediaFile    = BaseActivityChat.getAudioFile(BaseActivityChat.pchatID, others);
            FileInputStream fileInputStream = new FileInputStream(mediaFile);
            // MediaPlayer keeps its own reference to the descriptor, so the stream can be closed
            // as soon as setDataSource returns.
            mediaPlayer.setDataSource(fileInputStream.getFD());
            fileInputStream.close();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            
            Handler handler = new Handler();
            // The seek bar counts milliseconds up to the note's duration, matching the
            // getCurrentPosition values used by the progress updater.
            SeekB.setMax(mediaPlayer.getDuration());
            playVoice(handler, SeekB, mediaPlayer, playB, position, inflateOf, false);
          } catch (Exception e) {
            // A missing file or a failed prepare ends in a toast. The unprepared player is
            // released on the next tap.
            BaseActivityChat.showToast(BaseActivityChat.getActiveContext(), "Failed to play audio");
            
          }
        } catch (Exception e) {
          BaseActivityChat.showToast(BaseActivityChat.getActiveContext(), "Failed to play audio");
          
        }
        
      }
    });
    
    // Same state handling for sent notes, except that the file is opened from others as a direct
    // path and the side flag is true.
    holder.rightPlay.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatMessage    = chatroomObject.chatMessage;
        
        View      inflateOf   = (View) view.getParent();
        View      infalesInflateOf = (View) inflateOf.getParent();
        
        ImageView playB  = inflateOf.findViewById(R.id.rightPlay);
        SeekBar   SeekB = infalesInflateOf.findViewById(R.id.rightVoiceBar);
        try {
          
          JSONObject jsonObject1 = new JSONObject(chatMessage);
          String     body        = jsonObject1.getString("body");
          String     type        = jsonObject1.getString("type");
          String     status      = jsonObject1.getString("status");
          String     id          = jsonObject1.getString("id");
          String     name        = jsonObject1.getString("name");
          String     others      = jsonObject1.getString("others");
          
          //checking whether the user is trying to pause the stream
          if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (!isPreviousAudioPlay) {
              //pausing the media player and showing the play icon again
              mediaPlayer.pause();
              pausedAudioPosition.add(position);
              playB.setImageResource(R.drawable.ic_play_black);
              //we have return to the function
              return;
            }
            if (previousPosition != -1) {
              if (previousPosition == position) {
                mediaPlayer.pause();
                pausedAudioPosition.add(position);
                playB.setImageResource(R.drawable.ic_play_black);
                isPreviousAudioPlay = false;
                //we have return to the function
                return;
              } else {
                mediaPlayer.stop();
                mediaPlayer.release();
                onPlayBackListener.onPlayBackChange(previousPosition, previousSide);
                isPreviousAudioPlay = false;
                notifyItemChanged(previousPosition);
                previousPosition = -1;
              }
            }
          }
          
          //creating a media player
          if (mediaPlayer != null) {
            mediaPlayer.release();
          }
          mediaPlayer = new MediaPlayer();
          try {
            FileInputStream fileInputStream = new FileInputStream(others);
            mediaPlayer.setDataSource(fileInputStream.getFD());
            fileInputStream.close();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            
            Handler handler = new Handler();
            SeekB.setMax(mediaPlayer.getDuration());
            playVoice(handler, SeekB, mediaPlayer, playB, position, inflateOf, true);
          } catch (Exception e) {
            e.getMessage();
            BaseActivityChat.showToast(BaseActivityChat.getActiveContext(), "Failed to play audio");
            
          }
        } catch (Exception e) {
          e.getMessage();
        }
        
      }
    });
    
    // Consuming every touch keeps the user from dragging the bars; they move only through the
    // progress updater.
    holder.leftVoiceBar.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    
    holder.rightVoiceBar.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    
    // Sent bubble menu, chosen by type. Delete for everyone is offered only while
    // ChatroomActivityChat.timeDifferenceCheck returns false for the message time. The menu index
    // picks the action, and the last index means delete for everyone.
    holder.rightBubble.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        
        String chatID         = chatroomObject.chatID;
        String chatFrom       = chatroomObject.chatFrom;
        String chatMessage    = chatroomObject.chatMessage;
        String chatStatus     = chatroomObject.chatStatus;
        String chatMessageID  = chatroomObject.chatMessageID;
        String chatServerTime = chatroomObject.chatTime;
        
        try {
          
          JSONObject jsonObject1 = new JSONObject(chatMessage);
          String     body        = jsonObject1.getString("body");
          String     type        = jsonObject1.getString("type");
          String     status      = jsonObject1.getString("status");
          String     id          = jsonObject1.getString("id");
          String     name        = jsonObject1.getString("name");
          String     others      = jsonObject1.getString("others");
          String     messageID   = jsonObject1.getString("messageID");
          String comment = "";
          if(jsonObject1.has("comment")){
            comment = jsonObject1.getString("comment");
          }
          
          
          // Stickers: forward, local delete, and delete for everyone when allowed. The forward
          // payload carries only the sticker body.
          if (type.equalsIgnoreCase(BaseActivityChat.stickerTypeDownload)) {
            
            final String[] txt;
            
            if (!ChatroomActivityChat.timeDifferenceCheck(chatServerTime)) {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me), c
                  .getString(R.string.delete_for_everyone)};
            } else {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", body);
                    jsonObject.put("type", BaseActivityChat.stickerTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", "");
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                } else {
                  
                  deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
            
            final String[] txt;
            
            if (!ChatroomActivityChat.timeDifferenceCheck(chatServerTime)) {
              // Copy always comes first, so the switch maps 0 to copy, 1 to forward, 2 to local
              // delete and anything higher to delete for everyone.
              txt = new String[]{c.getString(R.string.copy), c.getString(R.string.forward), c.getString(R.string.delete_for_me), c
                  .getString(R.string.delete_for_everyone)};
            } else {
              txt = new String[]{c.getString(R.string.copy), c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                  case 0:
      
                    // Copy puts the body on the clipboard as plain text and confirms with a toast.
                    ClipboardManager clipboard = (ClipboardManager) BaseActivityChat.getActiveContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData         clip      = ClipData.newPlainText("label", body);
                    clipboard.setPrimaryClip(clip);
      
                    BaseActivityChat.showToast(BaseActivityChat.getActiveContext(), "Message copied");

                    break;
                  case 1:
    
                    try {
      
                      JSONObject jsonObject = new JSONObject();
                      jsonObject.put("body", body);
                      jsonObject.put("type", BaseActivityChat.messageTypeDownload);
                      jsonObject.put("status", "");
                      jsonObject.put("id", "");
                      jsonObject.put("name", "");
                      jsonObject.put("others", "");
                      jsonObject.put("messageID", "");
      
                      Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                      intent.putExtra("path_data", jsonObject.toString());
                      BaseActivityChat.getActiveContext()
                          .startActivity(intent);
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }

                    break;
                  case 2:
                    deleteMessage(chatMessageID);
    
                    break;
                  default:
                    deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
    
                    break;
                }
              }

            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.imageTypeDownload)) {
    
            final String[] txt;
            
            if (!ChatroomActivityChat.timeDifferenceCheck(chatServerTime)) {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me), c
                  .getString(R.string.delete_for_everyone)};
            } else {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            
            // Copied into an effectively final local so the dialog's inner class can read it.
            String finalComment = comment;
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    JSONObject jsonObject = new JSONObject();
                    // For sent images, others already holds the path, which is forwarded as body
                    // together with the caption.
                    jsonObject.put("body", others);
                    jsonObject.put("type", BaseActivityChat.imageTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", "");
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    jsonObject.put("comment", finalComment);
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                } else {
                  
                  deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.videoTypeDownload)) {
    
            final String[] txt;
            
            if (!ChatroomActivityChat.timeDifferenceCheck(chatServerTime)) {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me), c
                  .getString(R.string.delete_for_everyone)};
            } else {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", others);
                    jsonObject.put("type", BaseActivityChat.videoTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", "");
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                } else {
                  
                  deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
    
            final String[] txt;
            
            if (!ChatroomActivityChat.timeDifferenceCheck(chatServerTime)) {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me), c
                  .getString(R.string.delete_for_everyone)};
            } else {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", others);
                    jsonObject.put("type", BaseActivityChat.fileTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", name);
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                } else {
                  
                  deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.voiceTypeDownload)) {
    
            final String[] txt;
            
            if (!ChatroomActivityChat.timeDifferenceCheck(chatServerTime)) {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me), c
                  .getString(R.string.delete_for_everyone)};
            } else {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", others);
                    jsonObject.put("type", BaseActivityChat.voiceTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", name);
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                } else {
                  
                  deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.contactTypeDownload)) {
    
            final String[] txt;
            
            if (!ChatroomActivityChat.timeDifferenceCheck(chatServerTime)) {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me), c
                  .getString(R.string.delete_for_everyone)};
            } else {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", body);
                    jsonObject.put("type", BaseActivityChat.contactTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", id);
                    jsonObject.put("name", name);
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                } else {
                  
                  deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.locationTypeDownload)) {
    
            final String[] txt;
            
            if (!ChatroomActivityChat.timeDifferenceCheck(chatServerTime)) {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me), c
                  .getString(R.string.delete_for_everyone)};
            } else {
              txt = new String[]{c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", body);
                    jsonObject.put("type", BaseActivityChat.locationTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", id);
                    jsonObject.put("name", name);
                    jsonObject.put("others", others);
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                } else {
                  
                  deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.deletedMessageTypeDownload)) {
            
            
          } else {
            // Any other type gets only the delete choices, with fixed English labels. Index 0
            // deletes locally and index 1 deletes for everyone.
            final String[] txt;
            
            if (!ChatroomActivityChat.timeDifferenceCheck(chatServerTime)) {
              txt = new String[]{"Delete for me", "Delete for everyone"};
            } else {
              txt = new String[]{"Delete for me"};
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  deleteMessage(chatMessageID);
                  
                } else {
                  
                  deleteMessageFromEveryOne(chatMessageID, chatID, messageID, chatServerTime);
                }
                
              }
            });
            
            builder.show();
          }
          
        } catch (Exception e) {
          
          e.getMessage();
        }
        return false;
      }
    });
    
    // Received bubble menu: forward and local delete only. Media are forwarded from their local
    // copy under the app folder, each checked with isWithin against its subfolder. Deleted notices
    // show no menu.
    holder.leftBubble.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         chatFrom       = chatroomObject.chatFrom;
        String         chatMessage    = chatroomObject.chatMessage;
        String         chatStatus     = chatroomObject.chatStatus;
        String         chatMessageID  = chatroomObject.chatMessageID;
        
        try {
          
          JSONObject jsonObject1 = new JSONObject(chatMessage);
          
          String body      = jsonObject1.getString("body");
          String type      = jsonObject1.getString("type");
          String status    = jsonObject1.getString("status");
          String id        = jsonObject1.getString("id");
          String name      = jsonObject1.getString("name");
          String others    = jsonObject1.getString("others");
          String messageID = jsonObject1.getString("messageID");
          // optString yields an empty string when there is no comment.
          String comment = jsonObject1.optString("comment");
          
          if (type.equalsIgnoreCase(BaseActivityChat.stickerTypeDownload)) {
            
            // Stickers use the plain delete label but still delete locally only.
            String[]             txt   = {c.getString(R.string.forward), c.getString(R.string.delete)};
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", body);
                    jsonObject.put("type", BaseActivityChat.stickerTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", "");
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
            
            // Transaction history text has no menu at all.
            if (!BaseActivityChat.pchatPrivate.equals(BaseActivityChat.TrasactionHistory)) {
              String[]             txt   = {c.getString(R.string.copy), c.getString(R.string.forward), c.getString(R.string.delete)};
              final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
              builder.setCancelable(true);
              builder.setItems(txt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                 // Received text: 0 copies, 1 forwards and 2 deletes locally.
                 switch (i){
                   case 0:

                     ClipboardManager clipboard = (ClipboardManager) BaseActivityChat.getActiveContext()
                         .getSystemService(Context.CLIPBOARD_SERVICE);
                     ClipData         clip      = ClipData.newPlainText("label", body);
                     clipboard.setPrimaryClip(clip);

                     BaseActivityChat.showToast(BaseActivityChat.getActiveContext(), "Message copied");

                     break;
                   case 1:

                     try {

                       JSONObject jsonObject = new JSONObject();
                       jsonObject.put("body", body);
                       jsonObject.put("type", BaseActivityChat.messageTypeDownload);
                       jsonObject.put("status", "");
                       jsonObject.put("id", "");
                       jsonObject.put("name", "");
                       jsonObject.put("others", "");
                       jsonObject.put("messageID", "");

                       Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                       intent.putExtra("path_data", jsonObject.toString());
                       BaseActivityChat.getActiveContext()
                           .startActivity(intent);
                     } catch (JSONException e) {
                       e.printStackTrace();
                     }

                     break;
                   case 2:
                     deleteMessage(chatMessageID);

                     break;
                 }

                }
              });
              
              builder.show();
            }
          } else if (type.equalsIgnoreCase(BaseActivityChat.imageTypeDownload)) {
            
            String[]             txt   = {c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            String finalComment = comment;
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    String         fullPath     = Environment.getExternalStorageDirectory()
                        .toString();
                    File           dir          = new File(fullPath, BaseActivityChat.getActiveContext().getResources()
                        .getString(R.string.app_folder_name));
                    // Received images are forwarded from <app folder>/Image/<others>, together
                    // with their caption.
                    File           fileDir      = new File(dir, "Image");
                    File           file         = new File(fileDir, others);
                    if (!isWithin(fileDir, file)) {
                      return;
                    }
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", file.getAbsolutePath()
                        .toString());
                    jsonObject.put("type", BaseActivityChat.imageTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", "");
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    jsonObject.put("comment", finalComment);
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.videoTypeDownload)) {
            
            String[]             txt   = {c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    String         fullPath     = Environment.getExternalStorageDirectory()
                        .toString();
                    File           dir          = new File(fullPath, BaseActivityChat.getActiveContext().getResources()
                        .getString(R.string.app_folder_name));
                    File           fileDir      = new File(dir, "Video");
                    File           file         = new File(fileDir, others);
                    if (!isWithin(fileDir, file)) {
                      return;
                    }
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", file.getAbsolutePath()
                        .toString());
                    jsonObject.put("type", BaseActivityChat.videoTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", "");
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
            
            String[]             txt   = {c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    String         fullPath     = Environment.getExternalStorageDirectory()
                        .toString();
                    File           dir          = new File(fullPath, BaseActivityChat.getActiveContext().getResources()
                        .getString(R.string.app_folder_name));
                    // Received files are forwarded from the File subfolder, keeping their name.
                    File           fileDir      = new File(dir, "File");
                    File           file         = new File(fileDir, others);
                    if (!isWithin(fileDir, file)) {
                      return;
                    }
                    final Uri      path         = Uri.fromFile(new File(file.toURI()));
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", file.getAbsolutePath()
                        .toString());
                    jsonObject.put("type", BaseActivityChat.fileTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", name);
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.voiceTypeDownload)) {
            
            String[]             txt   = {c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    String         fullPath     = Environment.getExternalStorageDirectory()
                        .toString();
                    File           dir          = new File(fullPath, BaseActivityChat.getActiveContext().getResources()
                        .getString(R.string.app_folder_name));
                    // Received voice notes are forwarded from the Audio subfolder, with name
                    // carrying the duration text.
                    File           fileDir      = new File(dir, "Audio");
                    File           file         = new File(fileDir, others);
                    if (!isWithin(fileDir, file)) {
                      return;
                    }
                    final Uri      path         = Uri.fromFile(new File(file.toURI()));
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", file.getAbsolutePath()
                        .toString());
                    jsonObject.put("type", BaseActivityChat.voiceTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", name);
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                }
                
              }
            });
            
            builder.show();
          } else if (type.equalsIgnoreCase(BaseActivityChat.contactTypeDownload)) {
            
            String[]             txt   = {c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    JSONObject jsonObject = new JSONObject();
                    // Contacts and locations are forwarded from the message fields, with no file
                    // involved.
                    jsonObject.put("body", body);
                    jsonObject.put("type", BaseActivityChat.contactTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", id);
                    jsonObject.put("name", name);
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                }
                
              }
            });
            
            builder.show();
            
          } else if (type.equalsIgnoreCase(BaseActivityChat.locationTypeDownload)) {
            
            String[]             txt   = {c.getString(R.string.forward), c.getString(R.string.delete_for_me)};
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  try {
                    
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("body", body);
                    jsonObject.put("type", BaseActivityChat.locationTypeDownload);
                    jsonObject.put("status", "");
                    jsonObject.put("id", id);
                    jsonObject.put("name", name);
                    jsonObject.put("others", others);
                    jsonObject.put("messageID", "");
                    
                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    BaseActivityChat.getActiveContext()
                        .startActivity(intent);
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                  
                } else if (i == 1) {
                  deleteMessage(chatMessageID);
                }
                
              }
            });
            
            builder.show();
            
          } else if (type.equalsIgnoreCase(BaseActivityChat.deletedMessageTypeDownload)) {
            
            
          } else {
            // Types not listed above can only be deleted locally.
            String[]             txt   = {"Delete for me"};
            final AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setCancelable(true);
            builder.setItems(txt, new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                  
                  deleteMessage(chatMessageID);
                  
                }
                
              }
            });
            
            builder.show();
          }
        } catch (Exception e) {
          
          e.getMessage();
        }
        
        return false;
      }
    });
    
    // Friend-request buttons send the local userID, this row's chatID and the chosen response code
    // over the WebSocket. No local state changes here.
    holder.btnRequestAccept.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        
        BaseActivityChat.singleClickOnly(v);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         username       = chatroomObject.chatID;
        WebSocket.sendFriendModuleMessage(BaseActivityChat.userID, username, BaseActivityChat.friendResponse);
      }
    });
    
    holder.btnRequestBlock.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        
        BaseActivityChat.singleClickOnly(v);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         username       = chatroomObject.chatID;
        WebSocket.sendFriendModuleMessage(BaseActivityChat.userID, username, BaseActivityChat.friendBlockFutureRequest);
      }
    });
    
    holder.btnRequestReject.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        
        BaseActivityChat.singleClickOnly(v);
        
        ChatroomObject chatroomObject = chatroomObjects.get(position);
        String         username       = chatroomObject.chatID;
        WebSocket.sendFriendModuleMessage(BaseActivityChat.userID, username, BaseActivityChat.friendReject);
      }
    });
    
  }
  
  /**
   * True only when file's canonical path lies strictly inside dir. Canonical paths resolve '..'
   * and links, and the added separator stops a sibling such as Video2 from passing for Video. With
   * dir .../Video, others '../Image/a.jpg' resolves to .../Image/a.jpg and fails; an empty name
   * resolves to dir itself and fails too. An IOException counts as outside.
   */
  private static boolean isWithin(File dir, File file) {
    try {
      String base = dir.getCanonicalPath() + File.separator;
      return file.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }




        // Handles long-press / click selection of downloadable message rows
        private void multiSelectRow(final ChatroomViewHolder holder, final int position) {
            // item is captured at setup, so both handlers act on the message bound at this time.
            final ChatroomObject item = chatroomObjects.get(position);
            holder.flMessageRow.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Only rows whose chatType is a text message can be selected. The first long
                    // press on one of them turns selection mode on.
                    if (item.chatType.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
                        if (isLongPress == false) {
                            isLongPress = true;
                        }

                        // Toggles the item: the first entry with the same chatMessageID, compared
                        // ignoring case, is removed, or else the item is added.
                        if (item.isSelect()) {
                            item.setSelect(false);

                            for (int i = 0; i < selectedItem.size(); i++) {
                                if (selectedItem.get(i).chatMessageID.equalsIgnoreCase(item.chatMessageID)) {
                                    selectedItem.remove(i);
                                    break;
                                }
                            }

                        } else {
                            item.setSelect(true);
                            selectedItem.add(item);
                        }

                        // Reports the new selection count to the activity.
                        ChatroomActivityChat.updateChatroom(getSelectedItemCount());
                    } else {
                        if (isLongPress) {
                            Toast.makeText(c, " you are allow to select text message for now.", Toast.LENGTH_LONG).show();
                        }
                    }
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

            holder.flMessageRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks toggle selection only in selection mode.
                    if (isLongPress == true) {
                        if (item.chatType.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
                            if (item.isSelect()) {
                                item.setSelect(false);

                                for (int i = 0; i < selectedItem.size(); i++) {
                                    if (selectedItem.get(i).chatMessageID.equalsIgnoreCase(item.chatMessageID)) {
                                        selectedItem.remove(i);

                                    }
                                }


                            } else {
                                item.setSelect(true);
                                selectedItem.add(item);
                            }

                        } else {
                            Toast.makeText(c, " you are allow to select text message for now.", Toast.LENGTH_LONG).show();
                        }

                    }
                    // Runs on every click, even outside selection mode, reporting the count and
                    // refreshing the overlay.
                    ChatroomActivityChat.updateChatroom(getSelectedItemCount());
                    toggleSelectedView(holder, position);
                }

            });
        }

        /**
         * Draws the selection colour as a foreground overlay, leaving the row's own content
         * untouched. It is cleared for unselected rows because holders are recycled.
         */
        public void toggleSelectedView(ChatroomViewHolder holder, int pos) {

            if (chatroomObjects.get(pos).isSelect()) {
                holder.flMessageRow.setForeground(new ColorDrawable(c.getResources().getColor(R.color.multiselectRowColor)));
            } else {
                holder.flMessageRow.setForeground(null);
            }
        }

        /**
         * Only encryption-notice rows react to a tap on the centre bubble, by showing an
         * informational dialog. Other notice types ignore the tap.
         */
        private void upayFunction(ChatroomViewHolder holder, final int position) {
            holder.upayBubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatroomObjects.get(position).chatType.equals(BaseActivityChat.messageEncryptionTypeDownload)) {
                        try {
                            BaseActivityChat.singleClickOnly(v);
                            AlertDialog.Builder AlertDialogBuilder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                            AlertDialogBuilder.setTitle(R.string.app_name);
                            AlertDialogBuilder.setMessage("Messages and calls via this chat are secured with end-to-end encryption, which means Acme and third parties can't read or listen to them.");
                            AlertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();


                                }
                            });
                            AlertDialogBuilder.show();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                }
            });
        }

        /**
         * Same rule as isWithin: true only when file resolves strictly inside base, and an
         * IOException counts as outside.
         */
        private static boolean isInsideFolder(File base, File file) {
            try {
                String basePath = base.getCanonicalPath();
                return file.getCanonicalPath().startsWith(basePath + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Loads a sticker from local storage or requests its download. A name with a slash, such
         * as 'pack1/smile.png', is tried first at <sticker folder>/pack1/smile.png and then at
         * <sticker folder>/individual/pack1/smile.png. Both candidates must resolve inside their
         * folders or nothing happens. When no file exists, the download service is started and the
         * view is left as it is, so the sticker appears on a later bind once the file is present.
         */
        private void setSticker(ImageView ivSticker, String imageName) {
            // mFolder ends with a separator, so names can be appended to it directly.
            String mFolder = Environment.getExternalStorageDirectory() + File.separator + c.getResources().getString(R.string.app_folder_name) + File.separator + "sticker" + File.separator;
            File stickerFolder = new File(mFolder);
            File individualFolder = new File(stickerFolder, "individual");
            if (imageName.split("/").length > 1) {
                File file = new File(mFolder + imageName);
                String messageId = imageName.split("/")[imageName.split("/").length - 1];
                File messageIdFile = new File(mFolder + "individual" + File.separator + imageName);
                if (!isInsideFolder(stickerFolder, file) || !isInsideFolder(individualFolder, messageIdFile)) {
                    return;
                }
                if (file.exists()) {
                    Glide.with(BaseActivityChat.getActiveContext()).load(mFolder + imageName).placeholder(R.drawable.loadingbg).into(ivSticker);
                } else {
                    if (messageIdFile.exists()) {
                        Glide.with(BaseActivityChat.getActiveContext()).load(mFolder + "individual" + File.separator + imageName).placeholder(R.drawable.loadingbg).into(ivSticker);
                    } else {

                        // The download request uses the same relative name, built through
                        // AppConfig's serverURL and tagged 'sticker' for MyDownloadIntentService.
                        ResourceDownloadModel download = new ResourceDownloadModel(AppConfig.Companion.serverURL("https://cdn.example/sticker/" + imageName), "sticker");

                        Intent intent = new Intent(BaseActivityChat.getActiveContext(), MyDownloadIntentService.class);
                        // tell the service which file to download
                        intent.putExtra("resource_model", download);
                        BaseActivityChat.getActiveContext().startService(intent);
                    }
                }

            } else {
                // only a sticker name: look it up in the default individual folder

                File file = new File(mFolder + "individual" + File.separator + "830151d94cb4482ab38140f44c7cba94" + File.separator + imageName);
                // The bare name must resolve inside the fixed subfolder of individual, so a name
                // like '../x.png' does nothing.
                if (!isInsideFolder(new File(individualFolder, "830151d94cb4482ab38140f44c7cba94"), file)) {
                    return;
                }
                if (file.exists()) {
                    Glide.with(BaseActivityChat.getActiveContext()).load(file).placeholder(R.drawable.loadingbg).into(ivSticker);

                } else {
                    ResourceDownloadModel download = new ResourceDownloadModel(AppConfig.Companion.serverURL("https://cdn.example/sticker/" + "830151d94cb4482ab38140f44c7cba94" + "/" + imageName), "sticker");

                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), MyDownloadIntentService.class);
                    // tell the service which file to download
                    intent.putExtra("resource_model", download);
                    BaseActivityChat.getActiveContext().startService(intent);
                }

            }
        }

        /**
         * Styles the voice bar and writes the duration. msgType is the note's others value. The
         * right-side views are used only when it contains 'voice' and is_reply_from_adapter is
         * true. When it lacks 'voice', the left views are styled whatever the flag says.
         */
        private void checkVoice(ChatroomViewHolder holder, String msgType, String duration, boolean is_reply_from_adapter) {

            if (msgType.contains("voice")) {
                if (is_reply_from_adapter) {
                    holder.rightVoiceBar.getProgressDrawable().setColorFilter(BaseActivityChat.getActiveContext().getResources().getColor(R.color.seek_bar_progress), PorterDuff.Mode.SRC_IN);
                    holder.rightVoiceBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    // Right side: a single digit is padded, so '7' becomes '00:07'. A number of
                    // seconds gives '00:45' for '45' and '01:00' for anything over 59, such as
                    // '75'. Non-numeric text is shown as is, except '00:60', which becomes
                    // '01:00'.
                    if (duration.length() == 1) {
                        holder.rightDuration.setText("00:0" + duration);
                    } else {
                        try {
                            int tempTime = Integer.valueOf(duration);
                            if (tempTime > 59)
                                holder.rightDuration.setText("01:00");
                            else
                                holder.rightDuration.setText("00:" + duration);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            if (duration.equals("00:60"))
                                holder.rightDuration.setText("01:00");
                            else
                                holder.rightDuration.setText(duration);
                        }
                    }
                } else {

                    holder.leftVoiceBar.getProgressDrawable().setColorFilter(BaseActivityChat.getActiveContext().getResources().getColor(R.color.seek_bar_progress), PorterDuff.Mode.SRC_IN);
                    holder.leftVoiceBar.getThumb().setColorFilter(BaseActivityChat.getActiveContext().getResources().getColor(R.color.seek_bar_progress), PorterDuff.Mode.SRC_IN);
                    // Left side with 'voice': a single character is shown unpadded, '00:60'
                    // becomes '01:00', and anything else is shown as is.
                    if (duration.length() == 1) {
                        holder.leftDuration.setText(duration);
                    } else if (duration.equals("00:60"))
                        holder.leftDuration.setText("01:00");
                    else {
                        holder.leftDuration.setText(duration);
                    }
                }
            } else {
                holder.leftVoiceBar.getProgressDrawable().setColorFilter(BaseActivityChat.getActiveContext().getResources().getColor(R.color.seek_bar_progress), PorterDuff.Mode.SRC_IN);
                holder.leftVoiceBar.getThumb().setColorFilter(BaseActivityChat.getActiveContext().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                // Without 'voice': a single digit is padded, as in '00:07'; '00:60' becomes
                // '01:00', and anything else is unchanged.
                if (duration.length() == 1) {
                    holder.leftDuration.setText("00:0" + duration);
                } else if (duration.equals("00:60"))
                    holder.leftDuration.setText("01:00");
                else {
                    holder.leftDuration.setText(duration);
                }
            }
        }


        /**
         * Values starting with 'sent' are names inside the app's Image folder and load without a
         * permission check. Other values are absolute paths and load only when
         * WRITE_EXTERNAL_STORAGE is granted. Both are resized to chat_img_size, centre-cropped and
         * given rounded corners.
         */
        private void checkImage(ImageView image, String msgAbsolutePath, String where) {
            if (msgAbsolutePath.startsWith("sent")) {

                String root = Environment.getExternalStorageDirectory().toString();
                File folder = new File(root, BaseActivityChat.getActiveContext().getResources().getString(R.string.app_folder_name));
                File image_folder = new File(folder, "Image");
                File image_file = new File(image_folder, msgAbsolutePath);
                Uri imgUri = Uri.fromFile(new File(image_file.toURI()));
                Log.d("getImagePath..", "" + image_file.getAbsolutePath());
                try {
                    RoundedCornersTransformation transformation = new RoundedCornersTransformation(radius_img_corners, 0);
                    Picasso.get().load(imgUri).placeholder(R.drawable.loadingbg).resizeDimen(R.dimen.chat_img_size, R.dimen.chat_img_size).centerCrop().transform(transformation).into(image);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (ContextCompat.checkSelfPermission(BaseActivityChat.getActiveContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                File image_file = new File(msgAbsolutePath);
                Log.d("getImagePath", "" + image_file.getAbsolutePath());
                Uri imgUri = Uri.fromFile(new File(image_file.toURI()));
                try {
                    RoundedCornersTransformation transformation = new RoundedCornersTransformation(radius_img_corners, 0);
                    Picasso.get().load(imgUri).placeholder(R.drawable.loadingbg).resizeDimen(R.dimen.chat_img_size, R.dimen.chat_img_size).centerCrop().transform(transformation).into(image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without the storage permission the view is cleared, so a recycled image does not
                // linger.
                image.setImageResource(0);
            }
        }

        /**
         * Decodes Base64 into a bitmap. Malformed Base64 returns null through the catch, and bytes
         * that are not an image make decodeByteArray return null. Callers compress the result, so
         * a null surfaces there as an exception that they catch.
         */
        public Bitmap StringToBitMap(String encodedString) {
            try {
                byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                return bitmap;
            } catch (Exception e) {
                e.getMessage();
                return null;
            }
        }

        /**
         * Builds a static map image URL centred on msgAbsolutePath, which is the location id, and
         * loads it into both the main and the reply map view of one side. The branch's visibility
         * settings decide which of the two is seen.
         */
        private void checkLocation(ChatroomViewHolder holder, String where, String msgAbsolutePath) {
            String location = msgAbsolutePath;
            String imageURLLatLongLocation = "https://maps.googleapis.com/maps/api/staticmap?center="
                    + location + "&zoom=16&size=250x150&path=weight:3%7Ccolor:blue%7Cenc:{coaHnetiVjM??_SkM??~R&key=YOUR_API_KEY";

            if (where.equalsIgnoreCase("left")) {
                RoundedCornersTransformation transformation = new RoundedCornersTransformation(radius_img_corners, 0);
                Picasso.get().load(imageURLLatLongLocation).placeholder(R.drawable.loadingbg).resizeDimen(R.dimen.chat_img_size, R.dimen.chat_img_size).centerCrop().transform(transformation).into(holder.leftLocation);
                Picasso.get().load(imageURLLatLongLocation).placeholder(R.drawable.loadingbg).resizeDimen(R.dimen.chat_img_size, R.dimen.chat_img_size).centerCrop().transform(transformation).into(holder.leftLocation_reply);
            } else {

                RoundedCornersTransformation transformation = new RoundedCornersTransformation(radius_img_corners, 0);
                Picasso.get().load(imageURLLatLongLocation).placeholder(R.drawable.loadingbg).resizeDimen(R.dimen.chat_img_size, R.dimen.chat_img_size).centerCrop().transform(transformation).into(holder.rightLocation);

                Picasso.get().load(imageURLLatLongLocation).placeholder(R.drawable.loadingbg).resizeDimen(R.dimen.chat_img_size, R.dimen.chat_img_size).centerCrop().transform(transformation).into(holder.rightLocationReply);
            }
        }

        /**
         * Square 250x250 version of the map image for quote previews, centred on the location id.
         */
        private void checkLocationReplyMessage(ImageView leftLocation, String msgAbsolutePath, String where) {
            String location = msgAbsolutePath;
            String imageURLLatLongLocation = "https://maps.googleapis.com/maps/api/staticmap?center="
                    + location + "&zoom=16&size=250x250&path=weight:3%7Ccolor:blue%7Cenc:{coaHnetiVjM??_SkM??~R&key=YOUR_API_KEY";

            RoundedCornersTransformation transformation = new RoundedCornersTransformation(radius_img_corners, 0);
            Picasso.get().load(imageURLLatLongLocation).placeholder(R.drawable.loadingbg).resizeDimen(R.dimen.chat_img_size, R.dimen.chat_img_size).centerCrop().transform(transformation).into(leftLocation);
        }

        /**
         * Decodes the Base64 thumbnail and loads it with centre crop and rounded corners. Failures
         * leave the view unchanged.
         */
        private void checkVideoReplyMessage(ImageView leftVideo, String msgAbsolutePath) {

            try {

                Bitmap bitmap = StringToBitMap(msgAbsolutePath);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);


                Glide.with(c)
                        .load(stream.toByteArray())
                        .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(radius_img_corners)))
                        .into(leftVideo);

            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        /**
         * Shows the name and number on the contact card of the given side.
         */
        private void checkContact(ChatroomViewHolder holder, String where, String msgAbsolutePath, String name, String number) {
            if (where.equalsIgnoreCase("left")) {
                holder.leftContactName.setText(name);
                holder.leftContactNumber.setText(number);
            } else {
                holder.rightContactName.setText(name);
                holder.rightContactNumber.setText(number);
            }
        }

        /**
         * Left document icons are tinted with colorPrimaryDark; both sides show the file name.
         */
        private void checkDocument(ChatroomViewHolder holder, String where, String msgAbsolutePath, String name) {
            if (where.equalsIgnoreCase("left")) {
                holder.leftDocumentImage.setColorFilter(BaseActivityChat.getActiveContext().getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
                holder.leftDocumentName.setText(name);
            } else {
                holder.rightDocumentName.setText(name);
            }
        }

        /**
         * Opens the URI in a PDF viewer with read access granted and no history entry. If no app
         * can handle it, a dialog offers to open an app-store listing for a PDF reader instead.
         */
        private void viewPdf(Uri pdf) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(pdf, "application/pdf");
                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                BaseActivityChat.getActiveContext().startActivity(i);
            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                builder.setTitle("No Application Found to open file");
                builder.setMessage("Download pdf viewer?");
                builder.setPositiveButton("Yes, Please", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                        BaseActivityChat.getActiveContext().startActivity(intent);
                    }
                });
                builder.setNegativeButton("No, Thanks", null);
                AlertDialog al = builder.create();
                al.show();

                e.printStackTrace();
            }
        }

        /**
         * Stores others as a full path in BaseActivityChat.downloadVideoPath and opens ViewVideo,
         * which reads the file from there. Parse failures are ignored.
         */
        private void decodeBase64Video(final String videoJson_send) {

            try {
                JSONObject jsonObject = new JSONObject(videoJson_send);

                File videoPath = new File(jsonObject.getString("others"));
                BaseActivityChat.downloadVideoPath = videoPath;

                Intent intent = new Intent(BaseActivityChat.getActiveContext(), ViewVideo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                BaseActivityChat.getActiveContext().startActivity(intent);

            } catch (Exception e) {
                e.getMessage();

            }

        }

        /**
         * Resolves others inside the app's Video folder and opens ViewVideo with it. It does
         * nothing when the name would leave that folder or when parsing fails.
         */
        private void decodeBase64VideoLeft(final String videoJson_send) {

            try {

                JSONObject jsonObject = new JSONObject(videoJson_send);
                String localPath = jsonObject.getString("others");
                String root = Environment.getExternalStorageDirectory().toString();
                File folder = new File(root, BaseActivityChat.getActiveContext().getResources().getString(R.string.app_folder_name));
                File videoPath = new File(folder, "Video");

                File videoFile = new File(videoPath, localPath);
                if (!isInsideFolder(videoPath, videoFile)) {
                    return;
                }

                BaseActivityChat.downloadVideoPath = videoFile;

                Intent intent = new Intent(BaseActivityChat.getActiveContext(), ViewVideo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                BaseActivityChat.getActiveContext().startActivity(intent);

            } catch (Exception e) {
            }

        }


    

    // Positions of voice notes whose playback was paused

    public void deleteMessage(final String messageID) {
        // Asks for confirmation before a local-only delete. The dialog cannot be cancelled by
        // tapping outside it, so one of the buttons must be chosen.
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
     * Confirms, then replaces the message locally with the 'deleted' text and reports status '3'
     * for messageID over the WebSocket. The report is flagged as private when pchatPrivate equals
     * privateFriends.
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

        // me_only gives 'You deleted this message.' and everyone gives 'This message was
        // deleted.'; any other value leaves the text empty.
        if (deleteType.equalsIgnoreCase("me_only")){
            deleteText = "You deleted this message.";
        } else if (deleteType.equalsIgnoreCase("everyone")) {
            deleteText = "This message was deleted.";
        }
        // The stored message body is replaced, keyed by messageID, with the body that
        // createSenderDeleteMessageBody builds from that text.
        BaseActivityChat.dBChatroom.updateMessageDelete(BaseActivityChat.createSenderDeleteMessageBody
                (deleteText)                , messageID);

        // The chat list entry is refreshed using the chat_id looked up from the same message
        // record.
        BaseActivityChat.updateChatMessageNew(BaseActivityChat.dBChatroom.getKeyValue("message_id", "chat_id", messageID));
        notifyDataSetChanged();

    }

    /**
     * Reloads the whole conversation from the database into the static
     * BaseActivityChat.chatroomObject and notifies BaseActivityChat.chatroomAdapter rather than
     * this instance. The adapter is set on rv_chatList again first. Then every row of pchatID is
     * read in cursor order, cleanup runs, and the chat's status is stored as '2'.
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
                // The cursor is closed in finally even when a column read fails partway through,
                // which leaves the list partly filled.
                ChatroomActivityChat.cCursor.close();
            }
        }
        BaseActivityChat.chatroomAdapter.notifyDataSetChanged();
        BaseActivityChat.cleanSystemGarbage();

        BaseActivityChat.dBChat.updateStatus(BaseActivityChat.pchatID, "2");
    }


    /**
     * Starts a prepared player and records it as the current note. For example, starting a sent
     * note at position 5 leaves isPreviousAudioPlay true, previousPosition 5 and previousSide
     * true. If start throws IllegalStateException, the icon returns to play and the bar to zero.
     */
    public void playVoice(final Handler mHandler, final SeekBar mAudioSeekBar,
                          final MediaPlayer audioPlayer, final ImageView clickPlayback,
                          final int positionOfChatList,
                          final View itemView, final boolean sendAudioClick) {
        try {
            // The item is playing again, so it is no longer marked as paused
            if (!pausedAudioPosition.isEmpty()) {
                // Removes only the first entry equal to this position.
                for (int i = 0; i < pausedAudioPosition.size(); i++) {
                    if (pausedAudioPosition.get(i).equals(positionOfChatList)) {
                        pausedAudioPosition.remove(i);
                        break;
                    }
                }
            }

            // A new Handler on the calling thread drives the progress updates.
            final Handler mHandler1 = new Handler();
            // The bar is reset only when the player is not already running.
            if (!audioPlayer.isPlaying()) {
                mAudioSeekBar.setProgress(0);
            }
            audioPlayer.start();
            clickPlayback.setImageResource(R.drawable.ic_pause_black);
            startPlayProgressUpdater(mHandler1, mAudioSeekBar, audioPlayer, clickPlayback,
                    positionOfChatList, itemView, sendAudioClick);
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
     * Copies the current playback position to the bar and, while playing, schedules itself again
     * every 500 ms. A pause or stop ends the chain at the next check. Each call also installs the
     * completion handler again, with the same effect every time.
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
                mHandler1.postDelayed(notification, 500);
            }
        }

        // On completion the player is stopped, the bar and icon are reset, the row is rebound
        // through the shared adapter and the playing state is cleared. If a row exists after this
        // one, the listener is asked to play it: finishing position 8 of 10 rows requests 9, while
        // finishing 9 requests nothing.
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

    /**
     * Number of messages currently picked in selection mode.
     */
    public int getSelectedItemCount() {
        return selectedItem.size();
    }

    /**
     * Returns the live list, not a copy, so a caller's changes affect the adapter's selection.
     */
    public ArrayList<ChatroomObject> getSelectedItem() {
        return selectedItem;
    }

    /**
     * Empties the selection and rebinds through the shared BaseActivityChat.chatroomAdapter.
     */
    public void clearSelection() {
        selectedItem.clear();
        BaseActivityChat.chatroomAdapter.notifyDataSetChanged();
    }

    /**
     * Swaps in another list, such as search results, by reference and rebinds. Later taps resolve
     * their positions against this list.
     */
    public void notifyAdapter(ArrayList<ChatroomObject> searchData) {
        chatroomObjects = searchData;
        notifyDataSetChanged();
    }

    /**
     * Colours the first case-insensitive match of searchText. For example, 'Hello World' with
     * 'world' gives start 6 and end 11, so 'World' is coloured. The end is clamped to the text
     * length, and an empty search or no match sets plain text.
     */
    private void getHighlightedText(String msg, String searchText, TextView textView) {
        int startIndex = msg.toLowerCase().indexOf(searchText.toLowerCase());
        if (startIndex == -1) {
            startIndex = 0;
        }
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
     * Loads every image message of the current chat, replaces known senders' IDs with contact
     * names, and opens a full-screen Fresco ImageViewer starting at messageId. Nothing is shown
     * when the chat has no images.
     */
    private void openFullScreenImageFresco(String messageId, int position) {

        Cursor cCursor = BaseActivityChat.dBChatroom.getAllImagesFromChat(BaseActivityChat.pchatID);
        ArrayList<ChatroomObject> chatroomImgObject = new ArrayList<>();

        // A cursor with no rows is closed without being read.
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

                        // Sender IDs of known contacts become display names here, so the viewer's
                        // name label shows names.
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
        } else if (cCursor != null) {
            cCursor.close();
        }

        if (chatroomImgObject.size() > 0) {

            int realPostion = 0;
            // The loop keeps the last index with this message ID, and 0 is used when none matches.
            for (int i = 0; i < chatroomImgObject.size(); i++) {
                if (chatroomImgObject.get(i).chatMessageID.equals(messageId)) {
                    realPostion = i;
                }
            }

            // The overlay is inflated without a parent and drawn over the viewer. Its back button,
            // name and time are wired and updated below.
            View overlayView = LayoutInflater.from(c).inflate(R.layout.custom_view_photo_enlarge_page, null);
            ImageView closeButton = overlayView.findViewById(R.id.iv_back);
            TextView tv_name = overlayView.findViewById(R.id.tv_name);
            TextView tv_time = overlayView.findViewById(R.id.tv_time);


            final String[] image_path = {""};

            final ImageViewer finalImageViewer = new ImageViewer.Builder<>(c, chatroomImgObject)
                    .setFormatter(new ImageViewer.Formatter<ChatroomObject>() {
                        @Override
                        public String format(ChatroomObject imageList) {
                            // Returns the image's file URI as text for Fresco, or an empty string
                            // when parsing fails. For example, others '/x/y/pic.jpg' resolves to
                            // <app folder>/Image/pic.jpg, the same file a bare 'pic.jpg' resolves
                            // to.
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
                            // The sender label reads 'You' when the message's sender equals the
                            // PhoneNumber record in dBOthers; otherwise it shows the stored
                            // sender.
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

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the viewer from the overlay's back button.
                    finalImageViewer.onDismiss();
                }
            });
        }
    }
    /**
     * Forwards the chat ID to onAddContactListener; the sender-side not-friend bar uses this.
     */
    public void addUchatIDToContact(String pchatPrivate) {
        onAddContactListener.onAddContactListenerClick(pchatPrivate);
    }

    public void blockContact(String pchatPrivate) {
    }

    public void unBlockContact(String pchatPrivate) {
    }

}
