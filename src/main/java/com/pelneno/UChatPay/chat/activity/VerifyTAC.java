/*
 * Runs the second verification step: it takes a code that is typed in or filled from an incoming
 * SMS and sends it over the shared WebSocket. The message also carries phoneNumberID and fcmID
 * from the base class. The static success, successContact and failed methods act on the active
 * context to show the result. An SMS receiver is registered on every resume and removed on every
 * pause. The READ_SMS permission is requested at creation if it is missing. Back asks for
 * confirmation before it returns to VerifyPhone.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.broadcastReceiver.IncomingSms;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyTAC extends BaseActivityChat {
    private RelativeLayout mainBackground;
    private EditText tacNumber;
    private TextView resendTAC;
    private Button nextButton;
    private String getTAC;
    private IncomingSms mReceiver;
    final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verifytac);
        setTopColor(this);

        mainBackground = (RelativeLayout) findViewById(R.id.mainBackground);
        tacNumber = (EditText) findViewById(R.id.tacNumber);
        resendTAC = (TextView) findViewById(R.id.resendTAC);
        nextButton = (Button) findViewById(R.id.nextButton);

        // Check for the Read SMS permission.
        if (ContextCompat.checkSelfPermission(this.getBaseContext(), "android.permission.READ_SMS") != PackageManager.PERMISSION_GRANTED) {
            // The request code only tags this permission request; the SMS receiver below is
            // registered whether or not the permission was granted.
            ActivityCompat.requestPermissions(this, new String[] {"android.permission.READ_SMS"}, REQUEST_CODE_ASK_PERMISSIONS);
        }

        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
            }
        });

        resendTAC.setText(Html.fromHtml("<font color=\"#F1F1F1\">Didn’t receive your code? Check your SMS inbox or tap </font><font color=\"#10719B\"> HERE</font><font color=\"#F1F1F1\"> to resend.</font>"));
        resendTAC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.showToast(VerifyTAC.this, "Resend");
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTAC = tacNumber.getText().toString();
                // Only empty input is rejected here; the code's length and content are left to the
                // server.
                if (getTAC.length() == 0) {
                    BaseActivityChat.showToast(VerifyTAC.this, "Please enter verification code.");
                } else {
                    verifyTAC();
                }
            }
        });

    }

    /**
     * super is not called, so the only way to leave with back is the YES button of this dialog.
     */
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.app_name);
        builder.setMessage("Cancel verify your phone number?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(VerifyTAC.this, VerifyPhone.class);
                // With CLEAR_TOP, an existing VerifyPhone in the task is brought forward and the
                // activities above it are cleared; finish then closes this screen either way.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();

    }

    @Override
    public void onResume() {
        BaseActivityChat.setActiveContext(this);
        super.onResume();
        // A fresh receiver is registered on each resume and unregistered on pause.
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // The IncomingSms subclass is defined inline so that onReceive can reach this activity's
        // tacNumber through recivedSms.
        mReceiver = new IncomingSms() {
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();        //---get the SMS message passed in---
                String msg_from;
                if (bundle != null) {
                    //---retrieve the SMS message received---
                    try {
                        // The broadcast carries its raw SMS parts under "pdus". Each part is
                        // parsed on its own, and only bodies containing the welcome phrase are
                        // passed on.
                        Object[] pdus = (Object[]) bundle.get("pdus");
                        for (int i = 0; i < pdus.length; i++) {
                            SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdus[i]);
                            msg_from = msg.getDisplayOriginatingAddress();
                            String msgBody = msg.getDisplayMessageBody();
                            try {
                                if (msgBody.contains("Welcome to FaceChat")) {
                                    recivedSms(msgBody);
                                }
                            } catch (Exception e) {}
                        }
                    }catch(Exception e){
                    }
                }
            }
        };
        // A dynamically registered receiver must be removed before the activity goes away; onPause
        // does that, so registration and removal stay paired on each resume/pause cycle.
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This removes the receiver from the latest onResume; unregistering one that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);
    }

    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void verifyTAC() {
        // The dialog cannot be cancelled by back or an outside tap, and this method does not
        // dismiss it.
        resetProgress = new ProgressDialog(this);
        resetProgress.setTitle("Verifying");
        resetProgress.setMessage("Please wait...");
        resetProgress.show();
        resetProgress.setCancelable(false);
        resetProgress.setCanceledOnTouchOutside(false);

        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("code", getTAC);
                    dataObj.put("PhoneNum", phoneNumberID);
                    // CountryCode is always the constant "MY" here, not the value VerifyPhone
                    // saved to preferences.
                    dataObj.put("CountryCode", "MY");
                    dataObj.put("FcmID", fcmID);
                    dataObj.put("DeviceID", "");
                    JSONObject objs = new JSONObject();
                    objs.put("code", "0");
                    // Type "r21" with code "0" marks this as the code-verification message, and
                    // its data object is sent inside the envelope.
                    objs.put("type", "r21");
                    objs.put("data", dataObj);
                    WebSocket.sendWebsocket(objs.toString());
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * success and successContact differ only in the value they set on contactFlagSocket; both open
     * MainActivityChatNew with CLEAR_TOP and finish the active context.
     */
    public static void success() {
        contactFlagSocket = true;
        Intent intent = new Intent(getActiveContext(), MainActivityChatNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActiveContext().startActivity(intent);
        getActiveContext().finish();
    }

    public static void successContact() {
        contactFlagSocket = false;
        Intent intent = new Intent(getActiveContext(), MainActivityChatNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActiveContext().startActivity(intent);
        getActiveContext().finish();
   }

    public static void failed(String message) {
        // The dialog is built on the active context rather than on an instance, so that context
        // must be a live activity when failed is called.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActiveContext());
        builder.setCancelable(false);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * The field gets whatever getLastCharacter returns for the whole message body; if anything
     * throws, the error is swallowed and the field is left as it was.
     */
    public void recivedSms(String message) {
        try {
            int getMessageLength = message.length();
            String lastLetter =  getLastCharacter(message);
            tacNumber.setText(String.valueOf(lastLetter));
        } catch (Exception e) {
            String error = e.getMessage();
        }
    }
}
