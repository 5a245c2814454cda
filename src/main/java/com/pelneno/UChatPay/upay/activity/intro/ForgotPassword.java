/*
 * Handles a password-reset request: the Next button reads the typed email, checks its shape with a
 * regular expression and asks for confirmation, and Proceed starts a background task that posts
 * the email to the server's reset endpoint. The task passes data through shared fields rather than
 * through its own parameters and result. getEmail must be set by the click before the task runs,
 * and getResult is written on the background thread and then read in onPostExecute. onPostExecute
 * inspects the response's "error" field and routes to success, failedAlert or the generic error
 * dialog.
 */
package com.pelneno.UChatPay.upay.activity.intro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.old.others.RestClient;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPassword extends BaseActivity {

    private View header;
    private ImageView centerTitle, iconleft, iconRight;
    private TextView rightTitle;
    private FrameLayout headerHeader;

    private LinearLayout mainBackground;
    private TextView titleName;
    private EditText email;
    private Button nextButton;
    private ProgressDialog resetProgress;
    /**
     * getEmail is filled on the UI thread by the Next click and read by doInBackground; getResult
     * carries the server response from doInBackground to onPostExecute.
     */
    private String getEmail, getResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgotpasswordnew);
        setTopColor(ForgotPassword.this);
        // Paired with getActivecontext in onPostExecute, which passes this activity to
        // failedAlert; onResume sets it again.
        setActivecontext(ForgotPassword.this);
        headerSetup();

        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);
        email = (EditText) findViewById(R.id.email);
        nextButton = (Button) findViewById(R.id.nextButton);

        // Tapping anywhere on the background dismisses the keyboard.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        // Only "RESET" is coloured red; the rest of the title is black.
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">RESET</font></font><font color=\"#000000\"> PASSWORD</font>"));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // The text is captured at click time, so edits after confirmation do not change
                // what is sent.
                getEmail = email.getText().toString();
                // An invalid address only shows a toast; no dialog or request follows.
                if (!checkEmail(getEmail)) {
                    showToast(ForgotPassword.this, "Please enter a valid Email Address");
                } else {
                    alertConfirm("Are you sure?");
                }
            }
        });
    }


    /**
     * The dialog cannot be cancelled by Back or an outside touch, so only Proceed or Back closes
     * it; each Proceed starts a new task, and Back just closes the dialog.
     */
    protected void alertConfirm(String msg) {
        AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(ForgotPassword.this);
        confirmationDialog.setCancelable(false);
        confirmationDialog.setTitle("Reset Password");
        confirmationDialog.setMessage(msg);
        confirmationDialog.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new resetAsyntask().execute();
            }
        });
        confirmationDialog.setNegativeButton("Back", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        confirmationDialog.show();
    }



    @Override
    protected void onResume() {
        // Re-registering before super.onResume restores this activity as the active context after
        // returning from another screen.
        setActivecontext(ForgotPassword.this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only the left icon is shown and acts as back; the right icon and right title are hidden and
     * their listeners do nothing.
     */
    private void headerSetup(){
        header = findViewById(R.id.header);
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView)header.findViewById(R.id.rightTitle);

        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Register");
        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public void hideSoftKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    private boolean checkEmail(String email) {
        if (email.matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9-]+(\\.+[a-zA-Z0-9-]+)+")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Any missing "data" or "message" key, or invalid JSON, shows the generic error dialog
     * instead.
     */
    protected void success(String str) {
        // The "data" value is parsed again as an object, so it may arrive either as a nested
        // object or as a JSON-encoded string; its "message" becomes the dialog text.
        try{
            String message = "";
            String RES = "";
            RES = new JSONObject(str).getString("data");
            message = new JSONObject(RES).getString("message");

            AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(ForgotPassword.this);
            confirmationDialog.setCancelable(false);
            confirmationDialog.setTitle("Reset Password");
            confirmationDialog.setMessage(message);
            confirmationDialog.setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            confirmationDialog.show();

        }catch (Exception e){
            nointernetConnection();
        }
    }

    /**
     * Shared fallback for an empty response and for any parse failure in success.
     */
    protected void nointernetConnection() {
        AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(ForgotPassword.this);
        confirmationDialog.setCancelable(false);
        confirmationDialog.setTitle(getResources().getString(R.string.app_name));
        confirmationDialog.setMessage(getResources().getString(R.string.something_wrong_try_again_later));
        confirmationDialog.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        confirmationDialog.show();
    }

    /**
     * Runs one reset request; the progress dialog is created before the request and dismissed when
     * the result arrives.
     */
    private class resetAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            resetProgress = new ProgressDialog(ForgotPassword.this);
            resetProgress.setTitle("Reset Password");
            resetProgress.setMessage("Please wait..");
            resetProgress.show();
            resetProgress.setCancelable(false);
            // Applied after show, before the request starts, so the user cannot dismiss the wait
            // dialog while the request runs.
            resetProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... arg0) {
            // Posts the "sk" key for "users" and the email as "ue" to the "/api/users/fp" path on
            // the main URL.
            RestClient client = new RestClient(BaseActivity.getMainURL() + "/api/users/fp");
            client.AddParam("sk", BaseActivity.getSK("users"));
            client.AddParam("ue", getEmail);
            try {
                // A request exception is only logged; whatever getResponse then holds is stored,
                // and a null or empty value is handled in onPostExecute.
                client.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getResult = client.getResponse();
            // The result travels through the getResult field, so onPostExecute ignores its str
            // argument.
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            String splitErrorMessage = "";
            resetProgress.dismiss();

            // A null or empty response is treated as a connection failure.
            if (getResult == null || getResult.length() == 0) {
                nointernetConnection();
            } else {
                try {
                    // A missing "error" key throws into the outer catch, which also calls success,
                    // so both an empty error and an absent one count as success.
                    String getError = new JSONObject(getResult).getString("error");
                    if (getError.length() == 0) {
                        success(getResult);

                    } else {
                        try {
                            // The error is expected to be a JSON object whose "message" holds the
                            // text or a nested object.
                            getError = new JSONObject(getError).getString("message");
                            // The message may be a map of field names to arrays of error texts
                            try{

                                // For example, {"email":["Not found"],"sk":["Invalid"]} becomes
                                // "Not found\n\nInvalid", in the order the keys iterate; a
                                // plain-text message fails to parse here and is shown as it is.
                                JSONObject jsonObject=new JSONObject(getError);
                                Iterator<String> keys = jsonObject.keys();
                                while(keys.hasNext())
                                {
                                    final String key = keys.next();
                                    final String s = jsonObject.getString(key);
                                    JSONArray jsonArrayraw = new JSONArray(s);
                                    final int len2 = jsonArrayraw.length();
                                    for (int i = 0; i < len2; i++) {
                                        final String text = jsonArrayraw.getString(i);
                                        if (splitErrorMessage.length() == 0) {
                                            splitErrorMessage = splitErrorMessage + text;
                                        } else {
                                            splitErrorMessage = splitErrorMessage + "\n\n" + text;
                                        }
                                    }
                                }

                            }catch (Exception e){
                                splitErrorMessage = getError;
                            }

                        } catch (Exception e) {
                            // No readable message; the alert is shown with an empty text
                        }
                        // Receives the active context, the joined message and the raw response.
                        failedAlert(getActivecontext(), splitErrorMessage, getResult);
                    }
                } catch (Exception e) {
                    success(getResult);
                }
                super.onPostExecute(str);
            }
        }
    }

}
