/*
 * Collects a home address and a mailing address for one step of a form sequence and posts them to
 * the server. PersonalContact is the previous screen and PersonalEmployment the next. onCreate
 * wires the views: the country and state fields open pick lists, and a checkbox hides the mailing
 * section and makes the mailing values copies of the home values. The next button copies every
 * field into the get... strings and starts pAddressAsyntask. That task turns display names into
 * the codes the request sends, posts the form with a bearer token, and keeps the raw reply in
 * getResult. onPostExecute then either calls success, which stores the submitted values in the
 * ...OLD fields and moves to PersonalEmployment, or shows an error alert.
 */
package com.pelneno.UChatPay.upay.activity.individual;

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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses members that are not declared here and so are inherited: setTopColor, setActivecontext,
 * getActivecontext, getMainURL, getSK, failedAlert, isJsonObject and the ...OLD address fields
 * that onCreate reads and success writes.
 */
public class PersonalAddress extends BaseActivity {

    private LinearLayout mainBackground;
    private TextView titleName;
    /**
     * Home address inputs; their text is copied into the matching get... fields when next is
     * pressed.
     */
    private EditText address1;
    private EditText address2;
    private EditText postalCode;
    private EditText city;
    private EditText country;
    private EditText state;
    private CheckBox checkSame;
    private LinearLayout mailingLayout;
    /**
     * Mailing address inputs; they are read only while sameBoolean is false and are otherwise
     * hidden and ignored.
     */
    private EditText maddress1;
    private EditText maddress2;
    private EditText mpostalCode;
    private EditText mcity;
    private EditText mcountry;
    private EditText mstate;
    private Button nextButton;
    /**
     * Copies of the form taken on each next click. doInBackground overwrites the country and state
     * copies with codes, so after a request they no longer hold display names.
     */
    private String getAddress1;
    private String getAddress2;
    private String getPostalCode;
    private String getCity;
    private String getCountry;
    private String getState;
    private String getmAddress1;
    private String getmAddress2;
    private String getmPostalCode;
    private String getmCity;
    private String getmCountry;
    private String getmState;

    /**
     * Starts false and changes only in the checkbox listener. While it is true, next copies the
     * home values into the mailing fields instead of reading the mailing views.
     */
    boolean sameBoolean = false;
    /**
     * Kept as a field so onPostExecute, which runs after the task, can dismiss the dialog that
     * onPreExecute showed.
     */
    private ProgressDialog pAddressProgress;
    /**
     * Raw reply body, written on the background thread and read in onPostExecute instead of
     * passing it through the task's return value.
     */
    private String getResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personaladdress);

        setTopColor(this);

        // Registers this screen so a later getActivecontext(), which is passed to failedAlert,
        // refers to it.
        setActivecontext(this);

        headerSetup();

        mainBackground = findViewById(R.id.mainBackground);
        titleName = findViewById(R.id.titleName);
        address1 = findViewById(R.id.address1);
        address2 = findViewById(R.id.address2);
        postalCode = findViewById(R.id.postalCode);
        city = findViewById(R.id.city);
        country =  findViewById(R.id.country);
        state = findViewById(R.id.state);
        checkSame = findViewById(R.id.checkSame);
        mailingLayout = findViewById(R.id.mailingLayout);
        maddress1 = findViewById(R.id.maddress1);
        maddress2 = findViewById(R.id.maddress2);
        mpostalCode = findViewById(R.id.mpostalCode);
        mcity = findViewById(R.id.mcity);
        mcountry = findViewById(R.id.mcountry);
        mstate = findViewById(R.id.mstate);
        nextButton = findViewById(R.id.nextButton);

        // Step heading built from HTML font tags: "3." in black, "ADDRESS" in red, "DETAILS" in
        // black.
        titleName.setText(Html.fromHtml("<font color=\"#000000\">3.</font><font color=\"#FF0000\"> ADDRESS</font>" +
                "</font><font color=\"#000000\"> DETAILS</font>"));

        // Tapping empty space on the screen dismisses the keyboard.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
            }
        });

        // The country field acts as a picker: a tap opens a list dialog and the choice is written
        // back into the field.
        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();

                // The only option; doInBackground sends it as "MY".
                final CharSequence[] items = {"Malaysia"};

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PersonalAddress.this);
                // The dialog can be dismissed with back or an outside tap, which leaves the field
                // unchanged.
                builder.setCancelable(true);

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        // item is the index of the tapped row, so items[item] is the chosen label.
                        String sitee = items[item].toString();


                        country.setText(sitee);

                    }
                });

                android.app.AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });

        state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();

                // These labels must match the names tested in doInBackground (case is ignored),
                // otherwise the text is sent unchanged instead of as a code.
                final CharSequence[] items = {"Johor","Kedah","Kelantan","Malacca","Negeri Sembilan",
                        "Pahang","Pulau Pinang","Perak","Perlis","Sabah","Sarawak","Selangor","Terengganu","Wilayah Persekutuan"};

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PersonalAddress.this);
                builder.setCancelable(true);

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        String sitee = items[item].toString();


                        state.setText(sitee);
                    }
                });

                android.app.AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });


        // Same picker as the home country, writing to the mailing country field.
        mcountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();

                final CharSequence[] items = {"Malaysia"};

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PersonalAddress.this);
                builder.setCancelable(true);

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        String sitee = items[item].toString();


                        mcountry.setText(sitee);

                    }
                });

                android.app.AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });

        // Same state list as the home picker, writing to the mailing state field.
        mstate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();

                final CharSequence[] items = {"Johor","Kedah","Kelantan","Malacca","Negeri Sembilan",
                        "Pahang","Pulau Pinang","Perak","Perlis","Sabah","Sarawak","Selangor","Terengganu","Wilayah Persekutuan"};

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PersonalAddress.this);
                builder.setCancelable(true);

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        String sitee = items[item].toString();


                        mstate.setText(sitee);
                    }
                });

                android.app.AlertDialog alert11 = builder.create();
                alert11.show();
            }
        });

        checkSame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the layout leaves any text in the mailing fields, but next ignores them
                // while sameBoolean is true.
                if(checkSame.isChecked()){
                    sameBoolean = true;

                    mailingLayout.setVisibility(View.GONE);
                }
                else {
                    sameBoolean = false;
                    mailingLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the keyboard first keeps it off screen behind the progress dialog.
                hideSoftKeyboard();

                getAddress1 = address1.getText().toString();
                getAddress2 = address2.getText().toString();
                getPostalCode = postalCode.getText().toString();
                getCity = city.getText().toString();
                getCountry = country.getText().toString();
                getState = state.getText().toString();

                if(!sameBoolean){
                    getmAddress1 = maddress1.getText().toString();
                    getmAddress2 = maddress2.getText().toString();
                    getmPostalCode = mpostalCode.getText().toString();
                    getmCity = mcity.getText().toString();
                    getmCountry = mcountry.getText().toString();
                    getmState = mstate.getText().toString();

                }
                else {

                    // In the "same" case the mailing copies are the home strings. doInBackground
                    // maps the mailing country and state separately, so both sets still end up as
                    // codes.
                    getmAddress1 = getAddress1;
                    getmAddress2 = getAddress2;
                    getmPostalCode = getPostalCode;
                    getmCity = getCity;
                    getmCountry = getCountry;
                    getmState = getState;
                }

                // A new task is created on each click because an AsyncTask instance can be
                // executed only once.
                new pAddressAsyntask().execute();
            }
        });

        // Fields are filled from the OLD values once, when the screen is created.
        address1.setText(streetOLD);
        address2.setText(addressOLD);
        postalCode.setText(postal_codeOLD);
        city.setText(cityOLD);
        country.setText(countryOLD);
        state.setText(stateOLD);

        // In the "same" case success stored copies of the home values here, so a revisit shows
        // them in the mailing fields.
        maddress1.setText(mstreetOLD);
        maddress2.setText(maddressOLD);
        mpostalCode.setText(mpostal_codeOLD);
        mcity.setText(mcityOLD);
        mcountry.setText(mcountryOLD);
        mstate.setText(mstateOLD);

    }

    @Override
    protected void onResume() {
        // Re-registers this screen when it returns to the foreground, so the active context again
        // points here.
        setActivecontext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back always leads to PersonalContact. FLAG_ACTIVITY_CLEAR_TOP clears activities above an
        // existing PersonalContact in the task, and finish removes this screen.
        Intent intent = new Intent(this,PersonalContact.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private FrameLayout header;
    private ImageView centerTitle;
    private ImageView iconleft;
    private ImageView iconRight;
    private TextView rightTitle;
    private FrameLayout headerHeader;
    /**
     * Configures the shared header: only the left icon is visible, and it behaves like the back
     * key.
     */
    private void headerSetup(){
        //this is for Title header

        header = findViewById(R.id.header); //Find Id of header
        // header already carries this id, and a view's findViewById checks the view itself first,
        // so this returns header.
        headerHeader = header.findViewById(R.id.header);

        centerTitle = header.findViewById(R.id.centerTitle); //Find Id of centerTitle

        iconleft = header.findViewById(R.id.leftIcon);
        iconRight = header.findViewById(R.id.rightIcon);

        rightTitle = header.findViewById(R.id.rightTitle);
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        // The Skip label gets its text but stays hidden; if made visible, its listener below
        // applies.
        rightTitle.setText("Skip");

        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Hidden and has no action.
        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip moves forward without posting the form or saving the ...OLD values.
                Intent intent = new Intent(PersonalAddress.this,PersonalEmployment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to pass, so nothing is done.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Flag 0 hides the keyboard whether it was opened implicitly or explicitly.
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Saves what was submitted into the ...OLD fields so onCreate can refill the form. The home
     * values come from the views as displayed. In the "same" case, the mailing values come from
     * the get... fields, except country and state, which are read from the home views as displayed.
     */
    protected void success(String success){

        // Any exception while saving or starting the next screen is caught and ignored. The
        // progress dialog is already dismissed at that point, so the user stays on this screen.
        try{

            streetOLD = address1.getText().toString();
            addressOLD = address2.getText().toString();
            postal_codeOLD = postalCode.getText().toString();
            cityOLD = city.getText().toString();
            countryOLD = country.getText().toString();
            stateOLD = state.getText().toString();

            if(!sameBoolean){
                mstreetOLD = maddress1.getText().toString();
                maddressOLD = maddress2.getText().toString();
                mpostal_codeOLD = mpostalCode.getText().toString();
                mcityOLD = mcity.getText().toString();
                mcountryOLD = mcountry.getText().toString();
                mstateOLD = mstate.getText().toString();
            }
            else {

                // Street, second line, postal code and city are not rewritten by the task, so the
                // get... copies still hold what was submitted.
                mstreetOLD = getAddress1;
                maddressOLD = getAddress2;
                mpostal_codeOLD = getPostalCode;
                mcityOLD = getCity;
                // getCountry and getState now hold the codes set in doInBackground, so reading the
                // home views keeps the display names that the pickers and prefill use.
                mcountryOLD = country.getText().toString();
                mstateOLD = state.getText().toString();
            }

            // Same forward navigation as Skip, reached here only after the server accepted the
            // form.
            Intent intent = new Intent(this,PersonalEmployment.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        }
        catch (Exception e){

        }

    }


    /**
     * Used when the reply is empty, null or not JSON. The dialog cannot be cancelled, and its Okay
     * button only closes it, leaving the form filled in for another try.
     */
    protected void nointernetConnection(){
        AlertDialog alertDialog = new AlertDialog.Builder(this).setCancelable(false).setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
    }

    /**
     * Takes no arguments and returns null; the reply travels through getResult and the form
     * through the get... fields.
     */
    private class pAddressAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // A new dialog is built for each run, so the field always refers to the dialog of the
            // latest request.
            pAddressProgress = new ProgressDialog(PersonalAddress.this);
            pAddressProgress.setTitle("Address Details");
            pAddressProgress.setMessage("Please wait..");
            pAddressProgress.show();
            pAddressProgress.setCancelable(false);
            pAddressProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        protected String doInBackground(String... urls) {

            // Endpoint is the base from getMainURL() plus a fixed path.
            RestClient client = new RestClient(getMainURL() + "/api/iapplicant/adrd");
            // The stored access token is sent as a bearer credential on every request.
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");

            // Only the exact picker label, in any letter case, becomes "MY"; other text is sent as
            // entered.
            if(getCountry.equalsIgnoreCase("Malaysia")){

                getCountry = "MY";
            }

            // Each state name becomes a fixed code string, for example "kedah" or "Kedah" gives
            // "2308". A name not in this chain is sent unchanged.
            if(getState.equalsIgnoreCase("Johor")){
                getState = "2307";
            }

            else if(getState.equalsIgnoreCase("Kedah")){
                getState = "2308";
            }

            else if(getState.equalsIgnoreCase("Kelantan")){
                getState = "2309";
            }

            else if(getState.equalsIgnoreCase("Malacca")){
                getState = "2312";
            }

            else if(getState.equalsIgnoreCase("Negeri Sembilan")){
                getState = "2313";
            }

            else if(getState.equalsIgnoreCase("Pahang")){
                getState = "2314";
            }

            else if(getState.equalsIgnoreCase("Perak")){
                getState = "2315";
            }

            else if(getState.equalsIgnoreCase("Perlis")){
                getState = "2316";
            }

            else if(getState.equalsIgnoreCase("Pulau Pinang")){
                getState = "2317";
            }

            else if(getState.equalsIgnoreCase("Sabah")){
                getState = "2319";
            }

            else if(getState.equalsIgnoreCase("Sarawak")){
                getState = "2320";
            }

            else if(getState.equalsIgnoreCase("Selangor")){
                getState = "2321";
            }

            else if(getState.equalsIgnoreCase("Terengganu")){
                getState = "2322";
            }

            else if(getState.equalsIgnoreCase("Wilayah Persekutuan")){
                getState = "2310";
            }

            // The mailing copies get their own mapping because in the "same" case they were copied
            // before this step and still hold display names.
            if(getmCountry.equalsIgnoreCase("Malaysia")){

                getmCountry = "MY";
            }

            if(getmState.equalsIgnoreCase("Johor")){
                getmState = "2307";
            }

            else if(getmState.equalsIgnoreCase("Kedah")){
                getmState = "2308";
            }

            else if(getmState.equalsIgnoreCase("Kelantan")){
                getmState = "2309";
            }

            else if(getmState.equalsIgnoreCase("Malacca")){
                getmState = "2312";
            }

            else if(getmState.equalsIgnoreCase("Negeri Sembilan")){
                getmState = "2313";
            }

            else if(getmState.equalsIgnoreCase("Pahang")){
                getmState = "2314";
            }

            else if(getmState.equalsIgnoreCase("Perak")){
                getmState = "2315";
            }

            else if(getmState.equalsIgnoreCase("Perlis")){
                getmState = "2316";
            }

            else if(getmState.equalsIgnoreCase("Pulau Pinang")){
                getmState = "2317";
            }

            else if(getmState.equalsIgnoreCase("Sabah")){
                getmState = "2319";
            }

            else if(getmState.equalsIgnoreCase("Sarawak")){
                getmState = "2320";
            }

            else if(getmState.equalsIgnoreCase("Selangor")){
                getmState = "2321";
            }

            else if(getmState.equalsIgnoreCase("Terengganu")){
                getmState = "2322";
            }

            else if(getmState.equalsIgnoreCase("Wilayah Persekutuan")){
                getmState = "2310";
            }

            // Request key from getSK for "iapplicant", sent with the form fields.
            client.AddParam("sk", getSK("iapplicant"));

            // Each home field goes out under its own parameter name; the mailing ones below use
            // the parallel "am" names.
            client.AddParam("ahs", getAddress1);
            client.AddParam("aha", getAddress2);
            client.AddParam("ahc", getCity);
            client.AddParam("ahpc", getPostalCode);
            client.AddParam("ahcc", getCountry);
            client.AddParam("ahsi", getState);

            client.AddParam("ams", getmAddress1);
            client.AddParam("ama", getmAddress2);
            client.AddParam("amc", getmCity);
            client.AddParam("ampc", getmPostalCode);
            client.AddParam("amcc", getmCountry);
            client.AddParam("amsi", getmState);

            // A failed request is only printed. The response is still read afterwards, and a null
            // or empty value is turned into the no-connection dialog.
            try {
                client.Execute(RestClient.RequestMethod.POST);
            }
            catch (Exception e) {

                e.printStackTrace();
            }
            getResult = client.getResponse();
            return null;
        }

        protected void onPostExecute(String unused) {
            pAddressProgress.dismiss();

            // Null or empty means no usable reply; see the else branch.
            if(getResult != null && getResult.length() != 0){
                try {
                    JSONObject getJObj = new JSONObject(getResult);

                    // getString throws when the key is absent, which sends control to the outer
                    // catch below.
                    String getError = getJObj.getString("error");


                    // An empty "error" value is the success signal.
                    if(getError.length() == 0){
                        success(getResult);
                    }
                    else {
                        String finalErrorMsg = "";
                        try {
                            JSONObject errorJObj = new JSONObject(getError);

                            String errorJstring = errorJObj.getString("message");

                            try{
                                // "message" may itself be a JSON object of field names to arrays
                                // of texts, e.g. {"ahs":["Street required"],"ahc":["City
                                // required"]} gives "Street required", a blank line, then "City
                                // required", in the order keys() returns.
                                JSONObject errorMsJobj = new JSONObject(errorJstring);

                                Iterator<String> errorIDMessageListID = errorMsJobj.keys();
                                while (errorIDMessageListID.hasNext()) {
                                    String getMessageKeyListID = errorIDMessageListID.next();

                                    String getString = errorMsJobj.getString(getMessageKeyListID);



                                    //JSOnArray
                                    JSONArray jArray = new JSONArray(getString);

                                    for (int i = 0; i< jArray.length(); i++){

                                        String getStringMessage = jArray.getString(i);

                                        // The first text has no leading separator; later ones are
                                        // preceded by "\n\n" so each message sits in its own
                                        // paragraph.
                                        if(finalErrorMsg.length() == 0){
                                            finalErrorMsg = finalErrorMsg + getStringMessage;
                                        }
                                        else {
                                            finalErrorMsg = finalErrorMsg + "\n" + "\n" + getStringMessage;
                                        }
                                    }

                                }
                            }
                            catch (Exception e){
                                // message is plain text, show it as is
                                finalErrorMsg = errorJstring;
                            }
                        }
                        catch (Exception e){
                            // no readable message: the alert is shown with an empty text
                        }

                        // failedAlert gets the joined message and the full raw reply, shown on
                        // whichever screen getActivecontext() returns.
                        failedAlert(getActivecontext(),finalErrorMsg,getResult);
                    }

                }
                catch (Exception e){

                    // a JSON reply without an "error" key is a success; a reply that is not JSON is not
                    if (isJsonObject(getResult)) {
                        success(getResult);
                    } else {
                        nointernetConnection();
                    }

                }
                super.onPostExecute(unused);
            }
            else {
                // Null or empty reply, including when Execute threw.
                nointernetConnection();
            }
        }

    }

}
