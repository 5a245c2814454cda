/*
 * Renders a list of chat messages as chat bubbles and handles taps, long presses and voice
 * playback on them. Rows come from the static BaseActivityChat.chatroomObject list, and each
 * message is a JSON string with body, type, status, id, name, others and messageID keys. getView
 * looks up every child view into instance fields, picks the right (own), left (received) or notice
 * bubble, and then calls a setup method that writes through those same fields. bubbleFunction and
 * upayFunction then attach listeners that re-read the item at that position when tapped. Delete
 * actions change the chatroom database and then rebuild the shared list through refreshAllChat.
 */
package com.pelneno.UChatPay.chat.adapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ChatroomActivityChat;
import com.pelneno.UChatPay.chat.activity.ForwardMessageActivity;
import com.pelneno.UChatPay.chat.activity.ViewDocument;
import com.pelneno.UChatPay.chat.activity.ViewImage;
import com.pelneno.UChatPay.chat.activity.ViewVideo;
import com.pelneno.UChatPay.chat.activity.WebSocket;
import com.pelneno.UChatPay.chat.database.DBContact;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one set of view references rather than a view holder per row. Each getView call overwrites
 * the fields with the row being bound, so every helper that writes through them must run inside
 * that same call, after the lookups.
 */
public class StarredMessageAdapter extends ArrayAdapter<ChatroomObject> {
    /**
     * Construction context, used in getView to resolve colours for the time labels.
     */
    private Context c;
    DBContact dbChat;
    /**
     * At most one of these bubbles is made visible per row by getView, and the other ones are set
     * to GONE.
     */
    private FrameLayout leftBubble, rightBubble, friendRequestBubble;
    // Upay bubble declaration
    private FrameLayout upayBubble;
    private RelativeLayout leftMessageLayout, rightMessageLayout;
    /**
     * Left and right variants of each media view; the setup methods show only the one that matches
     * the message type.
     */
    private ImageView leftStickers, rightStickers, leftVideoPath, rightVideoPath, rightTickImage,
            leftLocation, rightLocation, rightPlay, leftPlay;
    private ImageView rightImage, leftImage;
    private TextView leftName, leftMessageName, leftMessage, leftTime;
    private TextView rightMessageName, rightMessage,rightTime,leftDuration, rightDuration;
    private RelativeLayout rightVideo, leftVideo,rl_left_img,rl_right_img;
    private LinearLayout rightContact, leftContact,rightDocument,leftDocument,rightVoice,leftVoice;
    private TextView leftContactName,rightContactName,rightContactNumber,leftContactNumber;
    private TextView rightDocumentName, leftDocumentName;
    private ImageView leftDocumentImage;
    /**
     * Voice progress bars. Their max is set to the clip duration in milliseconds just before
     * playback, and the touch listeners in bubbleFunction keep users from dragging them.
     */
    private SeekBar leftVoiceBar, rightVoiceBar;
    /**
     * A single player shared by every row. A play tap on any row pauses it if it is playing, or
     * otherwise replaces it with a new player for the tapped clip.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set to "landscape" or "portrait" by compressImage as a side effect of scaling.
     */
    private String imageType;
    /**
     * Corner radius passed to both the Glide and the Picasso rounded-corner transformations, so
     * thumbnails and images get the same rounding.
     */
    private int radius_img_corners = 8;


    //Upay bubble without btn
    private TextView upayName, upayMessage, upayTime;
    private TextView upayAccName, upayAccNumber;
    /**
     * Table rows for the notice bubble's action area; getView only looks them up.
     */
    private TableRow decisionUpay, proceedUpay, invitationUpayLogin, proceedUpayCancel;
    private TextView acceptUpay,rejectUpay,transferUpay,transferUpayCancel,invitationUpay;

    /**
     * Friend-request buttons; their listeners send a response for the chat ID at the bound
     * position.
     */
    private Button btnRequestAccept, btnRequestReject, btnRequestBlock;
    /**
     * The resource ID is handed to ArrayAdapter, but getView always inflates chatroomadapter_new
     * itself, so the ID does not decide the row layout.
     */
    public StarredMessageAdapter(Context context, int resource) {
        super(context, resource);
        c = context;


    }
    /**
     * Appends to both the static shared list and ArrayAdapter's own list. Only the static list is
     * read back by getCount and getItem; the super call matters because ArrayAdapter notifies
     * observers on add by default.
     */
    public void add(@Nullable ChatroomObject object) {
        BaseActivityChat.chatroomObject.add(object);
        super.add(object);
    }
    /**
     * The count follows the static list, so anything that clears or refills
     * BaseActivityChat.chatroomObject (such as refreshAllChat) changes what this adapter shows,
     * even if it never called add.
     */
    @Override
    public int getCount() {
        return BaseActivityChat.chatroomObject.size();
    }

    /**
     * Reads the static list directly. A position past its end throws IndexOutOfBoundsException
     * rather than returning null, despite the annotation.
     */
    @Nullable
    @Override
    public ChatroomObject getItem(int position) {
        return BaseActivityChat.chatroomObject.get(position);
    }

    /**
     * Binds one row in four steps: inflate or reuse the row, look up every child view into the
     * fields, choose and style a bubble from the sender and the message type, then attach
     * listeners for this position. The order matters because the setup and listener methods read
     * the fields this call just filled.
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled row keeps the visibility, images and text of the message it last showed, so
        // each branch below sets visibility on every bubble explicitly.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.chatroomadapter_new, parent, false);
        }

        // calling database chat
        dbChat = new DBContact(getContext());

        // declaration start
        leftBubble = convertView.findViewById(R.id.leftBubble_first);
        // All lookups run on every call, even for a recycled row, because the fields may still
        // point at the views of a different row.
        rightBubble = convertView.findViewById(R.id.rightBubble_second);

        leftMessageLayout = convertView.findViewById(R.id.leftMessageLayout_first);
        rightMessageLayout = convertView.findViewById(R.id.rightMessageLayout_second);

        leftName = convertView.findViewById(R.id.leftName_first);
        leftMessageName = convertView.findViewById(R.id.leftMessageName_first);
        leftMessage = convertView.findViewById(R.id.leftMessage_first);
        leftTime = convertView.findViewById(R.id.leftTime_first);

        rightMessageName = convertView.findViewById(R.id.rightMessageName_second);
        rightMessage = convertView.findViewById(R.id.rightMessage_second);
        rightTime = convertView.findViewById(R.id.rightTime_second);
        rightTickImage = convertView.findViewById(R.id.rightTickImage);

        rl_left_img=convertView.findViewById(R.id.rl_left_img);
        rl_right_img=convertView.findViewById(R.id.rl_right_img);

        //Image declaration
        leftImage = convertView.findViewById(R.id.leftImage_first);
        rightImage = convertView.findViewById(R.id.rightImage_second);

        //rightVideo
        rightVideo = convertView.findViewById(R.id.rightVideo);
        leftVideo = convertView.findViewById(R.id.leftVideo);
        rightVideoPath = convertView.findViewById(R.id.rightVideoPath);
        leftVideoPath = convertView.findViewById(R.id.leftVideoPath);

        //for stickers
        rightStickers = convertView.findViewById(R.id.rightStickers);
        leftStickers = convertView.findViewById(R.id.leftStickers);

        //for contact
        rightContact = convertView.findViewById(R.id.rightContact);
        leftContact = convertView.findViewById(R.id.leftContact);
        leftContactName = convertView.findViewById(R.id.leftContactName);
        leftContactNumber = convertView.findViewById(R.id.leftContactNumber);
        rightContactName = convertView.findViewById(R.id.rightContactName);
        rightContactNumber = convertView.findViewById(R.id.rightContactNumber);


        //for location
        rightLocation = convertView.findViewById(R.id.rightLocation);
        leftLocation = convertView.findViewById(R.id.leftLocation);

        //for voice
        rightVoice = convertView.findViewById(R.id.rightVoice);
        rightDuration = convertView.findViewById(R.id.rightDuration);
        rightPlay = convertView.findViewById(R.id.rightPlay);
        rightVoiceBar = convertView.findViewById(R.id.rightVoiceBar);
        leftVoice = convertView.findViewById(R.id.leftVoice);
        leftDuration = convertView.findViewById(R.id.leftDuration);
        leftPlay = convertView.findViewById(R.id.leftPlay);
        leftVoiceBar = convertView.findViewById(R.id.leftVoiceBar);


        //for document
        rightDocument = convertView.findViewById(R.id.rightDocument);
        rightDocumentName = convertView.findViewById(R.id.rightDocumentName);
        leftDocument = convertView.findViewById(R.id.leftDocument);
        leftDocumentName = convertView.findViewById(R.id.leftDocumentName);
        leftDocumentImage = convertView.findViewById(R.id.leftDocumentImage);

        //for upay
        upayBubble = convertView.findViewById(R.id.upayBubble);
        // static content
        upayAccName = convertView.findViewById(R.id.upayAccName);
        // Account name and number labels are only looked up here; no method in this class writes
        // to them.
        upayAccNumber = convertView.findViewById(R.id.upayAccNumber);
        // dynamic content
        upayName = convertView.findViewById(R.id.upayName);
        upayMessage = convertView.findViewById(R.id.upayMessage);
        upayTime = convertView.findViewById(R.id.upayTime);
        // decision to either accept or reject invitation
        decisionUpay = convertView.findViewById(R.id.decisionUpay);
        acceptUpay = convertView.findViewById(R.id.acceptUpay);
        rejectUpay = convertView.findViewById(R.id.rejectUpay);
        // to go into upay or send upay amount information via uchatpay
        proceedUpay = convertView.findViewById(R.id.proceedUpay);
        invitationUpayLogin = convertView.findViewById(R.id.invitationUpayLogin);
        proceedUpayCancel = convertView.findViewById(R.id.proceedUpayCancel);
        transferUpay = convertView.findViewById(R.id.transferUpay);
        invitationUpay = convertView.findViewById(R.id.invitationUpay);
        transferUpayCancel = convertView.findViewById(R.id.transferUpayCancel);

        // for friend request
        friendRequestBubble = convertView.findViewById(R.id.friendRequestBubble);
        btnRequestAccept = convertView.findViewById(R.id.btnRequestAccept);
        btnRequestReject = convertView.findViewById(R.id.btnRequestReject);
        btnRequestBlock = convertView.findViewById(R.id.btnRequestBlock);

        // Only these four fields are read here; the setup methods read the rest of the object
        // again themselves.
        final ChatroomObject ChatroomObjectList = getItem(position);
        String getchatFrom = ChatroomObjectList.chatFrom;
        String getchatMessage = ChatroomObjectList.chatMessage;
        String getchatStatus = ChatroomObjectList.chatStatus;
        String getChatType = ChatroomObjectList.chatType;
        // Catches only JSONException. When the message JSON cannot be parsed or lacks one of the
        // four keys read below, the bubble choice is skipped, but the listeners are still attached
        // after the try.
        try {

            // check message is encrypted start
            if (getChatType.equals(BaseActivityChat.messageEncryptionTypeDownload)) {
                // Rows whose outer chat type is the encryption marker show only the notice bubble,
                // and their message string is never parsed as JSON.
                upayBubble.setVisibility(View.VISIBLE);
                leftBubble.setVisibility(View.GONE);
                rightBubble.setVisibility(View.GONE);
                friendRequestBubble.setVisibility(View.GONE);
            }
            // check message is encrypted end
            else{

                // org.json getString throws when a key is absent, so every message must carry
                // body, type, status and others for this branch to finish.
                JSONObject msgJson = new JSONObject(getchatMessage);
                String body = msgJson.getString("body");
                String type = msgJson.getString("type");
                String status = msgJson.getString("status");
                String others = msgJson.getString("others");

                // this for right bubble start
                if (getchatFrom.equalsIgnoreCase(BaseActivityChat.phoneNumberID)) {
                    // A message sent from the user's own phone number ID (compared ignoring case)
                    // gets the right bubble, and all other senders get the left one.
                    friendRequestBubble.setVisibility(View.GONE);
                    upayBubble.setVisibility(View.GONE);
                    leftBubble.setVisibility(View.GONE);
                    rightBubble.setVisibility(View.VISIBLE);

                    // Stickers draw without a bubble background, so the time label is switched to
                    // a dark grey to stay readable.
                    if (type.equalsIgnoreCase(BaseActivityChat.stickerTypeDownload)) {
                        rightBubble.setBackground(null);
                        rightTime.setTextColor(getContext().getResources().getColor(R.color.greyDarkColor));
                    } else {
                        rightTime.setTextColor(getContext().getResources().getColor(R.color.white));
                        // Text, voice, contact and file messages share the text-style sender
                        // background; images, videos, locations and unknown types use the
                        // image-style one.
                        if (type.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
                            rightBubble.setBackground(getContext().getResources().getDrawable(R.drawable.chat_bg_text_sender));
                        } else if (type.equalsIgnoreCase(BaseActivityChat.voiceTypeDownload)) {
                            rightBubble.setBackground(getContext().getResources().getDrawable(R.drawable.chat_bg_text_sender));
                        } else if (type.equalsIgnoreCase(BaseActivityChat.contactTypeDownload)) {
                            rightBubble.setBackground(getContext().getResources().getDrawable(R.drawable.chat_bg_text_sender));
                        } else if (type.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
                            rightBubble.setBackground(getContext().getResources().getDrawable(R.drawable.chat_bg_text_sender));
                        } else{
                            rightBubble.setBackground(getContext().getResources().getDrawable(R.drawable.chat_bg_img_sender));
                        }
                        // This check runs after the white colour set above and decides the final
                        // time colour: white over image and video thumbnails, black for everything
                        // else. Note that the type match here is case-sensitive, while the
                        // background choice is not.
                        if (type.equals(BaseActivityChat.imageTypeDownload) || type.equals(BaseActivityChat.videoTypeDownload)) {
                            rightTime.setTextColor(c.getColor(R.color.white));
                        } else {
                            rightTime.setTextColor(c.getColor(R.color.black));
                        }
                    }

                    // right bubble id declaration
                    rightBubbleSetup(ChatroomObjectList);
                }
                // this for right bubble end
                // this for left bubble start
                else {
                    // Mirrors the right-bubble branch for received messages, using the receiver
                    // backgrounds. For stickers the background is removed and the time colour is
                    // left as it was.
                    friendRequestBubble.setVisibility(View.GONE);
                    upayBubble.setVisibility(View.GONE);
                    leftBubble.setVisibility(View.VISIBLE);
                    rightBubble.setVisibility(View.GONE);
                    // Stickers keep no background, so the left time colour is left untouched in
                    // that case.
                    if (type.equalsIgnoreCase(BaseActivityChat.stickerTypeDownload)) {
                        leftBubble.setBackground(null);
                    } else {
                        if (type.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
                            leftBubble.setBackground(getContext().getResources().getDrawable(R.drawable.chat_bg_text_receiver));
                        } else if (type.equalsIgnoreCase(BaseActivityChat.voiceTypeDownload)) {
                            leftBubble.setBackground(getContext().getResources().getDrawable(R.drawable.chat_bg_text_receiver));
                        } else if (type.equalsIgnoreCase(BaseActivityChat.contactTypeDownload)) {
                            leftBubble.setBackground(getContext().getResources().getDrawable(R.drawable.chat_bg_text_receiver));
                        } else if (type.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
                            leftBubble.setBackground(getContext().getResources().getDrawable(R.drawable.chat_bg_text_receiver));
                        } else{
                            leftBubble.setBackground(getContext().getResources().getDrawable(R.drawable.chat_bg_img_receiver));
                        }
                        // Same colour rule as the right side: white over images and videos, black
                        // otherwise.
                        if (type.equals(BaseActivityChat.imageTypeDownload) || type.equals(BaseActivityChat.videoTypeDownload)) {
                            leftTime.setTextColor(c.getColor(R.color.white));
                        } else {
                            leftTime.setTextColor(c.getColor(R.color.black));
                        }
                    }

                    // left bubble id declaration
                    leftBubbleSetup(ChatroomObjectList);
                }
            }
        } catch (JSONException e) {
        }

        // Listeners are attached after the bubble is bound and capture the position. Each handler
        // reads the item again at click time, so it acts on whatever sits at that index when
        // tapped.
        bubbleFunction(convertView,position);
        // Attaches the notice-bubble click handler on every row, whichever bubble is visible.
        upayFunction(position);
        return convertView;
    }
    /**
     * Wires every interactive view of the bound row: taps open viewers or apps, play taps drive
     * the shared MediaPlayer, long presses open forward/copy/delete menus, and the friend-request
     * buttons reply over the WebSocket. Every listener takes its data from the shared list at the
     * captured position, not from the fields.
     */
    private void bubbleFunction(@NonNull View convertView, int position) {

        // Tapping an own message opens the matching viewer or app by type. Types not listed here,
        // such as text or sticker, do nothing on tap.
        rightBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivityChat.singleClickOnly(view);
                // The message is parsed again here rather than captured from getView, so a tap
                // reflects the list contents at click time.
                String getchatMessage = getItem(position).chatMessage;
                try {
                    // A missing id or name key throws before any branch runs, and the tap is then
                    // silently ignored.
                    JSONObject msgJson = new JSONObject(getchatMessage);
                    String body = msgJson.getString("body");
                    String type = msgJson.getString("type");
                    String status = msgJson.getString("status");
                    String id = msgJson.getString("id");
                    final String name = msgJson.getString("name");
                    final String others = msgJson.getString("others");
                    // For images, "others" holds the image reference and is handed to ViewImage
                    // under the "image" extra. The shared viewImage flag is set before launching.
                    if (type.equalsIgnoreCase(BaseActivityChat.imageTypeDownload))
                    {
                        BaseActivityChat.viewImage = true;
                        Intent intent = new Intent(BaseActivityChat.getActiveContext(), ViewImage.class);
                        intent.putExtra("image", others);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        BaseActivityChat.getActiveContext().startActivity(intent);
                    }  else if (type.equalsIgnoreCase(BaseActivityChat.locationTypeDownload))
                    {
                        // For location messages, "id" holds the coordinates and is used both as
                        // the geo point and as the query. For example, id "1.5,103.8" gives
                        // "geo:1.5,103.8?q=1.5,103.8".
                        String uri = "geo:" + id + "?q=" + id;

                        Intent locationIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        BaseActivityChat.getActiveContext().startActivity(locationIntent);
                    }
                    else if (type.equalsIgnoreCase(BaseActivityChat.contactTypeDownload)) {
                        try {
                            // Only chats of the private-friends kind offer a Call option; in any
                            // other chat kind the dialog has just Save Contact, so item 0 always
                            // means save.
                            if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.privateFriends)) {
                                final String[] items = new String[]{"Save Contact", "Call"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                                builder.setCancelable(true);
                                builder.setItems(items,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                if (which == 0) {
                                                    // Opens the system contact-insert screen pre-filled
                                                    // with the shared name and with "id" as the phone
                                                    // number.
                                                    Intent contactIntent = new Intent(Intent.ACTION_INSERT,
                                                            Contacts.People.CONTENT_URI);

                                                    contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                                                    contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, id);
                                                    BaseActivityChat.getActiveContext().startActivity(contactIntent);
                                                } else if (which == 1) {
                                                    // ACTION_DIAL only fills in the dialer with the
                                                    // number and does not place the call, so no call
                                                    // permission is needed.
                                                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                                    callIntent.setData(Uri.parse("tel:" + id));
                                                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    BaseActivityChat.getActiveContext().startActivity(callIntent);
                                                }
                                            }
                                        });
                                builder.show();
                            } else {
                                final String[] items = new String[]{"Save Contact"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        BaseActivityChat.getActiveContext());
                                builder.setCancelable(true);
                                builder.setItems(items,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                if (which == 0) {
                                                    Intent contactIntent = new Intent(Intent.ACTION_INSERT,
                                                            Contacts.People.CONTENT_URI);

                                                    contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                                                    contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, id);
                                                    BaseActivityChat.getActiveContext().startActivity(contactIntent);

                                                }
                                            }
                                        });
                                builder.show();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    } else if (type.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
                        // Own documents open in ViewDocument, with the name as the title extra and
                        // "others" as the link. Received documents go through a local file and
                        // viewPdf instead.
                        BaseActivityChat.viewImage = true;
                        Intent intent = new Intent(BaseActivityChat.getActiveContext(), ViewDocument.class);
                        intent.putExtra("name", name);
                        intent.putExtra("link", others);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        BaseActivityChat.getActiveContext().startActivity(intent);
                    }

                } catch (JSONException e) {

                }

            }
        });
        // Mirrors the right-bubble tap for received messages. The only difference is the file
        // type, which is opened from local storage.
        leftBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivityChat.singleClickOnly(view);
                String getchatMessage = getItem(position).chatMessage;
                try {
                    JSONObject msgJson = new JSONObject(getchatMessage);
                    String body = msgJson.getString("body");
                    String type = msgJson.getString("type");
                    String status = msgJson.getString("status");
                    String id = msgJson.getString("id");
                    final String name = msgJson.getString("name");
                    final String others = msgJson.getString("others");
                    if (type.equalsIgnoreCase(BaseActivityChat.imageTypeDownload)) {
                        BaseActivityChat.viewImage = true;
                        Intent intent = new Intent(BaseActivityChat.getActiveContext(), ViewImage.class);
                        intent.putExtra("image", others);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        BaseActivityChat.getActiveContext().startActivity(intent);

                    } else  if (type.equalsIgnoreCase(BaseActivityChat.locationTypeDownload))
                    {
                        String uri = "geo:" + id + "?q=" + id;
                        Intent locationIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                        BaseActivityChat.getActiveContext().startActivity(locationIntent);
                    }
                    else if (type.equalsIgnoreCase(BaseActivityChat.contactTypeDownload)) {
                        try {
                            if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.privateFriends)) {
                                final String[] items = new String[]{"Save Contact", "Call"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                                builder.setCancelable(true);
                                builder.setItems(items,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                if (which == 0) {
                                                    Intent contactIntent = new Intent(Intent.ACTION_INSERT,
                                                            Contacts.People.CONTENT_URI);

                                                    contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                                                    contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, id);
                                                    BaseActivityChat.getActiveContext().startActivity(contactIntent);
                                                } else if (which == 1) {
                                                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                                    callIntent.setData(Uri.parse("tel:" + id));
                                                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    BaseActivityChat.getActiveContext().startActivity(callIntent);
                                                }
                                            }
                                        });
                                builder.show();
                            } else {
                                final String[] items = new String[]{"Save Contact"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        BaseActivityChat.getActiveContext());
                                builder.setCancelable(true);
                                builder.setItems(items,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                if (which == 0) {
                                                    Intent contactIntent = new Intent(Intent.ACTION_INSERT,
                                                            Contacts.People.CONTENT_URI);

                                                    contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                                                    contactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, id);
                                                    BaseActivityChat.getActiveContext().startActivity(contactIntent);

                                                }
                                            }
                                        });
                                builder.show();
                            }
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }  else if (type.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
                        BaseActivityChat.viewImage = true;

                        try {
                            // Resolves the received document inside this chat's folder, using
                            // "others" as the file name and the current pchatID as the chat.
                            File pdfFile = BaseActivityChat.getPdfFile(BaseActivityChat.pchatID, others);
                            // The file is wrapped in a content URI from the FileProvider under
                            // this authority, so that an outside PDF viewer can be granted access
                            // to it. If the file is not under a path that the provider exposes,
                            // getUriForFile throws and the exception is only printed.
                            Uri path = FileProvider.getUriForFile(BaseActivityChat.getActiveContext(),
                                    "com.pelneno.UChatPay.upay.old.others.GenericFileProvider", pdfFile);
                            viewPdf(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {

                }
            }
        });
        // Own videos go through decodeBase64Video, which acts only on type "3" messages.
        rightVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivityChat.singleClickOnly(view);
                ChatroomObject ChatroomObjectList = getItem(position);
                decodeBase64Video(ChatroomObjectList.chatMessage);
            }
        });
        // Received videos are opened from the chat's local Video folder by file name.
        leftVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivityChat.singleClickOnly(view);
                ChatroomObject ChatroomObjectList = getItem(position);
                decodeBase64VideoLeft(ChatroomObjectList.chatMessage);
            }
        });
        // Toggles playback of a received voice clip. If the shared player is playing anything it
        // is paused; otherwise a new player is created for this clip.
        leftPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String getchatMessage = getItem(position).chatMessage;
                // The play icon and the seek bar are found by walking up from the tapped view: the
                // icon is in its parent and the bar is one level higher. This works only if the
                // row layout keeps that nesting.
                View parentRow = (View) v.getParent();
                View parentRow1 = (View) parentRow.getParent();

                ImageView imageView = (ImageView) parentRow.findViewById(R.id.leftPlay);
                SeekBar seekBar = (SeekBar) parentRow1.findViewById(R.id.leftVoiceBar);
                try {
                    JSONObject msgJson = new JSONObject(getchatMessage);
                    String body = msgJson.getString("body");
                    String type = msgJson.getString("type");
                    String status = msgJson.getString("status");
                    String id = msgJson.getString("id");
                    String name = msgJson.getString("name");
                    String others = msgJson.getString("others");

                    // Pausing is done before any file is touched, so a second tap on any row stops
                    // the current clip. The progress updater then sees that the player is not
                    // playing and resets the row it was tracking.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        // The previous player is replaced without being released here.
                        mediaPlayer = new MediaPlayer();
                        try {

                            // Received clips are looked up in the chat's audio folder by the file
                            // name held in "others".
                            File file = BaseActivityChat.getAudioFile(BaseActivityChat.pchatID, others);
                            FileInputStream fileinputstream = new FileInputStream(
                                    file);
                            // A file descriptor is passed instead of a path, so the player reads
                            // the opened file directly.
                            mediaPlayer.setDataSource(fileinputstream.getFD());

                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            // prepare() is synchronous and blocks the UI thread until the clip is
                            // ready; any failure falls into the catch and shows a toast.
                            mediaPlayer.prepare();

                            Handler handler_3 = new Handler();

                            // getDuration is in milliseconds, which matches the progress values
                            // set later from getCurrentPosition.
                            seekBar.setMax(mediaPlayer.getDuration());


                            playVoice(handler_3, seekBar, mediaPlayer, imageView);


                        } catch (Exception e) {
                            BaseActivityChat.showToast(BaseActivityChat.getActiveContext(), "Failed to play audio");

                        }


                    }
                } catch (Exception e1) {
                    BaseActivityChat.showToast(BaseActivityChat.getActiveContext(), "Failed to play audio");
                }
            }
        });
        // Same toggle as leftPlay for own voice messages, but here "others" is opened as a file
        // path directly instead of through the chat audio folder.
        rightPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String getchatMessage = getItem(position).chatMessage;
                View parentRow = (View) v.getParent();
                View parentRow1 = (View) parentRow.getParent();

                ImageView imageView = (ImageView) parentRow.findViewById(R.id.rightPlay);
                SeekBar seekBar = (SeekBar) parentRow1.findViewById(R.id.rightVoiceBar);
                try {
                    JSONObject msgJson = new JSONObject(getchatMessage);
                    String body = msgJson.getString("body");
                    String type = msgJson.getString("type");
                    String status = msgJson.getString("status");
                    String id = msgJson.getString("id");
                    String name = msgJson.getString("name");
                    String others = msgJson.getString("others");

                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer = new MediaPlayer();
                        try {


                            // For own messages "others" is treated as a full file path. Only
                            // IOException shows the toast here; any other failure reaches the
                            // outer catch and is ignored.
                            FileInputStream fileinputstream = new FileInputStream(
                                    others);
                            mediaPlayer.setDataSource(fileinputstream.getFD());

                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.prepare();

                            Handler handler_3 = new Handler();

                            seekBar.setMax(mediaPlayer.getDuration());


                            playVoice(handler_3, seekBar, mediaPlayer, imageView);


                        } catch (IOException e) {
                            BaseActivityChat.showToast(BaseActivityChat.getActiveContext(), "Failed to play audio");

                        }


                    }
                } catch (Exception e) {

                }
            }
        });
        // Consuming every touch keeps the user from dragging either voice bar, so progress changes
        // only through startPlayProgressUpdater.
        leftVoiceBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rightVoiceBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Long-pressing an own message opens a menu built from its type. Most types offer forward,
        // delete for me and delete for everyone, and the item order decides the meaning of the
        // "which" index in each handler.
        rightBubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Reads the shared list directly by position, which is the same list that getItem
                // uses.
                ChatroomObject ChatroomObjectList = BaseActivityChat.chatroomObject.get(position);
                final String getchatID = ChatroomObjectList.chatID;
                final String getchatFrom = ChatroomObjectList.chatFrom;
                final String getchatMessage = ChatroomObjectList.chatMessage;
                String getchatStatus = ChatroomObjectList.chatStatus;
                final String getchatMessageID = ChatroomObjectList.chatMessageID;

                try {
                    JSONObject msgJson = new JSONObject(getchatMessage);
                    final String body = msgJson.getString("body");
                    final String type = msgJson.getString("type");
                    String status = msgJson.getString("status");
                    final String id = msgJson.getString("id");
                    final String name = msgJson.getString("name");
                    final String others = msgJson.getString("others");
                    // The messageID inside the JSON is what deleteMessageFromEveryOne sends to the
                    // server. The row's chatMessageID is what deleteMessage uses to delete
                    // locally.
                    final String messageID = msgJson.getString("messageID");

                    // sticker delete
                    if (type.equalsIgnoreCase(BaseActivityChat.stickerTypeDownload)) {
                        // Sticker menu: index 0 forwards, 1 deletes locally, and any other index
                        // deletes for everyone.
                        String[] items = {"forward", "Delete for me", "Delete for everyone"};

                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(true);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Forwarding builds a new message JSON with all seven keys. Only
                                // the fields the target type needs are kept and the others are
                                // blanked, then the result is passed to ForwardMessageActivity as
                                // the "path_data" string extra.
                                if (which == 0) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("body", body);
                                        jsonObject.put("type", BaseActivityChat.stickerTypeDownload);
                                        jsonObject.put("status", "");
                                        jsonObject.put("id", "");
                                        jsonObject.put("name", "");
                                        jsonObject.put("others", "");
                                        jsonObject.put("messageID", "");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                                    intent.putExtra("path_data", jsonObject.toString());
                                    BaseActivityChat.getActiveContext().startActivity(intent);
                                } else if(which==1){
                                    // Deletion asks for confirmation first; deleteMessage shows
                                    // its own YES/NO dialog.
                                    deleteMessage(getchatMessageID);
                                } else {
                                    // Sends the delete to the other party as well as removing it
                                    // locally, again after a confirmation dialog.
                                    deleteMessageFromEveryOne(getchatMessageID, getchatID, messageID);
                                }
                            }
                        });
                        builder.show();

                    }
                    // Message delete
                    else if (type.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
                        // Text menu has four items, so the indices shift: 0 copies, 1 forwards, 2
                        // deletes locally and 3 deletes for everyone.
                        String[] items = {"Copy","forward","Delete for me", "Delete for everyone"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(true);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {

                                    // Copies the raw body as plain text under the clip label
                                    // "label" and confirms with a toast.
                                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) BaseActivityChat.getActiveContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    android.content.ClipData clip = android.content.ClipData.newPlainText("label", body);
                                    clipboard.setPrimaryClip(clip);
                                    BaseActivityChat.showToast(BaseActivityChat.getActiveContext(), "Message copy");
                                } else if (which == 1) {

                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("body", body);
                                        jsonObject.put("type", BaseActivityChat.messageTypeDownload);
                                        jsonObject.put("status", "");
                                        jsonObject.put("id", "");
                                        jsonObject.put("name", "");
                                        jsonObject.put("others", "");
                                        jsonObject.put("messageID", "");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                                    intent.putExtra("path_data", jsonObject.toString());
                                    BaseActivityChat.getActiveContext().startActivity(intent);
                                } else if (which == 2) {
                                    deleteMessage(getchatMessageID);
                                } else {
                                    deleteMessageFromEveryOne(getchatMessageID, getchatID, messageID);
                                }
                            }
                        });
                        builder.show();
                    }
                    // Image delete
                    else if (type.equalsIgnoreCase(BaseActivityChat.imageTypeDownload)) {
                        // Image menu indices: 0 forwards, 1 deletes locally, and 2 deletes for
                        // everyone.
                        String[] items = {"forward","Delete for me", "Delete for everyone"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(true);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        // For a media forward, the file reference from "others" is
                                        // moved into "body" and "others" is left empty.
                                        jsonObject.put("body", others);
                                        jsonObject.put("type", BaseActivityChat.imageTypeDownload);
                                        jsonObject.put("status", "");
                                        jsonObject.put("id", "");
                                        jsonObject.put("name", "");
                                        jsonObject.put("others", "");
                                        jsonObject.put("messageID", "");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                                    intent.putExtra("path_data", jsonObject.toString());
                                    BaseActivityChat.getActiveContext().startActivity(intent);
                                } else if (which == 1) {
                                    deleteMessage(getchatMessageID);
                                } else {
                                    deleteMessageFromEveryOne(getchatMessageID, getchatID, messageID);
                                }
                            }
                        });
                        builder.show();

                    }
                    // Video Delete
                    else if (type.equalsIgnoreCase(BaseActivityChat.videoTypeDownload)) {
                        String[] items = {"forward","Delete for me", "Delete for everyone"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(true);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {

                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("body", others);
                                        jsonObject.put("type", BaseActivityChat.videoTypeDownload);
                                        jsonObject.put("status", "");
                                        jsonObject.put("id", "");
                                        jsonObject.put("name", "");
                                        jsonObject.put("others", "");
                                        jsonObject.put("messageID", "");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                                    intent.putExtra("path_data", jsonObject.toString());
                                    BaseActivityChat.getActiveContext().startActivity(intent);

                                } else if (which == 1) {
                                    deleteMessage(getchatMessageID);
                                } else {
                                    deleteMessageFromEveryOne(getchatMessageID, getchatID, messageID);
                                }
                            }
                        });
                        builder.show();
                    }


                    // Document Delete
                    else if (type.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
                        String[] items = {"forward","Delete for me", "Delete for everyone"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(true);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        // Documents keep their display name when forwarded, so the
                                        // receiver still sees the file name.
                                        jsonObject.put("body", others);
                                        jsonObject.put("type", BaseActivityChat.fileTypeDownload);
                                        jsonObject.put("status", "");
                                        jsonObject.put("id", "");
                                        jsonObject.put("name", name);
                                        jsonObject.put("others", "");
                                        jsonObject.put("messageID", "");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                                    intent.putExtra("path_data", jsonObject.toString());
                                    BaseActivityChat.getActiveContext().startActivity(intent);

                                } else if (which == 1) {
                                    deleteMessage(getchatMessageID);
                                } else {
                                    deleteMessageFromEveryOne(getchatMessageID, getchatID, messageID);
                                }
                            }
                        });
                        builder.show();


                    } else if (type.equalsIgnoreCase(BaseActivityChat.voiceTypeDownload)) {
                        // Voice menu: the file reference goes into body, and "name" (the duration
                        // text shown by checkVoice) is kept. Only indices 0 and 1 have handlers.
                        String[] items = {"forward","Delete for me", "Delete for everyone"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(true);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("body", others);
                                        jsonObject.put("type", BaseActivityChat.voiceTypeDownload);
                                        jsonObject.put("status", "");
                                        jsonObject.put("id", "");
                                        jsonObject.put("name", name);
                                        jsonObject.put("others", "");
                                        jsonObject.put("messageID", "");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                                    intent.putExtra("path_data", jsonObject.toString());
                                    BaseActivityChat.getActiveContext().startActivity(intent);
                                } else if (which == 1) {
                                    deleteMessage(getchatMessageID);
                                }
                            }
                        });
                        builder.show();
                    }
                    //Contact delete

                    else if (type.equalsIgnoreCase(BaseActivityChat.contactTypeDownload)) {
                        String[] items = {"forward","Delete for me", "Delete for everyone"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(true);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {

                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        // Contacts forward with body, id (the number) and name
                                        // intact, because the contact card needs all three.
                                        jsonObject.put("body", body);
                                        jsonObject.put("type", BaseActivityChat.contactTypeDownload);
                                        jsonObject.put("status", "");
                                        jsonObject.put("id", id);
                                        jsonObject.put("name", name);
                                        jsonObject.put("others", "");
                                        jsonObject.put("messageID", "");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                                    intent.putExtra("path_data", jsonObject.toString());
                                    BaseActivityChat.getActiveContext().startActivity(intent);

                                } else if (which == 1) {
                                    deleteMessage(getchatMessageID);
                                } else {
                                    deleteMessageFromEveryOne(getchatMessageID, getchatID, messageID);
                                }
                            }
                        });
                        builder.show();
                    }
                    // Location Delete

                    else if (type.equalsIgnoreCase(BaseActivityChat.locationTypeDownload)) {
                        String[] items = {"forward","Delete for me", "Delete for everyone"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(true);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        // Locations keep body, id, name and others, so the
                                        // forwarded copy has the coordinates and the accompanying
                                        // text.
                                        jsonObject.put("body", body);
                                        jsonObject.put("type", BaseActivityChat.locationTypeDownload);
                                        jsonObject.put("status", "");
                                        jsonObject.put("id", id);
                                        jsonObject.put("name", name);
                                        jsonObject.put("others", others);
                                        jsonObject.put("messageID", "");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                                    intent.putExtra("path_data", jsonObject.toString());
                                    BaseActivityChat.getActiveContext().startActivity(intent);
                                } else if (which == 1) {
                                    deleteMessage(getchatMessageID);
                                } else {
                                    deleteMessageFromEveryOne(getchatMessageID, getchatID, messageID);
                                }
                            }
                        });
                        builder.show();
                    } else {
                        // Types that match none of the above (such as the encryption notice) only
                        // get the two delete options, at indices 0 and 1.
                        String[] items = {"Delete for me", "Delete for everyone"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(true);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    deleteMessage(getchatMessageID);
                                } else {
                                    deleteMessageFromEveryOne(getchatMessageID, getchatID, messageID);
                                }
                            }
                        });
                        builder.show();
                    }
                } catch (Exception e) {
                }
                // Returning false reports the long press as not consumed. Any exception above is
                // swallowed, and no menu appears.
                return false;
            }
        });
        // Received messages can only be forwarded or deleted locally, so every menu here omits
        // delete for everyone. The messageID read below is not used by any handler.
        leftBubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ChatroomObject ChatroomObjectList = BaseActivityChat.chatroomObject.get(position);

                final String getchatFrom = ChatroomObjectList.chatFrom;
                final String getchatMessage = ChatroomObjectList.chatMessage;
                String getchatStatus = ChatroomObjectList.chatStatus;
                final String getchatMessageID = ChatroomObjectList.chatMessageID;

                try {
                    JSONObject msgJson = new JSONObject(getchatMessage);
                    final String body = msgJson.getString("body");
                    final String type = msgJson.getString("type");
                    String status = msgJson.getString("status");
                    final String id = msgJson.getString("id");
                    final String name = msgJson.getString("name");
                    final String others = msgJson.getString("others");
                    String messageID = msgJson.getString("messageID");

                    // sticker delete
                    if (type.equalsIgnoreCase(BaseActivityChat.stickerTypeDownload)) {
                        // Sticker menu for received messages: 0 forwards and 1 deletes locally.
                        String[] items = {"forward","Delete"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(true);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("body", body);
                                        jsonObject.put("type", BaseActivityChat.stickerTypeDownload);
                                        jsonObject.put("status", "");
                                        jsonObject.put("id", "");
                                        jsonObject.put("name", "");
                                        jsonObject.put("others", "");
                                        jsonObject.put("messageID", "");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                                    intent.putExtra("path_data", jsonObject.toString());
                                    BaseActivityChat.getActiveContext().startActivity(intent);
                                } else if (which == 1) {
                                    deleteMessage(getchatMessageID);
                                }
                            }
                        });
                        builder.show();
                    }
                    // Message delete
                    else if (type.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
                        // Received text menu: 0 copies, 1 forwards and 2 deletes locally.
                        String[] items = {"Copy", "forward", "Delete"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(true);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) BaseActivityChat.getActiveContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                    android.content.ClipData clip = android.content.ClipData.newPlainText("label", body);
                                    clipboard.setPrimaryClip(clip);
                                    BaseActivityChat.showToast(BaseActivityChat.getActiveContext(), "Message copy");
                                } else if (which == 1) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("body", body);
                                        jsonObject.put("type", BaseActivityChat.messageTypeDownload);
                                        jsonObject.put("status", "");
                                        jsonObject.put("id", "");
                                        jsonObject.put("name", "");
                                        jsonObject.put("others", "");
                                        jsonObject.put("messageID", "");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                                    intent.putExtra("path_data", jsonObject.toString());
                                    BaseActivityChat.getActiveContext().startActivity(intent);
                                } else if (which == 2) {
                                    deleteMessage(getchatMessageID);
                                }
                            }
                        });
                        builder.show();
                    }
                    // Image delete

                    else if (type.equalsIgnoreCase(BaseActivityChat.imageTypeDownload)) {
                        String[] items = {"forward","Delete for me"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(true);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("body", others);
                                        jsonObject.put("type", BaseActivityChat.imageTypeDownload);
                                        jsonObject.put("status", "");
                                        jsonObject.put("id", "");
                                        jsonObject.put("name", "");
                                        jsonObject.put("others", "");
                                        jsonObject.put("messageID", "");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                                    intent.putExtra("path_data", jsonObject.toString());
                                    BaseActivityChat.getActiveContext().startActivity(intent);
                                } else if (which == 1) {
                                    deleteMessage(getchatMessageID);
                                }
                            }
                        });
                        builder.show();

                    }
                    // Video Delete
                    else if (type.equalsIgnoreCase(BaseActivityChat.videoTypeDownload)) {
                        String[] items = {"forward","Delete for me"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(true);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {

                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("body", others);
                                        jsonObject.put("type", BaseActivityChat.videoTypeDownload);
                                        jsonObject.put("status", "");
                                        jsonObject.put("id", "");
                                        jsonObject.put("name", "");
                                        jsonObject.put("others", "");
                                        jsonObject.put("messageID", "");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                                    intent.putExtra("path_data", jsonObject.toString());
                                    BaseActivityChat.getActiveContext().startActivity(intent);

                                } else if (which == 1) {
                                    deleteMessage(getchatMessageID);
                                }
                            }
                        });
                        builder.show();
                    }


                    // Document Delete
                    else if (type.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
                        String[] items = {"forward","Delete for me"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(true);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {

                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("body", others);
                                        jsonObject.put("type", BaseActivityChat.fileTypeDownload);
                                        jsonObject.put("status", "");
                                        jsonObject.put("id", "");
                                        jsonObject.put("name", name);
                                        jsonObject.put("others", "");
                                        jsonObject.put("messageID", "");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                                    intent.putExtra("path_data", jsonObject.toString());
                                    BaseActivityChat.getActiveContext().startActivity(intent);


                                } else if (which == 1) {
                                    deleteMessage(getchatMessageID);
                                }
                            }
                        });
                        builder.show();


                    }
                    // Audio delete
                    else if (type.equalsIgnoreCase(BaseActivityChat.voiceTypeDownload)) {
                        String[] items = {"forward","Delete for me"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(true);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("body", others);
                                        jsonObject.put("type", BaseActivityChat.voiceTypeDownload);
                                        jsonObject.put("status", "");
                                        jsonObject.put("id", "");
                                        jsonObject.put("name", name);
                                        jsonObject.put("others", "");
                                        jsonObject.put("messageID", "");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                                    intent.putExtra("path_data", jsonObject.toString());
                                    BaseActivityChat.getActiveContext().startActivity(intent);
                                } else if (which == 1) {
                                    deleteMessage(getchatMessageID);
                                }
                            }
                        });
                        builder.show();
                    }
                    //Contact delete
                    else if (type.equalsIgnoreCase(BaseActivityChat.contactTypeDownload)) {
                        String[] items = {"forward","Delete for me"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(true);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {

                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("body", body);
                                        jsonObject.put("type", BaseActivityChat.contactTypeDownload);
                                        jsonObject.put("status", "");
                                        jsonObject.put("id", id);
                                        jsonObject.put("name", name);
                                        jsonObject.put("others", "");
                                        jsonObject.put("messageID", "");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                                    intent.putExtra("path_data", jsonObject.toString());
                                    BaseActivityChat.getActiveContext().startActivity(intent);
                                } else if (which == 1) {
                                    deleteMessage(getchatMessageID);
                                }
                            }
                        });
                        builder.show();
                    }
                    // Location Delete
                    else if (type.equalsIgnoreCase(BaseActivityChat.locationTypeDownload)) {
                        String[] items = {"forward","Delete for me"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(true);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {

                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("body", body);
                                        jsonObject.put("type", BaseActivityChat.locationTypeDownload);
                                        jsonObject.put("status", "");
                                        jsonObject.put("id", id);
                                        jsonObject.put("name", name);
                                        jsonObject.put("others", others);
                                        jsonObject.put("messageID", "");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ForwardMessageActivity.class);
                                    intent.putExtra("path_data", jsonObject.toString());
                                    BaseActivityChat.getActiveContext().startActivity(intent);
                                } else if (which == 1) {
                                    deleteMessage(getchatMessageID);
                                }
                            }
                        });
                        builder.show();
                    } else {
                        // Unknown types get a single local-delete option.
                        String[] items = {"Delete for me"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                        builder.setCancelable(true);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    deleteMessage(getchatMessageID);
                                }
                            }
                        });
                        builder.show();
                    }
                } catch (Exception e) {
                }
                // Same return as the right-side handler; the press is not reported as consumed.
                return false;

            }
        });
        // Replies to the friend request in this row with the accept code, using the row's chatID
        // and the user ID held in BaseActivityChat.
        btnRequestAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);
                final String getchatID = BaseActivityChat.chatroomObject.get(position).chatID;
                WebSocket.sendFriendModuleMessage(BaseActivityChat.userID, getchatID, BaseActivityChat.friendResponse);
            }
        });
        // Sends the block-future-requests code for this row's chat.
        btnRequestBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);
                final String getchatID = BaseActivityChat.chatroomObject.get(position).chatID;
                WebSocket.sendFriendModuleMessage(BaseActivityChat.userID, getchatID, BaseActivityChat.friendBlockFutureRequest);
            }
        });
        // Sends the reject code for this row's chat.
        btnRequestReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);
                final String getchatID = BaseActivityChat.chatroomObject.get(position).chatID;
                WebSocket.sendFriendModuleMessage(BaseActivityChat.userID, getchatID, BaseActivityChat.friendReject);
            }
        });
    }
    /**
     * Fills the left bubble for a received message: sends a read receipt if one is due, shows the
     * sender name in groups, then shows exactly one of the eight content views for the type and
     * fills it. Runs only from getView, after the field lookups.
     */
    private void leftBubbleSetup(ChatroomObject ChatroomObjectList) {
        String getchatID = ChatroomObjectList.chatID;
        String getchatName = ChatroomObjectList.chatName;
        String getchatFrom = ChatroomObjectList.chatFrom;
        String getchatMessageID = ChatroomObjectList.chatMessageID;
        String getchatMessage = ChatroomObjectList.chatMessage;
        String getchatType = ChatroomObjectList.chatType;
        String getchatTime = ChatroomObjectList.chatTime;
        String getchatImage = ChatroomObjectList.chatImage;
        String getchatStatus = ChatroomObjectList.chatStatus;

        try {
            JSONObject msgJson = new JSONObject(getchatMessage);
            final String body = msgJson.getString("body");
            String type = msgJson.getString("type");
            String status = msgJson.getString("status");
            String others = msgJson.getString("others");
            String name = msgJson.getString("name");
            String messageID = msgJson.getString("messageID");
            String id = msgJson.getString("id");
            // A status of "2" on the list item means already read, so in that case the database
            // lookup and the socket call below are skipped.
            if (!getchatStatus.equals("2")) {
                if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.privateFriends))
                {
                    if (BaseActivityChat.prefManagerAllsetting.getReadReceiptStatusSetting().equals("1"))//It means Read Receipts
                    {
                        // The database is checked again by messageID because the list item still
                        // holds its old status after updateStatus. Without this check, every
                        // rebind of the row would send the receipt again.
                        String getchatStatusUpdate = BaseActivityChat.dBChatroom.getKeyValue("message_id", "status", messageID).toString();
                        if (!getchatStatusUpdate.equals("2")) {
                            // The order is: tell the server the message is read, record "2"
                            // locally, then redraw. The redraw rebinds this row, and the database
                            // check above then stops a second send.
                            WebSocket.MessageStatuschanged(true, getchatID, messageID, "2");
                            BaseActivityChat.dBChatroom.updateStatus(messageID, "2");
                            // This triggers another getView pass while the current one is still
                            // running, which is why the status check above guards it.
                            notifyDataSetChanged();
                        }
                    }
                }
            }
            rightBubble.setVisibility(View.GONE);
            upayBubble.setVisibility(View.GONE);
            // Group chats show who sent each message; private chats hide the name line.
            if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.groupFriends))//It means group
            {
                leftMessageName.setVisibility(View.VISIBLE);
                String uchatName = null;
                try {
                    // The contact's saved name is preferred. When the lookup throws or returns
                    // null or an empty string, the raw sender ID is shown.
                    uchatName = BaseActivityChat.dBContact.getKeyValue(getchatFrom, "uchat_name");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (uchatName != null && uchatName.length() > 0)
                    leftMessageName.setText(uchatName);
                else
                    leftMessageName.setText(getchatFrom);
            } else {
                leftMessageName.setVisibility(View.GONE);
            }
            // Each type branch sets all eight content containers, so a recycled row cannot keep
            // content from a different type showing.
            if (type.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {
                rl_left_img.setVisibility(View.GONE);
                leftVideo.setVisibility(View.GONE);
                leftStickers.setVisibility(View.GONE);
                leftMessage.setVisibility(View.VISIBLE);
                leftLocation.setVisibility(View.GONE);
                leftContact.setVisibility(View.GONE);
                leftVoice.setVisibility(View.GONE);
                leftDocument.setVisibility(View.GONE);

                leftName.setText(getchatFrom);
                // Replaces the two-character sequence backslash-n with the platform line
                // separator. For example, the stored text a\nb (with a literal backslash) is shown
                // on two lines. Real newline characters are left as they are.
                String replace2 = body.replace("\\n", System.getProperty("line.separator"));
                leftMessage.setText(replace2);
            } else if (type.equalsIgnoreCase(BaseActivityChat.stickerTypeDownload)) {
                rl_left_img.setVisibility(View.GONE);
                leftVideo.setVisibility(View.GONE);
                leftStickers.setVisibility(View.VISIBLE);
                leftMessage.setVisibility(View.GONE);
                leftLocation.setVisibility(View.GONE);
                leftContact.setVisibility(View.GONE);
                leftVoice.setVisibility(View.GONE);
                leftDocument.setVisibility(View.GONE);
            }

            else if (type.equalsIgnoreCase(BaseActivityChat.voiceTypeDownload)) {
                // For voice messages "name" holds the duration text that checkVoice formats;
                // "others" is the file reference.
                String name2 = msgJson.getString("name");
                rl_left_img.setVisibility(View.GONE);
                leftVideo.setVisibility(View.GONE);
                leftStickers.setVisibility(View.GONE);
                leftMessage.setVisibility(View.GONE);
                leftLocation.setVisibility(View.GONE);
                leftContact.setVisibility(View.GONE);
                leftVoice.setVisibility(View.VISIBLE);
                leftDocument.setVisibility(View.GONE);
                checkVoice(others,name2);

            }  else if (type.equalsIgnoreCase(BaseActivityChat.imageTypeDownload)) {
                rl_left_img.setVisibility(View.VISIBLE);
                leftVideo.setVisibility(View.GONE);
                leftStickers.setVisibility(View.GONE);
                leftMessage.setVisibility(View.GONE);
                leftLocation.setVisibility(View.GONE);
                leftContact.setVisibility(View.GONE);
                leftVoice.setVisibility(View.GONE);
                leftDocument.setVisibility(View.GONE);
                try {
                    // Received images are loaded from the chat's local Image folder by the file
                    // name in "others".
                    checkImage(leftImage,others,"left");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (type.equalsIgnoreCase(BaseActivityChat.videoTypeDownload)) {
                rl_left_img.setVisibility(View.GONE);
                leftVideo.setVisibility(View.VISIBLE);
                leftStickers.setVisibility(View.GONE);
                leftMessage.setVisibility(View.GONE);
                leftLocation.setVisibility(View.GONE);
                leftContact.setVisibility(View.GONE);
                leftVoice.setVisibility(View.GONE);
                leftDocument.setVisibility(View.GONE);
                try {
                    // the video thumbnail is sent base64-encoded in the "name" field
                    Bitmap bitmap = StringToBitMap(name);
                    // The decoded thumbnail is encoded again as PNG bytes so Glide can load it as
                    // a byte array and apply rounded corners. PNG is lossless, so the quality of
                    // 100 has no effect. If the bitmap is null, compress throws and the catch
                    // leaves the thumbnail as it was.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] array = stream.toByteArray();
                    // Glide ties the request to the adapter's context and draws the result into
                    // the left video thumbnail view.
                    Glide
                            .with(getContext())
                            .load(array)
                            .apply(new RequestOptions().transforms(new RoundedCornersTransformation(radius_img_corners, 0)))
                            .into(leftVideoPath);
                } catch (Exception e) {

                }
            }  else if (type.equalsIgnoreCase(BaseActivityChat.locationTypeDownload)) {
                String name4 = msgJson.getString("id");
                String name3 = msgJson.getString("name");
                rl_left_img.setVisibility(View.GONE);
                leftVideo.setVisibility(View.GONE);
                leftStickers.setVisibility(View.GONE);
                leftMessage.setVisibility(View.GONE);
                leftLocation.setVisibility(View.VISIBLE);
                leftContact.setVisibility(View.GONE);
                leftVoice.setVisibility(View.GONE);
                leftDocument.setVisibility(View.GONE);

                // The location text goes into leftMessage, which this branch has just hidden.
                leftMessage.setText(others);
                // "id" holds the coordinates, which become the centre of the static map image.
                checkLocation("left",name4);
            }
            //leftContact
            else if (type.equalsIgnoreCase(BaseActivityChat.contactTypeDownload)) {
                String name5 = msgJson.getString("id");
                String name1 = msgJson.getString("name");
                rl_left_img.setVisibility(View.GONE);
                leftVideo.setVisibility(View.GONE);
                leftStickers.setVisibility(View.GONE);
                leftMessage.setVisibility(View.GONE);
                leftLocation.setVisibility(View.GONE);
                leftContact.setVisibility(View.VISIBLE);
                leftVoice.setVisibility(View.GONE);
                leftDocument.setVisibility(View.GONE);
                // Arguments are side, body, display name and number; for contacts "id" carries the
                // number.
                checkContact("left",body, name1, name5);
            }
            else if (type.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
                rl_left_img.setVisibility(View.GONE);
                leftVideo.setVisibility(View.GONE);
                leftStickers.setVisibility(View.GONE);
                leftMessage.setVisibility(View.GONE);
                leftLocation.setVisibility(View.GONE);
                leftContact.setVisibility(View.GONE);
                leftVoice.setVisibility(View.GONE);
                leftDocument.setVisibility(View.VISIBLE);
                // The document label is the third argument, so the file name in "others" is shown
                // as the title.
                checkDocument("left",others, others);
            }
            // The time is set only when every JSON read above succeeded; otherwise the label keeps
            // its previous text.
            leftTime.setText(BaseActivityChat.convertDateTimeUTC(getchatTime));
        } catch (JSONException e) {

        }
    }
    /**
     * Fills the right bubble for an own message: builds the time text and delivery tick from the
     * status, then shows and fills exactly one content view for the type. Runs only from getView,
     * after the field lookups.
     */
    private void rightBubbleSetup(ChatroomObject ChatroomObjectList) {
        String getchatID = ChatroomObjectList.chatID;
        String getchatName = ChatroomObjectList.chatName;
        String getchatFrom = ChatroomObjectList.chatFrom;
        String getchatMessageID = ChatroomObjectList.chatMessageID;
        String getchatMessage = ChatroomObjectList.chatMessage;
        String getchatType = ChatroomObjectList.chatType;
        String getchatTime = ChatroomObjectList.chatTime;
        String getchatImage = ChatroomObjectList.chatImage;
        String getchatStatus = ChatroomObjectList.chatStatus;

        // The extra trailing spaces differ by status, so the time string for the same time can
        // differ in length between states.
        String status = "";
        // "Sent" and "0" both give the single grey tick.
        if (getchatStatus.equalsIgnoreCase("Sent")) {

            status = status + BaseActivityChat.convertDateTimeUTC(getchatTime);
            rightTickImage.setBackgroundResource(R.drawable.ic_grey_tick_single);

        } else if (getchatStatus.equalsIgnoreCase("Failed")) {
            // Failed and unrecognised statuses do not set the tick, so a recycled row keeps
            // whatever tick it showed before.
            status = BaseActivityChat.convertDateTimeUTC(getchatTime) + " ";

        } else if (getchatStatus.equalsIgnoreCase("0")) {
            status = status + BaseActivityChat.convertDateTimeUTC(getchatTime);
            rightTickImage.setBackgroundResource(R.drawable.ic_grey_tick_single);

        } else if (getchatStatus.equalsIgnoreCase("1")) {
            status = BaseActivityChat.convertDateTimeUTC(getchatTime) + " ";
            // Status "1" shows the grey double tick.
            rightTickImage.setBackgroundResource(R.drawable.ic_grey_tick_double);

        } else if (getchatStatus.equalsIgnoreCase("2")) {
            status = BaseActivityChat.convertDateTimeUTC(getchatTime) + "  ";
            // Status "2" (read, the value that leftBubbleSetup records on the other side) shows
            // the coloured double tick.
            rightTickImage.setBackgroundResource(R.drawable.ic_orrange_tick_double);
        } else {
            status = BaseActivityChat.convertDateTimeUTC(getchatTime);
        }
        try {

            JSONObject msgJson = new JSONObject(getchatMessage);
            final String body = msgJson.getString("body");
            String type = msgJson.getString("type");
            String status_value = msgJson.getString("status");
            String others = msgJson.getString("others");
            String name = msgJson.getString("name");
            // getView already hid these, so these calls repeat its visibility setting.
            leftBubble.setVisibility(View.GONE);
            upayBubble.setVisibility(View.GONE);
            if (type.equalsIgnoreCase(BaseActivityChat.messageTypeDownload)) {

                rl_right_img.setVisibility(View.GONE);
                rightVideo.setVisibility(View.GONE);
                rightStickers.setVisibility(View.GONE);
                rightMessage.setVisibility(View.VISIBLE);
                rightLocation.setVisibility(View.GONE);
                rightContact.setVisibility(View.GONE);
                rightVoice.setVisibility(View.GONE);
                rightDocument.setVisibility(View.GONE);

                // Real newlines become <br> because the text is rendered as HTML below, where
                // plain newlines would collapse into spaces.
                String replace2 = body.replace("\n", "<br>");
                // highlight the current chat search key
                if (!ChatroomActivityChat.str_chat_search_key.equals("")) {
                    // Every exact, case-sensitive occurrence of the current search key is wrapped
                    // in a font tag. For example, body "pay now\nok" with key "pay" becomes "<font
                    // color='#FCB638'>pay</font> now<br>ok".
                    String name2 = "<font color='#FCB638'>" + ChatroomActivityChat.str_chat_search_key + "</font>";
                    replace2 = replace2.replace(ChatroomActivityChat.str_chat_search_key, name2);
                }


                // Html.fromHtml turns the markup into styled text. Any angle-bracket markup in the
                // body itself is also read as HTML.
                rightMessage.setText(Html.fromHtml(replace2));


            } else if (type.equalsIgnoreCase(BaseActivityChat.stickerTypeDownload)) {

                rl_right_img.setVisibility(View.GONE);
                rightVideo.setVisibility(View.GONE);
                rightStickers.setVisibility(View.VISIBLE);
                rightMessage.setVisibility(View.GONE);
                rightLocation.setVisibility(View.GONE);
                rightContact.setVisibility(View.GONE);
                rightVoice.setVisibility(View.GONE);
                rightDocument.setVisibility(View.GONE);

            }
            else if (type.equalsIgnoreCase(BaseActivityChat.voiceTypeDownload)) {

                String name2 = msgJson.getString("name");
                rl_right_img.setVisibility(View.GONE);
                rightVideo.setVisibility(View.GONE);
                rightStickers.setVisibility(View.GONE);
                rightMessage.setVisibility(View.GONE);
                rightLocation.setVisibility(View.GONE);
                rightContact.setVisibility(View.GONE);
                rightVoice.setVisibility(View.VISIBLE);
                rightDocument.setVisibility(View.GONE);
                checkVoice(others,name2);
            }
            else if (type.equalsIgnoreCase(BaseActivityChat.imageTypeDownload)) {

                rl_right_img.setVisibility(View.VISIBLE);
                rightVideo.setVisibility(View.GONE);
                rightStickers.setVisibility(View.GONE);
                rightMessage.setVisibility(View.GONE);
                rightLocation.setVisibility(View.GONE);
                rightContact.setVisibility(View.GONE);
                rightVoice.setVisibility(View.GONE);
                rightDocument.setVisibility(View.GONE);
                // Own images pass "others" as a full file path; the right side of checkImage does
                // not join it with a folder.
                checkImage(rightImage,others,"right");

            }else if (type.equalsIgnoreCase(BaseActivityChat.videoTypeDownload)) {

                rl_right_img.setVisibility(View.GONE);
                rightVideo.setVisibility(View.VISIBLE);
                rightStickers.setVisibility(View.GONE);
                rightMessage.setVisibility(View.GONE);
                rightLocation.setVisibility(View.GONE);
                rightContact.setVisibility(View.GONE);
                rightVoice.setVisibility(View.GONE);
                rightDocument.setVisibility(View.GONE);
                try {
                    // the video thumbnail is sent base64-encoded in the "name" field
                    Bitmap bitmap = StringToBitMap(name);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] array = stream.toByteArray();
                    Glide
                            .with(getContext())
                            .load(array)
                            .apply(new RequestOptions().transforms(new RoundedCornersTransformation(radius_img_corners, 0)))
                            .into(rightVideoPath);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else if (type.equalsIgnoreCase(BaseActivityChat.locationTypeDownload)) {
                String name1 = msgJson.getString("id");
                String name2 = msgJson.getString("name");
                rl_right_img.setVisibility(View.GONE);
                rightVideo.setVisibility(View.GONE);
                rightStickers.setVisibility(View.GONE);
                rightMessage.setVisibility(View.GONE);
                rightLocation.setVisibility(View.VISIBLE);
                rightContact.setVisibility(View.GONE);
                rightVoice.setVisibility(View.GONE);
                rightDocument.setVisibility(View.GONE);
                // "id" holds the coordinates used as the map centre, as on the left side.
                checkLocation("right",name1);
                // The body is put into the hidden message view with search-key occurrences wrapped
                // in the highlight colour. This is set as plain text, not HTML, so the tags are
                // stored as literal characters.
                String colorValue = "<font color='#FCB638'>" + ChatroomActivityChat.str_chat_search_key + "</font>";
                String highlighted = body.replace(ChatroomActivityChat.str_chat_search_key, colorValue);
                rightMessage.setText(highlighted);

            } else if (type.equalsIgnoreCase(BaseActivityChat.contactTypeDownload)) {
                String name1 = msgJson.getString("id");
                String name2 = msgJson.getString("name");
                rl_right_img.setVisibility(View.GONE);
                rightVideo.setVisibility(View.GONE);
                rightStickers.setVisibility(View.GONE);
                rightMessage.setVisibility(View.GONE);
                rightLocation.setVisibility(View.GONE);
                rightContact.setVisibility(View.VISIBLE);
                rightVoice.setVisibility(View.GONE);
                rightDocument.setVisibility(View.GONE);

                // Display name from "name" and number from "id", in the same argument order as the
                // left side.
                checkContact("right",body,name2,name1);
            }
            else if (type.equalsIgnoreCase(BaseActivityChat.fileTypeDownload)) {
                String name5 = msgJson.getString("name");
                rl_right_img.setVisibility(View.GONE);
                rightVideo.setVisibility(View.GONE);
                rightStickers.setVisibility(View.GONE);
                rightMessage.setVisibility(View.GONE);
                rightLocation.setVisibility(View.GONE);
                rightContact.setVisibility(View.GONE);
                rightVoice.setVisibility(View.GONE);
                rightDocument.setVisibility(View.VISIBLE);
                // Here the document label is the JSON "name" value, while the left side uses
                // "others".
                checkDocument("right",body,name5);
            }
            // The status text built at the top is shown only when the JSON parse succeeded.
            rightTime.setText(status);
        } catch (JSONException e) {

        }
        }
    /**
     * Attaches a click handler to the notice bubble that explains the encryption notice in an
     * OK-only dialog. It is attached on every bind, even for rows where the bubble is hidden.
     */
    private void upayFunction(int position) {
        upayBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    BaseActivityChat.singleClickOnly(v);
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
                    builder.setTitle(R.string.app_name);
                    // The dialog text is fixed and does not depend on the message.
                    builder.setMessage("Message to this chat and calls are now secured with end-to-end encryption, which means other application and third parties can't read or listen to them");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }
    /**
     * Loads an image into the given view from local storage with Picasso, with the network
     * disabled. For "left" the name is resolved inside the chat's Image folder; for any other side
     * it is used as a full path. Nothing is loaded without the storage permission.
     */
    private void checkImage(ImageView imageview, String imageName, String side) {
        if (side.equals("left")) {
            if (ContextCompat.checkSelfPermission(BaseActivityChat.getActiveContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                // The path built is <external storage>/<app folder>/Image/<pchatID>/<imageName>.
                String storage = Environment.getExternalStorageDirectory().toString();
                File appFile = new File(storage, BaseActivityChat.getActiveContext().getResources().getString(R.string.app_folder_name));
                File folderFile = new File(appFile, "Image");
                File result = new File(folderFile, BaseActivityChat.pchatID);
                final File path = new File(result, imageName);
                // Refuses names that resolve outside this chat's image folder, such as ones
                // containing "..". The view is cleared instead of loading another file.
                if (!isWithin(result, path)) {
                    imageview.setImageResource(0);
                    return;
                }
                Uri icon_uri = Uri.fromFile(new File(path.toURI()));
                try {
                    jp.wasabeef.picasso.transformations.RoundedCornersTransformation roundedCornersTransformation1 = new jp.wasabeef.picasso.transformations.RoundedCornersTransformation(radius_img_corners, 0);
                    // OFFLINE makes Picasso use only cached or local data. The image is resized to
                    // 100 by 100 pixels and rounded, and the loading drawable shows until the file
                    // decodes.
                    Picasso.get().load(icon_uri).placeholder(R.drawable.loadingbg).resize(100,100).networkPolicy(NetworkPolicy.OFFLINE).transform(roundedCornersTransformation1).into(imageview);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            if (ContextCompat.checkSelfPermission(BaseActivityChat.getActiveContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                // The right side has no folder check, because the caller passes a path and not a
                // name.
                File path= new File(imageName);
                Uri icon_uri = Uri.fromFile(new File(path.toURI()));
                try{
                    jp.wasabeef.picasso.transformations.RoundedCornersTransformation roundedCornersTransformation1 = new jp.wasabeef.picasso.transformations.RoundedCornersTransformation(radius_img_corners, 0);
                    Picasso.get().load(icon_uri).placeholder(R.drawable.loadingbg).resize(100,100).networkPolicy(NetworkPolicy.OFFLINE).transform(roundedCornersTransformation1).into(imageview);
                } catch (Exception e){
                    e.printStackTrace();
                }
            } else imageview.setImageResource(0);
        }
    }
    /**
     * Decodes an image file, scales it so the shorter side is 1080 pixels, and rotates it to match
     * its EXIF orientation. Returns null if the file cannot be decoded. It also records the shape
     * in imageType.
     */
    private Bitmap compressImage(Uri photoUri, String sourceFile) {
        Bitmap selectedImage = BitmapFactory.decodeFile(sourceFile);
        ExifInterface ei = null;
        if (selectedImage == null)
            return null;

        int srcWidth, srcHeight;
        // Width over height decides the branch. A square image (ratio 1) goes to the portrait
        // branch and becomes 1080 by 1080.
        float XYratio = (float) selectedImage.getWidth() / (float) selectedImage.getHeight();
        float maxLH = (float) 1080;
        // Landscape keeps the height at 1080 and scales the width. For example, 4000x3000 gives a
        // ratio of about 1.333 and becomes 1440x1080.
        if (XYratio > 1) {
            imageType = "landscape";
            // landscape
            srcWidth = (int) (maxLH * XYratio);
            srcHeight = (int) maxLH;
        } else {
            imageType = "portrait";
            // portrait
            srcWidth = (int) maxLH;
            srcHeight = (int) (maxLH / XYratio);
        }

        // Small images are scaled up too, because the target is fixed at 1080 on the short side
        // and does not depend on the source size.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(selectedImage, srcWidth, srcHeight, true);
        try {
            ei = new ExifInterface(sourceFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reads the orientation tag, falling back to normal when the tag is absent.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degree = exifToDegrees(orientation);
        Matrix matrix = new Matrix();
        // ORIENTATION_NORMAL is 1, so this is true for nearly every image; the 0 degrees from
        // exifToDegrees then leaves the matrix unrotated.
        if (orientation != 0) {
            matrix.preRotate(degree);
        }
        // Rotate it
        Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, srcWidth, srcHeight, matrix, true);
        // Rotation happens after scaling, so a 90-degree image ends up with the scaled width and
        // height swapped.
        return rotatedBitmap;
    }
    /**
     * Maps only the three pure rotation tags to degrees. Mirrored and transposed orientations, and
     * unknown values, give 0.
     */
    private int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
    /**
     * Writes the contact name and number into the side's contact card. The body argument is not
     * shown.
     */
    private void checkContact(String side,String body,String name,String number) {
        if (side.equalsIgnoreCase("left")){
            leftContactName.setText(name);
            leftContactNumber.setText(number);
        } else{
            rightContactName.setText(name);
            rightContactNumber.setText(number);
        }
    }

    /**
     * Loads a static map image from the Google Static Maps endpoint centred on the given
     * coordinates, at zoom 16 and 250 by 150 pixels. The fixed path and the key are appended after
     * the size.
     */
    private void checkLocation(String side,String latlong) {
        String latlongStatic = latlong;
        String key = "YOUR_GOOGLE_MAPS_API_KEY";
        String url1 = "https://maps.googleapis.com/maps/api/staticmap?center=";
        // %7C is the URL-encoded '|' that separates path style fields; the encoded path after
        // "enc:" is a fixed string and does not depend on the location.
        String url2 = "&zoom=16&size=250x150&path=weight:3%7Ccolor:blue%7Cenc:{coaHnetiVjM??_SkM??~R&key=";
        if (side.equalsIgnoreCase("left")) {
            Glide
                    .with(getContext())
                    .load(url1 + latlongStatic + url2 + key)
                    .into(leftLocation);
        } else {
            Glide
                    .with(getContext())
                    .load(url1 + latlongStatic + url2 + key)
                    .into(rightLocation);
        }
    }
    /**
     * Sets the document label on the chosen side. Only the left side also tints the document icon;
     * the "others" argument is not used.
     */
    private void checkDocument(String side,String others,String book) {
        if (side.equalsIgnoreCase("left")){
            // MULTIPLY blends the icon with the dark primary colour, so transparent pixels stay
            // transparent.
            leftDocumentImage.setColorFilter(BaseActivityChat.getActiveContext().getResources().
                    getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
            leftDocumentName.setText(book);
        } else{
            rightDocumentName.setText(book);
        }

    }
    /**
     * Styles the voice bars and formats the duration text. The branch depends on whether the file
     * reference contains "voice". Single-character durations are padded as seconds, so "7" becomes
     * "00:07" and "42" becomes "00:42".
     */
    private void checkVoice(String others,String duration) {
        if(others.contains("voice"))
        {
            rightVoiceBar.getProgressDrawable().setColorFilter(
                    BaseActivityChat.getActiveContext().getResources().getColor(R.color.seek_bar_progress), android.graphics.PorterDuff.Mode.SRC_IN);
            // -0x1 is the ARGB value 0xFFFFFFFF, so the right thumb is tinted opaque white.
            rightVoiceBar.getThumb().setColorFilter(-0x1, android.graphics.PorterDuff.Mode.SRC_IN);

            // The right label assumes the duration is seconds under one minute. A three-character
            // value such as "125" would show as "00:125".
            if(duration.length()==1)
                rightDuration.setText("00:0"+duration);
            else
                rightDuration.setText("00:"+duration);

            leftVoiceBar.getProgressDrawable().setColorFilter(
                    BaseActivityChat.getActiveContext().getResources().getColor(R.color.seek_bar_progress), android.graphics.PorterDuff.Mode.SRC_IN);
            leftVoiceBar.getThumb().setColorFilter(
                    BaseActivityChat.getActiveContext().getResources().getColor(R.color.seek_bar_progress), android.graphics.PorterDuff.Mode.SRC_IN);

            // In this branch both arms set the left label to the raw duration, so the left side
            // shows it without the 00: prefix.
            if(duration.length()==1)
                leftDuration.setText(duration);
            else
                leftDuration.setText(duration);
        }
        else
        {
            leftVoiceBar.getProgressDrawable().setColorFilter(
                    BaseActivityChat.getActiveContext().getResources().getColor(R.color.seek_bar_progress), android.graphics.PorterDuff.Mode.SRC_IN);
            leftVoiceBar.getThumb().setColorFilter(
                    BaseActivityChat.getActiveContext().getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);

            // The other branch pads only the left label, with the same rule as the right label
            // above.
            if(duration.length()==1)
                leftDuration.setText("00:0"+duration);
            else
                leftDuration.setText("00:"+duration);
        }

    }
    /**
     * Starts the prepared player, switches the icon to pause and begins the one-second progress
     * polling. An IllegalStateException (for example, from a player that is not prepared) resets
     * the row to its stopped look.
     */
    private void playVoice(final Handler handler, final SeekBar seekBar, final MediaPlayer mediaPlayer, final ImageView clickPlayback) {
        try {
            final Handler handler_3 = new Handler();
            // start() requires a prepared player, which both play handlers ensure by calling
            // prepare() first.
            mediaPlayer.start();
            clickPlayback.setImageResource(R.drawable.ic_pause_black);

            startPlayProgressUpdater(handler_3, seekBar, mediaPlayer, clickPlayback);
        } catch (IllegalStateException e) {
            // The failure path restores the play icon and zeroes the bar, the same reset the
            // updater does at the end of a clip.
            clickPlayback.setImageResource(R.drawable.ic_play_black);
            mediaPlayer.pause();

            seekBar.setProgress(0);

        }


    }
    /**
     * Polls the player once per second: copies the current position into the bar and reschedules
     * itself while playing. When playback stops or is paused, it restores the play icon and zeroes
     * the bar.
     */
    private void startPlayProgressUpdater(final Handler handler, final SeekBar seekBar, final MediaPlayer mediaPlayer, final ImageView clickPlayback) {
        seekBar.setProgress(mediaPlayer.getCurrentPosition());
        // This check is what ends the loop. A pause from another tap, or the end of the clip,
        // makes isPlaying false on the next tick.
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    startPlayProgressUpdater(handler, seekBar, mediaPlayer, clickPlayback);
                }
            };
            // Each tick posts only the next one, so at most one pending update exists per
            // playback. The Handler posts to the thread that created it, here the UI thread.
            handler.postDelayed(notification, 1000);
        } else {
            // Pausing an already stopped or completed player is allowed and leaves it ready for
            // another start.
            clickPlayback.setImageResource(R.drawable.ic_play_black);
            mediaPlayer.pause();
            seekBar.setProgress(0);


        }
    }
    /**
     * Moves playback to the bar's progress in milliseconds, but only while playing; a paused or
     * null player is left alone.
     */
    private void seekChange(View v, MediaPlayer mediaPlayer) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            SeekBar sb = (SeekBar) v;
            mediaPlayer.seekTo(sb.getProgress());
        }
    }
    /**
     * For type "3" messages, decodes the base64 video carried in "id", writes it to <app
     * folder>/Video/download/sent.mp4 and opens ViewVideo. Other types, and any failure, do
     * nothing.
     */
    private void decodeBase64Video(String getchatMessage) {
        try {
            JSONObject msgJson;
            msgJson = new JSONObject(getchatMessage);
            String getType = msgJson.getString("type");
            // The type match uses the literal "3", not one of the BaseActivityChat type constants.
            if (getType.equals("3")) {
                String decodedFile = msgJson.getString("id");
                // Base64.decode throws IllegalArgumentException on bad input; the outer catch then
                // drops the tap.
                byte[] decodedString = Base64.decode(decodedFile, Base64.DEFAULT);
                String storage = Environment.getExternalStorageDirectory().toString();
                File appFile = new File(storage, BaseActivityChat.getActiveContext().getResources().getString(R.string.app_folder_name));
                // Each mkdir creates one level and returns false if the folder already exists, so
                // the three calls must run in this order to build the path.
                appFile.mkdir();
                File folderFile = new File(appFile, "Video");
                folderFile.mkdir();
                File result = new File(folderFile, "download");
                result.mkdir();

                // Every own video is written to the same file name, so opening another one
                // overwrites the last. The path is published in the shared downloadVideoPath
                // before the viewer starts.
                BaseActivityChat.downloadVideoPath = new File(result, "sent" + ".mp4");
                FileOutputStream fos = new FileOutputStream(BaseActivityChat.downloadVideoPath);
                fos.write(decodedString);
                fos.close();
                Intent intent = new Intent(BaseActivityChat.getActiveContext(), ViewVideo.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                BaseActivityChat.getActiveContext().startActivity(intent);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Points the shared downloadVideoPath at an existing file <app
     * folder>/Video/<pchatID>/<others> and opens ViewVideo. Nothing is decoded or written here.
     */
    private void decodeBase64VideoLeft(String getchatMessage) {
        try {
            JSONObject msgJson;
            msgJson = new JSONObject(getchatMessage);
            String name = msgJson.getString("others");
            String storage = Environment.getExternalStorageDirectory().toString();
            File appFile = new File(storage, BaseActivityChat.getActiveContext().getResources().getString(R.string.app_folder_name));
            File folderFile = new File(appFile, "Video");
            File result = new File(folderFile, BaseActivityChat.pchatID);
            File videoFile = new File(result, name);
            // Names that resolve outside this chat's video folder stop the tap before the shared
            // path is changed.
            if (!isWithin(result, videoFile)) {
                return;
            }
            // Assigned before startActivity, so the shared path is set to this file when the
            // viewer is launched.
            BaseActivityChat.downloadVideoPath = videoFile;

            Intent intent = new Intent(BaseActivityChat.getActiveContext(), ViewVideo.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            BaseActivityChat.getActiveContext().startActivity(intent);
        } catch (Exception e) {

        }
    }
    /**
     * Tests whether a file resolves inside a base folder, using canonical paths so that ".." and
     * links are resolved first. Any IOException counts as outside.
     */
    private static boolean isWithin(File base, File file) {
        try {
            // The trailing separator keeps a sibling folder from matching by prefix. Base
            // /a/Image/42 gives "/a/Image/42/", which rejects /a/Image/421/x.jpg and also the base
            // folder itself.
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside, so callers skip the file.
            return false;
        }
    }
    /**
     * Decodes a base64 string into a Bitmap. It returns null when the string is not valid base64,
     * and also when the bytes are not an image that BitmapFactory can read.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {
            // DEFAULT mode accepts standard base64 with or without line breaks.
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }
    /**
     * Asks for confirmation, then deletes the message from the local chatroom database by ID and
     * rebuilds the shared list. Nothing is sent to the other party.
     */
    public void deleteMessage(final String messageID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
        // Not cancelable, so the dialog closes only through YES or NO; NO does nothing.
        builder.setCancelable(false);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Are you sure want to remove this message?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletion happens before the rebuild, so refreshAllChat reads the database
                // without this row.
                BaseActivityChat.dBChatroom.deleteMessage(messageID);
                refreshAllChat();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
    /**
     * Shows a dialog with the message body, sender, full time and raw status of one message. If
     * the JSON or the time conversion fails, the body stays "Message" and the raw time is shown.
     */
    public void detailsMessage(ChatroomObject ChatroomObjectList) {

        String getchatID = ChatroomObjectList.chatID;
        String getchatName = ChatroomObjectList.chatName;
        String getchatFrom = ChatroomObjectList.chatFrom;
        String getchatMessageID = ChatroomObjectList.chatMessageID;
        String getchatMessage = ChatroomObjectList.chatMessage;
        String getchatStatus = ChatroomObjectList.chatStatus;
        String getchatTime = ChatroomObjectList.chatTime;
        // Fallback shown when the message JSON has no readable body.
        String replace2 = "Message";
        try {
            JSONObject msgJson = new JSONObject(getchatMessage);
            String body = msgJson.getString("body");
            replace2 = body;

            getchatTime = BaseActivityChat.convertFullTimeUTC(getchatTime);
        } catch (Exception e) {

        }

        // The dialog layout is inflated from the active context, not from the adapter's own
        // context.
        LayoutInflater inflater = (LayoutInflater) BaseActivityChat.getActiveContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_details,
                (ViewGroup) BaseActivityChat.getActiveContext().findViewById(R.id.custom));
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
        builder.setView(layout);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();

        FrameLayout detailsBubble = (FrameLayout) layout.findViewById(R.id.detailsBubble);
        TextView detailsMessage = (TextView) layout.findViewById(R.id.message);
        TextView detailsFrom = (TextView) layout.findViewById(R.id.from);
        TextView detailsTime = (TextView) layout.findViewById(R.id.time);
        TextView detailsStatus = (TextView) layout.findViewById(R.id.status);
        Button okButton = (Button) layout.findViewById(R.id.nextButton);

        // Own messages get the primary tint and the sender is shown as "You"; other messages get a
        // white-multiplied background with white text.
        if (getchatFrom.equalsIgnoreCase(BaseActivityChat.phoneNumberID)) {
            detailsBubble.getBackground().setColorFilter(BaseActivityChat.getActiveContext().getResources().
                    getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            // Replaced only after the comparison above, so the comparison uses the real sender ID.
            getchatFrom = "You";
        } else {
            detailsBubble.getBackground().setColorFilter(BaseActivityChat.getActiveContext().getResources().
                    getColor(R.color.whiteColor), PorterDuff.Mode.MULTIPLY);
            detailsMessage.setTextColor(BaseActivityChat.getActiveContext().getResources().
                    getColor(R.color.white));
        }
        detailsMessage.setText(replace2);
        detailsFrom.setText("Message from " + getchatFrom);
        detailsTime.setText(getchatTime);
        detailsStatus.setText(getchatStatus);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }
    /**
     * Rebuilds BaseActivityChat.chatroomObject from every database record of the current pchatID
     * and redraws the chat room list. This adapter reads the same list, so it sees the new
     * contents too. The chat is then marked with status "2" in dBChat.
     */
    public void refreshAllChat() {
        // Clearing first means a failure part-way through the cursor leaves only the rows read so
        // far.
        BaseActivityChat.chatroomObject.clear();
        // The chat room's RecyclerView is given the shared chatroomAdapter, not this adapter.
        ChatroomActivityChat.rv_chatList.setAdapter(BaseActivityChat.chatroomAdapter);
        // The cursor is stored in the static field on ChatroomActivityChat, so other code that
        // reads that field sees this query.
        ChatroomActivityChat.cCursor = BaseActivityChat.dBChatroom.getAllRecord(BaseActivityChat.pchatID);
        ChatroomActivityChat.cCursor.moveToFirst();
        // An empty result skips the loop and leaves the list empty.
        if (ChatroomActivityChat.cCursor.moveToFirst()) {
            try {
                do {
                    // DB start
                    String chatID = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("chat_id"));
                    String chatName = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("name"));
                    String chatFrom = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("messagefrom"));
                    String getchatMessageID = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("message_id"));
                    String chatMessage = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("message"));
                    String chatType = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("type"));
                    String chatTime = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("time"));
                    String chatImage = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("image"));
                    String chatStatus = ChatroomActivityChat.cCursor.getString(ChatroomActivityChat.cCursor.getColumnIndex("status"));
                    // Columns are read by name into the constructor in the order ID, name, sender,
                    // message ID, message, type, time, image, status, which matches the fields
                    // read elsewhere in this class.
                    BaseActivityChat.chatroomObject.add(new ChatroomObject(chatID, chatName, chatFrom,
                            getchatMessageID, chatMessage, chatType, chatTime, chatImage, chatStatus));
                    // DB end

                } while (ChatroomActivityChat.cCursor.moveToNext());
            } catch (Exception e) {
                String exception_is = e.getMessage();
            } finally {
                // The cursor is closed even if a column read throws; the exception message is only
                // stored in a local and discarded.
                ChatroomActivityChat.cCursor.close();
            }
        }
        // Called after the cursor is already closed.
        BaseActivityChat.dBChatroom.databaseClose(ChatroomActivityChat.cCursor);
        // Notifies the shared adapter after the list is fully rebuilt, so it never draws a
        // half-filled list.
        BaseActivityChat.chatroomAdapter.notifyDataSetChanged();
        // clean system garbage
        BaseActivityChat.cleanSystemGarbage();
        // Marks the whole chat with status "2" in the chat list database after the rebuild.
        BaseActivityChat.dBChat.updateStatus(BaseActivityChat.pchatID, "2");
    }
    /**
     * Opens a content URI in any app that handles "application/pdf". If no such app exists,
     * startActivity throws and a dialog offers to open a store listing for a viewer.
     */
    private void viewPdf(Uri path) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The explicit MIME type lets viewers match by type, since a content URI's file
            // extension is not used for matching here.
            intent.setDataAndType(path, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            BaseActivityChat.getActiveContext().startActivity(intent);
        } catch (Exception e) {
            // Reached when startActivity throws, most commonly ActivityNotFoundException when no
            // viewer is installed.
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
            builder.setTitle("No Application Found to open file");
            builder.setMessage("Download pdf viewer?");
            builder.setPositiveButton("Yes, Please", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A market: URI opens the device's app store at a fixed listing; it is started
                    // without its own try.
                    intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                    BaseActivityChat.getActiveContext().startActivity(intent);
                }
            });
            builder.setNegativeButton("No, Thanks", null);
            builder.create().show();
            e.printStackTrace();
        }
    }
    /**
     * Asks for confirmation, then deletes the message locally, tells the other party with status
     * "3" and rebuilds the list. The first parameter is not used in the body.
     */
    public void deleteMessageFromEveryOne(final String getchatMessageID, final String getchatID, final String getMessageID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityChat.getActiveContext());
        builder.setCancelable(false);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Are you sure want to remove this message?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The local delete uses the JSON messageID, while deleteMessage uses the row's
                // chatMessageID.
                BaseActivityChat.dBChatroom.deleteMessage(getMessageID);
                // The first argument is true only in private-friend chats; the status value "3" is
                // what marks the message as deleted for everyone.
                WebSocket.
                        MessageStatuschanged(BaseActivityChat.pchatPrivate.equals(BaseActivityChat.privateFriends), getchatID, getMessageID, "3");
                notifyDataSetChanged();
                // Runs after the adapter notification and rebuilds the shared list from the
                // database, so the deleted row disappears from both lists.
                refreshAllChat();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
