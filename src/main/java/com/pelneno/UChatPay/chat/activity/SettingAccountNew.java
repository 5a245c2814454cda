/*
 * Shows the account settings screen, whose rows open the privacy, security and change-number
 * screens. onCreate inflates the layout and registers this activity as the active context. It then
 * runs init, newHeaderSetup and onClickListener in that order. onClickListener dereferences the
 * row fields that init assigns, so it must run after init or it throws a NullPointerException.
 * Each row listener builds its Intent from BaseActivityChat.getActiveContext(), which is why
 * setActiveContext is called before any row can be tapped.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.utility.PrefManager;

public class SettingAccountNew extends BaseActivityChat {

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
    public LinearLayout linPrivacy, linSecurity, linChangeNumber, linDeleteAccount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_new);
        // The row listeners build their intents from getActiveContext(), so this activity is
        // registered before the listeners are attached.
        setActiveContext(this);

        init();
        newHeaderSetup();
        onClickListener();
    }



    /**
     * Looks up the header container and the four rows, and creates a PrefManager bound to this
     * activity. Every row field must be set here before onClickListener attaches listeners to
     * them.
     */
    public void init(){
        rel_headermain = (RelativeLayout)findViewById(R.id.rel_headermain);
        prefManager = new PrefManager(SettingAccountNew.this);
        linPrivacy = (LinearLayout)findViewById(R.id.lin_privacy);
        linSecurity = (LinearLayout)findViewById(R.id.lin_security);
        linChangeNumber = (LinearLayout)findViewById(R.id.lin_change_number);
        linDeleteAccount = (LinearLayout)findViewById(R.id.lin_delete_account);
        // The delete row is hidden, so it takes no taps, but onClickListener still attaches a
        // listener to it. Because it is GONE rather than INVISIBLE, it also takes no space in the
        // layout.
        linDeleteAccount.setVisibility(View.GONE);
    }

    /**
     * Gives each of the four rows its own listener class. The rows must already be looked up by
     * init.
     */
    public void onClickListener(){

        linPrivacy.setOnClickListener(new PrivacyClickListerner());
        linSecurity.setOnClickListener(new SecurityClickListerner());
        linChangeNumber.setOnClickListener(new ChangeMobileNumberClickListerner());
        linDeleteAccount.setOnClickListener(new DeleteAccountClickListerner());
    }


    /**
     * Every header view is searched inside the header view, not the whole window. The title reads
     * "Account", the logo and right layout are hidden, and the left layout acts as the back
     * button. The casts assume the layout's header and its children have these widget types, and a
     * mismatch throws ClassCastException.
     */
    public void newHeaderSetup(){

        header = (RelativeLayout)findViewById(R.id.header);
        iconRight = (RelativeLayout)header.findViewById(R.id.right_layout);
        iv_contact=(ImageView)header.findViewById(R.id.iv_contact);
        iconLeft = (RelativeLayout)header.findViewById(R.id.left_layout);
        iv_search=(ImageView)header.findViewById(R.id.iv_search);
        txt_upaychat=(TextView)header.findViewById(R.id.txt_upaychat);
        txt_upaychat.setVisibility(View.VISIBLE);
        txt_upaychat.setText("Account");
        rl_search_tab=(RelativeLayout)header.findViewById(R.id.rl_search_tab);
        txt_search=(EditText)header.findViewById(R.id.txt_search);
        imglogo=(ImageView)header.findViewById(R.id.imglogo);
        imglogo.setVisibility(View.GONE);
        iv_center=(ImageView)header.findViewById(R.id.iv_center);

        iv_search.setBackgroundResource(R.drawable.back_icon_black);
        iconRight.setVisibility(View.GONE);

        // A tap passes the view to singleClickOnly before leaving through onBackPressed. Without
        // that call, back navigation uses no other guard here.
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                onBackPressed();
            }
        });
    }

    public class PrivacyClickListerner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(BaseActivityChat.getActiveContext(),AccountPrivacyActivity.class);
            // CLEAR_TOP means that if the target activity is already in the task, the activities
            // above it are finished and that instance comes to the front. Repeated taps therefore
            // do not pile up copies of the screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    public class SecurityClickListerner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(BaseActivityChat.getActiveContext(), SettingAccountSecurity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }


    public class ChangeMobileNumberClickListerner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(BaseActivityChat.getActiveContext(), SettingChangeNumber.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    public class DeleteAccountClickListerner implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }
}
