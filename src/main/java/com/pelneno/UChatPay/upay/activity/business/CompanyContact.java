/*
 * Runs the second company-registration step: it collects a mobile number, a TAC sent to that
 * number, and two optional numbers, then posts them to the server. Tapping requestTac saves the
 * mobile number into a field and starts cContactsTACAsyntask, which posts it to the TAC endpoint.
 * While the screen is resumed, an SMS receiver watches for a matching text and fills the TAC box
 * itself. Tapping Next saves all four inputs into fields and starts cContactsAsyntask, which reads
 * those fields in the background and parses the JSON reply on the main thread. An empty error
 * moves on to CompanyAddress; server errors are flattened into one alert message.
 */
package com.pelneno.UChatPay.upay.activity.business;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.chat.broadcastReceiver.IncomingSms;
import com.pelneno.UChatPay.upay.old.others.RestClient;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyContact extends BaseActivity {
    /**
     * Raw response bodies, written by each task's doInBackground and read by its onPostExecute;
     * AsyncTask makes the background write visible to the post step on the main thread.
     */
    private String getResult, getTACResult;
    private LinearLayout mainBackground;
    private TextView titleName;
    private EditText mphoneNumber, tacNumber, ophoneNumber, fNumber;
    private Button nextButton;
    /**
     * Snapshots of the inputs, taken on the main thread by the click handlers before a task
     * starts; the tasks read these fields rather than the EditTexts, so edits made during a
     * request don't change what is sent.
     */
    private String getMphoneNumber, getTacNumber, getOphoneNumber, getFNumber;
    private TextView requestTac;
    private ProgressDialog cContactsProgress, cContactsTACProgress;
    private FrameLayout headerHeader;
    private ImageView centerTitle, iconleft, iconRight;
    private TextView rightTitle;
    private View header;
    /**
     * Recreated and registered in each onResume and unregistered in onPause, so texts are only
     * handled while this screen is in front.
     */
    private IncomingSms smsReceiver;
    /**
     * Request code passed with the READ_SMS permission request in onCreate.
     */
    final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.companycontact);
        setTopColor(CompanyContact.this);
        setActivecontext(CompanyContact.this);
        headerSetup();
        // requestPermissions is asynchronous, so the view setup below runs before the user
        // answers.
        int hasReciveSMSPermission = ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_SMS);
        if (hasReciveSMSPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(CompanyContact.this, new String[]{Manifest.permission.READ_SMS},
                    REQUEST_CODE_ASK_PERMISSIONS);
        }
        mainBackground = findViewById(R.id.mainBackground);
        titleName = findViewById(R.id.titleName);
        mphoneNumber = findViewById(R.id.mphoneNumber);
        tacNumber = findViewById(R.id.tacNumber);
        ophoneNumber = findViewById(R.id.ophoneNumber);
        fNumber = findViewById(R.id.fNumber);
        nextButton = findViewById(R.id.nextButton);
        requestTac = findViewById(R.id.requestTac);
        titleName.setText(Html.fromHtml("<font color=\"#000000\">2.</font>" +
                "<font color=\"#FF0000\"> COMPANY</font></font><font color=\"#000000\""
                + "> CONTACT</font>"));
        // Tapping the background outside the inputs dismisses the keyboard.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
            }
        });
        //Request the TAC
        requestTac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The TAC task reads getMphoneNumber, not the EditText, so this field must be set
                // before execute().
                getMphoneNumber = mphoneNumber.getText().toString();
                if (getMphoneNumber.length() == 0) {
                    BaseActivity.showToast(CompanyContact.this, "Please enter the mobile number");
                } else {
                    new cContactsTACAsyntask().execute();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                getMphoneNumber = mphoneNumber.getText().toString();
                getTacNumber = tacNumber.getText().toString();
                getOphoneNumber = ophoneNumber.getText().toString();
                getFNumber = fNumber.getText().toString();
                // The TAC is checked before the mobile number, so with both empty only the TAC
                // toast appears; the other phone and fNumber are optional and may be empty.
                if (getTacNumber.length() == 0) {
                    BaseActivity.showToast(CompanyContact.this, "The TAC is empty.");
                } else if (getMphoneNumber.length() == 0) {
                    BaseActivity.showToast(CompanyContact.this, "Please enter the mobile number");
                } else {
                    new cContactsAsyntask().execute();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        setActivecontext(CompanyContact.this);
        super.onResume();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Anonymous subclass overriding onReceive, so this screen's registration uses only the
        // handling written here.
        smsReceiver = new IncomingSms() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    try {
                        // Each PDU is decoded and tested on its own, so for a text split over
                        // several PDUs the marker and the code must land in the same part; a
                        // missing pdus extra throws inside the outer try and the broadcast is
                        // ignored.
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        for (int i = 0; i < pdus.length; i++) {
                            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
                            sms.getDisplayOriginatingAddress();
                            String message = sms.getDisplayMessageBody();
                            try {
                                // Only texts containing this exact substring are treated as TAC
                                // messages; any other SMS is left alone.
                                if (message.contains("RM0.00 UPAY")) {
                                    recivedSms(message);
                                }
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
        // Registered without a handler, so onReceive runs on the main thread and recivedSms can
        // update the EditText directly.
        registerReceiver(smsReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume; each resume creates a new receiver object, so
        // without this call earlier ones would stay registered.
        unregisterReceiver(smsReceiver);
    }

    public void recivedSms(String sms) {
        try {
            sms.length();
            // Whatever getLastCharacter returns for the message body replaces the TAC field's
            // text; any exception leaves the field unchanged.
            String lastCharacter = getLastCharacter(sms);
            tacNumber.setText(String.valueOf(lastCharacter));
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns explicitly to the previous step, CompanyDetails; FLAG_ACTIVITY_CLEAR_TOP
        // removes activities above an existing CompanyDetails in the task, and finish() drops this
        // screen as well.
        Intent intent = new Intent(CompanyContact.this, CompanyDetails.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void headerSetup() {
        header = findViewById(R.id.header);
        // A view's findViewById matches the view itself first, so this lookup of the same id
        // yields header itself, seen as a FrameLayout.
        headerHeader = header.findViewById(R.id.header);
        centerTitle = header.findViewById(R.id.centerTitle);
        iconleft = header.findViewById(R.id.leftIcon);
        iconRight = header.findViewById(R.id.rightIcon);
        rightTitle = header.findViewById(R.id.rightTitle);
        // Only the left back icon is shown; the right icon and the right title start hidden.
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Skip");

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
        // While rightTitle stays GONE, as set above, this listener cannot fire; making the title
        // visible would let the user skip to CompanyAddress without submitting.
        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CompanyContact.this, CompanyAddress.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public void hideSoftKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The Result body is not inspected; reaching here means the server accepted the details, and
     * the flow advances to CompanyAddress the same way the Skip title would.
     */
    protected void success(String Result) {
        try {
            Intent intent = new Intent(CompanyContact.this, CompanyAddress.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * The Okay button only closes the dialog; the user stays on the form with the inputs intact
     * and can retry.
     */
    protected void nointernetConnection() {
        new AlertDialog.Builder(CompanyContact.this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }

    /**
     * Result is not shown; the dialog only confirms the request, and the code itself arrives by
     * SMS or is typed in.
     */
    protected void TACsuccess(String Result) {
        new AlertDialog.Builder(CompanyContact.this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("We have sent a TAC to the mobile number.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }

    protected void TACfailed(String Result) {
        String showResult = Result;
        // An empty message, such as when the server's error could not be parsed into one, is
        // replaced with fixed text so the dialog is never blank.
        if ((showResult.length() == 0) || (showResult.equalsIgnoreCase(""))) {
            showResult = "Something wrong with SMS system, please report this to the support team.";
        }
        new AlertDialog.Builder(CompanyContact.this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(showResult)
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }

    //Submitting Company Contact info
    private class cContactsAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // A new dialog is created for each run; it is made non-cancelable so it stays up until
            // onPostExecute dismisses it.
            cContactsProgress = new ProgressDialog(CompanyContact.this);
            cContactsProgress.setTitle("Company Contact");
            cContactsProgress.setMessage("Please wait..");
            cContactsProgress.show();
            cContactsProgress.setCancelable(false);
            cContactsProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // The bearer token and JSON Accept header are attached before the parameters; the
            // service key comes from getSK("capplicant").
            RestClient client = new RestClient(getMainURL() + "/api/capplicant/ccd");
            client.AddHeader("Authorization", "Bearer " + passAccessToken);
            client.AddHeader("Accept", "application/json");
            if (getOphoneNumber.length() == 0) {
                getOphoneNumber = "";
            } else {
                getOphoneNumber = getOphoneNumber;
            }
            if (getFNumber.length() == 0) {
                getFNumber = "";
            } else {
                getFNumber = getFNumber;
            }
            // Each captured value goes under its own key: mobile as ccnmn, TAC as tac, the other
            // phone as ccnon and fNumber as ccnfn; blank optional numbers are sent as empty
            // strings.
            client.AddParam("sk", getSK("capplicant"));
            client.AddParam("ccnmn", getMphoneNumber);
            client.AddParam("tac", getTacNumber);
            client.AddParam("ccnon", getOphoneNumber);
            client.AddParam("ccnfn", getFNumber);
            // If Execute throws, the trace is printed and the response is still read; a null or
            // empty result then sends onPostExecute to the generic error dialog.
            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getResult = client.getResponse();
            // The body travels through getResult rather than the return value, so onPostExecute
            // ignores its result parameter.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first so every branch below, including the error dialogs, appears without
            // the spinner.
            cContactsProgress.dismiss();
            if ((getResult == null) || (getResult.length() == 0)) {
                nointernetConnection();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(getResult);
                    // getString throws when the error key is missing, jumping to the outer catch,
                    // where any body isJsonObject accepts counts as success; so a JSON reply with
                    // no error field still advances.
                    String error = jsonObject.getString("error");
                    // An empty error string is the success signal.
                    if (error.length() == 0) {
                        success(getResult);
                    } else {
                        String msg = "";
                        String message = null;
                        try {
                            // error is expected to hold an object with a message; if it is plain
                            // text or has no message, message stays null and msg stays empty, so
                            // failedAlert gets an empty string.
                            JSONObject newObject = new JSONObject(error);
                            message = newObject.getString("message");
                        } catch (Exception e) {
                        }
                        if (message != null) {
                            try {
                                // When message is a map of field to error arrays, every entry is
                                // joined with a blank line between; for example
                                // {"ccnmn":["Required"],"tac":["Invalid","Expired"]} gives
                                // Required, blank line, Invalid, blank line, Expired, with keys in
                                // the order keys() yields them.
                                JSONObject errmsg = new JSONObject(message);
                                Iterator<String> keys = errmsg.keys();
                                while (keys.hasNext()) {
                                    String KEY = keys.next();
                                    String arrVal = errmsg.getString(KEY);
                                    // If this value is not a JSON array, the catch below replaces
                                    // any lines already gathered with the raw message text.
                                    JSONArray ary = new JSONArray(arrVal);
                                    int errorSize = ary.length();

                                    for (int j = 0; j < errorSize; j++) {
                                        String newMsg = ary.getString(j);
                                        if (msg.length() == 0) { // cause first error - no new line
                                            msg = msg + newMsg;
                                        } else { // cause next error need to newline and one extra for blank line
                                            msg = msg + "\n\n" + newMsg;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // message is plain text, not a field-to-errors map
                                msg = message;
                            }
                        }
                        // failedAlert receives the joined text, possibly empty, together with the
                        // raw body.
                        failedAlert(getActivecontext(), msg, getResult);
                    }
                } catch (Exception ex) {
                    // Reached on malformed replies as well as a missing error key; only a body
                    // that isJsonObject rejects shows the generic error.
                    if (isJsonObject(getResult)) {
                        success(getResult);
                    } else {
                        nointernetConnection();
                    }
                }
                // Runs only for non-empty replies; AsyncTask's own onPostExecute does nothing.
                super.onPostExecute(result);
            }
        }
    }

    //Requesting TAC Number
    private class cContactsTACAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            cContactsTACProgress = new ProgressDialog(CompanyContact.this);
            cContactsTACProgress.setTitle("TAC Request");
            cContactsTACProgress.setMessage("Please wait..");
            cContactsTACProgress.show();
            cContactsTACProgress.setCancelable(false);
            cContactsTACProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Same request shape as the submit task, but it sends only the captured mobile number
            // under pn, with a key from getSK("reqtac").
            RestClient client = new RestClient(getMainURL() + "/api/reqtac/tacg");
            client.AddHeader("Authorization", "Bearer " + passAccessToken);
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("reqtac"));
            client.AddParam("pn", getMphoneNumber);
            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getTACResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before any dialog is shown, whichever branch runs.
            cContactsTACProgress.dismiss();
            if ((getTACResult == null) || (getTACResult.length() == 0)) {
                nointernetConnection();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(getTACResult);
                    String error = jsonObject.getString("error");
                    // An empty error means the server accepted the TAC request.
                    if (error.length() == 0) {
                        TACsuccess(getTACResult);
                    } else {
                        // The error text is flattened exactly as in cContactsAsyntask; only the
                        // final call differs.
                        String msg = "";
                        String message = null;
                        try {
                            JSONObject newObject = new JSONObject(error);
                            message = newObject.getString("message");
                        } catch (Exception e) {
                        }
                        if (message != null) {
                            try {
                                JSONObject errmsg = new JSONObject(message);
                                Iterator<String> keys = errmsg.keys();
                                while (keys.hasNext()) {
                                    String KEY = keys.next();
                                    String arrVal = errmsg.getString(KEY);
                                    JSONArray ary = new JSONArray(arrVal);
                                    int errorSize = ary.length();
                                    for (int j = 0; j < errorSize; j++) {
                                        String newMsg = ary.getString(j);
                                        if (msg.length() == 0) { // cause first error - no new line
                                            msg = msg + newMsg;
                                        } else { // cause next error need to newline and one extra for blank line
                                            msg = msg + "\n\n" + newMsg;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // message is plain text, not a field-to-errors map
                                msg = message;
                            }
                        }
                        // TACfailed substitutes its default text when msg is empty, for example
                        // when error was a plain string rather than an object.
                        TACfailed(msg);
                    }
                } catch (Exception ex) {
                    // As in the submit task, JSON without an error key counts as success and shows
                    // the sent-TAC dialog.
                    if (isJsonObject(getTACResult)) {
                        TACsuccess(getTACResult);
                    } else {
                        nointernetConnection();
                    }
                }
                super.onPostExecute(result);
            }
        }
    }
}
