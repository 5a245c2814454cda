/*
 * Shows a change-number form made of four EditTexts, for the old and new country codes and phone
 * numbers, plus a confirm button. onCreate registers this activity as the active context, inflates
 * the layout, then runs init and newHeaderSetup. init looks up the form views and wires confirm to
 * open SettingChangeNumberVerifyTacActivity. newHeaderSetup configures the shared header so the
 * left layout goes back.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.utility.PrefManager;

public class SettingChangeNumber extends BaseActivityChat {

    public View header;
    public RelativeLayout iconLeft;
    public RelativeLayout iconRight;
    public RelativeLayout rl_search_tab;
    public ImageView iv_contact;
    public EditText txt_search;
    public ImageView iv_search;
    public TextView txt_upaychat;
    public ImageView iv_center;
    public EditText et_old_phone_country_code, et_new_phone_country_code, et_old_phone_number, et_new_phone_number;
    public Button btn_confirm;
    private RelativeLayout rel_headermain;
    private PrefManager prefManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setActiveContext runs before setContentView. The confirm listener builds its intent from
        // getActiveContext(), so this activity is registered before any tap.
        setActiveContext(this);
        setContentView(R.layout.activity_setting_change_number);

        init();
        newHeaderSetup();
    }



    public void init(){
        rel_headermain = (RelativeLayout)findViewById(R.id.rel_headermain);
        prefManager = new PrefManager(SettingChangeNumber.this);
        et_old_phone_country_code = (EditText)findViewById(R.id.et_old_phone_country_code);
        et_new_phone_country_code = (EditText)findViewById(R.id.et_new_phone_country_code);
        et_old_phone_number = (EditText)findViewById(R.id.et_old_phone_number);
        et_new_phone_number = (EditText)findViewById(R.id.et_new_phone_number);
        btn_confirm = (Button)findViewById(R.id.btn_confirm);

        // Confirm starts the verification screen with CLEAR_TOP. If that screen is already in the
        // task, the activities above it are finished and that instance comes to the front.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivityChat.getActiveContext(),SettingChangeNumberVerifyTacActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    public void newHeaderSetup(){

        header = (RelativeLayout)findViewById(R.id.header);
        iconRight = (RelativeLayout)header.findViewById(R.id.right_layout);
        iv_contact=(ImageView)header.findViewById(R.id.iv_contact);
        iconLeft = (RelativeLayout)header.findViewById(R.id.left_layout);
        iv_search=(ImageView)header.findViewById(R.id.iv_search);
        txt_upaychat=(TextView)header.findViewById(R.id.txt_upaychat);
        // The title is made visible but given no text here, so it shows whatever the layout
        // defines.
        txt_upaychat.setVisibility(View.VISIBLE);
        rl_search_tab=(RelativeLayout)header.findViewById(R.id.rl_search_tab);
        txt_search=(EditText)header.findViewById(R.id.txt_search);
        iv_center=(ImageView)header.findViewById(R.id.iv_center);

        // The plain back_icon drawable is used here, where the sibling account screens use
        // back_icon_black.
        iv_search.setBackgroundResource(R.drawable.back_icon);
        iconRight.setVisibility(View.GONE);
        // A tap passes the view to singleClickOnly before calling onBackPressed, which matches the
        // other settings screens.
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                onBackPressed();
            }
        });
    }

}
