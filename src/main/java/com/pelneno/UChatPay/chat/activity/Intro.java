/*
 * Shows the terms-of-service intro, with a next button that moves on to phone verification. The
 * terms panel mainBackgroundPdf is shown by tapping the terms text and hidden by the header's left
 * icon or by back, so back closes the panel first and only leaves the screen once the panel is
 * hidden.
 */
package com.pelneno.UChatPay.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;

public class Intro extends BaseActivityChat {

    private RelativeLayout mainBackgroundPdf;
    private TextView centerTitle,termService;
    private ImageView iconleft,iconRight;
    private FrameLayout headerHeader;
    private Button nextButton;
    private View header;
    Integer pageNumber=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);

        setTopColor(this);
        headerSetup();

        termService = findViewById(R.id.termService);
        nextButton = findViewById(R.id.nextButton);
        mainBackgroundPdf = findViewById(R.id.mainBackgroundPdf);

        termService.setOnClickListener(v -> {
            mainBackgroundPdf.setVisibility(View.VISIBLE);
        });

        nextButton.setOnClickListener(v -> {
            // finish takes the intro off the stack, so back from VerifyPhone does not return here.
            Intent inn = new Intent(Intro.this, VerifyPhone.class);
            inn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(inn);
            finish();
        });
    }

    private void headerSetup()
    {
        header = findViewById(R.id.header);
        headerHeader = header.findViewById(R.id.header);
        centerTitle = header.findViewById(R.id.centerTitle);
        iconleft = header.findViewById(R.id.leftIcon);
        iconRight = header.findViewById(R.id.rightIcon);

        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);

        centerTitle.setText("Terms of Service");

        // The listener reads mainBackgroundPdf at tap time, so it works even though headerSetup
        // runs before onCreate assigns that field.
        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainBackgroundPdf.setVisibility(View.GONE);
            }
        });
    }

    public void onResume()
    {
        // The active context is set before super.onResume, so it points at this screen again each
        // time the screen comes back to the front.
        setActiveContext(this);
        super.onResume();

    }

    public void onBackPressed()
    {
        if(mainBackgroundPdf.getVisibility()==View.VISIBLE)
        {
            mainBackgroundPdf.setVisibility(View.GONE);
        }
        else {
            super.onBackPressed();
        }
    }
}
