// Stand-in for the Google Drive file-picking service: sign-in through GoogleAuthService, files picked with the system document picker (which lists Drive where it is installed).
package com.pelneno.UChatPay.chat.googledrive

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import java.io.File
import java.io.FileOutputStream

/**
 * Signs the user in to Google, lets them pick a file and copies it to
 * <external storage>/UChatBackup/Backups/<file name>, where the restore workers read backups.
 * The host activity must forward every onActivityResult it does not handle itself.
 */
class GoogleDriveService(private val activity: Activity, private val config: GoogleDriveConfig) {

    companion object {
        const val REQUEST_CODE_PICK_FILE = 102
    }

    var serviceListener: ServiceListener? = null

    private val authService = GoogleAuthService(activity).apply {
        authListener = object : GoogleAuthListener {
            override fun loggedIn(signInAccount: GoogleSignInAccount) {
                serviceListener?.loggedIn()
            }

            override fun loggedOut() {
            }

            override fun cancelled() {
                serviceListener?.cancelled()
            }

            override fun handleError(exception: Exception) {
                serviceListener?.handleError(exception)
            }
        }
    }

    /**
     * Starts the Google sign-in; the listener hears loggedIn, cancelled or handleError.
     */
    fun checkLoginStatus() {
        authService.checkLoginStatus()
    }

    /**
     * Opens the picker for the given MIME types, or for the config's types when null.
     */
    fun pickFiles(mimeTypes: List<String>?) {
        val types = mimeTypes ?: config.mimeTypes
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        if (types != null && types.isNotEmpty()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toTypedArray())
        }
        activity.startActivityForResult(Intent.createChooser(intent, config.activityTitle), REQUEST_CODE_PICK_FILE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == GoogleAuthService.REQUEST_CODE_SIGN_IN) {
            authService.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == REQUEST_CODE_PICK_FILE) {
            val uri = data?.data
            if (resultCode != Activity.RESULT_OK || uri == null) {
                serviceListener?.cancelled()
                return
            }
            try {
                serviceListener?.fileDownloaded(copyToBackups(uri))
            } catch (e: Exception) {
                serviceListener?.handleError(e)
            }
        }
    }

    private fun copyToBackups(uri: Uri): File {
        val dir = File(Environment.getExternalStorageDirectory().path + File.separator + "UChatBackup" + File.separator + "Backups")
        dir.mkdirs()
        val file = File(dir, displayName(uri))
        activity.contentResolver.openInputStream(uri)!!.use { input ->
            FileOutputStream(file).use { output -> input.copyTo(output) }
        }
        return file
    }

    private fun displayName(uri: Uri): String {
        activity.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0)
            }
        }
        return uri.lastPathSegment ?: "backup"
    }
}
