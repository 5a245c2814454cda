/*
 * Runs the main chat-list screen: it asks for runtime permissions, builds the REST endpoint URLs,
 * wires the header search bar and bottom tabs, and switches between the chat list and an empty
 * placeholder. onCreate binds views in a fixed order (initChat, then initBottomNavMenu, then
 * newHeaderSetup), and later steps read the views that earlier steps bound. Several views are kept
 * in static fields, so static helpers such as refreshChatMain and the notification openers can
 * update the screen from outside the activity. onResume reloads the theme images, the stored
 * credentials and the call notification state, then reapplies the search filter and replaces the
 * chat fragment. The tutorial and popup dialogs share the mDialog field and send their buttons to
 * this activity's onClick.
 */
package com.pelneno.UChatPay.chat.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.forward.ForwardMainActivity;
import com.pelneno.UChatPay.chat.activity.tutorial.SlideAdapter;
import com.pelneno.UChatPay.chat.activity.utils.FireBasePresenter;
import com.pelneno.UChatPay.chat.adapter.ChatObject;
import com.pelneno.UChatPay.chat.adapter.PopUpDispalyAdapter;
import com.pelneno.UChatPay.chat.fragment.ChatFragment;
import com.pelneno.UChatPay.chat.webrtcclient.WebRtcClient;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew;
import com.pelneno.UChatPay.upay.activity.ui.uticket.UTicketBaseActivity;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the tutorial dialog buttons (close, go-to, terms, back). It also
 * receives OK clicks from the popup carousel adapter, so it can show queued popups one after
 * another.
 */
public class MainActivityChatNew extends BaseActivityChat implements View.OnClickListener, PopUpDispalyAdapter.OnClickPopupOkButton{
    private static final String FB_RC_PROMO_MONTH = "aug_banner";
    /**
     * Request code passed by gotoScanActivity and matched in onRequestPermissionsResult to tell
     * the scan request apart.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;
    ImageView backgroundImage;
    /**
     * Set by the first back press in chat-first mode and cleared again by a delayed task 2000 ms
     * later. A second press inside that window ends the app.
     */
    boolean doubleBackToExitPressedOnce = false;
    public ImageView iv_center, imgGif;
    /**
     * These views are static so static methods can toggle them. They always point at the views of
     * the most recently created instance of this activity.
     */
    public static FrameLayout frameLayout;
    public static RelativeLayout iconRight, iconLeft, rl_search_tab;
    public static ImageView iv_contact, iv_search, iv_close;
    public static TextView txt_upaychat, txt_search;
    public static Cursor cCursor;
    /**
     * Placeholder shown instead of frameLayout when the chat list is empty. Clicking it opens the
     * contact screen.
     */
    public static LinearLayout ll_chat_no;


    private LinearLayout upayLay, scanLay, cameraLay, moreLay;

    public PrefManager prefManager;
    public static View header;

    /**
     * Each Merdeka tutorial dialog reassigns these three fields, so onClick's terms and back cases
     * act on whichever of those dialogs opened last.
     */
    public ImageView iv_back;
    private LinearLayout scroll;
    private FrameLayout frame_1;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Written by the checkbox in every tutorial dialog. displayTutorial's go-to button reads it to
     * choose between closing the dialog and navigating away.
     */
    private boolean isConfirm = false;

    /**
     * Pager, dots and buttons of the two-page tutorial. They stay null until displayTutorial
     * assigns them, and viewlistener and adddots depend on them.
     */
    private ViewPager viewpager;
    private SlideAdapter myadapter;
    private TextView[] mdots;
    private LinearLayout liner;
    private Button next, back;
    private int mCureentPage ;
    private Button go_toBtn ;
    private CheckBox tutorial_checkbox;
    private ImageView tutorial_close;
    /**
     * The dialog opened most recently by displayPopup or a Merdeka tutorial. onClick and
     * onOkPopUpClick dismiss whatever it holds at the time.
     */
    private Dialog mDialog;
    private boolean show_pop_up = false;
    private int lastTopValueAssigned = 0;

    /**
     * Shared presenter taken from the class's companion singleton rather than created per
     * activity.
     */
    private FireBasePresenter fireBasePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout extend behind the status bar while keeping insets stable as system bars
        // show and hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_main_new);

        fireBasePresenter = FireBasePresenter.Companion.getINSTANCE();

        // Registers this activity as the shared active context. It must run before initChat and
        // newHeaderSetup, whose listeners and Glide calls resolve getActiveContext().
        setActiveContext(this);

        prefManager = new PrefManager(this);

        prefManager.getSpinTutorialStatus();

        //UAT function
        checkUATFunction();

        //Check for permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ){
            //show permission disclosure before requesting
            final Dialog dialogBuilder = new Dialog(this);
            // The disclosure dialog is built only when at least one of the five permissions
            // (camera, phone state, read and write storage, audio) is not yet granted.
            LayoutInflater inflater = this.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_app_disclosure, null);
            dialogBuilder.setContentView(dialogView);
            // Non-cancellable, so the dialog can only be left through one of its two buttons.
            dialogBuilder.setCancelable(false);
            dialogBuilder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialogBuilder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            Button btnOk = (Button) dialogBuilder.findViewById(R.id.btn_confirm);
            Button btnCancel = (Button) dialogBuilder.findViewById(R.id.btn_not_now);

            TextView textView = dialogBuilder.findViewById(R.id.textView175);
            // Text set here replaces whatever the layout defines for this view.
            textView.setText("Allow Zapp to access your camera and local storage to take photos, videos and more.");

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();

                    // RxPermissions emits a single boolean that is true only when every requested
                    // permission is granted. A single refusal sends the user to the app settings
                    // screen.
                    new RxPermissions(MainActivityChatNew.this)
                            .request(Manifest.permission.CAMERA,
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.RECORD_AUDIO)
                            .subscribe(granted -> {
                                // Nothing more is needed on grant, because the rest of onCreate
                                // has already built the screen.
                                if (granted) { // Always true pre-M
                                } else {
                                    BaseActivityChat.goToSettings();
                                }
                            });

                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                    // Declining the disclosure closes this activity without asking for any
                    // permission.
                    finish();
                }

            });

            // show() does not block, so the code below runs at once, whatever the user later
            // picks.
            dialogBuilder.show();

        }

        // Each URL is the configured REST base address plus a fixed path. For a base "B",
        // urlDownload becomes "B/download/file/". These are inherited fields that other chat
        // screens read.
        urlDownload = AppConfig.Companion.getRestApiAddress() + "/download/file/";
        urlUpload = AppConfig.Companion.getRestApiAddress() + "/upload/file/";
        urlUploadUserProfile = AppConfig.Companion.getRestApiAddress() + "/upload/profile_img/";
        urlUploadGroupProfile = AppConfig.Companion.getRestApiAddress() + "/upload/group_profile_img/";
        urlDeleteUserProfile = AppConfig.Companion.getRestApiAddress() + "/upload/delete_profile_img/";
        urlUploadReport = AppConfig.Companion.getRestApiAddress() + "/upload/report/";
        urlDownloadProfileThumbAll = AppConfig.Companion.getRestApiAddress() + "/download/profile_thumb/";
        urlDownloadProfileAll = AppConfig.Companion.getRestApiAddress() + "/download/profile_img/";
        urlDownloadGroupProfile = AppConfig.Companion.getRestApiAddress() + "/download/group_profile_img/";

        // The broadcast is sent only when Play Services are available. Otherwise checkPlayServices
        // has already shown a dialog or a toast.
        if (checkPlayServices()) {
            registerGCM();
        }

        // initChat must run first: it assigns frameLayout, ll_chat_no and iv_center, which the try
        // block below and newHeaderSetup's Glide call use.
        initChat();
        initBottomNavMenu();
        newHeaderSetup();

        try {
            // Same list-or-placeholder choice as refreshChatMain, minus the null checks, since
            // initChat has just bound both views.
            if (BaseActivityChat.chatObjectTemp.size() != 0) {
                frameLayout.setVisibility(View.VISIBLE);
                ll_chat_no.setVisibility(View.GONE);
            } else {
                frameLayout.setVisibility(View.GONE);
                ll_chat_no.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Placed in finally, so a pending notification chat is still opened even if the
            // visibility switch throws.
            openNotificationMessage();
        }

        //call API
        fireBasePresenter.callFCMAPI(this, "33");
    }
    /**
     * Remote configuration source that getValue consults before its fallback map.
     */
    FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Returns the remote config string for the key. If that string is null or empty, it returns
     * body's value for the same key cast to String. For example, remote "" and body {key:"x"} give
     * "x". A key missing from both gives null.
     */
    public String getValue(String str, HashMap<String, Object> body) {
        String strValue = mFirebaseRemoteConfig.getString(str);
        if (TextUtils.isEmpty(strValue)) {
            strValue = (String) body.get(str);
        }
        return strValue;
    }

    /**
     * Parses a dd/MM/yyyy string as local midnight of that day. Returns true while the current
     * time is not after that instant, so it turns false once day D has begun. Parse failures
     * return false. SimpleDateFormat is lenient by default, so an out-of-range day such as 32
     * rolls into the next month instead of failing.
     */
    private boolean getEndDate(String time) {
        boolean b = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date startDate = sdf.parse(time);
            Date currentTime = new Date();
            b = currentTime.after(startDate) ? false : true;
        } catch (Exception e) {
            b = false;
        }

        return b;
    }

    /**
     * Mirror of getEndDate: returns true once the current time is past local midnight of the given
     * dd/MM/yyyy day, and false before then or when parsing fails.
     */
    private boolean getStartDate(String time) {
        boolean b = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date startDate = sdf.parse(time);
            Date currentTime = new Date();
            b = currentTime.after(startDate) ? true : false;
        } catch (Exception e) {
            b = false;
        }

        return b;
    }

    /**
     * Filters the popup entries and, if any survive, shows them in a scaled carousel dialog whose
     * OK button calls back into onOkPopUpClick. Entries missing "show" or "id" throw inside the
     * loop, and the catch then prints the error, so no dialog appears.
     */
    private void displayPopup(ArrayList<Map<String, Object>> arrListFC) {
        try {
            ArrayList<Map<String, Object>> arrListTemp = new ArrayList<>();
            arrListTemp.clear();
            Map mapTemp = null;
            for (int i = 0; i < arrListFC.size(); i++) {
                mapTemp = arrListFC.get(i);
                // An entry survives only if its "show" value prints as "true" and the preference
                // named "popup" plus its id is true. For example, id 5 needs the preference
                // "popup5".
                if (mapTemp.get("show").toString().equals("true") && prefManager.getKeyValuePref("popup" + mapTemp.get("id").toString())) {
                    arrListTemp.add(mapTemp);
                } else {
                }
            }
            // An empty filtered list shows nothing. This ends the chain of popups started by
            // onOkPopUpClick.
            if (!arrListTemp.isEmpty()) {

                mDialog = new Dialog(this);
                mDialog.setContentView(R.layout.pop_up_view);
                mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mDialog.setCancelable(true);
                mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

                DiscreteScrollView itemPicker = (DiscreteScrollView) mDialog.findViewById(R.id.item_picker);

                // Passes the dialog and this activity to the adapter, so the adapter's OK button
                // can reach onOkPopUpClick with its position and list.
                PopUpDispalyAdapter adapter = new PopUpDispalyAdapter(this, arrListTemp, mDialog, this, true);
                itemPicker.setAdapter(adapter);

                // Items away from the centre shrink to as little as 80% of their size.
                itemPicker.setItemTransformer(new ScaleTransformer.Builder()
                        .setMinScale(0.8f)
                        .build());

                itemPicker.setSlideOnFling(true);
                itemPicker.setSlideOnFlingThreshold(1000);
                itemPicker.setNestedScrollingEnabled(false);
                mDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows queued popups one at a time: it closes the current dialog, drops the acknowledged
     * entry and rebuilds the dialog from the rest. Each rebuild runs the full filter again, so
     * entries whose preference has changed since are left out.
     */
    @Override
    public void onOkPopUpClick(boolean isCheckValue, int position, ArrayList<Map<String, Object>> arrList) {
        // Guarded so that a failed dismiss still lets the entry removal and the redisplay go
        // ahead.
        try {
            mDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removing by index shrinks the list by one. Three entries with OK on position 0 leave two
        // for the next displayPopup call.
        arrList.remove(position);
        displayPopup(arrList);
    }

    /**
     * Opens a non-cancellable dialog showing a bundled PDF, a "don't show again" checkbox and
     * buttons. Replacing mDialog and the iv_back, scroll and frame_1 fields lets onClick close
     * this dialog and switch it between the PDF and the terms view.
     */
    private void displayMerdekaTutorial2() {
        mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.merdaka_tutorial_2);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(false);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // These locals shadow the fields of the same name, so the fields keep the views from
        // displayTutorial's dialog.
        CheckBox tutorial_checkbox = (CheckBox) mDialog.findViewById(R.id.check_con);
        Button go_toBtn = (Button) mDialog.findViewById(R.id.btn_go_to);
        Button btn_learn_more = (Button) mDialog.findViewById(R.id.learn_more);
        TextView btn_go_terms = (TextView) mDialog.findViewById(R.id.go_terms);
        PDFView pdfView = (PDFView) mDialog.findViewById(R.id.pdfview1);
        try {
            // Loads the asset starting at page 0, with vertical swiping and double-tap zoom. A
            // load failure is only printed, and the dialog still opens.
            pdfView.fromAsset("uchatmerdeka_2.pdf")
                    .defaultPage(0)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .onDraw(new OnDrawListener() {
                        @Override
                        public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

                        }
                    })
                    .load();
        } catch (Exception e) {
            e.printStackTrace();
        }

        iv_back = mDialog.findViewById(R.id.iv_back);
        scroll = mDialog.findViewById(R.id.scroll);
        frame_1 = mDialog.findViewById(R.id.frame_1);
        ImageView imgClose = mDialog.findViewById(R.id.close);
        tutorial_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box stores false for tutorial status 2 and unchecking stores true,
                // so the stored flag follows the opposite of the box.
                if (isChecked) {
                    isConfirm = true;
                    prefManager.setMerdakeTutorialStatus2(false);
                } else {

                    isConfirm = false;
                    prefManager.setMerdakeTutorialStatus2(true);
                }
            }
        });
        // Close and go-to both go to onClick, which only dismisses mDialog.
        imgClose.setOnClickListener(this);
        go_toBtn.setOnClickListener(this);

        // Opens the promotion page with whatever app handles ACTION_VIEW for web URLs.
        btn_learn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.promo.example/sayangimalaysiaku"));
                startActivity(i);
            }
        });
        // Back and terms swap the visibility of the PDF frame and the terms scroll inside onClick.
        iv_back.setOnClickListener(this);
        btn_go_terms.setOnClickListener(this);
        mDialog.show();

    }

    /**
     * Same dialog flow as displayMerdekaTutorial2, but with the third layout and PDF asset,
     * tutorial status 3 and its own promotion URL.
     */
    private void displayMerdekaTutorial3() {
        mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.merdaka_tutorial_3);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(false);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        CheckBox tutorial_checkbox = (CheckBox) mDialog.findViewById(R.id.check_con);
        Button go_toBtn = (Button) mDialog.findViewById(R.id.btn_go_to);
        Button btn_learn_more = (Button) mDialog.findViewById(R.id.learn_more);
        TextView btn_go_terms = (TextView) mDialog.findViewById(R.id.go_terms);
        PDFView pdfView = (PDFView) mDialog.findViewById(R.id.pdfview1);
        try {
            pdfView.fromAsset("uchatmerdeka_3.pdf")
                    .defaultPage(0)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .onDraw(new OnDrawListener() {
                        @Override
                        public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {

                        }
                    })
                    .load();
        } catch (Exception e) {
            e.printStackTrace();
        }

        iv_back = mDialog.findViewById(R.id.iv_back);
        scroll = mDialog.findViewById(R.id.scroll);
        frame_1 = mDialog.findViewById(R.id.frame_1);
        ImageView imgClose = mDialog.findViewById(R.id.close);
        // Checked stores false for tutorial status 3 and unchecked stores true, the same inverted
        // mapping as in the second tutorial.
        tutorial_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isConfirm = true;
                    prefManager.setMerdakeTutorialStatus3(false);
                } else {

                    isConfirm = false;
                    prefManager.setMerdakeTutorialStatus3(true);
                }
            }
        });
        imgClose.setOnClickListener(this);
        go_toBtn.setOnClickListener(this);

        btn_learn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://promo.example/saveandearn"));
                startActivity(i);
            }
        });
        iv_back.setOnClickListener(this);
        btn_go_terms.setOnClickListener(this);
        mDialog.show();

    }

    /**
     * Shows the two-page tutorial in a full-screen dialog held in a local variable, not in
     * mDialog, so onClick's dismiss cases never close it. Its own listeners handle every button.
     */
    private void displayTutorial() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.tutorial_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Stored in fields because viewlistener and adddots reach these views outside this method.
        viewpager = (ViewPager) dialog.findViewById(R.id.viewpager);
        liner = (LinearLayout) dialog.findViewById(R.id.dots);
        next = (Button) dialog.findViewById(R.id.nextBtn);
        back = (Button) dialog.findViewById(R.id.backBtn);
        tutorial_checkbox = (CheckBox) dialog.findViewById(R.id.check_con);
        go_toBtn = (Button) dialog.findViewById(R.id.btn_go_to);

        // The checkbox also relabels the go-to button, so its action (confirm and close, or
        // navigate) matches the label shown.
        tutorial_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    go_toBtn.setText("Confirm");
                    isConfirm = true;
                    prefManager.setSpinTutorialStatus(false);
                } else {
                    go_toBtn.setText("Go to Utickets");
                    isConfirm = false;
                    prefManager.setSpinTutorialStatus(true);
                }
            }
        });

        myadapter = new SlideAdapter(this, dialog);
        viewpager.setAdapter(myadapter);
        // Highlights the first dot by hand, because the page-change listener fires only on later
        // page changes.
        adddots(0);
        viewpager.addOnPageChangeListener(viewlistener);

        go_toBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // isConfirm is the shared field and is not reset when this dialog opens, so it
                // starts from the last value any tutorial checkbox left. Confirming stores false
                // and closes the dialog. Otherwise, an active wallet opens the ticket screen with
                // the dialog left open, and an inactive one only shows a toast.
                if (isConfirm) {
                    prefManager.setSpinTutorialStatus(false);
                    dialog.dismiss();
                } else {
                    if (prefManager.getActiveWallet()) {
                        prefManager.setSpinTutorialStatus(true);
                        Intent intent = new Intent(MainActivityChatNew.this, UTicketBaseActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivityChatNew.this, "Please activate Zapp", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Next and back jump straight to pages 1 and 0, matching the two dots that adddots draws.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewpager.setCurrentItem(1);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewpager.setCurrentItem(0);
            }
        });

        dialog.show();

    }


    /**
     * On page 0 only the next button is shown and enabled. On any other page only the back button
     * is.
     */
    ViewPager.OnPageChangeListener viewlistener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int i) {
            adddots(i);
            mCureentPage = i;

            if (i == 0) {
                next.setEnabled(true);
                back.setEnabled(false);
                back.setVisibility(View.INVISIBLE);

                next.setVisibility(View.VISIBLE);
                next.setText("NEXT");
                back.setText("");
            } else {
                next.setEnabled(false);
                back.setEnabled(true);
                back.setVisibility(View.VISIBLE);

                next.setVisibility(View.INVISIBLE);
                back.setText("BACK");
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {


        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };


    /**
     * Rebuilds the dot row from scratch on each call: two bullet TextViews in gray, with the one
     * at position recoloured to the primary colour. A position outside 0..1 throws
     * ArrayIndexOutOfBoundsException.
     */
    private void adddots(int position) {
        mdots = new TextView[2];
        liner.removeAllViews();

        for (int i = 0; i < mdots.length; i++) {
            mdots[i] = new TextView(this);
            mdots[i].setText(Html.fromHtml("&#8226;"));
            mdots[i].setTextSize(35);
            mdots[i].setTextColor(getResources().getColor(R.color.gray_color));
            liner.addView(mdots[i]);
        }

        if (mdots.length > 0) {
            mdots[position].setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Must run after setContentView because it looks up the label in the activity layout. When
     * production is disabled, the label shows the version text from AppConfig; otherwise it is
     * hidden.
     */
    public void checkUATFunction() {
        TextView txt_upaychat_uat = (TextView) findViewById(R.id.txt_upaychat_uat);
        if (!AppConfig.Companion.getMProductionEnable()) {
            txt_upaychat_uat.setVisibility(View.VISIBLE);
            txt_upaychat_uat.setText(AppConfig.Companion.getMUAT_VERSION());
        } else {
            txt_upaychat_uat.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Runs the inherited cleanSystemGarbage on leaving the foreground. onResume calls it again
        // on return.
        super.onStop();
        cleanSystemGarbage();
    }

    /**
     * Resets imageForwardSingle to "0" and binds the chat area views. The placeholder click
     * refreshes contacts before opening the contact screen.
     */
    public void initChat() {
        imageForwardSingle = "0";
        frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
        ll_chat_no = (LinearLayout) findViewById(R.id.ll_chat_no);
        iv_center = (ImageView) findViewById(R.id.iv_center);
        imgGif = (ImageView) findViewById(R.id.img_gif);

        ll_chat_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivityChat.singleClickOnly(view);
                ContactChatAcitivity.refreshContact();
                Intent intent = new Intent(BaseActivityChat.getActiveContext(), ContactChatAcitivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * replace removes any fragment already in frameLayout, so the new ChatFragment added on each
     * resume does not stack on earlier ones. commit is asynchronous.
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.frameLayout, fragment);
        transaction.commit();
    }

    /**
     * Binds the header views into static fields and wires contacts, the search toggle, the live
     * filter and the clear button.
     */
    public void newHeaderSetup() {
        header = findViewById(R.id.header);
        iconRight = (RelativeLayout) header.findViewById(R.id.iconRight);
        iv_contact = (ImageView) header.findViewById(R.id.iv_contact);
        iconLeft = (RelativeLayout) header.findViewById(R.id.iconLeft);
        iv_search = (ImageView) header.findViewById(R.id.iv_search);
        txt_upaychat = header.findViewById(R.id.txt_upaychat);
        rl_search_tab = header.findViewById(R.id.rl_search_tab);
        txt_search = (TextView) header.findViewById(R.id.txt_search);
        iv_close = (ImageView) header.findViewById(R.id.iv_close);

        iconRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);



                Intent intent = new Intent(BaseActivityChat.getActiveContext(), ContactChatAcitivity.class);
                startActivity(intent);
            }
        });
        iconLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing search hides the bar, restores the icon and keyboard state, and copies
                // chatObjectMain back into chatObjectTemp so the full list returns. Opening it
                // clears the text, which makes the watcher filter with "".
                if (rl_search_tab.getVisibility() == View.VISIBLE) {
                    rl_search_tab.setVisibility(View.GONE);
                    iv_search.setBackgroundResource(R.drawable.new_search);
                    hideSoftKeyboard();
                    chatObjectTemp.clear();
                    chatObjectTemp.addAll(chatObjectMain);
                    chatAdapter.notifyDataSetChanged();

                } else {
                    rl_search_tab.setVisibility(View.VISIBLE);
                    iv_search.setBackgroundResource(R.drawable.back_icon_chat);
                    txt_search.setText("");
                }
            }
        });

        txt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every edit. The clear icon shows only while the query is not empty.
                chatAdapter.filter(s.toString());
                if (s.length() > 0) {
                    iv_close.setVisibility(View.VISIBLE);
                } else {
                    iv_close.setVisibility(View.GONE);
                }
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting "" fires afterTextChanged, which runs filter("") and hides the icon as
                // well.
                txt_search.setText("");
                iv_close.setVisibility(View.GONE);
            }
        });

        // First header image comes from the stored theme path, with a bundled wallpaper as the
        // fallback. onResume later replaces it with the theme folder image.
        Glide.with(BaseActivityChat.getActiveContext()).load(PrefManager.getThemeSetting()).error(R.drawable.wallpapereleven).into(iv_center);
    }

    /**
     * All four tabs share one listener that branches on the clicked view id.
     */
    private void initBottomNavMenu() {
        upayLay = (LinearLayout) findViewById(R.id.upayLay);
        scanLay = (LinearLayout) findViewById(R.id.scanLay);
        cameraLay = (LinearLayout) findViewById(R.id.cameraLay);
        moreLay = (LinearLayout) findViewById(R.id.moreLay);

        upayLay.setOnClickListener(bottomNavClickListener);
        scanLay.setOnClickListener(bottomNavClickListener);
        cameraLay.setOnClickListener(bottomNavClickListener);
        moreLay.setOnClickListener(bottomNavClickListener);
    }

    View.OnClickListener bottomNavClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            singleClickOnly(v);

            switch (v.getId()) {
                case R.id.upayLay:
                    gotoUpayActivity();
                    break;
                case R.id.scanLay:
                    // Scanning asks for the camera twice. RxPermissions gates the call to
                    // gotoScanActivity, and that method asks again through ActivityCompat, so the
                    // scanner opens from onRequestPermissionsResult.
                    new RxPermissions(MainActivityChatNew.this)
                            .request(Manifest.permission.CAMERA)
                            .subscribe(granted -> {
                                if (granted) { // Always true pre-M
                                    gotoScanActivity();
                                } else {
                                    BaseActivityChat.goToSettings();
                                }
                            });

                    break;
                case R.id.cameraLay:
                    new RxPermissions(MainActivityChatNew.this)
                            .request(Manifest.permission.CAMERA)
                            .subscribe(granted -> {
                                if (granted) { // Always true pre-M
                                    gotoCameraActivity();
                                } else {
                                    BaseActivityChat.goToSettings();
                                }
                            });

                    break;
                case R.id.moreLay:
                    gotoMoreActivity();
                    break;
            }
        }
    };

    private void gotoMoreActivity() {
        Intent intent = new Intent(this, SettingNew.class);
        startActivity(intent);
    }

    /**
     * Opens the forward screen. Any exception while starting it becomes a toast instead of a
     * crash.
     */
    private void gotoCameraActivity() {
        try {
            Intent intent = new Intent(this, ForwardMainActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "You can not open camera. Because your contact list empty.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set true by gotoScanActivity and checked in onRequestPermissionsResult. Nothing in this
     * class sets it back to false.
     */
    boolean qrcode = false;

    /**
     * Opens the scanner only for an active wallet whose role id equals "2", ignoring case. Other
     * roles and inactive wallets get toasts. It clears the shared qrCodeResult before asking for
     * the camera.
     */
    private void gotoScanActivity() {
        try {
            if (prefManager.getActiveWallet()) {
                if (PrefManager.getRoleId().equalsIgnoreCase("2")) {
                    BaseActivity.qrCodeResult = "";

                    qrcode = true;
                    ActivityCompat.requestPermissions(getActiveContext(), new String[]
                            {Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                    ContextCompat.checkSelfPermission(getActiveContext(), Manifest.permission.CAMERA);
                } else {
                    Toast.makeText(this, "This option not available to merchant account", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Please activate Zapp", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * Handles only MY_CAMERA_REQUEST_CODE. An empty grantResults array, which happens when the
     * request is interrupted, counts as a denial. When granted and the scan flag is set, it opens
     * PostMainActivity with key_fragment "scan_qr_code".
     */
    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        switch (permsRequestCode) {
            case MY_CAMERA_REQUEST_CODE:

                if (permsRequestCode == MY_CAMERA_REQUEST_CODE) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (qrcode) {
                            BaseActivity.qrCodeResult = "";
                            Intent intent = new Intent(getActiveContext(), PostMainActivity.class);
                            intent.putExtra("key_fragment", "scan_qr_code");
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getActiveContext(), "camera permission denied", Toast.LENGTH_LONG).show();
                    }
                }

                break;
        }
    }

    /**
     * Returns true only on ConnectionResult.SUCCESS. A user-resolvable error shows the Play
     * Services dialog. Any other error shows a toast and runs this class's onBackPressed, which in
     * chat-first mode only starts the double-press window and does not close the screen.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                showToast(MainActivityChatNew.this, "This device is not supported. Google Play Services not installed!");
                onBackPressed();
            }
            return false;
        }
        return true;
    }

    /**
     * Sends an implicit broadcast with the action "RestartSensor" to any receivers registered for
     * it. Failures are ignored.
     */
    private void registerGCM() {
        try {
            Intent intent = new Intent("RestartSensor");
            sendBroadcast(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Re-registers this activity as the active context, since another screen may have replaced it
     * while this one was in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        cleanSystemGarbage();

        setActiveContext(this);

        imageForwardSingle = "0";
        try {
            // When the stored theme or wallpaper setting equals "0", setFirstTimeThemeWallpaper
            // runs for it before the theme path is parsed.
            if (PrefManager.getThemeSetting().equals("0")) {
                setFirstTimeThemeWallpaper("theme");
            }
            if (PrefManager.getChatWallpaperPath().equals("0")) {
                setFirstTimeThemeWallpaper("wallpaper");
            }
            // theme setting path ends with <theme folder>/<theme file>
            String tmp = PrefManager.getThemeSetting();
            // For a path "a/b/blue/7_x.png", theme is "blue", themeName is "7_x.png", themeId is
            // "7_x" and tId is "7". A path with fewer than two segments throws here, and the outer
            // catch leaves the images unchanged.
            String theme = tmp.split(File.separator)[tmp.split(File.separator).length - 2];
            String themeName = tmp.split(File.separator)[tmp.split(File.separator).length - 1];
            String themeId = themeName.split("\\.")[0];
            String tId = themeId.split("_")[0];

            // Builds the theme folder as the external storage root, then the app folder name, then
            // "theme", then the folder name taken from the setting.
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File appDirectory = new File(extStorageDirectory, getResources().getString(R.string.app_folder_name));
            File appThemeDirectory = new File(appDirectory, "theme");
            File file = new File(appThemeDirectory, theme);

            // A themeId with an underscore has its header and footer file names looked up in the
            // database by tId. Without one, the theme file itself is the header image.
            if (themeId.split("_").length > 1) {
                Cursor rs = BaseActivityChat.dBChatroom.getParticularHeaderAndFooter("theme", tId, "_header");
                if (rs != null) {
                    // Each cursor is closed on both branches, so the database cursor is released
                    // whether or not a row exists.
                    if (rs.moveToFirst()) {
                        try {
                            String name = rs.getString(rs.getColumnIndex("name")).toString();
                            File filePath = new File(file, name);

                            Glide.with(BaseActivityChat.getActiveContext()).load(filePath).error(R.drawable.wallpapereleven).into(iv_center);
                        } finally {
                            rs.close();
                        }
                    } else {
                        rs.close();
                    }
                }

                // The footer image goes into imgGif and falls back to plain white if loading
                // fails.
                Cursor rs1 = BaseActivityChat.dBChatroom.getParticularHeaderAndFooter("theme", tId, "_footer");
                if (rs1 != null) {
                    if (rs1.moveToFirst()) {
                        try {
                            String name1 = rs1.getString(rs1.getColumnIndex("name")).toString();

                            File filePath1 = new File(file, name1);
                            Glide.with(BaseActivityChat.getActiveContext()).load(filePath1).error(R.color.white).into(imgGif);
                        } finally {
                            rs1.close();
                        }
                    } else {
                        rs1.close();
                    }
                }
            } else {

                // Single-image themes clear the footer to white, so a footer from an earlier
                // two-part theme does not linger.
                File filePath = new File(file, themeName);
                Glide.with(BaseActivityChat.getActiveContext()).load(filePath).error(R.drawable.wallpapereleven).into(iv_center);
                Glide.with(BaseActivityChat.getActiveContext()).load(R.color.white).into(imgGif);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Reloads the credentials and phone number from storage on every resume. Any failure
            // here, including in the refresh below, is silently ignored.
            userID = BaseActivityChat.dBOthers.getRecord("UserID");
            userPassword = BaseActivityChat.dBOthers.getRecord("Password");
            phoneNumberID = BaseActivityChat.dBOthers.getRecord("PhoneNumber");
            // Refreshes the chat data and the list-or-placeholder view only when the shared list
            // is empty.
            if (chatObjectTemp.size() == 0) {
                ChatFragment.refreshChat();
                refreshChatMain();
            }
        } catch (Exception e) {
        }

        // Waits 1000 ms on the main thread before handling a pending call notification. The flag
        // is not cleared here.
        if (openApplicationCalling) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openNotificationCalling();
                }
            }, 1000);
        }

        // Reapplies the current search text, so a filtered list stays filtered after returning to
        // this screen.
        chatAdapter.filter(txt_search.getText().toString().trim());
        loadFragment(new ChatFragment());

    }

    /**
     * Routes the tutorial dialog buttons. Terms hides frame_1 with INVISIBLE, which keeps its
     * space, and shows the scroll and back arrow. Back reverses that.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.close:
                mDialog.dismiss();
                break;
            case R.id.btn_go_to:
                mDialog.dismiss();
                break;

            case R.id.go_terms:
                iv_back.setVisibility(View.VISIBLE);
                scroll.setVisibility(View.VISIBLE);
                frame_1.setVisibility(View.INVISIBLE);
                break;

            case R.id.iv_back:
                iv_back.setVisibility(View.GONE);
                scroll.setVisibility(View.GONE);
                frame_1.setVisibility(View.VISIBLE);
                break;

            case R.id.learn_more:

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.promo.example/sayangimalaysiaku"));
                startActivity(i);
                break;

        }
    }


    /**
     * Applies the stored theme path to the header and footer views. Only the text between the
     * first and second dot is checked for "gif". For "dir/5_header.gif", themeBg is "dir/5",
     * giving "dir/5_footer.gif" and "dir/5_header.gif". A path with no dot changes nothing.
     */
    public void changeTheme() {

        String[] type = PrefManager.getThemeSetting().split("\\.");
        if (type.length > 1) {
            if (type[1].equals("gif")) {
                String themeBg = PrefManager.getThemeSetting().split("_")[0];

                String themeIBFooter = themeBg+"_footer.gif";
                String themeIBHeader = themeBg+"_header.gif";


                Glide.with(BaseActivityChat.getActiveContext()).load(themeIBFooter).into(imgGif);
                Glide.with(BaseActivityChat.getActiveContext()).load(themeIBHeader).error(R.drawable.wallpapereleven).into(iv_center);
            } else {
                Glide.with(BaseActivityChat.getActiveContext()).load(R.color.white).into(imgGif);
                Glide.with(BaseActivityChat.getActiveContext()).load(PrefManager.getThemeSetting()).error(R.drawable.wallpapereleven).into(iv_center);
            }
        }
    }

    /**
     * The non-cancellable alert leaves only OK, which finishes the activity currently registered
     * as active, not necessarily this one.
     */
    protected void alertErrorApp() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Application restart")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseActivityChat.getActiveContext().finish();
                    }
                })
                .show();
    }

    /**
     * Works only when some view has focus, because hiding the keyboard needs that view's window
     * token.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Static variant of the check in onCreate. The null checks let other classes call it before
     * this activity has bound its views.
     */
    public static void refreshChatMain() {
        try {
            if (BaseActivityChat.chatObjectTemp.size() != 0) {
                if(frameLayout != null)frameLayout.setVisibility(View.VISIBLE);
                if(ll_chat_no != null)ll_chat_no.setVisibility(View.GONE);
            } else {
                if(frameLayout != null)frameLayout.setVisibility(View.GONE);
                if(ll_chat_no != null)ll_chat_no.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the video or voice call screen from videoFlagNotification. "cancel" stops the call.
     * An already active call screen gets WebRtcClient.MessageHandlerCheck when startVideoCalling
     * is set. "offer" with no active screen marks this device as the receiver and opens the call
     * screen for the caller's number.
     */
    public static void openNotificationCalling() {
        if (videoFlagNotification) {
            if (requestVideo.equals("cancel")) {
                VideoCallActivityChat.videoCallStop(callerNotification);
            } else {
                if (VideoCallActivityChat.active) {
                    if (startVideoCalling) {
                        WebRtcClient.MessageHandlerCheck();
                    }
                } else {
                    if (!VideoCallActivityChat.active && requestVideo.equals("offer")) {
                        videoCallReceiver = true;
                        Intent intent = new Intent(BaseActivityChat.getActiveContext(), VideoCallActivityChat.class);
                        intent.putExtra("mobileNumber", callerNotification);
                        BaseActivityChat.getActiveContext().startActivity(intent);
                    }
                }
            }
        } else {
            if (requestVideo.equals("cancel")) {
                VoiceCallActivityChat.voiceCallStop(callerNotification);
            } else {
                if (VoiceCallActivityChat.active) {
                    if (startVideoCalling) {
                        WebRtcClient.MessageHandlerCheck();
                    }
                } else {
                    if (!VoiceCallActivityChat.active && requestVideo.equals("offer")) {
                        videoCallReceiver = true;
                        Intent intent = new Intent(BaseActivityChat.getActiveContext(), VoiceCallActivityChat.class);
                        intent.putExtra("mobileNumber", callerNotification);
                        BaseActivityChat.getActiveContext().startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Opens the chatroom for a pending notification id if it is in the loaded list, passing its id
     * and private flag. Clearing the id stops later matches. An id not yet in the list stays
     * pending for the next call.
     */
    public static void openNotificationMessage() {
        if (!notificationMessageId.equals("")) {
            for (int i = 0; i < chatObjectTemp.size(); i++) {
                ChatObject chatObject = chatObjectTemp.get(i);
                if (notificationMessageId.equals(chatObject.chatID)) {


                    Intent intent = new Intent(BaseActivityChat.getActiveContext(), ChatroomActivityChat.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(BaseActivityChat.uChatID_name, chatObject.chatID);
                    intent.putExtra(BaseActivityChat.privateFriends, chatObject.chatPrivate);
                    BaseActivityChat.getActiveContext().startActivity(intent);
                    notificationMessageId = "";
                }
            }
        }
    }

    /**
     * In chat-first mode, two presses within 2000 ms close every activity in the task. Otherwise
     * this screen finishes, and if it was the only activity in the top task, the home screen is
     * started first so the app does not exit.
     */
    @Override
    public void onBackPressed() {
        if (AppConfig.Companion.isChatComesFirst()) {
            if (doubleBackToExitPressedOnce) {
                finishAffinity();
                return;
            }
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else {
            ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(10);
            if (taskList.get(0).numActivities <= 1) {
                Intent intent = new Intent(MainActivityChatNew.this, HomeScreenActivityViewNew.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
