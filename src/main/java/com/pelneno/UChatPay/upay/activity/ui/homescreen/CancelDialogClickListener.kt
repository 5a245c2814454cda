/*
 * Cancels the dialog on any button click, which also fires its cancel listener.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen

import android.content.DialogInterface

object CancelDialogClickListener: DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
