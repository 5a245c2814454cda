/*
 * Shows the signed-in account's recent transactions in a list. onCreate wires the views and an
 * adapter over the transactionHistoryObject row list, then starts one background GET. That task's
 * onPostExecute either shows an error dialog or passes the JSON body to success(), which appends
 * one row per entry and refreshes the adapter. The task and its progress dialog are held in fields
 * so onDestroy can cancel the one and dismiss the other if the activity closes mid-request. The
 * swipe gesture issues no new request; it only stops its spinner after two seconds.
 */
package com.pelneno.UChatPay.upay.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.chat.adapter.TransactionHistoryAdapter;
import com.pelneno.UChatPay.chat.adapter.TransactionHistoryObject;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionHistory extends BaseActivity {

    private View header;
    private FrameLayout headerHeader;
    private ImageView centerTitle;
    private ImageView iconleft;
    private ImageView iconRight;
    private TextView rightTitle;
    private LinearLayout mainBackground;
    private TextView titleName;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Raw response body, written by doInBackground and read in onPostExecute; null or empty is
     * treated as a failed connection.
     */
    private String getResult;
    /**
     * Kept as a field so onDestroy can dismiss it if the activity closes while the request is
     * still running.
     */
    private ProgressDialog transactionHistoryProgress;
    private ListView listView;
    /**
     * Held so onDestroy can cancel it; one task is started per onCreate.
     */
    private transactionHistoryAsyntask historyTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transferhistory);
        // Pairs with getActivecontext(), which the error path hands to failedAlert; onResume calls
        // setActivecontext again whenever the screen returns to the front.
        setTopColor(this);setActivecontext(this);
        headerSetup();
        mainBackground = (LinearLayout) findViewById(R.id.mainBackground);
        titleName = (TextView) findViewById(R.id.titleName);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        listView = (ListView) findViewById(R.id.listView);

        // Renders "TRANSACTION" in red followed by " HISTORY" in black.
        titleName.setText(Html.fromHtml("<font color=\"#000000\"></font><font color=\"#FF0000\">TRANSACTION</font></font><font color=\"#000000\"> HISTORY</font>"));

        // Tapping the background outside any field dismisses the soft keyboard.
        mainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
            }
        });
        transactionHistoryAdapter = new TransactionHistoryAdapter(getApplicationContext(),R.layout.adaptertransferhistory);
        // success() only appends to transactionHistoryObject, so clearing it here makes each load
        // start from zero rows before the adapter is attached.
        transactionHistoryAdapter.clear();
        transactionHistoryObject.clear();
        listView.setAdapter(transactionHistoryAdapter);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Handler handler = new Handler();
                // Only the spinner is reset, 2000 ms after the pull; the list keeps the rows from
                // the first load.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        historyTask = new transactionHistoryAsyntask();
        historyTask.execute();
    }

    @Override
    protected void onResume() {
        setActivecontext(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (historyTask != null) {
            // cancel(false) does not interrupt the network call, but a cancelled AsyncTask skips
            // onPostExecute, so no dialog is built for a destroyed activity.
            historyTask.cancel(false);
        }
        // Dismissing here keeps the dialog window from staying attached to an activity that is
        // finishing.
        if (transactionHistoryProgress != null && transactionHistoryProgress.isShowing()) {
            transactionHistoryProgress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only the left icon is shown and it acts as Back; the right icon and right title are hidden
     * and their click handlers do nothing.
     */
    private void headerSetup(){
        header = (FrameLayout) findViewById(R.id.header);
        // View.findViewById checks the view's own id first, so this returns header itself.
        headerHeader = (FrameLayout) header.findViewById(R.id.header);
        centerTitle = (ImageView) header.findViewById(R.id.centerTitle);
        iconleft = (ImageView) header.findViewById(R.id.leftIcon);
        iconRight = (ImageView) header.findViewById(R.id.rightIcon);
        rightTitle = (TextView) header.findViewById(R.id.rightTitle);
        //Set def
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
        rightTitle.setText("Details");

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
        // With no focused view there is no window token to pass, so the call is skipped.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * One-shot loader: shows a blocking progress dialog, fetches the history on a background
     * thread, then parses the reply on the UI thread.
     */
    private class transactionHistoryAsyntask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            transactionHistoryProgress = new ProgressDialog(TransactionHistory.this);
            transactionHistoryProgress.setTitle("Transaction History");
            transactionHistoryProgress.setMessage("Please wait..");
            transactionHistoryProgress.show();
            // Set after show() so neither Back nor an outside tap can dismiss the dialog while the
            // request runs.
            transactionHistoryProgress.setCancelable(false);
            transactionHistoryProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // GET on the base URL plus the history path, authorised with the stored bearer token
            // and asking for at most 20 records.
            RestClient client = new RestClient(getMainURL()+"/api/account/his");
            client.AddHeader("Authorization", "Bearer "+ PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", getSK("account"));
            client.AddParam("limit","20");
            try{
                client.Execute(RestClient.RequestMethod.GET);
            }catch(Exception e){
                e.printStackTrace();
            }
            getResult = client.getResponse();
            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            transactionHistoryProgress.dismiss();
            if(getResult==null || getResult.length()==0) {
                nointernetConnection();
            }else{
                try {
                    JSONObject objError = new JSONObject(getResult);
                    // Android's getString turns a non-string value into its JSON text, so an error
                    // object comes back as a string that is parsed again below. A body without
                    // "error", or one that isn't JSON, throws and goes to success().
                    String jsonError = objError.getString("error");
                    if(jsonError.length()==0){
                        success(getResult);
                    }else {
                        String errorDialog = "";
                        try {
                            // Example: {"error":{"message":{"a":["Required"],"b":["Too long"]}}}
                            // builds "Required", a blank line, then "Too long", one entry per
                            // array element across all keys.
                            String jsonMessage = new JSONObject(jsonError).getString("message");
                            try {
                                JSONObject childrenObj = new JSONObject(jsonMessage);
                                Iterator<String> iterator = childrenObj.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    String jsonLabel = childrenObj.getString(key);
                                    JSONArray jLabel = new JSONArray(jsonLabel);
                                    for (int l = 0, lenLabel = jLabel.length(); l < lenLabel; l++) {
                                        String stringError = jLabel.getString(l);
                                        //check if empty
                                        if(errorDialog.length()==0) {
                                            errorDialog += stringError;
                                        }else {
                                            errorDialog += "\n\n"+stringError;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // When message is not an object of string arrays, the message text
                                // is shown as it stands.
                                errorDialog = jsonMessage;
                            }
                        } catch (Exception e) {
                        }
                        // If error has no "message", errorDialog is still empty here and
                        // failedAlert gets an empty message along with the raw body.
                        failedAlert(getActivecontext(), errorDialog, getResult);
                    }
                }catch (Exception e){
                    success(getResult);
                }
                super.onPostExecute(strFromDoInBg);
            }
        }
    }

    /**
     * Expects "data" to be an array of objects whose "attributes" hold the six fields read below;
     * any missing field or non-JSON value jumps to the "Failed to get History" alert.
     */
    protected void success(String result){

        try {
            JSONObject jObjdata = new JSONObject(result);
            String data = jObjdata.getString("data");
            JSONArray jdata = new JSONArray(data);
            for (int n = 0, len = jdata.length(); n < len; n++) {
                String object = jdata.getString(n);
                JSONObject jOAtra = new JSONObject(object);
                String jadata = jOAtra.getString("attributes");
                JSONObject jOAatr = new JSONObject(jadata);
                String jDateTime = jOAatr.getString("datetime");
                String jDesc = jOAatr.getString("description");
                String jRef = jOAatr.getString("reference");
                String jDebit = jOAatr.getString("debit");
                String jCredit = jOAatr.getString("credit");
                String jStatusId = jOAatr.getString("status_id");

                String amount = "";
                String type = "";
                // A non-empty debit wins: debit "50.00" with credit "" gives type "D" and amount
                // "50.00"; an empty debit falls back to the credit value with type "C".
                if(jDebit.length()>0){
                    type = "D";
                    amount = jDebit;
                }else{
                    type = "C";
                    amount = jCredit;
                }
                // An exception on a later entry skips notifyDataSetChanged, but rows appended
                // before it stay in the list.
                transactionHistoryObject.add(new TransactionHistoryObject(amount, jDesc, type,jDateTime, jRef, jStatusId));
            }
            transactionHistoryAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            failedAlert(getActivecontext(), "Failed to get History", "");
        }
    }

    /**
     * Used when the response body is null or empty; the Okay button only closes the dialog and the
     * screen stays open.
     */
    protected void nointernetConnection(){

        new AlertDialog.Builder(this)
        .setCancelable(false)
        .setTitle("Zapp")
        .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .show();
    }
}
