/*
 * Shows the receipt after a voucher purchase and, when the shared flag BaseActivity.checkPowStatus
 * is "1", a bottom sheet whose content comes from a status web call. onCreateView inflates the
 * layout, builds the view models and runs initView. initView adjusts the host activity's toolbar,
 * wires the buttons and the sheet, starts the status request and fills the receipt fields from a
 * JSON string in the fragment arguments. The request answers later through onRequestComplete or
 * onError, since this fragment is the ServiceCallBack. Every button handler clears checkPowStatus,
 * so the flag set for one purchase does not trigger the sheet again.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.getvoucher

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.excitingdeals.PowWowBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.voucher.VoucherBaseActivity
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection_raya.viewmodel.GetStampStatusViewModel
import com.pelneno.UChatPay.upay.fragment.powwow.viewmodels.GetPowWowStatusViewModel
import com.pelneno.UChatPay.upay.fragment.scratchcard.viewmodel.GenerateScratchCardFragmentViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

/**
 * Serves as the click listener for the toolbar back button and, through onClick, for the done
 * button. It is also the callback given to the status request and to the earned dialog.
 */
class VoucherPurchaseDoneFragmentView : Fragment(), View.OnClickListener, ServiceCallBack, Utility.JustZappItPopupDialogGotItClick {
    lateinit var mView: View
    lateinit var layoutBottomSheet: ConstraintLayout
    /**
     * Drives layoutBottomSheet. Its state is read at the end of initView to choose the sheet's
     * visibility, so it must be set before the arguments are parsed.
     */
    lateinit var behavior_cny: BottomSheetBehavior<ConstraintLayout>
    lateinit var generateScratchCardFragmentViewModel: GenerateScratchCardFragmentViewModel
    lateinit var getStampStatusViewModel: GetStampStatusViewModel
    lateinit var getPowWowStatusViewModel: GetPowWowStatusViewModel
    /**
     * Set to true only when a scratch-card or stamp-status response has status "1". Any other
     * status from those calls, or any onError, resets it to false.
     */
    var isScratchNow = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // mView must be assigned before initView runs, because initView and every later callback
        // look up views through it.
        mView = inflater.inflate(R.layout.fragment_voucher_purchase_done_view, container, false)
        // These view models are built new on each onCreateView rather than obtained from a
        // provider, so they do not outlive this view.
        generateScratchCardFragmentViewModel =
            GenerateScratchCardFragmentViewModel()
        getStampStatusViewModel =
            GetStampStatusViewModel()
        getPowWowStatusViewModel =
            GetPowWowStatusViewModel()
        initView()
        return mView
    }

    fun initView() {
        // These views belong to the host activity's layout, not this fragment's. The host must
        // contain these ids, or the lookup yields null and the assignment to a non-null type
        // throws.
        val imageViewFilter: ImageView = requireActivity().findViewById(R.id.img_filter)
        val imageViewBack: ImageView = requireActivity().findViewById(R.id.toolbarBackBtn)
        val textViewBack: TextView = requireActivity().findViewById(R.id.txt_back)
        val textViewTitle: TextView = requireActivity().findViewById(R.id.toolbarTvTitle)
        val coordinatorLayout: CoordinatorLayout = mView.findViewById(R.id.coordinator)
        imageViewFilter.visibility = View.INVISIBLE
        textViewTitle.visibility = View.INVISIBLE
        textViewBack.visibility = View.VISIBLE
        // A tap on the back image is routed to the toolbarBackBtn branch of onClick.
        imageViewBack.setOnClickListener(this)
        mView.findViewById<Button>(R.id.rdcDoneBtn).setOnClickListener(this)
        mView.findViewById<Button>(R.id.later_button)
            .setOnClickListener(this)

        val bottomUpAnim = AnimationUtils.loadAnimation(activity, R.anim.bottom_up)
        layoutBottomSheet = coordinatorLayout.findViewById(R.id.bottomsheet_raya_2022)
        layoutBottomSheet.startAnimation(bottomUpAnim)
        layoutBottomSheet.visibility = View.GONE // initially, the bottom sheet bar should be hidden

        // BottomSheetBehavior.from throws IllegalArgumentException unless the sheet's layout
        // params carry a BottomSheetBehavior, which is why the sheet is looked up as a child of
        // the coordinator.
        val bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout> =
            BottomSheetBehavior.from(
                layoutBottomSheet
            )
        behavior_cny = bottomSheetBehavior
        // The peek height is in pixels. It stays 600 until the sheet first collapses, when the
        // state callback below lowers it to 250 for the rest of this view's life.
        behavior_cny.peekHeight = 600
        if (BaseActivity.checkPowStatus == "1") {
            // The arguments must hold a transaction id whenever the flag is "1". This `!!` sits
            // outside any try, so a missing id throws here. The reply arrives asynchronously in
            // onRequestComplete under API_GET_POW_STATUS.
            getPowWowStatusViewModel.callGetPowWowStatusWebservice(
                requireActivity(),
                requireArguments().getString(AppConstants.KEY_TRANSACTION_ID)!!,
                this,
                ServiceCallBack.API_GET_POW_STATUS
            )
            // Expanding here, before the arguments are parsed, is what lets the visibility check
            // at the end of initView show the sheet at once.
            behavior_cny.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN
        }
        // Dismisses the sheet and clears the flag, but keeps the user on the receipt with the done
        // button visible.
        mView.findViewById<Button>(R.id.btn_ok_raya_2022).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN
                BaseActivity.checkPowStatus = ""

                mView.findViewById<Button>(R.id.rdcDoneBtn).visibility = View.VISIBLE

            }

        })
        // Opens the PowWow screen on its view-count page. Unlike the similar btn_view_counts
        // handler, this one also finishes the current activity.
        mView.findViewById<Button>(R.id.btn_view_counts_raya_2022).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                BaseActivity.checkPowStatus = ""

                val intent = Intent(activity, PowWowBaseActivity::class.java)
                // With CLEAR_TOP, an existing PowWowBaseActivity in the task is brought forward
                // and the activities above it are closed, instead of a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra(PowWowBaseActivity.whereToGoStr,PowWowBaseActivity.viewCountStr)
                requireActivity().startActivity(intent)
                requireActivity().finish()
            }
        } )
        // Toggles only between the collapsed and expanded states. A tap in any other state,
        // expanded included, collapses the sheet.
        layoutBottomSheet.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (behavior_cny.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    behavior_cny.state = BottomSheetBehavior.STATE_EXPANDED
                } else {
                    behavior_cny.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }

        })
        behavior_cny.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_COLLAPSED->{
                        // Once the sheet has collapsed, later peeks use 250 pixels instead of the
                        // initial 600.
                        behavior_cny.peekHeight = 250
                    }
                }

            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

        })
        // Hides the sheet both through the behavior and through visibility, so it stays gone even
        // if the behavior's state changes later. The flag is cleared and the done button is shown.
        mView.findViewById<Button>(R.id.later_button).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN
                layoutBottomSheet.visibility = View.GONE

                BaseActivity.checkPowStatus= ""

                mView.findViewById<Button>(R.id.rdcDoneBtn).visibility = View.VISIBLE

            }
        })
        // Starts the view-count page on top of this activity without finishing it, so back returns
        // to the receipt.
        mView.findViewById<Button>(R.id.btn_view_counts).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                BaseActivity.checkPowStatus= ""

                val intent = Intent(activity, PowWowBaseActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra(PowWowBaseActivity.whereToGoStr,PowWowBaseActivity.viewCountStr)
                requireActivity().startActivity(intent)
            }
        } )

        if (arguments != null) {
            try {

                // Expects a JSON string with purchasedate, reference_number, vouchername, amount
                // and merchantname. A missing key or a bad date throws, which skips all later
                // fields and the sheet visibility check.
                val strPurchaseVoucherData: String =
                    requireArguments().getString(AppConstants.KEY_PURCHASE_VOUCHER_DONE_DATA)!!
                val jsonPurchaseVoucherData = JSONObject(strPurchaseVoucherData)
                val txtdate: TextView = mView.findViewById(R.id.rdcTvDateTime)
                // A purchasedate in "yyyy-MM-dd HH:mm:ss" form is shown as "dd MMM yyyy,
                // HH:mm:ss". The date part comes from modifyDateLayout, the time part from
                // gettime.
                txtdate.text =
                    modifyDateLayout(jsonPurchaseVoucherData.getString("purchasedate")) + ", " + gettime(
                        jsonPurchaseVoucherData.getString("purchasedate")
                    )
                val reference_number: TextView = mView.findViewById(R.id.rdcTvReference)
                reference_number.text =
                    "Ref ID : " + jsonPurchaseVoucherData.getString("reference_number")
                val vouchername: TextView = mView.findViewById(R.id.rdcTvPhoneNumber)
                vouchername.text = jsonPurchaseVoucherData.getString("vouchername")
                val amount: TextView = mView.findViewById(R.id.rdcTvAmount)
                // The amount string is shown as the server sent it, with "RM " prefixed and no
                // number formatting.
                amount.text = "RM " + jsonPurchaseVoucherData.getString("amount")

                val merchantname: TextView = mView.findViewById(R.id.rdcTvReferenceDscrp)
                merchantname.text = jsonPurchaseVoucherData.getString("merchantname")

                // The sheet becomes visible here only if the flag was "1" at the start of
                // initView. Otherwise it stays gone until a status response with status "1"
                // arrives.
                if (behavior_cny.state == BottomSheetBehavior.STATE_EXPANDED) {
                    layoutBottomSheet.visibility = View.VISIBLE
                }else{
                    layoutBottomSheet.visibility = View.GONE
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    override fun onClick(v: View?) {
        // The done and back buttons reach this handler, and each branch clears the flag before
        // leaving.
        when (v!!.id) {
            R.id.rdcDoneBtn -> {
                BaseActivity.checkPowStatus= ""
                // finish only schedules the activity to close, so the activity is still attached
                // for the startActivity call that follows.
                requireActivity().finish()
                startActivity(
                    Intent(
                        requireActivity(),
                        VoucherBaseActivity::class.java
                    ).putExtra(
                        AppConstants.KEY_FRAGMENT,
                        AppConstants.KEY_MY_VOUCHER_FRAGMENT
                    )
                )
            }
            R.id.later_button -> {
                BaseActivity.checkPowStatus= ""
                requireActivity().finish()
                startActivity(
                    Intent(
                        requireActivity(),
                        VoucherBaseActivity::class.java
                    ).putExtra(
                        AppConstants.KEY_FRAGMENT,
                        AppConstants.KEY_MY_VOUCHER_FRAGMENT
                    )
                )
            }
            // The back button only closes the host activity and opens no other screen.
            R.id.toolbarBackBtn -> {
                BaseActivity.checkPowStatus= ""
                requireActivity().finish()
            }
        }
    }

    /**
     * Throws ParseException when the input does not match "yyyy-MM-dd HH:mm:ss". initView catches
     * that, and the date text is then not set. Both formats use the device's default locale and
     * time zone.
     */
    @Throws(ParseException::class)
    private fun modifyDateLayout(inputDate: String): String {
        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val df_output = SimpleDateFormat("dd MMM yyyy")
        val date: Date = df_input.parse(inputDate)!!
        return df_output.format(date)
    }

    @Throws(ParseException::class)
    private fun getYear(inputDate: String): String {
        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val df_output = SimpleDateFormat("yyyy")
        val date: Date = df_input.parse(inputDate)!!
        return df_output.format(date)
    }

    /**
     * Parses the same input pattern as modifyDateLayout but keeps only the 24-hour time with
     * seconds.
     */
    @Throws(ParseException::class)
    private fun gettime(inputDate: String): String {
        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val df_output = SimpleDateFormat("HH:mm:ss")
        val date: Date = df_input.parse(inputDate)!!
        return df_output.format(date)
    }


    /**
     * Dispatches on apiNumber. Each reply is expected to be JSON with a "data" object holding a
     * string "status", and a parse failure is only printed.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_GENERATE_SCRATCH_CARD) {
            try {
                val objJson: JSONObject = JSONObject(result.toString())
                // The scratch-card and stamp-status branches act the same way: both stop the
                // loader image and record the status in isScratchNow.
                val objJsonData = objJson.getJSONObject("data")
                val status: String = objJsonData.getString("status")
                if (status == "1") {
                    isScratchNow = true
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                } else {
                    isScratchNow = false
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        } else if (apiNumber == ServiceCallBack.API_GET_STAMP_STATUS) {
            try {
                val objJson: JSONObject = JSONObject(result.toString())
                val objJsonData = objJson.getJSONObject("data")
                val status: String = objJsonData.getString("status")
                if (status == "1") {
                    isScratchNow = true
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                } else {
                    isScratchNow = false
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        } else if (apiNumber == ServiceCallBack.API_GET_POW_STATUS) {
            try {
                val objJson: JSONObject = JSONObject(result.toString())
                val objJsonData = objJson.getJSONObject("data")
                val status: String = objJsonData.getString("status")
                // Any status other than "1" leaves the sheet's texts and visibility unchanged.
                if (status == "1") {
                    val title1: String = objJsonData.getString("title1")
                    val title2: String = objJsonData.getString("title2")

                    mView.findViewById<TextView>(R.id.tv_earn_raya_2022).text = title1
                    // Below Android N only the one-argument fromHtml exists, so the flag-taking
                    // overload is used only from N upward.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        mView.findViewById<TextView>(R.id.tv_txt_raya_2022)
                            .setText(Html.fromHtml(title2))
                    } else {
                        mView.findViewById<TextView>(R.id.tv_txt_raya_2022).setText(
                            Html.fromHtml(
                                title2,
                                Html.FROM_HTML_MODE_COMPACT
                            )
                        )
                    }

                    // pop up dialog for user
                    val isDataExist = objJsonData.getInt("popup")
                    // getInt throws when "popup" is absent. The catch then skips the dialog and
                    // the visibility change below, even though both titles are already set.
                    if (isDataExist == 1) {
                        if (objJsonData.has("popup_detail")) {
                            val popupDetail = objJsonData.getJSONObject("popup_detail")
                            val title1Str = popupDetail.getString("title1")
                            val title2Str = popupDetail.getString("title2")
                            val imageURL = popupDetail.getString("image")
                            // The dialog is shown only when popup is 1, popup_detail exists, and
                            // its title1, title2 and image are all non-empty. This fragment
                            // receives its got-it callback.
                            if (title1Str != "" && title2Str != "" && imageURL != "") {
                                Utility.getInstance().displayJustZappItEarnedDialog(
                                    requireActivity(),
                                    imageURL,
                                    title1Str,
                                    title2Str,
                                    this
                                )
                            }
                        }
                    }

                    // The sheet is made visible on every status "1" reply, even if initView hid it
                    // because argument parsing failed earlier.
                    layoutBottomSheet.visibility = View.VISIBLE


                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    /**
     * A cancelled request leaves the loader and isScratchNow as they were, unlike onError.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

    /**
     * Runs for any failed request, the status call included. In that case the sheet texts stay
     * unfilled.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {
        isScratchNow = false
        mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
        mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
    }

    /**
     * Dismissing the earned dialog triggers no further action on this screen.
     */
    override fun onGotItClickListener() {

    }

}
