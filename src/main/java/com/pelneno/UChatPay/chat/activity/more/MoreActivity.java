/*
 * Runs the "more" menu screen over the theme wallpaper. Its buttons open starred messages, a
 * location-gated new-friends screen and settings, and a badge shows the chat database's nearby
 * count. Logout starts with a confirmation dialog. LogoutAPI then calls the server's logout
 * endpoint, and checkResponse ends in clearDatabase. clearDatabase wipes the read-receipt
 * preferences, PrefManager data, the four shared database tables and two folders on external
 * storage, then restarts at the splash screen and exits the process. The static file helpers
 * delete directory trees depth-first.
 */
package com.pelneno.UChatPay.chat.activity.more;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.MainActivityChatNew;
import com.pelneno.UChatPay.chat.activity.SettingNew;
import com.pelneno.UChatPay.chat.activity.SplashScreenChat;
import com.pelneno.UChatPay.chat.fragment.ChatFragment;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.net.ApiClient;
import com.pelneno.UChatPay.upay.net.ApiInterface;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import com.pelneno.UChatPay.upay.utility.AppProgressBar;
import com.pelneno.UChatPay.upay.utility.PrefManager;
import com.pelneno.UChatPay.upay.utility.Utility;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.HttpException;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MoreActivity extends BaseActivityChat {
    private ImageView starredMessageBtn, makeFriendBtn;
    private Button settingsBtn;
    public ImageView iv_center;
    private PrefManager prefManager;
    public LinearLayout secondRow;
    public RelativeLayout rlNotifications;
    public TextView txtNotification;
    private RelativeLayout rl_back;
    ProgressDialog pLogoutProgress;
    /**
     * Raw logout response written by LogoutAsyntask's background step and read back in its
     * onPostExecute on the main thread.
     */
    private String getUserResult;

    /**
     * Toast text used when a logout response is null or empty; set in onCreate, so it is null
     * until then.
     */
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are only available once the activity is attached
        message = getResources().getString(R.string.connection_problem_try_again_later);
        // Must come early: clearDatabase and the other static helpers use getActiveContext() for
        // preferences, starting the splash screen and finishing, so it has to point at this
        // activity.
        setActiveContext(this);
        setContentView(R.layout.activity_more);
        initUI();
        // Runs after setContentView because it looks up the badge views in this layout.
        initNotification();
    }

    private void initUI() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        makeFriendBtn = (ImageView) findViewById(R.id.makeFriendBtn);
        starredMessageBtn = (ImageView) findViewById(R.id.starredMessageBtn);
        settingsBtn = (Button) findViewById(R.id.settingsBtn);
        iv_center = (ImageView) findViewById(R.id.iv_center);
        secondRow = (LinearLayout) findViewById(R.id.secondRow);
        rl_back.setOnClickListener(widget_clicklistener);
        makeFriendBtn.setOnClickListener(widget_clicklistener);
        starredMessageBtn.setOnClickListener(widget_clicklistener);
        settingsBtn.setOnClickListener(widget_clicklistener);
        prefManager = new PrefManager(this);
        // The second row of the layout is never shown on this screen.
        secondRow.setVisibility(View.GONE);
        // The stored theme setting loads into the header image, falling back to the
        // wallpapereleven drawable if loading fails.
        Glide.with(getActiveContext()).load(prefManager.getThemeSetting()).error(R.drawable.wallpapereleven).into(iv_center);
    }

    public void initNotification() {
        rlNotifications = (RelativeLayout) findViewById(R.id.rlNotifications);
        txtNotification = (TextView) findViewById(R.id.txtNotification);
        try {
            // The count arrives as a string, and the badge shows only when it is not exactly "0";
            // "3" shows a badge reading 3. A null count throws on equals, is caught below, and
            // leaves the badge's visibility unchanged.
            String countnewsfeed = dBChat.getCountNearBy();
            if (!countnewsfeed.equals("0")) {
                rlNotifications.setVisibility(View.VISIBLE);
                txtNotification.setText(countnewsfeed);
            } else {
                rlNotifications.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves every button and dispatches on view id; an id with no case does nothing
     * beyond the singleClickOnly call.
     */
    View.OnClickListener widget_clicklistener = view -> {
        singleClickOnly(view);
        switch (view.getId()) {
            // Only "Yes" starts LogoutAPI. The dialog is cancelable, so back or a tap outside acts
            // like "No".
            case R.id.rl_logout: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you would like to sign out? All your chats will be lost.");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                LogoutAPI();
                            }
                        });
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            }
            case R.id.starredMessageBtn:
                Intent objIntent = new Intent(MoreActivity.this, StarredMessageActivity.class);
                MoreActivity.this.startActivity(objIntent);
                break;
            case R.id.makeFriendBtn:
                // Asks for fine location at runtime. Granted opens MakeNewFriendsActivity; denied
                // sends the user to goToSettings instead.
                new RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(granted -> {
                            if (granted) {
                                Intent objIntent2 = new Intent(MoreActivity.this, MakeNewFriendsActivity.class);
                                MoreActivity.this.startActivity(objIntent2);
                            } else {
                                goToSettings();
                            }
                        });
                break;
            case R.id.settingsBtn:
                startActivity(new Intent(MoreActivity.this, SettingNew.class));

                break;
            case R.id.rl_back:
                // Closes this screen, then asks the chat fragment and main activity to refresh
                // through their static methods.
                onBackPressed();
                ChatFragment.refreshChat();
                MainActivityChatNew.refreshChatMain();
                break;
        }
    };

    /**
     * Shows the shared progress bar and sends the logout request to the production base URL plus
     * "/api/logout" with the stored bearer token. The outer catch only covers building the call;
     * request failures arrive in onError.
     */
    public void LogoutAPI() {
        try {
            AppProgressBar.getInstance().showProgress(this);


            ApiInterface apiService = ApiClient.getApiClient().create(ApiInterface.class);
            rx.Observable<ResponseBody> call = apiService.callLogoutAPI(
                    AppConfig.Companion.getPRODUCTION_URL() + "/api/logout",
                    "Bearer " + PrefManager.getPassaccessToken(),
                    "application/json");


            // RetroFit Response will be on the observeOn Method
            call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Observer<ResponseBody>() {
                        // Holds the body read in onNext. It stays "" if nothing was read, which
                        // checkResponse treats as an empty reply: a toast, then the wipe.
                        String productListResponseModel = "";

                        @Override
                        public void onCompleted() {
                            // The progress bar is hidden before checkResponse, because
                            // clearDatabase may end the process.
                            AppProgressBar.getInstance().cancelProgress();
                            checkResponse(productListResponseModel);

                        }

                        @Override
                        public void onError(Throwable t) {
                            AppProgressBar.getInstance().cancelProgress();

                            try {

                                // An HTTP error status still carries a body, which goes through
                                // checkResponse and so still clears local data. Any other
                                // throwable, such as no network, only shows an alert and leaves
                                // the user's data in place.
                                if (t instanceof HttpException) {
                                    // errorBody() is read once here; if reading throws
                                    // IOException, nothing is cleared and no alert is shown.
                                    String errorBody = ((HttpException) t).response().errorBody().string();
                                    checkResponse(errorBody);

                                } else {
                                    Utility.Companion.getInstance().failedAlert(BaseActivity.getActivecontext(),
                                            "No internet connection", "No internet connection");


                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNext(ResponseBody t) {

                            try {
                                // string() consumes the body; on IOException the field keeps "".
                                productListResponseModel = t.string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every path ends in clearDatabase: status "1", any other status, or text that is not valid
     * JSON. For example, {"status":"0"} still clears. A null or empty body adds a
     * connection-problem toast first.
     */
    public void checkResponse(String productListResponseModel) {
        if (productListResponseModel != null && productListResponseModel.length() != 0) {
            try {
                JSONObject json = new JSONObject(productListResponseModel.trim());
                if (json.optString("status").equalsIgnoreCase("1")) {
                    clearDatabase(MoreActivity.this);

                } else {
                    clearDatabase(MoreActivity.this);
                }

            } catch (Exception e) {
                clearDatabase(MoreActivity.this);
            }

        } else {
            Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
            clearDatabase(MoreActivity.this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The wallpaper and badge are reloaded on each resume so that changes made on other
            // screens show here.
            Glide.with(getActiveContext()).load(prefManager.getThemeSetting()).error(R.drawable.wallpapereleven).into(iv_center);
            String countnewsfeed = dBChat.getCountNearBy();
            if (!countnewsfeed.equals("0")) {
                rlNotifications.setVisibility(View.VISIBLE);
                txtNotification.setText(countnewsfeed);
            } else {
                rlNotifications.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A second logout path built on RestClient: a blocking dialog, a GET to getMainURL() plus
     * "/api/logout" in the background, then the same status handling as checkResponse.
     */
    private class LogoutAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            pLogoutProgress = new ProgressDialog(MoreActivity.this);
            pLogoutProgress.setTitle("Logout");
            pLogoutProgress.setMessage("Please wait..");
            pLogoutProgress.show();
            // Not cancelable, so the user cannot dismiss the dialog while the request runs.
            pLogoutProgress.setCancelable(false);
            pLogoutProgress.setCanceledOnTouchOutside(false);

        }

        @Override
        protected String doInBackground(String... params) {

            RestClient client = new RestClient(BaseActivity.getMainURL() + "/api/logout");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            try {
                client.Execute1(RestClient.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The response is read even when Execute1 threw. A null or empty result then takes the
            // toast-and-clear branch.
            getUserResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            pLogoutProgress.dismiss();

            if (getUserResult != null && getUserResult.length() != 0) {
                try {
                    JSONObject json = new JSONObject(getUserResult.trim());
                    if (json.optString("status").equalsIgnoreCase("1")) {
                        clearDatabase(MoreActivity.this);
                    } else {
                        clearDatabase(MoreActivity.this);
                    }

                } catch (Exception e) {
                    clearDatabase(MoreActivity.this);
                }
                super.onPostExecute(file_url);
            } else {
                Toast.makeText(MoreActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                clearDatabase(MoreActivity.this);
            }

        }
    }


    //--------------CLEAR DATABASE ON LOGOUT

    public static void clearDatabase(Context context) {
        // The whole wipe sits in one try, so an exception at any step skips every later step,
        // including the restart.
        try {
            reconnectingSocket = false;
            // The preferences come from the active context rather than the parameter. commit()
            // writes synchronously, which matters because the process exits at the end.
            final SharedPreferences preferences = getActiveContext().getSharedPreferences("ReadReceiptStatus", MODE_PRIVATE);
            SharedPreferences.Editor deletePreferences = preferences.edit();
            deletePreferences.clear().commit();
            // With a null context the PrefManager wipe and the restart are skipped. The database
            // tables are still cleared, and the folder step below then throws into the outer
            // catch.
            if (context != null) {
                PrefManager prefManager = new PrefManager(context);
                prefManager.clearData();
            }
            // Database
            dBContact.deleteAllRecord();
            dBChat.deleteAllRecord();
            dBChatroom.deleteAllRecord();
            dBOthers.deleteAllRecord();

            try {
                // Two trees go: the app folder named by app_folder_name and "UChatBackup", both
                // under the external storage root. deleteRecursive on a missing path does no harm,
                // because isDirectory is false and delete just returns false.
                String dirLoc = Environment.getExternalStorageDirectory().toString();
                File dirToDelete = new File(dirLoc, context.getResources().getString(R.string.app_folder_name));
                String path = Environment.getExternalStorageDirectory().getPath();
                File backupFolder = new File(path + File.separator + "UChatBackup");
                deleteRecursive(dirToDelete);
                if (backupFolder.exists()) {
                    deleteRecursive(backupFolder);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }


            if (context != null) {
                Intent i = new Intent(context, SplashScreenChat.class);
                // These flags make the splash screen the root of a fresh task with the old back
                // stack cleared, before the process is ended.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActiveContext().startActivity(i);
                getActiveContext().finish();
                System.exit(0);
                webSocketClient.stopConnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Depth-first, because File.delete fails on a non-empty directory. If list() returns null on
     * an I/O error, the exception is caught and the directory stays.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {

                for (String child : fileOrDirectory.list()) {

                    File file = new File(fileOrDirectory, child);
                    if (file.isDirectory()) {
                        deleteRecursive(file);
                    } else {
                        file.delete();
                    }
                }

            }
            fileOrDirectory.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The app's data directory is taken as the parent of its cache directory. Every entry in it
     * except "lib" is deleted.
     */
    public static void clearApplicationData() {
        File cache = BaseActivity.getActivecontext().getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteFile(new File(appDir, s));


                }
            }
        }
    }

    /**
     * Returns true only if every delete in the tree succeeded; a null file returns true. Putting
     * the recursive call before && keeps siblings being deleted after a failure. Swapping the
     * operands would short-circuit and stop at the first false.
     */
    public static boolean deleteFile(File file) {
        boolean deletedAll = true;
        if (file != null) {
            try {

                if (file.isDirectory()) {
                    String[] children = file.list();
                    for (int i = 0; i < children.length; i++) {
                        deletedAll = deleteFile(new File(file, children[i])) && deletedAll;
                    }
                    deletedAll = file.delete() && deletedAll;
                } else {
                    deletedAll = file.delete();
                }
            } catch (Exception e) {
                // An exception keeps whatever result was gathered so far.
                e.printStackTrace();
            }
        }
        return deletedAll;
    }


}
