/*
 * Encrypts the backup archive named in the input data into a ".crypt" file beside it, then deletes
 * every entry of UChatBackup/Backups whose path lacks ".crypt". The user and the archive path
 * arrive under the keys defined in BackupCopyFileWorker. Pruning runs only after encryptFile has
 * returned, and an exception from either step becomes Result.failure().
 */
package com.pelneno.UChatPay.chat.helper.backup

import android.content.Context
import android.os.Environment
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.charset.Charset
import java.security.Key
import java.security.MessageDigest
import java.util.Arrays
import javax.crypto.CipherOutputStream
import javax.crypto.spec.SecretKeySpec

class BackupEncryptFileWorker(var context: Context, var params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val currentUser = params.inputData.getString(BackupCopyFileWorker.currentUserKey)
        val zipPath = params.inputData.getString(BackupCopyFileWorker.zipFilePath)

        Log.d("backupcopyfileworker", "encrypt :: current user :: $currentUser")
        Log.d("backupcopyfileworker", "encrypt :: zip file path :: $zipPath")
        return try {
            // With user "u1" and the fixed suffix S, publicKey is "u1S" and privateKey is "u1u1S",
            // so the key string becomes "u1u1Su1S"; BackupEncryptDecryptFileWorker.decrypt derives
            // the same key from the same pair.
            val publicKey = currentUser + "<BACKUP_KEY_SALT>"
            val privateKey = currentUser + currentUser + "<BACKUP_KEY_SALT>"
            // A missing ZIP_PATH makes !! throw, and the catch below turns that into failure.
            encryptFile(zipPath!!, publicKey, privateKey)
            Log.d("backupcopyfileworker", "encrypt success :: ")
            Log.d("backupcopyfileworker", "remove excessive files")
            val parentFolder = Environment.getExternalStorageDirectory().path + File.separator + "UChatBackup" + File.separator + "Backups"
            val parenFolderDir = File(parentFolder)
            // keep only the encrypted backups
            if (parenFolderDir.exists()) {
                val internalFilesDir = parenFolderDir.listFiles()
                for (file in internalFilesDir) {
                    // This is a substring test on the full path: a per-user copy folder such as
                    // Backups/u1 is deleted with everything in it, while Backups/name.crypt is
                    // kept.
                    if (!file.path.contains(".crypt")) {
                        file.deleteRecursively()
                    }
                }
            }
            Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("backupcopyfileworker", "encrypt fail :: ${e.printStackTrace()}")
            Result.failure()
        }
    }

    /**
     * Writes to inputFile + ".crypt", replacing any earlier file there; exceptions propagate to
     * the caller, and use closes both streams on every path.
     */
    @Throws(Exception::class)
    fun encryptFile(inputFile: String, publicKey: String, privateKey: String) {
        val outputFilePath = "$inputFile.crypt"

        FileInputStream(inputFile).use { fis ->
        FileOutputStream(outputFilePath).use { fos ->
        val KEYString = privateKey + publicKey
        // AES key: first 16 bytes of the SHA-1 digest of privateKey + publicKey
        val key: Key = SecretKeySpec(
                Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(KEYString.toByteArray(Charset.forName("UTF-8"))), 16),
                "AES"
        )
        val c = javax.crypto.Cipher.getInstance("AES")
        c.init(javax.crypto.Cipher.ENCRYPT_MODE, key)
        val out = CipherOutputStream(fos, c)
        val buffer = ByteArray(8)
        var bytesRead: Int
        while (fis.read(buffer).also { bytesRead = it } != -1) {
            out.write(buffer, 0, bytesRead)
        }

        out.flush()
        // Closing the cipher stream writes the final padded block.
        out.close()
        fis.close()
        }
        }
    }

}
