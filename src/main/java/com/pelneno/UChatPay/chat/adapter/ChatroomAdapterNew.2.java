package com.pelneno.UChatPay.chat.adapter;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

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
import com.pelneno.UChatPay.chat.others.EmojiUtils;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecyclerView adapter for ChatroomViewHolder rows. Holders are reused, so each bind sets the
 * visibility, text and background of every view it touches rather than relying on defaults.
 */
public class ChatroomAdapterNew extends RecyclerView.Adapter<ChatroomViewHolder> {

    /**
     * Glide's RoundedCorners takes its radius in pixels, so this is 12 px on every screen density.
     */
    private int radius_img_corners = 12;
    /**
     * This must be set before any bind, since it is used for resources and for Glide.with.
     */
    private Context c;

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
        String time = BaseActivityChat.convertOnlyTimeUTC_considering_time_diff(chatTime, "chatroomAdapter");
        // chatStatus must not be null, because this check runs outside the try. "Sent" gives a
        // single grey tick, "Failed" and "0" give a clock, "1" gives a grey double tick and "2"
        // gives an orange double tick. Any other value leaves the tick background unchanged.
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

        // Only JSONException is caught. A message that is not JSON, or that lacks any of body,
        // type, status, others or name, skips everything below. That includes the time text, so
        // the recycled holder keeps whatever it showed before.
        try {

            JSONObject jsonObject = new JSONObject(chatMessage);
            String str_body = jsonObject.getString("body");
            String str_type = jsonObject.getString("type");
            String str_status = jsonObject.getString("status");
            String str_others = jsonObject.getString("others");
            String str_name = jsonObject.getString("name");

            // The comment is optional and stays empty when the key is absent.
            String str_comment = "";
            if (jsonObject.has("comment")) {
                str_comment = jsonObject.getString("comment");
            }

            BaseActivityChat.showLOG("getchatMessage image comment :: " + str_comment);

            // The reply tab starts hidden and is shown again only when a non-empty reply id is
            // present.
            holder.rl_reply_tab_right.setVisibility(View.GONE);
            if ( ! str_comment.equals("")) {
                holder.tvRightImgComment.setVisibility(View.VISIBLE);
                holder.tvRightImgComment.setText(str_comment);
            } else {
                holder.tvRightImgComment.setVisibility(View.GONE);
            }
            // This becomes 1 when the message quotes another one. The sticker branch uses it to
            // choose between the full bubble background and the time-strip-only background.
            int layout_type = 0;
            String reply_messageID = "";
            // reply_messageID is read even when empty. The image, video and location branches use
            // its emptiness to pick their reply or plain variant.
            if (jsonObject.has(BaseActivityChat.replymessageIDString)) {
                reply_messageID = jsonObject.getString("replymessageID");
                if ( ! (jsonObject.getString(BaseActivityChat.replymessageIDString).equals(""))) {
                    holder.rl_reply_tab_right.setVisibility(View.VISIBLE);
                    layout_type = 1;
                    // The cursor is closed after both the found and not-found paths.
                    Cursor cursor = BaseActivityChat.dBChatroom.getMessageRecord(jsonObject.getString(BaseActivityChat.replymessageIDString));

                    if (cursor.moveToFirst()) {
                        // Both paths in the body break, so only the first matching record is ever
                        // read and the while condition is never evaluated.
                        do {
                            // Any failure while reading the quoted record is swallowed here. That
                            // covers a missing column, a non-JSON message or a missing key. The
                            // reply views then keep what they were last bound with.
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
                                // The quoted message must carry body, type, status, others, name
                                // and id. A missing id throws even for a plain text quote.
                                JSONObject jsonObject_user = new JSONObject(message);
                                String str_body_user = jsonObject_user.getString("body");
                                String str_type_user = jsonObject_user.getString("type");
                                String str_status_user = jsonObject_user.getString("status");
                                String str_others_user = jsonObject_user.getString("others");
                                String str_name_user = jsonObject_user.getString("name");
                                String str_id_user = jsonObject_user.getString("id");
                                // An empty name means no saved contact, so the raw sender id is
                                // shown instead.
                                if ( ! (BaseActivityChat.dBContact.getCorrectNameOfUser(from_user).equals(""))) {
                                    holder.txt_reply_from_right.setText(BaseActivityChat.dBContact.getCorrectNameOfUser(from_user));
                                } else {
                                    holder.txt_reply_from_right.setText(from_user);
                                }
                                // This must stay after the contact lookup so the user's own number
                                // always reads "You".
                                if (from_user.equals(BaseActivityChat.phoneNumberID)) {
                                    holder.txt_reply_from_right.setText("You");
                                }
                                // The reply tab is 250sdp wide for text, audio and contact quotes,
                                // and 120sdp for image, video, location, sticker and document
                                // quotes. Its height is left as is.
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
                                    checkImage(holder.iv_reply_right, str_others_user, "right");
                                } else if (str_type_user.equals(BaseActivityChat.videoTypeDownload)) {
                                    params.width = (int) c.getResources().getDimension(R.dimen._120sdp);
                                    params.height = params.height;
                                    holder.rl_reply_tab_right.setLayoutParams(params);
                                    holder.iv_reply_image_right.setVisibility(View.VISIBLE);
                                    holder.iv_reply_image_right.setBackgroundResource(R.drawable.chat_list_video);
                                    holder.txt_reply_right.setText("Video");
                                    holder.iv_reply_right.setVisibility(View.VISIBLE);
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
                                    // address.
                                    if ( ! str_others_user.equals(" ")) {
                                        holder.tvLeftImageLocationTitle.setVisibility(View.VISIBLE);
                                        holder.tvLeftImageLocationAddress.setVisibility(View.VISIBLE);
                                        holder.tvRightImageLocationTitle.setText(str_name_user);
                                        holder.tvRightImageLocationAddress.setText(str_others_user);
                                    } else {
                                        holder.tvRightImageLocationTitle.setVisibility(View.INVISIBLE);
                                        holder.tvRightImageLocationAddress.setVisibility(View.GONE);
                                    }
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
                                String s = e.getMessage();
                                break; // it will make loop run only once
                            }

                        } while (cursor.moveToFirst());
                    } else {

                        // This runs when no record exists for the quoted id. The tab still shows,
                        // with a placeholder text and no images.
                        holder.txt_reply_from_right.setText("");
                        holder.txt_reply_right.setText("Message not found");
                        holder.iv_reply_right.setVisibility(View.GONE);
                        holder.iv_reply_image_right.setVisibility(View.GONE);
                    }
                    cursor.close();

                    // The reply layout has its own comment view, filled from the same optional
                    // comment.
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

            // This is a sent bubble, so the left and payment bubbles are hidden in case the holder
            // last showed one of them.
            holder.leftBubble.setVisibility(View.GONE);

            holder.upayBubble.setVisibility(View.GONE);

            // The time strip background is cleared here so that only the sticker branch can give
            // it one.
            holder.llMessageTimeRight.setBackground(null);

            // The message type is matched case-insensitively here, while the quoted type above
            // uses equals and is case-sensitive. An unmatched type leaves every content view as
            // the recycled holder had it.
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

                // Emoji-only bodies grow as the count falls: 1 gives 24sdp, 2 gives 18sdp, 3 gives
                // 15sdp, and 4 or more give 12sdp, the same as plain text.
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
                    // getDimension already returns pixels, so the size is applied as
                    // COMPLEX_UNIT_PX. An sp or dp unit here would scale it a second time.
                    holder.rightMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                } else {

                    float textSize = c.getResources().getDimension(R.dimen._12sdp);
                    holder.rightMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }

                // This replaces the two-character sequence backslash-n, not a real newline. For
                // example, the characters a, \, n, b become "a", a line separator, then "b".
                String strRightMessage = str_body.replace("\\n", System.getProperty("line.separator"));

                // An empty search key means no search is active. Matching ignores case.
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
                // A quoted sticker sits inside the sender bubble. Without a quote, the bubble
                // background is removed and only the time strip gets the rounded background.
                if (layout_type != 0) {
                    holder.rightBubble.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.chat_bg_text_sender));
                    holder.llMessageTimeRight.setBackground(null);
                } else {
                    holder.rightBubble.setBackground(null);
                    holder.llMessageTimeRight.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.reply_message_corner_rounded));
                }
                setSticker(holder.rightStickers, str_body);

            } else if (str_type.equalsIgnoreCase(BaseActivityChat.voiceTypeDownload)) {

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

                // A reply image uses a separate view, so the plain image container made visible
                // above is hidden again here.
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

                // The video thumbnail is decoded from the name field. If decoding or compressing
                // throws, the exception is only printed and the view visibilities set above stay
                // as they are.
                try {
                    Bitmap bitmap = StringToBitMap(str_name);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                    if ( ! reply_messageID.isEmpty()) {
                        holder.rightVideo.setVisibility(View.GONE);
                        holder.rightVideo_reply.setVisibility(View.VISIBLE);

                        // CenterCrop runs before RoundedCorners, so the corners are cut on the
                        // cropped frame rather than on the full bitmap.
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

                // INVISIBLE keeps the plain location view's space in the layout while the reply
                // variant is shown.
                if ( ! reply_messageID.isEmpty()) {
                    holder.rightLocation.setVisibility(View.INVISIBLE);
                    holder.rlRightImageLocation.setVisibility(View.VISIBLE);
                    holder.rightLocationReply.setVisibility(View.VISIBLE);
                } else {
                    holder.rightLocation.setVisibility(View.VISIBLE);
                    holder.rlRightImageLocation.setVisibility(View.VISIBLE);
                    holder.rightLocationReply.setVisibility(View.GONE);
                }

                // With no address, the title stays INVISIBLE so it keeps its space, and the
                // address is removed with GONE.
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

                // The matched text keeps the body's own casing and every occurrence with that
                // exact casing is wrapped. With key "cafe" and body "Cafe and cafe", s is "Cafe",
                // so only "Cafe" gets the font tag.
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
                checkDocument(holder, "right", str_body, str_name_doc);

            } else if (str_type.equalsIgnoreCase(BaseActivityChat.deletedMessageTypeDownload)) {

                holder.rl_right_img.setVisibility(View.GONE);
                holder.rightVideo.setVisibility(View.GONE);
                holder.rightStickers.setVisibility(View.GONE);
                holder.rightMessage.setVisibility(View.VISIBLE);
                holder.rlRightImageLocation.setVisibility(View.GONE);
                holder.rightContact.setVisibility(View.GONE);
                holder.rightVoice.setVisibility(View.GONE);
                holder.rightDocument.setVisibility(View.GONE);
                // Deleted messages show their body without a status tick.
                holder.rightTickImage.setVisibility(View.GONE);
                holder.rl_right_img_reply.setVisibility(View.GONE); // Reply One
                holder.rightLocationReply.setVisibility(View.GONE); // Reply One
                holder.rightVideo_reply.setVisibility(View.GONE); // Reply One
                holder.rightMessage.setText(str_body);

            }

            // The colour is set on both paths because a recycled holder may still carry the grey
            // text of a deleted message.
            if (str_type.equalsIgnoreCase((BaseActivityChat.deletedMessageTypeDownload))) {

                holder.rightMessage.setTextColor(c.getResources().getColor(R.color.chat_grey_txt));
            } else {
                holder.rightMessage.setTextColor(c.getResources().getColor(R.color.black));
            }

            // The time is set only when the message parsed as JSON.
            holder.rightTime.setText(time);
        } catch (JSONException e) {
            BaseActivityChat.showLOG("getchatMessage image comment :: " + e.getMessage());
        }
    }

}
