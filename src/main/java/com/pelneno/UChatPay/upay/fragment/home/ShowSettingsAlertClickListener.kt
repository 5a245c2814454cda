package com.pelneno.UChatPay.upay.fragment.home

import android.content.DialogInterface

/**
 * Cancels the dialog when any of its buttons is pressed.
 */
object ShowSettingsAlertClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.cancel()
    }
}
