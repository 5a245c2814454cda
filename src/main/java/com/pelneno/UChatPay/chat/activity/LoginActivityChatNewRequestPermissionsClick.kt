/*
 * Closes the given Dialog on click, then requests contacts, phone-state and external-storage read
 * and write permissions through RxPermissions. The single Boolean result, true only when all four
 * are granted, goes to LoginActivityChatNewPermissionsResultConsumer, which reaches the activity
 * through this object.
 */
package com.pelneno.UChatPay.chat.activity

import android.Manifest
import android.app.Dialog
import android.view.View
import com.tbruyelle.rxpermissions2.RxPermissions

class LoginActivityChatNewRequestPermissionsClick(val activity: LoginActivityChatNew, private val dialogBuilder: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialogBuilder.dismiss()
        val rxPermissions = RxPermissions(activity)
        rxPermissions.request(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(LoginActivityChatNewPermissionsResultConsumer(this))
    }

}
