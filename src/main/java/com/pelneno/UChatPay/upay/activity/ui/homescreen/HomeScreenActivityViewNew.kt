/*
 * Runs the wallet home screen: one fragment container switched by a bottom bar between home,
 * history, inbox and gifts, plus a floating scan button, a nationality picker and Firebase-driven
 * promotional popups. onCreate shows a disclosure dialog until contacts, phone state and storage
 * permissions are held, then calls getDataFromIntent and initView, which wires clicks, requests
 * countries and picks the first fragment from the "toFragment" extra. Country replies reach
 * onRequestComplete and fill four index-aligned lists that the picker and onDateCountryClick
 * share. One dialog field serves both the picker and the popups, and onDestroy detaches the two
 * Firebase listeners.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen

import android.Manifest
import android.app.ActionBar
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.pelneno.UChatPay.BaseParentActivity
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.branchImplementaion.BranchConstants
import com.pelneno.UChatPay.branchImplementaion.BranchInstance
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.activity.MainActivityChatNew
import com.pelneno.UChatPay.chat.activity.utils.FireBasePresenter
import com.pelneno.UChatPay.chat.adapter.PopUpDispalyAdapter
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.login.UpdateSecurityPinActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.gift.GiftMainPageFragmentView
import com.pelneno.UChatPay.upay.fragment.home.HomeScreenFragmentView
import com.pelneno.UChatPay.upay.fragment.inbox.InboxFragmentView
import com.pelneno.UChatPay.upay.fragment.signup.adapter.CountryDataListAdapter
import com.pelneno.UChatPay.upay.fragment.transactionHistory.TransactionHistoryFragmentView
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.ConnectionChecker
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility

import io.branch.referral.Branch
import io.branch.referral.util.BranchEvent
import io.paperdb.Paper

import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_home_screen_view_new.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the callback interfaces so that the home fragment, the popup and country adapters,
 * the inbox fragment and the view model's service calls can all report back to this activity.
 */
class HomeScreenActivityViewNew : BaseActivity(), View.OnClickListener, HomeScreenFragmentView.OnAccountDetailsApiCall, PopUpDispalyAdapter.OnClickPopupOkButton, InboxFragmentView.UnreadCountListnerFromFragment, ServiceCallBack, CountryDataListAdapter.OnClickCountryList {

    /**
     * Built in initView, with this activity set as its account-details callback.
     */
    lateinit var homeScreenFragmentView: HomeScreenFragmentView

    /**
     * Set by the first back press and cleared by a Handler 2000 ms later. A second press while it
     * is still true closes the task.
     */
    internal var doubleBackToExitPressedOnce = false

    var prefManager: PrefManager? = null
    private var fireBasePresenter: FireBasePresenter? = null
    /**
     * Passed with the camera permission request from the scan button, and matched in
     * onRequestPermissionsResult to tell that reply apart from others.
     */
    private val MY_CAMERA_REQUEST_CODE = 100
    lateinit var branch: Branch

    lateinit var mHomeScreenActivityViewModel: HomeScreenActivityViewModel

    /**
     * Filled from the "toFragment" extra by getDataFromIntent. It must be set before initView
     * runs, because initView reads it to choose the first fragment. Any value other than the two
     * handled ones opens home.
     */
    var goToNextPage: String = ""

    var mFragmentName = ""

    /**
     * True only until the first onResume of this instance, so callFCMAPI runs once per activity
     * instance rather than on every resume.
     */
    var mShowProgress = true;
    /**
     * These four lists grow together: each country in the API_GET_COUNTRIES reply appends one
     * entry to each list, so index i describes the same country in all four. The picker shows
     * mCOUNTRY_NAME, and onDateCountryClick reads the others at the clicked position.
     */
    internal var mCOUNTRY_NAME = ArrayList<String>()
    internal var mCOUNTRY_CODE = ArrayList<String>()
    internal var mCOUNTRY_CODE_NAME = ArrayList<String>()
    internal var mCOUNTRY_CODE_ID = ArrayList<String>()
    /**
     * Phone code of the chosen country, copied from mCOUNTRY_CODE and also written to Paper under
     * "countryCode".
     */
    var countryCode = ""
    /**
     * Starts as "600" and is set by onDateCountryClick to "600" when the chosen id is "132",
     * otherwise to "601".
     */
    var mLocalID = "600"
    var mNationalityID = ""

    /**
     * Shared by the nationality picker and the promotional popup. Each dismiss call acts on
     * whichever of the two was created last.
     */
    private var dialog: Dialog? =null
    /**
     * Kept so that onDestroy can detach both listeners. The popup data pair is replaced each time
     * the flag listener sees true.
     */
    private var popupFlagRef: DatabaseReference? = null
    private var popupFlagListener: ValueEventListener? = null
    private var popupDataRef: DatabaseReference? = null
    private var popupDataListener: ValueEventListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_screen_view_new)

        // Created before initView, which calls getCountries on it.
        mHomeScreenActivityViewModel = HomeScreenActivityViewModel()
        // initialize local database
        try {
            // Loads the chat user id from the local record "UserID". Any exception is printed and
            // the screen carries on without it.
            BaseActivityChat.initializeDatabase()
            BaseActivityChat.userID = BaseActivityChat.dBOthers.getRecord("UserID")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This activity becomes the active context, which the scan button later uses for its
        // camera permission check.
        BaseActivity.setActivecontext(this)

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // finally change the color
            window.setStatusBarColor(Color.parseColor("#f23836"))
        }

        // Singleton presenter, used in onResume for the one-time callFCMAPI call.
        fireBasePresenter = FireBasePresenter.INSTANCE

        // If any one of the four permissions is missing, the disclosure dialog is shown first.
        // getDataFromIntent and initView then wait for the grant, so none of the bottom bar clicks
        // are wired before then.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {


            val dialogBuilder = Dialog(this)
            val inflater = this.layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_app_disclosure, null)
            dialogBuilder.setContentView(dialogView)
            // The dialog cannot be cancelled, so the user has to press either Allow or Not now.
            dialogBuilder.setCancelable(false)

            dialogBuilder.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialogBuilder.window!!.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)

            val btnAllow = dialogBuilder.findViewById<Button>(R.id.btn_allow) as Button
            val btnMayBe = dialogBuilder.findViewById<Button>(R.id.btn_not_now) as Button
            btnAllow.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dialogBuilder.dismiss()
                    // RxPermissions emits one Boolean, which is true only when all four
                    // permissions are granted.
                    RxPermissions(this@HomeScreenActivityViewNew).request(android.Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(object : io.reactivex.functions.Consumer<Boolean> {
                        override fun accept(aBoolean: Boolean?) {
                            // A denial sends the user to the settings screen, and initView is not
                            // run, so the screen stays unwired until it is recreated.
                            if (!aBoolean!!) {
                                BaseActivityChat.goToSettings()
                            } else {
                                getDataFromIntent()
                                initView()
                            }

                        }
                    })


                }
            })

            // Not now closes the activity instead of continuing without permissions.
            btnMayBe.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dialogBuilder.dismiss()
                    finish()
                }
            })

            dialogBuilder.show()

        } else {
            getDataFromIntent()
            initView()
        }

    }


    /**
     * Sets up the screen once permissions are held. It registers all click handlers and starts the
     * country request, whose reply comes back to onRequestComplete with API_GET_COUNTRIES. It also
     * creates prefManager, which onClick and setActiveMenuButton later use with !!, so both rely
     * on this method having run. It then highlights a tab and puts the first fragment in place.
     */
    fun initView(){
        layout_nationality.setOnClickListener(this)
        mHomeScreenActivityViewModel.getCountries(this,this,ServiceCallBack.API_GET_COUNTRIES)
        prefManager = PrefManager(this)

        txt_home.setOnClickListener(this)
        txt_history.setOnClickListener(this)
        txt_inbox.setOnClickListener(this)
        txt_gifts.setOnClickListener(this)
        fab.setOnClickListener(this)
        btn_next_country.setOnClickListener(this)
        homeScreenToolbar.visibility = View.GONE
        toolbarTvTitle.text = ""

        homeScreenFragmentView = HomeScreenFragmentView()
        homeScreenFragmentView.onAccountDetailsApiCall = this

        // A stored value of "700" selects the resources and colors with the islamic suffix. Any
        // other value selects the default set. The same test is repeated in setActiveMenuButton
        // and displayPopup.
        val shariahstatus: String = prefManager!!.sharihaStatus


        // The home tab is highlighted first. In the "700" case the floating button's tint and
        // ripple also switch to scanner_shahriah_color, and this is the only place that changes
        // them.
        when {
            shariahstatus != "700" -> {
                val draw = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_round_home)
                txt_home.setTextColor(Color.parseColor("#fc4745"))
                txt_home.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null)
            }
            else -> {
                val drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_round_home_islamic)
                txt_home.setTextColor(Color.parseColor("#20c997"))
                txt_home.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, com.pelneno.UChatPay.R.color.scanner_shahriah_color)))
                fab.setRippleColor(ContextCompat.getColor(this, com.pelneno.UChatPay.R.color.scanner_shahriah_color))
            }
        }


        // The literal "InboxFragment" is matched here, while the gift case uses an AppConstants
        // value. Home, history and gifts are dimmed with #a8a8a8, inbox is highlighted, and the
        // inbox fragment gets this activity as its unread-count callback.
        if (goToNextPage == "InboxFragment") {

            var draw = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_home_grey)
            txt_home.setTextColor(Color.parseColor("#a8a8a8"))
            txt_home.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null)

            draw = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_calender_view)
            txt_history.setTextColor(Color.parseColor("#a8a8a8"))
            txt_history.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null)

            when {

                shariahstatus != "700" ->
                {
                    draw = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_email_red)
                    txt_inbox.setTextColor(Color.parseColor("#fc4745"))
                    txt_inbox.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null)
                }

                else ->
                {
                    draw = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_mail_view_islamic)
                    txt_inbox.setTextColor(Color.parseColor("#20c997"))
                    txt_inbox.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null)
                }

            }

            draw = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_gift_view)
            txt_gifts.setTextColor(Color.parseColor("#a8a8a8"))
            txt_gifts.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null)

            val fragment = InboxFragmentView(this)
            fragment.callBack = this
            replaceFragment(fragment, AppConstants.INBOX_FRAGMENT)
        } else if (goToNextPage == AppConstants.REWARD_PAGE_FRAGMENT) {

            // For REWARD_PAGE_FRAGMENT the gifts tab is highlighted and the gifts fragment is
            // shown under the GIFT_FRAGMENT tag. Here inbox is dimmed with #707070, while home and
            // history use #a8a8a8.
            var draw = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_home_grey)
            txt_home.setTextColor(Color.parseColor("#a8a8a8"))
            txt_home.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null)

            draw = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_calender_view)
            txt_history.setTextColor(Color.parseColor("#a8a8a8"))
            txt_history.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null)

            draw = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_mail_view)
            txt_inbox.setTextColor(Color.parseColor("#707070"))
            txt_inbox.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null)

            when {

                shariahstatus != "700" -> {
                    draw = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_gift_red)
                    txt_gifts.setTextColor(Color.parseColor("#fc4745"))
                    txt_gifts.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null)
                }

                else ->{
                    draw = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_gift_view_islamic)
                    txt_gifts.setTextColor(Color.parseColor("#20c997"))
                    txt_gifts.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null)
                }

            }

            val fragment = GiftMainPageFragmentView()
            replaceFragment(fragment, AppConstants.GIFT_FRAGMENT)
        } else {
            // On the default path the home fragment receives the "coming" extra under
            // KEY_EVENT_ID. The transaction matches replaceFragment.
            val fragment = HomeScreenFragmentView()
            val b = Bundle()
            b.putString(AppConstants.KEY_EVENT_ID, intent.getStringExtra("coming"))
            fragment.setArguments(b)
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            ft.replace(com.pelneno.UChatPay.R.id.fragment_container, fragment, AppConstants.HOMEPAGE_FRAGMENT)
            ft.addToBackStack(null)
            ft.commit()

            // The promotional banner is started only on this path, so opening straight into inbox
            // or gifts starts no popup listener.
            displayPromotionalBanner()
        }

    }

    override fun onResume() {
        super.onResume()
        if (mShowProgress) {
            // "33" is passed as given. mShowProgress limits this call to the first resume.
            fireBasePresenter!!.callFCMAPI(this, "33")
            mShowProgress = false
        }

        // Runs on every resume, so the inbox badge shows the current count after returning from
        // other screens.
        manipulateUnreadCountView()
        // clickonBillsuceessButton is cleared before the switch, so each time it is set to
        // GIFT_FRAGMENT it leads to only one jump to the gifts tab.
        if(clickonBillsuceessButton.equals(AppConstants.GIFT_FRAGMENT)){
            clickonBillsuceessButton = ""
            setActiveMenuButton(4)
            homeScreenToolbar.visibility = View.GONE
            toolbarTvTitle.text = ""
            img_btn_floating.visibility = View.GONE
            replaceFragment(GiftMainPageFragmentView(), AppConstants.GIFT_FRAGMENT)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant for the scan button's camera request opens the scanner. A denial, or an
        // empty result array as on an interrupted request, does nothing.
        if (requestCode == MY_CAMERA_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(Intent(this, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.SCAN_QR_CODE))
        }
    }

    override fun onDestroy() {
        // Both listeners are detached before super.onDestroy, so Firebase stops calling back into
        // this activity. A listener that was never attached is skipped by the ?.let.
        popupFlagListener?.let { popupFlagRef?.removeEventListener(it) }
        popupDataListener?.let { popupDataRef?.removeEventListener(it) }
        super.onDestroy()
    }

    override fun onClick(view: View?) {
        // The checks below run in the same order for every gated button: doubleClickPrevent first,
        // then connectivity where it applies, then the active-wallet check, which shows the
        // activation dialog and returns.
        when (view!!.id) {

            com.pelneno.UChatPay.R.id.fab -> {
                if (Utility.instance.doubleClickPrevent()) {

                    // An inactive wallet blocks scanning and shows the activation prompt instead.
                    if (!prefManager!!.activeWallet) {
                        displayActivateDialog()
                        return
                    }
                    if (prefManager!!.isMalaysian) {
                        // Clears any earlier scan result before a new scan starts.
                        BaseActivity.qrCodeResult = ""
                        // The check uses the context set in onCreate. When permission is missing,
                        // the request goes out with MY_CAMERA_REQUEST_CODE and the scanner is
                        // opened later from onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(BaseActivity.getActivecontext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), MY_CAMERA_REQUEST_CODE)

                        } else {
                            startActivity(Intent(this, PostMainActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.SCAN_QR_CODE))
                        }
                    } else {
                        Toast.makeText(this, "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
                    }
                }

            }

            // Submits the chosen nationality. The reply arrives at onRequestComplete with
            // API_DONE_CHECK_COUNTRY, which hides rl_country_layout.
            com.pelneno.UChatPay.R.id.btn_next_country -> {

                // An empty name means no country has been picked yet.
                if (txt_nationality.text != "") {

                    val nationalityCode=txt_nationalityCode.text.toString()

                   // txt_nationalityCode holds the country id from mCOUNTRY_CODE_ID, written there
                   // by onDateCountryClick, not the phone code.
                   mHomeScreenActivityViewModel.updateCountries(this,this,ServiceCallBack.API_DONE_CHECK_COUNTRY,nationalityCode)
                } else {
                    Toast.makeText(this@HomeScreenActivityViewNew, "Please select country", Toast.LENGTH_SHORT).show()
                    return
                }
            }

            // A new picker dialog is built on every tap and stored in the shared dialog field.
            com.pelneno.UChatPay.R.id.layout_nationality -> {

                val context: Context = this
                dialog= Dialog(context)
                dialog!!.setContentView(R.layout.dialog_view_nationality)
                dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialog!!.window!!.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)
                val mRecycleCountry = dialog!!.findViewById(R.id.reclycle_country) as RecyclerView
                mRecycleCountry.setLayoutManager(GridLayoutManager(context, 1))
                mRecycleCountry.setItemAnimator(DefaultItemAnimator())
                // The adapter receives mCOUNTRY_NAME as it stands at this moment, so the list is
                // empty if the countries reply has not arrived. A pick is reported to
                // onDateCountryClick with its position.
                mRecycleCountry.setAdapter(CountryDataListAdapter(mCOUNTRY_NAME, this@HomeScreenActivityViewNew))

                val mIcCLose = dialog!!.findViewById(R.id.ic_close) as ImageView
                mIcCLose.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dialog!!.dismiss()
                    }
                })
                dialog!!.show()

            }

            // Inbox needs a connection and an active wallet. It hides the floating image and
            // passes this activity as the fragment's unread-count callback.
            com.pelneno.UChatPay.R.id.txt_inbox -> {
                if (Utility.instance.doubleClickPrevent()) {
                    if (ConnectionChecker.instance.isConnected(this)) {
                        if (!prefManager!!.activeWallet) {
                            displayActivateDialog()
                            return
                        }
                        setActiveMenuButton(3)
                        homeScreenToolbar.visibility = View.GONE
                        toolbarTvTitle.text = ""
                        val fragment = InboxFragmentView(this)
                        fragment.callBack = this
                        img_btn_floating.visibility = View.GONE
                        replaceFragment(fragment, AppConstants.INBOX_FRAGMENT)
                    } else {
                        Utility.instance.failedAlert(this, resources.getString(com.pelneno.UChatPay.R.string.plz_check_internet_connection), resources.getString(com.pelneno.UChatPay.R.string.plz_check_internet_connection))
                    }
                }
            }

            // Unlike the other tabs, home skips the connectivity and wallet checks and leaves
            // img_btn_floating as it is.
            com.pelneno.UChatPay.R.id.txt_home -> {
                if (Utility.instance.doubleClickPrevent()) {

                    // A new home fragment is created on each tap and receives the same "coming"
                    // extra that initView passes.
                    setActiveMenuButton(1)
                    val fragment = HomeScreenFragmentView()
                    val b = Bundle()
                    b.putString(AppConstants.KEY_EVENT_ID, intent.getStringExtra("coming"))
                    fragment.setArguments(b)
                    replaceFragment(fragment, AppConstants.HOMEPAGE_FRAGMENT)
                    homeScreenToolbar.visibility = View.GONE
                    toolbarTvTitle.text = ""
                }
            }

            com.pelneno.UChatPay.R.id.txt_gifts -> {
                if (Utility.instance.doubleClickPrevent()) {
                    if (ConnectionChecker.instance.isConnected(this)) {
                        if (!prefManager!!.activeWallet) {
                            displayActivateDialog()
                            return
                        }
                        setActiveMenuButton(4)
                        homeScreenToolbar.visibility = View.GONE
                        toolbarTvTitle.text = ""
                        img_btn_floating.visibility = View.GONE
                        replaceFragment(GiftMainPageFragmentView(), AppConstants.GIFT_FRAGMENT)
                    } else {
                        Utility.instance.failedAlert(this, resources.getString(com.pelneno.UChatPay.R.string.plz_check_internet_connection), resources.getString(com.pelneno.UChatPay.R.string.plz_check_internet_connection))
                    }
                }
            }

            // History is the only tab that shows the toolbar. It gives the toolbar a title and
            // hides its back button.
            com.pelneno.UChatPay.R.id.txt_history -> {
                if (Utility.instance.doubleClickPrevent()) {
                    if (ConnectionChecker.instance.isConnected(this)) {
                        if (!prefManager!!.activeWallet) {
                            displayActivateDialog()
                            return
                        }
                        setActiveMenuButton(2)
                        homeScreenToolbar.visibility = View.VISIBLE
                        toolbarBackBtn.visibility = View.GONE
                        toolbarTvTitle.text = "Transaction History"
                        img_btn_floating.visibility = View.GONE
                        replaceFragment(TransactionHistoryFragmentView(), AppConstants.TRANSACTION_HISTORY_FRAGMENT)
                    } else {
                        Utility.instance.failedAlert(this, resources.getString(com.pelneno.UChatPay.R.string.plz_check_internet_connection), resources.getString(com.pelneno.UChatPay.R.string.plz_check_internet_connection))
                    }
                }
            }
        }
    }

    /**
     * Position 1 is home, 2 history, 3 inbox and 4 gifts. Each branch sets all four tabs, so
     * exactly one ends up highlighted. Any other position changes nothing. The floating button's
     * tint is not touched here.
     */
    private fun setActiveMenuButton(position: Int) {

        val shariahstatus: String = prefManager!!.sharihaStatus

        // The highlight color and icon depend on sharihaStatus. Inactive tabs always get #707070
        // and the default icons.
        when (position) {

            1 -> {
                when {

                    shariahstatus != "700" -> {
                        val drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_round_home)
                        txt_home.setTextColor(Color.parseColor("#fc4745"))
                        txt_home.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                    }

                    else -> {
                        val drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_round_home_islamic)
                        txt_home.setTextColor(Color.parseColor("#20c997"))
                        txt_home.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                    }

                }

                var drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_calender_view)
                txt_history.setTextColor(Color.parseColor("#707070"))
                txt_history.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_mail_view)
                txt_inbox.setTextColor(Color.parseColor("#707070"))
                txt_inbox.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_gift_view)
                txt_gifts.setTextColor(Color.parseColor("#707070"))
                txt_gifts.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
            }

            2 -> {
                var drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_home_grey)
                txt_home.setTextColor(Color.parseColor("#707070"))
                txt_home.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)

                when {

                    shariahstatus != "700" -> {
                         drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_calender_view_red)
                        txt_history.setTextColor(Color.parseColor("#fc4745"))
                        txt_history.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                    }
                    else -> {
                        drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_calender_view_red_islamic)
                        txt_history.setTextColor(Color.parseColor("#20c997"))
                        txt_history.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                    }
                }
                drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_mail_view)
                txt_inbox.setTextColor(Color.parseColor("#707070"))
                txt_inbox.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_gift_view)
                txt_gifts.setTextColor(Color.parseColor("#707070"))
                txt_gifts.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
            }

            3 -> {
                var drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_home_grey)
                txt_home.setTextColor(Color.parseColor("#707070"))
                txt_home.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)

                 drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_calender_view)
                txt_history.setTextColor(Color.parseColor("#707070"))
                txt_history.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)

                when {

                    shariahstatus != "700" -> {
                        drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_email_red)
                        txt_inbox.setTextColor(Color.parseColor("#fc4745"))
                        txt_inbox.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                    }
                    else -> {
                         drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_mail_view_islamic)
                        txt_inbox.setTextColor(Color.parseColor("#20c997"))
                        txt_inbox.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                    }
                }
                 drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_gift_view)
                txt_gifts.setTextColor(Color.parseColor("#707070"))
                txt_gifts.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
            }

            4->{

                var drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_home_grey)
                txt_home.setTextColor(Color.parseColor("#707070"))
                txt_home.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)

                drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_calender_view)
                txt_history.setTextColor(Color.parseColor("#707070"))
                txt_history.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)

                drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_mail_view)
                txt_inbox.setTextColor(Color.parseColor("#707070"))
                txt_inbox.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)

                when {

                    shariahstatus != "700" -> {
                        drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_gift_red)
                        txt_gifts.setTextColor(Color.parseColor("#fc4745"))
                        txt_gifts.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                    }

                    else -> {
                         drawable = resources.getDrawable(com.pelneno.UChatPay.R.drawable.ic_gift_view_islamic)
                        txt_gifts.setTextColor(Color.parseColor("#20c997"))
                        txt_gifts.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
                    }

                }
            }
        }
    }

    /**
     * Every switch replaces the single fragment_container and pushes a back stack entry.
     * onBackPressed here never calls super, so the back key does not pop these entries.
     */
    private fun replaceFragment(newFragment: Fragment, tag: String) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(com.pelneno.UChatPay.R.id.fragment_container, newFragment, tag)
        ft.addToBackStack(null)
        ft.commit()
    }



    /**
     * goToNextPage is overwritten only when the extra is present, so a missing extra keeps the
     * empty default, which selects home.
     */
    fun getDataFromIntent() {

        if (intent.hasExtra("toFragment")) {
            goToNextPage = intent.getStringExtra("toFragment")!!
        }
    }

    /**
     * When AppConfig.isChatComesFirst is set, back opens the chat main screen with CLEAR_TOP
     * instead of leaving. Otherwise two presses within 2000 ms are needed.
     */
    override fun onBackPressed() {

        if (AppConfig.isChatComesFirst) {
            val intent = Intent(this, MainActivityChatNew::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        } else {
            // For example, a press at 0 ms sets the flag and shows the toast. A press at 1500 ms
            // then calls finishAffinity, while a press at 2500 ms finds the flag cleared and
            // starts over.
            if (doubleBackToExitPressedOnce) {
                finishAffinity()
                return
            }
            doubleBackToExitPressedOnce = true
            Toast.makeText(this, "Please click BACK again to exit.....", Toast.LENGTH_SHORT).show()

            // The Handler is created on the main thread and resets the flag after 2000 ms.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        }
    }

    /**
     * Home stays enabled either way. Only history, inbox, gifts and the floating button are
     * toggled.
     */
    fun makeBottomNavigationButtonEnabledOrDisabled(isEnabled: Boolean) {
        txt_history.isEnabled = isEnabled
        txt_inbox.isEnabled = isEnabled
        txt_gifts.isEnabled = isEnabled
        fab.isEnabled = isEnabled
    }

    /**
     * Called by HomeScreenFragmentView through OnAccountDetailsApiCall. It passes the flag
     * straight to the bottom bar toggle.
     */
    override fun accountDetailsApiCallUnderProgress(buttonEnabled: Boolean) {
        makeBottomNavigationButtonEnabledOrDisabled(buttonEnabled)
    }

    /**
     * Shared by the scan button and every gated tab. Activate opens UpdateSecurityPinActivity and
     * then closes the dialog, and Cancel only closes it.
     */
    private fun displayActivateDialog() {
        val context: Context = this
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_view_two_btn, null)
        val alertDialog = AlertDialog.Builder(context).setView(view).show()

        view.findViewById<Button>(R.id.actWalletBtnActivate).setOnClickListener {
            startActivity(Intent(this@HomeScreenActivityViewNew, UpdateSecurityPinActivity::class.java))
            alertDialog.dismiss()
        }

        view.findViewById<Button>(R.id.actWalletBtnCancel).setOnClickListener {
            alertDialog.dismiss()
        }
    }

    /**
     * Watches a boolean flag node in Firebase. While the flag is true, and the
     * merdakaTutorialStatus2 preference is also set, it attaches a second listener to the popup
     * data node and shows the popups read from it. A false flag closes the current dialog. Both
     * listeners are stored in fields so onDestroy can remove them.
     */
    private fun displayPromotionalBanner() {


        val database = FirebaseDatabase.getInstance()
        val myRef: DatabaseReference
        val mycardRef: DatabaseReference
        // AppConfig.mProductionEnable chooses between the "popup"/"popup_data" pair and the pair
        // with the "_uat" suffix.
        if (AppConfig.mProductionEnable) {
            myRef = database.getReference("popup")
            mycardRef = database.getReference("popup_data")
        } else {
            myRef = database.getReference("popup_uat")
            mycardRef = database.getReference("popup_data_uat")
        }
        popupFlagRef = myRef
        popupFlagListener = myRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                // This method is called once with the initial value and again
                // whenever data at this location is updated.
                val aBoolean = dataSnapshot.getValue(Boolean::class.java)!!
                // Firebase delivers the current value first and then every later change, so this
                // branch can run many times.
                if (aBoolean) {
                    if (prefManager!!.merdakaTutorialStatus2) {
                        // Any earlier data listener is removed before a new one is attached, so
                        // repeated true values never stack several listeners on popup_data.
                        popupDataListener?.let { mycardRef.removeEventListener(it) }
                        popupDataRef = mycardRef
                        popupDataListener = mycardRef.addValueEventListener(object : ValueEventListener {
                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                try {
                                    // Closes whatever the shared dialog field holds, which may be
                                    // the nationality picker. If no dialog has been created, the
                                    // exception is caught and printed.
                                    dialog!!.dismiss()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // This method is called once with the initial value and again
                                // whenever data at this location is updated.
                                try {
                                    // The node is expected to be a map. Its "data" key holds the
                                    // list of popup maps and its "data_topup" key holds a list
                                    // that is stored statically.
                                    val map = dataSnapshot.value as Map<String, Any>?
                                    try {
                                        val mList = map!!["data"] as ArrayList<Map<String, Any>>?;
                                        Log.d("uchat", "Value is: " + mList)

                                        // If "data" is missing, mList!! throws and the inner catch
                                        // skips the data_topup assignment as well.
                                        displayPopup(mList!!)


                                        // Stored in the static
                                        // BaseParentActivity.popup_data_topup, replacing the value
                                        // from the previous update.
                                        BaseParentActivity.popup_data_topup = map["data_topup"] as ArrayList<Map<String, Any>>?

                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }

                            override fun onCancelled(error: DatabaseError) {

                            }
                        })
                    }
                } else {
                    // A false flag closes the open dialog. The same try absorbs the case where
                    // none exists yet.
                    try {
                        dialog!!.dismiss()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
            }
        })
    }

    /**
     * Filters the popup entries and shows the remaining ones in one dialog that scrolls
     * horizontally. The adapter reports an OK press to onOkPopUpClick, which removes that entry
     * and calls this method again, so the dialog is rebuilt until no entry passes the filter.
     */
    fun displayPopup(mapData: ArrayList<Map<String, Any>>) {

        val mList = ArrayList<Map<String, Any>>();
        try {
            mList.clear()
            for (i in 0 until mapData!!.size) {
                try {
                    val map1: Map<String, Any> = mapData.get(i)
                    // Values are compared through string templates, so a Boolean true and the
                    // String "true" both match. A missing key becomes "null" and fails the test.
                    if ("${map1.get("show")}" == "true") {
                        val shariahstatus: String = prefManager!!.sharihaStatus
                        // Users with SHARIAH_STATUS see entries whose islamic_popup is "true" or
                        // "false". Users with CONVENTIONAL_STATUS see only "false". Users with any
                        // other status see nothing.
                        if (shariahstatus.equals(AppConstants.SHARIAH_STATUS)) {
                            if ("${map1.get("islamic_popup")}" == "true" || "${map1.get("islamic_popup")}" == "false") {
                                // Each entry also needs the preference "popup" plus its id to be
                                // true. For example, an entry with id 5 is kept only if "popup5"
                                // is true.
                                val isShow = prefManager!!.getKeyValuePref("popup" + map1.get("id"));
                                if (isShow)
                                    mList.add(map1)
                            }
                        } else if (shariahstatus.equals(AppConstants.CONVENTIONAL_STATUS)) {
                            // Conventional users never see entries whose islamic_popup is "true".
                            if ("${map1.get("islamic_popup")}" == "false" ) {
                                val isShow = prefManager!!.getKeyValuePref("popup" + map1.get("id"));
                                if (isShow)
                                    mList.add(map1)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // With an empty list no dialog is built, which ends the chain of calls from
            // onOkPopUpClick.
            if(mList!!.size>0){
                val context: Context = this
                 dialog = Dialog(context)
                dialog!!.setContentView(R.layout.pop_up_view)
                dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialog!!.setCancelable(true)
                dialog!!.window!!.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)

                val reclycleViewPopup = dialog!!.findViewById(R.id.picker) as RecyclerView

                reclycleViewPopup.setLayoutManager(LinearLayoutManager(context, LinearLayout.HORIZONTAL, false))
                reclycleViewPopup.setItemAnimator(DefaultItemAnimator())
                // The adapter gets the filtered list, the dialog and this activity, which it uses
                // as the OK callback.
                reclycleViewPopup.setAdapter(PopUpDispalyAdapter(this, mList, dialog!!, this))
                dialog!!.show()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * isOk is not read. Every OK press is handled the same way.
     */
    override fun onOkPopUpClick(isOk: Boolean, position: Int, data: ArrayList<Map<String, Any>>) {
        try {

            dialog!!.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // For example, with three entries, OK at position 0 leaves two. They are filtered again
        // and shown in a new dialog, and after the last one is removed no dialog opens.
        data.removeAt(position)

        displayPopup(data)
    }

    /**
     * The inbox fragment calls this when messages change between read and unread, so the badge
     * follows them.
     */
    override fun onReadUnReadMsg() {
        manipulateUnreadCountView()
    }

    fun manipulateUnreadCountView() {
        // set inbox new message count

        if (BaseActivityChat.dBChatroom.getUnreadInboxMessageCount(BaseActivityChat.TrasactionHistory) > 0) {
            // The badge shows the unread count from the chat room database for
            // BaseActivityChat.TrasactionHistory. A count of zero hides it, and the database is
            // queried again to get the text.
            tv_inb_noti_count.visibility = View.VISIBLE;
            tv_inb_noti_count.text = BaseActivityChat.dBChatroom.getUnreadInboxMessageCount(BaseActivityChat.TrasactionHistory).toString()
        } else {
            tv_inb_noti_count.visibility = View.GONE;
        }
    }

    /**
     * Logs one Branch event per launch. The sign-up flag wins over the login flag. Both flags are
     * then cleared, so a later onStart logs nothing until one of them is set again.
     */
    private fun sendCustomEventBranchLogin() {

        try {
            val uchatID = BaseActivityChat.dBOthers.getRecord("UserID")

            // onStart can run before initView, as when the permission dialog is still open, so a
            // PrefManager is created here instead of relying on the field being set.
            prefManager = PrefManager(this)
            // The user id from the local record is attached as the "uchatid" property.
            if(prefManager!!.launchHomeFromSignup){
                // Custom Event
                BranchEvent(BranchConstants.str_customEvent_signUp)
                        .addCustomDataProperty("uchatid", uchatID)
                        .setCustomerEventAlias(BranchConstants.str_customEvent_signUp)
                        .logEvent(this)
            }else if(prefManager!!.launchHomeFromLogin){
                // Custom Event
                BranchEvent(BranchConstants.str_customEvent_login)
                        .addCustomDataProperty("uchatid", uchatID)
                        .setCustomerEventAlias(BranchConstants.str_customEvent_login)
                        .logEvent(this)
            }

            // The flags are cleared only if the work above finishes. Only JSONException is caught,
            // so other exceptions pass through to onStart.
            prefManager!!.launchHomeFromSignup = false
            prefManager!!.launchHomeFromLogin = false

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Branch is initialised on every start, before the event is sent.
     */
    override fun onStart() {
        super.onStart()
        branch = BranchInstance.initBranch(this)

        sendCustomEventBranchLogin()
    }

    /**
     * Handles replies to the two requests made through the view model, told apart by request code.
     * Any other code is ignored.
     */
    override fun onRequestComplete(response: Any, requestCode: Int) {
        if (requestCode == ServiceCallBack.API_GET_COUNTRIES) {

            // Clearing first means a repeated countries reply replaces the lists instead of
            // appending to them.
            mCOUNTRY_NAME.clear()
            mCOUNTRY_CODE.clear()
            mCOUNTRY_CODE_NAME.clear()
            mCOUNTRY_CODE_ID.clear()
            try {
                // The expected shape is
                // {"data":[{"id":"7","attributes":{"name":"A","phonecode":"12"}}]}. This example
                // adds "A", "12", "code" and "7" at index 0 of the four lists.
                val jsonObject: JSONObject= JSONObject(response as String)
                Log.d("getUserResult", jsonObject.toString())
                val dataArray = jsonObject.getString("data")
                val jsonArrayResponse: JSONArray= JSONArray(dataArray)
                for (i in 0 until jsonArrayResponse.length()) {
                    val jsonObjectCountry = jsonArrayResponse.getJSONObject(i)
                    // "attributes" is read as a string and parsed again as its own object. A parse
                    // failure stops the loop, and the entries added before it remain.
                    val jsonObjectAtt = JSONObject(jsonObjectCountry.getString("attributes"))

                    mCOUNTRY_NAME.add(jsonObjectAtt.getString("name"))
                    // optString gives "" when phonecode is absent, while name and id use
                    // getString, which throws.
                    mCOUNTRY_CODE.add(jsonObjectAtt.optString("phonecode"))
                    // Always the literal "code", one per country, so this list stays the same
                    // length as the others.
                    mCOUNTRY_CODE_NAME.add("code")
                    mCOUNTRY_CODE_ID.add(jsonObjectCountry.getString("id"))
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        else if (requestCode == ServiceCallBack.API_DONE_CHECK_COUNTRY) {
            // The country layout is hidden before the reply is parsed, so it stays hidden even
            // when parsing fails.
            rl_country_layout.visibility = View.GONE
              try {
                  // The message to show is read from "message" inside the "data" object.
                  val jsonData = JSONObject(response as String)
                  val getDataObject = jsonData.getString("data")
                  val DataObjectData = JSONObject(getDataObject)
                  Toast.makeText(this, DataObjectData.getString("message"), Toast.LENGTH_LONG).show()

               } catch (e: JSONException) {
                  e.printStackTrace()
               }

        }
    }

    override fun onRequestCancel(message: String, requestCode: Int) {
        TODO("Not yet implemented")
    }

    override fun onError(message: String, requestCode: Int) {
        TODO("Not yet implemented")
    }

    /**
     * The position indexes all four lists. If isSelected is false, nothing happens.
     */
    override fun onDateCountryClick(isSelected: Boolean, position: Int) {

            if (isSelected) {
                try {
                    dialog!!.dismiss()

                    // Shows the country name and closes the picker through the shared dialog
                    // field. Any exception is caught and printed.
                    txt_nationality.setText(mCOUNTRY_NAME.get(position))
                    // The id goes into txt_nationalityCode, which the next-country button later
                    // submits.
                    txt_nationalityCode.setText(mCOUNTRY_CODE_ID.get(position))
                    mNationalityID = mCOUNTRY_CODE_ID.get(position)
                    countryCode = mCOUNTRY_CODE.get(position)
                    writeDataToPaperDb("countryCode", countryCode);
                    txt_nationality.setTextColor(getResources().getColor(R.color.new_app_text_color))
                    // Id "132" stores nationalityid "600" and sets mLocalID to "600". Any other id
                    // stores "601". For example, picking id "7" writes nationalityid "601".
                    if (mCOUNTRY_CODE_ID.get(position).equals("132")) {
                        writeDataToPaperDb("countryname", "" + mCOUNTRY_NAME.get(position));
                        writeDataToPaperDb("nationalityid", "600");
                        mNationalityID = mCOUNTRY_CODE_ID.get(position)
                        mLocalID = "600";
                    } else {
                        writeDataToPaperDb("countryname", "" + mCOUNTRY_NAME.get(position));
                        writeDataToPaperDb("nationalityid", "601");
                        mNationalityID = mCOUNTRY_CODE_ID.get(position)

                        mLocalID = "601";

                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }


    }

    /**
     * Writes to the default Paper book. onDateCountryClick uses it for "countryCode",
     * "countryname" and "nationalityid".
     */
    fun writeDataToPaperDb(key: String, value: String) {
        Paper.book().write(key, value);
    }

    fun readDataFromPaperDb(key: String): String {

        return Paper.book().read(key);

    }

    fun clearPaperDB() {
        Paper.book().destroy();
    }

    fun checkNationalityEmpty() {

    }

    companion object{
        /**
         * Shows rl_country_layout on the activity held in BaseParentActivity.activeContext,
         * through the synthetic view binding. The reply to the next-country request hides it
         * again.
         */
        fun checkCountry() {
            BaseParentActivity.activeContext.rl_country_layout.visibility = View.VISIBLE
    }
    }


}
