/*
 * Lets a signed-in user replace the account's phone number in four steps: validate the fields,
 * check that the new number is not already registered, request a TAC for it, and confirm the
 * six-digit TAC. Only after that does it post the old number, new number and password.
 * validatePhoneNumberInput writes fullOldPhoneNumber and fullPhoneNumber, and every request reads
 * those fields. isNextClickable gates the final post: TAC confirmation sets it, and an edit of the
 * new number clears it. Each private AsyncTask takes its arguments by position with the
 * SignUpHttpCallBack last. It runs a RestClient call off the main thread, then maps the JSON reply
 * onto the callback's success, failure and no-connection outcomes on the main thread. A successful
 * change updates BaseActivity.accountPhoneNumber and returns to the home screen.
 */
package com.pelneno.UChatPay.upay.activity.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.alimuzaffar.lib.pin.PinEntryEditText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.fragment.signup.callback.SignUpHttpCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import org.json.JSONObject

/**
 * Screen for changing the account phone number; all state lives in the fields below and is driven
 * by the click, text and PIN listeners set up in initView.
 */
class ProfilePhoneNumberChangeActivity : AppCompatActivity() {
    /**
     * Gate for the Next button. It is set only in the TAC-confirm success callback and cleared by
     * confirm failure, offline confirm, or any text change in the new-number field.
     */
    internal var isNextClickable = false
    /**
     * Padding captured by savePadding and reapplied by setPadding. The four values stay zero until
     * savePadding has run at least once.
     */
    var pL: Int = 0
    var pT: Int = 0
    var pR: Int = 0
    var pB: Int = 0
    /**
     * New number in full international form, rebuilt by validatePhoneNumberInput. The verify, TAC
     * request, TAC confirm and final post calls all read it.
     */
    internal var fullPhoneNumber = ""
    /**
     * Current number in full international form, written by validatePhoneNumberInput and sent only
     * by PostPhoneChangeAsyntask as old_mobile_number.
     */
    internal var fullOldPhoneNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_phone_number_change)
        // Window.statusBarColor exists only from API 21, so older devices keep the theme's status
        // bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.statusBarColor =
                ContextCompat.getColor(this, R.color.zap_red_color)
        }
        initView()
        addFocusChange()
    }


    /**
     * Wires every listener on the screen and sets the starting visibility. From here the flow runs
     * from the TAC button to verify, request and confirm, and then to Next.
     */
    private fun initView() {
        // The TAC button, loader and PIN layout all start hidden. The new-number watcher reveals
        // the button once three characters are typed.
        findViewById<Button>(R.id.btn_tac).visibility = View.GONE
        findViewById<ImageView>(R.id.img_loader_tac).visibility = View.GONE
        findViewById<LinearLayoutCompat>(R.id.layout_tac).visibility = View.GONE

        // Revalidation runs on each press, so fullPhoneNumber reflects the number as typed at that
        // moment before any request is sent.
        findViewById<Button>(R.id.btn_tac).setOnClickListener {
            if (validatePhoneNumberInput()) {
                // Clears any earlier PIN so the field is empty for the newly requested code.
                findViewById<PinEntryEditText>(R.id.txt_pin_entry).setText("")
                findViewById<ImageView>(R.id.img_loader_tac).visibility = View.VISIBLE
                val rotation = AnimationUtils.loadAnimation(
                    this@ProfilePhoneNumberChangeActivity,
                    R.anim.rotate
                )
                // fillAfter keeps the spinner at its last rotation frame until clearAnimation is
                // called in a callback or in callBackFail's OK handler.
                rotation.fillAfter = true
                findViewById<ImageView>(R.id.img_loader_tac).startAnimation(rotation)
                // Hiding the button while the request is in flight stops a second press from
                // starting a parallel verify and TAC pair.
                findViewById<Button>(R.id.btn_tac).visibility = View.GONE

                Log.i("profilePhoneNumber", "check full phone::$fullPhoneNumber")
                // The number is checked for an existing registration first, and a TAC is requested
                // only if it is free. A failure leaves the loader spinning until the OK button in
                // callBackFail hides it; no connection hides it at once and shows the TAC button.
                VerifyPhoneNumberAsyntask().execute(fullPhoneNumber, object : SignUpHttpCallBack {
                    override fun onSuccess(data: String) {
                        Log.i("profilePhoneNumber", "check phone verify status::$data")
                        // The TAC request is nested inside the verify success callback, so it is
                        // sent only when the number is reported as not yet registered.
                        GetTACAsyntask().execute(
                            fullPhoneNumber,
                            object : SignUpHttpCallBack {
                                override fun onSuccess(data: String) {
                                    Toast.makeText(
                                        this@ProfilePhoneNumberChangeActivity,
                                        "TAC Success",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    // On success the spinner stops and the PIN layout appears,
                                    // ready for setOnPinEnteredListener.
                                    findViewById<ImageView>(R.id.img_loader_tac).visibility =
                                        View.GONE
                                    findViewById<ImageView>(R.id.img_loader_tac).clearAnimation()
                                    findViewById<LinearLayoutCompat>(R.id.layout_tac).visibility =
                                        View.VISIBLE

                                }

                                // Even after a failed TAC request the PIN layout is shown, so the
                                // user can still type a code, and the error dialog follows.
                                override fun onFailure(data: String) {
                                    findViewById<ImageView>(R.id.img_loader_tac).visibility =
                                        View.GONE
                                    findViewById<ImageView>(R.id.img_loader_tac).clearAnimation()
                                    findViewById<LinearLayoutCompat>(R.id.layout_tac).visibility =
                                        View.VISIBLE
                                    Log.i("tag", "check data::$data")
                                    callBackFail("TAC Fail")
                                }

                                override fun onNoConnection() {
                                    findViewById<ImageView>(R.id.img_loader_tac).visibility =
                                        View.GONE
                                    findViewById<ImageView>(R.id.img_loader_tac).clearAnimation()
                                    findViewById<LinearLayoutCompat>(R.id.layout_tac).visibility =
                                        View.VISIBLE
                                    nointernetConnection()

                                }

                            })
                    }

                    override fun onFailure(data: String) {
                        callBackFail(data)
                    }

                    override fun onNoConnection() {
                        // Unlike the TAC-level offline path, this one puts the TAC button back
                        // instead of opening the PIN layout, so the user can retry the check.
                        Toast.makeText(
                            this@ProfilePhoneNumberChangeActivity,
                            "onNoConnection",
                            Toast.LENGTH_LONG
                        ).show()
                        findViewById<ImageView>(R.id.img_loader_tac).visibility = View.GONE
                        findViewById<ImageView>(R.id.img_loader_tac).clearAnimation()
                        findViewById<Button>(R.id.btn_tac).visibility = View.VISIBLE
                    }
                })


            }
        }

        findViewById<ImageView>(R.id.imageView3).setOnClickListener { onBackPressed() }

        // Final step of the flow; it runs only after a TAC was confirmed for the current new
        // number.
        findViewById<Button>(R.id.profile_phone_next_button).setOnClickListener {

            // Only a successful TAC confirmation sets this flag, and a failed or offline
            // confirmation or an edit of the new number clears it. Until then, pressing Next just
            // moves focus back to the new number field.
            if (isNextClickable) {

                // The password is sent as typed; validatePhoneNumberInput does not check it.
                var currentPassword =
                    findViewById<TextInputEditText>(R.id.profile_phone_current_password)
                var str_currentPassword = "";
                str_currentPassword = currentPassword.text.toString()

                // Both full numbers are rebuilt from the fields again right before posting, and
                // the progress overlay stays up until one of the three callbacks cancels it.
                if (validatePhoneNumberInput()) {
                    AppProgressBar.getInstance().showProgress(this@ProfilePhoneNumberChangeActivity)
                    PostPhoneChangeAsyntask().execute(
                        fullOldPhoneNumber,
                        fullPhoneNumber,
                        str_currentPassword,
                        object : SignUpHttpCallBack {
                            override fun onSuccess(data: String) {
                                AppProgressBar.getInstance().cancelProgress()
                                // The shared account number is updated only on success, before the
                                // dialog that leads back to the home screen.
                                BaseActivity.accountPhoneNumber = fullPhoneNumber
                                showSuccessDialog(data)
                            }

                            override fun onFailure(data: String) {
                                // The error payload here is the whole JSON reply, which is handed
                                // to Utility's shared error handler.
                                BaseActivity.showLOG("alex $data")
                                AppProgressBar.getInstance().cancelProgress()
                                Utility.getInstance().onErrorResponse(
                                    this@ProfilePhoneNumberChangeActivity,
                                    data
                                )
                            }

                            override fun onNoConnection() {
                                AppProgressBar.getInstance().cancelProgress()
                                nointernetConnection()
                            }
                        })
                }
            } else {
                findViewById<TextInputEditText>(R.id.profile_new_phone).requestFocus();

            }
        }

        // Any edit to the new number invalidates an earlier TAC confirmation.
        findViewById<TextInputEditText>(R.id.profile_new_phone).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                isNextClickable = false
                // For example, typing "012" shows the TAC button and deleting back to "01" hides
                // it again. The button never appears for fewer than three characters.
                if (s.length >= 3) {
                    findViewById<Button>(R.id.btn_tac).visibility = View.VISIBLE
                } else {
                    findViewById<Button>(R.id.btn_tac).visibility = View.GONE
                }
            }
        })


        // Fires when the PIN view reports entry. Only a six-character PIN triggers confirmation;
        // any other length is ignored.
        findViewById<PinEntryEditText>(R.id.txt_pin_entry).setOnPinEnteredListener { str ->
            if (str.length == 6) {
                // The soft keyboard is dismissed through the focused view's window token before
                // the blocking progress overlay appears.
                val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    currentFocus?.windowToken, 0
                )
                AppProgressBar.getInstance()
                    .showProgress(this@ProfilePhoneNumberChangeActivity)

                Log.d(
                    "asdhahsdkhakshdkahsd",
                    "country code :: $fullPhoneNumber"
                )

                // Confirms the entered code against fullPhoneNumber, which is the value from the
                // most recent validatePhoneNumberInput call.
                ConfirmTacAsyntask().execute(fullPhoneNumber, str.toString(),
                    object : SignUpHttpCallBack {
                        override fun onSuccess(data: String) {
                            // Unlocking Next and restyling it with white text on button_round is
                            // the visible cue that the number is verified. The TAC views are then
                            // hidden.
                            isNextClickable = true
                            findViewById<Button>(R.id.profile_phone_next_button).requestFocus()
                            AppProgressBar.getInstance().cancelProgress()
                            findViewById<Button>(R.id.profile_phone_next_button).setTextColor(
                                ContextCompat.getColor(
                                    this@ProfilePhoneNumberChangeActivity,
                                    R.color.white
                                )
                            )
                            findViewById<Button>(R.id.profile_phone_next_button).setBackgroundResource(
                                R.drawable.button_round
                            )
                            findViewById<ImageView>(R.id.img_loader_tac).setImageResource(R.drawable.ic_green_single_check);
                            findViewById<ImageView>(R.id.img_loader_tac).visibility = View.GONE
                            findViewById<LinearLayoutCompat>(R.id.layout_tac).visibility = View.GONE
                            findViewById<Button>(R.id.btn_tac).visibility = View.GONE

                        }

                        // On failure or no connection the PIN layout stays visible and the TAC
                        // button stays hidden, so the user can re-enter the code; Next stays
                        // locked.
                        override fun onFailure(data: String) {
                            AppProgressBar.getInstance().cancelProgress()
                            isNextClickable = false
                            findViewById<ImageView>(R.id.img_loader_tac).visibility = View.GONE
                            findViewById<LinearLayoutCompat>(R.id.layout_tac).visibility =
                                View.VISIBLE
                            findViewById<Button>(R.id.btn_tac).visibility = View.GONE

                            callBackFail(data)
                        }

                        override fun onNoConnection() {
                            AppProgressBar.getInstance().cancelProgress()
                            isNextClickable = false
                            findViewById<ImageView>(R.id.img_loader_tac).visibility = View.GONE
                            findViewById<LinearLayoutCompat>(R.id.layout_tac).visibility =
                                View.VISIBLE
                            findViewById<Button>(R.id.btn_tac).visibility = View.GONE
                            nointernetConnection()
                        }
                    })
            }
        }

        // With three or more characters in the PIN field the TAC button is shown again, and with
        // fewer it is hidden.
        findViewById<PinEntryEditText>(R.id.txt_pin_entry).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

                if (s.length >= 3) {
                    findViewById<Button>(R.id.btn_tac).visibility = View.VISIBLE
                } else {
                    findViewById<Button>(R.id.btn_tac).visibility = View.GONE
                }
            }
        })

    }

    /**
     * Gives each input a dark border and focus padding while focused. The plain border and
     * unfocused padding come back only if the field is empty when focus leaves, so a filled field
     * keeps the dark border.
     */
    private fun addFocusChange() {

        val currentPassword = findViewById<TextInputEditText>(R.id.profile_phone_current_password)
        currentPassword.onFocusChangeListener = View.OnFocusChangeListener { view, focused ->
            if (focused) {
                // The current-password field styles its own TextInputLayout, tilCurrentPassword.
                findViewById<TextInputLayout>(R.id.tilCurrentPassword).background =
                    ContextCompat.getDrawable(
                        this@ProfilePhoneNumberChangeActivity,
                        R.drawable.button_round_with_border_dark_black
                    )
                Utility.getInstance().setPaddingWhenFoucs(
                    this@ProfilePhoneNumberChangeActivity,
                    findViewById(R.id.tilCurrentPassword)
                )
            } else {
                if (currentPassword.text.toString() == "") {

                    findViewById<TextInputLayout>(R.id.tilCurrentPassword).background =
                        ContextCompat.getDrawable(
                            this@ProfilePhoneNumberChangeActivity,
                            R.drawable.button_round_with_border_black
                        )
                    Utility.getInstance().setPaddingWhenNotFoucs(
                        this@ProfilePhoneNumberChangeActivity,
                        findViewById(R.id.tilCurrentPassword)
                    )
                }
            }
        }

        val edtOldPhone = findViewById<TextInputEditText>(R.id.profile_old_phone)
        // The old-number field restyles the views named clNewMobileNumber and tilNewMobileNumber,
        // not views named for the old number.
        edtOldPhone.onFocusChangeListener = View.OnFocusChangeListener { view, focused ->
            if (focused) {
                findViewById<ConstraintLayout>(R.id.clNewMobileNumber).background =
                    ContextCompat.getDrawable(
                        this@ProfilePhoneNumberChangeActivity,
                        R.drawable.button_round_with_border_dark_black
                    )
                Utility.getInstance().setPaddingWhenFoucs(
                    this@ProfilePhoneNumberChangeActivity,
                    findViewById(R.id.tilNewMobileNumber)
                )
            } else {
                if (edtOldPhone.text.toString() == "") {

                    findViewById<ConstraintLayout>(R.id.clNewMobileNumber).background =
                        ContextCompat.getDrawable(
                            this@ProfilePhoneNumberChangeActivity,
                            R.drawable.button_round_with_border_black
                        )
                    Utility.getInstance().setPaddingWhenNotFoucs(
                        this@ProfilePhoneNumberChangeActivity,
                        findViewById(R.id.tilNewMobileNumber)
                    )
                }
            }
        }

        val edtNewPhone = findViewById<TextInputEditText>(R.id.profile_new_phone)
        // The new-number field restyles clReenterNewMobileNumber and tilRetypeMobileNumber.
        edtNewPhone.onFocusChangeListener = View.OnFocusChangeListener { view, focused ->
            if (focused) {
                findViewById<ConstraintLayout>(R.id.clReenterNewMobileNumber).background =
                    ContextCompat.getDrawable(
                        this@ProfilePhoneNumberChangeActivity,
                        R.drawable.button_round_with_border_dark_black
                    )
                Utility.getInstance().setPaddingWhenFoucs(
                    this@ProfilePhoneNumberChangeActivity,
                    findViewById(R.id.tilRetypeMobileNumber)
                )
            } else {
                if (edtNewPhone.text.toString() == "") {

                    findViewById<ConstraintLayout>(R.id.clReenterNewMobileNumber).background =
                        ContextCompat.getDrawable(
                            this@ProfilePhoneNumberChangeActivity,
                            R.drawable.button_round_with_border_black
                        )
                    Utility.getInstance().setPaddingWhenNotFoucs(
                        this@ProfilePhoneNumberChangeActivity,
                        findViewById(R.id.tilRetypeMobileNumber)
                    )
                }
            }
        }

    }

    /**
     * Checks that both number fields are filled and converts them to full form with their own
     * country-code labels. It returns false at the first empty field after focusing it, and
     * fullOldPhoneNumber may already have been updated when the new-number check fails.
     */
    internal fun validatePhoneNumberInput(): Boolean {
        val str_phone = findViewById<TextInputEditText>(R.id.profile_old_phone).text.toString()
        val str_confphone = findViewById<TextInputEditText>(R.id.profile_new_phone).text.toString()
        val str_password =
            findViewById<TextInputEditText>(R.id.profile_phone_current_password).text.toString()

        val countryCode = findViewById<TextView>(R.id.txt_country_code).text.toString()
        val em_countryCode = findViewById<TextView>(R.id.txt_re_country_code).text.toString()

        // An empty old number is flagged by replacing the field's hint, while an empty new number
        // below gets an error marker.
        if (str_phone.isEmpty()) {
            findViewById<TextInputEditText>(R.id.profile_old_phone).hint =
                "Field cannot be empty".also { }
            findViewById<TextInputEditText>(R.id.profile_old_phone).requestFocus()
            return false
        } else {
            // The old number uses txt_country_code and the new number uses txt_re_country_code, so
            // the two can carry different codes.
            fullOldPhoneNumber = setPhoneNumberWithCode(str_phone, countryCode)

        }

        if (str_confphone.isEmpty()) {
            findViewById<TextInputEditText>(R.id.profile_new_phone).error =
                "Field cannot be empty".also { }
            findViewById<TextInputEditText>(R.id.profile_new_phone).requestFocus()
            return false
        } else {
            fullPhoneNumber = setPhoneNumberWithCode(str_confphone, em_countryCode)
        }

        return true
    }

    /**
     * Checks whether the new number is already registered. Arguments are the full number, then the
     * callback.
     */
    private class VerifyPhoneNumberAsyntask : AsyncTask<Any, String, String>() {
        /**
         * The listener is assigned on the background thread in doInBackground and read on the main
         * thread in onPostExecute, which AsyncTask runs after doInBackground returns.
         */
        private lateinit var httpListener: SignUpHttpCallBack
        override fun doInBackground(vararg params: Any?): String {
            val client =
                RestClient(BaseActivity.getMainURL() + "/api/verify/mobile-number")
            val mobile_number = params[0] as String
            httpListener = params[1] as SignUpHttpCallBack
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("reqtac"))
            client.AddParam("mobile_number", mobile_number)

            try {
                // A thrown exception is only printed, and whatever client.response then holds is
                // returned and classified in onPostExecute.
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return client.response
        }

        override fun onPostExecute(getPhoneNumberResult: String) {
            // An empty reply is treated as no connection, and nothing is parsed.
            if (getPhoneNumberResult.isEmpty()) {
                httpListener.onNoConnection()
                return
            } else {
                try {
                    val jsonObj = JSONObject(getPhoneNumberResult)
                    // A reply with no status or a null status counts as free. Only status "true"
                    // means the number is already taken, and any other status value also counts as
                    // success.
                    if (jsonObj.isNull("status")) {
                        val data = jsonObj.toString()
                        httpListener.onSuccess(data)
                    } else {

                        if (jsonObj.getString("status") == "true") {
                            httpListener.onFailure("Phone number already exist!")
                        } else {
                            val data = jsonObj.toString()
                            httpListener.onSuccess(data)
                        }
                    }

                } catch (e: Exception) {

                    // Unparseable JSON reports failure with an empty message, so callBackFail
                    // shows a dialog with no text.
                    httpListener.onFailure("")
                }

            }
        }
    }

    /**
     * Requests a TAC for the new number. Arguments are the full number, then the callback; the
     * number is sent as "pn".
     */
    private class GetTACAsyntask : AsyncTask<Any, String, String>() {
        private lateinit var httpListener: SignUpHttpCallBack
        override fun doInBackground(vararg params: Any?): String {
            val client =
                RestClient(BaseActivity.getMainURL() + "/api/reqtac/tacr")
            val phoneNumber = params[0] as String
            httpListener = params[1] as SignUpHttpCallBack
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("reqtac"))
            client.AddParam("pn", phoneNumber)

            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return client.response
        }

        override fun onPostExecute(getTACResult: String) {
            if (getTACResult.isEmpty()) {
                httpListener.onNoConnection()
                return
            } else {
                try {
                    val jsonObj = JSONObject(getTACResult)
                    // With no error field, data is itself a JSON string that must hold tac_status.
                    // For example, {"data":"{\"tac_status\":\"Success\"}"} yields
                    // onSuccess("Success"), while any other status passes the raw data string to
                    // onFailure.
                    if (jsonObj.isNull("error")) {
                        val dataResp = jsonObj.getString("data")
                        val dataObj = JSONObject(dataResp)


                        val tac_status = dataObj.getString("tac_status")

                        if (tac_status == "Success") {
                            httpListener.onSuccess(tac_status)
                        } else {
                            httpListener.onFailure(dataResp)
                        }
                    } else {
                        // The error value is passed through as the failure message unchanged.
                        val error = jsonObj.getString("error")
                        httpListener.onFailure(error)
                    }


                } catch (e: Exception) {

                    // Any parse error, such as a missing data or tac_status key, reports the
                    // literal message "data".
                    httpListener.onFailure("data")
                }

            }
        }
    }

    /**
     * Checks the typed TAC. Arguments are the full number, the TAC, then the callback.
     */
    private class ConfirmTacAsyntask : AsyncTask<Any, String, String>() {

        private lateinit var httpListener: SignUpHttpCallBack
        override fun doInBackground(vararg params: Any?): String {

            val client = RestClient(BaseActivity.getMainURL() + "/api/confirmtacr")

            val phoneNumber = params[0] as String
            val tacNumber = params[1] as String
            httpListener = params[2] as SignUpHttpCallBack

            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("confirmtacr"))
            client.AddParam("tac", tacNumber)
            client.AddParam("mobile_number", phoneNumber)

            try {
                // Unlike the other three tasks, this call uses GET.
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return client.response

        }

        override fun onPostExecute(result: String) {
            if (result.isEmpty()) {
                httpListener.onNoConnection()
                return
            } else {
                try {
                    val jsonObj = JSONObject(result)
                    // Success requires data to decode to an object whose tac_confirm is exactly
                    // "Yes", and the whole raw reply is then passed to onSuccess. Any other value
                    // gives a fixed "Please Check Tac Number" message.
                    if (jsonObj.isNull("error")) {
                        val dataResp = jsonObj.getString("data")

                        val dataObj = JSONObject(dataResp)

                        val tac_confirm = dataObj.getString("tac_confirm")

                        if (tac_confirm == "Yes") {
                            httpListener.onSuccess(result)
                        } else {
                            httpListener.onFailure("Please Check Tac Number")

                        }

                    } else {
                        // Here the error field must itself be a JSON object with a message. If it
                        // is not, the catch block below turns the reply into the generic TAC
                        // message.
                        val error = jsonObj.getString("error")
                        val errorJSON = JSONObject(error)

                        val messageJSON = errorJSON.getString("message")

                        httpListener.onFailure(messageJSON)

                    }

                } catch (e: Exception) {
                    httpListener.onFailure("Please Check Tac Number")

                }

            }
            // This runs after the callback, so by then the listener has already acted on the
            // result.
            super.onPostExecute(result)
        }
    }

    /**
     * Posts the change. Arguments are the old number, new number, password, then the callback.
     */
    private class PostPhoneChangeAsyntask : AsyncTask<Any, String, String>() {
        private lateinit var httpListener: SignUpHttpCallBack
        override fun doInBackground(vararg params: Any?): String {
            val client =
                RestClient(BaseActivity.getMainURL() + "/api/users/edit-phone")
            val old_mobile_number = params[0] as String
            val mobile_number = params[1] as String
            val password = params[2] as String
            httpListener = params[3] as SignUpHttpCallBack
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            // The sk value is requested with the key "editSecureImage", while the other three
            // tasks use "reqtac" or "confirmtacr".
            client.AddParam("sk", BaseActivity.getSK("editSecureImage"))
            client.AddParam("old_mobile_number", old_mobile_number)
            client.AddParam("mobile_number", mobile_number)
            client.AddParam("password", password)

            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return client.response
        }

        override fun onPostExecute(getPhoneResult: String) {
            // isBlank is used here, so a reply of only whitespace also counts as no connection,
            // whereas the other tasks test isEmpty.
            if (getPhoneResult.isBlank()) {
                httpListener.onNoConnection()
                return
            } else {
                try {
                    BaseActivity.showLOG(getPhoneResult)
                    val jsonObj = JSONObject(getPhoneResult)

                    // The data value must decode as a JSON object, or the catch block reports
                    // "Something went wrong". The raw data string is what reaches onSuccess.
                    if (jsonObj.isNull("error")) {
                        val dataResp = jsonObj.getString("data")
                        if (JSONObject(dataResp).toString().isNotEmpty()) {
                            httpListener.onSuccess(dataResp)
                        } else {
                            httpListener.onFailure("Something went wrong")
                        }
                    } else {
                        // The error key only has to exist, since getString throws otherwise. The
                        // whole reply is then passed on so that Utility.onErrorResponse can read
                        // it.
                        jsonObj.getString("error")
                        httpListener.onFailure(jsonObj.toString())
                    }
                } catch (e: Exception) {
                    httpListener.onFailure("Something went wrong")
                }

            }
        }
    }

    /**
     * Builds a "+"-prefixed international number from the typed digits and a label such as "+44".
     * The label must contain "+", or split(...)[1] throws in the last branch.
     */
    private fun setPhoneNumberWithCode(number: String, countryCode: String): String {
        var result = ""
        // Leading zero: the zero is dropped and the label prepended, so "0712" with "+44" becomes
        // "+44712". Digits that already start with "60" only gain a "+".
        if (number.startsWith("0")) {
            val number1 = number.substring(1)
            result = countryCode + number1
        } else if (number.startsWith("60")) {
            result = "+$number"
        } else {
            // Other input: the text after the first "+" in the label is used, so "712" with "+44"
            // splits into ["", "44"] and becomes "+44712".
            val code = countryCode.split("+")[1]
            Log.i("profilePhoneNumber", "check country code::" + countryCode)
            Log.i("profilePhoneNumber", "check country code::" + code)
            result = "+$code" + number
        }

        return result
    }

    /**
     * Generic error dialog shown for any no-connection outcome. It cannot be dismissed by back or
     * outside taps, and its Okay button only closes it.
     */
    fun nointernetConnection() {
        val builder1 = AlertDialog.Builder(this)
        builder1.setCancelable(false)
        builder1.setTitle(getString(R.string.app_name))
        builder1.setMessage(resources.getString(R.string.something_wrong_try_again_later))
        builder1.setPositiveButton(
            "Okay"
        ) { dialog, which -> }
        val alert11 = builder1.create()
        alert11.show()
    }

    /**
     * Failure dialog with the given message. Its OK handler also stops and hides the TAC spinner,
     * which covers the verify-failure path where nothing else does.
     */
    fun callBackFail(message: String) {
        val builder1 = AlertDialog.Builder(this)
        builder1.setCancelable(false)
        builder1.setTitle(getString(R.string.app_name))
        builder1.setMessage(message)
        builder1.setPositiveButton("OK") { dialog, which ->
            findViewById<ImageView>(R.id.img_loader_tac).visibility = View.GONE
            findViewById<ImageView>(R.id.img_loader_tac).clearAnimation()
        }
        val alert11 = builder1.create()
        alert11.show()
    }

    /**
     * Shows the success dialog box.
     */
    fun showSuccessDialog(message: String) {
        // A full-screen dialog hides the circle and tick images and shows the zapp_eva_dancing
        // image with fixed success text.
        val dialogPin = Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
        dialogPin.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPin.setContentView(R.layout.success_dialog)
        val reEnterYes = dialogPin.findViewById<Button>(R.id.succesDoneBtn)
        val msgText = dialogPin.findViewById<TextView>(R.id.successMessage)
        val tvStatus = dialogPin.findViewById<TextView>(R.id.successTvStatus)
        val mivImage = dialogPin.findViewById<ImageView>(R.id.ivZappLogo)
        val civCircle = dialogPin.findViewById<ImageView>(R.id.ivCircleBackground)
        val ivTick = dialogPin.findViewById<ImageView>(R.id.ivWhiteTick)
        civCircle.visibility = View.GONE
        ivTick.visibility = View.GONE
        mivImage.visibility = View.VISIBLE
        mivImage.setImageResource(R.drawable.zapp_eva_dancing)
        tvStatus.text = "Change Successful"
        msgText.text = "Great! Your account details have been updated."

        // Done closes the dialog and returns to the home screen. FLAG_ACTIVITY_CLEAR_TOP clears
        // activities above an existing home instance, and finish removes this screen as well.
        dialogPin.findViewById<Button>(R.id.succesDoneBtn).setOnClickListener {
            dialogPin.dismiss()
            val i = Intent(this@ProfilePhoneNumberChangeActivity, HomeScreenActivityViewNew::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(i)
            finish()
        }
        dialogPin.show()
    }

    // stores the view's current padding
    fun savePadding(mViewTransfer: View) {
        pL = mViewTransfer.paddingLeft
        pT = mViewTransfer.paddingTop
        pR = mViewTransfer.paddingRight
        pB = mViewTransfer.paddingBottom
    }

    // applies the stored padding to the view
    fun setPadding(mViewTransfer: View) {
        mViewTransfer.setPadding(pL, pT, pR, pB)
    }

}
