/*
 * Moves restored database files from the UChat/database folder on external storage into the app's
 * databases directory. Afterwards it removes that staging folder and the user's decrypted zip.
 * doWork reads the user ID under RestoreDecryptFileWorker's CURRENT_USER key, and restoreDB copies
 * file by file through restoreDatabaseFiles and copyFile. restoreDB calls its listener before
 * returning, so the result is set when doWork returns. Cleanup runs only after every file is
 * copied, and any exception during the copy ends with Result.failure rather than a retry.
 */
package com.pelneno.UChatPay.chat.helper.restore

import android.content.Context
import android.os.Environment
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class RestoreCopyFileWorker(var context: Context, var params: WorkerParameters) : Worker(context, params){

    private val internalPath =
        Environment.getDataDirectory().path +
                Environment.getDataDirectory().path +
                File.separator + "com.pelneno.UChatPay" +
                File.separator + "databases"

    private val mediaDir = Environment.getExternalStorageDirectory().path + File.separator + "UChat"
    private val backupDir = Environment.getExternalStorageDirectory().path + File.separator + "UChatBackup"

    interface OnCopyRestoreCompleted {
        fun onCopyFinished()
        fun onCopyError()
    }

    override fun doWork(): Result {
        Log.d("restorefileworker", "init copy")
        var workResult = Result.retry()
        var userID = params.inputData.getString(RestoreDecryptFileWorker.currentUser)

        val uchatDBPath = mediaDir + File.separator + "database"
        Log.d("restorefileworker", "get db files")
        Log.d("restorefileworker", "start restore db")

        restoreDB(uchatDBPath, object : OnCopyRestoreCompleted{
            override fun onCopyFinished() {
                Log.d("restorefileworker", "copy success")
                Log.d("restorefileworker", "removing excessive files")

                val removeDBPath = File(uchatDBPath)
                // A missing user ID is null here, and the string template renders it as the text
                // null in the file name.
                val backupFilePath = File(backupDir + File.separator + "Backups" + File.separator + "$userID.zip")

                if(removeDBPath.exists())
                    removeDBPath.deleteRecursively()

                if(backupFilePath.exists()){
                    Log.d("restorefileworker", "deleting zip files")
                    backupFilePath.delete()
                }
                Log.d("restorefileworker", "done")
                workResult = Result.success()

            }

            override fun onCopyError() {
                Log.d("restorefileworker", "copy failed")
                workResult = Result.failure()
            }
        })

        return workResult
    }

    private fun restoreDB(uchatDBPath: String, listener: OnCopyRestoreCompleted){
        try{
            // If the folder is missing or unreadable, listFiles returns null and the !! throws
            // into the catch; an empty folder copies nothing and still reports success. The first
            // file that fails stops the loop, and files copied before it stay in place.
            val dbList = File(uchatDBPath).listFiles()
            for (db in dbList!!){
                restoreDatabaseFiles(db.path)
            }
            Log.d("restorefileworker", "restore db success")
            listener.onCopyFinished()
        }catch (e:Exception){
            Log.e("restorefileworker", "copy error :: ${e.message}")
            listener.onCopyError()
        }
    }

    private fun restoreDatabaseFiles(sourcePath: String) {
        try {
            Log.d("restorefileworker", "destinationDb not exist")
            val src = File(sourcePath)
            val dstFile = File(internalPath + File.separator + src.name)
            // A missing source is only logged and does not throw, so restoreDB still counts it as
            // copied.
            if (!src.exists()) {
                Log.d("restorefileworker", "sourceDb not exist")
            } else {
                // Both branches copy the same way; opening a FileOutputStream truncates an
                // existing destination, so it ends up holding only the source's bytes.
                if (dstFile.exists()) {
                    copyFile(FileInputStream(src), FileOutputStream(dstFile))
                } else {
                    dstFile.createNewFile()
                    copyFile(FileInputStream(src), FileOutputStream(dstFile))
                    Log.d("restorefileworker", "destinationDb not exist")
                }
            }
        } catch (ioe: IOException) {
            ioe.printStackTrace()
            Log.d("restorefileworker", "error restore db")
            throw ioe
        }
    }

    private fun copyFile(src: FileInputStream, dst: FileOutputStream) {
        try {
            // Transfers size bytes from the source channel, starting at position 0 of the
            // destination. The nested finally closes dst even if closing src throws.
            val icsrc = src.channel
            val icdst = dst.channel
            val size = icsrc.size()
            icdst.transferFrom(icsrc, 0, size)
        } catch (e: IOException) {
            e.printStackTrace()
            e.printStackTrace()
            Log.d("DatabaseHelperDebug", "error :: " + e.toString())
            throw e
        } finally {
            try {
                src.close()
            } finally {
                dst.close()
            }
        }
    }
}
