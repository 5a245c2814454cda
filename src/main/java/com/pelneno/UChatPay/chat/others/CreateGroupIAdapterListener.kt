/*
 * Callback that hands a listener the ContactObject whose OK button was clicked.
 */
package com.pelneno.UChatPay.chat.others

import com.pelneno.UChatPay.chat.adapter.ContactObject

interface CreateGroupIAdapterListener {

    fun onClickAtOKButton(model: ContactObject)

}
