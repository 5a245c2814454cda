/*
 * Collects the first step of an individual applicant form (salutation, name, nationality,
 * identification type and number, birth date, gender, passport and residence type) and submits it
 * to the server. Most fields open a choice dialog when tapped, and the birth date and gender can
 * instead be derived from a New NRIC number. On create, the country list is loaded from an asset,
 * and when the inherited checkLogin is "1" a GET fetches the saved application, which
 * retrievesuccess writes into the inherited fields ending in OLD and then into the views. The Next
 * button copies view text into the get-prefixed fields, and pDetailsAsyntask maps labels to server
 * ids, POSTs them, and on success hands over to PersonalContact. Back and the header's Logout
 * label both lead to a logout confirmation.
 */
package com.pelneno.UChatPay.upay.activity.individual;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The get-prefixed fields are written on the UI thread before a task starts and read by that task
 * in the background. countryMasterModels, checkLogin and the fields ending in OLD are inherited,
 * not declared here.
 */
public class PersonalDetails extends BaseActivity {
    private ImageView iconleft, iconRight, centerTitle;
    private TextView rightTitle;
    private View header;
    private FrameLayout headerHeader;
    private LinearLayout mainBackground;
    /**
     * Only one of these two sections is visible at a time. The local one holds passport_local; the
     * foreign one holds residenceType and passport_foreigner. In success, the local section's
     * visibility decides which passport is stored.
     */
    private LinearLayout ll_local_country, ll_foreigner_country;

    private TextView titleName;
    /**
     * fullname, identificationNumber and the two passport fields take typed text. The others are
     * filled by the tap handlers or by retrievesuccess.
     */
    private EditText salutation, fullname, nationality_local, identificationType, residenceType, identificationNumber, dateofBirth, gender, passport_local, passport_foreigner;
    /**
     * Set when New NRIC is picked as identification type. The next birth-date tap with a usable
     * number consumes it and fills date and gender from the number instead of opening the picker.
     */
    boolean flagbirthDate = false;
    private Button nextButton;

    /**
     * Snapshot of the form taken on Next or after retrieval. pDetailsAsyntask rewrites several of
     * these in place, from labels to server ids, so they must be refreshed from the views before
     * each submit, as the Next handler does.
     */
    private String getSalutation, getFullname, getNationality, getIdentificationType, getresidenceType;
    private String getIdentificationNumber, getDateofBirth, getGender, getpassport;
    /**
     * getResult and getretrieveResult hold the raw reply bodies written in doInBackground and read
     * in onPostExecute. getNationalityCode is the country id sent as udni. It is set only when a
     * country is picked from the list or matched by name in retrievesuccess.
     */
    private String getResult, getretrieveResult, getNationalityCode;
    /**
     * Each task creates its own dialog in onPreExecute and dismisses it first thing in
     * onPostExecute.
     */
    private ProgressDialog pDetailsProgress;
    private ProgressDialog retrieveProgress;

    /**
     * Formats the picked date as year-month-day, zero-padding one-digit day and month. DatePicker
     * months are zero-based, hence the +1. Year 1990, month 0, day 5 gives "1990-01-05"; month 11,
     * day 25 gives "1990-12-25".
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // Keeps the pick in the fields. onCreateDialog resets them to today when it builds the
            // dialog.
            day = selectedDay;
            month = selectedMonth;
            year = selectedYear;

            // The four branches cover each combination of one-digit day and one-digit month; only
            // the "-0" separators differ between them.
            if (selectedDay < 10) {
                if ((selectedMonth + 1) < 10) {
                    dateofBirth.setText(selectedYear + "-0" + (selectedMonth + 1) + "-0" + selectedDay);
                } else {
                    dateofBirth.setText(selectedYear + "-" + (selectedMonth + 1) + "-0" + selectedDay);
                }
            } else {
                if ((selectedMonth + 1) < 10) {
                    dateofBirth.setText(selectedYear + "-0" + (selectedMonth + 1) + "-" + selectedDay);
                } else {
                    dateofBirth.setText(selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);
                }
            }
        }
    };
    /**
     * Written by onDateSet and reset in onCreateDialog. These ints are separate from the String
     * locals of the same names in the birth-date tap handler.
     */
    private int day, month, year;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personaldetails);
        // setActivecontext registers this activity as the one BaseActivity.getActivecontext
        // returns, which the logout and failure dialogs rely on.
        setTopColor(this);
        setActivecontext(this);

        headerSetup();

        // A verification notice is shown on every creation before the views are bound; its OK
        // button only dismisses it.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Verification Process");
        alertDialog.setMessage(getResources().getString(R.string.text_verification).toString());
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();

        // Fills the inherited countryMasterModels from the bundled JSON's data array, clearing it
        // first so a re-created activity does not duplicate entries. Any parse failure is
        // swallowed and leaves the list partly or wholly empty. That empties the nationality
        // picker, and nationality lookups then find nothing.
        try {
            JSONObject getresponseJSON = new JSONObject(loadJSONFromAsset());
            JSONArray dataJSONArray = getresponseJSON.getJSONArray("data");
            countryMasterModels.clear();
            for (int i = 0; i < dataJSONArray.length(); i++) {
                JSONObject countryJsonObject = dataJSONArray.getJSONObject(i);
                countryMasterModels.add(getCountryListObject(PersonalDetails.this, countryJsonObject.toString()));
            }
        } catch (Exception e) {
            String message = e.getMessage();
        }

        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);

        titleName = (TextView) findViewById(R.id.titleName);
        salutation = (EditText) findViewById(R.id.salutation);
        fullname = (EditText) findViewById(R.id.fullname);
        identificationType = (EditText) findViewById(R.id.identificationType);
        identificationNumber = (EditText) findViewById(R.id.identificationNumber);
        dateofBirth = (EditText) findViewById(R.id.dateofBirth);
        gender = (EditText) findViewById(R.id.gender);

        ll_local_country = (LinearLayout) findViewById(R.id.ll_local_country);
        ll_foreigner_country = (LinearLayout) findViewById(R.id.ll_foreigner_country);
        nationality_local = (EditText) findViewById(R.id.nationality_local);
        passport_local = (EditText) findViewById(R.id.passport_local);

        residenceType = (EditText) findViewById(R.id.residenceType);
        passport_foreigner = (EditText) findViewById(R.id.passport_foreigner);

        nextButton = (Button) findViewById(R.id.nextButton);

        // Renders the step number and "DETAILS" in black and "PERSONAL" in red.
        String textHeader = "<font color=\"#000000\">1.</font><font color=\"#FF0000\"> PERSONAL</font></font><font color=\"#000000\"> DETAILS</font>";
        titleName.setText(Html.fromHtml(textHeader));

        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        // Each picker handler below follows the same steps: hide the keyboard, build a list dialog
        // from a fixed or loaded array, and write the chosen label into the field.
        salutation.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                hideSoftKeyboard();

                // These labels must match, ignoring case, those mapped to ids in pDetailsAsyntask
                // and back in retrievesuccess. A label not found there is sent as "31", the same
                // id as Mr.
                final String[] items = {"Mr.", "Ms.","Mdm.","Tun","Toh Puan","Tan Sri","Puan Sri","Dato' Sri","Datin Sri","Datuk Seri","Datin' Seri","Dato'","Datuk","Datin","Dr."};

                // Creating and Building the Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(PersonalDetails.this);
                builder.setCancelable(true);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        String selectedItem = items[item];
                        salutation.setText(selectedItem);
                    }
                });
                builder.show();

            }
        });

        nationality_local.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                hideSoftKeyboard();

                // Builds the labels in list order, so the dialog's item index is also the index
                // into countryMasterModels used for the id below.
                final String[] items = new String[countryMasterModels.size()];
                for (int k=0; k<countryMasterModels.size(); k++) {
                    items[k] = countryMasterModels.get(k).getName().toString();
                }

                // Creating and Building the Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(PersonalDetails.this);
                builder.setCancelable(true);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        String selectedItem = items[item];
                        nationality_local.setText(selectedItem);

                        // Keeps the chosen country's id for the udni parameter.
                        getNationalityCode = countryMasterModels.get(item).getId().toString();

                        // Choosing "Malaysian" shows the local section. Any other country shows
                        // the foreign section, with residence type and its own passport field.
                        if (nationality_local.getText().toString().equalsIgnoreCase("Malaysian")) {
                            ll_local_country.setVisibility(View.VISIBLE);
                            ll_foreigner_country.setVisibility(View.GONE);
                        } else {
                            ll_local_country.setVisibility(View.GONE);
                            ll_foreigner_country.setVisibility(View.VISIBLE);
                        }
                    }
                });
                builder.show();

            }
        });


        residenceType.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                hideSoftKeyboard();

                // pDetailsAsyntask compares these labels ignoring case, so "Permanent Resident"
                // here matches its "Permanent resident" and is sent as "44".
                final String[] items = {"Permanent Resident", "Malaysia my second home"};

                // Creating and Building the Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(PersonalDetails.this);
                builder.setCancelable(true);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        String selectedItem = items[item];
                        residenceType.setText(selectedItem);
                    }
                });
                builder.show();

            }
        });


        identificationType.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                hideSoftKeyboard();

                // Picking New NRIC arms the birth-date derivation; any other type disarms it.
                final String[] items = {"New NRIC", "Old NRIC", "Army", "Police"};

                // Creating and Building the Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(PersonalDetails.this);
                builder.setCancelable(true);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        String selectedItem = items[item];
                        identificationType.setText(selectedItem);

                        // The flag is set here for New NRIC and cleared for any other type. Once
                        // set, it stays set until a date tap consumes it.
                        flagbirthDate = identificationType.getText().toString().equalsIgnoreCase("New NRIC");
                    }
                });
                builder.show();

            }
        });


        // Opens the date picker unless New NRIC was just chosen and identificationNumber holds at
        // least six characters ending in a digit.
        dateofBirth.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // The flag is consumed by one tap with a usable number: that tap derives date and
                // gender, and later taps open the picker.
                String nric = identificationNumber.getText().toString();
                // The last-character digit check means the parseInt below cannot throw. The first
                // six characters are not checked, so non-digits there are copied into the date as
                // they are.
                if (flagbirthDate == true && nric.length() >= 6 && Character.isDigit(nric.charAt(nric.length() - 1))) {
                    flagbirthDate = false;

                    // Birth date and gender are derived from the NRIC digits
                    String sum = identificationNumber.getText().toString().substring((identificationNumber.getText().toString().length() - 1), (identificationNumber.getText().toString().length()));
                    // Requires at least six characters. Digits 1-2 are the year after "19", digits
                    // 3-4 the month and digits 5-6 the day. For example, a number starting 900105
                    // gives "1990-01-05". A shorter entry opens the picker instead.
                    String year = ("19" + identificationNumber.getText().toString().substring(0, 2));
                    String month = identificationNumber.getText().toString().substring(2, 4);
                    String day = identificationNumber.getText().toString().substring(4, 6);

                    dateofBirth.setText(year + "-" + month + "-" + day);

                    int sumInteger = Integer.parseInt(sum);

                    // An odd last digit gives Male and an even one gives Female. A number ending
                    // in 7 gives Male; one ending in 4 gives Female. This overwrites any gender
                    // already chosen.
                    if (sumInteger % 2 == 0) {
                        gender.setText("Female");
                    } else {
                        gender.setText("Male");
                    }

                } else {
                    hideSoftKeyboard();
                    // Id 0 reaches onCreateDialog, which builds the date picker.
                    showDialog(0);
                }
            }
        });

        gender.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                hideSoftKeyboard();

                final String[] items = {"Male", "Female"};

                // Creating and Building the Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(PersonalDetails.this);
                builder.setCancelable(true);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        String selectedItem = items[item];
                        gender.setText(selectedItem);
                    }
                });
                builder.show();

            }
        });

        // Copies the views into the get-prefixed fields on the UI thread before starting the task
        // that reads them in the background.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                hideSoftKeyboard();

                getSalutation = salutation.getText().toString();
                getFullname = fullname.getText().toString();
                getNationality = nationality_local.getText().toString();
                getIdentificationType = identificationType.getText().toString();
                getIdentificationNumber = identificationNumber.getText().toString();
                getDateofBirth = dateofBirth.getText().toString();
                getGender = gender.getText().toString();

                // The passport field sent depends on the nationality text, not on which section is
                // shown. A local nationality sends an empty residence type.
                if(getNationality.equalsIgnoreCase("Malaysian")) {
                    getpassport = passport_local.getText().toString();
                    getresidenceType = "";
                } else {
                    getresidenceType = residenceType.getText().toString();
                    getpassport = passport_foreigner.getText().toString();
                }

                // The task's progress dialog cannot be cancelled, which keeps further taps off
                // this screen until the reply arrives.
                new pDetailsAsyntask().execute();
            }
        });

        // Saved details are fetched only when the inherited checkLogin is "1"; otherwise the form
        // starts empty.
        if (checkLogin.equalsIgnoreCase("1")) {
            new retrieveAsyntask().execute();
        }
    }

    @Override
    protected void onResume() {
        // Re-registers the active context before super.onResume, so that after returning from
        // another screen the dialogs that use getActivecontext attach to this one.
        setActivecontext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back never pops this screen directly and super is not called; it asks to log out
        // instead.
        alertConfirmLogout("Are you sure?");
    }

    /**
     * Yes clears the records in BaseActivityChat.dBOthers, finishes the active activity and starts
     * the app's launch intent with CLEAR_TOP, restarting from the launcher entry. Back only closes
     * the dialog, and setCancelable(false) stops the back key from dismissing it.
     */
    protected void alertConfirmLogout(String message) {

        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle("Logout")
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        BaseActivityChat.dBOthers.deleteAllRecord();
                        // The launch intent, the finish and the start all go through the
                        // registered active context rather than this, so the activity that
                        // registered last is the one finished.
                        Intent mStartActivity = BaseActivity.getActivecontext().getPackageManager().getLaunchIntentForPackage(BaseActivity.getActivecontext().getPackageName());
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        BaseActivity.getActivecontext().finish();
                        BaseActivity.getActivecontext().startActivity(mStartActivity);

                    }
                })
                .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Binds the shared header. The left icon is hidden but keeps its space, the right icon is
     * removed from layout, and a red Logout label is shown. The left icon and the label both call
     * onBackPressed, that is, the logout confirmation.
     */
    private void headerSetup() {
        header = findViewById(R.id.header);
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
                onBackPressed();
            }
        });

    }

    @Override
    public void hideSoftKeyboard() {
        // With no focused view there is no window token to pass, so nothing is done.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Reached through the deprecated showDialog(0), and the id is ignored. Android keeps the
     * dialog after the first call, so the picker starts on today's date only the first time and
     * later reopens at its last position.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                datePickerListener, year, month, day);
        return datePickerDialog;
    }

    /**
     * Generic failure dialog, used for an empty or missing reply and, in the submit task, for a
     * reply that is not JSON. Its button only closes it.
     */
    protected void nointernetConnection() {
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }


    /**
     * Fetches the saved application with a GET carrying the bearer token from PrefManager and an
     * sk parameter from getSK("applicant"). The body is kept in getretrieveResult for
     * onPostExecute on the UI thread.
     */
    private class retrieveAsyntask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            retrieveProgress = new ProgressDialog(PersonalDetails.this);
            retrieveProgress.setTitle("Retrieve Details");
            retrieveProgress.setMessage("Please wait..");
            retrieveProgress.show();
            retrieveProgress.setCancelable(false);
            retrieveProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        /**
         * A failing request is only logged. getResponse is still read, and onPostExecute treats a
         * null or empty body as a failure.
         */
        protected String doInBackground(String... urls) {
            RestClient client = new RestClient(getMainURL() + "/api/applicant/cd");
            client.AddHeader("Authorization", "Bearer "+ PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("applicant"));
            try {
                client.Execute(RestClient.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getretrieveResult = client.getResponse();

            return null;
        }

        /**
         * An empty "error" string means success, and a non-empty one becomes a message for
         * failedAlert. A body that cannot be parsed, or has no "error" key, still goes to
         * retrievesuccess.
         */
        protected void onPostExecute(String result) {
            retrieveProgress.dismiss();
            if ((getretrieveResult != null) && (getretrieveResult.length() != 0)) {
                try {
                    JSONObject jsonobj = new JSONObject(getretrieveResult);
                    String error = jsonobj.getString("error");
                    if (error.length() == 0) {
                        retrievesuccess(getretrieveResult);
                    } else {
                        // The message keeps whatever the last completed layer gave. It is empty if
                        // "error" is not a JSON object. It is the raw "message" string if that is
                        // not itself a JSON object, or if any of its values is not an array.
                        // Otherwise every array entry under every key is joined by blank lines:
                        // {"dob":["x","y"]} gives "x\n\ny".
                        String message = "";

                        try {
                            JSONObject jsonobjerror = new JSONObject(error);
                            message = jsonobjerror.getString("message");

                            try {
                                JSONObject errorJSON = new JSONObject(message);
                                String errorTxt = "";
                                Iterator<String> iter = errorJSON.keys();
                                while (iter.hasNext()) {

                                    String key = iter.next();
                                    String value = errorJSON.getString(key);
                                    JSONArray jArray = new JSONArray(value);
                                    for (int i = 0; i < jArray.length(); i++) {
                                        String messages = jArray.getString(i);
                                        if (errorTxt.length() == 0) {
                                            errorTxt = errorTxt + messages;
                                        } else {
                                            errorTxt = errorTxt + "\n\n" + messages;
                                        }
                                    }
                                }
                                message = errorTxt;
                            } catch (Exception e) {
                            }

                        } catch (Exception e) {

                        }
                        failedAlert(BaseActivity.getActivecontext(), message,getretrieveResult);
                    }
                } catch (Exception e) {
                    // Unlike the submit task, any parse failure here, including a body that is not
                    // JSON, goes on to retrievesuccess. Its own catch then fills the views from
                    // the fields ending in OLD as they stand.
                    retrievesuccess(getretrieveResult);
                }
            } else {
                nointernetConnection();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Reads data.attributes from the reply, fetching each level as a string and parsing it again.
     * Personal details are mapped from ids back to the labels the pickers use and stored in the
     * inherited fields ending in OLD, along with addresses, employment and attachment status.
     * Whatever happens during parsing, the views are then filled from those fields and the
     * get-prefixed fields refreshed. A failure part-way therefore leaves earlier values in place
     * for the steps it skipped.
     */
    protected void retrievesuccess(String getretrieveResult) {

        try {
            JSONObject jsonobj = new JSONObject(getretrieveResult);
            String data = jsonobj.getString("data");
            JSONObject dataJSONObject = new JSONObject(data);
            String attributes = dataJSONObject.getString("attributes");
            JSONObject dataJSONObject22 = new JSONObject(attributes);
            String personal_details = dataJSONObject22.getString("personal_details");
            String contacts = dataJSONObject22.getString("contacts");
            String addresses = dataJSONObject22.getString("addresses");
            String employment = dataJSONObject22.getString("employment");
            String attachments = dataJSONObject22.getString("attachments");

            JSONObject dataJSONObject3 = new JSONObject(personal_details);
            String full_name = dataJSONObject3.getString("full_name");
            String salutation_id = dataJSONObject3.getString("salutation_id");
            String salutation = dataJSONObject3.getString("salutation");
            String identification_type_id = dataJSONObject3.getString("identification_type_id");
            String identification = dataJSONObject3.getString("identification");
            String nationality = dataJSONObject3.getString("nationality");
            String dob = dataJSONObject3.getString("dob");
            String gender = dataJSONObject3.getString("gender");
            String passport =  dataJSONObject3.getString("passport");
            String residence_status =  dataJSONObject3.getString("residence_status");

            // Ids 36 to 39 map to the identification labels, the reverse of pDetailsAsyntask. Any
            // other id is shown as the raw id.
            if(identification_type_id.equalsIgnoreCase("36")) {
                identification_type_id = "New NRIC";
            } else if(identification_type_id.equalsIgnoreCase("37")) {
                identification_type_id = "Old NRIC";
            } else if(identification_type_id.equalsIgnoreCase("38")) {
                identification_type_id = "Army";
            } else if(identification_type_id.equalsIgnoreCase("39")) {
                identification_type_id = "Police";
            }

            // Finds the country whose id equals the nationality id; if several match, the last one
            // wins. With no match, the raw id is shown as nationality.
            int indexx = 0;
            boolean countryCheck = false;
            for(int m=0; m<countryMasterModels.size(); m++) {
                if (nationality.equalsIgnoreCase(countryMasterModels.get(m).getId().toString())) {
                    indexx = m;
                    countryCheck = true;
                }
            }


            if (countryCheck) {
                nationality = countryMasterModels.get(indexx).getName().toString();
            }

            // Unknown residence ids pass through unchanged. Salutation instead falls back to Mr.
            // for any unknown id.
            if(residence_status.equalsIgnoreCase("44")) {
                residence_status = "Permanent resident";
            } else if(residence_status.equalsIgnoreCase("45")) {
                residence_status = "Malaysia my second home";
            }

            String salutationCheck = "Mr.";
            if(salutation_id.equalsIgnoreCase("31")) {
                salutationCheck = "Mr.";
            } else if(salutation_id.equalsIgnoreCase("32")) {
                salutationCheck = "Ms.";
            } else if(salutation_id.equalsIgnoreCase("33")) {
                salutationCheck = "Mdm.";
            } else if(salutation_id.equalsIgnoreCase("109")) {
                salutationCheck = "Tun";
            } else if(salutation_id.equalsIgnoreCase("174")) {
                salutationCheck = "Toh Puan";
            } else if(salutation_id.equalsIgnoreCase("110")) {
                salutationCheck = "Tan Sri";
            } else if(salutation_id.equalsIgnoreCase("175")) {
                salutationCheck = "Puan Sri";
            } else if(salutation_id.equalsIgnoreCase("114")) {
                salutationCheck = "Dato' Sri";
            } else if(salutation_id.equalsIgnoreCase("176")) {
                salutationCheck = "Datin Sri";
            } else if(salutation_id.equalsIgnoreCase("112")) {
                salutationCheck = "Datuk Seri";
            } else if(salutation_id.equalsIgnoreCase("177")) {
                salutationCheck = "Datin' Seri";
            } else if(salutation_id.equalsIgnoreCase("113")) {
                salutationCheck = "Dato'";
            } else if(salutation_id.equalsIgnoreCase("111")) {
                salutationCheck = "Datuk";
            } else if(salutation_id.equalsIgnoreCase("178")) {
                salutationCheck = "Datin";
            } else if(salutation_id.equalsIgnoreCase("105")) {
                salutationCheck = "Dr.";
            }

            // The section is chosen from the mapped nationality name. The passport text set here
            // is replaced by passportOLD further down. residence_statusOLD is updated only for a
            // foreign nationality.
            if (nationality.toString().equalsIgnoreCase("Malaysian")) {
                ll_local_country.setVisibility(View.VISIBLE);
                ll_foreigner_country.setVisibility(View.GONE);

                passportOLD = passport;
                passport_local.setText(getpassport);
            } else {
                ll_local_country.setVisibility(View.GONE);
                ll_foreigner_country.setVisibility(View.VISIBLE);

                passportOLD = passport;
                passport_foreigner.setText(getpassport);
                residence_statusOLD = residence_status;
            }

            full_nameOLD = full_name;
            salutationOLD = salutationCheck;
            identification_type_idOLD = identification_type_id;
            identificationOLD = identification;
            nationalityOLD = nationality;
            dobOLD = dob;
            genderOLD = gender;

            // If contacts is not an array, or an entry lacks either key, this throws and skips all
            // remaining parsing, including addresses and attachments.
            JSONArray contactsJson = new JSONArray(contacts);
            int size2 = contactsJson.length();
            for (int i = 0; i < size2; i++) {
                String contactobj = contactsJson.getString(i);
                JSONObject dataJSONObject4 = new JSONObject(contactobj);

                String contact_type = dataJSONObject4.getString("contact_type");
                String phone_number = dataJSONObject4.getString("phone_number");
            }

            // Entries of address_type Home fill the home fields, and every other type fills the
            // fields prefixed m. With several entries of one kind, the last one wins.
            JSONArray addressesJson = new JSONArray(addresses);
            int size3 = addressesJson.length();
            String address_type = "";
            for (int i = 0; i < size3; i++) {
                String addressJson = addressesJson.getString(i);
                JSONObject dataJSONObject5 = new JSONObject(addressJson);

                address_type = dataJSONObject5.getString("address_type");
                String street = dataJSONObject5.getString("street");
                String address = dataJSONObject5.getString("address");
                String city = dataJSONObject5.getString("city");
                String postal_code = dataJSONObject5.getString("postal_code");
                String state = dataJSONObject5.getString("state");
                String country = dataJSONObject5.getString("country");

                if (address_type.equalsIgnoreCase("Home")) {
                    streetOLD = street;
                    addressOLD = address;
                    cityOLD = city;
                    postal_codeOLD = postal_code;
                    stateOLD = state;
                    countryOLD = country;
                } else {
                    mstreetOLD = street;
                    maddressOLD = address;
                    mcityOLD = city;
                    mpostal_codeOLD = postal_code;
                    mstateOLD = state;
                    mcountryOLD = country;
                }

            }

            // Employment has its own catch, so a missing or malformed employment value leaves
            // those fields as they were without stopping attachment parsing.
            try {
                JSONObject dataJSONObject6 = new JSONObject(employment);
                String occupation_type = dataJSONObject6.getString("occupation_type");
                String monthly_income = dataJSONObject6.getString("monthly_income");
                String employer = dataJSONObject6.getString("employer");
                String type_of_business = dataJSONObject6.getString("type_of_business");
                String other_type_of_business = dataJSONObject6.getString("other_type_of_business");

                occupation_typeOLD = occupation_type;
                monthly_incomeOLD = monthly_income;
                employerOLD = employer;
                type_of_businessOLD = type_of_business;
                other_type_of_businessOLD = other_type_of_business;
            } catch (Exception ee) {

            }

            // An attachment of type Other marks the second slot as Uploaded, and any other type
            // marks the first. Nothing here clears a slot that was already marked.
            JSONArray attachmentsJson = new JSONArray(attachments);
            int attachmentsSize = attachmentsJson.length();
            for (int i = 0; i < attachmentsSize; i++) {
                String attachmentJson = attachmentsJson.getString(i);
                JSONObject dataJSONObject5 = new JSONObject(attachmentJson);

                String attachment_type = dataJSONObject5.getString("attachment_type");
                String name = dataJSONObject5.getString("name");
                String description = dataJSONObject5.getString("description");

                if (attachment_type.equalsIgnoreCase("Other")) {
                    attachment_type2OLD = "Uploaded";
                } else {
                    attachment_type1OLD = "Uploaded";
                }

            }

        } catch (Exception e) {

        }

        // Runs even after a parse failure, so the views always show the current values of the
        // fields ending in OLD.
        salutation.setText(salutationOLD);
        fullname.setText(full_nameOLD);
        nationality_local.setText(nationalityOLD);
        identificationType.setText(identification_type_idOLD);
        identificationNumber.setText(identificationOLD);
        dateofBirth.setText(dobOLD);
        gender.setText(genderOLD);

        residenceType.setText(residence_statusOLD);
        passport_local.setText(passportOLD);
        // Both passport fields get the same value, so the passport is present whichever section a
        // later nationality change shows.
        passport_foreigner.setText(passportOLD);


        // Mirrors the views into the get-prefixed fields so they match what is on screen.
        getSalutation = salutation.getText().toString();
        getFullname = fullname.getText().toString();
        getNationality = nationality_local.getText().toString();
        getIdentificationType = identificationType.getText().toString();
        getIdentificationNumber = identificationNumber.getText().toString();
        getDateofBirth = dateofBirth.getText().toString();
        getGender = gender.getText().toString();

        // Recovers the nationality code from the name. The last matching country wins, and no
        // match keeps the previous code.
        for (int k=0; k<countryMasterModels.size(); k++) {
            if (countryMasterModels.get(k).getName().equalsIgnoreCase(getNationality)) {
                getNationalityCode = countryMasterModels.get(k).getId().toString();
            }
        }

        if(getNationality.equalsIgnoreCase("Malaysian")) {
            getpassport = passport_local.getText().toString();
            getresidenceType = "";
        } else {
            getresidenceType = residenceType.getText().toString();
            getpassport = passport_foreigner.getText().toString();
        }
    }

    /**
     * Called after a reply with no error. It stores the on-screen labels in the fields ending in
     * OLD, taking passport and residence from whichever section is visible, then opens
     * PersonalContact with CLEAR_TOP and finishes this activity. Any exception is swallowed, and
     * the screen then stays open.
     */
    protected void success(String getResult) {

        try {
            salutationOLD = salutation.getText().toString();
            full_nameOLD = fullname.getText().toString();
            nationalityOLD = nationality_local.getText().toString();
            identification_type_idOLD = identificationType.getText().toString();
            identificationOLD = identificationNumber.getText().toString();
            dobOLD = dateofBirth.getText().toString();
            genderOLD = gender.getText().toString();

            if (ll_local_country.getVisibility() == View.VISIBLE) {
                passportOLD = passport_local.getText().toString();
                residence_statusOLD = "";
            } else {
                residence_statusOLD = residenceType.getText().toString();
                passportOLD = passport_foreigner.getText().toString();
            }

            Intent intent = new Intent(PersonalDetails.this, PersonalContact.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } catch (Exception e) {

        }

    }

    /**
     * Submits the form. doInBackground converts the get-prefixed labels to ids, adds them with a
     * bearer token and an sk from getSK("iapplicant"), and POSTs; onPostExecute interprets the
     * reply.
     */
    private class pDetailsAsyntask extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            pDetailsProgress = new ProgressDialog(PersonalDetails.this);
            pDetailsProgress.setTitle("Personal Details");
            pDetailsProgress.setMessage("Please wait..");
            pDetailsProgress.show();
            pDetailsProgress.setCancelable(false);
            pDetailsProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        protected String doInBackground(String... urls) {
            RestClient client = null;

            client = new RestClient(getMainURL() + "/api/iapplicant/pd");
            client.AddHeader("Authorization", "Bearer "+ PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");

            // Labels become the ids that retrievesuccess maps back. Any unmatched salutation,
            // including an empty one, is sent as "31".
            if (getSalutation.equalsIgnoreCase("Mr.")) {
                getSalutation = "31";
            } else if (getSalutation.equalsIgnoreCase("Ms.")) {
                getSalutation = "32";
            } else if (getSalutation.equalsIgnoreCase("Mdm.")) {
                getSalutation = "33";
            } else if (getSalutation.equalsIgnoreCase("Tun")) {
                getSalutation = "109";
            } else if (getSalutation.equalsIgnoreCase("Toh Puan")) {
                getSalutation = "174";
            } else if (getSalutation.equalsIgnoreCase("Tan Sri")) {
                getSalutation = "110";
            } else if (getSalutation.equalsIgnoreCase("Puan Sri")) {
                getSalutation = "175";
            } else if (getSalutation.equalsIgnoreCase("Dato' Sri")) {
                getSalutation = "114";
            } else if (getSalutation.equalsIgnoreCase("Datin Sri")) {
                getSalutation = "176";
            } else if (getSalutation.equalsIgnoreCase("Datuk Seri")) {
                getSalutation = "112";
            } else if (getSalutation.equalsIgnoreCase("Datin' Seri")) {
                getSalutation = "177";
            } else if (getSalutation.equalsIgnoreCase("Dato'")) {
                getSalutation = "113";
            } else if (getSalutation.equalsIgnoreCase("Datuk")) {
                getSalutation = "111";
            } else if (getSalutation.equalsIgnoreCase("Datin")) {
                getSalutation = "178";
            } else if (getSalutation.equalsIgnoreCase("Dr.")) {
                getSalutation = "105";
            } else {
                getSalutation = "31";
            }

            // Only the two known residence labels become ids. Anything else, including the empty
            // value set for a local nationality, is sent empty.
            if (getresidenceType.equalsIgnoreCase("Permanent resident")) {
                getresidenceType = "44";
            } else if (getresidenceType.equalsIgnoreCase("Malaysia my second home")) {
                getresidenceType = "45";
            } else {
                getresidenceType = "";
            }

            // Unmatched identification types are sent as typed, not replaced with a default.
            if (getIdentificationType.equalsIgnoreCase("New NRIC")) {
                getIdentificationType = "36";
            } else if (getIdentificationType.equalsIgnoreCase("Old NRIC")) {
                getIdentificationType = "37";
            } else if (getIdentificationType.equalsIgnoreCase("Army")) {
                getIdentificationType = "38";
            } else if (getIdentificationType.equalsIgnoreCase("Police")) {
                getIdentificationType = "39";
            }

            // As with identification type, an unmatched gender is sent as typed.
            if (getGender.equalsIgnoreCase("Male")) {
                getGender = "34";
            } else if (getGender.equalsIgnoreCase("Female")) {
                getGender = "35";
            }

            // Date, name, identification number and passport are sent as taken from the views,
            // with no reformatting.
            client.AddParam("sk", getSK("iapplicant"));
            client.AddParam("udfn", getFullname);
            client.AddParam("udsi", getSalutation);
            client.AddParam("udni", getNationalityCode);
            client.AddParam("udrsi", getresidenceType);
            client.AddParam("udd", getDateofBirth);
            client.AddParam("udti", getIdentificationType);
            client.AddParam("udiv", getIdentificationNumber);
            client.AddParam("udp", getpassport);
            client.AddParam("udgi", getGender);

            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();

            return null;
        }

        /**
         * Uses the same error parsing as the retrieve task; only the fallback for an unparsable
         * body differs.
         */
        protected void onPostExecute(String result) {
            pDetailsProgress.dismiss();
            if ((getResult != null) && (getResult.length() != 0)) {
                try {
                    JSONObject jsonobj = new JSONObject(getResult);
                    String error = jsonobj.getString("error");
                    if (error.length() == 0) {
                        success(getResult);
                    } else {
                        String message = "";
                        try {
                            JSONObject jsonobjerror = new JSONObject(error);
                            message = jsonobjerror.getString("message");

                            try {
                                JSONObject errorJSON = new JSONObject(message);
                                String errorTxt = "";
                                Iterator<String> iter = errorJSON.keys();
                                while (iter.hasNext()) {

                                    String key = iter.next();
                                    String value = errorJSON.getString(key);
                                    JSONArray jArray = new JSONArray(value);
                                    for (int i = 0; i < jArray.length(); i++) {
                                        String messages = jArray.getString(i);
                                        if (errorTxt.length() == 0) {
                                            errorTxt = errorTxt + messages;
                                        } else {
                                            errorTxt = errorTxt + "\n\n" + messages;
                                        }
                                    }
                                }
                                message = errorTxt;
                            } catch (Exception e) {
                            }
                        } catch (Exception e) {
                        }
                        // failedAlert receives the built message and the raw body, and attaches to
                        // the registered active context.
                        failedAlert(BaseActivity.getActivecontext(), message, getResult);
                    }
                } catch (Exception e) {
                    // a JSON reply without an "error" key is a success; a reply that is not JSON is not
                    if (isJsonObject(getResult)) {
                        success(getResult);
                    } else {
                        nointernetConnection();
                    }
                }
            } else {
                nointernetConnection();
            }

            super.onPostExecute(result);
        }
    }


}
