/*
 * Finishes the activity returned by BaseActivity.getActivecontext() when any dialog button is
 * pressed, leaving the dialog itself untouched.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen

import android.content.DialogInterface

import com.pelneno.UChatPay.upay.activity.intro.BaseActivity

object ErrorAppFinishClickListener: DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        BaseActivity.getActivecontext().finish()
    }
}
