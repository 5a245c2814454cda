/*
 * Shows a second About screen whose header carries the about_us title text in place of the logo,
 * with a back button on the left and the right icon hidden. onCreate stores this screen as the
 * active context and runs init before newHeaderSetup. That order matters because newHeaderSetup
 * reads rel_headermain's layout params, and only init assigns that field.
 */
package com.pelneno.UChatPay.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.utility.PrefManager;

public class AboutUchatNewActivity extends BaseActivityChat {

    private RelativeLayout rel_headermain;
    private PrefManager prefManager;

    //new header
    public View header;
    public ImageView iv_center, iv_contact, iv_search,imglogo;
    public TextView txt_upaychat;
    public RelativeLayout rl_search_tab, iconRight, iconLeft;
    public TextView txt_search;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutuchatnew);
        setActiveContext(AboutUchatNewActivity.this);
        init();
        onClickListener();
        newHeaderSetup();
    }

    public void init() {
        rel_headermain = (RelativeLayout) findViewById(R.id.rel_headermain);
        prefManager = new PrefManager(this);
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
        // Shows the header title and fills it from the about_us string resource, while the logo
        // next to it is hidden.
        txt_upaychat.setVisibility(View.VISIBLE);
        txt_upaychat.setText(getString(R.string.about_us));
        imglogo = (ImageView) header.findViewById(R.id.imglogo);
        imglogo.setVisibility(View.GONE);
        rl_search_tab = (RelativeLayout) header.findViewById(R.id.rl_search_tab);
        txt_search = (TextView) header.findViewById(R.id.txt_search);

        // Loads the PrefManager.getThemeSetting result into the centre image through the context
        // stored by setActiveContext.
        Glide.with(BaseActivityChat.getActiveContext()).load(PrefManager.getThemeSetting()).into(iv_center);
        // The cast needs rel_headermain to sit inside a RelativeLayout. The height of 250 is in
        // pixels, not density-independent units.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                rel_headermain.getLayoutParams();
        layoutParams.height = 250;
        rel_headermain.setLayoutParams(layoutParams);
        iv_search.setBackgroundResource(R.drawable.back_icon_chat);
        iconRight.setVisibility(View.GONE);
        // The back control hands the view to BaseActivityChat.singleClickOnly and then calls
        // onBackPressed.
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivityChat.singleClickOnly(view);
                onBackPressed();
            }
        });
    }
}
