/*
 * Shows the final declaration step of an individual application and submits it after the user
 * confirms. Next opens a confirmation dialog. Proceed runs pDisclaimerAsyntask, which posts only
 * the session key to the disclaimer endpoint. On success, the checkLogin value is set and
 * MainActivity opens. Server errors are parsed into a message and passed to failedAlert, and an
 * empty or unreadable response shows a generic error dialog.
 */
package com.pelneno.UChatPay.upay.activity.individual;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.login.MainActivity;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalDisclaimer extends BaseActivity {

    private LinearLayout mainBackground;
    private FrameLayout headerHeader;
    private ImageView centerTitle, iconleft, iconRight;
    private TextView titleName, rightTitle;
    private View header;
    private Button nextButton;

    /**
     * Holds the raw server response set in doInBackground; the task returns null, so onPostExecute
     * reads this field.
     */
    private String getResult;

    private ProgressDialog pDisclaimerProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personaldisclaimer);
        setTopColor(this);
        setActivecontext(this);
        headerSetup();

        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);
        nextButton = (Button) findViewById(R.id.nextButton);

        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\"></font></font><font color=\"#000000\">DECLARATION</font>"));

        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSoftKeyboard();
                // Submission never starts straight from the button; it only starts from the
                // confirmation dialog's Proceed.
                alertConfirm("Submission of Application");
            }
        });
    }

    @Override
    protected void onResume() {
        setActivecontext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back returns to PersonalAttachment, the previous step, and CLEAR_TOP with finish() keeps
        // the steps from stacking.
        Intent openPage = new Intent(this, PersonalAttachment.class);
        openPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(openPage);
        finish();
    }

    protected void alertConfirm (String result){
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle("Create Application")
                .setMessage(result)
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Every Proceed tap starts a new task. The non-cancellable progress dialog
                        // shown in onPreExecute blocks further taps until the response arrives.
                        new pDisclaimerAsyntask().execute();
                    }
                })
                .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    // Side Header
    private void headerSetup() {
        header = findViewById(R.id.header);
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);

        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        // Both the right icon and the "Details" title are hidden, and their listeners do nothing.
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Details");

        iconleft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        iconRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        rightTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void success (String result){
        try {
            // Sets the inherited checkLogin value to "3" before opening MainActivity, so that
            // value is already in place when the next screen starts.
            checkLogin = "3";
            Intent in = new Intent(this, MainActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            finish();
        }catch (Exception ex){

        }
    }

    protected void nointernetConnection (){
        new AlertDialog.Builder(this).setCancelable(false).setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.something_wrong_try_again_later)).
                setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    private class pDisclaimerAsyntask extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            pDisclaimerProgress = new ProgressDialog(PersonalDisclaimer.this);
            pDisclaimerProgress.setTitle("Declaration");
            pDisclaimerProgress.setMessage("Please wait..");
            pDisclaimerProgress.show();
            pDisclaimerProgress.setCancelable(false);
            pDisclaimerProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        ;

        @Override
        protected String doInBackground(String... urls) {
            // The request carries only the bearer token and sk from getSK("iapplicant"); no form
            // data comes from this screen.
            RestClient client = new RestClient(getMainURL() + "/api/iapplicant/disclaimer");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("iapplicant"));

            try {
                // A failure here is only logged; the response is still read, and a null or empty
                // one leads to the generic dialog.
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pDisclaimerProgress.dismiss();

            if (getResult != null && getResult.length() != 0) {

                try {
                    JSONObject jsonObject = new JSONObject(getResult);
                    // optString returns "" when "error" is missing, so unlike the contact screen a
                    // JSON reply without that key counts as success.
                    String error = jsonObject.optString("error");
                    if (error.length() == 0) {
                        success(getResult);
                    } else {
                        String errMessage = "";
                        // The nested parse expects "error" to be JSON with a "message" mapping
                        // keys to arrays of texts, joined with blank lines. For example,
                        // {"sk":["Expired"]} gives "Expired". If "message" has another shape, it
                        // is shown as is, and if "error" is not JSON the text stays empty.
                        try {
                            JSONObject validationObject = new JSONObject(error);
                            String message = validationObject.getString("message");

                            try {
                                JSONObject msgJson = new JSONObject(message);
                                Iterator<String> temp = msgJson.keys();
                                while (temp.hasNext()) {
                                    String key = temp.next();
                                    String obj = msgJson.getString(key);

                                    JSONArray messageJson = new JSONArray(obj);
                                    int messageLength = messageJson.length();
                                    for (int i = 0; i < messageLength; i++) {
                                        String msg = messageJson.getString(i);

                                        if (errMessage.length() == 0) {
                                            errMessage += msg;
                                        } else {
                                            errMessage += "\n\n" + msg;
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                errMessage = message;
                            }
                        } catch (Exception ex) {
                        }
                        failedAlert(getActivecontext(), errMessage, getResult);
                    }
                } catch (Exception e) {
                    // Only a reply that is not JSON ends up here, and it always gets the generic
                    // error dialog, with no isJsonObject fallback.
                    nointernetConnection();
                }

                super.onPostExecute(result);
            } else {
                //no internet connection
                nointernetConnection();
            }
        }
    }

}
