/*
 * Parameterless callback for a send click. The implementer decides what sending does.
 */
package com.pelneno.UChatPay.chat.others

interface SendBtnCallback {

    fun onSendClicked()
}
