/*
 * Reports a sign-up request's string result, its failure text, or a lack of connection.
 */
package com.pelneno.UChatPay.upay.fragment.signup.callback

public interface SignUpHttpCallBack {

    fun onSuccess(response: String)

    fun onFailure(response: String)

    fun onNoConnection()

}
