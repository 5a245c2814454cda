/*
 * Previews a picked image or trims a picked video, then either hands the media to a forward screen
 * or sends it into the current chat. The launching intent supplies "WHO" (Image or Video) and
 * "PATH"; init shows the image or wires up the trimmer, and the trimmer hands the trimmed file to
 * getResult. When the inherited imageForwardSingle flag is "0", the media is wrapped in a JSON
 * descriptor and passed to ForwardMessageActivity. Otherwise imageUpload or uploadVideo writes the
 * message to the local chat tables, updates the shared chat room list and posts a multipart upload
 * through ImageSendAsyntask or VideoSendAsyntask. For a group broadcast this fans out into one
 * local record and one upload per member other than the current user.
 */
package com.pelneno.UChatPay.chat.activity.forward;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.ChatroomActivityChat;
import com.pelneno.UChatPay.chat.activity.ForwardMessageActivity;
import com.pelneno.UChatPay.chat.activity.WebSocket;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;
import com.pelneno.UChatPay.chat.customWidget.videocompressor.VideoCompress;
import com.pelneno.UChatPay.chat.customWidget.videotrimmer.K4LVideoTrimmer;
import com.pelneno.UChatPay.chat.customWidget.videotrimmer.interfaces.OnK4LVideoListener;
import com.pelneno.UChatPay.chat.customWidget.videotrimmer.interfaces.OnSaveCancelClickListener;
import com.pelneno.UChatPay.chat.customWidget.videotrimmer.interfaces.OnTrimVideoListener;
import com.pelneno.UChatPay.chat.others.RestClientChat;
import com.pelneno.UChatPay.chat.others.Util;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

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
 * The activity implements all three trimmer listener interfaces, so trim start, result, error and
 * save/cancel events come back to it; init registers it only when the media is not an image.
 */
@SuppressWarnings("ALL")
public class PhotoVideoRedirectActivity extends BaseActivityChat implements OnTrimVideoListener, OnK4LVideoListener, OnSaveCancelClickListener {

    /**
     * Looked up in onCreate but configured only on the video path in init; cancelAction destroys
     * it.
     */
    private K4LVideoTrimmer mVideoTrimmer;
    /**
     * Non-cancelable dialog shown from onTrimStarted and cancelled in getResult, onError and
     * cancelAction.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set by the compression callbacks in CompressVideoAsyntask; (endTime - startTime) / 1000
     * gives the whole seconds written to the log, e.g. 4500 ms becomes "Total: 4s".
     */
    private long startTime;
    private long endTime;
    /**
     * Only looked up in init; onBackPressed pauses it if it is still playing.
     */
    VideoView videoView;
    private ImageView img_back;
    private LinearLayout lin_forward;
    /**
     * Shown when a video is saved or forwarded, and dismissed by VideoSendAsyntask once the server
     * returns a non-empty response.
     */
    private ProgressDialog progressDialogVideo;
    /**
     * Shown for image sends and dismissed by ImageSendAsyntask.onPostExecute, or in onDestroy if
     * still visible.
     */
    private ProgressDialog progressDialogImage;
    /**
     * Descriptor passed to ForwardMessageActivity as the "path_data" extra; it is rebuilt from
     * scratch on each forward click and each trim result.
     */
    JSONObject jsonObject;
    /**
     * Whole video file read into memory by uploadVideo; every VideoSendAsyntask started after that
     * reads this shared field for its file part, so all group uploads send the same bytes.
     */
    byte[] videoBytes;
    private ProgressDialog accountDetailsProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photovideo_redirect);
        // Registers this instance so the later getActiveContext() calls in failed,
        // nointernetConnection, imageUpload and uploadVideo show dialogs on, or finish, this
        // activity.
        setActiveContext(this);

        mVideoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Please wait....");

        // init looks up views, so it must run after setContentView.
        init();
    }

    /**
     * Builds both upload dialogs and the click handlers, then chooses between the image preview
     * and the video trimmer from the "WHO" extra.
     */
    private void init() {
        img_back = findViewById(R.id.btn_back);
        lin_forward = findViewById(R.id.lin_forward);
        progressDialogImage = new ProgressDialog(this);
        progressDialogImage.setCancelable(false);
        progressDialogImage.setMessage(getResources().getString(R.string.uploading_wait));

        progressDialogVideo = new ProgressDialog(this);
        progressDialogVideo.setCancelable(false);
        progressDialogVideo.setMessage(getResources().getString(R.string.uploading_wait));


        // The forward button builds the media descriptor, then either forwards it or sends it to
        // the current chat, depending on imageForwardSingle.
        lin_forward.setOnClickListener(new View.OnClickListener() {
            private Bundle extras;

            @Override
            public void onClick(View view) {
                singleClickOnly(view);
                // Hiding the button right away keeps a second tap from starting another send while
                // this one runs.
                lin_forward.setVisibility(View.GONE);
                String path = "";
                String messageID = "";
                jsonObject = new JSONObject();
                try {
                    extras = getIntent().getExtras();
                    if (extras == null) {
                        path = null;
                    } else {
                        path = extras.getString("PATH");
                    }
                    // The body holds the raw "PATH" extra; with no extras it is stored as null.
                    jsonObject.put("body", path);

                    // The comparison ignores case, so "video" or "VIDEO" also take the video
                    // branch; any other value is treated as an image. The matching dialog is shown
                    // and the descriptor type is set.
                    if (extras.getString("WHO").equalsIgnoreCase("Video")) {
                        messageID = videoTypeDownload;
                        jsonObject.put("type", videoTypeDownload);
                        progressDialogVideo.show();
                    } else {
                        messageID = imageTypeDownload;
                        jsonObject.put("type", imageTypeDownload);
                        progressDialogImage.show();
                    }

                    // The remaining keys are filled with empty strings, so the descriptor always
                    // carries the same seven keys that getResult also writes.
                    jsonObject.put("status", "");
                    jsonObject.put("id", "");
                    jsonObject.put("name", "");
                    jsonObject.put("others", "");
                    jsonObject.put("messageID", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // With the flag at "0" nothing is uploaded here, so the dialog just shown is
                // dismissed before handing off to the forward screen and closing this one.
                if (imageForwardSingle.equals("0")) {
                    if (extras.getString("WHO").equalsIgnoreCase("Video")) {
                        progressDialogVideo.dismiss();
                    } else {
                        progressDialogImage.dismiss();
                    }
                    Intent intent = new Intent(PhotoVideoRedirectActivity.this, ForwardMessageActivity.class);
                    intent.putExtra("path_data", jsonObject.toString());
                    startActivity(intent);
                    finish();
                } else {
                    // Otherwise the media goes to the current chat pchatID, with the recipient's
                    // number read from the contact table.
                    if (messageID.equals(imageTypeDownload)) {
                        String receipentID = pchatID;
                        String appID = dBContact.getContactNumber(pchatID);
                        imageUpload(path, receipentID, appID);

                    } else if (messageID.equals(videoTypeDownload)) {
                        String receipentID = pchatID;
                        String number = dBContact.getContactNumber(pchatID);

                        // Builds a MINI_KIND thumbnail from the video file, JPEG quality 100,
                        // Base64 with DEFAULT flags (line breaks included).
                        Bitmap thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(new File(path).getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] imageBytes = stream.toByteArray();
                        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    }
                }
            }
        });

        //Getting Values
        ImageView imgShow = findViewById(R.id.imgShow);
        videoView = findViewById(R.id.vidShow);

        // The back button simply closes the screen without sending.
        img_back.setOnClickListener(v -> {
            singleClickOnly(v);
            finish();
        });

        // Only an exact "Image" (case ignored) shows the Glide preview; every other value hides
        // both buttons and leaves the trimmer's own save and cancel controls to drive the flow.
        if (getIntent().getStringExtra("WHO").equalsIgnoreCase("Image")) {
            imgShow.setVisibility(View.VISIBLE);
            Glide.with(this).load(getIntent().getStringExtra("PATH")).into(imgShow);
        } else {
            img_back.setVisibility(View.GONE);
            lin_forward.setVisibility(View.GONE);
            try {
                mVideoTrimmer.setVisibility(View.VISIBLE);
                if (mVideoTrimmer != null) {
                    // Limits the trim length to 60 in the trimmer's own unit, then routes trim
                    // results and save/cancel clicks back to this activity.
                    mVideoTrimmer.setMaxDuration(60);
                    mVideoTrimmer.setOnTrimVideoListener(this);
                    mVideoTrimmer.setOnK4LVideoListener(this);
                    mVideoTrimmer.setSaveCancelClickListener(this);
                    //Set Any Video Path as Uri
                    mVideoTrimmer.setVideoURI(Uri.parse(getIntent().getStringExtra("PATH")));
                    //Set Video Information Visibility
                    mVideoTrimmer.setVideoInformationVisibility(true);
                }
            } catch (Exception e) {
                // Any failure while setting up the trimmer is only printed, which leaves a screen
                // with both buttons hidden.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Pauses playback before the default back handling finishes the activity.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Closes a still-visible image dialog so it does not outlive its window when the activity
        // is destroyed mid-upload.
        if (progressDialogImage != null && progressDialogImage.isShowing()) {
            progressDialogImage.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Uploads one image as multipart form data. Params in order: 0 URL, 1 user id, 2 password, 3
     * message id, 4 local image path, 5 recipients JSON, 6 part name for the recipients ("friends"
     * or "groups"), 7 reply id.
     */
    private class ImageSendAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String messageIdUpload = params[0];
            // The image is read again from its path in the background, not taken from the bitmap
            // compressed in imageUpload.
            String imagePath = params[4];

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The file is decoded at full resolution in ARGB_8888.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = 2;

            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            // Re-encodes at JPEG quality 90, separate from the quality-70 copy made in
            // imageUpload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytestream);
            byte[] imageArr = bytestream.toByteArray();

            String serverResult = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(messageIdUpload);

                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                // Every upload uses the fixed part file name "image.jpg"; the msgID part carries
                // the per-message UUID.
                String fileName = "image.jpg";
                ByteArrayBody imgByte = new ByteArrayBody(imageArr, fileName);
                JSONObject jsonReceipent = new JSONObject(params[5]);
                StringBody userId = new StringBody(params[1]);
                StringBody userPW = new StringBody(params[2]);
                StringBody typeMsg = new StringBody(imageTypeDownload);
                StringBody msgID = new StringBody(params[3]);
                StringBody jsonSend = new StringBody(jsonReceipent.toString());
                StringBody reply = new StringBody(params[7]);

                reqEntity.addPart("id", userId);
                reqEntity.addPart("pw", userPW);
                reqEntity.addPart("msgID", msgID);
                reqEntity.addPart("type", typeMsg);
                // The recipients JSON goes under the part named by params[6], so the server
                // receives it as "friends" or "groups".
                reqEntity.addPart(params[6], jsonSend);
                reqEntity.addPart("file", imgByte);
                reqEntity.addPart("reply", reply);

                httpPost.setEntity(reqEntity);

                //Execute HTTP Request
                try {
                    // The server reply is read whole into a string for onPostExecute.
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity resEntity = response.getEntity();
                    InputStream is = resEntity.getContent();
                    // onPostExecute reads the returned value.
                    serverResult = RestClientChat.convertStreamToString(is);
                    is.close();
                } finally {
                    // Shutting down in finally releases the client's connections even when reading
                    // the reply throws.
                    httpClient.getConnectionManager().shutdown();
                }


            } catch (Exception e) {
                //Do Nothing
            }
            // Any failure above leaves serverResult null, which onPostExecute reports as a
            // connection problem.
            return serverResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null or empty reply skips parsing and shows the no-internet dialog.
            if (result != null && result.length() != 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The reply must be a JSON object with a "blockedRecipients" string; if it is
                    // missing, getString throws and the catch below only closes the dialog.
                    String blockedRecipients = jsonObject.getString("blockedRecipients");

                    // A non-empty value counts as success: the chat room is refreshed, scrolled to
                    // the bottom and imageForwardSingle reset to "0". Both inner branches end in
                    // that same state. An empty value shows "Connectivity Issue".
                    if (blockedRecipients.length() != 0) {

                        if (!imageForwardSingle.equalsIgnoreCase("0")) {
                            ChatroomActivityChat.refreshChatRoom();
                            ChatroomActivityChat.makeChatroomListBottom();
                            imageForwardSingle = "0";
                        } else {
                            imageForwardSingle = "0";
                            ChatroomActivityChat.refreshChatRoom();
                            ChatroomActivityChat.makeChatroomListBottom();

                        }
                        progressDialogImage.dismiss();
                    } else {
                        progressDialogImage.dismiss();
                        failed("Connectivity Issue");
                    }
                } catch (Exception e) {
                    progressDialogImage.dismiss();
                }

                // Reached on every path through the try block, so the dialog is closed whatever
                // the reply held.
                progressDialogImage.dismiss();
                super.onPostExecute(result);
            } else {
                nointernetConnection();
            }


        }
    }

    /**
     * Sends an image to the current chat. It compresses the file, writes the local records,
     * refreshes the list and starts ImageSendAsyntask, or one task per member for a group
     * broadcast. After that it clears the reply id and finishes the active activity.
     */
    public void imageUpload(String path, String receipentID, String contactNumber) {
        try {
            Bitmap bitmap;
            // The compressed bitmap is re-encoded at JPEG quality 70 and Base64 without line
            // breaks; that string is embedded only in the per-member broadcast bodies.
            bitmap = BaseActivity.compressImage(null, path);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            byte[] imageBytes = baos.toByteArray();
            String encodedImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP);

            // Anything other than a group broadcast has a single recipient, pchatID.
            if (!pchatPrivate.equals(groupBroadcast)) {
                String messageType = imageTypeDownload;
                String timeS = timeUTC();
                // The generated UUID serves both as the local record's file name and as the msgID
                // sent to the server (params[3] of the task).
                String fileName = generateUUID();
                String imageMessageBody = createBodyMessage("Shared Image", messageType, "", "", "", path, fileName, replymessageID);
                ChatroomActivityChat.getDateOfNewMessages(timeS);
                // The status column is "0" here and "2" on the broadcast path; the same values go
                // into the in-memory list and the chatroom table so the two agree.
                ChatroomObject chatroomObject1 = new ChatroomObject(receipentID, contactNumber, phoneNumberID, fileName, imageMessageBody, messageType, timeS, "", "0");
                chatroomObject.add(chatroomObject1);
                dBChatroom.insertRecord(receipentID, receipentID, phoneNumberID, fileName, imageMessageBody, messageType, timeS, "", "0");


                String sharedKey = dBChat.getGroupEncryptionKey(receipentID);
                // When checkUser is true, the chat-list row is replaced by a delete and a fresh
                // insert carrying the shared key and "1"; otherwise only its message column is
                // overwritten.
                if (dBContact.checkUser(receipentID)) {
                    dBChat.deleteRecord(receipentID);
                    dBChat.insertRecord(receipentID, receipentID, imageMessageBody, messageType, contactNumber, timeS, "", "1", sharedKey, privateFriends);
                } else {
                    dBChat.updateTableValue("message", imageMessageBody, receipentID);
                }
                // UI refresh failures are printed and swallowed, so the upload still starts.
                try {
                    chatroomAdapter.notifyDataSetChanged();
                    WebSocket.updateChatAndChatRoom();
                    ChatroomActivityChat.makeChatroomListBottom();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cleanSystemGarbage();
                String urlLink = urlUpload;
                JSONObject jsonReceipent = new JSONObject();
                try {
                    // The recipients JSON maps the recipient id to a single key, e.g.
                    // {"<id>":"<key>"}. It uses the contact's member key with part "friends" when
                    // the chat's private key equals privateFriends, and the group encryption key
                    // with part "groups" otherwise.
                    if (dBChat.getMemberKey("private", receipentID).equals(privateFriends)) {
                        jsonReceipent.put(receipentID, dBContact.getMemberKey(receipentID));
                        new ImageSendAsyntask().execute(urlLink, userID, userPassword, fileName, path, jsonReceipent.toString(), "friends", replymessageID);
                    } else {
                        jsonReceipent.put(receipentID, dBChat.getGroupEncryptionKey(receipentID));
                        new ImageSendAsyntask().execute(urlLink, userID, userPassword, fileName, path, jsonReceipent.toString(), "groups", replymessageID);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                String messageType = imageTypeDownload;
                String timeStamp = timeUTC();
                String fileName = generateUUID();
                String imageMessageBody = createBodyMessage("Shared Image", messageType, "", "", "", path, fileName, replymessageID);
                ChatroomActivityChat.getDateOfNewMessages(timeStamp);
                ChatroomObject chatroomObject1 = new ChatroomObject(receipentID, contactNumber, phoneNumberID, fileName, imageMessageBody, messageType, timeStamp, "", "2");
                chatroomObject.add(chatroomObject1);
                dBChatroom.insertRecord(receipentID, receipentID, phoneNumberID, fileName, imageMessageBody, messageType, timeStamp, "", "2");

                // For a broadcast, only the broadcast's own chat-list summary is updated here,
                // with status "2".
                dBChat.updateMessageBody(pchatID, imageMessageBody, "2", groupBroadcast, "", timeStamp);

                // Member parsing strips braces, quotes and spaces, then splits on commas and
                // colons. For example {"a": "k1", "b": "k2"} becomes "a:k1,b:k2", giving member
                // ids "a" and "b".
                String members = dBChat.getGroupMember(pchatID).replace("{", "").replace("}", "").replace("\"", "");
                members = members.replace(" ", "");
                String[] getIndividualMember = members.split(",");

                String body = "Shared Image";
                for (int m = 0; getIndividualMember.length > m; m++) {
                    String[] getIndividualMemberProper = getIndividualMember[m].split(":");
                    // The sender is skipped, so each other member gets exactly one local row and
                    // one upload.
                    if (!getIndividualMemberProper[0].equals(userID)) {
                        String sharedKey = dBChat.getGroupEncryptionKey(getIndividualMemberProper[0]);
                        String fileNameGroup = generateUUID();
                        // Each member's body carries the Base64 image and its own UUID, so every
                        // upload has a distinct msgID.
                        body = createBodyMessage("Shared Image", messageType, "", encodedImage, "", path, fileNameGroup, replymessageID);

                        dBChatroom.insertRecord(getIndividualMemberProper[0], getIndividualMemberProper[0], phoneNumberID, fileNameGroup, body, messageType, timeStamp, "", "0");
                        String urlLink = urlUpload;
                        JSONObject jsonReceipent = new JSONObject();
                        try {
                            jsonReceipent.put(getIndividualMemberProper[0], dBContact.getMemberKey(getIndividualMemberProper[0]));
                            // Each member upload always uses the "friends" part and that member's
                            // contact key, even though the message comes from a broadcast.
                            new ImageSendAsyntask().execute(urlLink,
                                    userID, userPassword, fileNameGroup, path, jsonReceipent.toString(), "friends", replymessageID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The reply id is cleared so the next message is not sent as a reply; the uploads
            // already started keep running after the activity finishes.
            replymessageID = "";
            getActiveContext().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrimStarted() {
        // Blocks input while the trimmer writes the trimmed file.
        mProgressDialog.show();
    }

    @Override
    public void getResult(Uri uri) {
        mProgressDialog.cancel();
        File thumbnailsFile = new File(uri.getPath());

        // With the flag at "0", the trimmed file is forwarded. JSONObject serialises the File
        // value through its toString, which is its absolute path.
        if (imageForwardSingle.equals("0")) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("body", thumbnailsFile.getAbsoluteFile());
                jsonObject.put("type", videoTypeDownload);
                jsonObject.put("status", "");
                jsonObject.put("id", "");
                jsonObject.put("name", "");
                jsonObject.put("others", "");
                jsonObject.put("messageID", "");
                Intent intent = new Intent(PhotoVideoRedirectActivity.this, ForwardMessageActivity.class);
                intent.putExtra("path_data", jsonObject.toString());
                startActivity(intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Otherwise the trimmed file is sent to the current chat, with a MINI_KIND thumbnail
            // Base64-encoded as its preview.
            String receipentID = pchatID;
            String appID = dBContact.getContactNumber(pchatID);

            Bitmap thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(new File(thumbnailsFile.getAbsolutePath()).getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] imageBytes = stream.toByteArray();
            String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            File cacheDir;
            // Makes sure the app folder and its "Video" subfolder exist on external storage, and
            // names a "sent" + timeUTC() + ".mp4" file there.
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder_name));
            cacheDir.mkdir();
            File videoFile = new File(cacheDir, "Video");
            videoFile.mkdir();
            File f = new File(videoFile, "sent" + timeUTC() + ".mp4");
            String sendingPath = f.getAbsolutePath();
            // The upload runs off the UI thread with the trimmed file itself; params are path,
            // thumbnail, recipient, number and reply id, in that order.
            new UploadVideoAsyntask().execute(uri.getPath(), encodedImage, receipentID, appID, replymessageID);
        }
    }

    @Override
    public void cancelAction() {
        // Closes the progress dialog, releases the trimmer and leaves without sending.
        mProgressDialog.cancel();
        mVideoTrimmer.destroy();
        finish();
    }

    @Override
    public void onError(String message) {
        // The error is only logged; the screen stays open for another attempt.
        showLOG(message);
        mProgressDialog.cancel();
    }

    @Override
    public void onVideoPrepared() {
    }

    @Override
    public void onSaveClicked() {
        try {
            // Shows the upload dialog as soon as save is pressed; VideoSendAsyntask closes it
            // later.
            progressDialogVideo.show();
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelClicked() {

    }

    /**
     * Runs uploadVideo on a background thread. Params: 0 video path, 1 thumbnail Base64, 2
     * recipient id, 3 number, 4 reply id.
     */
    private class UploadVideoAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            File videoPath = new File(params[0]);
            String encodedImage = params[1];
            String receipentID = params[2];
            String appID = params[3];
            // This local reply id hides the inherited field of the same name inside this method.
            String replymessageID = params[4];

            uploadVideo(videoPath, encodedImage, receipentID, appID, replymessageID);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            BaseActivityChat.showLOG("video test :: onPostExecute");
        }
    }

    /**
     * Compresses a video into a new "sent<time>.mp4" under the Video folder. On success it uploads
     * the compressed copy and deletes the source. Params: 0 source path, 1 thumbnail, 2 recipient,
     * 3 number.
     */
    private class CompressVideoAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String videoPath = params[0];
                String videoPathImage = params[1];
                String receipentID = params[2];
                String phoneNumberID = params[3];

                File cacheDir;
                cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_folder_name));
                cacheDir.mkdir();
                File videoFile = new File(cacheDir, "Video");
                videoFile.mkdir();
                File f = new File(videoFile, "sent" + BaseActivityChat.timeUTC() + ".mp4");
                String sendingPath = f.getAbsolutePath();

                // compressVideoHigh reports through the listener: onStart stamps startTime,
                // onSuccess uploads and logs timing, and onFail only logs.
                VideoCompress.compressVideoHigh(videoPath, f.getAbsolutePath(), new VideoCompress.CompressListener() {
                    @Override
                    public void onStart() {
                        startTime = System.currentTimeMillis();
                        Util.writeFile(PhotoVideoRedirectActivity.this, "Start at: " + new SimpleDateFormat("HH:mm:ss", getLocale()).format(new Date()) + "\n");
                    }

                    @Override
                    public void onSuccess() {

                        // The upload uses the compressed output file, not the source.
                        new UploadVideoAsyntask().execute(f.getAbsolutePath(), videoPathImage, receipentID, phoneNumberID);

                        endTime = System.currentTimeMillis();
                        Util.writeFile(PhotoVideoRedirectActivity.this, "End at: " + new SimpleDateFormat("HH:mm:ss", getLocale()).format(new Date()) + "\n");
                        Util.writeFile(PhotoVideoRedirectActivity.this, "Total: " + (endTime - startTime) / 1000 + "s\n");
                        Util.writeFile(PhotoVideoRedirectActivity.this);
                        // Resets the flag so the next media pick defaults to the forward path.
                        imageForwardSingle = "0";
                        try {
                            File file = new File(videoPath);
                            // The source video is removed once the compressed copy exists; a
                            // failure to delete is ignored.
                            file.delete();

                        } catch (Exception e) {
                            //Do Nothing
                        }

                    }

                    @Override
                    public void onFail() {
                        endTime = System.currentTimeMillis();
                        // On failure nothing is uploaded and the source file is kept.
                        Util.writeFile(PhotoVideoRedirectActivity.this, "Failed Compress!!!" + new SimpleDateFormat("HH:mm:ss", getLocale()).format(new Date()));
                    }

                    @Override
                    public void onProgress(float percent) {
                    }
                });

            } catch (Exception e) {
                try {
                    String resultError = e.getMessage();
                } catch (Exception ex) {
                    //Do Nothing
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Uploads a video as multipart form data. The params layout matches ImageSendAsyntask, but the
     * file bytes come from the videoBytes field and params[4] is not read.
     */
    private class VideoSendAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String serverResult = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);

                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);
                // Every upload uses the fixed part file name "video.mp4"; msgID (params[3]) tells
                // messages apart.
                String fileName = "video.mp4";
                ByteArrayBody imgByte = new ByteArrayBody(videoBytes, fileName);
                JSONObject jsonReceipent = new JSONObject(params[5]);
                StringBody userId = new StringBody(params[1]);
                StringBody userPW = new StringBody(params[2]);
                StringBody typeMsg = new StringBody(videoTypeDownload);
                StringBody msgID = new StringBody(params[3]);
                StringBody jsonSend = new StringBody(jsonReceipent.toString());
                StringBody reply = new StringBody(params[7]);

                reqEntity.addPart("id", userId);
                reqEntity.addPart("pw", userPW);
                reqEntity.addPart("msgID", msgID);
                reqEntity.addPart("type", typeMsg);
                // As with images, the recipients JSON goes under the "friends" or "groups" part.
                reqEntity.addPart(params[6], jsonSend);
                reqEntity.addPart("file", imgByte);
                reqEntity.addPart("reply", reply);

                httpPost.setEntity(reqEntity);

                //Execute HTTP Request
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();
                InputStream is = resEntity.getContent();
                serverResult = RestClientChat.convertStreamToString(is);
                is.close();
            } catch (Exception e) {

            }
            // Any exception leaves the result null, which onPostExecute reports as a connection
            // problem.
            return serverResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any non-empty reply counts as success and only closes the dialog; the reply body is
            // not parsed.
            if (result != null && result.length() != 0) {
                try {
                    progressDialogVideo.dismiss();
                } catch (Exception e) {
                    e.getMessage();
                }


                super.onPostExecute(result);
            } else {
                nointernetConnection();
            }
        }
    }

    /**
     * Shows a blocking alert with the given error, or a default server message when the error is
     * empty. The BACK button only closes the alert.
     */
    protected void failed(String error) {
        String textHeader = "";
        if (error.length() == 0 || error.equalsIgnoreCase("")) {
            textHeader = "Something wrong with Zapp server, please report this to the support team.";
            error = textHeader;
        }
        // No dialog is built while the active activity is finishing, since showing one on a
        // closing window fails.
        if (getActiveContext().isFinishing()) {
            return;
        }
        new AlertDialog.Builder(getActiveContext()).setCancelable(false).setTitle(getResources().getString(R.string.app_name))
                .setMessage(error).setPositiveButton("BACK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).show();
    }

    /**
     * Same alert pattern as failed, with a fixed connection message and an OK button.
     */
    protected void nointernetConnection() {
        if (getActiveContext().isFinishing()) {
            return;
        }
        new AlertDialog.Builder(getActiveContext()).setCancelable(false).setTitle(getResources().getString(R.string.app_name))
                .setMessage("Something wrong with internet connection.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).show();
    }

    /**
     * Picks the first entry of the configuration's locale list on Android N and later, and the
     * deprecated single locale before that. Used to format the compression log times.
     */
    private Locale getLocale() {
        Configuration config = getResources().getConfiguration();
        Locale sysLocale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sysLocale = getSystemLocale(config);
        } else {
            sysLocale = getSystemLocaleLegacy(config);
        }

        return sysLocale;
    }

    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config) {
        return config.locale;
    }

    public static Locale getSystemLocale(Configuration config) {
        return config.getLocales().get(0);
    }

    /**
     * Runs on the UploadVideoAsyntask thread. It loads the whole file into videoBytes, writes the
     * local records and starts VideoSendAsyntask, or one task per broadcast member. List changes
     * are posted to the UI thread.
     */
    public void uploadVideo(File thumbnails, String encodedImage, String receipentID, String appID, String replyID) {
        try {
            File thumbnailsFile = thumbnails;

            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(thumbnailsFile);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            try {
                // read returns up to 1024 bytes per call and -1 at the end; a 2500-byte file is
                // copied as 1024, 1024 and 452 bytes.
                for (int readNum; (readNum = fileInputStream.read(buf)) != -1; ) {
                    bos.write(buf, 0, readNum);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Must be set before any VideoSendAsyntask is started, because those tasks read this
            // field rather than a parameter.
            videoBytes = bos.toByteArray();
            String toSendVideo = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);

            if (!pchatPrivate.equals(groupBroadcast)) {
                String messageType = videoTypeDownload;

                String timeS = timeUTC();
                String fileName = generateUUID();
                String imageMessageBody;
                // If building the body throws, the plain text "Shared Video" is stored as the
                // message instead.
                try {
                    imageMessageBody = createBodyMessage("Shared Video", messageType, "", "", encodedImage, thumbnailsFile.getAbsolutePath(), fileName, replyID);
                } catch (Exception e) {
                    e.printStackTrace();
                    imageMessageBody = "Shared Video";
                }
                ChatroomActivityChat.getDateOfNewMessages(timeS);

                ChatroomObject chatroomObject1 = new ChatroomObject(receipentID, receipentID, phoneNumberID, fileName, imageMessageBody, messageType, timeS, "", "0");
                // The shared list is changed only on the UI thread, while the database insert
                // below runs here on the background thread.
                runOnUiThread(() -> chatroomObject.add(chatroomObject1));
                dBChatroom.insertRecord(receipentID, receipentID, phoneNumberID, fileName, imageMessageBody, messageType, timeS, "", "0");

                String sharedKey = dBChat.getGroupEncryptionKey(receipentID);

                if (dBContact.checkUser(receipentID)) {
                    dBChat.deleteRecord(receipentID);
                    // The chat-list row body has no thumbnail, unlike the chatroom row, which
                    // embeds encodedImage.
                    String body = createBodyMessage("Shared Video", messageType, "", "", "", thumbnailsFile.getAbsolutePath(), fileName, replyID);
                    dBChat.insertRecord(receipentID, receipentID, body, messageType, appID, timeS, "", "1", sharedKey, privateFriends);
                } else {
                    String body = createBodyMessage("Shared Video", messageType, "", "", "", thumbnailsFile.getAbsolutePath(), fileName, replyID);
                    dBChat.updateTableValue("message", body, receipentID);
                }


                String urlLink = urlUpload;
                JSONObject jsonReceipent = new JSONObject();
                try {

                    // The "friends" part is chosen only when the chat's private key is the literal
                    // "private"; any other value sends the group encryption key under "groups".
                    if (dBChat.getMemberKey("private", receipentID).equals("private")) {

                        jsonReceipent.put(receipentID, dBContact.getMemberKey(receipentID));
                        // params: URL, userID, password, messageID, unused, recipients JSON, recipient kind, reply ID
                        new VideoSendAsyntask().execute(urlLink, userID, userPassword, fileName, "", jsonReceipent.toString(), "friends", replyID);
                    } else {
                        jsonReceipent.put(receipentID, dBChat.getGroupEncryptionKey(receipentID));
                        new VideoSendAsyntask().execute(urlLink, userID, userPassword, fileName, "", jsonReceipent.toString(), "groups", replyID);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // The broadcast's own row is stored with status "2", and its chat-list summary is
                // updated without the thumbnail.
                String messageType = videoTypeDownload;
                String timeStamp = timeUTC();
                String fileName = generateUUID();
                String imageMessageBody = createBodyMessage("Shared Video", messageType, "", "", encodedImage, thumbnailsFile.getAbsolutePath(), fileName, replyID);
                ChatroomActivityChat.getDateOfNewMessages(timeStamp);

                ChatroomObject chatroomObject1 = new ChatroomObject(receipentID, receipentID, phoneNumberID, fileName, imageMessageBody, messageType, timeStamp, "", "2");
                runOnUiThread(() -> chatroomObject.add(chatroomObject1));
                dBChatroom.insertRecord(receipentID, receipentID, phoneNumberID, fileName, imageMessageBody, messageType, timeStamp, "", "2");

                String bodyGroup = createBodyMessage("Shared Video", messageType, "", "", "", thumbnailsFile.getAbsolutePath(), fileName, replyID);
                dBChat.updateMessageBody(pchatID, bodyGroup, "2", groupBroadcast, "", timeStamp);

                // Members are parsed the same way as in imageUpload, into id:key pairs with the
                // sender skipped.
                String members = dBChat.getGroupMember(pchatID).replace("{", "").replace("}", "").replace("\"", "");
                members = members.replace(" ", "");
                String[] getIndividualMember = members.split(",");

                String body = "Shared Video";
                for (int m = 0; getIndividualMember.length > m; m++) {
                    String[] getIndividualMemberProper = getIndividualMember[m].split(":");
                    if (!getIndividualMemberProper[0].equals(userID)) {
                        // Each member gets its own UUID, a chatroom row with status "0" and its
                        // own "friends" upload of the same videoBytes.
                        String fileNameGroup = generateUUID();
                        body = createBodyMessage("Shared Video", messageType, "", "", encodedImage, thumbnailsFile.getAbsolutePath(), fileNameGroup, replyID);

                        ChatroomActivityChat.getDateOfNewMessages(timeStamp);

                        dBChatroom.insertRecord(getIndividualMemberProper[0], getIndividualMemberProper[0], phoneNumberID, fileNameGroup, body, messageType, timeStamp, "", "0");

                        cleanSystemGarbage();

                        String urlLink = urlUpload;
                        JSONObject jsonReceipent = new JSONObject();
                        try {
                            jsonReceipent.put(getIndividualMemberProper[0], dBContact.getMemberKey(getIndividualMemberProper[0]));
                            new VideoSendAsyntask().execute(urlLink, userID, userPassword, fileNameGroup, "", jsonReceipent.toString(), "friends", replyID);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The activity is finished before the refresh; the refresh is posted to the UI thread
            // and notifies the shared adapter with the shared list.
            getActiveContext().finish();
            PhotoVideoRedirectActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseActivityChat.chatroomAdapter.notifyAdapter(BaseActivityChat.chatroomObject);
                    BaseActivityChat.chatroomAdapter.notifyDataSetChanged();
                    WebSocket.updateChatAndChatRoom();
                }
            });

            // Cleared after the sends have started so later messages are not treated as replies.
            replymessageID = "";
        } catch (Exception e) {
            // Exceptions are swallowed; the Throwable branch also catches Errors such as
            // OutOfMemoryError, which the Exception catch does not, and prints them.
            String resultError = e.getMessage();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
