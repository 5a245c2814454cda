package com.pelneno.UChatPay.upay.fragment.home

import android.content.DialogInterface

/**
 * Dialog button listener whose click does nothing, whichever button was pressed.
 */
object OnRequestCompleteClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {

    }
}
