/*
 * Makes a run of text clickable so that a tap calls gotoTerms on the held LoginActivityChatNew. It
 * passes the position given at construction.
 */
package com.pelneno.UChatPay.upay.fragment.helpAndSupport

import android.text.style.ClickableSpan
import android.view.View

import com.pelneno.UChatPay.chat.activity.LoginActivityChatNew

class MyClickableSpan(position: Int, sLoginActivityChatNew: LoginActivityChatNew) : ClickableSpan() {
    internal var pos: Int = 0
    internal var loginActivityChatNew: LoginActivityChatNew? = null

    init {
        this.pos = position
        this.loginActivityChatNew = sLoginActivityChatNew
    }

    override fun onClick(widget: View) {
        // If loginActivityChatNew has been set to null, a tap does nothing.
        loginActivityChatNew?.gotoTerms(pos)
    }
}
