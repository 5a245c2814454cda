package com.pelneno.UChatPay.upay.fragment.localbanktransfer

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.earthling.atminput.ATMEditText
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.onlinedeposit.BankListAdapter
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.Utility

import org.json.JSONObject

/**
 * Acts as its own listener for clicks, service responses, bank-list picks and user validation, so
 * every callback in the flow lands back in this one object; onAttach stores mContext, which all
 * drawable and color lookups need, and the fragment lifecycle runs onAttach before onCreateView.
 */
class LocalBankTransferFragmentView : Fragment(), View.OnClickListener,
    ServiceCallBack, BankListAdapter.OnClickBankList, Utility.GetUserValidationResponse {

    /**
     * Root of the inflated layout; every findViewById call in the class goes through it, so it
     * must be set before initView or any listener runs.
     */
    internal lateinit var mView: View
    lateinit var mContext: Context
    lateinit var relativeOne: RelativeLayout
    lateinit var relativeSecond: RelativeLayout
    lateinit var editSelectBank: EditText
    lateinit var edtAccountNumber: EditText
    lateinit var edtRecipientName: EditText
    lateinit var edtAmount: ATMEditText
    lateinit var edtReference: EditText
    lateinit var btnConfirm: Button
    /**
     * Holds the bank list dialog so onBankListClick can close it after a pick; each successful
     * bank list response replaces it, and the fund-info dialogs use their own local dialogs
     * instead.
     */
    lateinit var dialog: Dialog
    lateinit var txtTimer: TextView
    /**
     * ID of the picked bank, sent with the LEVEL1 request; it stays empty until onBankListClick
     * runs, while isValid checks the bank name field rather than this value.
     */
    var mBankID = ""
    /**
     * One shared slot of left, top, right and bottom padding written by savePadding and read by
     * setPadding, so each save must be followed by its restore before another save.
     */
    var pL = 0
    var pT = 0
    var pR = 0
    var pB = 0
    var mMinTransferAmount = 50.0
    lateinit var mAmountLayout: TextInputLayout
    /**
     * Created anew in initView, so each view creation gets a fresh view model rather than one kept
     * by the fragment.
     */
    lateinit var localBankTransferFragmentViewModel: LocalBankTransferFragmentViewModel
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView =
            inflater.inflate(R.layout.fragment_local_bank_transfer_fragment_view_new, container, false)
        // Order matters: initView binds the lateinit views the listeners use, and the text
        // watchers are added only after initView has pre-filled the recipient name, so that
        // pre-fill does not trigger them and initView styles that field itself.
        initView()
        addTextWatcher()
        addFocusChange()
        return mView
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    fun initView() {

        val imgBack = mView.findViewById<View>(R.id.imageView2) as ImageView
        relativeOne = mView.findViewById<View>(R.id.relative_one) as RelativeLayout
        relativeSecond = mView.findViewById<View>(R.id.relative_two) as RelativeLayout
        txtTimer = mView.findViewById<View>(R.id.txt_timer) as TextView
        editSelectBank = mView.findViewById<View>(R.id.edt_select_bank) as EditText
        edtAccountNumber = mView.findViewById<View>(R.id.edt_account_number) as EditText
        edtRecipientName = mView.findViewById<View>(R.id.edt_recipient_name) as EditText
        mAmountLayout = mView.findViewById<View>(R.id.rdfragAmountInput1) as TextInputLayout
        edtAmount = mView.findViewById<View>(R.id.edtAmount) as ATMEditText
        edtAmount.Delimiter = false
        edtAmount.Spacing = false
        edtAmount.Decimals = true
        edtReference = mView.findViewById<View>(R.id.edt_reference) as EditText
        btnConfirm = mView.findViewById<View>(R.id.btn_confirm) as Button
        // Requests are made through this instance from onClick and onValidUserResponse.
        localBankTransferFragmentViewModel = LocalBankTransferFragmentViewModel()
        // Only the second section is shown; the first is hidden on every view creation.
        relativeOne.visibility = View.GONE
        relativeSecond.visibility = View.VISIBLE
        editSelectBank.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)
        try {
            // Pre-fills the recipient with the account holder name from the shared account JSON
            // and locks it; if parsing fails or the key is missing, the catch branch leaves the
            // field editable with the light border.
            val jsonObject = JSONObject(BaseActivity.accountDetailsJSON)
            edtRecipientName.setText(jsonObject.getString("account_holder_name"))
            edtRecipientName.isEnabled = false
            // The dark border marks the pre-filled name; padding is saved and restored around the
            // change as savePadding describes.
            savePadding(mView.findViewById(R.id.input_full_name))
            mView.findViewById<TextInputLayout>(R.id.input_full_name)
                .setBackgroundDrawable(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.button_round_with_border_dark_black
                    )
                )
            setPadding(mView.findViewById(R.id.input_full_name))
        } catch (e: Exception) {
            // Fallback when no holder name can be read: the user types the name, and the text
            // watcher added later keeps the border in step.
            edtRecipientName.isEnabled = true
            savePadding(mView.findViewById(R.id.input_full_name))
            mView.findViewById<TextInputLayout>(R.id.input_full_name)
                .setBackgroundDrawable(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.button_round_with_border_black
                    )
                )
            setPadding(mView.findViewById(R.id.input_full_name))
        }
        // Looks up the same view already bound to txtTimer and fills it with the charges text from
        // BaseActivity.
        val tv =
            mView.findViewById<TextView>(R.id.txt_timer)
        tv.text = BaseActivity.bankTransferChaegesText
    }

    /**
     * Focus listeners darken a field's border while it has focus and restore the light border on
     * blur only when the field is empty, so a filled field keeps the dark border after losing
     * focus.
     */
    private fun addFocusChange() {
        mView.findViewById<ATMEditText>(R.id.edtAmount).setOnFocusChangeListener(object :
            View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                try{
                    if (hasFocus) {
                        mView.findViewById<ConstraintLayout>(R.id.layout_amount)
                            .setBackground(
                                ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.button_round_with_border_dark_black
                                )
                            )
                        Utility.getInstance().setPaddingWhenFoucs(requireActivity(),mAmountLayout)
                    } else {

                        // On blur the amount is trimmed and its commas removed before parsing: ""
                        // restores the light border, "0.00" parses to 0.0 and is cleared by the
                        // next branch, and "1,250.00" becomes 1250.0, so the dark border stays.
                        if (mView.findViewById<ATMEditText>(R.id.edtAmount).text.toString().trim() == "")
                        {
                            mView.findViewById<ConstraintLayout>(R.id.layout_amount)
                                .setBackground(
                                    ContextCompat.getDrawable(
                                        mContext,
                                        R.drawable.button_round_with_border_black
                                    )
                                )
                            Utility.getInstance().setPaddingWhenNotFoucs(requireActivity(),mAmountLayout)
                        }
                        else if (mView.findViewById<ATMEditText>(R.id.edtAmount).text.toString().trim().replace(",","").toFloat() <= 0)
                        {
                            // A zero or negative amount is cleared
                            mView.findViewById<ConstraintLayout>(R.id.layout_amount)
                                .setBackground(
                                    ContextCompat.getDrawable(
                                        mContext,
                                        R.drawable.button_round_with_border_black
                                    )
                                )
                            // Setting the text also fires the amount text watcher added in
                            // addTextWatcher, since that listener is already attached.
                            mView.findViewById<ATMEditText>(R.id.edtAmount).setText("")
                            Utility.getInstance().setPaddingWhenNotFoucs(requireActivity(),mAmountLayout)
                        }

                    }
                }catch (ex:Exception)
                {
                    // Text that is not a number makes toFloat throw; the exception is only
                    // printed, so the border stays as it was.
                    ex.printStackTrace()
                }
            }
        })

        // Same focus rule for the account number, except that the empty check is not trimmed, so
        // spaces count as content.
        mView.findViewById<TextInputEditText>(R.id.edt_account_number)
            .setOnFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        mView.findViewById<TextInputLayout>(R.id.input_account)
                            .setBackground(
                                ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.button_round_with_border_dark_black
                                )
                            )
                        Utility.getInstance().setPaddingWhenFoucs(requireActivity(),mView.findViewById<TextInputLayout>(R.id.input_account))
                    } else {

                        if (edtAccountNumber.text.toString() == "") {
                            mView.findViewById<TextInputLayout>(R.id.input_account)
                                .setBackground(
                                    ContextCompat.getDrawable(
                                        mContext,
                                        R.drawable.button_round_with_border_black
                                    )
                                )
                            Utility.getInstance().setPaddingWhenNotFoucs(requireActivity(),mView.findViewById<TextInputLayout>(R.id.input_account))
                        }

                    }
                }
            })

        // Same focus rule for the reference field.
        mView.findViewById<TextInputEditText>(R.id.edt_reference)
            .setOnFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        mView.findViewById<TextInputLayout>(R.id.input_reference)
                            .setBackground(
                                ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.button_round_with_border_dark_black
                                )
                            )
                        Utility.getInstance().setPaddingWhenFoucs(requireActivity(),mView.findViewById<TextInputLayout>(R.id.input_reference))
                    } else {

                        if (edtReference.text.toString() == "") {
                            mView.findViewById<TextInputLayout>(R.id.input_reference)
                                .setBackground(
                                    ContextCompat.getDrawable(
                                        mContext,
                                        R.drawable.button_round_with_border_black
                                    )
                                )
                            Utility.getInstance().setPaddingWhenNotFoucs(requireActivity(),mView.findViewById<TextInputLayout>(R.id.input_reference))
                        }

                    }
                }
            })

    }

    /**
     * Each watcher sets the light border for an empty field and the dark border otherwise, then
     * calls setBtnClickable so the confirm button's look follows the form on every edit.
     */
    private fun addTextWatcher() {
        mView.findViewById<TextInputEditText>(R.id.edt_account_number)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (edtAccountNumber.text.toString() == "") {
                        savePadding(mView.findViewById(R.id.input_account))
                        mView.findViewById<TextInputLayout>(R.id.input_account)
                            .setBackground(
                                ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.button_round_with_border_black
                                )
                            )
                            // Restores the padding saved just above, because the background change
                            // resets it.
                            setPadding(mView.findViewById(R.id.input_account))

                    } else {
                        savePadding(mView.findViewById(R.id.input_account))
						
                        mView.findViewById<TextInputLayout>(R.id.input_account)
                            .setBackgroundDrawable(
                                ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.button_round_with_border_dark_black
                                )
                            )
                            setPadding(mView.findViewById(R.id.input_account))
                    }
                    // Rechecks the whole form silently after every edit to this field.
                    setBtnClickable()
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
        // Runs when the user edits the recipient name, which is possible only when initView could
        // not pre-fill and lock it.
        mView.findViewById<TextInputEditText>(R.id.edt_recipient_name)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (edtRecipientName.text.toString() == "") {
                        savePadding(mView.findViewById(R.id.input_full_name))
                        mView.findViewById<TextInputLayout>(R.id.input_full_name)
                            .setBackground(
                                ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.button_round_with_border_black
                                )
                            )
                            setPadding(mView.findViewById(R.id.input_full_name))
                    } else {
                        savePadding(mView.findViewById(R.id.input_full_name))
                        mView.findViewById<TextInputLayout>(R.id.input_full_name)
                            .setBackground(
                                ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.button_round_with_border_dark_black
                                )
                            )
                            setPadding(mView.findViewById(R.id.input_full_name))
                    }
                    // Rechecks the form silently after every recipient name edit.
                    setBtnClickable()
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
        // Same rule for the reference field; the reference is the last field isValid checks.
        mView.findViewById<TextInputEditText>(R.id.edt_reference)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (edtReference.text.toString() == "") {
                        savePadding(mView.findViewById(R.id.input_reference))
                        mView.findViewById<TextInputLayout>(R.id.input_reference)
                            .setBackground(
                                ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.button_round_with_border_black
                                )
                            )
                            setPadding(mView.findViewById(R.id.input_reference))
                    } else {
                        savePadding(mView.findViewById(R.id.input_reference))
                        mView.findViewById<TextInputLayout>(R.id.input_reference)
                            .setBackground(
                                ContextCompat.getDrawable(
                                    mContext,
                                    R.drawable.button_round_with_border_dark_black
                                )
                            )
                            setPadding(mView.findViewById(R.id.input_reference))
                    }
                    setBtnClickable()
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
        // The amount field uses its own watcher class, which receives this fragment.
        edtAmount.addTextChangedListener(LocalBankTransferTextWatcher(this))


    }

    /**
     * Throws if called with a null view; both listeners registered in initView always pass their
     * view.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.edt_select_bank -> {
                // Each tap on the bank field requests the bank list again; the picker dialog opens
                // only when that request reports success.
                localBankTransferFragmentViewModel.callBankDetailsAPI(
                    requireActivity(),
                    this,
                    ServiceCallBack.API_GET_BANK_LIST
                )
            }

            R.id.btn_confirm -> {
                // Once the transfer details are verified the button reads "confirm" and asks the user to confirm
                if (btnConfirm.text == resources.getString(R.string.confirm)) {
                    // This fragment is passed as the GetUserValidationResponse, and the LEVEL2
                    // request is sent from onValidUserResponse only when it gets true.
                    Utility.getInstance().callShowBalanceMethod(
                        requireActivity(),
                        this
                    )
                } else {
                    // Passing true shows a toast naming the first missing field and stops here
                    // without a request.
                    if (isValid(true)) {
                        // The verified values are stored in BaseActivity's static fields before
                        // the request; only the amount is trimmed, and the call itself is given
                        // only the bank ID from the form.
                        BaseActivity.intertransferAmount = edtAmount.text.toString().trim()
                        BaseActivity.intertransferBankName = editSelectBank.text.toString()
                        BaseActivity.intertransferAccName = edtRecipientName.text.toString()
                        BaseActivity.intertransferAccNumber = edtAccountNumber.text.toString()
                        BaseActivity.intertransferRef = edtReference.text.toString()

                        // A success reply reaches onRequestComplete with
                        // API_LOCAL_TRANSFER_LEVEL1, which locks the form and switches the button
                        // label.
                        localBankTransferFragmentViewModel.callTransferDetailsAPI(
                            requireActivity(),
                            mBankID,
                            this,
                            ServiceCallBack.API_LOCAL_TRANSFER_LEVEL1
                        )
                    }
                }
            }
        }
    }

    /**
     * Only changes the confirm button's text color and background (white on the round style when
     * the form is complete, grey otherwise); the button keeps taking clicks, and onClick validates
     * again with toasts.
     */
    fun setBtnClickable()
    {
        if(isValid(false))
        {
            mView.findViewById<Button>(R.id.btn_confirm)
                .setTextColor(ContextCompat.getColor(mContext, R.color.white))
            mView.findViewById<Button>(R.id.btn_confirm)
                .setBackground(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.button_round
                    )
                )


        }
        else
        {
            mView.findViewById<Button>(R.id.btn_confirm)
                .setTextColor(ContextCompat.getColor(mContext, R.color.requestDetailFragNxtGrayColor))
            mView.findViewById<Button>(R.id.btn_confirm)
                .setBackground(
                    ContextCompat.getDrawable(
                        mContext,
                        R.drawable.button_round_grey
                    )
                )
        }
    }

    /**
     * Checks bank, account number, recipient name, amount and reference in that order and stops at
     * the first empty one, so at most one toast is shown when flagShow is true; only the amount is
     * trimmed, so a field holding only spaces passes.
     */
    fun isValid(flagShow:Boolean): Boolean
    {
        var flagValid = false
        if (editSelectBank.text.toString()=="") {
            if (flagShow) {
                Toast.makeText(mContext, "Please select bank first", Toast.LENGTH_SHORT).show()
            }
        } else if (edtAccountNumber.text.toString()=="") {
            if (flagShow) {
                Toast.makeText(mContext, "Please enter account number", Toast.LENGTH_SHORT).show()
            }
        } else if (edtRecipientName.text.toString()=="") {
            if (flagShow) {
                Toast.makeText(mContext, "Please enter recipient name", Toast.LENGTH_SHORT).show()
            }
        } else if (edtAmount.text.toString().trim()=="") {
            if (flagShow) {
                Toast.makeText(mContext, "Please enter amount", Toast.LENGTH_SHORT).show()
            }
        }
        else if (edtReference.text.toString()=="") {
            if (flagShow) {
                Toast.makeText(mContext, "Please enter reference", Toast.LENGTH_SHORT).show()
            }
        }
        else
        {
            flagValid = true
        }

        return flagValid
    }


    /**
     * Builds a full-screen, untitled, cancelable dialog with a transparent window background that
     * shows the actual amount and the fee; the amount-to-transfer argument is not shown.
     */
    fun callFundInfoDialogGreen(feeAmount: Double, actualAmount: Double, amountToBeTransfer: Double)
    {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_green_fund_transfer)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val txtDialogTransferringAmount = dialog.findViewById(R.id.txt_available_balance_amount) as TextView
        val txtDialogFee = dialog.findViewById(R.id.txt_fee_amount) as TextView
        val btnDialogOk = dialog.findViewById<Button>(R.id.btn_ok)
        // Two decimals with an "RM " prefix: 12.5 is shown as "RM 12.50".
        txtDialogTransferringAmount.text = "RM " +  String.format("%.2f", actualAmount )
        txtDialogFee.text = "RM " +  String.format("%.2f", feeAmount )
        // The OK button's click handling is delegated to FundInfoGreenDismissListener, which is
        // handed this dialog.
        btnDialogOk.setOnClickListener(FundInfoGreenDismissListener(dialog))
        dialog.show()

    }

    /**
     * Same dialog setup with the error layout, showing the available balance, the fee and the
     * amount to transfer, each as "RM " plus two decimals.
     */
    fun callFundInfoDialogError(feeAmount: Double, available_balance: Double, amountToBeTransfer: Double)
    {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_error_fund_transfer)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val txtDialogAvailableBalanceAmount = dialog.findViewById(R.id.txt_available_balance_amount) as TextView
        val txtDialogFee = dialog.findViewById(R.id.txt_fee_amount) as TextView
        val txtDialogTransferringAmount = dialog.findViewById(R.id.txt_actual_transfer) as TextView
        val btnDialogOk = dialog.findViewById<Button>(R.id.btn_ok)

        txtDialogAvailableBalanceAmount.text = "RM " +  String.format("%.2f",available_balance )
        txtDialogFee.text = "RM " +  String.format("%.2f",feeAmount )
        txtDialogTransferringAmount.text = "RM " +  String.format("%.2f",amountToBeTransfer )

        // The OK button's click handling is delegated to FundInfoErrorDismissListener, which is
        // handed this dialog.
        btnDialogOk.setOnClickListener(FundInfoErrorDismissListener(dialog))
        dialog.show()

    }

    /**
     * Acts only when the result equals the success string; any other result for any of the three
     * API numbers leaves the screen unchanged.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_GET_BANK_LIST) {
            if (result == requireActivity().resources.getString(R.string.success)) {
                // A new picker dialog is built for each successful bank list response and stored
                // in the dialog field for onBankListClick.
                dialog = Dialog(requireActivity())
                dialog.setContentView(R.layout.item_show_bank_list_deposit)
                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                dialog.setCancelable(true)
                val rv = dialog.findViewById<View>(R.id.listView_bank) as RecyclerView
                val close = dialog.findViewById<View>(R.id.img_close) as ImageView
                // Bank names, IDs and images are passed as separate lists from BaseActivity;
                // onBankListClick later reads the name at the picked position from
                // BaseActivity.BankName, so these lists must stay aligned.
                val bList = BankListAdapter(
                    requireActivity(),
                    BaseActivity.BankName,
                    BaseActivity.BankID,
                    BaseActivity.BankImage,
                    this
                )
                // Banks are laid out in a grid of two columns.
                rv.layoutManager = GridLayoutManager(dialog.context, 2)
                rv.itemAnimator = DefaultItemAnimator()
                rv.adapter = bList
                close.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
            }
        }
        else if (apiNumber == ServiceCallBack.API_LOCAL_TRANSFER_LEVEL1) {
            // Verification succeeded: the account field gets a check icon and the button label
            // switches, so the next tap takes the confirm branch of onClick.
            if (result == requireActivity().resources.getString(R.string.success)) {

                edtAccountNumber.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    requireContext().resources.getDrawable(R.drawable.ic_account_check),
                    null
                )
                btnConfirm.setText(resources.getString(R.string.confirm))
                // Every input is disabled so the verified values cannot change before
                // confirmation; nothing in this class enables them again.
                editSelectBank.isEnabled = false
                edtAccountNumber.isEnabled = false
                edtRecipientName.isEnabled = false
                edtAmount.isEnabled = false
                edtReference.isEnabled = false
            }
        }
        else if (apiNumber == ServiceCallBack.API_LOCAL_TRANSFER_LEVEL2) {
            // Confirmation succeeded: the complete screen replaces this one in the R.id.container
            // view.
            if (result == requireActivity().resources.getString(R.string.success)) {
                // The cast assumes the host activity is PostMainActivity and throws if it is not.
                val transaction =
                    (activity as PostMainActivity).supportFragmentManager.beginTransaction()
                transaction.replace(
                    R.id.container,
                    LocalBankTransferCompleteFragment(), "UPayTransfer"
                )
                // Adding the transaction to the back stack lets Back return to this fragment.
                transaction.addToBackStack(null)
                transaction.commit()
            }
        }
    }

    override fun onError(errorMessage: String, apiNumber: Int) {

    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {
        // A cancelled LEVEL2 request keeps this screen and tells the user the transfer was not
        // completed; cancels of other requests are ignored.
        if (apiNumber == ServiceCallBack.API_LOCAL_TRANSFER_LEVEL2) {
            Toast.makeText(mContext, "Transfer was not completed", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The picker dialog is closed before the form is updated with the chosen bank.
     */
    override fun onBankListClick(bankId: String, position: Int) {
        if (dialog !== null && dialog.isShowing) {
            dialog.dismiss()
        }
        // The ID from the adapter is kept for the LEVEL1 request, while the visible name is read
        // from BaseActivity.BankName at the same position.
        mBankID = bankId
        editSelectBank.setText(BaseActivity.BankName[position])
        // Marks the bank field with the dark border, restoring its padding around the background
        // change.
        savePadding(mView.findViewById(R.id.edt_select_bank))
        mView.findViewById<EditText>(R.id.edt_select_bank).setBackground(
            ContextCompat.getDrawable(
                mContext,
                R.drawable.button_round_with_border_dark_black
            )
        )
            setPadding(mView.findViewById(R.id.edt_select_bank))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept for the toasts and drawable lookups, which run after this point.
        mContext = context
    }

    /**
     * A false answer sends nothing, so the form stays locked in its confirm state.
     */
    override fun onValidUserResponse(isValidUser: Boolean) {
        if (isValidUser) {
            localBankTransferFragmentViewModel.callLocalBankTransferConfirmAPI(
                requireActivity(),
                this,
                ServiceCallBack.API_LOCAL_TRANSFER_LEVEL2
            )

        }
    }

    // Changing a background resets the view's padding, so it is saved before and restored after
    fun savePadding(mViewTransfer:View)
    {
        // Captures the view's current padding into the shared pL, pT, pR, pB slot, overwriting
        // whatever an earlier call stored.
        pL = mViewTransfer.paddingLeft
        pT = mViewTransfer.paddingTop
        pR = mViewTransfer.paddingRight
        pB = mViewTransfer.paddingBottom
    }

    /**
     * Applies the last saved padding to the given view; every caller passes the same view it just
     * saved from.
     */
    fun setPadding(mViewTransfer:View)
    {
        mViewTransfer.setPadding(pL,pT,pR,pB)
    }
}
