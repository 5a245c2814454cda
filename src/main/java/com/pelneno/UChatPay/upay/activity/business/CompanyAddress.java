/*
 * Collects a company's address and an optional separate mailing address as one step of a company
 * application, and posts them to the server. onCreate wires the country and state pickers, the
 * checkbox that hides the mailing block, and the Next button. onResume refills every field from
 * the inherited ...OLD strings. Next copies the widget text into string fields, which
 * cAddressAsyntask converts to codes off the main thread and posts, leaving the raw reply in
 * getResult. onPostExecute then calls success, which writes the entries back into the ...OLD
 * strings and opens CompanyEmployment, or it shows an error alert.
 */
package com.pelneno.UChatPay.upay.activity.business;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.others.RestClient;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyAddress extends BaseActivity {

    private View header;

    private FrameLayout headerHeader;
    private ImageView centerTitle, iconleft, iconRight;
    private TextView rightTitle, titleName;
    /**
     * Company address inputs; their text is captured on Next and written back to the ...OLD
     * strings by success.
     */
    private EditText address1, address2, postalCode, city, country, state;
    /**
     * Mailing address inputs, read only while the checkbox is unchecked; when it is checked their
     * layout is hidden and the company values are copied instead.
     */
    private EditText maddress1, maddress2, mpostalCode, mcity, mcountry, mstate;
    private Button nextButton;
    private CheckBox checkSame;
    /**
     * Snapshots taken on the main thread when Next is pressed and read later by the background
     * task, so the task never touches the widgets; getResult carries the server reply from
     * doInBackground to onPostExecute.
     */
    private String getResult, getAddress1, getAddress2, getPostalCode, getCity, getCountry, getState;
    private String getmAddress1, getmAddress2, getmPostalCode, getmCity, getmCountry, getmState;
    private LinearLayout mainBackground, mailingLayout;
    /**
     * Mirrors the checkbox state; both the Next handler and success branch on it to decide where
     * the mailing values come from.
     */
    boolean sameBoolean = false;
    /**
     * Kept in a field so onPostExecute can dismiss the same dialog that onPreExecute showed.
     */
    private ProgressDialog cAddressProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelneno.UChatPay.R.layout.companyaddress);
        setTopColor(CompanyAddress.this);
        setActivecontext(this);
        headerSetup();
        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);
        address1 = (EditText) findViewById(R.id.address1);
        address2 = (EditText) findViewById(R.id.address2);
        postalCode = (EditText) findViewById(R.id.postalCode);
        city = (EditText) findViewById(R.id.city);
        country = (EditText) findViewById(R.id.country);
        state = (EditText) findViewById(R.id.state);
        checkSame = (CheckBox) findViewById(R.id.checkSame);
        mailingLayout = (LinearLayout) findViewById(R.id.mailingLayout);
        maddress1 = (EditText) findViewById(R.id.maddress1);
        maddress2 = (EditText) findViewById(R.id.maddress2);
        mpostalCode = (EditText) findViewById(R.id.mpostalCode);
        mcity = (EditText) findViewById(R.id.mcity);
        mcountry = (EditText) findViewById(R.id.mcountry);
        mstate = (EditText) findViewById(R.id.mstate);
        nextButton = (Button) findViewById(R.id.nextButton);
        titleName.setText(Html.fromHtml("<font color=\"#000000\">3.</font><font color=\"#FF0000\"> COMPANY" + "</font>" + "</font><font color=\"#000000\"> ADDRESS</font>"));

        // Tapping empty background closes the keyboard, since the pickers and the Next button also
        // call hideSoftKeyboard before acting.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();

                // A single option, so the dialog can only ever set "Malaysia"; doInBackground
                // later turns exactly this name into a country code.
                String[] items = {"Malaysia"};
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(CompanyAddress.this);
                mBuilder.setCancelable(true);
                mBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        String selectedItem = items[i];
                        country.setText(selectedItem);
                    }
                });
                mBuilder.show();
            }
        });

        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();

                // These display names must match the names tested in doInBackground, which
                // replaces each with a code; a name missing there is sent unchanged.
                String[] items = {"Johor", "Kedah", "Kelantan", "Malacca", "Negeri Sembilan", "Pahang", "Pulau Pinang", "Perak", "Perlis", "Sabah", "Sarawak", "Selangor", "Terengganu", "Wilayah Persekutuan"};
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(CompanyAddress.this);
                mBuilder.setCancelable(true);
                mBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        String selectedItem = items[i];
                        state.setText(selectedItem);
                    }
                });
                mBuilder.show();
            }
        });

        // Same picker as the company country, writing into the mailing field instead.
        mcountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();

                String[] items = {"Malaysia"};
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(CompanyAddress.this);
                mBuilder.setCancelable(true);
                mBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        String selectedItem = items[i];
                        mcountry.setText(selectedItem);
                    }
                });
                mBuilder.show();
            }
        });

        // Same list as the company state picker; keep both lists and both mapping chains in
        // doInBackground in step.
        mstate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();

                String[] items = {"Johor", "Kedah", "Kelantan", "Malacca", "Negeri Sembilan", "Pahang", "Pulau Pinang", "Perak", "Perlis", "Sabah", "Sarawak", "Selangor", "Terengganu", "Wilayah Persekutuan"};
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(CompanyAddress.this);
                mBuilder.setCancelable(true);
                mBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        String selectedItem = items[i];
                        mstate.setText(selectedItem);
                    }
                });
                mBuilder.show();
            }
        });

        // Hiding the mailing layout with GONE also removes its space; the entered mailing text is
        // kept and reappears if the box is unchecked.
        checkSame.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(checkSame.isChecked()){
                    sameBoolean = true;
                    mailingLayout.setVisibility(View.GONE);
                }else{
                    sameBoolean = false;
                    mailingLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();

                // getText().toString() never yields null, so the later equalsIgnoreCase calls in
                // doInBackground cannot fail on these strings.
                getAddress1 = address1.getText().toString();
                getAddress2 = address2.getText().toString();
                getPostalCode = postalCode.getText().toString();
                getCity = city.getText().toString();
                getCountry = country.getText().toString();
                getState = state.getText().toString();

                // With the box checked the hidden mailing fields are ignored, so an address typed
                // there before checking the box is not sent.
                if(sameBoolean==false){
                    getmAddress1 = maddress1.getText().toString();
                    getmAddress2 = maddress2.getText().toString();
                    getmPostalCode = mpostalCode.getText().toString();
                    getmCity = mcity.getText().toString();
                    getmCountry = mcountry.getText().toString();
                    getmState = mstate.getText().toString();
                }else{
                    getmAddress1 = getAddress1;
                    getmAddress2 = getAddress2;
                    getmPostalCode = getPostalCode;
                    getmCity = getCity;
                    getmCountry = getCountry;
                    getmState = getState;
                }

                // A new task object is made per press, because an AsyncTask instance may only be
                // executed once.
                new cAddressAsyntask().execute();
            }
        });
    }

    /**
     * Refilling here rather than in onCreate means the fields show the last saved values each time
     * the screen comes to the front, replacing any unsaved edits.
     */
    @Override
    protected void onResume() {
        setActivecontext(this);

        address1.setText(cstreetOLD);
        address2.setText(caddressOLD);
        postalCode.setText(cpostal_codeOLD);
        city.setText(ccityOLD);
        country.setText(ccountryOLD);
        state.setText(cstateOLD);
        maddress1.setText(cmstreetOLD);
        maddress2.setText(cmaddressOLD);
        mpostalCode.setText(cmpostal_codeOLD);
        mcity.setText(cmcityOLD);
        mcountry.setText(cmcountryOLD);
        mstate.setText(cmstateOLD);

        super.onResume();
    }

    /**
     * Back does not simply pop this screen; it opens CompanyContact with CLEAR_TOP, which removes
     * any activities above an existing CompanyContact, and then finishes this one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, CompanyContact.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The header views are looked up inside the header layout, so they must exist in both this
     * screen's layout and the header include.
     */
    private void headerSetup() {
        header = (FrameLayout) findViewById(com.pelneno.UChatPay.R.id.header);
        headerHeader = (FrameLayout) header.findViewById(com.pelneno.UChatPay.R.id.header);
        centerTitle = (ImageView) header.findViewById(com.pelneno.UChatPay.R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(com.pelneno.UChatPay.R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(com.pelneno.UChatPay.R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(com.pelneno.UChatPay.R.id.rightTitle);

        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        // The Skip label is hidden, so its listener below, which would open CompanyEmployment
        // without saving, is unreachable unless it is made visible.
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Skip");

        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Empty handler: the right icon is hidden and tapping it does nothing.
        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompanyAddress.this, CompanyEmployment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * hideSoftInputFromWindow needs a window token, which only exists when some view holds focus;
     * with no focus there is no keyboard to close.
     */
    @Override
    public void hideSoftKeyboard() {
        if(getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Runs the save request: onPreExecute blocks the screen with a progress dialog, doInBackground
     * posts off the main thread, and onPostExecute handles the reply back on the main thread.
     */
    private class cAddressAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

            cAddressProgress = new ProgressDialog(CompanyAddress.this);
            cAddressProgress.setTitle("Company Address");
            cAddressProgress.setMessage("Please wait..");
            cAddressProgress.show();
            // Not cancelable, so the user cannot dismiss it and press Next again while a request
            // is in flight.
            cAddressProgress.setCancelable(false);
            cAddressProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Authorisation uses the shared access token from BaseActivity as a bearer header, and
            // JSON is requested so the reply can be parsed in onPostExecute.
            RestClient client = new RestClient(BaseActivity.getMainURL() + "/api/capplicant/cadrd");
            client.AddHeader("Authorization", "Bearer " + BaseActivity.passAccessToken);
            client.AddHeader("Accept", "application/json");

            // Converts the picked display names to the values the server receives; for example
            // "Selangor" becomes "2321", while text that matches no branch is posted exactly as
            // entered.
            if (getCountry.equalsIgnoreCase("Malaysia")){
                getCountry = "MY";
            }
            if (getState.equalsIgnoreCase("Johor")){
                getState = "2307";
            } else  if (getState.equalsIgnoreCase("Kedah")){
                getState = "2308";
            } else  if (getState.equalsIgnoreCase("Kelantan")){
                getState = "2309";
            } else  if (getState.equalsIgnoreCase("Malacca")){
                getState = "2312";
            } else  if (getState.equalsIgnoreCase("Negeri Sembilan")){
                getState = "2313";
            } else  if (getState.equalsIgnoreCase("Pahang")){
                getState = "2314";
            } else  if (getState.equalsIgnoreCase("Perak")){
                getState = "2315";
            } else  if (getState.equalsIgnoreCase("Perlis")){
                getState = "2316";
            } else  if (getState.equalsIgnoreCase("Pulau Pinang")){
                getState = "2317";
            } else  if (getState.equalsIgnoreCase("Sabah")){
                getState = "2319";
            } else  if (getState.equalsIgnoreCase("Sarawak")){
                getState = "2320";
            } else  if (getState.equalsIgnoreCase("Selangor")){
                getState = "2321";
            } else  if (getState.equalsIgnoreCase("Terengganu")){
                getState = "2322";
            } else  if (getState.equalsIgnoreCase("Wilayah Persekutuan")){
                getState = "2310";
            }

            // The mailing values pass through a separate copy of the same mapping, because when
            // the checkbox is set they are independent copies of the company strings, not
            // references to the converted ones.
            if (getmCountry.equalsIgnoreCase("Malaysia")){
                getmCountry = "MY";
            }
            if (getmState.equalsIgnoreCase("Johor")){
                getmState = "2307";
            } else  if (getmState.equalsIgnoreCase("Kedah")){
                getmState = "2308";
            } else  if (getmState.equalsIgnoreCase("Kelantan")){
                getmState = "2309";
            } else  if (getmState.equalsIgnoreCase("Malacca")){
                getmState = "2312";
            } else  if (getmState.equalsIgnoreCase("Negeri Sembilan")){
                getmState = "2313";
            } else  if (getmState.equalsIgnoreCase("Pahang")){
                getmState = "2314";
            } else  if (getmState.equalsIgnoreCase("Perak")){
                getmState = "2315";
            } else  if (getmState.equalsIgnoreCase("Perlis")){
                getmState = "2316";
            } else  if (getmState.equalsIgnoreCase("Pulau Pinang")){
                getmState = "2317";
            } else  if (getmState.equalsIgnoreCase("Sabah")){
                getmState = "2319";
            } else  if (getmState.equalsIgnoreCase("Sarawak")){
                getmState = "2320";
            } else  if (getmState.equalsIgnoreCase("Selangor")){
                getmState = "2321";
            } else  if (getmState.equalsIgnoreCase("Terengganu")){
                getmState = "2322";
            } else  if (getmState.equalsIgnoreCase("Wilayah Persekutuan")){
                getmState = "2310";
            }

            // Company address values fill the six parameters after sk and mailing values fill the
            // last six, in the same order of street, address, city, postal code, country and
            // state.
            client.AddParam("sk", BaseActivity.getSK("capplicant"));
            client.AddParam("acs", getAddress1);
            client.AddParam("aca", getAddress2);
            client.AddParam("acc", getCity);
            client.AddParam("acpc", getPostalCode);
            client.AddParam("accc", getCountry);
            client.AddParam("acsi", getState);
            client.AddParam("acms", getmAddress1);
            client.AddParam("acma", getmAddress2);
            client.AddParam("acmc", getmCity);
            client.AddParam("acmpc", getmPostalCode);
            client.AddParam("acmcc", getmCountry);
            client.AddParam("acmsi", getmState);
            // A failed request is only printed; the code still reads whatever response the client
            // holds, and onPostExecute treats a null or empty reply as a connection problem.
            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getResult = client.getResponse();
            // The reply travels through the getResult field instead of the return value; AsyncTask
            // runs onPostExecute after doInBackground finishes, so the field is set before it is
            // read.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first so the progress dialog is gone before any alert appears or the next
            // screen opens.
            cAddressProgress.dismiss();
            if(getResult != null && getResult.length() != 0) {
                try {
                    JSONObject object = new JSONObject(getResult);
                    // An empty "error" string means the save worked; any other value is treated as
                    // an error description.
                    String error = object.getString("error");

                    if(error.length() == 0) {
                        success(getResult);
                    } else {
                        String alertMSG = "";
                        String message = "";

                        // The error is expected to be a JSON object holding "message"; if it is
                        // not, failedAlert gets an empty message and the full raw reply, and the
                        // method returns early.
                        try{
                            JSONObject object1 = new JSONObject(error);
                            message = object1.getString("message");
                        } catch (Exception e){
                            failedAlert(getActivecontext(), alertMSG, getResult);
                            super.onPostExecute(result);
                            return;
                        }

                        // message is expected to map field names to arrays of texts, which are
                        // joined with blank lines; for example {"acs":["A"],"acc":["B"]} becomes
                        // "A", a blank line, then "B", in the iterator's key order.
                        try {
                            JSONObject objectJson = new JSONObject(message);
                            Iterator<String> iter = objectJson.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                String getArrayData = objectJson.getString(key);
                                JSONArray jsonArray = new JSONArray(getArrayData);
                                int lengthArray = jsonArray.length();
                                for (int i =0; i<lengthArray; i++){
                                    String listData = jsonArray.getString(i);
                                    if (alertMSG.length()==0){
                                        alertMSG = alertMSG + listData;
                                    } else {
                                        alertMSG = alertMSG + "\n\n" + listData;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // If message is plain text rather than that structure, it is shown as
                            // it stands, replacing any partly joined text.
                            alertMSG = message;
                        }

                        failedAlert(getActivecontext(), alertMSG, getResult);
                    }
                } catch(Exception e) {
                    // A reply that is not a JSON object fails; an object without "error" is a save.
                    if (isJsonObject(getResult)) {
                        success(getResult);
                    } else {
                        nointernetConnection();
                    }
                }
                // Reached after success, a failure alert, or the fallback in the catch block.
                super.onPostExecute(result);
            } else {
                nointernetConnection();
            }
        }
    }

    /**
     * Saves what the user entered so onResume can show it again if the screen is revisited, then
     * moves to the next step of the application.
     */
    protected void success(String result) {
        try {
            // The company values are read again from the widgets, so the stored strings keep the
            // picker display names rather than the codes that were posted.
            cstreetOLD = address1.getText().toString();
            caddressOLD = address2.getText().toString();
            cpostal_codeOLD = postalCode.getText().toString();
            ccityOLD = city.getText().toString();
            ccountryOLD = country.getText().toString();
            cstateOLD = state.getText().toString();

            if(sameBoolean==false){
                cmstreetOLD = maddress1.getText().toString();
                cmaddressOLD = maddress2.getText().toString();
                cmpostal_codeOLD = mpostalCode.getText().toString();
                cmcityOLD = mcity.getText().toString();
                cmcountryOLD = mcountry.getText().toString();
                cmstateOLD = mstate.getText().toString();
            }else{
                // With the checkbox set, the mailing copies are taken from the string fields
                // filled on Next, not from the hidden mailing widgets.
                cmstreetOLD = getAddress1;
                cmaddressOLD = getAddress2;
                cmpostal_codeOLD = getPostalCode;
                cmcityOLD = getCity;
                cmcountryOLD = getCountry;
                cmstateOLD = getState;
            }

            // CLEAR_TOP plus finish means this screen does not stay on the back stack; going back
            // from the next step must reopen it explicitly.
            Intent intent = new Intent(this, CompanyEmployment.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * Shared fallback for an empty reply or a reply that is not a JSON object; the alert cannot be
     * dismissed by tapping outside it, only with Okay, whose empty handler just lets the dialog
     * close.
     */
    protected void nointernetConnection() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.setMessage(getResources().getString(R.string.something_wrong_try_again_later));
        alert.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }
}
