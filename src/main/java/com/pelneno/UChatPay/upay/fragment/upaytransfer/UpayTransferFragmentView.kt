/*
 * Shows the outcome of a fund transfer and, when flagged, a promotional bottom sheet. onCreateView
 * inflates the layout and initView binds views, buttons and the sheet; onResume then fills the
 * screen either from the stored transfer reply in checkResult or with fallback values when the
 * transfer did not succeed. Data arrives through static fields on BaseActivity (checkTransfer,
 * transferDoneJSON, checkPowStatus, transfer amount and reference fields), so these must be set
 * before this fragment resumes. When checkPowStatus is "1" a status request is sent, and its reply
 * reaches onRequestComplete, which fills the sheet and makes it visible.
 */
package com.pelneno.UChatPay.upay.fragment.upaytransfer

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.activity.ui.excitingdeals.PowWowBaseActivity
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection_raya.StampCollectionAfterPayment
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection_raya.viewmodel.GetStampStatusViewModel
import com.pelneno.UChatPay.upay.fragment.powwow.viewmodels.GetPowWowStatusViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

import org.json.JSONObject

/**
 * Implements ServiceCallBack so the view models can return replies here, where onRequestComplete
 * and onError branch on apiNumber.
 */
class UpayTransferFragmentView : Fragment(), ServiceCallBack {
    internal lateinit var mView: View
    lateinit var txtDateTime: TextView
    /**
     * Share text, assigned only by checkResult after the transfer reply parses, and read by
     * sharebutton.
     */
    lateinit var sharval: String
    lateinit var btn_done: Button
    lateinit var txtPhoneNumberText: TextView
    lateinit var txtPhoneNumber: TextView
    lateinit var txtReferenceId: TextView
    lateinit var txtReference: TextView
    lateinit var txtAmount: TextView
    lateinit var txtTransferText: TextView
    lateinit var imgSuccLogo: ImageView
    var mContext: Context? = null
    /**
     * Taken from the KEY_U_TRANSFER argument; "1" selects the ID label, any other non-empty value
     * selects the phone number label, and "" leaves both labels as laid out.
     */
    var radioID: String = ""
    /**
     * True only after a stamp status reply with status "1"; any other stamp reply and every error
     * set it back to false.
     */
    var isScratchNow: Boolean = false
    lateinit var getStampStatusViewModel: GetStampStatusViewModel
    lateinit var getPowWowStatusViewModel: GetPowWowStatusViewModel
    lateinit var layoutBottomSheet: ConstraintLayout

    /**
     * Drives layoutBottomSheet; initView leaves it hidden unless checkPowStatus is "1".
     */
    lateinit var behavior_cny: BottomSheetBehavior<ConstraintLayout>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runtime permissions exist only from M onward; the returned flag is ignored here, so this
        // only triggers the system prompt when something is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStorageRequestPermissions(requireActivity())
        }

        mView =
            inflater.inflate(R.layout.fragment_upay_transfer_fragment_view_new, container, false)
        // Both view models are created directly on every view creation rather than obtained from a
        // provider, so they are not shared with other screens.
        getStampStatusViewModel = GetStampStatusViewModel()
        getPowWowStatusViewModel = GetPowWowStatusViewModel()
        // All lateinit views are bound here, so this must run before onResume writes to them.
        initView()
        return mView
    }

    fun initView() {
        txtDateTime = mView.findViewById(R.id.txt_date_time) as TextView
        btn_done = mView.findViewById(R.id.btn_done) as Button
        txtPhoneNumber = mView.findViewById(R.id.txt_phone) as TextView
        txtPhoneNumberText = mView.findViewById(R.id.txt_phone_text) as TextView
        txtReferenceId = mView.findViewById(R.id.txt_ref) as TextView
        txtReference = mView.findViewById(R.id.txt_reference) as TextView
        txtAmount = mView.findViewById(R.id.txt_amount) as TextView
        txtTransferText = mView.findViewById(R.id.txt_transfer_text) as TextView
        imgSuccLogo = mView.findViewById(R.id.img_succ_logo) as ImageView
        var coordinatorLayout: CoordinatorLayout = mView.findViewById(R.id.coordinator) as CoordinatorLayout
        var btn_shrae = mView.findViewById<Button>(R.id.btn_share)
        btn_shrae.setOnClickListener {
            sharebutton()
        }
        // On success Done just closes the host; otherwise it closes the host and reopens
        // PostMainActivity on TRANSFER_FRAGMENT, which pairs with the "Retry" label onResume sets
        // on this button.
        btn_done.setOnClickListener {
            if (BaseActivity.checkTransfer.equals("SUCCESS", ignoreCase = true)) {
                requireActivity().finish()
            } else {
                requireActivity().finish()
                requireActivity().startActivity(
                    Intent(activity, PostMainActivity::class.java).putExtra(
                        AppConstants.KEY_FRAGMENT,
                        AppConstants.TRANSFER_FRAGMENT
                    )
                )

            }
        }
        // getString is forced non-null, so a missing key throws; the catch swallows it and radioID
        // stays "".
        try {
            if (arguments != null) {
                radioID = requireArguments().getString(AppConstants.KEY_U_TRANSFER)!!;
            }
        } catch (e: Exception) {
            e.printStackTrace();
        }
        // The sheet starts gone; only a parsed transfer in checkResult or a pow status reply with
        // status "1" makes it visible.
        var up_bottom = AnimationUtils.loadAnimation(activity, R.anim.bottom_up)
        layoutBottomSheet = coordinatorLayout.findViewById(R.id.bottomsheet_raya_2022)

        layoutBottomSheet.startAnimation(up_bottom)
        layoutBottomSheet.visibility = View.GONE



        behavior_cny = BottomSheetBehavior.from(layoutBottomSheet)
        // Peek height in pixels; the state callback below lowers it to 250 after the first
        // collapse.
        behavior_cny.peekHeight = 650
        behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN
        // The request carries BaseActivity.transactionID and reports back through
        // onRequestComplete with API_GET_POW_STATUS; the sheet is set expanded at once, although
        // it stays gone until a visibility change.
        if (BaseActivity.checkPowStatus == "1") {
            getPowWowStatusViewModel.callGetPowWowStatusWebservice(
                requireActivity(),
                BaseActivity.transactionID,
                this as ServiceCallBack, ServiceCallBack.API_GET_POW_STATUS
            )
            behavior_cny.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN

        }
        // OK hides the sheet and clears checkPowStatus, so a later instance of this fragment sends
        // no new status request.
        var ok_raya_2022 = mView.findViewById<Button>(R.id.btn_ok_raya_2022)
        ok_raya_2022.setOnClickListener {
            behavior_cny.state = BottomSheetBehavior.STATE_HIDDEN;
            BaseActivity.checkPowStatus = ""
            var btn_done = mView.findViewById<Button>(R.id.btn_done)
            btn_done.visibility = View.VISIBLE

        }
        // Clears the flag, opens PowWowBaseActivity on its view-count destination with CLEAR_TOP,
        // then finishes the current host.
        var btn_view = mView.findViewById<Button>(R.id.btn_view_counts_raya_2022)
        btn_view.setOnClickListener {
            BaseActivity.checkPowStatus = ""
            val intentMain = Intent(activity, PowWowBaseActivity::class.java)
            intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intentMain.putExtra(
                PowWowBaseActivity.whereToGoStr,
                PowWowBaseActivity.viewCountStr
            )
            requireActivity().startActivity(intentMain)
            requireActivity().finish()
        }

        // Tapping the sheet toggles it: collapsed goes to expanded, and any other state, expanded
        // included, goes to collapsed.
        layoutBottomSheet.setOnClickListener {
            if (behavior_cny.state == BottomSheetBehavior.STATE_COLLAPSED) {
                behavior_cny.state = BottomSheetBehavior.STATE_EXPANDED;
            } else {
                behavior_cny.state = BottomSheetBehavior.STATE_COLLAPSED;

            }
        }
        // After any collapse the peek height drops from 650 to 250 and is not raised again in this
        // view, so later collapses show a shorter strip.
        behavior_cny.setBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    behavior_cny.peekHeight = 250
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    /**
     * Sends sharval as plain text through ACTION_SEND; startActivity is called without a chooser
     * wrapper.
     */
    public fun sharebutton() {
        var sharedIntent: Intent = Intent()
        sharedIntent.setAction(Intent.ACTION_SEND)
        sharedIntent.putExtra(Intent.EXTRA_TEXT, sharval)
        sharedIntent.setType("text/plain")
        startActivity(sharedIntent)


    }

    /**
     * Shows a titleless dialog that cannot be dismissed by back or outside taps; the cancel button
     * dismisses it.
     */
    public fun customdialog() {
        var dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.custom_sharedialog)
        dialog.setTitle(resources.getString(R.string.app_name))
        var share_ss = dialog.findViewById(R.id.btnsharescreenshot) as Button
        var txt_share = dialog.findViewById(R.id.btntxtshare) as Button
        var cancel = dialog.findViewById(R.id.btncancel) as Button
        cancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()

    }

    /**
     * Close only dismisses, Text Share calls sharebutton, and Yes requests storage permissions
     * when checkStorageRequestPermissions reports them missing.
     */
    protected fun alertshowPopup(getString: String) {
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(resources.getString(R.string.app_name))
            .setMessage(getString)
            .setPositiveButton(
                "Close"
            ) { dialogInterface, i -> }
            .setNegativeButton(
                "Text Share"
            ) { dialogInterface, i -> sharebutton() }
            .setNeutralButton(
                "Yes"
            ) { dialogInterface, i ->
                if (!checkStorageRequestPermissions(requireActivity())) {
                    checkStorageRequestPermissions(requireActivity())
                }
            }.show()
    }


    /**
     * A checkTransfer of "SUCCESS" in any letter case shows parsed details; any other value shows
     * the unsuccessful layout using the device clock for the time.
     */
    override fun onResume() {
        if (BaseActivity.checkTransfer.equals(
                "SUCCESS",
                ignoreCase = true
            )
        ) {

            checkResult()
        } else {
            btn_done.text = "Retry"
            val c = Calendar.getInstance()
            println("Current time => " + c.time)
            // Uses the same pattern that modifyDateLayout and gettime parse, so the reformatting
            // further down always accepts this string.
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val formattedDate = df.format(c.time)
            txtTransferText.text = "Fund Transfer Unsuccessful"
            txtTransferText.setTextColor(Color.parseColor("#c2001d"))
            txtAmount.text = "RM " + BaseActivity.transferAmount
            imgSuccLogo.setImageDrawable(requireActivity().resources.getDrawable(R.drawable.ic_cross_image))
            val iv_whitetick = mView.findViewById<ImageView>(R.id.ivWhiteTick)
            iv_whitetick.visibility = View.GONE
            txtReference.text = BaseActivity.transferRef
            // No reference number exists on this path, so a dash is shown.
            txtReferenceId.text = "-"
            txtDateTime.text = formattedDate

            try {
                if (radioID.equals("")) {


                } else {
                    if (radioID == "1") {
                        txtPhoneNumberText.text = "Zapp ID"
                        txtPhoneNumber.text = BaseActivity.transferUpayID
                    } else {
                        txtPhoneNumberText.text = "Phone number"
                        // The country code and transferUpayID are joined with no separator.
                        txtPhoneNumber.text = BaseActivity.countrycode + BaseActivity.transferUpayID
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()

            }


            // Replaces the raw timestamp set above with "dd MMM yyyy, HH:mm:ss".
            txtDateTime.text = modifyDateLayout(formattedDate) + ", " + gettime(formattedDate)


        }
        super.onResume()
    }

    /**
     * Reads transferDoneJSON as data, then attributes, then a nested sender object; getString on a
     * nested object yields its JSON text, which is parsed again. Every getString field is
     * required: a missing key or bad JSON throws into the outer catch, which shows the failure
     * layout instead.
     */
    private fun checkResult() {
        var whole_sum = ""

        try {

            var transfer = JSONObject(BaseActivity.transferDoneJSON)
            var data = transfer.getString("data")

            var attributes = JSONObject(data).getString("attributes")
            var obj = JSONObject(attributes)
            var message_status = obj.getString("message_status")
            var amount = obj.getString("amount")
            var sender_number = obj.getString("sender_number")
            var recipientAccount = obj.getString("recipient_acc_num")
            var recipientName = obj.getString("recipient_acc_name")
            var reference = obj.getString("reference")
            var upayTransferId = obj.getString("reference_number")
            var sendername = obj.getString("upay_id")
            var contactNo = obj.getString("contact_number")
            var sender = obj.getString("sender")
            val obj1 = JSONObject(sender)
            val sendernumber = obj1.getString("account_number")
            var timestam = System.currentTimeMillis() / 1000
            var timestampString = timestam.toString()
            var balance_cny = obj1.getString("available_balance")

            // Keeps the last four characters of the account number, e.g. length 9 gives
            // substring(5), so "123456789" becomes "6789"; fewer than four characters throws into
            // the outer catch.
            val firstName = sendernumber.length
            val formatString = sendernumber.substring(firstName - 4)
            whole_sum = BaseActivity.requestUpayID
            try {
                // optString tolerates missing keys, and the inner try keeps a failing upgrade
                // dialog from aborting the rest of the parse; only "1" shows the dialog.
                var premiumCashback = obj.optString("premium_update")
                var premiumCashbackAmount = obj.optString("premium_amount")
                if (premiumCashback.equals("1")) {
                    Utility.getInstance().showUpgradeCashbackMsgDialog(
                        requireActivity(),
                        premiumCashbackAmount
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Must match "yyyy-MM-dd HH:mm:ss"; otherwise modifyDateLayout throws a
            // ParseException, and the catch branch overwrites the labels already written above.
            var created_at = obj.getString("created_at")

            // Stored statically so the catch branch and the ID label below can reuse the upay_id
            // value.
            BaseActivity.recipienttname = sendername

            txtTransferText.text = "Fund Transfer Successful"
            txtAmount.text = "RM " + amount
            txtPhoneNumber.text = BaseActivity.recipienttname

            val txt_recipient_name = mView.findViewById<TextView>(R.id.txt_recipient_name)
            txt_recipient_name.text = recipientName
            txtReference.text = reference
            txtReferenceId.text = "Ref ID : " + upayTransferId
            txtDateTime.text =
                modifyDateLayout(created_at) + ", " + gettime(
                    created_at
                )


            try {
                if (radioID.equals("")) {

                } else {
                    // The ID label shows upay_id; otherwise the reply's contact_number is shown.
                    if (radioID == "1") {

                        txtPhoneNumberText.text = "Zapp ID"
                        txtPhoneNumber.text = BaseActivity.recipienttname


                    } else {
                        txtPhoneNumberText.text = "Phone number"
                        txtPhoneNumber.text = contactNo
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // sender_upay_id is read with getString here, so its absence also sends control to the
            // outer catch and leaves sharval unset.
            sharval = "FUND TRANSFER " +
                    "\n" + "Sender UChat ID : " + obj.getString("sender_upay_id") + " \n" +
                    "Sender Phone Number :  " + sender_number + " \n" +
                    "Recipient UChat ID : " + sendername + " \n" +
                    "Amount : " + "RM" + amount + " \n" +
                    "Reference ID : " + upayTransferId + " \n" +
                    "Reference : " + reference + " \n" +
                    "Transaction Status :" + BaseActivity.checkTransfer + " \n"

            // Made visible on every parsed transfer; the sheet's state is still whatever initView
            // chose, so it stays hidden when checkPowStatus was not "1".
            layoutBottomSheet.visibility = View.VISIBLE
            try {
                // coming_from is optional thanks to the inner try; the value "cny" relabels the
                // reference and amount headings.
                var coming_From = obj.getString("coming_from")
                if(coming_From == "cny") {
                    var ref_text = mView.findViewById<TextView>(R.id.txt_ref_text)
                    ref_text.text = "e-Card Message"
                    var total_amt_text = mView.findViewById<TextView>(R.id.txt_total_amt_text)
                    total_amt_text.text = "e-Duit Raya (RM)"
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        } catch (e: Exception) {
            // Falls back to BaseActivity values and the device clock, showing the raw timestamp
            // without reformatting.
            BaseActivity.failedAlert(
                activity,
                "Failed to retrieve transfer details, please report to the support team.",
                ""
            )
            val c = Calendar.getInstance()
            println("Current time => " + c.time)
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val formattedDate = df.format(c.time)
            txtTransferText.text = "FAILED RETRIEVE DETAILS"
            txtTransferText.setTextColor(Color.parseColor("#c2001d"))
            txtAmount.text = BaseActivity.transferAmount
            txtPhoneNumber.text = BaseActivity.recipienttname
            imgSuccLogo.setImageDrawable(requireActivity().resources.getDrawable(R.drawable.ic_cross_image))
            val iv_whitetick = mView.findViewById<ImageView>(R.id.ivWhiteTick)
            iv_whitetick.visibility = View.GONE
            txtReference.text = BaseActivity.transferRef
            txtDateTime.text = formattedDate
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and returns day, short month name and year in the default
     * locale; the time part is dropped, and a mismatched input throws ParseException.
     */
    private fun modifyDateLayout(inputDate: String): String {
        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val df_output = SimpleDateFormat("dd MMM yyyy")
        val date = df_input.parse(inputDate)
        return df_output.format(date)
    }

    /**
     * Same parsing as modifyDateLayout, returning only the four-digit year.
     */
    private fun getYear(inputDate: String): String {
        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val df_output = SimpleDateFormat("yyyy")
        val date = df_input.parse(inputDate)
        return df_output.format(date)
    }

    /**
     * Returns the 24-hour time part, e.g. an input ending "17:05:09" yields "17:05:09".
     */
    private fun gettime(inputDate: String): String {
        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val df_output = SimpleDateFormat("HH:mm:ss")
        val date = df_input.parse(inputDate)
        return df_output.format(date)
    }

    /**
     * Collects whichever of write and read storage are not granted and requests them together with
     * code 501, so the result is delivered to the activity. Returns false when a request was made
     * and true only when both were already granted.
     */
    fun checkStorageRequestPermissions(context: Activity): Boolean {
        val permissionCheck1 = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val permissionCheck2 = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val permissions = ArrayList<String>()
        if (permissionCheck1 != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(
                context,
                permissions.toTypedArray(),
                501
            )
            return false
        }
        return true
    }

    /**
     * Replies are routed by apiNumber. Parse failures are printed and ignored, which leaves the
     * screen as it was.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        // Status "1" sets isScratchNow, stops the loader and passes the data object and the
        // recycler view to StampCollectionAfterPayment; any other status just clears the flag and
        // stops the loader.
        if (apiNumber == ServiceCallBack.API_GET_STAMP_STATUS) {
            try {
                val dataObj =
                    JSONObject(result.toString()).getJSONObject("data")
                if (dataObj.getString("status").equals("1")) {
                    isScratchNow = true
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
                    mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
                    StampCollectionAfterPayment.getInstant().callStampCollectionFun(requireActivity()
                        , dataObj, mView.findViewById(R.id.recycle_stamp_collection)
                    )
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

                val dataObj =
                    JSONObject(result.toString()).getJSONObject("data")
                // title1 is shown as plain text and title2 is parsed as HTML, in compact mode from
                // N onward and with the legacy call below that; only then is the sheet made
                // visible, so other statuses leave it unchanged.
                if (dataObj.getString("status").equals("1")) {

                    var title1 = dataObj.getString("title1")
                    var title2 = dataObj.getString("title2")
                    mView.findViewById<TextView>(R.id.tv_earn_raya_2022).text = title1

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mView.findViewById<TextView>(R.id.tv_txt_raya_2022).text =
                            Html.fromHtml(
                                title2,
                                Html.FROM_HTML_MODE_COMPACT
                            );
                    } else {
                        mView.findViewById<TextView>(R.id.tv_txt_raya_2022).text = Html.fromHtml(
                            title2
                        )
                    }

                    layoutBottomSheet.visibility = View.VISIBLE

                }


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


    }

    /**
     * This runs for any failed call, whatever apiNumber is. It always clears the scratch flag and
     * stops the loader.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {
        isScratchNow = false
        mView.findViewById<ImageView>(R.id.img_loader_tac_login).visibility = View.GONE
        mView.findViewById<ImageView>(R.id.img_loader_tac_login).clearAnimation()
    }

    /**
     * Cancellations are ignored: the loader and isScratchNow keep their current values.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
    }

}
