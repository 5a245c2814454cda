/*
 * Launch screen that decides where the app goes. If root checking is on and RootBeer reports a
 * rooted device, only a blocking dialog is shown, and it exits the process. Otherwise the screen
 * tints the status bar, registers a connectivity receiver that onDestroy unregisters, and creates
 * the four database helpers shared through BaseActivityChat. It then routes by role id: roles "11"
 * and "13" go straight to MerchantDashboardActvityView. Other users get a disclosure panel whose
 * Continue button opens LoginActivityChatNew, and when a UserID record exists, loginCheck also
 * starts the WebSocket connection. Branch link sessions start in onStart and restart in
 * onNewIntent.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.branchImplementaion.BranchConstants;
import com.pelneno.UChatPay.chat.database.DBChat;
import com.pelneno.UChatPay.chat.database.DBChatroom;
import com.pelneno.UChatPay.chat.database.DBContact;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.chat.service.UChatPersistanceService;
import com.pelneno.UChatPay.upay.activity.ui.aboutUs.AboutUsActivity;
import com.pelneno.UChatPay.upay.activity.ui.homescreen.MerchantDashboardActvityView;
import com.pelneno.UChatPay.upay.fragment.helpAndSupport.MyClickableSpanDisclosure;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import com.pelneno.UChatPay.upay.utility.NetworkChangeReceiver;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.scottyab.rootbeer.RootBeer;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenChat extends AppCompatActivity {

    private TextView splashIcon;
    private PrefManager prefManager;
    private NetworkChangeReceiver networkChangeReceiver;

    ImageView splash_icon_image;


    SharedPreferences pref;
    public static final int MY_PERMISSIONS_READ_CONTACTS = 1;
    private static final int REQUEST_PERMISSION = 20;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen_chat);

        // The root check runs first, so on a rooted device none of the setup below happens.
        if(AppConfig.Companion.getRootCheckEnabled() && isDeviceRooted()){
            showRootAlertDialog();
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#f23836"));
            }
            try{
                // An incoming "calling" extra only raises a shared flag on BaseActivityChat for
                // other screens to read.
                if(getIntent().hasExtra("calling")){
                    BaseActivityChat.openApplicationCalling=true;
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            BaseActivityChat.setTopColor(this);
            BaseActivityChat.setActiveContext(this);
            try{
                networkChangeReceiver =new NetworkChangeReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                SplashScreenChat.this.registerReceiver(networkChangeReceiver, filter);
            } catch (Exception e){
                e.printStackTrace();
            }

            splashIcon = (TextView) findViewById(R.id.splashIcon);
            splash_icon_image = (ImageView) findViewById(R.id.splash_icon_image);

            // These helpers are stored in static fields of BaseActivityChat. Screens such as
            // ShareLocation use dBChat and dBChatroom through them, so they must be created here
            // before those screens run.
            BaseActivityChat.dBOthers = new DBOthers(SplashScreenChat.this);
            BaseActivityChat.dBContact =new DBContact(SplashScreenChat.this);
            BaseActivityChat.dBChat = new DBChat(SplashScreenChat.this);
            BaseActivityChat.dBChatroom = new DBChatroom(SplashScreenChat.this);
            prefManager = new PrefManager(this);
            TelephonyManager tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            if (prefManager.getThemeWallpaperAutomaticCheck()) {
                BaseActivityChat.setFirstTimeThemeWallpaperRandom("theme");
            }
            // Role ids are compared without regard to case. Only "11" and "13" skip the disclosure
            // and login flow.
            if(!PrefManager.getRoleId().equalsIgnoreCase("11") && !PrefManager.getRoleId().equalsIgnoreCase("13")) {
                // An empty UserID record means no stored login. The socket state is then reset to
                // not connected and only the disclosure panel is shown, with no connection
                // attempt.
                if (BaseActivityChat.dBOthers.getRecord("UserID").length() == 0) {
                    // The connection state is written by deleting and then inserting, which keeps
                    // exactly one record under connectedSocketString.
                    BaseActivityChat.dBOthers.deleteRecord(BaseActivityChat.connectedSocketString);
                    BaseActivityChat.dBOthers.insertRecord(BaseActivityChat.connectedSocketString, BaseActivityChat.webSocket_NotConnected);
                    callDisclosureDialog();
                } else {
                    callDisclosureDialog();
                    loginCheck();
                }
            }
            else {
                startActivity(new Intent(BaseActivityChat.getActiveContext(), MerchantDashboardActvityView.class));
                finish();
            }
        }
    }


    public void callDisclosureDialog() {
        // Span offsets follow the text: "Privacy Policy" covers 0 to 14, " & " takes 14 to 17, and
        // "Terms of Service" covers 17 to 33. Changing the wording means recomputing these
        // numbers.
        SpannableString spannable = new SpannableString("Privacy Policy & Terms of Service");
        spannable.setSpan(new MyClickableSpanDisclosure(1, SplashScreenChat.this), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new MyClickableSpanDisclosure(2, SplashScreenChat.this), 17, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int spanColor1 = Color.parseColor("#FFFFFF");
        spannable.setSpan(new ForegroundColorSpan(spanColor1), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(spanColor1), 17, 33, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString spannable1 = new SpannableString("Product Disclosure Sheet");
        // The whole 24-character "Product Disclosure Sheet" string becomes one clickable span.
        spannable1.setSpan(new MyClickableSpanDisclosure(3, SplashScreenChat.this), 0, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int spanColor2 = Color.parseColor("#FFFFFF");
        spannable1.setSpan(new ForegroundColorSpan(spanColor2), 0, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        TextView text_disclosure = findViewById(R.id.text_disclosure);
        TextView textView176 = findViewById(R.id.textView176);
        Button bnt_continue = findViewById(R.id.bnt_continue);
        ConstraintLayout layout_disclosure=findViewById(R.id.layout_disclosure);
        layout_disclosure.setVisibility(View.VISIBLE);
        text_disclosure.setText(spannable);
        // LinkMovementMethod is needed for taps on the clickable spans to reach them. Without it
        // the text only shows colour.
        text_disclosure.setMovementMethod(LinkMovementMethod.getInstance());
        textView176.setText(spannable1);
        textView176.setMovementMethod(LinkMovementMethod.getInstance());
        bnt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acceptance of the disclosure is saved before leaving, so the flag is stored even
                // though this screen is then finished.
                prefManager.setAPP_DISCLOSURE(true);

                Intent intentChat = new Intent(BaseActivityChat.getActiveContext(), LoginActivityChatNew.class);
                // The active context is this activity, because onCreate and onResume set it.
                // Finishing it removes the splash screen from the back stack behind the login
                // screen.
                intentChat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                BaseActivityChat.getActiveContext().startActivity(intentChat);
                BaseActivityChat.getActiveContext().finish();
            }
        });

    }

    /**
     * Maps a code to a page. 1 opens AboutUsActivity with source_type "2", and 2 opens it with
     * "1". 3 and 4 open a configured document URL in a web viewer, and any other value behaves
     * like 1.
     */
    public void gotoTerms(int value) {
        if (value == 1) {
            Intent intent = new Intent(this, AboutUsActivity.class);
            intent.putExtra("source_type", "2");
            startActivity(intent);

        } else if (value == 2) {
            Intent intent = new Intent(this, AboutUsActivity.class);
            intent.putExtra("source_type", "1");
            startActivity(intent);

        } else if (value == 3) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://drive.google.com/viewerng/viewer?embedded=true&url=" +AppConfig.Companion.getPRODUCT_DISCLOSURE_URL())));
        }else if (value == 4) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://drive.google.com/viewerng/viewer?embedded=true&url=" +AppConfig.Companion.getTREAT_CUSTOMER_URL())));
        } else {
            Intent intent = new Intent(this, AboutUsActivity.class);
            intent.putExtra("source_type", "2");
            startActivity(intent);
        }


    }

    public void restartPersistanceService(){
        // The service is started only when a scan of running services does not find it by class
        // name.
        if(!isMyServiceRunning(UChatPersistanceService.class)){
            Log.i("UChatserviceLog","starting services");
            startService(new Intent(this, UChatPersistanceService.class));
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will report. The match is on
        // the fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("UChatserviceLog", "is my service runnning? true");
                return true;
            }
        }
        Log.i("UChatserviceLog","is my service runnning? false");
        return false;
    }

    /**
     * Back finishes the active context directly instead of calling the default handler.
     */
    public void onBackPressed() {

            BaseActivityChat.getActiveContext().finish();



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The receiver is only created on the non-rooted path, hence the null check. If
            // registration had failed, unregistering throws, and the catch absorbs that.
            if (networkChangeReceiver != null) {
                unregisterReceiver(networkChangeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseActivityChat.setActiveContext(this);
    }

    /**
     * The dialog cannot be cancelled by tapping outside it. Its OK handler does nothing beyond the
     * default dismissal.
     */
    protected void nointernetConnection() {
        new AlertDialog.Builder(BaseActivityChat.getActiveContext())
                .setCancelable(false)
                .setTitle(getString(R.string.app_name) )
                .setMessage("Please Check Internet connection.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }


    public void loginCheck() {

        try {
            // The FCM token is fetched and the skip-login flag is set before the socket check, so
            // both are in place when BaseActivityChat.skip runs at the end of
            // checkSocketConnectionWithLogin.
            BaseActivityChat.fcmID = BaseActivityChat.getFCMTokenNewImplementation();

            BaseActivityChat.SkipLoginSuccessFull = true;

            checkSocketConnectionWithLogin();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    public void checkSocketConnectionWithLogin() {
        if (BaseActivityChat.webSocketClient != null) {
            try {
                // A socket that is already connected is stopped. One that exists but is not
                // connected is marked not connected and a new connection is opened.
                if (BaseActivityChat.webSocketClient.isWsConnected())
                    BaseActivityChat.webSocketClient.stopConnect();
                else {
                    BaseActivityChat.dBOthers.deleteRecord(BaseActivityChat.connectedSocketString);
                    BaseActivityChat.dBOthers.insertRecord(BaseActivityChat.connectedSocketString, BaseActivityChat.webSocket_NotConnected);
                    WebSocket.connectWebSocket("Splash Screen");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no client at all, the state is reset and a connection is opened, the same as
            // the not-connected case above.
            BaseActivityChat.dBOthers.deleteRecord(BaseActivityChat.connectedSocketString);
            BaseActivityChat.dBOthers.insertRecord(BaseActivityChat.connectedSocketString, BaseActivityChat.webSocket_NotConnected);
            WebSocket.connectWebSocket("Splash Screen.....");

        }
        // skip runs after every branch, including when the socket calls throw.
        BaseActivityChat.skip();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The launch intent's data, when present, is passed so Branch can resolve the link that
        // opened the app.
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).withData(this.getIntent() != null ? this.getIntent().getData() : null).init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored first so that Branch's reInit reads the link from it rather
        // than from the old one.
        this.setIntent(intent);
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).reInit();
    }

    private Branch.BranchReferralInitListener branchReferralInitListener = new Branch.BranchReferralInitListener() {
        @Override
        public void onInitFinished(JSONObject referringParams, BranchError error) {
            if (error == null) {
                Log.i("BRANCH SDK", referringParams.toString());

                try {
                    JSONObject sessionParams = new JSONObject(referringParams.toString());

                    // opt* reads return empty or false defaults when a key is missing, so absent
                    // link parameters do not throw.
                    String string = sessionParams.optString(BranchConstants.Companion.getStr_ad_deeplinking_customKey_From());
                    boolean clicked_branch_link = sessionParams.optBoolean(BranchConstants.Companion.getStr_clicked_branch_link());
                    boolean is_first_session = sessionParams.optBoolean("is_first_session");

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                // On error only the message is logged and no parameters are read.
                Log.i("BRANCH SDK", error.getMessage());
            }
        }
    };


    /* Start Security Policy */

    private boolean isDeviceRooted() {
        RootBeer root = new RootBeer(this);
        if (root.isRooted()) {
            BaseActivityChat.showLOG("##rooted");
            return true;
        } else {
            BaseActivityChat.showLOG("##not rooted");
            return false;
        }
    }

    private void showRootAlertDialog() {
        View customView = LayoutInflater.from(SplashScreenChat.this).inflate(R.layout.security_root_device_layout, null);
        // The dialog cannot be cancelled, so the OK button, which exits the whole process, is the
        // only way out.
        AlertDialog alertDialog = new AlertDialog.Builder(SplashScreenChat.this).setView(customView).setCancelable(false).show();
        Button btOk = customView.findViewById(R.id.btOk);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                System.exit(0);
            }
        });

    }

    /* End Security Policy */

}
