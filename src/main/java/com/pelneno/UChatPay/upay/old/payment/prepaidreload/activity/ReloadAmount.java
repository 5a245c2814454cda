/*
 * Offers up to six reload amounts for the provider chosen in ReloadAgency, reading the provider
 * from inherited fields. After an amount is picked it moves on to ReloadDetails. onResume decides,
 * from reloadproductID, which buttons show and what their labels and backgrounds are. A button's
 * label becomes reloadAmount when it is clicked. For product ID "14", a click also sets a
 * denomination and product code, then runs a background SOAP balance check, and only a "false"
 * answer leads on. Every other product goes straight to ReloadDetails.
 */
package com.pelneno.UChatPay.upay.old.payment.prepaidreload.activity;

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

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ReloadAmount extends BaseActivity {

    //Boolean
    boolean bSuccess = true;

    //String
    private String getResult;

    //Layout
    private View header;
    private LinearLayout mainBackground;
    private TextView titleName;
    private FrameLayout headerHeader;
    private ImageView centerTitle;
    private ImageView iconleft;
    private ImageView iconRight;
    private ImageView headerImage;
    private TextView rightTitle;
    /**
     * These are the six amount buttons. Their labels are written in onResume and read back in the
     * click handlers, so the label text is exactly the amount passed on.
     */
    private Button amountButton1;
    private Button amountButton2;
    private Button amountButton3;
    private Button amountButton4;
    private Button amountButton5;
    private Button amountButton6;

    //Progress
    private ProgressDialog reloadAmountProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reloadamount);
        setTopColor(ReloadAmount.this);
        setActivecontext(ReloadAmount.this);

        headerSetup();

        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        headerImage = (ImageView) findViewById(R.id.headerImage);
        titleName = (TextView) findViewById(R.id.titleName);

        amountButton1 = (Button) findViewById(R.id.amountButton1);
        amountButton2 = (Button) findViewById(R.id.amountButton2);
        amountButton3 = (Button) findViewById(R.id.amountButton3);
        amountButton4 = (Button) findViewById(R.id.amountButton4);
        amountButton5 = (Button) findViewById(R.id.amountButton5);
        amountButton6 = (Button) findViewById(R.id.amountButton6);

        // reloadImage and reloadColor are resource IDs that ReloadAgency stored before launching
        // this screen.
        headerImage.setImageResource(reloadImage);
        headerImage.setBackgroundResource(reloadColor);
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">RELOAD</font></font><font color=\"#000000\"> AMOUNT</font>"));

        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        // Each handler follows the same pattern: it copies its label into reloadAmount, then
        // branches on the product. For "14" it sets a fixed denomination and product pair. For
        // example, button 3 shows "30" and sets mDenomination "30" and mProduct "26".
        amountButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadAmount = amountButton1.getText().toString();

                if (reloadproductID.equalsIgnoreCase("14")) {
                    mDenomination = "5";
                    mProduct = "23";

                    // A new task object is created on every click because an AsyncTask instance
                    // can be executed only once.
                    new reloadAmountAsyntask().execute();
                } else {
                    Intent intent = new Intent(ReloadAmount.this, ReloadDetails.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // finish removes this screen, so Back from ReloadDetails skips past it.
                    finish();
                }
            }
        });

        amountButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadAmount = amountButton2.getText().toString();

                if (reloadproductID.equalsIgnoreCase("14")) {
                    mDenomination = "10";
                    mProduct = "24";

                    new reloadAmountAsyntask().execute();
                } else {
                    Intent intent = new Intent(ReloadAmount.this, ReloadDetails.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        amountButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadAmount = amountButton3.getText().toString();

                if (reloadproductID.equalsIgnoreCase("14")) {
                    mDenomination = "30";
                    mProduct = "26";

                    new reloadAmountAsyntask().execute();
                } else {
                    Intent intent = new Intent(ReloadAmount.this, ReloadDetails.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        amountButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadAmount = amountButton4.getText().toString();

                if (reloadproductID.equalsIgnoreCase("14")) {
                    mDenomination = "60";
                    mProduct = "27";

                    new reloadAmountAsyntask().execute();
                } else {
                    Intent intent = new Intent(ReloadAmount.this, ReloadDetails.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        amountButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadAmount = amountButton5.getText().toString();

                if (reloadproductID.equalsIgnoreCase("14")) {
                    mDenomination = "100";
                    mProduct = "28";

                    new reloadAmountAsyntask().execute();
                } else {
                    Intent intent = new Intent(ReloadAmount.this, ReloadDetails.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        amountButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadAmount = amountButton6.getText().toString();

                // For "14" this button is hidden by onResume with empty text, so this branch does
                // nothing. Only products that show the button reach ReloadDetails from it.
                if (reloadproductID.equalsIgnoreCase("14")) {

                } else {
                    Intent intent = new Intent(ReloadAmount.this, ReloadDetails.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        setActivecontext(ReloadAmount.this);

        // A switch on a String throws NullPointerException if reloadproductID is null, so
        // ReloadAgency must have set it first. Because the switch runs in onResume, the layout is
        // reapplied every time the screen returns to the front.
        switch (reloadproductID) {
            // Five amounts appear, 5, 10, 30, 60 and 100, matching the denominations that click
            // handlers 1 to 5 set for this product.
            case "14": {
                amountButton1.setVisibility(View.VISIBLE);
                amountButton2.setVisibility(View.VISIBLE);
                amountButton3.setVisibility(View.VISIBLE);
                amountButton4.setVisibility(View.VISIBLE);
                amountButton5.setVisibility(View.VISIBLE);
                amountButton6.setVisibility(View.GONE);

                amountButton1.setText("5");
                amountButton2.setText("10");
                amountButton3.setText("30");
                amountButton4.setText("60");
                amountButton5.setText("100");
                amountButton6.setText("");

                amountButton1.setBackgroundResource(R.drawable.maxis5);
                amountButton2.setBackgroundResource(R.drawable.maxis10);
                amountButton3.setBackgroundResource(R.drawable.maxis30);
                amountButton4.setBackgroundResource(R.drawable.maxis60);
                amountButton5.setBackgroundResource(R.drawable.maxis100);

                break;
            }

            // ID "2" shows four amounts, "5", "7" and "10" show three, and "11" shows two. In each
            // case the hidden buttons get empty text.
            case "2": {
                amountButton1.setVisibility(View.VISIBLE);
                amountButton2.setVisibility(View.VISIBLE);
                amountButton3.setVisibility(View.VISIBLE);
                amountButton4.setVisibility(View.VISIBLE);
                amountButton5.setVisibility(View.GONE);
                amountButton6.setVisibility(View.GONE);

                amountButton1.setText("10");
                amountButton2.setText("30");
                amountButton3.setText("50");
                amountButton4.setText("100");
                amountButton5.setText("");
                amountButton6.setText("");

                amountButton1.setBackgroundResource(R.drawable.digi10);
                amountButton2.setBackgroundResource(R.drawable.digi30);
                amountButton3.setBackgroundResource(R.drawable.digi50);
                amountButton4.setBackgroundResource(R.drawable.digi100);

                break;
            }

            case "5": {
                amountButton1.setVisibility(View.VISIBLE);
                amountButton2.setVisibility(View.VISIBLE);
                amountButton3.setVisibility(View.VISIBLE);
                amountButton4.setVisibility(View.GONE);
                amountButton5.setVisibility(View.GONE);
                amountButton6.setVisibility(View.GONE);

                amountButton1.setText("10");
                amountButton2.setText("30");
                amountButton3.setText("50");
                amountButton4.setText("");
                amountButton5.setText("");
                amountButton6.setText("");

                amountButton1.setBackgroundResource(R.drawable.celcom10);
                amountButton2.setBackgroundResource(R.drawable.celcom30);
                amountButton3.setBackgroundResource(R.drawable.celcom50);

                break;
            }

            case "7": {
                amountButton1.setVisibility(View.VISIBLE);
                amountButton2.setVisibility(View.VISIBLE);
                amountButton3.setVisibility(View.VISIBLE);
                amountButton4.setVisibility(View.GONE);
                amountButton5.setVisibility(View.GONE);
                amountButton6.setVisibility(View.GONE);

                amountButton1.setText("10");
                amountButton2.setText("30");
                amountButton3.setText("50");
                amountButton4.setText("");
                amountButton5.setText("");
                amountButton6.setText("");

                amountButton1.setBackgroundResource(R.drawable.umobile10);
                amountButton2.setBackgroundResource(R.drawable.umobile30);
                amountButton3.setBackgroundResource(R.drawable.umobile50);

                break;
            }

            case "10": {
                amountButton1.setVisibility(View.VISIBLE);
                amountButton2.setVisibility(View.VISIBLE);
                amountButton3.setVisibility(View.VISIBLE);
                amountButton4.setVisibility(View.GONE);
                amountButton5.setVisibility(View.GONE);
                amountButton6.setVisibility(View.GONE);

                amountButton1.setText("10");
                amountButton2.setText("30");
                amountButton3.setText("50");
                amountButton4.setText("");
                amountButton5.setText("");
                amountButton6.setText("");

                amountButton1.setBackgroundResource(R.drawable.tunetalk10);
                amountButton2.setBackgroundResource(R.drawable.tunetalk30);
                amountButton3.setBackgroundResource(R.drawable.tunetalk50);

                break;
            }

            case "11": {
                amountButton1.setVisibility(View.VISIBLE);
                amountButton2.setVisibility(View.VISIBLE);
                amountButton3.setVisibility(View.GONE);
                amountButton4.setVisibility(View.GONE);
                amountButton5.setVisibility(View.GONE);
                amountButton6.setVisibility(View.GONE);

                amountButton1.setText("10");
                amountButton2.setText("30");
                amountButton3.setText("");
                amountButton4.setText("");
                amountButton5.setText("");
                amountButton6.setText("");

                amountButton1.setBackgroundResource(R.drawable.xox10);
                amountButton2.setBackgroundResource(R.drawable.xox30);
                break;
            }

            // All six product IDs that ReloadAgency adds are matched above, so this branch is
            // reached only for some other value. It shows all six amounts but leaves the
            // backgrounds as they are in the layout.
            default: {
                amountButton1.setVisibility(View.VISIBLE);
                amountButton2.setVisibility(View.VISIBLE);
                amountButton3.setVisibility(View.VISIBLE);
                amountButton4.setVisibility(View.VISIBLE);
                amountButton5.setVisibility(View.VISIBLE);
                amountButton6.setVisibility(View.VISIBLE);

                amountButton1.setText("5");
                amountButton2.setText("10");
                amountButton3.setText("20");
                amountButton4.setText("30");
                amountButton5.setText("60");
                amountButton6.setText("100");
                break;
            }
        }
        // super.onResume runs after the buttons are configured.
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Same header as ReloadAgency, except that the hidden right label reads "Skip". Only the left
     * icon does anything: it goes back.
     */
    private void headerSetup() {
        header = (FrameLayout) findViewById(R.id.header);

        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);

        //Setup Header
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Skip");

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
    public void hideSoftKeyboard() {
        // Skips hiding when no view holds focus, since then there is no window token.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Activity.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * onPreExecute shows a blocking progress dialog. doInBackground makes up to three attempts at
     * the SOAP call and leaves its answer in getResult and bSuccess. onPostExecute dismisses the
     * dialog and calls successSOAP or failedSOAP.
     */
    private class reloadAmountAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            reloadAmountProgress = new ProgressDialog(ReloadAmount.this);
            reloadAmountProgress.setTitle("Check Balance");
            reloadAmountProgress.setMessage("Please wait..");
            // Once cancelable and outside-touch cancel are set to false, neither Back nor a tap
            // outside can close the dialog while the request runs.
            reloadAmountProgress.show();
            reloadAmountProgress.setCancelable(false);
            reloadAmountProgress.setCanceledOnTouchOutside(false);

            super.onPreExecute();
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        protected String doInBackground(String... params) {
            int retry = 3;
            int i = 0;
            String URLFuture = "";
            String NAMESPACE = "http://soap-service.example/";
            // The base address goes through AppConfig.Companion.serverURL, and the operation name
            // is then appended after "op=" to form URLFuture.
            String URL = com.pelneno.UChatPay.upay.utility.AppConfig.Companion.serverURL("http://203.0.113.10/MaxisMonWS/MaxisLimit.asmx?op=");
            String SOAP_ACTION = "";
            String METHOD_NAME = "";
            URLFuture = URL + "" + "checkMaxisBal";
            METHOD_NAME = "checkMaxisBal";
            SOAP_ACTION = NAMESPACE + METHOD_NAME;

            // This system property turns off HTTP keep-alive for URL connections across the whole
            // process, in line with the Connection: close header sent below.
            System.setProperty("http.keepAlive", "false");
            SoapObject request = null;
            SoapSerializationEnvelope envelope = null;
            HttpTransportSE httpTransportSE = null;

            for (i = 0; i < retry; i++) {
                try {
                    // The request is rebuilt on every attempt with a single property, "deno", set
                    // to the mDenomination chosen by the clicked button.
                    request = new SoapObject(NAMESPACE, METHOD_NAME);
                    PropertyInfo denomination = new PropertyInfo();
                    denomination.setName("deno");
                    denomination.setValue(mDenomination);
                    request.addProperty(denomination);

                    // The last attempt reuses the envelope and transport of the previous one
                    if (i != (retry - 1)) {
                        try {
                            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                            try {
                                // With dotNet set to true, ksoap2 serializes the parameters in the
                                // namespaced form that .NET web services expect.
                                envelope.dotNet = true;
                                envelope.setOutputSoapObject(request);
                                // HttpTransportSE takes the timeout in milliseconds. SOAPTIMEOUT
                                // is inherited.
                                httpTransportSE = new HttpTransportSE(URLFuture, SOAPTIMEOUT);
                                try {
                                    // With debug on, the transport keeps copies of the request and
                                    // response dumps.
                                    httpTransportSE.debug = true;
                                } catch (Exception e) {
                                }
                            } catch (Exception e) {
                            }
                        } catch (Exception e) {
                        }
                    }

                    try {
                        List headerList = new ArrayList();
                        headerList.add(new HeaderProperty("Connection", "close"));
                        // The call blocks this background thread. Any exception drops into the
                        // empty catch, then bSuccess is set to false and the loop tries again.
                        httpTransportSE.call(SOAP_ACTION, envelope, headerList);
                        Object response = null;
                        getResult = null;

                        // A null response leaves getResult null, so no answer from an earlier run
                        // is reused.
                        if (envelope.getResponse() != null) {
                            response = envelope.getResponse();
                            getResult = response.toString();
                        }
                        bSuccess = true;
                        // i is reset to 0 before the break, so the check after the loop does not
                        // mark this success as a failure.
                        i = 0;
                        break;
                    } catch (Exception e) {
                    }
                    bSuccess = false;
                } catch (Exception e) {
                    bSuccess = false;
                }
            }


            // After a success i is 0. After three failed attempts the loop leaves i at 3, so this
            // test does not fire, and bSuccess stays false from the last attempt.
            if (i == (retry - 1)) {
                bSuccess = false;
            }

            // Nothing is returned. The outcome reaches onPostExecute through the getResult and
            // bSuccess fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed before any dialog or navigation follows.
            reloadAmountProgress.dismiss();

            // bSuccess only means the call completed. getResult can still be null, and successSOAP
            // then shows Out of Stock because "false".equalsIgnoreCase(null) is false.
            if (bSuccess == true) {
                successSOAP(getResult);
            } else {
                failedSOAP("Failed request the service. Please try again.");
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Only the text "false", in any letter case, continues to ReloadDetails. For example, "False"
     * proceeds, while "true" or null shows the Out of Stock dialog.
     */
    private void successSOAP(String response) {
        if ("false".equalsIgnoreCase(response)) {
            Intent intent = new Intent(ReloadAmount.this, ReloadDetails.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // The BACK handler is empty, so the dialog just closes and the user stays on this
            // screen to pick another amount.
            new AlertDialog.Builder(ReloadAmount.this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Out of Stock")
                    .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    })
                    .show();
        }
    }

    /**
     * Shows the given message in a non-cancelable dialog. BACK only closes it, so the user can tap
     * an amount again to retry.
     */
    private void failedSOAP(String message) {
        new AlertDialog.Builder(ReloadAmount.this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }
}
