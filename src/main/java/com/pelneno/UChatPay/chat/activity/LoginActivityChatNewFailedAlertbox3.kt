/*
 * Dialog button listener whose only action is dismissing its dialog, for any button pressed.
 */
package com.pelneno.UChatPay.chat.activity

import android.content.DialogInterface

class LoginActivityChatNewFailedAlertbox3 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
