package com.pelneno.UChatPay.chat.activity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.Models.ResourceDownloadModel;
import com.pelneno.UChatPay.chat.adapter.ChatroomAdapterNew;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;
import com.pelneno.UChatPay.chat.adapter.StickerHeaderRecyclerAdapter;
import com.pelneno.UChatPay.chat.adapter.StickerRecyclerAdapter;
import com.pelneno.UChatPay.chat.customWidget.RecyclerItemTouchHelper;
import com.pelneno.UChatPay.chat.helper.MyDownloadIntentService;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import com.pelneno.UChatPay.upay.utility.Utility;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;
import org.json.JSONObject;

public class ChatroomActivityChat extends BaseActivityChat implements
        Utility.GetCameraGalleryResponse,
        Utility.OnDeleteImageListener, StickerHeaderRecyclerAdapter.OnStickerHeaderClickListener, StickerRecyclerAdapter.OnStickerClickListener,
        ChatroomAdapterNew.OnChatroomAdapterChangeViewListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, ChatroomAdapterNew.OnChatroomReplyChangeViewListener, ChatroomAdapterNew.OnPlayBackListener, ChatroomAdapterNew.onAddContactListener, ChatroomAdapterNew.onBlockContactListener, ChatroomAdapterNew.onUnBlockContactListener {

    /**
     * Holds the last date for which a date row was added. Because it is static, its value carries
     * across instances of this activity.
     */
    public static String chat_last_date = "";

    public static boolean first_time_load = false;
    /**
     * A value of 0 means there is no unread position to jump to.
     */
    public static int first_unread_msg_pos = 0;
    static boolean isLastVisible;

    /**
     * Static so that the static scrolling helper below can reach the list.
     */
    public static RecyclerView rv_chatList;

    public Handler holdHandler;
    public Runnable holdRunnable;
    private EditText inputMessage;

    RelativeLayout rl_reply_tab;
    ImageView iv_reply, iv_reply_image, iv_reply_background;
    TextView txt_reply, txt_reply_from;

    private Point size;
    /**
     * With a radius of 0 the rounded-corner transformations leave the corners square.
     */
    private int radius_img_corners = 0;

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        ChatroomObject currentItem = chatroomObject.get(position);
        // Only these message types can be replied to. Swiping any other row hides the reply tab
        // instead.
        if (currentItem.chatType.equals(messageTypeDownload) ||
                currentItem.chatType.equals(voiceTypeDownload) ||
                currentItem.chatType.equals(imageTypeDownload) ||
                currentItem.chatType.equals(videoTypeDownload) ||
                currentItem.chatType.equals(locationTypeDownload) ||
                currentItem.chatType.equals(contactTypeDownload) ||
                currentItem.chatType.equals(fileTypeDownload) ||
                currentItem.chatType.equals(stickerTypeDownload)) {

            rl_reply_tab.setVisibility(View.VISIBLE);
            iv_reply_background.setVisibility(View.VISIBLE);
            inputMessage.setFocusableInTouchMode(true);
            inputMessage.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputMessage, InputMethodManager.SHOW_IMPLICIT);

            if (!dBContact.getCorrectNameOfUser(currentItem.chatFrom).equals("")) {
                String chatName = dBContact.getCorrectNameOfUser(currentItem.chatFrom);
                txt_reply_from.setText(chatName);
            } else {
                txt_reply_from.setText(currentItem.chatFrom);
            }

            // The sender's own messages are labelled "You", whatever the contact lookup returned.
            if (currentItem.chatFrom.equals(phoneNumberID))
                txt_reply_from.setText("You");

            try {
                // getString throws if any of these keys is missing, so all seven must be present
                // even though some values are not used. On a throw, the tab stays visible but
                // replymessageID is not updated.
                JSONObject messageJsonObject = new JSONObject(currentItem.chatMessage);
                String body = messageJsonObject.getString("body");
                messageJsonObject.getString("type");
                messageJsonObject.getString("status");
                String others = messageJsonObject.getString("others");
                String name = messageJsonObject.getString("name");
                messageJsonObject.getString("messageID");
                // For location messages the "id" field holds the map centre.
                String lat_long = messageJsonObject.getString("id");
                if (currentItem.chatType.equals(messageTypeDownload)) {
                    txt_reply.setText("" + body);
                    iv_reply.setVisibility(View.GONE);
                    iv_reply_image.setVisibility(View.GONE);
                } else if (currentItem.chatType.equals(voiceTypeDownload)) {
                    iv_reply_image.setVisibility(View.VISIBLE);
                    iv_reply_image.setBackgroundResource(R.drawable.chat_list_audio);
                    txt_reply.setText("Audio");
                    iv_reply.setVisibility(View.GONE);
                } else if (currentItem.chatType.equals(imageTypeDownload)) {
                    iv_reply_image.setVisibility(View.VISIBLE);
                    iv_reply_image.setBackgroundResource(R.drawable.chat_list_image);
                    txt_reply.setText("Image");
                    iv_reply.setVisibility(View.VISIBLE);
                    checkImage(iv_reply, others, "left");
                } else if (currentItem.chatType.equals(videoTypeDownload)) {
                    iv_reply_image.setVisibility(View.VISIBLE);
                    iv_reply_image.setBackgroundResource(R.drawable.chat_list_video);
                    txt_reply.setText("Video");
                    iv_reply.setVisibility(View.VISIBLE);
                    checkVideoReplyMessage(iv_reply, name);
                } else if (currentItem.chatType.equals(locationTypeDownload)) {
                    iv_reply_image.setVisibility(View.VISIBLE);
                    iv_reply_image.setBackgroundResource(R.drawable.chat_list_location);
                    txt_reply.setText("Location");
                    iv_reply.setVisibility(View.VISIBLE);
                    checkLocation(iv_reply, "", lat_long);
                } else if (currentItem.chatType.equals(contactTypeDownload)) {
                    iv_reply_image.setVisibility(View.VISIBLE);
                    iv_reply_image.setBackgroundResource(R.drawable.chat_list_contact);
                    txt_reply.setText("Contact : " + name);
                    iv_reply.setVisibility(View.GONE);
                } else if (currentItem.chatType.equals(stickerTypeDownload)) {
                    iv_reply_image.setVisibility(View.VISIBLE);
                    iv_reply_image.setBackgroundResource(R.drawable.chat_list_sticker);
                    txt_reply.setText("Sticker");
                    iv_reply.setVisibility(View.VISIBLE);
                    setSticker(iv_reply, body);
                } else if (currentItem.chatType.equals(fileTypeDownload)) {
                    iv_reply_image.setVisibility(View.VISIBLE);
                    iv_reply_image.setBackgroundResource(R.drawable.chat_list_document);
                    txt_reply.setText("Document : " + name);
                    iv_reply.setVisibility(View.GONE);
                }

                replymessageID = currentItem.chatMessageID;

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            rl_reply_tab.setVisibility(View.GONE);
            iv_reply_background.setVisibility(View.GONE);
        }
        // The row is redrawn so that the swiped item returns to its normal position.
        chatroomAdapter.notifyItemChanged(viewHolder.getAdapterPosition());
    }

    /**
     * A path starting with "sent" is relative to the app's Image folder under external storage.
     * Any other value is used as a full file path and is shown only while WRITE_EXTERNAL_STORAGE
     * is granted. Otherwise the view is cleared.
     */
    private void checkImage(ImageView iv_svgImage, String uri, String alignment) {
        if (uri.startsWith("sent")) {
            String image_path = android.os.Environment.getExternalStorageDirectory().toString();
            File sdcard = new File(image_path, getActiveContext().getResources().getString(R.string.app_folder_name));
            File mediaStorageDir = new File(sdcard, "Image");
            File file = new File(mediaStorageDir, uri);
            Uri imageUri = Uri.fromFile(new File(file.toURI()));

            Log.d("getImagePath", file.getAbsolutePath());

            try {

                RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(radius_img_corners, 0);

                // NO_CACHE makes the image load again from the file each time, so a file that was
                // replaced on disk shows its new content.
                Picasso.get().load(imageUri).placeholder(R.drawable.loadingbg).memoryPolicy(MemoryPolicy.NO_CACHE).resizeDimen(R.dimen._60sdp, R.dimen._55sdp).centerCrop().transform(roundedCornersTransformation).into(iv_svgImage);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (ContextCompat.checkSelfPermission(getActiveContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED)
            {
                File file = new File(uri);
                Log.d("getImagePath", file.getAbsolutePath());

                Uri imageUri = Uri.fromFile(new File(file.toURI()));

                try {
                    RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(radius_img_corners, 0);

                    Picasso.get().load(imageUri).placeholder(R.drawable.loadingbg).memoryPolicy(MemoryPolicy.NO_CACHE).resizeDimen(R.dimen._60sdp, R.dimen._55sdp).centerCrop().transform(roundedCornersTransformation).into(iv_svgImage);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                iv_svgImage.setImageResource(0);
            }
        }
    }

    /**
     * Returns null when the string is not valid Base64 or the bytes cannot be decoded into an
     * image.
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
     * The "name" field carries a Base64 thumbnail. If it does not decode, compress hits a null
     * bitmap, the exception is caught and the view keeps its old image.
     */
    private void checkVideoReplyMessage(ImageView iv_svgImage, String internalPath) {
        try {
            Bitmap thumbnail = StringToBitMap(internalPath);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // For PNG the quality argument is ignored, because PNG compression is lossless.
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, bytes);

            Glide.with(getActiveContext()).load(bytes.toByteArray()).
                    apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(radius_img_corners))).into(iv_svgImage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkLocation(ImageView iv_svgImage, String s, String name) {
        // The centre value is inserted into the query without URL encoding.
        String map_url = "https://maps.googleapis.com/maps/api/staticmap?center=" + name + "&zoom=16&size=250x250&path=weight:3%7Ccolor:blue%7Cenc:{coaHnetiVjM??_SkM??~R&key=YOUR_MAPS_API_KEY";


        RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(radius_img_corners, 0);

        Picasso.get().load(map_url).placeholder(R.drawable.loadingbg).memoryPolicy(MemoryPolicy.NO_CACHE).resizeDimen(R.dimen._60sdp, R.dimen._55sdp).centerCrop().transform(roundedCornersTransformation).into(iv_svgImage);
    }


    private void setSticker(ImageView iv_svgImage, String body) {
        String uriPath = Environment.getExternalStorageDirectory() + File.separator + getActiveContext().getResources().getString(R.string.app_folder_name) + File.separator + "sticker" + File.separator;
        File stickerFolder = new File(uriPath);
        // A body with a slash names its own subfolder and is looked up in two places, first
        // directly under sticker/ and then under sticker/individual/.
        if (body.split("/").length > 1) {
            File specialStickerFolderFile = new File(uriPath + body);
            String stickerFolderName = body.split("/")[body.split("/").length - 1];
            File individualFolderFile = new File(uriPath + "individual" + File.separator + body);
            // Both candidate paths must stay under the sticker folder. If either one escapes, the
            // method returns without loading anything and without starting a download.
            if (!isInsideFolder(stickerFolder, specialStickerFolderFile) || !isInsideFolder(stickerFolder, individualFolderFile))
                return;
            // Whichever local copy exists is shown. If neither exists, the file is fetched from
            // the REST address by the download service and the view is left as it is for now.
            if (specialStickerFolderFile.exists())
                Glide.with(getActiveContext()).load(uriPath + body).placeholder(R.drawable.loadingbg).into(iv_svgImage);
            else if (individualFolderFile.exists())
                Glide.with(getActiveContext()).load(uriPath + "individual" + File.separator + body).placeholder(R.drawable.loadingbg).into(iv_svgImage);
            else {
                ResourceDownloadModel resourceDownloadModel = new ResourceDownloadModel(AppConfig.Companion.getRestApiAddress() + "/" + body, "sticker");
                Intent intent = new Intent(getActiveContext(), MyDownloadIntentService.class);
                intent.putExtra("resource_model", resourceDownloadModel);
                getActiveContext().startService(intent);
            }

        } else {
            File file = new File(uriPath + "individual" + File.separator + "830151d94cb4482ab38140f44c7cba94" + File.separator + body);
            if (!isInsideFolder(new File(stickerFolder, "individual" + File.separator + "830151d94cb4482ab38140f44c7cba94"), file))
                return;
            if (file.exists())
                Glide.with(getActiveContext()).load(file).placeholder(R.drawable.loadingbg).into(iv_svgImage);
            else {
                ResourceDownloadModel resourceDownloadModel = new ResourceDownloadModel(AppConfig.Companion.getRestApiAddress() + "/" + "830151d94cb4482ab38140f44c7cba94/" + body, "sticker");
                Intent intent = new Intent(getActiveContext(), MyDownloadIntentService.class);
                intent.putExtra("resource_model", resourceDownloadModel);
                getActiveContext().startService(intent);
            }
        }
    }

    /**
     * Canonical paths resolve "." and ".." segments, so a name like "a/../../x" is judged by where
     * it really lands. The separator is appended so that a sibling such as ".../sticker2/x" does
     * not pass as inside ".../sticker". The base folder itself does not count as inside. Any
     * IOException is treated as outside.
     */
    private boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onPlayBackChange(int pos, boolean isRightSender) {
        RecyclerView.ViewHolder holder = rv_chatList.findViewHolderForAdapterPosition(pos);
        // The item may be scrolled off screen and have no view holder
        if (holder == null)
            return;
        View view = holder.itemView;
        ImageView iv_play;
        if (isRightSender)
            iv_play = view.findViewById(R.id.rightPlay);
        else
            iv_play = view.findViewById(R.id.leftPlay);
        // The play button goes back to its idle icon.
        iv_play.setImageResource(R.drawable.ic_play_black);
    }

    @Override
    public void onBlockContactListenerClick(String phoneNumber, int addContactPosition) {
        blockMessage(phoneNumber, addContactPosition);
    }

    @Override
    public void onUnBlockContactListenerClick(String phoneNumber, int addContactPosition) {
        unBlockUchatID(phoneNumber, addContactPosition);
    }

    /**
     * An empty message is replaced by a generic server error. The dialog cannot be cancelled, so
     * the user must press BACK, which only closes it.
     */
    protected void failed(String msg) {
        String message = msg;
        if (message.length() == 0 || message.equalsIgnoreCase(""))
            message = "Something wrong with ZAPP server, please report this to the support team.";

        new AlertDialog.Builder(getActiveContext())
                .setCancelable(false)
                .setTitle("ZAPP")
                .setMessage(message)
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    protected void nointernetConnection() {
        new AlertDialog.Builder(getActiveContext())
                .setCancelable(false)
                .setTitle("ZAPP")
                .setMessage("Something wrong with internet connection.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * A number with no contact record falls back to the number itself for the id, name and number
     * fields.
     */
    public void setPrivateDataNew(String phoneNumber) {
        if (dBContact.checkUser(phoneNumber)) {
            Cursor cursor = dBContact.getPersonalRecord(phoneNumber);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        pchatID = cursor.getString(cursor
                                .getColumnIndex("contact_id"));
                        pchatName = dBContact.getCorrectNameOfUser(phoneNumber);
                        pchatType = cursor.getString(cursor
                                .getColumnIndex("type"));
                        pchatNumber = cursor.getString(cursor
                                .getColumnIndex("number"));
                        pchatImage = cursor.getString(cursor
                                .getColumnIndex("image"));
                        // Every path marks the chat as a private friend chat.
                        pchatPrivate = privateFriends;
                    }
                } catch (Throwable e) {
                    cursor.close();
                    throw e;
                }
            }
            cursor.close();
        } else {
            pchatID = phoneNumber;
            pchatName = phoneNumber;
            pchatType = "";
            pchatNumber = phoneNumber;
            pchatImage = "";
            pchatPrivate = privateFriends;
        }
    }

    /**
     * Each row overwrites the same fields, so when several rows match, the values from the last
     * row are kept.
     */
    public void setGroupDataNew(String phoneNumber) {
        Cursor cursor = dBChat.getAllRecordUsingKey(phoneNumber);
        if (cursor != null && cursor.moveToFirst()) {
            try {
                do {
                    pchatID = cursor.getString(cursor
                            .getColumnIndex("chat_id"));
                    pchatName = cursor.getString(cursor
                            .getColumnIndex("name"));
                    pchatMessage = cursor.getString(cursor
                            .getColumnIndex("message"));
                    pchatType = cursor.getString(cursor
                            .getColumnIndex("type"));
                    pchatNumber = cursor.getString(cursor
                            .getColumnIndex("number"));
                    pchatTime = cursor.getString(cursor
                            .getColumnIndex("time"));
                    pchatImage = cursor.getString(cursor
                            .getColumnIndex("image"));
                    pchatPrivate = cursor.getString(cursor
                            .getColumnIndex("private"));
                } while (cursor.moveToNext());

            } finally {
                cursor.close();
            }
        }
    }

    /**
     * pchatID must already be set by one of the loaders above. "m7" registers interest in the
     * target and "m8" withdraws it. Any failure is dropped silently.
     */
    public void registerInterest(boolean isRegister) {
        try {
            JSONObject data = new JSONObject();
            data.put("target", pchatID);
            JSONObject send_data = new JSONObject();
            send_data.put("code", "1");
            if (isRegister)
                send_data.put("type", "m7");
            else
                send_data.put("type", "m8");

            send_data.put("data", data);
            WebSocket.sendWebsocket(send_data.toString());
        } catch (Exception e) {
        }
    }

    /**
     * The server time is parsed as UTC and formatted in the device's default zone, so the day
     * boundary follows local time.
     */
    public static void getDateOfNewMessages(String time) {
        try {
            String date, chat_from_server_date = "";
            String finalDateString = "";

            DateFormat sdf;
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Parse the server time
            Date date1 = null;
            try {
                // If parsing fails, date1 stays null, formatting it throws, and the outer catch
                // adds no date row.
                date1 = sdf.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Format for users
            SimpleDateFormat dateAndTimeDateFormat = new SimpleDateFormat("dd-MMM-yy");
            date = dateAndTimeDateFormat.format(date1);

            // A date row is added only when the day differs from the last one shown. A run of
            // messages from the same day therefore gets one header.
            if (!chat_last_date.equalsIgnoreCase(date)) {
                // Format for today
                SimpleDateFormat todayDateFormat = new SimpleDateFormat("dd-MMM-yy");
                String todayDate = todayDateFormat.format(Calendar.getInstance().getTimeInMillis());
                chat_last_date = date;
                // The comparison uses the formatted day-month-year text, so "Today" means the same
                // calendar day in the local zone.
                if (date.equalsIgnoreCase(todayDate))
                    date = "Today";

                chat_from_server_date = date;

            }

            if (!chat_from_server_date.equals(""))
                finalDateString = chat_from_server_date;

            if (!finalDateString.equals("")) {
                chatroomObject.add(new ChatroomObject(dateTypeInChat, dateTypeInChat, dateTypeInChat, "", finalDateString, dateTypeInChat, "", "", "2"));
                chatroomAdapter.notifyAdapter(chatroomObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The handler is created elsewhere and may be null. Removing the callbacks cancels a pending
     * hold action.
     */
    private void refreshSendBtnAndEdittext() {
        if (holdHandler != null)
            holdHandler.removeCallbacks(holdRunnable);
    }

    /**
     * When the last item is visible, the list scrolls to the end. On the first load with an unread
     * position set, it jumps once to the first unread message. Otherwise it scrolls to the end
     * only when there is no unread position.
     */
    public static void makeChatroomListBottom() {
        if (rv_chatList != null) {
            if (chatroomObject != null) {
                if (isLastVisible) {
                    rv_chatList.scrollToPosition(chatroomObject.size() - 1);
                } else {
                    if (first_time_load && first_unread_msg_pos != 0) {
                        rv_chatList.scrollToPosition(first_unread_msg_pos);
                        // Clearing the flag makes the jump to the first unread message happen only
                        // once per load.
                        first_time_load = false;
                    } else {
                        if (first_unread_msg_pos == 0) {
                            rv_chatList.scrollToPosition(chatroomObject.size() - 1);
                        }
                    }
                }
            }
        }
    }
}
