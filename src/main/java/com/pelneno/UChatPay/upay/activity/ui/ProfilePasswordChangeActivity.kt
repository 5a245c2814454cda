/*
 * Lets a signed-in user change their password with three fields: current, new and retyped. Text
 * watchers grey or colour the confirm button, and focus listeners swap each field container's
 * border while keeping its padding. On confirm, isValidEntry must pass before
 * PostPasswordChangeAsyntask posts both passwords in the background. On a successful reply it
 * stores the new password in BaseActivityChat and its record store, then reports through a
 * SignUpHttpCallBack. The callback shows a full-screen success dialog that returns to the home
 * screen, or else an error.
 */
package com.pelneno.UChatPay.upay.activity.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.fragment.signup.callback.SignUpHttpCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import kotlinx.android.synthetic.main.activity_profile_password_change.*

import org.json.JSONObject

class ProfilePasswordChangeActivity : AppCompatActivity() {
    private var fullPhoneNumber = ""
    private var fullOldPhoneNumber = ""
    /**
     * Padding captured by savePadding and reapplied by setPadding; all three field containers
     * share these, so each savePadding must come just before its own setPadding.
     */
    var pL = 0
    var pT = 0
    var pR = 0
    var pB = 0
    private var isNextClickable = false
    /**
     * Assigned in initView to the new-password field, so reading it before onCreate has run
     * initView throws UninitializedPropertyAccessException.
     */
    lateinit var txtNewPassword: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_password_change)
        // Window.statusBarColor exists only from API 21 (Lollipop), so older devices keep the
        // theme's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.zap_red_color)
        }
        // initView must run after setContentView, since the synthetic view properties resolve
        // against the inflated layout.
        initView()
        addFoucus()
    }

    private fun initView() {
        imageView3.setOnClickListener { onBackPressed() }


        txtNewPassword = profile_new_password
        // Both passwords are read before validation, but the request starts only when isValidEntry
        // returns true; the progress bar it shows is cancelled in every callback branch.
        profile_password_confirm_button.setOnClickListener {
            val userOldPassword: String = profile_password_current_password.text.toString()
            val userNewPassword: String = profile_new_password.text.toString()
            if (isValidEntry()) {
                AppProgressBar.getInstance().showProgress(this)
                // Argument order matters: index 0 is the current password, index 1 the new one and
                // index 2 the callback, which is how doInBackground unpacks them.
                PostPasswordChangeAsyntask().execute(userOldPassword, userNewPassword, object :
                    SignUpHttpCallBack {
                    override fun onSuccess(getUserResult: String) {

                        // Callbacks fire from onPostExecute, so the success dialog opens on the UI
                        // thread.
                        runOnUiThread(Runnable { AppProgressBar.getInstance().cancelProgress() })
                        showSuccessDialog(getUserResult)
                    }

                    override fun onFailure(getZappCodeResult: String) {
                        AppProgressBar.getInstance().cancelProgress()
                        Utility.mUtility?.onErrorResponse(this@ProfilePasswordChangeActivity, getZappCodeResult)
                    }

                    override fun onNoConnection() {
                        AppProgressBar.getInstance().cancelProgress()
                        showDialog(resources.getString(R.string.something_wrong_try_again_later))
                    }
                })

            }
        }

        profile_password_current_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // The button turns active only when all three fields hold text; for example,
                // typing into this field while retype is empty keeps it grey. The text stays white
                // either way, and only the background changes.
                if (s.length > 0 && profile_new_password.text!!.length > 0 && profile_retype_password.text!!.length > 0) {
                    profile_password_confirm_button.setTextColor(ContextCompat.getColor(this@ProfilePasswordChangeActivity,R.color.white))
                    profile_password_confirm_button.setBackgroundResource(R.drawable.button_round)
                } else {
                    profile_password_confirm_button.setTextColor(ContextCompat.getColor(this@ProfilePasswordChangeActivity,R.color.white))
                    profile_password_confirm_button.setBackgroundResource(R.drawable.button_round_grey)
                }
            }

        })


        profile_new_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Same rule as the current-password watcher, with this field's new text standing
                // in for the new password.
                if (s.length > 0 && profile_password_current_password.text!!.length > 0 && profile_retype_password.text!!.length > 0) {
                    profile_password_confirm_button.setTextColor(ContextCompat.getColor(this@ProfilePasswordChangeActivity,R.color.white))
                    profile_password_confirm_button.setBackgroundResource(R.drawable.button_round)
                } else {
                    profile_password_confirm_button.setTextColor(ContextCompat.getColor(this@ProfilePasswordChangeActivity,R.color.white))
                    profile_password_confirm_button.setBackgroundResource(R.drawable.button_round_grey)
                }
            }

        })

        profile_retype_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Same rule again; each watcher checks its own CharSequence because the other
                // fields' text is read directly.
                if (s.length > 0 && profile_new_password.text!!.length > 0 && profile_password_current_password.text!!.length > 0) {
                    profile_password_confirm_button.setTextColor(ContextCompat.getColor(this@ProfilePasswordChangeActivity,R.color.white))
                    profile_password_confirm_button.setBackgroundResource(R.drawable.button_round)
                } else {
                    profile_password_confirm_button.setTextColor(ContextCompat.getColor(this@ProfilePasswordChangeActivity,R.color.white))
                    profile_password_confirm_button.setBackgroundResource(R.drawable.button_round_grey)
                }
            }

        })

    }

    /**
     * On focus gain a field's container gets the dark border; on focus loss it reverts only if the
     * field is empty, so filled fields keep the dark look.
     */
    fun addFoucus() {
        profile_password_current_password.setOnFocusChangeListener { _, b ->

            if (b) {
                // setBackground can replace a view's padding with the drawable's own, so padding
                // is saved first and restored after the swap.
                savePadding(txt_zapp_fullname)
                txt_zapp_fullname.setBackground(ContextCompat.getDrawable(this, R.drawable.button_round_with_border_dark_black))
                setPadding(txt_zapp_fullname)
            } else {
                if (profile_password_current_password.text.toString() == "") {
                    savePadding(txt_zapp_fullname)
                    txt_zapp_fullname.setBackground(ContextCompat.getDrawable(this, R.drawable.button_round_with_border_black))
                    setPadding(txt_zapp_fullname)
                }
            }
        }
        profile_new_password.setOnFocusChangeListener { _, b ->

            if (b) {
                savePadding(txt_profile_new_password)
                txt_profile_new_password.setBackground(ContextCompat.getDrawable(this, R.drawable.button_round_with_border_dark_black))
                setPadding(txt_profile_new_password)
            } else {
                if (profile_new_password.text.toString() == "") {
                    savePadding(txt_profile_new_password)
                    txt_profile_new_password.setBackground(ContextCompat.getDrawable(this, R.drawable.button_round_with_border_black))
                    setPadding(txt_profile_new_password)
                }
            }
        }
        profile_retype_password.setOnFocusChangeListener { _, b ->

            if (b) {
                savePadding(txt_profile_retype_password)
                txt_profile_retype_password.setBackground(ContextCompat.getDrawable(this, R.drawable.button_round_with_border_dark_black))
                setPadding(txt_profile_retype_password)
            } else {
                if (profile_retype_password.text.toString() == "") {
                    savePadding(txt_profile_retype_password)
                    txt_profile_retype_password.setBackground(ContextCompat.getDrawable(this, R.drawable.button_round_with_border_black))
                    setPadding(txt_profile_retype_password)
                }
            }
        }
    }

    /**
     * Empty fields each raise their own toast, and then the nested checks raise only the first
     * length or match failure. For example, an empty current password shows "Current password is
     * empty" and also "Current password must be 8 - 12 characters long". An 8-character current
     * password with a 13-character new one shows only the new-password length toast.
     */
    fun isValidEntry(): Boolean {

        val currentUserPassword: String = profile_password_current_password.text.toString()
        val userNewPassword: String = profile_new_password.text.toString()
        val userReEntperPassword: String = profile_retype_password.text.toString()

        if (currentUserPassword.length == 0){ Toast.makeText(this, "Current password is empty", Toast.LENGTH_SHORT).show() }
        if (userNewPassword.length == 0){ Toast.makeText(this, "New password cannot be empty", Toast.LENGTH_SHORT).show() }
        if (userReEntperPassword.length == 0){ Toast.makeText(this, "Reenter password cannot be empty", Toast.LENGTH_SHORT).show() }

        // Lengths 8 through 12 inclusive pass; the retyped password must also equal the new one
        // exactly, case included.
        if (currentUserPassword.length >= 8 && currentUserPassword.length<= 12) {
            if (userNewPassword.length >= 8 && userNewPassword.length <= 12) {
                if (userReEntperPassword.length >= 8 && userReEntperPassword.length <= 12) {

                    if (userReEntperPassword == userNewPassword) {
                        return (true)
                    } else {
                        Toast.makeText(this, "Re-Enter password and New password must be same", Toast.LENGTH_SHORT).show()
                    }

                } else {
                    Toast.makeText(this, "Reenter password must be 8 - 12 characters long", Toast.LENGTH_SHORT).show()
                }

            } else {
                Toast.makeText(this, "New password must be 8 - 12 characters long", Toast.LENGTH_SHORT).show()
            }

        } else {
            Toast.makeText(this, "Current password must be 8 - 12 characters long", Toast.LENGTH_SHORT).show()
        }
        return (false)
    }


    /**
     * The texts shown are fixed here; the dialog uses a full-screen light theme, and only the
     * tick-free logo image is made visible.
     */
    fun showSuccessDialog(message: String) {
        val dialogPin = Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
        dialogPin.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPin.setContentView(R.layout.success_dialog)
        val btnConfirm = dialogPin.findViewById<Button>(R.id.succesDoneBtn)
        val tvMessage = dialogPin.findViewById<TextView>(R.id.successMessage)
        val tvStatus = dialogPin.findViewById<TextView>(R.id.successTvStatus)
        val ivZappLogo = dialogPin.findViewById<ImageView>(R.id.ivZappLogo)
        val ivFailed = dialogPin.findViewById<ImageView>(R.id.ivCircleBackground)
        val ivSuccess = dialogPin.findViewById<ImageView>(R.id.ivWhiteTick)
        ivFailed.visibility = View.GONE
        ivSuccess.visibility = View.GONE
        ivZappLogo.visibility = View.VISIBLE
        ivZappLogo.setImageResource( R.drawable.zapp_eva_dancing )
        tvStatus.text = "Change Successful"
        tvMessage.text = "Great! Your account details have been updated."
        val btnDone = dialogPin.findViewById<Button>(R.id.succesDoneBtn)
        // Done closes the dialog, then opens the home screen with FLAG_ACTIVITY_CLEAR_TOP so any
        // instance already in the stack is reused and the activities above it are cleared, and
        // finishes this screen.
        btnDone.setOnClickListener {
            dialogPin.dismiss()

            val intent = Intent(this@ProfilePasswordChangeActivity, HomeScreenActivityViewNew::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()

        }

        dialogPin.show()
    }


    /**
     * The dialog cannot be dismissed by back or an outside tap; the empty Okay handler still
     * closes it, because a positive button dismisses its dialog by default.
     */
    fun showDialog(message: String) {
        val alertDialog = AlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.app_name)).setMessage(message)
                .setPositiveButton("Okay") { dialog, which -> }
        alertDialog.show()
    }

    /**
     * Copies the four padding values into the shared fields for a later setPadding call on the
     * same view.
     */
    fun savePadding(mViewTransfer: View) {
        pL = mViewTransfer.paddingLeft
        pT = mViewTransfer.paddingTop
        pR = mViewTransfer.paddingRight
        pB = mViewTransfer.paddingBottom
    }

    fun setPadding(mViewTransfer: View) {
        mViewTransfer.setPadding(pL, pT, pR, pB)
    }

    /**
     * Takes its inputs as untyped varargs and reports through the listener captured in
     * doInBackground; onPostExecute relies on that capture, since httpListener is lateinit.
     */
    private class PostPasswordChangeAsyntask : AsyncTask<Any, String, String>() {
        private lateinit var httpListener: SignUpHttpCallBack
        /**
         * Holds the new password so onPostExecute, which runs later on the UI thread, can store it
         * after the server accepts the change.
         */
        var password: String = ""
        override fun doInBackground(vararg params: Any?): String {
            val newPassword: String = params[1] as String
            val confimPassword: String = params[0] as String
            httpListener = params[2] as SignUpHttpCallBack
            // POSTs to the users "cp" endpoint under the main URL, using the stored access token
            // as a bearer token; "up" carries params[1] (new password) and "uop" carries params[0]
            // (current password).
            val client = RestClient(BaseActivity.getMainURL() + "/api/users/cp")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("editSecureImage"))
            client.AddParam("up", newPassword)
            client.AddParam("uop", confimPassword)
            password = newPassword
            // A request exception is only logged, and whatever client.getResponse() holds is still
            // returned; onPostExecute treats an empty string as no connection.
            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return client.getResponse()
        }

        override fun onPostExecute(getPasswordResult: String) {
            // An empty response maps to onNoConnection. Otherwise it must parse as JSON, or the
            // catch reports onFailure with an empty string.
            if (getPasswordResult.length == 0) httpListener.onNoConnection() else {
                try {
                    val jsonObj = JSONObject(getPasswordResult)
                    // isNull is true both when "error" is absent and when it is JSON null, so only
                    // a real error value takes this branch, and the whole response is passed to
                    // onFailure.
                    if (!jsonObj.isNull("error")) {
                        jsonObj.getString("error")
                        httpListener.onFailure(jsonObj.toString())
                    } else {
                        // A reply without a "data" key, or with "data" that isn't a JSON object,
                        // throws here and ends in onFailure("").
                        val data = jsonObj.getString("data")
                        val jsonData = JSONObject(data)
                        if (jsonData.toString().length != 0) {
                            BaseActivityChat.userPassword = password
                            // Deleting before inserting leaves one "Password" record holding the
                            // new value rather than adding a second one.
                            BaseActivityChat.dBOthers.deleteRecord("Password")
                            BaseActivityChat.dBOthers.insertRecord("Password", BaseActivityChat.userPassword)
                            httpListener.onSuccess("Password has been successfully changed")
                        } else {
                            httpListener.onFailure(jsonData.toString())
                        }
                    }
                } catch (e: Exception) {
                    httpListener.onFailure("")
                }
            }
        }
    }
}
