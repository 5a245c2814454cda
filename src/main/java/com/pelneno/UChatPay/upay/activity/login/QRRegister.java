/*
 * Registers this device for QR use. Next is refused until the terms box is ticked, then
 * qrRegisterAsyntask posts the device's ANDROID_ID (qrmi) and an sk value to /api/qrcode/raqr with
 * a bearer token. The raw reply goes into getResult on the background thread and is parsed in
 * onPostExecute. An empty reply shows a retry-later dialog, JSON without an error shows a success
 * dialog whose button goes back, and any other reply becomes a failure alert listing the server's
 * messages.
 */
package com.pelneno.UChatPay.upay.activity.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class QRRegister extends BaseActivity {
    private LinearLayout mainBackground;
    private TextView titleName;
    private View header;
    private ImageView centerTitle;
    private ImageView iconleft;
    private ImageView iconRight;
    private TextView rightTitle;
    private FrameLayout headerHeader;
    private CheckBox checkTerm;
    private TextView clickTerm;
    private Button nextButton;
    private ProgressDialog qrRegisterProgress;
    /**
     * Written by doInBackground and read by onPostExecute; null or empty means no reply was
     * obtained.
     */
    private String getResult;
    private String deviceID;
    /**
     * Request code compared in onRequestPermissionsResult; results for other codes are passed to
     * super and otherwise ignored.
     */
    private static final int REQUEST_PERMISSION = 20;

    /**
     * Mirrors the checkbox and starts false, so Next shows the terms toast until the box has been
     * ticked.
     */
    boolean termBoolean = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrregister);
        setTopColor(this);
        setActivecontext(this);
        qrCodeAccount = "";
        // This per-device ANDROID_ID is what the request sends as qrmi.
        deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        headerSetup();
        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);
        checkTerm = (CheckBox) findViewById(R.id.checkTerm);
        clickTerm = (TextView) findViewById(R.id.clickTerm);
        nextButton = (Button) findViewById(R.id.nextButton);


        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">QR DEVICE</font></font><font color=\"#000000\"> REGISTER</font>"));

        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });

        clickTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms page is the main URL with "/tnc" appended, opened with ACTION_VIEW in
                // whatever app handles the link.
                String str = getMainURL() + "/tnc";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(str));
                startActivity(intent);
            }
        });

        checkTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the new state when the click listener runs, so the
                // flag follows each toggle.
                if (checkTerm.isChecked()) {
                    termBoolean = true;
                } else {
                    termBoolean = false;
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (termBoolean == false) {
                    showToast(QRRegister.this, "Please read and accept the terms and conditions to proceed.");
                } else {
                    new qrRegisterAsyntask().execute();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        setActivecontext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void headerSetup() {
        header = (FrameLayout) findViewById(R.id.header);
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        // The right-hand title is hidden, so Back is the only visible header action even though
        // its text is set.
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Recent");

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
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // An empty result array or a first result that is not granted counts as denied; the
            // toast is shown and the screen is closed.
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                showToast(QRRegister.this, "Permissions Denied.");
                finish();
            }
        }
    }

    protected void success(String s) {
        try {
            // Any exception while building or showing the dialog falls back to failedAlert with a
            // generic message.
            new AlertDialog.Builder(QRRegister.this)
                    .setCancelable(false)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Success")
                    .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Going back from the success dialog closes this registration screen.
                            onBackPressed();
                        }
                    })
                    .show();
        } catch (Exception e) {
            failedAlert(getActivecontext(), "Something wrong, please report to UPay support team.", "");
        }
    }

    protected void nointernetConnection() {
        new AlertDialog.Builder(QRRegister.this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .show();
    }

    private class qrRegisterAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // A new progress dialog is made for each run; it cannot be cancelled by back or an
            // outside touch, so it blocks the screen until onPostExecute dismisses it.
            qrRegisterProgress = new ProgressDialog(QRRegister.this);
            qrRegisterProgress.setTitle("QR Register");
            qrRegisterProgress.setMessage("Please wait..");
            qrRegisterProgress.show();
            qrRegisterProgress.setCancelable(false);
            qrRegisterProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // This branch dismisses the progress itself because the dismiss further down sits only
            // in the else branch.
            if (getResult == null || getResult.length() == 0) {
                qrRegisterProgress.dismiss();
                nointernetConnection();
            } else {
                String errorStatus;
                try {
                    JSONObject json;

                    json = new JSONObject(getResult);
                    // An empty or missing "error" means success. A response that is not JSON throws
                    // here, and the outer catch reports it as a failure.
                    errorStatus = json.optString("error");

                    if (errorStatus.length() == 0) {
                        success(getResult);
                    } else {
                        String errorMessage = "";

                        String getMessageStatus = "";
                        try {
                            // The "error" value is itself parsed as a JSON object holding
                            // "message"; if it is plain text or lacks that key, getMessageStatus
                            // becomes empty.
                            getMessageStatus = new JSONObject(errorStatus).getString("message");
                        } catch (Exception e) {
                            getMessageStatus = "";
                        }
                        try {
                            // "message" is read as an object mapping fields to arrays of strings,
                            // all joined with blank lines; e.g. {"qrmi":["a","b"],"sk":["c"]}
                            // yields "a\n\nb\n\nc" in the iterator's key order.
                            JSONObject objects = new JSONObject(getMessageStatus);
                            Iterator<String> keys = objects.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                String value = objects.getString(key);
                                JSONArray jsonArray = new JSONArray(value);
                                for (int i = 0, count = jsonArray.length(); i < count; i++) {
                                    String messages = jsonArray.getString(i);
                                    if (errorMessage.length() == 0) {
                                        errorMessage += messages;
                                    } else {
                                        errorMessage += "\n\n" + messages;
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // If "message" is not that shape, the whole text stands as the error
                            // message and any partly built text is dropped.
                            errorMessage = getMessageStatus;
                        }
                        failedAlert(getActivecontext(), errorMessage, getResult);
                    }
                } catch (Exception e) {
                    failedAlert(getActivecontext(), "Something wrong, please report to UPay support team.", getResult);
                }
                // Dismissed after either success or failure, once the dialog for that outcome has
                // been shown.
                qrRegisterProgress.dismiss();
            }
            super.onPostExecute(result);

        }

        @Override
        protected String doInBackground(String... args0) {
            // Runs on the background thread; the bearer token comes from PrefManager and the sk
            // value from getSK("qrcode").
            RestClient client = new RestClient(getMainURL() + "/api/qrcode/raqr");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("qrcode"));
            client.AddParam("qrmi", deviceID);
            try {
                // A failed request is only logged, so the response is still read below and may be
                // null or empty, which onPostExecute treats as no connection.
                client.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // AsyncTask finishes doInBackground before onPostExecute runs on the UI thread, so the
            // value set here is the one parsed there.
            getResult = client.getResponse();
            return null;
        }
    }
}
