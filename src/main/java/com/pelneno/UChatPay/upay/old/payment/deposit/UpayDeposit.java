/*
 * Runs one online top-up through a payment gateway page shown in a WebView, then asks the backend
 * for the deposit's final status. onCreate reads the deposit details, signs them with generateHash
 * and asks for the public IP; onRequestComplete stores that IP and calls callUpayWebservice, which
 * posts the form to the gateway. MyWebViewClient1 watches every page start for the callback
 * address and then runs depositStatusAsyntask once. That task's reply goes to success or failed,
 * and each of these fills shared deposit fields and opens the deposit-done screen. Back presses
 * are blocked or confirmed according to the page that is showing.
 */
package com.pelneno.UChatPay.upay.old.payment.deposit;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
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
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity;
import com.pelneno.UChatPay.upay.fragment.onlinedeposit.OnlineDepositDetailsFragmentModel;
import com.pelneno.UChatPay.upay.net.ServiceCallBack;
import com.pelneno.UChatPay.upay.old.others.RestClient;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import com.pelneno.UChatPay.upay.utility.PrefManager;

import im.delight.android.webview.AdvancedWebView;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The deposit values it reads (upayAmount, upayOrderID, accountDetailsJSON and others) and the
 * status fields it writes (depositStatusID, depositRefNumber and others) are inherited from
 * BaseActivity. The screen that opens next can read those status fields after this activity
 * finishes.
 */
public class UpayDeposit extends BaseActivity implements View.OnClickListener, ServiceCallBack {

    private String REDIRECT_URL;
    private String REDIRECT_BASEURL = "https://www.payment-gateway.example";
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
    private String TXD_ID = "";
    static int REQUEST_READ_PHONE_STATE = 99;
    private TextView rightTitle;
    private View header;
    private FrameLayout headerHeader;
    private ImageView centerTitle;
    private ImageView iconRight;
    private ImageView iconLeft;

    /**
     * One-shot guard for the callback match in onPageStarted, so the status check runs at most
     * once even if the callback URL starts loading again.
     */
    private boolean check_call = true;
    private View cl_redirect_to_pg;
    private ProgressDialog depositStatusProgress;
    /**
     * Set on the background thread by doInBackground and read in onPostExecute. The task's own
     * return value is always null, so this field carries the reply.
     */
    private String getResult;
    /**
     * True while the current page matches the callback or the redirect address. While it is true,
     * onBackPressed does nothing.
     */
    private boolean OnUPayTQPage=false;

    private String PARAM_UPAYGATEWAY;
    private OnlineDepositDetailsFragmentModel onlineDepositDetailsFragmentModel;
    private RelativeLayout relayWeb;
    private AdvancedWebView webView1;
    private RelativeLayout progressBar;
    ImageView imgBack;
    private ImageView iv_loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upaydepositnew);

        onlineDepositDetailsFragmentModel = new OnlineDepositDetailsFragmentModel();

        progressBar = findViewById(R.id.loadingLay);
        cl_redirect_to_pg = findViewById(R.id.cl_redirect_to_pg);
        iv_loader =  findViewById(R.id.iv_loader);
        try {

            // Animated loader shown while the gateway loads. A Glide failure is only logged and
            // does not stop the screen.
            Glide.with(UpayDeposit.this).load(R.drawable.logo_gif).into(iv_loader);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView1 = findViewById(R.id.webView1);
        relayWeb = findViewById(R.id.relayWeb);
        imgBack= findViewById(R.id.imgBack);
        webView1.getSettings().setJavaScriptEnabled(true);
        // Popup windows and automatic window opening are enabled together here. The gateway's
        // popups are then handed to MyChromeClient.onCreateWindow.
        final WebSettings settings = webView1.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Clears the WebView cache so that gateway pages from an earlier deposit are not reused.
        webView1.clearCache(true);

        settings.setSupportMultipleWindows(true);
        webView1.setWebViewClient(new MyWebViewClient1());
        webView1.setWebChromeClient(new MyChromeClient());
        webView1.getSettings().setDomStorageEnabled(true);
        imgBack.setOnClickListener(this);

        String IP_ADRESS = "";

        // Best-effort local address from Wi-Fi. Any failure leaves it empty, and onRequestComplete
        // replaces it with the public IP before anything is sent.
        try {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            int ip = wm.getConnectionInfo().getIpAddress();
            IP_ADRESS = String.format(Locale.getDefault(), "%d.%d.%d.%d",
                    (ip & 0xff),
                    (ip >> 8 & 0xff),
                    (ip >> 16 & 0xff),
                    (ip >> 24 & 0xff));
        } catch (Exception e) {
        }

        // Everything from here down to DEVICE_ID must be set before the public-IP request goes
        // out. The request's callback sends the form built from these fields.
        REDIRECT_URL = AppConfig.Companion.getPAYMENT_URL();
        MERCHANT_IDENTIFIER = "YOUR_MERCHANT_IDENTIFIER";
        HASH_CODE = "TU9ORVlfRV9VUEFZ";
        AMOUNT = upayAmount;

        // Free-text description. For example reference "REF", order "123", amount "10.00" and user
        // "bob" give "REF DEPOSIT #123 #RM10.00 #Zapp id bob". formEncode later escapes the spaces
        // and # signs.
        TXN_DESC = upayReference + " " + "DEPOSIT #" + upayOrderID + " #RM" + upayAmount + " #Zapp id " + user_name;
        CUSTOMER_ID = upayUserID;
        ORDER_ID = upayOrderID;
        CUSTOMER_NAME = upayHolderName;
        CUSTOMER_EMAIL = upayEmail;


        // replace same as user mobile no
        CUSTOMER_MOBILE = user_mobile_number;
        CUSTOMER_COUNTRY = "";
        CUSTOMER_BILLING_ADDRESS = "";
        CUSTOMER_SHIPPING_ADDRESS = "";
        CUSTOMER_SHIPPING_COST = "";
        CUSTOMER_IP = IP_ADRESS;
        CALLBACK_URL = getMainURL() + "/api/deposit/pdu";
        // The signature covers only HASH_CODE, MERCHANT_IDENTIFIER, AMOUNT, CUSTOMER_ID and
        // ORDER_ID, in that order. If any of them changes after this line, the posted
        // TXN_SIGNATURE no longer matches.
        TXN_SIGNATURE = generateHash(HASH_CODE, MERCHANT_IDENTIFIER, AMOUNT, CUSTOMER_ID, ORDER_ID);
        IS_TEST = AppConfig.Companion.getIS_TEST_PAYMENT();

        SOURCE_FROM = "MOBILE";
        PAYMENT_METHOD = upayPaymentMethod;
        BANK_CODE = upayBankID;
        APP_NAME = "UChat";
        MOBILE_OS = "Android";

        try {
            APP_VERSION = getActivecontext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The device ID is read only when READ_PHONE_STATE is already granted; otherwise it is
        // left empty. Exceptions from getDeviceId are logged and leave the previous value in
        // place.
        try {
                if( ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED )
                    DEVICE_ID = "";
                else
                    DEVICE_ID = ((TelephonyManager) getSystemService(getApplicationContext().TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // the public IP is fetched first; the gateway request is sent from onRequestComplete
        onlineDepositDetailsFragmentModel.callGetPublicAPI(this, this, ServiceCallBack.Companion.getAPI_GET_PUBLIC_IP());

    }


    /**
     * URL-encodes with UTF-8, for example "DEPOSIT #12" becomes "DEPOSIT+%2312". A null becomes
     * the text "null" through String.valueOf. If encoding fails, the raw value is returned.
     */
    private static String formEncode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Builds the gateway form body and posts it. Only TXN_DESC, CUSTOMER_NAME and CUSTOMER_EMAIL
     * go through formEncode; every other value is concatenated as it is, so an '&' or '=' in them
     * would split the field. INSTALLMENT and the customer address fields are always empty here.
     */
    public void  callUpayWebservice(){

        PARAM_UPAYGATEWAY = "MERCHANT_IDENTIFIER=" + MERCHANT_IDENTIFIER + "&AMOUNT=" +
                AMOUNT + "&TXN_DESC=" + formEncode(TXN_DESC) + "&CUSTOMER_ID=" + CUSTOMER_ID + "&ORDER_ID=" +
                ORDER_ID + "&INSTALLMENT=" + INSTALLMENT + "&CUSTOMER_NAME=" + formEncode(CUSTOMER_NAME) +
                "&CUSTOMER_EMAIL=" + formEncode(CUSTOMER_EMAIL) + "&CUSTOMER_MOBILE=" + CUSTOMER_MOBILE +
                "&CUSTOMER_COUNTRY=" + CUSTOMER_COUNTRY + "&CUSTOMER_BILLING_ADDRESS=" + CUSTOMER_BILLING_ADDRESS +
                "&CUSTOMER_SHIPPING_ADDRESS=" + CUSTOMER_SHIPPING_ADDRESS + "&CUSTOMER_SHIPPING_COST=" +
                CUSTOMER_SHIPPING_COST + "&CUSTOMER_IP=" + CUSTOMER_IP + "&CALLBACK_URL=" +
                CALLBACK_URL + "&TXN_SIGNATURE=" + TXN_SIGNATURE + "&IS_TEST=" + IS_TEST +
                "&SOURCE_FROM=" + SOURCE_FROM + "&PAYMENT_METHOD=" + PAYMENT_METHOD +
                "&APP_NAME=" + APP_NAME + "&MOBILE_OS=" + MOBILE_OS + "&APP_VERSION=" + APP_VERSION +
                "&DEVICE_ID=" + DEVICE_ID + "&CARD_ID=" + upayfavBankID + "&BANK_CODE=" + BANK_CODE;

        // Swaps the loading layout for the redirect overlay, which stays visible until
        // onPageFinished hides it.
        progressBar.setVisibility(View.GONE);
        cl_redirect_to_pg.setVisibility(View.VISIBLE);
        // Posts the built string as the request body to the payment URL. The gateway's reply page
        // then flows through MyWebViewClient1.
        webView1.postUrl(REDIRECT_URL, EncodingUtils.getBytes(PARAM_UPAYGATEWAY, "BASE64"));

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the permission is granted, DEVICE_ID is set to empty here; it is not re-read.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            DEVICE_ID = "";
        }
    }

    /**
     * Drives the main WebView. It detects the callback address to start the status check, and it
     * keeps the back-press flag and the overlay in step with page loads.
     */
    private class MyWebViewClient1 extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded again in the same WebView, and true tells WebView it is
            // handled, so navigation never leaves this screen.
            webView1.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // An untrusted-certificate error cancels the load. Every other SSL error goes to the
            // default WebViewClient handling.
            if (SslError.SSL_UNTRUSTED == error.getPrimaryError())
                handler.cancel();
            else
                super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, final String url) {

            // Hides both the loader and the redirect overlay once any page has finished.
            // onPageStarted shows the overlay again on the next navigation.
            progressBar.setVisibility(View.GONE);
            cl_redirect_to_pg.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {

            // Shows the redirect overlay at the start of each navigation, so it covers the page
            // until that page finishes.
            if (cl_redirect_to_pg.getVisibility() == View.GONE)
                cl_redirect_to_pg.setVisibility(View.VISIBLE);

            String transaction_CALLBACK = AppConfig.Companion.getTRANSACTION_CALLBACK();

            // When decoding succeeds, the decoded CALLBACK_URL replaces the configured callback,
            // so the config value is used only if decoding throws. Decoding also turns any '+'
            // into a space.
            try {
                String URLCALLBACKdecoded = URLDecoder.decode(CALLBACK_URL, "UTF-8");
                transaction_CALLBACK = URLCALLBACKdecoded;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }


            // Matching is a substring test on the whole URL, so query strings or fragments after
            // the callback address still match.
            if (url.contains(transaction_CALLBACK) && check_call) {
                check_call = false;
                webView1.setVisibility(View.GONE);
                cl_redirect_to_pg.setVisibility(View.VISIBLE);

                // Waits two seconds on the main thread before the status request, then runs the
                // task on the shared thread pool so it does not queue behind other AsyncTasks.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new depositStatusAsyntask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }, 2 * 1000);
            }


            // This flag uses the configured callback and redirect values, not the decoded
            // CALLBACK_URL used above. It is recomputed on every page start, so it resets as soon
            // as a non-matching page loads.
            String transaction_LISTENER = AppConfig.Companion.getTRANSACTION_CALLBACK();
            String transaction_REDIRECT = AppConfig.Companion.getFPX_REDIRECT();

            if (url.contains(transaction_LISTENER) || url.contains(transaction_REDIRECT)) {
                OnUPayTQPage = true;
            } else {
                OnUPayTQPage = false;
            }

            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Both buttons close the screen at once, without the cancel confirmation that onBackPressed
     * shows.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.btn_menu_back:
                finish();
                break;
        }
    }

    /**
     * Only the public-IP reply is handled. A null result falls through without calling
     * callUpayWebservice, so the gateway is never loaded.
     */
    @Override
    public void onRequestComplete(Object result, int requestCode) {

        if (requestCode == ServiceCallBack.Companion.getAPI_GET_PUBLIC_IP()) {
            if (result != null) {
                // An "Error" reply still sends the form, with a fixed address as CUSTOMER_IP.
                if (result.toString().equals("Error")) {
                    CUSTOMER_IP = "111.111.111.111";
                    callUpayWebservice();
                } else {
                    try {
                        CUSTOMER_IP = result.toString().replaceAll("\n", "");
                        callUpayWebservice();
                    } catch (Exception e) {
                        Toast.makeText(this , "Please try again...", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * No action on cancel or on error. The screen then keeps showing its loading layout.
     */
    @Override
    public void onRequestCancel(String errorMessage, int requestCode) {

    }

    @Override
    public void onError(String errorMessage, int requestCode) {

    }

    /**
     * super is never called, so Back never closes the screen directly. On the callback or redirect
     * page it is ignored; elsewhere it asks for confirmation.
     */
    @Override
    public void onBackPressed() {
        if(!OnUPayTQPage){
            alertConfirmCancel("Are you sure?");
        }
    }

    /**
     * Confirming marks the deposit as failed with status "65" and opens the deposit-done fragment
     * with CLEAR_TOP. Choosing Back only closes the dialog.
     */
    protected void alertConfirmCancel(String message) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Cancel Top Up")
                .setMessage(message)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Only these two values change; the other inherited deposit fields
                                // keep whatever they already held.
                                checkDeposit = "FAILED";
                                depositStatusID = "65";
                                Intent intent = new Intent(UpayDeposit.this, PostMainActivity.class);
                                intent.putExtra("key_fragment", "deposit_done_fragment");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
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

    /**
     * Wires the shared header. The left icon goes through onBackPressed, so it follows the same
     * blocking and confirmation rules. The right icon and the "Skip" text are hidden and their
     * click handlers do nothing.
     */
    private void headerSetup() {

        header = findViewById(R.id.header);
        headerHeader = header.findViewById(R.id.header);
        centerTitle = header.findViewById(R.id.centerTitle);
        iconLeft = header.findViewById(R.id.leftIcon);
        iconRight = header.findViewById(R.id.rightIcon);
        rightTitle = header.findViewById(R.id.rightTitle);

        iconLeft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);

        rightTitle.setText("Skip");

        iconLeft.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Returns the SHA-512 of the five values joined with no separator, as lowercase hex. If UTF-8
     * is unavailable, the digest is of empty input. If SHA-512 is unavailable, the result is null.
     */
    public static String generateHash(String hash_code, String merchant_identifier,
                                      String amount, String customer_id, String order_id) {
        String concat = hash_code + merchant_identifier + amount + customer_id + order_id;
        String hashvalue = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            try {
                md.update(concat.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] digest = md.digest();
            // The 64-byte digest is read as a positive number, so leading zero bytes are lost. For
            // example a digest starting 0x0F prints 127 digits, and the loop below adds one '0'.
            hashvalue = new BigInteger(1, digest).toString(16);
            // zero pad to the full 512 bits (128 hex digits)
            while (hashvalue.length() < 128) {
                hashvalue = "0" + hashvalue;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashvalue;
    }

    /**
     * Hosts gateway popups as extra WebViews stacked on top of the main one inside relayWeb.
     */
    class MyChromeClient extends WebChromeClient {

        /**
         * Each popup gets a plain WebViewClient, so its page loads skip the callback detection and
         * the back-press flag in MyWebViewClient1.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(UpayDeposit.this);
            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            newWebView.getSettings().setSupportMultipleWindows(true);
            newWebView.setWebChromeClient(this);
            newWebView.setWebViewClient(new WebViewClient());
            newWebView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Popups are always appended last. onCloseWindow depends on this when it removes the
            // last child.
            relayWeb.addView(newWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;

        }

        /**
         * Removes the topmost child regardless of which window asked to close. This is correct
         * only when popups close in reverse order of opening.
         */
        @Override
        public void onCloseWindow(WebView window) {
            relayWeb.removeViewAt(relayWeb.getChildCount() - 1);
        }
    }

    /**
     * Parses the status reply and hands the result to the deposit-done screen through the
     * inherited deposit fields.
     */
    protected void success(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            // "data" is read as a string and parsed again, so it may arrive either as a nested
            // object or as a JSON string.
            String data = jsonObject.getString("data");
            JSONObject jsonData = new JSONObject(data);

            String transaction_status_id = jsonData.getString("transaction_status_id");
            String reference_number = jsonData.getString("reference_number");
            String amount = jsonData.getString("amount");
            // The value is discarded, but getString still throws when the key is missing, which
            // sends the reply to failed("").
            jsonData.getString("account_holder_name");
            String account_number = jsonData.getString("account_number");
            String available_balance = jsonData.getString("available_balance");
            String reference = jsonData.getString("reference");
            String transaction_datetime = jsonData.getString("transaction_datetime");
            String premium_update = jsonData.optString("premium_update");
            String premium_amount = jsonData.optString("premium_amount");
            // transaction_id and scratch_win are optional. When either is missing, the error is
            // only logged, and a missing transaction_id also skips the scratch_win read.
            try {
                transactionID = jsonData.getString("transaction_id");
                spinAndWinStatus = jsonData.getString("scratch_win");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // These fields are assigned only after every required key has been read. A reply with
            // a missing key leaves them untouched and goes to failed instead.
            depositStatusID = transaction_status_id;
            depositRefNumber = reference_number;
            depositAmount = amount;
            depositAccountNumber = account_number;
            depositBalance = available_balance;
            depositReference = reference;
            depositTime = transaction_datetime;
            depositPremiumAmount = premium_amount;
            depositPremiumUpdate = premium_update;

            // CLEAR_TOP returns to an existing PostMainActivity in the back stack, and finish
            // removes this screen.
            Intent intent = new Intent(UpayDeposit.this, PostMainActivity.class);
            intent.putExtra("key_fragment", "deposit_done_fragment");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } catch (Exception e) {
            // Any parse failure ends in the generic connection message.
            e.printStackTrace();
            failed("");
        }
    }

    /**
     * Shows the error, or the connection-problem text when the error is empty. After the user taps
     * BACK, it sets failure placeholders and opens the same deposit-done screen as success.
     */
    protected void failed(String error) {

        // The second test repeats the first, since equalsIgnoreCase("") is true only for length 0.
        if(error.length()==0||error.equalsIgnoreCase("")){
            error = getResources().getString(R.string.connection_problem_try_again_later);
        }

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(error)
                .setPositiveButton("BACK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Status "65" matches the value used on user cancellation. The
                                // other fields get " - " so the done screen has something to
                                // display.
                                depositStatusID = "65";
                                depositRefNumber = " - ";
                                depositAmount = " - ";
                                depositAccountNumber = " - ";
                                depositBalance = " - ";
                                depositReference = " - ";
                                depositTime = " - ";
                                Intent intent = new Intent(UpayDeposit.this, PostMainActivity.class);
                                intent.putExtra("key_fragment", "deposit_done_fragment");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        })
                .show();
    }

    /**
     * Information only: the dialog's button does nothing else, and the screen stays open.
     */
    protected void nointernetConnection() {

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(getResources().getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .show();
    }

    /**
     * Checks the deposit status with the backend after the gateway redirects to the callback. The
     * reply is passed through the getResult field.
     */
    private class depositStatusAsyntask extends AsyncTask<String, String, String> {

        /**
         * The dialog is skipped if the activity is finishing, which leaves depositStatusProgress
         * null; the dismiss call later is wrapped in try for that case.
         */
        @Override
        protected void onPreExecute() {
            if (!UpayDeposit.this.isFinishing()) {
                depositStatusProgress = new ProgressDialog(UpayDeposit.this);
                depositStatusProgress.setTitle("Top-up");
                depositStatusProgress.setMessage("Please wait..");
                depositStatusProgress.show();
                depositStatusProgress.setCancelable(false);
                depositStatusProgress.setCanceledOnTouchOutside(false);
            }
        }

        /**
         * GET to /api/deposit/gds with the bearer token. sk is the deposit key, dtrid the ORDER_ID
         * and dan the account number.
         */
        @Override
        protected String doInBackground(String... params) {

            RestClient restClient = new RestClient(BaseActivity.getMainURL() + "/api/deposit/gds");

            restClient.AddHeader("Authorization","Bearer "+ PrefManager.getPassaccessToken());
            restClient.AddHeader("Accept","application/json");
            String upay_value = "";
            try {
                // If accountDetailsJSON is missing or has no account_number, dan is sent empty.
                JSONObject USERS = new JSONObject(accountDetailsJSON);
                upay_value = USERS.getString("account_number");
            } catch (Exception e) {
            }
            restClient.AddParam("sk",BaseActivity.getSK("deposit"));
            restClient.AddParam("dtrid",ORDER_ID);
            restClient.AddParam("dan", upay_value);

            try {
                // A failed request is only logged. getResponse is then read anyway and may be null
                // or empty, which onPostExecute treats as no connection.
                restClient.Execute1(RestClient.RequestMethod.GET);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getResult = restClient.getResponse();

            return null;
        }

        /**
         * Routes the reply. An empty reply shows the no-connection dialog. An empty "error", or no
         * "error" key at all, goes to success. A non-empty "error" goes to failed with its
         * messages.
         */
        @Override
        protected void onPostExecute(String file_url) {
            String manyMessage = "";

            try {
                depositStatusProgress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (getResult == null || getResult.length() == 0) {
                nointernetConnection();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(getResult);

                    String message = "";
                    // getString throws if "error" is absent. The outer catch then sends the whole
                    // reply to success.
                    String error = jsonObject.getString("error");

                    if (error.length() == 0) {
                        success(getResult);
                    } else {
                        try {
                            JSONObject jsonError = new JSONObject(error);
                            message = jsonError.getString("message");

                            try {
                                // This expects message to be an object of arrays, for example
                                // {"amount":["too low","invalid"]}, which becomes "too
                                // low\n\ninvalid".
                                JSONObject responseObject = new JSONObject(message);

                                Iterator<String> iter = responseObject.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    String messageB = responseObject.getString(key);
                                    JSONArray arr = new JSONArray(messageB);
                                    int arrjLen = arr.length();
                                    for (int j = 0; j < arrjLen; j++) {
                                        String strR = arr.getString(j);
                                        if (manyMessage.length() == 0) {
                                            manyMessage = manyMessage + strR;
                                        } else {
                                            manyMessage = manyMessage + "\n\n" + strR;
                                        }
                                    }
                                }
                            } catch (Exception e1) {
                                // If message is not an object of arrays, it is shown as plain
                                // text. If error itself is not JSON, manyMessage stays empty and
                                // failed shows the generic text.
                                manyMessage = message;
                            }
                        } catch (Exception e) {
                        }
                        failed(manyMessage);
                    }
                } catch (Exception e) {
                    // Any other parse failure is treated as a success reply; success then shows
                    // failed("") if "data" cannot be read.
                    success(getResult);
                }
            }
            super.onPostExecute(file_url);
        }
    }


}
