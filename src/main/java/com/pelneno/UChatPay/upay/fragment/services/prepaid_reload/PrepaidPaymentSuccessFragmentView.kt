/*
 * Shows the outcome screen after a prepaid reload payment. It fills the receipt from a transaction
 * JSON held in static fields on BaseActivity, and it drives three bottom sheets: a status sheet
 * backed by a web request, a manage-favourites prompt and an add-favourite prompt. onCreateView
 * reads the arguments and calls initView, which wires every listener and sets each sheet's
 * starting state. onResume then chooses checkResult or checkFailureResult from
 * BaseActivity.checkrequest and writes the text views. Requests started by the handlers come back
 * through the ServiceCallBack methods, where onRequestComplete branches on the api number.
 */
package com.pelneno.UChatPay.upay.fragment.services.prepaid_reload

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONObject

/**
 * Serves as the click listener for the toolbar back and done buttons, as the ServiceCallBack for
 * every request it starts, and as the listener for the earned dialog.
 */
class PrepaidPaymentSuccessFragmentView : Fragment(), View.OnClickListener, ServiceCallBack,
    Utility.JustZappItPopupDialogGotItClick {

    /**
     * Root of the inflated layout. It is set in onCreateView and read by every later method, so
     * none of them may run before onCreateView.
     */
    lateinit var mView: View
    lateinit var generateScratchCardFragmentViewModel: GenerateScratchCardFragmentViewModel
    lateinit var getStampStatusViewModel: GetStampStatusViewModel
    lateinit var getPowWowStatusViewModel: GetPowWowStatusViewModel
    lateinit var createFavouriteViewModel: CreateFavouriteViewModel
    lateinit var shareReceiptViewModel: ShareReceiptViewModel
    /**
     * True only after a scratch card or stamp status response whose data.status is "1". onError
     * resets it to false.
     */
    var isScratchNow = false
    /**
     * company_reference and reference are filled by checkResult from the transaction JSON and
     * build the save-favourite prompt. They stay empty until checkResult reaches them.
     */
    var company_reference = ""
    var reference = ""
    /**
     * Comes from the "fav_product_id" argument and is passed on as AppConstants.PRODUCT_ID when
     * ManageFavoriteAccountsFragment is opened.
     */
    var fav_product_id = ""
    /**
     * Filled by checkResult with the id, holder name and holder number only after the whole
     * transaction parse succeeds, then handed to ManageFavoriteAccountsFragment as a parcelable.
     */
    val myFavoriteBillsModel = MyFavoriteAccountsModel()
    /**
     * Compared with ServiceCallBack.API_FAV_LIST_BILLS_CAT and API_FAV_LIST_PREPAID_CAT to pick
     * the wording of the favourite prompt.
     */
    var _serviceCategoryType = ""
    /**
     * Set from the "from" argument. The value "IDD" changes labels in initView and, through the
     * done button text, the flag that onClick sets before finishing.
     */
    var callingFrom: String = ""


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mView = inflater.inflate(R.layout.fragment_prepaid_payment_success_view, container, false)
        generateScratchCardFragmentViewModel = GenerateScratchCardFragmentViewModel()
        getStampStatusViewModel = GetStampStatusViewModel()
        getPowWowStatusViewModel = GetPowWowStatusViewModel()
        createFavouriteViewModel = CreateFavouriteViewModel()
        shareReceiptViewModel = ShareReceiptViewModel()
        // let runs only on a non-null value, so a missing argument leaves the empty-string default
        // in place.
        arguments?.getString("fav_product_id")?.let { fav_product_id = it }
        arguments?.getString(AppConstants.serviceCategoryType)?.let { _serviceCategoryType = it }
        arguments?.getString("from")?.let { callingFrom = it }
        // initView has to run before the view is returned, because onResume writes to
        // layoutBottomSheet and to the views it prepares.
        initView()
        return mView
    }


    /**
     * All three sheets live inside the coordinator layout. behavior_cny controls the status sheet,
     * while the two favourite sheets' behaviors are locals captured by the listeners in initView.
     */
    lateinit var layoutBottomSheet: ConstraintLayout
    lateinit var layoutBottomSheet_manage_fav_accounts: ConstraintLayout
    lateinit var layoutBottomSheet_add_fav_accounts: ConstraintLayout
    lateinit var behavior_cny: BottomSheetBehavior<ConstraintLayout>

    fun initView(){
        // Hides the host activity's mainBackground and sends its toolbar back button to onClick,
        // so the host layout must contain both ids.
        requireActivity().findViewById<ConstraintLayout>(R.id.mainBackground).visibility = View.GONE
        requireActivity().findViewById<ImageView>(R.id.toolbarBackBtn).setOnClickListener(this)
        mView.findViewById<Button>(R.id.rdcDoneBtn).setOnClickListener(this)

        // The same animation instance is started on all three sheets.
        var animate: Animation = AnimationUtils.loadAnimation(requireActivity(), R.anim.bottom_up)
        val coordinatorLayout = mView.findViewById<CoordinatorLayout>(R.id.coordinator)

        layoutBottomSheet = coordinatorLayout.findViewById(R.id.bottomsheet_raya_2022)
        layoutBottomSheet.startAnimation(animate)
        // The status sheet starts GONE and hidden. It becomes visible only from checkResult, a pow
        // status response with status "1", or onGotItClickListener.
        layoutBottomSheet.visibility = View.GONE
        behavior_cny = BottomSheetBehavior.from(layoutBottomSheet)

        // setPeekHeight takes pixels, so 650 here and 600 below are raw pixel heights.
        behavior_cny.setPeekHeight(650)
        behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN

        layoutBottomSheet_manage_fav_accounts = coordinatorLayout.findViewById(R.id.bottomsheet_manage)
        val behaviorManageFavAccounts = BottomSheetBehavior.from(layoutBottomSheet_manage_fav_accounts)
        // When BaseParentActivity.isFavAccountManaged is true, both the manage sheet and the
        // ll_fav row are removed. Otherwise the sheet is prepared hidden with a 600 pixel peek.
        if (!BaseParentActivity.isFavAccountManaged) {
            layoutBottomSheet_manage_fav_accounts.startAnimation(animate)
            behaviorManageFavAccounts.setPeekHeight(600)
            behaviorManageFavAccounts.state = BottomSheetBehavior.STATE_HIDDEN
        } else {
            layoutBottomSheet_manage_fav_accounts.visibility = View.GONE
            mView.findViewById<LinearLayout>(R.id.ll_fav).visibility = View.GONE
        }

        layoutBottomSheet_add_fav_accounts = coordinatorLayout.findViewById(R.id.bottomsheet_add)
        layoutBottomSheet_add_fav_accounts.startAnimation(animate)
        val behaviorAddFavAccounts = BottomSheetBehavior.from(layoutBottomSheet_add_fav_accounts)
        behaviorAddFavAccounts.setPeekHeight(600)
        behaviorAddFavAccounts.state = BottomSheetBehavior.STATE_HIDDEN

        // When checkPowStatus is "1", the pow status request starts with the shared transaction ID
        // and the sheet is set to expanded at once. The sheet stays GONE until a response or
        // checkResult makes it visible.
        if (BaseActivity.checkPowStatus == "1") {

            getPowWowStatusViewModel.callGetPowWowStatusWebservice(requireActivity(), BaseActivity.transactionID, this,
                ServiceCallBack.API_GET_POW_STATUS)
            behavior_cny.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN

        }

        // OK hides the status sheet, clears checkPowStatus so a later initView will not request
        // the status again, and shows the done button.
        mView.findViewById<Button>(R.id.btn_ok_raya_2022).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN
                BaseActivity.checkPowStatus=""
                mView.findViewById<Button>(R.id.rdcDoneBtn).visibility=View.VISIBLE

            }

        })


        // Both view-counts buttons open PowWowBaseActivity on its view count page with CLEAR_TOP.
        // This one also finishes the host activity; the btn_view_counts handler below does not.
        mView.findViewById<Button>(R.id.btn_view_counts_raya_2022).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                BaseActivity.checkPowStatus=""
                var intent = Intent(activity, PowWowBaseActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra(PowWowBaseActivity.whereToGoStr, PowWowBaseActivity.viewCountStr)
                requireActivity().startActivity(intent)
                requireActivity().finish()

            }

        })


        // A tap toggles between collapsed and expanded. Any state other than collapsed, including
        // hidden, goes to collapsed.
        layoutBottomSheet.setOnClickListener {
            if (behavior_cny.state == BottomSheetBehavior.STATE_COLLAPSED) {
                behavior_cny.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                behavior_cny.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        // After a collapse the peek shrinks from 650 to 250 pixels, so later collapses show less
        // of the sheet.
        behavior_cny.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(view: View, i: Int) {
                if (i == BottomSheetBehavior.STATE_COLLAPSED) {
                    behavior_cny.setPeekHeight(250)
                }
            }

            override fun onSlide(view: View, v: Float) {
            }
        })


        layoutBottomSheet_manage_fav_accounts.setOnClickListener {
            if (behaviorManageFavAccounts.state == BottomSheetBehavior.STATE_COLLAPSED) {
                behaviorManageFavAccounts.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                behaviorManageFavAccounts.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        layoutBottomSheet_add_fav_accounts.setOnClickListener {
            if (behaviorAddFavAccounts.state == BottomSheetBehavior.STATE_COLLAPSED) {
                behaviorAddFavAccounts.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                behaviorAddFavAccounts.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        // The manage sheet likewise drops from a 600 to a 250 pixel peek once it collapses.
        behaviorManageFavAccounts.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(view: View, i: Int) {
                if (i == BottomSheetBehavior.STATE_COLLAPSED) {
                    behaviorManageFavAccounts.setPeekHeight(250)
                }
            }

            override fun onSlide(view: View, v: Float) {
            }
        })
        // The add sheet's peek drops to 0 on collapse, so btn_add_no's collapse leaves nothing of
        // the sheet showing.
        behaviorAddFavAccounts.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(view: View, i: Int) {
                if (i == BottomSheetBehavior.STATE_COLLAPSED) {
                    behaviorAddFavAccounts.setPeekHeight(0)
                }
            }

            override fun onSlide(view: View, v: Float) {
            }
        })

        // Later hides the status sheet and also sets it GONE, unlike OK, which only hides it.
        mView.findViewById<Button>(R.id.later_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN
                layoutBottomSheet.visibility = View.GONE
                BaseActivity.checkPowStatus=""
                mView.findViewById<Button>(R.id.rdcDoneBtn).visibility=View.VISIBLE

            }

        })

        mView.findViewById<Button>(R.id.btn_view_counts).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                BaseActivity.checkPowStatus=""
                var intent = Intent(activity, PowWowBaseActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra(PowWowBaseActivity.whereToGoStr, PowWowBaseActivity.viewCountStr)
                requireActivity().startActivity(intent)
            }

        })


        // A can_add_favorite value of 2 removes the favourite row. The tap handler below acts only
        // on 0 or 1.
        if (BaseActivity.can_add_favorite == 2) {
            mView.findViewById<LinearLayout>(R.id.ll_fav).visibility = View.GONE
        }
        mView.findViewById<ImageView>(R.id.iv_fav).setOnClickListener {

            var sub_cat = ""
            if (_serviceCategoryType == ServiceCallBack.API_FAV_LIST_BILLS_CAT)
                sub_cat = "bill payment"
            else if (_serviceCategoryType == ServiceCallBack.API_FAV_LIST_PREPAID_CAT)
                sub_cat = "prepaid payment"
            // With company_reference "A", reference "B" and the prepaid category, the text is
            // "Save A & B " followed by a line break and "as your favourite prepaid payment
            // account?". Any other category leaves sub_cat empty, giving two spaces before
            // "account?".
            var msg = "Save " + company_reference + " & " + reference + " \nas your favourite " + sub_cat + " account?"
            mView.findViewById<TextView>(R.id.tv_fav_add_txt).text = msg
            // 0 expands the manage-favourites sheet and 1 expands the add-favourite sheet. Any
            // other value only updates the text.
            when (BaseActivity.can_add_favorite) {
                0 -> {
                    behaviorManageFavAccounts.state = BottomSheetBehavior.STATE_EXPANDED
                }
                1 -> {
                    behaviorAddFavAccounts.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }
        mView.findViewById<Button>(R.id.btn_add_save).setOnClickListener {
            // The save request identifies the favourite by BaseActivity.transactionID. Its result
            // arrives in onRequestComplete under API_CREATE_FAV.
            createFavouriteViewModel.callCreateFavouriteWebservice(
                requireActivity(), BaseActivity.transactionID,
                this, ServiceCallBack.API_CREATE_FAV
            )
        }
        mView.findViewById<Button>(R.id.btn_add_no).setOnClickListener {
            behaviorAddFavAccounts.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        mView.findViewById<Button>(R.id.btn_manege_cancel).setOnClickListener {
            behaviorManageFavAccounts.state = BottomSheetBehavior.STATE_HIDDEN
        }
        mView.findViewById<Button>(R.id.btn_manege).setOnClickListener {
            behaviorManageFavAccounts.state = BottomSheetBehavior.STATE_HIDDEN
            // Casts the host to PrepaidReloadBaseActivity, so this button throws
            // ClassCastException under any other host. The new fragment replaces R.id.container
            // and is added to the back stack, so Back returns to this screen.
            val transaction = (activity as PrepaidReloadBaseActivity).supportFragmentManager.beginTransaction()
            val manageFavoriteAccountsFragment = ManageFavoriteAccountsFragment()
            val bundle = Bundle()
            bundle.putString(AppConstants.PRODUCT_ID, fav_product_id)
            bundle.putParcelable("myFavoriteBillsModel", myFavoriteBillsModel)
            bundle.putString(AppConstants.serviceCategoryType, _serviceCategoryType)
            manageFavoriteAccountsFragment.arguments = bundle
            transaction.replace(R.id.container, manageFavoriteAccountsFragment, "ManageBillsFavoriteAccountsFragment")
            transaction.addToBackStack(null)
            transaction.commit()
        }

        mView.findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            // The view model hands a local file path to onRequestComplete under API_SHARE_RECEIPT,
            // where it is shared as a PDF.
            shareReceiptViewModel.callGetShareReceiptWebservice(
                requireActivity(), this, BaseActivity.transactionID,
                ServiceCallBack.API_SHARE_RECEIPT
            )
        }

        // For "IDD" the amount label becomes "PIN Amount", the reference rows are hidden and the
        // done button gets new text, which onClick later matches exactly.
        if (callingFrom == "IDD") {
            mView.findViewById<TextView>(R.id.rdcTvAmountLabel).text="PIN Amount"
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrpLabel).visibility=View.GONE
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrp).visibility=View.GONE
            mView.findViewById<Button>(R.id.rdcDoneBtn).text="Done & View PIN"

        }
    }


    override fun onClick(view: View?) {
        // view is forced non-null. The handled ids are the two that initView wires to this
        // listener.
        when (view!!.id) {
            R.id.toolbarBackBtn -> {
                BaseActivity.checkPowStatus=""
                requireActivity().finish()
            }
            R.id.rdcDoneBtn -> {
                BaseActivity.checkPowStatus=""
                // The button text carries the "IDD" mode into this handler. Only then is
                // clickonBillsuceessButton set to AppConstants.GIFT_FRAGMENT before the activity
                // finishes.
                if(mView.findViewById<Button>(R.id.rdcDoneBtn).text.toString() == "Done & View PIN")
                {
                    BaseActivity.clickonBillsuceessButton = AppConstants.GIFT_FRAGMENT
                }
                requireActivity().finish()
            }

        }
    }

    override fun onResume() {
        // The match ignores case, so "success" also counts, and any other value, including empty,
        // takes the failure path. This runs on every resume, so coming back to this screen parses
        // the JSON again and refills the views.
        if (BaseActivity.checkrequest.equals("SUCCESS", true)) {
            checkResult()
        } else {
            checkFailureResult()
        }
        super.onResume()

    }


    private fun checkResult() {
        try {
            // The transaction value is read as text and parsed again into its own JSONObject. Bad
            // JSON or a missing key throws and lands in the catch.
            val transaction = JSONObject(BaseActivity.requestDoneJSON).getString("transaction")
            val transObj = JSONObject(transaction)

            // company_reference and reference are stored in fields before the later getString
            // calls, so they keep their values even if a later key is missing.
            company_reference = transObj.getString("company_reference")
            val amount = transObj.getString("amount")
            reference = transObj.getString("reference")
            val account_holder = transObj.getString("account_holder")
            val reference_number = transObj.getString("reference_number")
            val created_at = transObj.getString("created_at")


            // onResume calls this method only when checkrequest matches "SUCCESS" ignoring case,
            // so this comparison holds on that path.
            if (BaseActivity.checkrequest.equals("success", true)) {
                mView.findViewById<TextView>(R.id.rdcTvStatus).setText("Reload Succesful")
                mView.findViewById<ImageView>(R.id.ivWhiteTick).visibility = View.GONE

            } else {
                mView.findViewById<TextView>(R.id.rdcTvStatus).setText("Reload Unsuccessful")
                mView.findViewById<ImageView>(R.id.ivCircleBackground).setImageResource(R.drawable.zapp_ralph_sad)
                mView.findViewById<ImageView>(R.id.ivWhiteTick).visibility = View.GONE

            }
            mView.findViewById<TextView>(R.id.rdcTvAmount).setText("RM " + amount)
            mView.findViewById<TextView>(R.id.rdcTvPhoneNumber).setText(company_reference)
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrp).setText(reference)
            mView.findViewById<TextView>(R.id.rdcTvHolderName).setText(account_holder)
            mView.findViewById<TextView>(R.id.rdcTvReference).setText("Ref ID : " + reference_number)
            mView.findViewById<TextView>(R.id.rdcTvReference).visibility=View.VISIBLE

            // modifyDateLayoutNew throws if created_at does not match its pattern. That also sends
            // control to the catch after the other views have been written.
            mView.findViewById<TextView>(R.id.rdcTvDateTime).setText(modifyDateLayoutNew(created_at))

            // On success the status sheet is made visible whether or not the pow status request
            // ran.
            layoutBottomSheet.visibility = View.VISIBLE
            // The favourite model is filled last, so after any exception it keeps its previous
            // values.
            myFavoriteBillsModel.id = BaseActivity.transactionID
            myFavoriteBillsModel.account_holder_name = account_holder
            myFavoriteBillsModel.account_holder_number = reference
        } catch (e: Exception) {
            e.printStackTrace()
            // The fallback shows an alert, colours the status red, and writes
            // BaseActivity.transferAmount, transferRef and the current device time over any values
            // set before the exception.
            BaseActivity.failedAlert(BaseActivity.getActivecontext(), "Failed to retrieve transfer details, please report to the support team.","")
            val currentDate = Calendar.getInstance()
            println("Current time => " + currentDate.time)

            // Formats the current time with day, short month name and year, unlike the numeric
            // pattern in checkFailureResult's fallback.
            val df = SimpleDateFormat("dd MMM yyyy HH:mm:ss")
            val formattedDate = df.format(currentDate.time)

            mView.findViewById<TextView>(R.id.rdcTvStatus).setText("FAILED RETRIEVE DETAILS")
            mView.findViewById<TextView>(R.id.rdcTvStatus).setTextColor(Color.parseColor("#FF0000"))
            mView.findViewById<TextView>(R.id.rdcTvAmount).setText(BaseActivity.transferAmount)
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrp).setText(BaseActivity.transferRef)
            mView.findViewById<TextView>(R.id.rdcTvDateTime).setText(formattedDate)

        }
    }

    private fun checkFailureResult() {
        try {
            // Parses the same way as checkResult but into locals, so the company_reference and
            // reference fields and the favourite model are left unchanged.
            val transaction = JSONObject(BaseActivity.requestDoneJSON).getString("transaction")
            val transObj = JSONObject(transaction)

            val company_reference = transObj.getString("company_reference")
            val amount = transObj.getString("amount")
            val reference = transObj.getString("reference")
            val account_holder = transObj.getString("account_holder")
            val reference_number = transObj.getString("reference_number")
            val created_at = transObj.getString("created_at")


            // The status text comes from BaseActivity.checkTransfer. The reference number is shown
            // without the "Ref ID : " prefix that the success path adds.
            mView.findViewById<TextView>(R.id.rdcTvStatus).setText(BaseActivity.checkTransfer)
            mView.findViewById<TextView>(R.id.rdcTvAmount).setText("RM " + amount)
            mView.findViewById<TextView>(R.id.rdcTvPhoneNumber).setText(company_reference)
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrp).setText(reference)
            mView.findViewById<TextView>(R.id.rdcTvHolderName).setText(account_holder)
            mView.findViewById<TextView>(R.id.rdcTvReference).setText(reference_number)
            mView.findViewById<TextView>(R.id.rdcTvReference).visibility=View.VISIBLE

            mView.findViewById<TextView>(R.id.rdcTvDateTime).setText(modifyDateLayoutNew(created_at))

            // On the failure path the status sheet is set GONE.
            layoutBottomSheet.visibility = View.GONE
        } catch (e: Exception) {
            // Unlike checkResult's fallback, this one neither prints the stack trace nor recolours
            // the status.
            BaseActivity.failedAlert(BaseActivity.getActivecontext(), "Failed to retrieve transfer details, please report to the support team.","")
            val currentDate = Calendar.getInstance()
            println("Current time => " + currentDate.time)

            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val formattedDate = df.format(currentDate.time)

                mView.findViewById<TextView>(R.id.rdcTvStatus).setText("FAILED RETRIEVE DETAILS")
                mView.findViewById<TextView>(R.id.rdcTvAmount).setText(BaseActivity.transferAmount)
                mView.findViewById<TextView>(R.id.rdcTvReferenceDscrp).setText(BaseActivity.transferRef)
                mView.findViewById<TextView>(R.id.rdcTvDateTime).setText(formattedDate)

        }

    }


    // Parse errors propagate to the caller
    private fun modifyDateLayout(inputDate: String): String {
        // Parses the "yyyy-MM-dd HH:mm:ss" pattern in the default locale and outputs a two-digit
        // day, the locale's short month name, a comma and the four-digit year, with no space after
        // the comma.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val sdfOutPut = SimpleDateFormat("dd MMM,yyyy")
        val date: Date? = sdf.parse(inputDate)
        return sdfOutPut.format(date!!)
    }

    private fun modifyDateLayoutNew(inputDate: String): String {
        // Formats every created_at shown on screen. The output is a two-digit day, short month
        // name, year, a comma, then 24-hour time. A mismatched input throws ParseException, which
        // both callers catch.
        var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val sdfOutPut = SimpleDateFormat("dd MMM yyyy, HH:mm:ss")
        val date: Date? = sdf.parse(inputDate)
        return sdfOutPut.format(date!!)
    }

    private fun getYear(inputDate: String): String {
        // Returns only the four-digit year of a "yyyy-MM-dd HH:mm:ss" string.
        var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val sdfOutPut = SimpleDateFormat("yyyy")
        val date: Date? = sdf.parse(inputDate)
        return sdfOutPut.format(date!!)
    }

    private fun gettime(inputDate: String): String {
        // Returns only the 24-hour "HH:mm:ss" part of the same input pattern.
        var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val sdfOutPut = SimpleDateFormat("HH:mm:ss")
        val date: Date? = sdf.parse(inputDate)
        return sdfOutPut.format(date!!)
    }

    override fun onRequestComplete(response: Any, apiNumber: Int) {

        // Each branch matches one api number and reads the response's "data" object. Parse errors
        // are printed and otherwise ignored.
        if (apiNumber == ServiceCallBack.API_GENERATE_SCRATCH_CARD) {

            // Scratch card and stamp status responses are handled the same way: status "1" sets
            // isScratchNow, any other status clears it, and the loader image is hidden and its
            // animation cleared either way.
            try {
                val responseObject = JSONObject(response.toString())
                val dataObject = responseObject.getJSONObject("data")
                if (dataObject.getString("status") == "1") {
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
        } else if (apiNumber == ServiceCallBack.API_GET_STAMP_STATUS) {

            try {
                val responseObject = JSONObject(response.toString())
                val dataObject = responseObject.getJSONObject("data")
                if (dataObject.getString("status") == "1") {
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
        } else if (apiNumber == ServiceCallBack.API_GET_POW_STATUS) {

            try {
                val responseObject = JSONObject(response.toString())
                val dataObject = responseObject.getJSONObject("data")
                // Only status "1" fills the status sheet's texts and makes the sheet visible. Any
                // other status leaves it GONE, even though initView already set it to expanded.
                if (dataObject.getString("status") == "1") {
                    var title1 = dataObject.getString("title1");
                    var title2 = dataObject.getString("title2");

                    mView.findViewById<TextView>(R.id.tv_earn_raya_2022).setText(title1)
                    // The two-argument fromHtml exists from API 24, hence the version check. Older
                    // devices use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mView.findViewById<TextView>(R.id.tv_txt_raya_2022).setText(Html.fromHtml(title2, 63))
                    } else {
                        mView.findViewById<TextView>(R.id.tv_txt_raya_2022).setText(Html.fromHtml(title2))
                    }
                    // getInt throws if "popup" is missing. That skips the rest of this branch,
                    // including making the sheet visible.
                    var popup = dataObject.getInt("popup");
                    if (popup == 1) {
                        if (dataObject.has("popup_detail")) {
                            var popup_detail = dataObject.getJSONObject("popup_detail");
                            var popup_title1 = popup_detail.getString("title1");
                            var popup_title2 = popup_detail.getString("title2");
                            var popup_image = popup_detail.getString("image");
                            // The dialog is shown only when all three popup fields are non-empty.
                            // This fragment is its listener, so its got-it tap calls
                            // onGotItClickListener.
                            if (popup_title1 != "" && popup_title2 != "" && popup_image != "")
                                Utility.instance.displayJustZappItEarnedDialog(requireActivity(), popup_image, popup_title1, popup_title2, this)
                        }


                    }

                    layoutBottomSheet.visibility = View.VISIBLE

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (apiNumber == ServiceCallBack.API_CREATE_FAV) {

            try {
                val responseObject = JSONObject(response.toString())
                val dataObject = responseObject.getJSONObject("data")
                // When success is true, the favourite row and the add sheet are removed and a
                // toast appears at the top. A false success gives no feedback.
                if (dataObject.getBoolean("success")) {

                    mView.findViewById<LinearLayout>(R.id.ll_fav).visibility = View.GONE
                    layoutBottomSheet_add_fav_accounts.visibility = View.GONE
                    CustomToast.showCustomToast(requireActivity().resources.getString(R.string.saved), Gravity.TOP)

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (apiNumber == ServiceCallBack.API_SHARE_RECEIPT) {

            try {
                val sharingIntent = Intent(Intent.ACTION_SEND)
                // The response text is used as a file path. FileProvider needs an authority equal
                // to the package name plus ".provider" registered for the app, and getUriForFile
                // throws if the file lies outside its configured paths; such an exception is only
                // printed.
                val path = response.toString()
                val mFile = File(path)
                val photoURI = FileProvider.getUriForFile(requireContext(), requireActivity().applicationContext.packageName + ".provider", mFile)
                val yourFileExist = File(response.toString()).exists()
                // The chooser opens only when the file exists. A missing file does nothing.
                if (yourFileExist) {
                    sharingIntent.type = "application/pdf"
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, photoURI)
                    requireContext().startActivity(Intent.createChooser(sharingIntent, "Receipt"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }


    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

    override fun onError(errorMessage: String, apiNumber: Int) {
        // Runs for an error from any api number, so a failed share, favourite or status request
        // also resets isScratchNow and hides the loader image.
        isScratchNow = false
        mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
        mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
    }

    override fun onGotItClickListener() {
        // Reveals the status sheet once the earned dialog's got-it button is tapped.
        layoutBottomSheet.visibility = View.VISIBLE

    }

}
