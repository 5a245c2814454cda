/*
 * Dialog button listener whose handler ignores its dialog and button index and does nothing.
 */
package com.pelneno.UChatPay.upay.fragment.upgrade

import android.content.DialogInterface

object NoInternetConnectionClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
    }
}
