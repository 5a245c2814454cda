/*
 * Lets the user change the account email after confirming the current password. The three text
 * fields go through the local checks in isValidEntry, and only when those pass does the confirm
 * button start PostEmailChangeAsyntask, which posts the email and password and reports back
 * through a SignUpHttpCallBack. The progress bar must be shown before execute, and whichever
 * callback fires cancels it. On success the new address is written to BaseActivity.accountEmail
 * and a full-screen dialog sends the user back to HomeScreenActivityViewNew. The text and focus
 * listeners only restyle the button and the field borders.
 */
package com.pelneno.UChatPay.upay.activity.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.fragment.signup.callback.SignUpHttpCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import kotlinx.android.synthetic.main.activity_profile_email_address_change.*

import org.json.JSONObject

class ProfileEmailAddressChangeActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_email_address_change)
        // Window.statusBarColor only exists from API 21 (Lollipop), so older devices keep the
        // theme's status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window: Window = window
            window.statusBarColor = ContextCompat.getColor(this, R.color.zap_red_color)
        }
        initView()
        addFocusChange()
    }

    private fun initView(){
        imageView3.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
        profile_email_confirm_button.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Both values are read before validation and captured by the callback below, so
                // onSuccess stores the address that was actually sent, even if the field is edited
                // while the request runs.
                val profileAddress = profile_new_email.text.toString()
                val profileAddressCurrentPass = profile_email_current_password.text.toString()
                if (isValidEntry()){
                    // The progress bar is shown before the task starts. onSuccess, onFailure and
                    // onNoConnection cancel it.
                    AppProgressBar.getInstance().showProgress(this@ProfileEmailAddressChangeActivity)
                    // The arguments are positional: email, password, then the callback. This
                    // matches the casts at the top of doInBackground, and changing the order makes
                    // those casts fail at run time with a ClassCastException.
                    PostEmailChangeAsyntask().execute(profileAddress, profileAddressCurrentPass, object : SignUpHttpCallBack{
                        override fun onSuccess(data: String) {
                            runOnUiThread{
                                AppProgressBar.getInstance().cancelProgress()
                            }
                            // This is written only after the success path, so a failed or
                            // unreachable request leaves BaseActivity.accountEmail as it was.
                            BaseActivity.accountEmail = profileAddress
                            showSuccessDialog(data)
                        }

                        override fun onFailure(data: String) {
                            AppProgressBar.getInstance().cancelProgress()
                            // The handler receives either the whole JSON text of an error response
                            // or an empty string when parsing failed. If mUtility is null, the ?.
                            // call skips it and no message appears.
                            Utility.mUtility?.onErrorResponse(this@ProfileEmailAddressChangeActivity, data)

                        }

                        override fun onNoConnection() {
                            AppProgressBar.getInstance().cancelProgress()
                            showDialog(this@ProfileEmailAddressChangeActivity.getResources().getString(R.string.something_wrong_try_again_later))

                        }

                    })
                }
            }

        })

        profile_email_current_password.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // This runs on every edit of any of the three fields. The button gets the round
            // background only when all three are non-empty, and the grey one otherwise. The text
            // stays white in both branches, and the button remains clickable either way, so
            // isValidEntry is what actually decides whether a request is sent.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if((s.length > 0) && (profile_new_email.text!!.length > 0) && (profile_retype_email.text!!.length > 0)){
                    profile_email_confirm_button.setTextColor(ContextCompat.getColor(this@ProfileEmailAddressChangeActivity, R.color.white))
                    profile_email_confirm_button.setBackgroundResource(R.drawable.button_round)
                }else{
                    profile_email_confirm_button.setTextColor(ContextCompat.getColor(this@ProfileEmailAddressChangeActivity, R.color.white))
                    profile_email_confirm_button.setBackgroundResource(R.drawable.button_round_grey)
                }
            }
        })
        profile_new_email.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // This applies the same rule as the password watcher, with s holding this field's new
            // text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if((s.length > 0) && (profile_email_current_password.text!!.length > 0) && (profile_retype_email.text!!.length > 0)){
                    profile_email_confirm_button.setTextColor(ContextCompat.getColor(this@ProfileEmailAddressChangeActivity, R.color.white))
                    profile_email_confirm_button.setBackgroundResource(R.drawable.button_round)
                }else{
                    profile_email_confirm_button.setTextColor(ContextCompat.getColor(this@ProfileEmailAddressChangeActivity, R.color.white))
                    profile_email_confirm_button.setBackgroundResource(R.drawable.button_round_grey)
                }
            }
        })
        profile_retype_email.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // This applies the same rule again, with s holding the retyped email.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if((s.length > 0) && (profile_new_email.text!!.length > 0) && (profile_email_current_password.text!!.length > 0)){
                    profile_email_confirm_button.setTextColor(ContextCompat.getColor(this@ProfileEmailAddressChangeActivity, R.color.white))
                    profile_email_confirm_button.setBackgroundResource(R.drawable.button_round)
                }else{
                    profile_email_confirm_button.setTextColor(ContextCompat.getColor(this@ProfileEmailAddressChangeActivity, R.color.white))
                    profile_email_confirm_button.setBackgroundResource(R.drawable.button_round_grey)
                }
            }
        })
    }

    /**
     * When a field gains focus, its surrounding view gets the dark border and the focus padding.
     * On focus loss it reverts to the light border only if the field is empty, so a filled field
     * keeps its dark outline. The view styled for the password field is txt_zapp_fullname.
     */
    private fun addFocusChange(){
        profile_email_current_password.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if(hasFocus){
                    txt_zapp_fullname.background= ContextCompat.getDrawable(this@ProfileEmailAddressChangeActivity, R.drawable.button_round_with_border_dark_black)
                    Utility.getInstance().setPaddingWhenFoucs(this@ProfileEmailAddressChangeActivity, txt_zapp_fullname)
                }else{
                    if(profile_email_current_password.text.toString().equals("")){
                        txt_zapp_fullname.background= ContextCompat.getDrawable(this@ProfileEmailAddressChangeActivity, R.drawable.button_round_with_border_black)
                        Utility.getInstance().setPaddingWhenNotFoucs( this@ProfileEmailAddressChangeActivity, txt_zapp_fullname)
                    }
                }
            }
        }
        profile_new_email.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if(hasFocus){
                    txt_profile_new_email.background= ContextCompat.getDrawable(this@ProfileEmailAddressChangeActivity, R.drawable.button_round_with_border_dark_black)
                    Utility.getInstance().setPaddingWhenFoucs( this@ProfileEmailAddressChangeActivity, txt_profile_new_email)
                }else{
                    if(profile_new_email.text.toString().equals("")){
                        txt_profile_new_email.background= ContextCompat.getDrawable(this@ProfileEmailAddressChangeActivity, R.drawable.button_round_with_border_black)
                        Utility.getInstance().setPaddingWhenNotFoucs( this@ProfileEmailAddressChangeActivity, txt_profile_new_email)
                    }
                }
            }
        }
        profile_retype_email.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if(hasFocus){
                    txt_profile_retype_email.background= ContextCompat.getDrawable(this@ProfileEmailAddressChangeActivity, R.drawable.button_round_with_border_dark_black)
                    Utility.getInstance().setPaddingWhenFoucs( this@ProfileEmailAddressChangeActivity, txt_profile_retype_email)
                }else{
                    if(profile_retype_email.text.toString().equals("")){
                        txt_profile_retype_email.background= ContextCompat.getDrawable(this@ProfileEmailAddressChangeActivity, R.drawable.button_round_with_border_black)
                        Utility.getInstance().setPaddingWhenNotFoucs( this@ProfileEmailAddressChangeActivity, txt_profile_retype_email)
                    }
                }
            }
        }
    }

    fun isValidEntry(): Boolean {

        val profileCurrentPasswordEntry = profile_email_current_password.text.toString()
        val profileAddressEntry = profile_new_email.text.toString()
        val profileRetypeAddressEntry = profile_retype_email.text.toString()
        // These three emptiness checks only show toasts and do not return. The result comes solely
        // from the else-if chain below, so an empty field can produce two toasts.
        if(profileCurrentPasswordEntry.length == 0) {
            Toast.makeText(this, "Current password is empty", Toast.LENGTH_SHORT).show()
        }
        if(profileAddressEntry.length == 0) {
            Toast.makeText(this, "Email cannot be empty", Toast.LENGTH_SHORT).show()
        }
        if(profileRetypeAddressEntry.length == 0) {
            Toast.makeText(this, "Reenter email cannot be empty", Toast.LENGTH_SHORT).show()
        }
        // The chain checks, in order: the new email's format, the retyped email's format, a
        // password length of 8 to 12 inclusive, and then whether the two emails are equal.
        // Example: an empty new email toasts "Email cannot be empty" and then "Email is not
        // valid", and returns false. Example: two matching valid emails with the 7-character
        // password "secret1" stop at the length check.
        if(!isValidEmailFormat(profileAddressEntry)){
            Toast.makeText(this, "Email is not valid", Toast.LENGTH_LONG).show()
        }
        else if(!isValidEmailFormat(profileRetypeAddressEntry)){
            Toast.makeText(this, "Email is not valid", Toast.LENGTH_LONG).show()
        }
        else if((profileCurrentPasswordEntry.length < 8) || (profileCurrentPasswordEntry.length > 12) ) {
            Toast.makeText(this, "Current password must be 8 - 12 characters long", Toast.LENGTH_SHORT).show()
        }
        else if(profileAddressEntry == profileRetypeAddressEntry){
            return true
        }else {
            Toast.makeText(this, "Email not match", Toast.LENGTH_SHORT).show()
        }
        return false
    }

    private fun isValidEmailFormat(email: String): Boolean {
        return Regex("^[\\w-\\+]+(\\.[\\w]+)*@[\\w-]+(\\.[\\w]+)*(\\.[a-z]{2,})$").matches(email)
    }

    /**
     * Builds a full-screen dialog from success_dialog. It hides both tick images, shows the logo
     * image and sets fixed status and message texts.
     */
    fun showSuccessDialog(message: String) {
        var dialogPin:Dialog = Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialogPin.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPin.setContentView(R.layout.success_dialog);

        var okBtn = dialogPin.findViewById(R.id.okBtn) as Button
        var successMessage = dialogPin.findViewById(R.id.successMessage) as TextView
        var successTvStatus = dialogPin.findViewById(R.id.successTvStatus) as TextView
        var ivZappLogo = dialogPin.findViewById(R.id.ivZappLogo) as ImageView
        var ivSuccessTick = dialogPin.findViewById(R.id.ivSuccessTick) as ImageView
        var ivGreenTick = dialogPin.findViewById(R.id.ivGreenTick) as ImageView
        ivSuccessTick.visibility = View.GONE
        ivGreenTick.visibility = View.GONE
        ivZappLogo.visibility = View.VISIBLE
        ivZappLogo.setImageResource(R.drawable.zapp_eva_dancing)
        successTvStatus.setText("Change Successful")
        successMessage.setText("Great! Your account details have been updated.")

        // The dialog is dismissed before leaving. FLAG_ACTIVITY_CLEAR_TOP brings an existing
        // HomeScreenActivityViewNew in the back stack to the front and clears the activities above
        // it, and finish() removes this screen.
        dialogPin.findViewById<Button>(R.id.succesDoneBtn).setOnClickListener {
            dialogPin.dismiss()
            val i = Intent(this, HomeScreenActivityViewNew::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(i)
            finish()
        }

        dialogPin.show()
    }

    fun showDialog(message: String) {
        // The dialog is non-cancellable, so the back button and outside taps do not dismiss it.
        // Only "Okay" closes it, and that button does nothing else.
        AlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.app_name)).setMessage(message).setPositiveButton("Okay", DialogInterface.OnClickListener { dialog, which -> }).show()

    }

    /**
     * These hold one view's padding between savePadding and setPadding. All four start at 0, so
     * calling setPadding before savePadding sets every side of the view's padding to zero.
     */
    var pL: Int = 0
    var pT: Int = 0
    var pR: Int = 0
    var pB: Int = 0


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
     * This is a nested class, not an inner one, so it keeps no reference to the activity. It
     * reaches the screen only through the callback passed as the third parameter.
     */
    class PostEmailChangeAsyntask : AsyncTask<Any, String, String>() {
        /**
         * This is assigned in doInBackground and read in onPostExecute, which AsyncTask runs
         * afterwards on the main thread, so it is always set by the time it is used.
         */
        private lateinit var httpListener: SignUpHttpCallBack


        override fun doInBackground(vararg params: Any?): String {
            val email = params[0]  as String
            val password = params[1]  as String
            httpListener = params[2] as SignUpHttpCallBack
            // Sends a POST to the main URL plus /api/users/edit-email, with a bearer token header,
            // a JSON Accept header and the form params sk, email and password.
            val client = RestClient(BaseActivity.getMainURL() + "/api/users/edit-email")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken());
            client.AddHeader("Accept", "application/json");
            client.AddParam("sk", BaseActivity.getSK("editSecureImage"))
            client.AddParam("email",email)
            client.AddParam("password",password)
            // Exceptions from Execute1 are printed and swallowed, so the task still returns
            // whatever client.response holds. onPostExecute treats an empty string as no
            // connection.
            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return client.response


        }

        override fun onPostExecute(getEmailResult: String) {
            val resplenth = getEmailResult
            if (resplenth.length == 0) {
                // An empty response means there was no connection
                httpListener.onNoConnection()
            } else {
                try {
                    val jsonObject = JSONObject(getEmailResult)
                    // isNull is true both when "error" is absent and when it is JSON null. Only a
                    // non-null error value routes to onFailure, which receives the whole response
                    // text rather than just the error field.
                    if(!jsonObject.isNull("error")){//response contain error
                        jsonObject.getString("error")
                        val oj = jsonObject.toString()
                        httpListener.onFailure(oj)
                    } else {
                        // "data" must be present and must itself be JSON object text. Otherwise
                        // getString or the JSONObject constructor throws, and the catch calls
                        // onFailure(""). Example: {"data":{"id":1}} parses and succeeds, while
                        // {"data":"ok"} throws and fails.
                        val jsonSignUpResponse = jsonObject.getString("data")
                        val oj = JSONObject(jsonSignUpResponse)

                        val responseCheck = oj.toString()

                        if (responseCheck.length != 0) {

                            // Nothing from the server's data is passed on; callers always receive
                            // this fixed sentence.
                            httpListener.onSuccess("Email account has been successfully changed")
                        } else {
                            httpListener.onFailure(oj.toString())

                        }
                    }
                } catch (e: java.lang.Exception) {
                    httpListener.onFailure("")
                }
            }
        }


    }
}
