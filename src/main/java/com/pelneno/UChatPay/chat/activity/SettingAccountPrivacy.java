/*
 * Shows the privacy settings screen. The last seen, profile photo and status rows each open a
 * single-choice dialog over values, and a pick shows a toast and closes the dialog. The read
 * receipts row toggles a string between "read" and "unread" under key "readReceipts" in the
 * private "ReadReceiptStatus" preferences file, and mirrors that string on the checkbox. onCreate
 * restores the checkbox from the file after init, so chkReadReceipts already exists. The
 * readReceipts field caches the stored value so each tap can flip it without reading the
 * preferences again.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelneno.UChatPay.R;

public class SettingAccountPrivacy extends BaseActivityChat {

    private FrameLayout headerHeader;

    private View header;
    public RelativeLayout rlLastSeen,rlProfilePhoto,rlStatus,rlBlocked,rlReadReceipts;

    private ImageView iconleft, iconRight;
    private TextView centerTitle;
    AlertDialog alertDialog1;

    public CheckBox chkReadReceipts;
    String readReceipts;
    SharedPreferences shf;


    /**
     * Indexes 0, 1 and 2 of this array are the item values that the dialog's switch handles.
     */
    CharSequence[] values = {"Everyone","My contacts","Nobody"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_privacy);
        setActiveContext(this);

        init();
        onClickListener();
        headerSetup();

        // A missing key yields null, and null, "unread" or any other string fails the "read"
        // check. Only a stored "read" starts the box checked.
        shf=getSharedPreferences("ReadReceiptStatus", MODE_PRIVATE);
        readReceipts = shf.getString("readReceipts", null);

        if ("read".equals(readReceipts)){

            chkReadReceipts.setChecked(true);
        }
        else {
            chkReadReceipts.setChecked(false);
        }

    }

    public void init(){

        rlLastSeen = (RelativeLayout)findViewById(R.id.rlLastSeen);
        rlProfilePhoto = (RelativeLayout)findViewById(R.id.rlProfilePhoto);
        rlStatus = (RelativeLayout)findViewById(R.id.rlStatus);
        rlBlocked = (RelativeLayout)findViewById(R.id.rlBlocked);
        rlReadReceipts = (RelativeLayout)findViewById(R.id.rlReadReceipts);
        chkReadReceipts = (CheckBox)findViewById(R.id.chkReadReceipts);

    }

    public void onClickListener(){

        rlLastSeen.setOnClickListener(new LastSeenClickListerner());
        rlProfilePhoto.setOnClickListener(new ProfilePhotoClickListerner());
        rlStatus.setOnClickListener(new StatusClickListerner());
        rlBlocked.setOnClickListener(new BlockedClickListerner());
        rlReadReceipts.setOnClickListener(new ReadReceiptsClickListerner());

    }

    private void headerSetup() {

        // In this layout the header is a FrameLayout, unlike the RelativeLayout headers of the
        // sibling screens.
        header = (FrameLayout) findViewById(R.id.header);
        // View.findViewById matches the view itself first, so this returns the same FrameLayout as
        // header.
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (TextView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);

        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        centerTitle.setText("Privacy");
        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Builds and shows a dialog listing values, with checkitem as the preselected index; -1
     * preselects nothing. CANCEL closes it through its own DialogInterface. Each call replaces
     * alertDialog1 with the newest dialog.
     */
    public void CreateAlertDialogWithRadioButtonGroup(String title, int checkitem){

        // Creating Alert Dialog with Single Choice List Items.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActiveContext());
        builder.setTitle(title);
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setSingleChoiceItems(values, checkitem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                // The item is the tapped index into values. For example, tapping "Nobody" gives
                // item 2 and shows a "Nobody" toast.
                switch (item) {
                    case 0:

                        Toast.makeText(BaseActivityChat.getActiveContext(), "Everyone", Toast.LENGTH_LONG).show();
                        break;
                    case 1:

                        Toast.makeText(BaseActivityChat.getActiveContext(), "My Contacts", Toast.LENGTH_LONG).show();
                        break;
                    case 2:

                        Toast.makeText(BaseActivityChat.getActiveContext(), "Nobody", Toast.LENGTH_LONG).show();
                        break;

                }
                // This closes the dialog through the field, which is valid because create()
                // assigns alertDialog1 before show(), so before any item can be tapped.
                alertDialog1.dismiss();
            }
        });
        alertDialog1 = builder.create();
        alertDialog1.show();
    }

    public class LastSeenClickListerner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Passing -1 opens the dialog with no radio button checked.
            CreateAlertDialogWithRadioButtonGroup("Last Seen",-1);
        }
    }



    public class ProfilePhotoClickListerner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CreateAlertDialogWithRadioButtonGroup("Profile Photo",-1);
        }
    }

    public class StatusClickListerner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CreateAlertDialogWithRadioButtonGroup("Status",-1);
        }
    }

    public class BlockedClickListerner implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }



    public class ReadReceiptsClickListerner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // This runs as a two-state toggle. With "read" cached, a tap writes "unread" and
            // unchecks the box, and the next tap writes "read" and checks it. If nothing was ever
            // saved the cache is null, so the first tap writes "read". commit() writes
            // synchronously, and the cache is updated in step with the file so the next tap reads
            // the right state.
            if ("read".equals(readReceipts)) {
                SharedPreferences.Editor editor = shf.edit();
                editor.putString("readReceipts","unread");
                editor.commit();
                readReceipts = "unread";
                chkReadReceipts.setChecked(false);
            }
            else {
                SharedPreferences.Editor editor = shf.edit();
                editor.putString("readReceipts","read");
                editor.commit();
                readReceipts = "read";
                chkReadReceipts.setChecked(true);
            }
        }
    }





}
