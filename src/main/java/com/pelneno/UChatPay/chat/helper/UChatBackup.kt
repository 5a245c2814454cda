/*
 * Runs a per-user backup as a WorkManager chain and reports the outcome through a callback. Both
 * entry points first make sure the folder <external storage>/UChatBackup/Backups/<user>/database
 * exists. They then enqueue a copy worker followed by a zip worker, passing the user name as input
 * data. The full export adds an encryption step and reports only success or failure, while the
 * file-path export stops after zipping and hands back the ZIP_PATH value from the zip worker's
 * output. Each entry point watches the last step's WorkInfo with observeForever.
 */
package com.pelneno.UChatPay.chat.helper

import android.annotation.SuppressLint
import android.os.Environment
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.pelneno.UChatPay.chat.helper.backup.BackupCopyFileWorker
import com.pelneno.UChatPay.chat.helper.backup.BackupEncryptFileWorker
import com.pelneno.UChatPay.chat.helper.backup.BackupZipFileWorker

import java.io.File

class UChatBackup(private val currentUser : String) {
    companion object {
        const val UNIQUEID = "UNIQUE_ID_PLACEHOLDER"

        /**
         * Builds the path one level at a time because mkdir creates only the last folder, so each
         * parent must exist before its child. For user "u1" the result is
         * root/UChatBackup/Backups/u1.
         */
        fun getBackupFilePath(currentUser: String): String {
            val root = Environment.getExternalStorageDirectory()
            val uchatbackupfolder = root.path + File.separator + "UChatBackup"
            val uchatbackup = File(uchatbackupfolder)
            if (!uchatbackup.exists()) {
                uchatbackup.mkdir()
            }
            val secondfolder = uchatbackupfolder + File.separator + "Backups"
            val folder1 = File(secondfolder)
            if (!folder1.exists()) {
                folder1.mkdir()
            }
            val thirdfolder = secondfolder + File.separator + currentUser
            val folder2 = File(thirdfolder)
            if (!folder2.exists()) {
                folder2.mkdir()
            }
            return thirdfolder
        }
    }

    fun initExportDatabase(listener: UChatBackupCallback) {
        Log.d("backupcopyfileworker", "initExportDatabase()")
        getBackupFilePath(currentUser)
        createDatabaseFilePath()
        try {
            val copyRequest = OneTimeWorkRequest.Builder(BackupCopyFileWorker::class.java)
                .setInputData(createDataInput())
                .build()
            val zipRequest = OneTimeWorkRequest.Builder(BackupZipFileWorker::class.java)
                .setInputData(createDataInput())
                .build()

            // No input data is set here. WorkManager feeds a chained request the output of the
            // request before it, so this step sees only what the zip worker returns.
            val signRequest = OneTimeWorkRequest.Builder(BackupEncryptFileWorker::class.java)
                .build()

            // Each request waits for the one before it to succeed. If one fails, every later
            // request is also marked FAILED, which is how a copy or zip failure reaches the
            // observer on signRequest.
            WorkManager.getInstance().beginWith(copyRequest)
                .then(zipRequest)
                .then(signRequest)
                .enqueue()

            val statusSign: LiveData<WorkInfo> = WorkManager.getInstance().getWorkInfoByIdLiveData(signRequest.id)
            // observeForever is not tied to a lifecycle. The observer is removed on SUCCEEDED
            // or FAILED, and onError is reached when setup throws or the chain fails. CANCELLED
            // state is only logged.
            statusSign.observeForever(object : Observer<WorkInfo> {
                @SuppressLint("RestrictedApi")
                override fun onChanged(value: WorkInfo?) {
                    if (value != null && value.state == WorkInfo.State.SUCCEEDED) {
                        Log.d("backupcopyfileworker", "work success")
                        statusSign.removeObserver(this)
                        listener.onCompleted()
                    } else if (value != null && value.state == WorkInfo.State.FAILED) {
                        Log.d("backupcopyfileworker", "work failed")
                        statusSign.removeObserver(this)
                        listener.onError()
                    } else if (value != null && value.state == WorkInfo.State.CANCELLED) {
                        Log.d("backupcopyfileworker", "work cancelled")
                    } else if (value != null && value.state == WorkInfo.State.BLOCKED) {
                        Log.d("backupcopyfileworker", "work blocked")
                    } else {
                        Log.d("backupcopyfileworker", "work runnning")
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError()
        }
    }

    fun initExportDatabaseFilePath(listener: UChatBackupCallbackFile) {
        Log.d("backupcopyfileworker", "initExportDatabase()")
        getBackupFilePath(currentUser)
        createDatabaseFilePath()
        try {
            val copyRequest = OneTimeWorkRequest.Builder(BackupCopyFileWorker::class.java)
                .setInputData(createDataInput())
                .build()
            val zipRequest = OneTimeWorkRequest.Builder(BackupZipFileWorker::class.java)
                .setInputData(createDataInput())
                .build()

            val signRequest = OneTimeWorkRequest.Builder(BackupEncryptFileWorker::class.java)
                .build()

            // Only copy and zip are chained, so the zip step is the last one and its output
            // carries the archive path.
            WorkManager.getInstance().beginWith(copyRequest)
                .then(zipRequest)
                .enqueue()

            val statusSign: LiveData<WorkInfo> = WorkManager.getInstance().getWorkInfoByIdLiveData(zipRequest.id)
            statusSign.observeForever(object : Observer<WorkInfo> {
                @SuppressLint("RestrictedApi")
                override fun onChanged(value: WorkInfo?) {
                    if (value != null && value.state == WorkInfo.State.SUCCEEDED) {
                        Log.d("backupcopyfileworker", "work success")
                        statusSign.removeObserver(this)
                        // The zip worker's output must contain ZIP_PATH, because a missing key
                        // makes !! throw here.
                        listener.onCompleted(value.outputData.getString("ZIP_PATH")!!)
                    } else if (value != null && value.state == WorkInfo.State.FAILED) {
                        Log.d("backupcopyfileworker", "work failed")
                        statusSign.removeObserver(this)
                        listener.onError()
                    } else if (value != null && value.state == WorkInfo.State.CANCELLED) {
                        Log.d("backupcopyfileworker", "work cancelled")
                    } else if (value != null && value.state == WorkInfo.State.BLOCKED) {
                        Log.d("backupcopyfileworker", "work blocked")
                    } else {
                        Log.d("backupcopyfileworker", "work runnning")
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError()
        }
    }

    /**
     * Uses mkdirs, which also creates any missing parents, and returns the database folder path.
     * getBackupFilePath runs twice, and each call re-checks the user folders.
     */
    private fun createDatabaseFilePath() : String {
        val databasePath = File(getBackupFilePath(currentUser) + File.separator + "database")
        if (!databasePath.exists()) {
            databasePath.mkdirs()
        }
        return getBackupFilePath(currentUser) + File.separator + "database"
    }

    /**
     * Bundles the user name under CURRENT_USER as input for the copy and zip requests.
     */
    fun createDataInput(): Data {
        val builder = Data.Builder()
        builder.putString("CURRENT_USER", currentUser)
        val data: Data = builder.build()
        return data
    }

    /**
     * Callback for initExportDatabase. onCompleted follows only a successful encryption step, and
     * onError follows any failed step or a setup exception.
     */
    public interface UChatBackupCallback {
        fun onCompleted()
        fun onError()
    }
    /**
     * Callback for initExportDatabaseFilePath. onCompleted receives the archive path reported by
     * the zip step.
     */
    public interface UChatBackupCallbackFile {
        fun onCompleted(filePath: String)
        fun onError()
    }
}
