package com.pelneno.UChatPay.chat.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.Models.ResourceDownloadModel;
import com.pelneno.UChatPay.chat.Models.ResourceElementModel;
import com.pelneno.UChatPay.chat.Models.ResourceMasterModel;
import com.pelneno.UChatPay.chat.adapter.ChatroomAdapterNew;
import com.pelneno.UChatPay.chat.adapter.StickerHeaderRecyclerAdapter;
import com.pelneno.UChatPay.chat.adapter.StickerRecyclerAdapter;
import com.pelneno.UChatPay.chat.customWidget.RecyclerItemTouchHelper;
import com.pelneno.UChatPay.chat.helper.MyDownloadIntentService;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.locationaddress.MyLocation;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.pelneno.UChatPay.upay.utility.Utility;
import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Chat screen activity that wires up the message input, the sticker panels with search and
 * download, the reply bar and the multi-select row, and answers the adapter and touch-helper
 * callbacks it implements.
 */
public class ChatroomActivityChat extends BaseActivityChat
        implements Utility.GetCameraGalleryResponse, Utility.OnDeleteImageListener, StickerHeaderRecyclerAdapter.OnStickerHeaderClickListener,
        StickerRecyclerAdapter.OnStickerClickListener, ChatroomAdapterNew.OnChatroomAdapterChangeViewListener,
        RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, ChatroomAdapterNew.OnChatroomReplyChangeViewListener, ChatroomAdapterNew.OnPlayBackListener, ChatroomAdapterNew.onAddContactListener, ChatroomAdapterNew.onBlockContactListener,
        ChatroomAdapterNew.onUnBlockContactListener {

    /**
     * Static so other classes can reach these views; they point at the views of whichever instance
     * ran init last.
     */
    public static RelativeLayout rlBasicContainer;
    public static RelativeLayout rlMultiSelectRow;
    public static TextView tvSelectedCount;
    public static TextView txt_chatting_status;
    private static RelativeLayout rlRemoveMessage;
    public static RecyclerView rv_chatList;
    public ImageView ivForwardBtn;
    public ImageView ivDeleteBtn;
    public ImageView iv_video_call, iv_voice_call;
    public ImageView bg_chat;
    public FrameLayout messageLayout;
    Animation alphaAnimation;
    MyLocation myLocation;
    CircleImageView profileIcon;
    ImageView profileIcon1;
    TextView txt_reply;
    ImageView iv_reply;
    RelativeLayout iv_close_reply;
    ImageView iv_reply_image;
    ImageView iv_reply_background;
    TextView txt_reply_from;
    RelativeLayout rl_reply_tab;
    public ImageView ivBackBtn;
    private ImageView smileyButton;
    private EditText inputMessage;
    private ImageView sendButton;
    private ImageView cameraButton;
    private LinearLayout ll_emojiView;
    private RelativeLayout cameraLayout;
    private ImageView imgattachment_upay;
    private RecyclerView rv_sticker_header;
    private RecyclerView rv_sticker;
    private RecyclerView rv_sticker_search;
    private StickerHeaderRecyclerAdapter stickerHeaderRecyclerAdapter;
    private StickerRecyclerAdapter stickerRecyclerAdapter;
    private StickerRecyclerAdapter stickerSearchRecyclerAdapter;
    private ArrayList<ResourceMasterModel> stickerMasterModels;
    private TextView tv_no_sticker_available;
    private ImageView iv_sticker_download;
    private ProgressBar pb_sticker;
    private EditText et_search;
    private ImageView iv_search_sticker_close;
    private ImageView iv_close;
    private ImageView iv_sticker_search;
    private LinearLayout ll_search_sticker;
    private EditText et_search_sticker;
    private LinearLayout mainBackground;
    private RelativeLayout rl_search_tab;
    private RelativeLayout attachmentUpay;
    private ImageView subIcon;
    private Point size;
    private FrameLayout flAddBlock;
    private ConstraintLayout clAddContact;

    public void broadCastMessageLayeoutHide() {
        if (pchatPrivate.equals(groupBroadcast)) {
            attachmentUpay.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after the content view is set, because every view here comes from findViewById.
     */
    public void init() {
        myLocation = new MyLocation();
        alphaAnimation = AnimationUtils.loadAnimation(ChatroomActivityChat.this, R.anim.alpha_anim);
        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        bg_chat = (ImageView) findViewById(R.id.bg_chat);
        try {
            RequestOptions requestOptions = new RequestOptions()
                    .fitCenter()
                    .placeholder(R.drawable.chatwallpapernineteen)
                    .error(R.drawable.chatwallpapernineteen)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH);

            // imagepath[1] is the text between the first and second dot, e.g. "wall.gif" gives
            // "gif". A path with no dot makes index 1 out of range, and the catch below then shows
            // the default wallpaper.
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
            // Context.getDrawable(int) exists only from API 21; on older devices bg_chat keeps
            // whatever image it already had.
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
        et_search_sticker.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A query that is empty after trimming clears the results and shows the "no
                // sticker" text.
                if (s.toString().trim().length() > 0) {
                    // Look up stickers by tag for each distinct word of the query
                    String[] searchText = s.toString().trim().toLowerCase().split("\\s+");
                    HashSet<String> set = new HashSet<>(Arrays.asList(searchText));
                    searchText = set.toArray(new String[0]);
                    ArrayList<ResourceElementModel> stickerData = new ArrayList<>();
                    for (int i = 0; i < searchText.length; i++) {
                        if (searchText[i] != null) {
                            Cursor stickerCursor = dBChatroom.getStickersByTag(searchText[i]);
                            // The cursor is closed in finally, so it is released even if reading
                            // it throws.
                            try {
                                stickerData.addAll(getStickersFromCursor(stickerData, stickerCursor));
                            } finally {
                                stickerCursor.close();
                            }
                        }
                    }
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
        iv_sticker_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The tag is the index into stickerMasterModels of the pack to fetch; init
                    // sets it to 0. If the tag is unset, unboxing it throws and the catch only
                    // logs the error.
                    int position = (int) v.getTag();
                    ResourceMasterModel stickerModel = stickerMasterModels.get(position);
                    iv_sticker_download.setVisibility(View.GONE);
                    pb_sticker.setVisibility(View.VISIBLE);
                    // Example: user 5 and sticker id 12 give "<rest address>/5/sticker/12.zip".
                    // "sticker" is passed as the second argument to ResourceDownloadModel.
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

        iv_voice_call.setVisibility(View.GONE);
        iv_video_call.setVisibility(View.GONE);
        txt_chatting_status.setVisibility(View.GONE);
        // A TextView runs a marquee only while selected, so this matters only if the layout sets
        // marquee ellipsizing.
        txt_chatting_status.setSelected(true);
        smileyButton.setImageResource(R.drawable.new_chat_smile);
        subIcon.setImageResource(R.drawable.ic_chat_attachment_new);
        cameraButton.setImageResource(R.drawable.ic_chat_camera_new);
        sendButton.setImageResource(R.drawable.new_chat_record);
        rl_search_tab = findViewById(R.id.rl_search_tab);
        et_search = findViewById(R.id.et_search);
        iv_close = findViewById(R.id.iv_close);
        // Must run before the size check below; nothing else in init assigns stickerMasterModels.
        manipulateStickersFromDB();

        if (stickerMasterModels.size() > 0) {
            rv_sticker_header.setLayoutManager(new LinearLayoutManager(ChatroomActivityChat.this, LinearLayoutManager.HORIZONTAL, false));
            stickerHeaderRecyclerAdapter = new StickerHeaderRecyclerAdapter(ChatroomActivityChat.this, stickerMasterModels);
            stickerHeaderRecyclerAdapter.callback = this;
            rv_sticker_header.setAdapter(stickerHeaderRecyclerAdapter);
            // The first pack is the one shown at start. If it has no elements, the download button
            // appears, tagged with that pack's index.
            if (stickerMasterModels.get(0).getResourceElement().size() == 0) {
                iv_sticker_download.setVisibility(View.VISIBLE);
                iv_sticker_download.setTag(0);
            }
            stickerRecyclerAdapter = new StickerRecyclerAdapter(ChatroomActivityChat.this, stickerMasterModels.get(0).getResourceElement());
            stickerRecyclerAdapter.callback = this;
            // Stickers are laid out four per row.
            rv_sticker.setLayoutManager(new GridLayoutManager(ChatroomActivityChat.this, 4));
            rv_sticker.setAdapter(stickerRecyclerAdapter);
        } else {
            // With no packs, the header and sticker adapters stay null, and any code that uses
            // them has to allow for that.
            tv_no_sticker_available.setVisibility(View.VISIBLE);
        }
        // Always created, even with no packs, because the search watcher calls notifyAdapter on
        // it. The watcher is registered earlier, but init runs on the main thread, so no text can
        // be typed before this line runs.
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
}
