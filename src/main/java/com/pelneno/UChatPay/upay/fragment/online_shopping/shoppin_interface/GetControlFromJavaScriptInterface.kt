/*
 * Declares one callback that hands a result string to its implementer.
 */
package com.pelneno.UChatPay.upay.fragment.online_shopping.shoppin_interface

interface GetControlFromJavaScriptInterface {
    fun onGetControlFromJavaScript(resultString: String)
}
