/*
 * Closes the dialog through dismiss on any button, so no cancel listener runs.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen

import android.content.DialogInterface

object RequestCompleteDismissClickListener3: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
