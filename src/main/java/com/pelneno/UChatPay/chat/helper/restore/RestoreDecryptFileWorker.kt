/*
 * Decrypts the user's <userId>.zip.crypt in the UChatBackup/Backups folder on external storage
 * into <userId>.zip beside it, using an AES key derived from the user ID. doWork passes decrypt a
 * listener, which decrypt calls before returning. On success the output carries the zip path under
 * ZIP_FILE_KEY and the user ID under CURRENT_USER, and any exception gives Result.failure.
 */
package com.pelneno.UChatPay.chat.helper.restore

import android.content.Context
import android.os.Environment
import android.util.Log

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Arrays

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.spec.SecretKeySpec

class RestoreDecryptFileWorker(var context: Context, var params: WorkerParameters) : Worker(context, params){

    private var userId: String = ""
    private val externalPath = Environment.getExternalStorageDirectory().path + File.separator + "UChatBackup"
    private val backupPath = externalPath + File.separator + "Backups"

    interface OnDecrypt {
        fun onDecryptSuccess()
        fun onDecryptFail()
    }

    override fun doWork(): Result {
        Log.d("restorefileworker", "init decrypt")
        userId = params.inputData.getString(currentUser)!!
        var workResult = Result.retry()

        val inPutCarvCrypt = "$backupPath${File.separator}$userId.zip.crypt"
        val outPutZip = "$backupPath${File.separator}$userId.zip"

        decrypt(inPutCarvCrypt, outPutZip, object : OnDecrypt {
            override fun onDecryptSuccess() {
                Log.d("restorefileworker", "decrypt success")
                workResult = Result.success(
                    Data.Builder()
                        .putString(zipFileKey, outPutZip)
                        .putString(currentUser, userId)
                        .build()
                )
            }

            override fun onDecryptFail() {
                Log.d("restorefileworker", "decrypt fail")
                workResult = Result.failure()
            }
        })

        return workResult
    }

    fun decrypt(inputPath: String, outputPath: String, listener: OnDecrypt) {
        try{
            var keyStr = "6ab3e845ab86"
            // The hashed text is the user ID three times and keyStr twice, in the order id, id,
            // key, id, key.
            var passwordStr = "$userId$userId$keyStr"
            passwordStr = passwordStr.plus("$userId$keyStr")
            // A missing input file throws before the output is opened; once the output is open, a
            // later failure leaves whatever was already written in the zip.
            FileInputStream(inputPath).use { fis ->
                FileOutputStream(outputPath).use { fos ->
                    val key = passwordStr.toByteArray(Charset.forName("UTF-8"))
                    val sha: MessageDigest = MessageDigest.getInstance("SHA-1")
                    val hashKeyBytes = sha.digest(key)
                    // SHA-1 yields 20 bytes and the first 16 are kept, giving a 128-bit AES key.
                    val finalKeyBytes = Arrays.copyOf(hashKeyBytes, 16)
                    val sks = SecretKeySpec(finalKeyBytes, "AES")
                    // No mode or padding is named, so the provider's default transformation for
                    // AES applies.
                    val cipher = Cipher.getInstance("AES")
                    cipher.init(Cipher.DECRYPT_MODE, sks)
                    val cis = CipherInputStream(fis, cipher)
                    var b: Int
                    val d = ByteArray(8)
                    // CipherInputStream may return fewer than 8 bytes per read, so only the b
                    // bytes actually read are written each time.
                    while (cis.read(d).also { b = it } != -1) {
                        fos.write(d, 0, b)
                    }
                }
            }
            listener.onDecryptSuccess()
        }catch (e:Exception){
            Log.d("restorefileworker", "decrypt fail :: ${e.message}")
            listener.onDecryptFail()
        }
    }

    /**
     * These keys are shared with RestoreCopyFileWorker, which reads the user ID under currentUser.
     */
    companion object{
        const val currentUser = "CURRENT_USER"
        const val zipFileKey = "ZIP_FILE_KEY"
    }
}
