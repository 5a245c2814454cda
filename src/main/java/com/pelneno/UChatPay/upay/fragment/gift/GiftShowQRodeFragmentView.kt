/*
 * Shows a voucher or gift code, passed in as a JSON string under AppConstants.KEY_EVENT_ID, as a
 * QR image, a barcode and text, and reworks the wording when the JSON has a non-empty "url".
 * initView reads jsonResult and KEY_GIFT_VOUCHER_PAGE from the arguments, and every later handler
 * re-parses those two fields. The done button opens the redeem-successful screen when there is no
 * url; otherwise it opens a ShopNowBottomDialogFragment, whose buttons call back into
 * onConfirmButtonClick or onShopLaterButtonClick. The merchant-code dialog sends the typed code to
 * a web service, and the reply in onRequestComplete either opens the success screen or shows a
 * toast. The host must be a VoucherBaseActivity when the flag is "true" and a PostMainActivity
 * otherwise, because the code casts mContext to those types to get a fragment manager.
 */
package com.pelneno.UChatPay.upay.fragment.gift

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.activity.ui.voucher.VoucherBaseActivity
import com.pelneno.UChatPay.upay.fragment.gift.viewmodel.CheckMerchantCodeModelView
import com.pelneno.UChatPay.upay.fragment.voucher.customview.ShopNowBottomDialogFragment
import com.pelneno.UChatPay.upay.fragment.voucher.viewmodel.CheckMerchantCodeVoucherModelView
import com.pelneno.UChatPay.upay.fragment.voucher.voucherhistory.VoucherHistoryDetailFragmentView
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONObject

/**
 * The class implements the click, service-callback and both bottom-sheet button interfaces, so it
 * passes itself as the listener to its views, to the web service call and to
 * ShopNowBottomDialogFragment.newInstance.
 */
class GiftShowQRodeFragmentView : Fragment(), View.OnClickListener, ServiceCallBack,
    ShopNowBottomDialogFragment.OnClickConfirmButton,
    ShopNowBottomDialogFragment.OnClickShopLaterButton {

    /**
     * Set in onAttach, which runs before onCreateView, so initView can already use it for
     * resources. Later it is also cast to the host activity type.
     */
    lateinit var mContext: Context
    /**
     * Raw JSON from the arguments. It stays "" when there are no arguments; every reader then
     * fails to parse it inside a try, and getUrlFromData returns "".
     */
    var jsonResult = ""
    /**
     * A String flag, not a Boolean, and it is only ever compared with "true". It picks the host
     * activity type and is passed on to the success screen under AppConstants.KEY_FRAGMENT.
     */
    var KEY_GIFT_VOUCHER_PAGE = "false"
    lateinit var checkMerchantCodeModelView: CheckMerchantCodeModelView
    /**
     * Used for the merchant-code check in both flag cases. Its reply comes back to
     * onRequestComplete with ServiceCallBack.API_CHECK_MERCHANT_CODE.
     */
    lateinit var checkMerchantCodeVoucherModelView: CheckMerchantCodeVoucherModelView
    lateinit var mView: View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_gift_show_qrode_fragment_view, container, false)
        checkMerchantCodeModelView = CheckMerchantCodeModelView()
        checkMerchantCodeVoucherModelView = CheckMerchantCodeVoucherModelView()
        // mView must be assigned before this call, because initView finds every child view through
        // it.
        initView()
        return mView;
    }

    fun initView() {
        // With no arguments nothing is filled in, and the layout's default texts remain.
        if (arguments != null) {
            try {
                // If the key is absent, the !! throws and the outer catch skips the rest of this
                // first pass. The second pass below still runs.
                jsonResult = arguments!!.getString(AppConstants.KEY_EVENT_ID)!!
                val jsonObject = JSONObject(jsonResult)
                (mView.findViewById<View>(R.id.qr_image) as ImageView).setImageBitmap(
                    Utility.instance.encodeAsBitmap(
                        jsonObject.getString("coupon_code")
                    )
                )
                // The barcode is set as a background drawable, so it is stretched to the view's
                // bounds. The QR code is set as the image bitmap instead.
                mView.findViewById<View>(R.id.img_barcode)
                    .background = BitmapDrawable(
                    mContext.resources, Utility.instance.encodeAsBarcodeBitmap(
                        jsonObject.getString("coupon_code")
                    )
                )
                (mView.findViewById<View>(R.id.txt_gift_code) as TextView).text =
                    "Voucher Code : " + jsonObject.getString("coupon_code")
                mView.findViewById<View>(R.id.txt_key_merchant_code).setOnClickListener(this)
                mView.findViewById<View>(R.id.btn_done).setOnClickListener(this)
                // optString returns "" for a missing key. Any value other than "1", including an
                // absent key, hides both the merchant-code link and its label.
                if (jsonObject.optString("merchent_redeemable") == "1") {
                    (mView.findViewById<View>(R.id.textView149) as TextView).visibility =
                        View.VISIBLE
                    (mView.findViewById<View>(R.id.txt_key_merchant_code) as TextView).visibility =
                        View.VISIBLE
                } else {
                    (mView.findViewById<View>(R.id.textView149) as TextView).visibility = View.GONE
                    (mView.findViewById<View>(R.id.txt_key_merchant_code) as TextView).visibility =
                        View.GONE
                }
                // getString throws when "validation_code" is missing, which jumps to the outer
                // catch and skips the url block below.
                if (jsonObject.getString("validation_code") == "") {
                    (mView.findViewById<View>(R.id.txt_validation_code) as TextView).text = ""
                    (mView.findViewById<View>(R.id.txt_validation_code) as TextView).visibility =
                        View.GONE
                } else {
                    (mView.findViewById<View>(R.id.txt_validation_code) as TextView).visibility =
                        View.VISIBLE
                    (mView.findViewById<View>(R.id.txt_validation_code) as TextView).text =
                        "Validation Code: " + jsonObject.getString("validation_code")
                }
                // This has its own try so that a failure here, such as a missing "voucher_title",
                // leaves the code and validation views already filled in.
                try {
                    // A non-empty url switches the screen to the online-voucher wording and makes
                    // the code text tap-to-copy.
                    if (getUrlFromData() != "") {
                        (mView.findViewById(R.id.txt_title) as TextView).text =
                            jsonObject.getString("voucher_title") + " Voucher"
                        (mView.findViewById(R.id.txt_sub_title) as TextView).text =
                            "Key in voucher code when you check out merchant’s payment page"
                        (mView.findViewById(R.id.btn_done) as Button).text = "Use Code Now"
                        (mView.findViewById<View>(R.id.txt_gift_code) as TextView).text =
                            "Copy Voucher Code : " + jsonObject.getString("coupon_code")
                        mView.findViewById<TextView>(R.id.txt_gift_code)
                            .setTextColor(Color.parseColor("#20c997"));
                        mView.findViewById<TextView>(R.id.txt_gift_code)
                            .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_file_copy, 0, 0, 0);
                        // This listener replaces nothing else on this view, because the view was
                        // never registered with the fragment's onClick.
                        mView.findViewById<TextView>(R.id.txt_gift_code)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(p0: View?) {
                                    // Reads "coupon_code" from the captured jsonObject at tap
                                    // time.
                                    copyTextToClipboard(jsonObject.getString("coupon_code"))
                                }
                            })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // This is a separate try, so this second pass runs even when the first pass threw
            // partway through.
            try {
                // If the key is absent, the !! throws before the assignment, so the flag keeps
                // "false" and the voucher-page overrides are skipped.
                KEY_GIFT_VOUCHER_PAGE = arguments!!.getString(AppConstants.KEY_GIFT_VOUCHER_PAGE)!!
                if (KEY_GIFT_VOUCHER_PAGE == "true") {
                    val jsonObject = JSONObject(jsonResult)
                    (mView.findViewById<View>(R.id.txt_gift_code) as TextView).text =
                        "Voucher Code : " + jsonObject.getString("coupon_code")
                    // On the voucher page the validation view shows "deal_code" instead,
                    // overwriting the first pass. For example, a non-empty validation_code with an
                    // empty deal_code ends up hidden.
                    if (jsonObject.getString("deal_code") == "") {
                        (mView.findViewById<View>(R.id.txt_validation_code) as TextView).text = ""
                        (mView.findViewById<View>(R.id.txt_validation_code) as TextView).visibility =
                            View.GONE
                    } else {
                        (mView.findViewById<View>(R.id.txt_validation_code) as TextView).visibility =
                            View.VISIBLE
                        (mView.findViewById<View>(R.id.txt_validation_code) as TextView).text =
                            "Deals Code : " + jsonObject.getString("deal_code")
                    }
                    try {
                        // Hooks the host toolbar's back button to pop this fragment's back stack.
                        // It sits in its own try because the host may lack that view.
                        activity!!.findViewById<ImageView>(R.id.toolbarBackBtn)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(p0: View?) {
                                    fragmentManager!!.popBackStack()
                                }
                            })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        // The title here gets the suffix " Voucher Code". The colour, icon and
                        // copy listener that the first pass set on the code text stay in place,
                        // although the text prefix was reset above.
                        if (getUrlFromData() != "") {
                            (mView.findViewById(R.id.txt_title) as TextView).text =
                                jsonObject.getString("voucher_title") + " Voucher Code"
                            (mView.findViewById(R.id.txt_sub_title) as TextView).text =
                                "Key in voucher code when you check out merchant’s payment page"
                            (mView.findViewById(R.id.btn_done) as Button).text = "Use Code Now"
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    /**
     * Returns the "url" value, or "" when jsonResult does not parse or has no "url" key. Every
     * caller treats "" as "no link".
     */
    fun getUrlFromData(): String {
        var url = ""
        try {
            val jsonObject = JSONObject(jsonResult)
            url = jsonObject.getString("url")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return url
    }

    /**
     * Needs the fragment attached, because activity!! throws otherwise.
     */
    private fun copyTextToClipboard(voucherCode: String) {
        val clipboardManager =
            activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("text", voucherCode)
        clipboardManager.setPrimaryClip(clipData)
        Toast.makeText(activity, "Copied to clipboard", Toast.LENGTH_LONG).show()
    }


    override fun onClick(v: View?) {
        // Only btn_done and txt_key_merchant_code register this fragment as their listener, so
        // other ids fall through the when.
        when (v!!.id) {
            R.id.btn_done -> {
                // Empty url: go straight to the success screen. Otherwise open the bottom sheet
                // with jsonResult. Both values of the flag take this same path.
                val url = getUrlFromData()
                if (KEY_GIFT_VOUCHER_PAGE == "true") {
                    if (url == "") {
                        callFragmentTransactionForSuccess()
                    } else {
                        val bottomSheetDialogFragment =
                            ShopNowBottomDialogFragment.newInstance(this, this, jsonResult)!!
                        bottomSheetDialogFragment.show(
                            fragmentManager!!,
                            "ActionBottomDialogFragment.TAG"
                        )
                    }
                } else {
                    if (url == "") {
                        callFragmentTransactionForSuccess()
                    } else {
                        val bottomSheetDialogFragment =
                            ShopNowBottomDialogFragment.newInstance(this, this, jsonResult)!!
                        bottomSheetDialogFragment.show(
                            fragmentManager!!,
                            "ActionBottomDialogFragment.TAG"
                        )
                    }
                }
            }
            R.id.txt_key_merchant_code -> {
                val dialog = Dialog(activity!!)
                dialog.setContentView(R.layout.dialog_view_merchant_code)
                // The transparent window background plus MATCH_PARENT layout lets the dialog
                // layout draw its own full-screen overlay.
                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                val edtCode = dialog.findViewById(R.id.edt_code) as EditText
                val btnConfirm = dialog.findViewById(R.id.btn_confirm) as Button
                dialog.findViewById<View>(R.id.ic_close).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        dialog.dismiss()
                    }
                })
                // After each edit the confirm button is restyled. It stays clickable either way,
                // and validity is checked again on click.
                edtCode.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        setBtnClickable(btnConfirm, edtCode)
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                })
                btnConfirm.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        try {
                            // isValid with true shows a toast on empty input. The dialog closes
                            // only for non-empty text, and the code is trimmed before sending.
                            if (isValid(true, edtCode)) {
                                dialog.dismiss()
                                if (KEY_GIFT_VOUCHER_PAGE == "true") {
                                    val jsonObject = JSONObject(jsonResult)
                                    // Sends "coupon_id" and the code. The result arrives
                                    // asynchronously in onRequestComplete, and a parse failure
                                    // here is only printed.
                                    checkMerchantCodeVoucherModelView.callCheckMerchantCodeWebservice(
                                        activity!!,
                                        this@GiftShowQRodeFragmentView,
                                        jsonObject.getString("coupon_id"),
                                        edtCode.text.toString().trim(),
                                        ServiceCallBack.API_CHECK_MERCHANT_CODE
                                    )
                                } else {
                                    val jsonObject = JSONObject(jsonResult)
                                    checkMerchantCodeVoucherModelView.callCheckMerchantCodeWebservice(
                                        activity!!,
                                        this@GiftShowQRodeFragmentView,
                                        jsonObject.getString("coupon_id"),
                                        edtCode.text.toString().trim(),
                                        ServiceCallBack.API_CHECK_MERCHANT_CODE
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
                dialog.show()
            }
        }
    }

    /**
     * Opens the success screen stamped with the current time, in the default time zone, formatted
     * as "yyyy-MM-dd HH:mm:ss". If formatting fails, the date passed on is "".
     */
    private fun callFragmentTransactionForSuccess() {
        var dateFormatGmt = ""
        try {
            val cal = Calendar.getInstance()
            println("Current time => " + cal.time)
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            dateFormatGmt = df.format(cal.time)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The flag decides the cast. A host of the other type throws ClassCastException, which
        // nothing here catches.
        val transaction: FragmentTransaction = if (KEY_GIFT_VOUCHER_PAGE == "true") {
            (mContext as VoucherBaseActivity).supportFragmentManager.beginTransaction()
        } else {
            (mContext as PostMainActivity).supportFragmentManager.beginTransaction()
        }
        val bundle = Bundle()
        bundle.putString(
            AppConstants.gift_success_unsuccess_status,
            mContext.getString(R.string.redeem_successful)
        )
        bundle.putString(AppConstants.gift_success_unsuccess_date, dateFormatGmt)
        // Passes the flag on, so the success screen knows which flow opened it.
        bundle.putString(AppConstants.KEY_FRAGMENT, KEY_GIFT_VOUCHER_PAGE)
        val giftRedeemSuccessful = GiftRedeemSuccessfulFragmentView()
        giftRedeemSuccessful.arguments = bundle
        // Replacing the container and adding to the back stack lets the user go back to this
        // screen.
        transaction.replace(R.id.container, giftRedeemSuccessful, "GiftSuccessPage")
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Called from the bottom sheet's confirm button, and the flag argument is not read. It pops
     * the top back-stack entry, pushes the voucher history detail screen with jsonResult, then
     * opens the url in a browser.
     */
    override fun onConfirmButtonClick(flag: Boolean) {
        try {
            val urlPaste: String
            fragmentManager!!.popBackStack()
            val mFragMGR = if (KEY_GIFT_VOUCHER_PAGE == "true") {
                (mContext as VoucherBaseActivity).supportFragmentManager
            } else {
                (mContext as PostMainActivity).supportFragmentManager
            }
            val mFragTrans = mFragMGR.beginTransaction()
            val voucherHistoryDetailFragmentView = VoucherHistoryDetailFragmentView()
            val bundle = Bundle()
            bundle.putString(AppConstants.KEY_VOUCHER_HISTORY_DETAILS_DATA, jsonResult)
            voucherHistoryDetailFragmentView.arguments = bundle
            mFragTrans.replace(
                R.id.container,
                voucherHistoryDetailFragmentView,
                "UPayTransfer"
            )
            mFragTrans.addToBackStack(null)
            mFragTrans.commit()
            urlPaste = getUrlFromData()
            // The url is trimmed before parsing. If no activity can handle the intent,
            // startActivity throws and the catch below only prints the error.
            val uri = Uri.parse(urlPaste.trim())
            val browserIntent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(browserIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only a true flag opens the success screen; false leaves this screen showing.
     */
    override fun onShopLaterButtonClick(flag: Boolean) {
        if (flag) {
            callFragmentTransactionForSuccess()
        }
    }

    /**
     * Only changes the colours and background; it does not enable or disable the button.
     */
    fun setBtnClickable(btnConfirm: Button, edtCode: EditText) {
        if (isValid(false, edtCode)) {
            btnConfirm.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            btnConfirm.background = ContextCompat.getDrawable(mContext, R.drawable.button_round)
        } else {
            btnConfirm.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.requestDetailFragNxtGrayColor
                )
            )
            btnConfirm.background = ContextCompat.getDrawable(mContext, R.drawable.button_round_grey)
        }
    }

    /**
     * True for any non-empty text, including spaces only. flagShow controls the toast, so typing
     * (false) stays silent and the confirm click (true) warns.
     */
    fun isValid(flagShow: Boolean, edtCode: EditText): Boolean {
        var flagIsValid = false
        if (edtCode.text.toString() == "") {
            if (flagShow) {
                Toast.makeText(mContext, "Please enter Code", Toast.LENGTH_SHORT).show()
            }
        } else {
            flagIsValid = true
        }
        return flagIsValid
    }

    /**
     * Parses result.toString() and reads the "data" object. Only an exact "msg" match opens the
     * success screen, dated with the server's "redeemeddate"; any other msg shows a toast.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        // Replies for other API numbers are ignored.
        if (apiNumber == ServiceCallBack.API_CHECK_MERCHANT_CODE) {
            try {
                val mRootObj = JSONObject(result.toString())
                val jsonObject = mRootObj.getJSONObject("data")

                if (jsonObject.getString("msg") == "succesful") {
                    val mFragMGR = if (KEY_GIFT_VOUCHER_PAGE == "true") {
                        (mContext as VoucherBaseActivity).supportFragmentManager
                    } else {
                        (mContext as PostMainActivity).supportFragmentManager
                    }
                    val mFragTrans = mFragMGR.beginTransaction()
                    val bundle = Bundle()
                    bundle.putString(
                        AppConstants.gift_success_unsuccess_status,
                        mContext.getString(R.string.redeem_successful)
                    )
                    bundle.putString(
                        AppConstants.gift_success_unsuccess_date,
                        jsonObject.getString("redeemeddate")
                    )
                    bundle.putString(AppConstants.KEY_FRAGMENT, KEY_GIFT_VOUCHER_PAGE)
                    val giftRedeemSuccessful = GiftRedeemSuccessfulFragmentView()
                    giftRedeemSuccessful.arguments = bundle
                    mFragTrans.replace(R.id.container, giftRedeemSuccessful, "GiftSuccessPage")
                    mFragTrans.addToBackStack(null)
                    mFragTrans.commit()
                } else {
                    Toast.makeText(mContext, "Incorrect merchant code", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // A malformed reply, or a host-activity cast failure, is only printed, so the user
                // sees nothing.
                e.printStackTrace()
            }
        }
    }

    /**
     * Errors and cancellations are ignored, and the merchant-code dialog has already been
     * dismissed by then.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {}

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {}
}
