/*
 * Dismisses the dialog on any button click, without firing its cancel listener.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen

import android.content.DialogInterface

object RequestCompleteDismissClickListener2: DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
