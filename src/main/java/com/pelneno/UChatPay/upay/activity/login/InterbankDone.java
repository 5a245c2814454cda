/*
 * Shows the result of a local bank transfer in a set of EditText fields. Each time the screen
 * resumes, onResume reads the inherited checkTransfer value: on "SUCCESS" (any case) checkResult
 * parses the inherited transferDoneJSON response and fills the fields from it. Otherwise, or when
 * parsing throws, the fields are filled from the inherited intertransfer values the user entered,
 * with the device's current time, a "-" transaction ID and a red status, and the sender account
 * and balance fields are hidden. The header's left icon and the bottom button both leave through
 * onBackPressed.
 */
package com.pelneno.UChatPay.upay.activity.login;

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

/**
 * The checkTransfer, transferDoneJSON and intertransfer fields read below are not declared here;
 * they come from BaseActivity.
 */
public class InterbankDone extends BaseActivity {

    private LinearLayout mainBackground;
    private EditText fromAccountNumber,balance,amount,bankName,recipientName,recipientAccNumber,reference,description,email,date,status,transactionID;
    private Button nextButton;
    private TextView titleName;

    private FrameLayout headerHeader;
    private View header;
    private ImageView centerTitle, iconleft, iconRight;
    private TextView rightTitle;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interbankdone);
        
        setTopColor(this);
        setActivecontext(this);

        headerSetup();
        
        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);
        amount = (EditText) findViewById(R.id.amount);
        bankName = (EditText) findViewById(R.id.bankName);
        recipientName = (EditText) findViewById(R.id.recipientName);
        recipientAccNumber = (EditText) findViewById(R.id.recipientAccNumber);
        reference = (EditText) findViewById(R.id.reference);
        description = (EditText) findViewById(R.id.description);
        email = (EditText) findViewById(R.id.email);
        date = (EditText) findViewById(R.id.date);
        status = (EditText) findViewById(R.id.status);
        transactionID = (EditText) findViewById(R.id.transactionID);
        fromAccountNumber = (EditText) findViewById(R.id.fromAccountNumber);
        balance = (EditText) findViewById(R.id.balance);
        nextButton = (Button) findViewById(R.id.nextButton);

        // Html.fromHtml turns this markup into a styled title: "LOCAL BANK" in red followed by "
        // TRANSFER" in black.
        String red = "<font color=\"#000000\"></font><font color=\"#FF0000\">LOCAL BANK</font></font><font color=\"#000000\"> TRANSFER</font>";
        titleName.setText(Html.fromHtml(red));

        // The fields are EditTexts, so a tap on the bare background closes any keyboard left open.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        // The bottom button leaves this screen rather than opening another one.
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
        // This check runs on every resume, not only on create, so the fields are rebuilt from the
        // inherited values each time the screen returns to the foreground.
        if( checkTransfer.equalsIgnoreCase("SUCCESS")){
            checkResult();
        }
        else{
            Calendar c = Calendar.getInstance();
            // The time comes from the device clock, on a 24-hour clock with seconds, because this
            // path has no server response to take a date from.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c.getTime());
            status.setText(checkTransfer);
            status.setTextColor(Color.parseColor("#FF0000"));

            bankName.setText(intertransferBankName);
            amount.setText(intertransferAmount);
            recipientName.setText(intertransferAccName);
            recipientAccNumber.setText(intertransferAccNumber);
            reference.setText(intertransferRef);
            description.setText(intertransferDesc);
            email.setText(intertransferEmail);
            transactionID.setText("-");
            date.setText(formattedDate);
            // This path has no sender details, so the sender account and balance fields are hidden
            // instead of being left empty.
            fromAccountNumber.setVisibility(View.GONE);
            balance.setVisibility(View.GONE);
        }
        super.onResume();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    private void checkResult(){

        try {
            // The response is nested: a top-level "data" object holds "attributes", and
            // "attributes" holds a "sender" object. Each level is read with getString and parsed
            // again, so a missing key or invalid JSON throws and lands in the catch block.
            JSONObject jsonfile = new JSONObject(transferDoneJSON);
            String data = jsonfile.getString("data");
            JSONObject jsonfile2 = new JSONObject(data);
            String attributes = jsonfile2.getString("attributes");
            JSONObject jsonfile3 = new JSONObject(attributes);

            String _amount = jsonfile3.getString("amount");
            String _recipient_acc_holder_name = jsonfile3.getString("recipient_acc_holder_name");
            String _recipient_acc_num = jsonfile3.getString("recipient_acc_num");
            String _effective_date = jsonfile3.getString("effective_date");
            String _reference = jsonfile3.getString("reference");
            String _remark = jsonfile3.getString("remark");
            String _recipient_email = jsonfile3.getString("recipient_email");
            String _message_status = jsonfile3.getString("message_status");
            String _transaction_id = jsonfile3.getString("transaction_id");

            String sender_obj = jsonfile3.getString("sender");
            JSONObject jsonfile4 = new JSONObject(sender_obj);
            String _account_number = jsonfile4.getString("account_number");
            String _available_balance = jsonfile4.getString("available_balance");

            // An empty remark or recipient email is shown as "-" so the field is not blank; other
            // values are shown exactly as received.
            if(_remark.length()==0){
                _remark="-";
            }
            if(_recipient_email.length()==0){
                _recipient_email="-";
            }

            status.setText(_message_status);
            // On success the status is yellow, while both failure paths show it in red.
            status.setTextColor(Color.parseColor("#FFEF00"));

            // The attributes read here include no bank name, so the bank name still comes from the
            // inherited value.
            bankName.setText(intertransferBankName);
            amount.setText(_amount);
            recipientName.setText(_recipient_acc_holder_name);
            recipientAccNumber.setText(_recipient_acc_num);
            reference.setText(_reference);
            description.setText(_remark);
            email.setText(_recipient_email);
            date.setText(_effective_date);
            transactionID.setText(_transaction_id);
            fromAccountNumber.setText(_account_number);
            // The balance is prefixed with "RM" as a raw string, so "100.00" is shown as
            // "RM100.00".
            balance.setText("RM"+_available_balance);

        } catch (Exception e){
            // Any exception in the parsing above leads here. The user gets an alert, then the
            // screen shows the same fallback as a non-success transfer, but with the status
            // "FAILED RETRIEVE DETAILS".
            failedAlert(getActivecontext(),"Failed to retrieve transfer details, please report to the support team.","");
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c.getTime());
            status.setText("FAILED RETRIEVE DETAILS");
            status.setTextColor(Color.parseColor("#FF0000"));

            bankName.setText(intertransferBankName);
            amount.setText(intertransferAmount);
            recipientName.setText(intertransferAccName);
            recipientAccNumber.setText(intertransferAccNumber);
            reference.setText(intertransferRef);
            description.setText(intertransferDesc);
            email.setText(intertransferEmail);
            transactionID.setText("-");
            date.setText(formattedDate);
            fromAccountNumber.setVisibility(View.GONE);
            balance.setVisibility(View.GONE);

        }

    }
    
    /**
     * Binds the views of the shared header and leaves only the left icon visible; that icon is the
     * header's only action and goes back.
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
        // rightTitle gets its text even though it is hidden just above.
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
        // getCurrentFocus returns null when no view has focus, and then there is no window token
        // to pass, so nothing is done. The flag 0 asks for no special hide behaviour.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
