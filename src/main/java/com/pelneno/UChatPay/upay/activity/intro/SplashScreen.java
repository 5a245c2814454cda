/*
 * Runs the startup gate. It animates the splash icon and stops on a device where an su binary is
 * found. Otherwise it chains up to three background requests in a fixed order: a maintenance
 * check, a version check, and, only when a stored username exists, an automatic re-login. Each
 * AsyncTask stores its raw response in a field of the activity. Its onPostExecute, on the UI
 * thread, passes that string to a matching handler, which starts the next task, shows a blocking
 * dialog, or opens the next screen after a 700 ms zoom-out. A successful re-login copies
 * credentials into inherited fields before PasswordLogin opens.
 */
package com.pelneno.UChatPay.upay.activity.intro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.database.DBOthers;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.old.payment.billpayment.activity.BilAgency;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreen extends BaseActivity {

    /**
     * Each dialog is built in its task's onPreExecute and dismissed in that task's onPostExecute.
     */
    private ProgressDialog loginProgress, versionProgress, maintenanceProgress;
    /**
     * The three result strings are written by doInBackground on a worker thread and read by
     * onPostExecute on the UI thread. getUsername is loaded once in onCreate and decides whether a
     * passed version check ends at MainLogin or starts the re-login task.
     */
    private String getResult, getversionResult, getmaintenanceResult, getUsername;
    private ImageView splashIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        // The inherited loginPhoneID is cleared each time this screen is created.
        loginPhoneID = "";

        dBOthers = new DBOthers(this);
        // A null or empty stored userName means there is no saved session to restore.
        getUsername = dBOthers.getRecord("userName");

        splashIcon = (ImageView)findViewById(R.id.splashIcon);

        // This pulse repeats indefinitely until one of the exit paths replaces it with the
        // zoom-out animation.
        Animation scale = AnimationUtils.loadAnimation(this, R.anim.splash);
        scale.setInterpolator(new LinearInterpolator());
        scale.setRepeatCount(Animation.INFINITE);
        scale.setDuration(500);
        splashIcon.startAnimation(scale);

        try{
            // Navigation and status bar colours exist only from API 21. The surrounding try
            // discards any failure, so styling cannot stop startup.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getWindow().setNavigationBarColor(getResources().getColor(R.color.redColor));
                getWindow().setStatusBarColor(getResources().getColor(R.color.redColor));
            }
        }catch(Exception e){}

        setActivecontext(this);

        // The root check runs before any request. If su is found, the only button calls
        // onBackPressed and no network call is made.
        if(isRooted()){
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Rooted device")
                    .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { onBackPressed(); }
                    })
                    .show();
        }else {
            // Starts the chain: maintenance, then version, then optionally login.
            new SplashScreen.maintenanceAsyntask().execute();
        }
    }

    private void skip(){
        // Swaps in the zoom-out animation, then opens BilAgency after 700 ms and finishes this
        // screen.
        Animation scale = AnimationUtils.loadAnimation(this, R.anim.splash_zoom_out);
        scale.setInterpolator(new LinearInterpolator());
        scale.setRepeatCount(Animation.INFINITE);
        scale.setDuration(500);
        splashIcon.startAnimation(scale);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashScreen.this, BilAgency.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }, 700);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActivecontext(this);
    }

    /**
     * Here "result": true means maintenance is active. For example,
     * {"result":true,"maintenance_description":"Down"} shows "Down" and stops, while
     * {"result":false} starts the version task. A missing key or text that is not JSON throws and
     * falls to the generic error dialog.
     */
    protected void maintenancesuccess(String result){
        try{
            JSONObject jObj = new JSONObject(result);
            boolean isSuccess = jObj.getBoolean("result");
            if (isSuccess){
                alertMaintenance(jObj.getString("maintenance_description"));
            }else{
                new SplashScreen.versionAsyntask().execute();
            }
        }catch (Exception e){
            nointernetConnection();
        }
    }

    protected void alertMaintenance(String message){
        // The dialog is not cancelable, so OK, which calls onBackPressed, is the only way out.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { onBackPressed(); }
                })
                .show();
    }

    /**
     * Unlike the maintenance check, "result": true here means the installed version is accepted.
     * false shows the update prompt, and a parse failure shows the generic error dialog.
     */
    protected void versionsuccess(String result){
        try{
            JSONObject jObj = new JSONObject(result);
            boolean isSuccess = jObj.getBoolean("result");
            if (isSuccess){
                // With no stored username there is nothing to re-login, so the code goes straight
                // to MainLogin after the same 700 ms zoom-out used on the other exits.
                if(getUsername == null || getUsername.length() == 0 || getUsername.equals("")){
                    Animation scale = AnimationUtils.loadAnimation(this, R.anim.splash_zoom_out);
                    scale.setInterpolator(new LinearInterpolator());
                    scale.setRepeatCount(Animation.INFINITE);
                    scale.setDuration(500);
                    splashIcon.startAnimation(scale);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(SplashScreen.this, MainLogin.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }, 700);
                }else{
                    // A stored username triggers the re-login request, which sends that name as
                    // uun.
                    new SplashScreen.loginAsyntask().execute();
                }
            }else{
                alertVersion("There is a newer version available for UPay.");
            }
        }catch (Exception e){
            nointernetConnection();
        }
    }

    protected void alertVersion(String message){
        // Update opens the store page with ACTION_VIEW and finishes this screen. Back calls
        // onBackPressed, so the user cannot continue on a rejected version.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pelneno.upayEMoney"));
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { onBackPressed(); }
                })
                .show();
    }

    /**
     * A shared failure dialog for the maintenance and version steps. It covers both empty
     * responses and responses that fail to parse.
     */
    protected void nointernetConnection(){
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { onBackPressed(); }
                })
                .show();
    }

    /**
     * Reads "data" with getString and parses it again, so it accepts data either as a nested
     * object or as a JSON-encoded string. For example,
     * {"data":"{\"username\":\"a\",\"secure_word\":\"b\",\"pass_key\":\"c\"}"} yields a, b and c.
     * Any missing key lands in failed(""), which opens MainLogin.
     */
    protected void success(String result){
        try{
            JSONObject jObj = new JSONObject(result);
            // This local getResult hides the field of the same name, which still holds the full
            // response.
            String getResult = jObj.getString("data");
            jObj = new JSONObject(getResult);

            // The three values go into fields inherited from BaseActivity before PasswordLogin is
            // started.
            loginUsername = jObj.getString("username");
            loginSecretWord = jObj.getString("secure_word");
            loginPassKey = jObj.getString("pass_key");

            Animation scale = AnimationUtils.loadAnimation(this, R.anim.splash_zoom_out);
            scale.setInterpolator(new LinearInterpolator());
            scale.setRepeatCount(Animation.INFINITE);
            scale.setDuration(500);
            splashIcon.startAnimation(scale);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashScreen.this, PasswordLogin.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }, 700);
        }catch (Exception e){
            failed("");
        }
    }

    protected void failed(String result){
        // Ends the re-login attempt: plays the zoom-out and opens MainLogin after 700 ms, clearing
        // this screen with finish().
        Animation scale = AnimationUtils.loadAnimation(this, R.anim.splash_zoom_out);
        scale.setInterpolator(new LinearInterpolator());
        scale.setRepeatCount(Animation.INFINITE);
        scale.setDuration(500);
        splashIcon.startAnimation(scale);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashScreen.this, MainLogin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }, 700);
    }

    protected void failednointernetConnection(){
        // Used when the re-login request returns nothing. The user must press OK before the same
        // zoom-out and MainLogin transition as failed runs.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Failed to relogin your account. Please login back.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Animation scale = AnimationUtils.loadAnimation(SplashScreen.this, R.anim.splash_zoom_out);
                        scale.setInterpolator(new LinearInterpolator());
                        scale.setRepeatCount(Animation.INFINITE);
                        scale.setDuration(500);
                        splashIcon.startAnimation(scale);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(SplashScreen.this, MainLogin.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }, 700);
                    }
                })
                .show();
    }

    /**
     * Posts application_id with a Basic Authorization header. An exception from Execute is only
     * printed and the response is still read, so onPostExecute decides success by whether a
     * non-empty string came back.
     */
    private class maintenanceAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            maintenanceProgress = new ProgressDialog(SplashScreen.this);
            maintenanceProgress.setTitle("Checking Maintenance");
            maintenanceProgress.setMessage("Please wait..");
            maintenanceProgress.setCancelable(false);
            maintenanceProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            String authtoken = "API_USERNAME:API_PASSWORD";
            // NO_WRAP keeps Base64 from adding line breaks, which would corrupt the header value.
            String basicAuth = "Basic " + Base64.encodeToString(authtoken.getBytes(), Base64.NO_WRAP);

            RestClient client = new RestClient(com.pelneno.UChatPay.upay.utility.AppConfig.Companion.serverURL("https://fcm.service.example/api/check_maintenance"));
            client.AddHeader("Authorization", basicAuth);
            client.AddParam("application_id", "YOUR_APPLICATION_ID");

            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getmaintenanceResult = client.getResponse();

            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            maintenanceProgress.dismiss();
            // Only a non-empty body reaches the JSON handler. A null or empty body goes directly
            // to the error dialog.
            if(getmaintenanceResult != null && getmaintenanceResult.length() != 0){
                maintenancesuccess(getmaintenanceResult);
                super.onPostExecute(unused);
            }else{
                nointernetConnection();
            }
        }
    }

    /**
     * Posts this install's versionName as app_version, along with application_id. The server's
     * "result" decides whether startup may continue.
     */
    private class versionAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            versionProgress = new ProgressDialog(SplashScreen.this);
            versionProgress.setTitle("Checking Version");
            versionProgress.setMessage("Please wait..");
            versionProgress.setCancelable(false);
            versionProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            PackageInfo pInfo = null;
            try {
                // Looks up this app's own package to read the versionName string sent to the
                // server.
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String version = pInfo.versionName;

            String authtoken = "API_USERNAME:API_PASSWORD";
            String basicAuth = "Basic " + Base64.encodeToString(authtoken.getBytes(), Base64.NO_WRAP);

            RestClient client = new RestClient(com.pelneno.UChatPay.upay.utility.AppConfig.Companion.serverURL("https://fcm.service.example/api/check_version"));
            client.AddHeader("Authorization", basicAuth);
            client.AddParam("app_version", version);
            client.AddParam("application_id", "YOUR_APPLICATION_ID");

            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // As in the maintenance task, the response is read even if Execute threw.
            getversionResult = client.getResponse();

            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            versionProgress.dismiss();
            if(getversionResult != null && getversionResult.length() != 0){
                versionsuccess(getversionResult);
                super.onPostExecute(unused);
            }else{
                nointernetConnection();
            }
        }
    }

    /**
     * Posts sk, taken from getSK("l1"), and the stored username to the main URL's login path.
     * Unlike the other two tasks, it sets no Authorization header.
     */
    private class loginAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            loginProgress = new ProgressDialog(SplashScreen.this);
            loginProgress.setTitle("Login");
            loginProgress.setMessage("Please wait..");
            loginProgress.setCancelable(false);
            loginProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            RestClient client = new RestClient(getMainURL()+"/api/l1/login");
            client.AddParam("sk", getSK("l1"));
            client.AddParam("uun", getUsername);

            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();

            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            loginProgress.dismiss();
            // Three outcomes. An empty "error" string means success. A non-empty "error" builds a
            // message and goes to failed. A parse error, such as a body without an "error" key,
            // also goes to success, which itself falls back to failed if "data" is missing.
            if(getResult != null && getResult.length() != 0) {
                try {
                    JSONObject jObj = new JSONObject(getResult);
                    String msg = jObj.getString("error");

                    if (msg.length() == 0) {
                        success(getResult);
                    } else {
                        // Collect the field messages; fall back to the raw message text, or empty if there is none
                        String s = "";
                        try {
                            // The error value is expected to be JSON holding a "message" entry. If
                            // it is not, the outer catch leaves s empty.
                            String details = new JSONObject(msg).getString("message");
                            try {
                                // Expects message to map field names to JSON arrays of strings.
                                // For example, {"uun":["Not found","Locked"]} gives s = "Not
                                // found\n\nLocked". Iteration follows the order of detail.keys().
                                JSONObject detail = new JSONObject(details);
                                Iterator<String> iterator = detail.keys();
                                while (iterator.hasNext()) {
                                    String e = detail.getString(iterator.next());

                                    JSONArray jArray = new JSONArray(e);
                                    int count = jArray.length();
                                    for (int i = 0; i < count; i++) {
                                        String temp = jArray.getString(i);
                                        // The first entry is added without a separator, so the
                                        // text never starts with blank lines.
                                        if (s.length() == 0) {
                                            s += temp;
                                        } else {
                                            s += "\n\n" + temp;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any failure while walking the map replaces the partial text with
                                // the whole message string, so earlier joined entries are dropped.
                                s = details;
                            }
                        } catch (Exception e) {
                        }
                        failed(s);
                    }
                } catch (Exception e) {
                    success(getResult);
                }
                // Reached on every non-empty response, after success or failed has already
                // scheduled navigation.
                super.onPostExecute(unused);
            }else{
                // An empty response shows a dialog first instead of switching silently to
                // MainLogin.
                failednointernetConnection();
            }
        }
    }

    /**
     * Root detection is only the presence of a file named su in the fixed directory list below.
     */
    private static boolean isRooted() {
        return findBinary("su");
    }
    /**
     * Checks each prefix in order and stops at the first one where the joined path exists. It
     * tests existence only, not whether the file is executable, and returns false if no directory
     * matches.
     */
    public static boolean findBinary(String binaryName) {
        boolean found = false;
        String[] places = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
        for (String where : places) {
            if ( new File( where + binaryName ).exists() ) {
                found = true;
                break;
            }
        }
        return found;
    }
}
