/*
 * Shared dialog button listener whose click handler takes no action at all.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.profile

import android.content.DialogInterface

object TacSuccessListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
