/*
 * Collects a phone number with a country picker and checks it with libphonenumber before it sends
 * a request over the shared WebSocket. On Next it shows a progress dialog and rejects empty input.
 * It then stores the selected country code (with plus) and the two-letter country code in the
 * "FACECHAT" preferences, and joins the code with the typed digits. Only a number that parses as
 * valid leads to verifyPhoneNumber. The static success works through the base class's active
 * context: it opens VerifyTAC, finishes the current screen and starts contact loading on a
 * background thread.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.pelneno.UChatPay.R;
import com.rilixtech.CountryCodePicker;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPhone extends BaseActivityChat {
    private RelativeLayout mainBackground;
    private EditText phoneNumber;
    private AppCompatEditText countryCode;
    private TextView upaySignin;
    private Button nextButton;
    private String getPhoneNumber;
    final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    CountryCodePicker ccp;
    PhoneNumberUtil phoneUtil;
    private String confirmPhoneNumaber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verifyphone);
        setTopColor(this);
        phoneUtil = PhoneNumberUtil.getInstance();

        mainBackground = (RelativeLayout) findViewById(R.id.mainBackground);
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        countryCode = (AppCompatEditText) findViewById(R.id.countryCode);
        upaySignin = (TextView) findViewById(R.id.upaySignin);
        nextButton = (Button) findViewById(R.id.nextButton);
        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        // This links the picker to the countryCode view so the view shows the picked country's
        // code.
        ccp.registerPhoneNumberTextView(countryCode);

        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
            }
        });

        upaySignin.setText(Html.fromHtml("<font color=\"#F1F1F1\">Have UPAY account? Sign in</font><font color=\"#FF0000\"> HERE</font>"));
        upaySignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.showToast(VerifyPhone.this, "UPay Signin");
            }
        });

        countryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetProgress is a field inherited from the base class. Each branch below
                // dismisses it before showing a toast or sending the request.
                resetProgress = new ProgressDialog(VerifyPhone.this);
                resetProgress.setTitle("Loading");
                resetProgress.setMessage("Please wait..");
                resetProgress.show();
                resetProgress.setCancelable(false);
                resetProgress.setCanceledOnTouchOutside(false);

                getPhoneNumber = phoneNumber.getText().toString();
                if (getPhoneNumber.length() == 0) {
                    resetProgress.dismiss();
                    BaseActivityChat.showToast(VerifyPhone.this, "Please enter phone number.");
                } else {
                    try {
                        // The country selection is saved before the number is validated, so an
                        // invalid number still overwrites the stored values.
                        SharedPreferences pref = getSharedPreferences("FACECHAT", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("countryCodePlusLocal", ccp.getSelectedCountryCodeWithPlus().toString());
                        editor.putString("countryCodeLocal", ccp.getSelectedCountryNameCode().toString());
                        editor.apply();

                        // The plus-prefixed code is put in front of the typed digits; for example,
                        // +44 and 7700900123 give +447700900123. That string is parsed with the
                        // picker's region code.
                        confirmPhoneNumaber = ccp.getSelectedCountryCodeWithPlus().toString() + getPhoneNumber;
                        Phonenumber.PhoneNumber parsedNumber = phoneUtil.parse(confirmPhoneNumaber, ccp.getSelectedCountryNameCode());
                        if (phoneUtil.isValidNumber(parsedNumber)) {
                            resetProgress.dismiss();
                            verifyPhoneNumber();
                        } else {
                            resetProgress.dismiss();
                            Toast.makeText(VerifyPhone.this, "Please check your mobile number.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        resetProgress.dismiss();
                        Toast.makeText(VerifyPhone.this, "Please check your mobile number.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        BaseActivityChat.setActiveContext(this);
        super.onResume();
    }

    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void verifyPhoneNumber() {
        // The click handler already runs on the UI thread, so runOnUiThread runs this Runnable at
        // once rather than queueing it.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("id", "demo_user");
                    dataObj.put("pw", "YOUR_PASSWORD");
                    dataObj.put("DeviceID", "");

                    // The message is an envelope with code "0", type "l1" and the login data
                    // object; it is serialised to a string for sendWebsocket.
                    JSONObject objs = new JSONObject();
                    objs.put("code", "0");
                    objs.put("type", "l1");
                    objs.put("data", dataObj);

                    WebSocket.sendWebsocket(objs.toString());
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Static, so the code that calls it needs no instance; it acts on whatever activity
     * getActiveContext returns, which onResume sets to this screen.
     */
    public static void success() {
        Intent intent = new Intent(getActiveContext(), VerifyTAC.class);
        // With CLEAR_TOP, if a VerifyTAC is already in the task, the activities above it are
        // cleared instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActiveContext().startActivity(intent);
        getActiveContext().finish();
        // Contact loading starts after the new screen is requested and runs off the UI thread.
        new getContactAsyntask().execute();
    }

    /**
     * contactAdd runs in the background, and contactFlagLocal is set only when it returns without
     * throwing; errors are swallowed and nothing is posted back to the UI.
     */
    public static class getContactAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                contactAdd();
                contactFlagLocal = true;
            } catch (Exception e) {
                String error = e.getMessage();
            }
            return null;
        }
    }
}
