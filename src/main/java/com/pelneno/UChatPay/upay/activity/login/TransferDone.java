/*
 * Displays the outcome of a fund transfer in a column of fields, then lets the user go back.
 * onCreate binds the views and header once. Each onResume picks the data source from the static
 * BaseActivity.checkTransfer. On "SUCCESS" it parses the inherited transferDoneJSON server reply.
 * Otherwise it echoes the amount, recipient and reference the user entered, which are also held in
 * BaseActivity statics, and stamps the current device time. Those statics must be set before this
 * screen resumes.
 */
package com.pelneno.UChatPay.upay.activity.login;

import android.app.Activity;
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
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class TransferDone extends BaseActivity{

    /**
     * Header views inside the included header layout; assigned and wired by headerSetup.
     */
    private ImageView iconleft, iconRight,centerTitle;
    private TextView rightTitle ;
    private FrameLayout headerHeader;
    private View header;
    private LinearLayout mainBackground;

    private TextView titleName;
    private Button nextButton;

    /**
     * Result fields, filled on every onResume from either the parsed server reply or the stored
     * user input.
     */
    private EditText
            amount,
            recipientName,
            recipientAccNumber,
            reference,
            date,
            status,
            transactionID,
            fromAccountNumber,
            balance;


    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.transferdone);

        // The active context is set again in onResume, so the failedAlert call in checkResult,
        // which uses getActivecontext(), attaches to this screen even after returning from another
        // activity.
        setTopColor(this);
        setActivecontext(TransferDone.this);

        headerSetup();

        mainBackground = (LinearLayout)findViewById(R.id.mainBackground);

        titleName = (TextView)findViewById(R.id.titleName);

        //  textbox
        amount = (EditText)findViewById(R.id.amount);
        recipientName= (EditText)findViewById(R.id.recipientName);
        recipientAccNumber = (EditText)findViewById(R.id.recipientAccNumber);
        reference = (EditText)findViewById(R.id.reference);
        date = (EditText)findViewById(R.id.date);
        status = (EditText)findViewById(R.id.status);
        transactionID = (EditText)findViewById(R.id.transactionID);
        fromAccountNumber = (EditText)findViewById(R.id.fromAccountNumber);
        balance = (EditText)findViewById(R.id.balance);

        nextButton = (Button)findViewById(R.id.nextButton);

        // The concatenated HTML renders as "TRANSFER FUND" with TRANSFER in red and " FUND" in
        // black.
        String colorRed = "<font color=\"#000000\"></font><font color=\"#FF0000\">TRANSFER</font></font>";

        titleName.setText(Html.fromHtml(colorRed + "<font color=\"#000000\"> FUND" + "</font>"));


        // Tapping empty background space dismisses the soft keyboard.
        mainBackground.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                hideSoftKeyboard();
            }
        });

        // Next only closes this screen; it does the same as the header's left icon.
        nextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onBackPressed();
            }
        });

    }

    @Override
    protected void onResume(){

        setActivecontext(TransferDone.this);

        // The comparison is case-insensitive, so "success" also takes the parsed path.
        // checkTransfer must be non-null here, because the method is called on it.
        if (BaseActivity.checkTransfer.equalsIgnoreCase("SUCCESS")){
            checkResult();
        }
        else {

            // Without a server result there is no transaction time, so the current device time is
            // shown in 24-hour yyyy-MM-dd HH:mm:ss form.
            Calendar transactionDate = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // The status field shows the raw checkTransfer text in red, e.g. whatever failure word
            // the transfer step stored.
            status.setText(BaseActivity.checkTransfer);
            status.setTextColor(Color.parseColor("#FF0000"));
            amount.setText(BaseActivity.transferAmount);
            recipientName.setText(BaseActivity.transferToName);
            recipientAccNumber.setText(BaseActivity.transferTo);
            reference.setText(BaseActivity.transferRef);
            transactionID.setText("-");
            date.setText(dateFormat.format(transactionDate.getTime()));
            // Sender account and balance come only from the server reply, so they are hidden
            // rather than left blank.
            fromAccountNumber.setVisibility(View.GONE);
            balance.setVisibility(View.GONE);

        }


        super.onResume();

    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    /**
     * Parses the reply in layers: data, then attributes, then sender. Each level is read as a
     * string with getString and parsed again as a new JSONObject.
     */
    private void checkResult(){

        try {

            // Expected shape: {"data":{"attributes":{amount, recipient_acc_num, reference,
            // effective_date, transaction_id, recipient_acc_name, sender:{account_number,
            // available_balance}}}}. Any missing key or non-JSON text throws and falls to the
            // catch.
            JSONObject objData = new JSONObject(transferDoneJSON);
            String getData = objData.getString("data");

            JSONObject obj = new JSONObject(getData);
            String getattributes = obj.getString("attributes");

            JSONObject objTransferDone = new JSONObject(getattributes);
            String getamount =  objTransferDone.getString("amount");
            String getrecipient_acc_num = objTransferDone.getString("recipient_acc_num");
            String getreference = objTransferDone.getString("reference");
            String geteffective_date = objTransferDone.getString("effective_date");
            String gettransaction_id = objTransferDone.getString("transaction_id");
            String getrecipient_acc_name = objTransferDone.getString("recipient_acc_name");
            String getsender = objTransferDone.getString("sender");

            JSONObject objSender = new JSONObject(getsender);
            String getaccount_number = objSender.getString("account_number");
            String getavailable_balance = objSender.getString("available_balance");

            status.setText(BaseActivity.checkTransfer);
            amount.setText(getamount);
            recipientName.setText(getrecipient_acc_name);
            recipientAccNumber.setText(getrecipient_acc_num);
            reference.setText(getreference);
            date.setText(geteffective_date);
            transactionID.setText(gettransaction_id);
            // The sender line combines the server account number with the locally stored sender
            // name, e.g. "<account_number> - <transferFromName>".
            fromAccountNumber.setText(getaccount_number + " - " + BaseActivity.transferFromName);
            balance.setText(getavailable_balance);

        }catch (Exception e){

            // Alert FAILED TO RETRIEVE TRANSFER DETAILS

            failedAlert(getActivecontext(), "Failed to retrieve transfer details, please report to the support team.", "");

            // Same fallback as the non-success branch in onResume. Here the status reads FAILED
            // RETRIEVE DETAILS instead of checkTransfer, and the user is alerted first.
            Calendar transactionDate = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            status.setText("FAILED RETRIEVE DETAILS");
            status.setTextColor(Color.parseColor("#FF0000"));
            amount.setText(BaseActivity.transferAmount);
            recipientName.setText(BaseActivity.transferToName);
            recipientAccNumber.setText(BaseActivity.transferTo);
            reference.setText(BaseActivity.transferRef);
            transactionID.setText("-");
            date.setText(dateFormat.format(transactionDate.getTime()));
            fromAccountNumber.setVisibility(View.GONE);
            balance.setVisibility(View.GONE);

        }

    }

    /**
     * Binds the shared header layout. Only the left back icon is shown; the right icon and right
     * title are hidden.
     */
    private void headerSetup(){

        header = (FrameLayout)findViewById(R.id.header);
        // View.findViewById matches the view itself first, so this lookup with the same id returns
        // header itself.
        headerHeader = (FrameLayout)header.findViewById(R.id.header);

        centerTitle = (ImageView)header.findViewById(R.id.centerTitle);
        iconleft = (ImageView)header.findViewById(R.id.leftIcon);
        iconRight= (ImageView)header.findViewById(R.id.rightIcon);
        rightTitle = (TextView)header.findViewById(R.id.rightTitle);

        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        // The text is set although the view was just hidden, so it only appears if the visibility
        // is changed.
        rightTitle.setText("Details");

        // The left header icon goes back like the Next button.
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

        rightTitle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

            }
        });

    }

    @Override
    public void hideSoftKeyboard(){
        // Nothing is focused when no field was tapped; getCurrentFocus then returns null and there
        // is no window token to hide the keyboard from.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


}
