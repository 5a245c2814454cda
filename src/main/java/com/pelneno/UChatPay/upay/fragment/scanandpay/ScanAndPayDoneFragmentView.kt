/*
 * Shows the result screen after a scan-and-pay transfer and handles the follow-up web service
 * responses. onCreateView creates the view models and calls initView, which binds the views, wires
 * the buttons and sets up a bottom sheet. Static flags on BaseActivity decide whether that sheet
 * opens. Each onResume re-reads the transfer JSON stored on BaseActivity through checkResult and
 * fills in either the success or the failure layout. Responses to the pow-wow status, share
 * receipt, scratch card, stamp and campaign requests arrive in onRequestComplete, which tells them
 * apart by request code, while onError hides the loader for any of them.
 */
package com.pelneno.UChatPay.upay.fragment.scanandpay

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
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.excitingdeals.PowWowBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.fragment.campaigns.generalizedcampaign.viewmodel.GeneralizedCampaignViewModel
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection_raya.StampCollectionAfterPayment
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
 * Passed as the ServiceCallBack to the view models, so every request it starts returns through
 * onRequestComplete or onError with the request code it was sent with.
 */
class ScanAndPayDoneFragmentView : Fragment(), ServiceCallBack {

    /**
     * Root view inflated in onCreateView; initView and every response handler look up their views
     * through it, so it must be set before either of them runs.
     */
    internal lateinit var mView: View
    lateinit var txtReferenceId: TextView
    lateinit var txtDateTime: TextView
    lateinit var txtUpoint: TextView
    lateinit var btn_confirm: Button
    lateinit var txtPhoneNumber: TextView
    lateinit var txtAmount: TextView
    lateinit var txtTransferText: TextView
    lateinit var imgSuccLogo: ImageView
    lateinit var layoutBottomSheet: ConstraintLayout
    /**
     * Controls the sheet held in layoutBottomSheet. Its state (hidden, collapsed or expanded) is
     * separate from the layout's visibility, which is why the code sets both to make the sheet
     * appear.
     */
    lateinit var behavior_cny : BottomSheetBehavior<ConstraintLayout>
    var mContext: Context? = null
    /**
     * Plain-text summary used by sharebutton. It is assigned only on the success path of
     * checkResult, so reading it before a successful result has been shown throws, because it is
     * lateinit.
     */
    lateinit var sharval: String

    /**
     * Set true when a scratch card or stamp status response reports status "1", and false for any
     * other status or any error.
     */
    var isScratchNow = false
    /**
     * Lets the premium upgrade dialog appear once per fragment instance, even though onResume
     * re-runs checkResult every time the screen comes back.
     */
    var showPopUp = true

    lateinit var generateScratchCardFragmentViewModel: GenerateScratchCardFragmentViewModel
    lateinit var getPowWowStatusViewModel: GetPowWowStatusViewModel
    lateinit var shareReceiptViewModel: ShareReceiptViewModel
    lateinit var generalizedCampaignViewModel: GeneralizedCampaignViewModel
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var viewToolbar1: View

    var campaign_prefix = ""
    var campaign_type = ""
    var campaign_found = ""
    var campaign_active = ""
    var campaign_pop_up = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
            mView = inflater.inflate(R.layout.fragment_scan_and_pay_done_fragment_view_new, container, false)
        } else {
            mView = inflater.inflate(R.layout.fragment_scan_and_pay_done_fragment_view_new, container, false)
        }

        // Created here, before initView, because initView may start the pow-wow request and
        // installs the share listener that uses these instances.
        generateScratchCardFragmentViewModel = GenerateScratchCardFragmentViewModel()
        getPowWowStatusViewModel = GetPowWowStatusViewModel()
        shareReceiptViewModel = ShareReceiptViewModel()

        generalizedCampaignViewModel = GeneralizedCampaignViewModel()

        initView()


        return mView
    }

    /**
     * Binds the views and installs every click listener. It runs once per view creation, before
     * onResume fills in the transaction details.
     */
    fun initView() {
        val coordinatorLayout = mView.findViewById<View>(R.id.coordinator) as CoordinatorLayout

        txtDateTime = mView.findViewById(R.id.txt_date_time)
        txtReferenceId = mView.findViewById(R.id.txt_referenceId)
        txtUpoint = mView.findViewById(R.id.txt_upoint)
        btn_confirm = mView.findViewById(R.id.btn_confirm)
        txtPhoneNumber = mView.findViewById(R.id.txt_phone_number)
        txtAmount = mView.findViewById(R.id.txt_amount)
        txtTransferText = mView.findViewById(R.id.txt_transfer_text)
        imgSuccLogo = mView.findViewById(R.id.img_succ_logo)
        isScratchNow = false

        // The button's label picks its action. checkResult relabels it "Retry" after a failed
        // payment, so it then pops back to the previous fragment. The "Done" label clears back to
        // the home screen and finishes this activity, and any other label also pops back.
        btn_confirm.setOnClickListener {
            // Cleared on both paths so a later initView does not expand the sweet-treat sheet
            // again.
            BaseActivity.checkSweetTreatStatus = ""
            if (btn_confirm.text == "Done") {
                val intent = Intent(activity, HomeScreenActivityViewNew::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                requireActivity().startActivity(intent)
                requireActivity().finish()
            } else {
                activity?.supportFragmentManager?.popBackStack()
            }
        }


        //bottomSheet start
        val animation = AnimationUtils.loadAnimation(activity, R.anim.bottom_up)
        // Starts GONE and hidden. It is made visible only by a successful result, by a pow-wow
        // status response of "1", or by the sweet-treat flag.
        layoutBottomSheet = coordinatorLayout.findViewById<ConstraintLayout>(R.id.bottomsheet_raya_2022)
        layoutBottomSheet.startAnimation(animation)
        layoutBottomSheet.visibility = View.GONE

         behavior_cny = BottomSheetBehavior.from(layoutBottomSheet)

        // Initial peek height in pixels. The state callback lowers it to 250 the first time the
        // sheet collapses, so later collapses show a shorter strip.
        behavior_cny.peekHeight = 650

        behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN

        // When the pow-wow flag is "1", the campaign text for this transaction is requested and
        // the sheet is expanded at once. The text fields are filled when API_GET_POW_STATUS
        // returns.
        if (BaseActivity.checkPowStatus == "1") {

            // Needs fragment arguments that carry KEY_TRANSACTION_ID. If the arguments or the id
            // are missing, this throws and the view is never created.
            getPowWowStatusViewModel.callGetPowWowStatusWebservice(requireActivity(), requireArguments().getString(AppConstants.KEY_TRANSACTION_ID)!!, this, ServiceCallBack.API_GET_POW_STATUS)
            behavior_cny.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Dismissing the pow-wow sheet clears the static flag so the next payment result does not
        // request it again, and it shows the confirm button.
        mView.findViewById<Button>(R.id.btn_ok_raya_2022).setOnClickListener(View.OnClickListener {
            behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN
            BaseActivity.checkPowStatus = ""
            btn_confirm.visibility = View.VISIBLE
        })
        // Leaves this flow for the view-count screen. The flag is cleared first so the next result
        // screen does not reopen the sheet.
        mView.findViewById<Button>(R.id.btn_view_counts_raya_2022).setOnClickListener(View.OnClickListener {
            BaseActivity.checkPowStatus = ""
            val intent = Intent(activity, PowWowBaseActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(PowWowBaseActivity.whereToGoStr, PowWowBaseActivity.viewCountStr)
            requireActivity().startActivity(intent)
            requireActivity().finish()
        })
        // Checked after the pow-wow branch, so when both flags are "1" the sheet ends up expanded
        // and visible.
        if (BaseActivity.checkSweetTreatStatus == "1") {
            behavior_cny.state = BottomSheetBehavior.STATE_EXPANDED
            layoutBottomSheet.visibility = View.VISIBLE
        }

        // A tap on a collapsed sheet expands it. A tap in any other state collapses it.
        layoutBottomSheet.setOnClickListener(View.OnClickListener {
            if (behavior_cny.state == BottomSheetBehavior.STATE_COLLAPSED) {
                behavior_cny.state = BottomSheetBehavior.STATE_EXPANDED
            } else {
                behavior_cny.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        })

        // Only the collapsed state is handled here, and it switches to the smaller peek height for
        // the rest of this view's life.
        behavior_cny.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    behavior_cny.peekHeight = 250
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        // Closes the sweet-treat sheet by clearing its flag and setting both the hidden state and
        // GONE visibility.
        mView.findViewById<Button>(R.id.btn_view_counts).setOnClickListener(View.OnClickListener {
            BaseActivity.checkSweetTreatStatus = ""
            behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN
            layoutBottomSheet.visibility = View.GONE
        })

        // Requests a receipt for BaseActivity.transactionID, not the argument id used by the
        // pow-wow request. The result arrives under API_SHARE_RECEIPT.
        mView.findViewById<ImageView>(R.id.iv_share).setOnClickListener(View.OnClickListener {
            shareReceiptViewModel.callGetShareReceiptWebservice(requireActivity(), this@ScanAndPayDoneFragmentView, BaseActivity.transactionID, ServiceCallBack.API_SHARE_RECEIPT)
        })

        // Behaves the same as the pow-wow OK button: it hides the sheet, clears the flag and shows
        // the confirm button.
        mView.findViewById<Button>(R.id.later_button).setOnClickListener(View.OnClickListener {
            behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN
            BaseActivity.checkPowStatus = ""
            btn_confirm.visibility = View.VISIBLE
        })

        //bottomSheet end

    }

    /**
     * Non-cancelable dialog, so the user must pick one of three buttons. Close returns to the home
     * screen and finishes this activity. Text Share sends sharval. Yes captures the layout_success
     * view through Utility.SnapShot under a name made unique by the current time in milliseconds.
     */
    protected fun alertshowPopup(message: String) {
        AlertDialog.Builder(context).setCancelable(false).setTitle("Upay").setMessage(message)
            .setPositiveButton("Close") { di, i ->
                val intent = Intent(activity, HomeScreenActivityViewNew::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                requireActivity().startActivity(intent)
                requireActivity().finish()
            }.setNegativeButton("Text Share") { di, i ->
                sharebutton()
            }.setNeutralButton("Yes") { di, i ->
                Utility.getInstance().SnapShot(requireActivity(), "uchatpay" + System.currentTimeMillis(), mView.findViewById<ConstraintLayout>(R.id.layout_success))

            }.show()
    }

    /**
     * Opens the system share targets with sharval as plain text. It needs a successful checkResult
     * first, because sharval is lateinit.
     */
    fun sharebutton() {
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sharval)
        sharingIntent.type = "text/plain"
        startActivity(sharingIntent)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    /**
     * Runs checkResult on every resume so the screen shows the latest stored result. When
     * checkTransfer is not SUCCESS (case ignored), the stored response is cleared first, so a
     * payload left over from an earlier transfer cannot be shown as a success.
     */
    override fun onResume() {
        if (BaseActivity.checkTransfer.equals("SUCCESS", ignoreCase = true)) {
            checkResult()
        } else {
            BaseActivity.transferDoneJSON = ""
            checkResult()
        }
        super.onResume()
    }

    //Api data set
    private fun checkResult() {
        try {
            // The payload nests data, then attributes. Each level is read as a string and parsed
            // again, and a missing key at any level throws into the outer catch.
            val getData = JSONObject(BaseActivity.transferDoneJSON).getString("data")
            val getattributes = JSONObject(getData).getString("attributes")
            val transfer = JSONObject(getattributes)

            val message_status = transfer.getString("message_status")

            // Exact, case-sensitive match after trimming: " Success " passes, while "success" or
            // "SUCCESS" go to the failure branch.
            if ((message_status.trim().toString() == "Success")) {
                try {
                    // These reads are mandatory. Any missing field throws into the inner catch
                    // before anything on screen changes, so the layout keeps its defaults.
                    var getamount = transfer.getString("amount")
                    val getbalance = transfer.getString("reference")
                    var getREFId = transfer.getString("reference_number")

                    var getmerchant_name = transfer.getString("merchant_name")

                    val sender = transfer.getString("sender")
                    val senderobject = JSONObject(sender)

                    var getaccount_number = senderobject.getString("account_number")
                    var getavailable_balance = senderobject.getString("available_balance")

                    var getcreated_at = transfer.getString("created_at")
                    var getspecial_merchant = transfer.getString("special_merchant")

                    try {
                        // optString does not throw on a missing key, so absent premium fields skip
                        // the dialog. The dialog shows only when premium_update is exactly "1" and
                        // showPopUp is still true.
                        val premiumUpdate = transfer.optString("premium_update")
                        var premium_amount = transfer.optString("premium_amount")
                        if (premiumUpdate.equals("1") && showPopUp) {
                            Utility.getInstance().showUpgradeCashbackMsgDialog(requireActivity(), premium_amount)
                            showPopUp = false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    txtTransferText.text = "Payment Successful"
                    txtTransferText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.sbddGreenColor))
                    // Read after the header text is set. If this key is missing, the screen reads
                    // "Payment Successful" but the amount, merchant, reference, date and sharval
                    // stay unset.
                    txtUpoint.text = transfer.getString("silver_coins_earned")+" Silver Coins"
                    imgSuccLogo.setImageDrawable(requireActivity().resources.getDrawable(R.drawable.group_31495))

                    // The amount is shown exactly as received with an "RM " prefix, so "12.50"
                    // displays as "RM 12.50".
                    txtAmount.text = "RM " + getamount
                    txtPhoneNumber.text = getmerchant_name
                    txtReferenceId.text = "Ref ID : " + getREFId
                    // created_at must match yyyy-MM-dd HH:mm:ss. A value ending in 14:30:05 shows
                    // as day, short month and year, then ", 14:30:05". A ParseException goes to
                    // the inner catch and leaves sharval unset.
                    txtDateTime.text = modifyDateLayout(getcreated_at)+", "+gettime(getcreated_at)

                    // The status line comes from BaseActivity.checkTransfer, not from
                    // message_status.
                    sharval = "Sender Account Number :  " + getaccount_number + " \n" + "Recipient UPay ID : " + getmerchant_name + " \n" + "Reference ID : " + getREFId + " \n" + "Transaction Status :" + BaseActivity.checkTransfer + " \n"

                    layoutBottomSheet.visibility = View.VISIBLE

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // The failure branch has no server timestamp, so the current device time is
                // formatted in the same pattern the success path parses and is reformatted below.
                val c = Calendar.getInstance()
                println("Current time => " + c.time)
                val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val fakeCalendar = df.format(c.time)

                txtTransferText.text = "Payment Unsuccessful"
                txtTransferText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.sbddRedColor))
                // Amount and merchant come from BaseActivity rather than from the response.
                txtAmount.text = BaseActivity.transferAmount
                imgSuccLogo.setImageDrawable(requireActivity().resources.getDrawable(R.drawable.vector_payment_unsccuss))
                mView.findViewById<ImageView>(R.id.ivWhiteTick).visibility = View.GONE
                txtPhoneNumber.text = BaseActivity.merchantname
                txtReferenceId.text = "unavailable"
                txtDateTime.text = fakeCalendar

                // Coin balances are forced to zero because no coins apply to a failed payment.
                mView.findViewById<TextView>(R.id.txt_gold_coin_bal).text = "0 Gold Coins"
                mView.findViewById<TextView>(R.id.txt_sliver_coin_bal).text = "0 Silver Coins"

                layoutBottomSheet.visibility = View.GONE


                // The "Retry" label makes btn_confirm pop the back stack instead of returning
                // home.
                btn_confirm.text = "Retry"
                // Replaces the raw timestamp set above with the same display layout the success
                // path uses.
                txtDateTime.text = modifyDateLayout(fakeCalendar)+", "+gettime(fakeCalendar)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            txtTransferText.text = "Payment Unsuccessful"
            txtTransferText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.sbddRedColor))
            imgSuccLogo.setImageDrawable(requireActivity().resources.getDrawable(R.drawable.vector_payment_unsccuss))
            mView.findViewById<ImageView>(R.id.ivWhiteTick).visibility = View.GONE

            txtReferenceId.text = ""
        }
    }

    @Throws(ParseException::class)
    private fun modifyDateLayout(inputDate: String): String {
        // Parses and formats in the default locale and time zone, so the month abbreviation
        // follows the device locale; for example, "MMM" gives "May" in an English locale.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inputDate)
        return SimpleDateFormat("dd MMM yyyy").format(date)
    }
    @Throws(ParseException::class)
    private fun getYear(inputDate: String): String {
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inputDate)
        return SimpleDateFormat("yyyy").format(date)
    }
    @Throws(ParseException::class)
    private fun gettime(inputDate: String): String {
        // Keeps only the 24-hour time with seconds; an input ending in 23:05:09 returns
        // "23:05:09".
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inputDate)
        return SimpleDateFormat("HH:mm:ss").format(date)
    }


    /**
     * Handles a response by its requestCode and ignores codes not listed. Each branch catches its
     * own exceptions, so a malformed response leaves the screen as it was.
     */
    override fun onRequestComplete(response: Any, requestCode: Int) {
        // Scratch card and stamp status responses are handled the same way. Status "1" sets
        // isScratchNow, any other status clears it, and the loader is hidden in both cases; a
        // missing data object skips all of that through the catch.
        if (requestCode == ServiceCallBack.API_GENERATE_SCRATCH_CARD) {
            try {
                val jsonObject = JSONObject(response.toString())
                val data = jsonObject.getJSONObject("data")
                when (data.getString("status")) {
                    "1" -> {
                        isScratchNow = true
                        mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
                        mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                    }
                    else -> {
                        isScratchNow = false
                        mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
                        mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == ServiceCallBack.API_GET_STAMP_STATUS) {
            try {
                val jsonObject = JSONObject(response.toString())
                val data = jsonObject.getJSONObject("data")
                when (data.getString("status")) {
                    "1" -> {
                        isScratchNow = true
                        mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
                        mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                    }
                    else -> {
                        isScratchNow = false
                        mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
                        mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == ServiceCallBack.API_GET_POW_STATUS) {
            try {
                val jsonObject = JSONObject(response.toString())
                val data = jsonObject.getJSONObject("data")
                // Only status "1" fills the sheet. title2 may carry HTML and is rendered in
                // compact mode on API 24 and later, or with the single-argument call before that.
                // Making the layout visible here pairs with the expanded state already set in
                // initView.
                if (data.getString("status") == "1") {
                    val title1 = data.getString("title1")
                    val title2 = data.getString("title2")

                    mView.findViewById<TextView>(R.id.tv_earn_raya_2022).text = title1

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mView.findViewById<TextView>(R.id.tv_txt_raya_2022).text = Html.fromHtml(title2, Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        mView.findViewById<TextView>(R.id.tv_txt_raya_2022).text = Html.fromHtml(title2)
                    }
                    layoutBottomSheet.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == ServiceCallBack.API_SHARE_RECEIPT) {
            try {
                // The response is taken as a local PDF path. The URI authority is the package name
                // plus ".provider", which must match a FileProvider that covers that path. The
                // chooser opens only if the file exists.
                val share = Intent("android.intent.action.SEND")

                val file = File(response.toString())
                val uri = FileProvider.getUriForFile(requireContext(), requireActivity().applicationContext.packageName + ".provider", file)

                if (File(response.toString()).exists()) {
                    share.type = "application/pdf"
                    share.putExtra(Intent.EXTRA_STREAM, uri)
                    requireContext().startActivity(Intent.createChooser(share, "Receipt"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == ServiceCallBack.API_GET_GENERALIZED_CAMPAIGN_INFO) {
            // The loader is hidden before parsing, so it stops even when the response is
            // malformed.
            mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
            mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
            try {
                val data = JSONObject(response.toString()).getJSONObject("data")
                if (data.getString("status") == "1") {
                    val campaign_type = data.getString("campaign_type")

                    val popupDetailObject = data.getJSONObject("campaign_details").getJSONObject("popup_detail")

                    val title1 = popupDetailObject.getString("title1")
                    val title2 = popupDetailObject.getString("title2")

                    // Only the stamps campaign type is shown: the sheet expands, the titles are
                    // set, and StampCollectionAfterPayment fills the recycler from the whole data
                    // object. Other types still need popup_detail to parse, but they change
                    // nothing on screen.
                    if (campaign_type == AppConstants.generalizedCampaignTypeStamps) {
                        behavior_cny.state = BottomSheetBehavior.STATE_EXPANDED
                        mView.findViewById<TextView>(R.id.tv_title1).text = title1

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            mView.findViewById<TextView>(R.id.tv_title2).text = Html.fromHtml(title2, Html.FROM_HTML_MODE_COMPACT)
                        } else {
                            mView.findViewById<TextView>(R.id.tv_title2).text = Html.fromHtml(title2)
                        }

                        StampCollectionAfterPayment.getInstant().callGeneralizedStampCollectionFun(
                            requireActivity(), data, mView.findViewById<RecyclerView>(R.id.recycle_stamp_collection)
                        )
                    }
                } else {
                    // Any status other than "1" is reported in a toast that includes the status
                    // value.
                    CustomToast.showCustomToast("## Generalized stampts status = " + data.getString("status"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * A failure on any request code clears isScratchNow and stops the loader. The payment result
     * already on screen is left unchanged.
     */
    override fun onError(message: String, requestCode: Int) {
        isScratchNow = false
        mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
        mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
    }

    override fun onRequestCancel(message: String, requestCode: Int) {

    }

}
