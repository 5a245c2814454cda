/*
 * Shows the bill-payment agencies the server offers as a grid of tiles and opens the details
 * screen for the tapped agency. onCreate wires the header, title and grid, then starts
 * listAgencyAsyntask. That task makes a SOAP "CheckAgency" call off the UI thread, keeps the raw
 * reply in getResult and the outcome in bSuccess, and on the UI thread passes it to successSOAP or
 * failedSOAP. successSOAP turns each comma-separated code into a tile. A tap copies the chosen
 * agency into shared bil* fields before BilDetails starts.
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.payment.billpayment.adapter.BilAgencyAdapter;
import com.pelneno.UChatPay.upay.old.payment.billpayment.adapter.BilAgencyObject;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class BilAgency extends BaseActivity {

    //WIDGET
    private LinearLayout mainBackground;
    private View header;
    private FrameLayout headerHeader;
    private ImageView centerTitle, iconleft, iconRight;
    private TextView rightTitle;
    private TextView titleName;
    private GridView gridView;

    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it stays up for the whole network
     * call.
     */
    private ProgressDialog listAgencyProgress;

    /**
     * Raw text of the SOAP response, expected to be comma-separated agency codes; stays null
     * unless a call returns a non-null response.
     */
    private String getResult;
    /**
     * Starts true and is overwritten by every attempt in doInBackground; onPostExecute reads it to
     * choose the success or failure path.
     */
    boolean bSuccess = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bilagency);

        this.setTopColor(this);
        this.setActivecontext(this);

        headerSetup();

        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);
        gridView = (GridView) findViewById(R.id.gridView);

        // Renders "LIST" in red and " AGENCY" in black as one styled title.
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font>" +
                "<font color=\"#FF0000\">LIST</font></font>" +
                "<font color=\"#000000\"> AGENCY</font>"));

        // Tapping empty background hides the soft keyboard.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        // Both the adapter and bilAgencyObject are cleared before the grid is attached, so tile
        // positions start at zero for this screen.
        bilAgencyAdapter = new BilAgencyAdapter(getApplicationContext(), R.layout.adaptertransferhistory);
        bilAgencyAdapter.clear();
        bilAgencyObject.clear();
        gridView.setAdapter(bilAgencyAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used as an index into bilAgencyObject, so that list must
                // hold agencies in the same order as the adapter shows them.
                BilAgencyObject obj = bilAgencyObject.get(position);
                String getAgency = obj.id;
                String getName = obj.name;
                int getImageLogo = obj.image;
                int getColorLogo = obj.color;

                // "99" marks the placeholder tile, which opens nothing
                if (!getAgency.equalsIgnoreCase("99")) {
                    // The chosen agency is copied into shared fields for the next screen. The
                    // account, amount, phone and number fields are reset to empty strings so
                    // values from an earlier selection are not carried over.
                    bilID = getAgency;
                    bilName = getName;
                    bilImage = getImageLogo;
                    bilColor = getColorLogo;
                    bilAccount = "";
                    bilAmount = "";
                    bilPhone = "";
                    bilNo = "";

                    Intent intent = new Intent(BilAgency.this, BilDetails.class);
                    // If BilDetails is already in the task, the activities above it are cleared
                    // instead of stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });

        //**** SERVER CALL ****//
        new listAgencyAsyntask().execute();
    }

    @Override
    protected void onResume() {
        // The active context is set before super.onResume() so it points at this screen while it
        // is in front.
        setActivecontext(this);

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void headerSetup() {
        //HEADER LAYOUT
        header = (FrameLayout) findViewById(R.id.header);
        // Looking up R.id.header inside the view that already carries that id returns that same
        // view.
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);

        // Only the left icon is shown and it acts as back; the right icon and "Details" label are
        // hidden and their listeners do nothing.
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Details");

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
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, which runs on a
     * worker thread and only writes the getResult and bSuccess fields.
     */
    private class listAgencyAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            //Progress Dialog
            listAgencyProgress = new ProgressDialog(BilAgency.this);

            // Set progressdialog title
            listAgencyProgress.setTitle("Loading Agency");
            // Set progressdialog message
            listAgencyProgress.setMessage("Please wait..");

            listAgencyProgress.show();
            // Set progressdialog cancelable

            listAgencyProgress.setCancelable(false);
            listAgencyProgress.setCanceledOnTouchOutside(false);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            String OPERATION_NAME = "CheckAgency";
            String WSDL_TARGET_NAMESPACE = "http://billpay.example/";

            // The endpoint is the configured server URL followed by "?op=CheckAgency", while the
            // SOAP action URL below is the namespace plus the operation name.
            String WEB_METHOD = com.pelneno.UChatPay.upay.utility.AppConfig.Companion.serverURL("http://203.0.113.10/MobileAppsBillPayment/Service1.asmx?op=");

            WEB_METHOD = WEB_METHOD + OPERATION_NAME;

            // Keep-alive is turned off here and each call also sends "Connection: close", so every
            // attempt opens a fresh connection.
            System.setProperty("http.keepAlive", "false");
            int counter = 0;
            SoapSerializationEnvelope soapEnvelope = null;
            HttpTransportSE httpTransport = null;

            // up to three attempts; the last one reuses the previous envelope and transport
            while (counter < 3) {
                counter++;
                String URL = WSDL_TARGET_NAMESPACE + OPERATION_NAME;
                try {
                    SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

                    if (counter != 3) {
                        try {
                            soapEnvelope = new SoapSerializationEnvelope(
                                    SoapEnvelope.VER11);
                            try {
                                soapEnvelope.dotNet = true;
                                soapEnvelope.setOutputSoapObject(request);
                                httpTransport = new HttpTransportSE(WEB_METHOD, SOAPTIMEOUT);
                                try {
                                    httpTransport.debug = true;
                                } catch (Exception run) {

                                }
                            } catch (Exception catchhttpTransport) {

                            }

                        } catch (Exception e) {

                        }
                    }
                    try {
                        List<HeaderProperty> headerPropertyList = new ArrayList<HeaderProperty>();
                        headerPropertyList.add(new HeaderProperty("Connection", "close"));
                        // Any transport or parse failure is caught so the loop can try again
                        // instead of ending the task.
                        httpTransport.call(URL, soapEnvelope, headerPropertyList);

                        Object soap_Response = soapEnvelope.getResponse();
                        if (soap_Response != null) {
                            getResult = soap_Response.toString();
                        }
                        // Resetting counter to 0 before the break keeps the check after the loop
                        // from marking a success as a failure. For example, if the first attempt
                        // fails and the second succeeds, counter goes 1, 2, then 0.
                        counter = 0;
                        bSuccess = true;

                        break;
                    } catch (Exception q) {
                        bSuccess = false;
                    }
                } catch (Exception e) {
                    //failed
                    bSuccess = false;
                }

            }

            // counter is still 3 only when every attempt failed. For example, a failure on each
            // try runs counter 1, 2, 3 and the loop ends with bSuccess false.
            if (counter == 3) {
                bSuccess = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            listAgencyProgress.dismiss();

            // A call that succeeds but returns a null response leaves getResult null and still
            // takes the failure path.
            if (bSuccess == true && getResult != null) {
                //success
                successSOAP(getResult);
            } else {
                //failed
                failedSOAP(getResult);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Splits the reply on commas and adds one tile per code, in reply order. For example,
     * "01,05,99" gives three tiles: Maxis, SYABAS, and a tile with code "99", an empty name and
     * the generic image.
     */
    private void successSOAP(String result) {
        String delims = ",";
        String[] agencyCode = result.split(delims);
        for (String tempCode : agencyCode) {
            String code = "";
            String name = "";
            int image = 0;
            int color = 0;

            // Codes are matched as exact strings, so a code with a surrounding space such as " 02"
            // does not match "02" and falls to the default branch.
            switch (tempCode) {
                case "01":
                    code = tempCode;
                    name = "Maxis";
                    image = R.drawable.maxis_bill;
                    color = R.color.bill_maxis;
                    break;
                case "02":
                    code = tempCode;
                    name = "Unifi";
                    image = R.drawable.unifi_bill;
                    color = R.color.bill_unifi;
                    break;
                case "03":
                    code = tempCode;
                    name = "Indah Water";
                    image = R.drawable.indahwater_bill;
                    color = R.color.bill_indahwater;
                    break;
                case "04":
                    code = tempCode;
                    name = "Telekom Malaysia";
                    image = R.drawable.tm_bill;
                    color = R.color.bill_tm;
                    break;
                case "05":
                    code = tempCode;
                    name = "SYABAS";
                    image = R.drawable.syabas_bill;
                    color = R.color.bill_syabas;
                    break;
                case "06":
                    code = tempCode;
                    name = "Celcom";
                    image = R.drawable.celcom_bill;
                    color = R.color.bill_celcom;
                    break;
                case "07":
                    code = tempCode;
                    name = "Digi";
                    image = R.drawable.dg_bill;
                    color = R.color.bill_digi;
                    break;
                case "08":
                    code = tempCode;
                    name = "Astro";
                    image = R.drawable.astro_bill;
                    color = R.color.bill_astro;
                    break;
                case "09":
                    code = tempCode;
                    name = "Tenaga Nasional Berhad";
                    image = R.drawable.tnb_bill;
                    color = R.color.bill_tnb;
                    break;
                case "10":
                    code = tempCode;
                    name = "Streamyx";
                    image = R.drawable.streamyx_bill;
                    color = R.color.bill_streamyx;
                    break;
                case "11":
                    code = tempCode;
                    name = "Umobile";
                    image = R.drawable.umobile_bill;
                    color = R.color.bill_umobile;
                    break;
                case "12":
                    code = tempCode;
                    name = "YES";
                    image = R.drawable.yes_bill;
                    color = R.color.bill_yes;
                    break;
                case "13":
                    code = tempCode;
                    name = "webe digital Sdn. Bhd.";
                    image = R.drawable.p1_bill;
                    color = R.color.bill_p1;
                    break;
                // An unknown code keeps its code but gets an empty name and the generic "more"
                // image and color.
                default:
                    code = tempCode;
                    image = R.drawable.morefeature;
                    color = R.color.bill_more;
                    break;
            }
            bilAgencyAdapter.add(new BilAgencyObject(code, name, image, color));
        }
        // The grid is redrawn once, after all tiles are added.
        bilAgencyAdapter.notifyDataSetChanged();

    }

    /**
     * The result argument is not used. The dialog cannot be dismissed by tapping outside it, and
     * BACK only closes it, leaving the empty grid on screen.
     */
    private void failedSOAP(String result) {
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
