/*
 * Shows the result screen after a bill or prepaid payment and fills its fields from the
 * transaction JSON in BaseActivity.requestDoneJSON each time the fragment resumes. onCreateView
 * reads the fragment arguments and then runs initView, which wires the toolbar, the done button,
 * three bottom sheets and the favourite and share actions. Network calls go out through view
 * models with this fragment as the ServiceCallBack, and onRequestComplete sorts the replies by API
 * number. State is shared through static BaseActivity fields such as checkPowStatus,
 * transactionID, can_add_favorite and checkrequest, which this fragment both reads and clears.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment

import android.content.Intent
import android.graphics.Color
import android.net.Uri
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
import com.pelneno.UChatPay.upay.activity.ui.excitingdeals.PowWowBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.prepaid_reload.PrepaidReloadBaseActivity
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

import org.json.JSONObject

/**
 * Serves as the click listener for the toolbar back button and the done button, as the callback
 * for every web service call it starts, and as the listener for the earned dialog's confirm
 * button.
 */
class BillPaymentPayNewPaymentSuccessFragmentView : Fragment(), View.OnClickListener,
    ServiceCallBack, Utility.JustZappItPopupDialogGotItClick {

    /**
     * Inflated root of the layout, assigned in onCreateView. Every view lookup in the class goes
     * through it, so no method may run before onCreateView.
     */
    lateinit var mView: View
    /**
     * Filled by checkResult with the transaction id, account holder name and reference, and sent
     * in the bundle when the manage favourites fragment is opened.
     */
    val myFavoriteBillsModel =
        MyFavoriteAccountsModel() // passed on to the manage favourites page
    /**
     * All five view models are built with plain constructors, and each call passes this fragment
     * as the callback that receives the reply.
     */
    lateinit var generateScratchCardFragmentViewModel: GenerateScratchCardFragmentViewModel
    lateinit var getStampStatusViewModel: GetStampStatusViewModel
    lateinit var getPowWowStatusViewModel: GetPowWowStatusViewModel
    lateinit var createFavouriteViewModel: CreateFavouriteViewModel
    lateinit var shareReceiptViewModel: ShareReceiptViewModel
    /**
     * Set to true only when a scratch card or stamp status reply carries status "1". It is reset
     * to false on any error.
     */
    var isScratchNow = false
    /**
     * Empty until checkResult parses the transaction. The favourite prompt text is built from this
     * field and reference, so before that the prompt shows blanks.
     */
    var company_reference = ""
    var reference = ""
    /**
     * Read from the fragment arguments. Each stays "" when its key is absent.
     */
    var fav_product_id = ""
    var _serviceCategoryType = ""
    var callingFrom = ""
    /**
     * Drives layoutBottomSheet, the sheet with the bottomsheet_raya_2022 id, whose state depends
     * on checkPowStatus and the pow status reply.
     */
    lateinit var behavior_cny: BottomSheetBehavior<ConstraintLayout>
    lateinit var layoutBottomSheet: ConstraintLayout
    lateinit var layoutBottomSheet_manage_fav_accounts: ConstraintLayout
    lateinit var layoutBottomSheet_add_fav_accounts: ConstraintLayout
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_prepaid_payment_success_view, container, false)
        generateScratchCardFragmentViewModel = GenerateScratchCardFragmentViewModel()
        getStampStatusViewModel = GetStampStatusViewModel()
        getPowWowStatusViewModel = GetPowWowStatusViewModel()
        createFavouriteViewModel = CreateFavouriteViewModel()
        shareReceiptViewModel = ShareReceiptViewModel()
        // The null check comes before the !!, so a missing key leaves the "" default in place
        // rather than throwing.
        if (arguments?.getString(
                "fav_product_id"
            ) != null
        ) fav_product_id = arguments?.getString("fav_product_id")!!

        if (arguments?.getString(
                AppConstants.serviceCategoryType
            ) != null
        ) _serviceCategoryType = arguments?.getString(AppConstants.serviceCategoryType)!!

        // A value of "IDD" switches the labels and the done button text at the end of initView.
        if (arguments?.getString(
                "from"
            ) != null
        ) callingFrom = arguments?.getString("from")!!

        // initView must run before onResume, because checkResult and checkFailureResult set the
        // visibility of the lateinit layoutBottomSheet, which throws if it has not been assigned.
        initView()

        return mView
    }

    fun initView() {
        // These lookups go to the host activity's views, so the host must contain mainBackground
        // and toolbarBackBtn. Back then closes the whole activity through onClick.
        requireActivity().findViewById<ConstraintLayout>(R.id.mainBackground).visibility = View.GONE
        requireActivity().findViewById<ImageView>(R.id.toolbarBackBtn).setOnClickListener(this)
        mView.findViewById<Button>(R.id.rdcDoneBtn).setOnClickListener(this)

        // One Animation instance is started on all three sheets.
        val animation = AnimationUtils.loadAnimation(
            activity, R.anim.bottom_up
        )

        val coordinatorLayout: CoordinatorLayout = mView.findViewById(R.id.coordinator)

        // The sheet is animated, but it is then set GONE and HIDDEN, so it only shows once
        // checkResult or the pow reply makes it visible.
        layoutBottomSheet = coordinatorLayout.findViewById(R.id.bottomsheet_raya_2022)
        layoutBottomSheet.startAnimation(animation)
        layoutBottomSheet.visibility = View.GONE
        behavior_cny = BottomSheetBehavior.from(layoutBottomSheet)
        // setPeekHeight takes pixels, so the collapsed height of 650 px differs in dp across
        // screen densities. It drops to 250 after the first collapse.
        behavior_cny.setPeekHeight(650)
        behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN

        layoutBottomSheet_manage_fav_accounts =
            coordinatorLayout.findViewById(R.id.bottomsheet_manage)
        val behaviorManageFavAccounts: BottomSheetBehavior<ConstraintLayout> =
            BottomSheetBehavior.from(layoutBottomSheet_manage_fav_accounts)
        // When favourites are already managed, the manage sheet and the favourite row are removed
        // entirely. Otherwise the sheet is prepared hidden with a 600 px peek.
        if (!BaseParentActivity.isFavAccountManaged) {
            layoutBottomSheet_manage_fav_accounts.startAnimation(animation)
            behaviorManageFavAccounts.peekHeight = 600
            behaviorManageFavAccounts.state = BottomSheetBehavior.STATE_HIDDEN
        } else {
            layoutBottomSheet_manage_fav_accounts.visibility = View.GONE
            val mLL_fav = mView.findViewById<LinearLayout>(R.id.ll_fav)
            mLL_fav.visibility = View.GONE
        }

        layoutBottomSheet_add_fav_accounts = coordinatorLayout.findViewById(R.id.bottomsheet_add)
        layoutBottomSheet_add_fav_accounts.startAnimation(animation)
        val behaviorAddFavAccounts: BottomSheetBehavior<ConstraintLayout> =
            BottomSheetBehavior.from(layoutBottomSheet_add_fav_accounts)
        behaviorAddFavAccounts.peekHeight = 600
        behaviorAddFavAccounts.state = BottomSheetBehavior.STATE_HIDDEN

        // The sheet expands right away when checkPowStatus is "1", before the reply arrives. The
        // reply later fills its titles. Any other value keeps the sheet hidden.
        if (BaseActivity.checkPowStatus == "1") {
            getPowWowStatusViewModel.callGetPowWowStatusWebservice(
                requireActivity(), BaseActivity.transactionID, this, ServiceCallBack.API_GET_POW_STATUS
            )
            behavior_cny.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Hides the promo sheet, clears the shared flag and makes the done button visible.
        mView.findViewById<Button>(R.id.btn_ok_raya_2022).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN
                BaseActivity.checkPowStatus = ""
                val doneButton = mView.findViewById<Button>(R.id.rdcDoneBtn) as Button
                doneButton.setVisibility(View.VISIBLE)
            }

        })

        // Opens the PowWowBaseActivity view-count page with CLEAR_TOP and finishes the current
        // host activity.
        mView.findViewById<Button>(R.id.btn_view_counts_raya_2022).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BaseActivity.checkPowStatus = ""
                val i = Intent(activity, PowWowBaseActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                i.putExtra(PowWowBaseActivity.whereToGoStr, PowWowBaseActivity.viewCountStr)
                requireActivity().startActivity(i)
                requireActivity().finish()
            }

        });

        // Tapping the sheet toggles it. COLLAPSED goes to EXPANDED, and every other state,
        // including EXPANDED, goes to COLLAPSED.
        layoutBottomSheet.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (behavior_cny.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    behavior_cny.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    behavior_cny.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        })

        // On each collapse the peek height is set to 250, so after the first collapse the sheet
        // rests lower than its initial 650.
        behavior_cny.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        behavior_cny.peekHeight = 250
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        layoutBottomSheet_manage_fav_accounts.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (behaviorManageFavAccounts.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    behaviorManageFavAccounts.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    behaviorManageFavAccounts.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        })

        layoutBottomSheet_add_fav_accounts.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (behaviorAddFavAccounts.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    behaviorAddFavAccounts.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    behaviorAddFavAccounts.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        })


        // The same collapse handling as above, taking the manage sheet's peek from 600 down to
        // 250.
        behaviorManageFavAccounts.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        behaviorManageFavAccounts.peekHeight = 250
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        // A peek of 0 makes a collapsed add sheet show nothing, so collapsing it (as btn_add_no
        // does) works as a dismiss.
        behaviorAddFavAccounts.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        behaviorAddFavAccounts.peekHeight = 0
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        // Unlike the OK button, this also sets the sheet GONE, so a tap on the sheet cannot bring
        // it back until something sets it VISIBLE again.
        mView.findViewById<Button>(R.id.later_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN
                layoutBottomSheet.visibility = View.GONE
                BaseActivity.checkPowStatus = ""
                val doneButton = mView.findViewById<Button>(R.id.rdcDoneBtn) as Button
                doneButton.setVisibility(View.VISIBLE)
            }

        })

        // Opens the same view-count page as btn_view_counts_raya_2022 but does not finish the host
        // activity.
        mView.findViewById<Button>(R.id.btn_view_counts).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BaseActivity.checkPowStatus = ""
                val i = Intent(activity, PowWowBaseActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                i.putExtra(PowWowBaseActivity.whereToGoStr, PowWowBaseActivity.viewCountStr)
                requireActivity().startActivity(i)
            }

        });

        // can_add_favorite decides the favourite flow. 2 removes the row, 0 makes the star open
        // the manage sheet, and 1 makes it open the add sheet. Any other value only updates the
        // prompt text on a tap.
        if (BaseActivity.can_add_favorite == 2) {
            val mLL_fav = mView.findViewById<LinearLayout>(R.id.ll_fav)
            mLL_fav.visibility = View.GONE
        }


        // Builds the prompt from the parsed references. For example, a bills category with company
        // "ABC" and reference "123" gives "Save ABC & 123 \nas your favourite bill payment
        // account?". An unknown category leaves a double space before "account".
        mView.findViewById<ImageView>(R.id.iv_fav).setOnClickListener { v ->
            var type = ""
            val serviceCategoryType = _serviceCategoryType
            type = if (serviceCategoryType == ServiceCallBack.API_FAV_LIST_BILLS_CAT) {
                "bill payment"
            } else if (serviceCategoryType == ServiceCallBack.API_FAV_LIST_PREPAID_CAT) {
                "prepaid payment"
            } else {
                ""
            }
            val addString = "Save $company_reference & $reference \nas your favourite $type account?"
            val tv_fav_add_txt = mView.findViewById<TextView>(R.id.tv_fav_add_txt)
            tv_fav_add_txt.text = addString

            when (BaseActivity.can_add_favorite) {
                0 -> behaviorManageFavAccounts.state = BottomSheetBehavior.STATE_EXPANDED
                1 -> behaviorAddFavAccounts.state = BottomSheetBehavior.STATE_EXPANDED
            }

        }


        // Asks the server to save the current transaction as a favourite. The API_CREATE_FAV
        // branch of onRequestComplete handles the reply.
        mView.findViewById<Button>(R.id.btn_add_save).setOnClickListener { v ->
            createFavouriteViewModel.callCreateFavouriteWebservice(
                requireActivity(), BaseActivity.transactionID, this, ServiceCallBack.API_CREATE_FAV
            )
        }


        // Collapsing sets this sheet's peek to 0 through its callback, which hides it from view.
        mView.findViewById<Button>(R.id.btn_add_no).setOnClickListener { v ->
            behaviorAddFavAccounts.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        mView.findViewById<Button>(R.id.btn_manege_cancel).setOnClickListener { v ->
            behaviorManageFavAccounts.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // The cast requires PrepaidReloadBaseActivity as the host and throws ClassCastException
        // under any other activity. The replaced fragment is added to the back stack, so back
        // returns here and onResume refills the fields.
        mView.findViewById<Button>(R.id.btn_manege).setOnClickListener { v ->
            behaviorManageFavAccounts.state = BottomSheetBehavior.STATE_HIDDEN
            val transaction = (activity as PrepaidReloadBaseActivity).supportFragmentManager.beginTransaction()
            val manageFavoriteAccountsFragment = ManageFavoriteAccountsFragment()
            val b = Bundle()
            b.putString(AppConstants.PRODUCT_ID, fav_product_id)
            b.putParcelable("myFavoriteBillsModel", myFavoriteBillsModel)
            b.putString(AppConstants.serviceCategoryType, _serviceCategoryType)
            manageFavoriteAccountsFragment.arguments = b
            transaction.replace(R.id.container, manageFavoriteAccountsFragment, "ManageBillsFavoriteAccountsFragment")
            transaction.addToBackStack(null)
            transaction.commit()
        }

        // The reply is a file path, which the API_SHARE_RECEIPT branch turns into a share chooser.
        mView.findViewById<ImageView>(R.id.iv_share).setOnClickListener { v ->
            shareReceiptViewModel.callGetShareReceiptWebservice(
                requireActivity(), this, BaseActivity.transactionID, ServiceCallBack.API_SHARE_RECEIPT
            )
        }
        // In IDD mode the done button text is changed here, and onClick later compares against
        // that exact text to pick the PIN destination.
        if (callingFrom == "IDD") {
            mView.findViewById<TextView>(R.id.rdcTvAmountLabel).text = "PIN Amount"
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrpLabel).visibility = View.GONE
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrp).visibility = View.GONE
            mView.findViewById<Button>(R.id.rdcDoneBtn).text = "Done & View PIN"
        }
    }
    /**
     * Both handled buttons finish the host activity. The done button also clears checkPowStatus
     * first, and it sets clickonBillsuceessButton to GIFT_FRAGMENT only when its text is "Done &
     * View PIN", which happens only in IDD mode.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.rdcDoneBtn -> {
                BaseActivity.checkPowStatus = ""
                val doneButton = mView.findViewById<Button>(R.id.rdcDoneBtn) as Button
                if (doneButton.text.toString() == "Done & View PIN")
                    BaseActivity.clickonBillsuceessButton = AppConstants.GIFT_FRAGMENT
                requireActivity().finish()
            }
            R.id.toolbarBackBtn -> requireActivity().finish()
        }
    }

    /**
     * Runs on every resume, so the shown details are refreshed each time, including after
     * returning from the manage favourites page. The match on "SUCCESS" ignores case.
     */
    override fun onResume() {
        if (BaseActivity.checkrequest.equals("SUCCESS", ignoreCase = true)) {
            checkResult()
        } else {
            checkFailureResult()
        }
        super.onResume()
    }

    /**
     * Parses requestDoneJSON, whose "transaction" value is read as a string and parsed again.
     * getString also returns the text of a nested object, so both shapes parse. Any missing field
     * or bad JSON goes to the catch block.
     */
    private fun checkResult() {
        try {
            val json: String? = BaseActivity.requestDoneJSON

            val JsonObject = JSONObject(json)
            val tran: String = JsonObject.getString("transaction")
            val tranObject = JSONObject(tran)
            company_reference = tranObject.getString("company_reference")
            val amount = tranObject.getString("amount")
            reference = tranObject.getString("reference")
            val accountHolder = tranObject.getString("account_holder")
            val referenceNumber = tranObject.getString("reference_number")
            val ednTime = tranObject.getString("created_at")
            if (BaseActivity.checkrequest.equals("success", ignoreCase = true)) {
                mView.findViewById<TextView>(R.id.rdcTvStatus).setText("Reload Succesful")
                mView.findViewById<ImageView>(R.id.ivWhiteTick).visibility = View.GONE
            } else {
                mView.findViewById<TextView>(R.id.rdcTvStatus).setText("Reload Unsuccessful")
                mView.findViewById<ImageView>(R.id.ivCircleBackground)
                    .setImageResource(R.drawable.zapp_ralph_sad)
                mView.findViewById<ImageView>(R.id.ivWhiteTick).visibility = View.GONE
            }
            // The amount is shown exactly as received, with an "RM " prefix and no number
            // formatting.
            mView.findViewById<TextView>(R.id.rdcTvAmount).text = "RM $amount"
            mView.findViewById<TextView>(R.id.rdcTvPhoneNumber).text = company_reference
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrp).text = reference
            mView.findViewById<TextView>(R.id.rdcTvHolderName).text = accountHolder
            mView.findViewById<TextView>(R.id.rdcTvReference).text = "Ref ID : $referenceNumber"
            mView.findViewById<TextView>(R.id.rdcTvReference).visibility = View.VISIBLE
            // A created_at value that does not match yyyy-MM-dd HH:mm:ss throws ParseException
            // here, after the fields above have already been filled.
            mView.findViewById<TextView>(R.id.rdcTvDateTime).text = modifyDateLayoutNew(ednTime)
            // The promo sheet is made visible only on this success path.
            layoutBottomSheet.visibility = View.VISIBLE
            // These values go to the manage favourites page through the bundle.
            myFavoriteBillsModel.id = BaseActivity.transactionID
            myFavoriteBillsModel.account_holder_name = accountHolder
            myFavoriteBillsModel.account_holder_number = reference
        } catch (e: Exception) {
            e.printStackTrace()
            BaseActivity.failedAlert(
                BaseActivity.getActivecontext(),
                "Failed to retrieve transfer details, please report to the support team.",
                ""
            );
            val calendar = Calendar.getInstance()
            System.out.println("Current time => " + calendar.time)
            val df = SimpleDateFormat("dd MMM yyyy HH:mm:ss")
            val formattedDate = df.format(calendar.time)
            mView.findViewById<TextView>(R.id.rdcTvStatus).text = "FAILED RETRIEVE DETAILS"
            mView.findViewById<TextView>(R.id.rdcTvStatus).setTextColor(Color.parseColor("#FF0000"))
            mView.findViewById<TextView>(R.id.rdcTvAmount).text = BaseActivity.transferAmount
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrp).text = BaseActivity.transferRef
            mView.findViewById<TextView>(R.id.rdcTvDateTime).text = formattedDate
        }
    }

    /**
     * Parses the same JSON as checkResult but into locals that shadow the fields, so the favourite
     * prompt keeps any earlier values. The status text comes from BaseActivity.checkTransfer, and
     * the reference is shown without the "Ref ID :" prefix.
     */
    private fun checkFailureResult() {
        try {
            val json: String? = BaseActivity.requestDoneJSON
            val JsonObject = JSONObject(json)
            val tran: String = JsonObject.getString("transaction")
            val tranObject = JSONObject(tran)
            val companyReference = tranObject.getString("company_reference")
            val amount = tranObject.getString("amount")
            val reference = tranObject.getString("reference")
            val accountHolder = tranObject.getString("account_holder")
            val referenceNumber = tranObject.getString("reference_number")
            val ednTime = tranObject.getString("created_at")
            mView.findViewById<TextView>(R.id.rdcTvStatus).text = BaseActivity.checkTransfer
            mView.findViewById<TextView>(R.id.rdcTvAmount).text = "RM $amount"
            mView.findViewById<TextView>(R.id.rdcTvPhoneNumber).text = companyReference
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrp).text = reference
            mView.findViewById<TextView>(R.id.rdcTvHolderName).text = accountHolder
            mView.findViewById<TextView>(R.id.rdcTvReference).text = referenceNumber
            mView.findViewById<TextView>(R.id.rdcTvReference).visibility = View.VISIBLE
            mView.findViewById<TextView>(R.id.rdcTvDateTime).text = modifyDateLayoutNew(ednTime)
            // The promo sheet stays hidden on the failure path.
            layoutBottomSheet.visibility = View.GONE
        } catch (e: Exception) {
            BaseActivity.failedAlert(
                BaseActivity.getActivecontext(),
                "Failed to retrieve transfer details, please report to the support team.",
                ""
            );
            val calendar = Calendar.getInstance()
            System.out.println("Current time => " + calendar.time)
            // This fallback uses yyyy-MM-dd HH:mm:ss, unlike the dd MMM yyyy HH:mm:ss used in
            // checkResult's fallback.
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val formattedDate = df.format(calendar.time)
            mView.findViewById<TextView>(R.id.rdcTvStatus).text =
                "FAILED RETRIEVE DETAILS"
            mView.findViewById<TextView>(R.id.rdcTvAmount).text =
                BaseActivity.transferAmount
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrp).text =
                BaseActivity.transferRef
            mView.findViewById<TextView>(R.id.rdcTvDateTime).text =
                formattedDate
        }
    }

    @Throws(ParseException::class)
    private fun modifyDateLayout(inputDate: String): String {
        val srcDf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = srcDf.parse(inputDate)
        val destDf = SimpleDateFormat("dd MMM,yyyy")
        return destDf.format(date)
    }

    /**
     * Converts yyyy-MM-dd HH:mm:ss into dd MMM yyyy, HH:mm:ss using the default locale. For
     * example, a month field of 03 becomes a short name such as Mar, and a time of 14:30:05 is
     * copied unchanged.
     */
    @Throws(ParseException::class)
    private fun modifyDateLayoutNew(inputDate: String): String {
        val srcDf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = srcDf.parse(inputDate)
        val destDf = SimpleDateFormat("dd MMM yyyy, HH:mm:ss")
        return destDf.format(date)
    }

    @Throws(ParseException::class)
    private fun getYear(inputDate: String): String {
        val srcDf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = srcDf.parse(inputDate)
        val destDf = SimpleDateFormat("yyyy")
        return destDf.format(date)
    }

    @Throws(ParseException::class)
    private fun gettime(inputDate: String): String {
        val srcDf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = srcDf.parse(inputDate)
        val destDf = SimpleDateFormat("HH:mm:ss")
        return destDf.format(date)
    }

    /**
     * Sends each reply to a branch by apiNumber and ignores any unknown number. Each branch
     * catches its own exceptions, so a malformed reply is only logged.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        // The scratch card and stamp status branches behave the same way. Status "1" sets
        // isScratchNow, and either outcome hides the loader and stops its animation.
        if (apiNumber == ServiceCallBack.API_GENERATE_SCRATCH_CARD){
            try {
                val rootObject = JSONObject(result.toString())
                val dataObject = rootObject.getJSONObject("data")
                if (dataObject.getString("status") == "1"){
                    isScratchNow = true
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility =View.GONE
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                }else{
                    isScratchNow = false
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility =View.GONE
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                }

            }  catch (e: Exception){
                e.printStackTrace()
            }

        }else if (apiNumber == ServiceCallBack.API_GET_STAMP_STATUS){
            try {
                val rootObject = JSONObject(result.toString())
                val dataObject = rootObject.getJSONObject("data")
                if (dataObject.getString("status") == "1"){
                    isScratchNow = true
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility =View.GONE
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                }else{
                    isScratchNow = false
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility =View.GONE
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                }

            }  catch (e: Exception){
                e.printStackTrace()
            }

        }else if (apiNumber == ServiceCallBack.API_GET_POW_STATUS) {
            try {
                val rootObject = JSONObject(result.toString())
                val dataObject = rootObject.getJSONObject("data")
                if (dataObject.getString("status") == "1") {
                    val title1 = dataObject.getString("title1")
                    val title2 = dataObject.getString("title2")
                    mView.findViewById<TextView>(R.id.tv_earn_raya_2022).setText(title1)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mView.findViewById<TextView>(R.id.tv_txt_raya_2022)
                            .setText(Html.fromHtml(title2, Html.FROM_HTML_MODE_COMPACT))
                    } else {
                        mView.findViewById<TextView>(R.id.tv_txt_raya_2022).setText(Html.fromHtml(title2))
                    }
                    if (dataObject.getInt("popup") == 1){
                        if (dataObject.has("popup_detail")){
                            val dataPopupObject = dataObject.getJSONObject("popup_detail")
                            val title1 = dataPopupObject.getString("title1")
                            val title2 = dataPopupObject.getString("title2")
                            val image = dataPopupObject.getString("image")
                            if (title1 != "" && title2 != "" && image != ""){
                                Utility.getInstance().displayJustZappItEarnedDialog(requireActivity(), image, title1, title2, this)
                            }
                        }
                    }

                    layoutBottomSheet.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }else if (apiNumber == ServiceCallBack.API_CREATE_FAV){
            try {
                val jsonObjectData =
                    JSONObject(result.toString())
                        .getJSONObject("data")
                val success = jsonObjectData.getBoolean("success")
                if (success) {
                    val mLL_fav = mView.findViewById<LinearLayout>(R.id.ll_fav)
                    mLL_fav.visibility = View.GONE
                    layoutBottomSheet_add_fav_accounts.visibility = View.GONE
                    CustomToast.showCustomToast(
                        requireActivity().resources.getString(R.string.saved),
                        Gravity.TOP
                    )
                }

            }catch (e: Exception){
                e.printStackTrace()
            }
        }else if (apiNumber == ServiceCallBack.API_SHARE_RECEIPT){
            try {
                val intentShareFile =
                    Intent(Intent.ACTION_SEND)
                val file =
                    File(result.toString())
                val uri: Uri? = FileProvider.getUriForFile(
                    requireContext(),
                    requireActivity().applicationContext.packageName + ".provider", file
                )
                if (file.exists()) {
                    intentShareFile.type = "application/pdf"
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, uri)
                    requireContext().startActivity(
                        Intent.createChooser(
                            intentShareFile,
                            "Receipt"
                        )
                    )
                }

            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Cancelled requests are ignored for every API.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
    }

    /**
     * Whichever call failed, this resets the scratch flag and hides the loader. No message is
     * shown.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {
        isScratchNow = false
        mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility =View.GONE
        mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
    }

    /**
     * The earned dialog's confirm button makes the promo sheet visible again.
     */
    override fun onGotItClickListener() {
        layoutBottomSheet.visibility = View.VISIBLE
    }

}
