/*
 * Shows the merchant read from a scanned QR code and lets the user enter an amount and pay it. On
 * creation it builds the view model, binds the views, wires the Next button and the amount border,
 * and then asks the view model for merchant info; the answer comes back through onResponseValid,
 * which fills the title and logo or shows a blocking dialog. Next validates the amount, writes the
 * transfer into BaseActivity's static fields and compares it with the available balance. Enough
 * balance leads to a confirm dialog, a user check and then callTransferDetailsConfirmAPI. Too
 * little balance opens a top-up sheet whose button comes back through onTopupButtonClick.
 */
package com.pelneno.UChatPay.upay.fragment.scanandpay

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.earthling.atminput.ATMEditText
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.fragment.voucher.customview.InsufficientBalanceBottomDialogFragment
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.ConnectionChecker
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import com.pelneno.UChatPay.upay.utility.customview.CustomToast
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import org.json.JSONObject

/**
 * Serves as its own listener for both the view model's merchant lookup and the top-up sheet's
 * button, passing `this` to each.
 */
class ScanAndPayMerchantFragmentView : Fragment(), ScanAndPayFragmentViewModel.OnResponseCompleted,InsufficientBalanceBottomDialogFragment.OnClickTopUpButton {

    /**
     * Assigned in onCreateView and read by every later findViewById, so touching it before the
     * view exists throws.
     */
    internal lateinit var mView: View
    /**
     * Set in onAttach, which runs before onCreateView, so the toasts in isValid and the focus
     * drawables can use it.
     */
    lateinit var mContext: Context
    lateinit var mUpayTransferFragmentMenuViewModel: ScanAndPayFragmentViewModel
    private var toAcc: EditText? = null
    var prefManager: PrefManager? = null
    lateinit var imgUser: ImageView
    lateinit var islamic_layout: RelativeLayout
    lateinit var titleName: TextView
    lateinit var nextButton: Button
    private var requestTac: TextView? = null
    private var cancelButton: Button? = null
    private var mainBackground: LinearLayout? = null
    private var fromAcc: EditText? = null
    private var referenceDetails: EditText? = null
    private var mphoneNumber: EditText? = null
    private var getTAC = ""
    private var getQRKey = ""
    private var getFromAcc: String? = null
    private var getToAcc: String? = null
    private var getRefenceDetails: String? = null
    private var getAmount: String? = null
    private var tacNumber: EditText? = null
    private var edtPinNumber: EditText? = null
    lateinit var amount: ATMEditText
    lateinit var stringVal: List<String>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            R.layout.fragment_scan_and_pay_merchant_view_new, container,
            false
        )
        mView = rootView

        // Must be created before initView, because initView ends in checkResult, which calls into
        // this view model.
        mUpayTransferFragmentMenuViewModel = ScanAndPayFragmentViewModel()
        // Built from the host activity and read only in onTopupButtonClick.
        prefManager = PrefManager(activity as Context)
        initView()
        // Runs after initView because it reads the lateinit amount field that initView binds.
        addFocusChange()
        return mView
    }

    fun initView() {
        imgUser = mView.findViewById(R.id.img_user)
        islamic_layout = mView.findViewById(R.id.islamic_layout)
        titleName = mView.findViewById(R.id.txt_title_menu)
        nextButton = mView.findViewById(R.id.next)
        amount = mView.findViewById(R.id.edtAmount)
        amount.Delimiter = false
        amount.Spacing = false
        amount.Decimals = true
        // Nothing happens unless doubleClickPrevent returns true and isValid passes; isValid shows
        // its own toast when it fails.
        nextButton.setOnClickListener {
            when {
                Utility.getInstance().doubleClickPrevent() -> {
                    when {
                        this.isValid -> {
                            val amountVal = amount.text.toString()
                            // Commas are stripped so the amount can be parsed, so "1,250.00" is
                            // stored as "1250.00".
                            BaseActivity.transferAmount = amountVal.trim().replace(",", "")
                            BaseActivity.transferUpayID = AppConstants.MERCHANT_ID
                            BaseActivity.transferRef = "QR Scan"

                            // Unreadable account JSON falls back to an empty object, where
                            // optString gives "", which makes the balance null and leads to the
                            // toast branch.
                            val accountDetailsJson =
                                try { JSONObject(BaseActivity.accountDetailsJSON) } catch (e: Exception) { JSONObject() }
                            val available_balance =
                                accountDetailsJson.optString("available_balance").trim().toBigDecimalOrNull()
                            val requestedAmount = BaseActivity.transferAmount.toBigDecimalOrNull()

                            // The balance and amount are both parsed as BigDecimal, and an amount equal
                            // to the balance proceeds. For example, a balance of "50.00" with an
                            // amount of "50.00" opens the confirmation, while "50.01" opens the
                            // top-up sheet. A missing or unreadable balance stops here with a message.
                            if (available_balance == null || requestedAmount == null) {
                                BaseActivity.showToast(requireContext(), "Please fill in the required information")
                            } else if (available_balance >= requestedAmount) {
                                alertConfirm("To proceed, please confirm the details.")
                            } else {
                                // INSUFFICIENT BALANCE HERE
                                val bottomTitleText = resources.getString(R.string.insufficient_balance_bottom_popup_text)
                                val actionBottomDialog = InsufficientBalanceBottomDialogFragment.newInstance(this,bottomTitleText)
                                // The sheet gets this fragment as its listener, so its Top Up
                                // button calls onTopupButtonClick.
                                actionBottomDialog!!.show(requireFragmentManager(), "ActionBottomDialogFragment.TAG")
                            }
                        }
                    }
                }
            }
        }

        // The placeholder logo stays visible and the merchant image stays hidden until
        // onResponseValid finds a merchant URL.
        val imgLogo: ConstraintLayout = mView.findViewById(R.id.img_empty_logo)
        imgLogo.visibility = View.VISIBLE
        imgUser.setVisibility(View.GONE)

        // Called last so every view the merchant callback may touch (titleName, imgUser,
        // islamic_layout) is already bound.
        checkResult()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    private fun checkResult() {
        getQRKey = ""
        try {
            // An empty scan result skips the lookup, which leaves the placeholder logo and an
            // unset title.
            if (BaseActivity.qrCodeResult.length > 0) {
                mUpayTransferFragmentMenuViewModel.callMerchantInfoLive(
                    requireActivity(),
                    BaseActivity.qrCodeResult,
                    this
                )
            }
        } catch (e: Exception) {
            // Any exception from starting the lookup, such as requireActivity on a detached
            // fragment, shows the failure dialog and resets the logo views.
            e.printStackTrace()
            failed("Invalid Zapp QR Code")
            val imgLogo: ConstraintLayout = mView.findViewById(R.id.img_empty_logo)
            imgLogo.visibility = View.VISIBLE
            imgUser.setVisibility(View.GONE)
            islamic_layout.visibility = View.GONE
        }
    }

    private fun addFocusChange() {
        // Swaps the amount box border between a dark one while focused and the idle one when left
        // blank.
        amount.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->

            try {
                if (hasFocus) {
                    val layout: ConstraintLayout = mView.findViewById(R.id.rdfragClAmount)
                    val drawable =
                        ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)
                    layout.background = drawable
                } else {
                    // Only a blank amount gets the idle border back; a filled one keeps the
                    // dark border, as on the other amount screens.
                    if (amount.text.toString().trim() == "") {
                        val layout: ConstraintLayout = mView.findViewById(R.id.rdfragClAmount)
                        val drawable =
                            ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                        layout.background = drawable
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Returns true only for a non-blank amount that parses above zero once commas are removed,
     * with a non-empty MERCHANT_ID. Each failed check shows a toast and returns false. For
     * example, "0.00" parses to 0.0, fails the greater-than-zero check and shows "Please enter
     * amount". Text that does not parse, such as "abc", throws inside the try and returns false
     * with no toast.
     */
    val isValid: Boolean
        get() {
            var value = false
            try {
                if (amount.text.toString().trim().equals("")) {
                    Toast.makeText(mContext, "Please enter amount", Toast.LENGTH_SHORT).show()
                } else {
                    val amountVal = amount.text.toString()
                    if (!(amountVal.trim().replace(",", "").toFloat() > 0.0)) {
                        Toast.makeText(mContext, "Please enter amount", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        if (AppConstants.MERCHANT_ID.equals("")) {
                            Toast.makeText(mContext, mContext.resources.getString(R.string.connection_problem_try_again_later), Toast.LENGTH_SHORT).show()
                        } else {
                            value = true
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return value
        }

    /**
     * An empty message is replaced by the connection-problem string. The dialog can't be
     * cancelled, so BACK is the only way out.
     */
    protected fun failed(message: String) {
        var result = message
        if (result.length == 0 || result.equals("", ignoreCase = true)) {
            result = requireActivity().resources
                .getString(R.string.connection_problem_try_again_later)
        }

        AlertDialog.Builder(activity as Context)
            .setCancelable(false)
            .setTitle("Zapp")
            .setMessage(result)
            .setPositiveButton("BACK") { dialog, which ->
                BaseActivity.transferAmount = "0.00"
                // The transfer fields are reset to placeholder values before the activity closes,
                // so no half-filled transfer is left in the shared statics.
                BaseActivity.transferFrom = "-"
                BaseActivity.transferTo = "-"
                BaseActivity.transferToName = "-"
                BaseActivity.transferRef = "-"

                // Marks the transfer as failed just before the activity finishes.
                BaseActivity.checkTransfer = "FAILED"
                requireActivity().finish()
            }.show()
    }

    // Asks the user to confirm the payment
    protected fun alertConfirm(message: String) {
        // The dialog can't be cancelled; Back only closes it, while Proceed hands off to
        // AlertboxListener.
        AlertDialog.Builder(activity as Context).setCancelable(false)
            .setTitle("Make your payment").setMessage(message).setPositiveButton("Proceed", AlertboxListener())
            .setNegativeButton("Back") { dialog, which -> }.show()
    }

    // Listener for the Proceed button of the confirmation dialog
    private inner class AlertboxListener : DialogInterface.OnClickListener, Utility.GetUserValidationResponse {
        // Validates the user before paying
        override fun onClick(dialog: DialogInterface, which: Int) {
            // Passes this listener to callShowBalanceMethod, so the payment continues only through
            // onValidUserResponse.
            Utility.getInstance().callShowBalanceMethod(activity!!, this)
        }

        /**
         * A false result does nothing, leaving the user on this screen with the amount intact.
         */
        override fun onValidUserResponse(response: Boolean) {
            if (response) {
                callScanAndPayAPI()
            }
        }
    }

    /**
     * A false response is ignored. IS_VALID is compared as the string "false"; that case hides the
     * whole view and shows the full-screen dialog instead.
     */
    override fun onResponseValid(response: Boolean) {
        if (response) {
            if (AppConstants.IS_VALID == "false") {
                mView.setVisibility(View.GONE)
                displayDialog()
            } else {
                // MERCHANT_ID is shown as the title whether or not a logo URL is present.
                titleName.text = AppConstants.MERCHANT_ID

                if (AppConstants.MERCHANT_URL.length > 0) {
                    val imgLogo: ConstraintLayout = mView.findViewById(R.id.img_empty_logo)
                    imgLogo.visibility = View.GONE
                    imgUser.visibility = View.VISIBLE
                    // Only "703" shows the layout and "702" and "704" hide it; any other value
                    // leaves its current visibility unchanged.
                    when (AppConstants.SHAHRIAH_CATEGORY) {
                        "702" -> islamic_layout.visibility = View.GONE
                        "703" -> islamic_layout.visibility = View.VISIBLE
                        "704" -> islamic_layout.visibility = View.GONE
                    }

                    // Shows the animated placeholder while loading, then rounds the image corners
                    // with a radius of 12 and a margin of 0.
                    val creator = Picasso.get()
                    .load(AppConstants.MERCHANT_URL)
                    .placeholder(R.drawable.progress_animation)
                    .transform(RoundedCornersTransformation(12,0))

                    creator.into(imgUser)
                } else {
                    val imgLogo: ConstraintLayout = mView.findViewById(R.id.img_empty_logo)
                    imgLogo.visibility = View.VISIBLE
                    imgUser.setVisibility(View.GONE)
                    islamic_layout.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Reads BaseActivity.transferUpayID, which the Next handler sets, so it only carries the
     * merchant after Next has run.
     */
    fun callScanAndPayAPI() {
        mUpayTransferFragmentMenuViewModel.callTransferDetailsConfirmAPI(
            requireActivity(),
            BaseActivity.transferUpayID,
            this
        )
    }

    /**
     * An empty code does nothing; otherwise the code's key-value data and USER_MERCHANT_KEY are
     * passed to getMerchantID.
     */
    fun getAllDataFromQRCode(qrCode: String) {
        if (qrCode.length > 0) {
            val transferKeyValue = Utility.getInstance().getTransferKeyValue(qrCode)
            Utility.getInstance().getMerchantID(
                AppConstants.USER_MERCHANT_KEY,
                transferKeyValue
            )
        }
    }

    /**
     * Full-screen dialog with a transparent background that can't be cancelled, so its button is
     * the only way out.
     */
    fun displayDialog() {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.islamic_dialog)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT
        )
        dialog.setCancelable(false)
        val dialogButton = dialog.findViewById(R.id.succesDoneBtn) as Button
        dialogButton.text = "Return To Homepage"
        dialogButton.setOnClickListener {
            // If the fragment has already left its activity, the click only dismisses the dialog.
            val act = activity
            if (act != null) {
                act.runOnUiThread {
                    val intent = Intent(activity!!, HomeScreenActivityViewNew::class.java)
                    // CLEAR_TOP lets the home screen come back from the back stack rather than sit
                    // on top of the payment screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    requireActivity().finish()
                }
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Each check must pass in order. With no connection or a non-Malaysian user, a toast is shown.
     * A second tap within doubleClickPrevent's window, or an inactive wallet, does nothing.
     * Otherwise PostMainActivity opens on the deposit fragment and this activity finishes.
     */
    override fun onTopupButtonClick(isClicked: Boolean) {
        if (ConnectionChecker.getInstance().isConnected(requireActivity())) {
            if (prefManager!!.isMalaysian) {
                if (Utility.getInstance().doubleClickPrevent()) {
                    if (prefManager!!.activeWallet) {
                        startActivity(
                            Intent(
                            requireActivity(),
                            PostMainActivity::class.java
                        ).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.DEPOSIT_FRAGMENT))
                        requireActivity().finish()
                    }
                }
            } else {
                CustomToast.showCustomToast("Sorry, this feature is not available to Non-Malaysians")
            }

        } else {
            CustomToast.showCustomToast(resources.getString(R.string.plz_check_internet_connection))
        }
    }
}
