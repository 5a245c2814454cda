/*
 * A dialog click listener that takes no action for any button pressed.
 */
package com.pelneno.UChatPay.upay.fragment.signup

import android.content.DialogInterface

internal object ConnectionErrorListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
