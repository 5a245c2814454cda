/*
 * Runs the screen where the user enters a six-digit TAC to confirm a phone-number change. Text
 * typed into fullTacNumber is spread, one character per box, across the six single-digit fields
 * etTac1 to etTac6 by a TextWatcher. The confirm button joins those six boxes back into
 * finalTacCode and either shows a toast or opens the success dialog. init must run before
 * setupForTacCode, btnOnClick and newHeaderSetup, because each of them uses the views it looks up.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.utility.PrefManager;

/**
 * Most views are public fields that init and newHeaderSetup fill. finalTacCode holds the last
 * joined TAC and starts empty.
 */
public class SettingChangeNumberVerifyTacActivity extends BaseActivityChat {

    public EditText txt_search;
    public RelativeLayout iconRight, iconLeft;
    public ImageView iv_search, iv_contact, iv_center;
    public TextView txt_upaychat;
    public RelativeLayout rl_search_tab;
    public EditText fullTacNumber;
    public View header;
    public TextView tvWrongNo, tvResendTac;

    public Button btn_confrim;
    public EditText etTac1, etTac2, etTac3, etTac4, etTac5, etTac6;
    /**
     * Rebuilt from the six boxes on every confirm tap, so it only reflects the boxes at the moment
     * of the last join.
     */
    public String finalTacCode = "";

    private RelativeLayout rel_headermain;
    private PrefManager prefManager;
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setActiveContext(SettingChangeNumberVerifyTacActivity.this);
        setContentView(R.layout.activity_verify_tac_change_number);

        // Order matters: setupForTacCode and btnOnClick dereference views that init assigns, and
        // would throw NullPointerException if run first.
        init();
        setupForTacCode();

        // This start-up join reads whatever the boxes hold right after layout inflation. The
        // confirm handler recomputes the string before checking it.
        finalTacCode = etTac1.getText().toString() + etTac2.getText().toString() + etTac3.getText().toString() + etTac4.getText().toString() +etTac5.getText()+etTac6.getText().toString();

        btnOnClick();

        //Set the New Header
        newHeaderSetup();
    }

    public void init(){
        rel_headermain = findViewById(R.id.rel_headermain);

        prefManager = new PrefManager(SettingChangeNumberVerifyTacActivity.this);
        etTac1 = findViewById(R.id.etTac1);
        etTac2 = findViewById(R.id.etTac2);
        etTac3 = findViewById(R.id.etTac3);
        etTac4 = findViewById(R.id.etTac4);
        etTac5 = findViewById(R.id.etTac5);
        etTac6 = findViewById(R.id.etTac6);

        fullTacNumber = findViewById(R.id.fullTacNumber);
        tvWrongNo = findViewById(R.id.tvWrongNo);
        tvResendTac = findViewById(R.id.tvResendTac);
        btn_confrim = findViewById(R.id.btn_confrim);
    }

    /**
     * Adds the confirm-button listener. It checks only the length of the joined digits and never
     * compares them with any expected code.
     */
    public  void btnOnClick(){

        btn_confrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read the digits as they are now, not as they were at start-up
                finalTacCode = etTac1.getText().toString() + etTac2.getText().toString() + etTac3.getText().toString() + etTac4.getText().toString() + etTac5.getText().toString() + etTac6.getText().toString();

                // Only a joined length of exactly six opens the success dialog. A length of zero
                // gets the empty message and every other length gets the too-short message. For
                // example, boxes holding 1, 2, 3 and three empties join to "123", length 3, which
                // gives "TAC is too short."
                if (finalTacCode.length() != 6){

                    if (finalTacCode.length() == 0){
                        Toast.makeText(getActiveContext(), "TAC cannot be empty.", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(getActiveContext(), "TAC is too short.", Toast.LENGTH_SHORT).show();
                    }

                }
                else {
                    displaySuccessMessage();
                }
            }
        });
    }

    /**
     * Mirrors fullTacNumber into the six boxes on every change, so the boxes are display copies of
     * that one field.
     */
    public void setupForTacCode() {
        fullTacNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field skips the split and clears all six boxes in the else branch
                // below.
                if (!fullTacNumber.getText().toString().equals("")) {
                    String tacCode = fullTacNumber.getText().toString();
                    // The lookahead (?!^) matches between every pair of characters but not at the
                    // very start, so the split gives one-character pieces with no leading empty
                    // string. For example, "4821" gives ["4","8","2","1"].
                    String[] separatedTacCode = tacCode.split("(?!^)");
                    // Each block fills one box when the matching piece exists and clears it
                    // otherwise. With "4821", boxes 1 to 4 get 4, 8, 2 and 1, and boxes 5 and 6
                    // are cleared. Characters after the sixth are not copied, so "1234567" shows
                    // 123456.
                    if (separatedTacCode.length >= 1) {
                        if (separatedTacCode[0].length() == 1) {
                            etTac1.setText(separatedTacCode[0]);
                        } else {
                            etTac1.setText("");
                        }
                    } else {
                        etTac1.setText("");
                    }

                    if (separatedTacCode.length >= 2) {
                        if (separatedTacCode[1].length() == 1) {
                            etTac2.setText(separatedTacCode[1]);
                        } else {
                            etTac2.setText("");
                        }
                    } else {
                        etTac2.setText("");
                    }

                    if (separatedTacCode.length >= 3) {
                        if (separatedTacCode[2].length() == 1) {
                            etTac3.setText(separatedTacCode[2]);
                        } else {
                            etTac3.setText("");
                        }
                    } else {
                        etTac3.setText("");
                    }

                    if (separatedTacCode.length >= 4) {
                        if (separatedTacCode[3].length() == 1) {
                            etTac4.setText(separatedTacCode[3]);
                        } else {
                            etTac4.setText("");
                        }
                    } else {
                        etTac4.setText("");
                    }

                    if (separatedTacCode.length >= 5) {
                        if (separatedTacCode[4].length() == 1) {
                            etTac5.setText(separatedTacCode[4]);
                        } else {
                            etTac5.setText("");
                        }
                    } else {
                        etTac5.setText("");
                    }

                    if (separatedTacCode.length >= 6) {
                        if (separatedTacCode[5].length() == 1) {
                            etTac6.setText(separatedTacCode[5]);
                        } else {
                            etTac6.setText("");
                        }
                    } else {
                        etTac6.setText("");
                    }
                } else {
                    etTac1.setText("");
                    etTac2.setText("");
                    etTac3.setText("");
                    etTac4.setText("");
                    etTac5.setText("");
                    etTac6.setText("");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds a new ProgressDialog on each call and keeps it in progressDialog, so a caller can
     * dismiss it later through that field.
     */
    public void displayLoading(){
        progressDialog = new ProgressDialog(SettingChangeNumberVerifyTacActivity.this);
        progressDialog.setMessage("Verifying");
        progressDialog.show();
        // Turning off cancel and outside-touch dismissal means the back key and taps outside the
        // dialog cannot close it. Only an explicit dismiss call can.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Inflates a custom success layout into an AlertDialog. The layout's own button closes the
     * dialog.
     */
    public void displaySuccessMessage(){
        // ALERT
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SettingChangeNumberVerifyTacActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because the view has no container until the dialog takes it
        // through setView.
        View dialogView = inflater.inflate(R.layout.custom_dialog_success_change_number, null);
        dialogBuilder.setView(dialogView);

        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
        Button btnConfirm = (Button) dialogView.findViewById(R.id.btnConfirm);

        tvMessage.setText("Your phone number has been succussfully changed from +60 12345678 to +60 23456789");

        // Kept final so the anonymous click listener below can capture it and dismiss this same
        // dialog instance.
        final AlertDialog displayDialog = dialogBuilder.create();
        displayDialog.show();

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayDialog.dismiss();
            }
        });
    }

    /**
     * Sets up the shared header for this screen: it shows the title, hides the right icon, and
     * makes the left icon go back. It needs rel_headermain from init.
     */
    public void newHeaderSetup() {
        header = findViewById(R.id.header);

        //Global Header
        iconRight = header.findViewById(R.id.iv1);
        iv_contact = header.findViewById(R.id.iv_contact);

        iconLeft = header.findViewById(R.id.iv2);
        iv_search = header.findViewById(R.id.iv_search);

        txt_upaychat = header.findViewById(R.id.txt_upaychat);
        txt_upaychat.setVisibility(View.VISIBLE);
        txt_upaychat.setText("Change Number");

        rl_search_tab = header.findViewById(R.id.rl_search_tab);
        txt_search = header.findViewById(R.id.txt_search);
        iv_center = header.findViewById(R.id.iv_center);

        /**Change Header background Height*/
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rel_headermain.getLayoutParams();
        lp.height = 250;
        rel_headermain.setLayoutParams(lp);

        iv_search.setBackgroundResource(R.drawable.back_icon_chat);
        iconRight.setVisibility(View.GONE);
        // A tap on the left icon first goes through BaseActivityChat.singleClickOnly and then runs
        // the normal back navigation.
        iconLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);
                onBackPressed();
            }
        });
    }

}
