/*
 * Merchant home screen that shows the stored merchant name and sends each button tap to
 * transaction history, QR scan-and-pay, back or logout. It requests user details through the view
 * model, passing itself as the callback. Logout asks for confirmation, then runs an AsyncTask that
 * calls the logout endpoint off the main thread and hands the raw response back through a shared
 * field. Each branch of the task's completion ends in clearDatabase, which wipes preferences and
 * chat tables and restarts at the login screen with the task stack cleared.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.activity.LoginActivityChatNew
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.PrefManager

import org.json.JSONObject

class MerchantDashboardActvityView : AppCompatActivity(), ServiceCallBack {

    private val MY_CAMERA_REQUEST_CODE = 100
    lateinit var transaction_history_btn: Button
    lateinit var scan_and_pay_btn: Button
    lateinit var prefManager: PrefManager
    lateinit var go_back_btn: Button
    lateinit var rl_logout: RelativeLayout
    lateinit var merchant_name: TextView
    internal var qrcode: Boolean = false
    lateinit var mHomeScreenActivityViewModel: HomeScreenActivityViewModel
    lateinit var pLogoutProgress: ProgressDialog
    lateinit var getUserResult: String
    var message = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merchant_dashboard_view)
        // Loaded once here and reused as the toast text on every logout failure path.
        message = resources.getString(R.string.connection_problem_try_again_later)
        prefManager = PrefManager(this)

        mHomeScreenActivityViewModel = HomeScreenActivityViewModel()

        initView()
    }

    private fun initView() {
        merchant_name = findViewById(R.id.merchant_name)
        transaction_history_btn = findViewById(R.id.transaction_history_btn)
        scan_and_pay_btn = findViewById(R.id.scan_and_pay_btn)
        go_back_btn = findViewById(R.id.go_back_btn)
        rl_logout= findViewById(R.id.rl_logout)

        // Read through the static PrefManager accessor, not the prefManager instance created in
        // onCreate.
        merchant_name.text = PrefManager.getMerchantName()
        transaction_history_btn.setOnClickListener(button_click_listener)
        scan_and_pay_btn.setOnClickListener(button_click_listener)
        go_back_btn.setOnClickListener(button_click_listener)
        rl_logout.setOnClickListener(button_click_listener)

        // The activity is both context and callback, so the outcome returns to onRequestComplete,
        // onRequestCancel or onError tagged with API_USER_DETAILS.
        mHomeScreenActivityViewModel.callUserAPIWebservice(
            this,
            this,
            ServiceCallBack.API_USER_DETAILS
        )
    }

    /**
     * The user-details branch has an empty try, so a successful response leaves the screen
     * unchanged.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {

        when (apiNumber) {

            ServiceCallBack.API_USER_DETAILS -> try {
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * A cancelled user-details request is ignored in the same way.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
        when (apiNumber) {

            ServiceCallBack.API_USER_DETAILS -> try {

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


    }

    /**
     * Only the error path for user details shows anything to the user.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {
        when (apiNumber) {

            ServiceCallBack.API_USER_DETAILS -> userfailed("Please try again")
        }
    }

    /**
     * The dialog is non-cancelable and its BACK listener is empty, so the button only dismisses
     * it.
     */
    protected fun userfailed(getString: String) {
        android.app.AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle("Zapp")
            .setMessage(getString)
            .setPositiveButton("BACK", DialogInterface.OnClickListener { dialog, which -> }).show()
    }

    /**
     * One listener is shared by four views and dispatches on view id. Any other id falls through
     * with no action.
     */
    internal var button_click_listener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val intent: Intent
            val builder: AlertDialog.Builder
            when (view.id) {
                R.id.go_back_btn -> finish()
                R.id.rl_logout -> {
                    builder = AlertDialog.Builder(this@MerchantDashboardActvityView)
                    builder.setMessage("Do you want to Logout?")
                    builder.setCancelable(true)
                    builder.setPositiveButton("Yes",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            // The confirmation is dismissed before the task starts, because the
                            // task's onPreExecute shows its own progress dialog.
                            LogoutAsyntask().execute()
                        })
                    builder.setNegativeButton(
                        "No"
                    ) { dialog, which -> dialog.dismiss() }
                    val alert = builder.create()
                    alert.show()
                }
                R.id.scan_and_pay_btn -> {
                    try {
                        // Exceptions thrown while starting the activity are logged rather than
                        // allowed to crash the screen.
                        startActivity(
                            Intent(
                                this@MerchantDashboardActvityView,
                                PostMainActivity::class.java
                            )
                                .putExtra(
                                    AppConstants.KEY_FRAGMENT,
                                    AppConstants.QR_CODE_FRAGMENT
                                )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                R.id.transaction_history_btn -> {
                    // The extra key and fragment name are string literals here, while the scan
                    // path uses AppConstants.
                    intent = Intent(this@MerchantDashboardActvityView, PostMainActivity::class.java)
                    startActivity(intent.putExtra("key_fragment", "transaction_history_fragment"))
                }
            }
        }
    }

    /*---------------------Clear SharedPrefManages and Local Database----------------------*/
    fun clearDatabase() {
        // The ReadReceiptStatus preferences are cleared separately from the data that
        // prefManager.clearData removes.
        applicationContext.getSharedPreferences(
            "ReadReceiptStatus",
            Context.MODE_PRIVATE
        )
            .edit().clear().apply()
        prefManager.clearData()
        // All four deletes share one try. If one throws, the later tables are skipped, but
        // navigation to login still happens.
        try {
            BaseActivityChat.dBContact.deleteAllRecord()
            BaseActivityChat.dBChat.deleteAllRecord()
            BaseActivityChat.dBChatroom.deleteAllRecord()
            BaseActivityChat.dBOthers.deleteAllRecord()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        val intent = Intent(this, LoginActivityChatNew::class.java)
        // These flags start login as a fresh task and drop the back stack, so Back cannot return
        // to the dashboard. finish also closes this activity.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        startActivity(intent)
        finish()
    }

    /*---------------------------LogoutAsynctask for Calling API------------------------*/
    inner class LogoutAsyntask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            // Assigned to the outer field because onPostExecute dismisses it from there.
            pLogoutProgress = ProgressDialog(this@MerchantDashboardActvityView)
            pLogoutProgress.setTitle("Logout")
            pLogoutProgress.setMessage("Please wait..")

            pLogoutProgress.show()
            // Made non-cancelable so the user cannot dismiss it while the logout request is
            // running.
            pLogoutProgress.setCancelable(false)
            pLogoutProgress.setCanceledOnTouchOutside(false)
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String): String {
            // The base URL is joined with "/api/logout" and sent as a GET carrying the bearer
            // access token.
            val client = RestClient(BaseActivity.getMainURL() + "/api/logout")

            client.AddHeader("Authorization", "Bearer" + " " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")


            // A network failure is only logged, and the response is read afterwards either way.
            try {
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The result reaches onPostExecute through this outer field. The returned empty string
            // is not used for it.
            getUserResult = client.response

            return ""
        }

        override fun onPostExecute(result: String) {
            pLogoutProgress.dismiss()
            // An empty response counts as failure. The toast is shown, but local data is still
            // cleared, so the user is logged out on the device regardless.
            if (getUserResult == null || getUserResult.length == 0) {

                Toast.makeText(this@MerchantDashboardActvityView, "" + message, Toast.LENGTH_SHORT)
                    .show()
                clearDatabase()
            } else {
                try {

                    // The trim removes spaces and control characters (anything at or below ' ')
                    // before parsing.
                    val getUserResult1 = getUserResult.trim { it <= ' ' }
                    val jsonObject = JSONObject(getUserResult1)

                    // A status of "1" counts as success and clears data silently. For example,
                    // {"status":"1"} clears with no toast, while {"status":"0"} shows the toast
                    // and then clears.
                    if (jsonObject.optString("status").equals("1", ignoreCase = true)) {

                        clearDatabase()

                    } else {

                        Toast.makeText(
                            this@MerchantDashboardActvityView,
                            "" + message,
                            Toast.LENGTH_SHORT
                        ).show()
                        clearDatabase()
                    }
                } catch (e: Exception) {
                    // Malformed JSON lands here and gets the same toast-then-clear handling.
                    Toast.makeText(this@MerchantDashboardActvityView, "" + message, Toast.LENGTH_SHORT)
                        .show()
                    clearDatabase()
                }

                // Reached only in the non-empty branch, so the empty-response path skips the super
                // call.
                super.onPostExecute(result)
            }

        }
    }

}
