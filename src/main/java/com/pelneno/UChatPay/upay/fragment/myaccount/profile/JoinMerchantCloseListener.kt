/*
 * View click listener that dismisses the dialog given at construction, whatever view was clicked.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.profile

import android.app.Dialog
import android.view.View

class JoinMerchantCloseListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
