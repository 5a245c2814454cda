/*
 * Runs the contact-details step of an individual application, which needs a mobile number and a
 * TAC (verification code) sent to it by SMS. Tapping the request-TAC link copies the mobile number
 * into a field and starts pContactsTACAsyntask. While the screen is in front, an SMS receiver
 * watches for the code message and writes the code into the TAC box. Next copies all four inputs
 * into fields and starts pContactsAsyntask, which posts them to the server. Both tasks store the
 * raw response in a field and then go through the same error-parsing path in onPostExecute.
 */
package com.pelneno.UChatPay.upay.activity.individual;

import android.Manifest;
import android.app.Activity;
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
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalContact extends BaseActivity {

    private LinearLayout mainBackground;
    private EditText nomap, tacNumber, phomeNumber, fNumber;
    private FrameLayout headerHeader;
    private ImageView centerTitle, iconleft, iconRight;
    private TextView titleName, rightTitle, requestTac;
    private View header;
    private Button nextButton;

    /**
     * Fields are used to hand values between threads: the click handlers fill the get* inputs on
     * the UI thread, doInBackground reads them, and the responses are parked in getResult and
     * getTACResult for onPostExecute to read. The tasks return null, so these fields, not the
     * result parameter, carry the responses.
     */
    private String getMphoneNumber, getTacNumber, getHphoneNumber, getFNumber, getResult, getTACResult;

    private ProgressDialog pContactsProgress, pContactsTACProgress;
    private IncomingSms smsReceiver;

    /**
     * Request code sent with the READ_SMS permission request; no callback in this class checks it.
     */
    final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalcontact);
        setTopColor(this);
        setActivecontext(this);
        headerSetup();

        // The permission is only requested when it is missing, and setup goes on without waiting
        // for the answer, so the screen also works when auto-filling the TAC is refused.
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, REQUEST_CODE_ASK_PERMISSIONS);
        }

        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);
        nomap = (EditText) findViewById(R.id.mphoneNumber);
        tacNumber = (EditText) findViewById(R.id.tacNumber);
        phomeNumber = (EditText) findViewById(R.id.hphoneNumber);
        fNumber = (EditText) findViewById(R.id.fNumber);
        requestTac = (TextView) findViewById(R.id.requestTac);
        nextButton = (Button) findViewById(R.id.nextButton);

        titleName.setText(Html.fromHtml("<font color=\"#000000\">2.</font><font color=\"#FF0000\"> CONTACT</font></font><font color=\"#000000\"> DETAILS</font>"));

        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        requestTac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the mobile number is needed to ask for a TAC; the other fields are not read
                // here.
                getMphoneNumber = nomap.getText().toString();
                if(getMphoneNumber.length() == 0) {
                    showToast(PersonalContact.this, "Please enter the mobile number");
                }else{
                    new pContactsTACAsyntask().execute();
                }

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSoftKeyboard();

                getMphoneNumber = nomap.getText().toString();
                getTacNumber = tacNumber.getText().toString();
                getHphoneNumber = phomeNumber.getText().toString();
                getFNumber = fNumber.getText().toString();

                // The TAC is checked before the mobile number, so when both are empty the user
                // sees the TAC message first. Home and fax numbers are optional and may be sent
                // empty.
                if(getTacNumber.length() == 0) {
                    showToast(PersonalContact.this, "The TAC is empty.");
                }else if(getMphoneNumber.length() == 0) {
                    showToast(PersonalContact.this, "Please enter the mobile number");
                }else{
                    new pContactsAsyntask().execute();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        setActivecontext(this);
        super.onResume();
        // A new receiver is registered on every resume and removed in onPause, so SMS auto-fill
        // works only while this screen is visible. The two calls must stay paired, because
        // unregisterReceiver throws if the receiver was never registered.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        this.registerReceiver(smsReceiver = new IncomingSms() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Get the SMS message.
                Bundle bundle = intent.getExtras();
                SmsMessage[] msgs;
                String msg_from;
                if (bundle != null) {
                    //Retrieve the SMS message received.
                    try {
                        // An incoming SMS arrives as an array of PDUs, and each one is decoded
                        // separately. A missing "pdus" extra or a bad PDU throws, and the outer
                        // catch silently drops the whole broadcast.
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        msgs = new SmsMessage[pdus.length];
                        for (int i = 0; i < msgs.length; i++) {
                            msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                            msg_from = msgs[i].getDisplayOriginatingAddress();
                            String msgBody = msgs[i].getDisplayMessageBody();
                            // Fill the TAC field from the matching SMS
                            try{
                                // Only message bodies containing "RM0.00 UPAY" count as TAC
                                // messages; every other SMS is ignored.
                                if(msgBody.contains("RM0.00 UPAY")){
                                    recivedSms(msgBody);
                                }
                            }catch (Exception e){

                            }
                        }
                    } catch(Exception e){

                    }
                }
            }
        }, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(smsReceiver);
    }

    /**
     * Called on the UI thread from the receiver, so it may set the EditText directly. The text
     * comes from getLastCharacter, and any exception is caught so a bad message leaves the TAC box
     * unchanged.
     */
    public void recivedSms(String msgBody) {

        try {
            int messageLength = msgBody.length();
            String tac = getLastCharacter(msgBody);
            tacNumber.setText(String.valueOf(tac));

        } catch (Exception e) {
            String msg = e.getMessage();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous step, PersonalDetails. CLEAR_TOP plus finish() keeps the steps
        // from piling up on the back stack.
        Intent openPage = new Intent(this, PersonalDetails.class);
        openPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(openPage);
        finish();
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
        // The right icon and the "Skip" title are hidden, so their listeners below only run if
        // something makes them visible again.
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Skip");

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
                // Skip would open PersonalAddress, the next step, without sending these contact
                // details.
                Intent in = new Intent(PersonalContact.this, PersonalAddress.class);
                in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in);
                finish();
            }
        });
    }

    @Override
    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to pass, so the call is skipped.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void success (String result){
        try {
            // Reached only when the server response has no error. It moves on to PersonalAddress
            // and closes this step.
            Intent in = new Intent(this, PersonalAddress.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
            finish();
        }catch (Exception ex){

        }
    }

    protected void nointernetConnection (){
        // Shown for an empty or null response and for responses that cannot be read as expected.
        // The dialog cannot be cancelled and only closes with Okay.
        new AlertDialog.Builder(this).setCancelable(false).setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.something_wrong_try_again_later)).
                setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    private class pContactsAsyntask extends AsyncTask<String, String, String> {

        /**
         * Runs on the UI thread before the request. The progress dialog blocks back and outside
         * taps until onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            pContactsProgress = new ProgressDialog(PersonalContact.this);
            pContactsProgress.setTitle("Contact Details");
            pContactsProgress.setMessage("Please wait..");
            pContactsProgress.show();
            pContactsProgress.setCancelable(false);
            pContactsProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        ;

        @Override
        protected String doInBackground(String... urls) {
            // Sends a POST to the contacts endpoint with the stored bearer token. The parameters
            // are sk from getSK("iapplicant"), the mobile number, the TAC, and the home and fax
            // numbers.
            RestClient client = new RestClient(getMainURL() + "/api/iapplicant/cd");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");

            if (getHphoneNumber.length() == 0) {
                getHphoneNumber = "";
            } else {
                getHphoneNumber = getHphoneNumber;
            }

            if (getFNumber.length() == 0) {
                getFNumber = "";
            } else {
                getFNumber = getFNumber;
            }

            client.AddParam("sk", getSK("iapplicant"));
            client.AddParam("cnmn", getMphoneNumber);
            client.AddParam("tac", getTacNumber);
            client.AddParam("chn", getHphoneNumber);
            client.AddParam("cfn", getFNumber);

            try {
                // A failed Execute is only logged. getResponse is still read, and a null or empty
                // value sends onPostExecute to the generic error dialog.
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            pContactsProgress.dismiss();

            if (getResult != null && getResult.length() != 0) {

                try {
                    JSONObject jsonObject = new JSONObject(getResult);
                    // getString throws when "error" is missing, and the outer catch then decides
                    // with isJsonObject. An empty "error" string means success.
                    String error = jsonObject.getString("error");
                    if (error.length() == 0) {
                        success(getResult);
                    } else {
                        String errMessage = "";
                        try {
                            // "error" is expected to hold a JSON object whose "message" is itself
                            // JSON mapping field names to arrays of texts. For example,
                            // {"cnmn":["Invalid"],"tac":["Expired","Wrong"]} gives
                            // "Invalid\n\nExpired\n\nWrong", with the keys taken in the order the
                            // iterator returns them.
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
                                // When "message" is not that object-of-arrays shape, its raw
                                // string is shown as the error instead. If "error" is not JSON at
                                // all, errMessage stays empty.
                                errMessage = message;
                            }
                        } catch (Exception ex) {
                        }
                        failedAlert(getActivecontext(), errMessage, getResult);
                    }
                } catch (Exception e) {
                    // Reached when the response is not JSON or has no "error" key. If isJsonObject
                    // still accepts it, the step counts as successful; otherwise the generic
                    // dialog is shown.
                    if (isJsonObject(getResult)) {
                        success(getResult);
                    } else {
                        nointernetConnection();
                    }
                }

                super.onPostExecute(result);
            } else {
                //no internet connection
                nointernetConnection();
            }
        }
    }

    protected void TACsuccess (String result){
        new AlertDialog.Builder(this).setCancelable(false).setTitle(getResources().getString(R.string.app_name)).setMessage("We have sent a TAC to the mobile number.").
                setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    protected void TACfailed (String result){

        // An empty error text is replaced with the SMS-system message so the dialog never appears
        // blank.
        if(result.length() == 0 || result.equalsIgnoreCase("")) {
            result = "Something wrong with SMS system, please report this to the support team.";
        }

        new AlertDialog.Builder(this).setCancelable(false).setTitle(getResources().getString(R.string.app_name)).setMessage(result).setPositiveButton("BACK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();

    }

    private class pContactsTACAsyntask extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            pContactsTACProgress = new ProgressDialog(PersonalContact.this);
            pContactsTACProgress.setTitle("TAC Request");
            pContactsTACProgress.setMessage("Please wait..");
            pContactsTACProgress.show();
            pContactsTACProgress.setCancelable(false);
            pContactsTACProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        ;

        @Override
        protected String doInBackground(String... urls) {
            // Asks the server to send a TAC by SMS to the mobile number given as "pn", with sk
            // from getSK("reqtac"). The SMS receiver registered in onResume is what later fills
            // the TAC box.
            RestClient client = new RestClient(getMainURL() + "/api/reqtac/tacg");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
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
            pContactsTACProgress.dismiss();

            // The response is handled the same way as in pContactsAsyntask, except that success
            // only shows a confirmation and errors go to TACfailed instead of failedAlert.
            if (getTACResult != null && getTACResult.length() != 0) {

                try {
                    JSONObject jsonObject = new JSONObject(getTACResult);
                    String error = jsonObject.getString("error");
                    if (error.length() == 0) {
                        TACsuccess(getTACResult);
                    } else {
                        String errMessage = "";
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

                        TACfailed(errMessage);
                    }
                } catch (Exception e) {
                    if (isJsonObject(getTACResult)) {
                        TACsuccess(getTACResult);
                    } else {
                        nointernetConnection();
                    }
                }

                super.onPostExecute(result);
            } else {
                //no internet connection
                nointernetConnection();
            }
        }
    }

}
