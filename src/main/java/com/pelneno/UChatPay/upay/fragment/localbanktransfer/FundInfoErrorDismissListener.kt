/*
 * Closes the given dialog on any click, whatever view was tapped.
 */
package com.pelneno.UChatPay.upay.fragment.localbanktransfer

import android.app.Dialog
import android.view.View

class FundInfoErrorDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
