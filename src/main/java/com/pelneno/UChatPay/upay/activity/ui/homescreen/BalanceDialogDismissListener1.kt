/*
 * Closes the given balance dialog whenever the view it is attached to is clicked.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen

import android.app.Dialog
import android.view.View

class BalanceDialogDismissListener1(private val dialogBalance: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialogBalance.dismiss()
    }
}
