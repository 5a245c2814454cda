/*
 * Inflates activity_uchat_sign_up_view as the sign-up screen after UChatPayBaseActivity's onCreate
 * has run, and adds no behaviour of its own.
 */
package com.pelneno.UChatPay.upay.activity.ui.uchatsignup

import android.os.Bundle

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.UChatPayBaseActivity

class UChatSignUpActivityView : UChatPayBaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_uchat_sign_up_view)
    }




}
