/*
 * Callbacks through which a sign-in flow reports a signed-in account, sign-out, cancellation or an
 * error.
 */
package com.pelneno.UChatPay.chat.googledrive

import com.google.android.gms.auth.api.signin.GoogleSignInAccount

interface GoogleAuthListener {
    fun loggedIn(signInAccount: GoogleSignInAccount)
    fun loggedOut()
    fun cancelled()
    fun handleError(exception: Exception)
}
