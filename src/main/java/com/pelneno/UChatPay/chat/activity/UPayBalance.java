/*
 * Shows a UPay account's number, available balance and recent transactions after taking the user
 * through a chained sign-in. Each network call runs in its own AsyncTask, and that task's
 * onPostExecute starts the next step. The username request returns a secure word and a pass key.
 * The password request returns access and refresh tokens, which are kept in static BaseActivity
 * fields. A user check then decides from redirect_page_id whether to go on, and if so account
 * details and a history list are fetched. Response bodies pass through the shared fields
 * getResult, getUserResult and getBalanceResult, and each step's progress dialog stays open until
 * a later step or a failure path dismisses it.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.adapter.TransactionHistoryAdapter;
import com.pelneno.UChatPay.chat.adapter.TransactionHistoryObject;
import com.pelneno.UChatPay.chat.others.RestClientChat;
import com.pelneno.UChatPay.chat.others.UPayFunction;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign-in state is held in instance fields between steps, so the password request depends on
 * loginUsername and loginPassKey having been set by the first step's success.
 */
public class UPayBalance extends BaseActivityChat{

    /**
     * loginUPay is the panel that takes the username, and passwordUPay shows the secure word and
     * takes the password. Both are hidden once tokens are obtained or already held.
     */
    public static FrameLayout loginUPay,passwordUPay;

    /**
     * loginSecretWord and loginPassKey come from the first login response. loginPassKey is sent
     * back as pkey in the password request, and loginUsername is replaced by the username the
     * server returns.
     */
    private String loginUsername,loginPassword,loginSecretWord,loginPassKey;
    private String upayAccountName,upayAccountNumber;
    /**
     * Mirrors checkSecret. The password request is only sent while this is true, so the user must
     * tick the box confirming the shown secure word first.
     */
    private boolean secretBoolean = false;
    private TextView secretWord,showPassword1;
    private CheckBox checkSecret;
    private FrameLayout passwordLay;
    private Button changeButton;
    private EditText username,password;
    private Button loginButton,passwordButton;
    /**
     * passwordProgress is opened either by onCreate or by passwordAsyntask and stays up through
     * the user check. accountDetailsProgress spans both the details call and the history call.
     */
    private ProgressDialog loginProgress,passwordProgress,accountDetailsProgress;
    /**
     * These hold the response bodies handed from doInBackground to onPostExecute. The login,
     * password and account-details tasks all write getResult, so it holds whichever of them
     * finished last; the flows here run those tasks one after another.
     */
    private String getResult,getUserResult,getBalanceResult;
    /**
     * Set from redirect_page_id in usersuccess and cleared by cleanAll.
     */
    private String checkLogin;
    private SwipeRefreshLayout swipeLayout;

    //header
    private View header;
    private FrameLayout headerHeader;
    private TextView centerTitle;
    private ImageView iconleft,iconRight;
    private TextView headerTitle;

    private ListView listView;
    private PrefManager prefManager;

    /**
     * Holds the balance string exactly as the details call returned it, kept after it is shown in
     * the header.
     */
    private String availabaleBalance;
    private boolean cancelTransfer = false;
    private String phoneNumberTAC;
    private Button cancelButton;
    private Button pcancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upaybalance);
        setTopColor(this);
        setActiveContext(this);

        prefManager = new PrefManager(UPayBalance.this);

        headerSetup();
        upaySetup();

        headerTitle = (TextView) findViewById(R.id.headerTitle);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        listView = (ListView) findViewById(R.id.listView);

        // The list starts empty. Rows are added only by balancesuccess, which appends to
        // transactionHistoryObject and then notifies this adapter.
        transactionHistoryAdapter = new TransactionHistoryAdapter(UPayBalance.this.getApplicationContext(), R.layout.adaptertransferhistory);
        transactionHistoryAdapter.clear();
        transactionHistoryObject.clear();
        listView.setAdapter(transactionHistoryAdapter);

        // The refresh gesture sends no request here; it only clears the spinner after 2000 ms.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);

                    }
                }, 2000);
            }
        });

        // In this class the record becomes non-empty only when the user check returns 5. While a
        // token is still held, the username and password steps are skipped and the user check runs
        // directly. Without a token, the username step reruns with the stored name and the user
        // still has to enter the password. A null or empty record starts no request.
        loginUsername = dBOthers.getRecord("userNameUPay");
        if(loginUsername != null && loginUsername.length() > 0) {
            if(BaseActivity.passAccessToken != null && BaseActivity.passAccessToken.length() != 0) {
                loginUPay.setVisibility(View.GONE);
                passwordUPay.setVisibility(View.GONE);

                // The dialog is created here because userAsyntask shows no dialog of its own but
                // dismisses passwordProgress when its response arrives.
                passwordProgress = new ProgressDialog(UPayBalance.this);
                passwordProgress.setTitle("Verify");
                passwordProgress.setMessage("Please wait..");
                passwordProgress.show();
                passwordProgress.setCancelable(false);
                passwordProgress.setCanceledOnTouchOutside(false);

                new userAsyntask().execute();

                // headerSetup hides the logout icon, and it is only made visible on this
                // stored-username path.
                iconRight.setVisibility(View.VISIBLE);
            }
            else {
                new loginAsyntask().execute();

                iconRight.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds the header views and wires the back icon and the logout icon, which starts hidden.
     */
    private void headerSetup() {
        header = (FrameLayout) findViewById(R.id.header);
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (TextView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);

        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        iconRight.setImageResource(R.drawable.logout_icon);

        centerTitle.setText("UPay Balance");

        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Confirming a login change brings back the username panel and wipes input and tokens
        // through cleanAll. It also rewrites the stored username as empty, so the next onCreate
        // finds nothing to resume.
        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UPayBalance.this);
                builder.setCancelable(false);
                builder.setTitle(R.string.app_name);
                builder.setMessage("Change Login?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loginUPay.setVisibility(View.VISIBLE);
                        passwordUPay.setVisibility(View.GONE);
                        cleanAll();
                        // The record is deleted and then reinserted as an empty string. onCreate's
                        // null and length checks treat that the same as no record.
                        dBOthers.deleteRecord("userNameUPay");
                        dBOthers.insertRecord("userNameUPay", "");
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Binds both sign-in panels. The buttons validate input locally before starting a task: an
     * empty username or password shows a toast and sends nothing.
     */
    private void upaySetup() {
        loginUPay = (FrameLayout) findViewById(R.id.loginUPay);
        username = (EditText) findViewById(R.id.username);
        loginButton = (Button) findViewById(R.id.loginButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);

        passwordUPay = (FrameLayout) findViewById(R.id.passwordUPay);
        passwordLay = (FrameLayout) findViewById(R.id.passwordLay);
        secretWord = (TextView) findViewById(R.id.secretWord);
        showPassword1 = (TextView) findViewById(R.id.showPassword1);
        checkSecret = (CheckBox) findViewById(R.id.checkSecret);
        password = (EditText) findViewById(R.id.fieldPassword);
        passwordButton = (Button) findViewById(R.id.passwordButton);
        changeButton = (Button) findViewById(R.id.changeButton);
        pcancelButton = (Button) findViewById(R.id.pcancelButton);

        loginButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                loginUsername = username.getText().toString();

                if(loginUsername.length()==0) {
                    showToast(UPayBalance.this,"Username empty");
                } else {
                    new loginAsyntask().execute();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                cancelLogin();
            }
        });

        // Ticking the box reveals passwordLay and allows submission. Unticking hides the layout
        // and blocks submission again.
        checkSecret.setOnClickListener(new View.OnClickListener(){
            public void onClick(View arg0) {
                hideSoftKeyboard();
                if(checkSecret.isChecked()){
                    secretBoolean = true;
                    passwordLay.setVisibility(View.VISIBLE);
                } else{
                    secretBoolean = false;
                    passwordLay.setVisibility(View.GONE);
                }
            }
        });

        showPassword1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The label text itself holds the toggle state. SHOW means the password is masked,
                // so a tap unmasks it and flips the label to HIDE; cleanAll resets both to the
                // masked SHOW state.
                if (showPassword1.getText().toString().equalsIgnoreCase("SHOW")) {
                    showPassword1.setText("HIDE");
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                } else {
                    showPassword1.setText("SHOW");
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        passwordButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                loginPassword = password.getText().toString();

                // The checks run in order, so an empty password is reported before an unticked
                // secret-word box.
                if(loginPassword.length()==0) {
                    showToast(UPayBalance.this,"Password empty");
                } else if(!secretBoolean) {
                    showToast(UPayBalance.this,"Check your secret word please");
                }else {
                    new passwordAsyntask().execute();
                }
            }
        });

        // Applies the same confirmation and reset as the header's logout icon.
        changeButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UPayBalance.this);
                builder.setCancelable(false);
                builder.setTitle(R.string.app_name);
                builder.setMessage("Change Login?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loginUPay.setVisibility(View.VISIBLE);
                        passwordUPay.setVisibility(View.GONE);
                        cleanAll();
                        dBOthers.deleteRecord("userNameUPay");
                        dBOthers.insertRecord("userNameUPay", "");
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });

        pcancelButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                cancelLogin();
            }
        });
    }

    /**
     * Used by the cancel buttons on both panels. YES leaves the activity, and NO only closes the
     * dialog.
     */
    private void cancelLogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UPayBalance.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Are you sure you want cancel login?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Resets the typed input, every sign-in string and the static tokens in BaseActivity. Because
     * passAccessToken becomes empty, a later onCreate that finds a stored username reruns the
     * username step instead of going straight to the user check.
     */
    private void cleanAll() {
        username.setText("");
        password.setText("");
        secretWord.setText("");
        loginUsername = "";
        loginPassword = "";
        loginSecretWord = "";
        loginPassKey = "";
        BaseActivity.passAccessToken = "";
        BaseActivity.passRefreshToken = "";
        upayAccountName = "";
        upayAccountNumber = "";
        checkLogin = "";
        secretBoolean = false;
        checkSecret.setChecked(false);
        passwordLay.setVisibility(View.GONE);
        showPassword1.setText("SHOW");
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume(){
        // Registers this activity as active before super.onResume. The dialog builders read their
        // title through getActiveContext().
        setActiveContext(this);
        super.onResume();
    }

    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * First sign-in step: posts the username, then passes the response body to success or failed.
     */
    private class loginAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            loginProgress = new ProgressDialog(UPayBalance.this);
            loginProgress.setTitle("Login");
            loginProgress.setMessage("Please wait..");
            loginProgress.show();
            loginProgress.setCancelable(false);
            loginProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            // The sk value comes from getSK with a label for each endpoint; the later steps pass
            // l2, user and account.
            RestClientChat loginSession = new RestClientChat(UPayFunction.getMainURL()+"/api/l1/login");
            loginSession.AddParam("sk", UPayFunction.getSK("l1"));
            loginSession.AddParam("uun", loginUsername);

            // A failed Execute only prints the stack trace. The response is read anyway, and
            // onPostExecute treats a null or empty body as a lost connection.
            try {
                loginSession.Execute(RestClientChat.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getResult= loginSession.getResponse();
            // Returns null because onPostExecute reads getResult instead of its argument.
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            String errorMessage = "";
            loginProgress.dismiss();

            showLOG(getResult);

            if(getResult == null || getResult.length() == 0) {
                nointernetConnection();
                return;
            }

            // An empty error string means success. A body that is not JSON, or has no error key,
            // throws here and ends in the final catch, which still calls success. For a non-JSON
            // body, success then fails to parse and shows the generic server message.
            try {
                JSONObject jsonObj = new JSONObject(getResult);
                String error = jsonObj.getString("error");
                if(error.length()==0) {
                    success(getResult);
                }
                else {
                    try {
                        // The error value is parsed as a JSON object whose message may itself be
                        // an object mapping each field to an array of strings, and every string is
                        // joined with a blank line. For example, {"uun":["a","b"]} gives "a\n\nb".
                        // If message is not an object, its raw text is shown. If error is not an
                        // object, errorMessage stays empty and failed shows the generic text.
                        JSONObject jsonErr = new JSONObject(error);
                        error = jsonErr.getString("message");
                        try {
                            JSONObject jsonMessage = new JSONObject(error);
                            Iterator<?> keys = jsonMessage.keys();

                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String value = jsonMessage.getString(key);

                                JSONArray jsonValue  = new JSONArray(value);
                                for (int x = 0, l = jsonValue.length(); x < l; x++) {
                                    String message = jsonValue.getString(x);

                                    if(errorMessage.length()==0) {
                                        errorMessage+=message;
                                    }
                                    else {
                                        errorMessage+="\n\n"+message;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            errorMessage = error;
                        }
                    } catch (Exception ex){}
                    failed(errorMessage);
                }
            }
            catch(Exception e) {
                success(getResult);
            }
            super.onPostExecute(unused);
        }
    }

    /**
     * Reads data.username, data.secure_word and data.pass_key. A missing key or non-JSON data
     * shows the generic failure and leaves the panels as they were. On success, the password panel
     * replaces the username panel and displays the secure word for the user to confirm.
     */
    protected void success(String getResult2) {
        try {
            JSONObject json = new JSONObject(getResult2);
            String data = json.getString("data");

            JSONObject jsonData = new JSONObject(data);
            loginUsername = jsonData.getString("username");
            loginSecretWord = jsonData.getString("secure_word");
            loginPassKey = jsonData.getString("pass_key");

            loginUPay.setVisibility(View.GONE);
            passwordUPay.setVisibility(View.VISIBLE);

            secretWord.setText(loginSecretWord);
        } catch (Exception e) {
            failed("");
        }
    }

    /**
     * An empty message becomes the generic server text. BACK only closes the dialog, so the user
     * stays on the current panel and can retry, unlike passfailed and userfailed, which leave the
     * activity.
     */
    protected void failed(String message) {
        if(message.length()==0||message.equalsIgnoreCase("")) {
            message = "Something wrong with UPAY server, please report this to the support team.";
        }

        AlertDialog show = new AlertDialog.Builder(UPayBalance.this)
                .setCancelable(false)
                .setTitle(getActiveContext().getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("BACK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}})
                .show();
    }

    /**
     * Shown for a null or empty response body and for an unrecognised redirect_page_id. OK only
     * closes the dialog.
     */
    protected void nointernetConnection() {
        AlertDialog show = new AlertDialog.Builder(UPayBalance.this)
                .setCancelable(false)
                .setTitle(getActiveContext().getResources().getString(R.string.app_name))
                .setMessage("Something wrong with connection.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
    }

    /**
     * Second step: sends the username, the pass key from the first step and the password passed
     * through getCryptPassword, along with cid, cp and the upay-user scope.
     */
    private class passwordAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            passwordProgress = new ProgressDialog(UPayBalance.this);
            passwordProgress.setTitle("Verify");
            passwordProgress.setMessage("Please wait..");
            passwordProgress.show();
            passwordProgress.setCancelable(false);
            passwordProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            RestClientChat loginSession = new RestClientChat(UPayFunction.getMainURL()+"/api/l2/login");
            loginSession.AddParam("sk", UPayFunction.getSK("l2"));
            loginSession.AddParam("uun", loginUsername);
            loginSession.AddParam("up",UPayFunction.getCryptPassword(loginPassword));

            loginSession.AddParam("cid",UPayFunction.getCID());
            loginSession.AddParam("cp",UPayFunction.getCP());
            loginSession.AddParam("scope","upay-user");
            // loginPassKey is set only by success, so this request needs the username step to have
            // succeeded first.
            loginSession.AddParam("pkey",loginPassKey);

            try {
                loginSession.Execute(RestClientChat.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getResult= loginSession.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            String errorMessage = "";

            // passwordProgress is dismissed here only on the failure paths. On success,
            // passsuccess leaves it open for userAsyntask to close.
            if(getResult == null || getResult.length() == 0) {
                passwordProgress.dismiss();
                nointernetConnection();
                return;
            }

            try {
                JSONObject jsonObj = new JSONObject(getResult);
                String error = jsonObj.getString("error");
                if(error.length()==0) {
                    passsuccess(getResult);
                }
                else {
                    // Parses the error the same nested way as loginAsyntask.
                    try {
                        JSONObject jsonErr = new JSONObject(error);
                        error = jsonErr.getString("message");
                        try {
                            JSONObject jsonMessage = new JSONObject(error);
                            Iterator<?> keys = jsonMessage.keys();

                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String value = jsonMessage.getString(key);

                                JSONArray jsonValue  = new JSONArray(value);
                                for (int x = 0, l = jsonValue.length(); x < l; x++) {
                                    String message = jsonValue.getString(x);

                                    if(errorMessage.length()==0) {
                                        errorMessage+=message;
                                    }
                                    else {
                                        errorMessage+="\n\n"+message;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            errorMessage = error;
                        }
                    } catch (Exception ex){}
                    // The dialog is closed before passfailed shows its alert.
                    passwordProgress.dismiss();
                    passfailed(errorMessage);
                }
            }
            catch(Exception e) {
                // A non-JSON body still reaches passsuccess, which fails to parse it, closes the
                // dialog and shows the generic text.
                passsuccess(getResult);
            }
            super.onPostExecute(unused);
        }
    }

    /**
     * The tokens are read from the top level of the body, not from data. They are stored in static
     * BaseActivity fields, which the user, details and history requests send as the bearer token
     * and which a later onCreate checks. If a token is missing, the dialog is closed and
     * passfailed shows the generic text.
     */
    protected void passsuccess(String getResult2) {
        try {
            JSONObject json = new JSONObject(getResult2);
            BaseActivity.passAccessToken = json.getString("access_token");
            BaseActivity.passRefreshToken = json.getString("refresh_token");
            loginUPay.setVisibility(View.GONE);
            passwordUPay.setVisibility(View.GONE);

            new userAsyntask().execute();
        } catch (Exception e) {
            passwordProgress.dismiss();
            passfailed("");
        }
    }

    /**
     * BACK here also leaves the activity, so a rejected password ends the screen rather than
     * letting the user retry on the same panel.
     */
    protected void passfailed(String message) {
        if(message.length()==0||message.equalsIgnoreCase("")) {
            message = "Something wrong with UPAY server, please report this to the support team.";
        }

        AlertDialog show = new AlertDialog.Builder(UPayBalance.this)
                .setCancelable(false)
                .setTitle(getActiveContext().getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("BACK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();

                    }})
                .show();
    }

    /**
     * Checks the signed-in user with the bearer token. It opens no dialog and relies on
     * passwordProgress, which onCreate or passwordAsyntask has opened beforehand.
     */
    private class userAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            RestClientChat loginSession = new RestClientChat(UPayFunction.getMainURL()+"/api/user");
            loginSession.AddHeader("Authorization", "Bearer "+BaseActivity.passAccessToken);
            loginSession.AddHeader("Accept","application/json");

            loginSession.AddParam("sk", UPayFunction.getSK("user"));

            try {
                loginSession.Execute(RestClientChat.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getUserResult= loginSession.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            String errorMessage = "";
            // Closes the dialog before any alert or further request, whichever way the response
            // turns out.
            passwordProgress.dismiss();
            showLOG(getUserResult);

            if(getUserResult == null || getUserResult.length() == 0) {
                nointernetConnection();
                return;
            }

            try {
                JSONObject jsonObj = new JSONObject(getUserResult);
                String error = jsonObj.getString("error");
                if(error.length()==0) {
                    usersuccess(getUserResult);
                }
                else {
                    // Parses the error the same nested way as loginAsyntask, then passes it to
                    // userfailed.
                    try {
                        JSONObject jsonErr = new JSONObject(error);
                        error = jsonErr.getString("message");
                        try {
                            JSONObject jsonMessage = new JSONObject(error);
                            Iterator<?> keys = jsonMessage.keys();

                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String value = jsonMessage.getString(key);

                                JSONArray jsonValue  = new JSONArray(value);
                                for (int x = 0, l = jsonValue.length(); x < l; x++) {
                                    String message = jsonValue.getString(x);

                                    if(errorMessage.length()==0) {
                                        errorMessage+=message;
                                    }
                                    else {
                                        errorMessage+="\n\n"+message;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            errorMessage = error;
                        }
                    } catch (Exception ex){}
                    userfailed(errorMessage);
                }
            }
            catch(Exception e) {
                usersuccess(getUserResult);
            }

            super.onPostExecute(unused);
        }
    }

    /**
     * Parses the field getUserResult, not its argument. Both callers pass that same field, so the
     * two agree. Any JSON problem is reported with the same dialog as a failed user check.
     */
    protected void usersuccess(String getResult2) {
        try {
            JSONObject json = new JSONObject(getUserResult);
            String data = json.getString("data");

            JSONObject jsonData = new JSONObject(data);
            String attributes = jsonData.getString("attributes");
            jsonData = new JSONObject(attributes);
            String checkUser = jsonData.getString("redirect_page_id");
            // A local value of "1" marks the user as Malaysian and any other value clears the
            // flag. If the key is absent, the preference is left unchanged.
            if(jsonData.has("local")) {
                String local = jsonData.getString("local");
                if(local.equals("1")) {
                    prefManager.setIsMalaysian(true);
                }
                else {
                    prefManager.setIsMalaysian(false);
                }
            }

            checkLogin = checkUser;

            // Only "5" continues: the account task starts and the username is stored for onCreate
            // to resume. Codes "0" to "4", "6" and "7" all end at userfailed with the same
            // activation text, and any other value shows the connection dialog.
            switch(checkUser) {
                case "0":
                    userfailed("Account is not full activation");
                    break;
                case "1":
                    userfailed("Account is not full activation");
                    break;
                case "2":
                    userfailed("Account is not full activation");
                    break;
                case "3":
                    userfailed("Account is not full activation");
                    break;
                case "4":
                    userfailed("Account is not full activation");
                    break;
                case "5":
                    // These reads keep nothing, but they throw if the keys are missing. That sends
                    // the response to the catch and userfailed instead of loading account details.
                    jsonData.getString("account_holder_name");
                    jsonData.getString("account_number");

                    new accountDetailsAsyntask().execute();
                    // The stored username is written only here, after account details have been
                    // requested. A user who leaves before reaching this point is not resumed
                    // automatically next time.
                    dBOthers.deleteRecord("userNameUPay");
                    dBOthers.insertRecord("userNameUPay", loginUsername);
                    break;
                case "6":
                    userfailed("Account is not full activation");
                    break;
                case "7":
                    userfailed("Account is not full activation");
                    break;
                default:
                    nointernetConnection();
                    break;
            }
        } catch (Exception e) {
            userfailed("Something wrong with UPAY server, please report this to the support team.");
        }
    }

    /**
     * Dismisses passwordProgress, which every caller has created by this point. BACK clears the
     * access token before leaving, so the next onCreate with a stored username reruns the username
     * step rather than reusing this token.
     */
    protected void userfailed(String message) {
        passwordProgress.dismiss();
        AlertDialog show = new AlertDialog.Builder(UPayBalance.this)
                .setCancelable(false)
                .setTitle(getActiveContext().getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("BACK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BaseActivity.passAccessToken = "";
                        onBackPressed();
                    }})
                .show();
    }

    /**
     * Fetches the account record. On success, its progress dialog stays up into
     * transactionHistoryAsyntask, and every failure path here closes it first.
     */
    private class accountDetailsAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            accountDetailsProgress = new ProgressDialog(UPayBalance.this);
            accountDetailsProgress.setTitle("Account Details");
            accountDetailsProgress.setMessage("Please wait..");
            accountDetailsProgress.show();
            accountDetailsProgress.setCancelable(false);
            accountDetailsProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            RestClientChat loginSession = new RestClientChat(UPayFunction.getMainURL()+"/api/account/dt");
            loginSession.AddHeader("Authorization", "Bearer "+BaseActivity.passAccessToken);
            loginSession.AddHeader("Accept","application/json");

            loginSession.AddParam("sk", UPayFunction.getSK("account"));

            try {
                loginSession.Execute(RestClientChat.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getResult= loginSession.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            String errorMessage = "";

            showLOG(getResult);

            if(getResult == null || getResult.length() == 0) {
                accountDetailsProgress.dismiss();
                nointernetConnection();
                return;
            }

            try {

                JSONObject jsonObj = new JSONObject(getResult);
                String error = jsonObj.getString("error");
                if(error.length()==0) {
                    detailsuccess(getResult);
                }
                else {
                    // Parses the error the same nested way as loginAsyntask.
                    try {
                        JSONObject jsonErr = new JSONObject(error);
                        error = jsonErr.getString("message");
                        try {
                            JSONObject jsonMessage = new JSONObject(error);
                            Iterator<?> keys = jsonMessage.keys();

                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String value = jsonMessage.getString(key);

                                JSONArray jsonValue  = new JSONArray(value);
                                for (int x = 0, l = jsonValue.length(); x < l; x++) {
                                    String message = jsonValue.getString(x);

                                    if(errorMessage.length()==0) {
                                        errorMessage+=message;
                                    }
                                    else {
                                        errorMessage+="\n\n"+message;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            errorMessage = error;
                        }
                    } catch (Exception ex){}
                    accountDetailsProgress.dismiss();
                    // API errors here go to userfailed, which clears the access token and leaves
                    // the screen.
                    userfailed(errorMessage);
                }
            }
            catch(Exception e) {
                detailsuccess(getResult);
            }
            super.onPostExecute(unused);
        }
    }

    /**
     * Reads data.attributes. account_type, account_status, created_at and updated_at are read only
     * to require them, and a missing key closes the dialog and shows the generic message through
     * failed. The header gets two lines: for example, number 1234 and balance 50.00 give "1234"
     * and then "Available Balance : RM50.00".
     */
    protected void detailsuccess(String getResult2) {
        try {
            JSONObject json = new JSONObject(getResult2);
            String data = json.getString("data");

            JSONObject jsonData = new JSONObject(data);
            String attributes = jsonData.getString("attributes");
            jsonData = new JSONObject(attributes);
            String accountHolderName = jsonData.getString("account_holder_name");
            String accountNumber = jsonData.getString("account_number");
            jsonData.getString("account_type");
            String availBalance = jsonData.getString("available_balance");
            jsonData.getString("account_status");
            jsonData.getString("created_at");
            jsonData.getString("updated_at");

            pchatTransferFromName = accountHolderName;
            headerTitle.setText(accountNumber+"\n"+"Available Balance : RM"+availBalance);

            availabaleBalance = availBalance;
            // History is requested only after the details succeed, with the same access token.
            new transactionHistoryAsyntask().execute();
        } catch (Exception e) {
            accountDetailsProgress.dismiss();
            failed("");
        }
    }

    /**
     * Final step: requests the account history with the bearer token, sending a limit of 20.
     */
    private class transactionHistoryAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... aurl) {
            RestClientChat loginSession = new RestClientChat(UPayFunction.getMainURL()+"/api/account/his");
            loginSession.AddHeader("Authorization", "Bearer "+BaseActivity.passAccessToken);
            loginSession.AddHeader("Accept","application/json");

            loginSession.AddParam("sk", UPayFunction.getSK("account"));
            loginSession.AddParam("limit", "20");

            try {
                loginSession.Execute(RestClientChat.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getBalanceResult= loginSession.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            // accountDetailsProgress spans two requests. It opens before the details call and
            // closes here after the history call returns, or earlier if the details call fails.
            accountDetailsProgress.dismiss();

            showLOG(getBalanceResult);

            if(getBalanceResult == null || getBalanceResult.length() == 0) {
                nointernetConnection();
                return;
            }

            try {
                JSONObject json = new JSONObject(getBalanceResult);
                String error = json.getString("error");
                if(error.length()==0) {
                    balancesuccess(getBalanceResult);
                }
                else {
                    String errorMessage = "";
                    try {
                        // The error is parsed the same nested way as in the other tasks, but the
                        // dialog always shows the fixed history text whatever the parsed detail
                        // says.
                        JSONObject jsonErr = new JSONObject(error);
                        error = jsonErr.getString("message");
                        try {
                            JSONObject jsonMessage = new JSONObject(error);
                            Iterator<?> keys = jsonMessage.keys();

                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String value = jsonMessage.getString(key);

                                JSONArray jsonValue  = new JSONArray(value);
                                for (int x = 0, l = jsonValue.length(); x < l; x++) {
                                    String message = jsonValue.getString(x);

                                    if(errorMessage.length()==0) {
                                        errorMessage+=message;
                                    }
                                    else {
                                        errorMessage+="\n\n"+message;
                                    }
                                }
                            }
                        } catch (Exception ex) {}
                    } catch (Exception ex){}

                    failed("Failed to get History Transaction");
                }
            }
            catch(Exception e) {
                // A non-JSON body reaches balancesuccess, which fails to parse it and shows the
                // history failure.
                balancesuccess(getBalanceResult);
            }
            super.onPostExecute(unused);
        }
    }

    /**
     * data must be a JSON array, and each element's attributes object supplies one row. Rows are
     * appended after any already in the list, and the adapter is notified once after the loop. A
     * missing key stops parsing at that entry and shows the history failure.
     */
    protected void balancesuccess(String getResult2) {
        try {
            JSONObject json = new JSONObject(getResult2);
            String data = json.getString("data");

            JSONArray jsonData = new JSONArray(data);

            for(int z=0,l=jsonData.length();z<l;z++) {
                String temp = jsonData.getString(z);

                JSONObject tempObj = new JSONObject(temp);
                String tempData = tempObj.getString("attributes");

                JSONObject jsonTempData = new JSONObject(tempData);
                String tempDatetime = jsonTempData.getString("datetime");
                String tempDescription = jsonTempData.getString("description");
                String tempReference = jsonTempData.getString("reference");
                String tempDebit = jsonTempData.getString("debit");
                String tempCredit = jsonTempData.getString("credit");
                String tempStatusId = jsonTempData.getString("status_id");

                // For example, debit "" and credit "10.00" give C with 10.00, while a debit of
                // "5.00" gives D with 5.00 whatever the credit holds.
                String dc;
                String amount;

                // a non-empty debit marks a debit entry, otherwise the credit amount is used
                if(tempDebit.length()>0) {
                    dc = "D";
                    amount = tempDebit;
                }
                else {
                    dc = "C";
                    amount = tempCredit;
                }
                // The arguments are, in order: amount, description, the D or C flag, datetime,
                // reference and status id.
                transactionHistoryObject.add(new TransactionHistoryObject(amount,tempDescription, dc, tempDatetime,tempReference,tempStatusId));
            }
            transactionHistoryAdapter.notifyDataSetChanged();
        }
        catch (Exception e) {
            failed("Failed to get History Transaction");
        }
    }

}
