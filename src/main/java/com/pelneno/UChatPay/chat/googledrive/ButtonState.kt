/*
 * Enumerates the two sign-in states, logged out and logged in.
 */
package com.pelneno.UChatPay.chat.googledrive

enum class ButtonState {
    LOGGED_OUT, LOGGED_IN
}
