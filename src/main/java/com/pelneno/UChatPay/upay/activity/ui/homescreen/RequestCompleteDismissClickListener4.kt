/*
 * Any button click dismisses the dialog; its cancel listener is not invoked.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen

import android.content.DialogInterface

object RequestCompleteDismissClickListener4: DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
