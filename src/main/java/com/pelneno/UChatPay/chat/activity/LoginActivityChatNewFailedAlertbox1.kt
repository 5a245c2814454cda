package com.pelneno.UChatPay.chat.activity

import android.content.DialogInterface

/**
 * Declared as an object, so every use shares one listener that does nothing.
 */
internal object LoginActivityChatNewFailedAlertbox1 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // nothing to do on click
    }
}
