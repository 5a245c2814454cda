/*
 * A preview screen that shows the image from PrefManager.getThemeSetting and lets the user apply
 * or cancel a wallpaper choice. Set saves the "position" extra from the launching intent as the
 * wallpaper path with type "0", then reopens ChatWallpaperActivity with CLEAR_TOP and finishes.
 * Cancel only finishes. init runs before newHeaderSetup, and iv_center is looked up only in
 * newHeaderSetup, which loads the same image into it.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.WallpaperAdapter;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ChatWallpaperPreviewActivity extends BaseActivityChat {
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
    private Button btncancel, btnset;
    private PrefManager prefManager;
    private ImageView iv_preview_container;
    private LinearLayout lin_preview_container;
    private WallpaperAdapter mAdapter;
    private RelativeLayout rel_headermain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_preview);
        cleanSystemGarbage();
        setActiveContext(ChatWallpaperPreviewActivity.this);
        init();
        onClickListener();
        newHeaderSetup();
    }

    public void init() {
        rel_headermain = findViewById(R.id.rel_headermain);

        btncancel = findViewById(R.id.btncancel);
        btnset = findViewById(R.id.btnset);
        lin_preview_container = findViewById(R.id.lin_preview_container);
        iv_preview_container = findViewById(R.id.iv_preview_container);
        prefManager = new PrefManager(this);

        getIntent().getStringExtra("position");

        try {
            // iv_center is still unassigned when init runs. Any exception from this load is caught
            // and printed so onCreate keeps going.
            Glide.with(getActiveContext()).load(PrefManager.getThemeSetting()).into(iv_center);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickListener() {

        btnset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                // The extra is read when the button is clicked. If the launching intent did not
                // supply it, the value is null and is saved as it is.
                String position = getIntent().getStringExtra("position");
                prefManager.setClickedType("0");
                prefManager.setChatWallpaperPath(position);
                Intent intent = new Intent(getActiveContext(), ChatWallpaperActivity.class);
                intent.putExtra("position", "1");
                // If ChatWallpaperActivity is already in the task, CLEAR_TOP removes the
                // activities above it, and finish makes sure this preview closes either way.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                finish();
            }
        });
    }
    public void newHeaderSetup() {
        // iv_center is looked up in the activity layout, while the other views here come from
        // inside the header.
        iv_center = (ImageView) findViewById(R.id.iv_center);
        header = findViewById(R.id.header);
        iconRight = (RelativeLayout) header.findViewById(R.id.icon_right);
        iv_contact = header.findViewById(R.id.iv_contact);
        iconLeft = header.findViewById(R.id.icon_left);
        iv_search = header.findViewById(R.id.iv_search);
        txt_upaychat = (TextView) header.findViewById(R.id.txtUpaychat);
        rl_search_tab = (RelativeLayout) header.findViewById(R.id.rl_search_tab);
        txt_search = (TextView) header.findViewById(R.id.txt_search);
        Glide.with(getActiveContext()).load(PrefManager.getThemeSetting()).into(iv_center);
        // This uses rel_headermain, which init assigns, so init must run before newHeaderSetup.
        rel_headermain.setBackgroundColor(ContextCompat.getColor(this, R.color.greyishBrown));

        iv_search.setBackgroundResource(R.drawable.back_icon_chat);
        iconRight.setVisibility(View.GONE);
        imglogo = header.findViewById(R.id.img_logo);
        imglogo.setVisibility(View.GONE);
        txt_upaychat.setVisibility(View.VISIBLE);
        txt_upaychat.setText(getString(R.string.wallpaper_preview));

        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                onBackPressed();

            }
        });
    }
}
