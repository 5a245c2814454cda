/*
 * Restores backed-up media as a WorkManager job by unzipping an archive into the UChat folder on
 * external storage. doWork reads the user ID and archive path from its input data and calls
 * unZipFiles, whose listener callbacks overwrite the returned Result. unZipFiles checks every
 * entry name with isInsideDirectory first and extracts nothing if any entry would land outside the
 * target folder. Only when all entries pass does extractAll run.
 */
package com.pelneno.UChatPay.chat.helper.restore

import android.content.Context
import android.os.Environment
import android.util.Log

import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters

import java.io.File

import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.model.FileHeader

@Suppress("UNCHECKED_CAST")
class RestoreUnzipFileWorker(var context: Context, var params: WorkerParameters) : Worker(context, params) {

    //work manager
    private val externalPath = Environment.getExternalStorageDirectory().path + File.separator + "UChatBackup"
    private val backupPath = externalPath + File.separator + "Backups"
    private val uchatMediaPath = Environment.getExternalStorageDirectory().path + File.separator + "UChat"

    override fun doWork(): Result {
        Log.d("restorefileworker", "init unzip")
        val userID: String? = params.inputData.getString("CURRENT_USER")
        val filePath: String? = params.inputData.getString("ZIP_FILE_KEY")
        // Stays retry when the zip file is missing
        var result: Result = Result.retry()

        unZipFiles(File(filePath), uchatMediaPath, object : UnzipListener {
            override fun onCompleted() {
                Log.d("restorefileworker", "unzip success")
                Log.d("restorefileworker", "unzip folder exists")
                Log.d("restorefileworker", "media path size :: ${File(uchatMediaPath).listFiles().size}")
                // The user ID goes out as output data under the same key it came in with, so the
                // next step can read it.
                result = Result.success(Data.Builder().putString("CURRENT_USER", userID).build())
            }

            override fun onError() {
                Log.d("restorefileworker", "unzip failed")
                result = Result.failure()
            }
        })

        // unZipFiles calls the listener on this thread before it returns, so result already holds
        // its final value here.
        return result
    }

    fun unZipFiles(inputZipFile: File, targetDirectory: String, listener: UnzipListener) {
        if (inputZipFile.exists()) {
            val zipFile = ZipFile(inputZipFile.path)
            // canonicalFile resolves ".." and symlinks, so the prefix check below compares real
            // paths.
            val targetDir = File(targetDirectory).canonicalFile
            for (header in zipFile.fileHeaders) {
                val entryName = (header as FileHeader).fileName
                // For example, with target /sdcard/UChat the entry "../x" resolves to /sdcard/x,
                // fails here, and onError fires before any file is written.
                if (!isInsideDirectory(targetDir, entryName)) {
                    listener.onError()
                    return
                }
            }
            zipFile.extractAll(targetDirectory)
            listener.onCompleted()
        }
    }

    private fun isInsideDirectory(baseDir: File, entryName: String?): Boolean {
        if (entryName == null) return false
        val outFile = File(baseDir, entryName).canonicalFile
        // Adding the separator keeps a sibling such as /sdcard/UChatOld from passing a plain
        // prefix check against /sdcard/UChat.
        return outFile == baseDir || outFile.path.startsWith(baseDir.path + File.separator)
    }

    /**
     * When the archive exists, exactly one of these is called. When it does not, neither is
     * called.
     */
    interface UnzipListener {
        fun onCompleted()
        fun onError()
    }
}
