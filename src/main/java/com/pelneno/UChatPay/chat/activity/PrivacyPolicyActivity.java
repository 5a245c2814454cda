/*
 * Shows the privacy policy page, whose address comes from AppConfig, in a WebView with JavaScript
 * enabled. init loads the page, and the inner WebViewClient shows a progress dialog each time a
 * page starts and dismisses it when the page finishes. onPause and onDestroy also dismiss any open
 * dialog, so it does not outlive the visible screen. newHeaderSetup loads the theme image into the
 * header, sets a fixed header height and wires the back button.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.upay.utility.AppConfig;
import com.pelneno.UChatPay.upay.utility.PrefManager;

public class PrivacyPolicyActivity extends BaseActivityChat{
    private WebView webview;
    public View header;
    private RelativeLayout rel_headermain;
    public ImageView iv_center, iv_contact;
    public RelativeLayout rl_search_tab,iconRight;
    public TextView txt_upaychat, txt_search;


    public RelativeLayout iconLeft;
    public ImageView iv_search;

    private PrefManager prefManager;
    /**
     * Only one dialog is held at a time. onPageStarted dismisses the previous one before replacing
     * it, and onPageFinished dismisses the current one.
     */
    private ProgressDialog progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutuchatnew);
        setActiveContext(PrivacyPolicyActivity.this);
        init();
        onClickListener();
        newHeaderSetup();

    }

    public void init()
    {
        rel_headermain=(RelativeLayout)findViewById(R.id.rel_headermain);

        prefManager=new PrefManager(this);
        this.webview = (WebView) findViewById(R.id.webview);
        this.webview.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl, so the first load already goes through it and shows
        // the progress dialog.
        this.webview.setWebViewClient(new MyChromeClient());
        String urlforWebsite= AppConfig.Companion.getPRIVACYPOLICY_URL();
        this.webview.loadUrl(urlforWebsite);
    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.progress != null) {
            this.progress.dismiss();
        }
    }

    protected void onPause() {
        super.onPause();
        if (this.progress != null) {
            this.progress.dismiss();
        }
    }

    public void newHeaderSetup()
    {
        iv_center=(ImageView) findViewById(R.id.iv_center);
        header = findViewById(R.id.header);
        iconRight = (RelativeLayout) header.findViewById(R.id.iconRight);
        iv_contact = (ImageView) header.findViewById(R.id.iv_contact);
        iconLeft=(RelativeLayout) header.findViewById(R.id.iconLeft);
        iv_search=(ImageView) header.findViewById(R.id.iv_search);
        txt_upaychat=(TextView) header.findViewById(R.id.txt_upaychat);
        rl_search_tab=(RelativeLayout) header.findViewById(R.id.rl_search_tab);
        txt_search=(TextView) header.findViewById(R.id.txt_search);

        // Glide loads whatever PrefManager.getThemeSetting returns into the header's center image,
        // using the active context set in onCreate.
        Glide.with(BaseActivityChat.getActiveContext()).load(PrefManager.getThemeSetting()).into(iv_center);



        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rel_headermain.getLayoutParams();
        // LayoutParams height is in pixels, so 250 is a raw pixel height that does not scale with
        // screen density.
        layoutParams.height = 250;
        rel_headermain.setLayoutParams(layoutParams);


        iv_search.setBackgroundResource(R.drawable.back_icon_chat);
        iconRight.setVisibility(View.GONE);
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleClickOnly(v);
                onBackPressed();

            }
        });

    }

    public void onClickListener()
    {

    }

    private class MyChromeClient extends WebViewClient {

        /**
         * Loading the URL into the same view and returning true keeps every link inside this
         * WebView instead of handing it to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Untrusted certificates are rejected; other errors get the default handling
            if (SslError.SSL_UNTRUSTED == error.getPrimaryError()) {
                handler.cancel();
                return;
            }
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * Dismissing first stops dialogs from stacking when a redirect or link starts a new page
         * before the previous one has finished.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (PrivacyPolicyActivity.this.progress != null) {
                PrivacyPolicyActivity.this.progress.dismiss();
            }
            // The dialog is indeterminate and cannot be closed by touching outside it. It stays
            // until onPageFinished, onPause or onDestroy dismisses it.
            PrivacyPolicyActivity.this.progress = ProgressDialog.show(PrivacyPolicyActivity.this, null, PrivacyPolicyActivity.this.getResources().getString(R.string.loading_wait), true);
            PrivacyPolicyActivity.this.progress.setCanceledOnTouchOutside(false);
        }


        /**
         * Relies on onPageStarted having already created progress for this load.
         */
        public void onPageFinished(WebView view, String url) {
            PrivacyPolicyActivity.this.progress.dismiss();
        }
    }


}
