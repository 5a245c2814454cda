/*
 * Clears the given EditText's text whenever the view carrying this listener is clicked.
 */
package com.pelneno.UChatPay.upay.fragment.splitbill

import android.view.View
import android.widget.EditText

internal class DisplaySearchDialogClickListener(private val title: EditText) : View.OnClickListener {
    override fun onClick(view: View) {
        title.text.clear()
    }
}
