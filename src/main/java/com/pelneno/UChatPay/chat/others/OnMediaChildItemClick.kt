/*
 * Callback with separate handlers for single and long clicks on a
 * MediaDetailsActivityChatNew.DataRecyclerObject.
 */
package com.pelneno.UChatPay.chat.others

import com.pelneno.UChatPay.chat.activity.MediaDetailsActivityChatNew

interface OnMediaChildItemClick {

    fun onSingleClick(model : MediaDetailsActivityChatNew.DataRecyclerObject)
    fun onLongClick(model : MediaDetailsActivityChatNew.DataRecyclerObject)
}
