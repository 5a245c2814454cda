/*
 * Collects the details of a QR code request on a form (amount, source account, expiry date, public
 * or private type and, for private codes, a target account number) and posts them to the server's
 * QR generate endpoint from a background task. The form shares fields inherited from BaseActivity:
 * favouriteListJSON feeds the target-account picker, accountDetailsJSON and qrCodeAccount refill
 * fields on each resume, and a successful reply stores qrCodeBase64 and qrCodeSerialNumber before
 * QRView is started. The Next button starts the request only after its field checks pass. The
 * reply then goes to success, to failedAlert with the server's messages joined together, or to a
 * retry dialog when nothing came back. A second task checks this device's access against another
 * endpoint and offers QRRegister when access is refused.
 */
package com.pelneno.UChatPay.upay.activity.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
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
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class QRGenerate extends BaseActivity{
    private LinearLayout mainBackground;
    private FrameLayout headerHeader;
    private View header;
    private ImageView centerTitle;
    private ImageView iconleft;
    private ImageView iconRight;
    private TextView rightTitle;
    /**
     * Raw reply of the generate request; written by doInBackground on the worker thread and read
     * afterwards in onPostExecute on the UI thread.
     */
    private String getResult;
    private ProgressDialog qrGenerateProgress;
    private ProgressDialog qrAccessProgress;
    /**
     * Text of the form taken when Next is pressed; doInBackground later rewrites getQRType and
     * getDate in place before sending them.
     */
    private String getAmount,getAccount,getDate,getQRType,getToAcc,getAccNumber;
    private TextView permissionDesc,titleName,scanAccount;
    private Button nextButton;
    /**
     * Sent as the qrmi parameter of the access check request.
     */
    private String deviceID;
    private String getAccessResult;
    private LinearLayout privateLay;
    private EditText amount,account,date,qrType,toAcc,accountNumber;
    /**
     * Set to true once a favourite account is picked, so that onResume leaves the locked account
     * number alone; picking Open Account sets it back to false.
     */
    private boolean accountLocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrgenerate);
        setTopColor(this);
        setActivecontext(this);
        // Cleared before the first onResume, which runs after onCreate and copies qrCodeAccount
        // into the account number field, so a value left from an earlier screen does not show up
        // there.
        qrCodeAccount = "";
        headerSetup();
        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);
        scanAccount = (TextView) findViewById(R.id.scanAccount);
        amount = (EditText) findViewById(R.id.amount);
        account = (EditText) findViewById(R.id.account);
        date = (EditText) findViewById(R.id.date);
        qrType = (EditText) findViewById(R.id.qrType);
        toAcc = (EditText) findViewById(R.id.toAcc);
        accountNumber = (EditText) findViewById(R.id.accountNumber);
        privateLay = (LinearLayout) findViewById(R.id.privateLay);
        nextButton = (Button) findViewById(R.id.nextButton);
        permissionDesc = (TextView) findViewById(R.id.permissionDesc);

        // Renders the title in two colours, with QR CODE in red and GENERATE in black.
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">QR CODE</font></font><font color=\"#000000\"> GENERATE</font>"));

        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Shows a two-item chooser; the chosen word is written into the qrType field as shown, and
        // doInBackground lowercases it later.
        qrType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final String[] getType =  {
                            "Public", "Private"
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(QRGenerate.this);
                    builder.setCancelable(true);
                    builder.setItems(getType, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String getClickItem = getType[which];
                            qrType.setText(getClickItem);
                            // Only Private reveals privateLay, and Next checks that layout's
                            // visibility to decide whether an account number is required.
                            if (getClickItem.equalsIgnoreCase("Private")) {
                                privateLay.setVisibility(View.VISIBLE);
                                permissionDesc.setText("Restricted to certain account.");
                            } else {
                                privateLay.setVisibility(View.GONE);
                                permissionDesc.setText("Everyone can use it.");
                            }
                        }
                    });
                    builder.show();
                } catch (Exception e){

                }
            }
        });

        // Builds the target-account picker from favouriteListJSON with an extra Open Account entry
        // at index 0, so both arrays have one slot more than the favourites; with two favourites
        // the dialog lists three items and favourite i sits at index i+1. Each array element is a
        // string whose attributes value is parsed again as JSON. Any parse error skips the dialog
        // entirely.
        toAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    JSONArray mJsonArray = new JSONArray(favouriteListJSON);
                    final String[] getAccountList = new String[mJsonArray.length() +1];
                    final String[] toAccountNumber = new String[mJsonArray.length() +1];
                    getAccountList[0] = "Open Account";
                    toAccountNumber[0] = "Open Account";
                    for (int i = 0; i < mJsonArray.length(); i++) {
                        String strJsonObject = mJsonArray.getString(i);
                        String getString = new JSONObject(strJsonObject).getString("attributes");
                        JSONObject mobject = new JSONObject(getString);
                        String accountNo = mobject.getString("account_number");
                        String nickname = mobject.getString("nickname");
                        // The value is discarded, but getString throws when updated_at is missing,
                        // so such an entry stops the picker from opening.
                        mobject.getString("updated_at");
                        getAccountList[i +1] = nickname;
                        toAccountNumber[i +1] = accountNo;
                    }

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(QRGenerate.this);
                    builder1.setCancelable(true);
                    builder1.setItems(getAccountList, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            String accountName = getAccountList[which];
                            String selectedNumber = toAccountNumber[which];
                            toAcc.setText(accountName);
                            // The number is written before the check below; for the Open Account
                            // entry it is cleared again straight away.
                            accountNumber.setText(selectedNumber);

                            // Open Account unlocks the field for numeric typing and shows the scan
                            // link. A favourite makes the field read-only with TYPE_NULL and sets
                            // accountLocked, so onResume does not overwrite it.
                            if (selectedNumber.equalsIgnoreCase("Open Account")){
                                accountNumber.setText("");
                                accountLocked = false;
                                accountNumber.setFocusable(true);
                                accountNumber.setClickable(true);
                                accountNumber.setFocusableInTouchMode(true);
                                accountNumber.setLongClickable(true);
                                accountNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                                scanAccount.setVisibility(View.VISIBLE);
                            } else {
                                accountNumber.setFocusable(false);
                                accountNumber.setClickable(false);
                                accountNumber.setFocusableInTouchMode(false);
                                accountNumber.setLongClickable(false);
                                accountNumber.setInputType(InputType.TYPE_NULL);
                                accountLocked = true;
                                scanAccount.setVisibility(View.GONE);
                            }
                            // Holds the nickname of the picked favourite, or the text Open Account
                            // for the first entry.
                            transferToName = accountName;
                        }
                    });
                    builder1.show();
                } catch (Exception e) {
                }

            }
        });

        scanAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the scanner screen; when this screen resumes, onResume copies
                // qrCodeAccount into the account number field unless a favourite has locked it.
                Intent accountInt =  new Intent(QRGenerate.this, QRScanAccount.class);
                accountInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(accountInt);
            }
        });

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                // The id is ignored by onCreateDialog. Managed dialogs are cached by id, so
                // onCreateDialog runs only the first time and later taps reopen the same picker.
                showDialog(0);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAmount = amount.getText().toString();
                getAccount = account.getText().toString();
                getDate = date.getText().toString();
                getQRType = qrType.getText().toString();
                getAccNumber = accountNumber.getText().toString();


                // Amount, source account and date must be non-empty. The type field is not
                // checked, and an empty type is sent as public. An account number is needed only
                // while the private section is visible.
                if ((getAmount.length()!=0) && (getAccount.length()!=0) && (getDate.length()!=0)){
                    if ((privateLay.getVisibility() == View.VISIBLE) && (getAccNumber.length()==0)){
                        showToast(QRGenerate.this, "Please fill in the required information");
                    } else {
                        new qrGenerateAsyntask().execute();
                    }
                } else {
                    showToast(QRGenerate.this, "Please fill in the required information");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        setActivecontext(this);
        // Runs every time the screen comes back to the front. Unless a favourite has locked the
        // account number field, whatever is in qrCodeAccount at that point replaces it, including
        // an empty value.
        if (!accountLocked) {
            accountNumber.setText(qrCodeAccount);
        }
        // Refills the source account from accountDetailsJSON on every resume; if that JSON is
        // missing or has no account_number, the field keeps its current text.
        try {
            JSONObject mObject = new JSONObject(accountDetailsJSON);
            String accNumber = mObject.getString("account_number");
            account.setText(accNumber);
        } catch (Exception e){
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Wires the shared header: the left icon goes back, the right icon is hidden with an empty
     * handler, and the hidden Recent label would open QRRecent if it were made visible.
     */
    private void headerSetup(){
        header = (FrameLayout) findViewById(R.id.header);
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Recent");

        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moreAmountInt = new Intent(QRGenerate.this, QRRecent.class);
                moreAmountInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(moreAmountInt);
            }
        });
    }

    @Override
    public void hideSoftKeyboard() {
        // A window token is needed to hide the keyboard, and it is taken from the focused view, so
        // nothing happens when no view has focus.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Last date shown or picked in the date dialog, overwritten with today's date whenever
     * onCreateDialog runs.
     */
    private int year;
    private int month;
    private int day;

    @Deprecated
    @Override
    protected Dialog onCreateDialog(int id) {
        // Opens the picker on today's date in the device's default time zone.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(QRGenerate.this, datePickerListener, year, month, day);
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // Writes the date as year-month-day with two-digit month and day. The picker's month
            // is zero-based, so 1 is added first; for example selectedMonth 2 and selectedDay 5
            // give month 3, written as -03-05.
            if (selectedDay < 10){
                int m = month + 1;
                if (m < 10) {
                    date.setText(year + "-0" + m + "-0" + day);
                } else {
                    date.setText(year + "-" + m + "-0" + day);
                }
            } else {
                int m = month + 1;
                if ((m) < 10) {
                    date.setText(year + "-0" + m + "-" + day);
                } else {
                    date.setText(year + "-" + m + "-" + day);
                }
            }
        }
    };

    private static final int REQUEST_PERMISSION = 20;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //on this method, 1st, check the requestCode matches and followed by check the result
        switch (requestCode) {
            case REQUEST_PERMISSION:
                // A grant needs no action. A denial, or an empty result array, shows a toast and
                // closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    showToast(QRGenerate.this, "Permissions Denied.");
                    finish();
                }
                break;
        }
    }

    /* Async Task */
    private class qrGenerateAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // A modal progress dialog that cannot be dismissed by the user; both branches of
            // onPostExecute dismiss it.
            qrGenerateProgress = new ProgressDialog(QRGenerate.this);
            qrGenerateProgress.setTitle("QR Code");
            qrGenerateProgress.setMessage("Please wait..");
            qrGenerateProgress.show();
            qrGenerateProgress.setCancelable(false);
            qrGenerateProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... strings) {
            /************************************************************ put Params & Data ****************************************************************************/
            RestClient client = new RestClient(getMainURL() + "/api/qrcode/generate");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            // Any type other than Private, empty text included, is sent as public.
            if (getQRType.equalsIgnoreCase("Private")){
                getQRType = "private";
            } else {
                getQRType = "public";
            }
            // A date field holding the text Default is sent as an empty qrce value.
            if (getDate.equalsIgnoreCase("Default")){
                getDate = "";
            }

            // The sk value comes from getSK with the qrcode key; the account number is sent even
            // for public codes, empty or not.
            client.AddParam("sk", getSK("qrcode"));
            client.AddParam("qrcan", getAccount);
            client.AddParam("qrca", getAmount);
            client.AddParam("qrce", getDate);
            client.AddParam("qrsa", getQRType);
            client.AddParam("qrsan", getAccNumber);
            client.AddParam("qrmi", loginPhoneID);
            // A failure while executing is only printed; getResponse is still read, and a null or
            // empty reply makes onPostExecute show the retry dialog.
            try {
                client.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e){
                e.printStackTrace();
            }
            getResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // A reply is needed to go on; without one the progress dialog is closed and the retry
            // dialog is shown.
            if ((getResult != null) && (getResult.length()!=0))  {
                try {
                    JSONObject mobject = new JSONObject(getResult);
                    // An empty error string means the request worked. A reply that is not JSON or
                    // has no error key ends in the outer catch, which calls success; success then
                    // fails to read data and shows its generic failure alert.
                    String responseError = mobject.getString("error");

                    if (responseError.length() == 0) {
                        success(getResult);
                    } else {
                        // Expects error to be an object whose message is itself an object mapping
                        // each field to an array of strings, joined with blank lines; for example
                        // {"amount":["A"],"date":["B"]} gives A, a blank line, then B, in the
                        // order keys() returns. If error is not JSON, the message stays empty.
                        String getErrorMsg = "";
                        try {
                            JSONObject errorMessage = new JSONObject(responseError);
                            String message = errorMessage.getString("message");
                            try {
                                JSONObject eachList = new JSONObject(message);
                                Iterator<?> keys = eachList.keys();
                                while (keys.hasNext()) {
                                    String key = (String) keys.next();
                                    String messageList = eachList.getString(key);
                                    JSONArray messaeObj = new JSONArray (messageList);

                                    for (int p = 0; p < messaeObj.length(); p++){
                                        String eachMessage = messaeObj.getString(p);
                                        if (getErrorMsg.length() == 0){
                                            getErrorMsg = getErrorMsg + eachMessage;
                                        } else {
                                            getErrorMsg = getErrorMsg + "\n\n" + eachMessage;
                                        }
                                    }
                                }
                            } catch (Exception e){
                                // When message is plain text rather than such an object, it is
                                // shown as it is; any messages gathered before the failure are
                                // dropped.
                                getErrorMsg   = message;
                            }
                        } catch (Exception e){
                        }
                        failedAlert(getActivecontext(), getErrorMsg, getResult);
                    }
                } catch (Exception e) {
                    success(getResult);
                }
                qrGenerateProgress.dismiss();
                super.onPostExecute(s);
            } else {
                qrGenerateProgress.dismiss();
                nointernetConnection();
            }
        }
    }

    /**
     * Reads data.base64 and data.qr_serial_number into inherited fields for QRView. Everything up
     * to and including the first comma is cut off, so "prefix,ABC" becomes "ABC"; with no comma,
     * indexOf gives -1, the substring starts at 0 and the whole string is kept. A missing key
     * shows a generic failure alert instead of opening QRView.
     */
    protected void success(String response) {
        try {
            JSONObject mobject = new JSONObject(response);
            String getData = mobject.getString("data");
            JSONObject mObject = new JSONObject(getData);
            String getBase64 = mObject.getString("base64");
            String getQRSerialNumber = mObject.getString("qr_serial_number");
            qrCodeBase64 =  getBase64.substring(getBase64.indexOf(",") + 1);
            qrCodeSerialNumber = getQRSerialNumber;
            Intent moreInt = new Intent(QRGenerate.this, QRView.class);
            moreInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(moreInt);
        } catch (Exception e) {
            failedAlert(getActivecontext(), "Something wrong, please report to UPay support team.", "");
        }
    }

    /**
     * Okay only closes the alert, leaving the filled form in place so Next can be pressed again.
     */
    protected void nointernetConnection() {
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.something_wrong_try_again_later)).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).show();
    }

    /**
     * Same flow as the generate task, but it sends a GET to the caqr endpoint with only sk and the
     * device ID, and its outcomes are success, access refused, or a dialog that leaves the screen.
     */
    private class qrAccessAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            qrAccessProgress = new ProgressDialog(QRGenerate.this);
            qrAccessProgress.setTitle("Checking");
            qrAccessProgress.setMessage("Please wait..");
            qrAccessProgress.show();
            qrAccessProgress.setCancelable(false);
            qrAccessProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... strings) {
            /************************************************************ put Params & Data ****************************************************************************/
            RestClient client = new RestClient(getMainURL() + "/api/qrcode/caqr");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("qrcode"));
            client.AddParam("qrmi", deviceID);
            try {
                client.Execute1(RestClient.RequestMethod.GET);
            } catch (Exception e){
                e.printStackTrace();
            }
            getAccessResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // As with generation, a null or empty reply closes the progress dialog and shows the
            // leaving variant of the retry dialog.
            if ((getAccessResult != null) && (getAccessResult.length()!=0))  {
                try {
                    JSONObject mobject = new JSONObject(getAccessResult);
                    String responseError = mobject.getString("error");

                    // Any non-empty error goes to failedAccess; the messages gathered below are
                    // not shown.
                    if (responseError.length() == 0) {
                        successAccess(getAccessResult);
                    } else {
                        String getErrorMsg = "";
                        try {
                            JSONObject errorMessage = new JSONObject(responseError);
                            String message = errorMessage.getString("message");
                            try {
                                JSONObject eachList = new JSONObject(message);
                                Iterator<?> keys = eachList.keys();
                                while (keys.hasNext()) {
                                    String key = (String) keys.next();
                                    String messageList = eachList.getString(key);
                                    JSONArray messaeObj = new JSONArray (messageList);

                                    for (int p = 0; p < messaeObj.length(); p++){
                                        String eachMessage = messaeObj.getString(p);
                                        if (getErrorMsg.length()==0){
                                            getErrorMsg = getErrorMsg + eachMessage;
                                        } else {
                                            getErrorMsg = getErrorMsg + "\n\n" + eachMessage;
                                        }
                                    }
                                }
                            } catch (Exception e){
                            }
                        } catch (Exception e){
                        }
                        failedAccess();
                    }
                } catch (Exception e) {
                    // A reply that is not JSON or lacks the error key is passed to successAccess,
                    // whose own parse failure then ends in failedAccess.
                    successAccess(getAccessResult);
                }
                qrAccessProgress.dismiss();
                super.onPostExecute(s);
            } else {
                qrAccessProgress.dismiss();
                nointernetConnectionAccess();
            }
        }
    }

    /**
     * Requires data.user_id to be present and data.access to be true. A false flag or any missing
     * key shows the register prompt, while true does nothing and leaves the form usable.
     */
    protected void successAccess(String response) {
        try {
            JSONObject mobject = new JSONObject(response);
            String getData = mobject.getString("data");
            JSONObject nestData = new JSONObject(getData);
            nestData.getString("user_id");
            boolean getAccess = nestData.getBoolean("access");
            if (!getAccess){
                failedAccess();
            }
        } catch (Exception e) {
            failedAccess();
        }
    }

    /**
     * Register opens QRRegister and finishes this screen; Back leaves through onBackPressed. If
     * building or showing the dialog throws, a generic alert is shown instead.
     */
    protected void failedAccess() {
        try {
            new AlertDialog.Builder(this).setCancelable(false)
                                         .setTitle("Generate QR Code")
                                         .setMessage("This device is not register as QR Payment")
                                         .setPositiveButton("Register", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent moreInt = new Intent(QRGenerate.this, QRRegister.class);
                    moreInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(moreInt);
                    finish();
                }
            }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    onBackPressed();
                }
            }).show();
        } catch (Exception e) {
            failedAlert(getActivecontext(), "Something wrong, please report to UPay support team.", "");
        }
    }

    /**
     * Unlike nointernetConnection, Okay here also leaves the screen, since access could not be
     * confirmed.
     */
    protected void nointernetConnectionAccess() {
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.something_wrong_try_again_later)).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                onBackPressed();
            }
        }).show();
    }

}
