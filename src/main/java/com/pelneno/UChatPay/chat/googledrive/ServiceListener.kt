/*
 * Declares callbacks for login, cancellation, errors and a downloaded file.
 */
package com.pelneno.UChatPay.chat.googledrive

import java.io.File

interface ServiceListener {
    fun cancelled()
    fun handleError(exception: Exception?)
    fun fileDownloaded(file: File?)
    fun loggedIn()
}
