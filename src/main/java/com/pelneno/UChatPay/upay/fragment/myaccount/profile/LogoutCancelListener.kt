/*
 * Shared dialog button listener for cancelling logout; it only dismisses the clicked dialog.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.profile

import android.content.DialogInterface

object LogoutCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
