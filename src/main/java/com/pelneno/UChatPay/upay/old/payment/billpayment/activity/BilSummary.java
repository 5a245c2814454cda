/*
 * Shows the account-details step of a bill payment and lets the user check the values before going
 * on to the terms screen. onResume picks which of the four input fields to show from the inherited
 * bilID. It then fills them from the inherited bilAccount, bilAmount, bilPhone and bilNo values,
 * showing " - " for any that are empty. The next button reads the four texts and opens
 * BilTermCondition, and back returns to BilDetails; both finish this activity.
 */
package com.pelneno.UChatPay.upay.old.payment.billpayment.activity;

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

public class BilSummary extends BaseActivity {

    private Button nextButton;
    private ImageView headerImage,centerTitle,iconleft,iconRight;
    private LinearLayout mainBackground;
    private TextView titleName,rightTitle;
    private EditText accountNo,amount,phoneNumber,bilNumber;
    private FrameLayout headerHeader;
    private View header;

    /**
     * Filled from the EditTexts when the next button is pressed; they are not passed to the next
     * screen by this class.
     */
    private String getAccNo, getAmount, getPhoneNumber, getBilNumber;

    // ===========================
    // Oncreate
    // ===========================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bilsummary);
        // Header, layout and field lookups happen once here, and onResume depends on these
        // references being set first.
        setTopColor(this);
        setActivecontext(this);

        headerSetup();

        mainBackground = (LinearLayout)findViewById(R.id.mainBackground);
        headerImage = (ImageView)findViewById(R.id.headerImage);
        titleName = (TextView)findViewById(R.id.titleName);
        accountNo = (EditText)findViewById(R.id.accountNo);
        amount = (EditText)findViewById(R.id.amount);
        phoneNumber = (EditText)findViewById(R.id.phoneNumber);
        bilNumber = (EditText)findViewById(R.id.bilNumber);
        nextButton = (Button)findViewById(R.id.nextButton);

        // bilImage and bilColor are inherited resource ids for the chosen biller's image and
        // background colour.
        headerImage.setImageResource(bilImage);
        headerImage.setBackgroundResource(bilColor);

        // Renders "ACCOUNT" in red followed by " DETAILS" in black.
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font>" +
                "<font color=\"#FF0000\">ACCOUNT</font>" +
                "</font><font color=\"#000000\"> DETAILS</font>"));

        // Tapping anywhere on the background dismisses the keyboard.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                getAccNo = accountNo.getText().toString();
                getAmount = amount.getText().toString();
                getPhoneNumber = phoneNumber.getText().toString();
                getBilNumber = bilNumber.getText().toString();

                Intent intent = new Intent(BilSummary.this, BilTermCondition.class);
                // FLAG_ACTIVITY_CLEAR_TOP together with finish() keeps a single instance of each
                // bill screen on the back stack as the user moves between steps.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    // ===========================
    // Resume
    // ===========================
    @Override
    protected void onResume() {
        // Runs on every resume, not just the first, so the fields are reset from the shared bill
        // values each time and any edits typed before the pause are overwritten.
        setActivecontext(this);
        // A switch on a String throws NullPointerException when bilID is null, so it must be set
        // before this screen resumes. Account and amount are always shown. Codes 13, 12, 07, 06
        // and 01 also show phone; 11, 10, 05 and 03 also show bill number; 09, 08, 04 and 02 show
        // neither. Code 110 and any unlisted code show all four.
        switch (bilID) {
            case "13":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.VISIBLE);
                bilNumber.setVisibility(View.GONE);
                break;
            case "12":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.VISIBLE);
                bilNumber.setVisibility(View.GONE);
                break;
            case "11":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.GONE);
                bilNumber.setVisibility(View.VISIBLE);
                break;
            case "10":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.GONE);
                bilNumber.setVisibility(View.VISIBLE);
                break;
            case "09":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.GONE);
                bilNumber.setVisibility(View.GONE);
                break;
            case "08":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.GONE);
                bilNumber.setVisibility(View.GONE);
                break;
            case "07":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.VISIBLE);
                bilNumber.setVisibility(View.GONE);
                break;
            case "06":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.VISIBLE);
                bilNumber.setVisibility(View.GONE);
                break;
            case "05":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.GONE);
                bilNumber.setVisibility(View.VISIBLE);
                break;
            case "04":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.GONE);
                bilNumber.setVisibility(View.GONE);
                break;
            case "03":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.GONE);
                bilNumber.setVisibility(View.VISIBLE);
                break;
            case "02":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.GONE);
                bilNumber.setVisibility(View.GONE);
                break;
            case "01":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.VISIBLE);
                bilNumber.setVisibility(View.GONE);
                break;
            case "110":
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.VISIBLE);
                bilNumber.setVisibility(View.VISIBLE);
                break;
            default:
                accountNo.setVisibility(View.VISIBLE);
                amount.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.VISIBLE);
                bilNumber.setVisibility(View.VISIBLE);
                break;
        }

        // Copies into locals so the placeholder below changes only what is displayed; the shared
        // values stay empty for the request built on the next screen. Each must be non-null, or
        // length() throws.
        String AccBil = bilAccount;
        String AmountBil = bilAmount;
        String PhoneNoBil = bilPhone;
        String BilNoBil = bilNo;

        //empty
        if(AccBil.length() == 0){
            // Example: an empty bilPhone displays as " - ", while bilPhone itself stays "".
            AccBil = " - ";
        }
        if(AmountBil.length() == 0){
            AmountBil = " - ";
        }
        if(PhoneNoBil.length() == 0){
            PhoneNoBil = " - ";
        }
        if(BilNoBil.length() == 0){
            BilNoBil = " - ";
        }

        //set initial value
        accountNo.setText(AccBil);
        amount.setText(AmountBil);
        phoneNumber.setText(PhoneNoBil);
        bilNumber.setText(BilNoBil);

        // The superclass onResume is called only after the fields are configured.
        super.onResume();
    }

    // ===========================
    // Press back
    // ===========================
    @Override
    public void onBackPressed() {
        // Goes back to BilDetails explicitly instead of relying on the back stack, which the
        // CLEAR_TOP and finish() calls elsewhere may have emptied.
        Intent intent = new Intent(BilSummary.this, BilDetails.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // ===========================
    // Header setup
    // ===========================
    private void headerSetup() {
        // Looks up the shared header layout and shows only the left back icon. The right icon and
        // the "Skip" title stay hidden, and their click handlers are empty.
        header = (FrameLayout)findViewById(R.id.header);
        // View.findViewById checks the view itself first, so this returns the same FrameLayout as
        // header.
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Skip");

        iconleft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        iconRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        rightTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void hideSoftKeyboard(){
        // getCurrentFocus() is null when no view has focus; the window token is taken from the
        // focused view, so nothing is done in that case.
        if(getCurrentFocus() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
