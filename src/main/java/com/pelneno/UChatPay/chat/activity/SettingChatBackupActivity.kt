/*
 * Backs up chat data to Google Drive on demand. Tapping the backup button runs checkLogin, which
 * always ends in a fresh Google sign-in with the Drive file scope. onActivityResult passes a
 * successful result to handleSignInResult, which builds a DriveServiceHelper, has UChatBackup
 * export a zip for the current user and uploads it with UpLoadDocumentGDrive. It then records the
 * size and time and calls the backup API. The last backup's size and time text is stored in
 * dBOthers under backupFileSize and backupFileDateTime, and initData shows it on the next launch.
 */
package com.pelneno.UChatPay.chat.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.ammarptn.gdriverest.DriveServiceHelper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.drive.Drive
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.download_upload.UpLoadDocumentGDrive
import com.pelneno.UChatPay.chat.activity.download_upload.UploadSuccessFully
import com.pelneno.UChatPay.chat.helper.UChatBackup
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import okhttp3.ResponseBody
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.File
import java.util.Date

class SettingChatBackupActivity : BaseActivityChat() {

    /**
     * Built on each signIn call; checkLogin uses it only to sign out the previous account.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null
    /**
     * Set from the last signed-in account in onCreate and cleared in checkLogin;
     * handleSignInResult never assigns it, so after the first tap checkLogin goes straight to
     * signIn.
     */
    private var account: GoogleSignInAccount? = null

    /**
     * Request code matched in onActivityResult to tell the sign-in result apart from other
     * results.
     */
    private val REQUEST_CODE_SIGN_IN = 100
    /**
     * Assigned once sign-in succeeds and handed to UpLoadDocumentGDrive for the upload.
     */
    var mDriveServiceHelper: DriveServiceHelper? = null

    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.pelneno.UChatPay.R.layout.activity_setting_chat_backup)
        account = GoogleSignIn.getLastSignedInAccount(applicationContext)
        setupHeader();
        initView();
        initData();
    }

    /**
     * Adapts a shared header layout: hides the logo, shows the title text with a fixed label, and
     * turns the search icon into a back button that calls onBackPressed.
     */
    fun setupHeader(){
        var ivLogo : ImageView = findViewById(com.pelneno.UChatPay.R.id.imglogo)
        ivLogo.visibility = View.GONE
        var tvHeader : TextView = findViewById(com.pelneno.UChatPay.R.id.txt_upaychat)
        tvHeader.visibility = View.VISIBLE;
        var txtHeader : TextView = findViewById(com.pelneno.UChatPay.R.id.txt_upaychat)
        txtHeader.setText("Chat Backup")
        var ivBack : ImageView = findViewById(com.pelneno.UChatPay.R.id.iv_search)
        ivBack.setImageDrawable(ContextCompat.getDrawable(this, com.pelneno.UChatPay.R.drawable.back_icon_black))
        ivBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed();
            }

        })
    }

    /**
     * Reads the stored backup time; an empty string or the literal "null" means no backup has been
     * recorded, so the size is blanked and "No Backup" is shown. Otherwise both stored strings are
     * shown unchanged, and since handleSignInResult stores the full TextView text, they already
     * carry the "Last backup :" and "Total size : " labels.
     */
    fun initData(){
        if ((dBOthers.getRecord(backupFileDateTime).equals("")) || (dBOthers.getRecord(backupFileDateTime).equals("null"))){
            var tvTotalSize = findViewById<TextView>(com.pelneno.UChatPay.R.id.tvTotalSize)
            tvTotalSize.setText("");
            var tvLastBackup = findViewById<TextView>(com.pelneno.UChatPay.R.id.tvLastBackup)
            tvLastBackup.setText("No Backup");
        }else{
            var tvTotalSize = findViewById<TextView>(com.pelneno.UChatPay.R.id.tvTotalSize)
            tvTotalSize.setText(dBOthers.getRecord(backupFileSize));
            var tvLastBackup = findViewById<TextView>(com.pelneno.UChatPay.R.id.tvLastBackup)
            tvLastBackup.setText(dBOthers.getRecord(backupFileDateTime));
        }
    }

    fun initView(){
        // Despite its name, this variable holds the backup-now button, whose click starts
        // checkLogin.
        var tvTotalSize = findViewById<TextView>(com.pelneno.UChatPay.R.id.tvBtnBackupNow)
        tvTotalSize.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                checkLogin()
            }

        })
    }

    /**
     * With no account it signs in directly. With one, it signs out through the client if one was
     * built (none on the first tap after launch), clears the account and recurses once, which then
     * takes the null branch; so each tap starts a new sign-in rather than reusing a cached
     * account.
     */
    private fun checkLogin() {
        if (account == null) {
            signIn()
        } else{
            if (mGoogleSignInClient != null){
                mGoogleSignInClient!!.signOut();
            }
            account = null;
            checkLogin()
        }
    }

    private fun signIn() {
        mGoogleSignInClient = buildGoogleSignInClient()

        startActivityForResult(mGoogleSignInClient!!.signInIntent, REQUEST_CODE_SIGN_IN)
    }

    private fun buildGoogleSignInClient(): GoogleSignInClient? {
        try {
            // Requests the Drive file scope and email on top of default sign-in; any exception
            // while building yields null.
            val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Drive.SCOPE_FILE)
                .requestEmail()
                .build()

            return GoogleSignIn.getClient(applicationContext, signInOptions)
        } catch (ex: Exception) {
            return null
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // A cancelled sign-in or a missing Intent is ignored; the progress bar has not been
            // started yet, so nothing needs closing.
            REQUEST_CODE_SIGN_IN -> if (resultCode == Activity.RESULT_OK && data != null) {
                handleSignInResult(data)
            }
        }
    }

    private fun handleSignInResult(result: Intent) {
        // Shown here and closed in each terminal callback below: upload success, upload failure,
        // export error and sign-in failure.
        AppProgressBar.getInstance().showProgress(this@SettingChatBackupActivity)
        GoogleSignIn.getSignedInAccountFromIntent(result)
            .addOnSuccessListener(object : OnSuccessListener<GoogleSignInAccount> {
                override fun onSuccess(googleSignInAccount: GoogleSignInAccount) {
                    //generate database export
                    val googleDriveService = DriveServiceHelper.getGoogleDriveService(
                        this@SettingChatBackupActivity.applicationContext,
                        googleSignInAccount,
                        "appName"
                    )
                    mDriveServiceHelper = DriveServiceHelper(googleDriveService);

                    //backup files
                    var userID = BaseActivityChat.userID
                    // Exports the current user's data; onCompleted receives the zip path to
                    // upload, and onError ends the flow with a toast.
                    var config  = UChatBackup(userID)
                    config.initExportDatabaseFilePath(object :UChatBackup.UChatBackupCallbackFile{
                        override fun onCompleted(zipFilePath: String) {
                            //start file upload
                            var uploadDocumentGDrive1 = UpLoadDocumentGDrive(mDriveServiceHelper)
                            var folder = Environment.getExternalStorageDirectory()
                            // Builds <external storage>/UChatBackup/Backups/<userID>.zip; this is
                            // the file measured and deleted after upload, while zipFilePath is the
                            // upload source.
                            var dirPath = folder.path+(File.separator)+"UChatBackup"+(File.separator)+"Backups"+(File.separator)+ BaseActivityChat.userID+".zip"

                            uploadDocumentGDrive1.createDriveUpload(zipFilePath,dirPath,BaseActivityChat.userID + ".zip","123456","123456",object :UploadSuccessFully{
                                override fun onFileSuccessfullyUploaded() {
                                    AppProgressBar.getInstance().cancelProgress();
                                    Toast.makeText(this@SettingChatBackupActivity, "File Successfully Uploaded", Toast.LENGTH_LONG).show()

                                    var file = File(dirPath)
                                    // If that path has no file, the UI and stored records are left
                                    // unchanged and the backup API is not called, though the
                                    // success toast has already been shown.
                                    if (file.exists()) {
                                        var lastModDate = Date(file.lastModified())
                                        var dateStringSize: Long = file.length()
                                        // Integer division on both steps: 3,500,000 bytes gives
                                        // 3417 KB, which is over 1024, so 3417 / 1024 = 3 and the
                                        // text reads "Total size : 3 Mb". 500,000 bytes gives 488
                                        // KB and "Total size : 488 Kb", and exactly 1024 KB stays
                                        // in Kb.
                                        val fileSizeInKB = dateStringSize / 1024
                                        if (fileSizeInKB > 1024) {
                                            // Convert the KB to MegaBytes (1 MB = 1024 KBytes)
                                            val fileSizeInMB = fileSizeInKB / 1024
                                            var tvTotalSize = findViewById<TextView>(com.pelneno.UChatPay.R.id.tvTotalSize)
                                            tvTotalSize.setText("Total size : "+fileSizeInMB+" Mb");
                                        } else {
                                            var tvTotalSize = findViewById<TextView>(com.pelneno.UChatPay.R.id.tvTotalSize)
                                            tvTotalSize.setText("Total size : "+fileSizeInKB+" Kb");
                                        }
                                        var tvLastBackup = findViewById<TextView>(com.pelneno.UChatPay.R.id.tvLastBackup)
                                        tvLastBackup.setText("Last backup :"+ timeUTC_store_considering_time_diff());


                                        // Old entries are deleted before the new ones are
                                        // inserted; the values stored are the label texts just set
                                        // above, which initData displays as is.
                                        dBOthers.deleteRecord(BaseActivityChat.backupFileDateTime)
                                        dBOthers.deleteRecord(BaseActivityChat.backupFileSize)

                                        dBOthers.insertRecord(BaseActivityChat.backupFileDateTime,findViewById<TextView>(com.pelneno.UChatPay.R.id.tvLastBackup).getText().toString())
                                        dBOthers.insertRecord(BaseActivityChat.backupFileSize,findViewById<TextView>(com.pelneno.UChatPay.R.id.tvTotalSize).getText().toString())

                                        //delete zip file
                                        file.delete()

                                        //call backup api
                                        callBackupNotify()
                                    }
                                }

                                // Upload failure shows the message from UpLoadDocumentGDrive and
                                // closes the progress bar; the zip at dirPath is not deleted on
                                // this path.
                                override fun onFailureListener(errorMsg: String) {
                                    Toast.makeText(this@SettingChatBackupActivity, errorMsg, Toast.LENGTH_LONG).show()
                                    AppProgressBar.getInstance().cancelProgress();
                                }
                            })
                        }

                        override fun onError() {
                            AppProgressBar.getInstance().cancelProgress();
                            Toast.makeText(this@SettingChatBackupActivity, "some error occured", Toast.LENGTH_SHORT).show()
                        }
                    });
                }
            })
            .addOnFailureListener(object : OnFailureListener {
                override fun onFailure(e: Exception) {
                    // sign-in failure closes the progress bar and is reported
                    AppProgressBar.getInstance().cancelProgress();
                    Toast.makeText(this@SettingChatBackupActivity, "Sign-in failed", Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * Notifies the server after a completed backup, sending PrefManager's access token as a Bearer
     * header. The request runs on the IO scheduler and its callbacks on the main thread, and every
     * outcome is only logged, so a failure here does not change the screen or the stored records.
     */
    fun callBackupNotify(){
        BaseActivity.showLOG("backup api :: start");
        val apiInterface = ApiClient.getApiClient().create(ApiInterface::class.java)
        val serverCall = apiInterface.callBackupAPI("Bearer "+ PrefManager.getPassaccessToken())
        serverCall.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                override fun onCompleted() {
                    BaseActivity.showLOG("backup api :: done");
                }

                override fun onError(e: Throwable) {
                    BaseActivity.showLOG("backup api :: error "+e.message);
                }

                override fun onNext(productCategoryResponseModel: ResponseBody) {
                    // string() reads the whole response body into memory so it can be logged.
                    BaseActivity.showLOG("backup api :: response "+productCategoryResponseModel.string());
                }
            })
    }
}
