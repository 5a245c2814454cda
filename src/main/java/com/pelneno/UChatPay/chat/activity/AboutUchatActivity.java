/*
 * Shows an About screen with the installed version name and a themed header whose only live
 * control is a back button. onCreate must run init before newHeaderSetup, because newHeaderSetup
 * resizes rel_headermain, which only init assigns, and loads the header image through the context
 * that setActiveContext has just stored.
 */
package com.pelneno.UChatPay.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.others.Util;
import com.pelneno.UChatPay.upay.utility.PrefManager;

public class AboutUchatActivity extends BaseActivityChat {

    private RelativeLayout rel_headermain;
    private PrefManager prefManager;
    private TextView txt_version;

    //new header
    public View header;
    public ImageView iv_center, iv_contact, iv_search;
    public TextView txt_upaychat;
    public RelativeLayout rl_search_tab, iconRight, iconLeft;
    public TextView txt_search;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutuchat);
        setActiveContext(AboutUchatActivity.this);
        init();
        onClickListener();
        newHeaderSetup();
    }

    public void init() {
        rel_headermain = (RelativeLayout) findViewById(R.id.rel_headermain);
        prefManager = new PrefManager(this);
        txt_version = (TextView) findViewById(R.id.txt_version);
        // The label prefixes the value from Util.getVersionName, so a version name of 2.1 shows as
        // "Version 2.1".
        txt_version.setText("Version " + Util.getVersionName(this));
    }

    public void onClickListener(){

    }

    public void newHeaderSetup() {
        iv_center = (ImageView) findViewById(R.id.iv_center);
        header = (RelativeLayout) findViewById(R.id.header);
        iconRight = (RelativeLayout) header.findViewById(R.id.iconRight);
        iv_contact = (ImageView) header.findViewById(R.id.iv_contact);
        iconLeft = (RelativeLayout) header.findViewById(R.id.iconLeft);
        iv_search = (ImageView) header.findViewById(R.id.iv_search);
        txt_upaychat = (TextView) header.findViewById(R.id.txt_upaychat);
        rl_search_tab = (RelativeLayout) header.findViewById(R.id.rl_search_tab);
        txt_search = (TextView) header.findViewById(R.id.txt_search);

        // Loads whatever PrefManager.getThemeSetting returns into the centre header image, using
        // the context stored in onCreate.
        Glide.with(BaseActivityChat.getActiveContext()).load(PrefManager.getThemeSetting()).into(iv_center);
        // The cast only holds if rel_headermain's parent is a RelativeLayout, since
        // getLayoutParams returns the parent's params type. The height of 250 is in raw pixels, so
        // the header's physical size varies with screen density.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                rel_headermain.getLayoutParams();
        layoutParams.height = 250;
        rel_headermain.setLayoutParams(layoutParams);
        iv_search.setBackgroundResource(R.drawable.back_icon_chat);
        iconRight.setVisibility(View.GONE);
        // The left icon acts as back: it passes the view to BaseActivityChat.singleClickOnly, then
        // closes the screen through onBackPressed.
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivityChat.singleClickOnly(view);
                onBackPressed();
            }
        });
    }
}
