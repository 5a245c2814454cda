/*
 * Handles the Boolean RxPermissions result from LoginActivityChatNewRequestPermissionsClick: on
 * false it calls BaseActivityChat.goToSettings, and on true it runs initView then addFocusChange
 * on the listener's activity.
 */
package com.pelneno.UChatPay.chat.activity

import io.reactivex.functions.Consumer

class LoginActivityChatNewPermissionsResultConsumer(listener: LoginActivityChatNewRequestPermissionsClick) : Consumer<Boolean> {
    private val listener: LoginActivityChatNewRequestPermissionsClick

    init {
        this.listener = listener
    }

    @Throws(Exception::class)
    override fun accept(aBoolean: Boolean?) {
        if (!aBoolean!!) {
            BaseActivityChat.goToSettings()
        } else {
            listener.activity.initView()
            listener.activity.addFocusChange()
        }
    }
}
