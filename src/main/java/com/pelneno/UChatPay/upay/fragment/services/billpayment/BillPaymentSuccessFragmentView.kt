/*
 * Shows the result screen after a bill payment. It fills a receipt from the completed transaction
 * JSON and status fields kept as statics on BaseActivity, and offers bottom sheets for a reward
 * notice, for saving the account as a favourite and for managing favourites. onCreateView builds
 * the view models and reads the arguments, then initView wires the views and may start
 * stamp-status and pow-status requests. onResume runs after the view exists and picks the success
 * or failure fill-in by BaseActivity.checkrequest. Replies come back by request id through
 * onRequestComplete and onError, which update the loader, the reward sheet and the favourite row,
 * or open a share chooser.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment

import android.graphics.Color
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pelneno.UChatPay.BaseParentActivity
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.billpayment.BillPaymentBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.excitingdeals.PowWowBaseActivity
import com.pelneno.UChatPay.upay.fragment.favourite.ManageFavoriteAccountsFragment
import com.pelneno.UChatPay.upay.fragment.favourite.models.MyFavoriteAccountsModel
import com.pelneno.UChatPay.upay.fragment.favourite.viewmodels.CreateFavouriteViewModel
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection_raya.viewmodel.GetStampStatusViewModel
import com.pelneno.UChatPay.upay.fragment.others.ShareReceiptViewModel
import com.pelneno.UChatPay.upay.fragment.powwow.viewmodels.GetPowWowStatusViewModel
import com.pelneno.UChatPay.upay.fragment.scratchcard.viewmodel.GenerateScratchCardFragmentViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility
import com.pelneno.UChatPay.upay.utility.customview.CustomToast

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONObject

/**
 * Acts as its own click listener for the toolbar back and Done buttons, as the ServiceCallBack for
 * every request it starts, and as the got-it listener for the reward dialog.
 */
class BillPaymentSuccessFragmentView : Fragment(
), View.OnClickListener, ServiceCallBack,
    Utility.JustZappItPopupDialogGotItClick {
    /**
     * Inflated in onCreateView and read by every handler and callback below; touching it before
     * onCreateView throws because it is lateinit.
     */
    lateinit var mView: View
    /**
     * Behavior of the reward sheet (bottomsheet_raya_2022); its state is changed by initView, by
     * the sheet's own tap toggle and by the ok and later buttons.
     */
    lateinit var behavior_cny: BottomSheetBehavior<ConstraintLayout>
    lateinit var createFavouriteViewModel: CreateFavouriteViewModel
    lateinit var getStampStatusViewModel: GetStampStatusViewModel
    lateinit var generateScratchCardFragmentViewModel: GenerateScratchCardFragmentViewModel
    lateinit var getPowWowStatusViewModel: GetPowWowStatusViewModel
    lateinit var shareReceiptViewModel: ShareReceiptViewModel
    /**
     * Set true only when a stamp-status or scratch-card reply reports status "1"; any other
     * status, and every onError, sets it false.
     */
    var isScratchNow = false
    /**
     * Both are filled only by checkResult and go into the favourite prompt text; on the failure
     * path they stay empty.
     */
    var company_reference = ""
    var reference = ""
    /**
     * Taken from the fragment arguments and passed on as AppConstants.PRODUCT_ID when the
     * manage-favourites screen is opened.
     */
    var fav_product_id = ""
    /**
     * The reference is fixed but the object is mutated by checkResult and then handed to
     * ManageFavoriteAccountsFragment as a parcelable; if parsing failed it keeps its default
     * values.
     */
    val myFavoriteBillsModel: MyFavoriteAccountsModel = MyFavoriteAccountsModel()
    /**
     * Comes from the arguments under AppConstants.serviceCategoryType and is forwarded unchanged
     * to the manage-favourites screen.
     */
    var _serviceCategoryType = ""
    lateinit var layoutBottomSheet: ConstraintLayout
    lateinit var layoutBottomSheet_manage_fav_accounts: ConstraintLayout
    lateinit var layoutBottomSheet_add_fav_accounts: ConstraintLayout
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false, so the parent container adds the view itself after onCreateView
        // returns it.
        mView = inflater.inflate(
            R.layout.fragment_bill_payment_success_view,
            container,
            false
        )
        // New view-model instances are built with plain constructors on every onCreateView, not
        // obtained from a ViewModelProvider.
        generateScratchCardFragmentViewModel = GenerateScratchCardFragmentViewModel()
        getStampStatusViewModel = GetStampStatusViewModel()
        getPowWowStatusViewModel = GetPowWowStatusViewModel()
        createFavouriteViewModel = CreateFavouriteViewModel()
        shareReceiptViewModel = ShareReceiptViewModel()

        // A missing argument leaves the empty-string default in place, and the !! cannot fail
        // because the same lookup was just checked for null.
        if (arguments?.getString("fav_product_id") != null) {
            fav_product_id = arguments?.getString("fav_product_id")!!
        }
        if (arguments?.getString(AppConstants.serviceCategoryType) != null) {
            _serviceCategoryType =
                arguments?.getString(AppConstants.serviceCategoryType)!!
        }
        // initView must run after mView is assigned, since every lookup inside it goes through
        // mView or the host activity.
        initView()
        return mView
    }

    /**
     * Runs once per created view: it hides the host's main background, sets up the three bottom
     * sheets, decides between showing Done and waiting on the stamp-status reply, and attaches
     * every click handler.
     */
    fun initView() {
        // The host activity's layout must contain mainBackground and toolbarBackBtn; if either
        // lookup comes back null, these calls throw.
        requireActivity().findViewById<ConstraintLayout>(R.id.mainBackground).visibility = View.GONE
        requireActivity().findViewById<ImageView>(R.id.toolbarBackBtn).setOnClickListener(this)
        mView.findViewById<Button>(R.id.rdcDoneBtn).setOnClickListener(this)
        // A single Animation instance is started on all three sheets.
        val animBottomUp = AnimationUtils.loadAnimation(
            requireActivity(), R.anim.bottom_up
        )

        val coordinator =
            mView.findViewById<CoordinatorLayout>(R.id.coordinator)
        layoutBottomSheet = coordinator.findViewById(R.id.bottomsheet_raya_2022)
        // The reward sheet is animated but then set GONE, so it stays off screen until a
        // pow-status reply with status "1" makes it visible in onRequestComplete.
        layoutBottomSheet.startAnimation(animBottomUp)
        layoutBottomSheet.visibility = View.GONE
        behavior_cny = BottomSheetBehavior.from(layoutBottomSheet)
        // Peek heights here are in pixels; the reward sheet first peeks 650 px and drops to 250 px
        // after its first collapse.
        behavior_cny.peekHeight = 650

        layoutBottomSheet_manage_fav_accounts =
            coordinator.findViewById(R.id.bottomsheet_manage)

        val behavior_manage_fav_accounts =
            BottomSheetBehavior.from(layoutBottomSheet_manage_fav_accounts)
        // When favourites are already managed, both the manage sheet and the favourite row are
        // hidden, so the heart icon that opens the sheets is gone too.
        if (!BaseParentActivity.isFavAccountManaged) {
            layoutBottomSheet_manage_fav_accounts.startAnimation(animBottomUp)
            behavior_manage_fav_accounts.peekHeight = 600
            behavior_manage_fav_accounts.state = BottomSheetBehavior.STATE_HIDDEN //Hide the bottom sheet
        } else {
            layoutBottomSheet_manage_fav_accounts.visibility = View.GONE
            mView.findViewById<LinearLayout>(R.id.ll_fav).visibility = View.GONE
        }

        layoutBottomSheet_add_fav_accounts =
            coordinator.findViewById(R.id.bottomsheet_add)
        layoutBottomSheet_add_fav_accounts.startAnimation(animBottomUp)
        val behavior_add_fav_accounts =
            BottomSheetBehavior.from(layoutBottomSheet_add_fav_accounts)
        behavior_add_fav_accounts.peekHeight = 600
        behavior_add_fav_accounts.state = BottomSheetBehavior.STATE_HIDDEN //Hide the bottom sheet

        // A null status shows the Done button. "0" and "" do the same. The stamp flag hides the
        // scratch area. Any other value hides Done and spins the loader until a stamp-status
        // response or error arrives; without a transaction id Done is shown at once.
        if (BaseActivity.spinAndWinStatus != null) {
            if (BaseActivity.spinAndWinStatus == "0") {
                mView.findViewById<Button>(R.id.rdcDoneBtn).visibility = View.VISIBLE
            } else if (BaseActivity.spinAndWinStatus == "") {
                mView.findViewById<Button>(R.id.rdcDoneBtn).visibility = View.VISIBLE
            } else if (BaseActivity.checkStampStatus.equals("1")) {
                mView.findViewById<ConstraintLayout>(R.id.layout_background_scratch).visibility = View.GONE
            } else {
                mView.findViewById<Button>(R.id.rdcDoneBtn).visibility = View.GONE
                val animation1 = AnimationUtils.loadAnimation(requireActivity(), R.anim.rotate)
                animation1.fillAfter = true
                mView.findViewById<ImageView>(R.id.img_loader_tac_login)
                    .startAnimation(animation1)
                mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.VISIBLE
                // An empty transaction id means there is nothing to query, so the loader is
                // stopped and Done is shown right away.
                if (BaseActivity.transactionID != "") {
                    try {
                        isScratchNow = false
                        // The reply arrives in onRequestComplete under API_GET_STAMP_STATUS, or in
                        // onError, and either one stops the loader.
                        getStampStatusViewModel.callGetStampStatusWebservice(
                            requireActivity(),
                            BaseActivity.transactionID,
                            this@BillPaymentSuccessFragmentView,
                            ServiceCallBack.API_GET_STAMP_STATUS
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                    mView.findViewById<Button>(R.id.rdcDoneBtn).visibility = View.VISIBLE
                }
            }
            // Clearing the status after it is read keeps a later visit to this screen from acting
            // on it again.
            BaseActivity.spinAndWinStatus = ""
        } else {
            mView.findViewById<Button>(R.id.rdcDoneBtn).visibility = View.VISIBLE
        }
        // With checkPowStatus "1" the sheet is expanded now but stays GONE until the reply fills
        // its texts; a failed reply leaves it hidden.
        if (BaseActivity.checkPowStatus == "1") {
            getPowWowStatusViewModel.callGetPowWowStatusWebservice(
                requireActivity(),
                BaseActivity.transactionID,
                this@BillPaymentSuccessFragmentView,
                ServiceCallBack.API_GET_POW_STATUS
            )
            behavior_cny.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN
        }


        // Ok hides the reward sheet, clears checkPowStatus so the next success screen doesn't
        // request it again, and brings Done back because the stamp branch may have hidden it.
        mView.findViewById<Button>(R.id.btn_ok_raya_2022)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN
                    BaseActivity.checkPowStatus = ""
                    mView.findViewById<Button>(R.id.rdcDoneBtn).visibility = View.VISIBLE
                }
            })
        // This view-counts button finishes the activity after opening the reward screen, unlike
        // btn_view_counts below, which leaves it on the back stack.
        mView.findViewById<Button>(R.id.btn_view_counts_raya_2022).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                BaseActivity.checkPowStatus = ""
                val intent = Intent(requireActivity(), PowWowBaseActivity::class.java)
                // CLEAR_TOP makes an existing PowWowBaseActivity further down the task come to the
                // front, with the activities above it closed, instead of a second copy being
                // stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra(PowWowBaseActivity.whereToGoStr, PowWowBaseActivity.viewCountStr)
                requireActivity().startActivity(intent)
                requireActivity().finish()
            }
        })
        // A tap expands the sheet only from the collapsed state; from expanded or any other state
        // it collapses.
        layoutBottomSheet.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (behavior_cny.state == BottomSheetBehavior.STATE_COLLAPSED) { //Expand
                    behavior_cny.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    behavior_cny.state = BottomSheetBehavior.STATE_COLLAPSED //Collapsed
                }
            }
        })

        // Once the reward sheet has collapsed, its peek shrinks from 650 to 250 px, so later
        // collapses show less of it.
        behavior_cny.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    behavior_cny.peekHeight = 250
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        // Same toggle as the reward sheet: collapsed goes to expanded, every other state goes to
        // collapsed.
        layoutBottomSheet_manage_fav_accounts.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (behavior_manage_fav_accounts.state == BottomSheetBehavior.STATE_COLLAPSED) { //Expand
                    behavior_manage_fav_accounts.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    behavior_manage_fav_accounts.state =
                        BottomSheetBehavior.STATE_COLLAPSED //Collapsed
                }
            }
        })
        layoutBottomSheet_add_fav_accounts.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (behavior_add_fav_accounts.state == BottomSheetBehavior.STATE_COLLAPSED) { //Expand
                    behavior_add_fav_accounts.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    behavior_add_fav_accounts.state =
                        BottomSheetBehavior.STATE_COLLAPSED //Collapsed
                }
            }
        })

        // After the first collapse, the manage sheet's peek drops from 600 to 250 px.
        behavior_manage_fav_accounts.setBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    behavior_manage_fav_accounts.peekHeight = 250
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        behavior_add_fav_accounts.setBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    // A peek of 0 means a collapsed add sheet shows nothing, so after No is
                    // pressed it stays out of view until the heart icon expands it again.
                    behavior_add_fav_accounts.peekHeight = 0
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        // Later does what Ok does and also sets the sheet GONE, so a later state change cannot
        // bring it back into view.
        mView.findViewById<Button>(R.id.later_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN
                layoutBottomSheet.visibility = View.GONE
                BaseActivity.checkPowStatus = ""
                mView.findViewById<Button>(R.id.rdcDoneBtn).visibility = View.VISIBLE
            }
        })

        // Opens the reward counts screen but leaves this activity open, so Back returns here.
        mView.findViewById<Button>(R.id.btn_view_counts).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                BaseActivity.checkPowStatus = ""
                val intent = Intent(requireActivity(), PowWowBaseActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra(PowWowBaseActivity.whereToGoStr, PowWowBaseActivity.viewCountStr)
                requireActivity().startActivity(intent)
            }
        })

        // can_add_favorite 2 hides the favourite row; 0 and 1 pick which sheet the heart icon
        // opens below.
        if (BaseActivity.can_add_favorite == 2) {
            mView.findViewById<LinearLayout>(R.id.ll_fav).visibility = View.GONE
        }

        mView.findViewById<ImageView>(R.id.iv_fav).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // For example, company_reference "ABC" and reference "123" give "Save ABC & 123"
                // and then the question on a second line.
                val str = "Save $company_reference & $reference \nas your favourite bill payment account?"
                mView.findViewById<TextView>(R.id.tv_fav_add_txt).text = str
                // 0 opens the manage sheet, 1 opens the add sheet, and any other value makes the
                // tap change only the prompt text.
                when (BaseActivity.can_add_favorite) {
                    0 -> {
                        behavior_manage_fav_accounts.state = BottomSheetBehavior.STATE_EXPANDED
                    }

                    1 -> {
                        behavior_add_fav_accounts.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                };
            }
        })

        // The favourite is created from the transaction id alone; the reply is handled under
        // API_CREATE_FAV, which hides the row on success.
        mView.findViewById<Button>(R.id.btn_add_save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                createFavouriteViewModel.callCreateFavouriteWebservice(
                    requireActivity(),
                    BaseActivity.transactionID,
                    this@BillPaymentSuccessFragmentView,
                    ServiceCallBack.API_CREATE_FAV
                )
            }
        })

        // No only collapses the add sheet, and with its peek dropped to 0 by the callback above it
        // leaves the screen.
        mView.findViewById<Button>(R.id.btn_add_no).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                behavior_add_fav_accounts.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        })

        mView.findViewById<Button>(R.id.btn_manege_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                behavior_manage_fav_accounts.state = BottomSheetBehavior.STATE_HIDDEN
            }
        })

        // Hides the manage sheet and swaps in ManageFavoriteAccountsFragment with the product id,
        // the model filled by checkResult and the category type.
        mView.findViewById<Button>(R.id.btn_manege).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                behavior_manage_fav_accounts.state = BottomSheetBehavior.STATE_HIDDEN

                // The host must be a BillPaymentBaseActivity; under any other activity this cast
                // throws.
                val mContext = activity as BillPaymentBaseActivity
                val transaction = mContext.supportFragmentManager.beginTransaction()
                val fragment = ManageFavoriteAccountsFragment()
                val bundle = Bundle()
                bundle.putString(AppConstants.PRODUCT_ID, fav_product_id)
                bundle.putParcelable("myFavoriteBillsModel", myFavoriteBillsModel)
                bundle.putString(AppConstants.serviceCategoryType, _serviceCategoryType)
                fragment.arguments = bundle
                transaction.replace(R.id.container, fragment, "ManageBillsFavoriteAccountsFragment")
                // Adding to the back stack lets Back return to this result screen instead of
                // leaving the activity.
                transaction.addToBackStack(null)
                transaction.commit()
            }
        })

        // The reply is a local file path and is handled under API_SHARE_RECEIPT, which offers it
        // through a share chooser.
        mView.findViewById<ImageView>(R.id.iv_share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                shareReceiptViewModel.callGetShareReceiptWebservice(
                    requireActivity(),
                    this@BillPaymentSuccessFragmentView,
                    BaseActivity.transactionID,
                    ServiceCallBack.API_SHARE_RECEIPT
                )
            }
        })
    }

    /**
     * The toolbar back button finishes the activity without clearing checkPowStatus; Done clears
     * it first so a later success screen does not request the reward status again.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.toolbarBackBtn -> {
                requireActivity().finish()
            }
            R.id.rdcDoneBtn -> {
                BaseActivity.checkPowStatus = ""
                requireActivity().finish()
            }
        }
    }

    /**
     * The receipt is filled on every resume, so returning from the share chooser or from the
     * favourites screen parses BaseActivity.requestDoneJSON again.
     */
    override fun onResume() {
        // Matching ignores case, so "success" or "Success" also takes the success path; any other
        // value, empty included, takes the failure path.
        if (BaseActivity.checkrequest.equals("SUCCESS", ignoreCase = true)) {
            checkResult()
        } else {
            checkFailureResult()
        }
        super.onResume()
    }



    /**
     * Parses requestDoneJSON into the receipt views, saves company_reference and reference for the
     * favourite prompt and fills the favourite model; any parse or lookup error drops to the
     * fallback in the catch block.
     */
    private fun checkResult() {
        try {
            val jsonStr = BaseActivity.requestDoneJSON

            // The root's "transaction" value is read as text and parsed again as its own object,
            // and every key read below must be present or getString and getInt throw.
            var jsonObj = JSONObject(jsonStr)
            var transactionJson = jsonObj.getString("transaction")
            jsonObj = JSONObject(transactionJson)
            // A non-integer id makes getInt throw, and the screen then shows the fallback.
            val transactionId = jsonObj.getInt("id")
            company_reference = jsonObj.getString("company_reference")
            val amount = jsonObj.getString("amount")
            reference = jsonObj.getString("reference")
            val accountHolderName = jsonObj.getString("account_holder")
            val referenceCode = jsonObj.getString("reference_number")
            val createdAt = jsonObj.getString("created_at")
            // onResume calls this only when checkrequest matches "SUCCESS" with case ignored, so
            // this check passes in that call.
            if (BaseActivity.checkrequest.equals("success", ignoreCase = true)) {
                mView.findViewById<TextView>(R.id.rdcTvStatus).text = "Yippie! Payment Successful"
                mView.findViewById<ImageView>(R.id.ivWhiteTick).visibility = View.GONE
            } else {
                mView.findViewById<TextView>(R.id.rdcTvStatus).text = "Payment Unsuccessful"
                mView.findViewById<ImageView>(R.id.ivCircleBackground)
                    .setImageResource(R.drawable.zapp_ralph_sad)
                mView.findViewById<ImageView>(R.id.ivWhiteTick).visibility = View.GONE
            }
            // The amount string is shown as received with "RM " in front, so "12.50" reads "RM
            // 12.50".
            mView.findViewById<TextView>(R.id.rdcTvAmount).text = "RM $amount"
            mView.findViewById<TextView>(R.id.rdcTvPhoneNumber).text = company_reference
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrp).text = reference
            mView.findViewById<TextView>(R.id.rdcTvHolderName).text = accountHolderName
            mView.findViewById<TextView>(R.id.rdcTvReference).text =
                "Ref ID : $referenceCode"
            // A created_at value that is not in yyyy-MM-dd HH:mm:ss form throws ParseException
            // here and sends the whole fill-in to the catch block.
            mView.findViewById<TextView>(R.id.rdcTvDateTime).text =
                modifyDateLayoutNew(createdAt)

            // These fields are set only after every lookup above has succeeded, so a failed parse
            // leaves the model unfilled.
            myFavoriteBillsModel.id = transactionId.toString()
            myFavoriteBillsModel.account_holder_name = accountHolderName
            myFavoriteBillsModel.account_holder_number = reference
        } catch (e: Exception) {
            e.printStackTrace()
            // The fallback shows an alert, then fills the status in red, the amount and reference
            // from BaseActivity.transferAmount and transferRef, and the current device time.
            BaseActivity.failedAlert(
                BaseActivity.getActivecontext(),
                "Failed to retrieve transfer details, please report to the support team.",
                ""
            )
            val cal = Calendar.getInstance()
            println("Current time => " + cal.time)
            // The formatter uses the device's default locale and time zone, so the month
            // abbreviation follows the device language.
            val df = SimpleDateFormat("dd MMM yyyy HH:mm:ss")
            val formattedDate = df.format(cal.time)
            mView.findViewById<TextView>(R.id.rdcTvStatus).text = "FAILED RETRIEVE DETAILS"
            mView.findViewById<TextView>(R.id.rdcTvStatus).setTextColor(Color.parseColor("#FF0000"))
            mView.findViewById<TextView>(R.id.rdcTvAmount).text = BaseActivity.transferAmount
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrp).text = BaseActivity.transferRef
            mView.findViewById<TextView>(R.id.rdcTvDateTime).text = formattedDate
        }
    }

    /**
     * Same parsing as checkResult, but the status line shows BaseActivity.checkTransfer, the Ref
     * ID line is made visible, and nothing is saved for the favourite prompt or model.
     */
    private fun checkFailureResult() {
        try {
            val jsonStr = BaseActivity.requestDoneJSON

            var jsonObj = JSONObject(jsonStr)
            var transactionJson = jsonObj.getString("transaction")
            jsonObj = JSONObject(transactionJson)
            val companyReference = jsonObj.getString("company_reference")
            val amount = jsonObj.getString("amount")
            val billReference = jsonObj.getString("reference")
            val accountHolderName = jsonObj.getString("account_holder")
            val referenceCode = jsonObj.getString("reference_number")
            val createdAt = jsonObj.getString("created_at")
            mView.findViewById<TextView>(R.id.rdcTvStatus).text = BaseActivity.checkTransfer
            mView.findViewById<TextView>(R.id.rdcTvAmount).text = "RM $amount"
            mView.findViewById<TextView>(R.id.rdcTvPhoneNumber).text = companyReference
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrp).text = billReference
            mView.findViewById<TextView>(R.id.rdcTvHolderName).text = accountHolderName
            mView.findViewById<TextView>(R.id.rdcTvReference).text =
                "Ref ID : $referenceCode"
            mView.findViewById<TextView>(R.id.rdcTvReference).visibility = View.VISIBLE
            mView.findViewById<TextView>(R.id.rdcTvDateTime).text =
                modifyDateLayoutNew(createdAt)
        } catch (e: Exception) {
            // Unlike checkResult, this fallback leaves the status colour unchanged, does not print
            // the stack trace and writes the time as yyyy-MM-dd HH:mm:ss.
            BaseActivity.failedAlert(
                BaseActivity.getActivecontext(),
                "Failed to retrieve transfer details, please report to the support team.",
                ""
            )
            val cal = Calendar.getInstance()
            println("Current time => " + cal.time)
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val formattedDate = df.format(cal.time)
            mView.findViewById<TextView>(R.id.rdcTvStatus).text = "FAILED RETRIEVE DETAILS"
            mView.findViewById<TextView>(R.id.rdcTvAmount).text = BaseActivity.transferAmount
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrp).text = BaseActivity.transferRef
            mView.findViewById<TextView>(R.id.rdcTvDateTime).text = formattedDate
        }
    }

    /**
     * Turns a yyyy-MM-dd HH:mm:ss string into day, short month name and year with no space after
     * the comma, and throws ParseException on any other form.
     */
    @Throws(ParseException::class)
    private fun modifyDateLayout(inputDate: String): String {
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date: Date = df.parse(inputDate)
        val outputFormat = SimpleDateFormat("dd MMM,yyyy")
        return outputFormat.format(date)
    }

    /**
     * Keeps the 24-hour time and rewrites the date part as day, short month name and year, so a
     * time part of 09:30:00 appears after the comma as 09:30:00.
     */
    @Throws(ParseException::class)
    private fun modifyDateLayoutNew(inputDate: String): String {
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date: Date = df.parse(inputDate)
        val outputFormat = SimpleDateFormat("dd MMM yyyy, HH:mm:ss")
        return outputFormat.format(date)
    }

    /**
     * Parses the same input form and returns only the four-digit year.
     */
    @Throws(ParseException::class)
    private fun getYear(inputDate: String): String {
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date: Date = df.parse(inputDate)
        val outputFormat = SimpleDateFormat("yyyy")
        return outputFormat.format(date)
    }

    /**
     * Parses the same input form and returns only the HH:mm:ss part, so a value ending in 14:05:09
     * gives "14:05:09".
     */
    @Throws(ParseException::class)
    private fun gettime(inputDate: String): String {
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date: Date = df.parse(inputDate)
        val outputFormat = SimpleDateFormat("HH:mm:ss")
        return outputFormat.format(date)
    }

    /**
     * Dispatches on requestId; each branch parses its own reply, and its catch only prints the
     * stack trace, so a malformed reply changes nothing beyond what was done before the error.
     */
    override fun onRequestComplete(response: Any, requestId: Int) {
        if ( requestId == ServiceCallBack.API_GENERATE_SCRATCH_CARD) {
            try {
                val jsonObject = JSONObject(response.toString())
                val dataObj = jsonObject.getJSONObject("data")
                val status = dataObj.getString("status")
                // Status "1" and any other status both stop the loader; they differ only in
                // isScratchNow.
                if (status == "1") {
                    isScratchNow = true
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                } else {
                    isScratchNow = false
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if ( requestId == ServiceCallBack.API_GET_STAMP_STATUS) {
            try {
                val jsonObject = JSONObject(response.toString())
                val dataObj = jsonObject.getJSONObject("data")
                val status = dataObj.getString("status")
                if (status == "1") {
                    isScratchNow = true
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                } else {
                    isScratchNow = false
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if ( requestId == ServiceCallBack.API_GET_POW_STATUS) {
            try {
                val jsonObject = JSONObject(response.toString())
                val dataObj = jsonObject.getJSONObject("data")
                val status = dataObj.getString("status")
                // Only status "1" fills the reward texts and shows the sheet; any other status
                // leaves it GONE.
                if (status == "1") {
                    val title1 = dataObj.getString("title1")
                    val title2 = dataObj.getString("title2")
                    mView.findViewById<TextView>(R.id.tv_earn_raya_2022).text = title1
                    // From API 24 the flagged overload is used; earlier versions only have the
                    // single-argument Html.fromHtml.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mView.findViewById<TextView>(R.id.tv_txt_raya_2022).text =
                            Html.fromHtml(title2, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        mView.findViewById<TextView>(R.id.tv_txt_raya_2022).text =
                            Html.fromHtml(title2)
                    }
                    // A missing "popup" key throws here, before the sheet is made visible, so the
                    // sheet stays hidden.
                    if (dataObj.getInt("popup") == 1) {
                        if (dataObj.has("popup_detail")) {
                            val popup_detail = dataObj.getJSONObject("popup_detail")
                            val popup_title_1 = popup_detail.getString("title1")
                            val popup_title_2 = popup_detail.getString("title2")
                            val popup_img = popup_detail.getString("image")
                            // The dialog is shown only when both titles and the image are
                            // non-empty, and its got-it click comes back to the empty
                            // onGotItClickListener.
                            if (popup_title_1 != "" && popup_title_2 != "" && popup_img != "") {
                                Utility.getInstance().displayJustZappItEarnedDialog(
                                    requireActivity(),
                                    popup_img,
                                    popup_title_1,
                                    popup_title_2,
                                    this
                                )
                            }
                        }
                    }
                    // This is the only place that makes the reward sheet visible after initView
                    // set it GONE.
                    layoutBottomSheet.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if ( requestId == ServiceCallBack.API_CREATE_FAV) {
            try {
                val jsonObject = JSONObject(response.toString())
                val dataObj = jsonObject.getJSONObject("data")
                // data.success must be a boolean; on false nothing changes and the row stays so
                // the user can try again.
                val status = dataObj.getBoolean("success")
                if (status) {
                    mView.findViewById<LinearLayout>(R.id.ll_fav).visibility = View.GONE
                    layoutBottomSheet_add_fav_accounts.visibility = View.GONE
                    CustomToast.showCustomToast(
                        requireActivity().resources.getString(R.string.saved),
                        Gravity.TOP
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if ( requestId == ServiceCallBack.API_SHARE_RECEIPT) {
            try {
                val share = Intent(Intent.ACTION_SEND)
                val newFile = File(response.toString())
                // The authority is the package name plus ".provider", and it must match a
                // FileProvider declared by the app, or getUriForFile throws and the catch swallows
                // it.
                val uri = FileProvider.getUriForFile(
                    requireContext(),
                    requireActivity().applicationContext.packageName + ".provider",
                    newFile
                )
                // If the file at the returned path is missing, no chooser opens.
                if (File(response.toString()).exists()) {
                    share.type = "application/pdf"
                    share.putExtra(Intent.EXTRA_STREAM, uri)
                    // The file goes out as a PDF stream in a chooser titled "Receipt".
                    requireContext().startActivity(Intent.createChooser(share, "Receipt"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A cancelled request changes nothing on this screen.
     */
    override fun onRequestCancel(message: String, requestId: Int) {}

    /**
     * Runs for an error on any request, favourite and share included, and always stops the loader
     * and clears isScratchNow.
     */
    override fun onError(message: String, requestId: Int) {
        isScratchNow = false
        mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
        mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
    }

    /**
     * The reward dialog's got-it button needs no extra action here.
     */
    override fun onGotItClickListener() {}
}
