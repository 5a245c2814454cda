/*
 * Lets the user pick contacts and groups and forwards one stored chat message to each of them. The
 * message arrives as JSON in the intent extra "path_data" and is parsed into json_object in
 * onCreate. The done button reads its type and dispatches. Text, sticker, contact and location
 * messages go through sendMessage, which records the message locally and pushes it over WebSocket.
 * Image, document, voice and video messages are read from disk, recorded locally, then posted as
 * multipart forms by AsyncTasks. Those tasks read the fileBytes, audioBytes and videoBytes fields
 * filled just before they start. The search box filters both recipient lists.
 */
package com.pelneno.UChatPay.chat.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;
import com.pelneno.UChatPay.chat.adapter.CreateGroupObject;
import com.pelneno.UChatPay.chat.customWidget.videocompressor.VideoCompress;
import com.pelneno.UChatPay.chat.others.RestClientChat;
import com.pelneno.UChatPay.chat.others.Util;
import com.pelneno.UChatPay.chat.sectionIndexer.RecyclerViewFastScroller;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most views are static so the static selectedListViewChanged can update them without an instance.
 * Each onCreate points them at the newest screen's views.
 */
public class ForwardMessageActivity extends BaseActivityChat {
    public PrefManager prefManager;
    public static ScrollView scrollViewForward;
    public static IndexFastScrollRecyclerView listView;
    public static ImageButton btn_refresh_assets;
    public static RelativeLayout rlInviteFriend, rlCreateGroup, rlSelectedGroup;
    public static TextView txt_group_member_count;
    private TextView create_group;
    public static RecyclerView listView2, lvSelectedGroup;
    /**
     * The message being forwarded, parsed in onCreate and read again by sendMessage for id, name
     * and others. It is static: if parsing fails, it keeps the value left by an earlier screen, or
     * null on first use.
     */
    public static JSONObject json_object;
    private RecyclerView rv_group;
    private ImageView imglogo;
    private LinearLayout ll_groups;
    private TextView tv_groups_txt;
    /**
     * Path of the document being shared, set by shareDocumentUpload before the file is read.
     */
    private String outputFile;
    /**
     * Set by the compression listener in selectedVideoCompress to log how long compression took.
     */
    private long startTime, endTime;
    /**
     * Whole contents of the last document read. DocumentSendAsyntask posts this field, not its
     * params, so it sends whatever the most recent shareDocumentUpload stored when it runs.
     */
    private byte[] fileBytes;
    /**
     * Same pattern as fileBytes: AudioSendAsyntask posts audioBytes and VideoSendAsyntask posts
     * videoBytes, each filled just before its task starts.
     */
    byte[] audioBytes, videoBytes;

    public View header;
    public RelativeLayout iconLeft, iconRight;
    public ImageView iv_contact, iv_center;
    public ImageView iv_search;
    public TextView txt_upaychat;
    public TextView txt_search;
    public RelativeLayout rl_search_tab;
    /**
     * Response body of the last audio upload; null or empty is treated as no connection. The
     * document, image and video tasks check their own returned response.
     */
    public String getResult;

    public ProgressDialog videoComplete;
    /**
     * Kept so failed() can read the app name string for its dialog title.
     */
    Activity mActivity;
    /**
     * Non-cancelable "uploading" dialog shown while the done button dispatches the message.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first because later steps and the upload callbacks use getActiveContext() for
        // Glide, dialogs and finish().
        setActiveContext(this);
        setContentView(R.layout.activity_create_group_i_chat);
        prefManager = new PrefManager(ForwardMessageActivity.this);
        progressDialog = new ProgressDialog(ForwardMessageActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.uploading_wait));
        mActivity = ForwardMessageActivity.this;
        // Empties the shared selection list so nothing picked on an earlier screen is forwarded
        // from this one.
        createGroupObject.clear();
        ContactChatAcitivity.refreshContact();
        try {
            json_object = new JSONObject(getIntent().getStringExtra("path_data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rlSelectedGroup = (RelativeLayout) findViewById(R.id.rlSelectedGroup);
        // The selected-recipients strip starts hidden.
        rlSelectedGroup.setVisibility(View.GONE);
        listView = (IndexFastScrollRecyclerView) findViewById(R.id.listView);
        listView2 = (RecyclerView) findViewById(R.id.listView2);
        scrollViewForward = (ScrollView) findViewById(R.id.scrollViewForward);
        lvSelectedGroup = (RecyclerView) findViewById(R.id.lvSelectedGroup);
        // The indexed contact list is hidden. listView2 shows the forward adapter inside the
        // scroll view.
        listView.setVisibility(View.GONE);
        listView2.setVisibility(View.VISIBLE);
        scrollViewForward.setVisibility(View.VISIBLE);
        listView2.setAdapter(forwardMessageAdapter);
        lvSelectedGroup.setAdapter(forwardMessageSelectedIAdapter);

        //contact
        final RecyclerViewFastScroller fastScroller = (RecyclerViewFastScroller) findViewById(R.id.fastscroller);
        fastScroller.setVisibility(View.VISIBLE);
        // After each layout pass, hides the fast scroller when every row fits on screen. Example:
        // rows 0 to 9 visible gives visibleRange 10. With contactAdapterNew reporting 25 items the
        // scroller shows; with 8 it hides.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                //Update the scrollbar state based on the item count
                //to allow us to hide it if all the items are visible.
                int firstVisibleItemPosition = findFirstVisibleItemPosition();
                // When the list is scrolled away from the top, visibility is left as it was. The
                // exception is NO_POSITION, which means no rows are laid out, and then the
                // scroller is hidden.
                if (firstVisibleItemPosition != 0) {
                    if (firstVisibleItemPosition == RecyclerView.NO_POSITION)
                        fastScroller.setVisibility(View.GONE);
                    return;
                }
                final int visibleRange = findLastVisibleItemPosition() - firstVisibleItemPosition + 1;
                final int totalItemCount = contactAdapterNew.getItemCount();
                fastScroller.setVisibility(totalItemCount > visibleRange ? View.VISIBLE : View.GONE);
            }
        };
        listView2.setLayoutManager(mLayoutManager);
        fastScroller.setRecyclerView(listView2);
        fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);

        //for group
        ll_groups = (LinearLayout) findViewById(R.id.ll_groups);
        ll_groups.setVisibility(View.VISIBLE);
        rv_group = (RecyclerView) findViewById(R.id.rv_group);
        // getAllGroups runs before the group adapter is handed contactObjectGroupTemp, so the
        // group list is filled when it first appears.
        getAllGroups();
        forwardMessageAdapterGroup.notifyAdapter(contactObjectGroupTemp);
        rv_group.setAdapter(forwardMessageAdapterGroup);
        final RecyclerViewFastScroller fastscroller_grp = (RecyclerViewFastScroller) findViewById(R.id.fastscroller_grp);
        // Same fit check as the contact list, but counted against forwardMessageAdapterGroup.
        RecyclerView.LayoutManager mLayoutManager22 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                //Update the scrollbar state based on the item count
                //to allow us to hide it if all the items are visible.
                int firstVisibleItemPosition = findFirstVisibleItemPosition();
                if (firstVisibleItemPosition != 0) {
                    if (firstVisibleItemPosition == RecyclerView.NO_POSITION)
                        fastscroller_grp.setVisibility(View.GONE);
                    return;
                }
                final int visibleRange = findLastVisibleItemPosition() - firstVisibleItemPosition + 1;
                final int totalItemCount = forwardMessageAdapterGroup.getItemCount();
                fastscroller_grp.setVisibility(totalItemCount > visibleRange ? View.VISIBLE : View.GONE);
            }
        };
        rv_group.setLayoutManager(mLayoutManager22);
        fastscroller_grp.setRecyclerView(rv_group);
        fastscroller_grp.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);


        //done button
        btn_refresh_assets = (ImageButton) findViewById(R.id.btn_refresh_assets);
        // Hidden until selectedListViewChanged sees at least one selected recipient.
        btn_refresh_assets.setVisibility(View.GONE);
        btn_refresh_assets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                BaseActivityChat.singleClickOnly(v);
                String message_body = "";
                String message_type = "";
                String message_id = "";
                String message_name = "";
                String message_others = "";
                String message_comment = "";
                // getString throws JSONException if any of body, type, status, id, name, others or
                // messageID is missing. status and messageID are read only to require them. On
                // that exception nothing is sent, but the screen still closes below.
                try {
                    message_body = json_object.getString("body");
                    message_type = json_object.getString("type");
                    json_object.getString("status");
                    message_id = json_object.getString("id");
                    message_name = json_object.getString("name");
                    message_others = json_object.getString("others");
                    json_object.getString("messageID");
                    // comment is optional and stays empty when absent. imageUpload then builds a
                    // body without a caption.
                    if (json_object.has("comment")) {
                        message_comment = json_object.getString("comment");
                    }
                    // A recipient counts as a group when its id starts with "group_" and is longer
                    // than 30 characters. For example, "group_" plus 30 characters gives length
                    // 36, a group, while "group_abc" is private. Ids shorter than 6 characters
                    // make substring throw, which this catch does not handle.
                    if (message_type.equals(messageTypeDownload)) {
                        for (int i = 0; i < createGroupObject.size(); i++) {
                            String message = "";
                            if (createGroupObject.get(i).contactID.substring(0, 6).equals("group_") && createGroupObject.get(i).contactID.length() > 30) {
                                message = encryptMessageForGroup(createGroupObject.get(i).contactID, message_body.toString().trim());
                            } else {
                                message = encryptMessage(createGroupObject.get(i).contactID, message_body.toString().trim());
                            }
                            String messageIDD = generateUUID();
                            // A fresh UUID per recipient gives every copy its own message id. The
                            // encrypted text goes into combineJSON for the socket, while
                            // sendMessage stores the plain message_body locally.
                            final String combineJSON = createBodyMessage(message, messageTypeDownload, "0", "", "", "", messageIDD, "");
                            sendMessage(combineJSON, timeUTC(), message_type, message_body, createGroupObject.get(i), messageIDD);

                        }
                    } else if (message_type.equals(imageTypeDownload)) {
                        // Each recipient triggers a separate imageUpload, which reads and
                        // compresses the file again and starts its own upload.
                        for (int i = 0; i < createGroupObject.size(); i++) {
                            String contact_id = createGroupObject.get(i).contactID;
                            String contact_Number = createGroupObject.get(i).contactNumber;
                            imageUpload(message_body, contact_id, contact_Number, message_comment);
                        }
                    } else if (message_type.equals(videoTypeDownload)) {
                        // A null thumbnail, for an unreadable or non-video file, skips only that
                        // recipient. The thumbnail is JPEG at quality 100, Base64 with line breaks
                        // (DEFAULT).
                        for (int i = 0; i < createGroupObject.size(); i++) {
                            String contact_id = createGroupObject.get(i).contactID;
                            String contact_Number = createGroupObject.get(i).contactNumber;
                            File videoFile = new File(message_body);
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                            if (bitmap == null) {
                                continue;
                            }
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                            byte[] byteArray = byteArrayOutputStream.toByteArray();
                            String videoPathImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                            String root = Environment.getExternalStorageDirectory().toString();
                            File myDir = new File(root, getResources().getString(R.string.app_folder_name));
                            // Makes sure the app folder and its Video subfolder exist. The upload
                            // task below is given the source path, so no compressed copy is
                            // written here.
                            myDir.mkdir();
                            File file = new File(myDir, "Video");
                            file.mkdir();
                            File vichatAppFile3 = new File(file, "sent" + timeUTC() + ".mp4");
                            vichatAppFile3.getAbsolutePath();
                            UploadVideoAsyntask uploadVideoAsyntask = new UploadVideoAsyntask();
                            uploadVideoAsyntask.execute(videoFile.getPath(), videoPathImage, contact_id, contact_Number);
                        }
                    } else if (message_type.equals(stickerTypeDownload)) {
                        // Sticker bodies are sent as they are, with no encryption step, using the
                        // same JSON for the socket and for local storage.
                        for (int i = 0; i < createGroupObject.size(); i++) {
                            String message = message_body.toString().trim();
                            String messageIDD = generateUUID();
                            final String combineJSON = createBodyMessage(message, stickerTypeDownload, "0", "", "", "", messageIDD, "");
                            sendMessage(combineJSON, timeUTC(), message_type, message_body, createGroupObject.get(i), messageIDD);

                        }
                    } else if (message_type.equals(fileTypeDownload)) {
                        // The 10 MB size check in shareDocumentUpload runs again for each
                        // recipient, so a rejected file shows its toast once per recipient.
                        for (int i = 0; i < createGroupObject.size(); i++) {
                            String contact_id = createGroupObject.get(i).contactID;
                            String contact_Number = createGroupObject.get(i).contactNumber;
                            shareDocumentUpload(message_body, contact_id, contact_Number);
                        }
                    } else if (message_type.equals(voiceTypeDownload)) {
                        // message_name becomes both the stored display name and the upload's
                        // comment field.
                        for (int i = 0; i < createGroupObject.size(); i++) {
                            String contact_id = createGroupObject.get(i).contactID;
                            String contact_Number = createGroupObject.get(i).contactNumber;
                            shareAudioUpload(message_body, contact_id, contact_Number, message_name);
                        }
                    } else if (message_type.equals(contactTypeDownload)) {
                        // Contact cards carry the forwarded id and name in the body, so the
                        // receiver gets the shared contact's details.
                        for (int i = 0; i < createGroupObject.size(); i++) {
                            String message = message_body.toString().trim();
                            String messageIDD = generateUUID();
                            final String combineJSON = createBodyMessage(message, contactTypeDownload, "0", message_id, message_name, "", messageIDD, "");
                            sendMessage(combineJSON, timeUTC(), message_type, message_body, createGroupObject.get(i), messageIDD);

                        }
                    } else if (message_type.equals(locationTypeDownload)) {
                        // Location messages also carry the others value besides id and name.
                        for (int i = 0; i < createGroupObject.size(); i++) {
                            String message = message_body.toString().trim();
                            String messageIDD = generateUUID();
                            final String combineJSON = createBodyMessage(message, locationTypeDownload, "0", message_id, message_name, message_others, messageIDD, "");
                            sendMessage(combineJSON, timeUTC(), message_type, message_body, createGroupObject.get(i), messageIDD);

                        }
                    }
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
                // Closes right after the sends and uploads are started. The AsyncTasks started
                // above keep running and report through their own onPostExecute.
                getActiveContext().finish();
            }
        });


        //header setup
        newHeaderSetup();

        // create group
        create_group = (TextView) findViewById(R.id.create_group);
        // This shared layout also holds group-creation controls, which stay hidden here.
        create_group.setVisibility(View.GONE);
        txt_group_member_count = (TextView) findViewById(R.id.txt_group_member_count);
        txt_group_member_count.setVisibility(View.GONE);
    }

    /**
     * Compresses a video into appFolder/Video/sent<timeUTC>.mp4 and uploads the compressed file
     * when compression succeeds. On failure it only logs, and nothing is uploaded. Any exception
     * thrown while starting is swallowed.
     */
    public void selectedVideoCompress(String videoPath, String videoPathImage, String contact_id, String contact_Number) {
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root, getResources().getString(R.string.app_folder_name));
            myDir.mkdir();
            File file = new File(myDir, "Video");
            file.mkdir();
            File vichatAppFile3 = new File(file, "sent" + timeUTC() + ".mp4");
            vichatAppFile3.getAbsolutePath();

            VideoCompress.compressVideoHigh(videoPath, vichatAppFile3.getAbsolutePath(), new VideoCompress.CompressListener() {
                @Override
                public void onStart() {
                    startTime = System.currentTimeMillis();
                    Util.writeFile(ForwardMessageActivity.this, "Start at: " + new SimpleDateFormat("HH:mm:ss", getLocale()).format(new Date()) + "\n");
                }

                @Override
                public void onSuccess() {
                    // The upload is started before endTime is taken, so the logged total includes
                    // the synchronous part of uploadVideo. Example: start at 1000 ms and end at
                    // 6500 ms logs "Total: 5s", because the seconds are divided as integers.
                    uploadVideo(vichatAppFile3, videoPathImage, contact_id, contact_Number);
                    endTime = System.currentTimeMillis();
                    Util.writeFile(ForwardMessageActivity.this, "End at: " + new SimpleDateFormat("HH:mm:ss", getLocale()).format(new Date()) + "\n");
                    Util.writeFile(ForwardMessageActivity.this, "Total: " + ((endTime - startTime) / 1000) + "s" + "\n");
                    Util.writeFile(ForwardMessageActivity.this);
                }

                @Override
                public void onFail() {
                    endTime = System.currentTimeMillis();
                    Util.writeFile(ForwardMessageActivity.this, "Failed Compress!!!" + new SimpleDateFormat("HH:mm:ss", getLocale()).format(new Date()));
                }

                @Override
                public void onProgress(float percent) {

                }
            });
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Picks the device's primary locale for the timestamps in the compression log. API 24 and up
     * read the locale list, older versions read the deprecated single field.
     */
    private Locale getLocale() {
        Configuration config = getResources().getConfiguration();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getSystemLocale(config) : getSystemLocaleLegacy(config);

    }

    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config) {
        return config.locale;

    }


    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config) {
        return config.getLocales().get(0);
    }

    /**
     * Reads the whole file into videoBytes, records the message in memory, in the chatroom table
     * and in the chat summary, then starts VideoSendAsyntask. If the file cannot be opened,
     * inputStream stays null and read throws NullPointerException. The outer catch takes it, so
     * nothing is recorded or sent.
     */
    public void uploadVideo(File file, String videoPathImage, final String contact_id, final String contact_Number) {
        try {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            try {
                while ((len = inputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // VideoSendAsyntask posts this field when it runs, so it must be set before the task
            // is executed.
            videoBytes = bos.toByteArray();
            Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
            final String message_type = videoTypeDownload;
            final String timeStampp = timeUTC();
            String messageIDD = generateUUID();
            // The chatroom copy carries the Base64 thumbnail and the file path. The chat-summary
            // copy built below leaves the thumbnail empty.
            final String combineJSON = createBodyMessage("Shared Video", message_type, "", "", videoPathImage, file.getAbsolutePath(), messageIDD, "");
            ChatroomActivityChat.getDateOfNewMessages(timeStampp);
            // The same row goes into the in-memory chatroomObject list and the chatroom table,
            // with status "0".
            chatroomObject.add(new ChatroomObject(contact_id, contact_Number, phoneNumberID, messageIDD, combineJSON, message_type, timeStampp, "", "0"));
            dBChatroom.insertRecord(contact_id, contact_id, phoneNumberID, messageIDD, combineJSON, message_type, timeStampp, "", "0");
            String encryption_key = dBChat.getGroupEncryptionKey(contact_id);
            // If checkUser is true, the summary row is deleted and inserted again with the group
            // key and privateFriends. Otherwise only its message column is updated.
            if (dBContact.checkUser(contact_id)) {
                dBChat.deleteRecord(contact_id);
                final String combineJSON2 = createBodyMessage("Shared Video", message_type, "", "", "", file.getAbsolutePath(), messageIDD, "");
                dBChat.insertRecord(contact_id, contact_id, combineJSON2, message_type, contact_Number, timeStampp, "", "1", encryption_key, privateFriends);
            } else {
                final String combineJSON2 = createBodyMessage("Shared Video", message_type, "", "", "", file.getAbsolutePath(), messageIDD, "");
                dBChat.updateTableValue("message", combineJSON2, contact_id);
            }
            cleanSystemGarbage();
            String tag = urlUpload;
            JSONObject json = new JSONObject();
            try {
                // Recipient map: contact id mapped to its member key. If the lookup throws, the
                // map stays empty and the upload still goes ahead.
                json.put(contact_id, dBContact.getMemberKey(contact_id));
            } catch (Exception ex) {
                ex.getMessage();

            }
            String group_private_type;
            // Same group test as the done button. It picks the form field name, "groups" or
            // "friends", under which the recipient map is posted.
            String group_priavte = contact_id.substring(0, 6);
            if (group_priavte.equals("group_") && contact_id.length() > 30) {
                group_private_type = "groups";
            } else {
                group_private_type = "friends";
            }
            VideoSendAsyntask videoSendAsyntask_obj = new VideoSendAsyntask();
            // VideoSendAsyntask reads index 0 as the url, 1 as the user id, 2 as the password, 3
            // as the message id, 5 as the recipient map and 6 as the field name.
            videoSendAsyntask_obj.execute(tag, userID, userPassword, messageIDD, "", json.toString(), group_private_type);
        } catch (Exception ex) {
            ex.getMessage();
        } catch (Throwable t) {
            // Catching Throwable also covers Errors such as OutOfMemoryError, which reading a
            // large video into memory can raise.
            t.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        getActiveContext().finish();
    }

    /**
     * Binds the shared header and sets it up for this screen: title "Forward to..", a back icon on
     * the left that closes the screen, the right icon hidden and the search box visible.
     */
    public void newHeaderSetup() {

        header = (RelativeLayout) findViewById(R.id.header);
        iconRight = (RelativeLayout) header.findViewById(R.id.icon_right);
        iv_contact = (ImageView) header.findViewById(R.id.iv_contact);
        iconLeft = (RelativeLayout) header.findViewById(R.id.icon_left);
        iv_search = (ImageView) header.findViewById(R.id.iv_search);
        txt_upaychat = (TextView) header.findViewById(R.id.txt_upaychat);
        rl_search_tab = (RelativeLayout) header.findViewById(R.id.rl_search_tab);
        txt_search = (TextView) header.findViewById(R.id.txt_search);
        imglogo = (ImageView) findViewById(R.id.imglogo);
        imglogo.setVisibility(View.GONE);
        iv_center = (ImageView) header.findViewById(R.id.iv_center);
        // PrefManager.getThemeSetting() is passed straight to Glide as the source of the centre
        // image.
        Glide.with(getActiveContext()).load(PrefManager.getThemeSetting()).into(iv_center);
        txt_upaychat.setText("Forward to..");
        iv_search.setBackgroundResource(R.drawable.back_icon_chat);
        iconRight.setVisibility(View.GONE);
        // singleClickOnly is called before finish, the same guard the done button uses.
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);
                finish();
            }
        });

        //edittext Search
        rl_search_tab.setVisibility(View.VISIBLE);
        // Only afterTextChanged acts. The other two callbacks are required by TextWatcher and left
        // empty.
        txt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //after the change calling the method and passing the search input
                if (s.length() > 0) {
                    // Filters both the contact and the group lists by the typed text.
                    sortContactList(s.toString());
                } else {
                    // Clearing the text restores only the contact list. The group list keeps its
                    // last filtered contents until the next non-empty search.
                    contactObjectTemp.clear();
                    contactObjectTemp.addAll(contactObjectMain);
                    forwardMessageAdapter.notifyAdapter(contactObjectTemp);
                }
            }
        });
    }

    /**
     * Called whenever the selection changes. It refreshes the selected strip, shows the count
     * against 300 (for example "3 / 300") and shows the done button only when at least one
     * recipient is picked.
     */
    public static void selectedListViewChanged() {
        forwardMessageSelectedIAdapter.notifyDataSetChanged();
        txt_group_member_count.setText(createGroupObject.size() + " / 300");
        if (createGroupObject.size() > 0)
            btn_refresh_assets.setVisibility(View.VISIBLE);
        else
            btn_refresh_assets.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * combineJSON is what goes over the socket. The locally stored forwardJSON is rebuilt from the
     * plain message_body and json_object's id, name and others with status "0", so a text message
     * is stored in plain form while its encrypted form is sent.
     */
    private void sendMessage(String combineJSON, String timeStamp, String message_type, String message_body, CreateGroupObject createGroupObject, String messageID) {
        String message_id = "";
        String message_name = "";
        String message_others = "";
        try {
            // If these keys are missing, the fields stay empty and the message is still recorded
            // and sent.
            message_id = json_object.getString("id");
            message_name = json_object.getString("name");
            message_others = json_object.getString("others");
        } catch (JSONException e) {
            e.printStackTrace();

        }
        final String forwardJSON = createBodyMessage(message_body, message_type, "0", message_id, message_name, message_others, messageID, "");
        ChatroomActivityChat.getDateOfNewMessages(timeStamp);
        // The same message id is used in memory, in the chatroom table and on the socket, so all
        // three copies refer to one message.
        chatroomObject.add(new ChatroomObject(createGroupObject.contactID, createGroupObject.contactNumber, phoneNumberID, messageID, forwardJSON, message_type, timeStamp, "", "0"));
        dBChatroom.insertRecord(createGroupObject.contactID, createGroupObject.contactID, phoneNumberID, messageID, forwardJSON, message_type, timeStamp, "", "0");
        // Known users get their summary row replaced, including contactImage and the group key.
        // For any other id, only the stored message text is updated.
        if (dBContact.checkUser(createGroupObject.contactID)) {
            String encryption_key = dBChat.getGroupEncryptionKey(createGroupObject.contactID);
            dBChat.deleteRecord(createGroupObject.contactID);
            final String combineJSON2 = forwardJSON;
            dBChat.insertRecord(createGroupObject.contactID, createGroupObject.contactID, combineJSON2, message_type, createGroupObject.contactNumber, timeStamp, createGroupObject.contactImage, "1", encryption_key, privateFriends);
        } else {
            final String combineJSON2 = forwardJSON;
            dBChat.updateTableValue("message", combineJSON2, createGroupObject.contactID);
        }

        // Chat-screen refreshes are wrapped so a failure there is logged and does not stop the
        // socket send below.
        try {
            chatroomAdapter.notifyDataSetChanged();
            WebSocket.updateChatAndChatRoom();
            ChatroomActivityChat.makeChatroomListBottom();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        BaseActivityChat.cleanSystemGarbage();
        String group_private_type;
        String group_priavte = createGroupObject.contactID;
        group_priavte = group_priavte.substring(0, 6);
        // Uses the groupFriends and privateFriends values for the socket. The upload paths use the
        // literal field names "groups" and "friends" instead.
        if (group_priavte.equals("group_") && createGroupObject.contactID.length() > 30) {
            group_private_type = groupFriends;
        } else {
            group_private_type = privateFriends;
        }
        WebSocket.sendMessage(combineJSON, createGroupObject.contactID, messageID, message_type, group_private_type);
    }


    /**
     * Copies the picked image into the app's Image folder if no file of that name is there yet,
     * records the message locally and starts ImageSendAsyntask. Any exception stops the rest of
     * the method silently.
     */
    public void imageUpload(String message_body, final String contact_id, final String contact_Number, String message_comment) {
        try {
            // The bitmap compressed here at quality 70 is not what gets uploaded.
            // ImageSendAsyntask decodes the original path itself.
            Bitmap bitmaps = BaseActivity.compressImage(null, message_body);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmaps.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);


            // Copy failures, including a missing Image folder making createNewFile throw, are only
            // logged, and the send continues.
            try {
                File sourceFile = new File(message_body);
                String path = android.os.Environment.getExternalStorageDirectory().toString();
                File myDir = new File(path, BaseActivityChat.getActiveContext().getResources().getString(R.string.app_folder_name));
                File vichatAppDirectory3 = new File(myDir, "Image");
                File destinationFile = new File(vichatAppDirectory3, sourceFile.getName().toString());
                // A file with the same name already in the Image folder is kept, not overwritten.
                if (!destinationFile.exists()) {
                    destinationFile.createNewFile();
                    ViewImage.copyFile(new File(message_body), destinationFile);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            final String message_type = imageTypeDownload;
            final String timeStampp = timeUTC();
            String group_private = "";
            String group_priavte = contact_id;
            group_priavte = group_priavte.substring(0, 6);
            // Sets both the upload field name and pchatPrivate from the group test.
            if (group_priavte.equals("group_") && contact_id.length() > 30) {
                group_private = "groups";
                pchatPrivate = groupFriends;
            } else {
                group_private = "friends";
                pchatPrivate = privateFriends;
            }
            String messageIDD = generateUUID();
            String combineJSON = "";
            // A non-empty comment selects the media body that carries a caption. Both forms pass
            // replymessageID as the reply reference.
            if (!message_comment.equals("")) {
                combineJSON = createBodyMessageMedia("Share Image", message_type, "", "", "", message_body, messageIDD, message_comment, replymessageID);
            } else {
                combineJSON = createBodyMessage("Share Image", message_type, "", "", "", message_body, messageIDD, replymessageID);
            }
            ChatroomActivityChat.getDateOfNewMessages(timeStampp);
            chatroomObject.add(new ChatroomObject(contact_id, contact_Number, phoneNumberID, messageIDD, combineJSON, message_type, timeStampp, "", "0"));
            dBChatroom.insertRecord(contact_id, contact_id, phoneNumberID, messageIDD, combineJSON, message_type, timeStampp, "", "0");
            // The private-summary insert here passes an empty encryption key. The video and audio
            // paths fetch one first.
            if (dBContact.checkUser(contact_id)) {
                dBChat.deleteRecord(contact_id);
                final String combineJSON2 = combineJSON;
                dBChat.insertRecord(contact_id, contact_id, combineJSON2, message_type, contact_Number, timeStampp, "", "1", "", privateFriends);
            } else {
                final String combineJSON2 = combineJSON;
                dBChat.updateTableValue("message", combineJSON2, contact_id);
            }
            try {
                chatroomAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            BaseActivityChat.cleanSystemGarbage();
            String tag = urlUpload;
            JSONObject json = new JSONObject();
            // If building the recipient map throws JSONException, the upload is never started,
            // although the message is already recorded locally.
            try {
                json.put(contact_id, dBContact.getMemberKey(contact_id));
                // params: url, user id, password, message id, source path, recipient map, field
                // name, comment. Index 4 is decoded inside the task.
                ImageSendAsyntask imageSendAsyntask_obj = new ImageSendAsyntask();
                imageSendAsyntask_obj.execute(tag, userID, userPassword, messageIDD, message_body, json.toString(), group_private, message_comment);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows an alert titled with the app name. An empty result is replaced by a generic server
     * message. The single button only closes the dialog.
     */
    protected void failed(String result) {
        if (result.length() == 0 || result.equalsIgnoreCase("")) {
            result = "Something wrong with UChat server, please report this to the support team.";
        }
        new AlertDialog.Builder(getActiveContext()).setCancelable(false).setTitle(mActivity.getString(R.string.app_name)).setMessage(result).setPositiveButton("BACK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    /**
     * Shown by the image, video and document tasks when their response is null or empty.
     */
    protected void nointernetConnection() {
        new AlertDialog.Builder(getActiveContext()).setCancelable(false).setTitle(getString(R.string.app_name)).setMessage("Something wrong with internet connection.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

    /**
     * Keeps contacts and groups whose contactName contains the text, ignoring case. For example,
     * "ban" matches "Urban Team" and "BANK". A list whose main copy is empty is left untouched,
     * along with its adapter.
     */
    private void sortContactList(String contact_name) {
        //looping through the array and adding the matching items to the array.
        if (contactObjectMain.size() > 0) {
            // The Temp list is refilled from scratch each time, so the filter always runs over the
            // full Main list.
            contactObjectTemp.clear();
            for (int i = 0; i < contactObjectMain.size(); i++) {
                String valCompare = contactObjectMain.get(i).contactName;
                if (valCompare.toLowerCase().contains(contact_name.toLowerCase())) {
                    contactObjectTemp.add(contactObjectMain.get(i));
                }
            }
            forwardMessageAdapter.notifyAdapter(contactObjectTemp);
        }

        // Groups are filtered the same way and pushed to the group adapter.
        if (contactObjectGroupMain.size() > 0) {
            contactObjectGroupTemp.clear();
            for (int i = 0; i < contactObjectGroupMain.size(); i++) {
                String valCompare = contactObjectGroupMain.get(i).contactName;
                if (valCompare.toLowerCase().contains(contact_name.toLowerCase())) {
                    contactObjectGroupTemp.add(contactObjectGroupMain.get(i));
                }
            }
            forwardMessageAdapterGroup.notifyAdapter(contactObjectGroupTemp);
        }
    }

    /**
     * Reads a document of at most about 10 MB into fileBytes, records it locally and starts
     * DocumentSendAsyntask. Failures while reading or recording show "File could not be sent".
     */
    public void shareDocumentUpload(String message_body, String contact_id, String contact_Number) {
        try {
            // Takes the text after the last slash: "/sdcard/Docs/report.pdf" gives "report.pdf".
            // With no slash, lastIndexOf returns -1, so the whole string is used.
            String FileName = message_body.substring(message_body.lastIndexOf("/") + 1);
            File outPutFileUri = new File(message_body);
            outputFile = outPutFileUri.toString();
            // Whole mebibytes, with integer division. A 10.9 MB file counts as 10 and passes,
            // while 11,534,336 bytes counts as 11 and is rejected. A missing file has length 0,
            // passes here and then fails on opening.
            if ((int) (outPutFileUri.length() / (1024 * 1024)) > 10) {
                showToast(getApplicationContext(), "File is too big");
            } else {
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    FileInputStream fs = null;
                    // The read loop copies 1 KB at a time, and the finally closes the stream even
                    // when reading throws.
                    fs = new FileInputStream(new File(outputFile));
                    byte[] buffer = new byte[1024];
                    int len1 = 0;
                    try {
                        while (-1 != (len1 = fs.read(buffer))) {
                            bos.write(buffer, 0, len1);
                        }
                    } finally {
                        fs.close();
                    }
                    // Must be set before the task starts, because DocumentSendAsyntask posts this
                    // field.
                    fileBytes = bos.toByteArray();
                    Base64.encodeToString(fileBytes, Base64.NO_WRAP);
                    final String message_type = fileTypeDownload;
                    final String timeStampp = timeUTC();
                    String group_private = "";
                    String group_priavte = contact_id;
                    group_priavte = group_priavte.substring(0, 6);
                    // Same group test as elsewhere. pchatPrivate, set here, chooses the summary
                    // update below.
                    if (group_priavte.equals("group_") && contact_id.length() > 30) {
                        group_private = "groups";
                        pchatPrivate = groupFriends;
                    } else {
                        group_private = "friends";
                        pchatPrivate = privateFriends;
                    }
                    String messageIDD = generateUUID();
                    final String combineJSON = createBodyMessage("Share Document", message_type, "", "", FileName, message_body, messageIDD, replymessageID);
                    ChatroomActivityChat.getDateOfNewMessages(timeStampp);
                    ChatroomObject chatroomObject_object = new ChatroomObject(contact_id, contact_Number, phoneNumberID, messageIDD, combineJSON, message_type, timeStampp, "", "0");
                    chatroomObject.add(chatroomObject_object);
                    dBChatroom.insertRecord(contact_id, contact_id, phoneNumberID, messageIDD, combineJSON, message_type, timeStampp, "", "0");
                    // Private chats get their summary row deleted and inserted again. Groups get
                    // updateMessageBody with status "1" and the timestamp.
                    if (pchatPrivate.equals(privateFriends)) {
                        dBChat.deleteRecord(contact_id);
                        dBChat.insertRecord(contact_id, contact_id, combineJSON, message_type, contact_Number, timeStampp, "", "1", "", pchatPrivate);
                    } else {
                        dBChat.updateMessageBody(contact_id, combineJSON, "1", groupFriends, "", timeStampp);
                    }
                    try {
                        chatroomAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    cleanSystemGarbage();
                    WebSocket.updateChatAndChatRoom();
                    ChatroomActivityChat.makeChatroomListBottom();
                    String tag = urlUpload;
                    JSONObject json = new JSONObject();
                    try {
                        json.put(contact_id, dBContact.getMemberKey(contact_id));
                        DocumentSendAsyntask documentSendAsyntask_obj = new DocumentSendAsyntask();
                        // Passes FileName at index 7, which the task posts as the comment field.
                        // The file part itself comes from fileBytes, not from index 4.
                        documentSendAsyntask_obj.execute(tag, BaseActivityChat.userID, userPassword, messageIDD, fileBytes.toString(), json.toString(), group_private, FileName, replymessageID);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A missing file, a read error or a database error all end here with a toast,
                    // and nothing is uploaded.
                    showToast(getApplicationContext(), "File could not be sent");
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Reads the whole audio file into audioBytes, records the message locally under the given name
     * and starts AudioSendAsyntask. A missing file throws FileNotFoundException, which the outer
     * catch swallows, so nothing is recorded or sent.
     */
    public void shareAudioUpload(String message_body, String contact_id, String contact_Number, String name) {
        try {
            message_body.substring(message_body.lastIndexOf("/") + 1);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileInputStream fs = null;
            fs = new FileInputStream(new File(message_body));
            byte[] buffer = new byte[1024];
            int len1 = 0;
            try {
                while (-1 != (len1 = fs.read(buffer))) {
                    bos.write(buffer, 0, len1);
                }
            } finally {
                fs.close();
            }
            // Must be set before the task runs, because AudioSendAsyntask posts this field.
            audioBytes = bos.toByteArray();
            Base64.encodeToString(audioBytes, Base64.NO_WRAP);
            final String message_type = voiceTypeDownload;
            final String timeStampp = timeUTC();
            String group_private = "";
            String group_priavte = contact_id;
            group_priavte = group_priavte.substring(0, 6);
            if (group_priavte.equals("group_") && contact_id.length() > 30) {
                group_private = "groups";
                pchatPrivate = groupFriends;
            } else {
                group_private = "friends";
                pchatPrivate = privateFriends;
            }
            String messageIDD = generateUUID();
            // name is stored as the message's display name and later becomes the upload's comment.
            final String combineJSON = createBodyMessage("Shared Audio", message_type, "", "", name, message_body, messageIDD, "");
            ChatroomActivityChat.getDateOfNewMessages(timeStampp);
            ChatroomObject chatroomObject_object = new ChatroomObject(contact_id, contact_Number, phoneNumberID, messageIDD, combineJSON, message_type, timeStampp, "", "0");
            chatroomObject.add(chatroomObject_object);
            dBChatroom.insertRecord(contact_id, contact_id, phoneNumberID, messageIDD, combineJSON, message_type, timeStampp, "", "0");
            String encryption_key = dBChat.getGroupEncryptionKey(contact_id);
            // Same summary rule as uploadVideo: known users get a delete and re-insert with the
            // group key, others an update.
            if (dBContact.checkUser(contact_id)) {
                dBChat.deleteRecord(contact_id);
                final String combineJSON2 = combineJSON;
                dBChat.insertRecord(contact_id, contact_id, combineJSON2, message_type, contact_Number, timeStampp, "", "1", encryption_key, privateFriends);
            } else {
                final String combineJSON2 = combineJSON;
                dBChat.updateTableValue("message", combineJSON2, contact_id);
            }
            // Not wrapped in its own try, so a failure here skips the upload, unlike the image and
            // document paths.
            chatroomAdapter.notifyDataSetChanged();
            cleanSystemGarbage();
            String tag = urlUpload;
            WebSocket.updateChatAndChatRoom();
            JSONObject json = new JSONObject();
            try {
                json.put(contact_id, dBContact.getMemberKey(contact_id));
                AudioSendAsyntask audioSendAsyntask_obj = new AudioSendAsyntask();
                // Index 7 carries the display name, sent as the comment field.
                audioSendAsyntask_obj.execute(tag, BaseActivityChat.userID, userPassword, messageIDD, audioBytes.toString(), json.toString(), group_private, name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Posts one document as a multipart form with id, pw, msgID, comment, type, the recipient map
     * and the file named "document.pdf". Any exception is swallowed, so a failure shows up only as
     * a null or empty result.
     */
    private class DocumentSendAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays null when any step throws, which onPostExecute reports as a connection
            // problem.
            String result = null;
            try {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);

                // BROWSER_COMPATIBLE mode writes parts the way browsers submit multipart forms.
                MultipartEntity multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                JSONObject json = new JSONObject(params[5]);
                // The file part is always named "document.pdf", whatever the real file name. The
                // real name is posted in comment.
                ByteArrayBody bab1 = new ByteArrayBody(fileBytes, "document.pdf");
                multipart.addPart("id", new StringBody(params[1]));
                multipart.addPart("pw", new StringBody(params[2]));
                multipart.addPart("msgID", new StringBody(params[3]));
                multipart.addPart("comment", new StringBody(params[7]));
                multipart.addPart("type", new StringBody(fileTypeDownload));
                // The recipient map is posted under a field named "groups" or "friends", not under
                // a fixed key.
                multipart.addPart(params[6], new StringBody(json.toString()));
                multipart.addPart("file", bab1);
                httpPost.setEntity(multipart);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();
                InputStream inputStream = resEntity.getContent();
                result = RestClientChat.convertStreamToString(inputStream);
                inputStream.close();
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The chat room is refreshed before the response is checked, so it runs on failure
            // too.
            ChatroomActivityChat.refreshChatRoom();
            ChatroomActivityChat.makeChatroomListBottom();
            // Any non-empty response counts as success, and its contents are not parsed.
            if (result == null || result.length() == 0) {
                nointernetConnection();
            } else {
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Posts one audio file with id, pw, msgID, comment, type, the recipient map, the file named
     * "audio.mp3" and reply. The response goes into getResult instead of being returned.
     */
    private class AudioSendAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);

                MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                ByteArrayBody bab1 = new ByteArrayBody(audioBytes, "audio.mp3");
                JSONObject json = new JSONObject(params[5]);
                mpEntity.addPart("id", new StringBody(params[1]));
                mpEntity.addPart("pw", new StringBody(params[2]));
                mpEntity.addPart("msgID", new StringBody(params[3]));
                mpEntity.addPart("comment", new StringBody(params[7]));
                mpEntity.addPart("type", new StringBody(voiceTypeDownload));
                mpEntity.addPart(params[6], new StringBody(json.toString()));
                mpEntity.addPart("file", bab1);
                // Unlike the document upload, this form also carries the current replymessageID.
                mpEntity.addPart("reply", new StringBody(replymessageID));
                httpPost.setEntity(mpEntity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();
                InputStream inputStream = resEntity.getContent();
                // An exception before this point leaves getResult with whatever the last audio
                // upload stored.
                getResult = RestClientChat.convertStreamToString(inputStream);
                inputStream.close();
            } catch (Exception e) {
            }
            // Always returns null, so onPostExecute ignores its result and checks getResult.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty getResult shows nothing, so a failed audio upload passes silently.
            if (getResult != null && getResult.length() != 0) {
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Decodes the image from its path, re-encodes it and posts it with the same fields as the
     * audio upload, then checks blockedRecipients in the JSON response.
     */
    private class ImageSendAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Index 4 is the original file path handed over by imageUpload.
            String fileSource = params[4];

            Bitmap bm;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // ARGB_8888 decodes at full colour depth. An unreadable path returns null, and the
            // compress call, which is outside the try, then throws.
            bm = BitmapFactory.decodeFile(fileSource, options);

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = 2;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 90 JPEG bytes are what the server receives as "image.jpg".
            bm.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            byte[] byte_arr = stream.toByteArray();
            String result = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // The multipart form carries id, pw, msgID, comment, type, the recipient map, the
                // file and reply.
                ByteArrayBody bab1 = new ByteArrayBody(byte_arr, "image.jpg");
                JSONObject json = new JSONObject(params[5]);
                mpEntity.addPart("id", new StringBody(params[1]));
                mpEntity.addPart("pw", new StringBody(params[2]));
                mpEntity.addPart("msgID", new StringBody(params[3]));
                mpEntity.addPart("comment", new StringBody(params[7]));
                mpEntity.addPart("type", new StringBody(imageTypeDownload));
                mpEntity.addPart(params[6], new StringBody(json.toString()));
                mpEntity.addPart("file", bab1);
                mpEntity.addPart("reply", new StringBody(replymessageID));
                httpPost.setEntity(mpEntity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();
                InputStream inputStream = resEntity.getContent();
                result = RestClientChat.convertStreamToString(inputStream);
                inputStream.close();
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty response means the request failed or threw, and it is reported as an
            // internet problem.
            if (result == null || result.length() == 0) {
                nointernetConnection();
            } else {
                try {
                    // A response that is not JSON, or has no blockedRecipients key, throws here.
                    // The catch swallows it, so nothing is shown.
                    JSONObject obj = new JSONObject(result);
                    String error = obj.getString("blockedRecipients");
                    // Non-empty blockedRecipients refreshes the chat views. An empty value, as in
                    // {"blockedRecipients":""}, shows the "Connectivity Issue" dialog.
                    if (error.length() != 0) {
                        try {
                            WebSocket.updateChatAndChatRoom();
                            ChatroomActivityChat.makeChatroomListBottom();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        failed("Connectivity Issue");
                    }
                } catch (Exception e) {
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Runs uploadVideo on the main thread once the task completes; params are path, thumbnail,
     * contact id and number.
     */
    private class UploadVideoAsyntask extends AsyncTask<String, String, String> {
        private String[] videoParams;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Only stores the params. Each recipient gets its own task instance, so videoParams
            // keeps recipients apart.
            videoParams = params;
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Indices follow the done button's execute call: path, thumbnail, contact id and
            // contact number.
            File file = new File(videoParams[0]);
            String videoPathImage = videoParams[1];
            String contact_id = videoParams[2];
            String contact_number = videoParams[3];
            uploadVideo(file, videoPathImage, contact_id, contact_number);
        }
    }

    /**
     * Posts videoBytes as "video.mp4" with id, pw, msgID, type, the recipient map and reply, but
     * no comment field. The response is handled like the image upload's.
     */
    private class VideoSendAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                // Reads the field when the task runs, so it posts the bytes from the most recent
                // uploadVideo call.
                ByteArrayBody bab1 = new ByteArrayBody(videoBytes, "video.mp4");
                JSONObject json = new JSONObject(params[5]);
                mpEntity.addPart("id", new StringBody(params[1]));
                mpEntity.addPart("pw", new StringBody(params[2]));
                mpEntity.addPart("msgID", new StringBody(params[3]));
                mpEntity.addPart("type", new StringBody(videoTypeDownload));
                mpEntity.addPart(params[6], new StringBody(json.toString()));
                mpEntity.addPart("file", bab1);
                // replymessageID is read from the field when this task runs, not when the upload
                // was queued.
                mpEntity.addPart("reply", new StringBody(replymessageID));
                httpPost.setEntity(mpEntity);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();
                InputStream inputStream = resEntity.getContent();
                result = RestClientChat.convertStreamToString(inputStream);
                inputStream.close();
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty response comes from a failed or thrown request and shows the
            // internet-problem dialog.
            if (result == null || result.length() == 0) {
                nointernetConnection();
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Non-empty blockedRecipients refreshes the chat room. An empty value shows
                    // "Connectivity Issue". A missing key or a non-JSON body is swallowed without
                    // any message.
                    String error = obj.getString("blockedRecipients");
                    if (error.length() != 0) {
                        ChatroomActivityChat.refreshChatRoom();
                        ChatroomActivityChat.makeChatroomListBottom();
                    } else {
                        failed("Connectivity Issue");
                    }
                } catch (Exception e) {
                }
                super.onPostExecute(result);
            }
        }
    }
}
