/*
 * Shows a web page from AppConfig's terms-of-service URL in an embedded WebView, under a custom
 * header. onCreate sets the layout, registers this activity as the active context, and then calls
 * init, which loads the page, and newHeaderSetup, which wires the header. The inner WebViewClient
 * keeps every navigation inside this WebView. It also shows a blocking progress dialog from each
 * page start to page finish. The shared progress field is dismissed again on pause and destroy, so
 * the dialog does not stay up after the screen goes away.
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

public class TermsActivity extends BaseActivityChat {
    private RelativeLayout rel_headermain;
    private ProgressDialog progress;
    private WebView webview;
    private PrefManager prefManager;

    public View header;
    public RelativeLayout iconLeft,iconRight;
    public ImageView iv_center,iv_contact,iv_search;
    public RelativeLayout rl_search_tab;
    public TextView txt_upaychat, txt_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutuchatnew);
        BaseActivityChat.setActiveContext(this);
        // init must run before newHeaderSetup, because newHeaderSetup reads rel_headermain, which
        // only init looks up; the other order would fail on a null view.
        init();onClickListener();newHeaderSetup();
    }

    public void init() {
        rel_headermain = findViewById(R.id.rel_headermain);
        prefManager = new PrefManager(this);
        webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // The client is set before loadUrl, so the first load already goes through onPageStarted
        // and shows the dialog.
        webview.setWebViewClient(new MyChromeClient());
        String termsOfService = AppConfig.Companion.getTERMSOFSERVICE_URL();
        webview.loadUrl(termsOfService);
    }

    public void onClickListener(){}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // progress is still null if no page has started yet, so the null check is needed.
        if (progress != null) progress.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (progress != null) progress.dismiss();
    }

    private class MyChromeClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps link taps in this WebView instead of
            // handing them to another app.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Only the untrusted-certificate case is cancelled explicitly here; every other SSL
            // error kind goes to the base WebViewClient behaviour.
            if (SslError.SSL_UNTRUSTED == error.getPrimaryError()) {
                handler.cancel();
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A new dialog is created on every page start and replaces the field. Any earlier
            // dialog is dismissed first, so only the latest one is ever showing.
            if (progress != null) progress.dismiss();
            progress = ProgressDialog.show(TermsActivity.this, null, getResources().getString(R.string.loading_wait), true);
            progress.setCanceledOnTouchOutside(false);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // This expects onPageStarted to have run for this load, since progress is only
            // assigned there.
            progress.dismiss();
        }
    }

    public void newHeaderSetup() {
        iv_center = findViewById(R.id.iv_center);
        header = findViewById(R.id.header);
        iconRight = header.findViewById(R.id.iconRight);
        iv_contact = (ImageView)header.findViewById(R.id.iv_contact);
        iconLeft = header.findViewById(R.id.iconLeft);
        iv_search = (ImageView)header.findViewById(R.id.iv_search);
        txt_upaychat = (TextView)header.findViewById(R.id.txt_upaychat);
        rl_search_tab = (RelativeLayout)header.findViewById(R.id.rl_search_tab);
        txt_search = (TextView)header.findViewById(R.id.txt_search);

        // The centre header image comes from the stored theme setting, which Glide loads into
        // iv_center.
        Glide.with(getActiveContext()).load(PrefManager.getThemeSetting()).into(iv_center);

        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)rel_headermain.getLayoutParams();
        // LayoutParams heights are in pixels, so the header is 250 px tall on every screen
        // density.
        params.height=250;
        rel_headermain.setLayoutParams(params);
        // The search icon slot is reused as a back arrow and the right icon is hidden; the back
        // action is wired on iconLeft below.
        iv_search.setBackgroundResource(R.drawable.back_icon_chat);
        iconRight.setVisibility(View.GONE);
        iconLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivityChat.singleClickOnly(v);
                onBackPressed();
            }
        });
    }

}
