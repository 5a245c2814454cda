/*
 * Forwards the results of verification to SignUpAccountSetupFragment. No connection calls its
 * connectionError, a success starts its TAC task, and a failure shows the returned message in a
 * short toast.
 */
package com.pelneno.UChatPay.upay.fragment.signup

import android.widget.Toast

import com.pelneno.UChatPay.upay.fragment.signup.callback.VerifyEmailIdCallback

class PhoneVerificationCallback internal constructor(private val fragment: SignUpAccountSetupFragment) : VerifyEmailIdCallback {

    override fun onNoConnection() {
        fragment.connectionError()
    }

    override
    fun onVerifySuccess(isSuccess: Boolean, message: String) {
        if (isSuccess) {
            fragment.getTACAsyntask().execute()
        } else {
            // context!! throws if the fragment is no longer attached when the result arrives.
            Toast.makeText(fragment.context!!, message, Toast.LENGTH_SHORT).show()
        }
    }
}
