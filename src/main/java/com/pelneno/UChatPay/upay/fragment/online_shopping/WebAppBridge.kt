/*
 * Exposes an object to JavaScript in a WebView, so the page can send a string back to the app.
 * Strings that are not null are passed on to the GetControlFromJavaScriptInterface listener, and
 * null strings are ignored.
 */
package com.pelneno.UChatPay.upay.fragment.online_shopping

import android.content.Context
import android.webkit.JavascriptInterface

import com.pelneno.UChatPay.upay.fragment.online_shopping.shoppin_interface.GetControlFromJavaScriptInterface

class WebAppBridge(context: Context , getControlFromJavaScriptInterface: GetControlFromJavaScriptInterface) {

    var mContext: Context? = context
    var getControlFromJavaScriptInterface : GetControlFromJavaScriptInterface? = getControlFromJavaScriptInterface

    /**
     * Passes a message from the web page on to the listener
     */
    @JavascriptInterface
    fun showToast(toast: String?) {
        if (toast != null) {
            getControlFromJavaScriptInterface?.onGetControlFromJavaScript(toast)
        }
    }
}
