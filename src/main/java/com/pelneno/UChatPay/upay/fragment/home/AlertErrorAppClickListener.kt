package com.pelneno.UChatPay.upay.fragment.home

import android.content.DialogInterface

import com.pelneno.UChatPay.upay.activity.intro.BaseActivity

/**
 * Finishes the activity returned by BaseActivity.getActivecontext when any button of the dialog is
 * pressed; the dialog itself is untouched.
 */
object AlertErrorAppClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        BaseActivity.getActivecontext().finish()
    }
}
