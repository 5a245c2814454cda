/*
 * Collects the account details for a bill payment, checks them, and moves on to the BilSummary
 * screen. onResume picks which of the four inputs to show from the shared agency code bilID and
 * refills them from the shared bil* values. The Next click requires only the visible inputs,
 * stores them back into those values and checks the amount range. Code 110 goes straight to the
 * summary. Every other code first runs bilDetailsAsyntask, which calls the ValidateAccNo SOAP
 * operation off the UI thread, and onPostExecute passes its outcome to successSOAP or failedSOAP.
 */
package com.pelneno.UChatPay.upay.old.payment.billpayment.activity;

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

public class BilDetails extends BaseActivity
{
    private LinearLayout mainBackground;

    private View header;
    private FrameLayout headerHeader;
    private ImageView centerTitle, iconleft, iconRight, headerImage;
    private TextView rightTitle, titleName;
    private EditText accountNo,amount,phoneNumber,bilNumber;
    private Button nextButton;

    /**
     * Raw text read from the four inputs on each Next click; getAccNo is also the value the
     * background task sends as AccNo.
     */
    private String getAccNo,getAmount,getPhoneNumber,getBilNumber;

    // Soap
    private ProgressDialog bilDetailsProgress;
    /**
     * Written by the background task and read in onPostExecute; true means a SOAP call returned
     * without an exception, not that the account is valid.
     */
    boolean bSuccess = true;
    /**
     * Text of the last SOAP response; it is only overwritten when a response is present, so a null
     * response leaves the previous value in place.
     */
    private String getResult;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bildetails);
        setTopColor(this);
        setActivecontext(this);

        headerSetup();

        mainBackground = findViewById(R.id.mainBackground);

        headerImage = findViewById(R.id.headerImage);
        titleName = findViewById(R.id.titleName);
        accountNo = findViewById(R.id.accountNo);
        amount = findViewById(R.id.amount);
        phoneNumber = findViewById(R.id.phoneNumber);
        bilNumber = findViewById(R.id.bilNumber);
        nextButton = findViewById(R.id.nextButton);

        headerImage.setImageResource(bilImage);
        headerImage.setBackgroundResource(bilColor);

        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">ACCOUNT</font></font><font color=\"#000000\"> DETAILS</font>"));

        // Tapping the empty background closes the keyboard.
        mainBackground.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Hide softkeyboard
                hideSoftKeyboard();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Hide softkeyboard
                hideSoftKeyboard();

                // Get fill in
                getAccNo = accountNo.getText().toString();
                getAmount = amount.getText().toString();
                getPhoneNumber = phoneNumber.getText().toString();
                getBilNumber = bilNumber.getText().toString();

                // Only visible inputs are required, so an empty hidden field never blocks; the
                // checks run in order and the first empty visible field shows the toast and stops
                // the click.
                if (accountNo.getVisibility() == View.VISIBLE && getAccNo.length()==0)
                {
                    showToast(BilDetails.this,"Please fill in the required information");
                }
                else if (amount.getVisibility() == View.VISIBLE && getAmount.length()==0)
                {
                    showToast(BilDetails.this,"Please fill in the required information");
                }
                else if (phoneNumber.getVisibility() == View.VISIBLE && getPhoneNumber.length()==0)
                {
                    showToast(BilDetails.this,"Please fill in the required information");
                }
                else if (bilNumber.getVisibility() == View.VISIBLE && getBilNumber.length()==0)
                {
                    showToast(BilDetails.this,"Please fill in the required information");
                }
                else
                {
                    // Bil Account
                    bilAccount = getAccNo;

                    // Bil Amount
                    bilAmount = getAmount;

                    // Bil phone
                    bilPhone = getPhoneNumber;

                    // Bil Number
                    bilNo = getBilNumber;

                    // The inputs are already saved to the shared bil* values at this point, so
                    // even when the amount is rejected below, onResume shows the same text again
                    // when the screen comes back.
                    Double d;
                    try
                    {
                        // Examples: "abc" or an empty string throws and gives the Invalid amount
                        // toast, while "0.50" parses to 0.5 and goes on to the range check.
                        d = Double.parseDouble(bilAmount);
                    }
                    catch (NumberFormatException e)
                    {
                        showToast(BilDetails.this,"Invalid amount");
                        return;
                    }

                    // The accepted range is 1 to 30000 inclusive: 0.5 and 30000.01 are rejected, 1
                    // and 30000 pass. A parsed NaN fails both comparisons and is rejected too.
                    if (!(d <= 30000 && d >= 1))
                    {
                        showToast(BilDetails.this,"Invalid amount");
                    }
                    else
                    {
                        // Agency 110 skips the server account check and opens the summary
                        // directly; CLEAR_TOP closes any activities above an existing BilSummary
                        // in the task, and finish removes this screen from the back stack.
                        if (bilID.equalsIgnoreCase("110"))
                        {
                            // Next intent
                            Intent next = new Intent(BilDetails.this, BilSummary.class);
                            next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(next);
                            finish();
                        }
                        else
                        {
                            // Bil Validate
                            new bilDetailsAsyntask().execute();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        setActivecontext(this);

        // Show the fields each agency needs
        switch (bilID)
        {
            // Amount is visible under every code, so the amount parse in the Next handler always
            // runs; only phoneNumber and bilNumber change between codes.
            case "01":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.VISIBLE);
                bilNumber.setVisibility(View.GONE);
                break;
            case "02":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.GONE);
                bilNumber.setVisibility(View.GONE);
                break;
            case "03":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.GONE);
                bilNumber.setVisibility(View.VISIBLE);
                break;
            case "04":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.GONE);
                bilNumber.setVisibility(View.GONE);
                break;
            case "05":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.GONE);
                bilNumber.setVisibility(View.VISIBLE);
                break;
            case "06":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.VISIBLE);
                bilNumber.setVisibility(View.GONE);
                break;
            case "07":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.VISIBLE);
                bilNumber.setVisibility(View.GONE);
                break;
            case "08":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.GONE);
                bilNumber.setVisibility(View.GONE);
                break;
            case "09":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.GONE);
                bilNumber.setVisibility(View.GONE);
                break;
            case "10":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.GONE);
                bilNumber.setVisibility(View.VISIBLE);
                break;
            case "11":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.GONE);
                bilNumber.setVisibility(View.VISIBLE);
                break;
            case "12":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.VISIBLE);
                bilNumber.setVisibility(View.GONE);
                break;
            case "13":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.VISIBLE);
                bilNumber.setVisibility(View.GONE);
                break;
            // Code 110, like any code not listed, shows all four inputs, so all four are required
            // on Next.
            case "110":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.VISIBLE);
                bilNumber.setVisibility(View.VISIBLE);
                break;
            default:
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.VISIBLE);
                bilNumber.setVisibility(View.VISIBLE);
                break;
        }

        // Refilled from the shared bil* values on every resume, so input saved by an earlier Next
        // click reappears when the user returns to this screen.
        accountNo.setText(bilAccount);
        amount.setText(bilAmount);
        phoneNumber.setText(bilPhone);
        bilNumber.setText(bilNo);

        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Wires the shared header layout: only the left icon is shown and it acts as back, while the
     * right icon and its Skip label stay hidden.
     */
    private void headerSetup()
    {
        //    Header
        header = findViewById(R.id.header);
        headerHeader = header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);

        // Title
        iconleft.setVisibility(View.VISIBLE);
        // Right items
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Skip");

        iconleft.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        iconRight.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {

            }
        });

        rightTitle.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void hideSoftKeyboard()
    {
        // The window token comes from the focused view, so with nothing focused there is no token
        // and the call is skipped.
        if(getCurrentFocus()!=null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /*
     ************************************************************************************************************************************
     * Bil Details Validate Asyntask Soap
     ************************************************************************************************************************************
     */
    private class bilDetailsAsyntask extends AsyncTask<String, String, String>
    {
        /**
         * The progress dialog is created for each run and kept in a field so onPostExecute can
         * dismiss it; making it non-cancelable keeps the user off the form while the request is
         * pending.
         */
        @Override
        protected void onPreExecute()
        {
            bilDetailsProgress = new ProgressDialog(BilDetails.this);

            bilDetailsProgress.setTitle("Verify Account");
            bilDetailsProgress.setMessage("Please wait..");
            bilDetailsProgress.show();
            bilDetailsProgress.setCancelable(false);
            bilDetailsProgress.setCanceledOnTouchOutside(false);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String NAMESPACE = "http://billpay.example/";
            String METHOD_NAME = "ValidateAccNo";
            String URL = com.pelneno.UChatPay.upay.utility.AppConfig.Companion.serverURL("http://203.0.113.10/MobileAppsBillPayment/Service1.asmx?op=" + METHOD_NAME);
            String SOAP_ACTION = "http://billpay.example/ValidateAccNo";

            SoapObject request = null;
            SoapSerializationEnvelope envelope = null;
            HttpTransportSE androidHttpTransport = null;

            // Turns off HTTP keep-alive for the whole process; together with the Connection: close
            // header, each attempt opens a new connection.
            System.setProperty("http.keepAlive", "false");
            int tries;
            // Up to three attempts. Each builds a fresh request with AgencyCode from bilID and
            // AccNo from the text read on the Next click, and the first call that returns without
            // an exception ends the loop.
            for (tries = 0; tries < 3; tries++)
            {
                try
                {
                    // Set parameters
                    request = new SoapObject(NAMESPACE, METHOD_NAME);

                    PropertyInfo pi1 = new PropertyInfo();
                    pi1.setName("AgencyCode");
                    pi1.setValue(bilID);
                    request.addProperty(pi1);

                    PropertyInfo pi2 = new PropertyInfo();
                    pi2.setName("AccNo");
                    pi2.setValue(getAccNo);
                    request.addProperty(pi2);
                }
                catch (Exception e)
                {
                    // A failure while building the request skips straight to the next attempt
                    // without calling the service.
                    bSuccess = false;
                    continue;
                }

                // The last attempt reuses the previous envelope and transport
                if (tries != 2)
                {
                    try
                    {
                        envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                        // dotNet switches ksoap2 to the request form used for .NET web services.
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);
                        // SOAPTIMEOUT is a shared value not declared in this class; it sets the
                        // transport timeout for each call.
                        androidHttpTransport = new HttpTransportSE(URL, SOAPTIMEOUT);
                        androidHttpTransport.debug = true;
                    }
                    catch (Exception e)
                    {
                        // Still try the call below
                    }
                }

                try
                {
                    // Set headers
                    List<HeaderProperty> headerList = new ArrayList<>();
                    headerList.add(new HeaderProperty("Connection", "close"));

                    // If the transport or envelope was never created, this call throws, and the
                    // catch below counts it as a failed attempt.
                    androidHttpTransport.call(SOAP_ACTION, envelope, headerList);

                    if (envelope.getResponse() != null)
                    {
                        getResult = envelope.getResponse().toString();
                    }

                    // Success
                    tries = 0;
                    // Success here only means the call completed; whether the account is valid is
                    // decided later from getResult in successSOAP.
                    bSuccess = true;
                    break;
                }
                catch (Exception e)
                {
                    // A failed call leaves bSuccess false and the loop tries again; if all three
                    // fail it stays false and onPostExecute shows the failure dialog.
                    bSuccess = false;
                }
            }

            if (tries == 2)
            {
                // Soap not call
                bSuccess = false;
            }

            // The outcome travels through the fields bSuccess and getResult instead of the return
            // value, so onPostExecute always receives null.
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Runs on the UI thread after doInBackground; the progress dialog is dismissed before
            // either alert is shown.
            bilDetailsProgress.dismiss();

            if(bSuccess)
            {
                successSOAP(getResult);
            }
            else
            {
                failedSOAP(getResult);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Only a response equal to true, in any letter case, opens the summary, using CLEAR_TOP and
     * finish as on the 110 path; any other text, or a null result, shows the Invalid account
     * dialog.
     */
    private void successSOAP(String getResult)
    {
        if ("true".equalsIgnoreCase(getResult))
        {

            // Next intent
            Intent next = new Intent(BilDetails.this, BilSummary.class);
            next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(next);
            finish();
        }
        else
        {
            // The dialog can't be dismissed with back or an outside touch; BACK only closes it and
            // leaves the user on the form to correct the account number.
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Invalid account details.")
                    .setPositiveButton("BACK",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int id)
                                {

                                }
                            })
                    .show();
        }

    }

    /**
     * Shown when no attempt completed; BACK closes the dialog, and pressing Next again starts a
     * new round of up to three attempts.
     */
    private void failedSOAP(String getResult)
    {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("Failed request the service. Please try again.")
                .setPositiveButton("BACK",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {

                            }
                        })
                .show();
    }
}
