/*
 * Shows a payment form for one charity. The charity entry comes from the fragment arguments and
 * fills the title, logo and an optional fixed amount. On Next the amount is checked against the
 * available balance in BaseActivity's account JSON, which opens either the insufficient-balance
 * sheet or a confirm dialog. After confirmation and user validation, the view model sends the
 * payment with this fragment as callback, and onRequestComplete opens the done screen. State is
 * shared through static fields: checkResult sets AppConstants.MERCHANT_ID and the Next handler
 * sets BaseActivity.transferAmount, and isValid and callScanAndPayAPI read them later.
 */
package com.pelneno.UChatPay.upay.fragment.services.charity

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

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.earthling.atminput.ATMEditText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.activity.ui.charity.CharityServiceBaseActivity
import com.pelneno.UChatPay.upay.fragment.scanandpay.ScanAndPayFragmentViewModel
import com.pelneno.UChatPay.upay.fragment.services.charity.model.CharityServicesModel
import com.pelneno.UChatPay.upay.fragment.services.charity.viewmodel.MakeCharityPaymentViewModel
import com.pelneno.UChatPay.upay.fragment.voucher.customview.InsufficientBalanceBottomDialogFragment
import com.pelneno.UChatPay.upay.activity.ui.homescreen.HomeScreenActivityViewNew
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.ConnectionChecker
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import com.pelneno.UChatPay.upay.utility.customview.CustomToast
import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import org.json.JSONObject

/**
 * Acts as the view and as the callback target for three sources: the scan-and-pay validation
 * result, the payment web service, and the top-up button of the insufficient-balance sheet.
 */
class CharityPayMerchantFragmentView : Fragment() ,
    ScanAndPayFragmentViewModel.OnResponseCompleted, ServiceCallBack,
    InsufficientBalanceBottomDialogFragment.OnClickTopUpButton{

    /**
     * Assigned in onAttach and used to load border drawables in the focus listeners, so those
     * listeners can only run after the fragment is attached.
     */
    lateinit var mContext: Context
    /**
     * Set up in initView to show no delimiter and no spacing but to allow decimals, so the typed
     * text can be parsed as a float once commas are removed.
     */
    lateinit var amount: ATMEditText
    lateinit var islamic_layout: RelativeLayout
    lateinit var nextButton: Button
    /**
     * Root of the inflated layout; every findViewById in this class goes through it, so it must be
     * set before initView or addFocusChange run.
     */
    internal lateinit var mView: View
    lateinit var makeCharityPaymentViewModel: MakeCharityPaymentViewModel

    lateinit var titleName: TextView
    lateinit var stringVal: List<String>
    lateinit var imgUser:ImageView
    private var fromAcc: EditText? = null
    private var toAcc: EditText? = null
    private var mphoneNumber: EditText? = null
    private var referenceDetails: EditText? = null
    private var tacNumber: EditText? = null
    private var edtPinNumber: EditText? = null
    private var requestTac: TextView? = null
    private var cancelButton: Button? = null
    private var getFromAcc: String? = null
    private var getToAcc: String? = null
    private var getRefenceDetails: String? = null
    private var getAmount: String? = null
    private var getTAC: String? = ""
    private var mainBackground: LinearLayout? = null
    /**
     * Holds is_multiple_choice from the charity entry as text. "0" shows the reference box, and
     * only "0" and "1" can pass isValid. The value is also sent with the payment.
     */
    var isMultipleChoice:String="";
    var  prefManager:PrefManager?=null

    var tv_tax_exemption_txt:TextView?=null
override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_charity_pay_merchant_view_new, container, false)
        // The view model is scoped to this fragment, so it lives as long as the fragment does.
        makeCharityPaymentViewModel = ViewModelProvider(this).get(MakeCharityPaymentViewModel::class.java)
        // initView must run before addFocusChange because addFocusChange reads the lateinit amount
        // field, which is assigned only in initView.
        initView()
        addFocusChange()
        return mView
    }


    fun initView() {
        imgUser=mView.findViewById(R.id.img_user)
        islamic_layout=mView.findViewById(R.id.islamic_layout)
        titleName = mView.findViewById(R.id.txt_title_menu)
        nextButton = mView.findViewById(R.id.btn_next)
        amount = mView.findViewById(R.id.edtAmount)

        tv_tax_exemption_txt=mView.findViewById(R.id.tv_tax_exemption_txt)
        amount!!.Delimiter = false
        amount!!.Spacing = false
        amount!!.Decimals = true
        // Read later by onTopupButtonClick for the nationality and active-wallet checks.
        prefManager= PrefManager(activity)
        nextButton.setOnClickListener {
            // Repeated taps in quick succession are ignored, so only one balance check and one
            // confirm dialog open.
            if (Utility.getInstance().doubleClickPrevent()) {
                if (isValid()) { // Checking is amount valid or not.
                    var string:String=amount!!.getText().toString().trim ()
                    // Commas are removed so a value such as "1,250.50" becomes "1250.50", which
                    // toFloat can parse here and the payment call can send.
                    BaseActivity.transferAmount=string.replace(",","")
                    BaseActivity.transferUpayID=AppConstants.MERCHANT_ID
                    BaseActivity.transferRef="QR Scan"
                    // Needs BaseActivity.accountDetailsJSON to be loaded and to contain
                    // available_balance as numeric text.
                    val availableBalance=JSONObject(BaseActivity.accountDetailsJSON!!).getString("available_balance").trim().toFloat()
                    val transferFromAmout=BaseActivity.transferAmount!!.toFloat()
                    // Only a strictly smaller balance blocks the payment. For example, a balance
                    // of 50.00 with 80.00 entered opens the sheet, while 80.00 with 80.00 goes on
                    // to confirmation.
                    if(availableBalance<transferFromAmout)
                    {
                        val bottomSheetDialogFragment = InsufficientBalanceBottomDialogFragment.newInstance(
                            this,resources.getString(R.string.insufficient_balance_bottom_popup_text));
                        bottomSheetDialogFragment!!.show(requireFragmentManager(), "ActionBottomDialogFragment.TAG");

                    }else {
                        alertConfirm("To proceed, please confirm the details.")
                    }
                }

            }
        }
      // The empty-logo placeholder is shown first; checkResult switches to the real logo only if
      // the charity entry loads.
      val layoutEmpty:ConstraintLayout=mView.findViewById(R.id.img_empty_logo)
        layoutEmpty.visibility=View.VISIBLE
        imgUser.visibility=View.GONE
        checkResult()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    private var getQRKey: String = ""

    /**
     * All reads from the arguments sit inside one try. A missing bundle, a failed cast or a null
     * id, image or name ends in the catch, which shows the failure dialog and restores the
     * placeholder.
     */
    private fun checkResult() {
        getQRKey = ""
        try {
         val dataModel=   arguments!!.getSerializable(AppConstants.KEY_CHARITY_PACKAGE_LIST_DATA) as CharityServicesModel;
        // These static values outlive this fragment and are read later by isValid,
        // callScanAndPayAPI and onResponseValid.
        AppConstants.MERCHANT_ID=dataModel.id!!;
            AppConstants.MERCHANT_URL=dataModel.image!!;
            isMultipleChoice=dataModel.is_multiple_choice.toString();
          titleName.text = dataModel.name
            // The logo is loaded with a corner radius of 12 and no margin, and the progress
            // drawable shows while it loads.
            Picasso.get().load(AppConstants.MERCHANT_URL).placeholder(R.drawable.progress_animation)
                .transform(RoundedCornersTransformation(12, 0)).into(imgUser)
            val layoutEmpty:ConstraintLayout=mView.findViewById(R.id.img_empty_logo)
            layoutEmpty.visibility=View.GONE
            imgUser.visibility=View.VISIBLE

            // When the entry carries a preset amount, that amount is written into the field and
            // the field is disabled, so the donor cannot change it.
            if(dataModel.amount!="") {
                try {
                    amount.setText(dataModel.amount)
                    amount.setEnabled(false);
                }catch (e:Exception)
                {
                    e.printStackTrace()
                }
            }

// The reference box is shown only for "0"; every other value hides it.
if(isMultipleChoice=="0")
{
    val inputLayout: TextInputLayout =mView.findViewById(R.id.input_reference)
    inputLayout.visibility=View.VISIBLE;
}else{
    val inputLayout: TextInputLayout =mView.findViewById(R.id.input_reference)
    inputLayout.visibility=View.GONE;
}

            // The tax-exemption note is shown only when the upper-cased charity name contains the
            // fixed text. A null name throws and ends in the catch below.
            if (dataModel.name!!.toUpperCase().contains("EN XIN")){
                tv_tax_exemption_txt?.visibility=View.VISIBLE;
            }else{
                tv_tax_exemption_txt?.visibility=View.GONE;
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // The failure dialog's button ends the activity, so the user cannot go on to pay with
            // a charity entry that failed to load.
            failed("Invalid Zapp QR Code")
            val layoutEmpty:ConstraintLayout=mView.findViewById(R.id.img_empty_logo)
            layoutEmpty.visibility=View.VISIBLE
            imgUser.visibility=View.GONE
            islamic_layout.visibility=View.GONE
        }
    }

    /**
     * Focus gives the amount box the dark border. On leaving focus, the plain border comes back
     * only when the parsed value is zero or below. Empty input throws in toFloat, the exception is
     * caught, and the dark border stays.
     */
    private fun addFocusChange() {
        amount!!.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                try {
                    if (hasFocus) {
                        val mainLayout:ConstraintLayout=mView.findViewById(R.id.rdfragClAmount)
                        mainLayout.background=
                            ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)


                    } else {
                            var string = amount!!.text.toString().trim().replace(",", "")
                            val finalString = string
                            val amountVAl = finalString!!.toFloat()
                            if (amountVAl <= 0) {
                                val mainLayout:ConstraintLayout=mView.findViewById(R.id.rdfragClAmount)
                                mainLayout.background=
                                    ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)

                            }
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        val edtReference: TextInputEditText = mView.findViewById(R.id.edt_reference)
        // On focus the reference box gets the dark border and focus padding. On losing focus it
        // goes back to the plain border and padding only when empty, so a filled box keeps the
        // dark look.
        edtReference.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    val inputLayout: TextInputLayout =mView.findViewById(R.id.input_reference)
                    inputLayout.background=
                        ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_dark_black)

                    Utility.getInstance().setPaddingWhenFoucs(requireActivity(),
                        inputLayout!!
                    )

                } else {
                    val edtReference: TextInputEditText = mView.findViewById(R.id.edt_reference)
                    if (edtReference!!.text.toString() == "") {
                        val inputLayout: TextInputLayout =mView.findViewById(R.id.input_reference)
                        inputLayout.background=
                            ContextCompat.getDrawable(mContext, R.drawable.button_round_with_border_black)
                        Utility.getInstance().setPaddingWhenNotFoucs(requireActivity(),
                            inputLayout!!
                        )
                    }
                }
            }
    }

    /**
     * Validates the entered amount and the merchant id.
     *
     * @return
     */
    fun isValid(): Boolean {
        // Both branches apply the same checks: a non-blank amount and a non-empty merchant id. Any
        // other value, for example "2", returns false with no toast.
        if(isMultipleChoice=="0") {
            if ((amount!!.getText().toString()).trim () == "")
                CustomToast.showCustomToast("Please enter amount")
            else if (AppConstants.MERCHANT_ID != "") {
                return true
            } else {
                var string: String =
                    requireActivity().getResources().getString(R.string.connection_problem_try_again_later)
                CustomToast.showCustomToast(string)
            }
        }else if(isMultipleChoice=="1")
        {
            if ((amount!!.getText().toString()).trim () == "")
                CustomToast.showCustomToast("Please enter amount")
            else if (AppConstants.MERCHANT_ID != "") {
                return true
            } else {
                var string: String =
                    requireActivity().getResources().getString(R.string.connection_problem_try_again_later)
                CustomToast.showCustomToast(string)
            }
        }
        return false
    }

    /**
     * Alert dialog shown when the payment cannot continue
     *
     * @param message
     */
    protected fun failed(message: String) {
        var message = message
        // An empty message is replaced with the connection-problem text, so the dialog never shows
        // a blank body.
        if (message.length == 0 || message.equals("", ignoreCase = true)) {
            message =
                requireActivity().getResources().getString(R.string.connection_problem_try_again_later)
        }
        // The dialog cannot be cancelled. BACK resets the shared transfer fields to placeholders,
        // sets checkTransfer to FAILED so later screens can read the outcome, and closes the
        // activity.
        AlertDialog.Builder(activity)
            .setCancelable(false).setTitle("Zapp")
            .setMessage(message)
            .setPositiveButton("BACK") { dialog, id ->
                BaseActivity.transferAmount = "0.00"
                BaseActivity.transferFrom = "-"
                BaseActivity.transferTo = "-"
                BaseActivity.transferToName = "-"
                BaseActivity.transferRef = "-"
                BaseActivity.checkTransfer = "FAILED"

                requireActivity().finish()
            }.show()
    }

    /**
     * Alert dialog for show the message <b>message</b>
     *
     * @param message
     */
    protected fun alertConfirm(message: String) {
        // The Proceed listener also implements the user-validation callback and passes itself to
        // callShowBalanceMethod. The result comes back to onValidUserResponse on the same object,
        // and only true starts the payment. Back simply closes the dialog.
        AlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle("Make your payment").setMessage(message)
            .setPositiveButton("Proceed",
                object : DialogInterface.OnClickListener, Utility.GetUserValidationResponse {
                    override fun onClick(arg0: DialogInterface, arg1: Int) {
                        Utility.getInstance().callShowBalanceMethod(
                            activity!!,
                            this
                        )
                    }

                    override fun onValidUserResponse(validUser: Boolean) {
                        if (validUser) {
                            callScanAndPayAPI()
                        }

                    }
                })
            .setNegativeButton("Back") { _, _ ->
            }

            .show()
    }

    /**
     * When IS_VALID is "false", the form is hidden and the blocking dialog is shown. Otherwise the
     * title shows the merchant id, and the logo and shariah row depend on MERCHANT_URL and
     * SHAHRIAH_CATEGORY.
     */
    override fun onResponseValid(valid: Boolean) {
        if (valid) { // Checking s valid user or not
            if (AppConstants.IS_VALID == "false") {
                mView.visibility=View.GONE
                displayDialog()
            } else { // User is valid
                titleName.text = AppConstants.MERCHANT_ID
                    if (AppConstants.MERCHANT_URL.length > 0) {
                        val layoutEmpty:ConstraintLayout=mView.findViewById(R.id.img_empty_logo)
                        layoutEmpty.visibility=View.GONE
                        imgUser.visibility=View.VISIBLE

                            // SHAHRIAH_CATEGORY must be non-null here. Only "703" shows the
                            // shariah row, "702" and "704" hide it, and any other code leaves the
                            // row as it was.
                            val sShariahCat: String =AppConstants.SHAHRIAH_CATEGORY!!
                            when (sShariahCat) {
                                "702" -> {
                                    islamic_layout.visibility=View.GONE
                                }
                                "703" -> {
                                    islamic_layout.visibility=View.VISIBLE
                                }
                                "704" -> {
                                    islamic_layout.visibility=View.GONE
                                }
                            }
                        Picasso.get().load(AppConstants.MERCHANT_URL).placeholder(R.drawable.progress_animation)
                            .transform(RoundedCornersTransformation(12, 0)).into(imgUser)

                    } else {
                        val layoutEmpty:ConstraintLayout=mView.findViewById(R.id.img_empty_logo)
                        layoutEmpty.visibility=View.VISIBLE
                        imgUser.visibility=View.GONE
                        islamic_layout.visibility=View.GONE
                    }
            }
        }
    }

    override fun onRequestCancel(requestObject: String, apiIdentifier: Int) {
    }


    /**
     * Only the charity-payment result is handled. The raw response and the SUCCESS flag are stored
     * before parsing, so they are set even if parsing later fails. data.transaction.id and
     * tax_exempted are required; a missing one goes to the outer catch and no navigation happens.
     */
    override fun onRequestComplete(requestObject: Any, apiIdentifier: Int) {
        if (apiIdentifier == ServiceCallBack.API_MAKE_CHARITY_PAYMENT) {
            try {
                BaseActivity.transferDoneJSON = requestObject.toString()
                BaseActivity.checkTransfer = "SUCCESS"

                  var transactionID=JSONObject(BaseActivity.transferDoneJSON!!).getJSONObject("data").getJSONObject("transaction").getString("id")
                  BaseActivity.transactionID=transactionID

                // is_pow and ample_popup are each read in their own try, so a response without
                // them still reaches the done screen.
                try {
                    BaseActivity.checkPowStatus=JSONObject(BaseActivity.transferDoneJSON!!).getJSONObject("data").getJSONObject("event").getString("is_pow")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    BaseActivity.spinAndWinStatus=JSONObject(BaseActivity.transferDoneJSON!!).getJSONObject("data").getJSONObject("transaction").getString("ample_popup")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                var taxExamptedStatus:Int=JSONObject(BaseActivity.transferDoneJSON!!).getJSONObject("data").getJSONObject("transaction").getInt("tax_exempted")

                ( activity as CharityServiceBaseActivity?)!!.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container,
                        CharityServicePayDoneFragmentView().apply {
                            // The done fragment gets the transaction id and the tax-exempted flag.
                            // It is added to the back stack, so Back returns to this form.
                            arguments = Bundle().apply {
                                putString(AppConstants.KEY_TRANSACTION_ID,BaseActivity.transactionID)
                                putInt(AppConstants.TAX_EXEMPTED,taxExamptedStatus)
                            }
                        }, "scan_and_fragment")

                    .addToBackStack(null).commit()

            } catch (e: Exception) {
                e.printStackTrace()

            }


        }
    }

    override fun onError(errorMessage: String, apiIdentifier: Int) {
    }

    /**
     * Sends the comma-stripped amount set by the Next handler and whatever text the reference box
     * holds, whether or not the box is visible.
     */
    fun callScanAndPayAPI() {
        makeCharityPaymentViewModel.callMakeCharityPaymentWebservice(requireActivity(),
                AppConstants.MERCHANT_ID,
                isMultipleChoice,
            BaseActivity.transferAmount!!,
            mView.findViewById<TextInputEditText>(R.id.edt_reference).text.toString(),
            this, ServiceCallBack.API_MAKE_CHARITY_PAYMENT
        )
    }

    /**
     * An empty code is skipped. Otherwise the code is split into key-value data and looked up with
     * the user merchant key.
     */
    fun getAllDataFromQRCode(qrCode: String) {
        if (qrCode.length > 0) {
            val QRCodeData = Utility.getInstance().getTransferKeyValue(qrCode)
            Utility.getInstance().getMerchantID(AppConstants.USER_MERCHANT_KEY, QRCodeData)
        }
    }
    /**
     * Shows a full-screen dialog with a transparent background that cannot be cancelled, so the
     * only way out is its button.
     */
    fun displayDialog() {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.islamic_dialog)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog.setCancelable(false)
        val ok: Button = dialog.findViewById(R.id.succesDoneBtn)
        ok.text = "Return To Homepage"
        // The button goes back to the home screen with CLEAR_TOP, closes this activity and
        // dismisses the dialog.
        ok.setOnClickListener {
            activity?.runOnUiThread(object : Runnable {
                override fun run() {
                    val intent = Intent(activity, HomeScreenActivityViewNew::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    requireActivity().finish()}})
            dialog.dismiss()
        }
        dialog.show()

    }

    /**
     * A top-up needs a connection, the Malaysian flag and an active wallet, in that order. Only
     * the first two failures show a toast. When all checks pass, the deposit screen opens and this
     * activity closes.
     */
    override fun onTopupButtonClick(status: Boolean) {

        if (ConnectionChecker.getInstance().isConnected(requireActivity())) {
            if (prefManager!!.getIsMalaysian()) {
                if (Utility.getInstance().doubleClickPrevent()) {
                    if(prefManager!!.getActiveWallet()) {
                        startActivity(
                            Intent(requireActivity(), PostMainActivity::class.java).putExtra(
                                AppConstants.KEY_FRAGMENT,
                                AppConstants.DEPOSIT_FRAGMENT
                            )
                        )
                        requireActivity().finish()
                    }
                }
            } else
                CustomToast.showCustomToast("Sorry, this feature is not available to Non-Malaysians")
        } else {
            var string: String =
                requireActivity().getResources().getString(R.string.plz_check_internet_connection)
            CustomToast.showCustomToast(string)
        }
    }
}
