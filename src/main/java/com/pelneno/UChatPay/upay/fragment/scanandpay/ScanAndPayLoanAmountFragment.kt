/*
 * Shows the amount screen for a scanned QR code and submits either an application fee or a loan
 * repayment. onCreateView creates the view model and runs initView, which wires the Next button
 * and calls checkResult to fill the title, amount, type and loanID from BaseActivity.qrCodeResult
 * and the fragment arguments. Next stores the amount in BaseActivity and opens a confirmation
 * dialog. Proceed asks for user validation, and only a validated user reaches
 * callPayLoanAMountAPI. The reply comes back through the ServiceCallBack methods, and
 * onRequestComplete opens the done screen.
 */
package com.pelneno.UChatPay.upay.fragment.scanandpay

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.earthling.atminput.ATMEditText
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.scanandpay.viewmodel.PayLoanAmountViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import org.json.JSONObject

class ScanAndPayLoanAmountFragment : Fragment(), ServiceCallBack {
    /**
     * Set in onAttach, which runs before onCreateView, so the Toasts in checkResult and isValid
     * can use it.
     */
    lateinit var mContext: Context
    lateinit var nextButton: Button
    internal lateinit var mView: View
    lateinit var titleName: TextView
    lateinit var amount: ATMEditText
    lateinit var imgUser: ImageView
    lateinit var payLoanAmountViewModel: PayLoanAmountViewModel
    /**
     * loanID and type are both sent to the web service. If the QR prefix is neither AF nor RP,
     * both stay empty and the amount field stays editable.
     */
    var loanID: String=""
    var type: String=""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mView = inflater.inflate(R.layout.fragment_scan_and_pay_loan_amount, container, false)
        payLoanAmountViewModel = PayLoanAmountViewModel()
        initView()
        return mView
    }

    fun initView() {
        imgUser = mView.findViewById(R.id.img_user)
        titleName = mView.findViewById(R.id.txt_title_menu)
        nextButton = mView.findViewById(R.id.btn_next)
        val signInButton = requireActivity().findViewById<TextView>(R.id.txt_username_menu)
        amount = mView.findViewById(R.id.edtAmount)
        amount.Delimiter = false
        amount.Spacing = false
        amount.Decimals = true


        nextButton.setOnClickListener(View.OnClickListener {
            // The click goes on only when Utility's doubleClickPrevent returns true.
            if (Utility.getInstance().doubleClickPrevent()) {
                if (isValid()) {
                    // Commas are stripped, so "1,250.00" is stored as "1250.00".
                    // callPayLoanAMountAPI strips them the same way, so the stored and sent
                    // amounts match.
                    BaseActivity.transferAmount = amount.text.toString().trim().replace(",", "")
                    BaseActivity.transferUpayID = loanID
                    BaseActivity.transferRef = "QR Scan"
                    alertConfirm("To proceed, please confirm the details.")
                }
            }
        })


        Picasso.get().load(R.drawable.logo_pelneno_new)
            .placeholder(R.drawable.progress_animation)
            .transform(RoundedCornersTransformation(12, 0)).into(imgUser)

        // Runs last because it writes to titleName, amount and nextButton, which must already be
        // bound.
        checkResult()
    }

    // The first field of the scanned QR decides the mode: "AF" application fee, "RP" loan repayment
    private fun checkResult() {
        try {
            // An empty QR result leaves the layout as inflated. Otherwise the string is split on
            // commas and only the first field is inspected.
            if (BaseActivity.qrCodeResult.length > 0) {
                var resultQR = BaseActivity.qrCodeResult.split(",")
                if (resultQR.get(0) == "AF") {
                    titleName.setText("I-Serve Payment Gateway\nApplication Fee for i-Care Loan (RM500/1000)")
                    // Application fee mode fixes the amount at 15.00 and locks the field against
                    // edits.
                    amount.setText("15.00")
                    amount.setEnabled(false)
                    type = "application"
                    loanID = ""
                } else if (resultQR.get(0) == "RP") {

                    titleName.setText("I-Serve Payment Gateway\nRepayment for RM500/RM1000 i-Care Loan ")

                    // With no arguments, the title has no reference and the amount keeps its
                    // current text, but the field is still locked.
                    if (getArguments() != null) {
                        // If the loan data is missing or malformed, the amount falls back to
                        // "0.00" while loanID and type keep whatever they held before, empty by
                        // default, and the Next button is disabled.
                        try {
                            // Expects a JSON string with ref, amount and loan_id keys. An
                            // unparsable string or any missing key throws and lands in the catch
                            // below.
                            val data = arguments!!.getString(AppConstants.KEY_USER_LOAN_DATA)
                            var dataUser = JSONObject(data)
                            titleName.setText("I-Serve Payment Gateway\nRepayment for RM500/RM1000 i-Care Loan" + "\nReference : " + dataUser.getString("ref"))
                            amount.setText(dataUser.getString("amount"))
                            loanID = dataUser.getString("loan_id")
                            type = "payment"
                        } catch (e: Exception) {
                            amount.setText("0.00")
                            nextButton.setEnabled(false)
                            Toast.makeText(mContext, "Unable to load loan details", Toast.LENGTH_SHORT).show()
                            e.printStackTrace()

                        }
                    }
                    amount.setEnabled(false)
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Only blank text after trimming is rejected, so an amount such as "0.00" passes.
     */
    fun isValid():Boolean {
        var valid: Boolean

        if (amount.text.toString().trim().equals("")) {
            Toast.makeText(mContext, "Please enter amount", Toast.LENGTH_SHORT).show()
            valid = false
        }else{
            valid= true
        }
        return valid
    }

    protected fun alertConfirm(msg: String) {
        // Being non-cancelable, the dialog closes only through Proceed or Back, and Back does
        // nothing more.
        AlertDialog.Builder(activity!!).setCancelable(false)
            .setTitle("Make your payment").setMessage(msg)
            .setPositiveButton(
                "Proceed",
                Alertbox()
            )
            .setNegativeButton(
                "Back",
                DialogInterface.OnClickListener { dialog, which -> })
            .show()
    }

    // "Proceed" asks for user validation first; the payment call runs once validation answers
    private inner class Alertbox :
        Utility.GetUserValidationResponse, DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
            // Passes this object as the callback, so the validation result arrives in
            // onValidUserResponse below.
            Utility.getInstance().callShowBalanceMethod(activity!!, this)
        }

        /**
         * A false result ends the flow with no message.
         */
        override fun onValidUserResponse(isValidated: Boolean) {
            if (isValidated) {
                callPayLoanAMountAPI()
            }
        }
    }

    fun callPayLoanAMountAPI() {
        // Sends type, user name, the comma-stripped amount and loanID under API_LOAN_PAYMENT. The
        // reply is delivered to this fragment's ServiceCallBack methods.
        payLoanAmountViewModel.callPayLoanAmountWebservice(requireActivity(),this,type,BaseActivity.user_name,amount.text.toString().trim().replace(",", ""),loanID,
            ServiceCallBack.API_LOAN_PAYMENT,fragmentManager!!)
    }

    /**
     * Cancelled and failed requests are ignored, so the amount screen simply stays open.
     */
    override fun onRequestCancel(response: String, requestCode: Int) {
    }

    override fun onError(response: String, requestCode: Int) {
    }

    override fun onRequestComplete(response: Any, requestCode: Int) {
        try {
            // The raw response and a SUCCESS flag are kept in BaseActivity's shared fields before
            // navigation.
            BaseActivity.transferDoneJSON = response.toString()
            BaseActivity.checkTransfer = "SUCCESS"
            val fragmentManager: FragmentManager = (requireActivity() as PostMainActivity).supportFragmentManager
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            // Replaces the current screen and adds it to the back stack, so Back returns to this
            // amount screen.
            transaction.replace(R.id.container, ScanAndPayDoneFragmentView(), "scan_and_fragment")
            transaction.addToBackStack(null)
            transaction.commit()
            // Parsed after the transaction is committed. If data.attributes, transaction_id or
            // spend_win is missing, the done screen still opens, but the later fields are not
            // updated.
            val attributes =
                JSONObject(BaseActivity.transferDoneJSON).getJSONObject("data").getJSONObject("attributes")
            BaseActivity.transactionID = attributes.getString("transaction_id")
            BaseActivity.spinAndWinStatus = attributes.getString("spend_win")
            // These two keys are read separately, so their absence does not undo transactionID and
            // spinAndWinStatus. A missing special_merchant also skips promotion_period.
            try {
                BaseActivity.specialMerchantStatus = attributes.getString("special_merchant")
                BaseActivity.promotionalStatus = attributes.getBoolean("promotion_period")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }
}
