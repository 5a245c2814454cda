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
import com.pelneno.UChatPay.upay.activity.ui.homescreen.locationaddress.MyLocation;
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

public class ChatroomActivityChat extends BaseActivityChat implements Utility.GetCameraGalleryResponse, Utility.OnDeleteImageListener, StickerHeaderRecyclerAdapter.OnStickerHeaderClickListener, StickerRecyclerAdapter.OnStickerClickListener, ChatroomAdapterNew.OnChatroomAdapterChangeViewListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, ChatroomAdapterNew.OnChatroomReplyChangeViewListener, ChatroomAdapterNew.OnPlayBackListener, ChatroomAdapterNew.onAddContactListener, ChatroomAdapterNew.onUnBlockContactListener, ChatroomAdapterNew.onBlockContactListener {
    public static int REQUEST_TO_CAMERA = 1;
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    private static final int REQUEST_PERMISSION = 20;
    private static final int REQUEST_PERMISSION_AUDIO = 21;
    private static final int REQUEST_GPS_SETTINGS = 22;
    private static final int DEFAULT_MIN_FLING_VELOCITY = 300;
    public static boolean first_time_load = false, flagGotoListLocation = false;
    public static Cursor cCursor;
    public static String str_chat_search_key = "";
    public static String fromActivity = "";
    public static String isFriend = "";
    public static RecyclerView rv_chatList;
    public static TextView txt_chatting_status;
    public static TextView centerTitle;
    public static RelativeLayout rlBasicContainer, rlMultiSelectRow;
    public static TextView tvSelectedCount;
    public static String chat_last_date = "";
    public static int first_unread_msg_pos = 0;
    public static int leftMsg = 0;
    public static int rightMsg = 0;
    static boolean isLastVisible;
    private static RelativeLayout rlRemoveMessage;
    final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    public PrefManager prefManager;
    Animation alphaAnimation;
    MyLocation myLocation;
    float pixelDensity;
    RelativeLayout iv_close_reply;
    RelativeLayout rl_reply_tab;
    ImageView iv_reply, iv_reply_image, iv_reply_background;
    CircleImageView profileIcon;
    ImageView profileIcon1;
    TextView txt_reply, txt_reply_from;
    byte[] videoBytes;
    byte[] audioBytes;
    public ProgressDialog videoComplete;
    public Handler holdHandler;
    public Runnable holdRunnable;
    public AlertDialog recordAudioDialog;
    public String outputFile;
    public MediaRecorder mediaRecorder;
    public String mLatitude, mLongitude;
    public String getResult;
    public ImageView iv_voice_call;
    public ImageView iv_video_call;
    public ImageView bg_chat;
    private ProgressDialog accountDetailsProgress;
    public int showTime;
    public FrameLayout messageLayout;
    public ImageView ivBackBtn;
    public ImageView ivDeleteBtn;
    public ImageView ivForwardBtn;
    private FrameLayout attachmentLayout;
    private LinearLayout attachmentImage;
    private LinearLayout attachmentVideo;
    private ImageView imgattachment_upay;
    private boolean isNetworkProviderEnabled;
    private boolean isGpsProviderEnabled;
    private String[] optionName;
    private Integer[] optionImage;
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
    private long startHTime = 0L;
    private Handler customHandler = new Handler();
    private long endTime;
    private long startTime;
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    public String GET_DATA_FROM_SERVER_ADD_FRIENDS = "getDataFromServerAddFriends";
    private BroadcastReceiver broadcastReceiver;
    private LinearLayout mainBackground;
    boolean flag = true;
    private ArrayList<ResourceMasterModel> stickerMasterModels = new ArrayList<>();
    public boolean startRecording = false;
    private Handler mainHandler = new Handler();
    private int radius_img_corners = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The active context must be set first, because PrefManager below is built from
        // getActiveContext.
        BaseActivityChat.setActiveContext(this);
        setContentView(R.layout.chatroomactivity);
        prefManager = new PrefManager(BaseActivityChat.getActiveContext());
        // Each opened chatroom starts with no message being replied to.
        replymessageID = "";
        // RxPermissions emits one result for the whole set, true only if every permission was
        // granted. Any denial sends the user to settings.
        new RxPermissions(this)
                .request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .subscribe(granted -> {
                    if (!granted) {
                        goToSettings();

                    }
                });

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only GET_DATA_FROM_SERVER_ADD_FRIENDS, so the case label must
                // stay equal to that field's value.
                switch (intent.getAction()) {
                    case "getDataFromServerAddFriends":
                        if (intent.hasExtra("dataFromServer")) {
                            try {
                                JSONObject response = new JSONObject(intent.getStringExtra("dataFromServer"));
                                String tempUchatID = response.has("username") ? response.get("username").toString() : "";
                                // Only a broadcast about the partner of this open chat changes the
                                // list. A payload without "username" compares as an empty id.
                                if (tempUchatID.equals(pchatID)) {
                                    // At most one notice row is removed per broadcast. The first
                                    // row is checked for the not-friend types before the last row
                                    // is checked for the receive and block types.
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
        // Local broadcasts stay inside this app. The receiver sees only the add-friends action.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter(GET_DATA_FROM_SERVER_ADD_FRIENDS));


        Intent intentGet = getIntent();
        String mTempUchatId = intentGet.getStringExtra(BaseActivityChat.uChatID_name);
        String friendType = intentGet.getStringExtra(BaseActivityChat.privateFriends);

        // Transaction history and broadcast ids always take the group path, whatever friend type
        // the intent carries.
        if (mTempUchatId.equals(TrasactionHistory) || mTempUchatId.contains("broadcast_")) {
            setGroupDataNew(mTempUchatId);
        } else {

            // The intent must carry the friend-type extra, because it is dereferenced here and
            // again further down without a null check.
            if (friendType.equals(privateFriends)) {
                setPrivateDataNew(mTempUchatId);

            } else if (friendType.equals(BaseActivityChat.groupFriends) || friendType.equals(BaseActivityChat.groupFriendsDeleted)) {
                setGroupDataNew(mTempUchatId);
            }
        }
        init();
        headerSetup();
        clickListener();
        // The shared message list and scroll markers are reset before the adapter is bound, so
        // rows from an earlier chatroom do not show.
        chatroomObject.clear();
        first_unread_msg_pos = 0;
        first_time_load = true;
        // These are one-element arrays so the anonymous scroll listener can change them while the
        // locals stay effectively final.
        boolean[] isScrolling = new boolean[1];
        attachmentSetup();

        Handler[] h_start = {new Handler()};
        Handler[] h_stop = {new Handler()};

        // This activity is passed once for each adapter callback interface it implements.
        chatroomAdapter = new ChatroomAdapterNew(this, chatroomObject, this, this, this, this, this, this);

        LinearLayoutManager llayoutManager = new LinearLayoutManager(getApplicationContext());

        rv_chatList.setLayoutManager(llayoutManager);
        rv_chatList.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(ChatroomActivityChat.this, LinearLayoutManager.HORIZONTAL);
        rv_chatList.addItemDecoration(dividerItemDecoration);
        rv_chatList.setAdapter(chatroomAdapter);

        // Swipe handling is attached only for ordinary chats. Transaction history and broadcast
        // lists get no swipe.
        if (!BaseActivityChat.pchatPrivate.equals(TrasactionHistory) && !BaseActivityChat.pchatPrivate.equals(groupBroadcast)) {
            // Both touch helpers use drag directions 0 and swipe direction RIGHT only, so no drag
            // can start and only a right swipe reacts.
            RecyclerItemTouchHelper itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.RIGHT, ChatroomActivityChat.this);
            new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(rv_chatList);
            ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // With drag directions 0 this is never reached by a drag, so the value has no
                    // effect.
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int position) {

                    chatroomAdapter.notifyDataSetChanged();
                }

                @Override
                public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    chatroomAdapter.notifyDataSetChanged();
                }
            };

            new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(rv_chatList);
        }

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
                RecyclerViewPositionHelper rvHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = rvHelper.getItemCount();
                int firstVisibleItemCount = rvHelper.findFirstVisibleItemPosition();
                rvHelper.findLastVisibleItemPosition();

                isScrolling[0] = true;

                h_stop[0] = null;
                h_start[0] = null;

                // The label is hidden while the top row, or no row at all, is first. A negative
                // position also falls in here.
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
                // For example, first visible 40 with 10 children and 50 items gives true. The flag
                // is also true only while this activity is the active context.
                if ((firstVisibleItemCount + visibleItemCount) == totalItemCount && BaseActivityChat.getActiveContext().getClass().equals(ChatroomActivityChat.class)) {
                    isLastVisible = true;
                } else {
                    isLastVisible = false;
                }
            }

        });

        str_chat_search_key = "";
        centerTitle.setVisibility(View.VISIBLE);

        // Transaction history is shown read-only, with no message bar, calls, status line or right
        // icon. All its messages are set to status "2" on opening.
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
            if (!pchatPrivate.equals(BaseActivityChat.privateFriends)) {
                String strGroupName = BaseActivityChat.dBChat.getGroupName(pchatID);
                String strGroupMemberName = BaseActivityChat.dBChat.getGroupMember(pchatID);

                if (strGroupName.equals("")) {
                    centerTitle.setText(pchatName);
                } else {
                    // The group name is copied as is, with only its line breaks removed, so the
                    // title stays on one line.
                    StringBuffer sbName = new StringBuffer(strGroupName);
                    String strName = sbName.toString();
                    strName = strName.replace("\n", "");
                    StringBuffer sb = new StringBuffer(strName);
                    centerTitle.setText(sb.toString());
                }
                // An empty stored image falls back to the default group icon. A string that fails
                // to decode is logged and the icon is not loaded.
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
                // The stored member text is flattened into tokens. Braces, quotes and spaces are
                // dropped, and colons become commas so keys and values split apart. For example
                // {"u1":"admin","u2":"member"} becomes [u1, admin, u2, member].
                String[] allGroupMemberName = strGroupMemberName.replace("{", "").replace("}", "").
                        replace("\"", "").
                        replace(":", ",").
                        replace(" ", "").split(",");
                List<String> items = new ArrayList<>();
                for (String member : allGroupMemberName) {
                    if (!member.equals("member") || !member.equals("admin") || !member.equals("creator")) {
                        showLOG("user name debug :: member :: " + member);
                        items.add(member);
                    }
                }

                // The lookup below indexes this list with 0 to 19, so groupColorCode needs at
                // least 20 entries or get throws IndexOutOfBoundsException.
                String[] groupColor = getResources().getStringArray(R.array.groupColorCode);
                List<String> GROUP_COLOR = Arrays.asList(groupColor);

                // give every group member a random name colour
                if (items.size() > 0) {
                    for (String member : items) {
                        Random random = new Random();
                        // Colours are picked independently, so two members can share one. A member
                        // listed twice keeps the colour from its last pick.
                        int randNum = random.nextInt(20);
                        showLOG("user name debug :: randNum :: " + randNum);
                        groupNameColorMap.put(member, GROUP_COLOR.get(randNum));
                    }
                } else {
                    showLOG("BaseActivityChat.contactObjectGroup.size :: " + BaseActivityChat.contactObjectGroup.size());
                }


            } else {
                // If the lookup throws, the image stays empty and the default contact icon is
                // used. A null return would fail at equalsIgnoreCase.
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
                // With no stored member key for this contact, a friend-module request with the
                // encryption type is sent. No key is read back here.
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
                txt_chatting_status.setVisibility(View.VISIBLE);
                centerTitle.setText(pchatName);
            }
        }

        hideSoftKeyboard();
        broadCastMessageLayeoutHide();
        // A group the user was removed from shows the removal notice over the message bar.
        if (friendType.equals(BaseActivityChat.groupFriendsDeleted)) {
            rlRemoveMessage.setVisibility(View.VISIBLE);
        }

        if (BaseActivityChat.pchatPrivate.equals(BaseActivityChat.groupFriends)) {
            // In a group chat, a lookup is sent for the member ids that are not contacts. An empty
            // result sends nothing.
            String tempNonFriends = getNonFriendsUChatIDInGroup(pchatID);
            if (!tempNonFriends.equalsIgnoreCase(""))
                WebSocket.sendFriendModuleMessage("", tempNonFriends, BaseActivityChat.friendFindFromUchatID);
        }
        showLOG("--------- ## chatroom onCreate end --------");
    }



}
