package com.pelneno.UChatPay.chat.activity;

import android.animation.Animator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.ChatroomAdapterNew;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;
import com.pelneno.UChatPay.chat.adapter.StickerHeaderRecyclerAdapter;
import com.pelneno.UChatPay.chat.adapter.StickerRecyclerAdapter;
import com.pelneno.UChatPay.chat.customWidget.RecyclerItemTouchHelper;
import com.pelneno.UChatPay.chat.customWidget.videocompressor.VideoCompress;
import com.pelneno.UChatPay.chat.others.CroppingImage;
import com.pelneno.UChatPay.chat.others.Util;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.pelneno.UChatPay.upay.utility.Utility;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Chat room screen. It picks or records a video, compresses it, stores it locally and uploads it.
 * It also toggles the attachment panel with a circular reveal and shows online, typing and
 * last-seen status through static methods.
 */
public class ChatroomActivityChat extends BaseActivityChat implements Utility.GetCameraGalleryResponse, Utility.OnDeleteImageListener, StickerHeaderRecyclerAdapter.OnStickerHeaderClickListener, StickerRecyclerAdapter.OnStickerClickListener, ChatroomAdapterNew.OnChatroomAdapterChangeViewListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, ChatroomAdapterNew.OnChatroomReplyChangeViewListener, ChatroomAdapterNew.OnPlayBackListener, ChatroomAdapterNew.onAddContactListener, ChatroomAdapterNew.onBlockContactListener, ChatroomAdapterNew.onUnBlockContactListener {

    /**
     * These statics are shared by every instance and outlive it, so onDestroy resets them to their
     * starting values.
     */
    public static String chat_last_date = "";
    public static String fromActivity = "";
    static boolean isLastVisible = false;
    public static boolean first_time_load = false;
    /**
     * Static so that the static statusChanges methods can update it without an activity reference.
     */
    public static TextView txt_chatting_status;
    Animation alphaAnimation;
    /**
     * True while the attachment panel is hidden, so the next launchTwitter call opens it. False
     * while it is shown.
     */
    boolean flag = true;
    private boolean isNetworkProviderEnabled;
    private boolean isGpsProviderEnabled;
    byte[] videoBytes;
    public ProgressDialog videoComplete;
    private long startTime;
    private long endTime;
    private LocationManager locationManager;
    private BroadcastReceiver broadcastReceiver;
    float pixelDensity;
    private ImageView imgattachment_upay;
    public PrefManager prefManager;
    private LinearLayout attachmentImage, attachmentDocument, attachmentLocation, attachmentContact;
    private FrameLayout attachmentLayout;
    private RelativeLayout attachmentUpay;
    private boolean captureVideoFlag = false;

    /**
     * Offers the image croppers and video capture. Only the indices of the three entries in option
     * can arrive in onClick.
     */
    private void showVideoChooserDialog() {
        String option[] = {"Gallery Image", "Camera Image", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Use from gallery
                    useCamera = false;
                    useGallery = true;
                    // picturePath is cleared before each new pick.
                    picturePath = "";
                    Intent intent = new Intent(ChatroomActivityChat.this, CroppingImage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (which == 1) {
                    // Use from camera
                    useCamera = true;
                    useGallery = false;
                    picturePath = "";
                    Intent intent = new Intent(ChatroomActivityChat.this, CroppingImage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (which == 2) {
                    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // mkdir creates only one level, so each folder is made parent first. A false
                    // return for an existing folder is ignored.
                    final String dir = Environment.getExternalStorageDirectory().toString();
                    File newdir = new File(dir, getResources().getString(R.string.app_folder_name));
                    newdir.mkdir();
                    newdir = new File(newdir, "Video");
                    newdir.mkdir();
                    newdir = new File(newdir, "capture");
                    newdir.mkdir();

                    // VideoPath stays set so the request-code-1 result can read this recording and
                    // uploadVideo can delete it.
                    VideoPath = new File(newdir, "sent" + timeUTC() + ".mp4");
                    takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(VideoPath));

                    // Request code 1 means a camera recording and 2 means a gallery pick.
                    // onActivityResult branches on these values.
                    startActivityForResult(takeVideoIntent, 1);
                } else if (which == 3) {
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("video/*");
                    startActivityForResult(intent, 2);
                } else if (which == 4) {
                    picturePath = "";
                }
            }
        });
        builder.show();
    }

    /**
     * Code 22 is handled whatever the result code, because provider state is read again from
     * LocationManager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 22) {
            Log.d("locationdebug", "REQUEST_GPS_SETTINGS");
            isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Either provider is enough. Sending is refused only when both are off.
            if (!isGpsProviderEnabled && !isNetworkProviderEnabled) {
                Log.d("locationdebug", "coarse location not enabled");
                Toast.makeText(this, "GPS setting not enabled", Toast.LENGTH_SHORT).show();
            } else {
                sendLocation();
            }
        } else {
            // Cancelled or failed video results are ignored.
            if (resultCode == RESULT_OK) {
                if (requestCode == 1) {
                    // Tells uploadVideo to delete the raw recording once its bytes are read.
                    captureVideoFlag = true;
                    try {
                        // The thumbnail becomes a quality-100 JPEG in base64. It is passed as the
                        // second argument and reaches uploadVideo as filepathofImage. A null
                        // thumbnail throws in compress, and the catch drops the video.
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(VideoPath.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        String encoded = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
                        selectedVideoCompress(VideoPath.getAbsolutePath(), encoded);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == 2) {
                    // The content URI is turned into a file path through the DATA column of the
                    // first row.
                    Uri uri = data.getData();
                    String[] filePath = {MediaStore.Video.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, filePath, null, null, null);
                    cursor.moveToFirst();
                    String photoPath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                    cursor.close();
                    try {
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(photoPath, MediaStore.Video.Thumbnails.MINI_KIND);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        String encoded = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
                        selectedVideoCompress(photoPath, encoded);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        samePageNotification = true;
        // Cancelled on pause so the blocking dialog is not left showing once the activity goes to
        // the background.
        if (videoComplete != null) {
            if (videoComplete.isShowing()) {
                videoComplete.cancel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        registerInterest(false);
        if (videoComplete != null) {
            if (videoComplete.isShowing()) {
                videoComplete.cancel();
            }
        }
        // Cleared so the next chat room opened starts without this one's date and load flags.
        chat_last_date = "";
        first_time_load = false;
        isLastVisible = false;
        fromActivity = "";
    }

    /**
     * selectedPath is the source video and path is the base64 thumbnail. The dialog cannot be
     * dismissed by the user. uploadVideo dismisses it, and onPause or onDestroy cancel it.
     */
    public void selectedVideoCompress(final String selectedPath, final String path) {
        try {
            videoComplete = new ProgressDialog(getActiveContext());
            videoComplete.setTitle("Loading");
            videoComplete.setMessage("Please wait..");
            videoComplete.setCancelable(false);
            videoComplete.setCanceledOnTouchOutside(false);
            videoComplete.show();

            final String dir = Environment.getExternalStorageDirectory().toString();
            File newdir = new File(dir, getResources().getString(R.string.app_folder_name));
            newdir.mkdir();
            newdir = new File(newdir, "Video");
            newdir.mkdir();

            // The compressed copy goes into Video, apart from the raw recordings in Video/capture.
            final File dest = new File(newdir, "sent" + timeUTC() + ".mp4");
            VideoCompress.compressVideoHigh(selectedPath, dest.getAbsolutePath(), new VideoCompress.CompressListener() {
                @Override
                public void onStart() {
                    startTime = System.currentTimeMillis();
                    Util.writeFile(ChatroomActivityChat.this, "Start at: " + new SimpleDateFormat("HH:mm:ss", getLocale()).format(new Date()) + "\n");
                }

                @Override
                public void onSuccess() {
                    endTime = System.currentTimeMillis();
                    Util.writeFile(ChatroomActivityChat.this, "End at: " + new SimpleDateFormat("HH:mm:ss", getLocale()).format(new Date()) + "\n");
                    // Integer division gives whole seconds, so 12500 ms is logged as "Total: 12s".
                    Util.writeFile(ChatroomActivityChat.this, "Total: " + (endTime - startTime) / 1000 + "s" + "\n");
                    Util.writeFile(ChatroomActivityChat.this);
                    uploadVideo(dest, path);
                }

                @Override
                public void onFail() {
                    endTime = System.currentTimeMillis();
                    Util.writeFile(ChatroomActivityChat.this, "Failed Compress!!!" + new SimpleDateFormat("HH:mm:ss", getLocale()).format(new Date()));
                }

                @Override
                public void onProgress(float percent) {
                }
            });
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Reads the whole compressed file into memory, base64-encodes it, and records the message
     * locally before the upload starts.
     */
    public void uploadVideo(File file, String filepathofImage) {
        try {

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file.getAbsoluteFile());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Reads in 1 KB chunks until read returns -1 at end of file.
            byte[] buf = new byte[1024];
            try {
                for (int readNum; (readNum = fis.read(buf)) != -1; ) {
                    bos.write(buf, 0, readNum);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            videoBytes = bos.toByteArray();

            // Base64 grows the data by about 4/3, so a 3 MB video becomes about 4 MB of text.
            // DEFAULT also adds line breaks.
            String base64Video = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);

            // Only camera recordings are deleted. A gallery source file is left in place.
            if (captureVideoFlag == true) {
                File file1 = new File(VideoPath.getAbsolutePath());
                file1.delete();
                captureVideoFlag = false;
            }
            // Cleared after every upload so a later capture starts from a fresh path.
            VideoPath = null;
            String videoType = videoTypeDownload;
            String date = timeUTC_store_considering_time_diff();
            // The same msgUId goes into the local list, the database row and the upload request.
            String msgUId = generateUUID();
            String jSonArrayMessage;

            jSonArrayMessage = createBodyMessage("Share Video", videoType, "", base64Video, filepathofImage, file.getAbsolutePath(), msgUId, "");


            getDateOfNewMessages(date);

            // The message is added to the in-memory list and the chatroom table with status "0".
            chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, msgUId, jSonArrayMessage, videoType, date, "", "0"));
            dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, msgUId, jSonArrayMessage, videoType, date, "", "0");

            String privateKey = dBChat.getGroupEncryptionKey(pchatID);

            // For a private chat the chat-list row is replaced as a whole. Other chats update only
            // its message column.
            if (pchatPrivate.equals(privateFriends)) {
                dBChat.deleteRecord(pchatID);
                dBChat.insertRecord(pchatID, pchatName, jSonArrayMessage, videoType, pchatNumber, date, pchatImage, "1", privateKey, pchatPrivate);
            } else {
                dBChat.updateTableValue("message", jSonArrayMessage, pchatID);
            }

            chatroomAdapter.notifyAdapter(chatroomObject);
            cleanSystemGarbage();
            // Dismissed once the local copy is saved. The network send runs afterwards in
            // VideoSendAsyntask.
            videoComplete.dismiss();
            String url = urlUpload;
            new VideoSendAsyntask().execute(url, userID, userPassword, msgUId, type, base64Video);
        } catch (Exception e) {
            e.getMessage();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * From API 24 the first entry of the locale list is used. Older releases read config.locale.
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

    public static Locale getSystemLocaleLegacy(Configuration config) {
        return config.locale;
    }

    public static Locale getSystemLocale(Configuration config) {
        return config.getLocales().get(0);
    }

    /**
     * Sets the transfer button for the current chat and then opens or closes the attachment panel.
     * Transfer is active only for a non-"Basic" account in a privateFriends chat.
     */
    public void launchTwitter(final View view) {
        if (!prefManager.getAccountType().equals("Basic") && pchatPrivate.equals(privateFriends)) {
            imgattachment_upay.setImageResource(R.drawable.transfer_active);

            imgattachment_upay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    singleClickOnly(view);
                    if (prefManager.getIsMalaysian()) {
                        if (!intenetConnectionOn) {
                            showToast(getActiveContext(), intenetConnectionString);
                        } else {
                            gotoUpayActivityFromChatroom();
                        }
                    } else {
                        Toast.makeText(view.getContext(), "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            imgattachment_upay.setImageResource(R.drawable.transfer_inactive);
            imgattachment_upay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (prefManager.getIsMalaysian()) {
                        if (!intenetConnectionOn) {
                            showToast(getActiveContext(), intenetConnectionString);
                        } else {
                            if (!pchatPrivate.equals(privateFriends)) {
                                Toast.makeText(ChatroomActivityChat.this, "You not allowed transfer money in group", Toast.LENGTH_LONG).show();
                            } else {
                                Utility.Companion.getInstance().ShowUpgradeMsgDialog(ChatroomActivityChat.this);
                            }
                        }
                    } else {
                        Toast.makeText(view.getContext(), "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        int cx = attachmentLayout.getRight();
        int cy = attachmentLayout.getTop();

        // 16 dp plus 28 dp in pixels. At density 3.0 the reveal centre sits 132 px left of the
        // panel's right edge, on its top edge.
        float dpSize = 16 * (pixelDensity) + 28 * pixelDensity;
        cx = (int) (cx - dpSize);
        // The diagonal covers the whole panel from any centre inside it. A 300 by 400 panel gives
        // 500.
        int finalRadius = (int) Math.hypot(attachmentLayout.getWidth(), attachmentLayout.getHeight());
        if (flag) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator anim = ViewAnimationUtils.createCircularReveal(attachmentLayout, cx, cy, 0, finalRadius);
                anim.setDuration(700);
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Children are made visible when the reveal starts so they are drawn as
                        // the circle grows.
                        attachmentLayout.setVisibility(View.VISIBLE);
                        attachmentImage.setVisibility(View.VISIBLE);
                        attachmentUpay.setVisibility(View.VISIBLE);
                        attachmentContact.setVisibility(View.VISIBLE);
                        attachmentDocument.setVisibility(View.VISIBLE);
                        attachmentLocation.setVisibility(View.VISIBLE);
                        attachmentLayout.startAnimation(alphaAnimation);

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        imgattachment_upay.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotator));
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                anim.start();
                // Flipped right after start, not at the end, so a tap during the animation closes
                // the panel.
                flag = false;
            } else {
                attachmentLayout.setVisibility(View.VISIBLE);
                attachmentImage.setVisibility(View.VISIBLE);
                attachmentUpay.setVisibility(View.VISIBLE);
                attachmentContact.setVisibility(View.VISIBLE);
                attachmentDocument.setVisibility(View.VISIBLE);
                attachmentLocation.setVisibility(View.VISIBLE);
                attachmentLayout.startAnimation(alphaAnimation);
                flag = false;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // shrink the clipping circle from the full radius down to zero
                Animator anim = ViewAnimationUtils.createCircularReveal(attachmentLayout, cx, cy, finalRadius, 0);
                anim.setDuration(400);

                // hide the view when the animation is done
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Hidden only after the shrink ends. Hiding earlier would cut the
                        // animation off.
                        attachmentLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                // start the animation
                anim.start();

                flag = true;
            } else {
                // hide the attachment panel
                attachmentLayout.setVisibility(View.GONE);
                flag = true;
            }
        }
    }


    /**
     * Handles JSON carrying status, Sender and isPrivate. Group broadcasts are skipped. A missing
     * key or bad JSON throws, is swallowed, and leaves the status line unchanged.
     */
    public static void statusChanges(String status) {
        try {
            if (!pchatPrivate.equals(groupBroadcast)) {
                JSONObject statusObject = new JSONObject(status);
                String statusInt = statusObject.getString("status");
                String statusNumber = statusObject.getString("Sender");
                boolean isPvt = statusObject.getString("isPrivate").equals("true");
                if (isPvt) {
                    // In a private chat only the open partner's status counts. "1" and "3" show
                    // Online, "2" shows typing and "0" hides the line. Other values leave the text
                    // as it was.
                    if (statusNumber.equals(pchatID)) {
                        // Ends VISIBLE. The GONE step has no lasting effect.
                        txt_chatting_status.setVisibility(View.GONE);
                        txt_chatting_status.setVisibility(View.VISIBLE);
                        if (statusInt.equals("1")) {
                            txt_chatting_status.setText("Online");
                        } else if (statusInt.equals("2")) {
                            // The sender prefix is added only outside privateFriends. An unknown
                            // name falls back to the number plus " is ".
                            String sts = "";
                            if (!pchatPrivate.equals(privateFriends)) {
                                String name = dBContact.getCorrectNameOfUser(statusNumber);
                                if (name.equals("")) {
                                    sts = statusNumber + " is ";
                                } else {
                                    sts = name + " ";
                                }
                            }

                            txt_chatting_status.setText(sts + "typing");
                        } else if (statusInt.equals("3")) {
                            txt_chatting_status.setText("Online");
                        } else if (statusInt.equals("0")) {
                            txt_chatting_status.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Braces and quotes are stripped, then the string is split into "key:value"
                    // pairs. {"601":"a","602":"b"} gives "601:a" and "602:b", and each key is
                    // compared with the sender.
                    String all = dBChat.getGroupMember(pchatID);
                    all = all.replace("{", "");
                    all = all.replace("}", "");
                    all = all.replace("\"", "");
                    String a[] = all.split(",");

                    for (int i = 0; i < a.length; i++) {
                        String m[] = a[i].split(":");
                        if (m[0].equals(statusNumber)) {
                            if (statusInt.equals("2")) {
                                txt_chatting_status.setVisibility(View.VISIBLE);
                                String sts = "";
                                if (!pchatPrivate.equals(privateFriends)) {
                                    String name = dBContact.getCorrectNameOfUser(statusNumber);
                                    if (name.equals("")) {
                                        sts = statusNumber + " is ";
                                    } else {
                                        sts = name + " ";
                                    }
                                }
                                txt_chatting_status.setText(sts + "typing");
                            } else {
                                txt_chatting_status.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Presence update. "1" shows Online. "0" shows last seen, or hides the line when last_online
     * is empty. Other values make the line visible with its previous text.
     */
    public static void statusChanges1(String status) {
        try {
            if (!pchatPrivate.equals(groupBroadcast)) {
                JSONObject statusObject = new JSONObject(status);
                String statusInt = statusObject.getString("status");
                txt_chatting_status.setVisibility(View.VISIBLE);
                if (statusInt.equals("1")) {
                    txt_chatting_status.setText("Online");
                } else if (statusInt.equals("0")) {
                    String online = statusObject.getString("last_online");
                    String last_seens = timeDifference(online);

                    if (!online.equals("")) {
                        txt_chatting_status.setText("Last seen " + last_seens);
                    } else {
                        txt_chatting_status.setText("");
                        txt_chatting_status.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
