/*
 * Hosts a single screen chosen by the launching intent. initUI turns the KEY_FRAGMENT string extra
 * into a number, then into a fragment with its toolbar title and background, and puts that
 * fragment into R.id.container. The scan-and-pay path instead reads the QR text held in
 * BaseActivity.qrCodeResult and picks a payment fragment from its first comma-separated field. For
 * "UMA" results it calls the view model's reload webservice, and onRequestComplete adds the result
 * fragment when the response arrives. onCreate must create the view model and read the nationality
 * extra before initUI, because branches of initUI use both.
 */
package com.pelneno.UChatPay.upay.activity.ui

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewModel
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.UpayTransferFragmentMenuViewCNY
import com.pelneno.UChatPay.upay.fragment.categories.CategoryMenuBaseFragmentViewNew
import com.pelneno.UChatPay.upay.fragment.deposit.DepositMenuFragmentView
import com.pelneno.UChatPay.upay.fragment.gift.GiftDetailsPageFragmentView
import com.pelneno.UChatPay.upay.fragment.gift.GiftHistoryDetailFragmentView
import com.pelneno.UChatPay.upay.fragment.helpAndSupport.AboutFragmentView
import com.pelneno.UChatPay.upay.fragment.helpAndSupport.HelpAndSupportFragmentView
import com.pelneno.UChatPay.upay.fragment.home.ExcitingDealsListFragmentView
import com.pelneno.UChatPay.upay.fragment.inbox.InboxPromotionFragmentView
import com.pelneno.UChatPay.upay.fragment.merchentlist.MerchantListFragmentView
import com.pelneno.UChatPay.upay.fragment.merchentlist.MerchantListFragmentViewNew
import com.pelneno.UChatPay.upay.fragment.myaccount.MyAccountFragmentView
import com.pelneno.UChatPay.upay.fragment.online_shopping.OnlineShoppingWebViewFragment
import com.pelneno.UChatPay.upay.fragment.onlinedeposit.OnlineDepositDoneFragmentView
import com.pelneno.UChatPay.upay.fragment.qrcode.ShowQRCodeFragmentView
import com.pelneno.UChatPay.upay.fragment.request.RequestDetailsFragmentView
import com.pelneno.UChatPay.upay.fragment.scanandpay.ScanAndPayFragmentView
import com.pelneno.UChatPay.upay.fragment.scanandpay.ScanAndPayLoanAmountFragment
import com.pelneno.UChatPay.upay.fragment.scanandpay.ScanAndPayMerchantFragmentView
import com.pelneno.UChatPay.upay.fragment.scanandpay.ScanAndPayReloadDoneFragmentView
import com.pelneno.UChatPay.upay.fragment.scanandpay.UserLoanListFragmentView
import com.pelneno.UChatPay.upay.fragment.scratchcard.ScratchCardFragmentView
import com.pelneno.UChatPay.upay.fragment.spinningwheel.SpinningWheelHariRayaFragmentView
import com.pelneno.UChatPay.upay.fragment.splitbill.SplitBillDetailsScreenFragment
import com.pelneno.UChatPay.upay.fragment.transactionHistory.TransactionHistoryFragmentView
import com.pelneno.UChatPay.upay.fragment.transfer.TransferFragmentView
import com.pelneno.UChatPay.upay.fragment.upaytransfer.TransferRewardHariRayaFragmentView
import com.pelneno.UChatPay.upay.fragment.upaytransfer.UpayTransferFragmentMenuView
import com.pelneno.UChatPay.upay.fragment.upgrade.UpgradeAccountFragment
import com.pelneno.UChatPay.upay.fragment.uticketevent.event.EventSpinningWheelFragmentView
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility

import org.json.JSONObject

/**
 * Implements ServiceCallBack so the activity itself can be passed as the callback to the view
 * model's webservice call. Only API_USER_RELOAD_MERCHANT results lead to any action.
 */
class PostMainActivity : BaseActivityPost(), ServiceCallBack {
    internal lateinit var txtTitle: TextView
    internal lateinit var imgBackBtnToolbar: ImageView
    /**
     * Holds the UpgradeAccountFragment that initUI creates for the upgrade destination. It stays
     * null for every other destination.
     */
    var upgradeFragment: Fragment? = null
    lateinit var relativeMainBackground: RelativeLayout
    /**
     * Stays empty unless the intent carries a "nationality" extra. It is only forwarded to
     * UpgradeAccountFragment.
     */
    var nationality = ""
    /**
     * Created in onCreate before initUI runs. Only the "UMA" QR branch uses it.
     */
    lateinit var homeScreenActivityViewModel: HomeScreenActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_main)
        System.gc()
        // Window.statusBarColor exists only from API 21. The FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // flag must be set for the window to paint the colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#f23836")
        }
        // Must come before initUI, or the "UMA" QR branch would touch an uninitialised lateinit
        // property.
        homeScreenActivityViewModel = HomeScreenActivityViewModel()
        // Read before initUI because the upgrade branch copies this value into its fragment
        // arguments.
        if (intent.hasExtra("nationality")) nationality = intent.getStringExtra("nationality").toString()
        initUI()
    }

    /**
     * Clearing the bundle after super saves it drops the saved fragment state along with
     * everything else. After a recreation the fragment manager therefore restores nothing, and
     * initUI rebuilds the screen from the intent extras.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.remove("android:support:fragments")
        outState.clear()
    }

    /**
     * Works in two steps: a tag-to-number mapping, then a number-to-fragment branch that also sets
     * FRAG_TAG, the title and the background. Any exception is caught and printed at the end, so a
     * failure leaves the container empty rather than crashing the activity.
     */
    private fun initUI() {
        try {
            // friensId and from are only used by the transfer branch. They are read up front and
            // are null when the extras are absent.
            val fragmentTag = intent.getStringExtra(AppConstants.KEY_FRAGMENT)
            val friensId = intent.getStringExtra("uchat_id")
            val from = intent.getStringExtra("coming")
            // Both views are bound before any branch writes to them, so the lateinit properties
            // are always initialised by the time they are used below.
            txtTitle = findViewById(R.id.toolbarTvTitle)
            relativeMainBackground = findViewById(R.id.main_background)
            var targetFragment: Fragment? = null
            val fragmentManager = supportFragmentManager
            // The transaction is begun here but committed only after a fragment is chosen. Any
            // exception thrown before that point leaves it uncommitted.
            val transaction = fragmentManager.beginTransaction()
            var arrayList: List<String>?
            var fragmentPostition = -1
            when (fragmentTag) {
                AppConstants.TRANSFER_FRAGMENT -> fragmentPostition = 1
                AppConstants.REQUEST_FRAGMENT -> fragmentPostition = 2
                AppConstants.DEPOSIT_FRAGMENT -> fragmentPostition = 3
                AppConstants.DEPOSIT_DONE_FRAGMENT -> fragmentPostition = 4
                AppConstants.UPGRADE_FRAGMENT -> fragmentPostition = 5
                AppConstants.SCAN_AND_PAY_FRAGMENT -> fragmentPostition = 6
                AppConstants.SUB_CATEGORY_FRAGMENT -> fragmentPostition = 7
                AppConstants.QR_CODE_FRAGMENT -> fragmentPostition = 8
                AppConstants.TRANSACTION_HISTORY_FRAGMENT -> fragmentPostition = 9
                AppConstants.HELP_N_SUPPORT_FRAGMENT -> fragmentPostition = 10
                AppConstants.MERCHANT_LIST_FRAGMENT -> fragmentPostition = 11
                AppConstants.MY_ACCOUNT_FRAGMENT -> fragmentPostition = 12
                AppConstants.WHATS_NEW_FRAGMENT_DASHBOARD -> fragmentPostition = 13
                AppConstants.SPINE_AND_WHEEL_FRAGMENT -> fragmentPostition = 14
                AppConstants.SPLIT_BILL_FRAGMENT -> fragmentPostition = 15
                AppConstants.ABOUT_FRAGMENT -> fragmentPostition = 16
                AppConstants.SKIP_CATEGORY_FRAGMENT -> fragmentPostition = 17
                AppConstants.EVENT_SPINE_AND_WHEEL_FRAGMENT -> fragmentPostition = 18
                AppConstants.SCAN_QR_CODE -> fragmentPostition = 19
                AppConstants.GIFT_DETAILS_FRAGMENT -> fragmentPostition = 20
                AppConstants.INBOX_PROMOTIONAL_FRAGMENT -> fragmentPostition = 21
                AppConstants.SPEND_WIN_TRANSFER_FRAGMENT -> fragmentPostition = 22
                AppConstants.EXCITING_DEALS_LIST_FRAGMENT -> fragmentPostition = 23
                AppConstants.SCRATCH_CARD_FRAGMENT -> fragmentPostition = 24
                AppConstants.HISTORY_REWARDS_VOUCHER_FRAGMENT -> fragmentPostition = 25
                AppConstants.TRANSFER_CNY_FRAGMENT -> fragmentPostition = 26
            }
            when (fragmentPostition) {
                1 -> {
                    // Only launches marked "coming" = "from_uchat" pass the friend id to
                    // TransferFragmentView, under the "friendsID" argument key. Other launches get
                    // a fragment with no arguments.
                    if (from == "from_uchat") {
                        val uchat_bundle = Bundle()
                        uchat_bundle.putString("friendsID", friensId)
                        FRAG_TAG = AppConstants.TRANSFER_FRAGMENT
                        txtTitle!!.text = getString(R.string.fund_transfer)
                        targetFragment = TransferFragmentView()
                        targetFragment.setArguments(uchat_bundle)
                    } else {
                        FRAG_TAG = AppConstants.TRANSFER_FRAGMENT
                        txtTitle!!.text = getString(R.string.fund_transfer)
                        targetFragment = TransferFragmentView()
                    }
                }
                2 -> {
                    FRAG_TAG = AppConstants.REQUEST_FRAGMENT
                    txtTitle!!.text = getString(R.string.request)
                    relativeMainBackground!!.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                    targetFragment = RequestDetailsFragmentView()
                }
                3 -> {
                    FRAG_TAG = AppConstants.DEPOSIT_FRAGMENT
                    txtTitle!!.text = getString(R.string.top_up)
                    targetFragment = DepositMenuFragmentView()
                }
                4 -> {
                    FRAG_TAG = AppConstants.DEPOSIT_DONE_FRAGMENT
                    txtTitle!!.text = getString(R.string.top_up)
                    targetFragment = OnlineDepositDoneFragmentView()
                }
                5 -> {
                    FRAG_TAG = AppConstants.UPGRADE_FRAGMENT
                    txtTitle!!.text = getString(R.string.upgrade)
                    relativeMainBackground!!.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                    val uchat_bundle = Bundle()
                    uchat_bundle.putString("nationality", nationality)
                    targetFragment = UpgradeAccountFragment()
                    targetFragment.setArguments(uchat_bundle)
                    // Keeps the instance in the activity field. The same object is also handed to
                    // the transaction below.
                    upgradeFragment = targetFragment
                }
                6 -> {
                    FRAG_TAG = AppConstants.SCAN_AND_PAY_FRAGMENT
                    try {
                        // An empty QR result skips every sub-case. targetFragment then stays null,
                        // and the screen stays empty.
                        if (!BaseActivity.qrCodeResult.equals("")) {
                            // QR payloads are comma separated; the first field selects the payment flow
                            arrayList = BaseActivity.qrCodeResult.split(",")
                            Log.i("tag", "check string value:" + arrayList)
                            val len = arrayList.size
                            // A result with no comma is routed by its content. A "88" prefix goes
                            // to the transfer menu, a link whose host is "uchatpay.page.link" goes
                            // to the web payment fragment, and anything else goes to merchant pay.
                            // substring(0, 2) throws on a one-character result, and the catch
                            // below shows the invalid QR alert.
                            if (len == 1) {
                                if (BaseActivity.qrCodeResult.substring(0, 2).equals("88")) {
                                    // A BASIC account gets a toast and finish(). finish() does not
                                    // stop this method: targetFragment stays null, so the
                                    // transaction is never committed.
                                    if (BaseActivity.accountType.equals(AppConstants.BASIC)) {
                                        Toast.makeText(this, "Only UPA account holders can perform funds transfers.", Toast.LENGTH_LONG).show()
                                        finish()
                                    } else {
                                        txtTitle!!.text = getString(R.string.fund_transfer)
                                        targetFragment = UpayTransferFragmentMenuView()
                                    }
                                } else {
                                    // Uri.parse does not throw on plain text. For non-URL content
                                    // the host is null, so the comparison is false and the
                                    // merchant fragment is used.
                                    if (Uri.parse(BaseActivity.qrCodeResult.toString()).host == "uchatpay.page.link") {
                                        val mBundle = Bundle()
                                        // No toolbar title is set on this path. The web fragment
                                        // gets the scanned URL and a fixed name through its
                                        // arguments instead.
                                        mBundle.putString(AppConstants.KEY_FRAGMENT, AppConstants.ONLINE_SHOPPING_INDIVIDUAL)
                                        mBundle.putString(AppConstants.ONLINE_SHOPPING_URL, BaseActivity.qrCodeResult)
                                        mBundle.putString(AppConstants.ONLINE_SHOPPING_NAME, AppConstants.ONLINE_WEB_PAYMENT)
                                        targetFragment = OnlineShoppingWebViewFragment()
                                        targetFragment.setArguments(mBundle)
                                    } else {
                                        txtTitle!!.text = getString(R.string.scan_and_pay)
                                        targetFragment = ScanAndPayMerchantFragmentView()
                                    }
                                }
                            } else {
                                // Example: "UMA,abc" splits into ["UMA", "abc"], and "abc" is sent
                                // to the reload webservice. No fragment is chosen here; the
                                // fragment is added later in onRequestComplete.
                                if (arrayList[0].equals("UMA")) {
                                    homeScreenActivityViewModel
                                            .callUserReloadMerchantWebservice(this, this,
                                            ServiceCallBack.API_USER_RELOAD_MERCHANT,
                                            arrayList[1])
                                } else if (arrayList[0].equals("1")) {
                                    // Same account-type gate as the no-comma "88" case. BASIC
                                    // accounts are turned away, and all other account types get
                                    // the transfer menu.
                                    if (BaseActivity.accountType.equals(AppConstants.BASIC)) {
                                        Toast.makeText(this, "Only UPA account holders can perform funds transfers.", Toast.LENGTH_LONG).show()
                                        finish()
                                    } else {
                                        txtTitle!!.text = getString(R.string.fund_transfer)
                                        targetFragment = UpayTransferFragmentMenuView()
                                    }
                                } else if (arrayList[0].equals("2")) {
                                    txtTitle!!.text = getString(R.string.scan_and_pay)
                                    // "2" results need at least three fields. A shorter one throws
                                    // IndexOutOfBoundsException, and the catch below shows the alert.
                                    // The merchant name is written to BaseActivity before the
                                    // fragment is created.
                                    BaseActivity.merchantname = arrayList[2]
                                    targetFragment = ScanAndPayMerchantFragmentView()
                                } else if (arrayList[0].equals("AF")) {
                                    txtTitle!!.text = getString(R.string.scan_and_pay)
                                    targetFragment = ScanAndPayLoanAmountFragment()
                                } else if (arrayList[0].equals("RP")) {
                                    txtTitle!!.text = getString(R.string.scan_and_pay)
                                    targetFragment = UserLoanListFragmentView()
                                } else {
                                    // An unknown first field shows the alert and leaves
                                    // targetFragment null. Kotlin split keeps trailing empty
                                    // fields, so "abc," gives ["abc", ""], which lands here.
                                    Utility.getInstance().failedAlert(this, "Invalid QR code.", "Invalid QR code.")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Utility.getInstance().failedAlert(this, "Invalid QR code.", "Invalid QR code.")
                    }
                }
                7 -> {
                    FRAG_TAG = AppConstants.SUB_CATEGORY_FRAGMENT
                    if (AppConfig.mProductionEnable) {
                        // The title is taken from the shared static
                        // BaseActivity.CategoryHeaderTitle rather than from the intent.
                        txtTitle!!.text = BaseActivity.CategoryHeaderTitle
                        targetFragment = CategoryMenuBaseFragmentViewNew()
                    } else {
                        txtTitle!!.text = BaseActivity.CategoryHeaderTitle
                        targetFragment = CategoryMenuBaseFragmentViewNew()
                    }
                }
                8 -> {
                    FRAG_TAG = AppConstants.QR_CODE_FRAGMENT
                    txtTitle!!.text = resources.getString(R.string.qr_code)
                    targetFragment = ShowQRCodeFragmentView()
                    val bundle = Bundle()
                    bundle.putString(AppConstants.KEY_QR_CODE_PAGE, AppConstants.FROM_MERCHANT_PAGE)
                    targetFragment.setArguments(bundle)
                }
                9 -> {
                    FRAG_TAG = AppConstants.TRANSACTION_HISTORY_FRAGMENT
                    txtTitle!!.text = getString(R.string.transaction_history)
                    // Only the transaction-history destination hides the toolbar back button.
                    val toolbarBackBtn = findViewById<ImageView>(R.id.toolbarBackBtn)
                    toolbarBackBtn.setVisibility(View.GONE)
                    targetFragment = TransactionHistoryFragmentView()
                }
                10 -> {
                    FRAG_TAG = AppConstants.HELP_N_SUPPORT_FRAGMENT
                    txtTitle!!.text = getString(R.string.help_n_support)
                    relativeMainBackground!!.setBackgroundResource(R.drawable.ic_sidebar_bacground)
                    targetFragment = HelpAndSupportFragmentView()
                }
                11 -> {
                    FRAG_TAG = AppConstants.MERCHANT_LIST_FRAGMENT
                    // This title is a literal string, unlike the resource strings used by most
                    // branches.
                    txtTitle!!.text = "Nearby Places"
                    targetFragment = MerchantListFragmentView()
                }
                12 -> {
                    FRAG_TAG = AppConstants.MY_ACCOUNT_FRAGMENT
                    txtTitle!!.text = getString(R.string.my_account)
                    relativeMainBackground!!.setBackgroundResource(R.drawable.ic_sidebar_bacground)
                    targetFragment = MyAccountFragmentView()
                }
                13 -> {
                    FRAG_TAG = AppConstants.WHATS_NEW_FRAGMENT_DASHBOARD
                    txtTitle!!.text = getString(R.string.whats_new)
                    // Uses the same fragment class as the merchant-list branch, but with its own
                    // tag and title.
                    targetFragment = MerchantListFragmentView()
                }
                14 -> {
                    FRAG_TAG = AppConstants.SPINE_AND_WHEEL_FRAGMENT
                    // The spin-wheel branches (14, 18 and 22) set no title. The toolbar keeps
                    // whatever text the layout gives it.
                    relativeMainBackground!!.setBackgroundResource(R.drawable.spin_bg)
                    targetFragment = SpinningWheelHariRayaFragmentView()
                }
                15 -> {
                    FRAG_TAG = AppConstants.SPLIT_BILL_FRAGMENT
                    txtTitle!!.text = getString(R.string.split_bill)
                    relativeMainBackground!!.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
                    targetFragment = SplitBillDetailsScreenFragment()
                }
                16 -> {
                    FRAG_TAG = AppConstants.ABOUT_FRAGMENT
                    txtTitle!!.text = getString(R.string.about)
                    relativeMainBackground!!.setBackgroundResource(R.drawable.ic_sidebar_bacground)
                    targetFragment = AboutFragmentView()
                }
                17 -> {
                    FRAG_TAG = AppConstants.SKIP_CATEGORY_FRAGMENT
                    if (AppConfig.mProductionEnable) {
                    txtTitle!!.text = BaseActivity.CategoryHeaderTitle
                    targetFragment = MerchantListFragmentViewNew()
                } else {
                    txtTitle!!.text = BaseActivity.CategoryHeaderTitle
                    targetFragment = MerchantListFragmentViewNew()
                }
                }
                18 -> {
                    FRAG_TAG = AppConstants.EVENT_SPINE_AND_WHEEL_FRAGMENT
                    relativeMainBackground!!.setBackgroundResource(R.drawable.spin_bg)
                    targetFragment = EventSpinningWheelFragmentView()
                }
                19 -> {
                    FRAG_TAG = AppConstants.SCAN_QR_CODE
                    txtTitle!!.text = "Scan & Pay"
                    targetFragment = ScanAndPayFragmentView()
                }
                20 -> {
                    FRAG_TAG = AppConstants.GIFT_DETAILS_FRAGMENT
                    txtTitle!!.text = "Gift"
                    targetFragment = GiftDetailsPageFragmentView()
                    val mBundle = Bundle()
                    // The gift-list extra is forwarded under the KEY_EVENT_ID argument key. The
                    // inbox and deals branches below do the same with their own extras.
                    mBundle.putString(AppConstants.KEY_EVENT_ID, intent.getStringExtra(AppConstants.KEY_GIFT_LIST))
                    targetFragment.setArguments(mBundle)
                }
                21 -> {
                    FRAG_TAG = AppConstants.INBOX_PROMOTIONAL_FRAGMENT
                    targetFragment = InboxPromotionFragmentView()
                    val mBundle = Bundle()
                    mBundle.putString(AppConstants.KEY_EVENT_ID, intent.getStringExtra(AppConstants.KEY_INBOX_PROMOTIONAL_DETAILS))
                    targetFragment.setArguments(mBundle)
                }
                22 -> {
                    FRAG_TAG = AppConstants.SPEND_WIN_TRANSFER_FRAGMENT
                    relativeMainBackground!!.setBackgroundResource(R.drawable.spin_bg)
                    targetFragment = TransferRewardHariRayaFragmentView()
                }
                23 -> {
                    FRAG_TAG = AppConstants.EXCITING_DEALS_LIST_FRAGMENT
                    targetFragment = ExcitingDealsListFragmentView()
                    val bundle1 = Bundle()
                    bundle1.putString(AppConstants.KEY_EVENT_ID, intent.getStringExtra(AppConstants.KEY_EXCITING_DEALS_DATA))
                    targetFragment.setArguments(bundle1)
                }
                24 -> {
                    FRAG_TAG = AppConstants.SCRATCH_CARD_FRAGMENT
                    targetFragment = ScratchCardFragmentView()
                }
                25 -> {
                    FRAG_TAG = AppConstants.HISTORY_REWARDS_VOUCHER_FRAGMENT
                    targetFragment = GiftHistoryDetailFragmentView()
                    val bundleV = Bundle()
                    bundleV.putString(AppConstants.KEY_VOUCHER_HISTORY_DETAILS_DATA,
                            intent.getStringExtra(AppConstants.KEY_VOUCHER_HISTORY_DETAILS_DATA))
                    targetFragment.setArguments(bundleV)
                }
                26 -> {
                    // Reuses the TRANSFER_FRAGMENT tag, so a lookup by that tag cannot tell this
                    // fragment from TransferFragmentView.
                    FRAG_TAG = AppConstants.TRANSFER_FRAGMENT
                    val txtBack = findViewById<TextView>(R.id.txt_back)
                    // Only this destination makes the txt_back view visible.
                    txtBack.setVisibility(View.VISIBLE)
                    targetFragment = UpayTransferFragmentMenuViewCNY()
                }
            }
            // When no branch set a fragment, the !! throws a NullPointerException. The catch below
            // absorbs it, so nothing is committed and the container stays empty. This covers an
            // unknown tag, an empty or invalid QR, a BASIC account, and the "UMA" wait.
            transaction.replace(R.id.container, targetFragment!!, FRAG_TAG)
            // commit() schedules the replace on the main thread rather than running it
            // immediately.
            transaction.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With no entries on the back stack it finishes the activity and resets BaseActivity.friendsID
     * to "0". Otherwise it pops the top entry.
     */
    override fun onBackPressed() {
        // This is the activity's fragmentManager property, not supportFragmentManager. The
        // back-stack count checked here is that manager's count.
        val fm = this.fragmentManager
        if (fm.backStackEntryCount == 0) {
            super.onBackPressed()
            BaseActivity.friendsID = "0"
        } else {
            fm.popBackStack()
        }
    }

    /**
     * Receives the reload-merchant response started by the "UMA" QR branch of initUI.
     */
    override fun onRequestComplete(response: Any, requestCode: Int) {
        when (requestCode) {
            ServiceCallBack.API_USER_RELOAD_MERCHANT -> {
                // Parsing through JSONObject checks that the response is a JSON object before it
                // is stored in BaseActivity.transferDoneJSON. A malformed response throws here,
                // before the done fragment is created.
                BaseActivity.transferDoneJSON = JSONObject(response.toString()).toString()
                val fm2 = supportFragmentManager
                val ft2 = fm2.beginTransaction()
                val scan_and_pay_fragment2 = ScanAndPayReloadDoneFragmentView()
                // Uses add because initUI committed nothing on this path. The tag is the FRAG_TAG
                // that initUI set to SCAN_AND_PAY_FRAGMENT.
                ft2.add(R.id.container, scan_and_pay_fragment2, FRAG_TAG)
                ft2.commit()
            }
        }
    }

    /**
     * Cancelled requests are ignored, and the screen stays as it is.
     */
    override fun onRequestCancel(message: String, requestCode: Int) {
    }

    /**
     * Errors are ignored as well. On the "UMA" path the container then stays empty.
     */
    override fun onError(errorTitle: String, requestCode: Int) {
    }

    /**
     * Acts only on API 21+ and only for the "CNY_2022" type. Any other type string leaves the
     * window unchanged.
     */
    fun setStatusBarGradiant(activity: Activity, type: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            when (type) {

                "CNY_2022" ->{
                    var background =
                        activity.resources.getDrawable(R.drawable.button_round_red_gradient_cny)
                        val window = activity.window
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                        // Both system bars are made transparent, and the window background is set
                        // to the gradient drawable. With FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set,
                        // the window background shows behind the bars.
                        window.statusBarColor = activity.resources.getColor(android.R.color.transparent)
                        window.navigationBarColor = activity.resources.getColor(android.R.color.transparent)
                        window.setBackgroundDrawable(background)
                }
            }
        }

    }


    companion object {
        /**
         * A single static value shared by every instance. Each initUI branch overwrites it before
         * committing, and onRequestComplete reuses it as the tag for the fragment it adds.
         */
        var FRAG_TAG: String? = null
    }
}
