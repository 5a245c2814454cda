/*
 * Dismisses the given Dialog when the view it is attached to is clicked, whatever that view is.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen

import android.app.Dialog
import android.view.View

class ShowJoinMerchantDismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
