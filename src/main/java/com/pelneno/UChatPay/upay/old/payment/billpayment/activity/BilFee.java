/*
 * Shows the fee step of a bill payment: it turns the shared bill amount into a two-decimal total,
 * states a zero convenience fee, and then moves on. bilImage, bilColor, bilAmount, bilTotalFee and
 * bilID are not declared here, so they come from BaseActivity and are shared with the other
 * screens; BilOrderID opens this screen once a pay method is chosen. Next goes to BilPaymentUAT
 * when bilID is "110" and to BilTransfer otherwise, while back and the header's left icon return
 * to BilOrderID. Each move starts the target with FLAG_ACTIVITY_CLEAR_TOP and finishes this
 * screen.
 */
package com.pelneno.UChatPay.upay.old.payment.billpayment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

public class BilFee extends BaseActivity {
    private View header;
    private ImageView iconleft;
    private ImageView iconRight;
    private FrameLayout headerHeader;
    private ImageView centerTitle;
    private TextView rightTitle;
    private LinearLayout mainBackground;
    private ImageView headerImage;
    private TextView titleName;
    private TextView convenienceFee;
    private TextView totalAmount;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bilfee);

        setTopColor(this);
        setActivecontext(this);
        headerSetup();

        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        headerImage = (ImageView) findViewById(R.id.headerImage);
        titleName = (TextView) findViewById(R.id.titleName);
        convenienceFee = (TextView) findViewById(R.id.convenienceFee);
        totalAmount = (TextView) findViewById(R.id.totalAmount);
        nextButton = (Button) findViewById(R.id.nextButton);

        // Both resources come from the shared state, so the header matches the biller chosen on an
        // earlier screen.
        headerImage.setImageResource(bilImage);
        headerImage.setBackgroundResource(bilColor);
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">CONVENIENCE</font></font><font color=\"#000000\"> FEE</font>"));

        // No convenience fee is added, so the total is the bill amount
        try {
            // Locale.US keeps a dot as the decimal separator whatever the device locale, so
            // bilAmount "12.5" gives "12.50"; the result is written to the shared bilTotalFee
            // field, not only shown here.
            bilTotalFee = String.format(Locale.US, "%.2f", Double.parseDouble(bilAmount.toString()) + Double.parseDouble("0"));
        } catch (NumberFormatException e) {
            // If bilAmount is empty or not a number, go back to the order screen before any text
            // is set.
            onBackPressed();
            // Returning stops the text and the listeners below from being set up on a screen that
            // is already finishing.
            return;
        }
        convenienceFee.setText("You will be charged RM0.00 convenience fee to use our service.");
        // bilTotalFee is the amount with two decimals, e.g. bilAmount "50" gives "50.00" and then
        // "RM50.00".
        totalAmount.setText("Your total will be RM" + bilTotalFee + " with GST being zero-rated(0%) starting from 1st June 2018.");

        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideSoftKeyboard();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only bilID "110", in any letter case and with no padding, takes the
                // BilPaymentUAT branch; every other ID goes to BilTransfer.
                if (bilID.equalsIgnoreCase("110")) {
                    Intent proceed = new Intent(BilFee.this, BilPaymentUAT.class);
                    proceed.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(proceed);
                    finish();
                } else {
                    Intent proceed = new Intent(BilFee.this, BilTransfer.class);
                    proceed.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(proceed);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // The active context is set again on each resume, so it names this activity whenever the
        // screen comes back into view, and this happens before super.onResume.
        setActivecontext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back is an explicit move: BilOrderID finished itself when it opened this screen, so a
        // fresh one is started, and its onResume refills the fields from the shared values.
        Intent back = new Intent(BilFee.this, BilOrderID.class);
        back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(back);
        finish();
    }

    private void headerSetup() {
        headerHeader = (FrameLayout) findViewById(R.id.header);
        // Because findViewById on a view checks the view itself first, header resolves to the same
        // FrameLayout as headerHeader, and the icons are then searched within it.
        header = headerHeader.findViewById(R.id.header);

        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);

        // Only the left icon stays visible; it acts as the back control.
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);

        rightTitle.setText("Skip");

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
        // With no focused view there is no window token to pass, so tapping mainBackground while
        // no field has focus does nothing.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
