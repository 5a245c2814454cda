/*
 * Collects the details of a local bank transfer on one screen, either from a saved favourite
 * account or typed in as a new account, and submits them to the server. Each onResume starts
 * favouriteListAsyntask, whose favsuccess stores the favourites JSON in an inherited field; the
 * account-type picker later parses that field into a dialog. Picking an entry fills the form and
 * sets the inherited openTransfer flag, which unlocks the bank and ID pickers and the typed fields
 * for a new account, and also picks which of two submit endpoints is used. The Next button checks
 * the optional email, copies the form into inherited intertransfer fields and, after a
 * confirmation dialog, runs interbankDetailsAsyntask. On a clean reply, success overwrites those
 * fields with the server's data and opens InterbankTAC.
 */
package com.pelneno.UChatPay.upay.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * openTransfer, interbankfavouriteListJSON, the intertransfer fields and helpers such as
 * getMainURL, getSK, showToast and failedAlert are not declared here, so they come from
 * BaseActivity or its parents and are shared with any code that uses them.
 */
public class InterbankDetails extends BaseActivity {

    private View header;
    private FrameLayout headerHeader;
    private ImageView centerTitle;
    private ImageView iconleft;
    private ImageView iconRight;
    /**
     * headerImage is a TextView despite its name; its background colour and HTML text change to
     * match the bank chosen in either picker.
     */
    private TextView rightTitle,titleName,headerImage;

    /**
     * accountType, bankName and identificationType act as tap targets that open pickers, while the
     * other fields are typed into, with accountName, accountNumber and identificationNumber locked
     * while a favourite is selected.
     */
    private EditText accountType,amount,bankName,accountName,accountNumber,identificationType,identificationNumber,referenceDetails,description,email;

    /**
     * The get fields hold snapshots taken when Next is pressed; getFavResult and getResult hold
     * raw response bodies, written in doInBackground and read in onPostExecute of the matching
     * task.
     */
    private String getFavResult,getAmount,getBankName,getAccName,getAccNumber,getIDtype,getIDnumber,getReference,getDesc,getEmail,getResult;

    private Button nextButton;

    //progress
    private ProgressDialog interbankDetailsProgress;

    /**
     * Root layout of the form; tapping any empty area of it hides the soft keyboard.
     */
    private LinearLayout mainBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interbankdetails);
        setTopColor(this);
        setActivecontext(this);

        // Starting false means the bank and ID pickers do nothing until "Open Account" is chosen,
        // and a submit without that choice goes to the favl1 endpoint.
        openTransfer = false;

        //header set up
        headerSetup();

        //initialize layout
        initialize();

        //hide soft keyboard
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        // Builds the account-type dialog from the stored favourites each time the field is tapped,
        // so it reflects the latest list loaded by onResume.
        accountType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int length;

                try {


                    // interbankfavouriteListJSON is filled by favsuccess after
                    // favouriteListAsyntask runs in onResume. Until then (null or empty) only
                    // "Open Account" is offered. If it cannot be parsed as a JSON array, the empty
                    // catch below means tapping the field opens no dialog at all.
                    JSONArray localresultArray = new JSONArray(interbankfavouriteListJSON == null || interbankfavouriteListJSON.isEmpty() ? "[]" : interbankfavouriteListJSON);
                    // For example, two stored favourites give length 2, and the dialog then offers
                    // three rows.
                    length = localresultArray.length();

                    String localBank = "";
                    String localIDvalue = "";
                    String localidType= "";
                    String localAccHolder= "";
                    String localAccNumber= "";

                    // Each array has one extra slot: slot 0 is the "Open Account" row and
                    // favourite i lands in slot i + 1, so two favourites give six arrays of three
                    // entries each.
                    String[] localIDlist = new String[length+1];
                    String[] localIDvalue2 = new String[length+1];
                    String[] localIDType2 = new String[length+1];
                    String[] localAccNumber2 = new String[length+1];
                    String[] localAccName2 = new String[length+1];
                    String[] localBankName2 = new String[length+1];

                    localIDlist[0] = "Open Account";
                    localIDvalue2[0] = "Open Account";
                    localIDType2[0] = "Open Account";
                    localAccNumber2[0] = "Open Account";
                    localAccName2[0] = "Open Account";
                    localBankName2[0] = "Open Account";

                    // k only counts the rows written so far; it always equals i + 1 after the
                    // increment below.
                    int k = 0;
                    for (int i = 0; i < length; i++) {
                        // Each array element is read as text and parsed again as an object, and
                        // its "attributes" value is parsed a second time, so every element must
                        // hold an "attributes" object or the whole dialog is abandoned by the
                        // catch.
                        String attributes = localresultArray.getString(i);
                        JSONObject localAttributes = new JSONObject(attributes);
                        String localString = localAttributes.getString("attributes");

                        JSONObject localattributes = new JSONObject(localString);

                        // optString returns an empty string for a missing key, so a favourite
                        // without interbank_id or id_type falls into the default branches below.
                        localBank = localattributes.optString("interbank_id");
                        localAccHolder = localattributes.optString("acc_holder_name");
                        localAccNumber = localattributes.optString("account_number");
                        localidType = localattributes.optString("id_type");
                        localIDvalue = localattributes.optString("id_value");

                        // unknown bank codes are shown as CIMB
                        if(localBank.equalsIgnoreCase("1")){
                            localBank = "Maybank";
                        }else if(localBank.equalsIgnoreCase("2")){
                            localBank = "CIMB";
                        }else if(localBank.equalsIgnoreCase("3")){
                            localBank = "BSN";
                        }else{
                            localBank = "CIMB";
                        }

                        // unknown id type codes are shown as New NRIC
                        if (localidType.equalsIgnoreCase("157")) {
                            localidType = "New NRIC";
                        } else if (localidType.equalsIgnoreCase("158")) {
                            localidType = "Old NRIC";
                        } else if (localidType.equalsIgnoreCase("159")) {
                            localidType = "Passport";
                        } else if (localidType.equalsIgnoreCase("160")) {
                            localidType = "Army";
                        } else if (localidType.equalsIgnoreCase("161")) {
                            localidType = "Police";
                        } else if (localidType.equalsIgnoreCase("162")) {
                            localidType = "Business Registration No.";
                        } else {
                            localidType = "New NRIC";
                        }

                        k = k + 1;
                        // The array names do not match their contents: localIDlist holds the row
                        // kind, localIDvalue2 the holder name, localIDType2 the account number,
                        // localAccNumber2 the bank name, localAccName2 the ID type name and
                        // localBankName2 the ID value. The click handler reads them back in the
                        // same crossed order, so each field still gets the right value; any change
                        // must keep both sides in step.
                        localIDlist[k] = "Favourite Local Bank";
                        localIDvalue2[k] = localAccHolder;
                        localIDType2[k] = localAccNumber;
                        localAccNumber2[k] = localBank;
                        localAccName2[k] = localidType;
                        localBankName2[k] = localIDvalue;

                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(InterbankDetails.this);

                    builder.setCancelable(true);
                    // The visible list is localIDvalue2, which is "Open Account" followed by the
                    // holder names, and which indexes all six arrays at the same slot.
                    builder.setItems(localIDvalue2, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String localaccType = localIDlist[which];
                            String localaccName = localIDvalue2[which];
                            String localAccNumber = localIDType2[which];
                            String localBankName = localAccNumber2[which];
                            String localidType = localAccName2[which];
                            String localIDNumber = localBankName2[which];


                            // All six fields are filled before the branch; for the "Open Account"
                            // row this briefly writes "Open Account" into each, and the branch
                            // then clears every one except accountType.
                            accountType.setText(localaccType);
                            bankName.setText(localBankName);
                            accountName.setText(localaccName);
                            accountNumber.setText(localAccNumber);
                            identificationType.setText(localidType);
                            identificationNumber.setText(localIDNumber);


                            // The test uses the row kind in accountType, not the visible label, so
                            // it is true only for slot 0.
                            if(localaccType.equalsIgnoreCase("Open Account")){
                                // Setting the flag here enables the bank and ID pickers and makes
                                // the submit use the newl1 endpoint.
                                openTransfer = true;
                                //bank name
                                bankName.setText("");

                                //acc name
                                accountName.setText("");
                                accountName.setFocusable(true);
                                accountName.setClickable(true);
                                accountName.setFocusableInTouchMode(true);
                                accountName.setLongClickable(true);
                                // Name and ID number take plain text, while the account number
                                // below takes digits only through TYPE_CLASS_NUMBER.
                                accountName.setInputType(InputType.TYPE_CLASS_TEXT);
                                //acc no
                                accountNumber.setText("");
                                accountNumber.setFocusable(true);
                                accountNumber.setClickable(true);
                                accountNumber.setFocusableInTouchMode(true);
                                accountNumber.setLongClickable(true);
                                accountNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                                //id type
                                identificationType.setText("");

                                //id number
                                identificationNumber.setText("");
                                identificationNumber.setFocusable(true);
                                identificationNumber.setClickable(true);
                                identificationNumber.setFocusableInTouchMode(true);
                                identificationNumber.setLongClickable(true);
                                identificationNumber.setInputType(InputType.TYPE_CLASS_TEXT);

                                // Restores the default banner, matching the one set in initialize,
                                // since no bank has been picked yet.
                                headerImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
                                headerImage.setText(Html.fromHtml("<font color=\"#FF0000\">LOCAL BANK</font></font><font color=\"#000000\"> TRANSFER</font>"));


                            }else{
                                // For a favourite the three typed fields are locked, with
                                // TYPE_NULL removing keyboard input, so the stored values are sent
                                // as they are; the bank and ID pickers stay inactive because
                                // openTransfer is false.
                                openTransfer = false;
                                accountName.setFocusable(false);
                                accountName.setClickable(false);
                                accountName.setFocusableInTouchMode(false);
                                accountName.setLongClickable(false);
                                accountName.setInputType(InputType.TYPE_NULL);

                                accountNumber.setFocusable(false);
                                accountNumber.setClickable(false);
                                accountNumber.setFocusableInTouchMode(false);
                                accountNumber.setLongClickable(false);
                                accountNumber.setInputType(InputType.TYPE_NULL);

                                identificationNumber.setFocusable(false);
                                identificationNumber.setClickable(false);
                                identificationNumber.setFocusableInTouchMode(false);
                                identificationNumber.setLongClickable(false);
                                identificationNumber.setInputType(InputType.TYPE_NULL);



                                // Since unknown bank codes were already turned into the second
                                // name above, every favourite row matches one of these three
                                // branches.
                                if(localBankName.equalsIgnoreCase("Maybank")){
                                    headerImage.setBackgroundColor(Color.parseColor("#fdba33"));
                                    headerImage.setText(Html.fromHtml("<font color=\"#000000\">MAYBANK</font></font><font color=\"#FFFFFF\"> TRANSFER</font>"));

                                }
                                else if(localBankName.equalsIgnoreCase("CIMB")){
                                    headerImage.setBackgroundColor(Color.parseColor("#891625"));
                                    headerImage.setText(Html.fromHtml("<font color=\"#FFFFFF\">CIMB</font></font><font color=\"#FFFFFF\"> TRANSFER</font>"));

                                }
                                else if(localBankName.equalsIgnoreCase("BSN")){
                                    headerImage.setBackgroundColor(Color.parseColor("#009fae"));
                                    headerImage.setText(Html.fromHtml("<font color=\"#FFFFFF\">BSN</font></font><font color=\"#000000\"> TRANSFER</font>"));

                                }

                            }


                        }
                    });

                    // If parsing fails anywhere above, the exception skips this show call, so no
                    // dialog appears.
                    builder.show();

                } catch (Exception e) {
                }

            }
        });

        // The bank picker only opens after "Open Account" has been chosen; for favourites the bank
        // comes from the stored entry.
        bankName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(openTransfer){
                    final String[] IDlist = {"Maybank", "CIMB", "BSN"};

                    AlertDialog.Builder builder = new AlertDialog.Builder(InterbankDetails.this);

                    builder.setCancelable(true);
                    builder.setItems(IDlist, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String localvalue = IDlist[which];

                            // The header then follows the choice with the same colours and text as
                            // the favourite branch, keeping both paths consistent.
                            bankName.setText(localvalue);

                            if(localvalue.equalsIgnoreCase("Maybank")){
                                headerImage.setBackgroundColor(Color.parseColor("#fdba33"));
                                headerImage.setText(Html.fromHtml("<font color=\"#000000\">MAYBANK</font></font><font color=\"#FFFFFF\"> TRANSFER</font>"));

                            }
                            else if(localvalue.equalsIgnoreCase("CIMB")){
                                headerImage.setBackgroundColor(Color.parseColor("#891625"));
                                headerImage.setText(Html.fromHtml("<font color=\"#FFFFFF\">CIMB</font></font><font color=\"#FFFFFF\"> TRANSFER</font>"));

                            }
                            else if(localvalue.equalsIgnoreCase("BSN")){
                                headerImage.setBackgroundColor(Color.parseColor("#009fae"));
                                headerImage.setText(Html.fromHtml("<font color=\"#FFFFFF\">BSN</font></font><font color=\"#000000\"> TRANSFER</font>"));

                            }




                        }
                    });

                    builder.show();
                }


            }
        });

        // The order of these six names matches the codes 157 to 162 that the submit task sends for
        // them.
        identificationType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(openTransfer){
                    final String[] IDlist =  {"New NRIC", "Old NRIC", "Passport", "Army","Police", "Business Registration No."};

                    AlertDialog.Builder builder = new AlertDialog.Builder(InterbankDetails.this);

                    builder.setCancelable(true);
                    builder.setItems(IDlist, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String localvalue = IDlist[which];
                            identificationType.setText(localvalue);

                        }
                    });

                    builder.show();
                }


            }
        });

        // Only the email is checked here; amount and the other fields go to the server as typed,
        // including empty values.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAmount = amount.getText().toString();
                getBankName = bankName.getText().toString();
                getAccName = accountName.getText().toString();
                getAccNumber = accountNumber.getText().toString();
                getIDtype = identificationType.getText().toString();
                getIDnumber = identificationNumber.getText().toString();
                getReference = referenceDetails.getText().toString();
                getDesc = description.getText().toString();
                getEmail = email.getText().toString();

                // An empty email is allowed and skips checkEmail entirely, while a non-empty one
                // must pass or the submit stops with a toast.
                if(getEmail.length() > 0){
                    if(!checkEmail(getEmail)){
                        showToast(InterbankDetails.this,"Please enter a valid Email Address");
                        return;
                    }

                }



                // Copies the form into the shared intertransfer fields, which
                // interbankDetailsAsyntask reads on its background thread.
                intertransferAmount = getAmount;
                intertransferBankName = getBankName;
                intertransferAccName = getAccName;
                intertransferAccNumber = getAccNumber;
                intertransferIDType = getIDtype;
                intertransferIDNumber = getIDnumber;
                intertransferRef = getReference;
                intertransferDesc = getDesc;
                // The date is always sent empty as the ited parameter.
                intertransferDate = "";
                intertransferEmail = getEmail;

                // Nothing is sent until the user presses Proceed in this dialog.
                alertConfirm("Are you sure?");





            }
        });

    }

    /**
     * The dialog cannot be dismissed by back or outside taps; Proceed starts the submit task and
     * Back only closes the dialog, leaving the form unchanged.
     */
    protected void alertConfirm(String message){

        new AlertDialog.Builder(this)
        .setCancelable(false)
        .setTitle("Interbank Transfer")
        .setMessage(message)
        .setPositiveButton("Proceed", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
            // A new task object is needed on every Proceed, because an AsyncTask instance can be
            // executed only once.
            new interbankDetailsAsyntask().execute();

        }
        }).setNegativeButton("Back", new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which){

        }
    }).show();

    }


    //submit transfer details
    private class interbankDetailsAsyntask extends AsyncTask<String,String,String> {

        //progress
        @Override
        protected void onPreExecute(){
            // Both tasks assign this one field, so each dismiss acts on the dialog created most
            // recently.
            interbankDetailsProgress= new ProgressDialog(InterbankDetails.this);
            interbankDetailsProgress.setTitle("Interbank Details");
            interbankDetailsProgress.setMessage("Please wait..");
            interbankDetailsProgress.show();
            interbankDetailsProgress.setCancelable(false);
            interbankDetailsProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... params) {
            RestClient restClient;

            // newl1 is the default; favl1 replaces it when the selection is a favourite, so the
            // endpoint depends on the last account-type choice.
            restClient = new RestClient(getMainURL()+"/api/transinter/newl1");

            if(openTransfer == false){
                restClient = new RestClient(getMainURL()+"/api/transinter/favl1");

            }

            // The bearer token comes from PrefManager and is sent on every request made by this
            // screen.
            restClient.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            restClient.AddHeader("Accept", "application/json");

            //map bank name to its code
            if(intertransferBankName.equalsIgnoreCase("Maybank")){
                // This overwrites the shared field itself, so after the task runs
                // intertransferBankName holds a code, 1, 2 or 3, rather than a name; text that
                // matches none of the three, such as an empty field, is sent as it is.
                intertransferBankName = "1";
            }else if(intertransferBankName.equalsIgnoreCase("CIMB")){
                intertransferBankName = "2";
            }else if(intertransferBankName.equalsIgnoreCase("BSN")){
                intertransferBankName = "3";
            }

            //map id type to its code
            if(intertransferIDType.equalsIgnoreCase("New NRIC")){
                // For example, a favourite stored with id_type 159 is shown as "Passport" and is
                // sent back here as 159, while an unknown stored code shown as "New NRIC" goes
                // back as 157.
                intertransferIDType = "157";
            }else if(intertransferIDType.equalsIgnoreCase("Old NRIC")){
                intertransferIDType = "158";
            }else if(intertransferIDType.equalsIgnoreCase("Passport")){
                intertransferIDType = "159";
            }else if(intertransferIDType.equalsIgnoreCase("Army")){
                intertransferIDType = "160";
            }else if(intertransferIDType.equalsIgnoreCase("Police")){
                intertransferIDType = "161";
            }else if(intertransferIDType.equalsIgnoreCase("Business Registration No.")){
                intertransferIDType = "162";
            }

            //add params
            restClient.AddParam("sk", getSK("transinter"));
            // Parameter keys are sent as they stand; the amount is passed as the raw text typed
            // into the field.
            restClient.AddParam("ita", intertransferAmount);
            restClient.AddParam("itbn", intertransferBankName);
            restClient.AddParam("itrahn", intertransferAccName);
            restClient.AddParam("itran", intertransferAccNumber);
            restClient.AddParam("itrit", intertransferIDType);
            restClient.AddParam("itriv", intertransferIDNumber);
            restClient.AddParam("itrf", intertransferRef);
            restClient.AddParam("itrm", intertransferDesc);
            restClient.AddParam("ited", intertransferDate);
            restClient.AddParam("itre", intertransferEmail);


            try{
                // A failed request is only printed; getResponse is read below regardless, and
                // onPostExecute handles a null or empty body as a failure.
                restClient.Execute(RestClient.RequestMethod.POST);
            }catch(Exception e){
                e.printStackTrace();
            }

            getResult = restClient.getResponse();
            // The result travels through the getResult field instead of the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String fromDoInBackGround){
            // A missing body dismisses the progress dialog and shows the generic retry alert; the
            // form stays filled so the user can try again.
            if((getResult == null) || (getResult.length() == 0)){
                interbankDetailsProgress.dismiss();
                nointernetConnection();
            }else{

                try {
                    JSONObject jsonObject = new JSONObject(getResult);
                    // getString throws when there is no "error" key, which sends the reply to the
                    // outer catch and so into success.
                    String mainError = jsonObject.getString("error");

                    // An empty error string marks a successful reply.
                    if(mainError.length() == 0){
                        success(getResult);
                    }  
                    else{
                        // For example, an error of {"message": {"amount": ["Too low"], "email":
                        // ["Invalid"]}} builds "Too low", a blank line, then "Invalid", in the
                        // order the keys iterator yields them.
                        String errorMessage = "";
                        try {
                            // The error is expected to be an object holding a "message"; if it is
                            // not, the outer catch leaves errorMessage empty.
                            JSONObject jsonObject2 = new JSONObject(mainError);
                            String message = jsonObject2.getString("message");

                            try {
                                JSONObject jsonObject3 = new JSONObject(message);
                                Iterator<?> iterator = jsonObject3.keys();
                                while(iterator.hasNext()) {
                                    String key = (String) iterator.next();
                                    String value = jsonObject3.getString(key);
                                    // Every value must be a JSON array; if any one is not, the
                                    // inner catch replaces all the text gathered so far with the
                                    // whole message.
                                    JSONArray jsonArray = new JSONArray(value);
                                    int length = jsonArray.length();
                                    for(int i = 0; i < length; i++){
                                        String individualValue = jsonArray.getString(i);
                                        if(errorMessage.length() ==0){
                                            errorMessage = errorMessage+individualValue;
                                        }
                                        else{
                                            errorMessage = errorMessage + "\n\n" + individualValue;
                                        }

                                    }
                                }

                            } catch (Exception e) {
                                // A message that is plain text rather than an object of arrays is
                                // shown as it is.
                                errorMessage = message;
                            }
                        } catch (Exception e) {
                            // no readable message: the alert is shown without text
                        }
                        // failedAlert receives both the assembled text and the raw body.
                        failedAlert(getActivecontext(), errorMessage, getResult);
                    }
                }
                catch (Exception e) {
                    // A body that is not valid JSON, or has no error key, is still passed to
                    // success, which shows its own failure alert when the "data" fields cannot be
                    // read.
                    success(getResult);
                }
                // The dismiss comes after success, which may already have called finish, so the
                // progress dialog closes on either path.
                interbankDetailsProgress.dismiss();
                super.onPostExecute(fromDoInBackGround);
            }
        }
    }

    @Override
    protected void onResume() {
        // The favourites are reloaded on every resume, so the account-type picker can change after
        // returning to this screen.
        setActivecontext(this);
        new favouriteListAsyntask().execute();
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }

    /**
     * Binds the shared header view, shows only the left icon and makes that icon act as the back
     * button.
     */
    private void headerSetup(){
        header = findViewById(R.id.header);
        // This looks up the same id again inside the header view itself.
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);

        //set visibility and function
        iconleft.setVisibility(View.VISIBLE);
        // The right icon and right title are hidden, so their click listeners below cannot be
        // reached through the screen.
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);

        //set value
        rightTitle.setText("Details");

        //set function

        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed, so the icon behaves exactly like the system back
                // key.
                InterbankDetails.this.onBackPressed();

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

    /**
     * Looks up every form view by id and sets the default banner text; it must run before onCreate
     * attaches any listener.
     */
    private void initialize(){
        //initialize
        mainBackground = (LinearLayout)findViewById(R.id.mainBackground);
        titleName =(TextView)findViewById(R.id.titleName);
        headerImage = (TextView)findViewById(R.id.headerImage);

        accountType = (EditText) findViewById(R.id.accountType);
        amount = (EditText) findViewById(R.id.amount);
        bankName = (EditText) findViewById(R.id.bankName);
        accountName = (EditText) findViewById(R.id.accountName);
        accountNumber = (EditText) findViewById(R.id.accountNumber);
        identificationType = (EditText) findViewById(R.id.identificationType);
        identificationNumber =  (EditText) findViewById(R.id.identificationNumber);
        referenceDetails = (EditText) findViewById(R.id.referenceDetails);
        description = (EditText) findViewById(R.id.description);
        email = (EditText) findViewById(R.id.email);
        nextButton = (Button)findViewById(R.id.nextButton);


        //set text
        titleName.setText(Html.fromHtml( "<font color=\"#000000\"></font>"+"<font color=\"#FF0000\">LOCAL BANK</font></font>"+"<font color=\"#000000\"> TRANSFER</font>"));
        // The same default banner is restored by the "Open Account" branch of the account-type
        // picker.
        headerImage.setText(Html.fromHtml( "<font color=\"#000000\"></font>"+"<font color=\"#FF0000\">LOCAL BANK</font></font>"+"<font color=\"#000000\"> TRANSFER</font>"));
    }

    /**
     * The check matters because getCurrentFocus returns null when no view has focus, and calling
     * getWindowToken on it would throw.
     */
    @Override
    public void hideSoftKeyboard(){
        if(getCurrentFocus() != null){
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        }
    }

    private boolean checkEmail(String emailString){

        Pattern email =  Pattern.compile("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");
        Matcher matcher = email.matcher(emailString);

        if(matcher.matches()){
            return true;
        }
        return false;
    }

    /**
     * Parses the server's "data" object; all nine keys are read with getString, so any missing key
     * sends control to the catch and shows the failure alert instead of moving on.
     */
    protected void success(String getResult){
        try{
            JSONObject jsonObject = new JSONObject(getResult);

            String getData = jsonObject.getString("data");
            JSONObject json2 = new JSONObject(getData);
            String js = json2.getString("amount");
            String vn = json2.getString("interbank_bank");
            String whn = json2.getString("recipient_acc_holder_name");
            String wn = json2.getString("recipient_acc_num");
            String bn = json2.getString("recipient_id_type_value");
            String an = json2.getString("recipient_id_value");
            String rfn = json2.getString("reference");
            String dn = json2.getString("remark");
            String em = json2.getString("recipient_email");

            // The shared fields now hold the server's values, so the bank and ID type become
            // whatever text the reply contains rather than the codes that were sent.
            intertransferAmount = js;
            intertransferBankName = vn;
            intertransferAccName = whn;
            intertransferAccNumber = wn;
            intertransferIDType = bn;
            intertransferIDNumber = an;
            intertransferRef = rfn;
            intertransferDesc = dn;
            intertransferEmail = em;

            // A JSON null read by getString arrives as the text "null", so both empty and "null"
            // remarks are shown as "-"; the email below is handled the same way.
            if(intertransferDesc.length() == 0 || intertransferDesc.equalsIgnoreCase("null")){
                intertransferDesc = "-";
            }

            if(intertransferEmail.length() == 0 || intertransferEmail.equalsIgnoreCase("null")){
                intertransferEmail = "-";
            }



            // CLEAR_TOP together with finish removes this form, so pressing back on the next
            // screen does not return to it.
            Intent intent = new Intent(InterbankDetails.this, InterbankTAC.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();


        }catch(Exception x){
            // Any parse failure in the reply ends here with a fixed message and an empty raw body.
            failedAlert(getActivecontext(), "Something wrong, please report to UPay support team.", "");
        }
    }

    /**
     * Shows a generic retry message from string resources; Okay only closes the alert and the user
     * stays on the form.
     */
    protected void nointernetConnection(){
        new AlertDialog.Builder(InterbankDetails.this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){

                    }
                }).show();
    }

    //load favourite local bank accounts
    private class favouriteListAsyntask extends AsyncTask<String,String,String> {

        //progress
        @Override
        protected void onPreExecute(){
            // This reuses the same progress field as the submit task, since onResume and a submit
            // can each create one.
            interbankDetailsProgress= new ProgressDialog(InterbankDetails.this);
            interbankDetailsProgress.setTitle("Loading");
            interbankDetailsProgress.setMessage("Please wait..");
            interbankDetailsProgress.show();
            interbankDetailsProgress.setCancelable(false);
            interbankDetailsProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... params) {
            RestClient restClient;

            // The favourites are fetched with GET, with only the sk parameter besides the two
            // headers.
            restClient = new RestClient(getMainURL()+"/api/interfav/lsa");

            restClient.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            restClient.AddHeader("Accept", "application/json");

            //add params
            restClient.AddParam("sk", getSK("interfav"));

            try{
                restClient.Execute(RestClient.RequestMethod.GET);
            }catch(Exception e){
                e.printStackTrace();
            }

            // The raw body is kept in getFavResult for onPostExecute to read on the main thread.
            getFavResult = restClient.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String fromDoInBackGround){
            // Unlike the submit task, the progress dialog is dismissed first, before any branch
            // runs.
            interbankDetailsProgress.dismiss();
            if((getFavResult == null) || (getFavResult.length() == 0)){
                nointernetConnection();
            }else{

                try {
                    JSONObject jsonObject = new JSONObject(getFavResult);
                    // A reply without an "error" key throws here and is treated as success by the
                    // outer catch.
                    String mainError = jsonObject.getString("error");

                    if(mainError.length() == 0){
                        // On success the favourites are stored; nothing on screen changes until
                        // the user taps the account-type field.
                        favsuccess(getFavResult);
                    }
                    else{
                        String errorMessage = "";
                        try {
                            JSONObject jsonObject2 = new JSONObject(mainError);
                            String message = jsonObject2.getString("message");

                            try {
                                JSONObject jsonObject3 = new JSONObject(message);
                                Iterator<?> iterator = jsonObject3.keys();
                                while(iterator.hasNext()) {
                                    String key = (String) iterator.next();
                                    String value = jsonObject3.getString(key);
                                    JSONArray jsonArray = new JSONArray(value);
                                    int length = jsonArray.length();
                                    for(int i = 0; i < length; i++){
                                        String individualValue = jsonArray.getString(i);
                                        if(errorMessage.length() ==0){
                                            errorMessage = errorMessage+individualValue;
                                        }
                                        else{
                                            errorMessage = errorMessage + "\n\n" + individualValue;
                                        }

                                    }
                                }

                            } catch (Exception e) {
                                errorMessage = message;
                            }
                        } catch (Exception e) {
                            // no readable message: the alert is shown without text
                        }
                        // The favourites field is left as it was, so the picker keeps showing the
                        // previous list or only "Open Account".
                        failedAlert(getActivecontext(), errorMessage, getFavResult);
                    }
                }
                catch (Exception e) {
                    // An unparseable body is still handed to favsuccess, which silently ignores it
                    // if "data" cannot be read.
                    favsuccess(getFavResult);
                }
                super.onPostExecute(fromDoInBackGround);
            }
        }
    }

    /**
     * Stores the "data" value as text for the account-type picker to parse later; if it cannot be
     * read, the earlier value is kept, so the picker falls back to the previous list or just "Open
     * Account" when none was loaded.
     */
    protected void favsuccess(String getResult){
        try{
            JSONObject jsonObject = new JSONObject(getResult);
            interbankfavouriteListJSON = jsonObject.getString("data");

        }catch(Exception e){

        }
    }

}
