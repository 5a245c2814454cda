/*
 * Shared dialog button listener that dismisses whichever dialog was clicked, ignoring the button
 * pressed.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.profile

import android.content.DialogInterface

object AlertboxDismissListener2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
