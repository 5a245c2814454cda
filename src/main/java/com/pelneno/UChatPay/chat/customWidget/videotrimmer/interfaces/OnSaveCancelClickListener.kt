/*
 * Contract for a widget that reports a save choice and a cancel choice through two separate
 * callbacks.
 */
package com.pelneno.UChatPay.chat.customWidget.videotrimmer.interfaces

interface OnSaveCancelClickListener {
    fun onSaveClicked()
    fun onCancelClicked()
}
