package com.pelneno.UChatPay.chat.activity.more

import android.content.DialogInterface

// Dismiss-only button: clicking just closes the dialog.
internal object UChatPhotoEditorActivityFailedAlertbox1 : DialogInterface.OnClickListener {
    /**
     * Both arguments are ignored, so every button index behaves identically.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
