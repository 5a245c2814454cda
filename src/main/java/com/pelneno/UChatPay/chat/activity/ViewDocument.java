/*
 * Opens a chat document in an external PDF viewer. onCreate reads the name and link from the
 * launching intent or from saved state, sets up the header, configures the WebView and starts the
 * downloadDocument task. On a background thread that task picks the local file to open: the link
 * itself if it exists, otherwise a copy under the app folder, which it downloads first when
 * absent. It stores that file's URI in uriPath, and onPostExecute passes it to viewPdf. Once a
 * viewer starts, this activity backs out; the WebView clients handle navigation, failed loads and
 * pop-up windows.
 */
package com.pelneno.UChatPay.chat.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StrictMode;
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

import com.pelneno.UChatPay.R;
import com.pelneno.UChatPay.chat.others.FileDownloader;

import java.io.File;
import java.io.IOException;

public class ViewDocument extends BaseActivityChat {
    /**
     * name is the header title and, through its last path segment, the local file name; link is
     * either a local path or the server-side id appended to the download URL.
     */
    private String name, link;
    private TextView centerTitle;
    private ImageView iconleft, iconRight;
    private View header, failedLoad;
    private FrameLayout headerHeader;
    private ProgressDialog downloadProgress;
    private Uri uriPath;
    private WebView webView;
    private RelativeLayout relayWeb;
    /**
     * Set by onReceivedError and read by onPageFinished, which fires after the error, so a failure
     * is reported once per load and then cleared.
     */
    private boolean errorWebView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        setContentView(R.layout.viewdocument);
        super.onCreate(savedInstanceState);
        setTopColor(this);
        setActiveContext(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        webView = findViewById(R.id.webView);
        relayWeb = findViewById(R.id.relayWeb);
        failedLoad = findViewById(R.id.failedLoad);
        // A fresh launch reads the extras, and a recreated activity reads the copies written in
        // onSaveInstanceState; missing extras leave both fields null.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                name = null;
                link = null;
            } else {
                name = extras.getString("name");
                link = extras.getString("link");
            }
        } else {
            name = (String) savedInstanceState.getSerializable("name");
            link = (String) savedInstanceState.getSerializable("link");
        }
        // headerSetup must run after name is loaded because it uses name as the title.
        headerSetup();
        viewDocument();
    }

    private void viewDocument() {
        WebSettings settings = webView.getSettings();
        // Pop-ups are allowed and are served by MyChromeClient.onCreateWindow, which needs
        // setSupportMultipleWindows to be on.
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        webView.setWebViewClient(new MyWebViewClient1());
        webView.setWebChromeClient(new MyChromeClient());
        // The task reads name and link, so it starts only after both are set.
        new downloadDocument().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onResume() {
        setActiveContext(this);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps name and link so a recreated activity rebuilds the same document request without
        // its intent extras.
        outState.putSerializable("name", name);
        outState.putSerializable("link", link);
    }

    private void headerSetup() {
        // The right icon is hidden and its listener does nothing; only the left icon acts, as
        // back.
        header = (FrameLayout) findViewById(R.id.header);
        headerHeader = header.findViewById(R.id.header);
        centerTitle = header.findViewById(R.id.centerTitle);
        iconleft = header.findViewById(R.id.leftIcon);
        iconRight = header.findViewById(R.id.rightIcon);
        iconleft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.GONE);
        centerTitle.setText(name);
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
    }

    private class downloadDocument extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Back presses and outside touches cannot cancel this dialog, so the user waits until
            // onPostExecute dismisses it.
            downloadProgress = new ProgressDialog(ViewDocument.this);
            downloadProgress.setTitle("Download Document");
            downloadProgress.setMessage("Please wait..");
            downloadProgress.show();
            downloadProgress.setCancelable(false);
            downloadProgress.setCanceledOnTouchOutside(false);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            File file = new File(link);
            String uripath = "file://" + file.toString();
            uriPath = Uri.parse(uripath);
            if (file.exists()) {
                showLOG("File Exists");
            } else {
                // Fallback location: <external storage>/<app_folder_name>/File/<last segment of
                // name>; each mkdir does nothing when the folder is already there.
                String iRoot = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(iRoot, getResources().getString(R.string.app_folder_name));
                myDir.mkdir();
                File myImageDir = new File(myDir, "File");
                myImageDir.mkdir();
                File destinationFile = new File(myImageDir, new File(name).getName());
                String path = "file://" + destinationFile.toString();
                Uri uri = Uri.parse(path);
                uriPath = uri;
                // An existing copy is reused without being downloaded again.
                if (destinationFile.exists()) {
                    showLOG("File Exists");
                } else {
                    try {
                        // The empty target is created before the download call; an IOException
                        // here is ignored and the download still runs.
                        destinationFile.createNewFile();
                    } catch (IOException e) {
                    }
                    // The request URL is urlDownload followed by the link, a slash and pchatID;
                    // for example, link "42" gives urlDownload + "42/" + pchatID.
                    String downloadUrl = urlDownload + link + "/" + pchatID;
                    FileDownloader.downloadFile(ViewDocument.this, downloadUrl, destinationFile);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after doInBackground, so uriPath holds the value chosen there.
            downloadProgress.dismiss();
            viewPdf(uriPath);
            super.onPostExecute(aVoid);
        }
    }

    //ViewPdf
    private void viewPdf(Uri data) {
        // The PDF MIME type is set together with the URI so only PDF handlers match, and the
        // chosen app is granted read permission.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
            // When a viewer opens, this activity leaves the back stack, so returning skips it.
            onBackPressed();
        } catch (ActivityNotFoundException e) {
            // With no PDF handler installed, offers a store page for a reader app; "No, Thanks"
            // only closes the dialog and leaves this screen open.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("No Application Found");
            alert.setMessage("Download one?");
            alert.setPositiveButton("Yes, Please", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                    startActivity(marketIntent);
                    onBackPressed();
                }
            });
            alert.setNegativeButton("No, Thanks", null);
            alert.create().show();
        }
    }


    private class MyWebViewClient1 extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded inside this WebView instead of being handed to another app.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            final int primaryError = error.getPrimaryError();
            // Host-name mismatches are cancelled explicitly; every other SSL error goes to the
            // default handling.
            if (SslError.SSL_IDMISMATCH == primaryError) {
                handler.cancel();
            } else
                super.onReceivedSslError(view, handler, error);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (errorWebView) {
                showToast(ViewDocument.this, "Failed to load document");
                errorWebView = false;
                onBackPressed();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the failure view and marks the load as failed, so onPageFinished shows a toast
            // and leaves.
            failedLoad.setVisibility(View.VISIBLE);
            errorWebView = true;

        }
    }

    //For Child WebView
    class MyChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // Creates a child WebView for a window the page opens, adds it on top of relayWeb and
            // gives it back to WebView through the transport in resultMsg; sending the message
            // completes the hand-off. The child reuses this chrome client, so it can open further
            // windows.
            WebView childWebView = new WebView(ViewDocument.this);
            childWebView.getSettings().setJavaScriptEnabled(true);
            childWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            childWebView.getSettings().setSupportMultipleWindows(true);
            childWebView.setWebChromeClient(this);
            childWebView.setWebViewClient(new WebViewClient());
            childWebView.setLayoutParams(
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
            relayWeb.addView(childWebView);
            WebView.WebViewTransport transport =
                    (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(childWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // Removes the most recently added child, relying on windows closing in reverse order
            // of creation.
            relayWeb.removeViewAt(relayWeb.getChildCount() - 1);
        }
    }
}
