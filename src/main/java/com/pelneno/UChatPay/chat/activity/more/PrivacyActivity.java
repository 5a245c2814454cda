/*
 * Shows a toggle for nearby-location privacy. Its starting state comes from PrefManager, where
 * only "on" shows as on. Each change is sent as "on" or "off" through WebSocket.setNearByPrivacy,
 * and the theme wallpaper reloads on every resume.
 */
package com.pelneno.UChatPay.chat.activity.more;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.WebSocket;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.zcw.togglebutton.ToggleButton;

public class PrivacyActivity extends BaseActivityChat {
    private ImageView iv_center;
    private PrefManager prefManager;
    private ToggleButton notification_toggle;
    private RelativeLayout rl_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        initUI();
    }

    private void initUI() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        iv_center = (ImageView) findViewById(R.id.iv_center);
        notification_toggle = (ToggleButton) findViewById(R.id.notification_toggle);
        prefManager = new PrefManager(this);
        // Only the exact string "on" sets the toggle on; any other value shows it off.
        if (prefManager.getNearbyLocationPrivacy().equals("on")) {
            notification_toggle.setToggleOn();
        } else {
            notification_toggle.setToggleOff();
        }
        toggleButtonSetup();
        rl_back.setOnClickListener(v -> onBackPressed());
    }

    private void toggleButtonSetup() {
        // The listener is attached after the starting state is set, so that setting the starting
        // state goes through no listener.
        notification_toggle.setOnToggleChanged(on -> {
            if (on) {
                Log.d("privacydebug", "toggle on");
                // This screen writes no preference itself; it only passes the new value to
                // WebSocket.
                WebSocket.setNearByPrivacy("on");
            } else {
                Log.d("privacydebug", "toggle off");
                WebSocket.setNearByPrivacy("off");
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Glide.with(getActiveContext()).load(prefManager.getThemeSetting()).error(R.drawable.wallpapereleven).into(iv_center);
    }
}
