/*
 * Click listener that empties the given EditText's contents whenever its view is tapped.
 */
package com.pelneno.UChatPay.upay.fragment.upaytransfer

import android.view.View
import android.widget.EditText

internal class ClearSearchTextClickListener(private val editText: EditText) : View.OnClickListener {

    override fun onClick(view: View) {
        editText.text.clear()
    }
}
