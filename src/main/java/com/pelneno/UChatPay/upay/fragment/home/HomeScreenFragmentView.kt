/*
 * Drives the wallet home screen inside HomeScreenActivityViewNew. Each resume asks the home view
 * model for account details, and onRequestComplete spreads the answer into static BaseActivity
 * fields, the header texts, four list adapters, the shariha icon set, the floating event button
 * and the upper-menu on/off flags. A successful answer then asks for the categories list and looks
 * for a Firebase dynamic link, whose order ID later reaches onValidUserResponse. Header clicks and
 * adapter callbacks pass through shared gates before opening PostMainActivity or a service
 * activity: the upper-menu flag, connectivity, the Malaysian flag, the double-click guard and the
 * active wallet. prefManager must be set by initView before any gate reads it.
 */
package com.pelneno.UChatPay.upay.fragment.home

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.chat.activity.MainActivityChatNew
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.login.UpdateSecurityPinActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.activity.ui.billpayment.BillPaymentBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.charity.CharityServiceBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.dynamicpayment.DynamicPaymentBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.excitingdeals.ExcitingDealsBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.excitingdeals.PowWowBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.excitingdeals.StampCollectionExcitingDealsBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewModel
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.chat.activity.more.locationaddress.LocationResult
import com.pelneno.UChatPay.chat.activity.more.locationaddress.MyLocation
import com.pelneno.UChatPay.upay.activity.ui.moreinappcategories.MoreInAppCategoriesBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.online_shopping.MainOnlineShoppingActivity
import com.pelneno.UChatPay.upay.activity.ui.prepaid_reload.PrepaidReloadBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.upoint.UpointBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.voucher.VoucherBaseActivity
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.dilog_view.CNYUserReceiveAngpaoAnimationDialogView
import com.pelneno.UChatPay.upay.fragment.campaigns.cny.dilog_view.CNYUserSenderAngpaoAnimationDialogView
import com.pelneno.UChatPay.upay.fragment.home.adapter.ExcitingDealsDataListAdapter
import com.pelneno.UChatPay.upay.fragment.home.adapter.MerchantCategoriesDataListAdapter
import com.pelneno.UChatPay.upay.fragment.home.adapter.PromotionsDataListAdapter
import com.pelneno.UChatPay.upay.fragment.home.adapter.ServicesMenuListAdapter
import com.pelneno.UChatPay.upay.fragment.home.adapter.WhatsNewDataListAdapter
import com.pelneno.UChatPay.upay.fragment.home.model.UpperMenuActiveModel
import com.pelneno.UChatPay.upay.fragment.home.viewmodel.SaveSharihaStatusViewModel
import com.pelneno.UChatPay.upay.fragment.request.RequestDetailsFragmentViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.old.others.RestClient
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.ConnectionChecker
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import com.squareup.picasso.Picasso

import java.io.File
import java.util.ArrayList

import org.json.JSONObject

/**
 * Implements one listener interface per list adapter, plus ServiceCallBack, LocationResult and
 * Utility.GetUserValidationResponse, so every network answer and list tap comes back to this
 * fragment. Each adapter gets the fragment by casting this to its own listener type.
 */
class HomeScreenFragmentView : Fragment(),
    ServiceCallBack, MerchantCategoriesDataListAdapter.OnClickCategoryList,
    ExcitingDealsDataListAdapter.OnClickExcitingDealsList, ServicesMenuListAdapter.OnServiceMenuList,
    View.OnClickListener, LocationResult,
    WhatsNewDataListAdapter.OnClickWhatsNewList, PromotionsDataListAdapter.OnClickPromotionList,
    Utility.GetUserValidationResponse {

    /**
     * Created directly in onCreateView, so it lives only as long as this fragment's view. It sends
     * the account-details, sub-category and skip-category requests, and all of their answers come
     * back through onRequestComplete or onError.
     */
    lateinit var mHomeScreenActivityViewModel: HomeScreenActivityViewModel
    /**
     * Root view inflated in onCreateView. Every later lookup of the fragment's own widgets goes
     * through it, so none of those lookups may run before onCreateView.
     */
    lateinit var mView: View

    lateinit var txtUserName: TextView
    lateinit var txtZappId: TextView
    lateinit var txtBalance: TextView
    lateinit var txtTopUpTitle: TextView
    /**
     * Declared as a TextView. It is shown and hidden together with textView125, depending on
     * whether the exciting-deals array is empty, and a tap on it opens the full exciting-deals
     * list.
     */
    lateinit var imageView58: TextView
    lateinit var txtGoldCoin: TextView
    lateinit var txtSilverCoin: TextView
    lateinit var textView125: TextView
    lateinit var imgProfileImage: ImageView
    lateinit var layoutTransfer: TextView
    lateinit var txtRequestTitle: TextView
    lateinit var txtSplitBillTitle: TextView
    /**
     * Declared as a ConstraintLayout. A tap on it goes through the img_zap_chat branch of onClick,
     * which opens the chat activity.
     */
    lateinit var imgZappChat: ConstraintLayout

    lateinit var listMerchantCategory: RecyclerView
    lateinit var listExcitingDeals: RecyclerView
    lateinit var listService: RecyclerView
    lateinit var listWhastNew: RecyclerView
    lateinit var listPromotions: RecyclerView
    private lateinit var myLocation: MyLocation

    /**
     * Used only to ask for the merchant categories list, once the account-details request has
     * succeeded.
     */
    lateinit var requestDetailsFragmentViewModel: RequestDetailsFragmentViewModel
    /**
     * Sends the choice made in the shariha chooser dialog. Its answer arrives in onRequestComplete
     * as API_SAVE_SHARIHA_STATUS.
     */
    lateinit var saveSharihaStatusViewModel: SaveSharihaStatusViewModel
    /**
     * This view and the close view below are looked up in the host activity's layout, not in the
     * fragment's, so the activity must contain both IDs. Their visibility follows pow_btn and
     * BaseActivity.SHOW_EVENT.
     */
    private lateinit var floatingButton: ImageButton
    private lateinit var floatingCloseButton: ImageView
    /**
     * Nullable, and every use checks for null. The money shimmer, by contrast, is looked up again
     * each time it is used and is never checked.
     */
    private var shimmerLayoutPromotion: ShimmerFrameLayout? = null
    /**
     * Makes sure the from_uchat redirect to the transfer screen fires at most once for each
     * instance of this fragment.
     */
    var loadOnce = false

    /**
     * Holds the ID of the last tapped category, taken from BaseActivity.CategoryID.
     * callSkipCategoryMethod sends this value, so onCategoryClick must set it before that call.
     */
    internal var selected_circlemenu_name = ""
    /**
     * The log tag is built from the host activity's class, so this fragment's warnings are logged
     * under the activity's simple name.
     */
    private val TAG = HomeScreenActivityViewNew::class.java.simpleName

    /**
     * Order ID cut from the last dynamic link. It is reset to empty each time the link lookup
     * succeeds, and onValidUserResponse reads it.
     */
    var paymentOrderID = ""
    /**
     * Becomes true only when Firebase returns non-null link data. Until then, every
     * account-details answer repeats the lookup.
     */
    private var dynamicLinkHandled = false
    /**
     * Per-menu flags copied from the upper_menu object in the response. checkIfUpperMenuActive
     * treats only the value 1 as active. Until the first answer arrives, the flags hold whatever
     * the model's constructor gives them.
     */
    var upperMenuActiveModel = UpperMenuActiveModel()


    /**
     * The order of these steps matters. The view models must exist before initView wires up the
     * clicks. initView must run before checkSecurityPinActivation, because initView assigns
     * prefManager and that check dereferences it with !!.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        myLocation = MyLocation()
        mView = inflater.inflate(R.layout.fragment_home_screen_fragment_view_new, container, false)
        mHomeScreenActivityViewModel = HomeScreenActivityViewModel()
        requestDetailsFragmentViewModel = RequestDetailsFragmentViewModel()
        saveSharihaStatusViewModel = SaveSharihaStatusViewModel()
        initView()
        checkSecurityPinActivation()
        // Sets the shared profile-image download base only when nothing has set it yet, so a value
        // set elsewhere is kept. CheckImage later uses this value as its request URL.
        if (BaseActivityChat.urlDownloadProfileAll == null)
            BaseActivityChat.urlDownloadProfileAll = AppConfig.restApiAddress + "/download/profile_img/"
        return mView
    }

    /**
     * Binds every header widget and list, sets the list layouts, sends every tap to onClick and
     * starts both skeleton shimmers. onRequestComplete or onError stops the shimmers when the
     * account-details answer comes back.
     */
    fun initView() {
        shimmerLayoutPromotion = mView.findViewById(R.id.shimmer_layout_promotion)
        imgProfileImage = mView.findViewById(R.id.img_profile_pic)
        txtUserName = mView.findViewById(R.id.txt_user_name)
        txtZappId = mView.findViewById(R.id.txt_zapp_id)
        txtBalance = mView.findViewById(R.id.txt_balance)
        txtTopUpTitle = mView.findViewById(R.id.txt_top_up_title)
        txtGoldCoin = mView.findViewById(R.id.txt_gold_coin)
        txtSilverCoin = mView.findViewById(R.id.txt_silver_coin)

        listMerchantCategory = mView.findViewById(R.id.list_merchant_category)
        listExcitingDeals = mView.findViewById(R.id.list_recycle_exciting_deals)
        listService = mView.findViewById(R.id.list_recycler_service)
        listWhastNew = mView.findViewById(R.id.list_recycler_whats_new)
        listPromotions = mView.findViewById(R.id.list_recycler_promotion_new)
        layoutTransfer = mView.findViewById(R.id.txt_transfer_title)
        txtRequestTitle = mView.findViewById(R.id.txt_request_title)
        txtSplitBillTitle = mView.findViewById(R.id.txt_split_bill_title)
        imgZappChat = mView.findViewById(R.id.img_zap_chat)
        textView125 = mView.findViewById(R.id.textView125)
        imageView58 = mView.findViewById(R.id.imageView58)
        // These two lookups use requireActivity(), so initView can only run while the fragment is
        // attached and the activity's layout is already set.
        floatingButton = requireActivity().findViewById(R.id.img_btn_floating)
        floatingCloseButton = requireActivity().findViewById(R.id.img_btn_floating_close)


        //Categories
        listMerchantCategory.setLayoutManager(GridLayoutManager(context, 4))
        listMerchantCategory.setItemAnimator(DefaultItemAnimator())

        //Exciting Deals
        val gridLayoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        listExcitingDeals.setLayoutManager(gridLayoutManager)
        listExcitingDeals.setItemAnimator(DefaultItemAnimator())

        //Services
        val gridLayoutManagerService = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // Services use a four-column grid, like categories. Exciting deals and promotions scroll
        // horizontally, and what's new scrolls vertically.
        listService.setLayoutManager(GridLayoutManager(context, 4))
        listService.setItemAnimator(DefaultItemAnimator())

        //What is New
        val gridLayoutManagerWhatsNew = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        listWhastNew.setLayoutManager(gridLayoutManagerWhatsNew)
        listWhastNew.setItemAnimator(DefaultItemAnimator())

        //Promotions
        val gridLayoutManagerPromotions = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        listPromotions.setLayoutManager(gridLayoutManagerPromotions)
        listPromotions.setItemAnimator(DefaultItemAnimator())

        // All of these views share onClick, which branches on the view ID. Top-up is registered
        // here but is not among the views that makeButtonsEnabledOrDisabled turns off.
        txtBalance.setOnClickListener(this)
        txtTopUpTitle.setOnClickListener(this)
        layoutTransfer.setOnClickListener(this)
        txtRequestTitle.setOnClickListener(this)
        txtSplitBillTitle.setOnClickListener(this)
        imgZappChat.setOnClickListener(this)
        imgProfileImage.setOnClickListener(this)
        imageView58.setOnClickListener(this)
        // The coin IDs here point to the same views already held in txtGoldCoin and txtSilverCoin.
        // This is the only place where their click listener is set.
        mView.findViewById<TextView>(R.id.img_right_arrow).setOnClickListener(this)
        mView.findViewById<TextView>(R.id.txt_silver_coin).setOnClickListener(this)
        mView.findViewById<TextView>(R.id.txt_gold_coin).setOnClickListener(this)
        floatingButton.setOnClickListener(this)
        floatingCloseButton.setOnClickListener(this)

        // Both skeletons pulse from the moment the view is built until the first account-details
        // answer or error hides them.
        if (shimmerLayoutPromotion != null) {
            shimmerLayoutPromotion!!.startShimmer()
        }
        // The money shimmer is looked up with no null check, so the layout must contain
        // shimmer_layout_money.
        mView.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout_money).startShimmer()



        // First assignment of prefManager. onResume, setSharihaUI and the response handlers later
        // replace it with a new PrefManager. Every reader uses !!, so a gate that runs before this
        // line would throw.
        prefManager = PrefManager(activity)
    }

    /**
     * Branches on the view ID. The four upper-menu actions (top-up, transfer, request and split
     * bill) first pass checkIfUpperMenuActive, then gates such as connectivity, the Malaysian
     * flag, Utility's doubleClickPrevent and the active-wallet flag. If the wallet is not active,
     * the activation dialog opens instead of the target screen.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // Gate order for top-up is: upper-menu flag, connectivity, Malaysian flag,
            // double-click guard, active wallet. Each failed gate ends with its own dialog or
            // toast, except the double-click guard, which ends with no message.
            R.id.txt_top_up_title -> if (checkIfUpperMenuActive(v)) {
                if (ConnectionChecker.getInstance().isConnected(requireActivity())) {
                    if (prefManager!!.getIsMalaysian()) {
                        if (Utility.getInstance().doubleClickPrevent()) {
                            if (!prefManager!!.getActiveWallet()) {
                                displayActivateDialog()
                            } else {
                                // Top-up and balance both open PostMainActivity on the deposit
                                // fragment. Only the top-up entry is subject to the upper-menu
                                // flag.
                                startActivity(Intent(requireActivity(), PostMainActivity::class.java)
                                    .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.DEPOSIT_FRAGMENT))
                            }
                        }
                    } else {
                        Toast.makeText(requireActivity(), "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
                    }
                } else
                    Toast.makeText(requireActivity(),
                        requireActivity().resources
                            .getString(R.string.plz_check_internet_connection),
                        Toast.LENGTH_LONG).show()
            }

            // Same gates as top-up, without the upper-menu check, and the same destination.
            R.id.txt_balance -> if (ConnectionChecker.getInstance().isConnected(requireActivity())) {
                if (prefManager!!.getIsMalaysian()) {
                    if (Utility.getInstance().doubleClickPrevent()) {
                        if (!prefManager!!.getActiveWallet()) {
                            displayActivateDialog()
                        } else {
                            startActivity(Intent(requireActivity(), PostMainActivity::class.java)
                                .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.DEPOSIT_FRAGMENT))
                        }
                    }
                } else {
                    Toast.makeText(requireActivity(), "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
                }
            } else
                Toast.makeText(requireActivity(),
                    requireActivity().resources
                        .getString(R.string.plz_check_internet_connection),
                    Toast.LENGTH_LONG).show()

            // Both coin counters lead to the same reward page, behind the gates in goToRewardPage.
            R.id.txt_silver_coin -> goToRewardPage()

            R.id.txt_gold_coin -> goToRewardPage()

            // Transfer checks the upper-menu flag, the Malaysian flag, the double-click guard and
            // the active wallet, but not connectivity. After that it branches on account type:
            // basic accounts get an upgrade dialog and all others open the transfer fragment.
            R.id.txt_transfer_title -> if (checkIfUpperMenuActive(v)) {
                if (prefManager!!.getIsMalaysian()) {
                    if (Utility.getInstance().doubleClickPrevent()) {
                        // Handle clicks for transfer
                        var up_status_type = 0

                        // up_status_type stays 0 when BaseActivity.upgradeStatusType is null or
                        // not numeric, because parseInt throws and the catch keeps the default.
                        // For example, "3" gives 3 and "abc" leaves 0.
                        try {
                            up_status_type = Integer.parseInt(BaseActivity.upgradeStatusType)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        if (!prefManager!!.getActiveWallet()) {
                            displayActivateDialog()
                        } else {
                            // Compared case-sensitively with AppConstants.BASIC. A basic account
                            // never reaches the transfer screen from here; it only gets one of the
                            // upgrade dialogs chosen by the parsed status.
                            if (BaseActivity.accountType.equals(AppConstants.BASIC)) {
                                // Statuses are tested in this order: Active, Pending, Failed,
                                // Reject, Disable. A value that matches none of them, including
                                // the 0 left by a failed parse unless some constant is 0, falls
                                // through to the same general upgrade dialog as Active.
                                if (up_status_type == BaseActivity.ActiveStatus) {
                                    Utility.getInstance().ShowUpgradeMsgDialog(requireActivity())
                                } else if (up_status_type == BaseActivity.PendingStatus) {
                                    Utility.getInstance().ShowUpgradeMsgDialogPending(
                                        requireActivity(), R.drawable.lola_premium_processing,
                                        "On Your Way To Be A Premium Zapper!",
                                        "Thanks for requesting to become a Premium Zapper! We are currently processing your request which will take 1 business day to complete.")
                                } else if (up_status_type == BaseActivity.FailedStatus) {
                                    Utility.getInstance().ShowUpgradeMsgDialogPending(
                                        requireActivity(), R.drawable.sad_lola,
                                        "Premium Upgrade Request - Pending",
                                        "Oops! Your Premium Account upgrade request is pending. Please check your inbox for the documents/ information needed. Please reapply.")
                                } else if (up_status_type == BaseActivity.RejectStatus) {
                                    Utility.getInstance().ShowUpgradeMsgDialogError(requireActivity())
                                } else if (up_status_type == BaseActivity.DisableStatus) {
                                    Utility.getInstance().ShowUpgradeMsgDialogPending(
                                        requireActivity(), R.drawable.zapp_alferd,
                                        "Only For Zapp Premium Users",
                                        "Your request to upgrade to Premium account has been rejected 3 times previously. To reapply, please contact our Customer Service Team at 03-5550 0100 \nfor assistant."
                                    )
                                } else
                                    Utility.getInstance().ShowUpgradeMsgDialog(requireActivity())
                            } else {
                                // Only accounts that are not basic and have an active wallet reach
                                // this start of the normal transfer fragment.
                                startActivity(
                                    Intent(requireActivity(), PostMainActivity::class.java)
                                        .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.TRANSFER_FRAGMENT)
                                )
                            }
                        }
                    }
                } else {
                    Toast.makeText(requireActivity(), "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
                }
            }

            // For request and split bill, the Malaysian check runs inside the double-click guard.
            // For top-up and balance it runs outside the guard.
            R.id.txt_request_title -> if (checkIfUpperMenuActive(v)) {
                if (ConnectionChecker.getInstance().isConnected(requireActivity())) {
                    if (Utility.getInstance().doubleClickPrevent()) {
                        if (prefManager!!.getIsMalaysian()) {
                            if (!prefManager!!.getActiveWallet()) {
                                displayActivateDialog()
                            } else {
                                startActivity(Intent(requireActivity(), PostMainActivity::class.java)
                                    .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.REQUEST_FRAGMENT))
                            }
                        } else {
                            Toast.makeText(requireActivity(), "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    Toast.makeText(requireActivity(),
                        requireActivity().resources
                            .getString(R.string.plz_check_internet_connection),
                        Toast.LENGTH_LONG).show()
                }
            }

            // Same gate chain as request, ending on the split-bill fragment instead.
            R.id.txt_split_bill_title -> if (checkIfUpperMenuActive(v)) {
                if (ConnectionChecker.getInstance().isConnected(requireActivity())) {
                    if (Utility.getInstance().doubleClickPrevent()) {
                        if (prefManager!!.getIsMalaysian()) {
                            if (!prefManager!!.getActiveWallet()) {
                                displayActivateDialog()
                            } else {
                                startActivity(Intent(requireActivity(), PostMainActivity::class.java)
                                    .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.SPLIT_BILL_FRAGMENT))
                            }
                        } else {
                            Toast.makeText(requireActivity(), "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    Toast.makeText(requireActivity(),
                        requireActivity().resources
                            .getString(R.string.plz_check_internet_connection),
                        Toast.LENGTH_LONG).show()
                }
            }

            // Chat is not gated by connectivity, nationality or the wallet. The double-click guard
            // is the only check.
            R.id.img_zap_chat -> {
                if (Utility.getInstance().doubleClickPrevent()) {
                    // The intent is built from the active context stored in BaseActivity, which
                    // onResume sets, not from this fragment's own context.
                    val intent = Intent(BaseActivity.getActivecontext() as Context, MainActivityChatNew::class.java)
                    // When chat is set to come first, the home activity is finished after chat
                    // starts, so it is not left behind chat in the back stack. Otherwise chat
                    // opens on top of it.
                    if (AppConfig.isChatComesFirst) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        requireActivity().finish()
                    } else {
                        startActivity(intent)
                    }
                }
            }

            // This opener and img_right_arrow reach the same list fragment. The
            // KEY_EXCITING_DEALS_DATA extra selects exciting deals here and promotions there.
            // Neither one passes through any gate.
            R.id.imageView58 -> {
                requireActivity().startActivity(
                    Intent(
                        requireActivity(),
                        PostMainActivity::class.java
                    )
                        .putExtra(
                            AppConstants.KEY_FRAGMENT,
                            AppConstants.EXCITING_DEALS_LIST_FRAGMENT
                        )
                        .putExtra(
                            AppConstants.KEY_EXCITING_DEALS_DATA,
                            AppConstants.EXCITING_DEALS
                        )
                )
            }

            R.id.img_right_arrow -> {
                requireActivity().startActivity(
                    Intent(
                        requireActivity(),
                        PostMainActivity::class.java
                    )
                        .putExtra(
                            AppConstants.KEY_FRAGMENT,
                            AppConstants.EXCITING_DEALS_LIST_FRAGMENT
                        )
                        .putExtra(
                            AppConstants.KEY_EXCITING_DEALS_DATA,
                            AppConstants.PROMOTIONS
                        )
                )
            }

            // The profile picture opens My Account. It skips the connectivity check but keeps the
            // double-click, Malaysian and wallet gates.
            R.id.img_profile_pic -> if (Utility.getInstance().doubleClickPrevent()) {
                // Handle clicks for account
                if (prefManager!!.getIsMalaysian()) {
                    if (!prefManager!!.getActiveWallet()) {
                        displayActivateDialog()
                    } else {
                        startActivity(
                            Intent(
                                context,
                                PostMainActivity::class.java
                            )
                                .putExtra(
                                    AppConstants.KEY_FRAGMENT,
                                    AppConstants.MY_ACCOUNT_FRAGMENT
                                )
                        )
                    }
                } else {
                    Toast.makeText(
                        context,
                        "Sorry, this feature is not available to Non-Malaysians",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            R.id.img_btn_floating_close -> {
                // SHOW_EVENT is static on BaseActivity, and later account-details answers need it
                // to show the button. Closing the button therefore keeps it hidden on those later
                // answers too.
                BaseActivity.SHOW_EVENT = false
                floatingButton.visibility = View.GONE
                floatingCloseButton.visibility = View.GONE
            }

            // The floating event button opens the CNY transfer flow, behind the gates in
            // callCNYCampaign.
            R.id.img_btn_floating -> callCNYCampaign()
        }
    }

    /**
     * If this fragment is hosted by any activity other than HomeScreenActivityViewNew, this cast
     * throws ClassCastException. Because it runs before onCreateView, the callback exists by the
     * time onResume first uses it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAccountDetailsApiCall = context as HomeScreenActivityViewNew
    }

    /**
     * Receives the host's progress notices: false when onResume starts an account-details request,
     * and true when its answer, or a failed error, arrives.
     */
    lateinit var onAccountDetailsApiCall: OnAccountDetailsApiCall

    /**
     * Lets the host activity react while the account-details request is running. This fragment
     * calls it in pairs with makeButtonsEnabledOrDisabled.
     */
    interface OnAccountDetailsApiCall {
        fun accountDetailsApiCallUnderProgress(buttonEnabled: Boolean)
    }

    /**
     * Used by both coin views. The gates are connectivity, the double-click guard, the Malaysian
     * flag and the active wallet, in that order. Passing all of them opens the points activity on
     * its main fragment.
     */
    fun goToRewardPage() {
        if (ConnectionChecker.getInstance().isConnected(requireActivity())) {
            if (Utility.getInstance().doubleClickPrevent()) {
                // Handle clicks for rewards
                if (prefManager!!.getIsMalaysian()) {
                    if (!prefManager!!.getActiveWallet()) {
                        displayActivateDialog()
                    } else {
                        startActivity(
                            Intent(
                                requireActivity(),
                                UpointBaseActivity::class.java
                            )
                                .putExtra(
                                    AppConstants.KEY_FRAGMENT,
                                    AppConstants.UPOINT_MAIN_FRAGMENT
                                )
                        )
                    }
                } else {
                    Toast.makeText(
                        requireActivity(),
                        "Sorry, this feature is not available to Non-Malaysians",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } else {
            Toast.makeText(
                requireActivity(),
                requireActivity().resources
                    .getString(R.string.plz_check_internet_connection),
                Toast.LENGTH_LONG
            ).show()
        }
    }


    /**
     * Refreshes prefManager and the shared active context, then branches on the stored redirect
     * page ID. "4" only marks a first deposit, "6" and "7" show a blocking alert, and "5" or any
     * other value starts the account-details request. If any of this throws, the re-login alert
     * appears instead.
     */
    override fun onResume() {
        prefManager = PrefManager(activity)
        BaseActivity.setActivecontext(activity)
        // Reset on every resume, so firstDeposit is true only while the stored redirect ID is "4".
        BaseActivity.firstDeposit = false
        try {
            when (prefManager!!.getRedirectPageId()) {
                "4" -> {
                    // This branch starts no request, so the shimmers keep pulsing and the buttons
                    // keep their current enabled state.
                    BaseActivity.firstDeposit = true
                }
                "5" -> {
                    // mShowProgress is passed along and then cleared, so only the first resume of
                    // this instance passes true; later resumes send the request with false. The
                    // buttons stay disabled until onRequestComplete or onError turns them back on.
                    if (mShowProgress) {
                        onAccountDetailsApiCall.accountDetailsApiCallUnderProgress(false)
                        makeButtonsEnabledOrDisabled(false)
                        mHomeScreenActivityViewModel.callFirstWebservice(requireActivity(), this,
                            mShowProgress, ServiceCallBack.API_ACCOUNT_DETAILS
                        )
                        mShowProgress = false
                    } else {
                        onAccountDetailsApiCall.accountDetailsApiCallUnderProgress(false)
                        makeButtonsEnabledOrDisabled(false)
                        mHomeScreenActivityViewModel.callFirstWebservice(requireActivity(), this,
                            mShowProgress, ServiceCallBack.API_ACCOUNT_DETAILS
                        )
                    }
                }
                "6" -> alertCheckLogin("First top up still in pending process. Please wait until it done. Thank you.")
                "7" -> alertCheckLogin("Your account has been Block/Suspend from UPay. Please contact UPay support team.")
                else -> {
                    // Same as the "5" branch: any redirect ID not listed above also requests the
                    // account details again.
                    if (mShowProgress) {
                        onAccountDetailsApiCall.accountDetailsApiCallUnderProgress(false)
                        makeButtonsEnabledOrDisabled(false)
                        mHomeScreenActivityViewModel.callFirstWebservice(requireActivity(), this,
                            mShowProgress, ServiceCallBack.API_ACCOUNT_DETAILS
                        )
                        mShowProgress = false
                    } else {
                        onAccountDetailsApiCall.accountDetailsApiCallUnderProgress(false)
                        makeButtonsEnabledOrDisabled(false)
                        mHomeScreenActivityViewModel.callFirstWebservice(requireActivity(), this,
                            mShowProgress, ServiceCallBack.API_ACCOUNT_DETAILS
                        )
                    }
                }
            }
        } catch (ex: Exception) {
            // A null prefManager, a detached fragment or a failing request call ends up here. The
            // user then sees only the re-login notice.
            BaseActivity.showLOG("loginback $ex")
            alertErrorApp()
        }


        // The base class is resumed only after all the redirect handling above has run.
        super.onResume()
    }

    /**
     * A notice that cannot be cancelled. Its OK handler is empty, so the button only closes the
     * dialog.
     */
    protected fun alertErrorApp() {
        AlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle("Zapp")
            .setMessage("Please login back for security purpose")
            .setPositiveButton("OK") { _, _ -> }
            .show()
    }

    /**
     * Returns the last string that CheckImage stored, or null if no download has finished yet.
     */
    fun getGetResulta(): String? {
        return getResulta
    }

    /**
     * Nullable and replaced with a new PrefManager in several places. Every reader uses !!, so
     * initView or onResume must set it before any use.
     */
    var prefManager: PrefManager? = null
    private var getResulta: String? = null

    /**
     * Downloads the profile image in the background. execute expects three strings in this order:
     * the user ID, the request URL, and the name of the parameter that carries the user ID. The ID
     * is also the second argument to Executenewdownload.
     */
    inner class CheckImage : AsyncTask<String, Void, String>() {

        override fun doInBackground(vararg params: String): String {

            // Stays empty when the download call throws, and that empty string is still stored
            // through setGetResulta.
            var result = ""
            try {
                val client = RestClient(params[1])
                // The credentials come from static BaseActivityChat fields, so those fields must
                // be filled before the task runs.
                client.AddParam("id", BaseActivityChat.userID)
                client.AddParam("pw", BaseActivityChat.userPassword)
                client.AddParam(params[2], params[0])

                try {
                    result = client.Executenewdownload(RestClient.RequestMethod.POST, params[0])
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }

                // Stored before the task returns, so getGetResulta can read the value even if
                // nothing uses onPostExecute.
                setGetResulta(result)
                return result
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return result

        }

        override fun onPostExecute(result: String) {

            val filePath = Uri.fromFile(File(result))

        }
    }

    /**
     * The only writer of getResulta. CheckImage calls it with each download's outcome.
     */
    fun setGetResulta(getResulta: String?) {
        this.getResulta = getResulta
    }

    /**
     * Reads the shariha status back from preferences, not from the response, and picks an icon
     * set. "700" switches the four upper-menu icons to their _islamic drawables and also recolours
     * the host activity's home tab and scan button. "701" and any other value restore the four
     * default icons and leave the activity's views unchanged.
     */
    private fun setSharihaUI() {
        prefManager = PrefManager(activity)
        when (prefManager!!.getSharihaStatus()) {
            "700" -> {
                txtTopUpTitle.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.ic_top_up_green,
                    0,
                    0
                )
                layoutTransfer.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.ic_transfer_logo_islamic,
                    0,
                    0
                )
                txtRequestTitle.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.ic_request_logo_islamic,
                    0,
                    0
                )
                txtSplitBillTitle.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.ic_split_logo_islamic,
                    0,
                    0
                )
                // txt_home and txt_scan_pay are looked up in the host activity, so this branch
                // depends on the activity's layout containing both IDs.
                val textView = requireActivity().findViewById<TextView>(R.id.txt_home)
                val img = resources.getDrawable(R.drawable.ic_round_home_islamic)
                textView.setTextColor(Color.parseColor("#20c997"))
                textView.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null)
                // Tint and ripple take the same colour resource, so the pressed state matches the
                // resting colour.
                val myFab = requireActivity().findViewById<FloatingActionButton>(R.id.txt_scan_pay)
                myFab.backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.scanner_shahriah_color
                    )
                )
                myFab.rippleColor = ContextCompat.getColor(requireActivity(), R.color.scanner_shahriah_color)
            }
            "701" -> {
                txtTopUpTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_top_up_logo, 0, 0)
                layoutTransfer.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_transfer_logo, 0, 0)
                txtRequestTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_request_logo, 0, 0)
                txtSplitBillTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_split_logo, 0, 0)
            }
            else -> {
                txtTopUpTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_top_up_logo, 0, 0)
                layoutTransfer.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_transfer_logo, 0, 0)
                txtRequestTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_request_logo, 0, 0)
                txtSplitBillTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_split_logo, 0, 0)

            }
        }
    }

    /**
     * A notice that cannot be cancelled, shown for redirect IDs "6" and "7". Its Logout handler is
     * empty, so pressing the button closes the dialog and does nothing else here.
     */
    protected fun alertCheckLogin(getString: String) {
        AlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle("Pending Applicant")
            .setMessage(getString)
            .setPositiveButton("Logout") { _, _ -> }
            .show()
    }

    /**
     * True until this instance has sent its first account-details request.
     */
    var mShowProgress = true
    /**
     * Receives the answer to every request this fragment starts, and tells them apart by
     * apiNumber. Account details fill the screen and ask for the categories list. Categories
     * install the grid adapter. The two category follow-ups open merchant screens. The shariha
     * save restarts the home activity.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_ACCOUNT_DETAILS) {
            try {
                // Both skeletons are stopped and hidden before the result is checked, so they
                // disappear even when the answer is not a success.
                if (shimmerLayoutPromotion != null) {
                    shimmerLayoutPromotion!!.hideShimmer()
                }
                shimmerLayoutPromotion?.visibility = View.GONE
                mView.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout_money).hideShimmer()
                mView.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout_money).visibility = View.GONE

                // result must be a String here. The account data itself is read from
                // BaseActivity.accountDetailsJSON, not from result.
                if (result as String == requireActivity().resources.getString(R.string.success)) {

                    // All the parsing below sits in one try block. A missing required key, such as
                    // secure_image, excitingdeals, OutletService, whats_new, promotions,
                    // interbank_msg or upper_menu, throws JSONException and skips everything after
                    // it, including the upper-menu flags. The categories request below that block
                    // still runs.
                    var up_status_type = 0
                    try {
                        val jsonObj = JSONObject(BaseActivity.accountDetailsJSON)
                        val imageURl = jsonObj.getString("secure_image")
                        BaseActivity.user_name = jsonObj.getString("username")
                        BaseActivity.accountType = jsonObj.getString("account_group_type")
                        BaseActivity.upgradeStatusType = jsonObj.getString("upgrade_status_id")
                        BaseActivity.nationalityType = jsonObj.getString("nationality")
                        BaseActivity.uba_account_size = jsonObj.getString("uba_account_size")
                        BaseActivity.upa_account_size = jsonObj.getString("upa_account_size")
                        BaseActivity.available_balance = jsonObj.getString("available_balance")

                        // Parsed the same way as in onClick: a non-numeric upgrade status leaves
                        // 0.
                        try {
                            up_status_type = Integer.parseInt(BaseActivity.upgradeStatusType)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        if (prefManager!!.getIsMalaysian()) {

                            if (BaseActivity.accountType.equals("Basic", ignoreCase = true)) {

                                if (up_status_type == BaseActivity.ActiveStatus) {
                                } else if (up_status_type == BaseActivity.PendingStatus) {
                                } else if (up_status_type == BaseActivity.FailedStatus) {
                                } else if (up_status_type == BaseActivity.DisableStatus) {
                                }

                            } else {
                                if (up_status_type == BaseActivity.PendingStatus) {
                                } else if (up_status_type == BaseActivity.CompleteStatus) {
                                } else if (up_status_type == BaseActivity.FailedStatus) {
                                }
                            }
                        }

                        // Keeps only the text after the first comma. For example, "ab,cd" becomes
                        // "cd". A value with no comma stays whole, because indexOf returns -1 and
                        // the substring then starts at 0.
                        if (jsonObj.has("qr_code_acc_no")) {
                            BaseActivity.accountQRCode = jsonObj.getString("qr_code_acc_no")
                            BaseActivity.accountQRCode = BaseActivity.accountQRCode
                                .substring(BaseActivity.accountQRCode.indexOf(",") + 1)
                        }

                        // Real header values replace the placeholders, and the backgrounds turn
                        // transparent once the data is in place.
                        txtUserName.setText(jsonObj.getString("uchat_name"))
                        txtUserName.setBackgroundColor(Color.TRANSPARENT)

                        // upayID and user_name both come from the username key, so the ID line
                        // shows the same value that is stored as upayID.
                        BaseActivity.upayID = jsonObj.getString("username")
                        txtZappId.setText("Zapp ID: " + BaseActivity.user_name)
                        // The balance is shown as the raw string from the response with "RM " in
                        // front and no number formatting. For example, "12.5" shows as "RM 12.5".
                        txtBalance.setText("RM " + jsonObj.getString("available_balance"))
                        imgProfileImage.setBackgroundColor(Color.TRANSPARENT)
                        // Picasso loads the secure_image URL asynchronously into the profile view.
                        Picasso.get()
                            .load(imageURl)
                            .into(imgProfileImage)

                        //Set Exciting Deals Data
                        val excitingDealsList = ArrayList<String>()
                        // Each list is rebuilt from scratch on every answer. Adapters receive one
                        // JSON object string per array element.
                        excitingDealsList.clear()
                        val objExcitingDealsData = jsonObj.getJSONArray("excitingdeals")

                        // An empty array hides the section title and its view-all opener. A
                        // non-empty array installs a new adapter, replacing any previous one.
                        if (objExcitingDealsData.length() > 0) {
                            textView125.visibility = View.VISIBLE
                            imageView58.visibility = View.VISIBLE
                            for (i in 0 until objExcitingDealsData.length()) {
                                excitingDealsList.add(objExcitingDealsData.getJSONObject(i).toString())
                            }

                            val excitingDealsDataListAdapter = ExcitingDealsDataListAdapter(
                                requireActivity(),
                                excitingDealsList,
                                this as ExcitingDealsDataListAdapter.OnClickExcitingDealsList
                            )
                            listExcitingDeals.setAdapter(excitingDealsDataListAdapter)
                        } else {
                            textView125.visibility = View.GONE
                            imageView58.visibility = View.GONE
                        }

                        //Set Services List
                        val lstOutletServices = ArrayList<String?>()
                        lstOutletServices.clear()
                        val objServiceListData = jsonObj.getJSONArray("OutletService")
                        // Services show their title and list only when the array is not empty.
                        // imageView59 stays hidden in both branches.
                        if (objServiceListData.length() > 0) {
                            mView.findViewById<TextView>(R.id.textView126).visibility = View.VISIBLE
                            mView.findViewById<ImageView>(R.id.imageView59).visibility = View.GONE
                            listService.visibility = View.VISIBLE
                            for (i in 0 until objServiceListData.length()) {
                                lstOutletServices.add(objServiceListData.getJSONObject(i).toString())
                            }

                            val serviceListAdapter =
                                ServicesMenuListAdapter(lstOutletServices, this as ServicesMenuListAdapter.OnServiceMenuList)
                            listService.setAdapter(serviceListAdapter)
                        } else {
                            mView.findViewById<TextView>(R.id.textView126).visibility = View.GONE
                            mView.findViewById<ImageView>(R.id.imageView59).visibility = View.GONE
                            listService.visibility = View.GONE
                        }

                        //Set What's New List
                        val whatsNewList = ArrayList<String?>()
                        whatsNewList.clear()
                        val whatsNewArray = jsonObj.getJSONArray("whats_new")
                        // What's new has no empty-array branch, so with no items the list keeps
                        // whatever adapter it already had.
                        if (whatsNewArray.length() > 0) {
                            for (i in 0 until whatsNewArray.length()) {
                                whatsNewList.add(whatsNewArray.getJSONObject(i).toString())
                            }

                            val whatsNewDataListAdapter = WhatsNewDataListAdapter(
                                requireActivity(),
                                whatsNewList,
                                this as WhatsNewDataListAdapter.OnClickWhatsNewList
                            )
                            listWhastNew.setAdapter(whatsNewDataListAdapter)
                        }

                        //Set Promotion Data
                        val promotionList = ArrayList<String?>()
                        promotionList.clear()
                        val promotionArray = jsonObj.getJSONArray("promotions")
                        // Promotions use INVISIBLE rather than GONE when empty, so the title row
                        // keeps its space in the layout.
                        if (promotionArray.length() > 0) {
                            mView.findViewById<TextView>(R.id.txt_promotion_text).visibility = View.VISIBLE
                            mView.findViewById<TextView>(R.id.img_right_arrow).visibility = View.VISIBLE
                            for (i in 0 until promotionArray.length()) {
                                promotionList.add(promotionArray.getJSONObject(i).toString())
                            }

                            val promotionsDataListAdapter = PromotionsDataListAdapter(
                                requireActivity(),
                                promotionList,
                                this as PromotionsDataListAdapter.OnClickPromotionList
                            )
                            listPromotions.setAdapter(promotionsDataListAdapter)
                        } else {
                            mView.findViewById<TextView>(R.id.txt_promotion_text).visibility = View.INVISIBLE
                            mView.findViewById<TextView>(R.id.img_right_arrow).visibility = View.INVISIBLE
                        }

                        //################ SHARIHA STATUS ##########
                        try {

                            // A status of "0" opens the chooser dialog, which cannot be cancelled,
                            // and this happens on every answer until a save succeeds. Any other
                            // value is saved to preferences and applied by setSharihaUI. A missing
                            // key skips only this section.
                            val sharihaStatus = jsonObj.getString("shariha_status")
                            when (sharihaStatus) {
                                "0" -> {
                                    displaySharihaDialogToChoose()
                                }
                                else -> {
                                    prefManager = PrefManager(activity)
                                    prefManager!!.setSharihaStatus(sharihaStatus)
                                    setSharihaUI()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        //######### Scratch / floating event button ###############
                        try {
                            // pow_btn is saved to preferences exactly as received. Only "1",
                            // together with BaseActivity.SHOW_EVENT, shows the floating pair; any
                            // other value hides both.
                            val message = jsonObj.getString("pow_btn")
                            prefManager = PrefManager(activity)
                            prefManager!!.setScratchStatus(message)
                            /*value = 1 > showing
                             value = 0 > not showing*/
                            val isScratchActive: Boolean = message == "1"
                            try {
                                if (isScratchActive && BaseActivity.SHOW_EVENT) {
                                    floatingButton.visibility = View.VISIBLE
                                    floatingCloseButton.visibility = View.VISIBLE
                                } else {
                                    floatingButton.visibility = View.GONE
                                    floatingCloseButton.visibility = View.GONE
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        //########### TERMS AND CONDITION BANK TRANSFER ##############
                        BaseActivity.bankTransferChaegesText = jsonObj.getString("interbank_msg")

                        //########### CNY Campaign Check ##############
                        try {
                            // Both keys must be present, or neither dialog shows. The receiver
                            // flag wins over the sender flag, so at most one animation dialog
                            // appears per answer. The interbank_msg read just above has no try of
                            // its own, so if that key is missing, this step and the ones after it
                            // are skipped.
                            val receiver = jsonObj.getString("transfer_receiver")
                            val sender = jsonObj.getString("transfer_sender")

                            if (receiver == "1") {
                                CNYUserReceiveAngpaoAnimationDialogView.getInstance().showTransferAnimationDialog(requireActivity())
                            } else if (sender == "1") {
                                CNYUserSenderAngpaoAnimationDialogView.getInstance().showTransferAnimationDialog(requireActivity())
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        //################ Raya setting ##########
                        try {
                            // If set_raya is missing, the static field keeps its previous value.
                            BaseActivity.SET_RAYA = jsonObj.getString("set_raya")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        //Set Status of Upper Manu
                        val upperMenu = jsonObj.getJSONObject("upper_menu")
                        // getInt also accepts numeric strings. A value that cannot be read as a
                        // number throws, which leaves this flag and the ones after it at their
                        // previous values.
                        upperMenuActiveModel.is_topup_active = upperMenu.getInt("is_topup_active")
                        upperMenuActiveModel.is_transfer_active = upperMenu.getInt("is_transfer_active")
                        upperMenuActiveModel.is_request_active = upperMenu.getInt("is_request_active")
                        upperMenuActiveModel.is_split_bill_active = upperMenu.getInt("is_split_bill_active")

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Runs after every success answer, even when the parsing above failed. Its
                    // answer arrives as API_CATEGORIES_LIST.
                    requestDetailsFragmentViewModel.callCategoriesAPI(
                        requireActivity(),
                        this,
                        ServiceCallBack.API_CATEGORIES_LIST
                    )

                    try {
                        // The profile picture is downloaded only when the local file from
                        // getProfilePicture does not exist yet, so a file already saved is not
                        // fetched again here. The arguments follow the order CheckImage expects.
                        val saveProfile = BaseActivityChat.getProfilePicture(BaseActivityChat.userID)

                        if (!saveProfile.exists()) {
                            CheckImage().execute(
                                BaseActivityChat.userID,
                                BaseActivityChat.urlDownloadProfileAll,
                                "target_id"
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // Runs for every account-details response, successful or not, so the buttons are
                // always re-enabled and the dynamic link is checked until one has been handled.
                onAccountDetailsApiCall.accountDetailsApiCallUnderProgress(true)
                makeButtonsEnabledOrDisabled(true)
                if (!dynamicLinkHandled) getDynamicLink()

            } catch (e: Exception) {
                // If the String cast or a view lookup above throws, the step that turns the
                // buttons back on is skipped as well.
                e.printStackTrace()
            }

        } else if (apiNumber == ServiceCallBack.API_CATEGORIES_LIST) {
            // The grid adapter is built from BaseActivity's static CategoryName and CategoryImage
            // lists. The result only signals success.
            if (result.toString() == resources.getString(R.string.success)) {
                try {

                    val merchantCategoriesDataListAdapter = MerchantCategoriesDataListAdapter(
                        BaseActivity.CategoryName, BaseActivity.CategoryImage,
                        this as MerchantCategoriesDataListAdapter.OnClickCategoryList
                    )
                    listMerchantCategory.setAdapter(merchantCategoriesDataListAdapter)

                    // The redirect to transfer fires only when a friend ID is set, the fragment
                    // argument KEY_EVENT_ID equals "from_uchat", and the redirect has not fired
                    // before. requireArguments throws if the fragment has no arguments; the empty
                    // catch then ends this branch with no message, after the adapter is already
                    // set.
                    if (BaseActivity.friendsID != null && requireArguments().getString(
                            AppConstants.KEY_EVENT_ID
                        ) == "from_uchat" && !loadOnce
                    ) {
                        startActivity(
                            Intent(activity, PostMainActivity::class.java)
                                .putExtra(
                                    AppConstants.KEY_FRAGMENT,
                                    AppConstants.TRANSFER_FRAGMENT
                                )
                        )
                        // The home activity finishes right away, so the transfer screen replaces
                        // it instead of opening on top of it.
                        requireActivity().finish()
                        loadOnce = true
                    }
                } catch (e: Exception) {
                }
            }

        } else if (apiNumber == ServiceCallBack.API_SUB_CATEGORIES_DETAILS) {
            // No sub-category data goes into the intent; the opened fragment receives only its
            // fragment key.
            if (result.toString() == resources.getString(R.string.success)) {

                //Loading Sub Category Fragment
                startActivity(
                    Intent(activity, PostMainActivity::class.java)
                        .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.SUB_CATEGORY_FRAGMENT)
                )

            }
        } else if (apiNumber == ServiceCallBack.API_SKIP_CATEGORY_API) {

            if (result.toString() == resources.getString(R.string.success)) {

                // An empty BaseActivity.MerchantID after a success answer means no merchant was
                // returned. A notice appears instead of the skip-category screen.
                if (BaseActivity.MerchantID.isEmpty()) {
                    AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setTitle("Zapp")
                        .setMessage("There is no merchant available.")
                        .setPositiveButton("Close") { _, _ -> }
                        .show()
                } else {
                    startActivity(
                        Intent(activity, PostMainActivity::class.java)
                            .putExtra(
                                AppConstants.KEY_FRAGMENT,
                                AppConstants.SKIP_CATEGORY_FRAGMENT
                            )
                    )
                }

            }
        } else if (apiNumber == ServiceCallBack.API_SAVE_SHARIHA_STATUS) {

            try {
                // Here the result itself is parsed, and the status is read from
                // data.shahriah_status. That spelling differs from the shariha_status key in the
                // account details. A parse failure is only logged, and the chooser dialog stays on
                // screen.
                val jsonObj = JSONObject(result.toString())
                val dataObj = jsonObj.getJSONObject("data")
                val sharihaStatus = dataObj.getString("shahriah_status")

                prefManager = PrefManager(activity)
                prefManager!!.setSharihaStatus(sharihaStatus)
                // Restarting the home activity rebuilds the screen, so the next account-details
                // answer reads the new status through setSharihaUI.
                requireActivity().startActivity(Intent(activity, HomeScreenActivityViewNew::class.java))
                requireActivity().finish()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only account-details errors are handled. The shimmers always stop, but the buttons and the
     * host's progress state come back only when the message equals R.string.failed. Any other
     * message leaves the buttons disabled until a later resume requests the details again.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_ACCOUNT_DETAILS) {
            if (shimmerLayoutPromotion != null) {
                shimmerLayoutPromotion!!.hideShimmer()
            }
            shimmerLayoutPromotion?.visibility = View.GONE
            mView.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout_money).hideShimmer()
            mView.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout_money).visibility = View.GONE
            if (errorMessage == resources.getString(R.string.failed)) {
                onAccountDetailsApiCall.accountDetailsApiCallUnderProgress(true)
                makeButtonsEnabledOrDisabled(true)
            }
        }
    }

    /**
     * Cancelled requests are ignored, so buttons disabled in onResume stay disabled if the
     * account-details request is cancelled.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
    }

    /**
     * position indexes four parallel static lists on BaseActivity (skip flag, ID, name and
     * background image), so they must match the grid's data in length and order. Unlike the header
     * actions, there is no Malaysian check here.
     */
    override fun onCategoryClick(flag: Boolean, position: Int) {
        if (ConnectionChecker.getInstance().isConnected(requireActivity())) {
            if (Utility.getInstance().doubleClickPrevent()) {

                if (!prefManager!!.getActiveWallet()) {
                    displayActivateDialog()
                } else {

                    //Click Category Menu
                    val skip_category = BaseActivity.CategorySkipSubCategory[position]
                    selected_circlemenu_name = BaseActivity.CategoryID[position] as String
                    BaseActivity.CategoryHeaderTitle = BaseActivity.CategoryName[position]

                    BaseActivity.CategoryBackgroundImagePath = BaseActivity.CategoryBackgroundImage[position]

                    // A skip flag of "0" asks for sub-categories of this category ID. Any other
                    // value goes straight to the merchant query with the stored coordinates.
                    if (skip_category == "0") {

                        mHomeScreenActivityViewModel.callSubCategoryWebservice(
                            requireActivity(), this@HomeScreenFragmentView,
                            ServiceCallBack.API_SUB_CATEGORIES_DETAILS,
                            BaseActivity.CategoryID[position] as String
                        )
                    } else {
                        callSkipCategoryMethod()
                    }
                }
            }
        } else {
            Toast.makeText(requireActivity(),
                requireActivity().resources
                    .getString(R.string.plz_check_internet_connection),
                Toast.LENGTH_LONG).show()
        }
    }

    override fun onPromotionClick(flag: Boolean, url: String, btn_type: String, position: Int) {

    }

    /**
     * A full-screen chooser that cannot be cancelled. Each button sends its status code, "700" or
     * "701", through the save view model. The buttons do not close the dialog, so it stays open
     * while the request runs.
     */
    private fun displaySharihaDialogToChoose() {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.dialog_choose_islamic_zapp)
        // The transparent window background and MATCH_PARENT size let the layout draw its own
        // full-screen backdrop.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!
            .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        val btnIslamicZapp = dialog.findViewById<Button>(R.id.btn_zapp_islamic)
        val btnZapp = dialog.findViewById<Button>(R.id.btn_zapp)
        val terms = dialog.findViewById<TextView>(R.id.terms)
        val content = dialog.findViewById<TextView>(R.id.content)
        // Html.fromHtml turns the b tags into bold spans inside the two text views.
        terms.text = Html.fromHtml("You can pick <b>Zapp </b> or <b>Zapp Islamic </b> to fit your lifestyle. ")
        content.text = Html.fromHtml("*You can only pick <b>ONCE. </b> Visit our Terms of Service for more info. ")

        btnIslamicZapp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                saveSharihaStatusViewModel
                    .callSaveSharihaStatusWebservice(requireActivity(),
                        this@HomeScreenFragmentView,
                        "700",
                        ServiceCallBack.API_SAVE_SHARIHA_STATUS
                    )
            }
        })
        btnZapp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                saveSharihaStatusViewModel
                    .callSaveSharihaStatusWebservice(requireActivity(),
                        this@HomeScreenFragmentView,
                        "701",
                        ServiceCallBack.API_SAVE_SHARIHA_STATUS
                    )
            }
        })
        dialog.show()
    }

    /**
     * Opens this app's system details page through ACTION_APPLICATION_DETAILS_SETTINGS, using a
     * package URI built from the activity's package name. The dialog has no other button and
     * cannot be cancelled, so Settings is the only way to leave it.
     */
    fun goToSettings() {
        val builder = AlertDialog.Builder(activity)
        builder.setCancelable(false)
        builder.setTitle("Permission")
        builder.setMessage("To proceed, please authorize relevant permission(s) via phone settings")
        builder.setPositiveButton("Settings", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", requireActivity().packageName, null)
                requireActivity().startActivity(intent)
            }
        })
        builder.show()
    }

    /**
     * Copies two remote-config strings into static AppConstants fields. getString returns the
     * currently activated values; nothing here fetches or activates new ones.
     */
    fun saveFetchDataFromRC(remoteConfig: FirebaseRemoteConfig) {
        AppConstants.MERCHAT_UI_PRO = remoteConfig.getString("merchant_ui_pro")
        AppConstants.MERCHAT_UI_UAT = remoteConfig.getString("merchant_ui_UAT")
    }

    // Call API for Skip Category
    fun callSkipCategoryMethod() {
        // Sends selected_circlemenu_name together with BaseActivity.mLatitude and mLongitude.
        // Within this fragment only gotLocation updates those coordinates, so without a new fix
        // the earlier static values are sent.
        mHomeScreenActivityViewModel.callSkipSubCategoryWebservice(
            requireActivity(),
            this, ServiceCallBack.API_SKIP_CATEGORY_API, selected_circlemenu_name,
            BaseActivity.mLatitude, BaseActivity.mLongitude
        )
    }

    /**
     * Offers the system location-source settings screen. Cancel only cancels the dialog.
     */
    private fun showSettingsAlert() {
        val alertDialog = AlertDialog.Builder(activity)
        // Setting Dialog Title
        alertDialog.setTitle("SETTINGS")
        // Setting Dialog Message
        alertDialog.setMessage("Enable Location Provider! Go to settings menu?")
        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                requireActivity().startActivity(intent)
            }
        })


        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }

        // Showing Alert Message
        alertDialog.show()
    }

    /**
     * Acts only when flag is true and url is not empty. The scratch, stamp and pow button types
     * open their own activities without using the URL. Any other type packs the trimmed URL and
     * the type into JSON for the inbox promotional fragment.
     */
    override fun onExcitingDealsClick(
        flag: Boolean,
        url: String,
        btn_type: String,
        position: Int
    ) {
        if (flag) {
            if (url != "") {
                if (btn_type == AppConstants.SCRATCH) {
                    requireActivity().startActivity(
                        Intent(
                            activity,
                            ExcitingDealsBaseActivity::class.java
                        )
                    )
                } else if (btn_type == AppConstants.STAMP) {
                    requireActivity().startActivity(
                        Intent(
                            activity,
                            StampCollectionExcitingDealsBaseActivity::class.java
                        )
                    )
                } else if (btn_type == AppConstants.POW) {
                    requireActivity().startActivity(
                        Intent(
                            activity,
                            PowWowBaseActivity::class.java
                        )
                    )
                } else {
                    val mData = JSONObject()
                    // The trim removes leading and trailing spaces and control characters. For
                    // example, "  abc\n" becomes "abc".
                    mData.put("wb_lnk", url.trim { it <= ' ' })
                    mData.put("btn_typ", btn_type)

                    requireActivity().startActivity(
                        Intent(
                            activity,
                            PostMainActivity::class.java
                        )
                            .putExtra(
                                AppConstants.KEY_FRAGMENT,
                                AppConstants.INBOX_PROMOTIONAL_FRAGMENT
                            )
                            .putExtra(
                                AppConstants.KEY_INBOX_PROMOTIONAL_DETAILS,
                                mData.toString()
                            )
                    )
                }
            }
        }
    }

    override fun onWhatsNewClick(flag: Boolean, url: String, btn_type: String, position: Int) {

    }

    /**
     * clickable "1" sends the tap by prefix to a service activity, "2" shows the maintenance
     * dialog, and any other value shows coming soon. An unknown prefix with clickable "1" also
     * shows coming soon. Nothing happens when flag is false.
     */
    override fun onServiceMenuClick(flag: Boolean, prefix: String, clickable: String, position: Int) {
        if (flag) {
            if (clickable == "1") {
                when (prefix) {
                    "reload" -> {
                        if (Utility.getInstance().doubleClickPrevent()) {
                            // Reload, shopping and bills all pass ONLINE_SHOPPING_LISTING as the
                            // fragment key, each to its own activity.
                            startActivity(Intent(requireActivity(), PrepaidReloadBaseActivity::class.java)
                                .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.ONLINE_SHOPPING_LISTING)
                            )
                        }
                    }

                    "shopping" -> {
                        if (Utility.getInstance().doubleClickPrevent()) {
                            startActivity(
                                Intent(requireActivity(), MainOnlineShoppingActivity::class.java)
                                    .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.ONLINE_SHOPPING_LISTING)
                            )
                        }
                    }

                    "bills" -> {
                        if (Utility.getInstance().doubleClickPrevent()) {
                            startActivity(Intent(requireActivity(), BillPaymentBaseActivity::class.java)
                                .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.ONLINE_SHOPPING_LISTING)
                            )
                        }
                    }

                    "voucher" -> {
                        if (Utility.getInstance().doubleClickPrevent()) {
                            startActivity(Intent(requireActivity(),
                                VoucherBaseActivity::class.java)
                                .putExtra(
                                    AppConstants.KEY_FRAGMENT,
                                    AppConstants.VOUCHER_MAIN_MENU_FRAGMENT
                                )
                            )
                        }
                    }

                    "charity" -> {
                        if (Utility.getInstance().doubleClickPrevent()) {
                            startActivity(Intent(requireActivity(), CharityServiceBaseActivity::class.java)
                                .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.CHARITY_SERVICE_LISTING))
                        }
                    }

                    "viewmore" -> {
                        if (Utility.getInstance().doubleClickPrevent()) {
                            startActivity(Intent(requireActivity(), MoreInAppCategoriesBaseActivity::class.java)
                                .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.MORE_IN_APP_CATEGORIES))
                        }
                    }

                    "scanpay" -> {
                        // no screen is opened from here
                    }

                    else -> {
                        // activity becomes null once the fragment is detached, and this check
                        // stops the !! below from throwing in that case.
                        if (activity != null)
                            Utility.getInstance().displayComingSoonDialog(activity!!)
                    }
                }
            } else if (clickable == "2") {

                if (activity != null)
                    Utility.getInstance().displayUnderMaintenanceDialog(activity!!,
                        "The service is currently unavailable." + "\n" + "We’ll be back shortly. Stay tuned!")
            } else {

                if (activity != null)
                    Utility.getInstance().displayComingSoonDialog(activity!!)
            }
        }
    }

    /**
     * Stores the fix as strings in BaseActivity for the skip-category request. A null location
     * leaves the previous coordinates unchanged.
     */
    override fun gotLocation(location: Location?) {
        if (location != null) {
            try {
                BaseActivity.mLatitude = location!!.getLatitude().toString()
                BaseActivity.mLongitude = location!!.getLongitude().toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Depends on prefManager having been set by initView. onCreateView calls this right after
     * initView, so the activation dialog can appear as soon as the screen opens.
     */
    fun checkSecurityPinActivation() {
        if (!prefManager!!.getActiveWallet()) {
            displayActivateDialog()
        }
    }

    /**
     * Inflates a two-button layout into an AlertDialog. show() runs before the buttons are wired,
     * so the dialog reference already exists for their dismiss calls. Activate opens the security
     * PIN screen and then closes the dialog; Cancel only closes it.
     */
    private fun displayActivateDialog() {
        val alertLayout = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_view_two_btn, null)
        val mAlertDialog = AlertDialog.Builder(activity).setView(alertLayout)
        val dialog = mAlertDialog.show()
        val window = dialog.window
        if (window != null) {
            // The transparent window lets the custom layout's own shape show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        alertLayout.findViewById<Button>(R.id.actWalletBtnActivate)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    startActivity(
                        Intent(requireActivity(), UpdateSecurityPinActivity::class.java)
                    )
                    dialog.dismiss()
                }
            })
        alertLayout.findViewById<Button>(R.id.actWalletBtnCancel)
            .setOnClickListener { dialog.dismiss() }
    }

    /**
     * Turns transfer, request, split bill, balance and the profile picture on or off. Top-up,
     * chat, the coins and the deal openers are not affected, so they stay clickable while the
     * account details load.
     */
    fun makeButtonsEnabledOrDisabled(buttonEnabled: Boolean) {
        layoutTransfer.isEnabled = buttonEnabled
        txtRequestTitle.isEnabled = buttonEnabled
        txtSplitBillTitle.isEnabled = buttonEnabled
        txtBalance.isEnabled = buttonEnabled
        mView.findViewById<ImageView>(R.id.img_profile_pic).isEnabled = buttonEnabled
    }

    /**
     * Asks Firebase for dynamic-link data in the activity's launch intent. The listeners are tied
     * to the activity, so they are removed when it stops. When link data is present, the order ID
     * is the text after the first '='. For example, "x?order=A12" gives "A12", and a link with no
     * '=' gives the whole link, because indexOf returns -1.
     */
    private fun getDynamicLink() {
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(requireActivity().intent)
            .addOnSuccessListener(
                requireActivity()
            ) { pendingDynamicLinkData ->
                // Get deep link from result (may be null if no link is found)
                paymentOrderID = ""
                if (pendingDynamicLinkData != null) {
                    dynamicLinkHandled = true
                    val deepLink = pendingDynamicLinkData.link
                    //Check the payment contains in the link
                    if (deepLink.toString().contains("payment")) {
                        paymentOrderID = deepLink.toString()
                            .substring(deepLink.toString().indexOf("=", 0, false) + 1)
                        // The fragment is passed as the GetUserValidationResponse listener, so a
                        // valid-user answer arrives in onValidUserResponse, which reads the
                        // paymentOrderID set above.
                        Utility.getInstance().callShowBalanceMethod(requireActivity(), this)
                    } else {
                        paymentOrderID = deepLink.toString().substring(
                            deepLink.toString().indexOf("=", 0, false) + 1
                        )
                        Utility.getInstance().callShowBalanceMethod(requireActivity(), this)
                    }
                }
            }
            .addOnFailureListener(
                requireActivity()
            ) { e -> Log.w(TAG, "getDynamicLink:onFailure", e) }
    }

    /**
     * Opens the dynamic payment screen with the order ID that getDynamicLink captured.
     */
    override fun onValidUserResponse(data: Boolean) {
        startActivity(
            Intent(requireActivity(), DynamicPaymentBaseActivity::class.java)
                .putExtra(AppConstants.KEY_DYNAMIC_PAYMENT_ORDERID, paymentOrderID)
        )
    }

    /**
     * Returns false and shows the maintenance dialog when the flag for the tapped upper-menu view
     * is anything other than 1, for example 0 or 2. Any view outside the four upper-menu IDs gets
     * true.
     */
    private fun checkIfUpperMenuActive(v: View): Boolean {

        when (v.id) {

            R.id.txt_top_up_title -> {
                if (upperMenuActiveModel.is_topup_active != 1) {

                    if (activity != null)
                        Utility.getInstance().displayUnderMaintenanceDialog(activity!!,
                            "The service is currently unavailable." + "\n" + "We’ll be back shortly. Stay tuned!")
                    return false
                }
            }

            R.id.txt_transfer_title -> {
                if (upperMenuActiveModel.is_transfer_active != 1) {

                    if (activity != null)
                        Utility.getInstance().displayUnderMaintenanceDialog(activity!!,
                            "The service is currently unavailable." + "\n" + "We’ll be back shortly. Stay tuned!")
                    return false
                }
            }

            R.id.txt_request_title -> {
                if (upperMenuActiveModel.is_request_active != 1) {

                    if (activity != null)
                        Utility.getInstance().displayUnderMaintenanceDialog(activity!!,
                            "The service is currently unavailable." + "\n" + "We’ll be back shortly. Stay tuned!")
                    return false
                }
            }

            R.id.txt_split_bill_title -> {
                if (upperMenuActiveModel.is_split_bill_active != 1) {

                    if (activity != null)
                        Utility.getInstance().displayUnderMaintenanceDialog(activity!!,
                            "The service is currently unavailable." + "\n" + "We’ll be back shortly. Stay tuned!")
                    return false
                }
            }

        }
        return true
    }

    /**
     * Uses the same gates and upgrade-status dialogs as the transfer click, except that there is
     * no upper-menu check. Accounts that are not basic open TRANSFER_CNY_FRAGMENT instead of the
     * normal transfer fragment.
     */
    private fun callCNYCampaign() {

        if (prefManager!!.getIsMalaysian()) {
            if (Utility.getInstance().doubleClickPrevent()) {

                var up_status_type = 0

                try {
                    up_status_type = Integer.parseInt(BaseActivity.upgradeStatusType)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (!prefManager!!.getActiveWallet()) {
                    displayActivateDialog()
                } else {
                    // Like the transfer click, this is a case-sensitive match against
                    // AppConstants.BASIC, so only that exact value leads to the upgrade dialogs.
                    if (BaseActivity.accountType.equals(AppConstants.BASIC)) {
                        if (up_status_type == BaseActivity.ActiveStatus) {
                            Utility.getInstance().ShowUpgradeMsgDialog(requireActivity())
                        } else if (up_status_type == BaseActivity.PendingStatus) {
                            Utility.getInstance().ShowUpgradeMsgDialogPending(
                                requireActivity(), R.drawable.lola_premium_processing,
                                "On Your Way To Be A Premium Zapper!",
                                "Thanks for requesting to become a Premium Zapper! We are currently processing your request which will take 1 business day to complete.")
                        } else if (up_status_type == BaseActivity.FailedStatus) {
                            Utility.getInstance().ShowUpgradeMsgDialogPending(
                                requireActivity(), R.drawable.sad_lola,
                                "Premium Upgrade Request - Pending",
                                "Oops! Your Premium Account upgrade request is pending. Please check your inbox for the documents/ information needed. Please reapply.")
                        } else if (up_status_type == BaseActivity.RejectStatus) {
                            Utility.getInstance().ShowUpgradeMsgDialogError(requireActivity())
                        } else if (up_status_type == BaseActivity.DisableStatus) {
                            Utility.getInstance().ShowUpgradeMsgDialogPending(
                                requireActivity(), R.drawable.zapp_alferd,
                                "Only For Zapp Premium Users",
                                "Your request to upgrade to Premium account has been rejected 3 times previously. To reapply, please contact our Customer Service Team at 03-5550 0100 \nfor assistant."
                            )
                        } else
                            Utility.getInstance().ShowUpgradeMsgDialog(requireActivity())
                    } else {

                        startActivity(Intent(requireActivity(), PostMainActivity::class.java)
                            .putExtra(AppConstants.KEY_FRAGMENT, AppConstants.TRANSFER_CNY_FRAGMENT)
                        )
                    }
                }
            }
        } else {
            Toast.makeText(requireActivity(), "Sorry, this feature is not available to Non-Malaysians", Toast.LENGTH_SHORT).show()
        }
    }
}
