package com.pelneno.UChatPay.upay.utility

import android.content.Context
import android.net.ConnectivityManager

/**
 * Asks whether the device has a connected network before a server call is made.
 */
class ConnectionChecker {

    fun isConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val networkInfo = connectivityManager?.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    companion object {
        // Callers read both ConnectionChecker.instance and ConnectionChecker.getInstance().
        @get:JvmName("instanceValue")
        val instance = ConnectionChecker()

        fun getInstance() = instance
    }
}
