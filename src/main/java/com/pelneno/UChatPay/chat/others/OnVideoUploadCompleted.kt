/*
 * Callback invoked with an ArrayList of ChatroomObject items when an upload completes.
 */
package com.pelneno.UChatPay.chat.others

import com.pelneno.UChatPay.chat.adapter.ChatroomObject

import java.util.ArrayList

interface OnVideoUploadCompleted {

    fun onUploadCompleted(chatroomObject: ArrayList<ChatroomObject>)
}
