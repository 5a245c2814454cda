/*
 * Runs Google sign-in for one Activity. auth launches the sign-in intent with
 * REQUEST_CODE_SIGN_IN, and the host activity must pass its own onActivityResult calls to this
 * class. onActivityResult then sends the returned intent to handleSignIn, which reports the
 * outcome to authListener. The sign-in client is built on first use and asks for the Drive full
 * scope, email, an ID token and a server auth code, all tied to one server client ID. Set the
 * listener before starting sign-in, or the results are lost.
 */
package com.pelneno.UChatPay.chat.googledrive

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.Scopes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.drive.Drive
import com.pelneno.UChatPay.R

class GoogleAuthService(private val activity: Activity) {

    companion object {
        const val REQUEST_CODE_SIGN_IN = 101
        private val SCOPES = setOf(Drive.SCOPE_FILE, Drive.SCOPE_APPFOLDER)
    }
    /**
     * Null until set. Every callback below is called through ?., so with no listener the outcome
     * is dropped without any error.
     */
    var authListener: GoogleAuthListener? = null
    private var signInAccount: GoogleSignInAccount? = null

    /**
     * Created on first use by auth or logout, because it needs the activity to read the server
     * client ID resource.
     */
    private val googleSignInClient: GoogleSignInClient by lazy {
        val serverClientId = activity.getString(R.string.server_client_id)
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).apply {
            requestScopes(Scope(Scopes.DRIVE_FULL))
            requestServerAuthCode(serverClientId)
            requestEmail()
            requestIdToken(serverClientId)
        }.build()
        GoogleSignIn.getClient(activity, signInOptions)
    }

    fun auth() {
        Log.d("googledrivedebug","handleSignIn() o")
        activity.startActivityForResult(googleSignInClient.signInIntent, REQUEST_CODE_SIGN_IN)
    }

    fun logout() {
        googleSignInClient.signOut()
        // Cleared at once, without waiting for the signOut task to finish.
        signInAccount = null
    }

    /**
     * Results with any other request code are ignored. A null data intent counts as cancelled
     * whatever resultCode is.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("googledrivedebug","onActivityResult() :: "+resultCode)
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            Log.d("googledrivedebug","handleSignIn() 1")
            if (data != null) {
                Log.d("googledrivedebug","handleSignIn() 2")
                handleSignIn(data)
            } else {
                Log.d("googledrivedebug","handleSignIn() 3")
                authListener?.cancelled()
            }
        }
    }

    private fun handleSignIn(data: Intent) {
        Log.d("googledrivedebug","handleSignIn()")
        // The task is read at once, with no completion listener. On failure, its exception becomes
        // the cause of the error passed to the listener.
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        if (task.isSuccessful) {
            Log.d("googledrivedebug","handleSignIn() :: success")
            authListener?.loggedIn(task.result!!)
        } else {
            Log.d("googledrivedebug","handleSignIn() :: failed")
            authListener?.handleError(Exception("Sign-in failed.", task.exception))
        }
    }

    fun setGoogleAuthCallback(authListener: GoogleAuthListener) {
        this.authListener = authListener
    }

    /**
     * Reads the cached account. With none it starts the sign-in intent; otherwise it signs out and
     * runs the check again.
     */
    fun checkLoginStatus() {
        val scopes = HashSet<Scope>(2)
        scopes.add(Drive.SCOPE_FILE)
        scopes.add(Drive.SCOPE_APPFOLDER)
        signInAccount = GoogleSignIn.getLastSignedInAccount(activity)

        if (signInAccount== null) {
            Log.d("googledrivedebug","not sign in..signing up")
            auth()
        } else {
            Log.d("googledrivedebug","currently signed in :: init backup")
            logout()
            checkLoginStatus()
        }
    }

}
