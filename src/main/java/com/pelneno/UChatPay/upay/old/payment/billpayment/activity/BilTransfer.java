/*
 * Runs the screen that pays a bill from the user's account after the user requests and enters a
 * one-time TAC. onCreate fills the form from shared bill fields such as bilTotalFee, bilOrderID,
 * bilName and bilEmail, and shows a masked phone number. Requesting a TAC runs
 * pContactsTACAsyntask, and confirming the form runs bilTransferAsyntask; both POST with a bearer
 * token and store the raw response in a field that onPostExecute reads. A successful payment, a
 * server error after the user taps BACK, and an empty response after the user taps Okay all open
 * BilDone and finish, with bilStatus set to SUCCESS or FAILED. Back presses go through a
 * confirmation dialog before the activity closes.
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
import com.pelneno.UChatPay.upay.old.others.RestClient;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BilTransfer extends BaseActivity {

    private LinearLayout mainBackground;
    private ImageView iconleft, iconRight,centerTitle;
    private TextView rightTitle,titleName;
    private View header;
    private FrameLayout headerHeader;
    private Button nextButton,cancelButton;

    /**
     * Input fields: onCreate prefills all but tacNumber, and the next button reads them back into
     * the get* strings below.
     */
    private EditText amount, orderid, agency, email, description, mphoneNumber,tacNumber;
    private TextView requestTac;
    /**
     * Form values captured when the next button is tapped, plus the raw response bodies of the two
     * requests; the background tasks return null and pass results only through getResult and
     * getTACResult.
     */
    private String getAmount,getOrderID,getAgency,getEmail,getDesc,getPhone,getTAC,getResult,getTACResult;
    private ProgressDialog pContactsTACProgress,bilTransferProgress;
    /**
     * Set only by the cancel dialog's Proceed so the following onBackPressed call really leaves;
     * it is cleared again at once so any later back press asks again.
     */
    private boolean cancelBoolean = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.biltransfer);

        // Both helpers receive this activity; onResume repeats setActivecontext each time the
        // screen comes back to the foreground.
        setTopColor(BilTransfer.this);
        setActivecontext(BilTransfer.this);

        headerSetup();

        mainBackground = (LinearLayout)findViewById(R.id.mainBackground);

        titleName = (TextView) findViewById(R.id.titleName);

        amount = (EditText) findViewById(R.id.amount);
        orderid = (EditText) findViewById(R.id.orderid);
        agency = (EditText) findViewById(R.id.agency);
        email = (EditText) findViewById(R.id.email);
        description = (EditText) findViewById(R.id.description);
        mphoneNumber = (EditText) findViewById(R.id.mphoneNumber);
        requestTac = (TextView) findViewById(R.id.requestTac);
        tacNumber = (EditText) findViewById(R.id.tacNumber);
        nextButton = (Button) findViewById(R.id.nextButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);


        // Renders the title with "BIL" in red and " PAYMENT" in black.
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">BIL</font></font><font color=\"#000000\"> PAYMENT</font>"));

        amount.setText(bilTotalFee);
        orderid.setText(bilOrderID);
        agency.setText(bilName);
        email.setText(bilEmail);
        // The description defaults to the bill name plus the fee, e.g. bilName "X" and fee "10.00"
        // give "X RM10.00"; the user may edit it, and its text becomes bilDesc on confirm.
        description.setText(bilName+" RM"+bilTotalFee);

        try{
            String phoneNumberOrg = phoneNumberTAC;
            // Keeps the first five characters and appends six X's, so "0123456789" shows as
            // "01234XXXXXX". A null phoneNumberTAC, or one shorter than five characters, throws
            // here and is caught, which leaves the field unfilled.
            String part1 = phoneNumberOrg.substring(0, 5);
            String mphoneNumberStr = part1+"XXXXXX";
            mphoneNumber.setText(mphoneNumberStr);
        }catch(Exception e){
            e.printStackTrace();
        }

        // Tapping the background outside the inputs dismisses the keyboard.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });


        requestTac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new TAC request; the progress dialog it shows is not
                // cancelable, which blocks further taps until the response arrives.
                new pContactsTACAsyntask().execute();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The values are copied here on the UI thread because bilTransferAsyntask later
                // reads these fields from its background thread instead of reading the views.
                getAmount = amount.getText().toString();
                getOrderID = orderid.getText().toString();
                getAgency = agency.getText().toString();
                getDesc = description.getText().toString();
                getEmail = email.getText().toString();
                getTAC = tacNumber.getText().toString();

                try{
                    // accountDetailsJSON must parse and hold both keys. A missing
                    // account_holder_name throws before account_number is read, so bilfromAccount,
                    // bilDesc and bilStatus then keep their earlier values, and the exception is
                    // swallowed.
                    JSONObject getdetailsJSON = new JSONObject(accountDetailsJSON);

                    getdetailsJSON.getString("account_holder_name");
                    bilfromAccount = getdetailsJSON.getString("account_number");

                    bilDesc = getDesc;
                    bilStatus= "PENDING";

                }catch(Exception e){

                }

                // The confirmation is shown whether or not the account parse above worked; the
                // payment request starts only from its Proceed button.
                alertConfirm("Are you sure?");

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows a non-cancelable dialog. Proceed starts the payment task, and Back just closes the
     * dialog with the form left as is.
     */
    protected void alertConfirm(String message) {
        new AlertDialog.Builder(this)

                .setCancelable(false)
                .setTitle("UPay Payment")
                .setMessage(message)
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new bilTransferAsyntask().execute();
                    }
                })
                .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Proceed sets cancelBoolean before calling onBackPressed, so that call takes the exit branch
     * instead of opening this dialog again.
     */
    protected void alertCancel(String message) {
        new AlertDialog.Builder(this)

                .setCancelable(false)
                .setTitle("Cancel Payment")
                .setMessage(message)
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        cancelBoolean = true;
                        onBackPressed();
                    }
                })
                .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    @Override
    protected void onResume()
    {
        setActivecontext(BilTransfer.this);
        super.onResume();
    }

    @Override
    public void onBackPressed(){

        if(cancelBoolean){
            cancelBoolean = false;
            super.onBackPressed();
        }else{
            alertCancel("Are you sure?");
        }

    }

    /**
     * Wires the shared header: only the left icon is visible and acts as back, while the right
     * icon and right title are hidden and their click handlers do nothing.
     */
    private void headerSetup(){

        header = (FrameLayout) findViewById(R.id.header);
        // View.findViewById checks the view's own id first, so looking up R.id.header inside
        // header returns header itself.
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle =(ImageView) header.findViewById(R.id.centerTitle);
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
        // The window token comes from the focused view; with no focus there is nothing to hide,
        // and the method returns without effect.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

    }

    /**
     * Stores the full response in paymentDoneJSON before BilDone starts. CLEAR_TOP brings an
     * existing BilDone instance to the top by clearing the activities above it, and finish removes
     * this screen so back cannot return to a completed payment.
     */
    protected void success(String result) {
        try{
            paymentDoneJSON =result;

            Intent intent = new Intent(BilTransfer.this,BilDone.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            bilStatus = "SUCCESS";
            finish();
        }catch(Exception e){
        }


    }

    /**
     * An empty text falls back to the generic connection-problem string. Any text given is shown
     * as is, and the single BACK button always leads to BilDone with bilStatus FAILED, so a failed
     * payment cannot be retried from this screen.
     */
    protected void failed(String num) {
        String message ="";

        if (num.length() == 0||num.equalsIgnoreCase("")) {
            message = getResources().getString(R.string.connection_problem_try_again_later);
        }else{
            message = num;
        }

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("BACK",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(BilTransfer.this,BilDone.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        bilStatus = "FAILED";
                        finish();
                    }
                }).show();
    }

    /**
     * Used when the payment response is null or empty; it also ends on BilDone with FAILED status
     * after the user taps Okay.
     */
    protected void nointernetConnection() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(BilTransfer.this,BilDone.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        bilStatus = "FAILED";
                        finish();
                    }
                }).show();
    }


    /**
     * Sends the payment. onPreExecute and onPostExecute run on the UI thread, and doInBackground
     * runs on a worker thread; results pass through getResult.
     */
    private class bilTransferAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            bilTransferProgress = new ProgressDialog(BilTransfer.this);
            bilTransferProgress.setTitle("Bil Payment");
            bilTransferProgress.setMessage("Please wait..");
            bilTransferProgress.show();
            // The dialog cannot be dismissed by the user, so the form stays blocked until
            // onPostExecute dismisses it.
            bilTransferProgress.setCancelable(false);
            bilTransferProgress.setCanceledOnTouchOutside(false);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {


            RestClient client = new RestClient(getMainURL()+"/api/pbp/pv");
            client.AddHeader("Authorization", "Bearer "+passAccessToken);
            client.AddHeader("Accept", "application/json");

            // Replaces a known agency display name with its numeric code before sending, with
            // names matched in any letter case: the first listed name becomes "1" and the last
            // becomes "13". A name not on the list is sent exactly as typed in the agency field.
            if(getAgency.equalsIgnoreCase("Maxis")){
                getAgency = "1";
            }else if(getAgency.equalsIgnoreCase("Unifi")){
                getAgency = "2";
            }else if(getAgency.equalsIgnoreCase("Indah Water")){
                getAgency = "3";
            }else if(getAgency.equalsIgnoreCase("Telekom Malaysia")){
                getAgency = "4";
            }else if(getAgency.equalsIgnoreCase("SYABAS")){
                getAgency = "5";
            }else if(getAgency.equalsIgnoreCase("Celcom")){
                getAgency = "6";
            }else if(getAgency.equalsIgnoreCase("Digi")){
                getAgency = "7";
            }else if(getAgency.equalsIgnoreCase("Astro")){
                getAgency = "8";
            }else if(getAgency.equalsIgnoreCase("Tenaga Nasional Berhad")){
                getAgency = "9";
            }else if(getAgency.equalsIgnoreCase("Streamyx")){
                getAgency = "10";
            }else if(getAgency.equalsIgnoreCase("Umobile")){
                getAgency = "11";
            }else if(getAgency.equalsIgnoreCase("YES")){
                getAgency = "12";
            }else if(getAgency.equalsIgnoreCase("P1")){
                getAgency = "13";
            }


            // pbe and pbrc come from bilEmail and bilDesc, not from the edited email text: pbrc
            // carries the description only if the next button's account parse reached the bilDesc
            // assignment.
            client.AddParam("sk", getSK("pbp"));
            client.AddParam("tac", getTAC);
            client.AddParam("pboi", getOrderID);
            client.AddParam("pbagency", getAgency);
            client.AddParam("pba",getAmount);
            client.AddParam("pbe",bilEmail);
            client.AddParam("pbrc",bilDesc);

            try {
                // A failed request is only logged. The response is still read below, and if it
                // comes back null or empty, onPostExecute treats that as no connection.
                client.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String resultString) {
            bilTransferProgress.dismiss();

            String message="";
            // Three outcomes: an empty body shows the no-connection dialog, a body without a
            // non-empty "error" counts as success, and anything else becomes a failure message.
            if (getResult != null && getResult.length()!=0) {

                try {
                    JSONObject jObjectResults = new JSONObject(getResult);
                    // A missing "error" key is treated the same as an empty error string.
                    String error = jObjectResults.has("error") ? jObjectResults.getString("error") : "";
                    if (error.length() == 0) {
                        success(getResult);

                    } else {

                        try{
                            // "error" is parsed as a JSON object holding "message". If it is not
                            // an object or has no message, the outer catch leaves message empty,
                            // and failed then shows the generic connection text.
                            JSONObject jObjectResult = new JSONObject(error);

                            String errorMessage = jObjectResult.getString("message");

                            // A message holding a JSON object of arrays is joined into one text
                            try {
                                JSONObject json = new JSONObject(errorMessage);
                                Iterator<String> iter = json.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    Object value = json.get(key);
                                    // Each value is turned back into text and parsed as an array.
                                    // For example, {"tac":["Invalid TAC"],"pba":["Too low"]}
                                    // becomes "Invalid TAC", a blank line, then "Too low", in the
                                    // order the keys iterate.
                                    String value1 = String.valueOf(value);

                                    JSONArray arr11 = new JSONArray(value1);
                                    int sizeArr = arr11.length();
                                    for (int i = 0; i < sizeArr; i++) {
                                        String value22 = arr11.getString(i);

                                        if(message.length()==0){
                                            message = message+value22;
                                        }else{
                                            message = message+"\n\n"+value22;
                                        }

                                    }
                                }
                            } catch (Exception e) {
                                // A message that is plain text, or any value that is not an array,
                                // lands here, and the raw message replaces whatever was joined so
                                // far.
                                message = errorMessage;
                            }

                        }catch (Exception e) {

                        }

                        failed(message);
                    }

                } catch (Exception e) {
                    // A body that is not valid JSON shows the generic connection-problem text
                    // through the empty-string fallback.
                    failed("");
                }

                super.onPostExecute(resultString);
            }else {
                nointernetConnection();
            }
        }
    }

    /**
     * Only informs the user. The response body is not read, and the code the user receives must be
     * typed into tacNumber before confirming.
     */
    protected void TACsuccess(String result) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("We have sent a TAC to the mobile number.")
                .setPositiveButton("OK",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).show();

    }

    /**
     * Unlike failed, the OK-style button here only closes the dialog, so the user stays on the
     * form and can request a TAC again.
     */
    protected void TACfailed(String num) {
        String message ="";

        if (num.length() == 0||num.equalsIgnoreCase("")) {
            message = "Something wrong with SMS system, please report this to the support team.";
        }else{
            message = num;
        }

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("BACK",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).show();
    }

    /**
     * Shown when the TAC response is null or empty; the user stays on this screen.
     */
    protected void TACnointernetConnection() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).show();
    }


    /**
     * Requests a TAC for this payment, with the same structure and error handling as
     * bilTransferAsyntask, but its results are dialogs only and never leave the screen.
     */
    private class pContactsTACAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            pContactsTACProgress = new ProgressDialog(BilTransfer.this);
            pContactsTACProgress.setTitle("TAC Request");
            pContactsTACProgress.setMessage("Please wait..");
            pContactsTACProgress.show();
            pContactsTACProgress.setCancelable(false);
            pContactsTACProgress.setCanceledOnTouchOutside(false);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {


            RestClient client = new RestClient(getMainURL()+"/api/reqtac/tactype");
            client.AddHeader("Authorization", "Bearer " + passAccessToken);
            client.AddHeader("Accept", "application/json");

            // Unlike the payment request, only the sk value and a fixed tact value are sent; no
            // bill data goes with the TAC request.
            client.AddParam("sk", getSK("reqtac"));
            client.AddParam("tact", "14");

            try {
                // Errors are logged, and an empty response is then reported through
                // TACnointernetConnection.
                client.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getTACResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String resultString) {
            pContactsTACProgress.dismiss();
            String message ="";
            if (getTACResult != null && getTACResult.length()!=0) {

                try {
                    JSONObject jObjectResults = new JSONObject(getTACResult);
                    // A missing or empty "error" counts as a successful TAC send.
                    String error = jObjectResults.has("error") ? jObjectResults.getString("error") : "";
                    if (error.length() == 0) {
                        TACsuccess(getTACResult);

                    } else {

                        try{
                            JSONObject jObjectResult = new JSONObject(error);

                            String errorMessage = jObjectResult.getString("message");


                            // A message holding a JSON object of arrays is joined into one text
                            try {
                                JSONObject json = new JSONObject(errorMessage);
                                Iterator<String> iter = json.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    Object value = json.get(key);
                                    String value1 = String.valueOf(value);

                                    // Same joining as in the payment task: the array items from
                                    // every key are combined, separated by blank lines.
                                    JSONArray arr11 = new JSONArray(value1);
                                    int sizeArr = arr11.length();
                                    for (int i = 0; i < sizeArr; i++) {
                                        String value22 = arr11.getString(i);

                                        if(message.length()==0){
                                            message = message+value22;
                                        }else{
                                            message = message+"\n\n"+value22;
                                        }

                                    }
                                }
                            } catch (Exception e) {
                                // Plain-text messages, or values that are not arrays, are shown
                                // unchanged.
                                message = errorMessage;
                            }

                        }catch (Exception e) {

                        }

                        TACfailed(message);
                    }

                } catch (Exception e) {
                    // An unparseable body falls back to the fixed SMS-system message in TACfailed.
                    TACfailed("");
                }

                super.onPostExecute(resultString);
            }else {
                TACnointernetConnection();
            }
        }
    }

}
