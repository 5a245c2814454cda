/*
 * Dialog button listener whose click handler takes no action for any button.
 */
package com.pelneno.UChatPay.upay.fragment.upaytransfer

import android.content.DialogInterface

// Confirm Alert Box Listener
internal object AlertConfirmAlertboxListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
    }

}
