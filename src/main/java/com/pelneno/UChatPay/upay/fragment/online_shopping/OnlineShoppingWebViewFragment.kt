/*
 * Hosts a shop or payment web page in an AdvancedWebView and turns two kinds of page events into
 * Zapp e-Wallet payments. A JSON order passed to onGetControlFromJavaScript is checked against the
 * cached balance, confirmed in a bottom sheet, validated, and then sent through
 * OnlineShoppingWebViewFragmentViewModel. A navigation to an intent URL whose fallback points at
 * the payment host yields an access code and order id; after confirmation and validation that id
 * goes through CompleteDynamicPaymentViewModel. Both paths meet in onValidUserResponse, which
 * tells them apart by fromPayment, and on success both open DynamicPaymentSuccessFragmentView.
 */
package com.pelneno.UChatPay.upay.fragment.online_shopping

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.home.dynamicpayment.DynamicPaymentSuccessFragmentView
import com.pelneno.UChatPay.upay.fragment.home.dynamicpayment.model.TransactionResponseModel
import com.pelneno.UChatPay.upay.fragment.home.dynamicpayment.viewmodel.CompleteDynamicPaymentViewModel
import com.pelneno.UChatPay.upay.fragment.online_shopping.customview.OnErrorBottomDialogWithResponseFragment
import com.pelneno.UChatPay.upay.fragment.online_shopping.shoppin_interface.GetControlFromJavaScriptInterface
import com.pelneno.UChatPay.upay.fragment.online_shopping.viewmodel.OnlineShoppingWebViewFragmentViewModel
import com.pelneno.UChatPay.upay.fragment.voucher.customview.ActionBottomDialogFragment
import com.pelneno.UChatPay.upay.fragment.voucher.customview.InsufficientBalanceBottomDialogFragment
import com.pelneno.UChatPay.upay.fragment.voucher.customview.OnErrorBottomDialogFragment
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.ConnectionChecker
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import im.delight.android.webview.AdvancedWebView

import java.net.URISyntaxException

import org.json.JSONObject

/**
 * Implements the web view, bridge, dialog and network callbacks itself, so the dialogs, view
 * models and Utility calls below are given this fragment as their listener.
 */
class OnlineShoppingWebViewFragment : Fragment(), AdvancedWebView.Listener, GetControlFromJavaScriptInterface, Utility.GetUserValidationResponse, OnlineShoppingWebViewFragmentViewModel.OnResponseCompleted,
    InsufficientBalanceBottomDialogFragment.OnClickTopUpButton, ActionBottomDialogFragment.OnClickConfirmButton, ServiceCallBack, OnErrorBottomDialogWithResponseFragment.OnErrorClickConfirmButton, OnErrorBottomDialogWithResponseFragment.OnErrorClickCancelButton {

    lateinit var mView: View
    /**
     * Address loaded once in initUI and never changed afterwards.
     */
    var url_to_load = ""
    /**
     * Raw JSON order from the page, kept so onValidUserResponse can forward it after the confirm
     * dialog and user validation have finished.
     */
    var response = ""
    /**
     * Order id with its three-character access code stripped. It is reset at the start of every
     * shouldOverrideUrlLoading, so it must still hold the id when the dynamic payment call is
     * made.
     */
    var paymentOrderID = ""
    lateinit var wv_online_shopping: AdvancedWebView
    /**
     * Records which flow asked for validation. With any value other than the two markers below,
     * onValidUserResponse does nothing.
     */
    var fromPayment = ""
    /**
     * Marker values compared against fromPayment; they are only ever read.
     */
    var FROM_DYNAMIC_PAYMENT = "fromDynamicPayment"
    var FROM_YOUBALI = "fromYoubali"
    lateinit var onlineShoppingWebViewFragmentViewModel: OnlineShoppingWebViewFragmentViewModel
    lateinit var completeDynamicPaymentViewModel: CompleteDynamicPaymentViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_online_shopping_web_view, container, false)
        // Created directly rather than through ViewModelProvider, so each onCreateView gets a new
        // instance and none survives a configuration change.
        onlineShoppingWebViewFragmentViewModel = OnlineShoppingWebViewFragmentViewModel()
        completeDynamicPaymentViewModel = ViewModelProvider(this).get(CompleteDynamicPaymentViewModel::class.java)
        // If the arguments or the key are missing, toString on null gives the text "null", and
        // that text is what initUI loads.
        url_to_load = arguments?.getString(AppConstants.ONLINE_SHOPPING_URL).toString()
        initUI()
        return mView
    }

    private fun initUI() {
        mView.findViewById<ImageView>(R.id.toolbarBackBtn).visibility = View.GONE
        mView.findViewById<ImageView>(R.id.img_home).visibility = View.VISIBLE
        mView.findViewById<ImageView>(R.id.img_home).setImageDrawable(resources.getDrawable(R.drawable.close_grey))
        mView.findViewById<TextView>(R.id.toolbarTvTitle).text = this.arguments?.getString(AppConstants.ONLINE_SHOPPING_NAME) ?: ""
        // The close icon takes the back-button slot and hands control to the activity's own back
        // handling, not to the web view history.
        mView.findViewById<ImageView>(R.id.img_home).setOnClickListener {
            activity?.onBackPressed()
        }
        wv_online_shopping = mView.findViewById(R.id.wv_online_shopping)

        val webSettings: WebSettings = wv_online_shopping.getSettings()
        webSettings.setJavaScriptEnabled(true)
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setUseWideViewPort(true)
        webSettings.setBuiltInZoomControls(true)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // Registering with the activity routes AdvancedWebView's page callbacks to onPageStarted,
        // onPageFinished and onPageError below.
        wv_online_shopping.setListener(activity, this)
        wv_online_shopping.setWebViewClient(MyWebViewClient(wv_online_shopping))
        wv_online_shopping.loadUrl(url_to_load)
        // No loader is shown for the web-payment title. For every other title the loader stays up
        // until onPageFinished or onPageError hides it.
        if (mView.findViewById<TextView>(R.id.toolbarTvTitle).text.toString() != AppConstants.ONLINE_WEB_PAYMENT) {
            activity?.let { showLoader(it) }
        }
        wv_online_shopping.addJavascriptInterface(activity?.let { WebAppBridge(it, this) }, "Android");
        // Back presses walk the page history first. The event is consumed only on key-up when
        // there is history; otherwise false lets the activity handle it.
        wv_online_shopping.setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP && wv_online_shopping.canGoBack()) {
                    wv_online_shopping.goBack()
                    return@OnKeyListener true
                }
            }
            false
        })
        // Clears any flow marker so a validation answer cannot fire a payment until a confirm
        // button sets it again.
        fromPayment = ""
    }

    override fun onResume() {
        super.onResume()
        wv_online_shopping.onResume()
    }

    override fun onPause() {
        // The web view is paused before the fragment and destroyed before it in onDestroy, so it
        // stops working while the fragment is still valid.
        wv_online_shopping.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        wv_online_shopping.onDestroy()
        super.onDestroy()
    }

    override fun onPageStarted(url: String?, favicon: Bitmap?) {}

    override fun onPageFinished(url: String?) {
        // Hides the loader shown in initUI, and also any loader still visible from a payment call.
        hideLoader()
    }

    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
        BaseActivityChat.showLOG(description)
        hideLoader()
    }

    override fun onDownloadRequested(url: String?, suggestedFilename: String?, mimeType: String?, contentLength: Long, contentDisposition: String?, userAgent: String?) {}
    override fun onExternalPageRequest(url: String?) {}

    fun showLoader(context: Context) {
        AppProgressBar.getInstance().showProgress(context)
    }

    fun hideLoader() {
        AppProgressBar.getInstance().cancelProgress()
    }


    /**
     * Every URL load is decided here. The method returns true on every path, so WebView never
     * navigates by itself: http(s) URLs are reloaded through webView1 and any other scheme is
     * handled or dropped.
     */
    private inner class MyWebViewClient(webView: WebView) : WebViewClient() {
        var webView1 = webView
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Cleared on each navigation, so an order id exists only if this particular URL
            // carried one.
            paymentOrderID = ""
            if (!url.startsWith("http") && !url.startsWith("https")) {
                if (url.startsWith("intent")) try {
                    // The intent is never started. Only its browser_fallback_url extra is used,
                    // and a missing extra or an unparsable URI means nothing loads.
                    val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                    if (fallbackUrl != null) {
                        try {
                            if (fallbackUrl.contains("payment") && Uri.parse(fallbackUrl).host == "pay-links.example") {
                                // Splits on the percent-encoded "orderid=". For example,
                                // "...payment?ref%26orderid%3DABC12345" gives two parts, and the
                                // second, "ABC12345", becomes the raw id. Any other part count
                                // ends handling with nothing loaded.
                                val splittedorderID = fallbackUrl.split("orderid%3D")
                                if (splittedorderID.size != 2) return true
                                paymentOrderID = splittedorderID[1]
                                // The first three characters of the order id are the access code
                                var accessCode = ""
                                try {
                                    // Continuing the example, accessCode becomes "ABC" and
                                    // paymentOrderID becomes "12345". An id shorter than three
                                    // characters throws here, leaving accessCode empty and the id
                                    // unchanged.
                                    accessCode = paymentOrderID.substring(0, 3)
                                    paymentOrderID = paymentOrderID.substring(3)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // A live code is accepted only on a production build and a UAT
                                // code only on a non-production build. Any other code, or a
                                // mismatch with the build, shows an error sheet, and no payment
                                // starts.
                                if (accessCode == AppConstants.paymentAccessCodeLive) {
                                    if (!AppConfig.mProductionEnable) {
                                        val actionBottomDialogFragment: OnErrorBottomDialogFragment =
                                            OnErrorBottomDialogFragment.newInstance("Try again", "Payment not allowed on UAT App")!!
                                        actionBottomDialogFragment.show(fragmentManager ?: throw NullPointerException(), "ActionBottomDialogFragment.TAG")
                                        return true
                                    }
                                    // Only opens the confirmation sheet. The charge waits for
                                    // onErrorConfirmButtonClick and user validation.
                                    callDynamicPaymentAPI()
                                } else if (accessCode == AppConstants.paymentAccessCodeUAT) {
                                    if (AppConfig.mProductionEnable) {
                                        val actionBottomDialogFragment: OnErrorBottomDialogFragment =
                                            OnErrorBottomDialogFragment.newInstance("Try again", "UAT Payment not allowed on Live App")!!
                                        actionBottomDialogFragment.show(fragmentManager ?: throw NullPointerException(), "ActionBottomDialogFragment.TAG")
                                        return true
                                    }
                                    callDynamicPaymentAPI()
                                } else {
                                    val actionBottomDialogFragment: OnErrorBottomDialogFragment =
                                        OnErrorBottomDialogFragment.newInstance("Try again", "Payment not allowed. Access code error")!!
                                    actionBottomDialogFragment.show(fragmentManager ?: throw NullPointerException(), "ActionBottomDialogFragment.TAG")
                                    return true
                                }
                                return true
                            }
                            // Fallback URLs that are not payment links on the payment host are
                            // opened inside this web view.
                            webView1.loadUrl(fallbackUrl)
                            return true
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: URISyntaxException) {
                }
                return true
            }
            webView1.loadUrl(url)
            return true
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Pages with invalid certificates are not loaded
            super.onReceivedSslError(view, handler, error)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

    }

    /**
     * Stores the page's JSON for the later transaction call, then checks balance before anything
     * is charged.
     */
    override fun onGetControlFromJavaScript(value: String) {
        response = value
        checkBalanceAndProceed(value)
    }

    fun callDynamicPaymentAPI() {
        val transactionConfirmationBottomSheet: OnErrorBottomDialogWithResponseFragment = OnErrorBottomDialogWithResponseFragment.newInstance("Zapp", "Amount will be deducted from your Zapp e-Wallet", this, this)!!
        // Not cancelable, so the sheet closes only through its confirm or cancel callbacks; cancel
        // finishes the whole activity.
        transactionConfirmationBottomSheet.isCancelable = false
        transactionConfirmationBottomSheet.show(requireFragmentManager(), "ActionBottomDialogFragment.TAG")
    }

    override fun onErrorConfirmButtonClick(confirmed: Boolean) {
        // Only a positive confirmation sets the marker and starts validation. Without it,
        // fromPayment stays as it was.
        if (confirmed) {
            fromPayment = FROM_DYNAMIC_PAYMENT
            Utility.getInstance().callShowBalanceMethod(requireActivity(), this)
        }
    }

    /**
     * Common end of both flows. The marker chosen by the confirm callback decides whether the
     * stored JSON order or paymentOrderID is sent, and an invalid user leaves both untouched.
     */
    override fun onValidUserResponse(valid: Boolean) {
        if (valid) {
            if (fromPayment == FROM_YOUBALI) {
                onlineShoppingWebViewFragmentViewModel.callOnlineShoppingTransactionAPI(requireActivity(), response, this)
            } else if (fromPayment == FROM_DYNAMIC_PAYMENT) {
                // Hidden again in onRequestComplete for this API id or in onError.
                activity?.let { showLoader(it) }
                completeDynamicPaymentViewModel.callPurchaseVoucherWebservice(requireActivity(), this, paymentOrderID, ServiceCallBack.API_COMPLETE_DYNAMIC_PAYMENT)
            }
        }
    }

    /**
     * The shop's order is paid: its receipt (BaseActivity.transferDoneJSON) shows on the dynamic-payment success screen,
     * added over the shop so that screen finds this toolbar's back button.
     */
    override fun onResponseValid(valid: Boolean) {
        if (valid) {
            try {
                // The receipt is read from BaseActivity.transferDoneJSON, not from any argument. A
                // missing data, attributes or field key throws, is caught below, and no success
                // screen opens.
                val jsonObjectattr = JSONObject(BaseActivity.transferDoneJSON).getJSONObject("data").getJSONObject("attributes")
                val transactionResponseModel = TransactionResponseModel()
                transactionResponseModel.amount = jsonObjectattr.getString("amount")
                transactionResponseModel.company_reference = jsonObjectattr.getString("company_reference")
                transactionResponseModel.reference_number = jsonObjectattr.getString("reference_number")
                transactionResponseModel.created_at = jsonObjectattr.getString("created_at")
                BaseActivity.spinAndWinStatus = "0"
                val successFragment = DynamicPaymentSuccessFragmentView()
                val bundle = Bundle()
                bundle.putSerializable(AppConstants.KEY_DYNAMIC_PAYMENT_ORDERID, transactionResponseModel)
                bundle.putString(AppConstants.KEY_DYNAMIC_PAYMENT_QR, AppConstants.FROM_DYNAMIC_LINK_QR)
                successFragment.setArguments(bundle)
                requireActivity().supportFragmentManager
                    .beginTransaction().add(R.id.container, successFragment, "UPayTransfer").addToBackStack(null).commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Other API ids are ignored. For this id the loader is always hidden, but the success screen
     * opens only when the toolbar title is the web-payment title and data.success is true.
     */
    override fun onRequestComplete(result: Any, apiId: Int) {
        if (apiId == ServiceCallBack.API_COMPLETE_DYNAMIC_PAYMENT) {
            hideLoader()
            if (mView.findViewById<TextView>(R.id.toolbarTvTitle).text.toString() == AppConstants.ONLINE_WEB_PAYMENT) {
                try {
                    val dataobject = JSONObject(result.toString())
                    val jsonObject = dataobject.getJSONObject("data")
                    val status = jsonObject.getBoolean("success")
                    if (status == true) {
                        val transactionResponseModel = TransactionResponseModel()
                        val jsonObjectattr = jsonObject.getJSONObject("attributes")
                        transactionResponseModel.amount = jsonObjectattr.getString("amount")
                        transactionResponseModel.company_reference = jsonObjectattr.getString("company_reference")
                        transactionResponseModel.reference_number = jsonObjectattr.getString("reference_number")
                        transactionResponseModel.created_at = jsonObjectattr.getString("created_at")
                        BaseActivity.spinAndWinStatus = "0"
                        val homeFragment: DynamicPaymentSuccessFragmentView = DynamicPaymentSuccessFragmentView()
                        val bundle = Bundle()
                        bundle.putSerializable(AppConstants.KEY_DYNAMIC_PAYMENT_ORDERID, transactionResponseModel)
                        bundle.putString(AppConstants.KEY_DYNAMIC_PAYMENT_QR, AppConstants.FROM_DYNAMIC_LINK_QR)
                        homeFragment.setArguments(bundle)
                        (activity as PostMainActivity).supportFragmentManager
                            .beginTransaction().replace(com.jaeger.library.R.id.container, homeFragment, "UPayTransfer").addToBackStack(null).commit()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Only the loader is dismissed; no error is shown and fromPayment keeps its value.
     */
    override fun onError(message: String, code: Int) {
        hideLoader()
    }

    override fun onRequestCancel(message: String, code: Int) {}

    /**
     * Check available balance:
     * if balance is sufficient then show payment confirmation Bottom sheet
     * if balance is insufficient then show Insufficient fund Bottom sheet
     */
    fun checkBalanceAndProceed(response: String) {
        // Any parse failure, whether in the order JSON, the cached account JSON, or either number,
        // is only logged, and no sheet appears.
        try {
            val jsonObject = JSONObject(response)
            val amount = jsonObject.getString("amount")
            val amountValueInFloat = amount.toFloat()
            val accountDetailsJSON = JSONObject(BaseActivity.accountDetailsJSON)
            val availableBalance = accountDetailsJSON.getString("available_balance").trim()
            val balanceValueFloat = availableBalance.toFloat()
            // Compares the page amount with the cached available_balance. For example, balance
            // "20.00" and amount "12.5" give 20.0 >= 12.5, so the confirm sheet shows "12.50".
            // Equal values also count as sufficient.
            if (balanceValueFloat >= amountValueInFloat) {
                // String.format without a locale uses the device default, so the decimal separator
                // follows the device settings.
                val formattedAmt = String.format("%.2f", amountValueInFloat)
                val actionBottomDialogFragment: ActionBottomDialogFragment = ActionBottomDialogFragment.newInstance(this, formattedAmt, "will be deducted from your Zapp e-Wallet.")!!
                actionBottomDialogFragment.show(requireFragmentManager(), "ActionBottomDialogFragment.TAG")
            } else {
                val msg = requireActivity().resources.getString(R.string.insufficient_balance_bottom_popup_text)
                val actionBottomDialogFragment: InsufficientBalanceBottomDialogFragment = InsufficientBalanceBottomDialogFragment.newInstance(this, msg)!!
                actionBottomDialogFragment.show(requireFragmentManager(), "ActionBottomDialogFragment.TAG")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The clicked flag is not read. Top-up is reached only with a connection, a Malaysian profile,
     * a passed double-click guard and an active wallet; failing the guard or the wallet check does
     * nothing silently.
     */
    override fun onTopupButtonClick(clicked: Boolean) {
        val internetCheck = ConnectionChecker.getInstance()
        if (internetCheck.isConnected(requireActivity())) {
            val prefManager = PrefManager(activity)
            if (prefManager.isMalaysian) {
                if (Utility.getInstance().doubleClickPrevent()) {
                    if (prefManager.activeWallet) {
                        // Opens the deposit screen in PostMainActivity and finishes the current
                        // activity, which closes this shop page.
                        startActivity(Intent(requireActivity(), PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.DEPOSIT_FRAGMENT))
                        requireActivity().finish()
                    }
                }
            } else {
                Toast.makeText(requireActivity(), "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(requireActivity(), requireActivity().getResources().getString(R.string.plz_check_internet_connection), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The confirmed flag is not read, so any call to this callback starts validation for the web
     * order.
     */
    override fun onConfirmButtonClick(confirmed: Boolean) {
        fromPayment = FROM_YOUBALI
        Utility.getInstance().callShowBalanceMethod(requireActivity(), this)
    }

    /**
     * Cancelling the dynamic payment sheet finishes the host activity, not just the sheet.
     */
    override fun onErrorCancelButtonClick(cancelled: Boolean) {
        requireActivity().finish()
    }

}
