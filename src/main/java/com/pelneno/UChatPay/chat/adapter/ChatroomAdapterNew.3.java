package com.pelneno.UChatPay.chat.adapter;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.ViewHolders.ChatroomViewHolder;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ChatroomActivityChat;
import com.pelneno.UChatPay.chat.activity.WebSocket;
import com.pelneno.UChatPay.chat.others.EmojiUtils;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds chat rows into ChatroomViewHolder. The same holder can show a received bubble, a sent
 * bubble or a payment bubble, so each bind has to set every view it relies on rather than trust a
 * default.
 */
public class ChatroomAdapterNew extends RecyclerView.Adapter<ChatroomViewHolder> {
    /**
     * Passed to Glide's RoundedCorners, which takes the radius in pixels, not dp. It is used only
     * for video thumbnails here.
     */
    private int radius_img_corners = 12;
    private Context c;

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

        // Only JSONException is caught, and nothing is done with it. If any required key is
        // missing, the bind stops at that point. Views set so far keep their new state, and the
        // rest, including the time text, keep whatever the recycled holder last showed. Other
        // runtime exceptions are not caught here and propagate.
        try {
            // The cast requires leftBubble's parent to use FrameLayout params. Start margin is
            // reset to 0 on every bind because the non-reply sticker branch moves the bubble to
            // -40 px, and a recycled holder would otherwise keep that offset.
            ViewGroup.LayoutParams params = holder.leftBubble.getLayoutParams();

            FrameLayout.LayoutParams msgBox = (FrameLayout.LayoutParams) params;
            msgBox.setMarginStart(0);
            holder.leftBubble.setLayoutParams(msgBox);
            holder.leftMessageName_first_sticker.setVisibility (View.GONE);
            // Resets the time label to no background and black text. The non-reply sticker branch
            // gives it a white pill drawable, which must not leak into other rows.
            holder.leftTime.setBackgroundColor(0);
            holder.leftTime.setTextColor(c.getResources().getColor(R.color.black));

            // The stored message is itself a JSON object. getString throws JSONException when a
            // key is absent, so body, type, status, others, name, messageID and id must all be
            // present for the bind to get past this block.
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
            // "comment" is optional. When it is absent it is treated the same as an empty comment,
            // and the comment view is hidden.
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
            String replyChatMessageId = "";
            // Hidden first so a recycled holder never shows a stale reply tab. Only the branch
            // below that finds a non-empty reply id shows it again.
            holder.rl_reply_tab_left.setVisibility(View.GONE);
            if (object.has(BaseActivityChat.replymessageIDString)) {
                // A non-empty id here also switches the image, video and location branches below
                // to their reply layouts. An empty id keeps the plain layouts.
                replyChatMessageId = object.getString("replymessageID");

                // A key that is present but empty counts as not a reply.
                if (!object.getString(BaseActivityChat.replymessageIDString).equals("")) {
                    isReplyMessage = true;
                    holder.rl_reply_tab_left.setVisibility(View.VISIBLE);
                    // Looks up the quoted message in the local chat database by its message id.
                    // The stored "message" column holds the same JSON shape as chatMessage.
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

                            // Prefers the saved contact name for the quoted sender. An empty
                            // result means no saved name, so the raw sender id is shown instead.
                            if (!BaseActivityChat.dBContact.getCorrectNameOfUser(reply_dbMessageFrom).equals("")) {
                                holder.txt_reply_from_left.setText(BaseActivityChat.dBContact.getCorrectNameOfUser(reply_dbMessageFrom));
                            } else {
                                holder.txt_reply_from_left.setText(reply_dbMessageFrom);
                            }

                            // Applied after the name lookup so that the user's own messages always
                            // read "You", whatever the contact table holds.
                            if (reply_dbMessageFrom.equals(BaseActivityChat.phoneNumberID)) {
                                holder.txt_reply_from_left.setText("You");
                            }

                            // Each quoted type sets its own icon, label and thumbnail visibility.
                            // A type matching none of these leaves the reply views as the recycled
                            // holder had them. These comparisons are case-sensitive, unlike the
                            // main type switch below.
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
                                // A single space in "others" marks a location with no address. The
                                // title then becomes INVISIBLE, keeping its space, while the
                                // address becomes GONE. These are the same views the main location
                                // branch sets later.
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
                            e.getMessage();
                        } finally {
                            cur_reply_message.close();
                        }
                    } else {
                        // The quoted message is not in the local database, so a placeholder is
                        // shown with no sender and no thumbnail.
                        holder.txt_reply_from_left.setText("");
                        holder.txt_reply_left.setText("Message not found");
                        holder.iv_reply_left.setVisibility(View.GONE);
                        holder.iv_reply_image_left.setVisibility(View.GONE);
                    }

                    // The caption is also shown inside the reply layout, in its own view.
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
                // Read receipts are handled only when the setting is "1". In a private chat the
                // status is read again from the database by message id before sending, so the
                // receipt goes out once even if the row's chatStatus is stale.
                if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.privateFriends) && BaseActivityChat.prefManagerAllsetting.getReadReceiptStatusSetting().equals("1")) {
                    // getting status by messageID first and match
                    String statusRead_numeric = BaseActivityChat.dBChatroom.getKeyValue("message_id", "status", getchatMessageID).toString();
                    if (!statusRead_numeric.equals("2")) {
                        // The database is updated after the socket call, so later binds of the
                        // same row see "2" and do not send again.
                        WebSocket.MessageStatuschanged(true, chatID, getchatMessageID, "2");
                        BaseActivityChat.dBChatroom.updateStatus(getchatMessageID, "2");
                    }
                } else if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.groupFriends) && BaseActivityChat.prefManagerAllsetting.getReadReceiptStatusSetting().equals("1")) {
                    // For Group chat
                    BaseActivityChat.dBChatroom.updateStatus(getchatMessageID, "2");
                }
            }

            // This holder can also host sent and payment bubbles, so those are hidden for a
            // received message.
            holder.rightBubble.setVisibility(View.GONE);
            holder.upayBubble.setVisibility(View.GONE);
            holder.leftMessageName_first_sticker.setVisibility(View.GONE);
            holder.leftTime.setBackgroundColor(0);

            // Sender names are shown only in group chats. Private chats hide both name views.
            if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.groupFriends)) {
                holder.leftMessageName.setVisibility(View.VISIBLE);
                String getContactName = null;
                try {
                    // A lookup failure is printed and treated as no saved name, which falls back
                    // to the raw sender id.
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
            // Types here are matched ignoring case. Every branch hides the other content views,
            // because the holder may last have shown a different type.
            if (getchatType.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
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
                // Emoji-only messages get a larger text size
                if (EmojiUtils.isOnlyEmoji(getchatMessage)) {
                    // Despite its name, this value ends up in pixels: getDimension returns px,
                    // hence COMPLEX_UNIT_PX below. The starting 12 is always overwritten. Emoji
                    // count maps 1 to _24sdp, 2 to _18sdp, 3 to _15sdp, and 4 or more to _12sdp.
                    float sizeInSp = 12;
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
                    // Non-emoji text is set explicitly because a recycled holder may carry a large
                    // emoji size.
                    float sizeInSp = c.getResources().getDimension(R.dimen._12sdp);
                    holder.leftMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInSp);
                }

                // Transaction history text is never search-highlighted.
                if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.TrasactionHistory)) {
                    // Replaces the two-character sequence backslash-n, not a real newline, with
                    // the platform line separator. For example, a body of Paid\nThanks, with a
                    // literal backslash, shows as two lines.
                    String text = getchatMessage.replace("\\n", System.getProperty("line.separator"));
                    holder.leftMessage.setText(text);
                } else {
                    String text = getchatMessage.replace("\\n", System.getProperty("line.separator"));

                    // Highlighting applies only when a search key is set and the text contains it,
                    // compared in lower case on both sides.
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
                // Stickers hide the inline name. In group chats the name is shown again below:
                // inline for replies, or in the separate sticker name view otherwise.
                holder.leftMessageName.setVisibility(View.GONE);

                // A reply sticker keeps the normal bubble background and zero margin, so it sits
                // like a regular message.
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
                    if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.groupFriends)) {
                        holder.leftMessageName_first_sticker.setVisibility(View.VISIBLE);
                    } else {
                        holder.leftMessageName_first_sticker.setVisibility(View.GONE);
                    }
                    holder.leftTime.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.bg_message_time_white));
                    // A bare sticker is pulled 40 px toward the start edge (setMarginStart takes
                    // pixels), and its time gets its own white background. Both are undone at the
                    // top of the next bind.
                    msgBox.setMarginStart(-40);
                    holder.leftBubble.setLayoutParams(msgBox);
                }
                setSticker(holder.leftStickers, getchatMessage);
            } else if (getchatType.equalsIgnoreCase(BaseActivityChat.voiceTypeDownload)) {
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
                // Retry is only offered for pending downloads. It is hidden here because the
                // holder may have shown a pending image before.
                holder.leftImageRetry.setVisibility(View.GONE);
                if(!comment.equals("")){
                    holder.tvLeftImgComment.setVisibility(View.VISIBLE);
                    holder.tvLeftImgComment.setText(comment);
                }else{
                    holder.tvLeftImgComment.setVisibility(View.GONE);
                }
                // Replies draw the image in a separate view inside the reply layout, and the plain
                // image layout is hidden.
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
                holder.rl_left_img.setVisibility(View.VISIBLE);
                holder.leftVideo.setVisibility(View.GONE);
                holder.leftStickers.setVisibility(View.GONE);
                holder.leftMessage.setVisibility(View.GONE);
                holder.rlLeftImageLocation.setVisibility(View.GONE);
                holder.leftContact.setVisibility(View.GONE);
                holder.leftVoice.setVisibility(View.GONE);
                holder.leftDocument.setVisibility(View.GONE);
                // A pending image shows the retry button over whatever checkImage manages to load.
                holder.leftImageRetry.setVisibility(View.VISIBLE);
                try {
                    checkImage(holder.leftImage, getchatOthers, "left");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Tapping retry hides the button at once and starts CheckImage. The arguments are
                // sender, others, body, the row's message id, and type, in that order.
                holder.leftImageRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
                    // For videos, "name" carries an encoded thumbnail. It is decoded and
                    // re-encoded as PNG bytes for Glide. PNG is lossless, so the quality value 50
                    // has no effect.
                    Bitmap image = StringToBitMap(name);
                    ByteArrayOutputStream blob = new ByteArrayOutputStream();
                    image.compress(Bitmap.CompressFormat.PNG, 50, blob);

                    // Any failure in this block, including a bitmap that cannot be decoded, is
                    // dropped silently and leaves the video views as set above.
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
                if (!replyChatMessageId.isEmpty()) {
                    // In the reply variant the plain map becomes INVISIBLE rather than GONE, so it
                    // still takes up its layout space.
                    holder.leftLocation.setVisibility(View.INVISIBLE);
                    holder.leftLocation_reply.setVisibility(View.VISIBLE);
                    holder.rlLeftImageLocation.setVisibility(View.VISIBLE);
                } else {
                    holder.leftLocation.setVisibility(View.VISIBLE);
                    holder.rlLeftImageLocation.setVisibility(View.VISIBLE);
                    holder.leftLocation_reply.setVisibility(View.GONE);
                }
                // The same single-space rule as in the reply preview: " " in "others" means no
                // address to show.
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
                checkDocument(holder, "left", getchatOthers, getchatOthers);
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

            // The colour is always set because a recycled holder may last have shown a deleted
            // message in grey.
            if (getchatType.equalsIgnoreCase(BaseActivityChat.deletedMessageTypeDownload)) {
                holder.leftMessage.setTextColor(c.getResources().getColor(R.color.chat_grey_txt));
            } else {
                holder.leftMessage.setTextColor(ContextCompat.getColor(c, R.color.black));
            }
            // Converts the stored UTC time to local time for display. It is reached only when
            // every step above completed without a JSONException.
            holder.leftTime.setText(BaseActivityChat.convertOnlyTimeUTC_considering_time_diff(chatTime, "chatroomAdapter"));
        } catch (JSONException e) {
        }
    }

}
