/*
 * Restores a user's chat backup from external storage. initRestore chains three WorkManager
 * requests (decrypt, unzip, copy) and reports the outcome of the last one through
 * OnRestoreCompleted. RestoreAsyncTask copies database files into the app's databases directory
 * and then walks the backup tree to copy media into the UChat folder. It reports through the same
 * listener on the main thread, using a failed flag set by any copy step.
 */
package com.pelneno.UChatPay.chat.helper

import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import androidx.lifecycle.Observer
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.pelneno.UChatPay.chat.helper.restore.RestoreCopyFileWorker
import com.pelneno.UChatPay.chat.helper.restore.RestoreDecryptFileWorker
import com.pelneno.UChatPay.chat.helper.restore.RestoreUnzipFileWorker
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel

class UChatRestore {

    private val externalPath = Environment.getExternalStorageDirectory().path +
            File.separator + "UChatBackup"

    private val backupPath = externalPath + File.separator + "Backups"

    companion object {

        /**
         * True when the unpacked backup directory backupPath/userID is present.
         */
        fun checkIfUserBackupExists(backupPath : String, userID : String): Boolean {
            return File(backupPath + File.separator + userID).exists()
        }

        /**
         * For userID "42" this checks backupPath/42.zip, the archive produced before it is
         * unzipped.
         */
        fun checkIfUserZipBackupExists(backupPath : String, userID : String): Boolean {
            return File(backupPath + File.separator + userID + ".zip").exists()
        }

        /**
         * For userID "42" this checks backupPath/42.zip.crypt, the encrypted archive that the
         * decrypt step reads.
         */
        fun checkIfUserZipBackupEncryptedExists(backupPath : String, userID : String): Boolean {
            return File(backupPath + File.separator + userID + ".zip.crypt").exists()
        }

        fun checkIfUChatExists(backupPath : String): Boolean {
            return File(backupPath).exists()
        }

        fun checkIfBackupExists(externalPath : String): Boolean {
            return File(externalPath).exists()
        }

    }


    /**
     * Exactly one of these is called per restore, because each terminal branch below removes its
     * observer before calling back.
     */
    interface OnRestoreCompleted {
        fun onCompleted()
        fun onError()
    }

    fun initRestore(userID: String ,onRestoreCompleted: OnRestoreCompleted) {

        // Only the first request gets the user ID; later requests get the previous worker's output
        // under WorkManager's chaining rules.
        val inputData = workDataOf("CURRENT_USER" to userID)

        val decryptDbWorker = OneTimeWorkRequestBuilder<RestoreDecryptFileWorker>()
            .setInputData(inputData)
            .build()

        val unzipWorker = OneTimeWorkRequestBuilder<RestoreUnzipFileWorker>().build()

        val copyFilesWorker = OneTimeWorkRequestBuilder<RestoreCopyFileWorker>().build()

        val workManager = WorkManager.getInstance()

        // decrypt -> unzip -> copy, run in sequence
        workManager.beginWith(decryptDbWorker).then(unzipWorker).then(copyFilesWorker).enqueue()

        // Only the last request is watched, because WorkManager marks dependents FAILED when an
        // earlier request in the chain fails, so one observer sees the whole chain's outcome.
        val workInfo = workManager.getWorkInfoByIdLiveData(copyFilesWorker.id)

        // observeForever is not tied to a lifecycle, so the observer must remove itself on a
        // terminal state to be released.
        workInfo.observeForever(object : Observer<WorkInfo> {
            override fun onChanged(info: WorkInfo?) {
                if ((info != null) && (info.state == WorkInfo.State.SUCCEEDED)) {
                    Log.d("restorefileworker","work success")
                    workInfo.removeObserver(this)
                    onRestoreCompleted.onCompleted()

                } else if ((info != null) && (info.state == WorkInfo.State.FAILED)) {
                    Log.d("restorefileworker","work failed")
                    workInfo.removeObserver(this)
                    onRestoreCompleted.onError()

                }
                else if ((info != null) && (info.state == WorkInfo.State.CANCELLED)) {

                    Log.d("restorefileworker","work cancelled")
                    workInfo.removeObserver(this)
                    onRestoreCompleted.onError()
                }
                else if ((info != null) && (info.state == WorkInfo.State.BLOCKED)) {
                    Log.d("restorefileworker","work blocked")

                }
                else {
                    Log.d("restorefileworker","work runnning")
                }
            }
        })

    }

    /**
     * Lists backupPath/<user>/database and passes the resulting array to the task as its single
     * parameter.
     */
    private fun getFileNameList(currentUser : String , onRestoreCompleted: OnRestoreCompleted) {

        val realBackupDir = backupPath + File.separator + currentUser
        val dbFileNames = File(realBackupDir + File.separator + "database").listFiles()

        RestoreAsyncTask(currentUser,onRestoreCompleted).execute(dbFileNames)

    }

    /**
     * The listener is called from onPostExecute, so it runs on the main thread after all copying
     * ends.
     */
    class RestoreAsyncTask(userID : String ,private val listener: OnRestoreCompleted)
        : AsyncTask<Array<File>,Void,Void>() {

        // app's internal databases directory
        private val internalPath = Environment.getDataDirectory().path + Environment.getDataDirectory()
            .path + File.separator +
                "com.pelneno.UChatPay" + File.separator + "databases"

        private val mediaDir: String = Environment.getExternalStorageDirectory().path + File.separator + "UChat"

        private val backupDir: String = Environment.getExternalStorageDirectory().path + File.separator + "UChatBackup" +File.separator + "Backups" +File.separator +userID

        // database files are restored separately and skipped when copying media
        private val databaseFileNames : Array<String> = arrayOf("ChatroomDatabase", "Chat",
            "Contact", "Others")

        /**
         * Written by every copy helper and read once in onPostExecute; any single failure turns
         * the whole restore into onError.
         */
        private var failed = false

        override fun doInBackground(vararg params: Array<File>): Void? {

            // Each database file is copied first, before the media walk.
            params[0].forEach {
                restoreFiles(it.path)

            }

            restoreMediaFiles(File(backupDir),File(mediaDir))

            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            if (failed) listener.onError() else listener.onCompleted()
        }

        /**
         * The destination keeps the source's file name, so a backed-up file named Chat overwrites
         * the Chat file in internalPath. A missing source is skipped without setting failed.
         */
        private fun restoreFiles(fileName: String) {
            try {

                val sourceFile = File(fileName)
                val destFile = File(internalPath + File.separator + File(fileName).name)

                if (sourceFile.exists()) {
                    copyFile(FileInputStream(sourceFile),FileOutputStream(destFile))
                }

            } catch (e: IOException) {
                e.printStackTrace()
                failed = true
            }

        }

        /**
         * transferFrom writes sourceChannel.size() bytes starting at position 0 of the
         * destination. Both streams are closed in finally whether or not the transfer throws.
         */
        private fun copyFile(FileInput: FileInputStream, FileOutput: FileOutputStream) {

            try {

                val sourceChannel: FileChannel = FileInput.channel
                val destinationChannel: FileChannel = FileOutput.channel

                destinationChannel.transferFrom(sourceChannel,0, sourceChannel.size())

            } catch (e: IOException) {
                e.printStackTrace()
                Log.d("DatabaseHelperDebug", "error :: ${e.printStackTrace()}")
                failed = true

            } finally {
                FileInput.close()
                FileOutput.close()
            }

        }

        /**
         * Mirrors sourceDirectory into destDirectory recursively. Entries named in
         * databaseFileNames are skipped at every depth, because the database step has already
         * copied them.
         */
        private fun restoreMediaFiles(sourceDirectory: File, destDirectory: File) {
            // A missing source is created and then walked again; since it is empty, nothing is
            // copied.
            if(!sourceDirectory.exists()) {
                sourceDirectory.mkdirs()
                restoreMediaFiles(sourceDirectory,destDirectory)
            }
            else {

                val files = sourceDirectory.listFiles()

                // listFiles returns null when the path is not a readable directory, which counts
                // as a failure. An empty directory copies nothing.
                if(files == null) {
                    failed = true
                }
                else if(files.size != 0){

                    for (file in files) {

                        if(file.name !in databaseFileNames) {

                            if(file.isDirectory) {

                                val newDir = File(destDirectory,file.name)

                                if(!newDir.exists()) {
                                    newDir.mkdirs()
                                    // After the target subdirectory is made, the same pair is
                                    // walked again, so this entry now takes the existing-directory
                                    // branch below.
                                    restoreMediaFiles(sourceDirectory,destDirectory)
                                }
                                else {
                                    restoreMediaFiles(file,newDir)
                                }
                            }
                            else {

                                // Plain files land directly in destDirectory under the same name,
                                // replacing any file already there.
                                val dest = File(destDirectory,file.name)
                                copyFile(FileInputStream(file),FileOutputStream(dest))

                            }

                        }

                    }

                }

            }

        }

    }

}
