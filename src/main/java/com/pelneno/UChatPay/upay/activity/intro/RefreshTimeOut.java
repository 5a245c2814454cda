/*
 * Exchanges the stored refresh token for a new access and refresh token pair as soon as the screen
 * opens, then closes itself on success. onCreate builds the header and title and starts
 * refreshTimeoutAsyntask. Its background step posts the token request and leaves the raw reply in
 * getResult, which onPostExecute reads on the UI thread. An empty "error" value sends the reply to
 * success, which writes passAccessToken and passRefreshToken and goes back. A non-empty one is
 * turned into readable text for failedAlert, and a null or empty reply raises the generic error
 * dialog.
 */
package com.pelneno.UChatPay.upay.activity.intro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.old.others.RestClient;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefreshTimeOut extends BaseActivity {

    private LinearLayout mainBackground;
    private View header;
    private FrameLayout headerHeader;
    private ImageView centerTitle;
    private ImageView iconleft;
    private ImageView iconRight;
    private TextView rightTitle;
    private TextView titleName;
    /**
     * Raw server reply, written by doInBackground and read by onPostExecute. The task returns
     * null, so this field, not the result parameter, carries the reply from the background thread
     * to the UI thread.
     */
    private String getResult;
    /**
     * Created in onPreExecute and dismissed first thing in onPostExecute. It is not cancelable, so
     * back or an outside touch can't dismiss it while the request runs.
     */
    private ProgressDialog refreshTimeoutProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refreshtimeout);
        setTopColor(RefreshTimeOut.this);
        // Registers this screen as the active context before the task starts, because
        // onPostExecute passes getActivecontext() to failedAlert.
        setActivecontext(RefreshTimeOut.this);
        headerSetup();
        mainBackground   = (LinearLayout) findViewById(R.id.mainBackground);
        titleName        = (TextView) findViewById(R.id.titleName);
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        // Renders "REFRESH" in red followed by " TIMEOUT" in black; the leading empty font tag
        // adds no visible text.
        titleName.setText(Html.fromHtml(
                "<font color=\"#000000\"></font>" +
                        "<font color=\"#FF0000\">REFRESH</font></font>" +
                        "<font color=\"#000000\"> TIMEOUT</font>"
        ));

        // The request starts from onCreate, so each time the activity is created another refresh
        // is sent.
        new refreshTimeoutAsyntask().execute();

    }

    @Override
    protected void onResume() {
        // Set again before super.onResume, so that after returning from another screen, dialogs
        // built through getActivecontext() attach to this activity.
        setActivecontext(RefreshTimeOut.this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void headerSetup(){
        header      = (FrameLayout) findViewById(R.id.header);
        // View.findViewById returns the view itself when its own id matches, so this is the same
        // FrameLayout as header whenever that view carries R.id.header.
        headerHeader= (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft    = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight   = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle  = (TextView) header.findViewById(R.id.rightTitle);

        // Only the left icon shows, and it acts as back. The right icon and right title stay
        // hidden, and their click handlers do nothing.
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);

        rightTitle.setText("Register");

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

        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public  void hideSoftKeyboard() {
        // A focused view is needed for its window token, so nothing happens when no view has
        // focus.
        if(getCurrentFocus() !=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private boolean checkEmail(String email) {
        String EMAIL_REGIX = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
        Pattern pattern = Pattern.compile(EMAIL_REGIX);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }


    /**
     * Both access_token and refresh_token must be in the reply. If either key is missing,
     * getString throws before any assignment, so neither stored token changes, the screen stays
     * open and the no-connection alert shows.
     */
    protected void success(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String access_token = jsonObject.getString("access_token");
            String refresh_token = jsonObject.getString("refresh_token");
            passAccessToken = access_token;
            passRefreshToken = refresh_token;
            onBackPressed();
        } catch (Exception e) {
            nointernetConnection();
        }

    }


    /**
     * Used when the reply is null or empty, or lacks a usable token pair. The button only
     * dismisses the dialog, so no retry happens and this screen stays where it is.
     */
    protected void nointernetConnection() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }



    private class refreshTimeoutAsyntask extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            refreshTimeoutProgress = new ProgressDialog(RefreshTimeOut.this);
            refreshTimeoutProgress.setTitle("Refreshing");
            refreshTimeoutProgress.setMessage("Please wait..");
            refreshTimeoutProgress.show();
            refreshTimeoutProgress.setCancelable(false);
            refreshTimeoutProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {

            // Posts the signing key, the current refresh token, the client values and a fixed
            // scope. passRefreshToken is read here on the background thread.
            RestClient client = new RestClient(getMainURL()+"/api/auth/refresh");
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("auth"));
            client.AddParam("refresh_token", passRefreshToken);
            client.AddParam("cid", getCID());
            client.AddParam("cp", getCP());
            client.AddParam("scope", "upay-user");

            // A failed request is only logged. Whatever getResponse returns afterwards, including
            // null or empty, decides which branch onPostExecute takes.
            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getResult = client.getResponse();
            return null;
        }

        protected void onPostExecute(String result) {

            refreshTimeoutProgress.dismiss();

            // A null or empty reply means nothing usable came back, so only the generic dialog
            // shows.
            if(getResult != null && getResult.length() != 0) {
                String errormessage = "";
                JSONObject jsonObject= null;

                try {
                    jsonObject = new JSONObject(getResult);
                    // getString throws when the reply isn't JSON or has no "error" key. The outer
                    // catch then hands the reply to success, which shows the generic dialog itself
                    // if the token keys are missing.
                    String error = jsonObject.getString("error");
                    if (error.length() == 0){
                        success(getResult);
                    } else {
                        try {
                            // The error value is read as an object holding "message". If that
                            // fails, errormessage stays empty and failedAlert still runs with the
                            // full reply.
                            String toError = new JSONObject(error).getString("message");
                            try {
                                // When message is itself an object of string arrays, every entry
                                // is joined with a blank line, in the order keys() yields them.
                                // {"email":["taken"],"name":["short","bad"]} gives
                                // "taken\n\nshort\n\nbad". Any parse failure replaces the text
                                // with the raw message.
                                JSONObject jsonObject1 = new JSONObject(toError);
                                for (Iterator iterator = jsonObject1.keys(); iterator.hasNext();) {
                                    String key = (String) iterator.next();
                                    String finalValue = jsonObject1.getString(key);
                                    JSONArray jsonArray = new JSONArray(finalValue);
                                    final int numJsons = jsonArray.length();
                                    for (int i = 0; i < numJsons; i++ ) {
                                        String jsonObject2 = jsonArray.getString(i);
                                        if(errormessage.length() == 0) {
                                            errormessage = errormessage + jsonObject2;
                                        } else {
                                            errormessage = errormessage + "\n\n" + jsonObject2;
                                        }

                                    }
                                }

                            } catch (Exception e) {
                                errormessage = toError;
                            }
                        }catch (Exception e){

                        }
                        BaseActivity.failedAlert(getActivecontext(), errormessage, getResult);

                    }
                } catch (Exception e) {
                    success(getResult);
                }
                super.onPostExecute(result);
            }else {
                nointernetConnection();
            }

        }

    }

}
