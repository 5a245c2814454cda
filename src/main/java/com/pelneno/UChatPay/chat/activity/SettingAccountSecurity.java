/*
 * Shows a security notice screen with fixed body text and the shared header titled "Security".
 * onCreate runs init, then newHeaderSetup. newHeaderSetup reads rel_headermain, which init
 * assigns, so swapping the two calls would throw a NullPointerException.
 */
package com.pelneno.UChatPay.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.utility.PrefManager;

public class SettingAccountSecurity extends BaseActivityChat {

    public View header;
    public RelativeLayout iconLeft;
    public RelativeLayout iconRight;
    public RelativeLayout rl_search_tab;
    public ImageView iv_contact;
    public EditText txt_search;
    public ImageView iv_search;
    public TextView txt_upaychat;
    public ImageView imglogo;
    public ImageView iv_center;
    private RelativeLayout rel_headermain;
    private PrefManager prefManager;
    public TextView txt_upaychat_uat;
    public TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_security);

        init();
        newHeaderSetup();
    }


    public void init(){
        rel_headermain = (RelativeLayout)findViewById(R.id.rel_headermain);
        prefManager = new PrefManager(SettingAccountSecurity.this);
        tvContent = (TextView)findViewById(R.id.tv_content);
        // The text is set in code, so it replaces whatever the layout defines for tv_content.
        tvContent.setText("Your chats and calls are secured with end-to-end encryption, which means ZAPP and third parties can’t read or listen to them.");
    }


    /**
     * Searches the header view for its children, shows the title, hides the logo and right layout,
     * and makes the left layout go back after passing the view to singleClickOnly.
     */
    public void newHeaderSetup(){

        header = (RelativeLayout)findViewById(R.id.header);
        iconRight = (RelativeLayout)header.findViewById(R.id.right_layout);
        iv_contact=(ImageView)header.findViewById(R.id.iv_contact);
        iconLeft = (RelativeLayout)header.findViewById(R.id.left_layout);
        iv_search=(ImageView)header.findViewById(R.id.iv_search);
        txt_upaychat=(TextView)header.findViewById(R.id.txt_upaychat);
        txt_upaychat.setVisibility(View.VISIBLE);
        txt_upaychat.setText("Security");
        imglogo=(ImageView)header.findViewById(R.id.imglogo);
        imglogo.setVisibility(View.GONE);
        rl_search_tab=(RelativeLayout)header.findViewById(R.id.rl_search_tab);
        txt_search=(EditText)header.findViewById(R.id.txt_search);
        iv_center=(ImageView)header.findViewById(R.id.iv_center);

        // The cast assumes rel_headermain sits inside a RelativeLayout parent. Setting back the
        // same params object requests a new layout pass.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rel_headermain.getLayoutParams();
        rel_headermain.setLayoutParams(params);


        // iv_search takes the black back-arrow drawable, while the right layout is removed from
        // view.
        iv_search.setBackgroundResource(R.drawable.back_icon_black);
        iconRight.setVisibility(View.GONE);
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                onBackPressed();
            }
        });
    }

}
