/*
 * Shows the terms-of-use step of a prepaid reload, collects an email and an optional referral
 * code, and then asks a SOAP backend for an order ID before opening ReloadOrderID. Once the terms
 * are accepted, the email passes its checks and the warning dialog is confirmed, most products
 * first call LockAStock in reloadTermConditionAsyntask. A usable lock result is kept in getResult
 * and sent as sLock when reloadOrderIDAsyntask calls GetOrderID_MobileReload, so the lock must
 * finish before the order request. Product ID "14" skips the lock and sends sLock "0". Each task
 * makes up to three attempts off the UI thread and reports through a boolean flag and a result
 * field, and any failure ends in failedSOAP.
 */
package com.pelneno.UChatPay.upay.old.payment.prepaidreload.activity;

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
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ReloadTermCondition extends BaseActivity {

    private View header;
    private ImageView centerTitle, iconleft, iconRight;
    private TextView rightTitle;
    private FrameLayout headerHeader;

    private LinearLayout mainBackground;
    private TextView titleName, termcondition, clickTerm;
    private EditText email, referralCode;
    /**
     * getResult first holds the LockAStock response and is later sent as sLock in the order-ID
     * request, so both tasks share it. getOrderIDResult holds the raw order-ID response until
     * successOrderIDSOAP parses it.
     */
    private String getEmail, getResult, getOrderIDResult, getReferralCode;
    private Button nextButton;
    private CheckBox checkTerm;
    /**
     * Mirrors checkTerm and changes only through its click listener. nextButton refuses to
     * continue while this is false.
     */
    boolean termBoolean = false;
    /**
     * Both flags start true and are overwritten by every attempt in their task. onPostExecute
     * reads them to choose between the success handler and failedSOAP.
     */
    boolean bSuccess = true;
    boolean bOrderIDSuccess = true;
    private ProgressDialog reloadOrderIDProgress, reloadTermConditionProgress;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reloadtermcondition);
        setTopColor(ReloadTermCondition.this);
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

        // The markup renders "TERMS" in red followed by " OF USE" in black.
        titleName.setText(Html.fromHtml(
                "<font color=\"#000000\"></font>" +
                        "<font color=\"#FF0000\">TERMS</font>" +
                        "</font><font color=\"#000000\"> OF USE</font>"));

        termcondition.setText(
                "A convenience fee will applied at payment page."+ "\n\n"+
                        "By using any of application/sites operated by PayHub, you agree to be bound by the following");

        // Tapping the empty background is the way to dismiss the soft keyboard on this screen.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
            }
        });


        clickTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms page is the backend base URL plus "/tnc", opened in whichever app
                // handles ACTION_VIEW rather than inside this activity.
                String url = BaseActivity.getMainURL() + "/tnc";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });


        checkTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkTerm.isChecked()){
                    termBoolean = true;
                } else {
                    termBoolean = false;
                }
            }
        });



        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                getEmail = email.getText().toString();
                getReferralCode = referralCode.getText().toString();


                // The checks run in order: terms accepted, email not empty, then email format. The
                // first one that fails shows a toast and stops. The referral code is read but not
                // validated, so it may reach the server as an empty string.
                if (termBoolean == false){

                    BaseActivity.showToast(ReloadTermCondition.this,  "Please read and accept the terms and conditions to proceed.");

                } else {


                    if (getEmail.length() == 0) {


                        BaseActivity.showToast(ReloadTermCondition.this,  "Please enter a valid email");

                    } else {

                        if (!checkEmail(getEmail)){
                            BaseActivity.showToast(ReloadTermCondition.this,  "Please enter a valid Email Address");
                        } else {

                            // The email goes into the static BaseActivity.reloadEmail, where it is
                            // shared across activities. No network call starts here; only the
                            // confirmation dialog's button starts one.
                            BaseActivity.reloadEmail = getEmail;
                            alertConfirm("");


                        }

                    }

                }

            }
        });


    }


    private boolean checkEmail(String email) {
        String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
        if(email.matches(emailPattern))
            return true;

        else
            return false;
    }



    protected void alertConfirm(String message){


        message = "Please DO NOT close or exit" +
                " " + "the app while we are processing " +
                " " + "your payment under any circumstance." + "\n\n" +
                "To retrieve the submitted TAC via SMS," + " " +
                "press on the HOME BUTTON of your" + " " +
                "mobile phone and Open the TAC SMS notification." + "\n\n" +
                "To return to our app, press on the " + " " +
                "HOME BUTTON of your mobile phone" + " " +
                "It will display all the recently opened Apps and choose our App icon.";


        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the only way out is "GOT IT!", which always starts
        // one of the two requests.
        alert.setCancelable(false);
        alert.setTitle("ATTENTION");
        alert.setMessage(message);
        alert.setPositiveButton("GOT IT!", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Product "14" goes straight to the order-ID request without locking stock. Every
                // other product locks stock first, and successSOAP continues to the order ID from
                // there.
                if (reloadproductID.equalsIgnoreCase("14")){
                    new reloadOrderIDAsyntask().execute();
                } else {
                    new reloadTermConditionAsyntask().execute();
                }

            }
        });
        alert.show();
    }



    protected void onResume() {
        setActivecontext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP removes any activities above an existing ReloadDetails instance, and finish()
        // takes this screen off the back stack.
        Intent backpress = new Intent(ReloadTermCondition.this, ReloadDetails.class);
        backpress.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(backpress);
        finish();
    }


    /**
     * Only the left icon is shown, and it acts as back. The right icon and the "Skip" title are
     * hidden.
     */
    private void headerSetup(){

        header = (FrameLayout) findViewById(R.id.header);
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

    //////hide keyboard
    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to pass to the input method manager, so
        // nothing is done.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }




    /**
     * Turns the LockAStock response into the next step. The values "anyType{}" (ksoap2's text for
     * an empty element), "" and "false" are all shown as out of stock, compared
     * case-insensitively. Any other text, for example "ABC", continues to the order-ID request
     * with that same text still in getResult as the sLock value.
     */
    private void successSOAP(String soapSuccess){


        if (soapSuccess != null){

            if (soapSuccess.equalsIgnoreCase("anyType{}")){
                failedSOAP("We are sorry to inform that the reload amount you have requested is currently out of stock." +
                        "Kindly please choose other amount. We apologise for the inconvenience caused.");
            } else if (soapSuccess.equalsIgnoreCase("")){
                failedSOAP("We are sorry to inform that the reload amount you have requested is currently out of stock. " +
                        "Kindly please choose other amount. We apologise for the inconvenience caused.");
            } else if (soapSuccess.equalsIgnoreCase("false")){
                failedSOAP("We are sorry to inform that the reload amount you have requested is currently out of stock. " +
                        "Kindly please choose other amount. We apologise for the inconvenience caused.");
            } else {



                new reloadOrderIDAsyntask().execute();



            }


        } else {
            // A null result means the call succeeded but returned no response object, so this is
            // reported as a service failure rather than out of stock.
            failedSOAP("Failed request the service. Please try again.");
        }



    }


    /**
     * Every error path in this screen ends here. The dialog cannot be cancelled, so the user must
     * press BACK.
     */
    private void failedSOAP(String message){

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.setMessage(message);
        alert.setPositiveButton("BACK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Calls the superclass back handling directly, skipping this class's override, so
                // a failure does not open ReloadDetails.
                ReloadTermCondition.super.onBackPressed();
            }
        });
        alert.show();


    }


    private void successOrderIDSOAP(String success){

        if (success != null){

            // The values "", "false" and "limit" are rejected, compared case-insensitively, and
            // all get the same generic message.
            if (success.equalsIgnoreCase("")|| success.equalsIgnoreCase("false") || success.equalsIgnoreCase("limit")){
                failedSOAP("Failed request the service. Please try again.");
            } else {


                // Only the text before the first comma is kept as the order ID. For example,
                // "A1,B2" stores "A1", and a response without a comma is stored whole.
                String[] lines = success.split(",");
                reloadOrderID = lines[0];


                Intent ior = new Intent(ReloadTermCondition.this, ReloadOrderID.class);
                // The order ID is written to the shared reloadOrderID field before ReloadOrderID
                // starts, and this screen finishes so back navigation cannot return to it.
                ior.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(ior);
                finish();


            }

        } else {
            failedSOAP("Failed request the service. Please try again.");
        }


    }


    /**
     * Requests an order ID using the shared reload fields, getResult as the lock value, and the
     * email and referral code captured when nextButton was pressed.
     */
    private class reloadOrderIDAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

            // The dialog cannot be cancelled and stays up until onPostExecute dismisses it, so the
            // user cannot start a second request meanwhile.
            reloadOrderIDProgress = new ProgressDialog(ReloadTermCondition.this);
            reloadOrderIDProgress.setTitle("Order ID");
            reloadOrderIDProgress.setMessage("Please wait..");
            reloadOrderIDProgress.show();
            reloadOrderIDProgress.setCancelable(false);
            reloadOrderIDProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... param){

            final String Method = "GetOrderID_MobileReload";

            // The hard-coded endpoint passes through AppConfig's serverURL before use, so the
            // request goes to whatever address that returns.
            final String URLC = com.pelneno.UChatPay.upay.utility.AppConfig.Companion.serverURL("http://203.0.113.78/PaymentBackend_ver2/Service1" +
                    ".asmx?op="+Method);

            // Together with the "Connection: close" header below, this turns off HTTP connection
            // reuse, so each attempt opens a new connection.
            System.setProperty("http.keepAlive", "false");
            SoapObject request;
            SoapSerializationEnvelope envelope = null;
            HttpTransportSE androidHttpTransport = null;
            String SOAP_ACTION=  "http://payhub.example/" + Method;
            //Retry mechansim
            int retry = 3;
            int i;
            // Each pass rebuilds the request, then tries the call. On success it sets the flag,
            // resets i to 0 and breaks out; on an exception it clears the flag and moves to the
            // next attempt.
            for(i = 0; i < retry;i++)
            {

                try
                {
                    request = new SoapObject("http://payhub.example/", Method);

                    PropertyInfo pi1 = new PropertyInfo();
                    pi1.setName("TelcoID");
                    pi1.setValue(reloadtelcoID);
                    request.addProperty(pi1);


                    PropertyInfo pi2 = new PropertyInfo();
                    pi2.setName("ProdID");
                    pi2.setValue(reloadproductID);
                    request.addProperty(pi2);


                    PropertyInfo pi3 = new PropertyInfo();
                    pi3.setName("reloadAmt");
                    pi3.setValue(reloadAmount);
                    request.addProperty(pi3);

                    // Product "14" never ran the lock, so the sLock value is forced to "0". This
                    // also overwrites the shared getResult field.
                    if (reloadproductID.equalsIgnoreCase("14")){

                        getResult = "0";
                    }

                    PropertyInfo pi4 = new PropertyInfo();
                    pi4.setName("sLock");
                    pi4.setValue(getResult);
                    request.addProperty(pi4);


                    PropertyInfo pi5 = new PropertyInfo();
                    pi5.setName("PhoneNo");
                    pi5.setValue(reloadPhone);
                    request.addProperty(pi5);


                    PropertyInfo pi6 = new PropertyInfo();
                    pi6.setName("OStype");
                    pi6.setValue("ANDROID");
                    request.addProperty(pi6);


                    // The referral code is sent exactly as typed, including an empty string when
                    // the field was left blank.
                    PropertyInfo pi7 = new PropertyInfo();
                    pi7.setName("refCode");
                    pi7.setValue(getReferralCode);
                    request.addProperty(pi7);


                    PropertyInfo pi8 = new PropertyInfo();
                    pi8.setName("Email");
                    pi8.setValue(getEmail);
                    request.addProperty(pi8);




                }
                catch (Exception e) {
                    // If building the request throws, no call is made for that attempt and the
                    // loop moves to the next one.
                    bOrderIDSuccess = false;
                    continue;
                }
                // the last attempt reuses the envelope and transport of the previous one
                if(i != 2 )
                {
                    try {

                        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        // ksoap2's dotNet flag makes the envelope serialize parameters the way an
                        // ASMX .NET service expects.
                        envelope.dotNet = true;

                        envelope.setOutputSoapObject(request);
                        androidHttpTransport= new HttpTransportSE(URLC, SOAPTIMEOUT);

                        // With debug on, HttpTransportSE keeps the raw request and response dumps
                        // for each call.
                        androidHttpTransport.debug = true;
                    }catch(Exception e){
                        bOrderIDSuccess = false;
                    }
                }


                try {
                    List<HeaderProperty> HeaderList = new ArrayList<HeaderProperty>();
                    HeaderList.add(new HeaderProperty("Connection", "close"));
                    androidHttpTransport.call(SOAP_ACTION, envelope, HeaderList);


                    // When the response is null the field keeps its earlier value, which is null
                    // on first use, and successOrderIDSOAP then reports a failure.
                    if(envelope.getResponse()!=null) {
                        getOrderIDResult = envelope.getResponse().toString();

                    }
                    bOrderIDSuccess = true;
                    i = 0;
                    break;
                } catch (Exception e) {
                    bOrderIDSuccess = false;
                }

            }

            if(i == 2)
                bOrderIDSuccess= false;

            return null;
        }

        /**
         * Runs on the UI thread once doInBackground returns. It dismisses the progress dialog
         * before any follow-up dialog or activity appears.
         */
        protected void onPostExecute(String result) {

                reloadOrderIDProgress.dismiss();

                if(bOrderIDSuccess) {
                        successOrderIDSOAP(getOrderIDResult);

                } else {
                   failedSOAP("Failed request the service. Please try again.");
                }

            super.onPostExecute(result);
        }


    }





    //reloadTermConditionAsyntask
    private class reloadTermConditionAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

            // Shown while stock is being locked. Like the order-ID dialog, it cannot be dismissed
            // by the user.
            reloadTermConditionProgress = new ProgressDialog(ReloadTermCondition.this);
            reloadTermConditionProgress.setTitle("Verify Stock");
            reloadTermConditionProgress.setMessage("Please wait..");
            reloadTermConditionProgress.show();
            reloadTermConditionProgress.setCancelable(false);
            reloadTermConditionProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... param){

            // Locks stock for the chosen telco, product and price against a different service and
            // namespace from the order-ID call.
            final String Method = "LockAStock";
            final String URLC = com.pelneno.UChatPay.upay.utility.AppConfig.Companion.serverURL("http://203.0.113.78/MobileAppsReload/MobileReload_WS.asmx?op="+Method);

            System.setProperty("http.keepAlive", "false");
            SoapObject request;
            SoapSerializationEnvelope envelope = null;
            HttpTransportSE androidHttpTransport = null;
            String SOAP_ACTION=  "http://www.pay-hub.example/" + Method;
            //Retry mechansim
            int retry = 3;
            int i;
            for(i = 0; i < retry;i++)
            {

                try
                {
                    request = new SoapObject("http://www.pay-hub.example/", Method);
                    PropertyInfo pi1 = new PropertyInfo();
                    pi1.setName("sTelcoID");
                    pi1.setValue(reloadtelcoID);

                    request.addProperty(pi1);

                    PropertyInfo pi2 = new PropertyInfo();
                    pi2.setName("sProdID");
                    pi2.setValue(reloadproductID);
                    request.addProperty(pi2);

                    PropertyInfo pi3 = new PropertyInfo();
                    pi3.setName("dblPrice");
                    pi3.setValue(reloadAmount);
                    // The price is declared as a double and the stock count as an int, with
                    // exactly one unit locked for each reload.
                    pi3.setType(double.class);
                    request.addProperty(pi3);

                    PropertyInfo pi4 = new PropertyInfo();
                    pi4.setName("iNoOfStockToLock");
                    pi4.setValue("1");
                    pi4.setType(int.class);
                    request.addProperty(pi4);

                }
                catch (Exception e) {
                    bSuccess = false;

                    continue;
                }
                // the last attempt reuses the envelope and transport of the previous one
                if(i != 2 ){
                    try {
                        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                        envelope.dotNet = true;

                        envelope.setOutputSoapObject(request);
                        androidHttpTransport= new HttpTransportSE(URLC, SOAPTIMEOUT);

                        androidHttpTransport.debug = true;
                    }catch(Exception e){
                        bSuccess = false;

                    }
                }


                try {
                    List<HeaderProperty> HeaderList = new ArrayList<HeaderProperty>();
                    HeaderList.add(new HeaderProperty("Connection", "close"));
                    androidHttpTransport.call(SOAP_ACTION, envelope, HeaderList);


                    if(envelope.getResponse()!=null) {
                        // The lock response is stored in getResult, where successSOAP checks it
                        // and the order-ID request later sends it as sLock.
                        getResult = envelope.getResponse().toString();

                    }

                    bSuccess = true;
                    i = 0;
                    break;

                } catch (Exception e) {
                    bSuccess = false;
                }

            }

            if(i == 2)
                bSuccess= false;

            return null;
        }

        protected void onPostExecute(String result) {

            reloadTermConditionProgress.dismiss();



            // When the call succeeded, successSOAP decides between out of stock and continuing.
            // Otherwise the generic failure dialog is shown.
            if(bSuccess) {
                successSOAP(getResult);

            } else {

                failedSOAP("Failed request the service. Please try again.");

            }

            super.onPostExecute(result);
        }


    }


}
