/*
 * Runs the chat settings screen: a header with the theme wallpaper, the user's name, status and
 * profile picture, links to sub-screens, and a logout flow. onCreate must call init before
 * onClickListener, because the listeners attach to views that init finds; newHeaderSetup finds
 * iv_center and ivMask, which onResume and onActivityResult then load images into. Logout is a
 * chain of two dialogs: an optional chat backup (export to a zip via UChatBackup, Google sign-in,
 * Drive upload, backup API) then the logout API, which clears the local database. Shared state is
 * the static zipPath, mDriveServiceHelper and the static civProfilePic, which the static
 * CheckImage task draws into after downloading a picture.
 */
package com.pelneno.UChatPay.chat.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ammarptn.gdriverest.DriveServiceHelper;
import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.download_upload.UpLoadDocumentGDrive;
import com.pelneno.UChatPay.chat.activity.download_upload.UploadSuccessFully;
import com.pelneno.UChatPay.chat.activity.more.MoreActivity;
import com.pelneno.UChatPay.chat.googledrive.GoogleAuthListener;
import com.pelneno.UChatPay.chat.googledrive.GoogleAuthService;
import com.pelneno.UChatPay.chat.helper.UChatBackup;
import com.pelneno.UChatPay.chat.sectionIndexer.MainActivity;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.net.ApiClient;
import com.pelneno.UChatPay.upay.net.ApiInterface;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import com.pelneno.UChatPay.upay.utility.AppProgressBar;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements GoogleAuthListener, whose callbacks here only log (cancelled, handleError) or do
 * nothing; the Drive sign-in actually used goes through GoogleSignInClient and onActivityResult.
 */
public class SettingNew extends BaseActivityChat implements GoogleAuthListener {

    public RelativeLayout rlProfile, rlAccount, rlChatSetting, rlNotifications, rlDataStorage, rlHelp;
    private PrefManager prefManager;
    public ImageView ivMask;
    private LinearLayout lin_Notifications;
    private LinearLayout lin_Theme;
    //Header
    public View header;
    public RelativeLayout iconLeft, iconRight;
    public TextView txt_upaychat;
    public RelativeLayout rl_gradient;
    public ImageView iv_center;
    /**
     * Static so that the static CheckImage task can reach it from onPostExecute; it holds the
     * picture view of whichever instance last ran init.
     */
    public static CircleImageView civProfilePic;
    /**
     * Filled by CheckImage with the download response string, which is empty when the request
     * throws.
     */
    public static String getResulta;
    //Header Email
    public ImageView iv_contact, iv_search;
    public TextView txt_search;
    public RelativeLayout rl_search_tab;
    public ImageView imglogo;
    /**
     * Loaded in onCreate from the connection-problem string resource.
     */
    String message;
    public RelativeLayout rl_logout;

    //Profile
    private LinearLayout lin_chat_wallpaper;
    private LinearLayout lin_account;
    private LinearLayout lin_help;
    private LinearLayout lin_about;
    private LinearLayout lin_profile;
    private LinearLayout lin_edit_container;
    private LinearLayout lin_profilename_container;
    private TextView txt_display_name;
    private TextView txt_status_name;

    private GoogleSignInClient mGoogleSignInClient;
    private DriveServiceHelper mDriveServiceHelper;
    private static final String TAG = "MainActivity";
    /**
     * Request code for the Google sign-in intent, matched in onActivityResult to route the result
     * to handleSignInResult.
     */
    private static final int REQUEST_CODE_SIGN_IN = 100;
    private GoogleAuthService signinHelper;
    private UpLoadDocumentGDrive upLoadDocumentGDrive;
    /**
     * Path of the exported backup archive: cleared before each export, set in the export's
     * onCompleted, and read by upLoadFile.
     */
    private static String zipPath = "";
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_new);
        message = getResources().getString(R.string.connection_problem_try_again_later);
        // Set before anything else, because the Glide loads and every navigation listener build on
        // getActiveContext.
        setActiveContext(this);
        cleanSystemGarbage();
        init();
        onClickListener();
        newHeaderSetup();
        // Asks for the camera permission each time the screen is created, using request code 100.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
        dBOthers.getRecord(backupFileDateTime).equals("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The theme image goes into both the header image and its mask; if Glide fails to load it,
        // the wallpapereleven drawable is shown instead.
        Glide.with(BaseActivityChat.getActiveContext()).load(PrefManager.getThemeSetting()).error(R.drawable.wallpapereleven).into(iv_center);
        Glide.with(BaseActivityChat.getActiveContext()).load(PrefManager.getThemeSetting()).error(R.drawable.wallpapereleven).into(ivMask);

        try {
            // When the user's picture is not on the device, CheckImage posts to
            // urlDownloadProfileAll; the third argument "target_id" becomes a request parameter
            // name whose value is userID.
            File imgFile = getProfilePicture(userID);
            if (!imgFile.exists()) {
                // if image is not present in user's device then we are checking our server
                new CheckImage().execute(userID, urlDownloadProfileAll, "target_id");
            } else {
                Uri uri = Uri.fromFile(new File(imgFile.toURI()));
                Picasso.get().load(uri).into(civProfilePic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty stored display name falls back to the UserID record; an empty status falls back
        // to a fixed greeting.
        if (dBOthers.getRecord(displayName_chat).equals("")) {
            txt_display_name.setText(dBOthers.getRecord("UserID"));
        } else {
            txt_display_name.setText(dBOthers.getRecord(displayName_chat));
        }
        if (dBOthers.getRecord(status_chat_other).equals("")) {
            txt_status_name.setText("Hi, I am using UChat");
        } else {
            txt_status_name.setText(dBOthers.getRecord(status_chat_other));
        }
    }

    // UI Initialization
    public void init() {
        // Kept as a field because onActivityResult needs it to save the chosen wallpaper position.
        prefManager = new PrefManager(this);
        rlProfile = (RelativeLayout) findViewById(R.id.rlProfile);
        lin_chat_wallpaper = (LinearLayout) findViewById(R.id.lin_chat_wallpaper);
        rlAccount = (RelativeLayout) findViewById(R.id.rlAccount);
        rlChatSetting = (RelativeLayout) findViewById(R.id.rlChatSetting);
        rlNotifications = (RelativeLayout) findViewById(R.id.rlNotifications);
        rlDataStorage = (RelativeLayout) findViewById(R.id.rlDataStorage);
        rlHelp = (RelativeLayout) findViewById(R.id.rlHelp);

        lin_help = (LinearLayout) findViewById(R.id.lin_help);
        lin_about = (LinearLayout) findViewById(R.id.lin_about);
        lin_account = (LinearLayout) findViewById(R.id.lin_account);
        lin_Notifications = (LinearLayout) findViewById(R.id.lin_Notifications);
        lin_Theme = (LinearLayout) findViewById(R.id.lin_Theme);

        txt_display_name = (TextView) findViewById(R.id.txt_display_name);
        txt_status_name = (TextView) findViewById(R.id.txt_status_name);
        lin_edit_container = (LinearLayout) findViewById(R.id.lin_edit_container);
        // Hidden, yet it still gets a theme listener in onClickListener.
        lin_edit_container.setVisibility(View.INVISIBLE);
        lin_profilename_container = (LinearLayout) findViewById(R.id.lin_profilename_container);
        civProfilePic = (CircleImageView) findViewById(R.id.civProfilePic);
        lin_profile = (LinearLayout) findViewById(R.id.lin_profile);
    }

    // Click Listeners
    public void onClickListener() {
        // Profile, account and lin_account rows all open the account screen; the profile screen is
        // reached through the name container, the picture and lin_profile.
        rlProfile.setOnClickListener(new AccountClickListerner());
        rlAccount.setOnClickListener(new AccountClickListerner());
        rlChatSetting.setOnClickListener(new ChatClickListerner());
        rlNotifications.setOnClickListener(new NotificationClickListerner());
        rlDataStorage.setOnClickListener(new DataStorageClickListerner());
        rlHelp.setOnClickListener(new HelpClickListerner());

        lin_profilename_container.setOnClickListener(new ProfileClickListerner());
        civProfilePic.setOnClickListener(new ProfileClickListerner());
        lin_profile.setOnClickListener(new ProfileClickListerner());
        lin_account.setOnClickListener(new AccountClickListerner());
        lin_edit_container.setOnClickListener(new EditClickListner());
        lin_help.setOnClickListener(new HelpClickListerner());
        lin_about.setOnClickListener(new AboutClickListerner());
        lin_chat_wallpaper.setOnClickListener(new ChatWallpaerkListerner());
        lin_Notifications.setOnClickListener(new NotificationListerner());
        lin_Theme.setOnClickListener(new EditClickListner());

        // lin_profile is hidden after its listener is set; the profile screen stays reachable
        // through the name container and the picture.
        lin_profile.setVisibility(View.GONE);
    }

    public void newHeaderSetup() {
        //Header Email Details
        iv_center = (ImageView) findViewById(R.id.iv_center);
        ivMask = (ImageView) findViewById(R.id.ivMask);
        rl_gradient = (RelativeLayout) findViewById(R.id.rl_gradient);
        // Converts 150 dp to pixels, rounded to the nearest integer: at density 2.0, 2.0 * 150 +
        // 0.5 = 300.5, which the cast truncates to 300.
        int height = (int) (getResources().getDisplayMetrics().density * 150 + 0.5f);

        // Creates a new layout parameter object.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);

        // Aligns the object to the parent view's top.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Sets the layout params on the gradient view.
        rl_gradient.setLayoutParams(layoutParams);

        header = (View) findViewById(R.id.header);
        iconRight = (RelativeLayout) header.findViewById(R.id.iconRight);
        iv_contact = (ImageView) header.findViewById(R.id.iv_contact);
        iconLeft = (RelativeLayout) header.findViewById(R.id.iconLeft);
        iv_search = (ImageView) header.findViewById(R.id.iv_search);
        txt_upaychat = (TextView) header.findViewById(R.id.txt_upaychat);
        // The shared header is set up for this screen: the settings title is shown, the logo and
        // right icon are hidden, and the logout button is shown.
        txt_upaychat.setVisibility(View.VISIBLE);
        txt_upaychat.setText(getString(R.string.action_settings));

        imglogo = (ImageView) header.findViewById(R.id.imglogo);
        imglogo.setVisibility(View.GONE);
        rl_search_tab = (RelativeLayout) header.findViewById(R.id.rl_search_tab);
        txt_search = (TextView) header.findViewById(R.id.txt_search);
        rl_logout = (RelativeLayout) header.findViewById(R.id.rl_logout);
        rl_logout.setVisibility(View.VISIBLE);

        rl_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutInitialize();
            }
        });

        // The search image is reused as a back arrow; iconLeft performs the back action.
        iv_search.setBackgroundResource(R.drawable.back_icon_chat);
        iconRight.setVisibility(View.GONE);

        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                onBackPressed();
            }
        });
    }

    void logoutInitialize() {
        // First logout step; the dialog can't be cancelled, so the user must answer, and Yes leads
        // on to the backup question.
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingNew.this);
        builder.setMessage("Are you sure you would like to sign out?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                backupPermission();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        // True only when there is an active network and it reports connected; backupPermission and
        // the backup callback use this to choose between the server logout and local clearing.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    void backupPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingNew.this);
        // Yes exports and uploads a backup before logging out; No logs out at once, through the
        // server when online or by clearing the local database when offline.
        builder.setMessage("Do you want to backup your chats? You can restore them back when log in with this device");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AppProgressBar.getInstance().showProgress(SettingNew.this);
                dialog.dismiss();
                // Cleared first, so a stale path from an earlier export can't be uploaded if this
                // export fails.
                zipPath = "";
                new UChatBackup(userID).initExportDatabaseFilePath(new UChatBackup.UChatBackupCallbackFile() {
                    @Override
                    public void onCompleted(String file) {
                        zipPath = file;
                        // Posts the progress dismissal and the Drive sign-in to the UI thread, so
                        // they run there whatever thread delivers onCompleted.
                        SettingNew.this.runOnUiThread(() -> {
                            AppProgressBar.getInstance().cancelProgress();
                            onLoginDrive();
                        });
                    }

                    @Override
                    public void onError() {
                        // On an export error only a toast is shown; the logout chain stops here
                        // and the user stays signed in.
                        AppProgressBar.getInstance().cancelProgress();
                        Toast.makeText(SettingNew.this, "some error occured", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (isNetworkAvailable())
                    LogoutAPI();
                else
                    MoreActivity.clearDatabase(SettingNew.this);
            }
        });
        builder.create().show();

    }

    //Logout API - Start
    public void LogoutAPI() {
        try {
            AppProgressBar.getInstance().showProgress(this);
            // Sends the bearer token to the production host's /api/logout; the call runs on the io
            // scheduler and its results are delivered on the main thread.
            ApiClient.getApiClient().create(ApiInterface.class).callLogoutAPI(AppConfig.Companion.getPRODUCTION_URL() + "/api/logout", "Bearer " + PrefManager.getPassaccessToken(), "application/json")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        // Holds the body read in onNext so that onCompleted can pass it on; it
                        // stays empty if reading fails.
                        String productListResponseModel = "";

                        @Override
                        public void onCompleted() {
                            AppProgressBar.getInstance().cancelProgress();
                            checkResponse(productListResponseModel);
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppProgressBar.getInstance().cancelProgress();
                            try {
                                // For an HTTP error the server's error body is passed on, and for
                                // any other error an empty string. Both paths reach checkResponse,
                                // so the local logout happens whatever the server answers, unless
                                // reading the error body throws.
                                String errorbody = e instanceof HttpException ? ((HttpException) e).response().errorBody().string() : "";
                                checkResponse(errorbody);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                productListResponseModel = responseBody.string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    });
        } catch (Exception e) {
            // Exceptions while building or subscribing to the call are only printed.
            e.printStackTrace();
        }
    }

    /**
     * Ignores the response text: the call always clears the local database through
     * MoreActivity.clearDatabase, and any exception from it is swallowed.
     */
    public void checkResponse(String productListResponse) {
        try {
            MoreActivity.clearDatabase(SettingNew.this);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    // Logout - End

    //Chat Click Listerner
    public class ChatClickListerner implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            singleClickOnly(view);
            Intent intent = new Intent(BaseActivityChat.getActiveContext(), MainActivity.class);
            // With CLEAR_TOP, if the target activity is already in the task, the activities above
            // it are finished and it is brought forward instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    //Account Click Listerner
    public class AccountClickListerner implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            singleClickOnly(view);
            // Opened from rlProfile, rlAccount and lin_account.
            Intent intent = new Intent(BaseActivityChat.getActiveContext(), SettingAccountNew.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    //Profile Click Listerner
    public class ProfileClickListerner implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            singleClickOnly(view);
            // Opened from the name container, the picture and lin_profile.
            Intent intent = new Intent(BaseActivityChat.getActiveContext(), ProfileNew.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    // Notification Click Listerner
    public class NotificationListerner implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            singleClickOnly(view);
            // Used only by lin_Notifications; rlNotifications gets NotificationClickListerner
            // instead.
            Intent intent = new Intent(BaseActivityChat.getActiveContext(), NotificationSettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    //Chat Wallpaper Listerner
    public class ChatWallpaerkListerner implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            singleClickOnly(view);
            // Opens the chat wallpaper screen from lin_chat_wallpaper.
            Intent intent = new Intent(BaseActivityChat.getActiveContext(), ChatWallpaperActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    //Theme Click Listerner
    private class EditClickListner implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            singleClickOnly(view);
            Intent intent = new Intent(BaseActivityChat.getActiveContext(), SettingThemeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 123 lets onActivityResult read the chosen theme from the result intent;
            // both lin_Theme and lin_edit_container use this listener.
            startActivityForResult(intent, 123);
        }
    }


    //Notification Click Listerner
    public class NotificationClickListerner implements View.OnClickListener {

        @Override
        public void onClick(View view) {
        }
    }

    //Data Storage Click Listerner
    public class DataStorageClickListerner implements View.OnClickListener {

        @Override
        public void onClick(View view) {
        }
    }

    //Help Click Listerner
    public class HelpClickListerner implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            singleClickOnly(view);

            // The static HelpType on BaseActivity is set before launch; PostMainActivity is told
            // which fragment to show through the key_fragment extra.
            BaseActivity.HelpType = "1";
            startActivity(new Intent(SettingNew.this,
                    PostMainActivity.class)
                    .putExtra("key_fragment", "help_n_support_fragment"));
        }
    }

    //About Click Listerner
    public class AboutClickListerner implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            singleClickOnly(view);

            // Reuses PostMainActivity with the about fragment key; HelpType is left as it was.
            startActivity(new Intent(SettingNew.this,
                    PostMainActivity.class)
                    .putExtra("key_fragment", "about_fragment"));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three request codes are handled: 100 for Drive sign-in, 101 passed on to signinHelper,
        // and 123 for the theme screen.
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                // A cancelled sign-in or a missing result intent ends the backup chain with no
                // message.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    handleSignInResult(data);
                }
                break;

            case 101:
                signinHelper.onActivityResult(requestCode, resultCode, data);
                break;
            case 123:
                if (resultCode == Activity.RESULT_OK) {
                    String result = data.getStringExtra("result");
                    // The returned string is saved as the wallpaper position, then both header
                    // images are reloaded from PrefManager.getThemeSetting.
                    prefManager.setSetting_wallpaper_postion(result);
                    Glide.with(BaseActivityChat.getActiveContext()).load(PrefManager.getThemeSetting()).error(R.drawable.wallpapereleven).into(iv_center);
                    Glide.with(BaseActivityChat.getActiveContext()).load(PrefManager.getThemeSetting()).error(R.drawable.wallpapereleven).into(ivMask);
                }

        }
    }


    @Override
    public void loggedIn(GoogleSignInAccount googleSignInAccount) {

    }

    @Override
    public void loggedOut() {

    }

    @Override
    public void cancelled() {
        Log.d("googledrivedebug", "Google Sign in cancelled");
    }

    @Override
    public void handleError(Exception e) {
        // Also called by handleSignInResult's failure listener before its toast.
        Log.d("googledrivedebug", "Google Sign in error :: " + e.toString());
    }

    /**
     * Reuses the last Google account if there is one, and otherwise starts sign-in, whose result
     * comes back through onActivityResult to handleSignInResult. Both paths build a
     * DriveServiceHelper for the account and then call upLoadFile.
     */
    protected void onLoginDrive() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
        if (account == null) {
            signIn();
        } else {
            mDriveServiceHelper = new DriveServiceHelper(
                    DriveServiceHelper.getGoogleDriveService(getApplicationContext(), account, "appName"));
            upLoadFile();
        }
    }

    private void signIn() {
        // Any exception while building the client or launching sign-in is ignored, and the screen
        // stays as it is.
        try {
            mGoogleSignInClient = buildGoogleSignInClient();
            startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
        } catch (Exception e) {

        }
    }

    private GoogleSignInClient buildGoogleSignInClient() {
        try {
            // Asks for the Drive file scope, which covers files the app creates or opens, plus the
            // user's email.
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestScopes(Drive.SCOPE_FILE)
                            .requestEmail()
                            .build();
            return GoogleSignIn.getClient(getApplicationContext(), signInOptions);
        } catch (Exception e) {
            return null;
        }
    }

    private void handleSignInResult(Intent result) {
        // The account is read from the result intent asynchronously; success builds the Drive
        // helper and uploads, and failure logs and shows a toast.
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                        Log.d(TAG, "Signed in as " + googleSignInAccount.getEmail());
                        // Use the authenticated account to sign in to the Drive service.
                        mDriveServiceHelper = new DriveServiceHelper(
                                DriveServiceHelper.getGoogleDriveService(getApplicationContext(), googleSignInAccount, "appName"));

                        Log.d(TAG, "handleSignInResult: " + mDriveServiceHelper);
                        upLoadFile();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        handleError(e);
                        Toast.makeText(SettingNew.this, "some error occured", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Uploads the chat backup archive to Google Drive.
     */
    private void upLoadFile() {
        // The progress is shown before the helper check, and the method returns early when there
        // is no Drive helper.
        AppProgressBar.getInstance().showProgress(SettingNew.this);
        if (mDriveServiceHelper == null) {
            return;
        }
        upLoadDocumentGDrive = new UpLoadDocumentGDrive(mDriveServiceHelper);
        // Captured in a final local, so the success callback deletes the same archive it uploaded,
        // even if zipPath is later reset.
        final String outDir = zipPath;
        // The archive is stored on Drive under the user's ID, for example "42.zip" for userID 42.
        String fileName = userID + ".zip";

        upLoadDocumentGDrive.createDriveUpload(
                outDir,
                outDir,
                fileName,
                "123456", "123456",
                new UploadSuccessFully() {
                    @Override
                    public void onFileSuccessfullyUploaded() {
                        Toast.makeText(SettingNew.this, ("File Successfully Uploaded"), Toast.LENGTH_LONG).show();
                        AppProgressBar.getInstance().cancelProgress();
                        // Remove the local backup archive once uploaded
                        File logoutFile = new File(outDir);
                        if (logoutFile.exists()) {
                            boolean deletedLogoutFile = logoutFile.delete();
                        }
                        // Tells the server a backup was made; only when that call completes does
                        // logout go ahead, and only if the device is still online.
                        ApiClient.getApiClient().create(ApiInterface.class)
                                .callBackupAPI("Bearer " + PrefManager.getPassaccessToken())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer() {
                                    @Override
                                    public void onCompleted() {
                                        BaseActivity.showLOG("backup api :: done");
                                        if (isNetworkAvailable())
                                            LogoutAPI();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // A backup API error is only logged, so in that case
                                        // logout does not continue.
                                        BaseActivity.showLOG("backup api :: error");
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        BaseActivity.showLOG("backup api :: next");
                                    }
                                });
                    }
                    @Override
                    public void onFailureListener(String errorMsg) {
                        // On upload failure the error message is shown and the logout chain stops.
                        Toast.makeText(SettingNew.this, errorMsg, Toast.LENGTH_LONG).show();
                        AppProgressBar.getInstance().cancelProgress();
                    }
                });
    }


    //Download New Image
    public static class CheckImage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Parameters: [0] is the user ID value, [1] the download URL, and [2] the name of the
            // target parameter. The request posts the stored id and pw with that pair, and
            // Executenewdownload also receives [0]. The result is the response string, or empty
            // when the request throws.
            String response = "";
            try {
                RestClient client = new RestClient(strings[1]);
                client.AddParam("id", BaseActivityChat.userID);
                client.AddParam("pw", BaseActivityChat.userPassword);
                client.AddParam(strings[2], strings[0]);

                try {
                    response = client.Executenewdownload(RestClient.RequestMethod.POST, strings[0]);

                } catch (Exception error) {
                    error.printStackTrace();
                }

                // Also written to the static getResulta, so the response is kept after the task
                // ends.
                SettingNew.getResulta = response;
            } catch (Exception e) {

                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String path) {
            // An empty response shows the default contact drawable. Otherwise the picture is
            // loaded only when the returned path matches the current user's local profile-picture
            // path, and NO_CACHE makes Picasso read the new file rather than a cached copy. Any
            // other returned path leaves the view unchanged.
            Uri uri1 = Uri.fromFile(new File(path));
            try {
                if (path.equals("")) {
                    Picasso.get()
                            .load(R.drawable.contactnew)
                            .into(SettingNew.civProfilePic);
                } else {
                    Uri uri = Uri.fromFile(new File(BaseActivityChat.getProfilePicture(BaseActivityChat.userID).toURI()));
                    if (uri.toString().equals(uri1.toString())) {
                        Picasso.get()
                                .load(uri1)
                                .placeholder(R.drawable.contactnew)
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .into(SettingNew.civProfilePic);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
