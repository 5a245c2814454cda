/*
 * Runs the first step of a company application: a form for registration number, company name, type
 * of business and nature of business. When `checkLogin` is "2", a background GET first loads the
 * saved application. It fills this form and stores addresses, employees and attachments in
 * inherited fields. Pressing Next copies the form text into string fields on the UI thread and
 * starts a background POST. Each task keeps its raw response in a field and reads it back in
 * `onPostExecute`, which shows an error dialog or moves on to `CompanyContact`. Back and the
 * header's red "Logout" text both open a logout confirmation instead of navigating.
 */
package com.pelneno.UChatPay.upay.activity.business;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.others.RestClient;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for company details. Names such as `checkLogin`, `passAccessToken`, `getMainURL`,
 * `getSK`, `failedAlert`, `isJsonObject` and the `...OLD` fields are not declared here, so they
 * come from `BaseActivity`.
 */
public class CompanyDetails extends BaseActivity {

    private View header;
    private FrameLayout headerHeader;
    private ImageView centerTitle, iconleft, iconRight;
    private TextView rightTitle;
    private LinearLayout mainBackground;
    private TextView titleName;
    private EditText registrationNumber, companyName, typebusiness, natureBusiness;
    private Button nextButton;
    private ProgressDialog cDetailsProgress, retrieveProgress;
    /**
     * These strings pass data between threads. The Next handler fills the four form values on the
     * UI thread before `cDetailsAsyntask` starts, so `doInBackground` never reads the views.
     * `getResult` and `getretrieveResult` hold each task's raw response until its `onPostExecute`
     * runs.
     */
    private String getCompanyName, getTypebusiness, getNatureBusiness, getResult,
            getRegistrationNumber, getretrieveResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before `headerSetup` and the `findViewById` calls below, or they
        // find no views.
        setContentView(R.layout.companydetails);
        setTopColor(CompanyDetails.this);
        setActivecontext(CompanyDetails.this);
        headerSetup();

        // The verification notice appears on every `onCreate`, so it also reappears when the
        // activity is recreated. It closes only through its OK button.
        AlertDialog alertDialog = new AlertDialog.Builder(CompanyDetails.this).create();
        alertDialog.setTitle("Verification Process");
        String messageConfirmation = getResources().getString(R.string.text_verification_company).toString();
        alertDialog.setMessage(messageConfirmation);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();

        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);
        registrationNumber = (EditText) findViewById(R.id.registrationNumber);
        companyName = (EditText) findViewById(R.id.companyName);
        typebusiness = (EditText) findViewById(R.id.typebusiness);
        natureBusiness = (EditText) findViewById(R.id.natureBusiness);
        nextButton = (Button) findViewById(R.id.nextButton);

        // Builds the heading from HTML fragments, giving "1." and " DETAILS" in black and "
        // COMPANY" in red.
        titleName.setText(Html.fromHtml("<font color=\"#000000\">" + "1." + "</font>"
                + "<font color=\"#FF0000\">" + " COMPANY" + "</font></font>"
                + "<font color=\"#000000\">" + " DETAILS" + "</font>"));

        // A tap anywhere on the background closes the soft keyboard, because the form has no other
        // way to dismiss it.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        // The type of business is chosen from this list rather than typed. `cDetailsAsyntask`
        // later turns each label into a numeric id by exact text match, so a label added or
        // renamed here also needs a branch there. Otherwise it is sent as plain text.
        typebusiness.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideSoftKeyboard();
                final CharSequence[] items = {"Banking", "Insurance", "Securities", "Engineering", "Construction", "Manufacturing", "Distribution", "Hospital", "Health Services", "Entertainment", "Media", "Publishing", "Transport", "Wholesale", "Consumer Retail", "Restaurants", "Hotels", "Travel Agency", "Others"};
                AlertDialog.Builder alertList = new AlertDialog.Builder(CompanyDetails.this);
                alertList.setCancelable(true);
                alertList.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Only the label text is kept in the field. The id is worked out at submit
                        // time from that text.
                        String getItem = (String) items[item];
                        typebusiness.setText(getItem);
                    }

                });
                alertList.show();

            }
        });

        // Reads every field again on each press, so a second submit after an error sends the
        // current text. No field is checked for emptiness before the request.
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                hideSoftKeyboard();
                getRegistrationNumber = registrationNumber.getText().toString();
                getCompanyName = companyName.getText().toString();
                getTypebusiness = typebusiness.getText().toString();
                getNatureBusiness = natureBusiness.getText().toString();
                // A new task object is made for each press, since an `AsyncTask` can run only
                // once.
                new cDetailsAsyntask().execute();

            }
        });

        // Only a `checkLogin` value of "2" loads saved details. Any other value leaves the form
        // empty.
        if (checkLogin.equalsIgnoreCase("2")) {
            new retrieveAsyntask().execute();
        }

    }

    /**
     * The shared context is set before `super.onResume()`, so dialogs the base class builds from
     * `getActivecontext()` point at this screen after it returns to the front.
     */
    @Override
    protected void onResume() {
        setActivecontext(CompanyDetails.this);
        super.onResume();
    }

    /**
     * Back never leaves the screen directly. It always asks whether to log out.
     */
    public void onBackPressed() {
        alertConfirmLogout("Are you sure?");
    }

    /**
     * "Yes" clears every record in `BaseActivityChat.dBOthers` and finishes this activity. It then
     * starts the app's launch intent with `FLAG_ACTIVITY_CLEAR_TOP`, which restarts from the entry
     * screen. "Back" does nothing beyond the dialog closing. `setCancelable(false)` means the
     * dialog cannot be dismissed any other way.
     */
    protected void alertConfirmLogout(String result) {

        AlertDialog alertDialog = new AlertDialog.Builder(CompanyDetails.this)
                .setCancelable(false)
                .setTitle("Logout")
                .setMessage(result).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseActivityChat.dBOthers.deleteAllRecord();
                        Intent i = getActivecontext().getPackageManager()
                                .getLaunchIntentForPackage(getActivecontext().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivecontext().finish();
                        getActivecontext().startActivity(i);

                    }
                }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

    }

    /**
     * Wires the shared header. The left icon is `INVISIBLE`, so it still takes up space in the
     * layout, while the right icon is `GONE`. The red "Logout" text routes to `onBackPressed`, so
     * it shows the same confirmation.
     */
    private void headerSetup() {
        header = (FrameLayout) findViewById(R.id.header);
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);
        iconleft.setVisibility(View.INVISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.VISIBLE);
        rightTitle.setText("Logout");
        rightTitle.setTextColor(Color.parseColor("#FF0000"));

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
                onBackPressed();
            }
        });

    }

    /**
     * `getCurrentFocus()` is null when no view has focus. The check avoids calling
     * `getWindowToken()` on null, and in that case nothing is hidden.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    /**
     * The response body is not read here. Success means only moving to `CompanyContact`.
     * `finish()` removes this screen, so Back from the next step does not return to it.
     */
    protected void success(String result) {

        try {

            Intent i = new Intent(CompanyDetails.this, CompanyContact.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();

        } catch (Exception e) {
            ;
        }


    }

    /**
     * Shown when a task gets a null or empty response. It offers no retry, so the user has to
     * press Next again.
     */
    protected void nointernetConnection() {

        AlertDialog alertDialog = new AlertDialog.Builder(CompanyDetails.this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

    }

    /**
     * Walks `data.attributes` of the applicant response. Each section is read with `getString` and
     * then parsed again as its own JSON. A missing key anywhere throws, and the catch shows
     * "Failed to retrieve your details". The four `setText` calls run after the try/catch anyway,
     * so the form still shows whatever the `...OLD` fields held at that point.
     */
    protected void retrievesuccess(String result) {

        try {

            String getResponse = new JSONObject(result).getString("data");
            String getAttributes = new JSONObject(getResponse).getString("attributes");
            String getCompanyDetails = new JSONObject(getAttributes).getString("company_details");
            String getContacts = new JSONObject(getAttributes).getString("contacts");
            String getAddresses = new JSONObject(getAttributes).getString("addresses");
            String getCompanyEmployee = new JSONObject(getAttributes).getString("company_employee");
            String getAttachments = new JSONObject(getAttributes).getString("attachments");

            String getCompanyRegistrationNo = new JSONObject(getCompanyDetails).getString("company_registration_no");
            String getCompanyName = new JSONObject(getCompanyDetails).getString("company_name");
            String getTypeofBusiness = new JSONObject(getCompanyDetails).getString("type_of_business");
            String getOtherTypeofBusiness = new JSONObject(getCompanyDetails).getString("other_type_of_business");

            // Kept in inherited fields rather than locals, so the values outlive this call and
            // also feed the `setText` calls below.
            company_registration_noOLD = getCompanyRegistrationNo;
            company_nameOLD = getCompanyName;
            ctype_of_businessOLD = getTypeofBusiness;
            cother_type_of_businessOLD = getOtherTypeofBusiness;

            //Retrieved contacts
            JSONArray getArrayContacts = new JSONArray(getContacts);
            // Each contact is parsed here, but only its parse can fail the whole retrieval, for
            // example when a `phone_number` key is missing.
            int lengthContacts = getArrayContacts.length();

            for (int i = 0; i < lengthContacts; i++) {

                String getNodeValue = getArrayContacts.getString(i);
                String getContactType = new JSONObject(getNodeValue).getString("contact_type");
                String getPhoneNumber = new JSONObject(getNodeValue).getString("phone_number");

            }

            //Retrieved addresses
            JSONArray getArrayAddresses = new JSONArray(getAddresses);
            int lengthAddresses = getArrayAddresses.length();

            for (int i = 0; i < lengthAddresses; i++) {

                String getNodeValue = getArrayAddresses.getString(i);
                String getAddressType = new JSONObject(getNodeValue).getString("address_type");
                String getStreet = new JSONObject(getNodeValue).getString("street");
                String getAddress = new JSONObject(getNodeValue).getString("address");
                String getCity = new JSONObject(getNodeValue).getString("city");
                String getPostalCode = new JSONObject(getNodeValue).getString("postal_code");
                String getState = new JSONObject(getNodeValue).getString("state");
                String getCountry = new JSONObject(getNodeValue).getString("country");

                // An address whose type is "Home" in any letter case fills the `c...OLD` fields.
                // Every other type fills the `cm...OLD` fields. With two non-"Home" addresses the
                // later one overwrites the earlier.
                if (getAddressType.equalsIgnoreCase("Home")) {

                    cstreetOLD = getStreet;
                    caddressOLD = getAddress;
                    ccityOLD = getCity;
                    cpostal_codeOLD = getPostalCode;
                    cstateOLD = getState;
                    ccountryOLD = getCountry;

                } else {
                    cmstreetOLD = getStreet;
                    cmaddressOLD = getAddress;
                    cmcityOLD = getCity;
                    cmpostal_codeOLD = getPostalCode;
                    cmstateOLD = getState;
                    cmcountryOLD = getCountry;
                }
            }

            //Retrieved Employee
            JSONArray getArrayEmployee = new JSONArray(getCompanyEmployee);
            int lengthEmployee = getArrayEmployee.length();

            for (int i = 0; i < lengthEmployee; i++) {

                String getNodeValue = getArrayEmployee.getString(i);

                String getFullName = new JSONObject(getNodeValue).getString("full_name");
                String getNationality = new JSONObject(getNodeValue).getString("nationality");
                String getIdentificationType = new JSONObject(getNodeValue).getString("identification_type_id");
                String getIdentification = new JSONObject(getNodeValue).getString("identification");
                String getResidenceType = new JSONObject(getNodeValue).getString("residence_status");
                String getPassport = new JSONObject(getNodeValue).getString("passport");

                // Turns identification type ids 36 to 39 into their display labels. Any other id
                // is kept as its raw text.
                if (getIdentificationType.equalsIgnoreCase("36")) {
                    getIdentificationType = "New NRIC";
                } else if (getIdentificationType.equalsIgnoreCase("37")) {
                    getIdentificationType = "Old NRIC";
                } else if (getIdentificationType.equalsIgnoreCase("38")) {
                    getIdentificationType = "Army";
                } else if (getIdentificationType.equalsIgnoreCase("39")) {
                    getIdentificationType = "Police";
                }

                // The first employee goes to slot 1 and every later employee to slot 2. With three
                // employees, the third therefore replaces the second.
                if (i == 0) {

                    cfull_name1 = getFullName;
                    cnationality1 = getNationality;
                    cidentification_type_id1 = getIdentificationType;
                    cidentification1 = getIdentification;
                    cresidenceType1 = getResidenceType;
                    cpassport1 = getPassport;

                } else {

                    cfull_name2 = getFullName;
                    cnationality2 = getNationality;
                    cidentification_type_id2 = getIdentificationType;
                    cidentification2 = getIdentification;
                    cresidenceType2 = getResidenceType;
                    cpassport2 = getPassport;

                }

            }

            //Retrieved Attachments
            JSONArray getArrayAttachments = new JSONArray(getAttachments);
            int lengthAttachments = getArrayAttachments.length();

            for (int i = 0; i < lengthAttachments; i++) {

                String getNodeValue = getArrayAttachments.getString(i);
                String getAttachmentType = new JSONObject(getNodeValue).getString("attachment_type");
                String getName = new JSONObject(getNodeValue).getString("name");
                String getDescription = new JSONObject(getNodeValue).getString("description");

                // Sorts attachments by type. "Other" marks company slot 2 and "Business
                // Registration" marks company slot 1. Any other type counts as an employee
                // attachment. Only the description is kept, along with the marker "Uploaded".
                if (getAttachmentType.equalsIgnoreCase("Other")) {

                    company_attachment2 = "Uploaded";
                    company_attachment_desc2 = getDescription;

                } else if (getAttachmentType.equalsIgnoreCase("Business Registration")) {

                    company_attachment1 = "Uploaded";
                    company_attachment_desc1 = getDescription;

                } else {

                    // The first employee attachment fills slot 1 only while slot 1 is null or
                    // empty. Checking null first stops `length()` from running on null. Since the
                    // field is inherited and not reset here, a value left from an earlier load
                    // sends every employee attachment to slot 2.
                    if (employee_attachment1 == null || employee_attachment1.length() == 0 || employee_attachment1.equalsIgnoreCase("")) {

                        employee_attachment1 = "Uploaded";
                        employee_attachment_desc1 = getDescription;

                    } else {

                        employee_attachment2 = "Uploaded";
                        employee_attachment_desc2 = getDescription;

                    }

                }

            }

        } catch (Exception e) {
            failedAlert(getActivecontext(), "Failed to retrieve your details", "");
        }

        // Runs on both success and failure, so a failed parse can leave the form with values from
        // an earlier load or with nulls.
        registrationNumber.setText(company_registration_noOLD);
        companyName.setText(company_nameOLD);
        typebusiness.setText(ctype_of_businessOLD);
        natureBusiness.setText(cother_type_of_businessOLD);

    }

    /**
     * Loads the saved application with a GET to `/api/applicant`. The request carries a bearer
     * token and an `sk` parameter. A non-cancelable progress dialog blocks the screen until
     * `onPostExecute` dismisses it.
     */
    private class retrieveAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            retrieveProgress = new ProgressDialog(CompanyDetails.this);
            retrieveProgress.setTitle("Retrieve Details");
            retrieveProgress.setMessage("Please wait..");
            retrieveProgress.show();
            retrieveProgress.setCancelable(false);
            retrieveProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String url_login = getMainURL() + "/api/applicant";
            RestClient client = new RestClient(url_login);
            client.AddHeader("Authorization", "Bearer " + passAccessToken);
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("applicant"));

            try {
                // A failed request only prints its stack trace. `getResponse()` is still read, and
                // `onPostExecute` treats a null or empty value as no connection.
                client.Execute(RestClient.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result goes to a field and `null` is returned, so `file_url` in `onPostExecute`
            // is always null and unused.
            getretrieveResult = client.getResponse();

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            String message = "";
            retrieveProgress.dismiss();
            // Three outcomes follow. A null or empty body shows the connection dialog. A body
            // whose "error" is empty, or that has no readable "error" at all, goes to
            // `retrievesuccess`. Any other "error" value becomes a failure dialog.
            if (getretrieveResult != null && getretrieveResult.length() != 0) {

                try {
                    // Unlike the submit task, any parse failure here still calls
                    // `retrievesuccess`. A body that is not JSON then fails again inside it and
                    // shows its own failure alert.
                    String getDataViaError = new JSONObject(getretrieveResult).getString("error");
                    if (getDataViaError.length() == 0) {
                        retrievesuccess(getretrieveResult);
                    } else {
                        String getErrorMessage = "";
                        try {
                            // If "error" is not an object with a "message" key, the alert shows an
                            // empty message along with the raw response.
                            getErrorMessage = new JSONObject(getDataViaError).getString("message");
                        } catch (Exception e) {
                            failedAlert(getActivecontext(), message, getretrieveResult);
                            super.onPostExecute(file_url);
                            return;
                        }

                        //Catch when error contain one to many//
                        try {

                            // Flattens a message shaped as field name to list of strings. For
                            // example, {"cn":["a","b"],"crv":["c"]} becomes "a", blank line, "b",
                            // blank line, "c", with keys in the order `keys()` yields them.
                            JSONObject jObj = new JSONObject(getErrorMessage);
                            for (Iterator<String> iter = jObj.keys(); iter.hasNext(); ) {
                                String key = iter.next();
                                String value = jObj.getString(key);
                                JSONArray getParsingResponse = new JSONArray(value);
                                int sizeGetParsingResponse = getParsingResponse.length();
                                for (int i = 0; i < sizeGetParsingResponse; i++) {
                                    String messageFor = getParsingResponse.getString(i);

                                    if (message.length() == 0) {
                                        message = message + messageFor;
                                    } else {
                                        message = message + "\n\n" + messageFor;
                                    }

                                }
                            }

                        } catch (Exception e) {
                            // Any value that is not an array, or a message that is not an object,
                            // lands here. The raw message string then replaces whatever was
                            // already joined.
                            message = getErrorMessage;
                        }

                        getErrorMessage = message;
                        failedAlert(getActivecontext(), getErrorMessage, getretrieveResult);
                    }

                } catch (Exception e) {
                    retrievesuccess(getretrieveResult);
                }

                super.onPostExecute(file_url);
            } else {
                nointernetConnection();
            }

        }
    }

    /**
     * Submits the form with a POST to `/api/capplicant/cd`, sending the same bearer token and
     * `Accept` header as the retrieve task. It reads the four `get...` fields the Next handler set
     * just before `execute()`.
     */
    private class cDetailsAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            cDetailsProgress = new ProgressDialog(CompanyDetails.this);
            cDetailsProgress.setTitle("Company Details");
            cDetailsProgress.setMessage("Please wait..");
            cDetailsProgress.show();
            cDetailsProgress.setCancelable(false);
            cDetailsProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String url_login = getMainURL() + "/api/capplicant/cd";
            RestClient client = new RestClient(url_login);
            client.AddHeader("Authorization", "Bearer " + passAccessToken);
            client.AddHeader("Accept", "application/json");

            //Type of Business
            if (getTypebusiness.equalsIgnoreCase("Banking")) {
                getTypebusiness = "115";
            } else if (getTypebusiness.equalsIgnoreCase("Insurance")) {
                getTypebusiness = "116";
            } else if (getTypebusiness.equalsIgnoreCase("Securities")) {
                getTypebusiness = "117";
            } else if (getTypebusiness.equalsIgnoreCase("Engineering")) {
                getTypebusiness = "118";
            } else if (getTypebusiness.equalsIgnoreCase("Construction")) {
                getTypebusiness = "119";
            } else if (getTypebusiness.equalsIgnoreCase("Manufacturing")) {
                getTypebusiness = "120";
            } else if (getTypebusiness.equalsIgnoreCase("Distribution")) {
                getTypebusiness = "121";
            } else if (getTypebusiness.equalsIgnoreCase("Hospital")) {
                getTypebusiness = "122";
            } else if (getTypebusiness.equalsIgnoreCase("Health Services")) {
                getTypebusiness = "123";
            } else if (getTypebusiness.equalsIgnoreCase("Entertainment")) {
                getTypebusiness = "124";
            } else if (getTypebusiness.equalsIgnoreCase("Media")) {
                getTypebusiness = "125";
            } else if (getTypebusiness.equalsIgnoreCase("Publishing")) {
                getTypebusiness = "126";
            } else if (getTypebusiness.equalsIgnoreCase("Transport")) {
                getTypebusiness = "127";
            } else if (getTypebusiness.equalsIgnoreCase("Wholesale")) {
                getTypebusiness = "128";
            } else if (getTypebusiness.equalsIgnoreCase("Consumer Retail")) {
                getTypebusiness = "129";
            } else if (getTypebusiness.equalsIgnoreCase("Restaurants")) {
                getTypebusiness = "130";
            } else if (getTypebusiness.equalsIgnoreCase("Hotels")) {
                getTypebusiness = "131";
            } else if (getTypebusiness.equalsIgnoreCase("Travel Agency")) {
                getTypebusiness = "132";
            } else if (getTypebusiness.equalsIgnoreCase("Others")) {
                getTypebusiness = "133";
            }

            // `ct` carries the id from the mapping above. The nature of business goes as free text
            // in `ctv`, and the registration number in `crv`.
            client.AddParam("sk", getSK("capplicant"));
            client.AddParam("cn", getCompanyName);
            client.AddParam("ct", getTypebusiness);  //ID
            client.AddParam("ctv", getNatureBusiness); //String
            client.AddParam("crv", getRegistrationNumber);


            try {
                // As with the retrieve task, a failure is only printed and the response is read
                // regardless.
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            String message = "";
            // The progress dialog is dismissed before any result dialog, so the two never stack.
            cDetailsProgress.dismiss();
            if (getResult != null && getResult.length() != 0) {

                try {
                    // An empty "error" string counts as success. A missing "error" key throws and
                    // also reaches success() through the outer catch; a non-object body fails.
                    String getDataViaError = new JSONObject(getResult).getString("error");
                    if (getDataViaError.length() == 0) {
                        success(getResult);
                    } else {
                        String getErrorMessage = "";
                        try {
                            getErrorMessage = new JSONObject(getDataViaError).getString("message");
                        } catch (Exception e) {
                            // An "error" value that cannot be read as an object with "message"
                            // gives an alert with an empty message and the raw response.
                            failedAlert(getActivecontext(), message, getResult);
                            super.onPostExecute(file_url);
                            return;
                        }

                        //Catch when error contain one to many//
                        try {

                            // Same joining rule as the retrieve task. Every string in every array
                            // is joined with a blank line between them.
                            JSONObject jObj = new JSONObject(getErrorMessage);
                            for (Iterator<String> iter = jObj.keys(); iter.hasNext(); ) {
                                String key = iter.next();
                                String value = jObj.getString(key);
                                JSONArray getParsingResponse = new JSONArray(value);
                                int sizeGetParsingResponse = getParsingResponse.length();
                                for (int i = 0; i < sizeGetParsingResponse; i++) {
                                    String messageFor = getParsingResponse.getString(i);

                                    if (message.length() == 0) {
                                        message = message + messageFor;
                                    } else {
                                        message = message + "\n\n" + messageFor;
                                    }

                                }
                            }

                        } catch (Exception e) {
                            // Falls back to the raw message text when it is not an object whose
                            // values are arrays.
                            message = getErrorMessage;
                        }

                        getErrorMessage = message;
                        failedAlert(getActivecontext(), getErrorMessage, getResult);
                    }

                } catch (Exception e) {
                    if (isJsonObject(getResult)) {
                        success(getResult);
                    } else {
                        failedAlert(getActivecontext(), getResources().getString(R.string.something_wrong_try_again_later), getResult);
                    }
                }

                super.onPostExecute(file_url);
            } else {
                // The form keeps its entries, so pressing Next again resends the same values.
                nointernetConnection();
            }

        }
    }


}
