/*
 * Makes text clickable so that a tap calls gotoTerms on the held SplashScreenChat with the
 * position fixed at construction.
 */
package com.pelneno.UChatPay.upay.fragment.helpAndSupport

import android.text.style.ClickableSpan
import android.view.View

import com.pelneno.UChatPay.chat.activity.SplashScreenChat

class MyClickableSpanDisclosure(position: Int, sLoginActivityChatNew: SplashScreenChat) : ClickableSpan() {
    internal var pos: Int = 0
    internal var loginActivityChatNew: SplashScreenChat? = null

    init {
        this.pos = position
        this.loginActivityChatNew = sLoginActivityChatNew
    }

    override fun onClick(widget: View) {
        // Once loginActivityChatNew is reassigned to null, taps are ignored.
        loginActivityChatNew?.gotoTerms(pos)
    }
}
