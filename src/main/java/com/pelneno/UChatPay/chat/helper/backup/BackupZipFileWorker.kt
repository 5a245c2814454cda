/*
 * Compresses each entry of a source directory into an AES-256 encrypted zip at the user's backup
 * path and reports the outcome as the WorkManager result. doWork reads CURRENT_USER and
 * SOURCE_FILE from the input and builds the zip path from the user's backup file path plus .zip.
 * It then passes a listener to initZipDirectory. That method calls the listener before it returns,
 * so the listener's assignment is in place when doWork returns. Success carries CURRENT_USER and
 * ZIP_PATH as output, and any failure while zipping asks WorkManager to retry.
 */
package com.pelneno.UChatPay.chat.helper.backup

import android.content.Context
import android.util.Log

import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.pelneno.UChatPay.chat.helper.UChatBackup

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.util.Zip4jConstants

class BackupZipFileWorker(var context: Context, var params: WorkerParameters) : Worker(context, params){

    /**
     * Set from the input in doWork and read again in initZipDirectory, so initZipDirectory relies
     * on doWork having set it first.
     */
    private var currentUser : String? = ""

    interface ArchiveListener {
        fun onCompleted()
        fun onError()
    }

    override fun doWork(): Result {
       currentUser = params.inputData.getString("CURRENT_USER")
       val sourceFile = params.inputData.getString("SOURCE_FILE")
        Log.d("backupcopyfileworker", "current user :: $currentUser")

        // A missing CURRENT_USER or SOURCE_FILE input makes the !! here or at the initZipDirectory
        // call throw outside any try block, so it never reaches the listener.
        val zipPath = UChatBackup.getBackupFilePath(currentUser!!) + ".zip"
        // Every normal return of initZipDirectory has already called one of the two callbacks, so
        // this default is replaced before the return below.
        var workState = Result.retry()

        initZipDirectory(sourceFile!!, zipPath ,object: ArchiveListener{
            override fun onCompleted() {
                Log.d("backupcopyfileworker", "zip completed")
                workState = Result.success(
                    Data.Builder()
                        .putString("CURRENT_USER", currentUser)
                        .putString("ZIP_PATH", zipPath)
                        .build())
            }

            override fun onError() {
                Log.d("backupcopyfileworker", "zip failed")
                workState = Result.retry()
            }
        })

        return workState
    }

    /**
     * Each top-level entry of sourcePath goes into the archive with the same parameters. Folders
     * go through addFolder, which brings their contents along, and plain files land at the archive
     * root. If sourcePath is not a readable directory, listFiles gives null, the !! throws, and
     * the catch reports onError. An empty directory adds nothing and still reports onCompleted.
     */
    fun initZipDirectory(sourcePath: String, zipFile: String, listener: ArchiveListener){
        Log.d("backupcopyfileworker", "init zip folder")
        try {
            val zipParameters = net.lingala.zip4j.model.ZipParameters()
            zipParameters.compressionMethod = Zip4jConstants.COMP_DEFLATE
            zipParameters.compressionLevel = Zip4jConstants.DEFLATE_LEVEL_NORMAL
            zipParameters.isEncryptFiles = true
            zipParameters.encryptionMethod = Zip4jConstants.ENC_METHOD_AES
            zipParameters.aesKeyStrength = Zip4jConstants.AES_STRENGTH_256
            zipParameters.setPassword("123456")
            val zipFile1 = ZipFile(zipFile)
            val dir = File(sourcePath)
            val files = dir.listFiles()

            for (item in files!!) {
                if (item.isDirectory) {
                    zipFile1.addFolder(item, zipParameters)
                } else {
                    zipFile1.addFile(item, zipParameters)
                }
            }
            // removeFile throws for a missing entry, and the archive normally has none named after the user.
            if (zipFile1.getFileHeader(currentUser) != null) zipFile1.removeFile(currentUser)
        }catch (e: Exception){
            Log.d("backupcopyfileworker", "compression error :: ${e.message}")
            listener.onError()
            return
        }
        listener.onCompleted()
    }

    /**
     * Writes the tree below sourceFile into an already open ZipOutputStream, recursing into
     * folders and skipping any file whose name contains .nomedia. A file entry is named
     * parentDirPath, a separator and the file name. A folder entry uses only the folder name plus
     * a separator, and the recursion passes the folder's own parent path as parentDirPath.
     */
    private fun zipFiles(zipOut: ZipOutputStream, sourceFile: File, parentDirPath: String) {
        Log.i("backupcopyfileworker", "start zip")

        val data = ByteArray(2048)
        for (f in sourceFile.listFiles()!!) {
            Log.i("backupcopyfileworker", "loop :: ${f.path}")

            if (f.isDirectory) {
                val entry = ZipEntry(f.name + File.separator)
                entry.time = f.lastModified()
                entry.isDirectory
                entry.size = f.length()

                Log.i("backupcopyfileworker", "Adding Directory: " + f.name)
                zipOut.putNextEntry(entry)
                val parentDirPath1 = f.parent!!
                zipFiles(zipOut, f, parentDirPath1)
                continue
            }

            if(!f.name.contains(".nomedia")) {
                FileInputStream(f).use { fi ->
                    BufferedInputStream(fi).use { origin ->
                        val path = parentDirPath + File.separator + f.name
                        Log.i("backupcopyfileworker", "Adding file: $path")
                        val entry = ZipEntry(path)
                        entry.time = f.lastModified()
                        entry.isDirectory
                        entry.size = f.length()
                        zipOut.putNextEntry(entry)
                        // Copies in 2048-byte chunks: a 5000-byte file reads 2048, 2048 and 904
                        // bytes, then -1, which ends the loop.
                        while (true) {
                            val readBytes = origin.read(data)
                            if (readBytes == -1) {
                                break
                            }
                            zipOut.write(data, 0, readBytes)
                        }
                    }
                }
            }
        }
    }
}
