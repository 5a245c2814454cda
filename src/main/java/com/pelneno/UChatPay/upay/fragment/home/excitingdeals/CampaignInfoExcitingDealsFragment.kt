/*
 * Shows a campaign page in a web view, using the URL and button setting taken from JSON passed in
 * the fragment arguments. onCreateView inflates the layout, and initView parses the data,
 * configures the web view and starts the load. The private web client keeps navigation inside the
 * same view, except for mailto links, and shows the loading overlay while a page loads. The
 * confirm button appears only when the campaign asks for it and opens the scratch card screen,
 * while the lifecycle methods pass resume, pause and destroy on to the web view.
 */
package com.pelneno.UChatPay.upay.fragment.home.excitingdeals

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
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

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility

import im.delight.android.webview.AdvancedWebView

import org.json.JSONObject

class CampaignInfoExcitingDealsFragment : Fragment(), View.OnClickListener {

    /**
     * Loading overlay that starts hidden and is toggled by the web client when a page starts and
     * finishes.
     */
    private var progressBar: RelativeLayout? = null
    lateinit var mView: View
    lateinit var mContext: Context

    /**
     * Raw argument JSON, which is expected to hold data.campaign_info with url and btn.
     */
    var jsonResult = ""
    /**
     * Copied from campaign_info.btn, and only "1" shows the confirm button.
     */
    var btnType = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_campaign_info_exciting_deals, container, false)
        initView()
        return mView
    }

    fun initView() {

        progressBar = mView.findViewById(R.id.loadingLay)
        progressBar!!.visibility = View.GONE

        mView.findViewById<Button>(R.id.btn_confirm).setOnClickListener(this)

        // Without arguments nothing is loaded, and the button keeps the visibility set in the
        // layout.
        if (arguments != null) {
            try {
                // Any missing key or bad JSON from here on jumps to the catch and skips the later
                // steps. For example, a missing url leaves the settings applied but loads nothing
                // and leaves the button unchanged.
                jsonResult = arguments!!.getString(AppConstants.KEY_GET_SCRATCH_PROMOTIONS)!!

                val dataJsonObj = JSONObject(jsonResult).getJSONObject("data")
                val campaignInfo = dataJsonObj.getJSONObject("campaign_info")


                val webSettings = mView.findViewById<AdvancedWebView>(R.id.webview_promotion).settings
                webSettings.javaScriptEnabled = true
                webSettings.saveFormData = false
                webSettings.savePassword = false

                webSettings.loadWithOverviewMode = true
                webSettings.useWideViewPort = true
                webSettings.builtInZoomControls = false
                webSettings.javaScriptCanOpenWindowsAutomatically = true

                // Clears the cache before loading, so the page is fetched again instead of coming
                // from a stored copy.
                mView.findViewById<AdvancedWebView>(R.id.webview_promotion).clearCache(true)
                mView.findViewById<AdvancedWebView>(R.id.webview_promotion).webViewClient = MyWebViewClient1(mView.findViewById(R.id.webview_promotion), progressBar!!)

                val url = campaignInfo.getString("url")
                btnType = campaignInfo.getString("btn")
                when (btnType) {
                    "1" -> mView.findViewById<Button>(R.id.btn_confirm).visibility = View.VISIBLE
                    else -> mView.findViewById<Button>(R.id.btn_confirm).visibility = View.GONE
                }
                mView.findViewById<AdvancedWebView>(R.id.webview_promotion).loadUrl(url)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_confirm -> {
                // Filters repeated taps, so a quick double tap does not start PostMainActivity
                // twice.
                if (Utility.getInstance().doubleClickPrevent()) {
                    activity!!.startActivity(Intent(activity, PostMainActivity::class.java)
                            .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.SCRATCH_CARD_FRAGMENT))
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Relies on onCreateView having run, since mView is lateinit.
        mView.findViewById<AdvancedWebView>(R.id.webview_promotion).onResume()
    }

    override fun onPause() {
        mView.findViewById<AdvancedWebView>(R.id.webview_promotion).onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Resets the shared BaseActivity flag whenever this fragment is destroyed.
        BaseActivity.keyVoucherClaimFragment = false
        mView.findViewById<AdvancedWebView>(R.id.webview_promotion).onDestroy()
        super.onDestroy()
    }

    private class MyWebViewClient1 internal constructor(internal var mWebView: AdvancedWebView, internal var mProgressBar: RelativeLayout) : WebViewClient() {

        /**
         * Both overloads follow the same rule and always return true, so WebView never navigates
         * on its own. mailto links go to an outside app, and every other URL is loaded again in
         * the same view. Newer platform levels call the request overload and older ones call this
         * one.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.contains("mailto:")) {
                try {
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            } else {
                mWebView.loadUrl(url)
            }
            return true
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request!!.url.toString()
            if (url.contains("mailto:")) {
                try {
                    view!!.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            } else {
                mWebView.loadUrl(url)
            }
            return true
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Only untrusted-certificate errors are cancelled here, and every other SSL error goes
            // to the default WebViewClient handling.
            if (SslError.SSL_UNTRUSTED == error.primaryError) {
                handler.cancel()
            } else
                super.onReceivedSslError(view, handler, error)
        }


        /**
         * onPageStarted and onPageFinished together show the overlay during each load, including
         * links reloaded through shouldOverrideUrlLoading.
         */
        override fun onPageFinished(view: WebView, url: String) {
            mProgressBar.visibility = View.GONE
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            mProgressBar.visibility = View.VISIBLE
            super.onPageStarted(view, url, favicon)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }
}
