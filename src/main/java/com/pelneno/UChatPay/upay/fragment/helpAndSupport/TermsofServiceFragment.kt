/*
 * Inflates fragment_web_page, enables JavaScript so the page's scripts run, and loads the terms
 * URL each time the view is created.
 */
package com.pelneno.UChatPay.upay.fragment.helpAndSupport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.utility.AppConfig

/**
 * Shows the terms of service page from AppConfig.TERMSOFSERVICE_URL in a WebView; links open in the same WebView.
 */
class TermsofServiceFragment : Fragment() {

    lateinit var mView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_web_page, container, false)
        val webview = mView.findViewById<WebView>(R.id.webview)
        webview.settings.javaScriptEnabled = true
        // Links tapped in the page are loaded into this same view.
        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                // true marks the URL as handled by the app, which has already loaded it with
                // view.loadUrl.
                return true
            }
        }
        webview.loadUrl(AppConfig.TERMSOFSERVICE_URL)
        return mView
    }
}
