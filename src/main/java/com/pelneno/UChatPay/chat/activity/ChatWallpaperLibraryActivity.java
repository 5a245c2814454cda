/*
 * A grid of wallpaper choices that hands the tapped choice back to the screen that opened it. init
 * clears the integer list, sets a two-column vertical grid, and binds a ChatWallpaperAdapter that
 * gets this activity as its click listener. When an item is tapped, onchatwallpaperItemClick
 * returns it as a string "result" extra with RESULT_OK and finishes. newHeaderSetup titles the
 * screen and makes the left icon act as back.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.ChatWallpaperAdapter;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Implementing the adapter's listener lets init pass this activity straight to the adapter as the
 * tap callback.
 */
public class ChatWallpaperLibraryActivity extends BaseActivityChat implements ChatWallpaperAdapter.OnChatWallpaperClickListener{
    public View header;
    public RelativeLayout iconLeft;
    public ImageView iv_contact, iv_search;
    public RelativeLayout iconRight;
    public TextView txt_upaychat;
    public TextView txt_search;
    public RelativeLayout rl_search_tab;
    public ImageView iv_center, imglogo;
    private ArrayList<Integer> imagelist = new ArrayList<>();
    private RecyclerView recyclerView;
    private EditText et_status, et_dispname;
    private CircleImageView civProfilePic;
    private PrefManager prefManager;
    private ChatWallpaperAdapter mAdapter;
    private RelativeLayout rel_headermain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_librarywallpaper_activity);
        cleanSystemGarbage();
        setActiveContext(ChatWallpaperLibraryActivity.this);
        init();
        onClickListener();
        newHeaderSetup();
    }

    public void init() {
        rel_headermain = findViewById(R.id.rel_headermain);

        prefManager = new PrefManager(this);
        // setupImages only clears imagelist, so the adapter is built with an empty list unless
        // entries are added elsewhere.
        setupImages();
        recyclerView = findViewById(R.id.recycler_view);
        // Two spans per row, vertical scrolling, not reversed.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new ChatWallpaperAdapter(ChatWallpaperLibraryActivity.this,imagelist,this);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void setupImages() {
        imagelist.clear();
    }

    public void onClickListener() {

    }

    public void newHeaderSetup() {
        header = findViewById(R.id.header);
        iconRight = (RelativeLayout) header.findViewById(R.id.icon_right);
        iv_contact = header.findViewById(R.id.iv_contact);
        iconLeft = header.findViewById(R.id.icon_left);
        iv_search = header.findViewById(R.id.iv_search);
        txt_upaychat = (TextView) header.findViewById(R.id.txtUpaychat);
        rl_search_tab = (RelativeLayout) header.findViewById(R.id.rl_search_tab);
        txt_search = (TextView) header.findViewById(R.id.txt_search);
        iv_center = (ImageView) header.findViewById(R.id.iv_center);
        // Unlike the settings screen, this header uses back_icon and keeps the title's current
        // text style.
        iv_search.setBackgroundResource(R.drawable.back_icon);

        iconRight.setVisibility(View.GONE);
        imglogo = header.findViewById(R.id.img_logo);
        imglogo.setVisibility(View.GONE);
        txt_upaychat.setVisibility(View.VISIBLE);
        txt_upaychat.setText(getString(R.string.chat_wallpaper));

        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                onBackPressed();
            }
        });
    }

    @Override
    public void onchatwallpaperItemClick(Integer chatmessagelist) {
        Intent intent = new Intent();
        intent.putExtra("result",""+chatmessagelist);
        setResult(Activity.RESULT_OK,intent);
        // finish sends RESULT_OK and the intent back to the caller's onActivityResult.
        finish();
    }
}
