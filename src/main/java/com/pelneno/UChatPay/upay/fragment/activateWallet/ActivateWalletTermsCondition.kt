/*
 * Shows the wallet terms page in a web view. When the user taps Agree, it activates the wallet,
 * loads the user profile and then offers a jump to the home screen. The host must be an
 * UpdateSecurityPinActivity, because setup casts to it and the activation task reads the stored
 * security image, pin and fingerprint flag through it. ActivateWalletAPIAsyntask posts to
 * /api/activate-wallet; if the body has no error object and its status is success, it starts
 * UserAsyntask, whose callback hands the /api/user body to usersuccess. usersuccess copies profile
 * fields into BaseActivity statics and PrefManager, then displayDialog leads home, while network,
 * JSON and server errors end in an alert dialog.
 */
package com.pelneno.UChatPay.upay.fragment.activateWallet

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.login.UpdateSecurityPinActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.activity.ui.signup.SignUpActivityView
import com.pelneno.UChatPay.upay.fragment.signup.callback.SignUpHttpCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.PrefManager

import im.delight.android.webview.AdvancedWebView

import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

class ActivateWalletTermsCondition : Fragment(), AdvancedWebView.Listener {

    private lateinit var mView: View
    private var getUserResult: String? = null
    private var getImageResult: String? = null
    /**
     * Created in onPreExecute and dismissed in onPostExecute of the activation task; it stays null
     * until the first tap.
     */
    private var pContactsProgress: ProgressDialog? = null
    /**
     * imageCode, securityPin and fingerPrint are refilled on the worker thread of each activation
     * run and sent as usi, utp and ufp.
     */
    var imageCode = ""
    var securityPin = ""
    var fingerPrint = ""
    private var deviceID: String = UUID.randomUUID().toString()
    private lateinit var mContext: Context
    val ACTIVATE_WALLET_TERMS_CONDITION_FRAGMETN = "ActiveWalletTermsConditionFragment"

    private lateinit var prefManager: PrefManager

    /**
     * Recomputed on each access from AppConfig.PRODUCTION_URL; the activation path is appended to
     * it.
     */
    val mainURL: String
        get() = AppConfig.PRODUCTION_URL

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_sign_up_terms_and_condition, container, false)
        initView()
        mView.findViewById<AdvancedWebView>(R.id.awvsignin)
            .setListener(getActivity(), this)
        var url: String
        // Only the terms page URL depends on mProductionEnable, which picks between the production
        // and UAT host.
        if (AppConfig.mProductionEnable) {
            url = "https://ewallet.example/term-condition"
        } else {
            url = "https://uat.ewallet.example/term-condition"
        }
        mView.findViewById<AdvancedWebView>(R.id.awvsignin).loadUrl(url)
        return mView
    }

    private fun initView() {
        // prefManager must be set here, before usersuccess writes the role, wallet and redirect
        // values to it.
        prefManager = PrefManager(context)
        (activity as UpdateSecurityPinActivity).setCurrentFragment(ACTIVATE_WALLET_TERMS_CONDITION_FRAGMETN)
        (activity as UpdateSecurityPinActivity).setToolbarTitle("User Terms & Conditions")
        var btnTermsAccept = mView.findViewById<Button>(R.id.btnTermsConditionAccept)
        btnTermsAccept.text = "Agree"
        mView.findViewById<Button>(R.id.btnTermsConditionAccept).setOnClickListener {
            // Each tap starts a new task; while one runs, the non-cancelable progress dialog
            // covers the button.
            ActivateWalletAPIAsyntask().execute()
        }
    }


    /**
     * Shows the generic something-wrong string, not a connectivity text; it is used when a
     * response body is null or empty.
     */
    fun nointernetConnection() {

        AlertDialog.Builder(activity).setCancelable(false)
            .setTitle(resources.getString(R.string.app_name))
            .setMessage(resources.getString(R.string.something_wrong_try_again_later))
            .setPositiveButton("Okay") { dialog, id ->
                dialog.dismiss()
            }.show()
    }

    /**
     * Shows the raw body passed by UserAsyntask's onFailure; the BACK handler is empty, so the
     * button only closes the alert.
     */
    fun userfailed(result: String) {

        AlertDialog.Builder(context).setCancelable(false)
            .setTitle(requireContext().resources.getString(R.string.app_name))
            .setMessage(result)
            .setPositiveButton("BACK") { dialog, id ->

            }.show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for the progress dialog, failure alerts and the home intent, which all run after a
        // task returns.
        mContext = context
    }

    /**
     * An inner class, so it can reach the fragment's fields; the response travels through
     * getImageResult, not the returned result, which is always null.
     */
    private inner class ActivateWalletAPIAsyntask : AsyncTask<String, String, String>() {

        protected override fun onPreExecute() {
            pContactsProgress = ProgressDialog(mContext)
            val asyncTaskPD = pContactsProgress!!
            asyncTaskPD.setTitle("Activating Wallet")
            asyncTaskPD.setMessage("Please wait..")
            asyncTaskPD.show()
            asyncTaskPD.setCancelable(false)
            asyncTaskPD.setCanceledOnTouchOutside(false)
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String): String? {

            val REST_API_URL = mainURL + "/api/activate-wallet"
            val client = RestClient(REST_API_URL)
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            // Read on the worker thread through the host activity; the fields keep the last values
            // read.
            imageCode = readDataFromPaperDb("securityimageID")
            securityPin = readDataFromPaperDb("securityPin")
            fingerPrint = readDataFromPaperDb("isFingerPrintAvailable")
            // The pin is masked in the log; only the image code and fingerprint flag appear.
            Log.i("tag", "check param ::" + imageCode + "," + "****" + "," + fingerPrint)
            // sk is the daily key from getSK for the confirmtacr action; ufid is always sent as
            // the string false.
            client.AddParam("sk", getSK("confirmtacr"))
            client.AddParam("usi", imageCode)
            client.AddParam("utp", securityPin)
            client.AddParam("ufid", "false")
            client.AddParam("ufp", fingerPrint)
            try {
                // A thrown exception is only printed, so getImageResult gets whatever
                // client.response holds afterwards; a null or empty value reaches the
                // no-connection branch.
                client.Execute1(RestClient.RequestMethod.POST)

            } catch (e: Exception) {
                e.printStackTrace()

            }

            getImageResult = client.response
            return null
        }


        fun readDataFromPaperDb(key: String): String {
            return (activity as UpdateSecurityPinActivity).readDataFromPaperDb(key)
        }

        protected override fun onPostExecute(result: String?) {
            // Dismissed first, so every outcome removes the blocking dialog.
            pContactsProgress!!.dismiss()

            // The null check comes first, so the isEmpty cast only runs on a non-null body.
            if (getImageResult == null || getImageResult?.isEmpty() as Boolean) {
                // No Connection
                nointernetConnection()
            } else {
                try {
                    val get_data = getImageResult
                    val object1 = JSONObject(get_data)
                    Log.i("tag", "get json object: " + object1)
                    // error must hold a JSON object with a message field; if it holds a plain
                    // string, JSONObject throws and the generic message is shown instead.
                    if (!object1.isNull("error")) {
                        val error = object1.getString("error")
                        val errorObj = JSONObject(error)
                        val strErrObj = errorObj.getString("message")
                        failure(strErrObj)
                    } else {
                        // Any body without a non-null error goes on to successLogin, which checks
                        // status itself.
                        successLogin(getImageResult as String)
                    }
                } catch (e: Exception) {
                    val tac_status = resources.getString(R.string.something_wrong_try_again_later)
                    failure(tac_status)
                }

                // Reached only on the branch that had a body.
                super.onPostExecute(result)
            }
        }
    }

    /**
     * An empty message is replaced by a fixed text so the alert is never blank; the BACK handler
     * is empty, so the button just closes it.
     */
    private fun failure(tac_status: String) {
        var message = tac_status
        if (tac_status?.isEmpty() as Boolean || tac_status.equals("", ignoreCase = true)) {
            message = "Something wrong with SMS system, please report this to the support team."
        }

        AlertDialog.Builder(mContext).setCancelable(false)
            .setTitle(resources.getString(R.string.app_name))
            .setMessage(message)
            .setPositiveButton("BACK") { dialog, id ->

            }.show()
    }

    /**
     * Starts the profile request only when status equals the string success; any other status, no
     * status or a parse error ends silently, with the progress dialog already gone.
     */
    protected fun successLogin(result: String) {

        try {
            val loginApiObj = JSONObject(result)
            Log.i("tag", "get server respond:" + loginApiObj)
            if (loginApiObj.has("status")) {
                if (loginApiObj.get("status") == "success") {
                    // The callback is passed as the task's only parameter and read back as
                    // params[0].
                    UserAsyntask().execute(object : SignUpHttpCallBack {
                        override fun onSuccess(result: String) {
                            usersuccess(result)
                        }

                        override fun onFailure(result: String) {
                            (activity as? SignUpActivityView)?.removeLoading()
                            userfailed(result)
                        }

                        override fun onNoConnection() {
                            (activity as? SignUpActivityView)?.removeLoading()
                            nointernetConnection()
                        }
                    })

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }

    }

    /**
     * Not an inner class, so it cannot touch the fragment; it uses BaseActivity's static URL and
     * key helpers and reports back only through the listener.
     */
    private class UserAsyntask : AsyncTask<Any, String, String>() {
        private lateinit var listener: SignUpHttpCallBack
        private var deviceId = ""


        private var deviceID: String = UUID.randomUUID().toString()

        override fun doInBackground(vararg params: Any): String? {
            // Set on the worker thread and read in onPostExecute, which runs after doInBackground
            // returns.
            listener = params[0] as SignUpHttpCallBack
            val REST_API_URL = BaseActivity.getMainURL() + "/api/user"
            val client = RestClient(REST_API_URL)
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            // The key comes from BaseActivity.getSK for the user action, not from this fragment's
            // getSK.
            client.AddParam("sk", BaseActivity.getSK("user") as String)
            try {
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("signupdebuglogasd", e.message.toString())
            }
            return client.response
        }

        protected override fun onPostExecute(result: String) {
            // An empty body counts as no connection; a non-empty body that parses as JSON is
            // success; anything else goes to onFailure as raw text.
            if (result.isEmpty()) { //there is no connection
                listener.onNoConnection()
            } else {
                try {
                    // Parsed only as a check; the object is discarded and the raw string is passed
                    // on.
                    JSONObject(result)
                    listener.onSuccess(result)
                } catch (e: Exception) {
                    e.printStackTrace()
                    listener.onFailure(result)
                }

            }
            super.onPostExecute(result)
        }


    }

    /**
     * If data, id, attributes, role_id or redirect_page_id is missing, the code throws into the
     * outer catch. That catch shows the generic failure and returns before checkLogin is set or
     * the dialog shown; values already written stay written.
     */
    protected fun usersuccess(result: String) {
        var redirectPageID = ""
        try {
            Log.i("tag", "check user api return:" + result)
            // The whole unparsed body is stored before any field is read.
            BaseActivity.profileDetailsJSON = result

            val user_object = JSONObject(result)
            val data1 = user_object.getString("data")
            val profileJsonObject = JSONObject(data1)
            BaseActivity.USER_ID = profileJsonObject.getString("id")

            val mainAttributes = profileJsonObject.getString("attributes")
            val jsonObject = JSONObject(mainAttributes)
            val roleId = jsonObject.getString("role_id")
            prefManager?.setRoleId(roleId)

            if (jsonObject.has("wallet_activated")) {
                // parseBoolean gives true only for the text true, in any case; anything else,
                // including 1, gives false.
                prefManager?.activeWallet =
                    java.lang.Boolean.parseBoolean(jsonObject.getString("wallet_activated"))
            }
            if (jsonObject.has("local")) {
                // Only the exact string 1 marks the user as Malaysian.
                prefManager.isMalaysian = jsonObject.getString("local") == "1"
            }
            if (jsonObject.has("phonecode")) {
                var userMobileEdited =
                    jsonObject.getString("phonecode")

                BaseActivity.user_mobile_number = userMobileEdited

            }

            if (jsonObject.has("qr_code_acc_no")) {
                BaseActivity.accountQRCode = jsonObject.getString("qr_code_acc_no")
                // Keeps the text after the first comma, so abc,123 becomes 123; with no comma,
                // indexOf is -1 and substring(0) keeps the whole value.
                val indexCommaInQrCode = BaseActivity.accountQRCode!!.indexOf(",")
                BaseActivity.accountQRCode =
                    BaseActivity.accountQRCode!!.substring(indexCommaInQrCode + 1)
            }

            if (jsonObject.has("contact_type") && jsonObject.has("phone_number")) {
                val contactType = jsonObject.getString("contact_type")
                val phoneNumber = jsonObject.getString("phone_number")
                // Only a Mobile contact, in any case, sets phoneNumberTAC; otherwise it keeps its
                // earlier value.
                if (contactType.equals("Mobile", ignoreCase = true)) {
                    BaseActivity.phoneNumberTAC = phoneNumber
                }
            }
            if (jsonObject.has("payment_methods")) {
                try {
                    // The four lists are parallel by index and are cleared only inside this
                    // branch; a JSONException partway leaves the entries read so far.
                    BaseActivity.USerBankID.clear()
                    BaseActivity.UserBankName.clear()
                    BaseActivity.UserBankImage.clear()
                    BaseActivity.UserBankCode.clear()
                    val arr = jsonObject.getJSONArray("payment_methods")
                    for (j in 0 until arr.length()) {
                        val payMethod = arr.getJSONObject(j)
                        BaseActivity.USerBankID.add(payMethod.getString("id"))
                        BaseActivity.UserBankName.add(payMethod.getString("name"))
                        BaseActivity.UserBankImage.add(payMethod.getString("image"))
                        BaseActivity.UserBankCode.add(payMethod.getString("code"))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            // A fixed add entry is appended to all four lists after any server entries, so it is
            // the last item in each.
            BaseActivity.USerBankID.add("99999")
            BaseActivity.UserBankName.add("Add Image")
            BaseActivity.UserBankImage.add("rectangle_30")
            BaseActivity.UserBankCode.add("code")
            // attributes is parsed again to read redirect_page_id; a missing key throws into the
            // outer catch.
            var mainlayoutJsonObject = JSONObject(mainAttributes)
            redirectPageID = mainlayoutJsonObject.getString("redirect_page_id")
            try {
                prefManager?.setRedirectPageId(redirectPageID)
            } catch (e: Exception) {
                e.printStackTrace()
                e.message
            }


        } catch (e: Exception) {
            e.printStackTrace()
            e.message
            failure(resources.getString(R.string.something_wrong_try_again_later))
            return
        }

        // Set only after every parse above has succeeded.
        BaseActivity.checkLogin = redirectPageID
        displayDialog()
    }

    /**
     * Builds a key that changes daily. Each of two parts is the SHA1 of the md5 of a text plus
     * today's yyyy-MM-dd date: the first uses a fixed prefix, the second uses data. The parts are
     * joined and hashed again the same way. The date comes from the device clock and default time
     * zone. On a hashing exception, the exception's text is returned as the key.
     */
    fun getSK(data: String): String {
        val sk: String
        val c = Calendar.getInstance()
        val df = SimpleDateFormat("yyyy-MM-dd")
        val formattedDate = df.format(c.time)

        try {

            val SALT =
                BaseActivity.SHA1(BaseActivity.md5("DEFAULT_PASS_PLACEHOLDER" + formattedDate)) + BaseActivity.SHA1(
                    BaseActivity.md5(data + formattedDate)
                )
            // hash of the two daily keys combined
            val SALT_HASH = BaseActivity.SHA1(BaseActivity.md5(SALT))
            sk = SALT_HASH
            return sk
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return e.toString()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            return e.toString()
        }

    }

    fun displayDialog() {

        // requireActivity throws if the fragment is no longer attached when the profile call
        // returns.
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.success_dialog)
        val window: Window = dialog.window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val btnDone = dialog.findViewById<View>(R.id.succesDoneBtn) as Button
        val tvSuccessStatus = dialog.findViewById<View>(R.id.successTvStatus) as TextView
        val tvSuccessMessage = dialog.findViewById<View>(R.id.successMessage) as TextView
        tvSuccessStatus.text = "Sign Up Successful"
        tvSuccessMessage.text =
            "Hooray! You’re officially a Zapper. We have exciting promotions and e-wallet that you’ll love, so go to the homepage to get started!"
        val ivZappLogo = dialog.findViewById<View>(R.id.ivZappLogo) as ImageView
        val ivCircleBackground = dialog.findViewById<View>(R.id.ivCircleBackground) as ImageView
        val ivWhiteTick = dialog.findViewById<View>(R.id.ivWhiteTick) as ImageView
        // The tick graphics are hidden and the logo is shown in their place.
        ivCircleBackground.visibility = View.GONE
        ivWhiteTick.visibility = View.GONE
        ivZappLogo.visibility = View.VISIBLE
        ivZappLogo.setImageResource(R.drawable.zapp_all_family)
        btnDone.text = "Go To Homepage"

        btnDone.setOnClickListener {
            dialog.dismiss()
            val intent = Intent(mContext, HomeScreenActivityViewNew::class.java)
            // The old userName record is deleted before the current login name is inserted.
            BaseActivityChat.dBOthers.deleteRecord("userName")
            BaseActivityChat.dBOthers.insertRecord("userName", BaseActivity.loginUsername)
            // Finishing the host activity after the home screen starts keeps Back from returning
            // to this flow.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            requireActivity().finish()
        }

        dialog.show()
    }


    /**
     * These web view listener methods are empty, so the page is only displayed, with no handling
     * of load events, errors, downloads or external links.
     */
    override fun onPageStarted(url: String?, favicon: Bitmap?) {
    }

    override fun onPageFinished(url: String?) {
    }

    override fun onPageError(errorCode: Int, description: String?, failingUrl: String?) {
    }

    override fun onDownloadRequested(
        url: String?,
        suggestedFilename: String?,
        mimeType: String?,
        contentLength: Long,
        contentDisposition: String?,
        userAgent: String?
    ) {
    }

    override fun onExternalPageRequest(url: String?) {
    }
}
