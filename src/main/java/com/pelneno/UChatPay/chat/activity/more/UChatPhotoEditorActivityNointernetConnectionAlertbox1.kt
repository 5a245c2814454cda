package com.pelneno.UChatPay.chat.activity.more

import android.content.DialogInterface

// Dismiss-only button: clicking just closes the dialog.
internal object UChatPhotoEditorActivityNointernetConnectionAlertbox1 : DialogInterface.OnClickListener {
    /**
     * Both arguments are ignored; closing the dialog is the only effect.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
