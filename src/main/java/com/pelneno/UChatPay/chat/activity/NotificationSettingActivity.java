/*
 * Lets the user edit chat notification preferences held in PrefManager: whether private and group
 * messages notify, which tone each uses, and the in-app notification switch. onCreate runs init,
 * which creates prefManager and binds the views, then the header, then the listeners, then
 * setVals, so every field is bound before it is read. Each switch listener writes its change
 * straight to preferences. The two tone rows launch the system ringtone picker, and
 * onActivityResult stores the chosen URI and title. The reset button writes defaults and redraws
 * through setVals, and the in-app row opens a separate settings screen.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.utility.PrefManager;

public class NotificationSettingActivity extends BaseActivityChat implements View.OnClickListener {

    /**
     * Each switch mirrors one boolean preference, and its listener in setListeners writes the new
     * state back on every toggle.
     */
    private Switch switch_message_show_notification,switch_group_show_notification  ,switch_show_preview;

    private RelativeLayout rl_sound_show_notification,rl_group_sound_show_notification,rel_headermain;

    private TextView tv_noti_sound_name_private,tv_noti_sound_name_group;
    private Button btn_reset;
    private LinearLayout lin_inapp_notification;

    private PrefManager prefManager;

    /**
     * Request codes passed to startActivityForResult so that onActivityResult can tell whether a
     * picked tone is for private chats (1001) or groups (1002); the two values must stay
     * different.
     */
    private int ringtone_select_for_private=1001;
    private  int ringtone_select_for_group=1002;

    public View header;
    public  ImageView iv_center, iv_contact,imglogo;
    public RelativeLayout rl_search_tab,iconRight;
    public TextView txt_upaychat, txt_search;

    public RelativeLayout iconLeft;
    public ImageView iv_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        setActiveContext(NotificationSettingActivity.this);
        init();
        newHeaderSetup();
        setListeners();
        setVals();

    }

    /**
     * Copies the stored preferences into the widgets. Because this runs after setListeners, any
     * setChecked call that changes a switch fires its listener, which writes the same value back,
     * so the stored state does not change. The two tone titles are set a second time with the same
     * values.
     */
    private void setVals(){

        switch_message_show_notification.setChecked(prefManager.getShowNotificationPrivate());
        tv_noti_sound_name_private.setText(prefManager.getNotificationToneTitlePrivate());

        switch_group_show_notification.setChecked(prefManager.getShowNotificationGroup());
        tv_noti_sound_name_group.setText(prefManager.getNotificationToneTitleGroup());

        switch_show_preview.setChecked(prefManager.getShowNotificationInApp());

        tv_noti_sound_name_private.setText(prefManager.getNotificationToneTitlePrivate());
        tv_noti_sound_name_group.setText(prefManager.getNotificationToneTitleGroup());


    }

    /**
     * The three rows and the reset button share this activity's onClick, which dispatches on the
     * view id.
     */
    private void setListeners(){

        rl_sound_show_notification.setOnClickListener(this);
        rl_group_sound_show_notification.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        lin_inapp_notification.setOnClickListener(this);

        switch_message_show_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefManager.setShowNotificationPrivate(isChecked);
            }
        });

        switch_group_show_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefManager.setShowNotificationGroup(isChecked);

            }
        });

        switch_show_preview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefManager.setShowNotificationInApp(isChecked);
            }
        });
    }

    /**
     * Must run before setListeners and setVals, because both dereference prefManager and these
     * views.
     */
    public void init(){
        prefManager=new PrefManager(this);
        rel_headermain = (RelativeLayout) findViewById(R.id.rel_headermain);

        switch_message_show_notification=(Switch) findViewById(R.id.switch_message_show_notification);
        switch_group_show_notification=(Switch) findViewById(R.id.switch_group_show_notification);
        switch_show_preview=(Switch) findViewById(R.id.switch_show_preview);

        rl_sound_show_notification=(RelativeLayout) findViewById(R.id.rl_sound_show_notification);
        tv_noti_sound_name_private=(TextView) findViewById(R.id.tv_noti_sound_name_private);
        rl_group_sound_show_notification=(RelativeLayout) findViewById(R.id.rl_group_sound_show_notification);
        tv_noti_sound_name_group=(TextView) findViewById(R.id.tv_noti_sound_name_group);
        lin_inapp_notification = (LinearLayout) findViewById(R.id.lin_inapp_notification);
        btn_reset=(Button)findViewById(R.id.btn_reset);
    }

    public void newHeaderSetup()
    {
        // Views are looked up inside the included header layout. Only the title, the back icon,
        // the logo and the right icon are configured here; the other views are just kept in
        // fields.
        header = (RelativeLayout) findViewById(R.id.header);
        iconRight = (RelativeLayout) header.findViewById(R.id.iconRight);
        iv_contact = (ImageView) header.findViewById(R.id.iv_contact);
        iconLeft=(RelativeLayout) header.findViewById(R.id.iconLeft);
        iv_search=(ImageView) header.findViewById(R.id.iv_search);
        txt_upaychat=(TextView) header.findViewById(R.id.txt_upaychat);
        txt_upaychat.setVisibility(View.VISIBLE);
        txt_upaychat.setText(getString(R.string.notifications));
        rl_search_tab=(RelativeLayout) header.findViewById(R.id.rl_search_tab);
        txt_search=(TextView) header.findViewById(R.id.txt_search);
        imglogo=(ImageView) header.findViewById(R.id.imglogo);
        imglogo.setVisibility(View.GONE);
        iv_center=(ImageView) header.findViewById(R.id.iv_center);
        iv_search.setBackgroundResource(R.drawable.back_icon_black);
        iv_search.setColorFilter(Color.BLACK);
        iconRight.setVisibility(View.GONE);
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);
                onBackPressed();
            }
        });
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.rl_sound_show_notification:

                // Opens the system picker limited to notification sounds and preselects the stored
                // private tone, so the current choice is highlighted.
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                Uri notificationTone;
                notificationTone =
                        Uri.parse(new PrefManager(getApplicationContext()).getNotificationToneUriPrivate());
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, notificationTone);
                startActivityForResult(intent, ringtone_select_for_private);
                break;


            case R.id.rl_group_sound_show_notification:

                // Same picker flow as the private row, but it preselects the group tone and tags
                // the request with ringtone_select_for_group.
                Intent intent2 = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent2.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent2.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                Uri notificationTone2;
                notificationTone2 =
                        Uri.parse(new PrefManager(getApplicationContext()).getNotificationToneUriGroup());
                intent2.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, notificationTone2);
                startActivityForResult(intent2, ringtone_select_for_group);
                break;
            case R.id.btn_reset:

                // Reset turns both notification switches and the in-app switch on, points both
                // tones at the system default notification sound with the default title, and then
                // calls setVals to redraw the screen from these values.
                prefManager.setShowNotificationPrivate(true);
                prefManager.setShowNotificationGroup(true);
                // String.valueOf stores the default Uri in string form, the same form that
                // onActivityResult stores with uri.toString().
                prefManager.setNotificationToneUriPrivate(String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)));
                prefManager.setNotificationToneUriGroup(String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)));
                prefManager.setNotificationToneTitlePrivate(prefManager.getDefaultNotificationToneTitle());
                prefManager.setNotificationToneTitleGroup(prefManager.getDefaultNotificationToneTitle());
                prefManager.setShowNotificationInApp(true);
                setVals();

                break;

            case R.id.lin_inapp_notification:
                //open My In-App Notification Screen
                Intent inapp=new Intent(this,SettingsInAppNotification.class);
                startActivity(inapp);
                break;

            default: break;

        }

    }

    /**
     * Only the two picker request codes are handled, and any other code falls through with nothing
     * written.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns another code, so the stored tones stay as they were.
        if (resultCode == RESULT_OK) {

           if (requestCode == ringtone_select_for_private) {
                // The picker returns a null picked URI when the user chooses the silent entry. The
                // else branch then stores "None" as both the URI and the title.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    prefManager.setNotificationToneUriPrivate(uri.toString());
                    // The title is resolved from the Ringtone for the picked URI, so the label and
                    // the stored title always describe the same sound.
                    String title=RingtoneManager.getRingtone(this, uri).getTitle(this);
                    prefManager.setNotificationToneTitlePrivate(title);
                    tv_noti_sound_name_private.setText(title);

                }else{
                    prefManager.setNotificationToneUriPrivate("None");
                    prefManager.setNotificationToneTitlePrivate("None");
                    tv_noti_sound_name_private.setText("None");
                }
            } else if (requestCode == ringtone_select_for_group) {
                // Mirrors the private branch but updates the group URI, the group title and the
                // group label.
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                if (uri != null) {
                    prefManager.setNotificationToneUriGroup(uri.toString());
                    String title=RingtoneManager.getRingtone(this, uri).getTitle(this);
                    prefManager.setNotificationToneTitleGroup(title);
                    tv_noti_sound_name_group.setText(title);
                }else{
                    prefManager.setNotificationToneUriGroup("None");
                    prefManager.setNotificationToneTitleGroup("None");
                    tv_noti_sound_name_group.setText("None");
                }
            }
        }
    }


}
