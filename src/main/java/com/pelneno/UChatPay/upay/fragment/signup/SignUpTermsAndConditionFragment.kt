/*
 * Runs the last sign-up step: it shows the terms page in a web view, then a dialog that asks for
 * an optional invite code, then registers the account and loads the new user's profile. Accept
 * opens the dialog; a typed code is checked through CheckInvitCodeViewModel and comes back through
 * onRequestComplete, while Skip goes on with an empty code. afterInviteCode gets a Firebase token,
 * callSignInApi posts the stored sign-up answers with SignUpAPIAsyntask, and on success the tokens
 * are saved and proceedToLogin fetches the profile with UserAsyntask. usersuccess copies that
 * profile into BaseActivity statics, preferences and chat records, then connects the chat web
 * socket. The fragment must be hosted by SignUpActivityView, because most methods cast the
 * activity to it.
 */
package com.pelneno.UChatPay.upay.fragment.signup

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.iid.FirebaseInstanceId
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.activity.WebSocket
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.activity.ui.signup.SignUpActivityView
import com.pelneno.UChatPay.upay.fragment.signup.callback.SignUpHttpCallBack
import com.pelneno.UChatPay.upay.fragment.signup.viewmodel.CheckInvitCodeViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import im.delight.android.webview.AdvancedWebView

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own web view listener and as the ServiceCallBack for the invite code check, so both
 * kinds of callback land back in this fragment.
 */
class SignUpTermsAndConditionFragment : Fragment(), AdvancedWebView.Listener, ServiceCallBack {
    private lateinit var mView: View
    private lateinit var awvsignin: AdvancedWebView
    private lateinit var prefManager: PrefManager
    /**
     * Set from ANDROID_ID in onCreateView and later sent with the sign-up request, the profile
     * request and the chat DeviceID record, so those steps rely on onCreateView having run first.
     */
    private lateinit var deviceID: String
    /**
     * Holds the invite code dialog built by the most recent Accept click; onRequestComplete
     * dismisses it, which is only reached after a click has set it.
     */
    lateinit var dialog: Dialog
    /**
     * Created again on each onCreateView; this fragment passes itself as the callback of its
     * requests, so results come back through onRequestComplete.
     */
    lateinit var checkInviteCodeViewModel: CheckInvitCodeViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_sign_up_terms_and_condition, container, false)

        // Built before initView, because the Accept handler set up there uses this view model.
        checkInviteCodeViewModel = CheckInvitCodeViewModel()

        initView()

        // Page events go to the listener methods further down, all of which are empty.
        mView.findViewById<AdvancedWebView>(R.id.awvsignin).setListener(activity, this)

        // The same terms page is loaded in every environment
        AppConfig.mProductionEnable
        mView.findViewById<AdvancedWebView>(R.id.awvsignin).loadUrl("https://terms.example/terms_of_service")
        val mcontext: Context = requireActivity()
        // ANDROID_ID is read through the activity's content resolver and kept for the whole
        // sign-up flow.
        deviceID = Settings.Secure.getString(mcontext.contentResolver, Settings.Secure.ANDROID_ID)
        BaseActivityChat.showLOG("deviceID-$deviceID")

        return mView
    }

    override fun onResume() {
        super.onResume()
        // Forwards the fragment lifecycle to AdvancedWebView, which the library expects so it can
        // pause and resume the page.
        mView.findViewById<AdvancedWebView>(R.id.awvsignin).onResume()
    }

    override fun onPause() {
        mView.findViewById<AdvancedWebView>(R.id.awvsignin).onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mView.findViewById<AdvancedWebView>(R.id.awvsignin).onDestroy()
        super.onDestroy()
    }

    /**
     * Wires the toolbar and the Accept button; nothing else happens until Accept is tapped.
     */
    private fun initView() {
        // Both this instance and static PrefManager calls are used below, for example
        // getReferralCode and getPassaccessToken.
        prefManager = PrefManager(context)
        (activity as SignUpActivityView).setCurrentFragment(SignUpTermsAndConditionFragment())
        (activity as SignUpActivityView).setToolbarTitle("User Terms & Conditions")

        // Each tap builds a new Dialog and overwrites the dialog field, so onRequestComplete
        // always dismisses the latest one.
        mView.findViewById<Button>(R.id.btnTermsConditionAccept).setOnClickListener {
            dialog = Dialog(requireActivity())
            dialog.setContentView(R.layout.dialog_invite_code)
            // window!! throws if the dialog has no window; the transparent background and
            // MATCH_PARENT size let the dialog layout fill the screen.
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.setCancelable(true)
            dialog.window!!
                .setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            val btndone: Button = dialog.findViewById(R.id.btn_next)
            val btnskip: Button = dialog.findViewById(R.id.btn_skip)
            val imgback: ImageView = dialog.findViewById(R.id.toolbarBackBtn)
            val toolbarTitle: TextView = dialog.findViewById(R.id.toolbarTvTitle)
            var edtInviteCode: EditText = dialog.findViewById(R.id.txt_invite_code)

            toolbarTitle.text = "User Terms & Conditions"

            // Fills in a stored referral code when there is one; both branches leave the field
            // enabled, so the user can always edit it.
            if (PrefManager.getReferralCode() != ""){
                edtInviteCode.setText(PrefManager.getReferralCode())
                edtInviteCode.isEnabled = true
            }else{
                edtInviteCode.isEnabled = true
            }

            // On focus the field gets the dark border and focused padding; on blur it goes back to
            // the plain border only when empty, so a typed code keeps the dark style.
            edtInviteCode.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                try {
                    if (hasFocus) {
                        dialog.findViewById<TextInputLayout>(R.id.txt_zapp_fullname).background =
                            ContextCompat.getDrawable(
                                activity as SignUpActivityView,
                                R.drawable.button_round_with_border_dark_black
                            )
                        Utility.getInstance().setPaddingWhenFoucs(
                            requireActivity(),
                            dialog.findViewById<TextInputLayout>(R.id.txt_zapp_fullname)
                        )
                    } else if (edtInviteCode.text.toString() == "") {
                        dialog.findViewById<TextInputLayout>(R.id.txt_zapp_fullname)
                            .setBackground(
                                ContextCompat.getDrawable(
                                    activity as SignUpActivityView,
                                    R.drawable.button_round_with_border_black
                                )
                            )
                        Utility.getInstance().setPaddingWhenNotFoucs(
                            requireActivity(),
                            dialog.findViewById<TextInputLayout>(R.id.txt_zapp_fullname)
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Any edit forces the focused style, even if a later blur would otherwise reset it.
            edtInviteCode.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    dialog.findViewById<TextInputLayout>(R.id.txt_zapp_fullname)
                        .setBackground(
                            ContextCompat.getDrawable(
                                activity as SignUpActivityView,
                                R.drawable.button_round_with_border_dark_black
                            )
                        )
                    Utility.getInstance().setPaddingWhenFoucs(
                        activity as SignUpActivityView,
                        dialog.findViewById<TextInputLayout>(R.id.txt_zapp_fullname)
                    )
                }

                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }
            })

            // An empty field only gets the highlighted border and sends no request; a non-empty
            // code is verified, and its reply arrives in onRequestComplete tagged with
            // API_VERIFY_INVITE_CODE.
            btndone.setOnClickListener(View.OnClickListener {
                if (edtInviteCode.text.toString() == "") {
                    dialog.findViewById<TextInputLayout>(R.id.txt_zapp_fullname).background =
                        requireActivity().getDrawable(R.drawable.button_round_with_border)
                    Utility.getInstance().setPaddingWhenFoucs(
                        activity as SignUpActivityView,
                        dialog.findViewById<TextInputLayout>(R.id.txt_zapp_fullname)
                    )
                } else {
                    checkInviteCodeViewModel.callCheckInviteCodeWebservice(
                        activity as SignUpActivityView, edtInviteCode.text.toString(),
                        this, ServiceCallBack.API_VERIFY_INVITE_CODE
                    )
                }
            })

            // Back just closes the dialog; no sign-up request is sent.
            imgback.setOnClickListener { dialog.dismiss() }
            // Skip signs up with an empty invite code, which is sent as agency_user_id.
            btnskip.setOnClickListener {
                dialog.dismiss()
                afterInviteCode("")
            }
            dialog.show()
        }
    }

    /**
     * Shows the loading view, fetches the Firebase instance token, and only then starts the
     * sign-up request; if the token task fails, the loading view is removed and a toast is shown.
     */
    fun afterInviteCode(inviteCode:String){
        (activity as SignUpActivityView).showLoading(requireContext())
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // The token can be null, and it is passed on as is into callSignInApi.
                    val token = task.result?.token

                    callSignInApi(token, inviteCode, object : SignUpHttpCallBack {
                        override fun onSuccess(data: String) {
                            // onSuccess runs inside SignUpAPIAsyntask's try block, so a missing
                            // access_token or refresh_token throws there and ends in onFailure
                            // with the raw response.
                            val jsonObj = JSONObject(data)
                            prefManager.setPassaccessToken(jsonObj.getString("access_token"))
                            prefManager.setPassrefreshToken(jsonObj.getString("refresh_token"))
                            prefManager.setCountriesCodeNumber((activity as SignUpActivityView).readDataFromPaperDb("countryCode"))
                            prefManager.setCountriesCodeName((activity as SignUpActivityView).readDataFromPaperDb("nationality"))
                            // The referral code is cleared after a successful sign-up, so later
                            // invite dialogs start empty.
                            prefManager.setReferralCode("")
                            // Has to come after setPassaccessToken, because UserAsyntask reads the
                            // access token from PrefManager when it runs.
                            proceedToLogin()
                        }

                        // Gets either the whole error JSON or the raw unparsable response, and
                        // passes it to Utility.onErrorResponse.
                        override fun onFailure(data: String) {
                            (activity as SignUpActivityView).removeLoading()
                            Utility.getInstance().onErrorResponse(activity as SignUpActivityView, data)
                        }

                        // Reached when the sign-up response is an empty string.
                        override fun onNoConnection() {
                            (activity as SignUpActivityView).removeLoading()
                            nointernetConnection(0)
                        }
                    })
                } else {
                    (activity as SignUpActivityView).removeLoading()
                    Toast.makeText(requireContext(), "No Connection", Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * Reads each sign-up answer from the activity's Paper DB by key and sends them all in one
     * request; the local named zappId holds the "fullname" record and goes out as udn.
     */
    fun callSignInApi(fcmInstanceId: String?, inviteCode: String?, callBack: SignUpHttpCallBack) {
        val zappId = (activity as SignUpActivityView).readDataFromPaperDb("fullname")
        // Removes all whitespace from the stored id, so "ab c" becomes "abc".
        val uchatId = (activity as SignUpActivityView).readDataFromPaperDb("zappId").replace("\\s".toRegex(), "")
        val nationalityId = (activity as SignUpActivityView).readDataFromPaperDb("nationalityid")
        val nationalityIdCode = (activity as SignUpActivityView).readDataFromPaperDb("nationality_code_id")
        val phoneNumberID = (activity as SignUpActivityView).readDataFromPaperDb("fullphoneNumber")
        val emailID = (activity as SignUpActivityView).readDataFromPaperDb("email")
        val password = (activity as SignUpActivityView).readDataFromPaperDb("password")
        val countryCode = (activity as SignUpActivityView).readDataFromPaperDb("countryCode")
        val securityImageID = (activity as SignUpActivityView).readDataFromPaperDb("securityimageID")
        val securityPin = (activity as SignUpActivityView).readDataFromPaperDb("securityPin")
        val status = "false"
        val fingerPrintAvailable = (activity as SignUpActivityView).readDataFromPaperDb("isFingerPrintAvailable")

        // A new task is made for each call, because an AsyncTask can only be executed once.
        val signUpAPIAsyntask = SignUpAPIAsyntask()

        // The order of these arguments is the contract with doInBackground, which reads them by
        // index: the callback must stay at index 14, the invite code at 15 and the nationality
        // code id at 16.
        signUpAPIAsyntask.execute(
            zappId,
            uchatId,
            nationalityId,
            phoneNumberID,
            emailID,
            password,
            fcmInstanceId,
            deviceID,
            countryCode,
            securityImageID,
            securityPin,
            status,
            fingerPrintAvailable,
            "36",
            callBack,
            inviteCode,
            nationalityIdCode
        )
    }

    /**
     * Shows a dialog that cannot be cancelled; RETRY only closes it, and the check argument does
     * not change what is shown.
     */
    fun nointernetConnection(check:Int) {
        val builder = AlertDialog.Builder(
            activity
        ).setCancelable(false)
            .setTitle(resources.getString(R.string.app_name))
            .setMessage(
                resources.getString(
                    R.string.something_wrong_try_again_later
                )
            )
            .setPositiveButton(
                "RETRY"
            ) { dialog, which ->
            }
        builder.show()
    }

    /**
     * Parses the profile response into shared state; any exception in this part removes the
     * loading view, shows the raw response through userfailed and returns before the chat records
     * are written.
     */
    fun usersuccess(getString: String) {
        var profile_image = ""
        var usr_chat_status = ""
        try {
            // The raw response is stored before parsing, so it is kept even when parsing later
            // fails.
            BaseActivity.profileDetailsJSON = getString
            val toJSONObject = JSONObject(getString)
            // The "data" value is read as a string and parsed again; getString on a nested object
            // returns its JSON text, so this works for an object.
            BaseActivity.USER_ID =
                JSONObject(toJSONObject.getString("data")).getString("id")
            val profileDetailsJSON = JSONObject(
                JSONObject(toJSONObject.getString("data")).getString("attributes")
            )
            // optString gives "" for a missing key, so a profile with no role_id is saved with
            // role "2".
            var userRole = profileDetailsJSON.optString("role_id")
            if (userRole == "") {
                userRole = "2"
            }
            prefManager.setRoleId(userRole)
            // toBoolean is true only for "true" in any letter case; every other value stores
            // false.
            if (profileDetailsJSON.has("wallet_activated")) {
                prefManager.setActiveWallet(profileDetailsJSON.getString("wallet_activated").toBoolean())
            }
            if (profileDetailsJSON.has("username")) {
                BaseActivity.user_name = profileDetailsJSON.getString("username")
            }
            // profile_image takes the uchat_name value and is later written as the chat display
            // name.
            if (profileDetailsJSON.has("uchat_name")) {
                profile_image = profileDetailsJSON.getString("uchat_name")
            }
            if (profileDetailsJSON.has("uchat_status")) {
                usr_chat_status = profileDetailsJSON.getString("uchat_status")
            }
            // If the profile has no username, this saves whatever BaseActivity.user_name already
            // held.
            prefManager.setMerchantName(BaseActivity.user_name)
            if (profileDetailsJSON.has("phonecode")) {
                BaseActivity.user_mobile_number = profileDetailsJSON.getString("phonecode")
            }
            if (profileDetailsJSON.has("qr_code_acc_no")) {
                BaseActivity.accountQRCode = profileDetailsJSON.getString("qr_code_acc_no")
                // Keeps the text after the first comma, so "a,b,c" becomes "b,c"; with no comma,
                // indexOf gives -1 and the whole string is kept.
                BaseActivity.accountQRCode = BaseActivity.accountQRCode.substring(
                    BaseActivity.accountQRCode.indexOf(",") + 1
                )
            }
            if (profileDetailsJSON.has("wallet_activated")) {
                prefManager.setActiveWallet(profileDetailsJSON.getString("wallet_activated").toBoolean())
            }
            // "1" sets the flag true and any other value sets it false; when the key is absent,
            // the stored flag is left as it was.
            if (profileDetailsJSON.has("local")) {
                if (profileDetailsJSON.getString("local") == "1") {
                    prefManager.setIsMalaysian(true)
                } else {
                    prefManager.setIsMalaysian(false)
                }
            }
            if (profileDetailsJSON.has("phonecode")) {
                BaseActivity.user_mobile_number = profileDetailsJSON.getString("phonecode")
            }
            if (profileDetailsJSON.has("qr_code_acc_no")) {
                BaseActivity.accountQRCode = profileDetailsJSON.getString("qr_code_acc_no")
                BaseActivity.accountQRCode = BaseActivity.accountQRCode.substring(
                    BaseActivity.accountQRCode.indexOf(",") + 1
                )
            }
            // The TAC phone number is set only when both keys exist and contact_type equals
            // "Mobile" in any case.
            if (profileDetailsJSON.has("contact_type") &&
                profileDetailsJSON.has("phone_number")
            ) {
                val typeContact = profileDetailsJSON.getString("contact_type")
                val phone_number = profileDetailsJSON.getString("phone_number")
                if (typeContact.equals("Mobile", ignoreCase = true)) {
                    BaseActivity.phoneNumberTAC = phone_number
                }
            }
            // These four lists are parallel and indexed together, so each payment method adds one
            // entry to every list.
            if (profileDetailsJSON.has("payment_methods")) {
                try {
                    // Clearing the lists first stops a repeated call from adding the same methods
                    // twice.
                    BaseActivity.USerBankID.clear()
                    BaseActivity.UserBankName.clear()
                    BaseActivity.UserBankImage.clear()
                    BaseActivity.UserBankCode.clear()
                    // A payment_methods value of "" skips the loop and leaves the lists empty
                    // before the fixed entry below.
                    if (profileDetailsJSON.getString("payment_methods") != "") {
                        val Jarry = profileDetailsJSON.optJSONArray("payment_methods")
                        for (i in 0 until Jarry.length()) {
                            val `object` = Jarry.getJSONObject(i)
                            BaseActivity.USerBankID.add(`object`.getString("id"))
                            BaseActivity.UserBankName.add(`object`.getString("name"))
                            BaseActivity.UserBankImage.add(`object`.getString("image"))
                            BaseActivity.UserBankCode.add(`object`.getString("code"))
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            // The same fixed entry is added to all four lists after any bank entries, so it is
            // always last and at the same index in each list.
            BaseActivity.USerBankID.add("99999")
            BaseActivity.UserBankName.add("Add Image")
            BaseActivity.UserBankImage.add("rectangle_30")
            BaseActivity.UserBankCode.add("code")
            // Throws when redirect_page_id is missing
            profileDetailsJSON.getString("redirect_page_id")
        } catch (e: Exception) {
            (activity as SignUpActivityView).removeLoading()
            e.printStackTrace()
            userfailed(getString)
            return
        }


        //// ChatSignup
        BaseActivityChat.dBOthers!!.deleteRecord("userName")
        // This block is outside the try and runs only when parsing succeeded. Display name and
        // status are written as "" when their keys are missing.
        BaseActivityChat.dBOthers!!.insertRecord("userName", BaseActivity.loginUsername)
        // The chat session statics are filled from the same stored sign-up answers that were sent
        // to the server.
        BaseActivityChat.userID = (activity as SignUpActivityView).readDataFromPaperDb("zappId")
        BaseActivityChat.phoneNumberID =
            (activity as SignUpActivityView).readDataFromPaperDb("fullphoneNumber")
        BaseActivityChat.userPassword = (activity as SignUpActivityView).readDataFromPaperDb("password")
        // Each key is deleted before it is inserted, so every record holds just one current value.
        BaseActivityChat.dBOthers!!.deleteRecord("UserID")
        BaseActivityChat.dBOthers!!.deleteRecord("PhoneNumber")
        BaseActivityChat.dBOthers!!.deleteRecord("DeviceID")
        BaseActivityChat.dBOthers!!.deleteRecord("Password")
        BaseActivityChat.dBOthers!!.insertRecord("UserID", BaseActivityChat.userID)
        BaseActivityChat.dBOthers!!.insertRecord("PhoneNumber", BaseActivityChat.phoneNumberID)
        BaseActivityChat.dBOthers!!.insertRecord("DeviceID", deviceID)
        BaseActivityChat.dBOthers!!.insertRecord("Password", BaseActivityChat.userPassword)
        // The username, display name, status and email records are also replaced; the email is
        // always written as an empty string.
        BaseActivityChat.dBOthers!!.deleteRecord(BaseActivityChat.userName_chat)
        BaseActivityChat.dBOthers!!.insertRecord(BaseActivityChat.userName_chat,
            BaseActivity.loginUsername
        )
        BaseActivityChat.dBOthers!!.deleteRecord(BaseActivityChat.displayName_chat)
        BaseActivityChat.dBOthers!!.insertRecord(BaseActivityChat.displayName_chat, profile_image)
        BaseActivityChat.dBOthers!!.deleteRecord(BaseActivityChat.status_chat_other)
        BaseActivityChat.dBOthers!!.insertRecord(BaseActivityChat.status_chat_other, usr_chat_status)
        BaseActivityChat.dBOthers!!.deleteRecord(BaseActivityChat.email_chat)
        BaseActivityChat.dBOthers!!.insertRecord(BaseActivityChat.email_chat, "")
        (activity as SignUpActivityView).removeLoading()
        // Connect Chat web socket
        try {
            // LoginFirstTime stays true until displayDialog's button resets it.
            BaseActivityChat.LoginFirstTime = true
            WebSocket.connectWebSocket("Register")
            // This runs only if connectWebSocket returns without throwing, because it comes after
            // the connect call in the same try.
            prefManager.setLaunchHomeFromSignup(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Shows the given text as the message, unchanged, in a dialog that cannot be cancelled; BACK
     * only closes it.
     */
    fun userfailed(getString: String) {
        val builder =
            AlertDialog.Builder(
                context
            ).setCancelable(false)
                .setTitle(
                    requireContext().resources.getString(
                        R.string.app_name
                    )
                )
                .setMessage(getString)
                .setPositiveButton(
                    "BACK"
                ) { dialog, which -> }
        builder.show()
    }

    /**
     * Shows loading and fetches the profile with the access token saved just before; each outcome
     * either reaches usersuccess or removes the loading view.
     */
    fun proceedToLogin(){
        (activity as SignUpActivityView).showLoading(requireContext())
        val userAsyntask = UserAsyntask()
        userAsyntask.execute(deviceID, object : SignUpHttpCallBack {
            override fun onSuccess(data: String) {
                usersuccess(data)
            }

            override fun onFailure(data: String) {
                (activity as SignUpActivityView).removeLoading()
                userfailed(data)
            }

            override fun onNoConnection() {
                (activity as SignUpActivityView).removeLoading()
                nointernetConnection(1)
            }
        })
    }

    /**
     * Builds the success dialog and removes the loading view; its button starts the home screen
     * with CLEAR_TOP and finishes the sign-up activity.
     */
    fun displayDialog() {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.success_dialog)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!
            .setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        (activity as SignUpActivityView).removeLoading()
        val btnDone = dialog.findViewById<Button>(R.id.succesDoneBtn)
        val tvStatus = dialog.findViewById<TextView>(R.id.successTvStatus)
        val tvMessage = dialog.findViewById<TextView>(R.id.successMessage)
        tvStatus.text = "Sign Up Successful"
        tvMessage.text = "Yippee! We’re excited that you’re officially a Zapper."
        val logo = dialog.findViewById<ImageView>(R.id.ivZappLogo)
        val circleLogo = dialog.findViewById<ImageView>(R.id.ivCircleBackground)
        val whiteTick = dialog.findViewById<ImageView>(R.id.ivWhiteTick)
        circleLogo.visibility = View.GONE
        whiteTick.visibility = View.GONE
        logo.visibility = View.VISIBLE
        logo.setImageResource(R.drawable.zapp_all_family)
        btnDone.text = "Go To Homepage"
        btnDone.setOnClickListener {
            activity?.runOnUiThread {
                // The flag set before the web socket connects in usersuccess is reset when the
                // user leaves for the home screen.
                BaseActivityChat.LoginFirstTime = false
                // The intent is built from BaseActivityChat's active context rather than this
                // fragment's activity.
                val intent = Intent(
                    BaseActivityChat.getActiveContext(),
                    HomeScreenActivityViewNew::class.java
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                (activity as SignUpActivityView).finish()
            }
            dialog.dismiss()
        }
        dialog.show()
    }


    // SignUpAsyntask Data To api callback
    private class SignUpAPIAsyntask : AsyncTask<Any?, String?, String>() {
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute after
         * doInBackground has returned, so the field is set by then.
         */
        private lateinit var listener: SignUpHttpCallBack
        override fun doInBackground(vararg params: Any?): String? {
            // Each value is cast by position, so a change in the order of the execute arguments
            // breaks the casts here.
            val zappId = params[0] as String
            val uchatId = params[1] as String
            val nationalityId = params[2] as String
            val phoneNumberID = params[3] as String
            val emailID = params[4] as String
            val password = params[5] as String
            val fcmInstanceId = params[6] as String
            val deviceID = params[7] as String
            val countryCode = params[8] as String
            val securityImageID = params[9] as String
            val securityPin = params[10] as String
            val status = params[11] as String
            val fingerPrintAvailable = params[12] as String
            val uditi = params[13] as String
            listener = params[14] as SignUpHttpCallBack
            val inviteCode = params[15] as String
            val nationalityIdCode = params[16] as String
            // The udti value depends on nationality: "600" sends "36", "601" sends "234", and any
            // other value sends the value at index 13.
            val uDTI = if (nationalityId.equals("600", ignoreCase = true)) "36" else if (nationalityId.equals("601", ignoreCase = true)) "234" else uditi
            // The answers go out as request parameters, and the sk value is built from
            // getSK("confirmtacr").
            val client = RestClient(BaseActivity.getMainURL() + "/api/auth/signup-uchatpay")
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("confirmtacr"))
            client.AddParam("uchat_id", uchatId)
            client.AddParam("ue", emailID)
            client.AddParam("up", password)
            client.AddParam("uci", "2")
            client.AddParam("utc", "1")
            client.AddParam("cid", BaseActivity.getCID())
            client.AddParam("cp", BaseActivity.getCP())
            client.AddParam("udn", zappId)
            client.AddParam("scope", "upay-user")
            client.AddParam("umn", phoneNumberID)
            client.AddParam("device_id", deviceID)
            client.AddParam("register_id", fcmInstanceId)
            client.AddParam("nationality", nationalityId)
            client.AddParam("usi", securityImageID)
            client.AddParam("utp", securityPin)
            client.AddParam("ufid", status)
            client.AddParam("ufp", fingerPrintAvailable)
            client.AddParam("udti", uDTI)
            client.AddParam("agency_user_id", inviteCode)
            client.AddParam("nationality_id", nationalityIdCode)

            // Request errors are only logged, and the response is read anyway; onPostExecute
            // treats an empty response as no connection.
            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return client.response
        }

        /**
         * Sorts the reply: an empty string calls onNoConnection, a non-null "error" field calls
         * onFailure with the whole object, and anything else calls onSuccess.
         */
        override fun onPostExecute(result: String) {
            try {
                if (result.length == 0) {
                    listener.onNoConnection()
                } else {
                    try {
                        val jsonObject = JSONObject(result)
                        if (!jsonObject.isNull("error")) {
                            val errorJSON = jsonObject.getString("error")
                            val errorMessage = JSONObject(errorJSON).getString("message")
                            listener.onFailure(jsonObject.toString())
                        } else {
                            listener.onSuccess(result)
                        }
                    } catch (e: Exception) {
                        // Also catches exceptions thrown inside onSuccess, so a failure while
                        // handling a success reply is reported as onFailure with the raw response.
                        e.printStackTrace()
                        listener.onFailure(result)
                    }
                }
            } catch (e: Exception) {
                // ignored
            }
            super.onPostExecute(result)
        }
    }

    /**
     * Fetches the signed-in user's profile with a GET request that carries the bearer token.
     */
    private class UserAsyntask : AsyncTask<Any?, String?, String>() {
        private var deviceID = ""
        private lateinit var listener: SignUpHttpCallBack
        override fun doInBackground(vararg params: Any?): String? {
            deviceID = params[0] as String
            listener = params[1] as SignUpHttpCallBack
            val client = RestClient(BaseActivity.getMainURL() + "/api/user")
            // The token is read from PrefManager when the task runs, so it must be saved before
            // execute is called.
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("user"))
            try {
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("signupdebuglogasd", e.message.toString())
            }
            return client.response
        }

        /**
         * An empty reply calls onNoConnection; any other reply reaches onSuccess whether or not it
         * parses, and usersuccess's own catch handles bad JSON.
         */
        override fun onPostExecute(getUserResult: String) {
            if (getUserResult.length == 0) {
                listener.onNoConnection()
            } else {
                try {
                    val jsonObject = JSONObject(getUserResult)
                    listener.onSuccess(getUserResult)
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener.onSuccess(getUserResult)
                }
            }
            super.onPostExecute(getUserResult)
        }

    }

    /**
     * Required by AdvancedWebView.Listener; page events have no effect on the sign-up flow.
     */
    override fun onPageStarted(url: String?, favicon: Bitmap?) {}

    override fun onPageFinished(url: String?) {}

    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {}

    override fun onDownloadRequested(
        url: String?,
        suggestedFilename: String?,
        mimeType: String?,
        contentLength: Long,
        contentDisposition: String?,
        userAgent: String?
    ) {
    }

    override fun onExternalPageRequest(url: String?) {}
    /**
     * A failed invite code check does nothing here, so the dialog stays open and no sign-up
     * starts.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {}

    /**
     * Routes replies by apiNumber; only the invite code check is handled.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        when(apiNumber){
            ServiceCallBack.API_VERIFY_INVITE_CODE ->{
                try {
                    val data = JSONObject(result.toString())
                    val dataObject = data.getJSONObject("data")
                    // The uchat_id returned by the server, not the typed code, is sent to
                    // afterInviteCode and posted as agency_user_id.
                    val uchatId = dataObject.getString("uchat_id")

                    afterInviteCode(uchatId)

                    // The dialog is closed only after the sign-up has started; if parsing fails,
                    // the catch leaves it open and nothing is sent.
                    dialog.dismiss()

                }
                catch (e: Exception)
                {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {}

}
