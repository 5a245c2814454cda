/*
 * Lets the user choose who sees their last seen time, profile photo and status, turn read receipts
 * on or off, and open the blocked-contacts and passcode screens. onCreate fills the
 * blocked-contact data, wires every listener in init, sets up the header, and then setupData
 * selects the saved choices. Each change goes through shareStatus. shareStatus saves a numeric
 * code ("0" everyone, "1" contacts, "2" nobody) in PrefManager and sends the raw value to the
 * server over WebSocket. onResume refreshes the blocked-contact count each time the screen returns
 * to the front.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPrivacyActivity extends BaseActivityChat {

    private RelativeLayout rel_headermain;
    private PrefManager prefManager;
    public LinearLayout lnAddMeCol, lnBlockedCol, lnPasscodeCol;
    public RadioGroup radioGroupLastSeen, radioGroupPP, radioGroupST;
    public Switch readReceiptsSwitchButton;
    public TextView tvContactCount;

    //new header
    public View header;
    public ImageView iv_center, iv_contact, iv_search, imglogo;
    public TextView txt_upaychat;
    public RelativeLayout rl_search_tab, iconRight, iconLeft;
    public EditText txt_search;
    public TextView txt_upaychat_uat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_privacy_new);
        setActiveContext(AccountPrivacyActivity.this);
        prefManager = new PrefManager(this);

        // Runs the static BlockUserActivity.setupData before the views are built, so the
        // blocked-contact list read in onResume is filled by the time the screen first shows.
        BlockUserActivity.setupData();

        init();
        newHeaderSetup();

        // setupData must follow init, because the three radio groups are only looked up inside
        // init's setup methods. Since the listeners are already attached by then, any check that
        // changes a selection also runs shareStatus, which saves the preference and sends it
        // again.
        setupData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks singular or plural wording: a size of 3 shows "3 Contacts", a size of 1 shows "1
        // Contact", and 0 shows "None".
        if (blockContactObject.size() > 0) {
            if (blockContactObject.size() > 1) {
                tvContactCount.setText(String.valueOf(blockContactObject.size()) + " Contacts");
            } else {
                tvContactCount.setText(String.valueOf(blockContactObject.size()) + " Contact");
            }
        } else {
            tvContactCount.setText("None");
        }
    }

    /**
     * Turns each saved code into a selection. "0" selects Everyone and "1" selects My Contacts;
     * any other value, including "2", falls through to Nobody.
     */
    public void setupData() {
        String lastSeenSetting = prefManager.getLastSeen();
        String profilePhotoSetting = prefManager.getProfilePhoto();
        String statusSetting = prefManager.getStatusSetting();
        String readReceiptStatusSetting = prefManager.getReadReceiptStatusSetting();

        if (lastSeenSetting.equals("0")) {
            radioGroupLastSeen.check(R.id.rbEveryone);
        } else if (lastSeenSetting.equals("1")) {
            radioGroupLastSeen.check(R.id.rbMyContact);
        } else {
            radioGroupLastSeen.check(R.id.rbNobody);
        }

        if (profilePhotoSetting.equals("0")) {
            radioGroupPP.check(R.id.rbEveryonePP);
        } else if (profilePhotoSetting.equals("1")) {
            radioGroupPP.check(R.id.rbMyContactPP);
        } else {
            radioGroupPP.check(R.id.rbNobodyPP);
        }

        if (statusSetting.equals("0")) {
            radioGroupST.check(R.id.rbEveryoneST);
        } else if (statusSetting.equals("1")) {
            radioGroupST.check(R.id.rbMyContactST);
        } else {
            radioGroupST.check(R.id.rbNobodyST);
        }

        // Only "0" and "1" change the read-receipt switch; any other stored value leaves it in its
        // layout default state.
        if (readReceiptStatusSetting.equals("0")) {
            readReceiptsSwitchButton.setChecked(false);
        } else if (readReceiptStatusSetting.equals("1")) {
            readReceiptsSwitchButton.setChecked(true);
        }

    }

    public void init() {
        rel_headermain = (RelativeLayout) findViewById(R.id.rel_headermain);
        lnAddMeCol = (LinearLayout) findViewById(R.id.lnAddMeCol);
        lnPasscodeCol = (LinearLayout) findViewById(R.id.lnPasscodeCol);
        lnBlockedCol = (LinearLayout) findViewById(R.id.lnBlockedCol);
        readReceiptsSwitchButton = (Switch) findViewById(R.id.readReceiptsSwitchButton);
        tvContactCount = (TextView) findViewById(R.id.tvContactCount);
        // Order matters: toAddMe gives lnBlockedCol an empty click listener, and toBlocked, called
        // next, replaces it, because a view keeps only its last click listener.
        toAddMe();
        toBlocked();
        toSettingPasscode();

        setupForRadioGroupLastSeen();
        setupForRadioGroupProfilePhoto();
        setupForRadioGroupStatus();
    }

    public void toSettingPasscode() {
        lnPasscodeCol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(BaseActivityChat.getActiveContext(),
                        SettingPasscodeActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if a passcode screen is already in the task, the
                // activities above it are cleared instead of a duplicate being stacked.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
            }
        });
    }

    public void toBlocked() {
        lnBlockedCol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(AccountPrivacyActivity.this,
                        BlockUserActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
            }
        });
    }

    public void toAddMe() {
        lnAddMeCol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(BaseActivityChat.getActiveContext(), "to Add Me Page", Toast.LENGTH_LONG).show();
            }
        });

        // Toggling the switch sends read_receipt as on or off; shareStatus then stores "1" or "0"
        // for it.
        readReceiptsSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == false) {
                    shareStatus(setting_accout_privacy_readreceipts, setting_accout_privacy_off);
                } else {
                    shareStatus(setting_accout_privacy_readreceipts, setting_accout_privacy_on);
                }
            }
        });



        // This empty listener is overwritten by toBlocked, which init calls right after toAddMe.
        lnBlockedCol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    public void setupForRadioGroupLastSeen() {
        radioGroupLastSeen = (RadioGroup) findViewById(R.id.radioGroup);

        radioGroupLastSeen.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int i) {
                    // Reads the group's current checked id rather than the callback argument. An
                    // id that matches no case sends nothing.
                    switch (group.getCheckedRadioButtonId()) {
                        case R.id.rbEveryone:
                            shareStatus(setting_accout_privacy_lastseen, setting_accout_privacy_everyone);

                            break;
                        case R.id.rbMyContact:
                            shareStatus(setting_accout_privacy_lastseen, setting_accout_privacy_contact);

                            break;
                        case R.id.rbNobody:
                            shareStatus(setting_accout_privacy_lastseen, setting_accout_privacy_none);

                            break;
                    }

            }
        });
    }

    public void setupForRadioGroupProfilePhoto() {
        radioGroupPP = (RadioGroup) findViewById(R.id.radioGroupPP);

        radioGroupPP.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int i) {
                // Same mapping as the last-seen group, sent under the profile-photo key.
                switch (radioGroupPP.getCheckedRadioButtonId()) {
                    case R.id.rbEveryonePP:

                       shareStatus(setting_accout_privacy_profilephoto, setting_accout_privacy_everyone);

                        break;
                    case R.id.rbMyContactPP:
                        shareStatus(setting_accout_privacy_profilephoto, setting_accout_privacy_contact);

                        break;
                    case R.id.rbNobodyPP:
                        shareStatus(setting_accout_privacy_profilephoto, setting_accout_privacy_none);
                        break;
                }
            }
        });
    }

    public void setupForRadioGroupStatus() {
        radioGroupST = (RadioGroup) findViewById(R.id.radioGroupST);

        radioGroupST.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int i) {
                // Same mapping again, sent under the status key.
                switch (radioGroupST.getCheckedRadioButtonId()) {
                    case R.id.rbEveryoneST:
                        shareStatus(setting_accout_privacy_status, setting_accout_privacy_everyone);
                        break;
                    case R.id.rbMyContactST:
                        shareStatus(setting_accout_privacy_status, setting_accout_privacy_contact);

                        break;
                    case R.id.rbNobodyST:

                        shareStatus(setting_accout_privacy_status, setting_accout_privacy_none);

                        break;
                }
            }
        });
    }

    public void newHeaderSetup() {
        header = (RelativeLayout) findViewById(R.id.header);
        iconRight = (RelativeLayout) header.findViewById(R.id.iconRight);
        iv_contact = (ImageView) header.findViewById(R.id.iv_contact);
        iconLeft = (RelativeLayout) header.findViewById(R.id.iconLeft);
        iv_search = (ImageView) header.findViewById(R.id.iv_search);
        txt_upaychat = (TextView) header.findViewById(R.id.txt_upaychat);
        // The chained assignment points both txt_upaychat and txt_upaychat_uat at the
        // txt_upaychat_uat view, so the title "Privacy" set below lands on that view, and the
        // lookup just above is replaced.
        txt_upaychat_uat = txt_upaychat = (TextView) header.findViewById(R.id.txt_upaychat_uat);
        txt_upaychat_uat.setVisibility(View.VISIBLE);
        txt_upaychat.setText("Privacy");
        imglogo = (ImageView) header.findViewById(R.id.imglogo);
        imglogo.setVisibility(View.GONE);
        rl_search_tab = (RelativeLayout) header.findViewById(R.id.rl_search_tab);
        txt_search = (EditText) header.findViewById(R.id.txt_search);
        iv_center = (ImageView) header.findViewById(R.id.iv_center);

        // This header only swaps in the black back icon and hides the right icon; it loads no
        // theme image and does not resize rel_headermain.
        iv_search.setBackgroundResource(R.drawable.back_icon_black);
        iconRight.setVisibility(View.GONE);
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivityChat.singleClickOnly(view);
                onBackPressed();
            }
        });
    }

    /**
     * Saves one privacy setting locally and pushes it to the server. statusKey chooses both the
     * JSON field and the PrefManager setter, and statusValue is sent as it is while a numeric code
     * is stored.
     */
    public void shareStatus(String statusKey, String statusValue) {


        try {
            // The local code is "0" for everyone, "1" for contacts and "2" for nobody. Any other
            // value, such as the read-receipt on/off values, falls back to "0".
            String accountPrivacyStatus = "0";
            if (statusValue.equals(setting_accout_privacy_everyone)) {
                accountPrivacyStatus = "0";
            }else if (statusValue.equals(setting_accout_privacy_contact)) {
                accountPrivacyStatus = "1";
            }else if (statusValue.equals(setting_accout_privacy_none)) {
                accountPrivacyStatus = "2";
            }else {
                accountPrivacyStatus = "0";
            }


            // The inner object carries the raw value under a field chosen by the key. For example,
            // the last-seen key with the contact value stores "1" through setSetLastSeen and sends
            // last_seen with the contact value. An unmatched key stores nothing and sends an empty
            // data object.
            JSONObject innerObj = new JSONObject();
            if (statusKey.equals(setting_accout_privacy_lastseen)) {
                innerObj.put("last_seen", statusValue);
                prefManager.setSetLastSeen(accountPrivacyStatus);
            } else if (statusKey.equals(setting_accout_privacy_profilephoto)) {
                innerObj.put("profile", statusValue);
                prefManager.setProfilePhoto(accountPrivacyStatus);
            } else if (statusKey.equals(setting_accout_privacy_status)) {
                innerObj.put("status", statusValue);
                prefManager.setStatusSetting(accountPrivacyStatus);
            }else if (statusKey.equals(setting_accout_privacy_readreceipts)) {
                innerObj.put("read_receipt", statusValue);

                // Read receipts skip the three-way code: only the off value stores "0", and every
                // other value stores "1".
                if (statusValue.equals(setting_accout_privacy_off)) {
                    prefManager.setReadReceiptStatusSetting("0");
                }else {
                    prefManager.setReadReceiptStatusSetting("1");
                }
            }


            // Wraps the setting in an envelope with code "4", type "u3" and the inner object under
            // data, then sends it as a single string.
            JSONObject obj = new JSONObject();
            obj.put("code", "4");
            obj.put("type", "u3");
            obj.put("data", innerObj);

            WebSocket.sendWebsocket(obj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
