/*
 * Closes the error dialog passed in when the view it is attached to is clicked.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event

import android.app.Dialog
import android.view.View

internal class ReviewPurchaseErrorDismissListener(private val dialogError: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialogError.dismiss()
    }
}
