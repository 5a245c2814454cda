/*
 * Screen with two entries that open TermsActivity and PrivacyPolicyActivity, under a themed header
 * whose left icon goes back. onCreate runs init, onClickListener and newHeaderSetup in that order.
 * The listeners use the layouts that init looks up, so init must run first.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.utility.PrefManager;

public class TermPrivacyActivity extends BaseActivityChat {

    private LinearLayout lin_terms_of_service, lin_privacy_policy;

    private PrefManager prefManager;

    public TextView txt_upaychat;
    public RelativeLayout iconLeft, iconRight,rl_search_tab;
    public ImageView iv_contact, iv_center, iv_search;
    public View header;
    private RelativeLayout rel_headermain;
    public TextView txt_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termprivacy);
        setActiveContext(this);

        init();

        onClickListener();

        newHeaderSetup();
    }


    public void init() {

        prefManager = new PrefManager(this);

        rel_headermain = findViewById(R.id.rel_headermain);

        lin_terms_of_service = (LinearLayout) findViewById(R.id.lin_terms_of_service);

        lin_privacy_policy = (LinearLayout) findViewById(R.id.lin_privacy_policy);


    }

    public void onClickListener() {

        lin_terms_of_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);
                Intent intentChat = new Intent(getActiveContext(), TermsActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP means that if TermsActivity is already in the task, the
                // activities above it are closed and that instance is brought forward instead of
                // another being stacked.
                intentChat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentChat);
            }
        });


        lin_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);

                Intent intentChat = new Intent(getActiveContext(), PrivacyPolicyActivity.class);
                intentChat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentChat);
            }
        });

    }



    public void newHeaderSetup() {
        // header title and icon setup,

        iv_center = findViewById(R.id.iv_center);

        header = findViewById(R.id.header);
        iconRight = header.findViewById(R.id.llRightIcon);
        iv_contact = header.findViewById(R.id.iv_contact);
        iconLeft = header.findViewById(R.id.llLeftIcon);
        iv_search = header.findViewById(R.id.iv_search);
        txt_upaychat = header.findViewById(R.id.txt_upaychat);
        rl_search_tab = header.findViewById(R.id.rl_search_tab);
        txt_search = header.findViewById(R.id.txt_search);

        // Glide loads the stored theme setting into the centre header image, so the header follows
        // the theme the user picked.
        Glide.with(getActiveContext()).load(PrefManager.getThemeSetting()).into(iv_center);


        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rel_headermain.getLayoutParams();
        // The main header is set to a fixed height of 250 pixels, regardless of screen density.
        layoutParams.height = 250;
        rel_headermain.setLayoutParams(layoutParams);
        // The search icon's background is replaced with the back drawable, while the left icon
        // below carries the back action.
        iv_search.setBackgroundResource(R.drawable.back_icon_chat);

        iconRight.setVisibility(View.GONE);
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

}
