/*
 * Shows the receipt after a charity donation, filling a success or failure layout from a transfer
 * response that the hosting activity leaves in BaseActivity static fields. onCreateView inflates
 * the layout, reads the tax flag and creates two view models; initView binds the views, wires the
 * buttons, and sets up a hidden bottom sheet that is filled from the pow wow status service when
 * BaseActivity.checkPowStatus is "1". On every resume, onResume calls checkResult, which parses
 * BaseActivity.transferDoneJSON and sets the texts, icon and button label. Web service answers
 * come back through the ServiceCallBack methods, where the pow status answer fills the sheet and
 * may open a dialog.
 */
package com.pelneno.UChatPay.upay.fragment.services.charity

import android.app.AlertDialog
import android.content.Context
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
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.charity.CharityServiceBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.excitingdeals.PowWowBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.fragment.powwow.viewmodels.GetPowWowStatusViewModel
import com.pelneno.UChatPay.upay.fragment.scratchcard.viewmodel.GenerateScratchCardFragmentViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONObject

/**
 * NAME_SHADOWING is suppressed because some locals reuse outer names, such as coordinatorLayout in
 * initView and title1/title2 inside the popup branch of onRequestComplete.
 */
@Suppress("NAME_SHADOWING")
class CharityServicePayDoneFragmentView : Fragment(), ServiceCallBack, Utility.JustZappItPopupDialogGotItClick {
    lateinit var txtPhoneNumber: TextView
    lateinit var txtAmount: TextView
    lateinit var txtReferenceId: TextView
    lateinit var txtDateTime: TextView
    lateinit var txtTransferText: TextView
    lateinit var btn_confirm: Button
    lateinit var txtUpoint: TextView
    lateinit var imgSuccLogo: ImageView
    var showPopUp = true
    /**
     * Set to true or false by the scratch card and stamp responses, and reset to false by initView
     * and onError.
     */
    var isScratchNow = false
    /**
     * Text sent by sharebutton; it must be assigned before that call, since reading an unset
     * lateinit property throws.
     */
    lateinit var sharval: String
    lateinit var generateScratchCardFragmentViewModel: GenerateScratchCardFragmentViewModel
    var mContext: Context? = null
    /**
     * Read from the arguments in onCreateView and passed unchanged to the receipt fragment opened
     * by the share button.
     */
    var tax_exempted : Int = 0
    lateinit var getPowWowStatusViewModel: GetPowWowStatusViewModel
    lateinit var viewToolbar1 : View
    lateinit var layoutBottomSheet: ConstraintLayout
    /**
     * Controls the bottom sheet, starting with a 650 px peek height that the state callback lowers
     * to 250 after the first collapse.
     */
    lateinit var behavior_cny : BottomSheetBehavior<ConstraintLayout>
    lateinit var coordinatorLayout : CoordinatorLayout

    /**
     * Root of the inflated layout; every view lookup goes through it, so initView and checkResult
     * only work after onCreateView has assigned it.
     */
    internal lateinit var mView: View
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val currentapiVersion = android.os.Build.VERSION.SDK_INT;
        mView = inflater.inflate(R.layout.fragment_charity_success_receipt_fragment_view_new, container, false)
        // The !! throws only when no arguments bundle was set; if the bundle lacks the key, getInt
        // returns 0.
        tax_exempted = arguments?.getInt(AppConstants.TAX_EXEMPTED)!!
        generateScratchCardFragmentViewModel = GenerateScratchCardFragmentViewModel()
        getPowWowStatusViewModel = GetPowWowStatusViewModel()
        initView()
        return mView
    }

    fun initView() {
        // Hides a view in the host activity, so the activity layout must contain mainBackground or
        // this line throws.
        requireActivity().findViewById<ConstraintLayout>(R.id.mainBackground).visibility = View.GONE
        // Local lookup, used only to find the bottom sheet inside it.
        val coordinatorLayout: CoordinatorLayout = mView.findViewById(R.id.coordinator)
        txtDateTime = mView.findViewById(R.id.txt_date_time);
        txtUpoint = mView.findViewById(R.id.txt_upoint)
        btn_confirm = mView.findViewById(R.id.btn_confirm)
        txtPhoneNumber = mView.findViewById(R.id.txt_phone_number)
        txtReferenceId = mView.findViewById(R.id.txt_reference_id)
        txtAmount = mView.findViewById(R.id.txt_amount)
        txtTransferText = mView.findViewById(R.id.txt_transfer_text)
        imgSuccLogo = mView.findViewById(R.id.img_succ_logo)
        isScratchNow = false
        btn_confirm.setOnClickListener(View.OnClickListener {
            // The label picks the action: "Done" returns to the home screen and clears the
            // activities above it. Any other label, such as "Retry" set by checkResult on failure,
            // pops the back stack to return to the previous screen.
            if (btn_confirm.text == "Done") {
                var intent = Intent(activity, HomeScreenActivityViewNew::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                requireActivity().startActivity(intent)
                requireActivity().finish()
            } else {
                val fm: FragmentManager? = activity?.getSupportFragmentManager()
                fm?.popBackStack()
            }
        });

        // The slide-up animation starts, but the sheet is then set to GONE. It stays hidden until
        // a successful checkResult or a pow status answer makes it visible.
        val layout = AnimationUtils.loadAnimation(activity, R.anim.bottom_up)
        layoutBottomSheet = coordinatorLayout.findViewById(R.id.bottomsheet_raya_2022)
        layoutBottomSheet.startAnimation(layout)
        layoutBottomSheet.visibility = View.GONE
        behavior_cny = BottomSheetBehavior.from(layoutBottomSheet)
        behavior_cny.peekHeight = 650
        behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN

        // The sheet is expanded right away, before the answer arrives; onRequestComplete fills its
        // texts later. The transaction id must be in the arguments, or the !! throws.
        if (BaseActivity.checkPowStatus == "1") {
            getPowWowStatusViewModel.callGetPowWowStatusWebservice(requireActivity(), requireArguments().getString(AppConstants.KEY_TRANSACTION_ID)!!, this, ServiceCallBack.API_GET_POW_STATUS)
            behavior_cny.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN
        }
        // Clearing checkPowStatus stops a later instance of this fragment from calling the status
        // service again.
        mView.findViewById<Button>(R.id.btn_ok_raya_2022).setOnClickListener {
            behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN
            BaseActivity.checkPowStatus = ""
            btn_confirm.visibility = View.VISIBLE
        }

        // Opens PowWowBaseActivity on its view-count screen and finishes the current activity, so
        // back does not return to this receipt.
        mView.findViewById<Button>(R.id.btn_view_counts_raya_2022).setOnClickListener {
            BaseActivity.checkPowStatus = ""
            val intent = Intent(activity, PowWowBaseActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(PowWowBaseActivity.whereToGoStr, PowWowBaseActivity.viewCountStr)
            requireActivity().startActivity(intent)
            requireActivity().finish()
        }

        // A tap on a collapsed sheet expands it; a tap in any other state, expanded included,
        // collapses it.
        layoutBottomSheet.setOnClickListener {
            if (behavior_cny.state == BottomSheetBehavior.STATE_COLLAPSED) {
                behavior_cny.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                behavior_cny.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        behavior_cny.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // After the first collapse the peek height drops from 650 to 250 and is never
                // raised back, so every later collapse uses 250.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    behavior_cny.peekHeight = 250
                }
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        // Replaces the container with the receipt request fragment and adds the change to the back
        // stack. Coming back resumes this fragment, so onResume runs checkResult again.
        mView.findViewById<LinearLayout>(R.id.share_receipt_button).setOnClickListener {
            btn_confirm.visibility = View.VISIBLE

            // The cast throws ClassCastException if this fragment is hosted by any activity other
            // than CharityServiceBaseActivity.
            val fragmentManager = (activity as CharityServiceBaseActivity).getSupportFragmentManager()
            val fragmentTransaction = fragmentManager.beginTransaction()
            val fragment: Fragment = RequestReceiptCharityFragmentView()
            val bundle = Bundle()

            // The list-data key carries BaseActivity.transactionID here, and putSerializable needs
            // that value to be Serializable.
            bundle.putSerializable(AppConstants.KEY_CHARITY_PACKAGE_LIST_DATA ,BaseActivity.transactionID)
            bundle.putInt(AppConstants.TAX_EXEMPTED, tax_exempted)
            fragment.arguments = bundle
            fragmentTransaction.replace(R.id.container, fragment, "UPayTransfer")
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside. Close goes home and finishes the
     * activity, Text Share calls sharebutton, and Yes passes the layout_success view to
     * Utility.SnapShot with a name of "uchatpay" plus the current milliseconds.
     */
    protected fun alertshowPopup(getString: String) {
        AlertDialog.Builder(context).setCancelable(false)
            .setTitle("Upay").setMessage(getString)
            .setPositiveButton("Close") { dialog, which ->
                val intent = Intent(activity, HomeScreenActivityViewNew::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                requireActivity().startActivity(intent)
                requireActivity().finish()
            }.setNegativeButton("Text Share") { dialog, which ->
                sharebutton()
            }.setNeutralButton("Yes") { dialogInterface, i ->
                Utility.getInstance().SnapShot(requireActivity(), "uchatpay" + System.currentTimeMillis(), mView.findViewById<ConstraintLayout>(R.id.layout_success))
            }.show()
    }

    /**
     * Sends sharval as plain text through ACTION_SEND; startActivity throws
     * ActivityNotFoundException if no app handles the intent.
     */
    fun sharebutton() {
        val sendIntent: Intent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, sharval)
        sendIntent.type = "text/plain"
        startActivity(sendIntent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stores the attached context for the fragment's lifetime.
        mContext = context
    }

    override fun onResume() {
        btn_confirm.visibility = View.VISIBLE
        // Any status other than "SUCCESS" (case ignored) empties transferDoneJSON. Then
        // JSONObject("") throws in checkResult, and its outer catch shows the failure state.
        if (BaseActivity.checkTransfer.equals("SUCCESS",ignoreCase = true)) {
            checkResult()
        }else{
            BaseActivity.transferDoneJSON=""
            checkResult()
        }
        super.onResume()
    }

    /**
     * Expects an object whose "data" holds "status" and "transaction". getString returns a nested
     * object as its JSON text, so "data" and "transaction" can be either objects or JSON strings.
     */
    private fun checkResult() {
        try {
            val jObj: JSONObject = JSONObject(BaseActivity.transferDoneJSON)
            val dataObj = jObj.getString("data")
            val json1obj: JSONObject = JSONObject(dataObj)
            val transaction: String = json1obj.getString("transaction")
            val obj = JSONObject(transaction)
            val responseCodeMsg = json1obj.getString("status")

            // Only the exact text "Successful", after trimming, counts as success; any other
            // status goes to the failure branch.
            if (responseCodeMsg.trim().toString() == "Successful") {
                // If any transaction field is missing, this catch prints the trace and the method
                // ends. The views keep whatever they showed before, and the sheet is not made
                // visible.
                try {
                    val transferAmount: String = obj.getString("amount")
                    val referenceto: String = obj.getString("reference")
                    val pnumber: String = obj.getString("reference_number")
                    val refName: String = obj.getString("company_reference")
                    val transferringDateTime: String = obj.getString("created_at")
                    val remark: String = obj.getString("remark")

                    txtTransferText.setText("Donation Successful")
                    txtTransferText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.sbddGreenColor))
                    imgSuccLogo.setImageDrawable(requireActivity().resources.getDrawable(R.drawable.eva_for_charity_receipt))
                    txtAmount.setText("RM " + transferAmount)
                    txtPhoneNumber.setText(refName)
                    txtReferenceId.setText("Ref ID : " + pnumber)
                    // created_at must match "yyyy-MM-dd HH:mm:ss". It is shown as "dd MMM yyyy,
                    // HH:mm:ss", so a time of 14:05:09 stays 14:05:09 after the comma.
                    txtDateTime.setText(modifyDateLayout(transferringDateTime)+", "+gettime(transferringDateTime))

                    // A JSON null read with getString comes back as the text "null", so both the
                    // empty string and "null" hide the note label and the remark.
                    if (remark == "" || remark == "null") {
                        mView.findViewById<TextView>(R.id.txt_note).visibility = View.GONE
                        txtUpoint.visibility = View.GONE
                    } else {
                        mView.findViewById<TextView>(R.id.txt_note).visibility = View.VISIBLE
                        txtUpoint.visibility = View.VISIBLE
                        txtUpoint.setText("" + remark)
                    }

                    layoutBottomSheet.visibility = View.VISIBLE
                    return;
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else{
                    // With no server time available, the failure branch shows the device's current
                    // time. It is formatted here and reformatted at the end of the branch, which
                    // overwrites the text set a few lines down.
                    val c: Calendar = Calendar.getInstance()
                    println("Current time => " + c.getTime())
                    val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val formattedDate: String = df.format(c.getTime())
                    txtTransferText.setText("Donation Unsuccessful")
                    txtTransferText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.sbddRedColor))
                    // Unlike the success branch, the amount is shown without the "RM " prefix.
                    txtAmount.setText( BaseActivity.transferAmount)
                    imgSuccLogo.setImageDrawable(requireActivity().resources.getDrawable(R.drawable.vector_payment_unsccuss))
                    mView.findViewById<ImageView>(R.id.ivWhiteTick).visibility = View.GONE
                    txtPhoneNumber.setText(BaseActivity.merchantname)
                    txtReferenceId.setText("unavailable")
                    txtDateTime.setText(formattedDate)
                    mView.findViewById<TextView>(R.id.txt_gold_coin_bal).setText("0 Gold Coins")
                    mView.findViewById<TextView>(R.id.txt_sliver_coin_bal).setText("0 Silver Coins")
                    layoutBottomSheet.visibility = View.GONE
                    // With this label, the confirm button pops the back stack instead of going
                    // home.
                    btn_confirm.setText("Retry")
                    txtDateTime.setText(modifyDateLayout(formattedDate)+", "+gettime(formattedDate))
            }

        } catch (e: Exception) {
            // Reached on any parse failure, including the empty JSON set by onResume. Only the
            // status text, icon, tick and reference are changed; the amount, name and date keep
            // their earlier values.
            e.printStackTrace()
            txtTransferText.setText("Donation Unsuccessful")
            txtTransferText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.sbddRedColor))
            imgSuccLogo.setImageDrawable(requireActivity().resources.getDrawable(R.drawable.vector_payment_unsccuss))
            mView.findViewById<ImageView>(R.id.ivWhiteTick).visibility = View.GONE
            txtReferenceId.setText("")
        }
    }

    /**
     * parse throws ParseException for input outside the pattern, which the try blocks in
     * checkResult catch. The month abbreviation follows the default locale.
     */
    private fun modifyDateLayout(inputDate: String): String {
        val date: Date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inputDate)
        return SimpleDateFormat("dd MMM yyyy").format(date)
    }
    /**
     * Returns the four-digit year of an input in the same pattern.
     */
    private fun getYear(inputDate: String): String {
        val date: Date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inputDate)
        return SimpleDateFormat("yyyy").format(date)
    }

    /**
     * Returns the 24-hour time part.
     */
    private fun gettime(inputDate: String): String {
        val date: Date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inputDate)
        return SimpleDateFormat("HH:mm:ss").format(date)
    }

    /**
     * requestCode selects the service. The scratch card and stamp responses only set isScratchNow, to
     * true when data.status is "1".
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_GENERATE_SCRATCH_CARD) {
            try {
                val json: JSONObject = JSONObject(result.toString())
                val jsonObject: JSONObject = json.getJSONObject("data")
                val status: String = jsonObject.getString("status")

                if (status == "1") {
                    isScratchNow = true
                } else {
                    isScratchNow = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (apiNumber == ServiceCallBack.API_GET_STAMP_STATUS) {
            try {
                val json: JSONObject = JSONObject(result.toString())
                var jsonObject: JSONObject = json.getJSONObject("data")
                var status: String = jsonObject.getString("status")
                if (status == "1") {
                    isScratchNow = true
                } else {
                    isScratchNow = false
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (apiNumber == ServiceCallBack.API_GET_POW_STATUS) {
            try {
                val json: JSONObject = JSONObject(result.toString())
                val jsonObject: JSONObject = json.getJSONObject("data")
                val status: String = jsonObject.getString("status")

                // title2 is HTML. Compact mode is used on API 24 and up, and the older
                // single-argument form below that.
                if (status == "1") {

                    val title1: String = jsonObject.getString("title1")
                    val title2: String = jsonObject.getString("title2")
                    mView.findViewById<TextView>(R.id.tv_earn_raya_2022).text = title1
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mView.findViewById<TextView>(R.id.tv_txt_raya_2022).text = Html.fromHtml(title2, Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        mView.findViewById<TextView>(R.id.tv_txt_raya_2022).text = Html.fromHtml(title2)
                    }

                    // Shows the sheet even when checkResult hid it on a failed donation.
                    layoutBottomSheet.visibility = View.VISIBLE
                    // The dialog opens only when popup is 1, popup_detail exists and its title1,
                    // title2 and image are all non-empty. A missing popup key throws and is caught
                    // below.
                    if (jsonObject.getInt("popup") == 1) {
                        if (jsonObject.has("popup_detail")) {
                            val powWowPopup: JSONObject = jsonObject.getJSONObject("popup_detail")
                            var title1: String = powWowPopup.getString("title1")
                            var title2: String = powWowPopup.getString("title2")
                            var image: String = powWowPopup.getString("image")

                            if (title1 != "" && title2 != "" && image != "") {
                                Utility.getInstance().displayJustZappItEarnedDialog(requireActivity(), image, title1, title2, this)
                            }
                        }
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Cancelled requests change nothing, so isScratchNow and the sheet keep their current state.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

    override fun onError(errorMessage: String, apiNumber: Int) {
        // Runs for an error from any of the services, the pow status call included.
        isScratchNow = false
    }

    /**
     * The got-it click from the earned dialog triggers no action here.
     */
    override fun onGotItClickListener() {

    }
}
