/*
 * Supplies one shared dialog button listener whose onClick does nothing for any button.
 */
package com.pelneno.UChatPay.upay.fragment.splitbill

import android.content.DialogInterface

internal object AlertConfirmOnClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface,
                         which: Int) {
    }
}
