/*
 * Runs one conversation screen for a private chat, a group or a broadcast list, choosing the kind
 * from the intent extras and the shared pchat* fields it fills before building any view. Messages
 * live in the shared static chatroomObject list. refreshChatRoom rebuilds that list from the
 * chat-room table, adding date, unread and not-friend banner rows. Each send path appends a row,
 * writes the chat-room and chat-list tables, then hands the message to WebSocket or to an
 * AsyncTask multipart upload; broadcast sends repeat the store-and-send for each member parsed out
 * of the group's member string. Voice recording with a preview dialog, video compression, image
 * picking, sticker packs with tag search and on-demand downloads, swipe-to-reply and typing/online
 * status all hang off listeners set up in onCreate. onResume then fills and scrolls the list.
 */
package com.pelneno.UChatPay.chat.activity;
import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.Models.ResourceMasterModel;
import com.pelneno.UChatPay.chat.adapter.ChatroomAdapterNew;
import com.pelneno.UChatPay.chat.adapter.ChatroomObject;
import com.pelneno.UChatPay.chat.adapter.CustomListAdpter;
import com.pelneno.UChatPay.chat.adapter.StickerHeaderRecyclerAdapter;
import com.pelneno.UChatPay.chat.adapter.StickerRecyclerAdapter;
import com.pelneno.UChatPay.chat.customWidget.RecyclerItemTouchHelper;
import com.pelneno.UChatPay.chat.helper.RecyclerViewPositionHelper;
import com.pelneno.UChatPay.chat.activity.more.locationaddress.MyLocation;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.pelneno.UChatPay.upay.utility.Utility;
import com.tbruyelle.rxpermissions2.RxPermissions;
import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import org.json.JSONException;
import org.json.JSONObject;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import androidx.recyclerview.widget.GridLayoutManager;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelneno.UChatPay.chat.Models.ResourceDownloadModel;
import com.pelneno.UChatPay.chat.Models.ResourceElementModel;
import com.pelneno.UChatPay.chat.helper.MyDownloadIntentService;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import java.util.HashSet;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import androidx.core.app.ActivityCompat;
import com.pelneno.UChatPay.chat.activity.forward.WhatsappCameraActivity;
import com.pelneno.UChatPay.chat.fragment.ChatFragment;
import java.util.Timer;
import java.util.TimerTask;
import android.content.DialogInterface;
import android.location.Location;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import android.app.ActivityManager;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.Menu;
import android.widget.AdapterView;
import com.pelneno.UChatPay.chat.others.AlertMessage;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.widget.SeekBar;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import android.animation.Animator;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewAnimationUtils;
import com.pelneno.UChatPay.chat.customWidget.videocompressor.VideoCompress;
import com.pelneno.UChatPay.chat.others.CroppingImage;
import com.pelneno.UChatPay.chat.others.Util;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.Locale;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import android.graphics.BitmapFactory;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import java.text.ParseException;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;
import de.greenrobot.event.EventBus;
import android.os.AsyncTask;
import com.pelneno.UChatPay.chat.fcm.MessagePushNew;
import com.pelneno.UChatPay.chat.others.RestClientChat;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Iterator;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
public class ChatroomActivityChat extends BaseActivityChat implements Utility.GetCameraGalleryResponse, Utility.OnDeleteImageListener, StickerHeaderRecyclerAdapter.OnStickerHeaderClickListener, StickerRecyclerAdapter.OnStickerClickListener, ChatroomAdapterNew.OnChatroomAdapterChangeViewListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, ChatroomAdapterNew.OnChatroomReplyChangeViewListener, ChatroomAdapterNew.OnPlayBackListener, ChatroomAdapterNew.onAddContactListener, ChatroomAdapterNew.onUnBlockContactListener, ChatroomAdapterNew.onBlockContactListener {
    public static int REQUEST_TO_CAMERA = 1;
    /**
     * Request code for the camera permission asked by the video attachment item; a grant reaching
     * onRequestPermissionsResult opens showVideoChooserDialog, and a denial shows a toast.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    /**
     * Request code checked first in onRequestPermissionsResult: a denied first result, or a grant
     * while fine or coarse location is still missing, shows a toast and leaves the screen through
     * onBackPressed. The same request code also falls into the storage and audio check it shares
     * with REQUEST_PERMISSION_AUDIO.
     */
    private static final int REQUEST_PERMISSION = 20;
    /**
     * Request code for storage plus microphone permissions, used by the send-button touch,
     * voiceCallSender and videoCallSender. The result handler toasts only when write, read and
     * record are all still denied, and it does not resume the recording or call, so the user has
     * to press again.
     */
    private static final int REQUEST_PERMISSION_AUDIO = 21;
    /**
     * Request code of the system location-settings screen opened by checkGPSSetting;
     * onActivityResult re-reads both location providers and sends the location when either one is
     * now enabled.
     */
    private static final int REQUEST_GPS_SETTINGS = 22;
    private static final int DEFAULT_MIN_FLING_VELOCITY = 300;
    /**
     * first_time_load is set in onCreate and lets makeChatroomListBottom jump to the first unread
     * message once before clearing it; flagGotoListLocation is reset by refreshChatRoom and set
     * there when a private chat holds a received message with status "1".
     */
    public static boolean first_time_load = false, flagGotoListLocation = false;
    /**
     * Cursor over the chat-room rows of the open chat, held only while refreshChatRoom rebuilds
     * the list; that method closes it in its own finally block and again through databaseClose.
     */
    public static Cursor cCursor;
    /**
     * Text of the in-chat search box, trimmed; the et_search watcher writes it and re-notifies the
     * adapter after each change, and onCreate resets it to empty.
     */
    public static String str_chat_search_key = "";
    /**
     * Value of the "from" extra read by getIntentData. The value "newFriendsActivity" changes how
     * sendMessage inserts banners, whether refreshChatRoom adds a not-friend row for an empty
     * chat, what onBackPressed opens and whether checkFriendStatus shows the add/block bar;
     * onDestroy clears it.
     */
    public static String fromActivity = "";
    /**
     * "1" or "0" for whether the open chat's user is a friend. onResume first copies the
     * "isFriend" extra into it, and refreshChatRoom then overwrites it from the contact table, so
     * checkFriendStatus sees the table's answer.
     */
    public static String isFriend = "";
    /**
     * These views sit in static fields so the static helpers refreshChatRoom,
     * makeChatroomListBottom, statusChanges, statusChanges1 and updateChatroom can reach them
     * without an instance; they refer to whichever chat screen was created last.
     */
    public static RecyclerView rv_chatList;
    public static TextView txt_chatting_status;
    public static TextView centerTitle;
    public static RelativeLayout rlBasicContainer, rlMultiSelectRow;
    public static TextView tvSelectedCount;
    /**
     * "dd-MMM-yy" label of the last date separator added to the list. A separator row is added
     * only when a message's date differs from it; refreshChatRoom, onResume and onDestroy reset it
     * to empty so the next rebuild starts a fresh run of separators.
     */
    public static String chat_last_date = "";
    /**
     * Index in chatroomObject of the first received message still at status "1". Zero means none:
     * refreshChatRoom puts the encryption notice at index 0 before any message, so a real message
     * position is at least 1.
     */
    public static int first_unread_msg_pos = 0;
    /**
     * Received and sent message counts found by the last refreshChatRoom; they pick which
     * not-friend banner is shown, whether sendMessage treats a send as the first of a new chat,
     * and whether checkFriendStatus shows the add/block bar.
     */
    public static int leftMsg = 0;
    public static int rightMsg = 0;
    /**
     * True while the last row is on screen and this chat is the active context; the scroll
     * listener keeps it current and makeChatroomListBottom then follows new messages to the
     * bottom.
     */
    static boolean isLastVisible;
    /**
     * Bar shown when the group is gone or the user was removed; static so
     * getResponceUserAvilability can toggle it, and onCreate shows it straight away for a deleted
     * group.
     */
    private static RelativeLayout rlRemoveMessage;
    /**
     * Request code of the camera permission asked by videoCallSender before it starts a video
     * call.
     */
    final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Preferences handle built from the active context in onCreate; gotoUpayActivityFromChatroom
     * replaces it with a fresh instance before reading wallet state.
     */
    public PrefManager prefManager;
    /**
     * Fade started on the attachment panel each time launchTwitter opens it, with or without the
     * circular reveal.
     */
    Animation alphaAnimation;
    MyLocation myLocation;
    float pixelDensity;
    RelativeLayout iv_close_reply;
    RelativeLayout rl_reply_tab;
    ImageView iv_reply, iv_reply_image, iv_reply_background;
    CircleImageView profileIcon;
    ImageView profileIcon1;
    TextView txt_reply, txt_reply_from;
    /**
     * Raw bytes of the compressed video and of the recorded voice file. VideoSendAsyntask and both
     * audio tasks read these fields, not their parameters, so each must be set before its task is
     * executed.
     */
    byte[] videoBytes;
    byte[] audioBytes;
    /**
     * Blocking progress dialog shown from the start of video compression until uploadVideo has
     * stored the message; onPause and onDestroy cancel it if it is still showing.
     */
    public ProgressDialog videoComplete;
    /**
     * Handler and runnable of the recording timer started by recordVoice; doneVoice removes the
     * callback and nulls both so a later doneVoice call skips that step.
     */
    public Handler holdHandler;
    public Runnable holdRunnable;
    /**
     * Preview dialog built by doneVoice; its cancel and confirm buttons dismiss it, and it is
     * dismissed at once when the recording is under one second.
     */
    public AlertDialog recordAudioDialog;
    /**
     * Absolute path of the current voice recording; the preview player, the confirm path that
     * reads audioBytes and the cancel path that deletes the file all use it.
     */
    public String outputFile;
    public MediaRecorder mediaRecorder;
    public String mLatitude, mLongitude;
    /**
     * Response text of the most recent upload, shared by every upload task; each onPostExecute
     * reads it, so a failed request leaves the previous upload's text in place.
     */
    public String getResult;
    public ImageView iv_voice_call;
    public ImageView iv_video_call;
    public ImageView bg_chat;
    private ProgressDialog accountDetailsProgress;
    /**
     * Tick counter bumped on each run of the recording timer and reset to zero when a recording
     * starts.
     */
    public int showTime;
    public FrameLayout messageLayout;
    public ImageView ivBackBtn;
    public ImageView ivDeleteBtn;
    public ImageView ivForwardBtn;
    private FrameLayout attachmentLayout;
    private LinearLayout attachmentImage;
    private LinearLayout attachmentVideo;
    private ImageView imgattachment_upay;
    /**
     * Whether the GPS and network location providers were enabled at the last check;
     * checkGPSSetting and the REQUEST_GPS_SETTINGS result both refresh them.
     */
    private boolean isNetworkProviderEnabled;
    private boolean isGpsProviderEnabled;
    private String[] optionName;
    private Integer[] optionImage;
    /**
     * voiceMessage is true while the input is empty, making the send button a hold-to-record
     * control; unknownContact adds "Save Contact" to the options list; typingStatusFlag keeps
     * typing status to one message per burst; captureVideoFlag marks a camera capture whose raw
     * file uploadVideo deletes.
     */
    private boolean voiceMessage = true, unknownContact = false, newContact = false, typingStatusFlag = false, captureVideoFlag = false;
    private LocationManager locationManager;
    private int width;
    private Display display;
    private Point size;
    private ConstraintLayout clAddContact;
    private FrameLayout flAddBlock;
    private RelativeLayout attachmentUpay;
    private LinearLayout attachmentLocation;
    private LinearLayout attachmentDocument;
    private LinearLayout attachmentContact;
    private ImageView clickPlayback, clickPause;
    private TextView tv_date;
    private AlertDialog.Builder alertBuilder;
    private AlertDialog alertOption;
    private ProgressBar pb_sticker;
    private ListView listOption;
    private ArrayAdapter<String> ad;
    private CustomListAdpter customListAdpter;
    private ImageView cameraButton;
    private RelativeLayout cameraLayout;
    private ImageView sendButton;
    private Animation slide_down, slide_up;
    private FrameLayout flMessageRow;
    private EditText inputMessage, et_search, et_search_sticker;
    private ImageView smileyButton;
    private LinearLayout ll_emojiView, ll_search_sticker;
    private RecyclerView rv_sticker, rv_sticker_header, rv_sticker_search;
    private StickerHeaderRecyclerAdapter stickerHeaderRecyclerAdapter;
    private StickerRecyclerAdapter stickerRecyclerAdapter, stickerSearchRecyclerAdapter;
    private ImageView iv_search_sticker_close, iv_sticker_download, iv_sticker_search;
    private TextView tv_no_sticker_available;
    private RelativeLayout rl_search_tab;
    private FrameLayout headerHeader;
    private ImageView subIcon, iconleft, iconRight;
    private LayoutInflater inflater;
    private WindowManager.LayoutParams lp;
    private View layout;
    /**
     * Uptime in milliseconds when the current recording began; the timer subtracts it from the
     * current uptime to get the elapsed time.
     */
    private long startHTime = 0L;
    private Handler customHandler = new Handler();
    /**
     * Wall-clock start and end of a video compression, used for the "Total" seconds line written
     * by selectedVideoCompress.
     */
    private long endTime;
    private long startTime;
    /**
     * updatedTime is timeSwapBuff plus the elapsed recording time in milliseconds, refreshed by
     * each timer tick; doneVoice shows it as the recording length and startPlayProgressUpdater
     * counts down from it during preview playback.
     */
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    /**
     * Local broadcast action the onCreate receiver listens for; a matching intent carries the
     * server's friend-add response as JSON text under "dataFromServer".
     */
    public String GET_DATA_FROM_SERVER_ADD_FRIENDS = "getDataFromServerAddFriends";
    private BroadcastReceiver broadcastReceiver;
    private LinearLayout mainBackground;
    /**
     * True while the attachment panel is closed; launchTwitter opens the panel when it is true and
     * closes it otherwise, flipping it each time, and hideAttachment sets it back to true.
     */
    boolean flag = true;
    /**
     * One entry per sticker pack loaded from the database. The header adapter's positions, the
     * download button's tag and the index used by onStickerHeaderClick and onEvent all refer to
     * positions in this list.
     */
    private ArrayList<ResourceMasterModel> stickerMasterModels = new ArrayList<>();
    public boolean startRecording = false;
    /**
     * Handler that drives the preview dialog's progress updates; cancel and confirm call
     * removeCallbacksAndMessages(null) on it so no update runs against a released player.
     */
    private Handler mainHandler = new Handler();
    /**
     * Corner radius passed to the Picasso and Glide transforms for the reply-preview thumbnails.
     */
    private int radius_img_corners = 8;

    /**
     * Builds the screen in a fixed order: identify the chat from the intent, bind views and
     * listeners, create the adapter and swipe helpers, then style the header for transaction
     * history, broadcast, group or private chat. The message list is left empty here; onResume
     * fills it through refreshChatRoom and scrolls it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this screen as the active context before anything else, since PrefManager
        // below is built from it and the scroll listener and onEvent compare its class to decide
        // whether the chat screen is in front.
        BaseActivityChat.setActiveContext(this);
        setContentView(R.layout.chatroomactivity);
        prefManager = new PrefManager(BaseActivityChat.getActiveContext());
        // Clears any reply target so a reply started in another chat does not carry over into this
        // one.
        replymessageID = "";
        // Asks for phone state, storage and microphone together when the screen opens; if the
        // combined result is a denial the user is sent to the settings screen, but the chat still
        // opens.
        new RxPermissions(this)
                .request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .subscribe(granted -> {
                    if (!granted) {
                        goToSettings();

                    }
                });

        // When a friend-add response names the open chat, one not-friend banner row is removed:
        // index 0 is checked first for the sender or not-friend banner, otherwise the last row for
        // the receiver banner or the block banner. Only one row goes per broadcast, and JSON
        // errors are printed and ignored.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "getDataFromServerAddFriends":
                        if (intent.hasExtra("dataFromServer")) {
                            try {
                                JSONObject response = new JSONObject(intent.getStringExtra("dataFromServer"));
                                // A response without "username" yields an empty id, which does not
                                // match an open chat's id, so nothing is removed.
                                String tempUchatID = response.has("username") ? response.get("username").toString() : "";
                                if (tempUchatID.equals(pchatID)) {
                                    if (chatroomObject.size() > 0) {
                                        if (chatroomObject.get(0).chatType.equals(senderNotFriendType) || chatroomObject.get(0).chatType.equals(notFriendChatType)) {
                                            chatroomObject.remove(0);
                                            chatroomAdapter.notifyDataSetChanged();
                                        } else if (chatroomObject.get(chatroomObject.size() - 1).chatType.equals(receiverNotFriendReceiveType)) {
                                            chatroomObject.remove(chatroomObject.get(chatroomObject.size() - 1));
                                            chatroomAdapter.notifyDataSetChanged();
                                        } else if (chatroomObject.get(chatroomObject.size() - 1).chatType.equals(receiverNotFriendBlockType)) {
                                            chatroomObject.remove(chatroomObject.get(chatroomObject.size() - 1));
                                            chatroomAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;


                    default:
                        break;
                }
            }
        };
        // Registered for the single action above through LocalBroadcastManager, so only broadcasts
        // sent inside the app reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter(GET_DATA_FROM_SERVER_ADD_FRIENDS));


        // The chat id extra decides which setup path fills the shared pchat* fields that the rest
        // of onCreate reads.
        Intent intentGet = getIntent();
        String mTempUchatId = intentGet.getStringExtra(BaseActivityChat.uChatID_name);
        String friendType = intentGet.getStringExtra(BaseActivityChat.privateFriends);

        // Transaction history and any id containing "broadcast_" are loaded from the chat table
        // like groups, whatever the friend-type extra says.
        if (mTempUchatId.equals(TrasactionHistory) || mTempUchatId.contains("broadcast_")) {
            setGroupDataNew(mTempUchatId);
        } else {

            // Private contacts are looked up in the contact table, groups and deleted groups in
            // the chat table; with another friend type the pchat* fields keep their previous
            // values.
            if (friendType.equals(privateFriends)) {
                setPrivateDataNew(mTempUchatId);

            } else if (friendType.equals(BaseActivityChat.groupFriends) || friendType.equals(BaseActivityChat.groupFriendsDeleted)) {
                setGroupDataNew(mTempUchatId);
            }
        }
        // init must run first because headerSetup and clickListener attach listeners to views it
        // looks up; attachmentSetup only has to finish before any of those listeners fire.
        init();
        headerSetup();
        clickListener();
        // The shared list is emptied and the unread position reset before the adapter is built, so
        // rows from a previously open chat are not shown.
        chatroomObject.clear();
        first_unread_msg_pos = 0;
        first_time_load = true;
        // One-element arrays let the anonymous scroll listener below write these locals, which
        // Java requires to be effectively final.
        boolean[] isScrolling = new boolean[1];
        attachmentSetup();

        Handler[] h_start = {new Handler()};
        Handler[] h_stop = {new Handler()};

        // The adapter receives this activity for each of its callbacks: voice playback, reply
        // jump, playback reset, add contact, block and unblock.
        chatroomAdapter = new ChatroomAdapterNew(this, chatroomObject, this, this, this, this, this, this);

        LinearLayoutManager llayoutManager = new LinearLayoutManager(getApplicationContext());

        rv_chatList.setLayoutManager(llayoutManager);
        rv_chatList.setItemAnimator(new DefaultItemAnimator());
        // Divider between rows, built with the HORIZONTAL constant.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ChatroomActivityChat.this, LinearLayoutManager.HORIZONTAL);
        rv_chatList.addItemDecoration(dividerItemDecoration);
        rv_chatList.setAdapter(chatroomAdapter);

        // Swipe-to-reply is attached only for ordinary chats; transaction history and broadcast
        // lists get no swipe helpers.
        if (!BaseActivityChat.pchatPrivate.equals(TrasactionHistory) && !BaseActivityChat.pchatPrivate.equals(groupBroadcast)) {
            // The custom helper reports right swipes to this activity's onSwiped(viewHolder,
            // direction, position), which opens the reply preview.
            RecyclerItemTouchHelper itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.RIGHT, ChatroomActivityChat.this);
            new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(rv_chatList);
            // A second helper on the same list also accepts right swipes; it changes no data and
            // only redraws the list so the swiped row is drawn back in place.
            ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int position) {

                    chatroomAdapter.notifyDataSetChanged();
                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    // Redraws every row on each frame of a swipe so the swiped row does not stay
                    // displaced.
                    chatroomAdapter.notifyDataSetChanged();
                }
            };

            new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(rv_chatList);
        }

        // Floating date label above the list, kept in step with the first visible row by the
        // scroll listener.
        tv_date = findViewById(R.id.tv_date);
        slide_down = AnimationUtils.loadAnimation(this, R.anim.slide_down_transaction_history);
        slide_up = AnimationUtils.loadAnimation(this, R.anim.slide_up_transaction_history);

        rv_chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The helper supplies the adapter's item count and the first visible position that
                // the date label and the bottom check need.
                RecyclerViewPositionHelper rvHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = rvHelper.getItemCount();
                int firstVisibleItemCount = rvHelper.findFirstVisibleItemPosition();
                rvHelper.findLastVisibleItemPosition();

                // Any scroll marks the list as scrolling and drops the two handlers created in
                // onCreate.
                isScrolling[0] = true;

                h_stop[0] = null;
                h_start[0] = null;

                // The label is hidden at the top of the list, where index 0 is the encryption
                // notice, and when the first visible row at index 1 is the unread separator.
                if (firstVisibleItemCount < 1) {
                    tv_date.setVisibility(View.GONE);
                } else if (firstVisibleItemCount == 1 && chatroomObject.get(firstVisibleItemCount).chatType.equalsIgnoreCase(unreadTypeInChat)) {
                    tv_date.setVisibility(View.GONE);
                } else {
                    tv_date.setVisibility(View.VISIBLE);
                }
                // show the date header that belongs to the first visible message
                for (int i = firstVisibleItemCount; i > 0;--i) {
                    ChatroomObject mChatroomObject = chatroomObject.get(i);
                    if (mChatroomObject.chatType.equalsIgnoreCase(dateTypeInChat)) {
                        String chatDate = mChatroomObject.chatMessage;
                        tv_date.setText(chatDate);
                        break;
                    }
                }
                // Example: 30 rows in all, first visible row 24 and 6 child views gives 24 + 6 =
                // 30, so the last row counts as visible and new messages keep the list pinned to
                // the bottom.
                if ((firstVisibleItemCount + visibleItemCount) == totalItemCount && BaseActivityChat.getActiveContext().getClass().equals(ChatroomActivityChat.class)) {
                    isLastVisible = true;
                } else {
                    isLastVisible = false;
                }
            }

        });

        // Clears any search left from a previous chat so the adapter starts with the full list.
        str_chat_search_key = "";
        centerTitle.setVisibility(View.VISIBLE);

        // Transaction history is read-only: no call buttons, no status line, no message input and
        // no search icon, and opening it marks every row of the chat with status "2".
        if (BaseActivityChat.pchatID.equals(TrasactionHistory)) {
            profileIcon.setVisibility(View.INVISIBLE);
            profileIcon1.setVisibility(View.VISIBLE);
            centerTitle.setText(TrasactionHistoryName);
            centerTitle.setClickable(false);
            iv_voice_call.setVisibility(View.GONE);
            iv_video_call.setVisibility(View.GONE);
            txt_chatting_status.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
            iconRight.setVisibility(View.GONE);
            BaseActivityChat.dBChatroom.updateStatusALL(pchatID, "2");
        } else if (BaseActivityChat.pchatPrivate.equals(groupBroadcast)) {
            messageLayout.setVisibility(View.VISIBLE);
            centerTitle.setText(pchatName);
            profileIcon.setVisibility(View.VISIBLE);
            profileIcon1.setVisibility(View.GONE);
            iv_voice_call.setVisibility(View.GONE);
            iv_video_call.setVisibility(View.GONE);
            txt_chatting_status.setVisibility(View.GONE);

            try {
                Glide.with(getActiveContext()).load(R.drawable.ic_broadcast_chatroom).into(profileIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            messageLayout.setVisibility(View.VISIBLE);
            // Group chats: the title comes from the stored group name with line breaks removed, or
            // from pchatName when the stored name is empty.
            if (!pchatPrivate.equals(BaseActivityChat.privateFriends)) {
                String strGroupName = BaseActivityChat.dBChat.getGroupName(pchatID);
                String strGroupMemberName = BaseActivityChat.dBChat.getGroupMember(pchatID);

                if (strGroupName.equals("")) {
                    centerTitle.setText(pchatName);
                } else {
                    StringBuffer sbName = new StringBuffer(strGroupName);
                    String strName = sbName.toString();
                    strName = strName.replace("\n", "");
                    StringBuffer sb = new StringBuffer(strName);
                    centerTitle.setText(sb.toString());
                }
                // A stored group image is Base64 text; it is decoded to bytes for Glide, and a
                // decode error is printed while the default group icon stays.
                if (pchatImage.equals("")) {
                    Glide.with(BaseActivityChat.getActiveContext()).load(R.drawable.contactnewgroup).into(profileIcon);
                } else {
                    try {
                        byte[] decode = Base64.decode(pchatImage, Base64.DEFAULT);
                        Glide.with(BaseActivityChat.getActiveContext()).load(decode).placeholder(R.drawable.contactnewgroup).into(profileIcon);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                showLOG("BaseActivityChat.contactObjectGroup.size :: " + strGroupMemberName);
                // The member JSON is flattened into a word list. For example,
                // {"111":"admin","222":"member"} becomes 111,admin,222,member, and the loop below
                // drops the role words and keeps 111 and 222.
                String[] allGroupMemberName = strGroupMemberName.replace("{", "").replace("}", "").
                        replace("\"", "").
                        replace(":", ",").
                        replace(" ", "").split(",");
                List<String> items = new ArrayList<>();
                for (String member : allGroupMemberName) {
                    if (!member.equals("member") && !member.equals("admin") && !member.equals("creator")) {
                        showLOG("user name debug :: member :: " + member);
                        items.add(member);
                    }
                }

                // Each member gets a colour from the groupColorCode array for showing sender names
                // in the group.
                String[] groupColor = getResources().getStringArray(R.array.groupColorCode);
                List<String> GROUP_COLOR = Arrays.asList(groupColor);

                // give every group member a random name colour
                if (items.size() > 0) {
                    for (String member : items) {
                        Random random = new Random();
                        // nextInt(20) yields 0 to 19, so the colour array needs at least 20
                        // entries; two members can receive the same colour.
                        int randNum = random.nextInt(20);
                        showLOG("user name debug :: randNum :: " + randNum);
                        groupNameColorMap.put(member, GROUP_COLOR.get(randNum));
                    }
                } else {
                    showLOG("BaseActivityChat.contactObjectGroup.size :: " + BaseActivityChat.contactObjectGroup.size());
                }


            } else {
                // Private chats show the contact's Base64 avatar, or the default contact icon when
                // none is stored or the lookup throws.
                String image = "";
                try {
                    image = BaseActivityChat.dBContact.getImage(BaseActivityChat.pchatID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (image.equalsIgnoreCase("")) {
                    Glide.with(getActiveContext()).load(R.drawable.contactnew).into(profileIcon);
                } else {
                    try {
                        byte[] decode = Base64.decode(image, Base64.DEFAULT);
                        Glide.with(getActiveContext()).load(decode)
                                .placeholder(R.drawable.contactnew).into(profileIcon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //Getting Friend Member key from DB
                String memberkey = "";
                memberkey = BaseActivityChat.dBContact.getMemberKey(BaseActivityChat.pchatID);
                // With no member key stored for this friend, a friendEncryption request is sent to
                // the server for one.
                if (memberkey.equals("")) {
                    WebSocket.sendFriendModuleMessage("", BaseActivityChat.pchatID, BaseActivityChat.friendEncryption);
                }

                if (chatroomObject.size() > 0) {
                    String time = BaseActivityChat.convertDateTimeUTC(chatroomObject.get(chatroomObject.size() - 1).chatTime);
                    if (time.equals("")) {
                        txt_chatting_status.setVisibility(View.GONE);
                    } else {
                        txt_chatting_status.setVisibility(View.VISIBLE);
                    }
                }


                iv_voice_call.setVisibility(View.VISIBLE);
                iv_video_call.setVisibility(View.VISIBLE);
                // The call buttons, the status line and the contact's name in the title are shown
                // for private chats.
                txt_chatting_status.setVisibility(View.VISIBLE);
                centerTitle.setText(pchatName);
            }
        }

        // The keyboard is closed on entry, and for broadcast lists the money-transfer attachment
        // is hidden.
        hideSoftKeyboard();
        broadCastMessageLayeoutHide();
        // A deleted group opens with the removed-group bar already visible.
        if (friendType.equals(BaseActivityChat.groupFriendsDeleted)) {
            rlRemoveMessage.setVisibility(View.VISIBLE);
        }

        // For groups, members who are not friends are looked up on the server by id so their
        // details can be fetched.
        if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.groupFriends)) {
            String tempNonFriends = getNonFriendsUChatIDInGroup(pchatID);
            if (!tempNonFriends.equalsIgnoreCase(""))
                WebSocket.sendFriendModuleMessage("", tempNonFriends, BaseActivityChat.friendFindFromUchatID);
        }
        showLOG("--------- ## chatroom onCreate end --------");
    }






    private ImageView iv_close;

    /**
     * Hides the money-transfer attachment for broadcast lists. It runs in onCreate and after each
     * text send because launchTwitter shows the item again whenever the panel opens.
     */
    public void broadCastMessageLayeoutHide() {
        if (pchatPrivate.equals(groupBroadcast)) {
            attachmentUpay.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every view of the input bar, sticker panel, reply bar and header status, loads the
     * chat wallpaper and builds the sticker adapters from the database. Must run before
     * headerSetup, clickListener and attachmentSetup use those views.
     */
    public void init() {
        myLocation = new MyLocation();
        alphaAnimation = AnimationUtils.loadAnimation(ChatroomActivityChat.this, R.anim.alpha_anim);
        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        bg_chat = (ImageView) findViewById(R.id.bg_chat);
        // Loads the wallpaper path stored in preferences, with the bundled wallpaper as
        // placeholder and error image, cached on disk at high priority.
        try {
            RequestOptions requestOptions = new RequestOptions()
                    .fitCenter()
                    .placeholder(R.drawable.chatwallpapernineteen)
                    .error(R.drawable.chatwallpapernineteen)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH);

            // The path is split at each dot and the second piece is tested for "gif"; a path with
            // no dot makes imagepath[1] throw, which lands in the catch and shows the bundled
            // wallpaper on Lollipop and later.
            String[] imagepath = PrefManager.getChatWallpaperPath().split("\\.");

            if (imagepath[1].equals("gif")) {
                Glide.with(getActiveContext())
                        .load(PrefManager.getChatWallpaperPath())
                        .apply(requestOptions)
                        .error(R.drawable.chatwallpapernineteen)
                        .into(bg_chat);
            } else {
                Glide.with(getActiveContext())
                        .load(PrefManager.getChatWallpaperPath())
                        .apply(requestOptions)
                        .error(R.drawable.chatwallpapernineteen)
                        .into(bg_chat);
            }
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bg_chat.setImageDrawable(ChatroomActivityChat.this.getDrawable(R.drawable.chatwallpapernineteen));
            }
            e.getMessage();
        }

        rlMultiSelectRow = findViewById(R.id.rlmultiSelectRow);
        rlBasicContainer = findViewById(R.id.rl_basic_container);
        ivBackBtn = findViewById(R.id.ivBackBtn);
        ivForwardBtn = findViewById(R.id.ivForwardBtn);
        ivDeleteBtn = findViewById(R.id.ivDeleteBtn);
        tvSelectedCount = findViewById(R.id.tvSelectedCount);
        rv_chatList = findViewById(R.id.rv_chatList);
        smileyButton = this.findViewById(R.id.smileyButton);
        inputMessage = this.findViewById(R.id.inputMessage);
        sendButton = this.findViewById(R.id.sendButton);
        cameraButton = this.findViewById(R.id.cameraButton);
        ll_emojiView = (LinearLayout) this.findViewById(R.id.emojiView);
        cameraLayout = (RelativeLayout) this.findViewById(R.id.cameraLayout);
        rv_sticker_header = (RecyclerView) this.findViewById(R.id.rv_sticker_header);
        rv_sticker = (RecyclerView) this.findViewById(R.id.rv_sticker);
        rv_sticker_search = (RecyclerView) this.findViewById(R.id.rv_sticker_search);
        tv_no_sticker_available = (TextView) this.findViewById(R.id.tv_no_sticker_available);
        iv_sticker_download = (ImageView) this.findViewById(R.id.iv_sticker_download);
        pb_sticker = (ProgressBar) this.findViewById(R.id.pb_sticker);
        iv_sticker_search = (ImageView) this.findViewById(R.id.iv_sticker_search);
        et_search_sticker = (EditText) findViewById(R.id.et_search_sticker);
        iv_search_sticker_close = (ImageView) findViewById(R.id.iv_search_sticker_close);
        ll_search_sticker = (LinearLayout) findViewById(R.id.ll_search_sticker);
        // The sticker search icon swaps the pack grid for the search box and results; the close
        // icon swaps them back.
        iv_sticker_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStickerSearchPanel(true);
            }
        });
        iv_search_sticker_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStickerSearchPanel(false);
            }
        });
        // Live sticker search: each change of the query reloads the results from the tag index in
        // the database.
        et_search_sticker.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    // Look up stickers by tag for each distinct word of the query
                    String[] searchText = s.toString().trim().toLowerCase().split("\\s+");
                    // Duplicate words are dropped before querying, so "cat cat dog" runs two tag
                    // lookups instead of three.
                    HashSet<String> set = new HashSet<>(Arrays.asList(searchText));
                    searchText = set.toArray(new String[0]);
                    ArrayList<ResourceElementModel> stickerData = new ArrayList<>();
                    for (int i = 0; i < searchText.length; i++) {
                        if (searchText[i] != null) {
                            Cursor stickerCursor = dBChatroom.getStickersByTag(searchText[i]);
                            try {
                                // Results from each word are appended, so a sticker tagged with
                                // two of the query's words appears twice.
                                stickerData.addAll(getStickersFromCursor(stickerData, stickerCursor));
                            } finally {
                                stickerCursor.close();
                            }
                        }
                    }
                    // An empty result set clears the results row and shows the no-sticker label,
                    // as does a blank query.
                    if (stickerData.size() > 0) {
                        stickerSearchRecyclerAdapter.notifyAdapter(stickerData);
                        tv_no_sticker_available.setVisibility(View.GONE);
                    } else {
                        stickerSearchRecyclerAdapter.notifyAdapter(new ArrayList<ResourceElementModel>());
                        tv_no_sticker_available.setVisibility(View.VISIBLE);
                    }
                } else {
                    stickerSearchRecyclerAdapter.notifyAdapter(new ArrayList<ResourceElementModel>());
                    tv_no_sticker_available.setVisibility(View.VISIBLE);
                }
            }
        });
        // Downloads the pack selected in the header: the button's tag holds its index in
        // stickerMasterModels, and the service fetches restApi/userID/sticker/packId.zip. onEvent
        // later matches the finished download to the pack by that file name without its extension.
        iv_sticker_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = (int) v.getTag();
                    ResourceMasterModel stickerModel = stickerMasterModels.get(position);
                    // The download button is swapped for a spinner until onEvent reports the
                    // result.
                    iv_sticker_download.setVisibility(View.GONE);
                    pb_sticker.setVisibility(View.VISIBLE);
                    ResourceDownloadModel resourceDownloadModel = new ResourceDownloadModel(AppConfig.Companion.getRestApiAddress() + "/" + userID + "/sticker/" + stickerModel.getId() + ".zip", "sticker");
                    Intent intent = new Intent(getActiveContext(), MyDownloadIntentService.class);
                    intent.putExtra("resource_model", resourceDownloadModel);
                    getActiveContext().startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        imgattachment_upay = findViewById(R.id.imgattachment_upay);
        rlRemoveMessage = findViewById(R.id.rlRemoveMessage);
        messageLayout = findViewById(R.id.messageLayout);
        txt_chatting_status = findViewById(R.id.txt_chatting_status);
        iv_voice_call = findViewById(R.id.iv_voice_call);
        iv_video_call = findViewById(R.id.iv_video_call);
        subIcon = findViewById(R.id.subIcon);
        profileIcon = findViewById(R.id.profileIcon);
        profileIcon1 = findViewById(R.id.profileIcon1);

        // Call buttons and status start hidden; onCreate shows them again for private chats.
        iv_voice_call.setVisibility(View.GONE);
        iv_video_call.setVisibility(View.GONE);
        txt_chatting_status.setVisibility(View.GONE);
        txt_chatting_status.setSelected(true);
        smileyButton.setImageResource(R.drawable.new_chat_smile);
        subIcon.setImageResource(R.drawable.ic_chat_attachment_new);
        cameraButton.setImageResource(R.drawable.ic_chat_camera_new);
        // The send button starts as the record icon because the input starts empty.
        sendButton.setImageResource(R.drawable.new_chat_record);
        rl_search_tab = findViewById(R.id.rl_search_tab);
        et_search = findViewById(R.id.et_search);
        iv_close = findViewById(R.id.iv_close);
        // Packs are loaded before the adapters below, which read stickerMasterModels.
        manipulateStickersFromDB();

        // The first pack is shown by default; when it has no stickers yet, the download button
        // appears, tagged with index 0.
        if (stickerMasterModels.size() > 0) {
            rv_sticker_header.setLayoutManager(new LinearLayoutManager(ChatroomActivityChat.this, LinearLayoutManager.HORIZONTAL, false));
            stickerHeaderRecyclerAdapter = new StickerHeaderRecyclerAdapter(ChatroomActivityChat.this, stickerMasterModels);
            stickerHeaderRecyclerAdapter.callback = this;
            rv_sticker_header.setAdapter(stickerHeaderRecyclerAdapter);
            if (stickerMasterModels.get(0).getResourceElement().size() == 0) {
                iv_sticker_download.setVisibility(View.VISIBLE);
                iv_sticker_download.setTag(0);
            }
            stickerRecyclerAdapter = new StickerRecyclerAdapter(ChatroomActivityChat.this, stickerMasterModels.get(0).getResourceElement());
            stickerRecyclerAdapter.callback = this;
            // The sticker grid has four columns.
            rv_sticker.setLayoutManager(new GridLayoutManager(ChatroomActivityChat.this, 4));
            rv_sticker.setAdapter(stickerRecyclerAdapter);
        } else {
            tv_no_sticker_available.setVisibility(View.VISIBLE);
        }
        // The search results adapter starts empty and scrolls horizontally; the search watcher
        // fills it.
        stickerSearchRecyclerAdapter = new StickerRecyclerAdapter(ChatroomActivityChat.this, new ArrayList<ResourceElementModel>());
        stickerSearchRecyclerAdapter.callback = this;
        rv_sticker_search.setLayoutManager(new LinearLayoutManager(ChatroomActivityChat.this, LinearLayoutManager.HORIZONTAL, false));
        rv_sticker_search.setAdapter(stickerSearchRecyclerAdapter);

        rl_reply_tab = findViewById(R.id.rl_reply_tab);
        txt_reply_from = findViewById(R.id.txt_reply_from);
        txt_reply = findViewById(R.id.txt_reply);
        iv_reply_image = findViewById(R.id.iv_reply_image);
        iv_reply = findViewById(R.id.iv_reply);
        iv_close_reply = findViewById(R.id.iv_close_reply);
        iv_reply_background = findViewById(R.id.iv_reply_background);
        flAddBlock = findViewById(R.id.flAddBlock);
        clAddContact = findViewById(R.id.clAddContact);
    }



    /**
     * Sets up the click, touch and text-change listeners of the chat screen.
     */
    public void clickListener() {

        // Tapping the chat background closes the keyboard and the attachment panel.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                hideAttachment();
            }
        });

        // The removed-group bar leaves the screen and refreshes both chat lists so the group's
        // state shows there.
        rlRemoveMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                singleClickOnly(v);
                onBackPressed();
                ChatFragment.refreshChat();
                MainActivityChatNew.refreshChatMain();
            }
        });


        // Forwards the selected messages: the full stored message JSON of each selected item, not
        // its id, goes to ForwardMessageActivity under "messageBody" with type
        // messageTypeDownload.
        ivForwardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ArrayList<String> messageList = new ArrayList<>();

                for (int i = 0; i < chatroomAdapter.getSelectedItem().size(); i++) {

                    messageList.add(((ChatroomObject) chatroomAdapter.getSelectedItem().get(i)).chatMessage);

                    if (((ChatroomObject) chatroomAdapter.getSelectedItem().get(i)).chatMessage.equalsIgnoreCase(chatroomObject.get(i).chatMessageID)) {
                        chatroomObject.get(i).setSelect(false);
                    }

                }
                // The list is re-notified and the adapter's selection cleared before the forward
                // screen opens.
                chatroomAdapter.notifyAdapter(chatroomObject);

                chatroomAdapter.clearSelection();

                Intent multiImagesIntent = new Intent(ChatroomActivityChat.this, ForwardMessageActivity.class);
                multiImagesIntent.putStringArrayListExtra("messageBody", messageList);
                multiImagesIntent.putExtra("type", BaseActivityChat.messageTypeDownload);
                startActivity(multiImagesIntent);
            }
        });


        // Leaves multi-select mode: the selection is cleared, then updateChatroom receives the
        // remaining count, and a count of 0 brings back the basic header row.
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
                updateChatroom(chatroomAdapter.getSelectedItemCount());

            }
        });

        // Toggles between the sticker panel and the keyboard, closing the sticker search and the
        // attachment panel first.
        smileyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                showStickerSearchPanel(false);
                attachmentLayout.setVisibility(View.GONE);
                if (ll_emojiView.getVisibility() == View.GONE) {
                    ll_emojiView.setVisibility(View.VISIBLE);
                    smileyButton.setImageResource(R.drawable.keypad_icon);
                    // Making the input unfocusable keeps the keyboard from reopening over the
                    // sticker panel; the other branch and the input's click listener restore focus
                    // in touch mode.
                    inputMessage.setFocusable(false);
                } else {
                    inputMessage.setFocusableInTouchMode(true);
                    smileyButton.setImageResource(R.drawable.new_chat_smile);
                    ll_emojiView.setVisibility(View.GONE);
                    inputMessage.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputMessage, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // The add-contact bar sends the same add-friend request as the adapter's add button.
        clAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriendToUchatContact(pchatID);
            }
        });

        // Restores focusability that the sticker toggle removed, so the next tap opens the
        // keyboard.
        inputMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMessage.setFocusableInTouchMode(true);
                inputMessage.requestFocus();
            }
        });

        // Gaining focus closes the sticker and attachment panels and asks for the soft keyboard.
        inputMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    smileyButton.setImageResource(R.drawable.new_chat_smile);
                    ll_emojiView.setVisibility(View.GONE);
                    attachmentLayout.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputMessage, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // Drives the send button's mode and the typing status sent to the other side.
        inputMessage.addTextChangedListener(new TextWatcher() {

            // A Timer runs the stop-typing task 3 seconds after the last edit; a new Timer is made
            // on each edit because a cancelled Timer cannot schedule again.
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

                if (s.toString().toLowerCase().length() > 0) {
                    // Typing status goes out once per burst: the flag blocks repeats until the
                    // text is cleared or the timer fires. When the last-seen preference is "2",
                    // offlineStatus is sent instead of typing messages.
                    if (!typingStatusFlag) {
                        typingStatusFlag = true;
                        if (!prefManagerAllsetting.getLastSeen().equals("2")) {
                            typingStatus();
                        } else {
                            offlineStatus();
                        }
                    }
                    // Non-empty text turns the button into send, hides the camera and makes
                    // touches on it plain clicks.
                    sendButton.setImageResource(R.drawable.send_icon);
                    cameraLayout.setVisibility(View.GONE);
                    voiceMessage = false;
                } else {
                    if (typingStatusFlag) {
                        typingStatusFlag = false;
                        if (!prefManagerAllsetting.getLastSeen().equals("2")) {
                            stopTypingStatus();
                        } else {
                            offlineStatus();
                        }
                    }
                    // Empty text restores the record, attachment and camera icons and puts the
                    // button back into hold-to-record mode.
                    sendButton.setImageResource(R.drawable.new_chat_record);
                    subIcon.setImageResource(R.drawable.ic_chat_attachment_new);
                    cameraButton.setImageResource(R.drawable.ic_chat_camera_new);
                    cameraLayout.setVisibility(View.VISIBLE);
                    voiceMessage = true;
                }

                // Example: keystrokes at 0 s and 2 s leave one pending task due at 5 s; it runs on
                // the Timer's background thread, clears the flag and sends stop-typing, or offline
                // when last seen is "2".
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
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

        // Sends a text message when the input is not blank, the user is not blocked and the button
        // is in send mode.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!inputMessage.getText().toString().trim().equalsIgnoreCase("")) {

                    if (BaseActivityChat.checkUserBlockUnblock(pchatID, BaseActivityChat.getActiveContext(), pchatPrivate)) {

                        if (!voiceMessage) {
                            if (pchatPrivate.equals(privateFriends)) {
                                typingStatusFlag = false;
                            }
                            // Private chats encrypt for the friend and groups with the group key;
                            // the plaintext stays in the input until after sending because
                            // sendMessage and sendBroadCastMessage rebuild the stored body from
                            // it.
                            String encryptedMsg = (pchatPrivate.equals(privateFriends)) ? BaseActivityChat.encryptMessage(pchatID, inputMessage.getText().toString().trim()) :
                                    BaseActivityChat.encryptMessageForGroup(pchatID, inputMessage.getText().toString().trim());

                            // An empty ciphertext triggers a key request to the server; the send
                            // below still goes ahead.
                            if (encryptedMsg.length() == 0) {
                                WebSocket.sendFriendModuleMessage("", pchatID, friendEncryption);
                            }

                            // Time, id and body are made once and shared by the list row, the
                            // database rows and the socket message; the body also carries any
                            // reply target.
                            String cTime = BaseActivityChat.timeUTC_store_considering_time_diff();
                            String uuidKey = BaseActivityChat.generateUUID();
                            String mediaType = "0";
                            String bodyMessage = BaseActivityChat.createBodyMessage(encryptedMsg, mediaType, "0", "", "", "", uuidKey, replymessageID);
                            rl_reply_tab.setVisibility(View.GONE);
                            iv_reply_background.setVisibility(View.GONE);
                            if (!pchatPrivate.equals(groupBroadcast)) {
                                sendMessage(bodyMessage, cTime, mediaType, true, pchatPrivate, uuidKey);
                            } else {
                                sendBroadCastMessage(bodyMessage, cTime, mediaType, true, uuidKey);
                            }
                            // Clearing the input fires the text watcher, which turns the button
                            // back into record mode; the reply target is cleared after the send so
                            // it is included in this message only.
                            inputMessage.setText("");
                            replymessageID = "";
                        }
                    }
                    broadCastMessageLayeoutHide();
                }
            }
        });

        // Hold-to-record: pressing starts recordVoice and lifting calls doneVoice, but only in
        // voice mode, with a connection, an unblocked user and all three permissions.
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
                                // Missing permissions are requested with REQUEST_PERMISSION_AUDIO
                                // and this press is dropped.
                                ActivityCompat.requestPermissions(ChatroomActivityChat.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_AUDIO);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true in voice mode consumes the touch so no click fires; in text mode
                // it returns false, so the press reaches the onClick sender above.
                return voiceMessage;
            }
        });

        // Calls need a connection and an unblocked user; voiceCallSender and videoCallSender then
        // check permissions themselves.
        iv_voice_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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


        // The attachment icon toggles the panel through launchTwitter and closes the sticker panel
        // and keyboard.
        subIcon.setOnClickListener(new View.OnClickListener() {
            @Override
             public void onClick(View v) {


                if (BaseActivityChat.checkUserBlockUnblock(pchatID, BaseActivityChat.getActiveContext(), pchatPrivate)) {

                    singleClickOnly(v);
                    launchTwitter(v);
                    smileyButton.setImageResource(R.drawable.new_chat_smile);
                    ll_emojiView.setVisibility(View.GONE);
                    hideSoftKeyboard();
                }
            }
        });

        // Search within the chat: the trimmed text becomes str_chat_search_key and the adapter is
        // re-notified, with the close icon shown while text is present.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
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

        // Clearing the text here fires the watcher above, which resets the key and redraws the
        // full list.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
                iv_close.setVisibility(View.GONE);
            }
        });

        // Opens the in-app camera screen tagged with "chatroomActivity"; imageForwardSingle is set
        // to "1" first.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!intenetConnectionOn) {
                    showToast(BaseActivityChat.getActiveContext(), intenetConnectionString);
                } else if (BaseActivityChat.checkUserBlockUnblock(pchatID, BaseActivityChat.getActiveContext(), pchatPrivate))
                {
                    imageForwardSingle = "1";
                    Intent cameraIntent = new Intent(ChatroomActivityChat.this, WhatsappCameraActivity.class);
                    cameraIntent.putExtra("fromActivity","chatroomActivity");
                    startActivity(cameraIntent);

                }
            }
        });


        // Closing the reply bar drops the reply target so the next message is sent as a plain
        // message.
        iv_close_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rl_reply_tab.setVisibility(View.GONE);
                iv_reply_background.setVisibility(View.GONE);
                replymessageID = "";
            }
        });


    }






    /**
     * header setup
     */
    private void headerSetup() {

        // Binds the shared header and shows back, search and title; onCreate afterwards hides the
        // search icon for transaction history.
        headerHeader = findViewById(R.id.header);
        centerTitle = findViewById(R.id.centerTitle);
        iconleft = findViewById(R.id.leftIcon);
        iconRight = findViewById(R.id.rightIcon);

        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.VISIBLE);
        centerTitle.setVisibility(View.VISIBLE);
        // Back icon onClick
        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);

                // Back first closes the in-chat search bar; a second press leaves the chat and
                // refreshes both chat lists.
                if (rl_search_tab.getVisibility() == (View.VISIBLE)) {
                    rl_search_tab.setVisibility(View.GONE);
                } else {
                    onBackPressed();
                    ChatFragment.refreshChat();
                    MainActivityChatNew.refreshChatMain();
                }

            }
        });

        // The search icon toggles the search bar, clearing the previous query and forcing the
        // keyboard open for it.
        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rl_search_tab.getVisibility() == (View.VISIBLE)) {
                    rl_search_tab.setVisibility(View.GONE);
                } else {
                    et_search.setText("");
                    rl_search_tab.setVisibility(View.VISIBLE);
                    et_search.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
                }
            }
        });

        centerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The title opens the matching profile screen: contact details for private chats,
                // group details for live or deleted groups, broadcast details otherwise.
                if (pchatPrivate.equals(privateFriends)) {

                    //open contactprofile
                    Intent intent = new Intent(ChatroomActivityChat.this, ViewDetails.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else if (pchatPrivate.equals(groupFriends) || pchatPrivate.equals(groupFriendsDeleted)) {

                    //open group profile
                    Intent intent = new Intent(ChatroomActivityChat.this, ViewDetailsMultipleUser.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {

                    //open broadcast profile
                    Intent intent = new Intent(ChatroomActivityChat.this, ViewDetailsBroadCast.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }

            }
        });


        txt_chatting_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Tapping the status line opens contact details for private chats and group
                // details for every other chat kind.
                if (pchatPrivate.equals(privateFriends)) {

                    //open contactprofile
                    Intent intent = new Intent(ChatroomActivityChat.this, ViewDetails.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else{
                    //open multiple user
                Intent intent = new Intent(ChatroomActivityChat.this, ViewDetailsMultipleUser.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }


            }
        });


        profileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pchatPrivate.equals(privateFriends)) {

                    //open contactprofile
                    Intent intent = new Intent(ChatroomActivityChat.this, ViewDetails.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else if (pchatPrivate.equals(groupFriends) || pchatPrivate.equals(groupFriendsDeleted)) {

                    //open group profile
                    Intent intent = new Intent(ChatroomActivityChat.this, ViewDetailsMultipleUser.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {

                    //open broadcast profile
                    Intent intent = new Intent(ChatroomActivityChat.this, ViewDetailsBroadCast.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }

            }
        });

    }

    /**
     * Confirms blocking before blockUchatID runs. The positive button, labelled CANCEL, only
     * dismisses; the negative button, labelled BLOCK, performs the block.
     */
    public void blockMessage(String uchatID, int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActiveContext());
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage("Block " + uchatID + "? Blocked contacts will no longer be able to call you or send you messages.");
        alertDialog.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("BLOCK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                blockUchatID(uchatID, position);
                dialog.dismiss();
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Sends an add-friend request over the socket: code "2", type "f1", with the contact value and
     * method "id", the same payload as addFriendToUchatContact.
     */
    public void addContact(String mobileNo) {
        JSONObject method = new JSONObject();
        try {
            method.put("contact", mobileNo);
            method.put("method", "id");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", "2");
            jsonObject.put("type", "f1");
            jsonObject.put("data", method);
            WebSocket.sendWebsocket(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On YES, deletes the row with this message id from the chat-room table; the in-memory list is
     * not changed here.
     */
    public void deleteMessage(String messageID) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActiveContext());
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage("Are you sure you want clear chat?");
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dBChatroom.deleteMessage(messageID);
            }
        });
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Shows a details dialog for one row: sender, body text, converted time and status.
     */
    public void detailsMessage(ChatroomObject chatroomObject) {

        final String chatID = chatroomObject.chatID;
        final String chatName = chatroomObject.chatName;
        final String chatFrom = chatroomObject.chatFrom;
        final String chatMessageID = chatroomObject.chatMessageID;
        final String chatMessageJson = chatroomObject.chatMessage;
        final String chatStatus = chatroomObject.chatStatus;
        String chatTime = chatroomObject.chatTime;

        String chatMessage = "Message";
        // If the stored message is not JSON or has no "body", the text stays "Message" and the
        // time conversion is skipped too, so the raw stored time is shown.
        try {
            JSONObject jsonObject = new JSONObject(chatMessageJson);
            chatMessage = jsonObject.getString("body");
            chatTime = convertFullTimeUTC(chatTime);
        } catch (Exception e) {
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.dialog_details, (ViewGroup) findViewById(R.id.custom));

        AlertDialog.Builder adb = new AlertDialog.Builder(ChatroomActivityChat.this);
        adb.setView(view);
        adb.setCancelable(true);
        final AlertDialog detailDialog = adb.create();
        detailDialog.show();

        FrameLayout detailsBubble = (FrameLayout) view.findViewById(R.id.detailsBubble);
        TextView message = (TextView) view.findViewById(R.id.message);
        TextView from = (TextView) view.findViewById(R.id.from);
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView status = (TextView) view.findViewById(R.id.status);

        Button nextButton = (Button) view.findViewById(R.id.nextButton);


        // Own messages get the primary-colour bubble and "Message from You"; others get a white
        // bubble with black text and the sender's id.
        if (chatFrom.equalsIgnoreCase(phoneNumberID)) {
            detailsBubble.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.MULTIPLY);
            from.setText("Message from You");

        } else {
            detailsBubble.getBackground().setColorFilter(getResources().getColor(R.color.whiteColor), android.graphics.PorterDuff.Mode.MULTIPLY);
            message.setTextColor(getResources().getColor(R.color.blackColor));
            from.setText("Message from " + chatFrom);
        }

        message.setText(chatMessage);
        time.setText(chatTime);
        status.setText(chatStatus);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog.dismiss();
            }
        });
    }

    /**
     * attachment Setup
     */
    private void attachmentSetup() {
        // Binds the attachment panel items; each item closes the panel first and most need a
        // connection.
        attachmentLayout = findViewById(R.id.attachmentLayout);
        attachmentImage = findViewById(R.id.attachmentImage);
        attachmentUpay = findViewById(R.id.attachmentUpay);
        attachmentContact = findViewById(R.id.attachmentContact);
        attachmentDocument = findViewById(R.id.attachmentDocument);
        attachmentLocation = findViewById(R.id.attachmentLocation);
        attachmentVideo = findViewById(R.id.attachmentVideo);

        // The transfer row only closes the panel; the actual transfer action is on its icon, whose
        // click launchTwitter sets.
        attachmentUpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAttachment();
            }
        });

        // Picks an image from the camera or gallery; the result comes back through
        // onImageResponseReceive because this activity is passed as the response listener.
        attachmentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAttachment();

                if (!intenetConnectionOn) {
                    showToast(getActiveContext(), intenetConnectionString);
                } else {
                    rl_reply_tab.setVisibility(View.GONE);
                    iv_reply_background.setVisibility(View.GONE);
                    imageForwardSingle = "1";
                    Utility utility = Utility.Companion.getInstance();
                    utility.openCameraGallary(ChatroomActivityChat.this, ChatroomActivityChat.this, false, ChatroomActivityChat.this, "chatroomActivity");
                }
            }
        });

        // Sends a contact: inviteContactAdd runs, then the contact picker opens.
        attachmentContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAttachment();

                if (!intenetConnectionOn) {
                    showToast(getActiveContext(), intenetConnectionString);
                } else {
                    rl_reply_tab.setVisibility(View.GONE);
                    iv_reply_background.setVisibility(View.GONE);
                    inviteContactAdd();

                    Intent intent = new Intent(ChatroomActivityChat.this, ShareContact.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // Location sharing needs fine location permission; a refusal sends the user to the
        // settings screen.
        attachmentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAttachment();

                new RxPermissions(ChatroomActivityChat.this).request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(granted -> {
                    if (granted) {
                        startActivity(new Intent(ChatroomActivityChat.this, LocationSendActivity.class));
                    } else {
                        goToSettings();
                    }
                });
            }
        });

        // Builds and sends a location message from BaseActivityChat's coordinates, following the
        // same steps as sendLocation.
        attachmentDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAttachment();

                if (!intenetConnectionOn) {
                    showToast(getActiveContext(), intenetConnectionString);
                } else {

                    if (!pchatPrivate.equals(groupBroadcast)) {
                        String messageType = locationTypeDownload;
                        String time = timeUTC_store_considering_time_diff();
                        String messageIDEncode = generateUUID();
                        String messageEncode = createBodyMessage("Shared Location", messageType, "", BaseActivityChat.mLatitude+","+BaseActivityChat.mLongitude, "", "", messageIDEncode, replymessageID);


                        ChatroomActivityChat.getDateOfNewMessages(time);
                        chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, messageIDEncode, messageEncode, locationTypeDownload, time, "", "0"));
                        chatroomAdapter.notifyAdapter(chatroomObject);

                        cleanSystemGarbage();

                        dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, messageIDEncode, messageEncode, locationTypeDownload, time, "", "0");
                        String secretKeyEncode = dBChat.getGroupEncryptionKey(pchatID);
                        if (pchatPrivate.equals(privateFriends)) {
                            dBChat.deleteRecord(pchatID);
                            dBChat.insertRecord(pchatID, pchatName, messageEncode, locationTypeDownload, pchatNumber, time, pchatImage, "1", secretKeyEncode, pchatPrivate);
                        } else {
                            dBChat.updateTableValue("message", messageEncode, pchatID);
                        }
                        WebSocket.sendMessage(messageEncode, pchatID, messageIDEncode, locationTypeDownload, pchatPrivate);
                    } else {
                        String messageType = locationTypeDownload;
                        String time = timeUTC_store_considering_time_diff();
                        String ID = generateUUID();
                        String message = createBodyMessage("Shared Location", messageType, "", BaseActivityChat.mLatitude+","+BaseActivityChat.mLongitude, "", "", ID, replymessageID);

                        sendBroadCastMessageLocation("Shared Location", time, messageType, BaseActivityChat.mLatitude+","+BaseActivityChat.mLongitude, ID, message);
                    }

                    replymessageID = "";
                    rl_reply_tab.setVisibility(View.GONE);
                    iv_reply_background.setVisibility(View.GONE);
                }
            }
        });

        // Opens the document picker after closing the reply bar.
        attachmentDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAttachment();

                if (!intenetConnectionOn) {
                    showToast(getActiveContext(), intenetConnectionString);
                } else {
                    rl_reply_tab.setVisibility(View.GONE);
                    iv_reply_background.setVisibility(View.GONE);
                    Intent intent = new Intent(ChatroomActivityChat.this, ShareDocument.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        // Asks for the camera permission; the result handler opens the image and video chooser on
        // a grant.
        attachmentVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!intenetConnectionOn) { //internet is not connected
                    showToast(getActiveContext(), intenetConnectionString);
                } else {
                    ActivityCompat.requestPermissions(ChatroomActivityChat.this, new String[]{Manifest.permission.CAMERA},
                            MY_CAMERA_REQUEST_CODE);

                    ContextCompat.checkSelfPermission(ChatroomActivityChat.this, Manifest.permission.CAMERA);
                }
            }
        });


        // Returns false so touches on the panel still reach its items.
        attachmentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.equals(KeyEvent.KEYCODE_BACK)) {
                    hideAttachment();
                }
                return false;
            }
        });
    }


    /**
     * Sends the current location when a provider is enabled; with both off, a dialog offers the
     * location settings screen, whose result returns through REQUEST_GPS_SETTINGS.
     */
    private void checkGPSSetting() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!isGpsProviderEnabled && !isNetworkProviderEnabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Location Permission");
            builder.setMessage("The app needs location permissions. Please grant this permission to continue using the features of the app.");
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
                Intent locationOptions = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(locationOptions, REQUEST_GPS_SETTINGS);
            });
            builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
                Log.d("locationdebug", "coarse location not enabled");

                Toast.makeText(ChatroomActivityChat.this, "Enable GPS to use this feature", Toast.LENGTH_SHORT).show();
            });
            builder.show();
        } else {
            // Coordinates already held are sent at once; otherwise the last known location is
            // fetched, copied into BaseActivityChat's fields and then sent.
            if (mLatitude != null && mLongitude != null) {
                sendLocation();
            } else {
                FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
                client.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                // No cached location is available yet
                                if (location == null) {
                                    return;
                                }
                                BaseActivityChat.mLatitude = String.valueOf(location.getLatitude());
                                BaseActivityChat.mLongitude = String.valueOf(location.getLongitude());
                                sendLocation();

                            }
                        });
            }
        }
    }





    /**
     * Sends one location message: date separator if needed, list row, chat-room row with status
     * "0", chat-list row, then the socket, or the per-member broadcast path for broadcast lists.
     */
    private void sendLocation() {
        if (!intenetConnectionOn) {
            showToast(getActiveContext(), intenetConnectionString);
        } else {
            String chatType = locationTypeDownload;
            String chatTime = timeUTC_store_considering_time_diff();
            String messageId = generateUUID();
            // the shared coordinates are the base class's, not this activity's own fields
            String location = BaseActivityChat.mLatitude + "," + BaseActivityChat.mLongitude;
            String messageBody = createBodyMessage("Shared Location", chatType, "", location, "", "", messageId, replymessageID);

            if (!pchatPrivate.equals(groupBroadcast)) {
                getDateOfNewMessages(chatTime);
                chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, messageId, messageBody, chatType, chatTime, "", "0"));
                chatroomAdapter.notifyAdapter(chatroomObject);
                cleanSystemGarbage();
                dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, messageId, messageBody, chatType, chatTime, "", "0");

                // A private chat's chat-list row is deleted and reinserted with the new last
                // message; other chats just get their message column updated.
                String password = dBChat.getGroupEncryptionKey(pchatID);
                if (pchatPrivate.equals(privateFriends)) {
                    dBChat.deleteRecord(pchatID);
                    dBChat.insertRecord(pchatID, pchatName, messageBody, chatType, pchatNumber, chatTime, pchatImage, "1", password, pchatPrivate);
                } else {
                    dBChat.updateTableValue("message", messageBody, pchatID);
                }
                WebSocket.sendMessage(messageBody, pchatID, messageId, chatType, pchatPrivate);
            } else {
                sendBroadCastMessageLocation("Shared Location", chatTime, chatType, location, messageId, messageBody);
            }
            // Any reply target is used once, then cleared together with its preview.
            replymessageID = "";
            rl_reply_tab.setVisibility(View.GONE);
            iv_reply_background.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the panel toggle and hides each attachment item; launchTwitter makes them visible
     * again on the next open.
     */
    private void hideAttachment() {
        flag = true;
        attachmentLayout.setVisibility(View.GONE);
        attachmentImage.setVisibility(View.GONE);
        attachmentUpay.setVisibility(View.GONE);
        attachmentContact.setVisibility(View.GONE);
        attachmentDocument.setVisibility(View.GONE);
        attachmentLocation.setVisibility(View.GONE);
    }


    /**
     * Options dialog anchored near the top: "Clear Chat" for every chat, plus "Save Contact" when
     * unknownContact is set.
     */
    private void listOption() {
        inflater    =   (LayoutInflater)   getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        layout      =   inflater.inflate(R.layout.dialog_optionlist,(ViewGroup)findViewById(R.id.custom));
        if(unknownContact){
            optionName      =   new String[]{"Clear Chat", "Save Contact"};
            optionImage     =   new Integer[]{R.drawable.new_clearchat, R.drawable.attachment_contacts};
        }else{
            optionName      =   new String[]{"Clear Chat"};
            optionImage     =   new Integer[]{R.drawable.new_clearchat};

        }
        listOption          =   layout.findViewById(R.id.listOption);

        listOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 clears the chat after a YES/NO confirmation; position 1 opens the
                // system contact editor with the chat id as phone number.
                if(position == 0){
                    alertMessage= AlertMessage.showTwoButtonAlertWithYesNoListener(getActiveContext(), "Are you sure you want to clear chatting messages?", "", "YES", "NO", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertMessage.dismiss();

                            // After the reload, the stored messages of the chat are deleted, the
                            // chat's summary row is rebuilt with a type "99" Clear Chat body as its
                            // last message, and the in-memory list is emptied.
                            refreshChatRoom();
                            dBChatroom.deleteRecord(pchatID);
                            String chatTime=timeUTC_store_considering_time_diff();
                            String chatType="99";
                            String messageId=generateUUID();
                            String messageBody=createBodyMessage("Clear Chat",chatType, "", "", "", "", messageId,"");
                            String password= dBChat.getGroupEncryptionKey(pchatID);
                            dBChat.deleteRecord(pchatID);
                            dBChat.insertRecord(pchatID,pchatName,messageBody, chatType,pchatNumber,chatTime, pchatImage,"1",password,pchatPrivate);

                            // The list is emptied after the database work so the screen matches
                            // the cleared tables.
                            showToast(getActiveContext(), "Clear Chat");
                            chatroomObject.clear();
                            chatroomAdapter.notifyAdapter(chatroomObject);

                            cleanSystemGarbage();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertMessage.dismiss();
                        }
                    });

                }else if(position == 1){
                    alertOption.dismiss();
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, pchatID);
                    startActivity(intent);
                    newContact = true;
                }
                // Runs right after either choice, including while the clear-chat confirmation is
                // still open.
                chatroomAdapter.notifyAdapter(chatroomObject);
                cleanSystemGarbage();
            }
        });
        customListAdpter    =   new CustomListAdpter(ChatroomActivityChat.this, optionName, optionImage);

        listOption.setAdapter(customListAdpter);

        alertBuilder        =   new AlertDialog.Builder(this);
        alertBuilder.setView(layout);

        alertOption         =   alertBuilder.create();
        alertOption.show();
        lp                  =   new WindowManager.LayoutParams();
        display             =   getWindowManager().getDefaultDisplay();
        size                =   new Point();
        display.getSize(size);
        width               =   size.x;


        lp.copyFrom(alertOption.getWindow().getAttributes());

        // The dialog is half the screen width plus 50 px; on a 1080 px wide screen that is 590 px.
        lp.width            =   width / 2 + 50;

        lp.height           =   WindowManager.LayoutParams.WRAP_CONTENT;

        lp.x                =   Gravity.END;
        lp.gravity          =   Gravity.TOP;

        alertOption.getWindow().setAttributes(lp);



    }


    /**
     * Used as a hook: pressing the menu key shows the options dialog, and returning false means no
     * system menu is displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        listOption();
        return false;
    }

    /**
     * Back closes the attachment panel, then the sticker panel; only a third case leaves the chat.
     */
    @Override
    public void onBackPressed() {

        hideSoftKeyboard();
        if(attachmentLayout.getVisibility() == View.VISIBLE) {

            hideAttachment();

        } else if(ll_emojiView.getVisibility() == View.VISIBLE){

            ll_emojiView.setVisibility(View.GONE);
            smileyButton.setImageResource(R.drawable.new_chat_smile);

        } else {

            // The open chat id is cleared before leaving, and both chat lists are refreshed.
            pchatID                     =   "";

            ChatFragment.refreshChat();
            MainActivityChatNew.refreshChatMain();

            if (fromActivity.equals("newFriendsActivity")) {

                if(dBChatroom.msgCount(pchatID) == 0)
                    dBContact.deleteRecord(pchatID);

                // Coming from the new-friends screen, back returns to the main chat screen.
                Intent intent = new Intent(this, MainActivityChatNew.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(10);
                int numActivities = taskInfo.get(0).numActivities;
                // this chat is the only screen left in the task, so open a main screen before leaving
                if(numActivities <= 1){

                    Intent intent;
                    // A setting chooses whether the chat main screen or the home screen is opened
                    // when this chat is the last screen in its task.
                    if(AppConfig.Companion.isChatComesFirst()) {
                        intent = new Intent(this, MainActivityChatNew.class);
                    } else {
                        intent = new Intent(this, HomeScreenActivityViewNew.class);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
            // finish() runs for every leaving path, whatever screen was started above.
            finish();
        }


    }

    /**
     * Reloads the list on every return to the screen. getIntentData runs before refreshChatRoom,
     * which sets the counts and friend flag, and checkFriendStatus must come after both; the list
     * is scrolled only after the rebuild.
     */
    @Override
    public void onResume() {

        super.onResume();
        chat_last_date="";
        getIntentData();
        refreshChatRoom();
        checkFriendStatus();

        makeChatroomListBottom();


        showLOG("check size ::" + leftMsg + "," + rightMsg);
        // A reply preview left from before stays only while a reply target is still set.
        if (replymessageID.equals("")) {
            rl_reply_tab.setVisibility(View.GONE);
            iv_reply_background.setVisibility(View.GONE);
        }

        try {
            // samePageNotification is false while the chat is visible and set true again in
            // onPause.
            samePageNotification = false;
            setActiveContext(this);
            try {
                chatroomAdapter.notifyDataSetChanged();
                chatroomAdapter.notifyAdapter(chatroomObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cleanSystemGarbage();

        } catch (Exception e) {
            e.getMessage();
        }
        // Private chats show the status line unless the last message's time does not convert or
        // last seen is "2", take the title from the contact name and register interest in the
        // friend's status.
        if (pchatPrivate.equals(privateFriends)) {
            if (chatroomObject.size() > 0) {
                ChatroomObject obj = chatroomObject.get(chatroomObject.size() - 1);
                String date="";
                date=convertDateTimeUTC(chatroomObject.get(chatroomObject.size() - 1).chatTime);

                if(date.equals("")){
                    txt_chatting_status.setVisibility(View.GONE);
                }else if(prefManager.getLastSeen().equals("2")){
                    txt_chatting_status.setVisibility(View.GONE);
                }
                else{
                    txt_chatting_status.setVisibility(View.VISIBLE);
                }
            }

            centerTitle.setText(dBContact.getCorrectNameOfUser(pchatID));
            registerInterest(true);
        } else if (pchatPrivate.equals(groupBroadcast)) {
            centerTitle.setText(pchatName);
        } else if (pchatPrivate.equals(groupFriends)) {
            centerTitle.setText(pchatName);
        }

        try {

            ChatFragment.refreshChat();
            // Asks the runtime for a garbage collection after the refresh.
            System.gc();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the keyboard from whichever view has focus; with no focused view there is nothing to
     * hide.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Appends and stores an outgoing message, updates the chat list, then sends it. With base64
     * true, the stored copy is rebuilt from the input text, so the list and tables hold plaintext
     * while the socket gets the body passed in.
     */
    private void sendMessage(String messageBody, String time, String chatType, boolean base64, String privacy, String message_id) {
        String password = dBChat.getGroupEncryptionKey(pchatID);
        // the socket gets the body as passed in; the stored copy may be rebuilt from the input field
        String originalBody = messageBody;

        if (base64)
            messageBody = createBodyMessage(inputMessage.getText().toString().trim(), chatType, "0", time, "", "", message_id, replymessageID);

        getDateOfNewMessages(time);

        // On the first message of a chat opened from the new-friends screen with a known contact,
        // a "contact" source becomes "search", a sender-not-friend banner goes on top and the
        // add/block bar is hidden.
        if (fromActivity.equals("newFriendsActivity")) {
            if (dBContact.checkUser(pchatID) && leftMsg == 0 && rightMsg == 0) {
                if (dBContact.getContactFrom(pchatID).equals("contact"))
                    dBContact.updateData(pchatID, "friend_from", "search");
                chatroomObject.add(0, new ChatroomObject(pchatID, "", "", "", "", senderNotFriendType, "", "", "2"));
                chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, message_id, messageBody, chatType, time, "", "0"));
                if (flAddBlock.getVisibility() == View.VISIBLE) {
                    flAddBlock.setVisibility(View.GONE);
                }
            }
        } else if (privacy.equalsIgnoreCase(privateFriends)) {

            // When the last row is the receiver-not-friend banner, it is replaced by a not-friend
            // banner at the top before the message is appended.
            if (chatroomObject.size() > 0) {
                if (chatroomObject.get(chatroomObject.size() - 1).chatType.equals(receiverNotFriendReceiveType)) {
                    chatroomObject.remove(chatroomObject.size() - 1);
                    chatroomObject.add(0, new ChatroomObject(pchatID, "", "", "", "", notFriendChatType, "", "", "2"));
                    chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, message_id, messageBody, chatType, time, "", "0"));
                } else {

                    chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, message_id, messageBody, chatType, time, "", "0"));
                }

            } else {

                chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, message_id, messageBody, chatType, time, "", "0"));
            }
        } else {
            chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, message_id, messageBody, chatType, time, "", "0"));
        }


        // Status "0" is the state stored for every new outgoing row here.
        dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, message_id, messageBody, chatType, time, "", "0");


        // A private chat's chat-list row is replaced whole; group chats update body, time and key
        // through updateMessageBody.
        if (privacy.equals(privateFriends)) {
            dBChat.deleteRecord(pchatID);
            dBChat.insertRecord(pchatID, pchatName, messageBody, chatType, pchatNumber, time, pchatImage, "1", password, privacy);

        } else {
            dBChat.updateMessageBody(pchatID, messageBody, "1", groupFriends, password, time);
        }
        chatroomAdapter.notifyAdapter(chatroomObject);
        makeChatroomListBottom();
        cleanSystemGarbage();

        WebSocket.sendMessage(originalBody, pchatID, message_id, chatType, privacy);

    }

    /**
     * Broadcast text send: the broadcast's own row gets status "2", then every member except the
     * sender gets a private copy. Callers must run it before clearing the input, since the text is
     * re-read from it for each member.
     */
    private void sendBroadCastMessage(String messageBody, String time, String chatType, boolean base64, String message_id) {
        messageBody = createBodyMessage(inputMessage.getText().toString().trim(), chatType, "0", time, "", "", message_id, replymessageID);

        chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, message_id, messageBody, chatType, time, "", "2"));

        dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, message_id, messageBody, chatType, time, "", "2");
        dBChat.updateMessageBody(pchatID, messageBody, "2", groupBroadcast, "", time);

        String str = dBChat.getGroupName(pchatID);

        // Member string parse: braces, quotes and spaces removed, then split at commas into
        // "id:role" pairs; for example {"111":"member","222":"admin"} gives 111:member and
        // 222:admin.
        str = dBChat.getGroupMember(pchatID);
        str = str.replace("{", "");
        str = str.replace("}", "");
        str = str.replace("\"", "");
        str = str.replace(" ", "");

        String s[] = str.split(",");

        for (int i = 0; i < s.length; i++) {
            String[] temp = s[i].split(":");
            // The sender is skipped; each other member gets a message encrypted for them alone and
            // a fresh message id.
            if (!temp[0].equals(userID)) {
                String dec_str = inputMessage.getText().toString().trim();
                String strrr = encryptMessage(temp[0], dec_str);
                // The stored copy holds the text decrypted back from the ciphertext, while the
                // socket gets the encrypted body as a private message to that member.
                String strForDB = decryptMessage(temp[0], strrr);
                String message_id1 = generateUUID();

                String dec_str_body = createBodyMessage(strrr, chatType, "0", time, "", "", message_id1, replymessageID);
                String body = createBodyMessage(strForDB, chatType, "0", time, "", "", message_id1, replymessageID);

                dBChatroom.insertRecord(temp[0], temp[0], phoneNumberID, message_id1, body, chatType, time, "", "0");
                try {
                    WebSocket.updateChatAndChatRoom();
                    makeChatroomListBottom();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                chatroomAdapter.notifyAdapter(chatroomObject);
                makeChatroomListBottom();
                cleanSystemGarbage();
                WebSocket.sendMessage(dec_str_body, temp[0],message_id1, chatType, privateFriends);
            }
        }

    }

    /**
     * Broadcast location send: the broadcast row is stored and shown first, then a separate body
     * with a new id is built, stored and sent as a private message to each member except the
     * sender.
     */
    private void sendBroadCastMessageLocation(String messageBody, String time, String chatType, String message, String message_id, String dec_str_body) {


        chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, message_id, dec_str_body, chatType, time, "", "2"));
        dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, message_id, dec_str_body, chatType, time, "", "1");
        dBChat.updateMessageBody(pchatID, dec_str_body, "2", groupBroadcast, "", time);

        String str = dBChat.getGroupMember(pchatID);
        str=    str.replace("{", "");
            str        =   str.replace("}", "");
            str        =   str.replace("\"", "");
            str        =   str.replace(" ", "");
        String s[] = str.split(",");


        for (int i = 0; i < s.length; i++) {
            String[] temp = s[i].split(":");
            if (!temp[0].equals(userID)) {
                String message_id1 = generateUUID();
                String body = createBodyMessage(messageBody, chatType, "0", message, "", "", message_id1, replymessageID);




                dBChatroom.insertRecord(temp[0], temp[0], phoneNumberID, message_id1, body, chatType, time, "", "1");
                try {
                    WebSocket.updateChatAndChatRoom();
                    makeChatroomListBottom();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cleanSystemGarbage();
                WebSocket.sendMessage(body, temp[0], message_id1, chatType, privateFriends);
            }
        }
    }




    /**
     * Broadcast voice send: stores the broadcast row, then for each member except the sender
     * stores a copy and starts an upload keyed by that member's id and member key.
     */
    private void sendBroadCastMessageVoice(String message, String time, String chatType, String uniqueID, String audioDuration, String sent) {
        String body = createBodyMessage(message, chatType, "", "", "" + audioDuration, sent, uniqueID, replymessageID);
        chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, uniqueID, body, chatType, time, "", "2"));
        dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, uniqueID, body, chatType, time, "", "2");
        dBChat.updateMessageBody(pchatID, body, "2", groupBroadcast, "", time);

        String membersObject=dBChat.getGroupMember(pchatID);
        String toSender = message;
        membersObject=membersObject.replace("{","");
        membersObject=membersObject.replace("}","");
        membersObject=membersObject.replace("\"","");
        membersObject=membersObject.replace(" ","");
        String memberInfo[]=membersObject.split(",");

        for(int i=0;i<memberInfo.length;i++) {
            String[] memberID = memberInfo[i].split(":");
            if(!memberID[0].equals(userID)) {
                String uniqueID2 = super.generateUUID();
                body = createBodyMessage(toSender, chatType, "", "", "" + audioDuration, sent, uniqueID2, replymessageID);
                dBChatroom.insertRecord(memberID[0], memberID[0], phoneNumberID, uniqueID2, body, chatType, time, "", "0");
                chatroomAdapter.notifyAdapter(chatroomObject);


                cleanSystemGarbage();
                String upload_url = urlUpload;
                // Duration text: "60" becomes "01:00", a single character such as "7" becomes
                // "00:07", and a longer value gets "00:" in front.
                String SentMessage= String.valueOf(audioDuration);
                if("60".equals(SentMessage))
                    SentMessage="01:00";
                else if(SentMessage.length() ==1)
                    SentMessage="00:0"+SentMessage;
                else
                    SentMessage="00:"+SentMessage;


                WebSocket.updateChatAndChatRoom();
                makeChatroomListBottom();
                try{
                    JSONObject keys = new JSONObject();
                    keys.put(memberID[0], dBContact.getMemberKey(memberID[0]));
                    // The upload task reads the recorded bytes from audioBytes and sends the JSON
                    // {memberId: key} under the form field "friends".
                    new AudioSendAsyntaskBroadCast().execute(upload_url, userID, userPassword,uniqueID2, audioBytes.toString(), keys.toString(), "friends", SentMessage);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        }
    }
    /**
     * Broadcast sticker send. The fifth argument is used as the message id of the broadcast's own
     * row; each member copy gets a new id and goes out as a private sticker message.
     */
    private void sendBroadCastMessageSticker(String message, String time, String chatType, boolean senderGroup, String stickerType) {

        String body=createBodyMessage(message, stickerTypeDownload, "", "", "", "", stickerType, replymessageID);
        chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, stickerType, body, chatType, time, "", "2"));
        dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, stickerType, body, chatType, time, "", "1");
        dBChat.updateMessageBody(pchatID, body, "2", groupBroadcast, "", time);

        String membersObject=dBChat.getGroupMember(pchatID);
        membersObject = membersObject.replace("{", "");
        membersObject = membersObject.replace("}", "");
        membersObject = membersObject.replace("\"", "");
        membersObject = membersObject.replace(" ", "");
        String memberInfo[] = membersObject.split(",");

        for (int i = 0; i < memberInfo.length; i++) {
            String[] memberID = memberInfo[i].split(":");
            if (!memberID[0].equals(userID)) {
                String uniqueID = super.generateUUID();
                String message1=createBodyMessage(message, stickerTypeDownload, "0", "", "", "", uniqueID, replymessageID);
                dBChatroom.insertRecord(memberID[0], memberID[0], phoneNumberID, uniqueID, message1, chatType, time, "", "1");
                try {
                    WebSocket.updateChatAndChatRoom();
                    makeChatroomListBottom();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                WebSocket.sendMessage(message1, memberID[0], uniqueID, chatType, privateFriends);

            }


        }
    }




    /**
     * Rebuilds chatroomObject from the chat-room table: encryption notice, then for each row an
     * optional date separator and the message, followed by the unread separator and any not-friend
     * banner. It also sets leftMsg, rightMsg, isFriend and first_unread_msg_pos for later steps.
     */
    public static void refreshChatRoom() {
        chat_last_date = "";
        isFriend = "";
        Boolean block_status=false;
        leftMsg = 0;
        rightMsg = 0;
        if (dBContact.checkFriend(pchatID)) {
            isFriend = "1";
        }
        else {
            isFriend = "0";
        }
        try {
            try {
                flagGotoListLocation = false;
                cCursor = dBChatroom.getAllRecord(pchatID);
                // With no cursor, the list keeps its old rows; the outer finally still runs
                // databaseClose.
                if (cCursor == null) {
                    return;
                }

                chatroomObject.clear();
                // The encryption notice always opens the rebuilt list, which is what lets index 0
                // mean "no unread message" for first_unread_msg_pos.
                chatroomObject.add(new ChatroomObject(messageEncryptionTypeDownload, messageEncryptionTypeDownload, messageEncryptionTypeDownload, "", messageEncryptionTypeDownloadMessage, messageEncryptionTypeDownload, "", "", "2"));
                try {
                    if (cCursor.moveToFirst()) {
                        do {
                            try {
                                String chatID = cCursor.getString(cCursor.getColumnIndex("chat_id"));
                                String chatNumber = cCursor.getString(cCursor.getColumnIndex("name"));
                                String chatFrom = cCursor.getString(cCursor.getColumnIndex("messagefrom"));
                                String chatMessageID = cCursor.getString(cCursor.getColumnIndex("message_id"));
                                String chatMessage = cCursor.getString(cCursor.getColumnIndex("message"));
                                String chatType = cCursor.getString(cCursor.getColumnIndex("type"));
                                String chatTime = cCursor.getString(cCursor.getColumnIndex("time"));
                                String chatImage = cCursor.getString(cCursor.getColumnIndex("image"));
                                String chatStatus = cCursor.getString(cCursor.getColumnIndex("status"));
                                String GroupOperationBy = cCursor.getString(cCursor.getColumnIndex("group_operation_by"));
                                String GroupOperationToWhom = cCursor.getString(cCursor.getColumnIndex("group_operation_to_whom"));

                                // Rows from the user's own id count as sent, others as received.
                                if (chatFrom.equalsIgnoreCase(phoneNumberID))
                                    rightMsg++;
                                else
                                    leftMsg++;
                                // The first received row with status "1" sets first_unread_msg_pos
                                // to the list size, the index the next row will take, which may be
                                // the date separator added just below.
                                if(!chatFrom.equalsIgnoreCase(phoneNumberID) && first_unread_msg_pos==0 ){
                                    if(chatStatus.equalsIgnoreCase("1")){
                                        first_unread_msg_pos=chatroomObject.size();
                                    }
                                }
                                // Parsing validates the stored time; a malformed value throws into
                                // the per-row catch, which skips the row after the counters were
                                // already updated.
                                DateFormat hh_mm_aa=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                hh_mm_aa.setTimeZone(TimeZone.getTimeZone("UTC"));
                                hh_mm_aa.parse(chatTime);
                                DateFormat format =new SimpleDateFormat("dd-MMM-yy");

                                // A separator row is added only when the date changes; today's
                                // date is shown as "Today".
                                String chatDate = convertOnlyDateUTC_considering_time_diff(chatTime);
                                if (!chat_last_date.equalsIgnoreCase(chatDate)) {
                                    DateFormat f = new SimpleDateFormat("dd-MMM-yy");
                                    String d = f.format(Calendar.getInstance().getTimeInMillis());
                                    String dateLabel = chatDate;
                                    if(chatDate.equalsIgnoreCase(d))
                                    {
                                        dateLabel="Today";
                                    }
                                    chatroomObject.add(new ChatroomObject(dateTypeInChat, dateTypeInChat, dateTypeInChat, "", dateLabel, dateTypeInChat, "", "", "2"));
                                    chat_last_date = chatDate;
                                }

                                String chatFromFromContact = "";
                                // Known senders are shown by their contact name; unknown ones keep
                                // the raw id.
                                if (dBContact.checkUser(chatFrom)) {

                                    chatFromFromContact = dBContact.getCorrectNameOfUser(chatFrom);
                                    chatFrom = chatFromFromContact;

                                } else {
                                    chatFromFromContact = chatFrom;
                                }



                                boolean checkString1=chatType.equalsIgnoreCase(NewGroupCreated);

                                // Group-created and member-added messages get the actor's name and
                                // a space in front of the stored text.
                                if (checkString1){
                                    chatMessage = chatFromFromContact + " " + chatMessage;
                                } else if (chatType.equalsIgnoreCase(MemberAddedToGroup)){
                                    chatMessage = chatFromFromContact + " " + chatMessage;
                                }

                                chatroomObject.add(new ChatroomObject(chatID, chatNumber, chatFromFromContact, chatMessageID, chatMessage, chatType, chatTime, chatImage, chatStatus,GroupOperationBy, GroupOperationToWhom));
                                if (pchatPrivate.toString().equals(privateFriends)) {
                                    if (!(chatFrom.equalsIgnoreCase(phoneNumberID))) {
                                        if (!flagGotoListLocation) {
                                            if (chatStatus.equals("1")) {
                                                flagGotoListLocation = true;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.getMessage();

                            }
                        } while (cCursor.moveToNext());
                    }
                } finally {
                    if (cCursor != null) {
                        cCursor.close();
                    }
                }

                // The unread separator is inserted at the saved position. If that row is the date
                // separator, whose message id is empty, the count starts from the message after
                // it. For example, with 5 rows and a new day, the position is 5, the date goes to
                // 5 and the message to 6, so counting starts from row 6.
                if(first_unread_msg_pos!=0) {
                    String unreadMessageID;
                    if (!chatroomObject.get(first_unread_msg_pos).chatMessageID.equals("")) {
                        unreadMessageID = chatroomObject.get(first_unread_msg_pos).chatMessageID;
                    } else {
                        unreadMessageID = chatroomObject.get(first_unread_msg_pos + 1).chatMessageID;
                    }
                    String counter = String.valueOf(dBChatroom.countUnreadMessageForChatRoom(pchatID, unreadMessageID));
                    // The separator reads "N UNREAD MESSAGES" with N from the database count, and
                    // has status "-1".
                    chatroomObject.add(first_unread_msg_pos, new ChatroomObject(unreadTypeInChat, unreadTypeInChat, unreadTypeInChat, "", counter + " UNREAD MESSAGES", unreadTypeInChat, "", "", "-1"));

                }

                // Not-friend banners for private chats, chosen by which side has messages; each
                // case first checks index 0 or the last row so a banner is not added twice.
                if (pchatPrivate.toString().equals(privateFriends)) {
                    if(isFriend.equals("0")){
                        showLOG("is not friend");



                        if (chatroomObject.size() > 0) {


                            // Only sent messages: a contact found by search gets the
                            // sender-not-friend banner on top; otherwise the not-friend banner,
                            // flagged when the contact is blocked.
                            if (rightMsg > 0 && leftMsg == 0) {
                                if(!chatroomObject.get(0).chatType.equalsIgnoreCase(notFriendChatType) && !chatroomObject.get(0).chatType.equalsIgnoreCase(senderNotFriendType)){
                                    String from = dBContact.getContactFrom(pchatID);
                                    if (from.equals("search")) {

                                        chatroomObject.add(0,new ChatroomObject(pchatID, senderNotFriendType, senderNotFriendType, "", " ", senderNotFriendType, "", "", "2"));
                                    }
                                    else{

                                        // contact related code
                                        if (dBContact.checkBlockStatus(pchatID)) {
                                            block_status = true;
                                            chatroomObject.add(0, new ChatroomObject(pchatID, "", "", "", " ", notFriendChatType, "", "", "2",block_status));
                                        } else {
                                            chatroomObject.add(0, new ChatroomObject(pchatID, "", "", "", " ", notFriendChatType, "", "", "2",block_status));
                                        }

                                    }

                                }

                            }
                            else if (leftMsg > 0 && rightMsg > 0) {

                                // Both sides: index 2, the oldest message after the notice and
                                // first date, decides who started. If it is the user, the sender
                                // banner is shown, otherwise the not-friend banner.
                                if (!((chatroomObject.get(chatroomObject.size()-1).chatType).equalsIgnoreCase(receiverNotFriendBlockType))  && !chatroomObject.get(0).chatType.equalsIgnoreCase(senderNotFriendType) && !chatroomObject.get(0).chatType.equalsIgnoreCase(notFriendChatType) && !chatroomObject.get(2).chatFrom.equalsIgnoreCase("")) {

                                    if ((chatroomObject.get(2).chatFrom).equalsIgnoreCase(phoneNumberID)) {

                                        chatroomObject.add(0,new ChatroomObject(pchatID, senderNotFriendType, senderNotFriendType, "", " ", senderNotFriendType, "", "", "2"));
                                    }
                                    else{

                                        // contact related code
                                        if (dBContact.checkBlockStatus(pchatID)) {
                                            block_status = true;
                                            chatroomObject.add(0, new ChatroomObject(pchatID, "", "", "", " ", notFriendChatType, "", "", "2",block_status));
                                        } else {
                                            chatroomObject.add(0, new ChatroomObject(pchatID, "", "", "", " ", notFriendChatType, "", "", "2",block_status));
                                        }

                                    }

                                }
                            }
                            else if (leftMsg > 0 && rightMsg == 0) {
                                // Only received messages: the receiver-not-friend banner is
                                // appended at the end, carrying the contact's block state.
                                if(!(chatroomObject.get(chatroomObject.size() - 1).chatType).equalsIgnoreCase(receiverNotFriendReceiveType)){
                                    // contact related code
                                    if (dBContact.checkBlockStatus(pchatID)) {
                                        block_status = true;
                                        chatroomObject.add(chatroomObject.size(), new ChatroomObject(pchatID, "", "", "", " ", receiverNotFriendReceiveType, "", "", "2",block_status));
                                    } else {
                                        chatroomObject.add(chatroomObject.size(), new ChatroomObject(pchatID, "", "", "", " ", receiverNotFriendReceiveType, "", "", "2",block_status));
                                    }

                                }


                            }else if (leftMsg == 0 && rightMsg == 0) {
                                showLOG("here here");

                                // An empty chat gets the not-friend banner only when the contact
                                // came from the phone contacts and the chat was not opened from
                                // the new-friends screen.
                                if(!fromActivity.equals("newFriendsActivity")) {
                                    String from = dBContact.getContactFrom(pchatID);

                                    if (from.equals("contact")) {
                                        // contact related code
                                        if (dBContact.checkBlockStatus(pchatID)) {
                                            block_status = true;
                                            chatroomObject.add(0, new ChatroomObject(pchatID, "", "", "", " ", notFriendChatType, "", "", "2",block_status));
                                        } else {
                                            chatroomObject.add(0, new ChatroomObject(pchatID, "", "", "", " ", notFriendChatType, "", "", "2",block_status));
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            if (!fromActivity.equals("newFriendsActivity")) {
                                chatroomObject.add(0, new ChatroomObject(pchatID, "", "", "", " ", notFriendChatType, "", "", "2"));
                            } else {
                                showLOG("Friend error");
                            }
                        }
                    }else {
                        showLOG("is friend");
                    }




                }

                try {
                    chatroomAdapter.notifyAdapter(chatroomObject);
                    // Opening the chat marks it read in the chat list with status "2".
                    dBChat.updateStatus(pchatID, "2");
                    ChatFragment.refreshChat();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cleanSystemGarbage();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } finally {
            dBChatroom.databaseClose(cCursor);
        }
    }

    /**
     * Handles location, storage/audio and camera permission results; see the request-code fields
     * for what each one does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    showToast(this, "Permission is Denied");
                    onBackPressed();
                    return;
                }
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    showToast(this, "Permission is Denied");
                    onBackPressed();
                    return;
                }

            } else {
                showToast(this, "Permission is Denied");
                onBackPressed();
            }
        }
        if (requestCode == REQUEST_PERMISSION || requestCode == REQUEST_PERMISSION_AUDIO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The nested checks toast only when write, read and record permissions are all
                // still denied.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            showToast(this, "Permission is Denied");


                            return;
                        }

                    }

            }
        }

        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showVideoChooserDialog();
            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }




    /*Recording*/




    /**
     * Records voice message.
     */
    private void recordVoice() {

        inputMessage.setFocusable(false);
        inputMessage.setHint("00:00 Recording..");

        if (chatroomAdapter.mediaPlayer != null)
        {
            // A playing clip is stopped and its row's play icon and seek bar are reset, then the
            // adapter forgets it.
            if (chatroomAdapter.isPreviousAudioPlay) {
                if (chatroomAdapter.mediaPlayer.isPlaying()) {
                    chatroomAdapter.mediaPlayer.stop();
                    chatroomAdapter.mediaPlayer.reset();
                    View v = rv_chatList.findViewHolderForAdapterPosition(chatroomAdapter.previousPosition).itemView;
                    ImageView imageView;
                    SeekBar seekBar;
                    if (chatroomAdapter.previousSide) {
                        imageView = v.findViewById(R.id.rightPlay);
                        seekBar = v.findViewById(R.id.rightVoiceBar);
                    } else {
                        imageView = v.findViewById(R.id.leftPlay);
                        seekBar = v.findViewById(R.id.leftVoiceBar);
                    }
                    imageView.setImageResource(R.drawable.ic_play_black);
                    seekBar.setProgress(0);
                    chatroomAdapter.isPreviousAudioPlay = false;
                    chatroomAdapter.notifyItemChanged(chatroomAdapter.previousPosition);
                    chatroomAdapter.previousPosition = -1;
                }
            } else {
                // Otherwise the player is stopped and every paused clip's seek bar is reset; the
                // side is worked out from the row's sender so the right bar is found.
                chatroomAdapter.mediaPlayer.stop();
                if (!chatroomAdapter.pausedAudioPosition.isEmpty()) {
                    boolean side = false;
                    for (int i = 0; i < chatroomAdapter.pausedAudioPosition.size(); i++) {
                        for (int j = 0; j < chatroomObject.size(); j++) {
                            if (chatroomAdapter.pausedAudioPosition.get(i).equals(j)) {
                                side = chatroomObject.get(j).chatFrom.equalsIgnoreCase(phoneNumberID) ? false : true;
                            }
                        }

                        View v = rv_chatList.findViewHolderForAdapterPosition(chatroomAdapter.pausedAudioPosition.get(i)).itemView;
                        SeekBar seekBar = side ? v.findViewById(R.id.leftVoiceBar) : v.findViewById(R.id.rightVoiceBar);
                        seekBar.setProgress(0);
                        chatroomAdapter.notifyItemChanged(i);
                    }
                    chatroomAdapter.pausedAudioPosition.clear();
                }
            }
        }

        startRecording = true;

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isMusicActive() == true) {
            // When music is playing, a pause command broadcast is sent before recording starts.
            Intent audioIntent = new Intent("com.android.music.musicservicecommand");
            audioIntent.putExtra("command", "pause");
            sendBroadcast(audioIntent);
        }

        showTime = 0;
        startHTime = SystemClock.uptimeMillis();
        holdHandler = new Handler();
        // The timer reposts itself with no delay, recomputing the elapsed time for the hint. For
        // example, 61 000 ms gives secs 61, so mins 1 and secs 1, showing "01:01" and stopping the
        // recording, because any time past one minute ends it.
        holdRunnable = new Runnable() {
            @Override
            public void run() {
                showTime++;
                timeInMilliseconds = SystemClock.uptimeMillis() - startHTime;
                updatedTime = timeSwapBuff + timeInMilliseconds;
                int secs = (int) (updatedTime / 1000);
                int mins = secs / 60;
                secs = secs % 60;
                inputMessage.setHint(String.format("%02d", mins) + ":" + String.format("%02d", secs) + " Recording..");
                // Recording stops on its own once it reaches one minute
                if (startRecording && mins > 0) {
                    doneVoice();
                } else {
                    holdHandler.postDelayed(this, 0);
                }
            }
        };
        holdHandler.postDelayed(holdRunnable, 0);
        File myDir = null;
        try {
            String root = Environment.getExternalStorageDirectory().toString();
            // The file goes to Audio inside the app folder on external storage, named "voice" plus
            // a UTC time stamp.
            File appDir = new File(root, getResources().getString(R.string.app_folder_name));
            appDir.mkdir();
            File audioDir = new File(appDir, "Audio");
            audioDir.mkdir();
            myDir = new File(audioDir, "voice" + timeUTCTemp() + ".mp3");
        } catch (Exception e) {
            e.printStackTrace();
        }
        outputFile = myDir.toString();
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // The recorder writes a 3GPP container with AAC audio, though the file name ends in
            // ".mp3".
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(outputFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Stops the voice recording and shows the playback dialog to send or discard it.
     */
    private void doneVoice() {
        inputMessage.setFocusableInTouchMode(true);
        if (holdHandler != null) {
            holdHandler.removeCallbacks(holdRunnable);
            holdHandler = null;
            holdRunnable = null;
        }
        inputMessage.setHint("Message..");
        hideAttachment();
        try {
            startRecording = false;
            if (mediaRecorder != null) {
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialog_playback, (ViewGroup) findViewById(R.id.custom));
                LinearLayout clickCancel = layout.findViewById(R.id.clickCancel);
                LinearLayout clickConfrim = layout.findViewById(R.id.clickConfrim);
                clickPlayback = layout.findViewById(R.id.clickPlayback);
                clickPause = layout.findViewById(R.id.clickPause);

                SeekBar songProgressBar = layout.findViewById(R.id.songProgressBar);
                TextView durationLabel = layout.findViewById(R.id.durationLabel);

                MediaPlayer mediaPlayer = new MediaPlayer();
                songProgressBar.getThumb().setColorFilter(getResources().getColor(R.color.colorPrimaryDark_chat), PorterDuff.Mode.SRC_IN);
                clickPlayback.setColorFilter(getResources().getColor(R.color.colorPrimaryDark_chat), PorterDuff.Mode.MULTIPLY);
                clickPause.setColorFilter(getResources().getColor(R.color.colorPrimaryDark_chat), PorterDuff.Mode.MULTIPLY);

                try {
                    FileInputStream recordedStream = new FileInputStream(outputFile);
                    try {
                        // The stream is closed right after setDataSource, which the platform
                        // allows because the player keeps its own copy of the descriptor.
                        mediaPlayer.setDataSource(recordedStream.getFD());
                    } finally {
                        recordedStream.close();
                    }
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.prepare();
                    int duration = mediaPlayer.getDuration();
                    int seconds = (duration / 1000);
                    songProgressBar.setMax(duration);

                    // convert the recorded time to minutes and seconds
                    int secss = (int) (updatedTime / 1000);
                    int minute = 0;
                    if (secss >= 60) {
                        minute = secss / 60;
                    }
                    int second = secss % 60;
                    durationLabel.setText(String.format("%02d", minute) + ":" + String.format("%02d", second));
                    songProgressBar.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            seekChange(v, mediaPlayer);
                            return false;
                        }
                    });

                    clickPlayback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickPlayback.setVisibility(View.GONE);
                            clickPause.setVisibility(View.VISIBLE);
                            playVoice(mainHandler, songProgressBar, mediaPlayer, clickPlayback, clickPause, durationLabel);
                        }
                    });

                    clickPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickPlayback.setVisibility(View.VISIBLE);
                            clickPause.setVisibility(View.GONE);
                            mediaPlayer.pause();
                        }
                    });

                    // Cancel stops playback, drops pending progress updates and deletes the
                    // recorded file.
                    clickCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            singleClickOnly(v);
                            recordAudioDialog.dismiss();
                            mediaPlayer.stop();
                            mainHandler.removeCallbacksAndMessages(null);
                            mediaPlayer.release();
                            clickPlayback.setVisibility(View.VISIBLE);
                            clickPause.setVisibility(View.GONE);
                            recordAudioDialog.dismiss();
                            if (new File(outputFile).exists()) {
                                new File(outputFile).getAbsoluteFile().delete();
                            }
                        }
                    });
                    final int finalMinute = minute;
                    clickConfrim.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            singleClickOnly(v);
                            recordAudioDialog.dismiss();
                            mediaPlayer.stop();
                            mainHandler.removeCallbacksAndMessages(null);
                            mediaPlayer.release();
                            clickPlayback.setVisibility(View.VISIBLE);
                            clickPause.setVisibility(View.GONE);
                            // Confirm reads the whole file into audioBytes, which the upload task
                            // sends as the file part.
                            try {
                                ByteArrayOutputStream bytStream = new ByteArrayOutputStream();
                                FileInputStream fileStream = new FileInputStream(new File(outputFile));
                                byte[] buffer = new byte[1024];
                                int read;
                                try {
                                    while ((read = fileStream.read(buffer)) != -1) {
                                        bytStream.write(buffer, 0, read);
                                    }
                                } finally {
                                    fileStream.close();
                                }
                                audioBytes = bytStream.toByteArray();
                                Base64.encodeToString(audioBytes, Base64.NO_WRAP);
                                if (pchatPrivate.equals(groupBroadcast)) {

                                    String type = voiceTypeDownload;
                                    String timeUTC = timeUTC_store_considering_time_diff();
                                    // Duration text: a zero second count means either under a
                                    // second or exactly a minute, chosen by the minute value; then
                                    // 7 becomes "00:07", 45 becomes "00:45" and 60 becomes
                                    // "01:00".
                                    int time = second;
                                    if (time == 0) {
                                        time = finalMinute == 0 ? 0 : 60;
                                    }
                                    String seconds = String.valueOf(time);
                                    seconds = "60".equals(seconds) ? "01:00" : seconds;
                                    if (seconds.length() == 1) {
                                        seconds = "00:0" + seconds;
                                    } else if (seconds.length() == 2) {
                                        seconds = "00:" + seconds;
                                    }
                                    String messageID = generateUUID();
                                    // Broadcast lists take the per-member path and stop here.
                                    sendBroadCastMessageVoice("Shared Audio", timeUTC, type, messageID, seconds, outputFile);
                                    return;
                                }


                                String type = voiceTypeDownload;
                                String timeUTC = timeUTC_store_considering_time_diff();
                                int time = second;
                                if (time == 0) {
                                    time = finalMinute == 0 ? 0 : 60;
                                }
                                String seconds = String.valueOf(time);
                                seconds = "60".equals(seconds) ? "01:00" : seconds;
                                if (seconds.length() == 1) {
                                    seconds = "00:0" + seconds;
                                } else if (seconds.length() == 2) {
                                    seconds = "00:" + seconds;
                                }
                                String messageID = generateUUID();
                                // The body records the local file path so the sender's own copy
                                // can be replayed from disk;
                                // onChatroomAdapterChangeViewClickListener plays own voice
                                // messages from the body's "others" value.
                                String message = createBodyMessage("Shared Audio", type, "", "", "" + seconds, outputFile, messageID, replymessageID);
                                getDateOfNewMessages(timeUTC);
                                chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, messageID, message, type, timeUTC, "", "0"));
                                dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, messageID, message, type, timeUTC, "", "0");

                                String groupEncryptionKey = dBChat.getGroupEncryptionKey(pchatID);
                                if (pchatPrivate.equals(privateFriends)) {
                                    dBChat.deleteRecord(pchatID);
                                    dBChat.insertRecord(pchatID, pchatName, message, type, pchatNumber, timeUTC, "", "1", groupEncryptionKey, pchatPrivate);
                                } else {
                                    dBChat.updateTableValue("message", message, pchatID);
                                }

                                chatroomAdapter.notifyAdapter(chatroomObject);

                                cleanSystemGarbage();
                                rl_reply_tab.setVisibility(View.GONE);
                                iv_reply_background.setVisibility(View.GONE);


                                String urlSendVoice;

                                urlSendVoice = urlUpload;
                                String dURATION = String.valueOf(time);
                                // The upload's comment field gets the duration as "00:" plus two
                                // digits, for example 7 becomes "00:07".
                                String Duration = dURATION.length() == 1 ? "00:0" + dURATION : "00:" + dURATION;
                                WebSocket.updateChatAndChatRoom();
                                makeChatroomListBottom();
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    if (pchatPrivate.equals(privateFriends)) {
                                        jsonObject.put(pchatID, dBContact.getMemberKey(pchatID));
                                        // Both branches key the JSON with the chat id and its
                                        // member key; only the field name differs, "friends" or
                                        // "groups".
                                        new AudioSendAsyntask().execute(urlSendVoice, userID, userPassword, messageID, audioBytes.toString(), jsonObject.toString(), "friends", Duration);
                                    } else {
                                        jsonObject.put(pchatID, dBContact.getMemberKey(pchatID));
                                        new AudioSendAsyntask().execute(urlSendVoice, userID, userPassword, messageID, audioBytes.toString(), jsonObject.toString(), "groups", Duration);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setView(layout);
                    alertDialogBuilder.setCancelable(false);
                    recordAudioDialog = alertDialogBuilder.create();
                    recordAudioDialog.show();
                    // A player duration under one second dismisses the dialog at once and releases
                    // the player.
                    if (seconds == 0) {
                        recordAudioDialog.dismiss();
                        mediaPlayer.release();
                        showToast(getApplicationContext(), "Voice must more that 1 sec");
                    }
                } catch (Exception exception) {
                    exception.getMessage();
                }
            }
        } catch (Exception exception) {
            exception.getMessage();
        }
    }

    /**
     * Plays voice message.
     *
     * @param mainHandler       - the mainHandler
     * @param songProgressBar   - SeekBar which will handle song progress
     * @param mediaPlayer       - MediaPlayer which will play song
     * @param clickPlayback     - playback voice record messaage
     * @param clickPause        - pause voice record messaage
     * @param durationLabel     -  Text View which will handle song time that set by SeekBar
     */
    public void playVoice(Handler mainHandler, SeekBar songProgressBar, MediaPlayer mediaPlayer, ImageView clickPlayback, ImageView clickPause, TextView durationLabel) {
        // Starts the preview player and its once-a-second progress updates; if the player is in
        // the wrong state it is paused.
        try {
            // Progress updates run on the mainHandler argument.
            Handler mHandler = mainHandler;
            mediaPlayer.start();
            showToast(getActiveContext(), "Playing");
            startPlayProgressUpdater(mHandler, songProgressBar, mediaPlayer, clickPlayback, clickPause, durationLabel);
        } catch (IllegalStateException e) {
            mediaPlayer.pause();
        }
    }

    /**
     * Updates progress of the song.
     *
     * @param mainHandler       - the mainHandler
     * @param songProgressBar   - SeekBar which will handle song progress
     * @param mediaPlayer       - MediaPlayer which will play song
     * @param clickPlayback     - playback voice record messaage
     * @param clickPause        - pause voice record messaage
     * @param durationLabel     -  Text View which will handle song time that set by SeekBar
     */
    private void startPlayProgressUpdater(final Handler mainHandler, SeekBar songProgressBar, final MediaPlayer mediaPlayer, ImageView clickPlayback, ImageView clickPause, TextView durationLabel) {
        // Moves the seek bar, then, while playing, schedules itself again in one second to show
        // the time left; once playback ends it resets the buttons and bar and shows the full
        // length.
        songProgressBar.setProgress(mediaPlayer.getCurrentPosition());
        final long currentMilliSeconds = mediaPlayer.getCurrentPosition();
        // Time left is the recorded length minus the play position; for example, 45 000 − 12 000 =
        // 33 000 ms, shown as "00:32" because one second is subtracted.
        final long finalTime = updatedTime - currentMilliSeconds;
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    int second = (int) (finalTime / 1000) - 1;
                    int minute;
                    // Counts over 60 seconds are split into minutes and seconds, for example 95
                    // becomes "01:35"; negative counts are shown as zero.
                    if (second > 60) {
                        minute = second / 60;
                    } else {
                        if (second <= 0) {
                            second = 0;
                        }
                        minute = 0;
                    }
                    int finalSecond = second % 60;
                    // Displaying remaining time
                    durationLabel.setText(String.format("%02d", minute) + ":" + String.format("%02d", finalSecond));
                    startPlayProgressUpdater(mainHandler, songProgressBar, mediaPlayer, clickPlayback, clickPause, durationLabel);
                }
            };
            mainHandler.postDelayed(notification, 1000);
        } else {
            clickPlayback.setVisibility(View.VISIBLE);
            clickPause.setVisibility(View.GONE);
            mediaPlayer.pause();
            songProgressBar.setProgress(0);
            int seconds = (int) (finalTime / 1000);
            int minutes;
            if (seconds > 60) {
                minutes = seconds / 60;
            } else {
                if (seconds <= 0) {
                    seconds = 0;
                }
                minutes = 0;
            }
            int finalSecond = seconds % 60;
            // When the remaining seconds come out at zero, the full recorded length is shown
            // instead.
            if (finalSecond == 0) {
                int defaultSeconds = (int) (updatedTime / 1000);
                if (defaultSeconds > 60) {
                    minutes = defaultSeconds / 60;
                } else if (defaultSeconds <= 0) {
                    defaultSeconds = 0;
                }
                int defaultFinalSecond = defaultSeconds % 60;
                durationLabel.setText(String.format("%02d", minutes) + ":" + String.format("%02d", defaultFinalSecond));
                return;
            }
            // Displaying remaining time
            durationLabel.setText(String.format("%02d", minutes) + ":" + String.format("%02d", finalSecond));
        }
    }

    /**
     * Seeks the player to the SeekBar's position while it is playing.
     *
     * @param view          - the view
     * @param mediaPlayer   - MediaPlayer which will play song
     */
    private void seekChange(View view, MediaPlayer mediaPlayer) {
        // Seeks only while playing; progress values are milliseconds because the bar's max is the
        // clip duration.
        if (mediaPlayer.isPlaying()) {
            SeekBar sb = (SeekBar) view;
            mediaPlayer.seekTo(sb.getProgress());
        }
    }

    /**
     * Asks the server for the group's details over the socket.
     */
    public void checkUserAvailability() {
        WebSocket.getGroupDetails(pchatID);
    }

    public static void getResponceUserAvilability(boolean status, String target) {

        // A negative answer for the open chat shows the removed-group bar; any other answer hides
        // it, including answers about other chats.
        if(status == false && target.equals(pchatID)){
            rlRemoveMessage.setVisibility(View.VISIBLE);
        }
        else {
            rlRemoveMessage.setVisibility(View.GONE);
        }
    }






    /**
     * Offers the image croppers, video capture and a video from the gallery; the index of the
     * chosen entry of option picks the branch in onClick.
     */
    private void showVideoChooserDialog() {
        // Choices 0 and 1 open the cropper for gallery or camera images by setting the shared
        // flags it reads; 2 records a video with request code 1; 3 picks one with request code 2;
        // 4 just clears picturePath.
        String option[] = {"Gallery Image", "Camera Image", "Camera Video", "Gallery Video", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setItems(option, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Use from gallery
                    useCamera = false;
                    useGallery = true;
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
                    // A recorded video goes to Video/capture under the app folder, named "sent"
                    // plus a UTC time stamp; VideoPath keeps the file for onActivityResult.
                    final String dir = Environment.getExternalStorageDirectory().toString();
                    File newdir = new File(dir, getResources().getString(R.string.app_folder_name));
                    newdir.mkdir();
                    newdir = new File(newdir, "Video");
                    newdir.mkdir();
                    newdir = new File(newdir, "capture");
                    newdir.mkdir();

                    VideoPath = new File(newdir, "sent" + timeUTC() + ".mp4");
                    takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(VideoPath));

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The location-settings result rechecks both providers and sends the location if either is
        // on now.
        if (requestCode == REQUEST_GPS_SETTINGS) {
            Log.d("locationdebug", "REQUEST_GPS_SETTINGS");
            isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isGpsProviderEnabled && !isNetworkProviderEnabled) {
                Log.d("locationdebug", "coarse location not enabled");
                Toast.makeText(this, "GPS setting not enabled", Toast.LENGTH_SHORT).show();
            } else {
                sendLocation();
            }
        } else {
            // Other results count only when RESULT_OK; a captured or picked video gets a JPEG
            // thumbnail encoded in Base64 before compression.
            if (resultCode == RESULT_OK) {
                if (requestCode == 1) {
                    // captureVideoFlag tells uploadVideo to delete the raw capture once the
                    // compressed copy is read.
                    captureVideoFlag = true;
                    try {
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(VideoPath.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        String encoded = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
                        selectedVideoCompress(VideoPath.getAbsolutePath(), encoded);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == 2) {
                    Uri uri = data.getData();
                    // A picked video's content URI is resolved to a file path through its DATA
                    // column.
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

    /**
     * Marks the chat as not visible for notification purposes and cancels a video progress dialog
     * that is still showing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        samePageNotification = true;
        if (videoComplete != null) {
            if (videoComplete.isShowing()) {
                videoComplete.cancel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the friend-add receiver, unregisters interest in the friend's status and resets
        // the shared statics that the next chat screen reads.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        registerInterest(false);
        if (videoComplete != null) {
            if (videoComplete.isShowing()) {
                videoComplete.cancel();
            }
        }
        chat_last_date = "";
        first_time_load = false;
        isLastVisible = false;
        fromActivity = "";
    }

    /**
     * Compresses the chosen video to Video/sent<time>.mp4 behind a blocking dialog; on success
     * uploadVideo receives the compressed file and the second argument, which carries the Base64
     * thumbnail.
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

            final File dest = new File(newdir, "sent" + timeUTC() + ".mp4");
            VideoCompress.compressVideoHigh(selectedPath, dest.getAbsolutePath(), new VideoCompress.CompressListener() {
                @Override
                public void onStart() {
                    // Start time, end time and total seconds are written through Util.writeFile.
                    startTime = System.currentTimeMillis();
                    Util.writeFile(ChatroomActivityChat.this, "Start at: " + new SimpleDateFormat("HH:mm:ss", getLocale()).format(new Date()) + "\n");
                }

                @Override
                public void onSuccess() {
                    endTime = System.currentTimeMillis();
                    Util.writeFile(ChatroomActivityChat.this, "End at: " + new SimpleDateFormat("HH:mm:ss", getLocale()).format(new Date()) + "\n");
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
     * Reads the compressed file into videoBytes and Base64, stores and shows the message, then
     * starts VideoSendAsyntask with the chat's receiver keys.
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
            byte[] buf = new byte[1024];
            try {
                for (int readNum; (readNum = fis.read(buf)) != -1; ) {
                    bos.write(buf, 0, readNum);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            videoBytes = bos.toByteArray();

            String base64Video = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);

            // A camera capture's raw file is deleted after its compressed copy has been read;
            // gallery picks keep their original file.
            if (captureVideoFlag == true) {
                File file1 = new File(VideoPath.getAbsolutePath());
                file1.delete();
                captureVideoFlag = false;
            }
            VideoPath = null;
            String videoType = videoTypeDownload;
            String date = timeUTC_store_considering_time_diff();
            String msgUId = generateUUID();
            String jSonArrayMessage;

            // The body holds the Base64 video, the thumbnail and the compressed file's path, and
            // no reply id.
            jSonArrayMessage = createBodyMessage("Share Video", videoType, "", base64Video, filepathofImage, file.getAbsolutePath(), msgUId, "");


            getDateOfNewMessages(date);

            chatroomObject.add(new ChatroomObject(pchatID, pchatNumber, phoneNumberID, msgUId, jSonArrayMessage, videoType, date, "", "0"));
            dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, msgUId, jSonArrayMessage, videoType, date, "", "0");

            String privateKey = dBChat.getGroupEncryptionKey(pchatID);

            if (pchatPrivate.equals(privateFriends)) {
                dBChat.deleteRecord(pchatID);
                dBChat.insertRecord(pchatID, pchatName, jSonArrayMessage, videoType, pchatNumber, date, pchatImage, "1", privateKey, pchatPrivate);
            } else {
                dBChat.updateTableValue("message", jSonArrayMessage, pchatID);
            }

            chatroomAdapter.notifyAdapter(chatroomObject);
            cleanSystemGarbage();
            videoComplete.dismiss();
            String url = urlUpload;
            // Receivers are keyed by the chat id with its member key; the field is "friends" for
            // private chats and "groups" otherwise.
            JSONObject receivers = new JSONObject().put(pchatID, dBContact.getMemberKey(pchatID));
            new VideoSendAsyntask().execute(url, userID, userPassword, msgUId, base64Video, receivers.toString(), pchatPrivate.equals(privateFriends) ? "friends" : "groups");
        } catch (Exception e) {
            e.getMessage();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * Android N and later take the first locale of the configuration's list; older versions use
     * the single locale field.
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

    public void launchTwitter(final View view) {
        // Non-Basic accounts in private chats get the active transfer icon, whose click needs the
        // IsMalaysian preference and a connection; everyone else gets the inactive icon, which
        // refuses groups and offers an upgrade.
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

        // Reveal centre: right edge minus (16 + 28) × density, at the panel's top. With density 3
        // and a right edge of 1080, that is 1080 − 132 = 948.
        int cx = attachmentLayout.getRight();
        int cy = attachmentLayout.getTop();

        float dpSize = 16 * (pixelDensity) + 28 * pixelDensity;
        cx = (int) (cx - dpSize);
        // The radius is the panel's diagonal, so the circle covers the whole panel from that
        // corner; for a 1080 × 600 panel it is about 1235.
        int finalRadius = (int) Math.hypot(attachmentLayout.getWidth(), attachmentLayout.getHeight());
        if (flag) {

            // Lollipop and later animate a circular reveal over 700 ms and rotate the transfer
            // icon at the end; earlier versions show the panel straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator anim = ViewAnimationUtils.createCircularReveal(attachmentLayout, cx, cy, 0, finalRadius);
                anim.setDuration(700);
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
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
                // Closing shrinks the circle over 400 ms and hides the panel when the animation
                // ends.
                anim.setDuration(400);

                // hide the view when the animation is done
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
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
     * Applies a status message {status, Sender, isPrivate} from the socket to the status line;
     * broadcasts are ignored, and any parse error is swallowed.
     */
    public static void statusChanges(String status) {
        try {
            if (!pchatPrivate.equals(groupBroadcast)) {
                JSONObject statusObject = new JSONObject(status);
                String statusInt = statusObject.getString("status");
                String statusNumber = statusObject.getString("Sender");
                boolean isPvt = statusObject.getString("isPrivate").equals("true");
                if (isPvt) {
                    if (statusNumber.equals(pchatID)) {
                        txt_chatting_status.setVisibility(View.GONE);
                        txt_chatting_status.setVisibility(View.VISIBLE);
                        // The codes match what this screen sends itself: "1" and "3" show Online,
                        // "2" shows typing and "0" hides the line.
                        if (statusInt.equals("1")) {
                            txt_chatting_status.setText("Online");
                        } else if (statusInt.equals("2")) {
                            String sts = "";
                            // Outside private chats, typing is prefixed by the contact name, or by
                            // the raw id followed by "is" when no name is stored.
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
                    // For groups, a typing sender who is in the member list shows "<name> typing";
                    // any other status from a member hides the line.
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
     * Shows Online for "1"; for "0" it shows "Last seen" with the relative time from
     * timeDifference, or hides the line when last_online is empty.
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
                    // timeDifference runs even for an empty value; its parse fails and it returns
                    // "", and the check below then hides the line.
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


    //for send Typing Status
    public void typingStatus()
    {
        // Typing notice over the socket: code "1", type "m6", with the chat id, whether it is
        // private, and status 2. Broadcast lists send nothing, and errors are swallowed.
        try{
            if(!pchatPrivate.equals(groupBroadcast)){
                JSONObject jsonData = new JSONObject();
                if(pchatPrivate.equalsIgnoreCase(privateFriends)){
                    jsonData.put("isPrivate",true);
                }
                else{
                    jsonData.put("isPrivate",false);
                }
                jsonData.put("ConvoID", pchatID);
                jsonData.put("status", 2);
                JSONObject msg = new JSONObject();
                msg.put("code", "1");
                msg.put("type", "m6");
                msg.put("data", jsonData);
                WebSocket.sendWebsocket(msg.toString());
            }

        }catch (Exception e){
        }

    }

    //for send Stop Typing Status
    public void stopTypingStatus()
    {
        // Same message with status 3, which the receiver's statusChanges shows as Online.
        try{

            if(!pchatPrivate.equals(groupBroadcast)){
                JSONObject jsonData = new JSONObject();
                if(pchatPrivate.equalsIgnoreCase(privateFriends)){
                    jsonData.put("isPrivate",true);
                }
                else{
                    jsonData.put("isPrivate",false);
                }
                jsonData.put("ConvoID", pchatID);
                jsonData.put("status", 3);
                JSONObject msg = new JSONObject();
                msg.put("code", "1");
                msg.put("type", "m6");
                msg.put("data", jsonData);
                WebSocket.sendWebsocket(msg.toString());
            }

        }catch (Exception e){
        }

    }

    //for send offline Status
    public void offlineStatus()
    {
        // Same message with status 0, which hides the status line on the other side.
        try{
            if(!pchatPrivate.equals(groupBroadcast)){
                JSONObject jsonData = new JSONObject();
                if(pchatPrivate.equalsIgnoreCase(privateFriends)){
                    jsonData.put("isPrivate",true);
                }
                else{
                    jsonData.put("isPrivate",false);
                }
                jsonData.put("ConvoID", pchatID);
                jsonData.put("status", 0);
                JSONObject msg = new JSONObject();
                msg.put("code", "1");
                msg.put("type", "m6");
                msg.put("data", jsonData);
                WebSocket.sendWebsocket(msg.toString());
            }

        }catch (Exception e){
        }

    }

    //for video call sender
    public void videoCallSender()
    {
        // Camera permission is checked first, then audio; only with both does the call screen open
        // with the chat id as "mobileNumber", after the call activity's flags are cleared and the
        // shared videoCallSender flag is set.
        try{
            if(ContextCompat.checkSelfPermission(getActiveContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                if(ContextCompat.checkSelfPermission(getActiveContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO},
                            REQUEST_PERMISSION_AUDIO);
                }else {
                    VideoCallActivityChat.clearFlag();
                    videoCallSender=true;
                    Intent intent = new Intent(ChatroomActivityChat.this, VideoCallActivityChat.class);
                    intent.putExtra("mobileNumber",pchatID);
                    startActivity(intent);
                }

            }  else {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_ASK_PERMISSIONS);

            }

        }catch (Exception e){
        }
    }

    public void voiceCallSender()
    {
        // Voice calls need only the microphone; the flow is otherwise the same as for a video
        // call, including setting videoCallSender.
        try{

                if(ContextCompat.checkSelfPermission(getActiveContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO},
                            REQUEST_PERMISSION_AUDIO);
                }else {
                    VoiceCallActivityChat.clearFlagAudio();
                    videoCallSender=true;
                    Intent intent = new Intent(ChatroomActivityChat.this, VoiceCallActivityChat.class);
                    intent.putExtra("mobileNumber",pchatID);
                    startActivity(intent);
                }

        }catch (Exception e){
        }
    }

    /**
     * Turns a stored UTC time into "today at …", "yesterday at …" or a full date and time,
     * comparing UTC dates against the adjusted current time; a future time counts as zero, and a
     * parse error returns "".
     */
    public static String timeDifference(String dateOfMessageHour) {

        Date dt = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormatHour = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        dateFormatHour.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat dateLonge = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat hours = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat dateHour = new SimpleDateFormat("dd MMM yyyy, hh:mm a");
        SimpleDateFormat dayMonthYear = new SimpleDateFormat("dd MMM yyyy");
        dayMonthYear.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateOfToday = dateLonge.format(dt);
        String presentTimeCheck = "";
        try {
             // present date
            presentTimeCheck = timeUTC_store_considering_time_diff();
            Date dateBefore = dateFormatHour.parse(dateOfMessageHour);
            Date dateAfter = dateFormatHour.parse(presentTimeCheck);
            String dateOfToday2 = dayMonthYear.format(dateAfter);
               String dateOfMessage2 = dayMonthYear.format(dateBefore);
            long difference = dateAfter.getTime() - dateBefore.getTime();

            if (difference < 0) {
                difference = 0;
            }

            // Example: a difference of 7 200 000 ms is 120 minutes and 2 hours, so the 1–24 hour
            // branch applies and the label depends on whether the UTC dates match.
            long seconds = difference / 1000;
            long minutes = difference / (60 * 1000);
            long hour = difference / (3600 * 1000);
            long days = difference / (24 * 3600 * 1000);

            if (seconds >= 0 && minutes < 1) {
                return  (!dateOfToday2.equals(dateOfMessage2) ? "yesterday at " + hours.format(dateBefore) : "today at " + hours.format(dateBefore));
            } else if (minutes >= 1 && hour < 1) {
                return (!dateOfToday2.equals(dateOfMessage2) ? "yesterday at " + hours.format(dateBefore) : "today at " + hours.format(dateBefore));
            } else if (hour >= 1 && hour < 24) {
                return (!dateOfToday2.toString().equals(dateOfMessage2.toString()) ? "yesterday at " + hours.format(dateBefore) : "today at " + hours.format(dateBefore));
            } else if (hour >= 24 && hour < 48) {
                return (!dateOfToday2.toString().equals(dateOfMessage2.toString()) ? "yesterday at " + hours.format(dateBefore) : "today at " + hours.format(dateBefore));
            } else {
                return dateHour.format(dateBefore);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Returns true when the stored UTC time is at least 86 400 000 ms, one day, in the past; for
     * example, 90 000 000 ms gives days 1 and true. Future times and unparseable text give false.
     */
    public static boolean timeDifferenceCheck(String dateOfMessage) {

        // date format required
        Date dt = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormatHour = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormatHour.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = dateFormatHour.format(dt);

        try {
            Date dateBefore = dateFormatHour.parse(dateOfMessage);
            Date dateAfter = dateFormatHour.parse(now);

            long difference = dateAfter.getTime() - dateBefore.getTime();
            if (difference < 0) {
                difference = 0;
            }
            long days = difference / (24 * 3600 * 1000);
            if (days >= 1) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An inactive wallet with role "2" opens the wallet activation screen; otherwise the chat id
     * is stored as BaseActivity.friendsID and the main screen opens with "coming" set to
     * "from_uchat".
     */
    private void gotoUpayActivityFromChatroom() {
        prefManager = new PrefManager(getActiveContext());
        try {
            if (!prefManager.getActiveWallet() && PrefManager.getRoleId().equalsIgnoreCase("2")) {
                startActivity(new Intent(this, UpayWalletActivationActivity.class));
            } else {
                BaseActivity.friendsID=pchatID;
                Intent intent = AppConfig.Companion.isChatComesFirst()
                        ? new Intent(this, MainActivityChatNew.class)
                        : new Intent(this, HomeScreenActivityViewNew.class);
                intent.putExtra("coming","from_uchat");
                startActivity(intent);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // for gallery and camera response
    @Override
    public void onImageResponseReceive(String filePath, Bitmap filebitmap, String tag) {
        // The compressed image is re-encoded as JPEG at quality 70 and Base64 without line breaks;
        // only broadcast member copies put this text in their body.
        Bitmap photo = BaseActivity.compressImage(null,filePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        byte[] b = baos.toByteArray();
        String encodeImage = Base64.encodeToString(b, Base64.NO_WRAP);

        File screenshotsFile = null;

        // The picked file is moved into the app's Image folder under its own name; if a file with
        // that name is already there, the existing file is used and the original is left in place.
        try {
            File privateScreenshotsFile = new File(filePath);
            String path = Environment.getExternalStorageDirectory().toString();
            File file = new File(path, getActiveContext().getResources().getString(R.string.app_folder_name));
            file.mkdir();
            File subDir = new File(file, "Image");
            subDir.mkdir();
            screenshotsFile = new File(subDir, privateScreenshotsFile.getName().toString());
            if (!screenshotsFile.exists()) {
                screenshotsFile.createNewFile();
                ViewImage.copyFile(new File(filePath), screenshotsFile);
                privateScreenshotsFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Normal chats store one row and start one upload; group uploads use the group encryption
        // key, private ones the friend's member key.
        if(!pchatPrivate.equals(groupBroadcast)) {

            // JSON objects for share image

            String type = imageTypeDownload;
            String time_Stamp = timeUTC_store_considering_time_diff();
            String messageCode = generateUUID();
            String jsonMessage = createBodyMessage("Share Image", type, "", "", "", screenshotsFile.getAbsolutePath(), messageCode, replymessageID);
            getDateOfNewMessages(time_Stamp);

            // For Displaying the image in the layout after selecting from image gallery
            chatroomObject.add(
                    new ChatroomObject(pchatID, pchatNumber, phoneNumberID, messageCode, jsonMessage,
                            type, time_Stamp, "", "0"));  // adding sender message in to Recycler view
            // For storing in table
            dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, messageCode, jsonMessage,
                    type, time_Stamp, "", "0");
            String groupKey = dBChat.getGroupEncryptionKey(pchatID);
            if (pchatPrivate.equals(privateFriends)) {
                dBChat.deleteRecord(pchatID);
                dBChat.insertRecord(pchatID, pchatName, jsonMessage,
                        type, pchatNumber, time_Stamp, pchatImage, "Sent", groupKey, pchatPrivate);
            } else {
                dBChat.updateTableValue("message", jsonMessage, pchatID);
            }
            chatroomAdapter.notifyAdapter(chatroomObject);
            cleanSystemGarbage();
            String url = urlUpload;
            JSONObject imageDecryptionKey = new JSONObject();
            try {
                if (pchatPrivate.equals(privateFriends)) {
                    imageDecryptionKey.put(pchatID, dBContact.getMemberKey(pchatID));
                    new ImageSendAsyntask().execute(url, userID, userPassword, messageCode, screenshotsFile.getAbsolutePath(), imageDecryptionKey.toString(), "friends");
                } else {
                    imageDecryptionKey.put(pchatID, dBChat.getGroupEncryptionKey(pchatID));
                    new ImageSendAsyntask().execute(url, userID, userPassword, messageCode, screenshotsFile.getAbsolutePath(), imageDecryptionKey.toString(), "groups");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }



        }else{
            // JSON objects for share image

            String type = imageTypeDownload;
            String time_Stamp = timeUTC_store_considering_time_diff();
            String messageCode = generateUUID();
            String jsonMessage = createBodyMessage("Share Image", type, "", "", "", screenshotsFile.getAbsolutePath(), messageCode, replymessageID);
            getDateOfNewMessages(time_Stamp);

            // For Displaying the image in the layout after selecting from image gallery
            chatroomObject.add(
                    new ChatroomObject(pchatID, pchatNumber, phoneNumberID, messageCode, jsonMessage,
                            type, time_Stamp, "", "2"));  // adding sender message in to Recycler view
            // For storing in table
            dBChatroom.insertRecord(pchatID, pchatID, phoneNumberID, messageCode, jsonMessage,
                    type, time_Stamp, "", "2");

            // Broadcast images: the broadcast row is stored with status "2", then each member
            // except the sender gets a row with status "1" and its own upload keyed by that
            // member.
            dBChat.updateMessageBody(pchatID, jsonMessage, "2", groupBroadcast,"",time_Stamp);//store sender message
            /// get group members and sender Id
            String groupDetails;
            String groupMemberId = dBChat.getGroupMember(pchatID);
            groupDetails = groupMemberId;
            groupDetails = groupDetails.replace("{", "");
            groupDetails = groupDetails.replace("}", "");
            groupDetails = groupDetails.replace("\"", "");
            groupDetails = groupDetails.replace(" ", "");
            String[] splitGroupDetails = groupDetails.split(",");
            String shareText = "Share Image";
            for (int i = 0; i < splitGroupDetails.length; i++) {
                // split one by one for single chat message is split one by one and send to each person with sender and groupId(ptoID)
                String[] singleMember = splitGroupDetails[i].split(":");
                if(!singleMember[0].equals(userID)) {

                    // JSON objects for share image

                    String messageCode2 = generateUUID();
                    String memberMessage = createBodyMessage(shareText, type, "", encodeImage,"", screenshotsFile.getAbsolutePath(), messageCode2, "");
                    // For storing in table
                    dBChatroom.insertRecord(singleMember[0], singleMember[0], phoneNumberID, messageCode2, memberMessage,
                            type, time_Stamp, "", "1");

                    chatroomAdapter.notifyAdapter(chatroomObject);
                    cleanSystemGarbage();
                    String url = urlUpload;
                    JSONObject imageDecryptionKey = new JSONObject();
                    try {
                        imageDecryptionKey.put(singleMember[0], dBContact.getMemberKey(singleMember[0]));
                        new ImageSendAsyntask().execute(url, userID, userPassword, messageCode2, screenshotsFile.getAbsolutePath(), imageDecryptionKey.toString(), "friends");

                    } catch (Exception e) {
                        e.getMessage();

                    }

                }

            }

        }
    }
    //=================================================ChatRoom AdapterListener=========================================================================//

    public static void updateChatroom(int selectedCount) {
        // Any selection shows the multi-select bar with the count; zero restores the basic header
        // and ends long-press mode in the adapter.
        if (selectedCount > 0) {
            rlMultiSelectRow.setVisibility(View.VISIBLE);
            rlBasicContainer.setVisibility(View.GONE);
            tvSelectedCount.setText(String.valueOf(selectedCount));
        } else {
            rlBasicContainer.setVisibility(View.VISIBLE);
            rlMultiSelectRow.setVisibility(View.GONE);
            chatroomAdapter.isLongPress = false;
        }
    }

    @Override
    public void onChatroomAdapterChangeViewClickListener(Integer integer) {
        // Plays a voice message from its row: own messages play the path in "others", received
        // ones the file getAudioFile finds; the adapter's previous player is released and replaced
        // before playback starts. Other message types do nothing.
        RecyclerView.ViewHolder viewHolder = rv_chatList.findViewHolderForAdapterPosition(integer);
        try {
            boolean isSenderMessage;
            ChatroomObject chatroom = chatroomObject.get(integer);
            JSONObject jsonObject = new JSONObject(chatroom.chatMessage);
            String type = jsonObject.getString("type");
            String other = jsonObject.getString("others");
            if (type.equals(voiceTypeDownload)) {
                View parent = (View) viewHolder.itemView.getParent();
                SeekBar mSeek;
                ImageView mPlay;
                if (chatroom.chatFrom.equalsIgnoreCase(phoneNumberID)) {
                    isSenderMessage = true;
                    mPlay = viewHolder.itemView.findViewById(R.id.rightPlay);
                    mSeek = viewHolder.itemView.findViewById(R.id.rightVoiceBar);
                } else {
                    isSenderMessage = false;
                    mPlay = viewHolder.itemView.findViewById(R.id.leftPlay);
                    mSeek = viewHolder.itemView.findViewById(R.id.leftVoiceBar);
                }
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    File output = null;
                    if (isSenderMessage) {
                        output = new File(other);
                    } else {
                        output = BaseActivityChat.getAudioFile(pchatID, other);
                    }
                    FileInputStream inputStream = null;
                    inputStream = new FileInputStream(output);
                    mediaPlayer.setDataSource(inputStream.getFD());
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.prepare();
                    Handler mHandler = new Handler();
                    mSeek.setMax(mediaPlayer.getDuration());

                    chatroomAdapter.mediaPlayer.release();
                    chatroomAdapter.mediaPlayer = mediaPlayer;
                    chatroomAdapter.playVoice(mHandler, mSeek, chatroomAdapter.mediaPlayer, mPlay, integer,
                            viewHolder.itemView, isSenderMessage);

                } catch (Exception e) {
                    e.getMessage();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onChatroomReplyChangeViewClickListener(Integer integer) {
        // Scrolls to the message being replied to and hands its position to the adapter through
        // positionSwipeData before redrawing.
        rv_chatList.smoothScrollToPosition(integer);
        positionSwipeData = integer;
        chatroomAdapter.notifyDataSetChanged();
    }









    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // Only real messages (text, voice, image, video, location, contact, file, sticker) open a
        // reply; separators and banners just close the reply bar.
        ChatroomObject currentItem = chatroomObject.get(position);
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

            // The sender label uses the contact name when one is stored, the raw id otherwise, and
            // "You" for own messages.
            if (!dBContact.getCorrectNameOfUser(currentItem.chatFrom).equals("")) {
                String chatName = dBContact.getCorrectNameOfUser(currentItem.chatFrom);
                txt_reply_from.setText(chatName);
            } else {
                txt_reply_from.setText(currentItem.chatFrom);
            }

            if (currentItem.chatFrom.equals(phoneNumberID))
                txt_reply_from.setText("You");

            // Each key is read with getString, so a body missing one throws into the catch, which
            // leaves replymessageID as it was while the preview stays open.
            try {
                JSONObject messageJsonObject = new JSONObject(currentItem.chatMessage);
                String body = messageJsonObject.getString("body");
                messageJsonObject.getString("type");
                messageJsonObject.getString("status");
                String others = messageJsonObject.getString("others");
                String name = messageJsonObject.getString("name");
                messageJsonObject.getString("messageID");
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

                // The swiped message's id becomes the reply target for the next send.
                replymessageID = currentItem.chatMessageID;

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            rl_reply_tab.setVisibility(View.GONE);
            iv_reply_background.setVisibility(View.GONE);
        }
        // Redrawing the swiped row puts it back in place after the swipe.
        chatroomAdapter.notifyItemChanged(viewHolder.getAdapterPosition());
    }

    private void checkImage(ImageView iv_svgImage, String uri, String alignment) {
        // Names starting with "sent" are files in the app's Image folder; anything else is a full
        // path, loaded only when storage permission is granted, and otherwise the image is
        // cleared.
        if (uri.startsWith("sent")) {
            String image_path = android.os.Environment.getExternalStorageDirectory().toString();
            File sdcard = new File(image_path, getActiveContext().getResources().getString(R.string.app_folder_name));
            File mediaStorageDir = new File(sdcard, "Image");
            File file = new File(mediaStorageDir, uri);
            Uri imageUri = Uri.fromFile(new File(file.toURI()));

            Log.d("getImagePath", file.getAbsolutePath());

            try {

                RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(radius_img_corners, 0);

                // Picasso skips its memory cache, sizes the thumbnail to _60sdp × _55sdp, crops to
                // the centre and rounds the corners.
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
     * Decodes Base64 text into a bitmap; bad Base64 returns null, and BitmapFactory also returns
     * null for bytes it cannot decode.
     */
    public Bitmap StringToBitMap(String encodedString) {
        try {

            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * The video's Base64 thumbnail is decoded, re-encoded as PNG bytes and loaded with centre-crop
     * and rounded corners; a null bitmap throws into the catch and the view stays blank.
     */
    private void checkVideoReplyMessage(ImageView iv_svgImage, String internalPath) {
        try {
            Bitmap thumbnail = StringToBitMap(internalPath);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, bytes);

            Glide.with(getActiveContext()).load(bytes.toByteArray()).
                    apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(radius_img_corners))).into(iv_svgImage);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkLocation(ImageView iv_svgImage, String s, String name) {
        // Builds a static map image URL centred on the "lat,long" text in name, fixed at zoom 16
        // and 250 × 250; the s argument is not used.
        String map_url = "https://maps.googleapis.com/maps/api/staticmap?center=" + name + "&zoom=16&size=250x250&path=weight:3%7Ccolor:blue%7Cenc:{coaHnetiVjM??_SkM??~R&key=YOUR_MAPS_API_KEY";


        RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(radius_img_corners, 0);

        Picasso.get().load(map_url).placeholder(R.drawable.loadingbg).memoryPolicy(MemoryPolicy.NO_CACHE).resizeDimen(R.dimen._60sdp, R.dimen._55sdp).centerCrop().transform(roundedCornersTransformation).into(iv_svgImage);
    }


    /**
     * Shows the sticker named by a reply body. A "pack/file" body is looked for directly under the
     * sticker folder, then under "individual"; a single name is looked for in a fixed folder under
     * "individual". If it is not found, a download of restApi/body is started.
     */
    private void setSticker(ImageView iv_svgImage, String body) {
        String uriPath = Environment.getExternalStorageDirectory() + File.separator + getActiveContext().getResources().getString(R.string.app_folder_name) + File.separator + "sticker" + File.separator;
        File stickerFolder = new File(uriPath);
        if (body.split("/").length > 1) {
            File specialStickerFolderFile = new File(uriPath + body);
            String stickerFolderName = body.split("/")[body.split("/").length - 1];
            File individualFolderFile = new File(uriPath + "individual" + File.separator + body);
            // Both candidate paths must resolve inside the sticker folder, so a body such as
            // "../x" returns without loading or downloading anything.
            if (!isInsideFolder(stickerFolder, specialStickerFolderFile) || !isInsideFolder(stickerFolder, individualFolderFile))
                return;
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
     * The separator appended to the base stops sibling folders from matching: with base
     * "/s/sticker", the prefix becomes "/s/sticker/", so "/s/stickerX/a" is rejected. A path that
     * cannot be resolved also counts as outside.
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
        // Resets a row's play icon when the adapter reports that playback changed.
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
     * Shows the server's error text, or a fixed message when it is empty; the BACK button only
     * closes the dialog.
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
     * Known contacts fill the pchat* fields from their row, with the name from
     * getCorrectNameOfUser; unknown numbers use the number as id, name and number with no image.
     * Both mark the chat as private.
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

    public void setGroupDataNew(String phoneNumber) {
        Cursor cursor = dBChat.getAllRecordUsingKey(phoneNumber);
        // The loop keeps the last matching row; when the cursor is empty, the pchat* fields keep
        // whatever the previous chat left in them.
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
     * Socket message code "1", type "m7" to follow the target's status or "m8" to stop; onResume
     * registers private chats and onDestroy unregisters.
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
     * Adds a date separator for a new outgoing message when its day differs from the last
     * separator. Two sends on the same day add one row, the current day is labelled "Today", and
     * an unparseable time adds nothing.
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
                date1 = sdf.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Format for users
            SimpleDateFormat dateAndTimeDateFormat = new SimpleDateFormat("dd-MMM-yy");
            // The day label is formatted in the device time zone, although the time is parsed as
            // UTC.
            date = dateAndTimeDateFormat.format(date1);

            if (!chat_last_date.equalsIgnoreCase(date)) {
                // Format for today
                SimpleDateFormat todayDateFormat = new SimpleDateFormat("dd-MMM-yy");
                String todayDate = todayDateFormat.format(Calendar.getInstance().getTimeInMillis());
                chat_last_date = date;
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
     * Cancels pending runs of the recording timer without stopping the recorder.
     */
    private void refreshSendBtnAndEdittext() {
        if (holdHandler != null)
            holdHandler.removeCallbacks(holdRunnable);
    }

    /**
     * Scroll rule: with the bottom already visible, follow to the last row; on first load with
     * unread messages, jump once to the first unread; with no unread, go to the bottom. Later
     * loads with unread rows leave the scroll position unchanged.
     */
    public static void makeChatroomListBottom() {
        if (rv_chatList != null) {
            if (chatroomObject != null) {
                if (isLastVisible) {
                    rv_chatList.scrollToPosition(chatroomObject.size() - 1);
                } else {
                    if (first_time_load && first_unread_msg_pos != 0) {
                        rv_chatList.scrollToPosition(first_unread_msg_pos);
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


    /**
     * Builds stickerMasterModels from the database: one model per pack with its thumbnail
     * "packId/name", and each sticker's path "packId/name" and tags. A pack with no sticker rows
     * gets an empty list, which shows the download button.
     */
    private void manipulateStickersFromDB() {
        stickerMasterModels.clear();
        //get the master sticker repo
        String destinationPath = Environment.getExternalStorageDirectory()
                + File.separator + getResources().getString(R.string.app_folder_name) + File.separator + "sticker";

        ArrayList<ResourceElementModel> resourceElementMasterModels;
        Cursor cursor = dBChatroom.getStickerPacksHeader("sticker");
        try {
            if (cursor.moveToFirst()) {
                do {
                    //Add pack headers
                    ResourceMasterModel resourceMasterModel = new ResourceMasterModel();

                    resourceMasterModel.setId(cursor.getString(cursor.getColumnIndex("pack_id")));
                    resourceMasterModel.setName(cursor.getString(cursor.getColumnIndex("pack_name")));
                    resourceMasterModel.setThumbnail(resourceMasterModel.getId() + File.separator + cursor.getString(cursor.getColumnIndex("name")));
                    //Add pack stickers
                    resourceElementMasterModels = new ArrayList<>();
                    Cursor cursor1 = dBChatroom.getStickersByPackId(resourceMasterModel.getId());
                    try {
                        if (cursor1.moveToFirst()) {
                            do {
                                ResourceElementModel resourceElementModel = new ResourceElementModel();

                                resourceElementModel.setId(cursor1.getString(cursor1.getColumnIndex("name")));
                                resourceElementModel.setPath(resourceMasterModel.getId() + File.separator + cursor1.getString(cursor1.getColumnIndex("name")));

                                // Add tags
                                Cursor cursor2 = dBChatroom.getTagsByStickerIdAndPackId(resourceElementModel.getId(), resourceMasterModel.getId());
                                try {
                                    if (cursor2.moveToFirst()) {
                                        do {
                                            // setTags is called once for each tag row of the
                                            // sticker.
                                            resourceElementModel.setTags(cursor2.getString(cursor2.getColumnIndex("tags")));
                                        } while (cursor2.moveToNext());
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                } finally {
                                    cursor2.close();
                                }

                                resourceElementMasterModels.add(resourceElementModel);
                            } while (cursor1.moveToNext());
                        }
                    } finally {
                        cursor1.close();
                    }
                    resourceMasterModel.setResourceElement(resourceElementMasterModels);
                    stickerMasterModels.add(resourceMasterModel);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {

        } finally {
            cursor.close();
        }
    }

    /**
     * Shows the chosen pack in the grid; an empty pack shows the download button, tagged with this
     * pack's index for its click handler.
     */
    @Override
    public void onStickerHeaderClick(int pos) {
        stickerRecyclerAdapter.notifyAdapter(stickerMasterModels.get(pos).getResourceElement());
        if (stickerMasterModels.get(pos).getResourceElement().size() == 0) {
            iv_sticker_download.setVisibility(View.VISIBLE);
            iv_sticker_download.setTag(pos);
            pb_sticker.setVisibility(View.GONE);
        } else {
            iv_sticker_download.setVisibility(View.GONE);
            pb_sticker.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStickerClick(ResourceElementModel resourceElementModel) {
        // Sends a sticker whose body is its "packId/name" path. With base64 false, sendMessage
        // stores the built body unchanged instead of rebuilding it from the input.
        String body = resourceElementModel.getPath();
        String type = ChatroomActivityChat.stickerTypeDownload;
        String msgDate = timeUTC_store_considering_time_diff();
        String msgID = generateUUID();
        String reply = replymessageID;

        String createMsgBody = createBodyMessage(body, ChatroomActivityChat.stickerTypeDownload, "", "",
                "", "", msgID, reply);

        if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.groupBroadcast))
            sendBroadCastMessageSticker(body, msgDate, type, false, msgID);
        else
            sendMessage(createMsgBody, msgDate, type, false, BaseActivityChat.pchatPrivate, msgID);


        //Update count
        String[] path = body.split("/");
        String packId = path[0];
        String stickerId = resourceElementModel.getId();

        int countOfSticker = 0;

        // Usage count: an empty stored value counts as 0, so the first use writes 1.
        String stickerCount = BaseActivityChat.dBChatroom.getCountOfSticker(packId, stickerId);

        if (!stickerCount.equalsIgnoreCase(""))
            countOfSticker = Integer.parseInt(stickerCount);

        BaseActivityChat.dBChatroom.updateResTableByKey("used_count", countOfSticker + 1 + "", "name", stickerId);

        //Hide sticker panel and reply view
        smileyButton.setImageResource(R.drawable.new_chat_smile);
        ll_emojiView.setVisibility(View.GONE);
        replymessageID = "";
        rl_reply_tab.setVisibility(View.GONE);
        iv_reply_background.setVisibility(View.GONE);
    }

    /**
     * Converts tag-search rows into sticker models with path "pack_id/name", closing the cursor
     * when done; the list argument is not read.
     */
    private ArrayList<ResourceElementModel> getStickersFromCursor(ArrayList<ResourceElementModel> stickerModels, Cursor cursor) {

        ArrayList<ResourceElementModel> resourceElementMasterModels = new ArrayList<>();
        if (cursor.moveToFirst())
            try {
                do {
                    ResourceElementModel resourceElementModel = new ResourceElementModel();
                    resourceElementModel.setId(cursor.getString(cursor.getColumnIndex("name")));
                    resourceElementModel.setPath(cursor.getString(cursor.getColumnIndex("pack_id")) + File.separator + cursor.getString(cursor.getColumnIndex("name")));

                    resourceElementMasterModels.add(resourceElementModel);
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }

        return resourceElementMasterModels;
    }

    /**
     * Swaps between the pack view and the search view, resizing the panel to the matching height;
     * opening search clears old results and forces the keyboard open for the query.
     */
    private void showStickerSearchPanel(boolean show) {
        if (show) {
            stickerSearchRecyclerAdapter.notifyAdapter(new ArrayList<ResourceElementModel>());
            rv_sticker_header.setVisibility(View.GONE);
            ll_search_sticker.setVisibility(View.VISIBLE);
            rv_sticker.setVisibility(View.GONE);
            rv_sticker_search.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.sticker_row_height_temp));

            ll_emojiView.setLayoutParams(layoutParams);

            tv_no_sticker_available.setVisibility(View.VISIBLE);
            et_search_sticker.setText("");
            et_search_sticker.requestFocus();
            InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.showSoftInput(et_search_sticker, InputMethodManager.SHOW_FORCED);
        } else {
            hideSoftKeyboard();
            rv_sticker_header.setVisibility(View.VISIBLE);
            ll_search_sticker.setVisibility(View.GONE);
            rv_sticker.setVisibility(View.VISIBLE);
            rv_sticker_search.setVisibility(View.GONE);

            tv_no_sticker_available.setVisibility(View.GONE);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen._250sdp));

            ll_emojiView.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Receives download results through EventBus only while started; pchatIDTemp mirrors the
        // open chat id over the same period.
        EventBus.getDefault().register(this);
        BaseActivityChat.pchatIDTemp = BaseActivityChat.pchatID;
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        BaseActivityChat.pchatIDTemp = "";
    }

    /**
     * Handles a finished sticker download while the chat is in front; UI changes go through
     * runOnUiThread because the event may not arrive on the main thread.
     */
    public void onEvent(final ResourceDownloadModel resourceDownloadModel) {
        if (BaseActivityChat.getActiveContext().getClass().equals(ChatroomActivityChat.class)) {
            if (resourceDownloadModel.getRes_type().equalsIgnoreCase("sticker")) {
                // The pack id is the URL's last segment without its extension, for example
                // "abc.zip" becomes "abc"; a file name matching no pack leaves the models
                // unchanged.
                String pack_id = resourceDownloadModel.getUrl().split("/")[resourceDownloadModel.getUrl().split("/").length - 1].replaceFirst("[.][^.]+$", "");

                int single_pack_download_pos = -1;
                ResourceMasterModel single_pack_download_master = null;
                for (int p = 0; p < stickerMasterModels.size(); p++)
                    if (stickerMasterModels.get(p).getId().equalsIgnoreCase(pack_id)) {
                        single_pack_download_master = stickerMasterModels.get(p);
                        single_pack_download_pos = p;
                        break;
                    }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_sticker.setVisibility(View.GONE);
                    }
                });

                if (resourceDownloadModel.isDownload_status()) {

                    Cursor cursor = dBChatroom.getStickerPacksHeader("sticker");
                    // When the database now holds more packs than are loaded, every pack is
                    // reloaded and the header is redrawn.
                    if (cursor.getCount() > stickerMasterModels.size()) {
                        stickerMasterModels.clear();
                        ArrayList<ResourceElementModel> resourceElementMasterModels;
                        try {
                            if (cursor.moveToFirst()) {
                                do {
                                    //Add pack headers
                                    ResourceMasterModel resourceMasterModel = new ResourceMasterModel();

                                    resourceMasterModel.setId(cursor.getString(cursor.getColumnIndex("pack_id")));
                                    resourceMasterModel.setName(cursor.getString(cursor.getColumnIndex("pack_name")));
                                    resourceMasterModel.setThumbnail(resourceMasterModel.getId() + File.separator + cursor.getString(cursor.getColumnIndex("name")));
                                    //Add pack stickers
                                    resourceElementMasterModels = new ArrayList<>();
                                    Cursor cursor1 = dBChatroom.getStickersByPackId(resourceMasterModel.getId());
                                    try {
                                        if (cursor1.moveToFirst()) {
                                            do {
                                                ResourceElementModel resourceElementModel = new ResourceElementModel();

                                                resourceElementModel.setId(cursor1.getString(cursor1.getColumnIndex("name")));
                                                resourceElementModel.setPath(resourceMasterModel.getId() + File.separator + cursor1.getString(cursor1.getColumnIndex("name")));

                                                // Add tags
                                                Cursor cursor2 = dBChatroom.getTagsByStickerIdAndPackId(resourceElementModel.getId(), resourceMasterModel.getId());
                                                try {
                                                    if (cursor2.moveToFirst()) {
                                                        do {
                                                            resourceElementModel.setTags(cursor2.getString(cursor2.getColumnIndex("tags")));
                                                        } while (cursor2.moveToNext());
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                } finally {
                                                    cursor2.close();
                                                }

                                                resourceElementMasterModels.add(resourceElementModel);
                                            } while (cursor1.moveToNext());
                                        }
                                    } finally {
                                        cursor1.close();
                                    }
                                    resourceMasterModel.setResourceElement(resourceElementMasterModels);
                                    stickerMasterModels.add(resourceMasterModel);
                                } while (cursor.moveToNext());
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (stickerHeaderRecyclerAdapter != null) {
                                        stickerHeaderRecyclerAdapter.notifyAdapter(stickerMasterModels);
                                    }
                                }
                            });
                        } catch (Exception ex) {

                        } finally {
                            cursor.close();
                        }
                    } else {
                        cursor.close();
                        // Otherwise the matched pack is marked downloaded and active, its stickers
                        // are loaded into its model, and the grid shows them.
                        if (single_pack_download_master != null) {
                            BaseActivityChat.dBChatroom.updateResTableByKey("is_downloaded", "1", "pack_id", single_pack_download_master.getId());
                            BaseActivityChat.dBChatroom.updateResTableByKey("is_active", "1", "pack_id", single_pack_download_master.getId());

                            ArrayList<ResourceElementModel> resourceElementMasterModels = new ArrayList<>();
                            Cursor cursor1 = dBChatroom.getStickersByPackId(single_pack_download_master.getId());
                            try {
                                if (cursor1.moveToFirst()) {
                                    do {
                                        ResourceElementModel resourceElementModel = new ResourceElementModel();

                                        resourceElementModel.setId(cursor1.getString(cursor1.getColumnIndex("name")));
                                        resourceElementModel.setPath(single_pack_download_master.getId() + File.separator + cursor1.getString(cursor1.getColumnIndex("name")));

                                        // Add tags
                                        Cursor cursor2 = dBChatroom.getTagsByStickerIdAndPackId(resourceElementModel.getId(), single_pack_download_master.getId());
                                        try {
                                            if (cursor2.moveToFirst()) {
                                                do {
                                                    resourceElementModel.setTags(cursor2.getString(cursor2.getColumnIndex("tags")));
                                                } while (cursor2.moveToNext());
                                            }
                                        } finally {
                                            cursor2.close();
                                        }

                                        resourceElementMasterModels.add(resourceElementModel);
                                    } while (cursor1.moveToNext());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                cursor1.close();
                            }
                            stickerMasterModels.get(single_pack_download_pos).setResourceElement(resourceElementMasterModels);

                            final int finalSingle_pack_download_pos = single_pack_download_pos;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (stickerRecyclerAdapter != null && finalSingle_pack_download_pos != -1)
                                        stickerRecyclerAdapter.notifyAdapter(stickerMasterModels.get(finalSingle_pack_download_pos).getResourceElement());
                                }
                            });
                        }
                    }
                } else {
                    // A failed download shows "Try again." and brings back the download button.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_no_sticker_available.setText("Try again.");
                            iv_sticker_download.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDeleteImage(boolean isDelete) {

    }
    /**
     * Reads the "from" and "isFriend" extras when present; absent extras leave the previous
     * values.
     */
    public void getIntentData(){

        if(getIntent().hasExtra("from")){

            fromActivity = getIntent().getStringExtra("from");

        }
        if(getIntent().hasExtra("isFriend")){

            isFriend = getIntent().getStringExtra("isFriend");


        }
    }

    public void checkFriendStatus(){

        // Add/block buttons show only for a non-friend private chat opened from the new friends screen with no messages yet
        if (BaseActivityChat.pchatPrivate.toString().equals(BaseActivityChat.privateFriends)){

            if (fromActivity.equals("newFriendsActivity")){

                // This depends on leftMsg and rightMsg, which refreshChatRoom sets just before
                // onResume calls this method.
                if (isFriend.equals("1")){

                    flAddBlock.setVisibility(View.GONE);

                }else {

                    if (leftMsg == 0 && rightMsg == 0){

                        flAddBlock.setVisibility(View.VISIBLE);

                    }else {
                        flAddBlock.setVisibility(View.GONE);
                    }
                }

            }else {

                flAddBlock.setVisibility(View.GONE);

            }

        }


    }

    /**
     * Sends the add-friend request (code "2", type "f1") for the given contact id over the socket.
     */
    public void addFriendToUchatContact(String contactId){

        JSONObject data = new JSONObject();
        showLOG("contactID::"+contactId);
        try {
            data.put("contact", contactId);
            data.put("method", "id");

            JSONObject json = new JSONObject();
            json.put("code", "2");
            json.put("type", "f1");
            json.put("data", data);

            WebSocket.sendWebsocket(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking needs a connection: the contact row is marked blocked, the banner row at position
     * gets the flag, and the server is told; offline, only a toast is shown.
     */
    public void blockUchatID(String id,int position) {
        if (!intenetConnectionOn) {
            showToast(BaseActivityChat.getActiveContext(), intenetConnectionString);
        } else {
            dBContact.updateData(id, "block", "1");
            chatroomObject.get(position).isBlock = true;
            WebSocket.sendFriendModuleMessage(userID, id, friendBlock);
            chatroomAdapter.notifyAdapter(chatroomObject);

        }
    }
    /**
     * Unblocking mirrors blockUchatID with the flag cleared and the friendUnBlock request.
     */
    public void unBlockUchatID(String id,int position) {
        if (!intenetConnectionOn) {
            showToast(BaseActivityChat.getActiveContext(), intenetConnectionString);
        } else {
            dBContact.updateData(id, "block", "0");
            chatroomObject.get(position).isBlock = false;
            WebSocket.sendFriendModuleMessage(userID, id, friendUnBlock);
            chatroomAdapter.notifyAdapter(chatroomObject);
        }
    }

    @Override
    public void onAddContactListenerClick(String contactId) {
        addFriendToUchatContact(contactId);
    }

    /**
     * Rewrites a stored media message once its file is local: body, status, id, name, reply id and
     * comment are kept, "others" becomes data and the type becomes image, both in the database and
     * in any list row with this id.
     */
    public  static  void updateContentForMedia(String sendid,String data,String pchatId){
        String msgBody = BaseActivityChat.dBChatroom.getParticularData(sendid, "message");
        String body = "", status = "",id="", name = "",commentMsg="",replyMsgid ="";
        Log.i("tag", "msgBody" + msgBody);
        showLOG("check data ::" + data);
        // A missing or unparseable stored message leaves every kept field as "".
        if (!msgBody.equalsIgnoreCase("")) {
            try {
                JSONObject jsonObject = new JSONObject(msgBody);
                body = jsonObject.getString("body");
                jsonObject.getString("type");
                status = jsonObject.getString("status");
                jsonObject.getString("others");
                name = jsonObject.getString("name");
                id = jsonObject.getString("id");
                jsonObject.getString("messageID");

                if(jsonObject.has("replymessageID")) replyMsgid = jsonObject.getString("replymessageID");
                if(jsonObject.has("comment")) commentMsg = jsonObject.getString("comment");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("body", body);
            json.put("type", imageTypeDownload);
            json.put("status", status);
            json.put("id", id);
            json.put("name",name);
            json.put("others", data);
            json.put("messageID", sendid);
            json.put("replymessageID", replyMsgid);
            json.put("comment",commentMsg);
            String finalMsgBody = json.toString();
            Log.i("tag", "finalMsgBody" + finalMsgBody);
            BaseActivityChat.dBChatroom.updateMsgForMedia(finalMsgBody, sendid, pchatId, imageTypeDownload);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JSONObject json1 = new JSONObject();
        String chatMessage = "";
        for (int a = 0; a < chatroomObject.size(); a++) {
            if (chatroomObject.get(a).chatMessageID.equalsIgnoreCase(sendid)) {
                try {
                    // the stored message must be valid JSON before it is rebuilt
                    new JSONObject(chatroomObject.get(a).chatMessage);
                    json1.put("body", body);
                    json1.put("type", imageTypeDownload);
                    json1.put("status", status);
                    json1.put("id", id);
                    json1.put("name", name);
                    json1.put("others", data);
                    json1.put("messageID", sendid);
                    json1.put("replymessageID", replyMsgid);
                    json1.put("comment", commentMsg);
                    chatMessage = json1.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                chatroomObject.get(a).chatMessage = chatMessage;
                chatroomObject.get(a).chatType = imageTypeDownload;
                chatroomObject.set(a, chatroomObject.get(a));
            }
        }
        if (ChatroomActivityChat.chatroomAdapter != null)
            ChatroomActivityChat.chatroomAdapter.notifyDataSetChanged();

    }



    /**
     * Shows a blocking progress dialog while doInBackground runs attachmentSetup, and dismisses it
     * in onPostExecute.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            attachmentSetup();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            accountDetailsProgress.dismiss();
        }

        @Override
        protected void onPreExecute() {
            accountDetailsProgress = new ProgressDialog(getActiveContext());
            accountDetailsProgress.setMessage("Please wait..");
            accountDetailsProgress.show();
            accountDetailsProgress.setCancelable(false);
            accountDetailsProgress.setCanceledOnTouchOutside(false);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    // Same upload as AudioSendAsyntask, without a progress dialog
    private class AudioSendAsyntaskBroadCast extends android.os.AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Parameter layout: 0 URL, 1 id, 2 pw, 3 message id, 5 key JSON, 6 form field name for
            // that JSON, 7 duration sent as "comment"; the file part comes from audioBytes and the
            // reply id from replymessageID at the time the request is built.
            try {

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(params[0]);
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                ByteArrayBody body = new ByteArrayBody(audioBytes, "audio.mp3");
                JSONObject json = new JSONObject(params[5]);
                entity.addPart("id", new StringBody(params[1]));
                entity.addPart("pw", new StringBody(params[2]));
                entity.addPart("msgID", new StringBody(params[3]));
                entity.addPart("comment", new StringBody(params[7]));
                entity.addPart("type", new StringBody(voiceTypeDownload));
                entity.addPart(params[6], new StringBody(json.toString()));
                entity.addPart("file", body);
                entity.addPart("reply", new StringBody(replymessageID));
                post.setEntity(entity);
                HttpResponse response = client.execute(post);
                InputStream in = response.getEntity().getContent();

                getResult = RestClientChat.convertStreamToString(in);
                in.close();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if ((getResult != null) && (getResult.length() != 0)) {
                super.onPostExecute(result);
            }
        }
    }

    private class AudioSendAsyntask extends android.os.AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Shows a blocking "Audio Uploading" dialog until onPostExecute dismisses it.
            accountDetailsProgress = new ProgressDialog(BaseActivityChat.getActiveContext());
            accountDetailsProgress.setTitle("Audio Uploading");
            accountDetailsProgress.setMessage("Please wait..");
            accountDetailsProgress.show();
            accountDetailsProgress.setCancelable(false);
            accountDetailsProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // Same request as AudioSendAsyntaskBroadCast; any error is swallowed and leaves
            // getResult unchanged.
            try {

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(params[0]);
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                ByteArrayBody body = new ByteArrayBody(audioBytes, "audio.mp3");
                JSONObject json = new JSONObject(params[5]);
                entity.addPart("id", new StringBody(params[1]));
                entity.addPart("pw", new StringBody(params[2]));
                entity.addPart("msgID", new StringBody(params[3]));
                entity.addPart("comment", new StringBody(params[7]));
                entity.addPart("type", new StringBody(voiceTypeDownload));
                entity.addPart(params[6], new StringBody(json.toString()));
                entity.addPart("file", body);
                entity.addPart("reply", new StringBody(replymessageID));
                post.setEntity(entity);
                HttpResponse response = client.execute(post);
                InputStream in = response.getEntity().getContent();

                getResult = RestClientChat.convertStreamToString(in);
                in.close();
            } catch (Exception e) {
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            accountDetailsProgress.dismiss();
            if ((getResult != null) && (getResult.length() != 0)) {
                super.onPostExecute(result);
            }
        }
    }

    public static class downloadAudioFile extends AsyncTask<String, Void, String> {

        /**
         * Downloads params[1] into Audio/voice plus params[2] under the app folder, copying 8 KB
         * at a time.
         */
        protected String doInBackground(String... params) {
            Context context = null;
            try {
                // The push service's context, when set, wins over the active screen's.
                if (BaseActivityChat.getActiveContext() != null) {
                    context = BaseActivityChat.getActiveContext();
                }
                if (MessagePushNew.mContext != null) {
                    context = MessagePushNew.mContext;
                }

                String fileName = params[1];
                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                File folder = new File(extStorageDirectory, context.getResources().getString(R.string.app_folder_name));
                folder.mkdir();
                File VideoFolder = new File(folder, "Audio");
                VideoFolder.mkdir();
                File file = new File(VideoFolder, "voice" + params[2]);
                URL url = new URL(fileName);

                // download the file
                DataInputStream input = new DataInputStream(url.openStream());

                // save the file
                DataOutputStream output = new DataOutputStream(new FileOutputStream(file));
                byte[] data = new byte[8192];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                input.close();
                output.flush();
                output.close();


            } catch (FileNotFoundException e) {
                e.getMessage();
            } catch (IOException e) {
                e.getMessage();
            }
            return "some message";
        }

        @Override
        protected void onPostExecute(String message) {

        }
    }


    public static class downloadVideoFile extends AsyncTask<String, Void, String> {
        private Context context = null;


        /**
         * Downloads params[1] into Video/sent plus params[2], then builds a message JSON around a
         * JPEG thumbnail of the file and uploads it privately or to the group named in params[6],
         * as chosen by params[7].
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                if (BaseActivityChat.getActiveContext() != null) {
                    context = BaseActivityChat.getActiveContext();
                }
                if (MessagePushNew.mContext != null) {
                    context = MessagePushNew.mContext;
                }
                String fileName = params[1];
                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                File folder = new File(extStorageDirectory,  context.getString(R.string.app_folder_name));
                folder.mkdir();
                File VideoFolder = new File(folder, "Video");
                VideoFolder.mkdir();
                File file = new File(VideoFolder, "sent" + params[2]);

                URL url = new URL(fileName);

                // download the file
                DataInputStream input = new DataInputStream(url.openStream());

                // save the file
                DataOutputStream output = new DataOutputStream(new FileOutputStream(file));
                byte[] data = new byte[8192];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                input.close();
                output.flush();
                output.close();

                // Remaining parameters: 0 user name, 3 message type, 4 stored as messageID, 5
                // upload message id, 8 password, 9 reply id.
                String username = params[0];
                String timeStamp = params[2];
                String msgType = params[3];

                String mediaName = params[4];
                String msgId = params[5];
                String chatType = params[7];
                String groupID = params[6];
                String pw = params[8];
                String replyId = params[9];

                try {

                    Bitmap bmp = null;
                    String path = Environment.getExternalStorageDirectory() + File.separator + context.getResources().getString(R.string.app_folder_name)
                            + File.separator + "Video" + File.separator + "sent" + timeStamp;
                    File FileOrDirectory = new File(path);
                    bmp = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
                    byte[] imageInByte = stream1.toByteArray();
                    String encoded = Base64.encodeToString(imageInByte, Base64.DEFAULT);
                    JSONObject json = new JSONObject();
                    json.put("body", "");
                    json.put("type", msgType);
                    json.put("status", "1");
                    json.put("id", "");
                    json.put("name", encoded);
                    json.put("others", "sent" + timeStamp);
                    json.put("messageID", mediaName);
                    json.put(replymessageIDString,replyId);
                    String finalString = json.toString();

                    if (privateFriends.equalsIgnoreCase(chatType)) {
                        WebSocket.uploadPrivate(username, finalString, msgId, pw);
                    } else {//group
                        WebSocket.uploadGroup(groupID, finalString, msgId, username, pw);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.getMessage();
            } catch (IOException e) {
                e.getMessage();
            }
            return "some message";
        }

        @Override
        protected void onPostExecute(String message) {
            // When the download ran for a push notification, the notification data is processed
            // once it finishes.
            if(context == MessagePushNew.mContext){
                WebSocket.notificationDataManipulate();
            }
        }
    }


    private class VideoSendAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Shows a blocking "Video Uploading" dialog until onPostExecute dismisses it.
            accountDetailsProgress = new ProgressDialog(getActiveContext());
            accountDetailsProgress.setTitle("Video Uploading");
            accountDetailsProgress.setMessage("Please wait..");
            accountDetailsProgress.show();
            accountDetailsProgress.setCancelable(false);
            accountDetailsProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient client = new DefaultHttpClient();
                // Parameter layout as in AudioSendAsyntask: 0 upload URL, 1 id, 2 pw, 3 msgID,
                // 5 JSON text, 6 the form field name for that JSON.
                HttpPost post = new HttpPost(params[0]);
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                ByteArrayBody body = new ByteArrayBody(videoBytes, "video.mp4");
                JSONObject jsonObject = new JSONObject(params[5]);
                entity.addPart("id", new StringBody(params[1]));
                entity.addPart("pw", new StringBody(params[2]));
                entity.addPart("msgID", new StringBody(params[3]));
                entity.addPart("type", new StringBody(videoTypeDownload));
                entity.addPart(params[6], new StringBody(jsonObject.toString()));
                entity.addPart("file", body);
                entity.addPart("reply", new StringBody(replymessageID));
                post.setEntity(entity);
                HttpResponse response = client.execute(post);
                InputStream in = response.getEntity().getContent();
                getResult = RestClientChat.convertStreamToString(in);
                in.close();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            accountDetailsProgress.dismiss();
            try {
                // After the upload the chat tables are refreshed and the list is scrolled,
                // whatever the response.
                WebSocket.updateChatAndChatRoom();
                makeChatroomListBottom();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ((getResult != null) && (getResult.length() != 0)) {
                super.onPostExecute(result);
            }
        }
    }


    /**
     * Downloads an image into Image/sent plus the file id and reports progress; after a complete
     * download, updateContentForMedia points the message at the local file.
     */
    public static class CheckImage extends AsyncTask<String, Integer, String> {
        int progress = 0;
        String msgID = "";
        String sender = "";
        String fileID = "";
        String msgType = "";

        /**
         * Closes a stream while ignoring null and printing any close error, so the finally block
         * can close both streams safely.
         */
        private static void closeQuietly(Closeable closeable) {
            if (closeable == null)
                return;
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        protected String doInBackground(String... params) {
            InputStream is = null;
            FileOutputStream output = null;
            try {
                Context context = null;
                if (BaseActivityChat.getActiveContext() != null) {
                    context = BaseActivityChat.getActiveContext();
                }
                if (MessagePushNew.mContext != null) {
                    context = MessagePushNew.mContext;
                }

                // Parameters: 0 sender, 1 URL, 2 file id, 3 message id, 4 the value passed as
                // updateContentForMedia's third argument.
                String url = params[1];
                sender = params[0];
                fileID = params[2];
                msgID = params[3];
                msgType = params[4];
                
                Log.i("tag","url"+url);
                String imgName = "sent" + fileID;
                URL u = new URL(url);
                URLConnection conn = u.openConnection();
                is = new BufferedInputStream(conn.getInputStream(), 10240);
                String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                File folder = new File(extStorageDirectory, context.getResources().getString(R.string.app_folder_name));
                folder.mkdir();
                File ImageFolder = new File(folder, "Image");
                ImageFolder.mkdir();
                File ChatImageFile = new File(ImageFolder, imgName);
                // A "save_camera" value of "1" for the sender first copies the stream to a file of
                // the same name in the storage root. The copy below then reads that file.
                String checkType = dBContact.getParticularData(params[0], "save_camera");
                // A "save_camera" value of "1" makes the stream be copied to the storage root
                // first; the second copy below then reads that file.
                if (checkType.equals("1")) {

                    try {
                        File SD = new File(extStorageDirectory, imgName);
                        FileOutputStream f = new FileOutputStream(SD);
                        byte data[] = new byte[1024];
                        int count1;
                        while ((count1 = is.read(data)) != -1) {
                            f.write(data, 0, count1);
                        }

                        f.close();
                        is.close();
                        is = new BufferedInputStream(new FileInputStream(SD), 10240);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                output = new FileOutputStream(ChatImageFile);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                int lengthOfFile = conn.getContentLength();
                while ((count = is.read(data)) != -1) {
                    total += count;

                    DecimalFormat df = new DecimalFormat("0");

                    // Percent is total over length times 100, rounded to a whole number; for
                    // example, 1536 of 2048 bytes gives 75. An unknown length (-1) gives negative
                    // values.
                    publishProgress(Integer.parseInt(df.format(total / (double) lengthOfFile * 100)));

                    output.write(data, 0, count);
                }

                // flushing output
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(is);
                closeQuietly(output);
            }
            return "some message";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only a report of exactly 100 is kept, so an unknown length leaves progress at 0 and
            // onPostExecute just redraws the list.
            if (values[0].equals(100)) {
                progress = values[0];
            }
        }

        @Override
        protected void onPostExecute(String message) {
            if (progress == 100) {
                String content = "sent" + fileID;
                updateContentForMedia(msgID, content, msgType);
            } else {
                if (BaseActivityChat.chatroomAdapter != null) {
                    BaseActivityChat.chatroomAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    private class ImageSendAsyntask extends android.os.AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // The file is decoded at ARGB_8888 and re-encoded as JPEG at quality 90 for the
            // upload.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap photoBitmap = BitmapFactory.decodeFile(params[4], options);
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = 2;
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream1);
            byte[] imageByteArray1 = stream1.toByteArray();
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(params[0]);

                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                ByteArrayBody body = new ByteArrayBody(imageByteArray1, "image.jpg");

                JSONObject json = new JSONObject(params[5]);

                entity.addPart("id", new StringBody(params[1]));
                entity.addPart("pw", new StringBody(params[2]));
                entity.addPart("msgID", new StringBody(params[3]));
                entity.addPart("type", new StringBody(imageTypeDownload));
                // The key JSON goes under the field named in params[6], "friends" or "groups".
                entity.addPart(params[6], new StringBody(json.toString()));
                entity.addPart("file", body);
                entity.addPart("reply", new StringBody(replymessageID));

                post.setEntity(entity);
                HttpResponse response = client.execute(post);
                InputStream in = response.getEntity().getContent();

                getResult = RestClientChat.convertStreamToString(in);
                in.close();

            } catch (Exception e) {
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            String errorStatus = "";
            // Error text is collected from the reply: "error" holds JSON whose "message" is itself
            // JSON mapping fields to arrays of strings, joined with blank lines. For example,
            // {"file":["too big","bad type"]} gives "too big", a blank line, "bad type". A
            // non-JSON message is shown as it is.
            if ((getResult != null) && (getResult.length() != 0)) {
                try {
                    JSONObject jsonObject = new JSONObject(getResult);
                    String errror = jsonObject.getString("error");

                    if (errror.length() != 0) {

                        String mesString1 = "";
                        try {
                            JSONObject errorData = new JSONObject(errror);
                            mesString1 = errorData.getString("message");
                        } catch (Exception e) {

                        }
                        try {


                            JSONObject errorData = new JSONObject(mesString1);

                            Iterator<?> keys = errorData.keys();

                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String value = errorData.getString(key);
                                JSONArray jsonArray = new JSONArray(value);
                                int totalLength = jsonArray.length();
                                for (int i = 0; i < totalLength; i++) {
                                    String message = jsonArray.getString(i);
                                    if (errorStatus.length() == 0) {
                                        errorStatus = errorStatus + message;

                                    } else {
                                        errorStatus = errorStatus + "\n\n" + message;

                                    }
                                }


                            }

                        } catch (Exception e) {
                            errorStatus = mesString1;
                        }


                        failed(errorStatus);

                    }
                } catch (Exception e) {

                }
                super.onPostExecute(result);
            } else {
                // An empty or missing response is reported as a connection problem.
                nointernetConnection();
            }
        }
    }
}
