/*
 * Shows a list of wallpaper choices and hands the chosen one back to the activity that started it.
 * onCreate loads the layout, registers itself as the active context, builds the list, wires the
 * two tab highlights and sets up the shared header. Tapping an item returns its integer id as the
 * string extra "result" with RESULT_OK and closes the screen. setupImages only clears the list, so
 * as shown the adapter starts with no items.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.WallpaperAdapter;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class WallpaperLibraryActivity extends BaseActivityChat implements WallpaperAdapter.OnWallpaperClickListener {

    private CircleImageView civProfilePic;
    private EditText et_dispname;
    private EditText et_status;
    private WallpaperAdapter mAdapter;
    /**
     * The adapter receives this same list instance, so whatever is in it is what the list shows.
     */
    private ArrayList<Integer> imagelist = new ArrayList<>();
    private PrefManager prefManager;
    private RecyclerView recyclerView;
    public RelativeLayout iconLeft, iconRight, rl_search_tab;
    public ImageView iv_search, iv_contact, imglogo, iv_center;
    public TextView txt_upaychat, txt_search;
    public View header;
    private RelativeLayout rl_gif, rl_image;
    private TextView txt_gif, txt_image;
    private View vw_gif, vw_image;
    private RelativeLayout rel_headermain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_library);
        // Registered before init so anything that uses getActiveContext during setup sees this
        // screen.
        setActiveContext(this);
        init();
        onClickListener();
        newHeaderSetup();
    }

    public void init() {
        rel_headermain = findViewById(R.id.rel_headermain);
        prefManager = new PrefManager(this);
        setupImages();
        recyclerView = findViewById(R.id.recycler_view);
        rl_gif = findViewById(R.id.rl_gif);
        txt_gif = findViewById(R.id.txt_gif);
        vw_gif = findViewById(R.id.vw_gif);

        rl_image = findViewById(R.id.rl_image);
        txt_image = findViewById(R.id.txt_image);
        vw_image = findViewById(R.id.vw_image);


        // Wallpapers appear as a single vertical list.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new WallpaperAdapter(WallpaperLibraryActivity.this, imagelist, this);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }
    private void setupImages() {
        imagelist.clear();
    }

    /**
     * Two tabs, gif and image. The tapped tab gets primary-dark text and underline, and the other
     * gets grey text and a white underline, so one tab looks selected at a time. Until a tap, the
     * layout decides the look.
     */
    public void onClickListener() {
        rl_gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_gif.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                vw_gif.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                txt_image.setTextColor(getResources().getColor(R.color.chat_grey_txt));
                vw_image.setBackgroundColor(getResources().getColor(R.color.white));
            }
        });
        rl_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_image.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                vw_image.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                txt_gif.setTextColor(getResources().getColor(R.color.chat_grey_txt));
                vw_gif.setBackgroundColor(getResources().getColor(R.color.white));
            }
        });
    }


    /**
     * Adapts the shared header for this screen: a back icon, a "theme" title, and the right icon
     * and logo hidden. Any exception is caught, so a missing header view leaves the header partly
     * set up.
     */
    public void newHeaderSetup() {
        try {
            header = (RelativeLayout) findViewById(R.id.header);

            iconRight = header.findViewById(R.id.iconRight);
            iv_contact = header.findViewById(R.id.iv_contact);
            iconLeft = header.findViewById(R.id.iconLeft);
            iv_search = header.findViewById(R.id.iv_search);
            txt_upaychat = header.findViewById(R.id.txt_upaychat);

            rl_search_tab = header.findViewById(R.id.rl_search_tab);
            txt_search = header.findViewById(R.id.txt_search);
            iv_center = header.findViewById(R.id.iv_center);
            iv_search.setBackgroundResource(R.drawable.back_icon);
            iconRight.setVisibility(View.GONE);
            txt_upaychat.setVisibility(View.VISIBLE);
            txt_upaychat.setText(getString(R.string.theme));

            imglogo = header.findViewById(R.id.imglogo);
            imglogo.setVisibility(View.GONE);

            iconLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onwallpaperItemClick(Integer drawable) {
        Intent intent = new Intent();
        intent.putExtra("result", ""+drawable);
        setResult(RESULT_OK, intent);
        finish();
    }

}
