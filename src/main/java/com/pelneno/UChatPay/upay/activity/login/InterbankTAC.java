/*
 * Runs the confirmation step of an interbank transfer: it shows the transfer details held by the
 * base activity as read-only fields, lets the user request a TAC by SMS, and submits the transfer
 * with the TAC they type. Two AsyncTasks do the network work: one posts the TAC request and the
 * other posts the transfer itself. Each task writes its raw response into a field in the
 * background and parses it in onPostExecute on the UI thread. The transfer result leads to
 * InterbankDone with checkTransfer set, and the TAC result only shows a dialog. Leaving the screen
 * always goes through a cancel confirmation that uses the cancelBoolean flag.
 */
package com.pelneno.UChatPay.upay.activity.login;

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
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every transfer value shown or sent (intertransferAmount, intertransferBankName, phoneNumberTAC,
 * openTransfer and others) is an inherited field, so it must be filled before this activity
 * starts.
 */
public class InterbankTAC  extends BaseActivity {

    private View header;

    private LinearLayout mainBackground;
    private TextView titleName;
    private ImageView centerTitle;
    private FrameLayout headerHeader;
    private Button nextButton;
    private Button cancelButton;
    private ImageView iconleft;
    private ImageView iconRight;
    private TextView rightTitle;
    private TextView headerImage;
    private EditText amount;
    private EditText bankName;
    private EditText accountName;
    private EditText accountNo;
    private EditText identificationType;
    private EditText identificationNumber;
    private EditText referenceDetails;
    private EditText description;
    private EditText email;
    private EditText mphoneNumber;
    private EditText tacNumber;
    private TextView requestTac;
    /**
     * Holds the TAC typed by the user, captured when Next is pressed; the transfer task reads this
     * field rather than the EditText.
     */
    private String getTAC;
    /**
     * Raw transfer response, written on the background thread and read in onPostExecute; null or
     * empty means no usable reply.
     */
    private String getResult;
    /**
     * Raw TAC-request response, handled the same way as getResult but by the TAC task.
     */
    private String getTACResult;
    /**
     * Created fresh in each task's onPreExecute and dismissed in its onPostExecute, so a dialog is
     * tied to one run of its task.
     */
    private ProgressDialog interbankTransferTACProgress;
    private ProgressDialog pContactsTACProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.interbanktac);

        setTopColor(InterbankTAC.this);

        setActivecontext(InterbankTAC.this);

        headerSetup();

        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);
        headerImage = (TextView) findViewById(R.id.headerImage);
        amount = (EditText) findViewById(R.id.amount);
        bankName = (EditText) findViewById(R.id.bankName);
        accountName = (EditText) findViewById(R.id.accountName);
        accountNo = (EditText) findViewById(R.id.accountNo);
        identificationType = (EditText) findViewById(R.id.identificationType);
        identificationNumber = (EditText) findViewById(R.id.identificationNumber);
        referenceDetails = (EditText) findViewById(R.id.referenceDetails);
        description = (EditText) findViewById(R.id.description);
        email = (EditText) findViewById(R.id.email);
        mphoneNumber = (EditText) findViewById(R.id.mphoneNumber);
        tacNumber = (EditText) findViewById(R.id.tacNumber);
        requestTac = (TextView) findViewById(R.id.requestTac);
        nextButton = (Button) findViewById(R.id.nextButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);

        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">LOCAL BANK</font></font><font color=\"#000000\"> TRANSFER</font>"));
        // The fields are filled straight from the inherited transfer values; any of them being
        // null would make setText show nothing, but the bank name and ID type below are also
        // compared with equalsIgnoreCase and so must not be null.
        amount.setText(intertransferAmount);
        bankName.setText(intertransferBankName);
        accountName.setText(intertransferAccName);
        accountNo.setText(intertransferAccNumber);
        identificationType.setText(intertransferIDType);
        identificationNumber.setText(intertransferIDNumber);
        referenceDetails.setText(intertransferRef);
        description.setText(intertransferDesc);
        email.setText(intertransferEmail);

        // Only three bank names get their own header colour and label, compared
        // case-insensitively; any other name leaves headerImage as the layout defines it.
        if(intertransferBankName.equalsIgnoreCase("Maybank")){
            headerImage.setBackgroundColor(Color.parseColor("#fdba33"));
            headerImage.setText(Html.fromHtml("<font color=\"#000000\">MAYBANK</font></font><font color=\"#FFFFFF\"> TRANSFER</font>"));
        }else if(intertransferBankName.equalsIgnoreCase("CIMB")){
            headerImage.setBackgroundColor(Color.parseColor("#891625"));
            headerImage.setText(Html.fromHtml("<font color=\"#FFFFFF\">CIMB</font></font><font color=\"#FFFFFF\"> TRANSFER</font>"));
        }else if(intertransferBankName.equalsIgnoreCase("BSN")){
            headerImage.setBackgroundColor(Color.parseColor("#009fae"));
            headerImage.setText(Html.fromHtml("<font color=\"#FFFFFF\">BSN</font></font><font color=\"#000000\"> TRANSFER</font>"));
        }

        // Requires phoneNumberTAC to hold at least five characters, otherwise substring throws
        // StringIndexOutOfBoundsException and onCreate fails; for example "0123456789" gives the
        // prefix "01234".
        String phonePrefix = phoneNumberTAC.substring(0,5);

        // Only the prefix is shown and the rest is masked with six fixed X characters, whatever
        // the real length; the example above displays "01234XXXXXX".
        mphoneNumber.setText(phonePrefix + "XXXXXX");

        // Tapping the empty background closes the soft keyboard so the buttons below the TAC field
        // can be reached.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        requestTac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A TAC can be requested any number of times; each tap starts a new task and a new
                // progress dialog, and the TAC field is not touched.
                new pContactsTACAsyntask().execute();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The TAC must be captured here, before the confirmation dialog, because the
                // background task reads the getTAC field.
                getTAC = tacNumber.getText().toString();

                // Only an empty field is rejected; spaces or a wrong length pass through and are
                // left for the server to judge.
                if (getTAC.length() == 0){
                    showToast(InterbankTAC.this, "The TAC is empty.");
                }else{
                    alertConfirm("Are you sure?");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    protected void alertConfirm(String message) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("UPay Payment")
                .setMessage(message)
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The transfer is posted only after the user confirms, so Next alone never
                        // sends anything.
                        new interbankTACAsyntask().execute();
                    }
                })
                .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    // Back just closes the dialog; the TAC and all fields stay as they were.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Set only by the cancel dialog's Proceed so that the next onBackPressed call really leaves
     * instead of asking again.
     */
    private boolean cancelBoolean = false;

    protected void alertCancel(String message) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Cancel Payment")
                .setMessage(message)
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The flag is raised before onBackPressed so that call takes the leave
                        // branch; without it the dialog would reopen endlessly.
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
    protected void onResume() {
        // Registers this activity again as the active context each time it returns to the
        // foreground, before the base class resumes.
        setActivecontext(InterbankTAC.this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The system back key, the Cancel button and the header's left icon all land here; the
        // first call only asks, and the flag is reset at once so a later back press asks again.
        if(cancelBoolean) {
            cancelBoolean = false;
            super.onBackPressed();
        }else{
            alertCancel("Are you sure?");
        }
    }

    private void headerSetup(){

        // The header view is cast to FrameLayout, so the layout's R.id.header must be a
        // FrameLayout or a ClassCastException is thrown.
        header = (FrameLayout) findViewById(R.id.header);

        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        // Looks up the same id inside the header; View.findViewById checks the view itself first,
        // so this returns the header view again.
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);

        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        // The text is set although rightTitle is hidden just above, so it shows only if visibility
        // is changed later.
        rightTitle.setText("Details");

        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The right icon and right title are hidden and their click handlers do nothing.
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
        // Without a focused view there is no window token to pass, so nothing is done.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Called with the raw response when the transfer reply carries no error field.
     */
    protected void success(String jsonResult) {

        try{

            // The raw response is stored for the done screen before it is started, so
            // InterbankDone can read it when it builds its view.
            transferDoneJSON = jsonResult;
            Intent intent = new Intent(InterbankTAC.this, InterbankDone.class);
            // CLEAR_TOP brings an existing InterbankDone to the top by removing the activities
            // above it; finish then removes this screen too.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            checkTransfer = "SUCCESS";
            InterbankTAC.this.finish();


        }catch(Exception e){}

    }

    protected void failed(String error) {

        // An empty message falls back to the connection-problem string, which is what the parse
        // steps produce when the error cannot be read.
        if(error.length() == 0 || error.equalsIgnoreCase("")) {
            error = getResources().getString(R.string.connection_problem_try_again_later);
        }

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        // Even a failed transfer ends on InterbankDone, with checkTransfer set to
                        // FAILED so that screen can tell the two outcomes apart.
                        Intent intent = new Intent(InterbankTAC.this, InterbankDone.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        checkTransfer = "FAILED";
                        InterbankTAC.this.finish();

                    }
                })
                .show();

    }

    /**
     * Used when the transfer request returns nothing; it also moves on to InterbankDone as FAILED,
     * so the user cannot retry from this screen.
     */
    protected void nointernetConnection() {

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        Intent intent = new Intent(InterbankTAC.this, InterbankDone.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        checkTransfer = "FAILED";
                        InterbankTAC.this.finish();

                    }
                })
                .show();
    }

    /**
     * The response body is not read; the dialog only confirms the request and the user stays here
     * to enter the TAC.
     */
    protected void TACsuccess(String jsonResult) {

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("We have sent a TAC to the mobile number.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                })
                .show();

    }

    /**
     * Unlike failed, closing this dialog keeps the user on this screen so a TAC can be requested
     * again.
     */
    protected void TACfailed(String error) {

        if(error.length() == 0 || error.equalsIgnoreCase("")) {
            error = "Something wrong with SMS system, please report this to the support team.";
        }

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {


                    }
                })
                .show();

    }

    /**
     * An empty TAC-request response only shows the generic message and leaves the screen open.
     */
    protected void TACnointernetConnection() {

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {


                    }
                })
                .show();
    }

    /**
     * Posts the transfer with the captured TAC; its result is kept in getResult and interpreted on
     * the UI thread.
     */
    private class interbankTACAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            interbankTransferTACProgress = new ProgressDialog(InterbankTAC.this);
            interbankTransferTACProgress.setTitle("Interbank Transfer");
            interbankTransferTACProgress.setMessage("Please wait..");
            interbankTransferTACProgress.show();
            // The dialog is made non-cancellable, so the user cannot dismiss it by back key or
            // outside tap while the request runs.
            interbankTransferTACProgress.setCancelable(false);
            interbankTransferTACProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // The endpoint depends on openTransfer: newl2 when it is true, favl2 otherwise.
            RestClient rClient = new RestClient(getMainURL() + "/api/transinter/newl2");

            if(!openTransfer){
                rClient = new RestClient(getMainURL() + "/api/transinter/favl2");
            }

            // The bearer token is read from PrefManager for each request, so a token refreshed
            // there is picked up on the next submit.
            rClient.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            rClient.AddHeader("Accept", "application/json");

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Sends today's date in the device's default time zone as four-digit year, two-digit
            // month and two-digit day separated by dashes.
            String formattedDate = dateFormat.format(calendar.getTime());

            String itbn = "";
            String itrit = "";
            String itrm = intertransferDesc;
            String itre = intertransferEmail;

            // Maps the bank name to the code the server expects; any name outside the three gives
            // an empty code, which is still sent.
            if (intertransferBankName.equalsIgnoreCase("Maybank")){
                itbn = "1";
            }else if (intertransferBankName.equalsIgnoreCase("CIMB")){
                itbn = "2";
            }else if (intertransferBankName.equalsIgnoreCase("BSN")){
                itbn = "3";
            }

            // Maps the ID type label to its server code in the same way; the labels must match
            // these strings apart from case, otherwise itrit is sent empty.
            if (intertransferIDType.equalsIgnoreCase("New NRIC")){
                itrit = "157";
            }else if (intertransferIDType.equalsIgnoreCase("Old NRIC")){
                itrit = "158";
            }else if (intertransferIDType.equalsIgnoreCase("Passport")){
                itrit = "159";
            }else if (intertransferIDType.equalsIgnoreCase("Army")){
                itrit = "160";
            }else if (intertransferIDType.equalsIgnoreCase("Police")){
                itrit = "161";
            }else if (intertransferIDType.equalsIgnoreCase("Business Registration No.")){
                itrit = "162";
            }

            // A dash stands for no description, so it is sent as an empty string rather than a
            // literal dash; the email below follows the same rule.
            if (intertransferDesc.equalsIgnoreCase("-")){
                itrm = "";
            }

            if (intertransferEmail.equalsIgnoreCase("-")){
                itre = "";
            }

            // The sk value is requested for the "transinter" key, while the TAC request below asks
            // for "reqtac".
            rClient.AddParam("sk", getSK("transinter"));
            rClient.AddParam("tac", getTAC);
            rClient.AddParam("ita", intertransferAmount);
            rClient.AddParam("itbn", itbn);
            rClient.AddParam("itrahn", intertransferAccName);
            rClient.AddParam("itran", intertransferAccNumber);
            rClient.AddParam("itrit", itrit);
            rClient.AddParam("itriv", intertransferIDNumber);
            rClient.AddParam("itrf", intertransferRef);
            rClient.AddParam("itrm", itrm);
            rClient.AddParam("ited", formattedDate);
            rClient.AddParam("itre", itre);

            // A failed Execute is only logged; getResponse is still read, and a null or empty
            // value is then shown by onPostExecute as a connection problem.
            try {
                rClient.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getResult = rClient.getResponse();

            // The task's own result is unused, since onPostExecute reads the getResult field.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            String messageError = "";

            // The progress dialog is closed first so that any following dialog is not hidden
            // behind it.
            interbankTransferTACProgress.dismiss();

            if(getResult == null || getResult.length() == 0){
                nointernetConnection();
            }else {

                try {
                    JSONObject jsonObject = new JSONObject(getResult);

                    // A missing error key gives an empty string, which counts as success.
                    String error = jsonObject.optString("error", "");

                    if (error.length() == 0){
                        success(getResult);
                    }else{

                        // Parse message based on type.

                        boolean isJSONObject = true;


                        // The error value may itself be JSON text with a message key; if it is
                        // not, the flag is cleared and messageError stays empty, so failed falls
                        // back to the generic message.
                        try {
                            JSONObject jsonObjectMessage = new JSONObject(error);
                            error = jsonObjectMessage.getString("message");
                        } catch (Exception e) {
                            isJSONObject = false;
                        }

                        if(isJSONObject){

                            try {
                                JSONObject jsonErrorMessage = new JSONObject(error);

                                // For example, a message of {"tac":["Invalid TAC"],"ita":["Too
                                // high"]} yields "Invalid TAC", a blank line, then "Too high", in
                                // the order keys() returns them.
                                Iterator iter = jsonErrorMessage.keys();

                                while (iter.hasNext()) {
                                    String key = (String) iter.next();

                                    String value = jsonErrorMessage.getString(key);

                                    // Each key's value is read as text and parsed as a JSON array;
                                    // a value that is not an array throws and jumps to the catch
                                    // below.
                                    JSONArray flavors = new JSONArray(value);
                                    int listCount = flavors.length();
                                    String msg = "";
                                    for (int i = 0; i < listCount; i++) {
                                        msg = flavors.getString(i);

                                        // The first line is added bare and later ones are prefixed
                                        // with a blank line, so no separator leads or trails.
                                        if (messageError.length() == 0) {
                                            messageError += msg;
                                        } else {
                                            messageError += "\n\n" + msg;
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                // If the message is plain text rather than a key-to-array object,
                                // the whole message text is shown instead, replacing anything
                                // already collected.
                                messageError = error;
                            }

                        }

                        failed(messageError);
                    }

                }catch (Exception e){
                    // A body that is not valid JSON ends here with an empty message, so failed
                    // shows the connection-problem text.
                    failed("");
                }
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Asks the server to send a TAC by SMS for the current transfer; its reply goes to
     * getTACResult and only ever leads to a dialog.
     */
    private class pContactsTACAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            pContactsTACProgress = new ProgressDialog(InterbankTAC.this);
            pContactsTACProgress.setTitle("TAC Request");
            pContactsTACProgress.setMessage("Please wait..");
            pContactsTACProgress.show();
            pContactsTACProgress.setCancelable(false);
            pContactsTACProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // This endpoint is the same whether openTransfer is true or false.
            RestClient rClient = new RestClient(getMainURL() + "/api/reqtac/tacit");

            rClient.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            rClient.AddHeader("Accept", "application/json");

            // Uses the same bank-name-to-code mapping as the transfer task, so an unknown bank
            // again sends an empty code.
            String itbn = "";

            if (intertransferBankName.equalsIgnoreCase("Maybank")){
                itbn = "1";
            }else if (intertransferBankName.equalsIgnoreCase("CIMB")){
                itbn = "2";
            }else if (intertransferBankName.equalsIgnoreCase("BSN")){
                itbn = "3";
            }

            // The request carries the bank, the account holder, the account number and the amount,
            // but no TAC, ID or date.
            rClient.AddParam("sk", getSK("reqtac"));
            rClient.AddParam("tacibn", itbn);
            rClient.AddParam("taciahn", intertransferAccName);
            rClient.AddParam("tacian", intertransferAccNumber);
            rClient.AddParam("taca", intertransferAmount);

            try {
                rClient.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // As in the transfer task, an exception during Execute leaves whatever getResponse
            // returns, and an empty reply is shown as a connection problem.
            getTACResult = rClient.getResponse();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            String messageError = "";

            pContactsTACProgress.dismiss();

            // The dialog is dismissed above before this check, so the user can tap Request TAC
            // again after any outcome.
            if(getTACResult == null || getTACResult.length() == 0){
                TACnointernetConnection();
            }else {

                try {
                    JSONObject jsonObject = new JSONObject(getTACResult);

                    String error = jsonObject.optString("error", "");

                    // An absent error key means the SMS was sent; the response body itself is
                    // passed on but not read.
                    if (error.length() == 0){
                        TACsuccess(getTACResult);
                    }else{

                        // Parse message based on type.

                        boolean isJSONObject = true;


                        // Error messages are parsed exactly as in the transfer task: a nested
                        // message object is flattened into lines of its array items.
                        try {
                            JSONObject jsonObjectMessage = new JSONObject(error);
                            error = jsonObjectMessage.getString("message");
                        } catch (Exception e) {
                            isJSONObject = false;
                        }

                        if(isJSONObject){

                            try {
                                JSONObject jsonErrorMessage = new JSONObject(error);

                                Iterator iter = jsonErrorMessage.keys();

                                while (iter.hasNext()) {
                                    String key = (String) iter.next();

                                    String value = jsonErrorMessage.getString(key);

                                    JSONArray flavors = new JSONArray(value);
                                    int listCount = flavors.length();
                                    String msg = "";
                                    for (int i = 0; i < listCount; i++) {
                                        msg = flavors.getString(i);

                                        if (messageError.length() == 0) {
                                            messageError += msg;
                                        } else {
                                            messageError += "\n\n" + msg;
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                messageError = error;
                            }

                        }

                        // An empty messageError here makes TACfailed show its own SMS-system
                        // message instead of the generic connection text.
                        TACfailed(messageError);
                    }

                }catch (Exception e){
                    // A response that is not valid JSON is reported through the same SMS-system
                    // fallback message.
                    TACfailed("");
                }
            }

            super.onPostExecute(result);
        }
    }
}
