/*
 * Dismisses the dialog whichever button is clicked, bypassing its cancel listener.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen

import android.content.DialogInterface

object RequestCompleteDismissClickListener5: DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
