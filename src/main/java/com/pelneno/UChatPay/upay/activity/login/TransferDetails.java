/*
 * Collects a fund transfer (amount, source account, destination account and reference), asks for
 * confirmation, then posts it and hands off to TransferTAC. Source and destination pickers are
 * built from the accountDetailsJSON and favouriteListJSON strings. The openTransfer flag, set by a
 * qr_data extra or by picking "Open Account", decides whether the account number can be typed and
 * which endpoint the request goes to. Next copies the form into the transfer fields, alertConfirm
 * starts the background POST, and onPostExecute either shows the server's error messages or calls
 * success(), which opens TransferTAC and finishes this screen.
 */
package com.pelneno.UChatPay.upay.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferDetails extends BaseActivity {

    private View header;
    private FrameLayout headerHeader;
    private ImageView centerTitle;
    private ImageView iconleft;
    private ImageView iconRight;
    private TextView rightTitle;
    private LinearLayout mainBackground;
    private Button nextButton;
    private TextView titleName;
    private EditText amount;
    private EditText fromAcc;
    private EditText toAcc;
    private EditText accountNumber;
    private EditText referenceDetails;
    /**
     * Raw response body from the POST; null or empty is treated as a failed connection.
     */
    private String getResult;

    private String getAmount;
    private String getFromAcc;
    private String getToAcc;
    private String getAccNumber;
    private String getRefenceDetails;
    private ProgressDialog transferDetailsProgress;
    /**
     * Holds the destination picker; hidden when the screen is opened from a QR scan.
     */
    FrameLayout frameToAccount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transferdetails);
        setTopColor(this);
        setActivecontext(this);
        // Reset on every creation so an open transfer from an earlier visit does not choose the
        // endpoint for this one.
        openTransfer = false;

        headerSetup();
        //set
        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);titleName = (TextView) findViewById(R.id.titleName);
        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);amount = (EditText) findViewById(R.id.amount);
        fromAcc = (EditText) findViewById(R.id.fromAcc);toAcc = (EditText) findViewById(R.id.toAcc);
        frameToAccount = (FrameLayout) findViewById(R.id.frame_to_account);
        accountNumber = (EditText) findViewById(R.id.accountNumber);referenceDetails = (EditText) findViewById(R.id.referenceDetails);
        nextButton = (Button) findViewById(R.id.nextButton);nextButton = (Button) findViewById(R.id.nextButton);
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">TRANSFER</font></font><font color=\"#000000\"> FUND</font>"));
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });
        // QR flow: the scanned value becomes a fixed account number, the destination label is set
        // to "Open Account" so Next's check passes, and the request goes to the open-transfer
        // endpoint.
        if (getIntent() != null) {
            String input = getIntent().getStringExtra("qr_data");
            if (input != null) {
                accountNumber.setText(input);
                accountNumber.setEnabled(false);
                toAcc.setText("Open Account");
                openTransfer = true;
                frameToAccount.setVisibility(View.GONE);
                titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">Purchase via</font></font><font color=\"#000000\"> QR Scan</font>"));
            }
        }
        fromAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds a one-item picker from accountDetailsJSON that shows the holder's
                    // name but writes the account number into the field; a parse failure is
                    // swallowed and no picker opens.
                    JSONObject objDetails = new JSONObject(accountDetailsJSON);
                    String getName = objDetails.getString("account_holder_name");String getAccountNumber = objDetails.getString("account_number");
                    String[] fromName = {getName};final String[] fromAccountNumber = {getAccountNumber};
                    AlertDialog.Builder builder = new AlertDialog.Builder(TransferDetails.this);
                    builder.setCancelable(true);
                    builder.setItems(fromName, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With a single item, which is always 0.
                            String name = fromAccountNumber[which];fromAcc.setText(name);
                        }
                    });
                    builder.show();
                }catch (Exception e){}
            }

        });
        toAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    JSONArray jArray = new JSONArray(favouriteListJSON);//FavouriteList Json data
                    // Both arrays are one longer than the favourites list, with index 0 reserved
                    // for "Open Account". With two favourites they have length 3, and tapping
                    // index 2 picks the second favourite (n = 1).
                    final String[] toAccount = new String[jArray.length()+1];toAccount[0] = "Open Account";//Add listitem to array
                    final String[] toAccountNumber = new String[jArray.length()+1];toAccountNumber[0] = "Open Account";
                    for (int n = 0, len = jArray.length(); n < len; n++) {//Parse each items in Array object
                        String object = jArray.getString(n);//String value from array object
                        JSONObject jOA = new JSONObject(object);//Change String to Json
                        String attributes = jOA.getString("attributes");JSONObject jOAattr = new JSONObject(attributes);//Retrive all elements in attributes
                        String getAccountNumber = jOAattr.getString("account_number");//account_number
                        String getNickName = jOAattr.getString("nickname");//nickname
                        // The value is discarded, but a favourite without "updated_at" throws
                        // here, and the catch below then leaves the picker unopened.
                        jOAattr.getString("updated_at");

                        toAccount[n + 1] = getNickName;//Add nick names to Array
                        toAccountNumber[n + 1] = getAccountNumber;
                    }//end loop
                    AlertDialog.Builder builder = new AlertDialog.Builder(TransferDetails.this);
                    builder.setCancelable(true);
                    builder.setItems(toAccount, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String nickName = toAccount[which];
                            String name = toAccountNumber[which];
                            toAcc.setText(nickName);accountNumber.setText(name);
                            // Matches against the number array, whose index-0 entry is the literal
                            // "Open Account".
                            if(name.equalsIgnoreCase("Open Account")){ openTransfer = true;
                                // Open transfer: the number is cleared and the field becomes
                                // editable with a numeric keyboard.
                                accountNumber.setText("");
                                accountNumber.setFocusable(true);accountNumber.setClickable(true);
                                accountNumber.setFocusableInTouchMode(true);accountNumber.setLongClickable(true);
                                accountNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                            }else{openTransfer = false;
                                // Favourite chosen: the field keeps that favourite's number and
                                // cannot be focused or edited.
                                accountNumber.setFocusable(false);accountNumber.setClickable(false);
                                accountNumber.setFocusableInTouchMode(false);accountNumber.setLongClickable(false);
                                accountNumber.setInputType(InputType.TYPE_NULL);
                            }
                            // For "Open Account" this holds that literal until success() replaces
                            // it with the recipient name returned by the server.
                            transferToName = nickName;
                        }
                    });
                    builder.show();
                }catch (Exception e){}
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAmount = amount.getText().toString();getFromAcc = fromAcc.getText().toString();
                getToAcc = toAcc.getText().toString();getAccNumber = accountNumber.getText().toString();
                getRefenceDetails = referenceDetails.getText().toString();//referenceDetails
                // All five fields must be non-empty. The destination sent later is the
                // account-number field, not the toAcc label, which only needs to be non-empty.
                if(getAmount.length() != 0 && getFromAcc.length() != 0 && getToAcc.length() != 0 && getRefenceDetails.length() != 0 && getAccNumber.length() != 0) {
                    transferAmount = getAmount;transferFrom = getFromAcc;transferTo = getAccNumber;
                    transferRef = getRefenceDetails;transferPhone = phoneNumberTAC;
                    // Nothing is sent until the user taps Proceed in the confirmation dialog.
                    alertConfirm("Are you sure?");
                }else{
                    showToast(TransferDetails.this,"Please fill in the required information");
                }
            }
        });
    }

    /**
     * Modal confirmation: Proceed starts a new transfer task on each tap, and Back closes the
     * dialog leaving the form as it was.
     */
    protected void alertConfirm(String message){
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Transfer fund")
                .setMessage(message)
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new transferDetailsAsyntask().execute();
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
        setActivecontext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void headerSetup(){
        header = (FrameLayout) findViewById(R.id.header);
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);
        //Set def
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
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private class transferDetailsAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Created as a field, shown, and then made non-cancelable so the user cannot dismiss
            // it while the POST is running.
            transferDetailsProgress = new ProgressDialog(TransferDetails.this);
            transferDetailsProgress.setTitle("Transfer Details");
            transferDetailsProgress.setMessage("Please wait..");
            transferDetailsProgress.show();
            transferDetailsProgress.setCancelable(false);
            transferDetailsProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Defaults to the favourite-transfer endpoint and switches to the open-transfer
            // endpoint when openTransfer is set.
            RestClient client = new RestClient(getMainURL()+"/api/transfer/favl1");
            if(openTransfer) {
                client = new RestClient(getMainURL() + "/api/transfer/newl1");
            }
            client.AddHeader("Authorization", "Bearer "+PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("transfer"));
            // ta carries the amount, uaan the destination account number and trf the reference,
            // all copied from the form when Next was tapped; the last three parameters are sent
            // empty.
            client.AddParam("ta",transferAmount);
            client.AddParam("uaan",transferTo);
            client.AddParam("trf",transferRef);
            client.AddParam("trm","");
            client.AddParam("sed","");
            client.AddParam("serm","");
            try{
                client.Execute1(RestClient.RequestMethod.POST);
            }catch(Exception e){
                e.printStackTrace();
            }
            getResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            transferDetailsProgress.dismiss();
            if(getResult==null || getResult.length()==0) {
                nointernetConnection();
            }else{
                try {
                    // An empty "error" string means success. Non-JSON or a body without "error"
                    // throws here and is passed to success(), which shows the generic failure
                    // dialog if the expected data is absent.
                    JSONObject objError = new JSONObject(getResult);
                    String jsonError = objError.getString("error");
                    if(jsonError.length()==0){
                        success(getResult);
                    }else {
                        // Filled the same way as on the history screen. Example:
                        // {"message":{"ta":["Invalid"]}} yields "Invalid", and several messages
                        // are joined with a blank line between them.
                        String errorDialog = "";
                        try {
                            String jsonMessage = new JSONObject(jsonError).getString("message");
                            try {
                                JSONObject childrenObj = new JSONObject(jsonMessage);
                                Iterator<String> iterator = childrenObj.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    String jsonLabel = childrenObj.getString(key);
                                    JSONArray jLabel = new JSONArray(jsonLabel);
                                    for (int l = 0, lenLabel = jLabel.length(); l < lenLabel; l++) {
                                        String stringError = jLabel.getString(l);
                                        //check if empty
                                        if(errorDialog.length()==0) {
                                            errorDialog += stringError;
                                        }else {
                                            errorDialog += "\n\n"+stringError;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A message that is not an object of string arrays is shown as
                                // plain text.
                                errorDialog = jsonMessage;
                            }
                        } catch (Exception e) {
                        }
                        // If the error carried no "message", the alert is shown with an empty
                        // message and the raw body.
                        failedAlert(getActivecontext(), errorDialog, getResult);
                    }
                }catch (Exception e){
                    success(getResult);
                }
                super.onPostExecute(strFromDoInBg);
            }
        }
    }

    /**
     * Expects "data" to be an object with "recipient_acc_name". Any parse error shows the
     * generic failure dialog.
     */
    protected void success(String result){
        try {
            JSONObject jObjdata = new JSONObject(result);
            String data = jObjdata.getString("data");

            //transfer
            String toName = new JSONObject(data).getString("recipient_acc_name");if(openTransfer){transferToName = toName;}
            checkTransfer = "";

            Intent sign = new Intent(TransferDetails.this, TransferTAC.class);
            // CLEAR_TOP together with finish() takes this form off the stack, so Back from the TAC
            // step does not return to it.
            sign.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);startActivity(sign);finish();
        } catch (Exception e) {
            // Any parse failure, including a missing "data" or "recipient_acc_name", keeps the
            // user on the filled-in form with the generic dialog.
            nointernetConnection();
        }
    }

    /**
     * Shown for an empty response and for a success body that can't be parsed; Okay only closes
     * the dialog.
     */
    protected void nointernetConnection(){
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
