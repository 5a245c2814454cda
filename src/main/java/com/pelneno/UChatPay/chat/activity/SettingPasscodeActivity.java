/*
 * Builds the passcode and fingerprint settings screen. onCreate inflates the layout and registers
 * this activity as the active context. It then binds the switches and fingerprint views in init,
 * which wires their listeners, and finally sets up the header. Toggling either switch only shows
 * an "On" or "Off" toast through the active context. Tapping the fingerprint icon hides it and
 * shows the edit icon and the empty-state text, and tapping the edit icon swaps them back.
 */
package com.pelneno.UChatPay.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneno.UChatPay.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SettingPasscodeActivity extends BaseActivityChat {

    public View header;
    public RelativeLayout iconLeft, iconRight;
    public TextView txt_upaychat, txt_upaychat_uat;
    public ImageView iv_contact, iv_center, iv_search;
    public Switch sbPasscode;
    public Switch sbTouchID;
    public CircleImageView civfingerPrintIcon;
    public ImageView editFingerPrintIcon;
    public TextView tvEmptyTouchID;
    public RelativeLayout rl_search_tab;
    public TextView txt_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_passcode);
        // Runs before init so that getActiveContext, which the switch listeners use for their
        // toasts, returns this activity.
        setActiveContext(this);
        init();
        newHeaderSetup();
    }

    /**
     * Each view must be found before the listener methods run, because they call methods on these
     * fields straight away and would throw on a null field.
     */
    public void init() {
        civfingerPrintIcon = findViewById(R.id.civfingerPrintIcon);
        editFingerPrintIcon = findViewById(R.id.editFingerprintIcon);
        tvEmptyTouchID = findViewById(R.id.tvEmptyTouchID);
        sbTouchID = findViewById(R.id.sbTouchID);
        sbPasscode = findViewById(R.id.sbPasscode);

        touchIDOnclick();
        passcodeOnclick();
        setupForTouchID();
    }

    /**
     * Sets the starting state: circle icon shown, edit icon and empty text hidden. The two click
     * listeners below switch between this state and its exact inverse, so the edit icon and the
     * empty text are always shown or hidden together.
     */
    public void setupForTouchID() {
        civfingerPrintIcon.setVisibility(View.VISIBLE);
        editFingerPrintIcon.setVisibility(View.GONE);
        tvEmptyTouchID.setVisibility(View.GONE);

        civfingerPrintIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                civfingerPrintIcon.setVisibility(View.GONE);
                editFingerPrintIcon.setVisibility(View.VISIBLE);
                tvEmptyTouchID.setVisibility(View.VISIBLE);
            }
        });
        editFingerPrintIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                civfingerPrintIcon.setVisibility(View.VISIBLE);
                editFingerPrintIcon.setVisibility(View.GONE);
                tvEmptyTouchID.setVisibility(View.GONE);
            }
        });

    }

    public void touchIDOnclick() {
        sbTouchID.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the switch itself rather than the isChecked argument; both give the same
                // value here because this listener is attached only to sbTouchID.
                if(sbTouchID.isChecked()){
                    Toast.makeText(getActiveContext(), "On", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActiveContext(), "Off", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    public void passcodeOnclick() {
        sbPasscode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as the Touch ID switch, with the state read back from sbPasscode.
                if(sbPasscode.isChecked()){
                    Toast.makeText(getActiveContext(), "On", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActiveContext(), "Off", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    public void newHeaderSetup() {
        // iv_center is looked up across the whole activity layout, while the other header views
        // below are looked up inside the header only.
        iv_center = findViewById(R.id.iv_center);
        header = (RelativeLayout) findViewById(R.id.header);
        iconRight = header.findViewById(R.id.iconRightHeader);
        iv_contact = header.findViewById(R.id.iv_contact);
        iconLeft = header.findViewById(R.id.iconLeftHeader);
        iv_search = header.findViewById(R.id.iv_search);
        txt_upaychat_uat = header.findViewById(R.id.txt_upaychat_uat);
        // The header's UAT label is always hidden on this screen.
        txt_upaychat_uat.setVisibility(View.GONE);
        txt_upaychat = header.findViewById(R.id.txt_upaychat);
        rl_search_tab = header.findViewById(R.id.rl_search_tab);
        txt_search = header.findViewById(R.id.txt_search);

        // The search icon slot shows the back arrow drawable, and the right-hand header icon is
        // hidden.
        iv_search.setBackgroundResource(R.drawable.back_icon_chat);
        iconRight.setVisibility(View.GONE);

        // The left header icon acts as the back button.
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);
                onBackPressed();
            }
        });

    }

}
