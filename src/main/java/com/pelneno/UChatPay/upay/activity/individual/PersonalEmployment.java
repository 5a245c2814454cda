/*
 * Collects the employment step of an applicant's details: occupation, monthly income and business
 * type are picked from fixed lists, while employer and nature of business are typed. Pressing next
 * copies the field texts into the get* fields, then an AsyncTask maps each picked label to a
 * numeric code, posts the values to the iapplicant/ed endpoint and stores the raw reply in
 * getResult. onPostExecute reads that field: an empty reply shows a retry alert, a reply carrying
 * an error is flattened into one message for failedAlert, and any other reply goes to success,
 * which saves the values into the OLD fields and opens PersonalAttachment. The back key and the
 * header's left icon both return to PersonalAddress.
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

public class PersonalEmployment extends BaseActivity {

    private LinearLayout mainBackground;
    private TextView titleName;
    private EditText occupation,income,employer,typebusiness,natureBusiness;
    private Button nextButton;

    /**
     * Snapshots of the five inputs, taken on the UI thread when next is pressed. doInBackground
     * overwrites occupation, income and business type in place with their codes, so after a
     * request they hold codes, and each later press re-reads them from the views.
     */
    private String getOccupation,getIncome,getEmployer,getTypebusiness,getNatureBusiness;
    private View header;
    private FrameLayout headerHeader;
    private ImageView centerTitle,iconleft,iconRight;
    private TextView rightTitle;
    /**
     * Raw response body, written by doInBackground and read by onPostExecute; the task's own
     * return value is always null, so this field is the only way the reply reaches the UI thread.
     */
    private String getResult;

    /**
     * Created fresh in each task's onPreExecute and dismissed in onPostExecute; because it cannot
     * be cancelled, the user cannot press next again while a request is running.
     */
    private ProgressDialog pEmploymentProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalemployment);

        setTopColor(this);
        // Registers this screen as the active context, which onPostExecute later passes to
        // failedAlert.
        setActivecontext(PersonalEmployment.this);

        // Must run after setContentView, because it looks up the header views in the inflated
        // layout.
        headerSetup();

        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);
        occupation = (EditText) findViewById(R.id.occupation);
        income = (EditText) findViewById(R.id.income);
        employer = (EditText) findViewById(R.id.employer);
        typebusiness = (EditText) findViewById(R.id.typebusiness);
        natureBusiness = (EditText) findViewById(R.id.natureBusiness);
        nextButton = (Button) findViewById(R.id.nextButton);

        // Builds the step title with inline colours: "4." and "DETAILS" in black, "EMPLOYMENT" in
        // red.
        titleName.setText(Html.fromHtml
                ("<font color=\"#000000\">4.</font>" +
                        "<font color=\"#FF0000\"> EMPLOYMENT</font>"+
                        "</font><font color=\"#000000\"> DETAILS</font>"));

        // Tapping empty background closes the keyboard, since the typed fields would otherwise
        // keep it open.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        // The occupation field acts as a button: a tap opens a pick list instead of relying on
        // typing.
        occupation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // These labels must keep the spelling used in the occupation chain in
                // doInBackground (case is ignored there); a label with no match there is sent as
                // its plain text instead of a code.
                String[] items = {"Accounting/Finance", "Admin/Human Resources", "Arts/Media/Communications", "Building/Construction", "Computer/Information Technology", "Education/Training", "Engineering","Healthcare","Hotel/Restaurant","Law/Legal","Manufacturing","Sales/Marketing","Sciences","Services","Others"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(PersonalEmployment.this);
                builder.setCancelable(true);
                // Choosing a row closes the dialog and writes the label into the field; for
                // example which = 7 writes "Healthcare", which the task later sends as "76".
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String fruit = items[which];
                        occupation.setText(fruit);
                    }
                });
                builder.show();
            }
        });

        income.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // List order matches the codes in doInBackground, so index 0, "Up to RM2,000", is
                // sent as "17" and index 6, "More than RM15,000", as "23".
                String[] items = {"Up to RM2,000", "RM2,001 to RM3,000", "RM3,001 to RM5,000","RM5,001 to RM7,000","RM7,001 to RM10,000","RM10,001 to RM15,000","More than RM15,000"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(PersonalEmployment.this);
                builder.setCancelable(true);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String fruit = items[which];
                        income.setText(fruit);
                    }
                });
                builder.show();
            }
        });

        typebusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // "Engineering" and "Manufacturing" also appear in the occupation list, but each
                // field has its own chain, so here they become "118" and "120" rather than "30"
                // and "79".
                String[] items = {"Banking", "Insurance", "Securities", "Engineering","Construction","Manufacturing","Distribution","Hospital","Health Services","Entertainment","Media","Publishing","Transport","Wholesale","Consumer Retail","Restaurants","Hotels","Travel Agency", "Others"};
                AlertDialog.Builder builder = new AlertDialog.Builder(PersonalEmployment.this);
                builder.setCancelable(true);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String fruit = items[which];
                        typebusiness.setText(fruit);
                    }
                });
                builder.show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // Field texts are read here, on the UI thread, because doInBackground runs on a
                // worker thread and works only on these copies.
                getOccupation = occupation.getText().toString();
                getIncome = income.getText().toString();
                getEmployer = employer.getText().toString();
                getTypebusiness = typebusiness.getText().toString();
                getNatureBusiness = natureBusiness.getText().toString();

                // A new task is made on each press because an AsyncTask instance can be executed
                // only once.
                pEmploymentAsyntask AsyncaTask = new pEmploymentAsyntask();
                AsyncaTask.execute();
            }
        });

        // Fields are filled from the OLD values once, when the screen is created.
        occupation.setText(occupation_typeOLD);
        income.setText(monthly_incomeOLD);
        employer.setText(employerOLD);
        typebusiness.setText(type_of_businessOLD);
        natureBusiness.setText(other_type_of_businessOLD);

    }

    @Override
    protected void onResume() {
        // Registers again on resume, so that getActivecontext points to this screen after the user
        // returns from another activity.
        setActivecontext(PersonalEmployment.this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back opens PersonalAddress explicitly rather than popping the stack; CLEAR_TOP removes
        // any activities above an existing PersonalAddress, and finish drops this screen.
        Intent i = new Intent(PersonalEmployment.this, PersonalAddress.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    private void headerSetup(){
        header = (FrameLayout) findViewById(R.id.header);
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);

        // Only the left icon is shown. The right title is labelled "Skip" but hidden, so its
        // listener cannot fire while it stays GONE.
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Skip");

        // The left icon behaves the same as the hardware back key.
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
                // Goes straight to the attachment step without sending the request or saving the
                // OLD values.
                Intent i = new Intent(PersonalEmployment.this, PersonalAttachment.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

    }

    @Override
    public void hideSoftKeyboard() {
        // getCurrentFocus returns null when no view has focus; the check avoids calling
        // getWindowToken on null.
        if (PersonalEmployment.this.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(PersonalEmployment.this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Called after the server accepts the data. It stores the current values in the OLD fields so
     * onCreate can restore them when this screen is shown again, then moves on to the attachment
     * step.
     */
    protected void success(String response){

        try {
            occupation_typeOLD=occupation.getText().toString();
            monthly_incomeOLD=income.getText().toString();
            employerOLD=employer.getText().toString();
            type_of_businessOLD=typebusiness.getText().toString();
            other_type_of_businessOLD=natureBusiness.getText().toString();

            // Same CLEAR_TOP-and-finish pattern as onBackPressed, so this screen is not left under
            // the attachment step.
            Intent i = new Intent(PersonalEmployment.this,PersonalAttachment.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } catch (Exception e) {

        }

    }

    //.. No Internet Connection
    protected void nointernetConnection(){

        // The alert cannot be dismissed by tapping outside it; "Okay" only closes it, leaving the
        // form filled in so the user can press next again.
        AlertDialog.Builder alert = new AlertDialog.Builder(PersonalEmployment.this);
        alert.setCancelable(false);
        alert .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(
                        R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    //.. For pEmployment AsyncTask
    private class pEmploymentAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            pEmploymentProgress = new ProgressDialog(PersonalEmployment.this);
            pEmploymentProgress.setTitle("Employment Details");
            pEmploymentProgress.setMessage("Please wait..");
            pEmploymentProgress.show();
            pEmploymentProgress.setCancelable(false);
            pEmploymentProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Each request sends the stored access token as a bearer token and asks for a JSON
            // reply.
            RestClient client = new RestClient(BaseActivity.getMainURL() + "/api/iapplicant/ed");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");

            // Replaces the picked label with its code, ignoring case, so "healthcare" also becomes
            // "76". Empty or unmatched text passes through unchanged and is sent as it is.
            if(getOccupation.equalsIgnoreCase("Accounting/Finance")){
                getOccupation = "24";
            }else if(getOccupation.equalsIgnoreCase("Admin/Human Resources")){
                getOccupation = "25";
            }else if(getOccupation.equalsIgnoreCase("Arts/Media/Communications")){
                getOccupation = "26";
            }else if(getOccupation.equalsIgnoreCase("Building/Construction")){
                getOccupation = "27";
            }else if(getOccupation.equalsIgnoreCase("Computer/Information Technology")){
                getOccupation = "28";
            }else if(getOccupation.equalsIgnoreCase("Education/Training")){
                getOccupation = "29";
            }else if(getOccupation.equalsIgnoreCase("Engineering")){
                getOccupation = "30";
            }else if(getOccupation.equalsIgnoreCase("Healthcare")){
                getOccupation = "76";
            }else if(getOccupation.equalsIgnoreCase("Hotel/Restaurant")){
                getOccupation = "77";
            }else if(getOccupation.equalsIgnoreCase("Law/Legal")){
                getOccupation = "78";
            }else if(getOccupation.equalsIgnoreCase("Manufacturing")){
                getOccupation = "79";
            }else if(getOccupation.equalsIgnoreCase("Sales/Marketing")){
                getOccupation = "80";
            }else if(getOccupation.equalsIgnoreCase("Sciences")){
                getOccupation = "81";
            }else if(getOccupation.equalsIgnoreCase("Services")){
                getOccupation = "82";
            }else if(getOccupation.equalsIgnoreCase("Others")){
                getOccupation = "83";
            }

            // Income codes run from 17 to 23 in the same order as the picker list.
            if(getIncome.equalsIgnoreCase("Up to RM2,000")){
                getIncome = "17";
            }else if(getIncome.equalsIgnoreCase("RM2,001 to RM3,000")){
                getIncome = "18";
            }else if(getIncome.equalsIgnoreCase("RM3,001 to RM5,000")){
                getIncome = "19";
            }else if(getIncome.equalsIgnoreCase("RM5,001 to RM7,000")){
                getIncome = "20";
            }else if(getIncome.equalsIgnoreCase("RM7,001 to RM10,000")){
                getIncome = "21";
            }else if(getIncome.equalsIgnoreCase("RM10,001 to RM15,000")){
                getIncome = "22";
            }else if(getIncome.equalsIgnoreCase("More than RM15,000")){
                getIncome = "23";
            }

            // Business-type codes run from 115 to 133 across the 19 picker entries, in list order.
            if(getTypebusiness.equalsIgnoreCase("Banking")){
                getTypebusiness = "115";
            }else if(getTypebusiness.equalsIgnoreCase("Insurance")){
                getTypebusiness = "116";
            }else if(getTypebusiness.equalsIgnoreCase("Securities")){
                getTypebusiness = "117";
            }else if(getTypebusiness.equalsIgnoreCase("Engineering")){
                getTypebusiness = "118";
            }else if(getTypebusiness.equalsIgnoreCase("Construction")){
                getTypebusiness = "119";
            }else if(getTypebusiness.equalsIgnoreCase("Manufacturing")){
                getTypebusiness = "120";
            }else if(getTypebusiness.equalsIgnoreCase("Distribution")){
                getTypebusiness = "121";
            }else if(getTypebusiness.equalsIgnoreCase("Hospital")){
                getTypebusiness = "122";
            }else if(getTypebusiness.equalsIgnoreCase("Health Services")){
                getTypebusiness = "123";
            }else if(getTypebusiness.equalsIgnoreCase("Entertainment")){
                getTypebusiness = "124";
            }else if(getTypebusiness.equalsIgnoreCase("Media")){
                getTypebusiness = "125";
            }else if(getTypebusiness.equalsIgnoreCase("Publishing")){
                getTypebusiness = "126";
            }else if(getTypebusiness.equalsIgnoreCase("Transport")){
                getTypebusiness = "127";
            }else if(getTypebusiness.equalsIgnoreCase("Wholesale")){
                getTypebusiness = "128";
            }else if(getTypebusiness.equalsIgnoreCase("Consumer Retail")){
                getTypebusiness = "129";
            }else if(getTypebusiness.equalsIgnoreCase("Restaurants")){
                getTypebusiness = "130";
            }else if(getTypebusiness.equalsIgnoreCase("Hotels")){
                getTypebusiness = "131";
            }else if(getTypebusiness.equalsIgnoreCase("Travel Agency")){
                getTypebusiness = "132";
            }else if(getTypebusiness.equalsIgnoreCase("Others")){
                getTypebusiness = "133";
            }

            // Employer and nature of business are sent exactly as typed; the other three fields
            // are sent as the codes set above.
            client.AddParam("sk", getSK("iapplicant"));
            client.AddParam("ueoti", getOccupation);
            client.AddParam("uee", getEmployer);
            client.AddParam("uemii", getIncome);
            client.AddParam("utobi", getTypebusiness);
            client.AddParam("uotobv", getNatureBusiness);

            // Exceptions from Execute are caught and printed so the task still finishes;
            // onPostExecute then decides from whatever getResponse returns.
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
            // The progress dialog is dismissed first so that any following alert is not hidden
            // behind it.
            pEmploymentProgress.dismiss();
            // A null or empty reply is handled as a connection failure.
            if (getResult == null || getResult.length() == 0) {
                nointernetConnection();

            } else {

                // A reply that is not a JSON object throws here and reaches the outer catch, which
                // shows the same connection alert as an empty reply.
                try {
                    //.. Error checking
                    String error = new JSONObject(getResult).optString("error");
                    // An empty or missing "error" means the server accepted the data.
                    if(error.length() == 0){ //.. If no error procced..
                        success(getResult);
                    }else{ //.. If error show warning...
                        //.. Get Inner error
                        String error_m = "";
                        // If the error text is not a JSON object or has no "message" key, error_m
                        // stays empty and failedAlert receives an empty message.
                        try {
                            error_m = new JSONObject(error).getString("message");
                        } catch (Exception e) {

                        }

                        String error_msg = error_m;
                        // Flattens a message object of string arrays into one text with blank
                        // lines between entries; for example {"uee":["Employer is
                        // required"],"ueoti":["Invalid"]} becomes "Employer is
                        // required\n\nInvalid", in the order the object's keys are returned.
                        try {
                            JSONObject jobj = new JSONObject(error_m);
                            Iterator<String> iter = jobj.keys();
                            error_msg = "";
                            while (iter.hasNext()) {
                                String key = iter.next();
                                String error_send = jobj.getString(key);
                                JSONArray errorJobj = new JSONArray(error_send);
                                int count = errorJobj.length();
                                for (int i = 0; i < count; i++) {
                                    String error_sendbs = errorJobj.getString(i);
                                    if (error_msg.length() == 0) {
                                        error_msg = error_msg  + error_sendbs;
                                    } else {
                                        error_msg = error_msg + "\n\n"  + error_sendbs;
                                    }
                                }
                            }
                        }catch (Exception e)
                        {
                            // When message is a plain string, or any value is not an array, the
                            // partly built text is discarded and the raw message is shown instead.
                            error_msg=error_m;
                        }

                        // failedAlert receives both the flattened message and the full raw reply.
                        failedAlert(getActivecontext(),error_msg,getResult);
                    }
                } catch (Exception e) {
                    //.. For error handle
                    nointernetConnection();
                }

                super.onPostExecute(result);
            }
        }
    }
}
