/*
 * Reads the transfer values already held in BaseActivity fields, runs one AsyncTask class in two
 * modes for the TAC request and the transfer itself, and turns each reply into either an error
 * dialog or the next step. errorMessage reduces a reply's "error" to one text, and an empty text
 * means success. showMessage and transferDone decide where the user goes after a dialog.
 */
package com.pelneno.UChatPay.upay.activity.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Second step of a wallet transfer after TransferDetails: shows the transfer* values, requests a
 * TAC by SMS (/api/reqtac/tact) and, once one is entered and confirmed, sends the transfer to
 * /api/transfer/newl2 (open account) or /api/transfer/favl2 (favourite). Either outcome of the
 * transfer goes on to TransferDone with checkTransfer "SUCCESS" or "FAILED".
 */
public class TransferTAC extends BaseActivity {

    /**
     * Read on the main thread when Next is pressed and sent by the background task.
     */
    private EditText tacNumber;
    private String getTAC;
    /**
     * Shared by both task modes; each run creates a new dialog and dismisses it when the reply
     * arrives.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfertac);
        setTopColor(this);
        setActivecontext(this);

        TextView titleName = findViewById(R.id.titleName);
        EditText amount = findViewById(R.id.amount);
        EditText recipientName = findViewById(R.id.recipientName);
        EditText accountNo = findViewById(R.id.accountNo);
        EditText referenceDetails = findViewById(R.id.referenceDetails);
        EditText mphoneNumber = findViewById(R.id.mphoneNumber);
        tacNumber = findViewById(R.id.tacNumber);
        TextView requestTac = findViewById(R.id.requestTac);
        Button nextButton = findViewById(R.id.nextButton);
        Button cancelButton = findViewById(R.id.cancelButton);

        titleName.setText(Html.fromHtml("<font color=\"#FF0000\">TRANSFER</font><font color=\"#000000\"> FUND</font>"));
        amount.setText(transferAmount);
        recipientName.setText(transferToName);
        accountNo.setText(transferTo);
        referenceDetails.setText(transferRef);
        // Only the first five digits of the phone number the TAC goes to are shown.
        String phone = phoneNumberTAC == null ? "" : phoneNumberTAC;
        // For "0123456789" this shows "01234XXXXXX"; a number shorter than five digits is shown
        // whole before the mask, and a missing one shows only "XXXXXX".
        mphoneNumber.setText(phone.substring(0, Math.min(5, phone.length())) + "XXXXXX");

        requestTac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new transferTACAsyntask(false).execute();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTAC = tacNumber.getText().toString();
                // An empty TAC stops here without any request.
                if (getTAC.length() == 0) {
                    showToast(TransferTAC.this, "The TAC is empty.");
                } else {
                    new AlertDialog.Builder(TransferTAC.this)
                            .setCancelable(false)
                            .setTitle("UPay Payment")
                            .setMessage("Are you sure?")
                            .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Runs only after the user confirms in the dialog.
                                    new transferTACAsyntask(true).execute();
                                }
                            })
                            .setNegativeButton("Back", null)
                            .show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        setActivecontext(this);
        super.onResume();
    }

    private void transferDone(String status) {
        checkTransfer = status;
        Intent intent = new Intent(TransferTAC.this, TransferDone.class);
        // CLEAR_TOP removes any activities above an existing TransferDone in the task before it is
        // shown.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void showMessage(String message, final boolean transfer) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A failed transfer still ends on TransferDone; a TAC message stays here.
                        if (transfer) {
                            transferDone("FAILED");
                        }
                    }
                })
                .show();
    }

    /**
     * The "error" of a reply as one text: its "message", or the strings of a "message" object of
     * arrays joined with blank lines; "" when there is no error.
     */
    private static String errorMessage(JSONObject reply) {
        // Examples: no "error" gives ""; an "error" holding a message object {"tac":["Invalid
        // TAC"],"amount":["Too low"]} gives "Invalid TAC", a blank line, then "Too low"; a plain
        // message text gives that text; an "error" that is not JSON gives it unchanged.
        String error = reply.optString("error", "");
        if (error.length() == 0) {
            return "";
        }
        try {
            String message = new JSONObject(error).getString("message");
            try {
                JSONObject fields = new JSONObject(message);
                StringBuilder joined = new StringBuilder();
                Iterator<String> keys = fields.keys();
                while (keys.hasNext()) {
                    JSONArray texts = fields.getJSONArray(keys.next());
                    for (int i = 0; i < texts.length(); i++) {
                        // The separator goes only between texts, never before the first one.
                        joined.append(joined.length() == 0 ? "" : "\n\n").append(texts.getString(i));
                    }
                }
                return joined.toString();
            } catch (Exception e) {
                // A message that is not an object of arrays, or that has a field which is not an
                // array, is returned whole.
                return message;
            }
        } catch (Exception e) {
            // An error without a "message" key, or one that is not JSON, is returned as it stands.
            return error;
        }
    }

    /**
     * transfer false: requests the TAC; true: sends the transfer with the entered TAC.
     */
    private class transferTACAsyntask extends AsyncTask<String, String, String> {

        private final boolean transfer;

        transferTACAsyntask(boolean transfer) {
            this.transfer = transfer;
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(TransferTAC.this);
            progress.setTitle(transfer ? "Transfer Fund" : "TAC Request");
            progress.setMessage("Please wait..");
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            RestClient client;
            if (transfer) {
                // openTransfer picks the open-account endpoint over the favourite one.
                client = new RestClient(getMainURL() + (openTransfer ? "/api/transfer/newl2" : "/api/transfer/favl2"));
            } else {
                client = new RestClient(getMainURL() + "/api/reqtac/tact");
            }
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            if (transfer) {
                // Each mode signs its request with its own getSK name.
                client.AddParam("sk", getSK("transfer"));
                client.AddParam("tac", getTAC);
                client.AddParam("ta", transferAmount);
                client.AddParam("uaan", transferTo);
                client.AddParam("trf", transferRef);
                client.AddParam("trm", "");
                // The date is today's in the device's default time zone, in the form 2024-01-31.
                client.AddParam("sed", new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
                client.AddParam("serm", "");
            } else {
                client.AddParam("sk", getSK("reqtac"));
                client.AddParam("tacac", transferTo);
                client.AddParam("taca", transferAmount);
            }
            try {
                // A failed request is only logged; whatever getResponse then gives is judged in
                // onPostExecute.
                client.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return client.getResponse();
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            // A missing or empty reply gets the generic message, and for a transfer it still ends
            // on TransferDone as FAILED.
            if (result == null || result.length() == 0) {
                showMessage(getResources().getString(R.string.something_wrong_try_again_later), transfer);
                return;
            }
            String error;
            try {
                error = errorMessage(new JSONObject(result));
            } catch (Exception e) {
                // A reply that is not JSON counts as a connection problem.
                error = getResources().getString(R.string.connection_problem_try_again_later);
            }
            if (error.length() > 0) {
                showMessage(error, transfer);
            } else if (transfer) {
                // The raw reply is kept in the shared field before moving on.
                transferDoneJSON = result;
                transferDone("SUCCESS");
            } else {
                // A TAC request never leaves this screen, whether it succeeds or fails.
                showMessage("We have sent a TAC to the mobile number.", false);
            }
        }
    }
}
