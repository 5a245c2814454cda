/*
 * Receives the outcome of the logout request started by LogoutClickListener; on success, failure
 * or no connection alike it clears local data through MoreActivity using the listener's fragment
 * context.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.profile

import android.content.Context

import com.pelneno.UChatPay.chat.activity.more.MoreActivity
import com.pelneno.UChatPay.upay.fragment.signup.callback.SignUpHttpCallBack
import com.pelneno.UChatPay.upay.utility.AppProgressBar

class LogoutCallback(private val listener: LogoutClickListener) : SignUpHttpCallBack {

    override fun onSuccess(data:String) {
        // Only the success path cancels the progress indicator shown before the request started.
        AppProgressBar.getInstance().cancelProgress();
        // Throws when the fragment is detached and its context is null.
        listener.fragment.context?.let { MoreActivity.clearDatabase(it) } ?: throw NullPointerException()
    }

    override fun onFailure(data:String) {
        listener.fragment.context?.let { MoreActivity.clearDatabase(it) } ?: throw NullPointerException()
    }

    override fun onNoConnection() {
        listener.fragment.context?.let { MoreActivity.clearDatabase(it) } ?: throw NullPointerException()
    }

}
