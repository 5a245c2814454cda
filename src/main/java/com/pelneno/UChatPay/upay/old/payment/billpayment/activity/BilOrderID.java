/*
 * Shows the order review step of a bill payment: it lists the shared account, amount, phone and
 * bill numbers and lets the user pick a payment method. The values come from fields inherited from
 * BaseActivity (bilAccount, bilAmount, bilPhone, bilNo, bilOrderID). They are read in onResume, so
 * they are refreshed each time the screen is shown, such as after BilFee sends the user back.
 * Picking "UPay ACCOUNT" starts BilFee, which parses the shared bilAmount, while back and the
 * header's left icon start BilTermCondition. Each move uses FLAG_ACTIVITY_CLEAR_TOP and finishes
 * this activity.
 */
package com.pelneno.UChatPay.upay.old.payment.billpayment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class BilOrderID extends BaseActivity {
    private View header;
    private ImageView iconleft;
    private ImageView iconRight;
    private FrameLayout headerHeader;
    private ImageView centerTitle;
    private TextView rightTitle;

    private LinearLayout mainBackground;
    private ImageView headerImage;
    private TextView titleName;
    private EditText accountNo;
    private EditText amount;
    private EditText phoneNumber;
    private EditText bilNumber;
    private Button nextButton;
    private String getAccNo;
    private String getAmount;
    private String getPhoneNumber;
    private String getBilNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bilorderid);

        setTopColor(this);
        setActivecontext(this);
        headerSetup();

        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        headerImage = (ImageView) findViewById(R.id.headerImage);
        titleName = (TextView) findViewById(R.id.titleName);
        accountNo = (EditText) findViewById(R.id.accountNo);
        amount = (EditText) findViewById(R.id.amount);
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        bilNumber = (EditText) findViewById(R.id.bilNumber);
        nextButton = (Button) findViewById(R.id.nextButton);

        headerImage.setImageResource(bilImage);
        headerImage.setBackgroundResource(bilColor);
        // The order ID is the only variable part; the font tags show the label in red and the ID
        // in black.
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">ORDER ID : </font></font><font color=\"#000000\">" + bilOrderID + "</font>"));

        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideSoftKeyboard();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list has a single entry, so index 0 in the item handler below is the UPay
                // ACCOUNT choice.
                String payMethod[] = {"UPay ACCOUNT"
                };

                AlertDialog.Builder alt_bld = new AlertDialog.Builder(BilOrderID.this);
                // Being cancelable, the dialog can be dismissed by tapping outside or pressing
                // back, which reads no fields and leaves this screen in place.
                alt_bld.setCancelable(true);
                alt_bld.setItems(payMethod,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                hideSoftKeyboard();
                                // The four entries are read only when a method is picked, so they
                                // capture what is on screen at that moment, including a " - "
                                // placeholder that onResume may have put there.
                                getAccNo = accountNo.getText().toString();
                                getAmount = amount.getText().toString();
                                getPhoneNumber = phoneNumber.getText().toString();
                                getBilNumber = bilNumber.getText().toString();

                                if (item == 0) {
                                    // BilFee does not use these captured strings; it works from
                                    // the shared bilAmount.
                                    Intent proceed = new Intent(BilOrderID.this, BilFee.class);
                                    proceed.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(proceed);
                                    finish();
                                } else {
                                    showToast(BilOrderID.this, "UPay PAYMENT GATEWAY PAGE");
                                }
                            }
                        });

                AlertDialog alert = alt_bld.create();
                alert.show();
            }
        });
    }

    @Override
    protected void onResume() {
        setActivecontext(this);
        // All four inputs are forced visible on each resume, before their text is filled.
        accountNo.setVisibility(View.VISIBLE);
        amount.setVisibility(View.VISIBLE);
        phoneNumber.setVisibility(View.VISIBLE);
        bilNumber.setVisibility(View.VISIBLE);

        // Copies are edited so the placeholder never replaces the shared values: an empty bilPhone
        // shows " - " on screen while bilPhone itself stays empty.
        String tempAccNo = bilAccount;
        String tempAmt = bilAmount;
        String tempPhone = bilPhone;
        String tempBilNo = bilNo;

        // length() is called on each shared value directly, so all four must be non-null here;
        // only an empty string gets the placeholder.
        if (tempAccNo.length() == 0) {
            tempAccNo = " - ";
        }
        if (tempAmt.length() == 0) {
            tempAmt = " - ";
        }
        if (tempPhone.length() == 0) {
            tempPhone = " - ";
        }
        if (tempBilNo.length() == 0) {
            tempBilNo = " - ";
        }

        accountNo.setText(tempAccNo);
        amount.setText(tempAmt);
        phoneNumber.setText(tempPhone);
        bilNumber.setText(tempBilNo);
        // super.onResume runs last, after the active context and all four fields are set.
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // finish removes this screen, so when it is reached again it is rebuilt and refilled in
        // onResume.
        Intent back = new Intent(BilOrderID.this, BilTermCondition.class);
        back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(back);
        finish();
    }

    private void headerSetup() {
        headerHeader = (FrameLayout) findViewById(R.id.header);
        // Because findViewById on a view matches the view itself first, header is the same
        // FrameLayout as headerHeader.
        header = headerHeader.findViewById(R.id.header);

        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);

        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);

        rightTitle.setText("Skip");

        // The left icon is the only visible header control and routes to the same BilTermCondition
        // move as the system back.
        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });

        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });
    }

    @Override
    public void hideSoftKeyboard() {
        // hideSoftInputFromWindow needs the focused view's window token; when no view has focus
        // the keyboard is left as it is.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
