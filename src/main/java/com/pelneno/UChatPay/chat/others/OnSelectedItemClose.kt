/*
 * Callback that passes the ContactObject whose close action was clicked to its listener.
 */
package com.pelneno.UChatPay.chat.others

import com.pelneno.UChatPay.chat.adapter.ContactObject

interface OnSelectedItemClose {

    fun OnSelectedItemCloseClick(contactDetail: ContactObject)
}
