/*
 * Drives the account profile screen: it reads the cached account details held in BaseActivity,
 * binds the inflated views into lateinit fields, and shows the name, masked phone and ID, email,
 * wallet size and an upgrade button styled by account type and upgrade status. A phone change runs
 * as a chain of AsyncTasks (verify the number, request a TAC, confirm the TAC, post the change),
 * where each task starts the next from its onPostExecute and all of them read the retype_phone and
 * new_phone_password fields that performPhoneChange fills first. An email change is checked
 * locally and then posted in one request. Each task stores its raw response in its own result
 * field on the background thread, parses it on the main thread, and returns early if the fragment
 * is no longer added. Logout and merchant registration go through HomeScreenActivityViewModel, and
 * their results come back through the ServiceCallBack methods.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.profile

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.contactUs.ContactUsActivity
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.activity.ui.ProfileEmailAddressChangeActivity
import com.pelneno.UChatPay.upay.activity.ui.ProfilePasswordChangeActivity
import com.pelneno.UChatPay.upay.activity.ui.ProfilePhoneNumberChangeActivity
import com.pelneno.UChatPay.upay.activity.ui.aboutUs.AboutUsActivity
import com.pelneno.UChatPay.upay.activity.ui.helpandsupport.HelpAndSupportActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewModel
import com.pelneno.UChatPay.upay.activity.ui.signup.RegisterAsMerchantActivity
import com.pelneno.UChatPay.upay.fragment.myaccount.profile.model.SendTacRequestModel
import com.pelneno.UChatPay.upay.fragment.myaccount.profile.referral.ReferFriendActivity
import com.pelneno.UChatPay.upay.fragment.signup.callback.SignUpHttpCallBack
import com.pelneno.UChatPay.upay.net.ApiClient
import com.pelneno.UChatPay.upay.net.ApiInterface
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.AppProgressBar
import com.pelneno.UChatPay.upay.utility.ConnectionChecker
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Vector

import me.relex.circleindicator.CircleIndicator

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Implements ServiceCallBack so the view model can report request results back here;
 * onRequestComplete acts only on the merchant registration result.
 */
class ProfileFragment : Fragment(), ServiceCallBack {
    var indicator: CircleIndicator? = null
    var profile_phone_number = ""
    var profile_email_address = ""
    /**
     * Starts as "60" and is overwritten by performPhoneChange with the prefix it actually put in
     * front of the number ("+6", "+" or "+60").
     */
    var country_code = "60"
    private var mPagerAdapter: PagerAdapter? = null
    /**
     * Set by initButtons from the account type and the upgrade status, and read by both upgrade
     * button listeners. It stays true when account_type is empty, because initButtons then skips
     * every status branch.
     */
    var isBtnClickable = true
    /**
     * Assigned in onAttach, which the fragment lifecycle runs before onCreateView, so initButtons
     * can already resolve colours through it.
     */
    lateinit var mContext: Context
    lateinit var mView: View
    /**
     * A plain instance created in onCreateView; logoutInitialize and ShowJoinMerchantMsgDialog use
     * it and pass this fragment as the callback.
     */
    lateinit var mHomeScreenActivityViewModel : HomeScreenActivityViewModel

    /**
     * Shared by the profile buttons registered in initView and dispatched on the view id; an id
     * with no branch does nothing.
     */
    private val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                // The three edit buttons open separate activities instead of the inline edit
                // layouts that this fragment also manages.
                R.id.profile_emailEdit -> startActivity(Intent(context, ProfileEmailAddressChangeActivity::class.java))
                R.id.profile_passwordEdit -> startActivity(Intent(context, ProfilePasswordChangeActivity::class.java))
                R.id.profile_phoneNumberEdit -> startActivity(Intent(context, ProfilePhoneNumberChangeActivity::class.java))

                R.id.profile_email_cancel_button -> clearEditEmailFields()
                R.id.profile_phone_cancel_button -> clearEditPhoneFields()

                // The TAC must be non-empty before confirmTacAsyntask runs; that task reads
                // profile_txt_tac_number again on its own background thread when it builds the
                // request.
                R.id.profile_phone_confirm_button -> {
                    val tacnumberCheck = profile_txt_tac_number.text
                    if (tacnumberCheck.length == 0) {
                        Toast.makeText(activity, "Please enter TAC number", Toast.LENGTH_SHORT).show()
                    } else {
                        confirmTacAsyntask().execute()
                    }
                }

                // Starts the phone change chain: performPhoneChange validates the fields,
                // normalises retype_phone and then launches verifyPhoneNumberAsyntask.
                R.id.profile_phone_next_button -> performPhoneChange()

                // performEmailChange validates the fields and, when they pass, launches
                // postEmailChangeAsyntask.
                R.id.profile_email_confirm_button -> performEmailChange()
                else -> {}
            }
        }
    }

    private var pChangePhoneProgress: ProgressDialog? = null
    private var pChangeEmailProgress: ProgressDialog? = null
    private var pVerifyNumberProgress: ProgressDialog? = null
    private var pContactsProgress: ProgressDialog? = null
    private var pContactsTACProgress: ProgressDialog? = null

    /**
     * The secure image URL taken from accountDetailsJSON, or an empty string when no account
     * details are cached; initImageView loads it only when it is not empty.
     */
    lateinit var secret_image: String
    /**
     * Holds "RM " followed by the server value. It stays null when there is no cached account
     * JSON, but in that case account_type is empty and initButtons never reads it.
     */
    var wallet_size: String? = null
    lateinit var username: String
    lateinit var uchat_name: String

    /**
     * Set on every path through initView: the raw ID, the passport value, "-" for an empty ID, or
     * an empty string when no account details are cached.
     */
    private lateinit var identification_number: String
    private lateinit var account_type: String

    private var id_number : String? = null

    /**
     * After performPhoneChange it always starts with "+", for example "+60123456789". The verify,
     * TAC request, confirm and post tasks all read it, so it has to stay unchanged while the chain
     * runs.
     */
    lateinit var retype_phone: String
    lateinit var retype_email: String

    /**
     * Each of these fields is written in one task's doInBackground from client.response and read
     * in the same task's onPostExecute; AsyncTask makes the background write visible to the main
     * thread callback.
     */
    private var getEmailResult: String? = null
    private var getPhoneResult: String? = null
    private var getResult: String? = null
    private var getPhoneNumberResult: String? = null
    private var getTACResult: String? = null

    var prefManager: PrefManager? = null

    /**
     * mView is inflated first because every init method looks views up through it, and the view
     * model and PrefManager are created before initView so the listeners it attaches can use them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.fragment_profile_new, container, false)
        mHomeScreenActivityViewModel = HomeScreenActivityViewModel()
        prefManager = PrefManager(activity)

        initView()

        return mView
    }

    private fun initView() {
        // Fills the lateinit fields that initTextViews, initButtons and initImageView read later.
        // When accountDetailsJSON is null, they are set to empty strings here.
        if (BaseActivity.accountDetailsJSON != null) {
            // getString throws JSONException when a key is missing, and that exception is not
            // caught here, so every key read below must be present in the cached JSON.
            val master = JSONObject(BaseActivity.accountDetailsJSON)
            Log.d("accountDetailsJSON", master.toString())
            secret_image = master.getString("secure_image")
            wallet_size = "RM " + master.getString("wallet_size")
            account_type = master.getString("account_group_type")
            username = master.getString("username")
            uchat_name = master.getString("uchat_name")
            // Only type "234" reads the passport field. Type "36" and every other type read
            // identification_number and show "-" when it is empty.
            if (master.getString("identification_type") == "36") {
                identification_number = master.getString("identification_number")
                if (identification_number == "") {
                    identification_number = "-"
                }
            } else if (master.getString("identification_type") == "234") {
                identification_number = master.getString("passport")
            } else {
                identification_number = master.getString("identification_number")
                if (identification_number == "") {
                    identification_number = "-"
                }
            }
        } else {
            // With no cached account details the text fields get empty strings, so the length
            // checks in initTextViews, initButtons and initImageView skip their work.
            secret_image = ""
            account_type = ""
            username = ""
            uchat_name = ""
            identification_number = ""
        }

        // The order matters: layouts, edit texts, text views and buttons must all be bound before
        // the listeners below are set, because reading an unassigned lateinit field throws
        // UninitializedPropertyAccessException.
        initLayouts()
        initEdittext()
        initTextViews()
        initButtons()
        initImageView()

        // All of these buttons share clickListener, which switches on the clicked id; the logout
        // and menu rows below use their own listeners.
        profile_phoneNumberEdit.setOnClickListener(clickListener)
        profile_emailEdit.setOnClickListener(clickListener)
        profile_email_confirm_button.setOnClickListener(clickListener)
        profile_phone_confirm_button.setOnClickListener(clickListener)
        profile_phone_next_button.setOnClickListener(clickListener)
        profile_email_cancel_button.setOnClickListener(clickListener)
        profile_phone_cancel_button.setOnClickListener(clickListener)
        profile_passwordEdit_button.setOnClickListener(clickListener)

        // Each menu row is found by id in the inflated layout; logout first asks for confirmation
        // through logoutInitialize, and the other rows start an activity directly.
        mView.findViewById<LinearLayout>(R.id.llLogout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                logoutInitialize()
            }
        })
        mView.findViewById<LinearLayout>(R.id.llRegisterMerchant).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(requireContext(),RegisterAsMerchantActivity::class.java))
            }
        })
        mView.findViewById<LinearLayout>(R.id.llFaq).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(requireContext(),HelpAndSupportActivity::class.java))
            }
        })
        mView.findViewById<LinearLayout>(R.id.llRefer).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(context,ReferFriendActivity::class.java))
            }
        })
        mView.findViewById<LinearLayout>(R.id.llAboutUs).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(requireContext(),AboutUsActivity::class.java))
            }
        })
        mView.findViewById<LinearLayout>(R.id.llContactUs).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                requireActivity().startActivity(Intent(activity, ContactUsActivity::class.java))
            }
        })

        // Builds the version label. A production build adds no suffix, and any other build adds
        // "UAT" or "SIT" from AppConfig; for example, versionName "2.1" in a UAT build shows "App
        // Version: 2.1 UAT".
        try {
            val pInfo = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
            val buildVariant = if (AppConfig.mProductionEnable){
                ""
            }else{
                if (AppConfig.chatEnvironmentUAT) "UAT" else "SIT"
            }
            val appVersion = mView.findViewById<TextView>(R.id.txt_version_name)
            appVersion.setText("App Version: ${pInfo.versionName} ${buildVariant}")

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

    }

    /**
     * Loads the image only when a URL is present and shows ic_upay_home while Picasso fetches it;
     * an empty URL leaves whatever the layout defines.
     */
    private fun initImageView() {
        security_profilePic = mView.findViewById(R.id.security_profilePic)
        if (secret_image.length != 0) {
            Picasso.get().load(secret_image).placeholder(R.drawable.ic_upay_home).into(security_profilePic)
        }
    }

    /**
     * Binds the profile text views and fills them from the fields set in initView and from the
     * account values cached in BaseActivity.
     */
    private fun initTextViews() {
        profile_phoneNumber = mView.findViewById(R.id.profile_phoneNumber)
        profile_txt_tac_error = mView.findViewById(R.id.profile_txt_tac_error)
        profile_email = mView.findViewById(R.id.profile_email)
        profile_IDNumber = mView.findViewById(R.id.profile_IDNumber)
        profile_txt_email_error = mView.findViewById(R.id.profile_txt_email_error)
        profile_txt_phone_error = mView.findViewById(R.id.profile_txt_phone_error)
        txtTimerText = mView.findViewById(R.id.profile_txt_timer_text)

        val tvUchatName = mView.findViewById<TextView>(R.id.tvProfileName)
        tvUchatName.text = uchat_name

        val tvUsername = mView.findViewById<TextView>(R.id.tvZappId)
        tvUsername.text = "Zapp ID: $username"

        // If masking the phone number throws, the unmasked number is shown. If masking the ID
        // throws, the ID view keeps its layout text. The outer catch silently swallows any other
        // failure, for example a view that was never bound.
        try {
            if (BaseActivity.accountPhoneNumber.length != 0) {
                try {
                    profile_phoneNumber.setText(Utility.getInstance().maskPhoneNumber(BaseActivity.accountPhoneNumber))
                } catch (e: Exception) {
                    profile_phoneNumber.setText(BaseActivity.accountPhoneNumber)
                }
            }
            if (BaseActivity.accountEmail.length != 0) {
                profile_email.setText(BaseActivity.accountEmail)
            }
            // identification_number is empty only when no account details were cached; otherwise
            // it holds at least "-".
            if (identification_number.length != 0) {
                try {
                    profile_IDNumber.setText(Utility.getInstance().maskICPassportNumber(identification_number))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Binds the buttons, then picks between the basic and premium layouts and styles the matching
     * upgrade button from BaseActivity.upgradeStatusType.
     */
    private fun initButtons() {
        profile_emailEdit = mView.findViewById(R.id.profile_emailEdit)
        profile_phoneNumberEdit = mView.findViewById(R.id.profile_phoneNumberEdit)
        uba_button = mView.findViewById(R.id.uba_button)
        profile_phone_confirm_button = mView.findViewById(R.id.profile_phone_confirm_button)
        profile_phone_next_button = mView.findViewById(R.id.profile_phone_next_button)
        profile_phone_cancel_button = mView.findViewById(R.id.profile_phone_cancel_button)
        profile_email_confirm_button = mView.findViewById(R.id.profile_email_confirm_button)
        profile_email_cancel_button = mView.findViewById(R.id.profile_email_cancel_button)
        profile_passwordEdit_button = mView.findViewById(R.id.profile_passwordEdit)

        // An empty account_type means no account details were cached; then nothing below changes
        // and the layout keeps its default visibility.
        if (account_type.length != 0) {
            // toInt throws NumberFormatException if upgradeStatusType is not numeric, and nothing
            // in this method catches it.
            val status = BaseActivity.upgradeStatusType.toInt()
            // Only the exact string "Basic" selects the basic layout; any other non-empty type
            // shows the premium wallet and uses uba_button_2.
            if (account_type == "Basic") {
                mView.findViewById<ConstraintLayout>(R.id.clAccountWallet).visibility = View.VISIBLE
                mView.findViewById<ConstraintLayout>(R.id.clFeatures).visibility = View.VISIBLE
                mView.findViewById<View>(R.id.vLine).visibility = View.VISIBLE
                mView.findViewById<View>(R.id.vLine2).visibility = View.GONE
                mView.findViewById<ConstraintLayout>(R.id.clPremiumAccountWallet).visibility = View.GONE
                mView.findViewById<ConstraintLayout>(R.id.clPremiumFeatures).visibility = View.GONE
                mView.findViewById<TextView>(R.id.tvWalletSize).text = wallet_size
                mView.findViewById<TextView>(R.id.tvWalletSize).setTextColor(ContextCompat.getColor(mContext, R.color.profileFragGreyTxtColor))
                mView.findViewById<TextView>(R.id.tvWalletSizeLabel).setTextColor(ContextCompat.getColor(mContext, R.color.profileFragGreyTxtColor))
                mView.findViewById<TextView>(R.id.tvMyAccount).setTextColor(ContextCompat.getColor(mContext, R.color.profileFragGreyTxtColor))
                mView.findViewById<TextView>(R.id.tvMyAccountLabel).setTextColor(ContextCompat.getColor(mContext, R.color.profileFragGreyTxtColor))


                // For basic accounts, Active and any unlisted status (CompleteStatus included)
                // show the plain button and allow clicks; Pending greys it out as "Processing" and
                // blocks clicks; Failed and Reject show a red "Re-Apply" that can be clicked;
                // Disable hides the button and blocks clicks.
                if (status == BaseActivity.ActiveStatus) {
                    mView.findViewById<Button>(R.id.uba_button).visibility = View.VISIBLE
                    isBtnClickable = true
                } else if (status == BaseActivity.PendingStatus) {
                    mView.findViewById<Button>(R.id.uba_button).visibility = View.VISIBLE
                    mView.findViewById<Button>(R.id.uba_button).setBackgroundResource(R.drawable.buttom_round_grey)
                    mView.findViewById<Button>(R.id.uba_button).text = "Processing"
                    mView.findViewById<Button>(R.id.uba_button).setTextColor(ContextCompat.getColor(requireActivity(), R.color.upgragdeAccBtnGreyColor))
                    isBtnClickable = false
                } else if (status == BaseActivity.FailedStatus) {
                    mView.findViewById<Button>(R.id.uba_button).visibility = View.VISIBLE
                    mView.findViewById<Button>(R.id.uba_button).setBackgroundResource(R.drawable.button_round_reapply_red)
                    mView.findViewById<Button>(R.id.uba_button).setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                    mView.findViewById<Button>(R.id.uba_button).text = "Re-Apply"
                    isBtnClickable = true
                } else if (status == BaseActivity.RejectStatus) {
                    mView.findViewById<Button>(R.id.uba_button).visibility = View.VISIBLE
                    mView.findViewById<Button>(R.id.uba_button).setBackgroundResource(R.drawable.button_round_reapply_red)
                    mView.findViewById<Button>(R.id.uba_button).setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                    mView.findViewById<Button>(R.id.uba_button).text = "Re-Apply"
                    isBtnClickable = true
                } else if (status == BaseActivity.DisableStatus) {
                    mView.findViewById<Button>(R.id.uba_button).visibility = View.GONE
                    isBtnClickable = false
                } else {
                    mView.findViewById<Button>(R.id.uba_button).visibility = View.VISIBLE
                    isBtnClickable = true
                }
            } else {
                // Premium styling hides the basic blocks, shows the premium wallet and features,
                // and switches the wallet texts to white.
                mView.findViewById<ConstraintLayout>(R.id.clAccountWallet).visibility = View.GONE
                mView.findViewById<ConstraintLayout>(R.id.clFeatures).visibility = View.GONE
                mView.findViewById<View>(R.id.vLine).visibility = View.GONE
                mView.findViewById<View>(R.id.vLine2).visibility = View.VISIBLE
                mView.findViewById<ConstraintLayout>(R.id.clAccountWallet).setBackgroundResource(R.drawable.bg_profile_premium)
                mView.findViewById<ConstraintLayout>(R.id.clPremiumAccountWallet).visibility = View.VISIBLE
                mView.findViewById<ConstraintLayout>(R.id.clPremiumFeatures).visibility = View.VISIBLE
                mView.findViewById<TextView>(R.id.tvWalletSize).visibility = View.VISIBLE
                mView.findViewById<TextView>(R.id.tvWalletSize).text = wallet_size
                mView.findViewById<TextView>(R.id.tvWalletSize).setTextColor(ContextCompat.getColor(mContext, R.color.white))
                mView.findViewById<TextView>(R.id.tvWalletSizeLabel).setTextColor(ContextCompat.getColor(mContext, R.color.white))
                mView.findViewById<TextView>(R.id.tvMyAccount).setTextColor(ContextCompat.getColor(mContext, R.color.white))
                mView.findViewById<TextView>(R.id.tvMyAccountLabel).setTextColor(ContextCompat.getColor(mContext, R.color.white))

                // Example: a server wallet_size of "5000" gives wallet_size "RM 5000", shown here
                // as "E-Wallet Size : RM 5000".
                mView.findViewById<TextView>(R.id.tvPremiumWalletSize).text = "E-Wallet Size : $wallet_size"

                // For premium accounts, Pending greys out uba_button_2; Complete hides it; Failed
                // and Reject show a red "Re-Apply"; Disable hides it. Any other status only makes
                // the premium wallet visible and leaves the button as the layout defines it.
                if (status == BaseActivity.PendingStatus) {
                    mView.findViewById<Button>(R.id.uba_button_2).visibility = View.VISIBLE
                    mView.findViewById<Button>(R.id.uba_button_2).setBackgroundResource(R.drawable.buttom_round_grey)
                    mView.findViewById<Button>(R.id.uba_button_2).text = "Processing"
                    mView.findViewById<Button>(R.id.uba_button_2).setTextColor(ContextCompat.getColor(requireActivity(), R.color.upgragdeAccBtnGreyColor))
                    isBtnClickable = false
                }
                else if (status == BaseActivity.CompleteStatus) {
                    mView.findViewById<ConstraintLayout>(R.id.clPremiumAccountWallet).visibility = View.VISIBLE
                    mView.findViewById<Button>(R.id.uba_button_2).visibility = View.GONE
                    isBtnClickable = false
                } else if (status == BaseActivity.FailedStatus) {
                    mView.findViewById<Button>(R.id.uba_button_2).visibility = View.VISIBLE
                    mView.findViewById<Button>(R.id.uba_button_2).setBackgroundResource(R.drawable.button_round_reapply_red)
                    mView.findViewById<Button>(R.id.uba_button_2).setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                    mView.findViewById<Button>(R.id.uba_button_2).text = "Re-Apply"
                    isBtnClickable = true
                } else if (status == BaseActivity.RejectStatus) {
                    mView.findViewById<Button>(R.id.uba_button_2).visibility = View.VISIBLE
                    mView.findViewById<Button>(R.id.uba_button_2).setBackgroundResource(R.drawable.button_round_reapply_red)
                    mView.findViewById<Button>(R.id.uba_button_2).setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
                    mView.findViewById<Button>(R.id.uba_button_2).text = "Re-Apply"
                    isBtnClickable = true
                } else if (status == BaseActivity.DisableStatus) {
                    mView.findViewById<Button>(R.id.uba_button_2).visibility = View.GONE
                    isBtnClickable = false
                } else {
                    mView.findViewById<ConstraintLayout>(R.id.clPremiumAccountWallet).visibility = View.VISIBLE
                    isBtnClickable = true
                }
            }
        }

        // Shows the upgrade message dialog only while isBtnClickable is true, so a pending or
        // disabled status makes the click do nothing.
        uba_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                PrefManager(context)
                if (isBtnClickable) {
                    Utility.getInstance().ShowUpgradeMsgDialog(requireActivity())
                }
            }
        })

        // UPGRADE NOW BUTTON
        mView.findViewById<Button>(R.id.uba_button_2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val pref = PrefManager(context)

                // Same gate as uba_button; only one of the two buttons is styled, depending on
                // account type, but both read the same flag.
                if(isBtnClickable){

                    // The upgrade screen opens directly only when the preference says Malaysian
                    // and BaseActivity.nationalityType equals malaysianFlag. Both other branches
                    // show the same nationality dialog.
                    if (pref.getIsMalaysian() && BaseActivity.nationalityType.equals(BaseActivity.malaysianFlag)){
                        val intent = Intent(activity, PostMainActivity::class.java)
                        intent.putExtra(AppConstants.KEY_FRAGMENT, AppConstants.UPGRADE_FRAGMENT)
                        intent.putExtra("nationality", "Malaysian")
                        requireActivity().startActivity(intent)
                    }
                    else if (pref.getIsMalaysian() && BaseActivity.nationalityType.equals(BaseActivity.nonMalaysianFlag)){
                        Utility.getInstance().displayNationalityDialog(requireActivity())
                    }
                    else{
                        Utility.getInstance().displayNationalityDialog(requireActivity())
                    }
                }
            }
        })
    }

    /**
     * Binds the email and phone edit fields and the TAC field read by performEmailChange,
     * performPhoneChange and confirmTacAsyntask.
     */
    private fun initEdittext() {
        profile_new_email = mView.findViewById(R.id.profile_new_email)
        profile_retype_email = mView.findViewById(R.id.profile_retype_email)
        profile_email_current_password = mView.findViewById(R.id.profile_email_current_password)
        profile_phone_current_password = mView.findViewById(R.id.profile_phone_current_password)
        profile_new_phone = mView.findViewById(R.id.profile_old_phone)
        profile_retype_phone = mView.findViewById(R.id.profile_new_phone)
        profile_txt_tac_number = mView.findViewById(R.id.profile_txt_tac_number)

        // Any edit to the retyped email hides the mismatch error that performEmailChange shows.
        // profile_txt_email_error is bound later in initTextViews, which is fine because the
        // watcher only fires once the user types.
        profile_retype_email.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                profile_txt_email_error.visibility = View.GONE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Binds the containers that the clear methods and the TAC tasks show or hide to switch between
     * the main view and the edit forms.
     */
    private fun initLayouts() {
        relative_tac_number = mView.findViewById(R.id.relative_tac_number)
        profile_edit_email_layout = mView.findViewById(R.id.profile_edit_email_layout)
        profile_edit_phone_layout = mView.findViewById(R.id.profile_edit_phone_layout)
        profile_main_layout = mView.findViewById(R.id.profile_main_layout)
    }

    /**
     * Keeping the context here gives initButtons a Context during onCreateView without going
     * through requireContext.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Pages come from the supplied list, and titles come from a fixed two-entry array, so a list
     * with more than two fragments would throw ArrayIndexOutOfBoundsException in getPageTitle.
     */
    inner class ScreenSlidePagerAdapter(fm: FragmentManager, fragments: List<Fragment>) : FragmentStatePagerAdapter(fm) {
        private val fragments: List<Fragment>
        private val tabTitles = arrayOf("UBA", "UPA")
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return tabTitles[position]
        }

        init {
            this.fragments = fragments
        }
    }

    /**
     * initialisePaging runs first so the pager has an adapter before setCurrentItem; tabLayout,
     * viewPager and indicator must all be assigned before this method is called.
     */
    private fun tabLayoutSetup() {
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL)
        initialisePaging()
        // From page 0, a "Basic" account asks for page -1, which ViewPager clamps to 0, and gets
        // blue tab colours. Any other type moves one page ahead, to "UPA", with underline_bg
        // colours.
        if (account_type == "Basic") {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true)
            val pa = viewPager.getAdapter()
            pa!!.notifyDataSetChanged()
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.blueColor))
            tabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.blueColor))
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1)
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.underline_bg))
            tabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.underline_bg))
        }
        // Pager swipes update the selected tab through the page change listener, and tab taps move
        // the pager and recolour the tabs for positions 0 and 1.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.setCurrentItem(tab.position)
                when (tab.position) {
                    0 -> {
                        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.blueColor))
                        tabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.blueColor))
                    }
                    1 -> {
                        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.underline_bg))
                        tabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.underline_bg))
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    fun checkEmail(email: String): Boolean {
        val EMAIL_REGEX = "^[_A-Za-z0-9+-]+(\\.[_A-Za-z0-9+-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$"
        return EMAIL_REGEX.toRegex().matches(email)
    }

    /**
     * Builds fresh UBA and UPA fragment instances under the child fragment manager each time it
     * runs. indicator!! throws NullPointerException if indicator was never assigned.
     */
    private fun initialisePaging() {
        val fragments = Vector<Fragment>()
        fragments.add(Fragment.instantiate(mContext, AccountTypeUBAFragment::class.java.name))
        fragments.add(Fragment.instantiate(mContext, AccountTypeUPAFragment::class.java.name))
        mPagerAdapter = ScreenSlidePagerAdapter(this@ProfileFragment.getChildFragmentManager(), fragments)

        viewPager.setAdapter(mPagerAdapter)
        tabLayout.setupWithViewPager(viewPager)
        indicator!!.setViewPager(viewPager)
    }

    lateinit var new_phone_password: String
    /**
     * Reads the fields, checks them in order (both numbers present, password present, password 8
     * to 12 characters, numbers equal), and only then normalises the number and starts
     * verification. Each check that fails shows a toast or the mismatch label, and no request is
     * made.
     */
    private fun performPhoneChange() {
        new_phone = profile_new_phone.getText().toString()
        retype_phone = profile_retype_phone.getText().toString()
        new_phone_password = profile_phone_current_password.getText().toString()
        if (new_phone.length == 0) {
            Toast.makeText(activity, "Please enter phone number", Toast.LENGTH_SHORT).show()
        } else if (retype_phone.length == 0) {
            Toast.makeText(activity, "Please enter phone number", Toast.LENGTH_SHORT).show()
        } else if (new_phone_password.length == 0) {
            Toast.makeText(activity, "Please enter your current password", Toast.LENGTH_SHORT).show()
        } else if (new_phone_password.length < 8 || new_phone_password.length > 12) {
            Toast.makeText(activity, "Current password must be 8 - 12 characters long", Toast.LENGTH_SHORT).show()
        } else {
            // Unlike the email error, the phone mismatch label has no text watcher, so it stays
            // visible until a later attempt with matching numbers hides it.
            if (new_phone != retype_phone) {
                profile_txt_phone_error.setVisibility(View.VISIBLE)
            } else {
                profile_txt_phone_error.setVisibility(View.GONE)
                // Normalisation: "0123456789" becomes "+60123456789" via "+6"; "60123456789"
                // becomes "+60123456789" via "+"; "123456789" becomes "+60123456789" via "+60".
                // country_code keeps the prefix that was used.
                if (retype_phone.startsWith("0")) {
                    country_code = "+6"
                    retype_phone = country_code + retype_phone
                } else if (retype_phone.startsWith("60")) {
                    country_code = "+"
                    retype_phone = country_code + retype_phone
                } else {
                    country_code = "+60"
                    retype_phone = country_code + retype_phone
                }
                verifyPhoneNumberAsyntask().execute()
            }
        }
    }

    lateinit var new_email_password: String
    /**
     * Checks run in order: all three fields non-empty, password length 8 to 12, both addresses
     * pass checkEmail, then the addresses are equal. Only when all pass does the email request
     * start.
     */
    private fun performEmailChange() {
        new_email = profile_new_email.getText().toString()
        retype_email = profile_retype_email.getText().toString()
        new_email_password = profile_email_current_password.getText().toString()
        if (new_email.length == 0) {
            Toast.makeText(activity, "Please fill in the required fields", Toast.LENGTH_SHORT).show()
        } else if (retype_email.length == 0) {
            Toast.makeText(activity, "Please fill in the required fields", Toast.LENGTH_SHORT).show()
        } else if (new_email_password.length == 0) {
            Toast.makeText(activity, "Please fill in the required fields", Toast.LENGTH_SHORT).show()
        } else if (new_email_password.length < 8 || new_email_password.length > 12) {
            Toast.makeText(activity, "Current password must be 8 - 12 characters long", Toast.LENGTH_SHORT).show()
        } else if (!checkEmail(new_email) || !checkEmail(retype_email)) {
            Toast.makeText(activity, "Invalid email address", Toast.LENGTH_SHORT).show()
        } else {
            // A mismatch shows the error label; the watcher on the retype field hides it again as
            // soon as the user edits that field.
            if (new_email != retype_email) {
                profile_txt_email_error.setVisibility(View.VISIBLE)
            } else {
                profile_txt_email_error.setVisibility(View.GONE)
                //Perform Email Change
                postEmailChangeAsyntask().execute()
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside; "No" only closes it.
     */
    private fun logoutInitialize() {
        val alertDialogBuilder = android.app.AlertDialog.Builder(requireContext())
        alertDialogBuilder.setMessage("Are you sure you would like to sign out?")
        alertDialogBuilder.setCancelable(false)
        // Inside this lambda, this is the fragment, so the fragment itself is passed as the
        // ServiceCallBack. Without a connection, Utility's offline logout runs with the
        // application context instead of a request.
        alertDialogBuilder.setPositiveButton("Yes") { dialog, id ->
             if (ConnectionChecker.getInstance().isConnected(requireActivity())) {
                 mHomeScreenActivityViewModel.callLogoutWebservice(requireContext(), this, ServiceCallBack.API_LOGOUT)
             }
             else {
                 Utility.getInstance().networkLogoutInitialize(requireContext().getApplicationContext())
            }
        }
        alertDialogBuilder.setNegativeButton("No") { dialog, id -> dialog.cancel() }

        // create alert dialog
        val alertDialog = alertDialogBuilder.create()

        // show it
        alertDialog.show()
    }

    /**
     * Returns false when there is no active network, and otherwise reports whether that network is
     * connected.
     */
    fun isNetworkAvailable(): Boolean {
        val connMgr = requireContext().

        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var networkInfo: NetworkInfo? = null
        if (connMgr.activeNetworkInfo != null) {
            networkInfo = connMgr.activeNetworkInfo!!
        }
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * Shows the shared progress bar, then runs the request on the io scheduler and delivers its
     * callbacks on the main thread, where the progress bar is cancelled on both completion and
     * error.
     */
    fun getTACAPI() {
        val model = SendTacRequestModel()
        val sk: String = BaseActivity.getSK("reqtac")
        model.sk = sk
        model.pn = retype_phone
        AppProgressBar.getInstance().showProgress(activity)
        val apiService = ApiClient.getApiClient().create(ApiInterface::class.java)
        apiService.callInterbankDetailsAPI(
                AppConfig.PRODUCTION_URL + "/api/bank/list", "Bearer " + PrefManager.getPassaccessToken(),
                "application/json"
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    // Holds the body text read in onNext; onCompleted treats an empty value as a
                    // failed request.
                    var productCategoryResponseModel: String = ""
                    override fun onCompleted() {
                        AppProgressBar.getInstance().cancelProgress()
                        if (productCategoryResponseModel.length == 0) {
                            // A completed request with an empty body shows Utility's no-connection
                            // dialog; activity!! throws if the fragment is detached by then.
                            Utility.getInstance().nointernetConnection(activity!!)
                        }
                    }

                    override fun onError(e: Throwable) {
                        AppProgressBar.getInstance().cancelProgress()
                        // The error body is read only when the throwable is an HttpException; any
                        // other type makes the cast fail, and that exception is caught and
                        // printed.
                        try {
                            (e as HttpException).response().errorBody()!!.string()
                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }
                    }

                    override fun onNext(productCategoryResponse: ResponseBody) {
                        productCategoryResponseModel = productCategoryResponse.string()
                    }
                })
    }

    /**
     * Hides both edit forms, empties the email inputs and shows the main layout again; it runs on
     * cancel and after a successful email change.
     */
    private fun clearEditEmailFields() {
        profile_edit_email_layout.setVisibility(View.GONE)
        profile_edit_phone_layout.setVisibility(View.GONE)
        profile_new_email.getText().clear()
        profile_retype_email.getText().clear()
        profile_email_current_password.getText().clear()
        profile_main_layout.setVisibility(View.VISIBLE)
    }

    /**
     * Turns an error payload into display text. It reads the "message" field and, if that field is
     * itself a JSON object of arrays, joins every array entry with a blank line between them. For
     * example, a message of {"email":["taken"],"password":["too short"]} gives "taken", a blank
     * line, then "too short".
     */
    fun trimMessage(resultMessage: String): String {
        var message : String = ""
        var result : String = ""
        // If the input is not JSON or has no "message", result stays empty and an empty string is
        // returned.
        try{
            val res = JSONObject(resultMessage)
            result = res.getString("message")
        }
        catch (e : Exception){
        }
        try{
            val res = JSONObject(result)
            val iter = res.keys()

            while (iter.hasNext()) {
                val key: String = iter.next()
                val values = res.getString(key)
                val roleArray = JSONArray(values)
                val rolesSize = roleArray.length()
                for (i in 0 until rolesSize) {
                    val value = roleArray.getString(i)
                    if (message.length == 0){
                        message = "$message$value"
                    }
                    else{
                        message = "$message\n\n$value"
                    }

                }
            }
        } catch (e : Exception ){
            // A plain text message fails to parse as an object and is returned unchanged. A
            // failure partway through the loop also drops any entries already joined and falls
            // back to the raw message.
            message= result
        }

        return message
    }

    /**
     * Besides resetting the forms like clearEditEmailFields, this also hides the TAC row; it runs
     * on cancel and after a successful phone change.
     */
    private fun clearEditPhoneFields() {
        relative_tac_number.setVisibility(View.GONE)
        profile_new_phone.getText().clear()
        profile_retype_phone.getText().clear()
        profile_phone_current_password.getText().clear()
        profile_edit_email_layout.setVisibility(View.GONE)
        profile_edit_phone_layout.setVisibility(View.GONE)
        profile_main_layout.setVisibility(View.VISIBLE)
    }

    /**
     * A non-cancelable dialog whose only button just closes it; the tasks use it for server errors
     * and results.
     */
    private fun requestMessage(tac_status: String ) {
        val alertDialog = android.app.AlertDialog.Builder(activity).setCancelable(false)
                .setTitle("Zapp")
                .setMessage(tac_status)

        alertDialog.setPositiveButton("Okay") { arg0, arg1 -> }.show()
    }

    /**
     * Shows a fixed confirmation text; the response string passed in is not shown.
     */
    protected fun TACsuccess(getString: String) {
        AlertDialog
                .Builder(activity).setCancelable(false)
                .setTitle(resources.getString(R.string.app_name))
                .setMessage("We have sent a TAC to the mobile number.")
                .setPositiveButton("OK", DialogInterface.OnClickListener { arg0, arg1 ->

                }).show()
    }

    /**
     * An empty argument is replaced with a generic SMS failure text, so callers pass "" when they
     * have no message of their own.
     */
    protected fun TACfailed(getString: String) {
        var getStringfailed: String? = ""
        getStringfailed = (if (getString.length == 0 || getString.equals("", ignoreCase = true))
            "Something wrong with SMS system, please report this to the support team."
        else
            getString)
        AlertDialog
                .Builder(activity).setCancelable(false)
                .setTitle(resources.getString(R.string.app_name))
                .setMessage(getStringfailed)
                .setPositiveButton("OK", DialogInterface.OnClickListener { arg0, arg1 ->

                }).show()
    }

    /**
     * Shows the generic something_wrong_try_again_later string; verifyPhoneNumberAsyntask calls it
     * when the response is empty.
     */
    protected fun nointernetConnection() {
        AlertDialog
                .Builder(activity).setCancelable(false)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.something_wrong_try_again_later))
                .setPositiveButton("Okay", DialogInterface.OnClickListener { dialogInterface, i ->

                }).show()
    }

    /**
     * A static nested class, so it holds no fragment reference. params[0] must be a
     * SignUpHttpCallBack, or the cast throws ClassCastException on the background thread.
     */
    class LogOutAsyncTask : AsyncTask<Any, String, String>() {
        private lateinit var listener: SignUpHttpCallBack
        override fun doInBackground(vararg params: Any): String {
            listener = params[0] as SignUpHttpCallBack
            val client = RestClient(BaseActivity.getMainURL() + "/api/logout")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            try {
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The response is returned even when Execute1 throws, because the exception is only
            // printed.
            return client.response
        }

        /**
         * If onSuccess throws, the same listener gets onFailure with an empty message.
         */
        override fun onPostExecute(result: String) {
            try {
                listener.onSuccess(result)
            } catch (e: Exception) {
                listener.onFailure("")
            }
        }
    }

    /*
     Requests a TAC for the new phone number
     */
    private inner class getTACAsyntask : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(activity)
        }

        /**
         * Posts retype_phone as "pn", so performPhoneChange must have set it before this task
         * runs; the response goes into getTACResult and the returned value is ignored.
         */
        override fun doInBackground(vararg params: String): String {
            val client = RestClient(BaseActivity.getMainURL() + "/api/reqtac/tacr")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            val new_phone = retype_phone
            client.AddParam("sk", BaseActivity.getSK("reqtac"))
            client.AddParam("pn", new_phone)
            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            getTACResult = client.response
            return ""
        }

        /**
         * The progress bar is cancelled before the isAdded check so it never stays on screen;
         * after detachment the dialogs and getString would throw IllegalStateException, so the
         * method returns early.
         */
        override fun onPostExecute(result: String) {
            AppProgressBar.getInstance().cancelProgress()
            if (!isAdded) return
            if (getTACResult != null && getTACResult!!.length != 0) {
                try {
                    val tac_result = JSONObject(getTACResult)
                    // An "error" field wins, and its value is passed through trimMessage.
                    // Otherwise "data" is read as a string and parsed again, which works whether
                    // the server sends a nested object or a JSON-encoded string.
                    if (!tac_result.isNull("error")) {
                        val error = tac_result.getString("error")
                        val errorMessage = trimMessage(error)
                        AppProgressBar.getInstance().cancelProgress()
                        requestMessage(errorMessage)
                    } else {
                        val data = tac_result.getString("data")
                        val datar = JSONObject(data)
                        val tac_status = datar.getString("tac_status")
                        // Only the exact text "Success" reveals the TAC row and swaps the Next
                        // button for Confirm; any other status, or any parse failure, reports a
                        // failure and keeps the Next step visible.
                        if (tac_status == "Success") {
                            TACsuccess(getTACResult!!)
                            relative_tac_number.setVisibility(View.VISIBLE)
                            profile_phone_next_button.setVisibility(View.GONE)
                            profile_phone_confirm_button.setVisibility(View.VISIBLE)
                        } else {
                            TACfailed("")
                            relative_tac_number.setVisibility(View.GONE)
                            profile_phone_next_button.setVisibility(View.VISIBLE)
                            profile_phone_confirm_button.setVisibility(View.GONE)
                        }
                    }
                } catch (e: Exception) {
                    TACfailed("")
                }
                super.onPostExecute(result)
            } else {
                // An empty or null response shows the generic retry message and leaves the form
                // unchanged.
                requestMessage(getString(R.string.something_wrong_try_again_later))
            }
        }
    }

    /*
      Checks whether the new phone number is already registered
      */
    private inner class verifyPhoneNumberAsyntask : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(activity)
            super.onPreExecute()
        }

        /**
         * Sends the already normalised number, for example "+60123456789", under "mobile_number".
         */
        override fun doInBackground(vararg params: String): String {
            val client = RestClient(BaseActivity.getMainURL() + "/api/verify/mobile-number")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("reqtac"))
            client.AddParam("mobile_number", retype_phone)
            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            getPhoneNumberResult = client.response
            return ""
        }

        override fun onPostExecute(result: String) {
            AppProgressBar.getInstance().cancelProgress()
            if (!isAdded) return
            if (getPhoneNumberResult != null && getPhoneNumberResult!!.length != 0) {
                try {
                    val tac_result = JSONObject(getPhoneNumberResult)
                    // A "status" of true means the number is already registered, and the chain
                    // stops with a toast; getString also turns a JSON boolean true into "true". A
                    // missing or false status moves on to the TAC request.
                    if (!tac_result.isNull("status") && tac_result.getString("status") == "true") {
                        Toast.makeText(activity, "Phone number already exist!", Toast.LENGTH_SHORT).show()
                    } else {
                        getTACAsyntask().execute()
                    }
                } catch (e: Exception) {
                    // A response that is not valid JSON is reported as a TAC failure, and no TAC
                    // request is made.
                    TACfailed("")
                }
                super.onPostExecute(result)
            } else {
                nointernetConnection()
            }
        }
    }

    private inner class confirmTacAsyntask : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(activity)
        }

        /**
         * Sends the TAC typed by the user together with the number without its plus sign, as query
         * parameters of a GET request.
         */
        override fun doInBackground(vararg params: String): String {
            val client = RestClient(BaseActivity.getMainURL() + "/api/confirmtacr")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            // performPhoneChange always puts "+" in front, so "+60123456789" is sent as
            // "60123456789"; a number without a plus would be sent as an empty string.
            var mobile_number = ""
            if (retype_phone.startsWith("+")) {
                mobile_number = retype_phone.substring(1)
            }
            Log.d("retype_phone", mobile_number)
            client.AddParam("sk", BaseActivity.getSK("confirmtacr"))
            client.AddParam("tac", profile_txt_tac_number.text.toString())
            client.AddParam("mobile_number", mobile_number)
            try {
                client.Execute1(RestClient.RequestMethod.GET)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            getResult = client.response
            return ""
        }

        override fun onPostExecute(result: String) {
            AppProgressBar.getInstance().cancelProgress()
            if (!isAdded) return
            if (getResult != null && getResult!!.length != 0) {
                try {
                    val tac_result = JSONObject(getResult)
                    // Server errors are shown through trimMessage. A tac_confirm of exactly "Yes"
                    // keeps the confirm controls and starts postPhoneChangeAsyntask; any other
                    // value asks the user to check the TAC.
                    if (!tac_result.isNull("error")) {
                        val error = tac_result.getString("error")
                        val errorMessage = trimMessage(error)
                        AppProgressBar.getInstance().cancelProgress()
                        requestMessage(errorMessage)
                    } else {
                        val data = tac_result.getString("data")
                        val datar = JSONObject(data)
                        val tac_confirm = datar.getString("tac_confirm")
                        if (tac_confirm == "Yes") {
                            relative_tac_number.setVisibility(View.VISIBLE)
                            profile_phone_next_button.setVisibility(View.GONE)
                            profile_phone_confirm_button.setVisibility(View.VISIBLE)
                            postPhoneChangeAsyntask().execute()
                        } else {
                            TACfailed("Please Check Tac Number")
                        }
                    }
                } catch (e: Exception) {
                    // A parse failure resets to the Next step and hides the TAC row, so the user
                    // must request a new TAC.
                    relative_tac_number.setVisibility(View.GONE)
                    profile_phone_next_button.setVisibility(View.VISIBLE)
                    profile_phone_confirm_button.setVisibility(View.GONE)
                    TACfailed("Please Check Tac Number")
                }
                super.onPostExecute(result)
            } else {
                requestMessage(getString(R.string.something_wrong_try_again_later))
            }
        }
    }

    /*
      POST EMAIL CHANGE
      */
    private inner class postEmailChangeAsyntask : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(activity)
        }

        /**
         * Sends the retyped email together with the current password from performEmailChange; both
         * fields must be set before execute.
         */
        override fun doInBackground(vararg params: String): String {
            val client = RestClient(BaseActivity.getMainURL() + "/api/users/edit-email")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            client.AddParam("sk", BaseActivity.getSK("editSecureImage"))
            client.AddParam("email", retype_email)
            client.AddParam("password", new_email_password)
            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            getEmailResult = client.response
            return ""
        }

        override fun onPostExecute(result: String) {
            AppProgressBar.getInstance().cancelProgress()
            if (!isAdded) return
            if (getEmailResult != null && getEmailResult!!.length != 0) {
                try {
                    val edit_email_result = JSONObject(getEmailResult)
                    // An "error" field is shown through trimMessage. Otherwise a parsed "data"
                    // object counts as success: the cached BaseActivity email and the shown email
                    // are updated and the form is cleared.
                    if (!edit_email_result.isNull("error")) {
                        val error = edit_email_result.getString("error")
                        val errorMessage = trimMessage(error)
                        AppProgressBar.getInstance().cancelProgress()
                        requestMessage(errorMessage)
                    } else {
                        val data = edit_email_result.getString("data")
                        val set_data = JSONObject(data)
                        Log.d("settings_response", set_data.toString())
                        val message_result = set_data.toString()
                        if (message_result.length == 0) {
                            requestMessage("Something went wrong")
                        } else {
                            requestMessage("Email account has been successfully changed")
                            BaseActivity.accountEmail = retype_email
                            profile_email.setText(BaseActivity.accountEmail)
                            clearEditEmailFields()
                        }
                    }
                } catch (e: Exception) {
                    // Any parse failure, including a missing "data", shows a generic failure, and
                    // the cached email is not changed.
                    requestMessage("Something went wrong")
                }
                super.onPostExecute(result)
            } else {
                requestMessage(getString(R.string.something_wrong_try_again_later))
            }
        }
    }

    /*
      POST PHONE CHANGE
      */
    private inner class postPhoneChangeAsyntask : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            AppProgressBar.getInstance().showProgress(activity)
        }

        /**
         * Sends the normalised number with its plus sign, unlike confirmTacAsyntask, together with
         * the current password entered in performPhoneChange.
         */
        override fun doInBackground(vararg params: String): String {
            val client = RestClient(BaseActivity.getMainURL() + "/api/users/edit-phone")
            client.AddHeader("Authorization", "Bearer " + PrefManager.getPassaccessToken())
            client.AddHeader("Accept", "application/json")
            Log.d("postPhone", retype_phone)
            client.AddParam("sk", BaseActivity.getSK("editSecureImage"))
            client.AddParam("mobile_number", retype_phone)
            client.AddParam("password", new_phone_password)
            try {
                client.Execute1(RestClient.RequestMethod.POST)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            getPhoneResult = client.response
            return ""
        }

        override fun onPostExecute(result: String) {
            AppProgressBar.getInstance().cancelProgress()
            if (!isAdded) return
            if (getPhoneResult != null && getPhoneResult!!.length != 0) {
                try {
                    val edit_email_result = JSONObject(getPhoneResult)
                    // Same response handling as the email task. On success, the normalised number
                    // with its plus sign is stored in BaseActivity.accountPhoneNumber and shown
                    // unmasked, and the phone form is cleared.
                    if (!edit_email_result.isNull("error")) {
                        val error = edit_email_result.getString("error")
                        val errorMessage = trimMessage(error)
                        AppProgressBar.getInstance().cancelProgress()
                        requestMessage(errorMessage)
                    } else {
                        val data = edit_email_result.getString("data")
                        val set_data = JSONObject(data)
                        Log.d("settings_response", set_data.toString())
                        val message_result = set_data.toString()
                        if (message_result.length == 0) {
                            requestMessage("Something went wrong")
                        } else {
                            requestMessage("Account phone number has been successfully changed")
                            BaseActivity.accountPhoneNumber = retype_phone
                            profile_phoneNumber.setText(BaseActivity.accountPhoneNumber)
                            clearEditPhoneFields()
                        }
                    }
                } catch (e: Exception) {
                    requestMessage("Something went wrong")
                }
                super.onPostExecute(result)
            } else {
                requestMessage(getString(R.string.something_wrong_try_again_later))
            }
        }
    }

    /**
     * View references bound by the init methods from mView; reading any of them before binding
     * throws UninitializedPropertyAccessException.
     */
    lateinit var security_profilePic : CircleImageView
    lateinit var profile_phoneNumber : TextView
    lateinit var profile_txt_tac_error : TextView
    lateinit var profile_email : TextView
    lateinit var profile_IDNumber : TextView
    lateinit var profile_txt_email_error : TextView
    lateinit var profile_txt_phone_error : TextView
    lateinit var txtTimerText : TextView
    lateinit var uba_button : Button
    lateinit var profile_phone_confirm_button : Button
    lateinit var profile_phone_next_button : Button
    lateinit var profile_phone_cancel_button : Button
    lateinit var profile_email_confirm_button : Button
    lateinit var profile_email_cancel_button : Button
    lateinit var profile_passwordEdit_button : Button
    lateinit var relative_tac_number : RelativeLayout
    lateinit var profile_edit_email_layout : ConstraintLayout
    lateinit var profile_edit_phone_layout : ConstraintLayout
    lateinit var profile_new_email : EditText
    lateinit var profile_retype_email : EditText
    lateinit var profile_email_current_password : EditText
    lateinit var profile_phone_current_password : EditText
    lateinit var profile_new_phone : EditText
    lateinit var profile_retype_phone : EditText
    lateinit var profile_txt_tac_number : EditText
    lateinit var new_email : String

    lateinit var profile_emailEdit : Button
    lateinit var profile_phoneNumberEdit : Button
    lateinit var new_phone : String
    lateinit var profile_main_layout : ConstraintLayout
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager

    lateinit var upgrade_now : TextView
    lateinit var upa__button : Button

    /**
     * Only the merchant registration result is handled. It expects a "data" object whose "status"
     * is "success"; any other status, or any parse failure, shows the connection problem dialog.
     */
    override fun onRequestComplete(responseObject: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_REGISTER_NEW_MERCHANT)
        {
            try {
                val result = responseObject.toString()
                val response = JSONObject(result)
                val resData = response.getJSONObject("data")

                if(resData.getString("status") == "success"){
                    showSuccessDialog(requireActivity(), resData.getString("message"))
                }
                else{
                    AlertDialog.Builder(mContext)
                            .setCancelable(false)
                            .setTitle("Zapp")
                            .setMessage(mContext.resources.getString(R.string.connection_problem_try_again_later))
                            .setPositiveButton("Okay", DialogInterface.OnClickListener { arg0, arg1 ->
                            })
                            .show()
                }
            }
            catch (e : Exception){
                AlertDialog.Builder(mContext)
                        .setCancelable(false)
                        .setTitle("Zapp")
                        .setMessage(mContext.resources.getString(R.string.connection_problem_try_again_later))
                        .setPositiveButton("Okay", DialogInterface.OnClickListener { arg0, arg1 ->
                        })
                        .show()
                e.printStackTrace()
            }

        }
    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

    override fun onError(errorMessage: String, apiNumber: Int) {

    }

    /**
     * Builds a title-less, non-cancelable dialog on a transparent window and fills its texts in
     * code, overriding the layout defaults.
     */
    public fun ShowJoinMerchantMsgDialog() {
        val d = Dialog(mContext)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setCancelable(false)
        d.setContentView(R.layout.dialog_upgrade_account_transfer)
        d.window!!.setBackgroundDrawableResource(android.R.color.transparent)


        val msgTitle: TextView = d.findViewById(R.id.titleName)
        val msgTxt: TextView = d.findViewById(R.id.alertBodyTxt)
        val cancel: TextView = d.findViewById(R.id.btn_cancel)
        val btnContinue: TextView = d.findViewById(R.id.btn_continue)

        msgTitle.text = "Register Now?"
        btnContinue.text = "Continue "
        cancel.text = "Cancel"
        msgTxt.text = "If you are ready to sign up as a Zapp merchant, tap \"Continue\" to proceed. "


        btnContinue.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // this@ProfileFragment is needed because a plain this here would be the click
                // listener object. The dialog is dismissed whether or not the request was sent;
                // without a connection a toast is shown instead.
                if (ConnectionChecker.getInstance().isConnected(requireActivity())) {
                    mHomeScreenActivityViewModel.callRegisterAsMerchantWebservice(requireActivity(), this@ProfileFragment
                            , ServiceCallBack.API_REGISTER_NEW_MERCHANT)
                }
                else{
                    Toast.makeText(requireActivity(), requireActivity().resources.getString(R.string.plz_check_internet_connection), Toast.LENGTH_LONG).show()
                }
                d.dismiss()
            }
        })

        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                d.dismiss()
            }
        })

        d.show()
    }


    /**
     * The body text is fixed; msg is only written to the log. Both buttons just dismiss the
     * dialog, which cannot be cancelled any other way.
     */
    fun showSuccessDialog(activity: Activity, msg: String) {
        val d = Dialog(activity)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setCancelable(false)
        d.setContentView(R.layout.dialog_upgrade_account_transfer_error)
        d.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val msgTitle = d.findViewById(R.id.titleName) as TextView
        val msgTxt = d.findViewById(R.id.alertBodyTxt) as TextView
        val cancel = d.findViewById(R.id.btn_cancel) as Button
        val btnContinue = d.findViewById(R.id.btn_continue) as TextView
        Log.i("profile fragment","check msg ::" + msg)
        msgTitle.setText("Registration Sent")
        msgTitle.setTextColor(ContextCompat.getColor(activity, R.color.merchantRegisterDefaultTxtColor))
        btnContinue.setText("Okay")
        msgTxt.setText("We have already received your registration. Please wait for our sales representative to contact you.")


        btnContinue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                d.dismiss()
            }
        })
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                d.dismiss()
            }
        })
        d.show()
    }
}
