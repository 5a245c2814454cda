/*
 * Shows the in-app notification styles (none, banner and alerts) and highlights whichever row the
 * user taps. onCreate creates a PrefManager and then calls initViews, newHeaderSetup and
 * setListeners in that order. Each row click goes through onClick, which passes that row's text
 * and image to onInAppThemeClick. That method resets every child of ll_noti_themes to the small
 * size and grey text, then enlarges the chosen image and colours its text orange.
 */
package com.pelneno.UChatPay.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.utility.PrefManager;

public class SettingsInAppNotification extends AppCompatActivity implements View.OnClickListener {

    public View header;
    public RelativeLayout iconLeft, iconRight;
    public TextView txt_upaychat;
    public ImageView iv_contact, iv_center, iv_search;
    private RelativeLayout rel_headermain;
    public RelativeLayout rl_search_tab;
    public TextView txt_search;


    private ImageView iv_none, iv_banner, iv_alerts;
    private TextView tv_none, tv_banner, tv_alerts;
    private LinearLayout ll_noti_themes, ll_none, ll_banner, ll_alerts;

    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_notification);

        prefManager = new PrefManager(this);

        // The order matters: initViews must run first, because newHeaderSetup reads rel_headermain
        // and setListeners uses the ll_ rows. Calling either one earlier would throw on a null
        // field.
        initViews();
        newHeaderSetup();
        setListeners();
    }

    public void newHeaderSetup() {
        header = (RelativeLayout) findViewById(R.id.header);
        iconRight = header.findViewById(R.id.iconRightHeader);
        iv_contact = header.findViewById(R.id.iv_contact);
        iconLeft = header.findViewById(R.id.iconLeftHeader);
        iv_search = header.findViewById(R.id.iv_search);
        txt_upaychat = header.findViewById(R.id.txt_upaychat);
        rl_search_tab = header.findViewById(R.id.rl_search_tab);
        txt_search = header.findViewById(R.id.txt_search);

        iv_center = header.findViewById(R.id.iv_center);
        // Loads the image returned by PrefManager.getThemeSetting() into the centre header icon
        // with Glide. It uses the context registered in BaseActivityChat rather than this
        // activity.
        Glide.with(BaseActivityChat.getActiveContext()).load(PrefManager.getThemeSetting()).into(iv_center);
        RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) rel_headermain.getLayoutParams();
        rel_headermain.setLayoutParams(menuParams);
        // The search icon slot shows the back arrow, and the right header icon is hidden.
        iv_search.setBackgroundResource(R.drawable.back_icon_chat);
        iconRight.setVisibility(View.GONE);

        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);
                onBackPressed();
            }
        });


    }

    /**
     * This activity handles all three rows itself through onClick.
     */
    private void setListeners() {
        ll_none.setOnClickListener(this);
        ll_banner.setOnClickListener(this);
        ll_alerts.setOnClickListener(this);
    }

    /**
     * This method is used to initialize views in OnCreate method
     */
    private void initViews() {
        rel_headermain = findViewById(R.id.rel_headermain);
        ll_noti_themes = findViewById(R.id.ll_noti_themes);
        ll_none = findViewById(R.id.ll_none);
        ll_banner = findViewById(R.id.ll_banner);
        ll_alerts = findViewById(R.id.ll_alerts);
        iv_none = findViewById(R.id.iv_none);
        iv_banner = findViewById(R.id.iv_banner);
        iv_alerts = findViewById(R.id.iv_alerts);
        tv_none = findViewById(R.id.tv_none);
        tv_banner = findViewById(R.id.tv_banner);
        tv_alerts = findViewById(R.id.tv_alerts);
    }

    @Override
    public void onClick(View v) {

        // Maps each row's ID to its own text and image pair; clicks from any other view ID do
        // nothing.
        switch (v.getId()) {

            case R.id.ll_none:
                onInAppThemeClick(tv_none, iv_none);
                break;

            case R.id.ll_banner:
                onInAppThemeClick(tv_banner, iv_banner);
                break;

            case R.id.ll_alerts:
                onInAppThemeClick(tv_alerts, iv_alerts);
                break;

        }

    }

    /**
     * Applies a single-selection highlight. If ll_noti_themes has no children, nothing changes at
     * all, not even the tapped row.
     */
    private void onInAppThemeClick(TextView textView, ImageView imageView) {

        if (ll_noti_themes.getChildCount() > 0) {

            for (int i = 0; i < ll_noti_themes.getChildCount(); i++) {

                // Each child is expected to be a LinearLayout holding its ImageView at index 0 and
                // its TextView at index 1. Any other structure throws a ClassCastException here.
                LinearLayout linearLayout = (LinearLayout) ll_noti_themes.getChildAt(i);
                ImageView childImageView = (ImageView) linearLayout.getChildAt(0);
                TextView childTextView = (TextView) linearLayout.getChildAt(1);

                // Resets every row to the unselected look: 70sdp high, 45sdp wide and grey text.
                // requestLayout is needed because editing the existing LayoutParams fields does
                // not trigger a new layout pass.
                childImageView.getLayoutParams().height = (int) getResources().getDimension(R.dimen._70sdp);
                childImageView.getLayoutParams().width = (int) getResources().getDimension(R.dimen._45sdp);
                childImageView.requestLayout();

                childTextView.setTextColor(getResources().getColor(R.color.greyDarkColor));

            }

            // Runs after the loop so the reset does not overwrite it. The chosen row, which is
            // also one of the children, ends at 87sdp by 56sdp with orange text while every other
            // row stays small and grey.
            imageView.getLayoutParams().height = (int) getResources().getDimension(R.dimen._87sdp);
            imageView.getLayoutParams().width = (int) getResources().getDimension(R.dimen._56sdp);
            imageView.requestLayout();

            textView.setTextColor(getResources().getColor(R.color.orange_color));

        }

    }
}
