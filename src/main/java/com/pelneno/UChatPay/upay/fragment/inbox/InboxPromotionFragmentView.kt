/*
 * Shows an inbox promotion as a web page with one action button below it. The fragment reads a
 * JSON string from its arguments and loads the page at "wb_lnk" into an AdvancedWebView. It uses
 * "btn_typ" both to label the button and, in onClick, to choose the screen the button opens. Each
 * action first checks some of these conditions: connectivity, the Malaysian flag, an active
 * wallet, a double-click guard and camera permission. btnType is the state shared between initView
 * and onClick, and the static flags on BaseActivity are shared with other screens.
 */
package com.pelneno.UChatPay.upay.fragment.inbox

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.login.UpdateSecurityPinActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.activity.ui.voucher.VoucherBaseActivity
import com.pelneno.UChatPay.upay.fragment.gift.GiftMainPageFragmentView
import com.pelneno.UChatPay.upay.fragment.myaccount.profile.referral.ReferFriendActivity
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.ConnectionChecker
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import im.delight.android.webview.AdvancedWebView

import org.json.JSONObject

public class InboxPromotionFragmentView : Fragment(), View.OnClickListener {
    /**
     * Set in onAttach, which the Fragment lifecycle runs before onCreateView, so initView and
     * onClick can use it.
     */
    lateinit var mContext: Context
    lateinit var mView: View
    /**
     * Created in initView; the click handlers dereference it with !!, so they depend on initView
     * having run.
     */
    var prefManager: PrefManager? = null
    private var progressBar: RelativeLayout? = null
    /**
     * Written once in initView from "btn_typ" and read again in onClick, so the button label and
     * the click action always come from the same value.
     */
    var btnType: String = ""

    /**
     * Passed to requestPermissions in the scan & pay branch and matched again in
     * onRequestPermissionsResult.
     */
    private val MY_CAMERA_REQUEST_CODE = 100

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_inbox_promotion_fragment_view, container, false)

        initView()

        return mView
    }

    fun initView() {
        prefManager = PrefManager(activity)

        val toolbar = requireActivity().findViewById<View>(R.id.toolbar)
        // The loading overlay starts hidden; MyWebViewClient1 shows it while a page loads and
        // hides it when the page finishes.
        progressBar = mView.findViewById<View>(R.id.loadingLay) as RelativeLayout
        toolbar.visibility = View.GONE
        mView.findViewById<TextView>(R.id.txt_back).setOnClickListener(this)
        mView.findViewById<Button>(R.id.btn_confirm).setOnClickListener(this)
        progressBar!!.visibility = View.GONE

        try {
            if (arguments != null) {
                // A missing key yields "", which makes JSONObject throw; the catch below then
                // leaves the web view blank and the button as the layout defines it.
                val strData = requireArguments().getString(
                        AppConstants.KEY_EVENT_ID, "")

                val jsonObject = JSONObject(strData)

                val wSettings = mView.findViewById<AdvancedWebView>(R.id.webview_promotion).settings
                wSettings.javaScriptEnabled = true
                wSettings.saveFormData = false
                wSettings.savePassword = false
                wSettings.loadWithOverviewMode = true
                wSettings.useWideViewPort = true
                wSettings.builtInZoomControls = false
                wSettings.javaScriptCanOpenWindowsAutomatically = true
                // Passing true also deletes the disk cache, so the promotion page is fetched fresh
                // each time.
                mView.findViewById<AdvancedWebView>(R.id.webview_promotion).clearCache(true)

                // The client gets the same web view so it can reload redirected URLs into it, and
                // the overlay so it can toggle it.
                mView.findViewById<AdvancedWebView>(R.id.webview_promotion).webViewClient = MyWebViewClient1(mView.findViewById<AdvancedWebView>(R.id.webview_promotion), progressBar!!)
                // getString throws if either key is absent. Because loadUrl comes after both
                // reads, a missing "btn_typ" also stops the page from loading.
                val webUrl = jsonObject.getString("wb_lnk")
                btnType = jsonObject.getString("btn_typ")

                // These labels must match the branches in onClick. For example, btn_typ equal to
                // AppConstants.btnTypeGift shows "Go To Gifts", and a tap then opens the gift
                // page. An empty or unrecognised type hides the button.
                if (btnType == AppConstants.btnTypeTopUp) {
                    mView.findViewById<Button>(R.id.btn_confirm).text = "Top-Up Now"

                } else if (btnType == AppConstants.btnTypeGift) {
                    mView.findViewById<Button>(R.id.btn_confirm).text = "Go To Gifts"

                } else if (btnType == AppConstants.btnVoucher) {
                    mView.findViewById<Button>(R.id.btn_confirm).text = "Explore Now"

                } else if (btnType == AppConstants.btnReferral) {
                    mView.findViewById<Button>(R.id.btn_confirm).text = "Refer Your Friend Now!"

                } else if (btnType == AppConstants.btnCNYRedirect) {
                    mView.findViewById<Button>(R.id.btn_confirm).text = "Start Sending e-Angpao"

                } else if (btnType == AppConstants.btnScaNPay) {
                    mView.findViewById<Button>(R.id.btn_confirm).text = "Scan & Pay"

                } else if (btnType == "") {
                    mView.findViewById<Button>(R.id.btn_confirm).visibility = View.GONE
                } else {
                    mView.findViewById<Button>(R.id.btn_confirm).visibility = View.GONE
                }
                mView.findViewById<AdvancedWebView>(R.id.webview_promotion).loadUrl(webUrl)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwards the lifecycle to AdvancedWebView so the page pauses and resumes with the
        // fragment.
        mView.findViewById<AdvancedWebView>(R.id.webview_promotion).onResume()
    }

    override fun onPause() {
        mView.findViewById<AdvancedWebView>(R.id.webview_promotion).onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Clears the static flag read by the back handler, so it does not outlive this fragment.
        BaseActivity.keyVoucherClaimFragment = false
        mView.findViewById<AdvancedWebView>(R.id.webview_promotion).onDestroy()
        super.onDestroy()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Keeps all navigation inside the promotion web view. It sends mailto links to an external app
     * and shows the overlay while a page is loading.
     */
    private class MyWebViewClient1(var mWebView: AdvancedWebView, var mProgressBar: RelativeLayout) : WebViewClient() {

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // A URL containing "mailto:" anywhere, even in a query parameter, is handed to an
            // ACTION_VIEW intent. If no app can handle it, the exception is only logged. Every
            // other URL is loaded explicitly into mWebView. Returning true in both cases tells
            // WebView not to do its own navigation.
            val url = request!!.url.toString()

            if (url.contains("mailto:")) {
                //SEND MAIL
                try {
                    view!!.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            } else {
                mWebView.loadUrl(url)
            }

            return true
        }

        @SuppressWarnings("deprecation")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.contains("mailto:")) {
                //SEND MAIL
                try {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            } else {
                mWebView.loadUrl(url)
            }
            return true
        }


        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // An untrusted certificate cancels the load here. Every other primary error goes to
            // the default WebViewClient handling.
            val code = error.primaryError
            if (SslError.SSL_UNTRUSTED == code) {
                handler.cancel()
            } else {
                super.onReceivedSslError(view, handler, error)
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            // The overlay stays visible from onPageStarted until onPageFinished, and each redirect
            // shows it again.
            mProgressBar.visibility = View.GONE
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            mProgressBar.visibility = View.VISIBLE
            super.onPageStarted(view, url, favicon)
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Continues only for this request code with a granted first result. grantResults can be
        // empty when the request is interrupted, and a denial does nothing.
        if (requestCode == MY_CAMERA_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(Intent(requireActivity(), PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.SCAN_QR_CODE))
        }
    }

    override fun onClick(v: View?) {

        when (v!!.id) {
            R.id.btn_confirm -> {
                // Opening the deposit screen needs, in this order, a connection, the Malaysian
                // flag, the double-click guard and an active wallet. An inactive wallet ends the
                // click silently. On success the host activity is finished after the new one
                // starts.
                if (btnType == AppConstants.btnTypeTopUp) {
                    if (ConnectionChecker.getInstance().isConnected(requireActivity())) {
                        if (prefManager!!.isMalaysian) {
                            if (Utility.getInstance().doubleClickPrevent()) {
                                if (prefManager!!.activeWallet) {
                                    startActivity(Intent(requireActivity(), PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.DEPOSIT_FRAGMENT))
                                    requireActivity().finish()

                                }
                            }
                        } else {
                            Toast.makeText(requireActivity(), "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(requireActivity(), requireActivity().resources.getString(R.string.plz_check_internet_connection), Toast.LENGTH_LONG).show()
                    }
                } else if (btnType == AppConstants.btnTypeGift) {
                    // The host must be a PostMainActivity; any other activity makes this cast
                    // throw ClassCastException.
                    val fm = (mContext as PostMainActivity).supportFragmentManager
                    val ft = fm.beginTransaction()
                    ft.replace(R.id.container, GiftMainPageFragmentView(), "GiftDetilsPage")
                    // Adding to the back stack lets Back return to this promotion instead of
                    // leaving it.
                    ft.addToBackStack(null)
                    ft.commit()
                } else if (btnType == AppConstants.btnVoucher) {
                    startActivity(Intent(requireActivity(), VoucherBaseActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.VOUCHER_MAIN_MENU_FRAGMENT))
                    requireActivity().finish()
                } else if (btnType == AppConstants.btnReferral) {
                    startActivity(Intent(requireActivity(), ReferFriendActivity::class.java))
                    requireActivity().finish()
                } else if (btnType == AppConstants.btnCNYRedirect) {// CNY
                    if (prefManager!!.isMalaysian) {
                        if (Utility.getInstance().doubleClickPrevent()) {
                            // If the status string cannot be parsed, the value stays 0. It is then
                            // compared like any other value and reaches the final else unless one
                            // of the status constants equals 0.
                            var upgradeStatusType = 0
                            try {
                                upgradeStatusType = BaseActivity.upgradeStatusType.toInt()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            if (prefManager!!.activeWallet) {
                                // BASIC accounts get a dialog that depends on their upgrade status
                                // instead of the transfer screen. Other accounts open the CNY
                                // transfer screen, and the host activity is not finished.
                                if (BaseActivity.accountType.equals(AppConstants.BASIC)) {
                                    if (upgradeStatusType == BaseActivity.ActiveStatus) {
                                        Utility.getInstance().ShowUpgradeMsgDialog(requireActivity())
                                    } else if (upgradeStatusType == BaseActivity.PendingStatus) {
                                        Utility.getInstance().ShowUpgradeMsgDialogPending(requireActivity(), R.drawable.lola_premium_processing, "On Your Way To Be A Premium Zapper!",
                                                "Thanks for requesting to become a Premium Zapper! We are currently processing your request which will take 1 business day to complete.")
                                    } else if (upgradeStatusType == BaseActivity.FailedStatus) {
                                        Utility.getInstance().ShowUpgradeMsgDialogPending(requireActivity(), R.drawable.sad_lola, "Premium Upgrade Request - Pending",
                                                "Oops! Your Premium Account upgrade request is pending. Please check your inbox for the documents/ information needed. Please reapply.")
                                    } else if (upgradeStatusType == BaseActivity.RejectStatus) {
                                        Utility.getInstance().ShowUpgradeMsgDialogError(requireActivity())
                                    } else if (upgradeStatusType == BaseActivity.DisableStatus) {
                                        Utility.getInstance().ShowUpgradeMsgDialogPending(requireActivity(), R.drawable.zapp_alferd, "Only For Zapp Premium Users",
                                                "Your request to upgrade to Premium account has been rejected 3 times previously. To reapply, please contact our Customer Service Team at 03-5550 1234 \n" +
                                                        "for assistant.")
                                    } else {
                                        Utility.getInstance().ShowUpgradeMsgDialog(requireActivity())
                                    }
                                } else {
                                    startActivity(Intent(requireActivity(), PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.TRANSFER_CNY_FRAGMENT))
                                }
                            }
                        }
                    } else {
                        Toast.makeText(requireActivity(), "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
                    }
                } else if (btnType == AppConstants.btnScaNPay) {
                    // Here the double-click guard runs first and the wallet check comes before the
                    // Malaysian check. An inactive wallet shows the activation dialog instead of a
                    // toast.
                    if (Utility.getInstance().doubleClickPrevent()) {
                        if (!prefManager!!.activeWallet) {
                            displayActivateDialog()
                        } else {
                            if (prefManager!!.isMalaysian) {
                                // Clears the shared scan result before a new scan is started.
                                BaseActivity.qrCodeResult = ""
                                // Permission is checked against BaseActivity's active context. The
                                // request goes through this fragment, so its answer arrives in
                                // onRequestPermissionsResult above.
                                if (ContextCompat.checkSelfPermission(BaseActivity.getActivecontext(),
                                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(arrayOf(Manifest.permission.CAMERA), MY_CAMERA_REQUEST_CODE)
                                } else {
                                    startActivity(Intent(requireActivity(), PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.SCAN_QR_CODE))
                                }
                            } else {
                                Toast.makeText(requireContext(), "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
            R.id.txt_back -> {
                // When the flag is set, Back clears it, finishes the host and opens voucher
                // history. Otherwise it only finishes the host activity.
                if (BaseActivity.keyVoucherClaimFragment) {
                    BaseActivity.keyVoucherClaimFragment = false
                    requireActivity().finish()
                    startActivity(Intent(requireActivity(), VoucherBaseActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.KEY_HISTORY_VOUCHER_FRAGMENT))
                } else {
                    requireActivity().finish()
                }
            }
        }
    }

    /**
     * Activate opens UpdateSecurityPinActivity and then dismisses the dialog; Cancel only
     * dismisses it. The dialog returned by show() is what both listeners close.
     */
    private fun displayActivateDialog() {
        val dialogLayout = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_view_two_btn, null)
        val builder = AlertDialog.Builder(requireActivity()).setView(dialogLayout)
        val dialog = builder.show()
        dialogLayout.findViewById<Button>(R.id.actWalletBtnActivate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(requireActivity(), UpdateSecurityPinActivity::class.java))
                dialog.dismiss()
            }
        })

        dialogLayout.findViewById<Button>(R.id.actWalletBtnCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
    }

    /**
     * Handles window.open requests by stacking a new full-size WebView on top of mRelayWeb and
     * handing that view back to the opener.
     */
    class MyChromeClient(
            var mActivity: Activity,
            var mRelayWeb: ConstraintLayout) : WebChromeClient() {
        override fun onCreateWindow(view: WebView, dialog: Boolean, userGesture: Boolean, resultMsg: Message): Boolean {
            val newWebView = WebView(mActivity)
            newWebView.settings.javaScriptEnabled = true
            newWebView.settings.javaScriptCanOpenWindowsAutomatically = true
            newWebView.settings.setSupportMultipleWindows(true)
            // Reusing this client lets popups opened from a popup stack the same way. The plain
            // WebViewClient leaves navigation inside the popup to WebView's defaults.
            newWebView.webChromeClient = this
            newWebView.webViewClient = WebViewClient()
            newWebView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            mRelayWeb.addView(newWebView)
            // The view must be assigned to the transport before sendToTarget, because sending the
            // message completes the window creation with that view.
            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.webView = newWebView
            resultMsg.sendToTarget()
            return true
        }

        override fun onCloseWindow(window: WebView) {
            // The window argument is not consulted: the child added last is removed, so windows
            // close in the reverse of the order they were opened.
            mRelayWeb.removeViewAt(mRelayWeb.childCount - 1)
        }

    }
}
