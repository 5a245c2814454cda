/*
 * Closes the dialog it was built with when the view it listens on is clicked.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event

import android.app.Dialog
import android.view.View

internal class BasicZoneDetailsDismissListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
