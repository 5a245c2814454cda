/*
 * Collects an email and an optional referral code once the user has ticked the terms checkbox,
 * then asks a SOAP service for an order ID for the current bill. Pressing next validates the
 * input, stores bilEmail and shows a non-cancelable notice. Its only button starts an AsyncTask
 * that builds the request from the inherited bill fields and this screen's inputs, retrying up to
 * three times. On the UI thread, onPostExecute either stores the first comma-separated field of
 * the reply in bilOrderID and opens BilOrderID, or shows a failure dialog and leaves the user here
 * to try again.
 */
package com.pelneno.UChatPay.upay.old.payment.billpayment.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

import java.util.ArrayList;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BilTermCondition extends BaseActivity {

    private Button nextButton;
    private CheckBox checkTerm;
    private ImageView centerTitle, iconleft, iconRight;
    private LinearLayout mainBackground;
    private EditText email,referralCode;
    private TextView titleName, termcondition, clickTerm, rightTitle;

    /**
     * getEmail and getReferralCode are read on the background thread, so they must be set before
     * the task starts. getResult holds the last non-null reply and is not cleared between runs.
     */
    private String getEmail, getReferralCode, getResult;
    private FrameLayout headerHeader;
    private View header;
    /**
     * Mirrors the checkbox state; it is updated only by the checkbox click listener and starts
     * false.
     */
    boolean termBoolean = false;
    /**
     * Written by the background task and read in onPostExecute to choose success or failure.
     */
    boolean bSuccess = true;
    private ProgressDialog bilTermConditionProgress;

    // ===========================
    // Oncreate
    // ===========================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biltermcondition);
        setTopColor(this);
        setActivecontext(this);
        headerSetup();

        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);
        termcondition = (TextView) findViewById(R.id.termcondition);
        clickTerm = (TextView) findViewById(R.id.clickTerm);
        email = (EditText) findViewById(R.id.email);
        referralCode = (EditText) findViewById(R.id.referralCode);
        nextButton = (Button) findViewById(R.id.nextButton);
        checkTerm = (CheckBox) findViewById(R.id.checkTerm);

        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font>" +
                "<font color=\"#FF0000\">TERMS</font>" +
                "</font><font color=\"#000000\"> OF USE</font>"));

        // Fixed notice text shown above the checkbox.
        termcondition.setText("A convenience fee will applied at payment page.\n\n" +
                "Your total payable amount shall be rounded to next 5 cents.\n\n" +
                "Any payment made at this application during national public holiday or " +
                "saturday/sunday will be processed on the next following business day.");

        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        clickTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms page under the app's main URL in whatever app handles
                // ACTION_VIEW for that URL.
                String url = getMainURL()+"/tnc";
                Intent UsingCustomChromeTab = new Intent(Intent.ACTION_VIEW);
                UsingCustomChromeTab.setData(Uri.parse(url));
                startActivity(UsingCustomChromeTab);
            }
        });

        checkTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkTerm.isChecked()) {
                    termBoolean = true;
                } else {
                    termBoolean = false;
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideSoftKeyboard();
                getEmail = email.getText().toString();
                getReferralCode = referralCode.getText().toString();

                // Checks run in order and stop at the first failure, so an unticked box is
                // reported before any email problem.
                if (!termBoolean){
                    showToast(BilTermCondition.this,"Please read and accept the terms and " +
                            "conditions to proceed.");

                } else if (getEmail.length() == 0) {
                    showToast(BilTermCondition.this, "Please enter a valid email");

                } else if (!checkEmail(getEmail)) {
                    showToast(BilTermCondition.this, "Please enter a valid Email Address");

                } else {
                    // The email is saved to the shared field only after it passes all three
                    // checks.
                    bilEmail = getEmail;
                    alertConfirm("");
                }
            }
        });
    }

    private boolean checkEmail(String email) {
        String regex = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
        return email.matches(regex);
    }

    // ===========================
    // Alert Submit
    // ===========================

    protected void alertConfirm(final String message){
        // The notice cannot be dismissed by tapping outside or pressing back; its one button is
        // the only way to start the request.
        String s1;
        s1 = "Please DO NOT close or exit" +" "+ "the app while we are processing "
                +" "+"your payment under any circumstance." +"\n\n"+ "To retrieve the submitted TAC via SMS,"
                +" "+"press on the HOME BUTTON of your"+" "+"mobile phone and Open the TAC SMS notification."
                +"\n\n"+"To return to our app, press on the "+" "+"HOME BUTTON of your mobile phone"+" "
                +"It will display all the recently opened Apps and choose our App icon.";

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("ATTENTION")
                .setMessage(s1)
                .setPositiveButton("GOT IT!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        new bilTermConditionAsyntask().execute();
                    }
                }).show();
    }

    // ===========================
    // Resume
    // ===========================

    @Override
    protected void onResume() {
        setActivecontext(this);
        super.onResume();
    }

    // ===========================
    // Press back
    // ===========================

    @Override
    public void onBackPressed() {
        // Returns to BilSummary rather than the previous stack entry, matching how the earlier
        // screens navigate.
        Intent intent = new Intent(BilTermCondition.this, BilSummary.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // ===========================
    // Header setup
    // ===========================

    private void headerSetup() {
        // Same header wiring as the summary screen: only the left icon is visible, and it triggers
        // onBackPressed.
        header = (FrameLayout)findViewById(R.id.header);
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);
        iconleft.setVisibility(View.VISIBLE);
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
            }
        });
    }

    @Override
    public void hideSoftKeyboard(){
        if(getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    // ==================================================================
    // Order ID
    // ==================================================================

    private class bilTermConditionAsyntask extends AsyncTask<String, String, String> {

        /**
         * Runs on the UI thread before doInBackground, so the blocking progress dialog is visible
         * for the whole request.
         */
        protected void onPreExecute() {
            bilTermConditionProgress = new ProgressDialog(BilTermCondition.this);
            bilTermConditionProgress.setTitle("Order ID");
            bilTermConditionProgress.setMessage("Please wait..");
            bilTermConditionProgress.show();
            bilTermConditionProgress.setCancelable(false);
            bilTermConditionProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... s) {

            String METHOD_NAME, URL, SOAP_ACTION;

            int  i = 0;

            // Code "110", in any case, requests a loan-payment order; every other code requests a
            // bill-payment order. bilID must be non-null.
            if (bilID.equalsIgnoreCase("110")) {
                METHOD_NAME="GetOrderID_LoanPayment";
            } else {
                METHOD_NAME="GetOrderID_BillPayment";
            }

            URL = com.pelneno.UChatPay.upay.utility.AppConfig.Companion.serverURL("http://203.0.113.10/PaymentBackend_ver2/Service1.asmx?op="+METHOD_NAME);

            // Turns off HTTP keep-alive for the process, and the "Connection: close" header below
            // asks the server to close too, so each attempt opens a fresh connection.
            System.setProperty("http.keepAlive", "false");HttpTransportSE androidHttpTransport = null;
            SoapSerializationEnvelope envelope = null;

            // up to three attempts; the third reuses the previous envelope and transport
            do {
                // Retry trace: i starts at 0. A success resets i to 0 and ends the loop. The first
                // failure sets i to 1 and rebuilds the envelope and transport. The second failure
                // sets i to 2, and that attempt reuses the existing envelope, which still holds
                // the earlier request object. A third failure sets i to 3 and the loop exits.
                SOAP_ACTION = "http://payment.example/"+METHOD_NAME;
                try{
                    SoapObject request = new SoapObject("http://payment.example/",METHOD_NAME);
                    PropertyInfo TotalAmt = new PropertyInfo();
                    TotalAmt.setName("TotalAmt");
                    TotalAmt.setValue(bilAmount);
                    request.addProperty(TotalAmt);

                    // Packs the bill into one comma-separated record ending in '#'. For example
                    // bilID "11", account "123", empty bill number and phone, and amount "50.00"
                    // give "11,123,,,50.00#".
                    String SValue = bilID + "," + bilAccount + "," +
                            bilNo + "," + bilPhone + "," + bilAmount + "#";
                    PropertyInfo str = new PropertyInfo();
                    str.setName("str");
                    str.setValue(SValue);
                    request.addProperty(str);

                    PropertyInfo OStype = new PropertyInfo();
                    OStype.setName("OStype");
                    OStype.setValue("ANDROID");
                    request.addProperty(OStype);

                    PropertyInfo refCode = new PropertyInfo();
                    refCode.setName("refCode");
                    refCode.setValue(getReferralCode);
                    request.addProperty(refCode);

                    PropertyInfo Email = new PropertyInfo();
                    Email.setName("Email");
                    Email.setValue(getEmail);
                    request.addProperty(Email);

                    if ( i != 2 ) {
                        // 110 is ksoap2's SOAP 1.1 version constant. dotNet makes the envelope
                        // serialize in the form expected by .NET ASMX services.
                        envelope = new SoapSerializationEnvelope(110);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);
                        androidHttpTransport = new HttpTransportSE(URL, SOAPTIMEOUT);
                        androidHttpTransport.debug = true;
                    }

                    ArrayList<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
                    {
                        headerPropertyArrayList.add(new HeaderProperty("Connection", "close"));
                    }
                    androidHttpTransport.call(SOAP_ACTION,envelope,headerPropertyArrayList);
                    // A null response leaves getResult unchanged, possibly holding a reply from an
                    // earlier run.
                    if(envelope.getResponse() != null) {
                        getResult = envelope.getResponse().toString();
                    }
                    i = 0;
                    bSuccess = true;
                }
                catch (Exception e){
                    i = i + 1;
                    bSuccess = false;
                }
            }while( i != 0 && i < 3);

            if( i == 2 ) {
                bSuccess = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url){
            // Runs on the UI thread. The dialog is dismissed before either branch starts a new
            // screen or dialog.
            bilTermConditionProgress.dismiss();

            // Both a successful call and a non-null reply are required before the reply is parsed.
            if(bSuccess && getResult != null){
                successSOAP(getResult);
            } else {
                failedSOAP(getResult);
            }

            super.onPostExecute(file_url);
        }
    }

    private void successSOAP (String result) {
        // Keeps the text before the first comma. For example "ORD123,OK" gives "ORD123", and a
        // reply with no comma is used whole.
        bilOrderID = result.split(",")[0];
        Intent intent = new Intent(BilTermCondition.this, BilOrderID.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void failedSOAP (String result) {
        // The BACK button only closes the dialog; the user stays on this screen and can press next
        // to send the request again.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Failed request the service. Please try again.")
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }
}
