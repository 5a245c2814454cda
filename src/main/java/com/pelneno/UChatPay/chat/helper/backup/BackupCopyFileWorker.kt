/*
 * Copies a user's chat databases and the external UChat media folder into backup locations, then
 * reports where the media copy went. doWork reads the user from the input data and calls
 * initExportDatabase. That gets source/target pairs from exportDatabase, with targets named by
 * getDatabaseFilePath, and copies each pair with copySingleFile. It then mirrors the UChat tree
 * into UChatBackup/Backups/<user> through copyDirectoryParent and copyDirectoryChildren.
 * Everything runs synchronously on the worker thread and reports back through the
 * OnBackupCompleted and OnCopyCompleted callbacks, and because the copyFailed flag is shared by
 * every copy, one IOException anywhere turns the whole run into a failure.
 */
package com.pelneno.UChatPay.chat.helper.backup

import android.content.Context
import android.os.Environment
import android.util.Log
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.pelneno.UChatPay.chat.Models.FileBackupModel
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.helper.UChatBackup
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.concurrent.CountDownLatch

class BackupCopyFileWorker(var context: Context, var params: WorkerParameters) : Worker(context, params) {

    // internal app databases folder, e.g. /data/data/<package>/databases
    private val databaseInternalPath: String = context.applicationInfo.dataDir + File.separator + "databases"
    /**
     * Only these database names are backed up; each becomes one source/target pair, and names with
     * no file on disk are skipped at copy time.
     */
    private val databaseFileNames = arrayOf("ChatroomDatabase", "Chat", "Contact", "Others")
    /**
     * Filled from the CURRENT_USER input in doWork and also names the per-user media folder; it
     * must be set before exportDatabase runs, because getDatabaseFilePath dereferences it with !!.
     */
    private var currentUser: String? = ""
    /**
     * Sticky failure flag: copySingleFile sets it on an IOException instead of throwing, nothing
     * resets it, and copyFiles and copyDirectoryParent check it after their loops.
     */
    private var copyFailed = false

    companion object {

        /**
         * Evaluated once, when the companion object is first initialized, so it keeps the userID
         * value from that moment.
         */
        val privateKeyDebug = BaseActivityChat.userID + BaseActivityChat.userID
        val publicKeyDebug = BaseActivityChat.userID

        /**
         * Data keys shared with BackupEncryptFileWorker, which reads CURRENT_USER and ZIP_PATH
         * from its own input through these constants.
         */
        const val currentUserKey = "CURRENT_USER"
        const val sourceFile = "SOURCE_FILE"

        const val zipFilePath = "ZIP_PATH"

    }

    override fun doWork(): Result {
        Log.d("backupcopyfileworker", "BackupAsyncTask :: start copy")
        currentUser = params.inputData.getString(currentUserKey)
        Log.d("backupcopyfileworker", "current user :: $currentUser")

        // Stays failure unless a callback replaces it; the callbacks fire synchronously inside
        // initExportDatabase, so result is already final when it is returned.
        var result = Result.failure()
        val countDownLatch = CountDownLatch(1)
        initExportDatabase(object : OnBackupCompleted {
            override fun backupCompleted(filePath: String) {
                Log.d("backupcopyfileworker", "BackupAsyncTask :: copy done")
                Log.d("backupcopyfileworker", "copy done :: $filePath")
                // On success SOURCE_FILE carries the media output directory, for example
                // .../UChatBackup/Backups/u1, not a single file.
                val data = Data.Builder()
                data.putString(currentUserKey, currentUser)
                data.putString(sourceFile, filePath)
                result = Result.success(data.build())
            }

            override fun backupError() {
                Log.d("backupcopyfileworker", "BackupAsyncTask :: copy fail")
                result = Result.failure()
                countDownLatch.countDown()
            }
        })
        return result
    }

    /**
     * exportDatabase returns an empty list only when every name hit an IOException; in that case
     * no copying is attempted.
     */
    private fun initExportDatabase(backupListener: OnBackupCompleted) {
        val dbFilePath = exportDatabase()
        if (dbFilePath.isNotEmpty()) {
            copyFiles(dbFilePath, backupListener)

        } else {
            backupListener.backupError()
        }
    }

    private fun copyFiles(dbFile: MutableList<FileBackupModel>, backupListener: OnBackupCompleted) {
        Log.d("backupcopyfileworker", "start copy files")
        val outputPaths = mutableListOf<String>()
        for (filePaths in dbFile) {
            // A missing source file is skipped without marking a failure.
            if (!filePaths.inputFilePath.exists()) continue

            copySingleFile(filePaths.inputFilePath, File(filePaths.outputFilePath.path))
            outputPaths.add(filePaths.outputFilePath.path)
        }
        // Checked after all database files, so one failed database copy ends the run before the
        // media folder is touched.
        if (copyFailed) {
            backupListener.backupError()
            return
        }
        // With external storage at /storage/emulated/0 and user "u1", this copies
        // /storage/emulated/0/UChat into /storage/emulated/0/UChatBackup/Backups/u1.
        val inputDir = Environment.getExternalStorageDirectory().path + File.separator + "UChat"
        val outputDir = Environment.getExternalStorageDirectory().path + File.separator + "UChatBackup" + File.separator + "Backups" + File.separator + currentUser
        if (File(inputDir).exists()) {
            Log.d("backupcopyfileworker", "input dir exists")
            if (File(outputDir).exists()) {
                copyDirectoryParent(File(inputDir), File(outputDir), object : OnCopyCompleted {
                    override fun copyCompleted() {
                        Log.d("backupcopyfileworker", "copydirectoryparent :: copy done")
                        backupListener.backupCompleted(outputDir)
                    }

                    override fun copyError() {
                        Log.d("backupcopyfileworker", "copydirectoryparent :: copy error")
                        backupListener.backupError()
                    }
                })
            } else {
                Log.d("backupcopyfileworker", "output dir not exists")
                // The destination must exist before copyDirectoryParent runs, because it creates
                // subfolders one level at a time with mkdir.
                File(outputDir).mkdirs()
                copyDirectoryParent(File(inputDir), File(outputDir), object : OnCopyCompleted {
                    override fun copyCompleted() {
                        Log.d("backupcopyfileworker", "copydirectoryparent :: copy done")
                        backupListener.backupCompleted(outputDir)
                    }

                    override fun copyError() {
                        Log.d("backupcopyfileworker", "copydirectoryparent :: copy error")
                        backupListener.backupError()
                    }
                })
            }
        } else {
            // Without a UChat folder only the databases were copied, yet success is still reported
            // with outputDir.
            backupListener.backupCompleted(outputDir)
        }
    }

    /**
     * Builds one pair per database name without checking whether the file exists, leaving that
     * check to copyFiles; a name whose path lookup throws IOException is logged and dropped.
     */
    private fun exportDatabase(): MutableList<FileBackupModel> {
        val dbList = mutableListOf<FileBackupModel>()
        for (databaseName in databaseFileNames) {
            try {
                val dbFile = getDatabaseFilePath(databaseName)
                val dbDir = databaseInternalPath + File.separator + databaseName
                val dbModel = FileBackupModel(File(dbDir), File(dbFile))
                dbList.add(dbModel)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return dbList
    }

    /**
     * Returns <backup path of currentUser>/database/<sourceFilename>, for example
     * .../database/Chat, creating the database folder first if it is missing.
     */
    private fun getDatabaseFilePath(sourceFilename: String): String {
        val nomediaFile = UChatBackup.getBackupFilePath(currentUser!!) + File.separator + "database"
        val nomediaDir = File(nomediaFile)
        // make sure the backup database folder exists before returning a path inside it
        if (!nomediaDir.exists()) {
            nomediaDir.mkdirs()
            getDatabaseFilePath(sourceFilename)
        }
        return UChatBackup.getBackupFilePath(currentUser!!) + File.separator + "database" + File.separator + sourceFilename
    }

    /**
     * Replaces fileOutput with the whole content of fileInput through a channel transfer from
     * position 0, after opening FileOutputStream truncates any older content. An IOException sets
     * copyFailed instead of propagating, so callers carry on with the remaining files.
     */
    private fun copySingleFile(fileInput: File, fileOutput: File) {
        if (fileOutput.exists()) {
            Log.d("backupcopyfileworker", "file ${fileOutput.path} exist")
            var fis: FileInputStream? = null
            var fos: FileOutputStream? = null
            try {
                fis = FileInputStream(fileInput)
                fos = FileOutputStream(fileOutput)
                val src: FileChannel = fis.channel
                val dest: FileChannel = fos.channel
                dest.transferFrom(src, 0, src.size())
                fis.close()
                fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
                Log.d("DatabaseHelperDebug", "error :: ${e.printStackTrace()}")
                copyFailed = true
            } finally {
                fis?.close()
                fos?.close()
            }

        } else {
            Log.d("backupcopyfileworker", "file ${fileOutput.path} not exist")
            fileOutput.createNewFile()
            // The file now exists, so this call takes the copy branch.
            copySingleFile(fileInput, fileOutput)
        }
    }

    /**
     * Top level of the media copy: a null from listFiles means sourceDir could not be listed and
     * is reported as an error. Subfolders go to copyDirectoryChildren and files to copySingleFile,
     * while an empty folder goes straight to the final report.
     */
    private fun copyDirectoryParent(sourceDir: File, destinationDir: File, copyListener: OnCopyCompleted) {
        val sourceFiles = sourceDir.listFiles()
        if (sourceFiles == null) {
            copyListener.copyError()
            return
        }
        if (sourceFiles.isNotEmpty()) {
            for (file in sourceFiles) {
                if (file.isDirectory) {
                    val backupDir = File(destinationDir, file.name)
                    Log.d("uchatBackup", "parent :: directory media backup path :: ${backupDir.path}")
                    // mkdir creates one level only, which is enough because the parent was created
                    // before descending.
                    backupDir.mkdir()
                    copyDirectoryChildren(file, backupDir)
                } else {
                    val backupFilePath = File(destinationDir, file.name)
                    Log.d("uchatBackup", "parent :: file media backup path :: ${backupFilePath.path}")
                    copySingleFile(file, backupFilePath)
                }
            }
        }
        // One report covers the whole tree and is made only after every nested copy has run.
        if (copyFailed) copyListener.copyError() else copyListener.copyCompleted()
    }

    /**
     * Recursive part of the media copy; it takes no listener, so failures surface only through
     * copyFailed, which copyDirectoryParent reads afterwards.
     */
    private fun copyDirectoryChildren(sourceDir: File, destinationDir: File) {
        val sourceFiles = sourceDir.listFiles()
        if (sourceFiles.isNotEmpty()) {
            for (file in sourceFiles) {
                if (file.isDirectory) {
                    val backupDir = File(destinationDir, file.name)
                    Log.d("uchatBackup", "child :: directory media backup path :: ${backupDir.path}")
                    backupDir.mkdir()
                    copyDirectoryChildren(file, backupDir)
                } else {
                    val backupFilePath = File(destinationDir, file.name)
                    Log.d("uchatBackup", "child :: file media backup path :: ${backupFilePath.path}")
                    copySingleFile(file, backupFilePath)
                }
            }
        }
    }

    /**
     * Outcome of the whole copy job; filePath is the media output directory that doWork puts into
     * its success data.
     */
    interface OnBackupCompleted {
        fun backupCompleted(filePath: String)
        fun backupError()
    }

    /**
     * Outcome of the media directory stage, which copyFiles maps onto OnBackupCompleted.
     */
    interface OnCopyCompleted {
        fun copyCompleted()
        fun copyError()
    }

}
