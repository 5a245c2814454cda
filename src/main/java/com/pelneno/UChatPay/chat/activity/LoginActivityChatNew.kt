/*
 * Runs the login screen for the chat and payment app, taking the user from credentials to either a
 * chat session or the merchant dashboard. onCreate shows a non-cancelable disclosure dialog when
 * any of four permissions is missing, and builds the form only after the user accepts. The login
 * button runs isValid, which also builds phoneNumber, and then loginAsyntask, which posts the
 * credentials; success stores the tokens and starts userAsyntask, and usersuccess copies the
 * profile into BaseActivity statics, PrefManager and dBOthers. Depending on the role and backup
 * fields, control ends in webSocketConnection, the restore dialog or the dashboard. The Google
 * Drive path (onLoginDrive, onActivityResult, handleSignInResult, downLoadFile) copies a backup
 * into place and then also ends in webSocketConnection. The two tasks hand their responses back
 * through the fields getResult and getUserResult rather than through their return values.
 */
package com.pelneno.UChatPay.chat.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ammarptn.gdriverest.DriveServiceHelper
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.drive.Drive
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.download_upload.DownloadDocumentGDrive
import com.pelneno.UChatPay.chat.activity.download_upload.DownloadSuccessFully
import com.pelneno.UChatPay.chat.activity.more.MoreActivity
import com.pelneno.UChatPay.chat.activity.utils.FireBasePresenter
import com.pelneno.UChatPay.chat.googledrive.ButtonState
import com.pelneno.UChatPay.chat.googledrive.GoogleDriveService
import com.pelneno.UChatPay.chat.googledrive.ServiceListener
import com.pelneno.UChatPay.chat.helper.UChatRestore
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.aboutUs.AboutUsActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.MerchantDashboardActvityView
import com.pelneno.UChatPay.upay.activity.ui.signup.SignUpActivityView
import com.pelneno.UChatPay.upay.fragment.helpAndSupport.MyClickableSpan
import com.pelneno.UChatPay.upay.fragment.signup.adapter.CountryDataListAdapter
import com.pelneno.UChatPay.upay.fragment.signup.viewmodel.SignUpCountryViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_login_chat_new.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own click listener, as the ServiceCallBack target for the country list request, as
 * the country picker's callback and as the Drive ServiceListener, so every one of these callbacks
 * lands in this class.
 */
class LoginActivityChatNew : BaseActivityChat(), View.OnClickListener, ServiceCallBack,
    CountryDataListAdapter.OnClickCountryList, ServiceListener {

    /**
     * These three lists run in parallel, so the same index in each describes one country.
     * onRequestComplete fills them, and the picker dialog and onDateCountryClick read them by
     * position.
     */
    internal var COUNTRY_NAME: ArrayList<String> = ArrayList()
    internal var COUNTRY_CODE: ArrayList<String> = ArrayList()
    internal var COUNTRY_CODE_NAME: ArrayList<String> = ArrayList()

    private var prefManager: PrefManager? = null

    /**
     * isValid builds this from the trimmed country code followed by the typed digits. For example,
     * code "60" and input "123456789" give "60123456789", which loginAsyntask sends as
     * contact_number.
     */
    var phoneNumber = ""
    /**
     * loginAsyntask captures this from the password field, usersuccess copies it into
     * userPassword, and webSocketConnection stores it under "Password".
     */
    private var getPassword = ""
    /**
     * doInBackground fills this from Settings.Secure.ANDROID_ID before the request is sent. It is
     * sent as device_id and later written to dBOthers under "DeviceID".
     */
    private var device_id = ""

    private var fireBasePresenter: FireBasePresenter? = null

    /**
     * Holds the chosen country. initView parses it from the label, onDateCountryClick sets it from
     * the picker, and success saves the trimmed code and name into PrefManager.
     */
    var countryCode = ""
    var countryCodeName = ""
    var countryName = ""

    /**
     * 0 selects phone-number login and 1 selects ID login. The radio group sets it, and both
     * isValid and doInBackground branch on it.
     */
    var radioId = 0

    /**
     * The FCM token is fetched before any view is wired, so fcmID is ready when loginAsyntask
     * sends it as register_id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_chat_new)
        fireBasePresenter = FireBasePresenter.INSTANCE
        setActiveContext(this)
        prefManager = PrefManager(this)

        fcmID = getFCMTokenNewImplementation()

        // On KitKat and later the translucent status flag is cleared so the window can draw the
        // system bar background; on Lollipop and later the bar is also coloured.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val w = window
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                w.statusBarColor = ContextCompat.getColor(this, R.color.statusBarColor)
            }
        }

        // If any one of the four permissions is missing, the disclosure dialog is shown instead of
        // building the form right away.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            val dialog = Dialog(this@LoginActivityChatNew)
            val inflater = layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_app_disclosure, null)
            dialog.setContentView(dialogView)
            // Because the dialog cannot be cancelled, back and outside taps do nothing, and the
            // user has to press one of the two buttons.
            dialog.setCancelable(false)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

            val acceptBtn = dialog.findViewById<Button>(R.id.signUpButton)
            val cancelBtn = dialog.findViewById<Button>(R.id.btn_not_now)

            // Accepting is the only way the form listeners get attached on this path; until then
            // the login and sign-up buttons have no handlers.
            acceptBtn.setOnClickListener {
                dialog.dismiss()
                initView()
                addFocusChange()
            }

            // Declining closes the activity without building the form.
            cancelBtn.setOnClickListener {
                dialog.dismiss()
                finish()
            }
            dialog.show()
        } else {
            // With all four permissions already granted, the form is built at once.
            initView()
            addFocusChange()
        }


    }

    /**
     * mShowProgress starts true, so the FCM API call with "33" runs on the first resume only, and
     * later resumes just refresh the active context.
     */
    override fun onResume() {
        super.onResume()
        setActiveContext(this@LoginActivityChatNew)
        if (mShowProgress) {
            fireBasePresenter!!.callFCMAPI(this@LoginActivityChatNew, "33")
            mShowProgress = false
        }
    }

    /**
     * Wires the click handlers, the link text, the initial country, the country list request, the
     * text watchers and the radio group. It runs once, after permissions are granted or after the
     * disclosure is accepted.
     */
    fun initView() {
        loginButton.setOnClickListener(this)
        signUpButton.setOnClickListener(this)
        txt_country_code.setOnClickListener(this)
        txt_forgot_password.setOnClickListener(this)


        // In "Privacy Policy & Terms of Service", offsets 0 to 14 cover "Privacy Policy" (14
        // characters) and offsets 17 to 33 cover "Terms of Service" (16 characters), which skips
        // the " & " at offsets 14 to 16.
        val spannableString = SpannableString("Privacy Policy & Terms of Service")
        // The integers 1, 2 and 3 given to the spans are the same values that gotoTerms switches
        // on.
        val clickableSpan1 = MyClickableSpan(1, this)
        val clickableSpan2 = MyClickableSpan(2, this)

        spannableString.setSpan(clickableSpan1, 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(clickableSpan2, 17, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)


        // The colour spans use the same offsets as the click spans, so only the two link phrases
        // are recoloured.
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#333333")),
            0,
            14,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#333333")),
            17,
            33,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // "Product Disclosure Sheet" is 24 characters long, so the span from 0 to 24 covers the
        // whole string.
        val spannableString1 = SpannableString("Product Disclosure Sheet")
        val clickableSpan11 = MyClickableSpan(3, this)
        spannableString1.setSpan(clickableSpan11, 0, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString1.setSpan(
            ForegroundColorSpan(Color.parseColor("#333333")),
            0,
            24,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )


        textView3.text = spannableString
        // Without LinkMovementMethod the TextView would not send taps to its ClickableSpans, and
        // the links would do nothing.
        textView3.movementMethod = LinkMovementMethod.getInstance()

        txt_product_disclosure.text = spannableString1
        txt_product_disclosure.movementMethod = LinkMovementMethod.getInstance()

        // A non-empty label must split on spaces into at least three parts: part 0 becomes the
        // code name and part 2 the dial code. For example, "AA x 12" gives "AA" and "12", while a
        // label with fewer parts makes subCode[2] throw.
        var code = txt_country_code.text

        if (!code.equals("")) {
            var subCode = code.split(" ")
            countryCode = subCode[2]
            countryCodeName = subCode[0]
        }


        // The country list is requested only when the base class reports a connection. The result
        // arrives in onRequestComplete under API_GET_COUNTRIES, and the picker stays empty until
        // then.
        if (intenetConnectionOn) {
            SignUpCountryViewModel.instance.getCountries(
                this@LoginActivityChatNew,
                img_loader_tac_login,
                this@LoginActivityChatNew,
                ServiceCallBack.API_GET_COUNTRIES
            )
        } else {
            showToast(getApplicationContext(), intenetConnectionString)
        }

        txt_phone_number.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Any non-empty input clears the phone error. Padding is captured before the hint
            // style change and put back afterwards, so the input layout keeps its current padding.
            override fun afterTextChanged(s: Editable?) {
                if (s!!.length > 0) {
                    savePadding(txt_input_phone_number)
                    txt_phone_number.setHintTextColor(
                        ContextCompat.getColor(
                            this@LoginActivityChatNew,
                            R.color.hintTxtColor
                        )
                    )
                    loginTvPhoneNumberErr.text = ""
                    loginTvPhoneNumberErr.visibility = View.GONE
                    txt_input_phone_number.setHintTextAppearance(R.style.TextLabel3)
                    setPadding(txt_input_phone_number)
                }
            }
        })

        txt_zapp_id.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Non-empty input clears the shared error line that this field uses together with the
            // phone field.
            override fun afterTextChanged(s: Editable?) {
                if (s!!.length > 0) {
                    txt_zapp_id.setHintTextColor(
                        ContextCompat.getColor(
                            this@LoginActivityChatNew,
                            R.color.hintTxtColor
                        )
                    )
                    loginTvPhoneNumberErr.text = ""
                    loginTvPhoneNumberErr.visibility = View.GONE

                    // A space anywhere clears the whole field, not just the space; for example,
                    // typing "ab c" leaves "". The clear fires this watcher again with empty text,
                    // which the length check ignores.
                    if (s.toString().isNotEmpty() && s.contains(" ")) {
                        Toast.makeText(
                            this@LoginActivityChatNew,
                            "Space is not allowed",
                            Toast.LENGTH_SHORT
                        ).show()
                        txt_zapp_id.setText("")
                    }
                }
            }
        })

        password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Same save-and-restore of padding as the phone watcher, applied to the password
            // layout after its error is cleared.
            override fun afterTextChanged(s: Editable?) {
                if (s!!.length > 0) {
                    savePadding(textInputLayout)
                    password.setHintTextColor(
                        ContextCompat.getColor(
                            this@LoginActivityChatNew,
                            R.color.hintTxtColor
                        )
                    )
                    loginTvPasswordErr.text = ""
                    loginTvPasswordErr.visibility = View.GONE
                    setPadding(textInputLayout)

                }
            }
        })

        // Both branches reset the same hints, error line and borders, so switching modes drops any
        // leftover validation styling.
        rdfragRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {


                R.id.rdfragPhoneBtn -> {
                    radioId = 0
                    // The phone branch hides the ID row with GONE, while the ID branch hides the
                    // phone row with INVISIBLE, so the phone row keeps its space in the layout.
                    layout_zapp_id.visibility = View.GONE
                    cl_phone_number.visibility = View.VISIBLE
                    txt_zapp_id.setHintTextColor(
                        ContextCompat.getColor(
                            this@LoginActivityChatNew,
                            R.color.hintTxtColor
                        )
                    )
                    loginTvPhoneNumberErr.text = ""
                    loginTvPhoneNumberErr.visibility = View.GONE

                    layout_zapp_id.background = ContextCompat.getDrawable(
                        this@LoginActivityChatNew,
                        R.drawable.button_round_with_border_black
                    )

                    txt_phone_number.setHintTextColor(ContextCompat.getColor(this@LoginActivityChatNew, R.color.hintTxtColor))
                    cl_phone_number.background = ContextCompat.getDrawable(this@LoginActivityChatNew, R.drawable.button_round_with_border_black)


                }
                R.id.rdfragZapID -> {
                    radioId = 1
                    layout_zapp_id.visibility = View.VISIBLE
                    cl_phone_number.visibility = View.INVISIBLE
                    txt_zapp_id.setHintTextColor(
                        ContextCompat.getColor(
                            this@LoginActivityChatNew,
                            R.color.hintTxtColor
                        )
                    )
                    loginTvPhoneNumberErr.text = ""
                    loginTvPhoneNumberErr.visibility = View.GONE

                    layout_zapp_id.background = ContextCompat.getDrawable(
                        this@LoginActivityChatNew,
                        R.drawable.button_round_with_border_black
                    )
                    txt_phone_number.setHintTextColor(ContextCompat.getColor(this@LoginActivityChatNew, R.color.hintTxtColor))
                    cl_phone_number.background = ContextCompat.getDrawable(this@LoginActivityChatNew, R.drawable.button_round_with_border_black)
                }
            }
        }

    }

    /**
     * Darkens a field's border and sets focused padding when it gains focus. On blur it goes back
     * to the light border only if the field is empty, so a filled field keeps the dark border.
     */
    fun addFocusChange() {
        txt_phone_number.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                try {
                    if (hasFocus) {
                        cl_phone_number.background = ContextCompat.getDrawable(
                            this@LoginActivityChatNew,
                            R.drawable.button_round_with_border_dark_black
                        )
                        Utility.getInstance().setPaddingWhenFoucs(
                            this@LoginActivityChatNew, txt_input_phone_number
                        )
                    } else {
                        if (txt_phone_number.text.toString() == "") {
                            cl_phone_number.background = ContextCompat.getDrawable(
                                this@LoginActivityChatNew,
                                R.drawable.button_round_with_border_black
                            )
                            Utility.getInstance().setPaddingWhenNotFoucs(
                                this@LoginActivityChatNew, txt_input_phone_number
                            )
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        password.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                try {
                    if (hasFocus) {

                        sign_in_password_cl.background = ContextCompat.getDrawable(
                            this@LoginActivityChatNew,
                            R.drawable.button_round_with_border_dark_black
                        )
                        Utility.getInstance().setPaddingWhenFoucs(
                            this@LoginActivityChatNew, textInputLayout
                        )
                    } else {
                        if (password.text.toString() == "") {
                            sign_in_password_cl.background = ContextCompat.getDrawable(
                                this@LoginActivityChatNew,
                                R.drawable.button_round_with_border_black
                            )
                            Utility.getInstance().setPaddingWhenNotFoucs(
                                this@LoginActivityChatNew, textInputLayout
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        txt_zapp_id.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                try {
                    if (hasFocus) {

                        layout_zapp_id.background = ContextCompat.getDrawable(
                            this@LoginActivityChatNew,
                            R.drawable.button_round_with_border_dark_black
                        )
                        Utility.getInstance().setPaddingWhenFoucs(
                            this@LoginActivityChatNew, txt_input_zapp_id
                        )
                    } else {
                        if (txt_zapp_id.text.toString() == "") {
                            layout_zapp_id.background = ContextCompat.getDrawable(
                                this@LoginActivityChatNew,
                                R.drawable.button_round_with_border_black
                            )
                            Utility.getInstance().setPaddingWhenNotFoucs(
                                this@LoginActivityChatNew, txt_input_zapp_id
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }

    /**
     * Types 1 and 2 open AboutUsActivity, types 3 and 4 open the configured URLs with ACTION_VIEW,
     * and any other value does nothing.
     */
    fun gotoTerms(type: Int) {
        when (type) {
            1 -> {
                val intent = Intent(this@LoginActivityChatNew, AboutUsActivity::class.java)
                // Inside this branch type is always 1, so source_type is "2"; in branch 2 the same
                // expression gives "1". The two links therefore pass opposite values.
                val sourcetype = if (type == 1) {
                    2
                } else {
                    1
                }
                intent.putExtra("source_type", "" + sourcetype)
                startActivity(intent)
            }
            2 -> {
                val intent = Intent(this@LoginActivityChatNew, AboutUsActivity::class.java)
                val sourcetype = if (type == 1) {
                    2
                } else {
                    1
                }
                intent.putExtra("source_type", "" + sourcetype)
                startActivity(intent)
            }
            3 -> {
                val url = AppConfig.PRODUCT_DISCLOSURE_URL
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
            4 -> {
                val url = AppConfig.TREAT_CUSTOMER_URL
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }

        }
    }

    /**
     * A single shared padding snapshot written by savePadding and setFocusable and read by
     * setPadding. Each save overwrites the previous one, so a save and its restore must be paired
     * for the same view.
     */
    var pL = 0
    var pT = 0
    var pR = 0
    var pB = 0

    /**
     * Records all four paddings so that a later setPadding can put them back after a style or
     * background change.
     */
    fun savePadding(mViewTransfer: View) {
        pL = mViewTransfer.getPaddingLeft()
        pT = mViewTransfer.getPaddingTop()
        pR = mViewTransfer.getPaddingRight()
        pB = mViewTransfer.getPaddingBottom()
    }

    /**
     * Puts back the last values saved in pL, pT, pR and pB, whichever view they were taken from.
     */
    fun setPadding(mViewTransfer: View) {
        mViewTransfer.setPadding(
            pL,
            pT,
            pR,
            pB
        )
    }

    /**
     * Restores chat data for userID. Completion continues through cont, which connects with "1",
     * and an error falls back to webSocketConnection("0"), so login proceeds either way.
     */
    private fun initRestore() {
        val uchatRestore = UChatRestore()
        uchatRestore.initRestore(userID, object : UChatRestore.OnRestoreCompleted {
            override fun onCompleted() {
                Log.d("restorefileworker", "restore task completed")
                cont(uchat_name, uchat_status)
            }

            override fun onError() {
                webSocketConnection("0")
            }
        })
    }

    /**
     * Setting this replaces whatever focus listener the phone field had, including the one from
     * addFocusChange.
     */
    fun setFocusable() {
        txt_phone_number.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    // Setting a background drawable can replace a view's padding, so the current
                    // padding is captured before each background swap and reapplied right after.
                    pL = cl_phone_number.getPaddingLeft()
                    pT = cl_phone_number.getPaddingTop()
                    pR = cl_phone_number.getPaddingRight()
                    pB = cl_phone_number.getPaddingBottom()
                    txt_input_phone_number.setHintTextAppearance(R.style.TextLabel3)
                    cl_phone_number.background = ContextCompat.getDrawable(
                        this@LoginActivityChatNew,
                        R.drawable.button_round_with_border_dark_black
                    )
                    setPadding(cl_phone_number)
                } else {
                    if (txt_phone_number.text.toString() == "") {
                        pL = cl_phone_number.getPaddingLeft()
                        pT = cl_phone_number.getPaddingTop()
                        pR = cl_phone_number.getPaddingRight()
                        pB = cl_phone_number.getPaddingBottom()
                        cl_phone_number.background = ContextCompat.getDrawable(
                            this@LoginActivityChatNew,
                            R.drawable.button_round_with_border_black
                        )
                        setPadding(cl_phone_number)
                    } else {
                        // When the field loses focus with text in it, the label switches to
                        // TextLabel4 and the dark border stays.
                        txt_input_phone_number.setHintTextAppearance(R.style.TextLabel4)
                        cl_phone_number.background = ContextCompat.getDrawable(
                            this@LoginActivityChatNew,
                            R.drawable.button_round_with_border_dark_black
                        )
                        setPadding(cl_phone_number)
                    }
                }
            }
    }

    /**
     * Starts true so that onResume makes its FCM call only once; onResume clears it afterwards.
     */
    var mShowProgress = true
    /**
     * The Drive download callback fills these with the backup's saved time and size, and
     * webSocketConnection writes them to dBOthers. On every other path they stay empty.
     */
    internal var temp_dbOtherSaveTime = ""
    internal var temp_dbOtherSaveSize = ""

    /**
     * Posts the login request off the UI thread. The raw response is left in getResult, and
     * onPostExecute reads it back from there.
     */
    private inner class loginAsyntask : AsyncTask<String, String, String>() {

        /**
         * Shows both spinners and the overlay and makes the login button unclickable, so a second
         * tap cannot start another request while this one runs.
         */
        override fun onPreExecute() {

            img_loader_tac_login.visibility = View.VISIBLE
            img_loader_tacid_login.visibility = View.VISIBLE
            val rotation = AnimationUtils.loadAnimation(
                applicationContext,
                R.anim.rotate
            )
            rotation.fillAfter = true
            img_loader_tac_login.startAnimation(rotation)
            img_loader_tacid_login.startAnimation(rotation)
            clTransparent.visibility = View.VISIBLE
            loginButton.isClickable = false

            super.onPreExecute()
        }


        override fun doInBackground(vararg params: String): String? {

            // Each credential is added as a request parameter; scope, cid, cp and the sk value
            // come from BaseActivity.
            val client = RestClient(BaseActivity.getMainURL() + "/api/uchatpay/login")

            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSKChat("l1"))
            getPassword = password.text.toString()

            showLOG("phone nnumber ::" + phoneNumber)

            // In phone mode the server gets contact_number with login_by "2"; in ID mode it gets
            // the trimmed ID as uun with login_by "1".
            if (radioId == 0) {
                client.AddParam("contact_number", phoneNumber)
                client.AddParam("login_by", "2")
            } else {
                var userName = txt_zapp_id.text.toString()
                client.AddParam("uun", userName.trim())
                client.AddParam("login_by", "1")
            }

            client.AddParam("up", getPassword)
            var androidId = Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ANDROID_ID
            )
            showLOG("androidId-" + androidId)
            device_id = androidId

            showLOG("device_id" + device_id)
            client.AddParam("cid", BaseActivity.getCID())
            client.AddParam("cp", BaseActivity.getCP())
            client.AddParam("scope", "upay-user")
            client.AddParam("device_id", device_id)
            client.AddParam("register_id", fcmID)

            // A failed request is only printed, so client.response may come back empty or null and
            // is then handled in onPostExecute.
            try {
                client.Execute1(RestClient.RequestMethod.POST)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            getResult = client.response
            // The task always returns null; the response travels through getResult instead.
            return null
        }


        /**
         * The loaders, overlay and button are restored first, so the form is usable again whatever
         * branch follows.
         */
        override fun onPostExecute(result: String?) {
            var s: String = ""
            img_loader_tac_login.clearAnimation()
            img_loader_tacid_login.clearAnimation()
            img_loader_tac_login.visibility = View.GONE
            img_loader_tacid_login.visibility = View.GONE
            loginButton.isClickable = true
            clTransparent.visibility = View.GONE

            // An empty or null response counts as a connection failure and shows the generic
            // dialog.
            if (getResult.isNullOrEmpty()) {
                img_loader_tac_login.visibility = View.GONE
                img_loader_tacid_login.visibility = View.GONE
                nointernetConnection()
                loginButton.isClickable = true
                clTransparent.visibility = View.GONE
            } else {
                try {
                    var jsonObj = JSONObject(getResult)
                    // optString returns "" when the key is absent, so a response with no "error"
                    // key goes to success.
                    val getError = jsonObj.optString("error")

                    if (getError.length == 0) {
                        success(getResult!!)
                    } else {
                        img_loader_tac_login.clearAnimation()
                        img_loader_tacid_login.clearAnimation()
                        img_loader_tac_login.visibility = View.GONE
                        img_loader_tacid_login.visibility = View.GONE
                        loginButton.isClickable = true
                        clTransparent.visibility = View.GONE

                        try {
                            var error: JSONObject? = null
                            var message: JSONObject? = null

                            // The error value is parsed as an object, and its "message" is first
                            // tried as an object whose values are arrays of strings. For example,
                            // {"a":["x","y"],"b":["z"]} becomes "x\n\ny\n\nz".
                            error = JSONObject(getError)
                            val getMsg = error!!.getString("message")
                            try {

                                message = JSONObject(getMsg)
                                val iter = message.keys()

                                while (iter.hasNext()) {
                                    val key = iter.next()
                                    val value = message!!.getString(key)
                                    val getArray = JSONArray(value)
                                    for (i in 0 until getArray.length()) {
                                        val getElements = getArray.getString(i)
                                        if (s.isEmpty()) {
                                            s += getElements
                                        } else {
                                            s += "\n\n$getElements"
                                        }
                                    }
                                }

                            } catch (e: Exception) {
                                s = getMsg
                            }

                        } catch (e: Exception) {
                        }

                        failed(s)
                    }

                } catch (e: Exception) {
                    success(getResult!!)
                }
            }

            super.onPostExecute(result)
        }
    }

    /**
     * Returns true only when the active identifier field and the password are both filled. It
     * flags just the first empty field per call, so an empty phone hides a missing password until
     * the next tap.
     */
    fun isValid(): Boolean {
        var bool = false
        if (radioId == 0) {
            // phoneNumber is built before any check runs, so it holds the current input even when
            // validation fails.
            phoneNumber = countryCode.trim() + txt_phone_number.text
            if (txt_phone_number.text.toString() == "") {
                loginTvPhoneNumberErr.visibility = View.VISIBLE
                txt_input_phone_number.setHintTextAppearance(R.style.TextLabel2)

                loginTvPhoneNumberErr.text = "Phone number cannot be empty"
                cl_phone_number.background = ContextCompat.getDrawable(
                    this@LoginActivityChatNew,
                    R.drawable.button_rounded_corner_dark_red
                )
            } else if (password.text.toString() == "") {
                loginTvPasswordErr.visibility = View.VISIBLE


                password.setHintTextColor(ContextCompat.getColor(this@LoginActivityChatNew, R.color.loginErrorTxtColor))
                loginTvPasswordErr.text = "Password cannot be empty."
                sign_in_password_cl.background = ContextCompat.getDrawable(
                    this@LoginActivityChatNew,
                    R.drawable.button_rounded_corner_dark_red
                )
            } else {
                // On success the phone border goes back to light while the password border is set
                // to the dark focused style.
                loginTvPhoneNumberErr.visibility = View.GONE
                loginTvPasswordErr.visibility = View.GONE
                cl_phone_number.background = ContextCompat.getDrawable(
                    this@LoginActivityChatNew,
                    R.drawable.button_round_with_border_black
                )
                sign_in_password_cl.background = ContextCompat.getDrawable(
                    this@LoginActivityChatNew,
                    R.drawable.button_round_with_border_dark_black
                )
                bool = true
            }
        } else {
            if (txt_zapp_id.text.toString() == "") {
                loginTvPhoneNumberErr.visibility = View.VISIBLE
                txt_zapp_id.setHintTextColor(ContextCompat.getColor(this@LoginActivityChatNew, R.color.loginErrorTxtColor))

                loginTvPhoneNumberErr.text = "Zapp ID cannot be empty"
                layout_zapp_id.background = ContextCompat.getDrawable(
                    this@LoginActivityChatNew,
                    R.drawable.button_rounded_corner_dark_red
                )
            } else if (password.text.toString() == "") {
                loginTvPasswordErr.visibility = View.VISIBLE


                password.setHintTextColor(ContextCompat.getColor(this@LoginActivityChatNew, R.color.loginErrorTxtColor))
                loginTvPasswordErr.text = "Password cannot be empty."
                sign_in_password_cl.background = ContextCompat.getDrawable(
                    this@LoginActivityChatNew,
                    R.drawable.button_rounded_corner_dark_red
                )
            } else {
                loginTvPhoneNumberErr.visibility = View.GONE
                loginTvPasswordErr.visibility = View.GONE
                // The ID branch resets cl_phone_number rather than the ID row, so layout_zapp_id
                // keeps whatever border it had.
                cl_phone_number.background = ContextCompat.getDrawable(
                    this@LoginActivityChatNew,
                    R.drawable.button_round_with_border_black
                )
                sign_in_password_cl.background = ContextCompat.getDrawable(
                    this@LoginActivityChatNew,
                    R.drawable.button_round_with_border_dark_black
                )
                bool = true
            }
        }

        return bool
    }

    /**
     * Shared between loginAsyntask and its onPostExecute; it holds the last login response.
     */
    private var getResult: String? = ""

    /**
     * Fetches the signed-in user's profile with the bearer token that success has just stored, and
     * leaves the body in getUserResult.
     */
    private inner class userAsyntask : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String): String? {
            val client = RestClient(BaseActivity.getMainURL() + "/api/user")
            client.AddHeader("Authorization", "Bearer " + BaseActivity.passAccessToken)
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSKChat("user"))
            try {
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            getUserResult = client.response
            return null
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            Log.d("loginDebugasd", "result :: $getUserResult")

            if (getUserResult == null || getUserResult.length == 0) {
                img_loader_tac_login.visibility = View.GONE
                img_loader_tacid_login.visibility = View.GONE
                nointernetConnection()
            } else {
                try {
                    var jsonObj = JSONObject(getUserResult)
                    // getString throws when "error" is absent, and the outer catch then sends the
                    // body to usersuccess. A normal profile response with no error key therefore
                    // succeeds through the exception path.
                    val getError = jsonObj.getString("error")
                    if (getError.length == 0) {
                        usersuccess(getUserResult)
                    } else {
                        img_loader_tac_login.visibility = View.GONE
                        img_loader_tacid_login.visibility = View.GONE
                        var s: String = ""

                        // Starts as the connection-problem text. It is cleared only when the
                        // message parses as an object of arrays, and then rebuilt from the array
                        // elements joined by blank lines.
                        var errorMessage = getResources()
                            .getString(R.string.connection_problem_try_again_later)

                        try {
                            var error: JSONObject? = null
                            var message: JSONObject? = null

                            error = JSONObject(getError)
                            val getMsg = error!!.getString("message")
                            try {

                                message = JSONObject(getMsg)
                                val iter = message.keys()
                                errorMessage = ""

                                while (iter.hasNext()) {
                                    val key = iter.next()
                                    val value = message!!.getString(key)
                                    val getArray = JSONArray(value)
                                    for (i in 0 until getArray.length()) {
                                        val getElements = getArray.getString(i)
                                        if (errorMessage.isEmpty()) {
                                            errorMessage += getElements
                                        } else {
                                            errorMessage += "\n\n$getElements"
                                        }
                                    }
                                }

                            } catch (e: Exception) {
                                errorMessage = getMsg
                            }

                        } catch (e: Exception) {
                            // If the error value is not a JSON object, s is still "", and failed
                            // turns that into the connection-problem text.
                            errorMessage = s
                        }
                        failed(errorMessage)
                    }
                } catch (e: Exception) {
                    usersuccess(getUserResult)
                }
            }
        }
    }

    private var getUserResult: String = ""

    override fun onClick(v: View?) {
        when (v!!.id) {

            // The password field loses focus before the task starts, so its focus listener runs
            // before the loaders appear.
            R.id.loginButton -> {
                if (isValid()) {
                    password.clearFocus()
                    loginAsyntask().execute()
                }
            }

            R.id.signUpButton -> {
                // singleClickOnly guards against repeated taps before the sign-up screen is
                // launched with CLEAR_TOP.
                singleClickOnly(v)
                try {
                    val intent = Intent(this@LoginActivityChatNew, SignUpActivityView::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            R.id.txt_country_code -> {
                // The dialog is kept in the inherited dialog field so that onDateCountryClick can
                // dismiss it. The adapter is built from the current lists, so it is empty if the
                // countries have not loaded yet.
                dialog = Dialog(this@LoginActivityChatNew)
                dialog!!.setContentView(R.layout.dialog_view_country_code)
                dialog!!.window!!
                    .setBackgroundDrawableResource(android.R.color.transparent)
                dialog!!.window!!.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                )
                val recyclerView =
                    dialog!!.findViewById(R.id.reclycle_country_code) as RecyclerView
                val mLayoutManager = GridLayoutManager(this@LoginActivityChatNew, 1)
                recyclerView.layoutManager = mLayoutManager
                recyclerView.itemAnimator = DefaultItemAnimator()

                var ancCountryListAdapter = CountryDataListAdapter(COUNTRY_NAME, this)
                ancCountryListAdapter.setCountryListData(COUNTRY_CODE, COUNTRY_CODE_NAME)
                recyclerView.adapter = ancCountryListAdapter
                val closeIcon = dialog!!.findViewById(R.id.ic_close) as ImageView
                closeIcon.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog!!.dismiss()
                    }
                })

                dialog!!.show()
            }

            R.id.txt_forgot_password -> {
                singleClickOnly(v)
                val intent = Intent(this@LoginActivityChatNew, ForgotPasswordBaseActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }

            else -> {

            }

        }
    }

    /**
     * Cancelled and failed service calls are ignored, so a failed country load simply leaves the
     * picker empty.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

    override fun onError(errorMessage: String, apiNumber: Int) {
    }

    /**
     * All three lists are cleared before refilling, so a repeated load replaces the entries rather
     * than adding to them.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_GET_COUNTRIES) {
            COUNTRY_NAME.clear()
            COUNTRY_CODE.clear()
            COUNTRY_CODE_NAME.clear()
            try {
                val obj = JSONObject(result as String)
                val getData = obj.getString("data")
                val jsonArr = JSONArray(getData)
                // The loop runs from 0 to length minus one inclusive. An empty array gives -1,
                // which makes the range empty and leaves the lists empty.
                val getLength = jsonArr.length() - 1
                for (i in 0..getLength) {
                    // Each entry's "attributes" is read as a string and parsed again, and name,
                    // phonecode and code are taken from it.
                    val attributes = jsonArr.getJSONObject(i).getString("attributes")
                    val objAttributes = JSONObject(attributes)
                    COUNTRY_NAME.add(objAttributes.getString("name"))
                    COUNTRY_CODE.add(objAttributes.getString("phonecode"))
                    COUNTRY_CODE_NAME.add(objAttributes.getString("code"))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Acts only when pos is true. The label becomes code name, a space and phone code, a two-part
     * form that differs from the three-part form initView parses.
     */
    override fun onDateCountryClick(pos: Boolean, value: Int) {
        try {
            if (pos) {
                dialog!!.dismiss()
                txt_country_code.text =
                    COUNTRY_CODE_NAME[value] + " " + COUNTRY_CODE[value]
                countryCode = COUNTRY_CODE[value]
                countryCodeName = COUNTRY_CODE_NAME[value]
                countryName = COUNTRY_NAME[value]
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finish is called after the default back handling as well.
        finish()
    }

    /**
     * Hiding the loaders is wrapped in a try, so a failure while the views are being torn down is
     * only printed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            img_loader_tac_login.visibility = View.GONE
            img_loader_tacid_login.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * onActivityResult matches this value to tell the Google sign-in result apart from requests
     * meant for googleDriveService.
     */
    private val REQUEST_CODE_SIGN_IN = 100
    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var mDriveServiceHelper: DriveServiceHelper? = null
    private val TAG = "MainActivity"
    private var googleDriveService: GoogleDriveService? = null
    /**
     * Moves to LOGGED_IN in loggedIn.
     */
    private var state: ButtonState = ButtonState.LOGGED_OUT
    private var downloadDocumentGDrive: DownloadDocumentGDrive? = null
    private val zipPath = ""

    /**
     * Marks the Drive session as logged in and opens the file picker; the !! throws if
     * googleDriveService is null.
     */
    override fun loggedIn() {
        Log.d("googledrivedebug", "google drive logged in")
        state = ButtonState.LOGGED_IN
        googleDriveService!!.pickFiles(null)
    }

    /**
     * Restore starts when any download finishes; the file argument itself is not used.
     */
    override fun fileDownloaded(file: File?) {
        initRestore()
    }

    /**
     * A cancelled or failed Drive action only hides the loaders; login does not continue from
     * here.
     */
    override fun cancelled() {
        img_loader_tac_login.visibility = View.GONE
        img_loader_tacid_login.visibility = View.GONE
    }

    override fun handleError(exception: Exception?) {
        img_loader_tac_login.visibility = View.GONE
        img_loader_tacid_login.visibility = View.GONE
    }

    /**
     * A successful sign-in with data continues to handleSignInResult, and anything else continues
     * login through webSocketConnection("2") without a restore. Other request codes are forwarded
     * to googleDriveService.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleSignInResult(data)
            } else {
                webSocketConnection("2")
            }

        } else {
            Log.d("googledrivedebug", "request code :: $requestCode")
            googleDriveService!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Both tokens must be present, otherwise getString throws and the raw response goes to failed.
     * They are saved to the BaseActivity statics, PrefManager and dBOthers before userAsyntask
     * starts, because its Authorization header reads passAccessToken.
     */
    protected fun success(response: String) {
        try {
            val `object` = JSONObject(response)
            BaseActivity.passAccessToken = `object`.getString("access_token")
            BaseActivity.passRefreshToken = `object`.getString("refresh_token")
            prefManager!!.setPassaccessToken(BaseActivity.passAccessToken)
            prefManager!!.setPassrefreshToken(BaseActivity.passRefreshToken)
            prefManager!!.setUpgradeStatus(true)
            dBOthers.insertRecord("access_token", BaseActivity.passAccessToken)
            dBOthers.insertRecord("refresh_token", BaseActivity.passRefreshToken)


            prefManager!!.setCountriesCodeNumber(countryCode.trim())
            prefManager!!.setCountriesCodeName(countryCodeName.trim())
            // Logs the Facebook activation event on each successful login.
            val logger = AppEventsLogger.newLogger(this)
            logger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP)

            userAsyntask().execute()

        } catch (e: Exception) {
            failed(response)
        }
    }

    /**
     * An empty message becomes the connection-problem text, and then the message picks one of
     * three dialogs. For example, "Invalid password" is shown as is, while any text containing
     * "error" (case-sensitive) is replaced by the generic message.
     */
    protected fun failed(errorMessage: String) {
        img_loader_tac_login.visibility = View.GONE
        img_loader_tacid_login.visibility = View.GONE
        clTransparent.visibility = View.GONE
        var error = errorMessage
        if (error.length == 0 || error.equals("", ignoreCase = true)) {
            error = resources.getString(R.string.connection_problem_try_again_later)
        }

        if (error.contains("Access denied")) {
            // Both buttons in the "Access denied" dialog only close it.
            AlertDialog.Builder(this).setCancelable(false)
                .setTitle(getString(R.string.app_name)).setMessage(error)
                .setPositiveButton("RESEND") { arg0, _ -> arg0.dismiss() }
                .setNegativeButton("BACK", object : DialogInterface.OnClickListener {
                    override fun onClick(arg0: DialogInterface, arg1: Int) {
                        arg0.dismiss()
                    }
                }).show()
        } else {
            if (error.contains("error")) {
                AlertDialog.Builder(this).setCancelable(false)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(resources.getString(R.string.connection_problem_try_again_later))
                    .setPositiveButton("BACK", object : DialogInterface.OnClickListener {
                        override fun onClick(arg0: DialogInterface, arg1: Int) {
                            arg0.dismiss()
                        }
                    }).show()
            } else {
                AlertDialog.Builder(this).setCancelable(false)
                    .setTitle(getString(R.string.app_name)).setMessage(error)
                    .setPositiveButton("BACK", object : DialogInterface.OnClickListener {
                        override fun onClick(arg0: DialogInterface, arg1: Int) {
                            img_loader_tac_login.visibility = View.GONE
                            img_loader_tacid_login.visibility = View.GONE
                            clTransparent.visibility = View.GONE
                            arg0.dismiss()
                        }
                    }).show()
            }
        }
    }

    /**
     * Shows the connection-problem text in a non-cancelable dialog with a single button.
     */
    protected fun nointernetConnection() {
        AlertDialog.Builder(this).setCancelable(false)
            .setTitle(getString(R.string.app_name))
            .setMessage(resources.getString(R.string.connection_problem_try_again_later))
            .setPositiveButton("Okay", object : DialogInterface.OnClickListener {
                override fun onClick(arg0: DialogInterface, arg1: Int) {
                    arg0.dismiss()
                }
            }).show()
    }


    /**
     * Filled from the profile's uchat_name and uchat_status when present; otherwise they stay "".
     * webSocketConnection writes them to dBOthers.
     */
    internal var uchat_name = ""
    internal var uchat_status = ""

    /**
     * Parses getUserResult rather than its response argument; both call sites pass that same
     * string. Any exception, including a missing data, id, attributes or redirect_page_id field,
     * ends in failed(""), which shows the connection-problem dialog.
     */
    protected fun usersuccess(response: String) {
        try {
            BaseActivity.profileDetailsJSON = response


            val getData = JSONObject(getUserResult).getString("data")

            val objData = JSONObject(getData)
            BaseActivity.USER_ID = objData.getString("id")
            val attributes = objData.getString("attributes")
            val objAttributes = JSONObject(attributes)
            val getRoleid = objAttributes.optString("role_id")
            // A missing or empty role_id is stored as "2", the role that webSocketConnection
            // treats as a chat user.
            if (getRoleid == "") {
                prefManager!!.setRoleId("2")
            } else {
                prefManager!!.setRoleId(getRoleid)
            }

            if (objAttributes.has("uchat_name")) {
                uchat_name = objAttributes.getString("uchat_name")
            }

            if (objAttributes.has("uchat_status")) {
                uchat_status = objAttributes.getString("uchat_status")
            }

            if (objAttributes.has("username")) {
                BaseActivity.user_name = objAttributes.getString("username")
            }
            prefManager!!.setMerchantName(BaseActivity.user_name)
            if (objAttributes.has("phonecode")) {
                BaseActivity.user_mobile_number = objAttributes.getString("phonecode")
            }

            if (objAttributes.has("qr_code_acc_no")) {
                BaseActivity.accountQRCode =
                    objAttributes.getString("qr_code_acc_no")
                // Keeps only the text after the first comma: "abc,XYZ" becomes "XYZ". With no
                // comma, indexOf returns -1, so substring(0) keeps the whole value.
                BaseActivity.accountQRCode =
                    BaseActivity.accountQRCode.substring(BaseActivity.accountQRCode.indexOf(",") + 1)
            }

            if (objAttributes.has("account_type")) {
                prefManager!!.setAccountType(objAttributes.getString("account_type"))
            }

            if (objAttributes.has("wallet_activated")) {
                // toBoolean is true only for "true" in any letter case, so values such as "1"
                // store false.
                if (objAttributes.getString("wallet_activated").toBoolean()) {
                    prefManager!!.setActiveWallet(true)
                } else {
                    prefManager!!.setActiveWallet(false)
                }

            }


            val getResult = objAttributes.has("local")
            if (getResult) {
                // Only the exact string "1" sets the flag; any other value clears it, and a
                // missing key leaves the stored value unchanged.
                if (objAttributes.getString("local") == "1") {
                    prefManager!!.setIsMalaysian(true)
                } else {
                    prefManager!!.setIsMalaysian(false)
                }
            }

            if (objAttributes.has("account_number")) {
                dBOthers.insertRecord(
                    "account_number",
                    objAttributes.getString("account_number")
                )
            }


            if (objAttributes.has("contact_type") && objAttributes.has("phone_number")) {
                val contactType = objAttributes.getString("contact_type")
                val phoneNumber = objAttributes.getString("phone_number")

                // phoneNumberTAC is set only when contact_type is "Mobile", ignoring case.
                if (contactType.equals("Mobile", true)) {
                    BaseActivity.phoneNumberTAC = phoneNumber
                }
            }

            if (objAttributes.has("payment_methods")) {
                try {
                    // The four bank lists are cleared only when payment_methods is present;
                    // getJSONArray throws, and the throw is caught locally, if the value is not an
                    // array.
                    BaseActivity.USerBankID.clear()
                    BaseActivity.UserBankName.clear()
                    BaseActivity.UserBankImage.clear()
                    BaseActivity.UserBankCode.clear()
                    if (objAttributes.getString("payment_methods") != "") {
                        val arr = objAttributes.getJSONArray("payment_methods")
                        val lengthJsonArr = arr.length() - 1
                        for (i in 0..lengthJsonArr) {
                            val getMerchantObj = arr.getJSONObject(i)
                            BaseActivity.USerBankID.add(getMerchantObj.getString("id"))
                            BaseActivity.UserBankName.add(getMerchantObj.getString("name"))
                            BaseActivity.UserBankImage.add(getMerchantObj.getString("image"))
                            BaseActivity.UserBankCode.add(getMerchantObj.getString("code"))
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }


            // The placeholder entry is appended on every call, after any parsed methods. When
            // payment_methods is absent it is added to whatever the lists already held.
            BaseActivity.USerBankID.add("99999")
            BaseActivity.UserBankName.add("Add Image")
            BaseActivity.UserBankImage.add("rectangle_30")
            BaseActivity.UserBankCode.add("code")


            val getRedirct = JSONObject(attributes)
            val pageId = getRedirct.getString("redirect_page_id")
            prefManager!!.setRedirectPageId(pageId)

            BaseActivity.checkLogin = pageId
            // The username becomes userID, which later names the backup zip and the restore
            // target.
            userID = BaseActivity.user_name
            phoneNumberID = BaseActivity.user_mobile_number
            userPassword = getPassword


            // A backup_chat of 0 connects straight away. Otherwise the user continues when online,
            // is offered a restore when offline with an encrypted local backup under
            // UChatBackup/Backups, and otherwise connects through "0".
            if (objAttributes.has("backup_chat")) {
                if (objAttributes.getInt("backup_chat") == 0) {
                    webSocketConnection("1")
                } else {

                    val dbPath = Environment.getExternalStorageDirectory().path +
                            File.separator + "UChatBackup" + File.separator + "Backups"

                    if (intenetConnectionOn) {
                        cont(uchat_name, uchat_status)
                    } else if (UChatRestore.checkIfUserZipBackupEncryptedExists(
                            dbPath,
                            userID
                        )
                    ) {

                        showRestoreDialog(uchat_name, uchat_status)
                    } else {
                        webSocketConnection("0")
                    }
                }
            } else {
                // Without backup_chat, an online user continues through cont and an offline one
                // connects through "0".
                if (intenetConnectionOn) {
                    cont(uchat_name, uchat_status)
                } else {
                    webSocketConnection("0")
                }
            }
        } catch (e: Exception) {
            e.message
            failed("")
        }
    }

    /**
     * The loaders and overlay end up visible and stay up while the connection starts through "1".
     * The name and status arguments are not read here.
     */
    private fun cont(uchat_name: String, uchat_status: String) {
        img_loader_tac_login.visibility = View.GONE
        img_loader_tacid_login.visibility = View.GONE
        clTransparent.visibility = View.GONE
        img_loader_tac_login.visibility = View.VISIBLE
        img_loader_tacid_login.visibility = View.VISIBLE
        clTransparent.visibility = View.VISIBLE
        webSocketConnection("1")
    }

    /**
     * The test argument only appears in the log line. Role "2", compared ignoring case, takes the
     * chat path; every other role opens the merchant dashboard and closes this screen.
     */
    private fun webSocketConnection(test: String) {
        showLOG("check role id ::" + prefManager!!.getRoleId1())
        if (prefManager!!.getRoleId1().equals("2", true)) {
            try {
                LoginFirstTime = true
                showLOG("Login : $test")
                // dBOthers is cleared and then refilled with the session identity, the backup time
                // and size from the Drive path, and a not-connected socket state; each later key
                // is removed before it is inserted again.
                dBOthers.deleteAllRecord()
                dBOthers.insertRecord("UserID", userID)
                dBOthers.insertRecord("PhoneNumber", BaseActivity.user_mobile_number)
                dBOthers.insertRecord("DeviceID", device_id)
                dBOthers.insertRecord("Password", userPassword)
                dBOthers.deleteRecord(userName_chat)
                dBOthers.insertRecord(userName_chat, BaseActivity.loginUsername)
                dBOthers.deleteRecord(displayName_chat)
                dBOthers.insertRecord(displayName_chat, uchat_name)
                dBOthers.deleteRecord(status_chat_other)
                dBOthers.insertRecord(status_chat_other, uchat_status)
                dBOthers.deleteRecord(email_chat)
                dBOthers.insertRecord(email_chat, "")
                dBOthers.deleteRecord(backupFileDateTime)
                dBOthers.insertRecord(backupFileDateTime, temp_dbOtherSaveTime)
                dBOthers.deleteRecord(backupFileSize)
                dBOthers.insertRecord(backupFileSize, temp_dbOtherSaveSize)
                dBOthers.deleteRecord(connectedSocketString)
                dBOthers.insertRecord(connectedSocketString, webSocket_NotConnected)
                // The local chat database directory is deleted recursively before
                // WebSocket.connectWebSocket runs, so the session starts from an empty database.
                if (BaseActivityChat.getDatabasePath().exists()) {
                    MoreActivity.deleteRecursive(BaseActivityChat.getDatabasePath())
                }

                WebSocket.connectWebSocket("login")
                prefManager!!.setLaunchHomeFromLogin(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            startActivity(
                Intent(
                    getActiveContext(),
                    MerchantDashboardActvityView::class.java
                )
            )
            finish()
        }
    }

    /**
     * "Yes" starts initRestore and "No" continues without a restore; the dialog cannot be
     * dismissed any other way.
     */
    private fun showRestoreDialog(uchat_name: String, uchat_status: String) {
        val builder = AlertDialog.Builder(this@LoginActivityChatNew)
        builder.setMessage("Do you want to restore your chat?")
        builder.setCancelable(false)
        builder.setPositiveButton(
            "Yes"
        ) { di, _ ->
            di.dismiss()
            initRestore()
        }
        builder.setNegativeButton(
            "No"
        ) { di, _ ->
            di.dismiss()
            cont(uchat_name, uchat_status)
        }
        builder.create().show()
    }

    /**
     * An account that is already signed in goes straight to building the Drive helper and
     * downloading. Otherwise signIn starts the chooser, and the flow resumes in onActivityResult
     * and handleSignInResult.
     */
    protected fun onLoginDrive() {

        val account = GoogleSignIn.getLastSignedInAccount(applicationContext)

        if (account == null) {

            signIn()
        } else {
            val googleDriveService = DriveServiceHelper.getGoogleDriveService(
                applicationContext,
                account,
                "appName"
            )
            mDriveServiceHelper = DriveServiceHelper(googleDriveService)
            downLoadFile()

        }

    }

    /**
     * Any exception, including the NullPointerException thrown when buildGoogleSignInClient
     * returns null, is swallowed, so the sign-in chooser simply never opens.
     */
    private fun signIn() {
        try {
            mGoogleSignInClient = buildGoogleSignInClient()
            startActivityForResult(mGoogleSignInClient!!.signInIntent, REQUEST_CODE_SIGN_IN)
        } catch (e: Exception) {
        }
    }

    /**
     * Requests the Drive file scope and the email address on top of the default sign-in. Returns
     * null if building the client throws.
     */
    private fun buildGoogleSignInClient(): GoogleSignInClient? {
        try {
            val signInOptions =
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestScopes(Drive.SCOPE_FILE)
                    .requestEmail()
                    .build()
            return GoogleSignIn.getClient(applicationContext, signInOptions)
        } catch (e: Exception) {
            return null
        }


    }

    /**
     * On success it builds the Drive helper for that account and downloads; on failure it logs and
     * continues login through webSocketConnection("2").
     */
    private fun handleSignInResult(result: Intent) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
            .addOnSuccessListener(object : OnSuccessListener<GoogleSignInAccount> {
                override fun onSuccess(googleSignInAccount: GoogleSignInAccount) {
                    Log.d(TAG, "Signed in as " + googleSignInAccount.email!!)

                    mDriveServiceHelper = DriveServiceHelper(
                        DriveServiceHelper.getGoogleDriveService(
                            applicationContext,
                            googleSignInAccount,
                            "appName"
                        )
                    )
                    Log.d(TAG, "handleSignInResult: $mDriveServiceHelper")

                    downLoadFile()

                }
            })
            .addOnFailureListener(object : OnFailureListener {
                override fun onFailure(exception: Exception) {
                    Log.e(TAG, "Unable to sign in.", exception)
                    webSocketConnection("2")
                }
            })
    }

    private fun downLoadFile() {

        // Nothing happens while the Drive helper is null, so no callback fires and login does not
        // continue from here.
        if (mDriveServiceHelper == null) {
        } else {
            downloadDocumentGDrive = DownloadDocumentGDrive(mDriveServiceHelper)
            // The zip names come from userID: for user "u1", the download goes to "<external
            // storage>/u1.zip" and the names passed on are "u1_1.zip" and "u1.zip".
            val tempPath =
                Environment.getExternalStorageDirectory()
                    .toString() + "/" + userID + ".zip"
            val UChatPath =
                Environment.getExternalStorageDirectory()
                    .toString()

            val backupFileNameReplica =
                userID + "_1" + ".zip"
            val backupFileName =
                userID + ".zip"
            downloadDocumentGDrive!!.createDriveUpload(
                tempPath,
                UChatPath,
                backupFileNameReplica,
                backupFileName,
                "123456",
                "123456",
                object : DownloadSuccessFully {
                    override fun onFileSuccessfullyDownload(
                        msg: String,
                        savedTime: String,
                        savedSize: String
                    ) {

                        // Saved so that webSocketConnection can write the backup time and size
                        // into dBOthers.
                        temp_dbOtherSaveTime = savedTime
                        temp_dbOtherSaveSize = savedSize
                        val dbPath =
                            Environment.getDataDirectory().path +
                                    Environment.getDataDirectory().path + File.separator +
                                    "com.pelneno.UChatPay" + File.separator +
                                    "databases"

                        val sdPath =
                            Environment.getExternalStorageDirectory().path + "/UChat/database"
                        try {

                            val sd =
                                File(sdPath)

                            // Each file under the external UChat/database folder is copied under
                            // the same name into the directory built in dbPath. If that folder is
                            // missing, listFiles returns null, and the loop throws into the catch,
                            // which connects through "4".
                            for (sderired in sd.listFiles()) {
                                val DB =
                                    dbPath + "/" + sderired.name
                                val currentDB =
                                    File(DB)
                                val sourceChannel =
                                    FileInputStream(sderired).channel
                                // use closes each channel when its block ends, so both handles are
                                // released even if transferFrom throws.
                                sourceChannel.use {
                                    val destinationChannel =
                                        FileOutputStream(currentDB).channel
                                    destinationChannel.use {
                                        destinationChannel.transferFrom(
                                            sourceChannel,
                                            0,
                                            sourceChannel.size()
                                        )
                                    }
                                }
                            }
                            // After all files are copied the login continues through "3"; a copy
                            // error continues through "4" instead.
                            webSocketConnection("3")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            webSocketConnection("4")
                        }
                    }

                    // A failed download still completes the login, through "5", without restoring
                    // anything.
                    override fun onFailureListener(msg: String) {

                        webSocketConnection("5")
                    }
                })
        }
    }


}
