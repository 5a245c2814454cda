/*
 * Shows the receipt for a finished bill payment each time the screen resumes. When the shared
 * bilStatus equals SUCCESS in any letter case, checkResult reads the payment response held in the
 * shared paymentDoneJSON and fills the fields from its data object. Otherwise the screen shows the
 * status itself in red, with the locally known fee, biller name and description. In every path the
 * date is the device clock at display time, not a value from the response. The Next button and the
 * left header icon both simply go back.
 */
package com.pelneno.UChatPay.upay.old.payment.billpayment.activity;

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

public class BilDone extends BaseActivity
{
    private LinearLayout mainBackground;

    private View header;
    private FrameLayout headerHeader;
    private ImageView centerTitle, iconleft, iconRight;
    private TextView rightTitle, titleName;
    private Button nextButton;

    /**
     * Read-only receipt fields filled in onResume or checkResult; fromAccountNumber and balance
     * are hidden whenever the response data is not used.
     */
    private EditText status,amount,service,agency,desc,date,transactionID,fromAccountNumber,balance;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bildone);
        setTopColor(this);
        setActivecontext(this);

        headerSetup();

        mainBackground = findViewById(R.id.mainBackground);

        titleName = findViewById(R.id.titleName);

        amount = findViewById(R.id.amount);
        service = findViewById(R.id.service);
        agency = findViewById(R.id.agency);
        desc = findViewById(R.id.desc);
        date = findViewById(R.id.date);
        status = findViewById(R.id.status);
        transactionID = findViewById(R.id.transactionID);
        fromAccountNumber = findViewById(R.id.fromAccountNumber);
        balance = findViewById(R.id.balance);

        nextButton = findViewById(R.id.nextButton);

        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">PAYMENT</font></font><font color=\"#000000\"> DONE</font>"));

        mainBackground.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                hideSoftKeyboard();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Go back
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume()
    {
        setActivecontext(this);

        if (bilStatus.equalsIgnoreCase("SUCCESS"))
        {
            checkResult();
        }
        else
        {
            // A status other than SUCCESS leaves no transaction id, account or balance to show, so
            // the id becomes a dash and the account and balance fields are hidden.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c.getTime());

            status.setText(bilStatus);
            status.setTextColor(Color.parseColor("#FF0000"));
            amount.setText(bilTotalFee);
            service.setText("BILL PAYMENT");
            agency.setText(bilName);
            desc.setText(bilDesc);
            transactionID.setText("-");
            date.setText(formattedDate);
            fromAccountNumber.setVisibility(View.GONE);
            balance.setVisibility(View.GONE);
        }


        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Only the left icon is shown and it acts as back; the right icon and the Details label are
     * hidden.
     */
    private void headerSetup()
    {
        //    Header
        header = findViewById(R.id.header);
        headerHeader = header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);

        // Title
        iconleft.setVisibility(View.VISIBLE);
        // Right items
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Details");

        iconleft.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        iconRight.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

            }
        });

        rightTitle.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            }
        });
    }

    @Override
    public void hideSoftKeyboard()
    {
        // With no focused view there is no window token to close the keyboard from, so the call is
        // skipped.
        if(getCurrentFocus()!=null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /*
	 *
	 * Check result
	 *
	 */
    private void checkResult()
    {
        // Process "data" object
        try
        {
            // paymentDoneJSON must hold an object with a data key, and the value of data is read
            // as text and parsed again as its own object. Any missing key or parse error, such as
            // a response without available_balance, throws and falls to the catch below.
            JSONObject obj = new JSONObject(paymentDoneJSON);
            String getData = obj.getString("data");

            JSONObject objData = new JSONObject(getData);
            // The variable named currency holds the transaction_status text that is shown as the
            // status.
            String currency = objData.getString("transaction_status");
            String amountSend = objData.getString("amount");
            String tID = objData.getString("transaction_id");
            String fromAcc = objData.getString("account_no");
            String bal = objData.getString("available_balance");
            String trxID = objData.getString("transaction_status_id");

            // The receipt time comes from the device clock when the screen resumes, so it changes
            // if the screen is resumed again.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c.getTime());

            status.setText(currency);
            amount.setText(amountSend);
            service.setText("BILL PAYMENT");
            agency.setText(bilName);
            desc.setText(bilDesc);
            transactionID.setText(tID);
            date.setText(formattedDate);
            fromAccountNumber.setText(fromAcc);
            balance.setText(bal);

            // A transaction_status_id of 65, compared as text, turns the status red; all other ids
            // keep the layout's default colour.
            if (trxID.equalsIgnoreCase("65"))
            {
                status.setTextColor(Color.parseColor("#FF0000"));
            }
        }
        catch (Exception e)
        {
            // Inform
            failedAlert(getActivecontext(), "Failed to retrieve payment details, please report to the support team.","");
            // After the alert, the screen still shows a receipt built from local values, and the
            // status text marks that the details could not be read.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c.getTime());

            status.setText("FAILED RETRIEVE DETAILS");
            status.setTextColor(Color.parseColor("#FF0000"));
            amount.setText(bilTotalFee);
            service.setText("BILL PAYMENT");
            agency.setText(bilName);
            desc.setText(bilDesc);
            transactionID.setText("-");
            date.setText(formattedDate);
            fromAccountNumber.setVisibility(View.GONE);
            balance.setVisibility(View.GONE);
        }
    }
}
