/*
 * Lets a user send a register-as-merchant request and reports how it went. The register button
 * checks connectivity and then asks HomeScreenActivityViewModel to make the call, passing this
 * activity as the ServiceCallBack. The answer comes back through onRequestComplete, which parses
 * the JSON and shows either a custom success dialog or a retry-later alert. The view model is
 * created in initView, which onCreate runs, so it exists before any click can use it.
 */
package com.pelneno.UChatPay.upay.activity.ui.signup

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.ConnectionChecker
import org.json.JSONObject

class RegisterAsMerchantActivity : AppCompatActivity(), View.OnClickListener, ServiceCallBack {
    /**
     * Assigned in initView and read only in onClick.
     */
    lateinit var mHomeScreenActivityViewModel: HomeScreenActivityViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_merchant)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#f23836")
        }
        // Runs before initView, so it is already set when any request can start.
        BaseActivityChat.setActiveContext(this)
        initView()
    }

    fun initView() {
        val mToolBackBtn = findViewById<ImageView>(R.id.toolbarBackBtn)
        mToolBackBtn.setOnClickListener(this)
        val mToolbarTvTitle = findViewById<TextView>(R.id.toolbarTvTitle)
        mToolbarTvTitle.text = " Register As Merchant"
        val mManageBillRegister = findViewById<Button>(R.id.ramBtnRegister)
        mManageBillRegister.setOnClickListener(this)
        mHomeScreenActivityViewModel = HomeScreenActivityViewModel()
    }

    override fun onClick(v: View?) {
        // Only views that got this listener in initView reach here, so v is not null.
        when (v!!.id) {
            R.id.toolbarBackBtn -> finish()
            R.id.ramBtnRegister -> {
                // When offline, a toast is shown and no request is sent.
                if (ConnectionChecker.getInstance().isConnected(this)) {
                    // The activity is passed both as the context and as the callback, and the API
                    // constant comes back as apiNumber in onRequestComplete.
                    mHomeScreenActivityViewModel.callRegisterAsMerchantWebservice(this,
                            this@RegisterAsMerchantActivity,
                            ServiceCallBack.API_REGISTER_NEW_MERCHANT)
                } else {
                    Toast.makeText(this, resources.getString(R.string.plz_check_internet_connection), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onRequestComplete(result: Any, apiNumber: Int) {
        // Results for any other apiNumber are ignored.
        if (apiNumber == ServiceCallBack.API_REGISTER_NEW_MERCHANT) {
            try {
                var message: String?
                val jResponse = JSONObject(result.toString())
                // getJSONObject throws if "data" is missing or is not an object, which lands in
                // the catch block. For example, {"status":"success"} with no "data" gives the same
                // alert as a failed status.
                val jData = jResponse.getJSONObject("data")
                // The comparison is exact and case-sensitive: {"data":{"status":"Success"}} takes
                // the else branch and shows the retry-later alert.
                if (jData.getString("status") == "success") {
                    message = jData.getString("message")
                    showSuccessDialog(this, message!!)
                } else {
                    val builder = AlertDialog.Builder(this)
                    builder.setCancelable(false)
                            .setTitle("Zapp")
                            .setMessage(resources.getString(R.string.connection_problem_try_again_later))
                            .setPositiveButton("Okay") { dialog, which -> dialog.dismiss() }
                            .show()
                }
            } catch (e: Exception) {
                // Bad JSON or a missing "status" or "message" key shows the same non-cancelable
                // alert as a failed status, then prints the stack trace.
                val builder = AlertDialog.Builder(this)
                builder.setCancelable(false)
                        .setTitle("Zapp")
                        .setMessage(resources.getString(R.string.connection_problem_try_again_later))
                        .setPositiveButton("Okay") { dialog, which -> dialog.dismiss() }
                        .show()
                e.printStackTrace()
            }
        }
    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {}
    override fun onError(errorMessage: String, apiNumber: Int) {}
    fun showSuccessDialog(activity: Activity, msg: String) {
        // Builds a non-cancelable, untitled dialog from a shared layout and fills in its title,
        // body text and button label here.
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_upgrade_account_transfer_error)
        val back = dialog.window
        // The transparent window background lets the layout's own drawn shape show instead of the
        // default dialog frame.
        back!!.setBackgroundDrawableResource(android.R.color.transparent)
        val tvName = dialog.findViewById<TextView>(R.id.titleName)
        val tvMsg = dialog.findViewById<TextView>(R.id.txt_dia)
        val cancelBtn = dialog.findViewById<Button>(R.id.btn_cancel)
        val btnContinue = dialog.findViewById<TextView>(R.id.btn_continue)
        tvName.text = "Registration Sent"
        tvName.setTextColor(ContextCompat.getColor(activity, R.color.merchantRegisterDefaultTxtColor))
        btnContinue.text = "Okay"
        tvMsg.text = "We have already received your registration. Please wait for our sales representative to contact you."
        // Continue closes the dialog and then the activity, returning to the previous screen.
        btnContinue.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        // Cancel only closes the dialog and leaves the user on this screen, where they can press
        // register again.
        cancelBtn.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
