/*
 * Makes text clickable so that a tap calls gotoTerms on the held SignUpPersonalInfoFragment,
 * passing the position given when the span was built.
 */
package com.pelneno.UChatPay.upay.fragment.helpAndSupport

import android.text.style.ClickableSpan
import android.view.View

import com.pelneno.UChatPay.upay.fragment.signup.SignUpPersonalInfoFragment

class MyClickableSpanSignUp(position: Int, sLoginActivityChatNew: SignUpPersonalInfoFragment) :
        ClickableSpan() {
    internal var pos: Int = 0
    internal var loginActivityChatNew: SignUpPersonalInfoFragment? = null

    init {
        this.pos = position
        this.loginActivityChatNew = sLoginActivityChatNew
    }

    override fun onClick(widget: View) {
        // If loginActivityChatNew has been set to null, the click is silently ignored.
        loginActivityChatNew?.gotoTerms(pos)
    }
}
