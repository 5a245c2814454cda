/*
 * Dismisses the dialog held in a shared reference on click; the reference must be filled first.
 */
package com.pelneno.UChatPay.upay.fragment.upgrade

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

class DismissDialogClickListener(private val dialog: Ref.ObjectRef<Dialog>) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.element!!.dismiss()
    }
}
