/*
 * Shows the receipt of an online deposit in form fields filled from inherited deposit* values, and
 * on the first display after a deposit it refreshes the user record from the server. onResume
 * turns the status code into a label and color, fills the fields, and, if firstDeposit is set,
 * clears it and starts a GET task. The task stores its response in getUserResult. When "error" is
 * empty, missing, or the body cannot be parsed, onPostExecute treats the result as success: it
 * keeps the body in profileDetailsJSON and copies redirect_page_id into checkLogin. Other error
 * bodies are shown as joined field messages. Both the Next button and the header back icon leave
 * the screen.
 */
package com.pelneno.UChatPay.upay.activity.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepositDone extends BaseActivity {

    private LinearLayout mainBackground;
    private View header;
    private ProgressDialog userProgress;
    private FrameLayout headerHeader;
    private ImageView centerTitle,iconleft,iconRight;
    private TextView rightTitle;
    private TextView titleName;
    /**
     * These fields only display values; onResume fills them from inherited deposit values.
     */
    private EditText amount,fromAccountNumber,refNumber,status,reference,date,balance;
    private Button nextButton;

    /**
     * Written in doInBackground and read by onPostExecute and usersuccess, so it holds the
     * response of the last user request.
     */
    private String getUserResult;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.depositdone);
        setTopColor(DepositDone.this);
        setActivecontext(DepositDone.this);

        headerSetup();
        mainBackground=(LinearLayout)findViewById(R.id.mainBackground);
        titleName=(TextView)findViewById(R.id.titleName);

        amount=(EditText)findViewById(R.id.amount);
        refNumber=(EditText)findViewById(R.id.refNumber);
        reference=(EditText)findViewById(R.id.reference);
        date=(EditText)findViewById(R.id.date);
        status=(EditText)findViewById(R.id.status);
        fromAccountNumber=(EditText)findViewById(R.id.fromAccountNumber);
        balance=(EditText)findViewById(R.id.balance);

        nextButton = (Button) findViewById(R.id.nextButton);

        // Renders "ONLINE" in red and " DEPOSIT" in black.
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">ONLINE</font></font><font color=\"#000000\"> DEPOSIT</font>"));




        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        // Next does not submit anything; it just returns to the previous screen.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 onBackPressed();
            }
        });

    }

    @Override
    protected void onResume() {
        setActivecontext(this);
        // Status codes map as follows: "64" is Success, "100" is Pending in yellow, a label already
        // written back keeps its meaning, and anything else is Failed in red. The label is written
        // back into depositStatusID, so afterwards the
        // field holds the label rather than the code. Success keeps the layout's text color.
        if(depositStatusID.equalsIgnoreCase("64") || depositStatusID.equalsIgnoreCase("Success")){
            depositStatusID="Success";
        }else if(depositStatusID.equalsIgnoreCase("100") || depositStatusID.equalsIgnoreCase("Pending")){
            depositStatusID="Pending";
            status.setTextColor(Color.parseColor("#FFFF00"));
        }else{
            depositStatusID="Failed";
            status.setTextColor(Color.parseColor("#FF0000"));
        }

        // The fields are refilled on every resume, so they always show the current inherited
        // values.
        amount.setText(depositAmount);
        refNumber.setText(depositRefNumber);
        reference.setText(depositReference);
        date.setText(depositTime);
        status.setText(depositStatusID);
        fromAccountNumber.setText(depositAccountNumber);
        balance.setText(depositBalance);

        // The flag is cleared before the task starts, so later resumes of this screen, or of
        // another one that shares the flag, do not fetch the user again.
        if(firstDeposit){
            firstDeposit=false;
            new userAsyntask().execute();
        }

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Same header wiring as the other login screens: a back arrow on the left, and a hidden right
     * icon and title whose handlers do nothing.
     */
    private void headerSetup() {
        header = (FrameLayout) findViewById(R.id.header);
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);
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
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The message parameter is stored as profileDetailsJSON, but redirect_page_id is parsed from
     * getUserResult; both callers pass that same string. The path is data, then attributes, then
     * redirect_page_id. If any level is missing or not JSON, the value stays "", and checkLogin is
     * still overwritten with "".
     */
    protected void usersuccess(String message) {

        String lredirect_page_id = "";
        try{
        profileDetailsJSON=message;
        JSONObject jsonObj = new JSONObject(getUserResult);
        String lData = jsonObj.getString("data");
        jsonObj = new JSONObject(lData);
        String lAttributes = jsonObj.getString("attributes");
        jsonObj = new JSONObject(lAttributes);
        lredirect_page_id = jsonObj.getString("redirect_page_id");
        }catch(Exception e){

        }
        checkLogin =lredirect_page_id ;

    }

    /**
     * Unlike the password screen's failure dialog, BACK only closes this dialog and leaves the
     * user on the receipt.
     */
    protected void userfailed(String message) {

        new AlertDialog.Builder(this).setCancelable(false).setTitle("Zapp").setMessage(message).setPositiveButton("BACK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();


    }

    protected void nointernetConnection() {
        new AlertDialog.Builder(this).setCancelable(false).setTitle("Zapp").setMessage(getResources().getString(R.string.something_wrong_try_again_later)).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Fetches the current user record after a first deposit; its result reaches the activity
     * through getUserResult.
     */
    private class userAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            userProgress = new ProgressDialog(DepositDone.this);
            userProgress.setTitle("Update First Deposit");
            userProgress.setMessage("Please wait..");
            userProgress.show();
            userProgress.setCancelable(false);
            userProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // GET getMainURL() + "/api/user", using the access token from PrefManager and an sk
            // parameter built for "user".
            RestClient client = new RestClient(getMainURL() + "/api/user");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("user"));
            // Errors from Execute1 are only printed; the response read afterwards decides the
            // outcome.
            try {
                client.Execute1(RestClient.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getUserResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            userProgress.dismiss();
            if ((getUserResult != null) && (getUserResult.length() != 0)) {

                try {
                    JSONObject jsonObj = new JSONObject(getUserResult);
                    // getString throws when "error" is absent, which sends the flow to the outer
                    // catch and so to usersuccess. A missing key therefore counts as success, just
                    // like an empty one.
                    String lError = jsonObj.getString("error");
                    if (lError.length() == 0) {
                        usersuccess(getUserResult);
                    } else {
                        // Join the validation messages of every field; fall back to the raw message text
                        String lmessage = "";
                        // A "message" that is a string rather than an object keeps its raw text.
                        // When "message" is absent, lmessage stays "" and the dialog opens with an
                        // empty body.
                        try {
                            jsonObj = new JSONObject(lError);
                            String lmessage1 = jsonObj.getString("message");
                            lmessage = lmessage1;
                            jsonObj = new JSONObject(lmessage);
                            Iterator<?> keys = jsonObj.keys();
                            lmessage1 = "";
                            while (keys.hasNext()) {
                                String ig = jsonObj.getString((String) keys.next());
                                JSONArray jArray = new JSONArray(ig);
                                int aSize = jArray.length();
                                for (int i = 0; i < aSize; i++) {
                                    String lstring = jArray.getString(i);
                                    if (lmessage1.length() == 0) {
                                        lmessage1 = lmessage1 + lstring;
                                    } else {
                                        lmessage1 = lmessage1 + "\n\n" + lstring;
                                    }
                                }
                            }
                            lmessage = lmessage1;
                        } catch (Exception e) {
                        }
                        userfailed(lmessage);
                    }
                } catch (Exception e) {
                    // A body that is not JSON, or has no "error" key, is still passed on as a
                    // success.
                    usersuccess(getUserResult);
                }

                super.onPostExecute(result);

            } else {
                // A null or empty response shows the generic "something wrong" notice instead of
                // parsing.
                nointernetConnection();
            }
        }
    }

}
