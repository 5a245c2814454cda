/*
 * Shows the signed-in account's details and limits, opens the QR scan or generate screens, and
 * lets the user change a per-day or per-transaction limit after a TAC check. Creating the view
 * fills the account fields from BaseActivity.accountDetailsJSON and starts the get_limit request,
 * whose reply fills both limit fields and mAccountId. Tapping a limit label stores which limit in
 * flagLiMitValue and fetches options from change_limit into a full-screen dialog. In that dialog
 * the user requests a TAC, picks an option into mLimitId and saves through save_limit. The four
 * AsyncTask classes share getAccessResult and qrAccessProgress, each replacing them in turn.
 */
package com.pelneno.UChatPay.upay.old.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.login.QRGenerate;
import com.pelneno.UChatPay.upay.activity.login.QRRegister;
import com.pelneno.UChatPay.upay.activity.login.QRScan;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountFragment extends Fragment implements View.OnClickListener{

    /**
     * getAccessResult holds the raw reply of whichever request ran last; each task writes it in
     * doInBackground and reads it back in onPostExecute rather than passing it as the task result.
     */
    private String deviceID, getAccessResult;
    /**
     * Static so refreshView can fill these views without an instance; they point at the views of
     * the most recently created view hierarchy.
     */
    public static EditText accountType, accountName, accountNumber, accountStatus, edtTransactionLimit, edtPerDayLimit, createdDate;
    private TextView titleName, txtPerDayLimit, txtPerTransactionLimit;
    /**
     * Each task's onPreExecute replaces this with a new dialog, so an onPostExecute dismisses
     * whichever progress dialog was created last.
     */
    private ProgressDialog qrAccessProgress;
    private FloatingActionButton scanCode;
    /**
     * Sent as limit_identifier to change_limit and save_limit; onClick overwrites it with
     * BaseActivity.PER_DAY_LIMIT or PER_TRANS_LIMIT before each fetch.
     */
    public String flagLiMitValue = "per_day_limit";
    /**
     * Id of the chosen limit option, set by the spinner in the change-limit dialog; stays empty
     * until an option is selected.
     */
    public String mLimitId = "";
    /**
     * Filled from the get_limit reply in successAccess1; stays empty if that request fails, and is
     * then sent empty to save_limit.
     */
    public String mAccountId = "";
    /**
     * TAC input inside the change-limit dialog, bound again each time successAccess2 builds the
     * dialog.
     */
    EditText edtTacNumber;
    /**
     * The change-limit dialog, kept in a field so successAccess4 and the Cancel button can dismiss
     * it.
     */
    Dialog dialog;

    //QR Scanner
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The views are looked up before refreshView runs, because refreshView writes to the
        // fields only when accountType is already set.
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.accountfragment, container, false);

        titleName = (TextView) rootView.findViewById(R.id.titleName);
        txtPerDayLimit = (TextView) rootView.findViewById(R.id.txt_per_day_limit);
        txtPerTransactionLimit = (TextView) rootView.findViewById(R.id.txt_per_transaction_limit);

        accountType = (EditText) rootView.findViewById(R.id.accountType);
        accountName = (EditText) rootView.findViewById(R.id.accountName);
        accountNumber = (EditText) rootView.findViewById(R.id.accountNumber);
        accountStatus = (EditText) rootView.findViewById(R.id.accountStatus);
        createdDate = (EditText) rootView.findViewById(R.id.createdDate);
        edtPerDayLimit = (EditText) rootView.findViewById(R.id.edt_per_Day_limit);
        edtTransactionLimit = (EditText) rootView.findViewById(R.id.edt_transaction_limit);


        scanCode = (FloatingActionButton) rootView.findViewById(R.id.scanCode);

        refreshView();

        // The title shows ACCOUNT and DETAILS in two font colours through inline HTML.
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">" + "ACCOUNT" + "</font></font><font color=\"#000000\">" + " DETAILS" + "</font>"));

        txtPerDayLimit.setOnClickListener(this);
        txtPerTransactionLimit.setOnClickListener(this);

        scanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Business logins get a choice between scanning and generating a code; any other
                // login type goes straight to the scanner.
                if (BaseActivity.checkLoginType.equalsIgnoreCase("Business")) {
                    final String[] listItems = new String[]{"SCAN QR CODE", "GENERATE CODE"};

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(true);
                    builder.setItems(listItems, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Item 0 is SCAN QR CODE; any other index opens the generator.
                            if (which == 0) {

                                // The shared scan result is cleared before the scanner or
                                // generator opens.
                                BaseActivity.qrCodeResult = "";
                                // Camera access is requested only when it is not yet granted; the
                                // answer arrives later in onRequestPermissionsResult, which opens
                                // the scanner on a grant.
                                if (!isPermissionGranted()) requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);

                                // The request above is asynchronous, so this check sees the
                                // permission state from before the user answers. The scanner opens
                                // here only if camera access was already granted.
                                if (ContextCompat.checkSelfPermission(BaseActivity.getActivecontext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED) {

                                    Intent intent = new Intent(getContext(), QRScan.class);
                                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the
                                    // target activity in the back stack and finishes the
                                    // activities above it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                }

                            } else {

                                BaseActivity.qrCodeResult = "";
                                Intent intent = new Intent(getContext(), QRGenerate.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                startActivity(intent);

                            }
                        }
                    });

                    builder.show();
                } else {


                    BaseActivity.qrCodeResult = "";

                    // This follows the same permission flow as the business scan option: request
                    // if needed, then open the scanner here only if access was already granted.
                    if (!isPermissionGranted()) requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);

                    if (ContextCompat.checkSelfPermission(BaseActivity.getActivecontext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED) {

                        Intent intent = new Intent(getContext(), QRScan.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    }
                }
            }
        });

        // The current limits are fetched each time the view is created; the reply lands in
        // successAccess1.
        new qrAccessAsyntask().execute();

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Parses the stored account JSON and copies five of its values into the static fields.
     * available_balance and updated_at are fetched only through getString, which throws if either
     * key is missing, so all seven keys must be present for anything to be written. Any parse
     * error is swallowed and the fields keep their previous text. The null check on accountType
     * stands in for all five views, since onCreateView assigns them together before calling this.
     */
    public static void refreshView() {

        try {

            JSONObject jsonObject = new JSONObject(BaseActivity.accountDetailsJSON);
            String account_holder_name = jsonObject.getString("account_holder_name");
            String account_number = jsonObject.getString("account_number");
            String account_type = jsonObject.getString("account_type");
            jsonObject.getString("available_balance");
            String account_status = jsonObject.getString("account_status");
            String created_at = jsonObject.getString("created_at");
            jsonObject.getString("updated_at");

            if (accountType != null) {

                accountType.setText(account_type);
                accountName.setText(account_holder_name);
                accountNumber.setText(account_number);
                accountStatus.setText(account_status);
                createdDate.setText(created_at);

            }


        } catch (Exception e) {

        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_CAMERA_REQUEST_CODE) {
            // grantResults is empty when the request was interrupted, and that counts as a denial
            // here; only the first entry is checked because only CAMERA is requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getContext(), QRScan.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                Toast.makeText(BaseActivity.getActivecontext(), "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Both labels share this listener; the limit identifier must be set before the task
        // starts, because the task's doInBackground reads flagLiMitValue.
        switch (v.getId()) {

            case R.id.txt_per_day_limit:
                flagLiMitValue = BaseActivity.PER_DAY_LIMIT;
                new transLimitCheckAsyntask().execute();
                break;

            case R.id.txt_per_transaction_limit:
                flagLiMitValue = BaseActivity.PER_TRANS_LIMIT;
                new transLimitCheckAsyntask().execute();
                break;


        }
    }

    /**
     * data is read as a string and parsed again, so the inner object can arrive as JSON text;
     * getString on an object value also yields its JSON text. Fields are set in order, so a
     * missing per_trans_amount leaves the day limit filled but the transaction limit and
     * mAccountId unchanged.
     */
    protected void successAccess1(String getAccessResult) {
        try {
            final JSONObject jb = new JSONObject(getAccessResult);
            String data = jb.getString("data");
            final JSONObject jj = new JSONObject(data);
            String per_day_amount = jj.getString("per_day_amount");
            edtPerDayLimit.setText(per_day_amount);
            String per_trans_amount = jj.getString("per_trans_amount");
            edtTransactionLimit.setText(per_trans_amount);
            mAccountId = jj.getString("account_id");


        } catch (Exception e) {

        }

    }

    protected void successAccess2(String getAccessResult) {
        try {
            final JSONObject jb = new JSONObject(getAccessResult);
            // The change_limit reply must hold a data array of objects, each with a name and an
            // id.
            JSONArray data = jb.getJSONArray("data");

            // These are parallel lists: index i among the names shown in the spinner matches index
            // i among the ids, which is how a selected position maps back to an id.
            final List stringList = new ArrayList();
            final List stringListID = new ArrayList();
            for (int i = 0; i < data.length(); i++) {
                final JSONObject jj = data.getJSONObject(i);
                stringList.add(jj.getString("name"));
                stringListID.add(jj.getString("id"));
            }

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, stringList);


            // A new full-screen dialog that back or an outside touch can't cancel is built on
            // every successful fetch; it closes through Cancel or the OK button of the save
            // result.
            dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_change_limit);

            final Spinner spPerTrans = (Spinner) dialog.findViewById(R.id.sp_per_trans);
            Button scanButton = (Button) dialog.findViewById(R.id.scanButton);
            Button btnContinue = (Button) dialog.findViewById(R.id.btn_continue);
            Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
            edtTacNumber = (EditText) dialog.findViewById(R.id.edt_tac_number);

            spPerTrans.setAdapter(adapter);
            spPerTrans.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // A non-empty spinner selects its first item by default and fires this
                    // listener, so mLimitId gets the first id without user action. Example: data
                    // [{name: A, id: 7}, {name: B, id: 9}]; picking B at position 1 sets mLimitId
                    // to 9. With an empty array mLimitId keeps its previous value.
                    mLimitId = (String) stringListID.get(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Requests a TAC for the user's mobile number; the code received is typed into
                    // edtTacNumber.
                    new pContactsTACAsyntask().execute();
                }
            });
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                  // An empty TAC shows an alert and stops here; otherwise the save request sends
                  // flagLiMitValue, mLimitId, mAccountId and the TAC.
                  if (isValid(edtTacNumber)) {

                      new transLimitSaveAsyntask().execute();
                  }

                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        // Closes only the change-limit dialog; mLimitId keeps its value until a
                        // later dialog selects another option.
                        dialog.dismiss();

                }
            });




            dialog.show();

        } catch (Exception e) {

        }

    }

    /**
     * Called when the TAC request succeeds, and only tells the user that a TAC was sent.
     */
    protected void successAccess3(String getAccessResult) {
        try {

            new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(getResources().getString(R.string.app_name)).setMessage("We have sent TAC request to mobile number.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                }
            }).show();

        } catch (Exception e) {

        }
    }

    /**
     * Blank means an empty string after getText, so whitespace counts as entered. Pressing OK on
     * the alert also triggers back navigation on the active activity.
     */
    public boolean isValid(EditText edtTacNumber) {

        String getTacNumber = edtTacNumber.getText().toString();
        if (getTacNumber.equalsIgnoreCase("")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.getActivecontext()).setCancelable(false).setTitle(getResources().getString(R.string.app_name)).setMessage("Please enter TAC number.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {

                    BaseActivity.getActivecontext().onBackPressed();

                }
            });
            builder.show();

            return false;
        }
        return true;
    }

    /**
     * Shows the save_limit msg. OK closes both the alert and the change-limit dialog, which is
     * reached through AccountFragment.this because the listener parameter shadows the field. Back
     * sends back navigation to the active activity.
     */
    protected void successAccess4(String getAccessResult) {
        try {
            final JSONObject jsonObject = new JSONObject(getAccessResult);

            String msg = jsonObject.getString("msg");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.getActivecontext()).setCancelable(false).setTitle("Success").setMessage(msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {

                    AccountFragment.this.dialog.dismiss();
                    dialog.dismiss();


                }
            }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    BaseActivity.getActivecontext().onBackPressed();

                }
            });
            builder.show();

        } catch (Exception e) {

        }

    }

    /**
     * Offers Register, which opens QRRegister and finishes the active activity, or Back. If
     * building the alert throws, BaseActivity.failedAlert shows a generic message instead.
     */
    protected void failedAccess() {

        try {

            new AlertDialog.Builder(BaseActivity.getActivecontext()).setCancelable(false).setTitle("Scan QR Code").setMessage("This device is not register as QR Payment").setPositiveButton("Register", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int id) {

                    Intent intent = new Intent(BaseActivity.getActivecontext(), QRRegister.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    BaseActivity.getActivecontext().finish();

                }
            }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    BaseActivity.getActivecontext().onBackPressed();

                }
            }).show();

        } catch (Exception je) {
            BaseActivity.failedAlert(BaseActivity.getActivecontext(), "Something wrong, please report to UPay support team.", "");

        }

    }

    /**
     * Shown when a task gets a null or empty reply; OK sends back navigation to the active
     * activity.
     */
    protected void nointernetConnectionAccess() {

        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.getActivecontext()).setCancelable(false).setTitle(getResources().getString(R.string.app_name)).setMessage(BaseActivity.getActivecontext().getResources().getString(R.string.something_wrong_try_again_later)).setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                BaseActivity.getActivecontext().onBackPressed();

            }
        });
        builder.show();

    }


    /**
     * checkSelfPermission returns only granted or denied, so this matches the != PERMISSION_DENIED
     * checks in the scan handlers.
     */
    private boolean isPermissionGranted() {
        return ContextCompat.checkSelfPermission(BaseActivity.getActivecontext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

    }


    //Asyntask
    private class pContactsTACAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            qrAccessProgress = new ProgressDialog(getActivity());
            qrAccessProgress.setTitle("TAC Request");
            qrAccessProgress.setMessage("Please wait..");
            qrAccessProgress.show();
            qrAccessProgress.setCancelable(false);
            qrAccessProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The request is authenticated with the stored bearer token; sk comes from
            // BaseActivity.getSK for the reqtac key and pn carries the user's mobile number.
            RestClient client = new RestClient(BaseActivity.getMainURL() + "/api/reqtac/tacg");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", BaseActivity.getSK("reqtac"));
            client.AddParam("pn", BaseActivity.user_mobile_number);
            try {
                // A failed call is only logged; the response is still read, and a null or empty
                // one leads to the no-connection alert in onPostExecute.
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getAccessResult = client.getResponse();

            return null;
        }

        protected void onPostExecute(String response) {
            qrAccessProgress.dismiss();
            if ((getAccessResult != null) && (getAccessResult.length() != 0)) {
                try {
                    final JSONObject jsonObject = new JSONObject(getAccessResult);

                    String error = jsonObject.getString("error");
                    // This endpoint signals success with an empty error string, unlike the limit
                    // endpoints, which parse error as a number and treat 1 as success. A reply
                    // without error, or without message on failure, throws and is ignored, so the
                    // user sees no dialog.
                    if (error.length() == 0) {

                        successAccess3(getAccessResult);

                    } else {


                        String msg = jsonObject.getString("message");
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.getActivecontext()).setCancelable(false).setTitle("Error").setMessage(msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {

                                dialog.dismiss();

                            }
                        }).setNegativeButton("Back", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                BaseActivity.getActivecontext().onBackPressed();

                            }
                        });
                        builder.show();

                    }
                } catch (Exception je) {

                }
                super.onPostExecute(response);
            } else {

                nointernetConnectionAccess();

            }
        }
    }

    private class qrAccessAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            qrAccessProgress = new ProgressDialog(BaseActivity.getActivecontext());
            qrAccessProgress.setTitle("Checking");
            qrAccessProgress.setMessage("Please wait..");
            qrAccessProgress.show();
            qrAccessProgress.setCancelable(false);
            qrAccessProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {


            // Posts the user id to get_limit; the reply is handled in onPostExecute.
            RestClient client = new RestClient(BaseActivity.getMainURL() + "/api/get_limit");
            client.AddHeader("Accept", "multipart/form-data");


            client.AddParam("user_id", BaseActivity.USER_ID);


            try {
                client.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getAccessResult = client.getResponse();

            return null;
        }

        protected void onPostExecute(String response) {
            if ((getAccessResult != null) && (getAccessResult.length() != 0)) {

                try {

                    // error is parsed as an integer: "1" goes to successAccess1 and any other
                    // number shows the server's msg. A missing or non-numeric error throws
                    // JSONException or NumberFormatException, which is swallowed, so only the
                    // progress dialog closes.
                    String dataValue = new JSONObject(getAccessResult).getString("error");
                    int result = Integer.parseInt(dataValue);
                    if (result == 1) {
                        successAccess1(getAccessResult);
                    } else {

                        String msg = new JSONObject(getAccessResult).getString("msg");

                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.getActivecontext()).setCancelable(false).setTitle("Error").setMessage(msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {


                                dialog.dismiss();


                            }
                        });
                        builder.show();

                    }
                } catch (Exception je) {

                }

                // Dismissed on both paths, including after a swallowed parse error.
                qrAccessProgress.dismiss();

                super.onPostExecute(response);
            } else {
                qrAccessProgress.dismiss();

                nointernetConnectionAccess();

            }
        }
    }

    private class transLimitCheckAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            qrAccessProgress = new ProgressDialog(BaseActivity.getActivecontext());
            qrAccessProgress.setTitle("Checking");
            qrAccessProgress.setMessage("Please wait..");
            qrAccessProgress.show();
            qrAccessProgress.setCancelable(false);
            qrAccessProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {


            // Only limit_identifier is sent, taken from flagLiMitValue as it stands when
            // doInBackground runs.
            RestClient client = new RestClient(BaseActivity.getMainURL() + "/api/change_limit");
            client.AddHeader("Accept", "multipart/form-data");

            client.AddParam("limit_identifier", flagLiMitValue);


            try {
                client.Execute1(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            getAccessResult = client.getResponse();

            return null;
        }

        protected void onPostExecute(String response) {
            if ((getAccessResult != null) && (getAccessResult.length() != 0)) {

                try {

                    String dataValue = new JSONObject(getAccessResult).getString("error");
                    int result = Integer.parseInt(dataValue);
                    if (result == 1) {
                        // On success the reply's data array becomes the change-limit dialog; other
                        // error values show msg.
                        successAccess2(getAccessResult);
                    } else {

                        String msg = new JSONObject(getAccessResult).getString("msg");

                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.getActivecontext()).setCancelable(false).setTitle("Error").setMessage(msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {


                                dialog.dismiss();


                            }
                        });
                        builder.show();

                    }
                } catch (Exception je) {

                }

                qrAccessProgress.dismiss();

                super.onPostExecute(response);
            } else {
                qrAccessProgress.dismiss();

                nointernetConnectionAccess();

            }
        }
    }

    private class transLimitSaveAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            qrAccessProgress = new ProgressDialog(BaseActivity.getActivecontext());
            qrAccessProgress.setTitle("Checking");
            qrAccessProgress.setMessage("Please wait..");
            qrAccessProgress.show();
            qrAccessProgress.setCancelable(false);
            qrAccessProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            // The outer try also covers building the request; if any step throws, getAccessResult
            // keeps whatever the previous request stored.
            try {
                // Everything the save needs comes from fields set earlier: the limit type from
                // onClick, the option id from the spinner, the account id from the get_limit reply
                // and the TAC from the dialog's input.
                RestClient client = new RestClient(BaseActivity.getMainURL() + "/api/save_limit");
                client.AddHeader("Accept", "multipart/form-data");

                client.AddParam("limit_identifier", flagLiMitValue);
                client.AddParam("limit_id", mLimitId);
                client.AddParam("account_id", mAccountId);
                client.AddParam("tac", edtTacNumber.getText().toString());
                client.AddParam("user_id", BaseActivity.USER_ID);

                try {
                    client.Execute1(RestClient.RequestMethod.POST);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                getAccessResult = client.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String response) {
            if ((getAccessResult != null) && (getAccessResult.length() != 0)) {

                try {

                    String dataValue = new JSONObject(getAccessResult).getString("error");
                    int result = Integer.parseInt(dataValue);
                    // error "1" leads to successAccess4 with the server msg; any other number
                    // shows msg in an error alert over the change-limit dialog, which stays open.
                    if (result == 1) {
                        successAccess4(getAccessResult);
                    } else {

                        String msg = new JSONObject(getAccessResult).getString("msg");

                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.getActivecontext()).setCancelable(false).setTitle("Error").setMessage(msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {


                                dialog.dismiss();


                            }
                        });
                        builder.show();

                    }
                } catch (Exception je) {

                }

                // Dismissed whether parsing succeeded or not; on a null or empty reply the
                // no-connection alert follows instead.
                qrAccessProgress.dismiss();

                super.onPostExecute(response);
            } else {
                qrAccessProgress.dismiss();

                nointernetConnectionAccess();

            }
        }
    }

}
