/*
 * Dismisses the held balance dialog on each click of the view this listener is set on.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen

import android.app.Dialog
import android.view.View

class BalanceDialogDismissListener2(private val dialogBalance: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialogBalance.dismiss()
    }
}
