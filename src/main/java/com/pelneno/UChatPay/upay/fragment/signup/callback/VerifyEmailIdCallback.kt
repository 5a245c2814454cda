/*
 * Reports an email verification result with its status flag, or a lack of connection.
 */
package com.pelneno.UChatPay.upay.fragment.signup.callback

public interface VerifyEmailIdCallback {
    fun onVerifySuccess(status: Boolean, response: String)
    fun onNoConnection()
}
