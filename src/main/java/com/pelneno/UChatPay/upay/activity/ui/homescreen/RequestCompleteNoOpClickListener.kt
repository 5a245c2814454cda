/*
 * Ignores any dialog button click; AlertDialog buttons still close their dialog by themselves.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen

import android.content.DialogInterface

object RequestCompleteNoOpClickListener: DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {}
}
