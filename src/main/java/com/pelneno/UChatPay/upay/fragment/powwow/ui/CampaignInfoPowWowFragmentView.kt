/*
 * Shows a campaign page in a web view and turns its two buttons into wallet actions. onCreateView
 * inflates the layout, and initView reads a serialized promotion model from the arguments,
 * configures the web view and loads the model's url. MyWebViewClient1 shows the loading overlay
 * while each page loads and keeps followed links inside the same view. The confirm button checks
 * residency, wallet and account type, then shows an upgrade dialog chosen by upgrade status or
 * opens the transfer screen. The later button opens the QR scanner, asking for camera permission
 * first when needed, and the lifecycle overrides forward resume, pause and destroy to the web
 * view.
 */
package com.pelneno.UChatPay.upay.fragment.powwow.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.powwow.models.PowWowCollectionPromotionResponseModel
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import im.delight.android.webview.AdvancedWebView

class CampaignInfoPowWowFragmentView : Fragment(), View.OnClickListener {
    lateinit var mView: View
    lateinit var mContext: Context
    /**
     * Request code used to recognise the camera permission answer in onRequestPermissionsResult.
     */
    private val MY_CAMERA_REQUEST_CODE = 100

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_campaign_info_pow_wow_view, container, false)
        initView()
        return mView
    }

    /**
     * Loading overlay shared with the web view client; it starts hidden and is shown only while a
     * page is loading.
     */
    private var progressBar: RelativeLayout? = null

    /**
     * Must run after mView is inflated, since every view lookup here goes through it.
     */
    fun initView() {
        progressBar = mView.findViewById<View>(R.id.loadingLay) as RelativeLayout
        progressBar!!.visibility = View.GONE
        val btnConfirm = mView.findViewById(R.id.btn_confirm) as Button
        btnConfirm.setOnClickListener(this)
        (mView.findViewById(R.id.later_button) as Button).setOnClickListener(this)
        // Without arguments the web view is never configured or loaded and stays blank.
        if (arguments != null) {
            try {
                // A missing key or an object of another type throws here, and the catch below then
                // skips all web view setup.
                val voucherDetailResModel = arguments!!.getSerializable(AppConstants.KEY_GET_SCRATCH_PROMOTIONS) as PowWowCollectionPromotionResponseModel
                val settings = mView.findViewById<AdvancedWebView>(R.id.webview_promotion).settings
                settings.javaScriptEnabled = true
                settings.saveFormData = false
                settings.savePassword = false
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true
                settings.builtInZoomControls = false
                settings.javaScriptCanOpenWindowsAutomatically = true
                // Passing true also drops disk-cached files, so the promotion page is fetched
                // again each time the view is built.
                mView.findViewById<AdvancedWebView>(R.id.webview_promotion).clearCache(true)
                // The client gets the same web view because it loads followed links into it
                // itself.
                mView.findViewById<AdvancedWebView>(R.id.webview_promotion).webViewClient = MyWebViewClient1(mView.findViewById(
                        R.id.webview_promotion), progressBar!!)
                mView.findViewById<AdvancedWebView>(R.id.webview_promotion).loadUrl(voucherDetailResModel.url)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only one permission is requested, so grantResults[0] is the camera answer; a denial or
        // an empty result does nothing.
        if (requestCode == MY_CAMERA_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(Intent(requireActivity(), PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.SCAN_QR_CODE))
        }
    }

    override fun onClick(v: View?) {
        // Holds the parsed upgrade status; if parsing fails it stays 0 and the status chain below
        // matches whichever status equals 0, or else falls to the final branch.
        var i = 0
        // A null view throws here.
        when (v!!.id) {
            R.id.btn_confirm -> {
                val prefManager = PrefManager(activity)
                // Non-Malaysians get a toast; for others nothing happens unless doubleClickPrevent
                // passes and the wallet is active.
                if (prefManager.isMalaysian) {
                    if (Utility.getInstance().doubleClickPrevent()) {
                        try {
                            i = BaseActivity.upgradeStatusType.toInt()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        if (prefManager.activeWallet) {
                            // Only basic accounts see an upgrade dialog picked by upgrade status;
                            // any other account type goes straight to the transfer screen.
                            if (BaseActivity.accountType == AppConstants.BASIC) {
                                if (i == BaseActivity.ActiveStatus) {
                                    Utility.getInstance().ShowUpgradeMsgDialog(activity!!)
                                } else if (i == BaseActivity.PendingStatus) {
                                    Utility.getInstance().ShowUpgradeMsgDialogPending(activity!!, R.drawable.lola_premium_processing, "On Your Way To Be A Premium Zapper!", "Thanks for requesting to become a Premium Zapper! We are currently processing your request which will take 1 business day to complete.")
                                } else if (i == BaseActivity.FailedStatus) {
                                    Utility.getInstance().ShowUpgradeMsgDialogPending(activity!!, R.drawable.sad_lola, "Premium Upgrade Request - Pending", "Oops! Your Premium Account upgrade request is pending. Please check your inbox for the documents/ information needed. Please reapply.")
                                } else if (i == BaseActivity.RejectStatus) {
                                    Utility.getInstance().ShowUpgradeMsgDialogError(activity!!)
                                } else if (i == BaseActivity.DisableStatus) {
                                    Utility.getInstance().ShowUpgradeMsgDialogPending(activity!!,
                                            R.drawable.zapp_alferd,
                                            "Only For Zapp Premium Users",
                                            "Your request to upgrade to Premium account has been rejected 3 times previously. To reapply, please contact our Customer Service Team at 03-0000 0000 \nfor assistant.")
                                } else {
                                    Utility.getInstance().ShowUpgradeMsgDialog(activity!!)
                                }
                            } else {
                                startActivity(Intent(activity!!, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT,
                                        AppConstants.TRANSFER_CNY_FRAGMENT))
                            }
                        }
                    }
                } else {
                    Toast.makeText(activity!!, "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.later_button -> {
                val prefManager1 = PrefManager(activity)
                // Here the double-click and active-wallet checks come before the residency check,
                // so with an inactive wallet not even the toast appears.
                if (Utility.getInstance().doubleClickPrevent() && prefManager1.activeWallet) {
                    if (prefManager1.isMalaysian) {
                        // Clears any earlier scan result before the scanner can be opened.
                        BaseActivity.qrCodeResult = ""
                        // Checks the permission against BaseActivity's active context; if it is
                        // already granted the scanner opens at once, otherwise the answer arrives
                        // in onRequestPermissionsResult, which opens it on a grant.
                        if (ContextCompat.checkSelfPermission(BaseActivity.getActivecontext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(arrayOf<String>(Manifest.permission.CAMERA), MY_CAMERA_REQUEST_CODE)
                        } else {
                            activity!!.startActivity(Intent(activity, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.SCAN_QR_CODE))
                        }
                    } else {
                        Toast.makeText(activity, "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mView.findViewById<AdvancedWebView>(R.id.webview_promotion).onResume()
    }

    override fun onPause() {
        // The web view is paused before the fragment, the reverse of onResume, which resumes it
        // after.
        mView.findViewById<AdvancedWebView>(R.id.webview_promotion).onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Resets a flag shared through BaseActivity so other screens can see this fragment is
        // gone.
        BaseActivity.keyVoucherClaimFragment = false
        mView.findViewById<AdvancedWebView>(R.id.webview_promotion).onDestroy()
        super.onDestroy()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Keeps navigation inside the promotion web view and drives the overlay from page start and
     * finish events.
     */
    private class MyWebViewClient1(var mWebView: AdvancedWebView, var mProgressBar: RelativeLayout) : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            mProgressBar.visibility = View.VISIBLE
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            mProgressBar.visibility = View.GONE
            super.onPageFinished(view, url)
        }

        /**
         * Older Android versions call this string variant, newer ones the request variant below;
         * both apply the same rule.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Uses contains rather than a prefix test, so any URL with mailto: anywhere in it goes
            // to an external app; returning true tells WebView the link is handled.
            if (url.contains("mailto:")) {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                try {
                    view.context.startActivity(i)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            }
            // Any other link is loaded explicitly into the same web view, and returning true stops
            // WebView from loading it again itself.
            mWebView.loadUrl(url)
            return true
        }


        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // A null request throws here.
            val url = request!!.url.toString()
            if (url.contains("mailto:")) {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                try {
                    view!!.context.startActivity(i)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            }

            mWebView.loadUrl(url)
            return true
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Untrusted certificates are rejected outright
            if (SslError.SSL_UNTRUSTED == error.primaryError) {
                handler.cancel()
            } else {
                // Every other SSL error goes to the base WebViewClient, whose default handling
                // also cancels the load.
                super.onReceivedSslError(view, handler, error)
            }
        }
    }
}
