/*
 * Login entry screen for a payment app. On creation it reads the installed version name and starts
 * a server maintenance check. A clear maintenance response chains into a version check, and the
 * login request runs when the login button is pressed. Each request runs in an AsyncTask whose
 * background step stores the raw response in a shared field, which onPostExecute then parses on
 * the UI thread. A successful login stores the account details in inherited fields and hands off
 * to PasswordLogin. Failures, maintenance notices and update prompts are shown as non-cancellable
 * dialogs.
 */
package com.pelneno.UChatPay.upay.activity.intro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.Register.RegisterNewActivity;
import com.pelneno.UChatPay.upay.net.ServiceCallBack;
import com.pelneno.UChatPay.upay.old.others.RestClient;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also implements ServiceCallBack, but its three callbacks are empty, so all network results
 * arrive through the private AsyncTasks below instead.
 */
public class MainLogin extends BaseActivity implements ServiceCallBack {
    private EditText username;
    private Button loginButton;
    private TextView resetpassword, titleName, rightTitle;
    private LinearLayout mainBackground;
    /**
     * Raw response bodies are written by each task's doInBackground and read in its onPostExecute;
     * AsyncTask makes those background writes visible to the UI thread without extra locking.
     */
    private String getUsername, getResult, getversionResult, currentVersion, getmaintenanceResult;
    private ProgressDialog loginProgress, versionProgress, maintenanceProgress;
    private RadioGroup radio_number;
    private ImageView iconleft, iconRight, centerTitle;
    /**
     * Login mode sent as login_by: "1" sends the typed text as uun, and any other checked radio
     * button switches to "2", which sends it as contact_number.
     */
    private String logintypeVal = "1";
    private FrameLayout headerHeader;
    private View header;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainloginnew);
        setTopColor(this);
        setActivecontext(this);


        // A NameNotFoundException leaves currentVersion null; the version task looks the name up
        // again on its own.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The maintenance check starts before the views are bound; its result arrives later on the
        // UI thread, so the listeners below are already in place by then.
        maintenanceAsyntask maintenance = new maintenanceAsyntask();
        maintenance.execute();

        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);
        username = (EditText) findViewById(R.id.username);
        rightTitle = (TextView) findViewById(R.id.rightTitle);
        resetpassword = (TextView) findViewById(R.id.resetpassword);
        loginButton = (Button) findViewById(R.id.loginButton);
        radio_number = (RadioGroup) findViewById(R.id.radio_number);


        // Tapping the empty background dismisses the keyboard.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });


        // Reads the checked id from the group rather than the checkedId argument; any button other
        // than rbtnupauid counts as contact-number login.
        radio_number.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.rbtnupauid) {
                    logintypeVal = "1";
                } else {
                    logintypeVal = "2";
                }
            }
        });

        // The trimmed text is captured on the UI thread before the task starts, because
        // doInBackground reads getUsername from a worker thread. An empty entry is still sent.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                getUsername = username.getText().toString().trim();
                new loginAsyntask().execute();
            }
        });

        // CLEAR_TOP means that if the target activity is already in the back stack, the activities
        // above it are closed instead of a new copy being stacked.
        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registerIntent = new Intent(MainLogin.this, RegisterNewActivity.class);
                registerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(registerIntent);


            }
        });

        resetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                Intent forgetpassword = new Intent(MainLogin.this, ForgotPassword.class);
                forgetpassword.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(forgetpassword);

            }
        });


    }

    /**
     * The context is registered again on every resume, so base-class helpers act on this screen
     * after returning from another one. cleanAll runs before super.onResume.
     */
    @Override
    protected void onResume() {
        setActivecontext(this);
        cleanAll();
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Switches the header to register mode: the left icon keeps its space but is hidden, the right
     * icon is removed, and the right title reads "Register" and opens registration.
     */
    private void headerSetup() {

        header = (FrameLayout) findViewById(R.id.header);
        // View.findViewById returns the view itself when its own id matches, so this yields the
        // same header view that was found just above.
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);

        iconleft.setVisibility(View.INVISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.VISIBLE);
        rightTitle.setText("Register");


        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Replaces the listener set in onCreate if the header's rightTitle is the same view, since
        // a view holds only one click listener.
        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent register = new Intent(MainLogin.this, RegisterNewActivity.class);
                register.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(register);

            }
        });
    }

    @Override
    public void hideSoftKeyboard() {
        // Hiding the keyboard needs the window token of a focused view, so when nothing has focus
        // the call does nothing.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onError(String errorCode, int requestCode) {

    }

    @Override
    public void onRequestCancel(String response, int requestCode) {

    }

    @Override
    public void onRequestComplete(Object data, int requestCode) {

    }

    /**
     * Expects a body like {"data":"..."} where data is itself a JSON string, or an object that
     * getString turns into text, holding username, secure_image and pass_key. Any missing key or
     * parse error drops to the generic failure dialog.
     */
    protected void success(String result) {
        try {
            String data = new JSONObject(result).getString("data");
            JSONObject jsonObjectData = new JSONObject(data);
            // These fields are not declared here, so they are inherited from BaseActivity; they
            // carry the account across the switch to PasswordLogin.
            loginUsername = jsonObjectData.getString("username");

            loginSecretWord = jsonObjectData.getString("secure_image");
            loginPassKey = jsonObjectData.getString("pass_key");

            Intent securityword = new Intent(MainLogin.this, PasswordLogin.class);
            securityword.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(securityword);
            finish();
        } catch (Exception e) {
            // An empty string makes failed substitute the localized connection-problem text.
            failed("");
        }
    }



    /**
     * Shows a blocking dialog whose only way out is one of its buttons; the text is either the
     * server message or, when empty, the connection-problem string.
     */
    protected void failed(String result) {
        if (result.length() == 0 || result.equalsIgnoreCase("")) {
            result = getResources().getString(R.string.connection_problem_try_again_later);
        }
        // Any message containing "Access denied" gets a RESEND button that opens ResendEmail; BACK
        // only closes the dialog and leaves this screen as it is.
        if (result.contains("Access denied")) {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(result)
                    .setPositiveButton("RESEND", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent resendemail = new Intent(MainLogin.this, ResendEmail.class);
                            resendemail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(resendemail);
                        }
                    })
                    .setNegativeButton("BACK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(result)
                    .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Shown whenever a task gets a null or empty response, which covers both request exceptions
     * and empty bodies.
     */
    protected void nointernetConnection() {

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.connection_problem_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int which) {
                    }
                })

                .show();


    }


    /**
     * Gates the rest of start-up. A true "result" means maintenance is on, so only the notice is
     * shown. Otherwise the version check runs next.
     */
    protected void maintenancesuccess(String maintenance) {
        try {
            JSONObject object = new JSONObject(maintenance);
            // getBoolean throws if the key is absent or not boolean-like, and the empty catch then
            // stops the chain without showing anything.
            if (object.getBoolean("result")) {
                String message = object.getString("maintenance_description");
                alertMaintenance(message);
            } else {
                versionAsyntask version = new versionAsyntask();
                version.execute();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The dialog cannot be cancelled, and its single OK button runs the back action, so the user
     * leaves this screen rather than continuing to log in.
     */
    protected void alertMaintenance(String maintenance) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(maintenance)
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                onBackPressed();
                            }
                        })
                .show();
    }

    /**
     * Here a true "result" means the installed version is accepted; false always shows the update
     * prompt. Parse failures are swallowed, so the chain stops silently.
     */
    protected void versionsuccess(String version) {
        try {
            JSONObject object = new JSONObject(version);
            if (object.getBoolean("result")) {
                // Auto-login runs only if no login dialog has been created yet and a username has
                // been captured. A null loginProgress means no loginAsyntask has reached
                // onPreExecute.
                if (loginProgress == null && getUsername != null && getUsername.length() != 0) {
                    loginAsyntask login = new loginAsyntask();
                    login.execute();
                }
            } else {
                String message = "There is a newer version available for download! Please update the app by visiting the play store";
                alertVersion(message);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The prompt is not cancellable and has only an Update button, so the user cannot dismiss it
     * and stay on this screen.
     */
    protected void alertVersion(String version) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(version)
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                final String appPackageName = getApplicationContext()
                                        .getPackageName();
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="
                                                + appPackageName));
                                // The market URI needs an app-store handler. When none is
                                // installed, startActivity throws ActivityNotFoundException and
                                // the web listing is opened instead. Both paths finish this
                                // activity.
                                try {
                                    startActivity(intent);
                                    finish();
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id="
                                                    + appPackageName)));
                                    finish();
                                }
                            }
                        }).show();
    }

    /**
     * Step one of the start-up chain. Its result goes to maintenancesuccess, or to the
     * no-connection dialog when the body is empty.
     */
    private class maintenanceAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            maintenanceProgress = new ProgressDialog(MainLogin.this);
            maintenanceProgress.setTitle("Checking Maintenance");
            maintenanceProgress.setMessage("Please wait..");
            maintenanceProgress.setCancelable(false);
            maintenanceProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Builds an HTTP Basic header: Base64 of the user:password string, with NO_WRAP so no
            // line break ends up inside the header value.
            String userandpass = "API_USER:API_PASSWORD";
            String authtoken = "Basic " + Base64.encodeToString(userandpass.getBytes(), Base64.NO_WRAP);
            RestClient client = new RestClient(com.pelneno.UChatPay.upay.utility.AppConfig.Companion.serverURL("https://fcm.backend.example/api/check_maintenance"));
            client.AddHeader("Authorization", authtoken);

            // The maintenance check sends application_id "24" while the version check sends "26";
            // the values are passed exactly as written.
            client.AddParam("application_id","24");

            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Read even after an exception, so a failed request reaches onPostExecute as whatever
            // getResponse returns, typically null or empty.
            getmaintenanceResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // super.onPostExecute runs only on the success branch; AsyncTask's base implementation
            // does nothing, so skipping it has no effect.
            maintenanceProgress.dismiss();

            if (getmaintenanceResult == null || getmaintenanceResult.length() == 0) {
                nointernetConnection();
            } else {
                maintenancesuccess(getmaintenanceResult);
                super.onPostExecute(result);
            }

        }
    }

    /**
     * Step two of the chain, started only when maintenance is off. It posts the installed version
     * name and routes the answer to versionsuccess.
     */
    private class versionAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            versionProgress = new ProgressDialog(MainLogin.this);
            versionProgress.setTitle("Checking Version");
            versionProgress.setMessage("Please wait..");
            versionProgress.setCancelable(false);
            versionProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // pInfo stays null if the lookup throws, and this dereference then fails on the
            // background thread.
            String currentversion = pInfo.versionName;

            String userandpass = "API_USER:API_PASSWORD";
            String authtoken = "Basic " + Base64.encodeToString(userandpass.getBytes(), Base64.NO_WRAP);
            RestClient client = new RestClient(com.pelneno.UChatPay.upay.utility.AppConfig.Companion.serverURL("https://fcm.backend.example/api/check_version"));
            client.AddHeader("Authorization", authtoken);

            // The server compares this version name; a false result triggers the non-dismissible
            // update prompt.
            client.AddParam("app_version", currentversion);
            client.AddParam("application_id", "26");


            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getversionResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            versionProgress.dismiss();

            if (getversionResult == null || getversionResult.length() == 0) {
                nointernetConnection();
            } else {
                versionsuccess(getversionResult);
                super.onPostExecute(result);
            }

        }
    }

    /**
     * Runs one login attempt per button press. Nothing blocks a second press except the modal
     * progress dialog shown in onPreExecute.
     */
    private class loginAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            loginProgress = new ProgressDialog(MainLogin.this);
            loginProgress.setTitle("Login");
            loginProgress.setMessage("Please wait..");
            // The dialog is shown before it is made non-cancellable; both settings apply while it
            // stays on screen until onPostExecute dismisses it.
            loginProgress.show();
            loginProgress.setCancelable(false);
            loginProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            RestClient client = new RestClient(getMainURL() + "/api/l1/login");
            client.AddParam("sk", getSK("l1"));

            // equalsIgnoreCase on a digit string behaves like equals. The same text goes under a
            // different parameter name depending on the chosen mode.
            if (logintypeVal.equalsIgnoreCase("1")) {
                client.AddParam("uun", getUsername.trim());
            } else {
                client.AddParam("contact_number", getUsername.trim());
            }

            // The server gets the mode explicitly as well, so it can tell which of the two
            // identifier fields to expect.
            client.AddParam("login_by", logintypeVal);
            try {
                client.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Response handling is split between success, failed and nointernetConnection in
            // onPostExecute.
            getResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            loginProgress.dismiss();
            // A null or empty body is treated as a connection failure, whatever caused it.
            if (getResult == null || getResult.length() == 0) {
                nointernetConnection();
            } else {
                try {
                    // If the body is not JSON or has no "error" key, this throws and the outer
                    // catch treats the body as a success.
                    String errorString = new JSONObject(getResult).getString("error");

                    // An empty error string is the success signal, e.g. {"error":"","data":...}.
                    if (errorString.length() == 0) {
                        success(getResult);
                    } else {
                        // Join all field messages of the error, or fall back to the plain message text
                        String message = "";
                        String jArrayValue = "";
                        try {
                            // Works when "error" holds a JSON object; a plain error string fails
                            // to parse here and leaves jArrayValue empty.
                            jArrayValue = new JSONObject(errorString).getString("message");
                        } catch (Exception e) {
                            jArrayValue = "";
                        }

                        try {
                            // Example: message {"uun":["Required","Too short"]} joins as
                            // "Required\n\nToo short", with blank lines between entries. Key order
                            // follows JSONObject's iterator.
                            JSONObject jsonObject = new JSONObject(jArrayValue);
                            Iterator<String> iter = jsonObject.keys();

                            while (iter.hasNext()) {
                                String key = iter.next();
                                String value = jsonObject.getString(key);

                                // Each field's value must parse as an array. The first value that
                                // does not parse throws, and the raw message text is used instead.
                                JSONArray jsonArray = new JSONArray(value);
                                int listSize = jsonArray.length();
                                for (int k = 0; k < listSize; k++) {
                                    String value_user = jsonArray.getString(k);

                                    if (message.length() == 0) {
                                        message += value_user;
                                    } else {
                                        message += "\n\n" + value_user;
                                    }
                                }
                            }


                        } catch (Exception e) {
                            // Falls back to the unparsed message; when that is empty, failed shows
                            // the connection-problem text.
                            message = jArrayValue;
                        }
                        failed(message);
                    }
                } catch (Exception e) {
                    // success then parses the body for "data" and, if that also fails, shows the
                    // generic failure dialog.
                    success(getResult);
                }

                super.onPostExecute(result);
            }

        }
    }

    /**
     * Root check that reduces to whether an "su" file exists in one of the directories listed in
     * findBinary.
     */
    private static boolean isRooted() {
        return findBinary("su");
    }

    /**
     * Checks a fixed list of directories for a file named binaryName and returns true on the first
     * hit; it only tests existence, not whether the file can be executed.
     */
    public static boolean findBinary(String binaryName) {
        boolean found = false;
        String[] places = {"/sbin/", "/system/bin/", "/system/xbin/",
                "/data/local/xbin/", "/data/local/bin/",
                "/system/sd/xbin/", "/system/bin/failsafe/",
                "/data/local/"};
        // Paths are formed by plain concatenation, so every entry ends with a slash.
        for (String where : places) {
            if (new File(where + binaryName).exists()) {
                found = true;
                break;
            }
        }
        return found;
    }
}
