/*
 * Collects employee details for two people on a company application form and posts them to a
 * server endpoint before moving on to the attachment step. Tapping the nationality, ID type and
 * residence fields opens pick lists instead of typing, and a "Malaysian" nationality swaps in a
 * local passport panel in place of a foreign one. Next copies the form into fields, and an
 * AsyncTask maps the picked labels to numeric codes and sends them. On success the entered texts
 * are stored in inherited c-prefixed fields that onCreate reads back, so the form is refilled when
 * the screen is opened again.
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

public class CompanyEmployment extends BaseActivity{

    private LinearLayout mainBackground;
    private View header;
    private FrameLayout headerHeader;
    private ImageView centerTitle, iconleft, iconRight;
    private TextView rightTitle, titleName;
    private Button nextButton;
    /**
     * Nationality, identification type and residence type fields are filled by tapping them and
     * picking from a dialog, not by typing.
     */
    private EditText fullname1, nationality1, identificationType1, identificationNumber1;
    private EditText fullname2, nationality2, identificationType2, identificationNumber2;
    private EditText passport_local1,passport_local2,residenceType1,residenceType2,passport_foreigner1,passport_foreigner2;

    /**
     * Snapshot of the form taken when Next is pressed. The background task reads these, and it
     * overwrites the ID type and residence type values in place with their numeric codes, so they
     * only hold labels until the request is built.
     */
    private String getFname1, getNationality1, getIDType1, getIDNumber1,getPassword1,getresidenceType1;
    private String getFname2, getNationality2, getIDType2, getIDNumber2,getPassword2,getresidenceType2;
    /**
     * Raw response body written by doInBackground and read by onPostExecute; the task's own return
     * value is always null and is not used.
     */
    private String getResult;
    /**
     * Country ids sent to the server; set from the nationality dialog or, in onCreate, from the
     * saved nationality name. They stay null if neither happens.
     */
    private String getNationality1code,getNationality2code;

    /**
     * Only one panel of each pair is visible at a time, and Next uses that visibility to decide
     * which passport field to read.
     */
    private LinearLayout ll_local_country1, ll_foreigner_country1,ll_local_country2, ll_foreigner_country2;

    /**
     * Created fresh on each submit in onPreExecute and dismissed first thing in onPostExecute.
     */
    private ProgressDialog cEmploymentProgress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.companyemployment);

        setTopColor(CompanyEmployment.this);

        setActivecontext(CompanyEmployment.this);
        headerSetup();

        try {
            // Builds the country list from a bundled JSON asset whose "data" array holds one
            // object per country; list order is the order shown in the nationality dialogs.
            JSONArray jsonArray = new JSONObject(loadJSONFromAsset()).getJSONArray("data");
            // The list is inherited, so it is cleared first; without this a second onCreate would
            // add every country again and the dialog would show duplicates.
            countryMasterModels.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                countryMasterModels.add(getCountryListObject(CompanyEmployment.this, jsonArray.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            // Any parse failure is ignored, leaving the list with whatever entries were added
            // before it, possibly none, so the nationality dialogs would be short or empty.
            e.getMessage();
        }

        mainBackground = findViewById(R.id.mainBackground);
        titleName = findViewById(R.id.titleName);
        fullname1 = findViewById(R.id.fullname1);
        nationality1 = findViewById(R.id.nationality1);
        identificationType1 = findViewById(R.id.identificationType1);
        identificationNumber1 = findViewById(R.id.identificationNumber1);
        fullname2 = findViewById(R.id.fullname2);
        nationality2 = findViewById(R.id.nationality2);
        identificationType2 = findViewById(R.id.identificationType2);
        identificationNumber2 = findViewById(R.id.identificationNumber2);
        nextButton = findViewById(R.id.nextButton);

        passport_local1 =  findViewById(R.id.passport_local1);
        residenceType1 = findViewById(R.id.residenceType1);
        passport_foreigner1 = findViewById(R.id.passport_foreigner1);
        ll_local_country1 =  findViewById(R.id.ll_local_country1);
        ll_foreigner_country1 =  findViewById(R.id.ll_foreigner_country1);

        passport_local2 =  findViewById(R.id.passport_local2);
        residenceType2 = findViewById(R.id.residenceType2);
        passport_foreigner2 = findViewById(R.id.passport_foreigner2);
        ll_local_country2 =  findViewById(R.id.ll_local_country2);
        ll_foreigner_country2 =  findViewById(R.id.ll_foreigner_country2);

        // Renders the step label with the word COMPANY in red and the rest in black.
        titleName.setText(Html.fromHtml("<font color=\"#000000\">4" + ".</font><font color=\"#FF0000\"> COMPANY</font></font><font color=\"#000000\"> EMPLOYEE</font>"));

        // Tapping empty space on the screen closes the keyboard.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });


        nationality1.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                hideSoftKeyboard();
                                                // The names are copied into the array in list order,
                                                // so a dialog position is also an index into
                                                // countryMasterModels.
                                                final String[] items = new String[countryMasterModels.size()];
                                                for (int i = 0; i < countryMasterModels.size(); i++) {

                                                    items[i] = countryMasterModels.get(i).getName().toString();
                                                }

                                                final AlertDialog.Builder builder = new AlertDialog.Builder(CompanyEmployment.this);
                                                builder.setCancelable(true);
                                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int item) {
                                                        String selectedText = items[item];
                                                        nationality1.setText(selectedText);

                                                        // Relies on that shared index: picking the second
                                                        // name, for example, reads the id of entry 1 of the
                                                        // list, so the list must not change while the dialog
                                                        // is open.
                                                        getNationality1code = countryMasterModels.get(item).getId().toString();

                                                        // The match ignores case, so "malaysian" also shows
                                                        // the local panel; every other country shows the
                                                        // foreign panel with its residence type picker.
                                                        if (nationality1.getText().toString().equalsIgnoreCase("Malaysian")){
                                                            ll_local_country1.setVisibility(View.VISIBLE);
                                                            ll_foreigner_country1.setVisibility(View.GONE);
                                                        }else{
                                                            ll_local_country1.setVisibility(View.GONE);
                                                            ll_foreigner_country1.setVisibility(View.VISIBLE);

                                                        }

                                                    }
                                                });
                                                builder.show();
                                            }
                                        });
        identificationType1.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       hideSoftKeyboard();
                                                       // These labels are shown as they are and turned into
                                                       // codes only in doInBackground; the strings there
                                                       // must stay in step with these.
                                                       final String[] items = {"New NRIC", "Old NRIC", "Army", "Police"};
                                                       final AlertDialog.Builder builder = new AlertDialog.Builder(CompanyEmployment.this);
                                                       builder.setCancelable(true);
                                                       builder.setItems(items, new DialogInterface.OnClickListener() {
                                                           public void onClick(DialogInterface dialog, int item) {
                                                               String selectedText = items[item];
                                                               identificationType1.setText(selectedText);
                                                           }
                                                       });
                                                       builder.show();
                                                   }
                                               }
        );

        residenceType1.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  hideSoftKeyboard();
                                                  // Residence labels, also mapped to codes in
                                                  // doInBackground with a case-insensitive compare.
                                                  final String[] items = {"Permanent Resident", "Malaysia my second home"};
                                                  final AlertDialog.Builder builder = new AlertDialog.Builder(CompanyEmployment.this);
                                                  builder.setCancelable(true);
                                                  builder.setItems(items, new DialogInterface.OnClickListener() {
                                                      public void onClick(DialogInterface dialog, int item) {
                                                          String selectedText = items[item];
                                                          residenceType1.setText(selectedText);
                                                      }
                                                  });
                                                  builder.show();
                                              }
                                          }
        );


        // Same residence picker as the first person's, writing to the second person's field.
        residenceType2.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  hideSoftKeyboard();
                                                  final String[] items = {"Permanent Resident", "Malaysia my second home"};
                                                  final AlertDialog.Builder builder = new AlertDialog.Builder(CompanyEmployment.this);
                                                  builder.setCancelable(true);
                                                  builder.setItems(items, new DialogInterface.OnClickListener() {
                                                      public void onClick(DialogInterface dialog, int item) {
                                                          String selectedText = items[item];
                                                          residenceType2.setText(selectedText);
                                                      }
                                                  });
                                                  builder.show();
                                              }
                                          }
        );

        // Same flow as the first person's nationality picker, writing to the second person's code
        // and panels.
        nationality2.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                hideSoftKeyboard();
                                                final String[] items = new String[countryMasterModels.size()];
                                                for (int i = 0; i < countryMasterModels.size(); i++) {

                                                    items[i] = countryMasterModels.get(i).getName().toString();
                                                }

                                                final AlertDialog.Builder builder = new AlertDialog.Builder(CompanyEmployment.this);
                                                builder.setCancelable(true);
                                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int item) {
                                                        String selectedText = items[item];
                                                        nationality2.setText(selectedText);
                                                        getNationality2code = countryMasterModels.get(item).getId().toString();

                                                        if (nationality2.getText().toString().equalsIgnoreCase("Malaysian")){
                                                            ll_local_country2.setVisibility(View.VISIBLE);
                                                            ll_foreigner_country2.setVisibility(View.GONE);
                                                        }else{
                                                            ll_local_country2.setVisibility(View.GONE);
                                                            ll_foreigner_country2.setVisibility(View.VISIBLE);

                                                        }

                                                    }
                                                });
                                                builder.show();
                                            }
                                        });
        identificationType2.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       hideSoftKeyboard();
                                                       final String[] items = {"New NRIC", "Old NRIC", "Army", "Police"};
                                                       final AlertDialog.Builder builder = new AlertDialog.Builder(CompanyEmployment.this);
                                                       builder.setCancelable(true);
                                                       builder.setItems(items, new DialogInterface.OnClickListener() {
                                                           public void onClick(DialogInterface dialog, int item) {
                                                               String selectedText = items[item];
                                                               identificationType2.setText(selectedText);
                                                           }
                                                       });
                                                       builder.show();
                                                   }
                                               }
        );

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();

                // The texts are copied here on the main thread before the task starts, so the
                // background thread never reads the views.
                getFname1 = fullname1.getText().toString();
                getNationality1 = nationality1.getText().toString();
                getIDType1 = identificationType1.getText().toString();
                getIDNumber1 = identificationNumber1.getText().toString();
                getFname2 = fullname2.getText().toString();
                getNationality2 = nationality2.getText().toString();
                getIDType2 = identificationType2.getText().toString();
                getIDNumber2 = identificationNumber2.getText().toString();


                // A visible local panel means a Malaysian nationality: the local passport is read
                // and the residence type is sent empty. Otherwise the foreign passport and
                // residence type are read.
                if (ll_local_country1.getVisibility() == View.VISIBLE) {
                    getPassword1 = passport_local1.getText().toString();
                    getresidenceType1 = "";
                } else {
                    getresidenceType1 = residenceType1.getText().toString() ;
                    getPassword1 = passport_foreigner1.getText().toString();
                }

                if (ll_local_country2.getVisibility() == View.VISIBLE) {
                    getPassword2 = passport_local2.getText().toString();
                    getresidenceType2 = "";
                } else {
                    getresidenceType2 = residenceType2.getText().toString() ;
                    getPassword2 = passport_foreigner2.getText().toString();
                }

                // A new task object is created on each press, as an AsyncTask instance can run
                // only once.
                new cEmploymentAsyntask().execute();
            }
        });

        // The form is refilled once, when the screen is created, from the c-prefixed values that
        // success stores, so the earlier entries reappear when the user comes back to this screen.
        fullname1.setText(cfull_name1);
        nationality1.setText(cnationality1);
        identificationType1.setText(cidentification_type_id1);
        identificationNumber1.setText(cidentification1);
        // The saved passport goes into the panel that matches the nationality; only the
        // non-Malaysian branch also restores the residence type.
        boolean local1 = cnationality1.toString().equalsIgnoreCase("Malaysian");
        if (local1) {
            passport_local1.setText(cpassport1);
        } else {
            passport_foreigner1.setText(cpassport1);
            residenceType1.setText(cresidenceType1);
        }
        // Looks up the saved nationality by exact name; if it is missing from the list, the code
        // stays unset and both panels keep the visibility they have from the layout.
        String code1 = findNationalityCode(cnationality1.toString());
        if (code1 != null) {
            getNationality1code = code1;
            // Shows the panel that matches the restored nationality, the same way the dialog would
            // have.
            ll_local_country1.setVisibility(local1 ? View.VISIBLE : View.GONE);
            ll_foreigner_country1.setVisibility(local1 ? View.GONE : View.VISIBLE);
        }

        fullname2.setText(cfull_name2);
        nationality2.setText(cnationality2);
        identificationType2.setText(cidentification_type_id2);
        identificationNumber2.setText(cidentification2);
        // The saved passport goes into the panel that matches the nationality; only the
        // non-Malaysian branch also restores the residence type.
        boolean local2 = cnationality2.toString().equalsIgnoreCase("Malaysian");
        if (local2) {
            passport_local2.setText(cpassport2);
        } else {
            passport_foreigner2.setText(cpassport2);
            residenceType2.setText(cresidenceType2);
        }
        // Same restore step for the second person.
        String code2 = findNationalityCode(cnationality2.toString());
        if (code2 != null) {
            getNationality2code = code2;
            ll_local_country2.setVisibility(local2 ? View.VISIBLE : View.GONE);
            ll_foreigner_country2.setVisibility(local2 ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Sends the snapshot fields to the server off the main thread and then shows the outcome on
     * the main thread.
     */
    private class cEmploymentAsyntask extends
            AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by back or by tapping outside, which keeps the form
            // from being used until the reply arrives.
            cEmploymentProgress = new ProgressDialog(CompanyEmployment.this);
            cEmploymentProgress.setTitle("Company Employee");
            cEmploymentProgress.setMessage("Please wait..");
            cEmploymentProgress.show();
            cEmploymentProgress.setCancelable(false);
            cEmploymentProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Posts to the server's employee details path with a bearer token held by the base
            // activity.
            RestClient client = new RestClient(getMainURL() + "/api/capplicant/ced");
            client.AddHeader("Authorization", "Bearer " + passAccessToken);
            client.AddHeader("Accept", "application/json");

            // Turns the picked ID type label into its code, comparing without case. Text that
            // matches none of the four, such as an empty field, is sent unchanged.
            if (getIDType1.equalsIgnoreCase("New NRIC")) {
                getIDType1 = "36";
            } else if (getIDType1.equalsIgnoreCase("Old NRIC")) {
                getIDType1 = "37";
            } else if (getIDType1.equalsIgnoreCase("Army")) {
                getIDType1 = "38";
            } else if (getIDType1.equalsIgnoreCase("Police")) {
                getIDType1 = "39";
            }

            // Unlike the ID type, an unmatched or empty residence type becomes an empty string;
            // the local branch already stored "" here, so it is sent empty as well.
            if (getresidenceType1.equalsIgnoreCase("Permanent resident")){
                getresidenceType1 = "44";
            }else if (getresidenceType1.equalsIgnoreCase("Malaysia my second home")){
                getresidenceType1 = "45";
            }else{
                getresidenceType1 = "";
            }

            if (getIDType2.equalsIgnoreCase("New NRIC")) {
                getIDType2 = "36";
            } else if (getIDType2.equalsIgnoreCase("Old NRIC")) {
                getIDType2 = "37";
            } else if (getIDType2.equalsIgnoreCase("Army")) {
                getIDType2 = "38";
            } else if (getIDType2.equalsIgnoreCase("Police")) {
                getIDType2 = "39";
            }

            if (getresidenceType2.equalsIgnoreCase("Permanent resident")){
                getresidenceType2 = "44";
            }else if (getresidenceType2.equalsIgnoreCase("Malaysia my second home")){
                getresidenceType2 = "45";
            }else{
                getresidenceType2 = "";
            }

            // Parameter names are the server's field keys; the 1 and 2 suffixes match the first
            // and second person on the form.
            client.AddParam("sk", getSK("capplicant"));
            client.AddParam("cefn1", getFname1);
            client.AddParam("ceni1", getNationality1code);
            client.AddParam("cep1", getPassword1);
            client.AddParam("cersi1", getresidenceType1);
            client.AddParam("ceiti1", getIDType1);
            client.AddParam("ceiv1", getIDNumber1);

            client.AddParam("cefn2", getFname2);
            client.AddParam("ceni2", getNationality2code);
            client.AddParam("cep2", getPassword2);
            client.AddParam("cersi2", getresidenceType2);
            client.AddParam("ceiti2", getIDType2);
            client.AddParam("ceiv2", getIDNumber2);

            // A failed request only prints its stack trace; the response is still read below, and
            // an empty or null one leads to the error dialog.
            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            String getError;
            // Dismissed before any branch so it never stays on screen, whatever the reply holds.
            cEmploymentProgress.dismiss();
            // No reply at all is treated the same as a connection problem.
            if (getResult != null && getResult.length() != 0) {
                try {
                    // If the body is not JSON, the catch below treats the call as a failure.
                    JSONObject json = new JSONObject(getResult);
                    getError = json.optString("error");
                    // An empty or missing "error" means the server accepted the data.
                    if (getError.length() == 0) {
                        success(getResult);
                    } else {
                        // Builds a readable message from the error. With an error of
                        // {"message":{"cefn1":["A","B"],"ceiv1":["C"]}} the result is
                        // "A\n\nB\n\nC"; a message that is plain text is used as it is.
                        String getShorMessage = "";
                        try {
                            // If the error itself is not a JSON object with a message, the outer
                            // catch leaves the text empty and the alert gets only the raw reply.
                            String getJSON1 = new JSONObject(getError).getString("message");
                            try {
                                JSONObject json1 = new JSONObject(getJSON1);
                                Iterator<String> keys = json1.keys();
                                getShorMessage = "";
                                while (keys.hasNext()) {
                                    String keyValue = keys.next();
                                    String valueString = json1.getString(keyValue);
                                    // Every value in the message must be an array of strings; one
                                    // that is not drops the whole joined text in favour of the raw
                                    // message string.
                                    JSONArray jsonArray = new JSONArray(valueString);
                                    for (int a = 0, lengthOfData = jsonArray.length(); a < lengthOfData; a++) {
                                        String sendText = jsonArray.getString(a);
                                        if (getShorMessage.length() == 0) {
                                            getShorMessage = getShorMessage + sendText;
                                        } else {
                                            getShorMessage = getShorMessage + "\n\n" + sendText;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                getShorMessage = getJSON1;
                            }
                        } catch (Exception e) {
                        }
                        // The alert goes to the context the base activity holds as active, which
                        // onCreate and onResume set to this screen.
                        failedAlert(BaseActivity.getActivecontext(), getShorMessage, getResult);
                    }
                } catch (Exception e) {

                    // A response that is not JSON keeps the user on the form.
                    nointernetConnection();

                }
            } else {

                // Covers a null or empty body, including the case where the request threw.
                nointernetConnection();
            }
            super.onPostExecute(result);
        }


    }


    @Override
    protected void onResume() {
        // Set again on resume so that alerts raised after returning from another screen still
        // appear over this one.
        setActivecontext(CompanyEmployment.this);
        super.onResume();
    }

    /**
     * Finds the id of the country whose name equals the given text exactly, case included; unlike
     * the Malaysian check, "malaysian" would not match here. Returns null when no name matches or
     * the list is empty.
     */
    private String findNationalityCode(String name) {
        for (int i = 0; i < countryMasterModels.size(); i++) {
            if (countryMasterModels.get(i).getName().toString().equals(name)) {
                return countryMasterModels.get(i).getId().toString();
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // With CLEAR_TOP, if the address screen is already in the task, the screens above it are
        // removed and it comes to the front; then this one finishes.
        Intent intent = new Intent(this, CompanyAddress.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * Wires the shared header: only the left back icon is shown, and it behaves like the system
     * back button.
     */
    private void headerSetup() {
        header = (FrameLayout) findViewById(R.id.header);
        // Because findViewById on a view also checks the view itself, this returns the same header
        // view found above.
        headerHeader = header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);

        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        // The Skip text is set and given a click action below, but it stays hidden while its
        // visibility is GONE.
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
                // Skip leads to the same attachment screen as a successful submit, without sending
                // anything.
                Intent intent = new Intent(CompanyEmployment.this, CompanyAttachment1.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });


    }


    @Override
    public void hideSoftKeyboard() {

        // Without a focused view there is no window token to close the keyboard from, so nothing
        // is done.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The entered texts, not the mapped codes, are saved so onCreate can show them again. Then the
     * user moves on to CompanyAttachment1 and this screen finishes. Any exception here is
     * swallowed, which leaves the user on this screen.
     */
    protected void success(String getResult) {

        try {
            cfull_name1 = fullname1.getText().toString();
            cnationality1 = nationality1.getText().toString();
            cidentification_type_id1 = identificationType1.getText().toString();
            cidentification1 = identificationNumber1.getText().toString();

            // The residence type is saved for both nationalities, though onCreate only restores it
            // for a non-Malaysian one.
            cresidenceType1 = residenceType1.getText().toString();
            // The same case-insensitive check used when picking decides which passport field is
            // saved.
            if (cnationality1.toString().equalsIgnoreCase("Malaysian")) {
                cpassport1 = passport_local1.getText().toString();
            } else {
                cpassport1 = passport_foreigner1.getText().toString();
                cresidenceType1 = residenceType1.getText().toString();

            }

            cfull_name2 = fullname2.getText().toString();
            cnationality2 = nationality2.getText().toString();
            cidentification_type_id2 = identificationType2.getText().toString();
            cidentification2 = identificationNumber2.getText().toString();

            cresidenceType2 = residenceType2.getText().toString();
            if (cnationality2.toString().equalsIgnoreCase("Malaysian")) {
                cpassport2 = passport_local2.getText().toString();
            } else {
                cpassport2 = passport_foreigner2.getText().toString();
                cresidenceType2 = residenceType2.getText().toString();
            }


            Intent intent = new Intent(this, CompanyAttachment1.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {

        }

    }

    /**
     * Shown for a missing or unreadable reply; the dialog cannot be cancelled, and Okay only
     * closes it, leaving the filled form in place to submit again.
     */
    protected void nointernetConnection() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


}
