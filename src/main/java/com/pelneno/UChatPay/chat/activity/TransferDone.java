/*
 * Shows the outcome of a transfer as a receipt of labelled fields. On each resume it reads the
 * shared checkTransfer status. "SUCCESS" sends it to checkResult, which parses the nested JSON in
 * transferDoneJSON and fills every field. Any other status fills the fields from the pchat values
 * already held by the base class, shows the status in red, and uses the current time as the date.
 * If parsing fails, failed shows an alert and the same local fallback is used. The header back
 * icon and the Next button both go back, and a tap on the background hides the keyboard.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class TransferDone extends BaseActivityChat {
    private View header;private FrameLayout headerHeader;
    private TextView centerTitle;
    private ImageView iconleft,iconRight;
    private LinearLayout mainBackground;
    private EditText amount,recipientName,recipientAccNumber,reference,date,status,transactionID,balance,fromAccountNumber;
    private Button nextButton;
    private TextView titleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transferdone);
        // The active context is set here and again in onResume, so it points at this screen after
        // it returns from another activity.
        setTopColor(this); BaseActivityChat.setActiveContext(this);
        headerSetup();
        mainBackground =(LinearLayout)findViewById(R.id.mainBackground);
        titleName =(TextView)findViewById(R.id.titleName);
        amount =(EditText)findViewById(R.id.amount);
        recipientName =(EditText)findViewById(R.id.recipientName);
        recipientAccNumber =(EditText)findViewById(R.id.recipientAccNumber);
        reference =(EditText)findViewById(R.id.reference);
        date =(EditText)findViewById(R.id.date);
        status =(EditText)findViewById(R.id.status);
        transactionID =(EditText)findViewById(R.id.transactionID);
        fromAccountNumber =(EditText)findViewById(R.id.fromAccountNumber);
        balance =(EditText)findViewById(R.id.balance);
        nextButton =(Button)findViewById(R.id.nextButton);
        // The title is built from font-tagged HTML so its words can take different colours in one
        // TextView.
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#27AAE2\">TRANSFER</font></font><font color=\"#000000\"> DONE</font>"));
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        BaseActivityChat.setActiveContext(this);
        // checkTransfer is read directly, so it must be non-null here; equalsIgnoreCase makes
        // "success" in any letter case count as success.
        if(checkTransfer.equalsIgnoreCase("SUCCESS")){
            checkResult();
        }else{
            Calendar cal = Calendar.getInstance();
            // The pattern gives local time with a 24-hour clock and seconds, standing in for the
            // server's effective date, which this path does not have.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String myDateTime = sdf.format(cal.getTime());

            {
                // Any status other than success is shown exactly as received, in red.
                status.setText(checkTransfer);
                status.setTextColor(Color.parseColor("#FF0000"));
            }
            amount.setText(pchatAmount);
            recipientName.setText(pchatAccountName);
            recipientAccNumber.setText(pchatAccountNumber);
            reference.setText("Messenger Transfer");
            transactionID.setText("-");
            date.setText(myDateTime);
            // The sender account and balance are hidden because no server data exists on this
            // path.
            fromAccountNumber.setVisibility(View.GONE);
            balance.setVisibility(View.GONE);
        }
        // super.onResume runs after the fields are filled, not before.
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each level is read with getString and parsed again: data holds attributes, and attributes
     * holds the transfer fields and a sender object with account_number and available_balance. A
     * missing key at any level throws and goes to the catch below, so the screen never shows
     * partly filled server data.
     */
    private void checkResult(){
        try{
            JSONObject jObject1 = new JSONObject(transferDoneJSON);
            String sdata = jObject1.getString("data");
            JSONObject jObject2 = new JSONObject(sdata);
            String sattributes = jObject2.getString("attributes");
            JSONObject jObject3 = new JSONObject(sattributes);
            String samount = jObject3.getString("amount");
            String srecipient_acc_num = jObject3.getString("recipient_acc_num");
            String sreference = jObject3.getString("reference");
            String seffective_date = jObject3.getString("effective_date");
            String stransaction_id = jObject3.getString("transaction_id");
            String srecipient_acc_name = jObject3.getString("recipient_acc_name");
            String ssender = jObject3.getString("sender");
            JSONObject jObject4 = new JSONObject(ssender);
            String saccount_number = jObject4.getString("account_number");
            String savailable_balance = jObject4.getString("available_balance");
            {
                status.setText(checkTransfer);
            }
            // The sender line joins the account number with pchatTransferFromName, for example
            // "123456 - Savings" for account 123456 and name Savings.
            amount.setText(samount);recipientName.setText(srecipient_acc_name);recipientAccNumber.setText(srecipient_acc_num);reference.setText(sreference);date.setText(seffective_date);transactionID.setText(stransaction_id);fromAccountNumber.setText(saccount_number+" - " +pchatTransferFromName);balance.setText(savailable_balance);
        }catch (final Exception e) {
            String error = "Failed to retrieve transfer details, please report to the support team.";
            failed(error);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String myDateTime = sdf.format(cal.getTime());

            {
                status.setText("FAILED RETRIEVE DETAILS");
                status.setTextColor(Color.parseColor("#FF0000"));
            }
            amount.setText(pchatAmount);
            recipientName.setText(pchatAccountName);
            recipientAccNumber.setText(pchatAccountNumber);
            reference.setText("Messenger Transfer");
            transactionID.setText("-");
            date.setText(myDateTime);
            fromAccountNumber.setVisibility(View.GONE);
            balance.setVisibility(View.GONE);
        }
    }

    protected void failed(String getStatus){
        // This local status hides the status EditText field, so inside this method it is only the
        // message text.
        String status = "";
        // An empty message is replaced by a default server-error text; a null message would throw
        // at length().
        if(getStatus.length() == 0 || getStatus.equalsIgnoreCase("")){
            status = "Something wrong with UPAY server, please report this to the support team.";
        }else{
            status = getStatus;
        }
        // The dialog cannot be cancelled by back or an outside tap, so it closes only through its
        // BACK button, which only dismisses it and leaves the screen as it is.
        new AlertDialog.Builder(this)
                .setCancelable(false).setTitle(getResources().getString(R.string.app_name))
                .setMessage(status)
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
    }

    private void headerSetup(){
        header =(View) findViewById(R.id.header);
        headerHeader =(FrameLayout) header.findViewById(R.id.header);
        centerTitle =(TextView) header.findViewById(R.id.centerTitle);
        iconleft =(ImageView) header.findViewById(R.id.leftIcon);
        iconRight =(ImageView) header.findViewById(R.id.rightIcon);
        iconleft.setVisibility(View.VISIBLE);iconRight.setVisibility(View.GONE);
        centerTitle.setText("UPay Transfer");
        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onBackPressed();
            }
        });
        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public void hideSoftKeyboard() {
        // The soft keyboard is hidden only when some view has focus, because its window token is
        // needed for the call.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

}
