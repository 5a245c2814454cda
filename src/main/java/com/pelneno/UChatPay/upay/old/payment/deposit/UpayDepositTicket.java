/*
 * Runs a card payment for a ticket purchase inside a WebView. onCreate builds the gateway form
 * fields, signs them with generateHash and POSTs them to the configured payment URL.
 * MyWebViewClient1 keeps navigation inside webView1 and watches each page start. The first time a
 * URL contains the decoded callback URL, it hides the page and, after two seconds, runs
 * depositStatusAsyntask to fetch the status of ORDER_ID. The reply goes to success, which opens a
 * receipt fragment when status_id is "257", or to failed or nointernetConnection, which show
 * dialogs; OnUPayTQPage controls whether Back asks for confirmation.
 */
package com.pelneno.UChatPay.upay.old.payment.deposit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.activity.ui.uticket.UTicketBaseActivity;
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.ReceiptPageEventFragment;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpayDepositTicket extends BaseActivity implements View.OnClickListener {

    /**
     * Raw response body: doInBackground writes it on a worker thread and onPostExecute reads it on
     * the main thread; null or empty is treated as no reply.
     */
    private String getResult;
    private ProgressDialog depositStatusProgress;
    private RelativeLayout progressBar, relayWeb;
    private WebView webView1;
    private View header;
    private FrameLayout headerHeader;
    private ImageView centerTitle, iconleft, iconRight;
    private TextView rightTitle;
    /**
     * REDIRECT_URL is set from AppConfig in onCreate and is the target of the form POST.
     */
    private String REDIRECT_URL, REDIRECT_BASEURL = "https://www.gateway.example";
    /**
     * Body posted to REDIRECT_URL; it is built once in onCreate and not changed afterwards.
     */
    private String PARAM_UPAYGATEWAY;

    /**
     * Gateway request fields are all filled in onCreate before the body is concatenated. Fields
     * left as "" (INSTALLMENT, DEVICE_ID, country, addresses, shipping cost) are still sent as
     * empty key= pairs.
     */
    private String MERCHANT_IDENTIFIER = "";
    private String HASH_CODE = "";

    private String AMOUNT = "";
    private String TXN_DESC = "";
    private String CUSTOMER_ID = "";
    private String ORDER_ID = "";
    private String INSTALLMENT = "";
    private String CUSTOMER_NAME = "";
    private String CUSTOMER_EMAIL = "";
    private String CUSTOMER_MOBILE = "";
    private String CUSTOMER_COUNTRY = "";
    private String CUSTOMER_BILLING_ADDRESS = "";
    private String CUSTOMER_SHIPPING_ADDRESS = "";
    private String CUSTOMER_SHIPPING_COST = "";
    private String CUSTOMER_IP = "";
    private String CALLBACK_URL = "";
    private String TXN_SIGNATURE = "";
    private String IS_TEST = "";
    private String SOURCE_FROM = "";
    private String PAYMENT_METHOD = "";
    private String BANK_CODE = "";

    private String APP_NAME = "";
    private String MOBILE_OS = "";
    private String APP_VERSION = "";
    private String DEVICE_ID = "";

    ImageView imgBack, imgHome;
    static int REQUEST_READ_PHONE_STATE = 99;
    /**
     * One-shot guard so the status request is queued at most once per activity instance, even if
     * several page starts match the callback URL.
     */
    private boolean check_call = true;
    /**
     * True while the most recently started URL contains the transaction or FPX callback;
     * onBackPressed then ignores Back.
     */
    private boolean OnUPayTQPage = false;
    private String TXD_ID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upaydepositnew);

        progressBar = (RelativeLayout) findViewById(R.id.loadingLay);
        webView1 = (WebView) findViewById(R.id.webView1);
        relayWeb = (RelativeLayout) findViewById(R.id.relayWeb);

        imgBack = (ImageView) findViewById(R.id.imgBackDepositWEB);
        imgHome = (ImageView) findViewById(R.id.imgHomeDepositWEB);

        WebSettings webSettings1 = webView1.getSettings();
        webSettings1.setJavaScriptEnabled(true);
        webSettings1.setSaveFormData(false);
        webSettings1.setSavePassword(false);
        webSettings1.setLoadWithOverviewMode(true);
        webSettings1.setUseWideViewPort(true);
        webSettings1.setBuiltInZoomControls(true);
        // Together with setSupportMultipleWindows below, this makes window.open and target=_blank
        // reach MyChromeClient.onCreateWindow instead of loading in place.
        webSettings1.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings1.setSupportMultipleWindows(true);

        webView1.setWebViewClient(new MyWebViewClient1());
        webView1.setWebChromeClient(new MyChromeClient());

        imgBack.setOnClickListener(this);
        imgHome.setOnClickListener(this);

        String ipAddress = "";

        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();

            ipAddress = String.format(Locale.getDefault(), "%d.%d.%d.%d",
                    (ip & 0xff), (ip >> 8 & 0xff),
                    (ip >> 16 & 0xff), (ip >> 24 & 0xff));
        } catch (Exception e) {

        }

        REDIRECT_URL = AppConfig.Companion.getPAYMENT_URL();
        MERCHANT_IDENTIFIER = "UPAY_E_MONEY";

        // Serves only as the first input of the signature hash and is not itself part of the
        // posted body.
        HASH_CODE = "TU9ORVlfRV9VUEFZ";

        AMOUNT = upayAmount;
        // For example, reference "REF", order "123" and amount "10.00" give "REF DEPOSIT #123
        // RM10.00".
        TXN_DESC = upayReference + " DEPOSIT #" + upayOrderID + " RM" + upayAmount;
        CUSTOMER_ID = upayUserID;
        ORDER_ID = upayOrderID;
        CUSTOMER_NAME = upayHolderName;
        CUSTOMER_EMAIL = upayEmail;
        CUSTOMER_MOBILE = user_mobile_number;
        CUSTOMER_COUNTRY = "";
        CUSTOMER_BILLING_ADDRESS = "";
        CUSTOMER_SHIPPING_ADDRESS = "";
        CUSTOMER_SHIPPING_COST = "";
        CUSTOMER_IP = ipAddress;
        CALLBACK_URL = AppConfig.Companion.getTICKET_CALLBACK();
        // Must run after AMOUNT, CUSTOMER_ID and ORDER_ID are set; changing any of them after this
        // line would post values that differ from the signed ones.
        TXN_SIGNATURE = generateHash(HASH_CODE, MERCHANT_IDENTIFIER, AMOUNT, CUSTOMER_ID, ORDER_ID);
        IS_TEST = AppConfig.Companion.getIS_TEST_PAYMENT();
        SOURCE_FROM = "MOBILE";
        PAYMENT_METHOD = "CARD";
        BANK_CODE = upayBankID;
        APP_NAME = "UChat";
        MOBILE_OS = "Android";
        try {
            // If the package is not found, APP_VERSION stays "" and is posted empty.
            APP_VERSION = getActivecontext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Values are joined as they stand, in this order. CALLBACK_URL is posted in the same form
        // that onPageStarted URL-decodes to recognise the return page.
        PARAM_UPAYGATEWAY = "MERCHANT_IDENTIFIER=" + MERCHANT_IDENTIFIER
                + "&AMOUNT=" + AMOUNT
                + "&TXN_DESC=" + TXN_DESC
                + "&CUSTOMER_ID=" + CUSTOMER_ID
                + "&ORDER_ID=" + ORDER_ID
                + "&INSTALLMENT=" + INSTALLMENT
                + "&CUSTOMER_NAME=" + CUSTOMER_NAME
                + "&CUSTOMER_EMAIL=" + CUSTOMER_EMAIL
                + "&CUSTOMER_MOBILE=" + CUSTOMER_MOBILE
                + "&CUSTOMER_COUNTRY=" + CUSTOMER_COUNTRY
                + "&CUSTOMER_BILLING_ADDRESS=" + CUSTOMER_BILLING_ADDRESS
                + "&CUSTOMER_SHIPPING_ADDRESS=" + CUSTOMER_SHIPPING_ADDRESS
                + "&CUSTOMER_SHIPPING_COST=" + CUSTOMER_SHIPPING_COST
                + "&CUSTOMER_IP=" + CUSTOMER_IP
                + "&CALLBACK_URL=" + CALLBACK_URL
                + "&TXN_SIGNATURE=" + TXN_SIGNATURE
                + "&IS_TEST=" + IS_TEST
                + "&SOURCE_FROM=" + SOURCE_FROM
                + "&PAYMENT_METHOD=" + PAYMENT_METHOD
                + "&APP_NAME=" + APP_NAME
                + "&MOBILE_OS=" + MOBILE_OS
                + "&APP_VERSION=" + APP_VERSION
                + "&DEVICE_ID=" + DEVICE_ID
                + "&BANK_CODE=" + BANK_CODE;

        progressBar.setVisibility(View.GONE);
        // postUrl sends the bytes as a POST form body; onPageStarted shows the progress view again
        // as soon as the page begins loading.
        webView1.postUrl(REDIRECT_URL, EncodingUtils.getBytes(PARAM_UPAYGATEWAY, "BASE64"));

    }

    /**
     * Opens pages that request a new window as extra WebViews stacked in relayWeb above webView1.
     */
    class MyChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // The popup gets a plain WebViewClient, so its links load inside itself and bypass
            // MyWebViewClient1's callback detection. It shares this chrome client, so nested
            // popups stack in the same way.
            WebView newWebView = new WebView(UpayDepositTicket.this);
            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            newWebView.getSettings().setSupportMultipleWindows(true);
            newWebView.setWebChromeClient(this);
            newWebView.setWebViewClient(new WebViewClient());
            newWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // Added as the last child, which is the child onCloseWindow removes.
            relayWeb.addView(newWebView);

            // Handing the new view back through the transport and sending resultMsg is what makes
            // WebView load the popup into it. Returning true reports that the window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            return true;
        }


        @Override
        public void onCloseWindow(WebView window) {

            // Removes relayWeb's last child, which is the most recently added popup.
            relayWeb.removeViewAt(relayWeb.getChildCount() - 1);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons finish the activity directly, without the confirmation that onBackPressed
        // shows.
        switch (view.getId()) {
            case R.id.imgBackDepositWEB:
                finish();
                break;

            case R.id.imgHomeDepositWEB:
                finish();
                break;

            default:
                break;
        }
    }

    private class MyWebViewClient1 extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every navigation is loaded in webView1 itself, and returning true stops the system
            // from handing the URL to another app.
            webView1.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Untrusted-certificate errors cancel the load; any other SSL error goes to the
            // default WebViewClient handling.
            if (SslError.SSL_UNTRUSTED == error.getPrimaryError()) {
                handler.cancel();
            } else
                super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            progressBar.setVisibility(View.VISIBLE);

            // Starts as the transaction callback and is replaced by the decoded CALLBACK_URL.
            // UTF-8 is always supported, so the replacement normally happens.
            String callBackURL = AppConfig.Companion.getTRANSACTION_CALLBACK();
            try {
                callBackURL = URLDecoder.decode(CALLBACK_URL, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (url.contains(callBackURL) && check_call) {

                // Cleared before the delayed post, so another matching page start during the
                // two-second wait cannot queue a second task.
                check_call = false;
                webView1.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // onPageStarted runs on the main thread, so the Handler posts to the main looper.
                // After 2000 ms the task runs on the thread-pool executor rather than the default
                // serial one.
                new Handler().postDelayed(

                        new Runnable() {

                            @Override
                            public void run() {

                                new depositStatusAsyntask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }, 2000);
            }


            // Evaluated on every page start, regardless of check_call, so leaving a callback page
            // turns the Back confirmation on again.
            String transactionCallback = AppConfig.Companion.getTRANSACTION_CALLBACK();
            String fpxCallback = AppConfig.Companion.getFPX_REDIRECT();

            if (url.contains(transactionCallback) || url.contains(fpxCallback)){
                OnUPayTQPage = true;
            }else{
                OnUPayTQPage = false;
            }

            super.onPageStarted(view, url, favicon);
        }
    }

    private class depositStatusAsyntask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by the user, so interaction is blocked until
            // onPostExecute dismisses it.
            depositStatusProgress = new ProgressDialog(UpayDepositTicket.this);
            depositStatusProgress.setTitle("Zapp Transaction");
            depositStatusProgress.setMessage("Please wait..");
            depositStatusProgress.show();
            depositStatusProgress.setCancelable(false);
            depositStatusProgress.setCanceledOnTouchOutside(false);
        }

        @Override
        protected String doInBackground(String... arg0) {

            // Asks the server for the purchase status of ORDER_ID, authenticated with the stored
            // access token.
            RestClient client = new RestClient(getMainURL() + "/api/purchase-tickets-pg-status");
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            client.AddParam("transaction_id", ORDER_ID);

            try {
                // A failed call is only printed. getResult takes whatever getResponse returns
                // afterwards, and onPostExecute treats null or empty as a connection failure.
                client.Execute1(RestClient.RequestMethod.POST);

            } catch (Exception e) {
                e.printStackTrace();
            }
            getResult = client.getResponse();
            // The result travels through the getResult field, not through the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            depositStatusProgress.dismiss();

            if (getResult == null || getResult.length() == 0) {
                nointernetConnection();

            } else {

                JSONObject obj;
                String errorMsg = "";
                String msgs = null;

                try {

                    obj = new JSONObject(getResult);
                    // An empty "error" string means success. A missing key or an unparsable body
                    // throws to the outer catch, which also calls success. success then parses
                    // again and falls back to failed("") if "data" or status_id is absent.
                    String er = obj.getString("error");

                    if (er.length() == 0) {
                        success(getResult);

                    } else {
                        try {
                            // "error" is expected to be JSON text holding a "message"; otherwise
                            // msgs stays null and errorMsg stays "".
                            obj = new JSONObject(er);
                            msgs = obj.getString("message");
                        } catch (Exception e) {

                        }

                        // without a message the generic error text is shown
                        if (msgs != null) {
                            try {
                                // "message" is expected to be an object mapping names to string
                                // arrays, with all entries joined by blank lines. For example,
                                // {"amount":["Too low"],"card":["Invalid"]} gives "Too
                                // low\n\nInvalid" (key order is JSONObject's iteration order). Any
                                // other shape throws, and msgs is then shown verbatim.
                                obj = new JSONObject(msgs);
                                Iterator<?> keys = obj.keys();

                                while (keys.hasNext()) {
                                    String key = (String) keys.next();

                                    String finalData = obj.getString(key);

                                    JSONArray json_user_fb = new JSONArray(finalData);
                                    int intKeys = json_user_fb.length();

                                    for (int i = 0; i < intKeys; i++) {

                                        String d = json_user_fb.getString(i);

                                        if (errorMsg.length() == 0) {
                                            errorMsg = errorMsg + d;
                                        } else {
                                            errorMsg = errorMsg + "\n\n" + d;
                                        }

                                    }
                                }

                            } catch (Exception e) {
                                errorMsg = msgs;
                            }
                        }

                        // An empty errorMsg is replaced inside failed by the connection-problem
                        // text.
                        failed(errorMsg);
                    }

                } catch (Exception e) {
                    success(getResult);
                }

                super.onPostExecute(file_url);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back never closes the activity directly. On
        // callback pages it does nothing; elsewhere it asks for confirmation.
        if (!OnUPayTQPage) {
            alertConfirmCancel("Are you sure?");
        }
    }

    protected void alertConfirmCancel(String text) {

        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle("Cancel Deposit")
                .setMessage(text)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Confirming sets the shared deposit state to FAILED with status "65"
                        // before opening the deposit-done screen. FLAG_ACTIVITY_CLEAR_TOP removes
                        // activities above an existing PostMainActivity.
                        checkDeposit = "FAILED";
                        depositStatusID = "65";

                        Intent mIntent = new Intent(UpayDepositTicket.this, PostMainActivity.class);
                        mIntent.putExtra("key_fragment", "deposit_done_fragment");
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mIntent);
                        finish();
                    }
                })

                .setNegativeButton("Back", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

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
        rightTitle.setVisibility(View.GONE);

        rightTitle.setText("Skip");

        iconleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        iconRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        rightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });

    }

    /**
     * Concatenates the inputs without separators in the order key, merchant, amount, customer,
     * order, so callers must keep that order. A null argument becomes the text "null".
     */
    public static String generateHash(
            String merchantKey,
            String merchantID,
            String amount,
            String custID,
            String orderID
    ) {

        String inputData = merchantKey + merchantID + amount + custID + orderID;

        String digest = null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");

            try {
                md.update(inputData.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] hash = md.digest();

            // Signum 1 keeps the number positive, so the hex text never carries a minus sign.
            BigInteger biginteger = new BigInteger(1, hash);

            digest = biginteger.toString(16);

            // toString drops leading zero digits, so a digest starting with byte 0x0a would read
            // "a..."; padding to 128 characters (64 bytes × 2) restores "0a...". The result is
            // null only if SHA-512 is unavailable.
            while (digest.length() < 128) {
                digest = "0" + digest;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return digest;
    }

    protected void success(String result) {


        try {
            JSONObject object = new JSONObject(result);
            // getString returns a nested object as its JSON text. That text is parsed here and
            // also handed unchanged to the receipt fragment.
            String obj = object.getString("data");

            JSONObject json = new JSONObject(obj);

            String status_id = json.getString("status_id");

            // Only status "257" shows the receipt; any other status, or any exception (including a
            // failed cast of the active context), leads to failed("") and the generic dialog.
            if (status_id.equals("257")) {

                finish();

                // The receipt is placed in the currently active ticket activity, not in this one,
                // which finish has already scheduled to close.
                FragmentTransaction ts = ((UTicketBaseActivity) UTicketBaseActivity.Companion.getMActiveContext()).getSupportFragmentManager().beginTransaction();

                ReceiptPageEventFragment receiptPageEventFragment = new ReceiptPageEventFragment();

                Bundle bundle = new Bundle();
                bundle.putString("key_uticket_receipt_data", obj);
                receiptPageEventFragment.setArguments(bundle);
                ts.replace(com.jaeger.library.R.id.container, receiptPageEventFragment, "Receipt Fragment");
                ts.addToBackStack(null);
                // Allows the commit even if the target activity has already saved its state.
                ts.commitAllowingStateLoss();

            } else {
                failed("");
            }

        } catch (Exception e) {
            failed("");
        }

    }

    protected void failed(String msg) {


        // An empty message is replaced by the connection-problem string resource.
        if (msg.length() == 0 || msg.equalsIgnoreCase("")) {

            msg = getResources().getString(R.string.connection_problem_try_again_later);
        }

        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(msg)
                .setPositiveButton("BACK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // BACK resets the shared deposit display values to " - " with status "65"
                        // before closing the activity.
                        depositStatusID = "65";
                        depositRefNumber = " - ";
                        depositAmount = " - ";
                        depositAccountNumber = " - ";
                        depositBalance = " - ";
                        depositReference = " - ";
                        depositTime = " - ";

                        finish();
                    }
                })
                .show();

    }

    protected void nointernetConnection() {

        // Okay only dismisses the dialog. The activity stays open with webView1 hidden and
        // check_call false, so no further status request is made.
        new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }


}
