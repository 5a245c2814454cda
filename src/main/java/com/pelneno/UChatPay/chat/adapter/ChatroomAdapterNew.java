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

/**
 * Binds every chat row type into one layout by showing exactly one of the center, left, right or
 * not-friend bubble groups and hiding the rest. The row type comes from chatType, and for regular
 * messages also from the "type" field of the message JSON.
 */
public class ChatroomAdapterNew extends RecyclerView.Adapter<ChatroomViewHolder> {
    private Context c;
    private ArrayList<ChatroomObject> chatroomObjects;
    private int radius_img_corners = 12;
    public MediaPlayer mediaPlayer;
    public boolean isPreviousAudioPlay = false;
    public int previousPosition = -1;
    public boolean previousSide = false;
    public boolean isLongPress = false;
    public ArrayList<Integer> pausedAudioPosition = new ArrayList<>();
    public ArrayList<ChatroomObject> selectedItem = new ArrayList<>();
    OnChatroomAdapterChangeViewListener onChatroomAdapterChangeViewListenerThis;
    OnChatroomReplyChangeViewListener onChatroomReplyChangeViewListener;
    onAddContactListener onAddContactListener;
    onBlockContactListener onBlockContactListener;
    onUnBlockContactListener onUnBlockContactListener;

    public interface OnChatroomAdapterChangeViewListener {
        void onChatroomAdapterChangeViewClickListener(Integer pos);
    }

    public interface OnChatroomReplyChangeViewListener {
        void onChatroomReplyChangeViewClickListener(Integer pos);
    }

    public interface SaveLastVisiblePositionOnManipulation {
        void onSaveLastVisiblePos(int pos);
    }

    public SaveLastVisiblePositionOnManipulation posSaveCallback;


    OnPlayBackListener onPlayBackListener;
    public interface OnPlayBackListener {
        void onPlayBackChange(int pos, boolean isShowUnselect);
    }

    public interface onAddContactListener {
        void onAddContactListenerClick(String uchatID);
    }

    public interface onBlockContactListener {
        void onBlockContactListenerClick(String uchatID, int position);
    }

    public interface onUnBlockContactListener {
        void onUnBlockContactListenerClick(String uchatID, int position);
    }

    /**
     * The list is kept by reference and read directly in getItemCount and onBindViewHolder.
     * Callers that change it must notify the adapter before the next layout pass.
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
        int radius_img_corners = (int) context.getResources().getDimension(R.dimen._12sdp);
    }


    @Override
    public ChatroomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself. Inflating with
        // true would throw.
        return new ChatroomViewHolder(LayoutInflater.from(c).inflate(R.layout.chatroomadapter_new, parent, false));
    }

    @Override
    public void onBindViewHolder(final ChatroomViewHolder holder, final int position) {
        // position must be below chatroomObjects.size(), which holds while the list and the
        // adapter notifications stay in step.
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
                holder.upayBubble.setVisibility(View.VISIBLE);
                holder.leftBubble.setVisibility(View.GONE);
                holder.rightBubble.setVisibility(View.GONE);
                holder.friendRequestBubble.setVisibility(View.GONE);

                // Holders are recycled, so the not-friend action rows must be hidden explicitly.
                // Otherwise a holder that last showed a not-friend row would still show them here.
                holder.clAddContactTop.setVisibility(View.GONE);
                holder.clAddOrBlockTop.setVisibility(View.GONE);
                holder.flAddBlock.setVisibility(View.GONE);

                centerBubbleSetup(holder, chatroomObject);
            } else if (getChatType.equals(BaseActivityChat.senderNotFriendType) ||
                    getChatType.equals(BaseActivityChat.receiverNotFriendBlockType) ||
                    getChatType.equals(BaseActivityChat.receiverNotFriendChattedType) ||
                    getChatType.equals(BaseActivityChat.receiverNotFriendReceiveType) ||
                    getChatType.equals(BaseActivityChat.notFriendChatType)) {
                holder.upayBubble.setVisibility(View.GONE);
                holder.leftBubble.setVisibility(View.GONE);
                holder.rightBubble.setVisibility(View.GONE);

                holder.friendRequestBubble.setVisibility(View.GONE);

                notFriendBubbleSetup(holder, chatroomObject, position);

            } else {
                // Same recycling reset as the center-bubble branch. A message row must never show
                // the add or block controls.
                holder.clAddContactTop.setVisibility(View.GONE);
                holder.clAddOrBlockTop.setVisibility(View.GONE);
                holder.flAddBlock.setVisibility(View.GONE);

                // Regular messages keep a JSON object in chatMessage. "body", "type", "status" and
                // "others" are required: a missing key throws JSONException, the rest of this
                // block is skipped, and the holder keeps whatever the previous row bound into it.
                // "comment" is optional and defaults to "".
                JSONObject jsonObject = new JSONObject(getChatMessage);
                String converstionType = jsonObject.getString("body");
                String messageType = jsonObject.getString("type");
                String filename = jsonObject.getString("status");
                String dateBubble = jsonObject.getString("others");
                String commentBubble = "";
                if (jsonObject.has("comment")) {
                    commentBubble = jsonObject.getString("comment");
                }

                // A message counts as the user's own, and is drawn on the right, when chatFrom
                // equals phoneNumberID ignoring case. Everything else goes to the left bubble.
                if (getChatFrom.equalsIgnoreCase(BaseActivityChat.phoneNumberID)) {
                    holder.friendRequestBubble.setVisibility(View.GONE);
                    holder.upayBubble.setVisibility(View.GONE);
                    holder.leftBubble.setVisibility(View.GONE);
                    holder.rightBubble.setVisibility(View.VISIBLE);

                    // Stickers are drawn without a bubble background, so the time uses the dark
                    // grey colour rather than the bubble colours below.
                    if (messageType.equalsIgnoreCase(BaseActivityChat.stickerTypeDownload)) {
                        holder.rightBubble.setBackground(null);
                        holder.rightTime.setTextColor(c.getResources().getColor(R.color.greyDarkColor));
                    } else {
                        // Text, voice, contact and file messages use the text bubble shape. Every
                        // other non-sticker type falls through to the image bubble.
                        if (messageType.equalsIgnoreCase(BaseActivityChat.messageTypeDownload) ||
                                messageType.equalsIgnoreCase(BaseActivityChat.voiceTypeDownload) ||
                                messageType.equalsIgnoreCase(BaseActivityChat.contactTypeDownload) ||
                                messageType.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
                            holder.rightBubble.setBackground(c.getResources().getDrawable(R.drawable.chat_bg_text_sender));
                        } else {
                            holder.rightBubble.setBackground(c.getResources().getDrawable(R.drawable.chat_bg_img_sender));
                        }

                        // For image and video, the time colour depends on whether a caption is
                        // present: black with a comment, white without. These two checks are
                        // case-sensitive, unlike the type checks above.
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

                    rightBubbleSetup(holder, chatroomObject);

                } else {
                    holder.friendRequestBubble.setVisibility(View.GONE);
                    holder.upayBubble.setVisibility(View.GONE);
                    holder.leftBubble.setVisibility(View.VISIBLE);
                    holder.rightBubble.setVisibility(View.GONE);
                    holder.leftTime.setBackgroundColor(Color.TRANSPARENT);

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

                        // Same caption-dependent time colour as the right bubble, for received
                        // image and video.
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

        // One-shot highlight for the row picked by a reply swipe. Resetting positionSwipeData to
        // SwipeDataValue right away means later rebinds of the same position are not highlighted
        // again. The posted runnable clears the tint 1500 ms later on whatever holder object was
        // bound here.
        if (position == BaseActivityChat.positionSwipeData) {
            holder.mainRelativeLayout.setBackgroundColor(c.getResources().getColor(R.color.trans_reply_color));
            BaseActivityChat.positionSwipeData = BaseActivityChat.SwipeDataValue;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.mainRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }, 1500);

        } else {
            holder.mainRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // These run for every row type after the try block, including rows whose JSON failed to
        // parse.
        bubbleFunction(holder, position);
        upayFunction(holder, position);
    }

    @Override
    public int getItemCount() {
        return chatroomObjects.size();
    }

    /**
     * Configures the add-contact and block controls for rows from non-friends. Each handled type
     * sets all three control groups, so recycled holders do not keep stale ones.
     */
    private void notFriendBubbleSetup(ChatroomViewHolder holder, ChatroomObject chatroomObject, int position) {
        String getchatID = chatroomObject.chatID;
        String getchatType = chatroomObject.chatType;

        // A non-friend's own message shows only the top add-contact strip. The click goes to
        // addUchatIDToContact, not the adapter listener.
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
            holder.clAddContactTop.setVisibility(View.GONE);
            holder.clAddOrBlockTop.setVisibility(View.GONE);
            holder.flAddBlock.setVisibility(View.VISIBLE);

            holder.clAddContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAddContactListener.onAddContactListenerClick(getchatID);
                }
            });

            if (chatroomObject.isBlock) {
                holder.flTvBlockStatus.setText("Unblock");
            } else {
                holder.flTvBlockStatus.setText("Block");
            }

            holder.clBlockContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isBlock is read when the click happens, not at bind time. If the flag
                    // changes without a rebind, the label can say "Block" while the tap calls the
                    // unblock listener, or the reverse. The position passed along is the index
                    // from this bind.
                    if (chatroomObject.isBlock) {
                        onUnBlockContactListener.onUnBlockContactListenerClick(getchatID, position);
                    } else {
                        onBlockContactListener.onBlockContactListenerClick(getchatID, position);
                    }
                }
            });

        } else if (getchatType.equalsIgnoreCase(BaseActivityChat.receiverNotFriendChattedType) ||
                getchatType.equals(BaseActivityChat.notFriendChatType)) {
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
                    // Same click-time check of isBlock as the block button in the receive-type
                    // row.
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
     * Fills the center notice bubble. The icon is shown only for missed calls. Every other notice
     * type hides it, so a recycled holder never keeps a stale call icon.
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
            // Names are looked up per ID. The current user's own ID is collected separately and
            // placed according to the comment below.
            holder.upayBubbleImageIcon.setVisibility(View.GONE);
            String whomName = "";

            // String.split never returns an empty array, and trailing empty entries are dropped.
            // "a,b," gives ["a","b"] and "" gives [""], so the length check always passes.
            // Example: whom "u1,<userID>,u2" shows "Op added N1, N2, Me". Whom "<userID>" alone
            // shows "Op added Me".
            String[] settings_item = getChatGroupOperationWhom.split(",");
            if (settings_item.length > 0) {
                boolean adminAdded = false;
                for (int i = 0; i < settings_item.length; i++) {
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
                    whomName = BaseActivityChat.dBContact.getCorrectNameOfUser2(BaseActivityChat.userID);
                }
            }

            // The operator's name is prepended, e.g. "Alice added Bob, Carol".
            String statusName = BaseActivityChat.dBContact.getCorrectNameOfUser2(getChatGroupOperationBy);
            statusName = statusName + " added " + whomName;
            holder.upayAccName.setText(statusName);

        } else if (getChatType.equals(BaseActivityChat.groupFriendsPromoted)) {
            holder.upayBubbleImageIcon.setVisibility(View.GONE);
            String whomName = "";

            // Text is set only when the current user is the one promoted. Any other promotion
            // binds an empty string, so a reused holder's old text is still replaced.
            if (getChatGroupOperationWhom.equalsIgnoreCase(BaseActivityChat.userID)) {
                whomName = "You're now an admin";
            }

            holder.upayAccName.setText(whomName);

        } else if (getChatType.equals(BaseActivityChat.groupFriendsRemoved)) {
            holder.upayBubbleImageIcon.setVisibility(View.GONE);
            // Builds "<remover> removed <removed>" from the two operation IDs through the contact
            // name lookup.
            String whomName = BaseActivityChat.dBContact.getCorrectNameOfUser2(getChatGroupOperationBy);
            whomName = whomName + " removed " + BaseActivityChat.dBContact.getCorrectNameOfUser2(getChatGroupOperationWhom);

            holder.upayAccName.setText(whomName);

        } else if (getChatType.equals(BaseActivityChat.groupFriendsLeave)) {
            holder.upayBubbleImageIcon.setVisibility(View.GONE);
            // Uses chatGroupOperationWhom, not chatGroupOperationBy, as the person who left.
            String whomName = BaseActivityChat.dBContact.getCorrectNameOfUser2(getChatGroupOperationWhom) + " left";

            holder.upayAccName.setText(whomName);

        }
    }

}
