/*
 * Lets a user ask for the account activation email to be sent again. The Next button checks the
 * typed address with checkEmail and, after an "Are you sure?" dialog, starts resendAsyntask. That
 * task posts the address in the background and keeps the raw reply in getResult. onPostExecute
 * reads that field on the UI thread: an empty "error" hands the reply to success, which shows the
 * server's message and leaves on BACK. A non-empty one becomes text for failedAlert, and a null or
 * empty reply gets the generic error dialog.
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
import android.widget.Button;
import android.widget.EditText;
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

public class ResendEmail extends BaseActivity {

    private LinearLayout mainBackground;
    private View header;
    private FrameLayout headerHeader;
    private ImageView centerTitle;
    private ImageView iconleft;
    private ImageView iconRight;
    private TextView rightTitle;
    private TextView titleName;
    private EditText email;
    private Button nextButton;

    /**
     * Captured on the UI thread when Next is tapped, then read by doInBackground after the confirm
     * dialog. The address sent is therefore the one typed at that tap, even if the field is edited
     * while the dialog is open.
     */
    private String getEmail;
    /**
     * Shown in onPreExecute and dismissed first in onPostExecute. It is not cancelable, so the
     * request can't be left half-way by back or an outside touch.
     */
    private ProgressDialog resendProgress;
    /**
     * Raw reply shared across threads. doInBackground returns null, so onPostExecute reads the
     * reply from here rather than from its parameter.
     */
    private String getResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resendemail);
        setTopColor(ResendEmail.this);
        setActivecontext(ResendEmail.this);
        headerSetup();
        mainBackground   = (LinearLayout) findViewById(R.id.mainBackground);
        titleName        = (TextView) findViewById(R.id.titleName);
        email            = (EditText) findViewById(R.id.email);
        nextButton       = (Button) findViewById(R.id.nextButton);

        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        titleName.setText(Html.fromHtml(
                "<font color=\"#000000\"></font>" +
                        "<font color=\"#FF0000\">RESEND</font></font>" +
                        "<font color=\"#000000\"> ACTIVATION</font>"
        ));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // The text is taken as typed, without trimming, and matches() needs the whole
                // string to fit, so a trailing space fails the check.
                getEmail = email.getText().toString();

                if(!checkEmail(getEmail)){
                    showToast(ResendEmail.this, "Please enter a valid Email Address");

                }else {
                    alertConfirm("Are you sure?");
                }

            }
        });

    }

    protected void alertConfirm(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Resend Activation")
                .setMessage(message)
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Each Proceed starts a fresh task. While it runs, its non-cancelable
                        // progress dialog covers the screen.
                        new resendAsyntask().execute();

                    }
                }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();

    }    

    @Override
    protected void onResume() {
        setActivecontext(ResendEmail.this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The BACK button in success's dialog and the header's left icon both close the screen
        // through here.
        super.onBackPressed();
    }

    private void headerSetup(){
        header      = (FrameLayout) findViewById(R.id.header);
        // View.findViewById returns the view itself when its own id matches, so this is header
        // again whenever that view has R.id.header.
        headerHeader= (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft    = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight   = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle  = (TextView) header.findViewById(R.id.rightTitle);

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
        if(getCurrentFocus() !=null) {
            // Without a focused view there is no window token to pass, so the keyboard is left as
            // is.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private boolean checkEmail(String email) {
        String EMAIL_REGIX = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.+[a-zA-Z0-9-]+)*\\.+[a-zA-Z]+";
        Pattern pattern = Pattern.compile(EMAIL_REGIX);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * The reply must hold "data" as a JSON object with a "message" inside. If either is missing,
     * the generic error dialog is shown instead.
     */
    protected void success(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String data = jsonObject.getString("data");
            String message = new JSONObject(data).getString("message");
            // Not cancelable, and its only button calls onBackPressed, so after a successful
            // resend the screen closes once the message is acknowledged.
            AlertDialog dialog = new AlertDialog.Builder(ResendEmail.this)
                    .setCancelable(false)
                    .setTitle("Resend Activation")
                    .setMessage(message)
                    .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onBackPressed();
                        }
                    }).show();

        } catch (Exception e) {
            nointernetConnection();
        }

    }


    /**
     * Its only button just closes the dialog, so the typed address stays in the field and Next can
     * be tapped again.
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


    private class resendAsyntask extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            resendProgress = new ProgressDialog(ResendEmail.this);
            resendProgress.setTitle("Resend Activation");
            resendProgress.setMessage("Please wait..");
            resendProgress.show();
            resendProgress.setCancelable(false);
            resendProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {

            // Posts the signing key, the address under "ue" and the fixed "uci" value "2".
            RestClient client = new RestClient(getMainURL()+"/api/auth/ract");
            client.AddParam("sk", getSK("auth"));
            client.AddParam("ue", getEmail);
            client.AddParam("uci", "2");

            // A failure is only logged. The branch taken later depends solely on what getResponse
            // returns, which may be null or empty.
            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getResult = client.getResponse();
            return null;
        }

        protected void onPostExecute(String result) {

            resendProgress.dismiss();

            // A null or empty reply skips all parsing and shows the generic dialog.
            if(getResult != null && getResult.length() != 0) {
                String errormessage = "";
                JSONObject jsonObject= null;

                try {
                    jsonObject = new JSONObject(getResult);
                    // getString throws if the reply isn't JSON or lacks "error". The outer catch
                    // then sends the reply to success, whose own catch shows the generic dialog
                    // when "data" or "message" is missing.
                    String error = jsonObject.getString("error");
                    if (error.length() == 0){
                        success(getResult);
                    } else {
                        try {
                            // A non-empty error must be an object with "message". If it isn't,
                            // errormessage stays empty and failedAlert still gets the full reply.
                            String toError = new JSONObject(error).getString("message");
                            try {
                                // When message is an object whose values are string arrays, every
                                // entry is joined by a blank line.
                                // {"ue":["unknown"],"uci":["bad"]} yields "unknown\n\nbad". Any
                                // parse failure here replaces the text with the raw message
                                // string.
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
