/*
 * A fragment that takes a biller account number and an amount, checks the account with the server,
 * and submits the bill payment. The biller comes in through the arguments bundle. Leaving the
 * account field, or tapping confirm while the account is unverified, sends a check request; a
 * matching success sets isAccountCodeValid, which isValid and setBtnClickable read. Confirm then
 * compares the amount with the cached available balance and either asks for user validation or
 * offers a top-up. Only a positive validation sends the payment, and its response fills shared
 * BaseActivity fields before the fragment moves to the success screen.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.pelneno.UChatPay.BaseParentActivity
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.activity.ui.billpayment.BillPaymentBaseActivity
import com.pelneno.UChatPay.upay.fragment.services.billpayment.model.BillServicesResponseModel
import com.pelneno.UChatPay.upay.fragment.services.billpayment.viewmodel.CheckAccountNumberViewModel
import com.pelneno.UChatPay.upay.fragment.services.billpayment.viewmodel.MakePaymentBillViewModel
import com.pelneno.UChatPay.upay.fragment.voucher.customview.InsufficientBalanceBottomDialogFragment
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.ConnectionChecker
import com.pelneno.UChatPay.upay.utility.PrefManager
import com.pelneno.UChatPay.upay.utility.Utility
import com.pelneno.UChatPay.upay.utility.customview.CustomBottomSheetAlertDialogFragment
import com.pelneno.UChatPay.upay.utility.customview.CustomToast
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.fragment_bill_payment_pay_view.view.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as its own listener for network results (ServiceCallBack), clicks, user validation
 * results and the top-up button of the insufficient-balance sheet, so all of those flows call back
 * into this one instance.
 */
class BillPaymentPayFragmentView : Fragment(),
    ServiceCallBack,
    View.OnClickListener,
    Utility.GetUserValidationResponse,
    InsufficientBalanceBottomDialogFragment.OnClickTopUpButton {

    /**
     * Root of the inflated layout; every view lookup goes through it, so it must be set before
     * initView, addFocusChange or addTextWatcher run.
     */
    lateinit var mView: View
    lateinit var checkAccountNumberViewModel: CheckAccountNumberViewModel
    lateinit var makePaymentBillViewModel: MakePaymentBillViewModel
    /**
     * Set in onAttach and used for every color and drawable lookup, so the styling helpers depend
     * on the fragment being attached.
     */
    lateinit var mContext:Context
    /**
     * Read from the arguments in initView; it supplies the biller code, images, minimum amount,
     * input flags and any favourite account.
     */
    lateinit var billServicesResponseModel: BillServicesResponseModel

    /**
     * Biller code sent with both the account check and the payment request; it stays empty until
     * the arguments supply one.
     */
    var merchantCode:String = ""
    /**
     * Becomes true on a matching check-account success or a preset favourite account, and goes
     * back to false on every edit of the account field and on a check error.
     */
    var isAccountCodeValid = false
    /**
     * The account text sent with the latest check request; a success reply is applied only if the
     * field still holds this text, so a late reply for an older number cannot mark a newer one as
     * verified.
     */
    private var checkedAccountNumber = ""
    /**
     * Minimum payable amount in RM; stays 20 unless the biller's min_amount parses as an integer.
     */
    var amountLimit=20

    var prefManager: PrefManager? = null

    /**
     * The view models are scoped to this fragment, and the layout is inflated before the setup
     * calls because they all reach views through mView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_bill_payment_pay_view, container, false)
        checkAccountNumberViewModel = ViewModelProvider(this).get(CheckAccountNumberViewModel::class.java)
        makePaymentBillViewModel = ViewModelProvider(this).get(MakePaymentBillViewModel::class.java)
        initView()
        addFocusChange()
        addTextWatcher()
        return mView
    }

    @SuppressLint("SetTextI18n")
    fun initView() {
        prefManager = PrefManager(activity)
        merchantCode = ""
        isAccountCodeValid = false
        // The back button belongs to the host activity's toolbar, but clicks on it are sent to
        // this fragment's onClick.
        requireActivity().findViewById<ImageView>(R.id.toolbarBackBtn).setOnClickListener(this)
        mView.findViewById<Button>(R.id.btn_confirm).setOnClickListener(this)
        try {
            if (arguments != null) {
                billServicesResponseModel =
                    arguments!!.getParcelable(AppConstants.KEY_BILLER_LIST) as BillServicesResponseModel
                Picasso.get()
                    .load(billServicesResponseModel.image)
                    .into(mView.img_biller_image)
                merchantCode = billServicesResponseModel.code
                mView.txt_bill_name.text = billServicesResponseModel.services_name

                try {
                    // For example, a min_amount of "50" gives the hint "Amount (Min RM 50)", while
                    // "50.00" or an empty value throws and the catch falls back to 20.
                    amountLimit = Integer.parseInt(billServicesResponseModel.min_amount)
                    mView.rdfragAmountInput.hint = "Amount (Min RM $amountLimit)"
                } catch (e: Exception) {
                    amountLimit = 20
                    mView.rdfragAmountInput.hint = "Amount (Min RM $amountLimit)"
                    e.printStackTrace()
                }
                //for no decimals case
                if(billServicesResponseModel.is_int == "1") {
                    mView.edtAmount.Decimals = false
                }
                // Checks each inserted chunk: if any character is not a letter, digit, "_" or "-",
                // it returns "" and drops the whole chunk, otherwise null keeps it. For example,
                // "AB-12" passes and "AB 12" is dropped entirely.
                val textFilter =
                    InputFilter { source, start, end, dest, dstart, dend ->
                        for (i in start until end) {
                            if (!Character.isLetterOrDigit(source[i]) && (Character.toString(
                                    source[i]
                                ) != "_") && Character.toString(
                                    source[i]
                                ) != "-") {
                                return@InputFilter ""
                            }
                        }
                        null
                    }
                // A biller with is_int_account "0" gets a numeric keyboard for the account field.
                if(billServicesResponseModel.is_int_account == "0") {
                    mView.rdfragAccountText.inputType = InputType.TYPE_CLASS_NUMBER
                }

                // Amount entry starts locked; the account watcher unlocks it once more than five
                // characters are typed, and a favourite account unlocks it at once.
                mView.edtAmount.isEnabled = false

                // A stored favourite account is filled in and locked, and it counts as verified
                // without a check request, so the holder name comes from the model and not from
                // the server.
                if (billServicesResponseModel.fav_account_number != "") {
                    mView.rdfragAccountText.setText(billServicesResponseModel.fav_account_number)
                    mView.rdfragAccountText.isEnabled = false
                    mView.txt_account_holder_name.text =
                        billServicesResponseModel.fav_account_holder_name
                    mView.txt_account_holder_name.visibility = View.VISIBLE
                    isAccountCodeValid = true
                    // The amount is still empty at this point, so isValid(false) fails and the
                    // button gets the grey style.
                    setBtnClickable()
                    mView.edtAmount.isEnabled = true
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The info icon appears only when the biller has a sample image; tapping it opens that
        // sample in displayActivateDialog.
        if (billServicesResponseModel.example_image != "") {
            mView.iv_i.visibility = View.VISIBLE
            mView.iv_i.setOnClickListener(this)
        } else mView.iv_i.visibility = View.GONE
    }

    private fun addTextWatcher() {
        mView.rdfragAccountText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any change to the account text cancels the earlier verification and hides the
                // holder name, so the number has to be checked again.
                isAccountCodeValid = false

                // For example, typing the sixth character enables the amount field; deleting back
                // below six does not disable it again.
                if (s!!.length > 5) {
                    mView.edtAmount.isEnabled = true
                }
                mView.txt_account_holder_name.text = ""
                mView.txt_account_holder_name.visibility = View.GONE
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
        mView.edtAmount.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each amount edit restyles the confirm button through isValid(false), so the
                // style follows both the amount and the current verification flag.
                setBtnClickable()
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })
    }

    /**
     * Records the exact text before sending, so onRequestComplete can tell whether the field
     * changed while the request was pending; the reply comes back tagged API_CHECK_ACCOUNT_BILLS.
     */
    fun checkAccountStatus(s: CharSequence, merchantCode: String) {
        checkedAccountNumber = s.toString()
        checkAccountNumberViewModel.callCheckAccountNumberWebservice(
            requireActivity(),
            merchantCode,
            s.toString(),
            this,
            ServiceCallBack.API_CHECK_ACCOUNT_BILLS
        )
    }

    /**
     * Runs the checks in a fixed order (verified account, at least 4 characters, then an amount
     * that is not "0.00", not blank and, once commas are removed, at least amountLimit) and stops
     * at the first failure. flagShow decides whether that failure is also shown in a bottom sheet.
     * An amount that cannot be parsed throws, and the catch returns false with no message.
     */
    fun isValid(flagShow:Boolean): Boolean {
        try {
            if(!isAccountCodeValid)  {
                if(flagShow) showCustomBottomSheetDialog("Please enter a valid account number")
                return false
            }
            if (mView.rdfragAccountText.text!!.length < 4) {
                if(flagShow) showCustomBottomSheetDialog("Please enter correct information..")
                return false

            }
            // For example, "1,250.50" becomes 1250.5, which passes a limit of 20; "15" fails it
            // and shows "Please enter an amount of RM20 and above".
            if (mView.edtAmount.text.toString()!="0.00" && mView.edtAmount.text.toString().trim()!="" && (mView.edtAmount.text.toString().trim().replace(
                    ",",
                    ""
                ).toFloat() >= this.amountLimit)
            ) {
                return true
            } else {
                if(flagShow) showCustomBottomSheetDialog("Please enter an amount of RM$amountLimit and above")
                return false
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Only changes the look of the button and does not disable it, so onClick still runs
     * isValid(true) before going on.
     */
    fun setBtnClickable() {
        if(isValid(false)){
            mView.btn_confirm.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            mView.btn_confirm.background = ContextCompat.getDrawable(mContext, R.drawable.button_round)
        }else{
            mView.btn_confirm.setTextColor(ContextCompat.getColor(mContext, R.color.requestDetailFragNxtGrayColor))
            mView.btn_confirm.background = ContextCompat.getDrawable(mContext, R.drawable.button_round_grey)
        }
    }

    private fun addFocusChange() {
        mView.rdfragAccountText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                // Gaining focus gives the dark border and focused padding; losing focus returns to
                // the plain style only when the field is empty.
                if (hasFocus) {
                    mView.rdfragClAccount.background = ContextCompat.getDrawable(
                        mContext,
                        R.drawable.button_round_with_border_dark_black
                    )
                    Utility.getInstance().setPaddingWhenFoucs(
                        requireActivity(),
                        mView.rdfragAccount
                    )
                } else {
                    if (mView.rdfragAccountText.text.toString() == "") {
                        mView.rdfragClAccount.background = ContextCompat.getDrawable(
                            mContext,
                            R.drawable.button_round_with_border_black
                        )
                        Utility.getInstance().setPaddingWhenNotFoucs(
                            requireActivity(),
                            mView.rdfragAccount
                        )
                    } else {
                        // Leaving the field with text in it sends a check request, so one is sent
                        // every time focus leaves a non-empty account field.
                        checkAccountStatus(
                            mView.rdfragAccountText.text.toString(),
                            merchantCode
                        )
                    }
                }
            }
        }

        mView.edtAmount.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                try {
                    if (hasFocus) {
                        mView.rdfragClAmount.background = ContextCompat.getDrawable(
                            mContext,
                            R.drawable.button_round_with_border_dark_black
                        )
                        Utility.getInstance().setPaddingWhenFoucs(
                            requireActivity(),
                            mView.rdfragAmountInput
                        )
                    } else {
                        if (mView.edtAmount.text.toString().trim() == "") {
                            mView.rdfragClAmount.background = ContextCompat.getDrawable(
                                mContext,
                                R.drawable.button_round_with_border_black
                            )
                            Utility.getInstance().setPaddingWhenNotFoucs(
                                requireActivity(),
                                mView.rdfragAmountInput
                            )
                        } else {
                            // When focus leaves the amount field, an amount below 1 is cleared and
                            // the field returns to the empty style; for example, "0.50" is wiped.
                            // Text that will not parse throws and is only logged.
                            if(mView.edtAmount.text.toString().trim().replace(",","").toFloat()<1){
                                mView.rdfragClAmount.background = ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.button_round_with_border_black
                                )
                                mView.edtAmount.setText("")
                                Utility.getInstance().setPaddingWhenNotFoucs(
                                    requireActivity(),
                                    mView.rdfragAmountInput
                                )
                            }

                        }
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_confirm -> {
                // While the account is unverified, confirm sends a check request instead of
                // paying, and the user has to tap again once the name appears.
                if (!isAccountCodeValid) {
                    checkAccountStatus(mView.rdfragAccountText.text.toString(), merchantCode)
                } else {
                    if (isValid(true)) {
                        // The available balance comes from the account details JSON cached in
                        // BaseActivity and not from a new request; a missing or non-numeric
                        // "available_balance" throws out of onClick.
                        val accountDetailJSON = JSONObject(BaseActivity.accountDetailsJSON)
                        val availBalance = java.lang.Float.parseFloat(
                            accountDetailJSON
                                .getString("available_balance")
                                .trim()
                        )
                        // A balance equal to the amount counts as enough; for example, a balance
                        // of 100.00 and an amount of "100" go on to user validation.
                        if (availBalance >= mView.edtAmount.text.toString().trim().replace(
                                ",",
                                ""
                            ).toFloat()
                        ) {
                            // Passes this fragment as the validation listener, so the payment
                            // starts only through onValidUserResponse.
                            Utility.getInstance().callShowBalanceMethod(
                                requireActivity(),
                                this
                            )
                        } else {
                            // A balance below the amount opens the insufficient-balance sheet,
                            // whose top-up button reaches onTopupButtonClick.
                            InsufficientBalanceBottomDialogFragment.newInstance(
                                this,
                                requireActivity().resources
                                    .getString(R.string.insufficient_balance_bottom_popup_text)
                            )!!.show(
                                requireFragmentManager(),
                                "ActionBottomDialogFragment.TAG"
                            )
                        }
                    }
                }
            }
            R.id.toolbarBackBtn -> {
                requireFragmentManager().popBackStack()
            }
            R.id.iv_i -> {
                // show sample bill
                displayActivateDialog()
            }
        }
    }

    /**
     * Sends the account text as typed and the amount with commas removed, for example "1,250.50"
     * becomes "1250.50". A false result does nothing.
     */
    override fun onValidUserResponse(isValidUser: Boolean) {
        if (isValidUser) {
            makePaymentBillViewModel.callMakePaymentBillsWebservice(
                requireActivity(),
                merchantCode,
                mView.rdfragAccountText.text.toString(),
                mView.edtAmount.text.toString().trim().replace(",", ""),
                this,
                ServiceCallBack.API_MAKE_PAYMENT_BILLS
            )
        }
    }

    override fun onRequestComplete(responseObject: Any, apiNumber: Int) {
        // The check reply needs data.success to be true and the field to still match
        // checkedAccountNumber; only then is data.name shown and the account marked valid. A false
        // success changes nothing.
        if (apiNumber == ServiceCallBack.API_CHECK_ACCOUNT_BILLS) {
            try {
                val responseJSON = JSONObject(responseObject.toString())
                val dataJSON = responseJSON.getJSONObject("data")
                val success = dataJSON.getBoolean("success")
                if (success && mView.rdfragAccountText.text.toString() == checkedAccountNumber) {
                    mView.txt_account_holder_name.text = dataJSON.getString("name")
                    mView.txt_account_holder_name.visibility = View.VISIBLE
                    mView.txt_account_holder_name.setTextColor(Color.parseColor("#333333"))
                    isAccountCodeValid = true
                    setBtnClickable()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (apiNumber == ServiceCallBack.API_MAKE_PAYMENT_BILLS) {
            try {
                var fav_product_id=""
                val responseJSON = JSONObject(responseObject.toString())
                val dataJson = responseJSON.getJSONObject("data")
                // These BaseActivity fields are static, so they hold this payment's data and
                // status for whichever screens read them next.
                BaseActivity.requestDoneJSON = dataJson.toString()
                BaseActivity.checkrequest = "SUCCESS"
                val transactionDetails = dataJson.getString("transaction")
                val transactionJsonObject = JSONObject(transactionDetails)

                // These reads share one try block, so a missing transaction_id also skips
                // scratch_win and fav_product_id, which stays "".
                try {
                    BaseActivity.transactionID = transactionJsonObject.getString("transaction_id")
                    BaseActivity.spinAndWinStatus = transactionJsonObject.getString("scratch_win")
                    fav_product_id=transactionJsonObject.getString("fav_product_id")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                try {
                    // When event data is present, is_stamp.active overwrites the spinAndWinStatus
                    // taken from scratch_win above.
                    val eventJsonObject = transactionJsonObject.getJSONObject("event")

                    BaseActivity.checkPowStatus = eventJsonObject.getString("is_pow")
                    val isStampJsonObject = eventJsonObject.getJSONObject("is_stamp")
                    BaseActivity.spinAndWinStatus =
                        isStampJsonObject.getString("active")
                    BaseActivity.checkStampStatus =
                        isStampJsonObject.getString("pop_up")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // can_add_favorite has its own try block, so if it is missing the shared value is
                // left unchanged and navigation still goes ahead.
                try {
                    BaseActivity.can_add_favorite = transactionJsonObject.getInt("can_add_favorite")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The success fragment receives fav_product_id and the bills category type,
                // replaces the container and goes on the back stack; the host activity must be a
                // BillPaymentBaseActivity or the cast throws.
                val fragment = BillPaymentSuccessFragmentView()
                val transaction = (activity as BillPaymentBaseActivity).supportFragmentManager.beginTransaction()
                BaseParentActivity.isFavAccountManaged = false
                val bundle = Bundle()
                bundle.putString("fav_product_id", fav_product_id)
                bundle.putString(
                    AppConstants.serviceCategoryType,
                    ServiceCallBack.API_FAV_LIST_BILLS_CAT
                )
                fragment.arguments = bundle
                transaction.replace(R.id.container, fragment, "UPayRequest")
                transaction.addToBackStack(null)
                transaction.commit()

            } catch (e: Exception) {
                e.printStackTrace()
                // This branch runs only after the payment request has completed, so when parsing
                // or navigation fails the message tells the user the payment went through and
                // points them to the transaction history.
                CustomToast.showCustomToast(
                    "Your payment was successful. Please check your transaction history for the details."
                )
            }
        }
    }

    override fun onError(errorMessage: String, apiNumber: Int) {
        // Only check-account errors are handled: error.message is shown in the holder-name slot
        // and the account is marked invalid. Errors for other requests, payment included, are
        // ignored here.
        if (apiNumber == ServiceCallBack.API_CHECK_ACCOUNT_BILLS) {
            try {
                val responseJSON = JSONObject(errorMessage.toString())
                val dataJSON = responseJSON.getJSONObject("error")
                mView.txt_account_holder_name.text = dataJSON.getString("message")
                mView.txt_account_holder_name.visibility = View.VISIBLE
                mView.txt_account_holder_name.setTextColor(Color.parseColor("#fc4745"))
                isAccountCodeValid=false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A cancelled request of any kind changes no state.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
    }

    /**
     * Shows the biller's sample bill image in a dialog; the transparent window background leaves
     * only the layout's own shape visible, and the dialog button just closes it.
     */
    private fun displayActivateDialog() {
        val dialogView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_sample_bill, null)
        val builder = AlertDialog.Builder(activity).setView(dialogView)
        if (billServicesResponseModel.example_image != "")
            Picasso.get().load(billServicesResponseModel.example_image)
                .into(dialogView.findViewById<RoundedImageView>(R.id.iv_sample_bill))
        //show dialog
        val alertDialog = builder.show()

        alertDialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())

        dialogView.findViewById<Button>(R.id.actWalletBtnActivate).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                alertDialog.dismiss()
            }
        })
    }

    // custom bottom sheet widget
    fun showCustomBottomSheetDialog(msg:String) {
        // Shows a message in a one-button bottom sheet labelled with the okay string; isValid uses
        // it for validation messages.
        CustomBottomSheetAlertDialogFragment.newInstance(
            msg,
            requireActivity().resources.getString(R.string.okay)
        ).show(requireFragmentManager(), CustomBottomSheetAlertDialogFragment.TAG)
    }

    // insufficient balance bottom sheet dialog
    override fun onTopupButtonClick(confirmed: Boolean) {
        // The checks run in order: a network connection, Malaysian status, the double-click guard,
        // then an active wallet. Only when all pass does it open PostMainActivity on the deposit
        // fragment and finish the host activity. With an inactive wallet nothing happens, and the
        // confirmed flag is not read.
        if (ConnectionChecker.getInstance()
                .isConnected(requireActivity())
        ) {

            if (prefManager!!.isMalaysian) {
                if (Utility.getInstance().doubleClickPrevent()) {
                    if (prefManager!!.activeWallet) {
                        startActivity(
                            Intent(
                                requireActivity(),
                                PostMainActivity::class.java
                            )
                                .putExtra(
                                    AppConstants.KEY_FRAGMENT,
                                    AppConstants.DEPOSIT_FRAGMENT
                                )
                        )
                        requireActivity().finish()
                    }
                }
            } else {
                CustomToast.showCustomToast("Sorry, this feature is not available to Non-Malaysians")
            }
        } else {
            CustomToast.showCustomToast(requireActivity().resources.getString(R.string.plz_check_internet_connection))
        }
    }

    companion object {
        /**
         * Fixed tag string for this fragment class.
         */
        val TAG: String = "BillPaymentPayFragmentView"
    }

}
