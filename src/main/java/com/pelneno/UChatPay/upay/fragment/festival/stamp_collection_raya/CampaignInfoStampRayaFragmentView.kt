/*
 * Shows a promotion web page with two buttons that send the user on to other screens. onCreateView
 * inflates the layout, and initView reads a serialized promotion model from the fragment
 * arguments, sets up the web view and loads the model's url through MyWebViewClient1. That client
 * keeps links inside the same view and shows or hides the loading overlay. The later button opens
 * the QR scanner, asking for camera permission first when needed, and onRequestPermissionsResult
 * finishes that path. The confirm button shows an upgrade dialog for basic accounts or opens the
 * transfer screen, based on PrefManager flags and static BaseActivity fields.
 */
package com.pelneno.UChatPay.upay.fragment.festival.stamp_collection_raya

import android.Manifest
import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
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
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.model.StampCollectionPromotionResponseModel
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import im.delight.android.webview.AdvancedWebView

class CampaignInfoStampRayaFragmentView : Fragment(), View.OnClickListener {

    /**
     * Set in onCreateView; every findViewById lookup and lifecycle override below reads it, so any
     * of them running before onCreateView throws UninitializedPropertyAccessException.
     */
    lateinit var mView: View
    lateinit var mContext: Context
    private var progressBar: RelativeLayout? = null
    /**
     * Only compared again in onRequestPermissionsResult, to tell this camera request apart from
     * any other result delivered to the fragment.
     */
    private val MY_CAMERA_REQUEST_CODE = 100


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mView = inflater.inflate(R.layout.fragment_campaign_info_stamp_raya_view, container, false)
        initView()
        return mView
    }

    fun initView() {
        // The overlay starts hidden; MyWebViewClient1 makes it visible when a page starts and
        // hides it when the page finishes.
        progressBar = mView.findViewById(R.id.loadingLay) as RelativeLayout
        progressBar!!.visibility = View.GONE

        mView.findViewById<Button>(R.id.btn_confirm).setOnClickListener(this)
        mView.findViewById<Button>(R.id.later_button).setOnClickListener(this)


        // With no arguments, nothing is loaded and the web view stays blank, but both buttons
        // still work.
        if (arguments != null) {
            // A missing key or a value of another type makes the cast fail; the exception is
            // printed and no page is loaded.
            try {

                val model = arguments!!.getSerializable(AppConstants.KEY_GET_SCRATCH_PROMOTIONS) as StampCollectionPromotionResponseModel

                val settings = mView.findViewById<AdvancedWebView>(R.id.webview_promotion).settings
                settings.javaScriptEnabled = true
                settings.saveFormData = false
                settings.savePassword = false
                settings.loadWithOverviewMode = true
                settings.useWideViewPort = true
                settings.builtInZoomControls = false
                settings.javaScriptCanOpenWindowsAutomatically = true

                // Passing true also clears disk-cached files, so the promotion page is fetched
                // again rather than served from cache.
                mView.findViewById<AdvancedWebView>(R.id.webview_promotion).clearCache(true)

                // The client is attached before loadUrl so that the first page load already drives
                // the overlay.
                mView.findViewById<AdvancedWebView>(R.id.webview_promotion)
                    .setWebViewClient(
                        MyWebViewClient1(
                            mView.findViewById<AdvancedWebView>(R.id.webview_promotion),
                            progressBar!!
                        )
                    )

                val redirection_url = model.url

                mView.findViewById<AdvancedWebView>(R.id.webview_promotion).loadUrl(redirection_url)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the camera permission is requested, so only grantResults[0] is checked; an
        // interrupted request delivers an empty array and nothing opens.
        if (requestCode == MY_CAMERA_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(Intent(requireActivity(), PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.SCAN_QR_CODE))
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.later_button -> {
                // Checks run in this order: double-click guard, then active wallet, then the
                // Malaysian flag; an inactive wallet ends the tap silently with no message.
                val manager = PrefManager(activity)
                if (Utility.getInstance().doubleClickPrevent()) {
                    if (manager.activeWallet) {
                        if (manager.isMalaysian) {
                            // Resets the shared static QR result to empty before the scanner can
                            // be opened.
                            BaseActivity.qrCodeResult = ""
                            val permissionCheckCamera = ContextCompat.checkSelfPermission(
                                BaseActivity.getActivecontext() as Context,
                                Manifest.permission.CAMERA
                            )

                            // Without the camera, it is asked for, and onRequestPermissionsResult
                            // opens the scanner once the user allows it.
                            if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(arrayOf(Manifest.permission.CAMERA), MY_CAMERA_REQUEST_CODE)
                            } else {

                                activity!!.startActivity(
                                    Intent(activity, PostMainActivity::class.java)
                                        .putExtra(
                                            AppConstants.KEY_FRAGMENT,
                                            AppConstants.SCAN_QR_CODE
                                        )
                                )
                            }
                        } else {
                            Toast.makeText(
                                activity,
                                "Sorry, this feature is not available to Non-Malaysians",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                }
            }
            R.id.btn_confirm -> {

                val manager = PrefManager(activity)
                // Here the Malaysian check comes before the double-click guard, so a non-Malaysian
                // user gets the toast on every tap, even rapid ones.
                if (manager.isMalaysian) {
                    if (Utility.getInstance().doubleClickPrevent()) {
                        // Stays 0 if upgradeStatusType cannot be parsed as an Int; 0 then selects
                        // whichever status constant equals 0, or the final else branch.
                        var intUpgradeStatus: Int = 0
                        try {
                            intUpgradeStatus = BaseActivity.upgradeStatusType.toInt()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        if (manager.activeWallet) {
                            // Only basic accounts reach the dialogs; any other account type goes
                            // straight to the transfer screen.
                            if (BaseActivity.accountType.equals(AppConstants.BASIC)) {

                                // Each status maps to one dialog; a status matching none of the
                                // constants falls to the else branch, which shows the same dialog
                                // as ActiveStatus.
                                if (intUpgradeStatus == BaseActivity.ActiveStatus) {
                                    Utility.getInstance().ShowUpgradeMsgDialog(activity!!)
                                } else if (intUpgradeStatus == BaseActivity.PendingStatus) {
                                    Utility.getInstance().ShowUpgradeMsgDialogPending(
                                        activity!!,
                                        R.drawable.lola_premium_processing,
                                        "On Your Way To Be A Premium Zapper!",
                                        "Thanks for requesting to become a Premium Zapper! We are currently processing your request which will take 1 business day to complete."
                                    )
                                } else if (intUpgradeStatus == BaseActivity.FailedStatus) {
                                    Utility.getInstance().ShowUpgradeMsgDialogPending(
                                        activity!!,
                                        R.drawable.sad_lola,
                                        "Premium Upgrade Request - Pending",
                                        "Oops! Your Premium Account upgrade request is pending. Please check your inbox for the documents/ information needed. Please reapply."
                                    )
                                } else if (intUpgradeStatus == BaseActivity.RejectStatus) {
                                    Utility.getInstance().ShowUpgradeMsgDialogError(activity!!)
                                } else if (intUpgradeStatus == BaseActivity.DisableStatus) {
                                    Utility.getInstance().ShowUpgradeMsgDialogPending(
                                        activity!!,
                                        R.drawable.zapp_alferd,
                                        "Only For Zapp Premium Users",
                                        "Your request to upgrade to Premium account has been rejected 3 times previously. To reapply, please contact our Customer Service Team at 03-0000 0000 \nfor assistant."
                                    )

                                }else{
                                    Utility.getInstance().ShowUpgradeMsgDialog(activity!!)

                                }
                            } else {
                                startActivity(
                                    Intent(activity!!, PostMainActivity::class.java)
                                        .putExtra(
                                            AppConstants.KEY_FRAGMENT,
                                            AppConstants.TRANSFER_CNY_FRAGMENT
                                        )
                                )
                            }
                        }
                    }
                } else {
                    Toast.makeText(
                        activity!!,
                        "Sorry, this feature is not available to Non-Malaysians",
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }

        }
    }

    /**
     * Nested but not inner, so it keeps no reference to the fragment; the web view and overlay
     * come in through the constructor.
     */
    private class MyWebViewClient1 internal constructor(var mWebView: AdvancedWebView, var mProgressBar: RelativeLayout) : WebViewClient() {

        @Suppress("OverridingDeprecatedMember", "DeprecatedCallableAddReplaceWith")
        override fun shouldOverrideUrlLoading(view: WebView, uri: String): Boolean {

            if (uri.contains("mailto:")) {
                try {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            } else {
                mWebView.loadUrl(uri)
                return true
            }

        }

        /**
         * Same routing as the string overload, for API 21 and later, using the URL taken from the
         * request; a null request or view throws at the !! operators.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val valueAfterCut = request!!.url.toString()

            if (valueAfterCut.contains("mailto:")) {
                try {
                    view!!.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(valueAfterCut)))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            } else {
                mWebView.loadUrl(valueAfterCut)
                return true
            }


        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // An untrusted certificate cancels the load directly; other SSL errors go to the base
            // WebViewClient, whose default also cancels.
            if (SslError.SSL_UNTRUSTED == error.primaryError) {
                handler.cancel()
            } else {
                super.onReceivedSslError(view, handler, error)
            }

        }

        override fun onPageFinished(view: WebView, url: String) {
            // Hides the overlay that onPageStarted showed; each redirect or link load starts and
            // finishes again, so the overlay flashes for each one.
            mProgressBar.visibility = View.GONE
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            mProgressBar.visibility = View.VISIBLE
            super.onPageStarted(view, url, favicon)
        }
    }


    /**
     * Forwards the fragment lifecycle to AdvancedWebView; resume runs after super, while pause and
     * destroy run before super.
     */
    override fun onResume() {
        super.onResume()
        mView.findViewById<AdvancedWebView>(R.id.webview_promotion).onResume()
    }

    override fun onPause() {
        mView.findViewById<AdvancedWebView>(R.id.webview_promotion).onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Clears the shared static flag on destroy so that other screens reading it see this
        // fragment as gone.
        BaseActivity.keyVoucherClaimFragment = false
        mView.findViewById<AdvancedWebView>(R.id.webview_promotion).onDestroy()
        super.onDestroy()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps the host context from attach; it is assigned here and not read anywhere else in
        // this class.
        mContext = context
    }

}
