/*
 * Dismisses the AlertDialog given at construction whenever the view it is attached to is clicked.
 */
package com.pelneno.UChatPay.upay.fragment.home

import android.app.AlertDialog
import android.view.View

class ActivateDialogClickListener(private val mAlertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        mAlertDialog.dismiss()
    }
}
