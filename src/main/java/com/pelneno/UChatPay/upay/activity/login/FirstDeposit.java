/*
 * Collects a first top-up (amount, payment type and reference) and stores it in the inherited
 * upay* fields. The Next click adds the user id, holder name and email from the inherited
 * profileDetailsJSON and the account number from accountDetailsJSON. After a confirm dialog,
 * firstDepositAsyntask POSTs the deposit to /api/deposit/pdv and keeps the reply in getResult.
 * onPostExecute sends an empty reply to nointernetConnection, flattens a server error into
 * failedAlert, and otherwise calls success, which overwrites the order id, amount and reference
 * with the server's values and moves on to UpayDeposit. The Next click must set the upay* fields
 * before the task runs, because doInBackground reads them.
 */
package com.pelneno.UChatPay.upay.activity.login;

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
import com.pelneno.UChatPay.upay.old.payment.deposit.UpayDeposit;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstDeposit extends BaseActivity {
    private TextView titleName;
    private View header;
    private ImageView iconleft, iconRight, centerTitle;
    private TextView rightTitle;
    private LinearLayout mainBackground;
    private FrameLayout headerHeader;

    private EditText amount, depositType, referenceDetails;
    private Button nextButton;

    /**
     * The first three are snapshots of the inputs taken on each Next click; getResult carries the
     * raw reply from doInBackground to onPostExecute, because the task itself returns null.
     */
    private String getAmount, getType, getRef,getResult;
    private ProgressDialog firstDepositProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.firstdeposit);
        setTopColor(this);
        setActivecontext(this);


        headerSetup();




        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);
        amount = (EditText) findViewById(R.id.amount);
        depositType = (EditText) findViewById(R.id.depositType);
        referenceDetails = (EditText) findViewById(R.id.referenceDetails);
        nextButton = (Button) findViewById(R.id.nextButton);

        // The three labels offered in the type picker; these strings must match the
        // equalsIgnoreCase checks in the Next handler, which turn them into FPX, CREDIT or DEBIT.
        final String[] fromAccount = {"FPX", "CREDIT CARD", "DEBIT CARD"};






        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font>" +
                "<font color=\"#FF0000\">FIRST</font></font>" +
                "<font color=\"#000000\"> DEPOSIT</font>"));


        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        // The type field is filled from a list dialog instead of free text; which is the tapped
        // index, so tapping the second entry writes "CREDIT CARD". Cancelling the dialog leaves
        // the field as it was.
        depositType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(FirstDeposit.this);
                builder.setCancelable(true);

                builder.setItems(fromAccount, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        String tempTitle = fromAccount[which];
                        depositType.setText(tempTitle);
                    }
                });
                builder.show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the profile parsing fails, nothing is sent: the stored upay* values would be
                // those of an earlier deposit.
                getAmount = amount.getText().toString();
                getType = depositType.getText().toString();
                getRef = referenceDetails.getText().toString();

                try {
                    // profileDetailsJSON must look like
                    // {"data":{"id":...,"attributes":{"account_holder_name","email"}}}, and
                    // accountDetailsJSON must carry a top-level account_number; a missing key
                    // throws and lands in the catch below.
                    JSONObject jobject = new JSONObject(profileDetailsJSON);
                    String realJObject1 = jobject.getString("data");

                    JSONObject jObject2 = new JSONObject(realJObject1);
                    String attributes = jObject2.getString("attributes");
                    String id = jObject2.getString("id");

                    JSONObject jObject3 = new JSONObject(attributes);
                    String getAccountHolderName = jObject3.getString("account_holder_name");
                    String getEmail = jObject3.getString("email");

                    JSONObject jObject = new JSONObject(accountDetailsJSON);
                    String getAccountNumber = jObject.getString("account_number");

                    // Clears any previous order id; success() fills it from the server's
                    // transaction_id.
                    upayOrderID="";
                    upayAmount = getAmount;
                    upayAccountNumber = getAccountNumber;
                    upayReference = getRef;

                    upayUserID = id;
                    upayHolderName = getAccountHolderName;
                    upayEmail = getEmail;

                    // Only these three labels set a method; any other text leaves
                    // upayPaymentMethod with its previous value. The method is not sent in the pdv
                    // request itself.
                    if (getType.equalsIgnoreCase("FPX")) {
                        upayPaymentMethod = "FPX";
                    }
                    else if (getType.equalsIgnoreCase("CREDIT CARD")) {
                        upayPaymentMethod = "CREDIT";
                    }
                    else if (getType.equalsIgnoreCase("DEBIT CARD")) {
                        upayPaymentMethod = "DEBIT";
                    }

                }
                catch (Exception e) {
                    showToast(   FirstDeposit.this,  getResources().getString(R.string.something_wrong_try_again_later));
                    return;
                }

                // The upay* fields above are already assigned even when this check fails, but the
                // request is only sent once all three inputs are non-empty and the user confirms.
                if (getAmount.length() != 0 && getType.length() != 0 && getRef.length() != 0) {
                    alertConfirm("Are you sure?");
                } else {
                    showToast(   FirstDeposit.this,  "Please fill in the required information");
                }

            }
        });
    }

    /**
     * Proceed starts firstDepositAsyntask, which reads the upay* values just set by the Next
     * click; Back closes the dialog without sending anything.
     */
    protected void alertConfirm(String getMessage) {
        new AlertDialog.Builder(FirstDeposit.this)
                .setCancelable(false)
                .setTitle("First Deposit")
                .setMessage(getMessage)
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        new firstDepositAsyntask().execute();

                    }
                })
                .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();


    }

    @Override
    protected void onResume() {
        setActivecontext(this);
        // Sets the inherited firstDeposit flag each time this screen resumes, after registering
        // the screen as the active context for alerts.
        firstDeposit = true;
        super.onResume();
    }
    @Override
    public void onBackPressed() {


        super.onBackPressed();


    }

    /**
     * Posts the deposit once; the blocking progress dialog stays up from onPreExecute until the
     * end of onPostExecute.
     */
    private class firstDepositAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

            firstDepositProgress = new ProgressDialog(FirstDeposit.this);
            firstDepositProgress.setTitle("Top up Details");
            firstDepositProgress.setMessage("Please wait..");
            firstDepositProgress.show();
            firstDepositProgress.setCancelable(false);
            firstDepositProgress.setCanceledOnTouchOutside(false);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            RestClient client = new RestClient(getMainURL() + "/api/deposit/pdv");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("deposit"));
            // dti is sent as a fixed "1"; da, dan and dr carry the amount, account number and
            // reference that the Next click copied into the upay* fields.
            client.AddParam("dti", "1");
            client.AddParam("da", upayAmount);
            client.AddParam("dan", upayAccountNumber);
            client.AddParam("dr", upayReference);

            try {
                // Exceptions from Execute are only printed; getResponse is still read, and
                // onPostExecute routes a null or empty result to nointernetConnection.
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getResult = client.getResponse();

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            if (getResult == null || getResult.length() == 0) {
                nointernetConnection();

            } else {

                try {
                    JSONObject jObject = new JSONObject(getResult);
                    // A reply without an "error" key throws here, and the outer catch treats it as
                    // a success, the same as an empty error string.
                    String errorResult = jObject.getString("error");

                    if (errorResult.length() == 0) {

                            success(getResult);
                    } else {
                        String getMessage = "";
                        // errorMessage starts as the raw error text, so if that text is not an
                        // object with "message", the empty catch leaves it in place. getMessage
                        // then stays empty, fails the next parse, and is reset to that raw text.
                        String errorMessage = errorResult;
                        try {
                            JSONObject jObject1 = new JSONObject(errorResult);
                            errorMessage = jObject1.getString("message");
                            getMessage = errorMessage;

                        } catch (Exception e) {

                        }

                        // Flattens a map of field names to message arrays into one text. For
                        // example, {"da":["Amount too low"],"dr":["Required"]} gives "Amount too
                        // low\n\nRequired", with keys in iteration order. A plain message, or a
                        // map with non-array values, falls back to errorMessage.
                        try {
                            JSONObject jObject1 = new JSONObject(getMessage);
                            getMessage = "";
                            Iterator<String> iter = jObject1.keys();
                            for (; iter.hasNext(); ) {
                                String eachmsg = "";
                                eachmsg = jObject1.getString(iter.next());


                                JSONArray array = new JSONArray(eachmsg);
                                for (int i = 0; i < array.length(); i++) {
                                    String value = array.getString(i);


                                    if (getMessage.length() == 0) {
                                        getMessage = getMessage + value;
                                    } else {
                                        getMessage = getMessage + "\n\n" + value;
                                    }
                                }

                            }

                        } catch (Exception e) {
                            // message is not a field/array map, show it as is
                            getMessage = errorMessage;
                        }


                        failedAlert(   getActivecontext(),   getMessage, getResult);
                    }


                } catch (Exception e) {
                    //error result
                    success(getResult);


                }
            }


            // Dismissed after every branch, so it also runs when success() has already started
            // UpayDeposit and called finish().
            firstDepositProgress.dismiss();
            super.onPostExecute(s);
        }
    }
    /**
     * Same header wiring as the favourites screen: the back icon is visible and routed to
     * onBackPressed, while the right icon and the "Details" label are hidden and their listeners
     * are empty.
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

        //Back button one pressed
        iconleft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();

            }
        });

        //right icon pressed
        iconRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });

        //right button pressed
        rightTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });



    }

    @Override
    public void hideSoftKeyboard() {

        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Expects
     * {"data":{"transaction_id","reference_number","amount","reference","to_account_number"}};
     * reference_number and to_account_number are read but not kept, yet a missing one still throws
     * and skips the navigation.
     */
    protected void success(String getResult) {
        try {

            JSONObject jobject = new JSONObject(getResult);

            String realJObject = jobject.getString("data");
            jobject = new JSONObject(realJObject);

            String transaction_id = jobject.getString("transaction_id");
            jobject.getString("reference_number");
            String amount = jobject.getString("amount");
            String reference = jobject.getString("reference");
            jobject.getString("to_account_number");

            // The server's amount and reference replace the values copied from the form.
            upayOrderID = transaction_id;
            upayAmount= amount;
            upayReference = reference;

            // CLEAR_TOP removes activities above an existing UpayDeposit in the task, if there is
            // one; finish() then closes this form so Back does not return to it.
            Intent nextpage = new Intent(this, UpayDeposit.class);
            nextpage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(nextpage);
            finish();





        } catch (Exception e) {

            // Any parse error in the reply ends here, with no raw response attached.
            failedAlert(   getActivecontext(),  "Something wrong, please report to UPay support team.","");
        }

    }

    /**
     * Unlike the favourites screen, this dialog takes its title from the app_name resource; Okay
     * only closes the dialog.
     */
    protected void nointernetConnection() {


        new AlertDialog.Builder(this)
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
}
