/*
 * Callback that passes the ContactObject of a selected item to its listener.
 */
package com.pelneno.UChatPay.chat.others

import com.pelneno.UChatPay.chat.adapter.ContactObject

interface OnContactSelected {

    fun onSelectedItemClick(contactDetail: ContactObject)
}
