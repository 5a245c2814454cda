/*
 * A fragment screen where the user picks how many Gold Coins to convert to cash, steps that number
 * up or down, then submits a redeem request. initView reads the balance, product id, conversion
 * rate, minimum and step size from the fragment arguments as strings, sets the starting value and
 * attaches the listeners. The cash figure is always coins divided by the rate in Long arithmetic.
 * The increase and decrease handlers, isValidAmount and setBtnClickable keep the coin field, the
 * cash field, the error text and the button style in step. Confirming opens a dialog whose Proceed
 * button validates again and calls the view model's redeem service, and onRequestComplete then
 * swaps in the done fragment.
 */
package com.pelneno.UChatPay.upay.fragment.upoint

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.upoint.UpointBaseActivity
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants

class UpointCashConvertionCalFragment : Fragment(), View.OnClickListener, ServiceCallBack {

    lateinit var mView: View
    lateinit var edtUpointInput: EditText
    lateinit var txtincrease: TextView
    lateinit var txtDecrease: TextView
    lateinit var btnConfirm: Button
    lateinit var txtUpoint: TextView
    lateinit var edtCashAmount: EditText
    lateinit var txtErrorCash: TextView
    lateinit var txtRedeemCash: TextView
    lateinit var upointInformationScreenFragmentViewModel: UpointInformationScreenFragmentViewModel
    lateinit var mContext: Context
    /**
     * These values are kept as the raw argument strings and parsed with toFloat or toLong at each
     * use, so the shown figures and the checks always read the same text.
     */
    var mUpoints = ""
    var mProductID = ""
    var mConvertionRate = ""
    var mMinimumAmount = ""
    var mIncrementalAmount = ""
    /**
     * The cash in whole RM from Long division, so any remainder is dropped: 250 coins at rate 100
     * gives 2.
     */
    private var mCashAmount: Long = 0

    fun getMCashAmount(): Long {
        return mCashAmount
    }

    fun setMCashAmount(mCashAmount: Long) {
        this.mCashAmount = mCashAmount
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_upoint_cash_convertion_cal_new, container, false)
        // A new view model is built each time the view is created, so it holds no state from an
        // earlier view.
        upointInformationScreenFragmentViewModel = UpointInformationScreenFragmentViewModel()
        initView()
        return mView
    }

    fun initView() {
        txtUpoint = mView.findViewById(R.id.txt_upoint12)
        edtUpointInput = mView.findViewById(R.id.integer_number)
        edtCashAmount = mView.findViewById(R.id.edit_cash)
        txtincrease = mView.findViewById(R.id.increase)
        txtDecrease = mView.findViewById(R.id.decrease)
        txtErrorCash = mView.findViewById(R.id.txt_error_cash)
        btnConfirm = mView.findViewById(R.id.btn_redeem_now)

        mView.findViewById<ImageView>(R.id.img_back).setOnClickListener(this)

        if (arguments != null) {
            mUpoints = arguments!!.getString(AppConstants.KEY_UPOINT) ?: ""
            mProductID = arguments!!.getString(AppConstants.KEY_PRODUCT_ID) ?: ""
            mConvertionRate = arguments!!.getString(AppConstants.KEY_PRODUCT_CONVERTION_RATE) ?: ""
            mMinimumAmount = arguments!!.getString(AppConstants.KEY_PRODUCT_MINIMUM_AMOUNT) ?: ""
            mIncrementalAmount = arguments!!.getString(AppConstants.KEY_PRODUCT_INCREMENTAL_AMOUNT) ?: ""
            mUpoints = arguments!!.getString(AppConstants.KEY_UPOINT) ?: ""
            txtUpoint.text = mUpoints + " Gold Coins"
            // The Silver Coins count is only displayed and takes no part in any calculation below.
            mView.findViewById<TextView>(R.id.txt_sliver_coin).text = arguments!!.getString(AppConstants.KEY_SILVER_POINT) + " Silver Coins"
            // When the balance is below the minimum, for example minimum 500 and balance 300, both
            // fields are set to zero and only the back arrow gets a listener.
            if (mMinimumAmount.toFloat() > mUpoints.toFloat()) {
                txtErrorCash.visibility = View.VISIBLE
                txtErrorCash.text = "You can't convert Gold Coins to Cash"
                edtUpointInput.setText("0")
                edtCashAmount.setText("RM 0")
            } else {
                edtUpointInput.setText(mMinimumAmount)
                try {
                    // The step, decrease and confirm listeners are attached only when the minimum
                    // is strictly below the balance. If they are equal, the field shows the
                    // minimum but these controls get no listener.
                    if (mMinimumAmount.toLong() < mUpoints.toLong()) {
                        // Minimum 1000 at rate 100 gives 10, shown as "RM 10". A non-numeric value
                        // or a zero rate throws here and falls into the catch below.
                        mCashAmount = mMinimumAmount.toLong() / mConvertionRate.toLong()
                        edtCashAmount.setText("RM " + mCashAmount)
                        txtincrease.setOnClickListener(this)
                        txtDecrease.setOnClickListener(this)
                        btnConfirm.setOnClickListener(this)
                        setBtnClickable()
                    }
                } catch (e: Exception) {
                    // Non-numeric amounts leave the controls inactive
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_redeem_now -> {
                if (isValid(true)) {
                    alertConfirm("Are you sure to convert your Gold Coins")
                }
            }
            R.id.increase -> {
                try {
                    // The error is hidden first, so it shows again only if isValidAmount rejects
                    // the new amount.
                    txtErrorCash.visibility = View.INVISIBLE
                    // The step starts from whatever text is in the field, including text the user
                    // typed. With field 1000 and step 500 the result is 1500, and with a balance
                    // of 1200 that is rejected and the field stays at 1000.
                    val Increase_amount = edtUpointInput.getText().toString().toLong() + mIncrementalAmount.toLong()
                    if (isValidAmount(Increase_amount)) {
                        edtUpointInput.setText(Increase_amount.toString())
                        mCashAmount = Increase_amount / mConvertionRate.toLong()
                        edtCashAmount.setText("RM " + mCashAmount.toString())
                        setBtnClickable()
                    }
                } catch (e: Exception) {
                }
            }
            R.id.decrease -> {
                try {
                    txtErrorCash.visibility = View.INVISIBLE
                    // This mirrors the increase step: a result below the minimum is rejected and
                    // the field keeps its value.
                    val Decrease_amount = edtUpointInput.getText().toString().toLong() - mIncrementalAmount.toLong()
                    if (isValidAmount(Decrease_amount)) {
                        edtUpointInput.setText(Decrease_amount.toString())
                        mCashAmount = Decrease_amount / mConvertionRate.toLong()
                        edtCashAmount.setText("RM " + mCashAmount.toString())
                        setBtnClickable()
                    }
                } catch (e: Exception) {
                }
            }
            R.id.img_back -> fragmentManager!!.popBackStack()
            R.id.img_cancel -> activity!!.finish()
        }
    }

    /**
     * Only the button's colours change here, and the button stays clickable either way. The redeem
     * branch of onClick runs isValid again before opening the dialog. mContext comes from
     * onAttach, which runs before onCreateView.
     */
    fun setBtnClickable() {
        if (isValid(false)) {
            mView.findViewById<Button>(R.id.btn_redeem_now).setTextColor(ContextCompat.getColor(mContext, R.color.white))
            mView.findViewById<Button>(R.id.btn_redeem_now).background = ContextCompat.getDrawable(mContext, R.drawable.button_round)
        } else {
            mView.findViewById<Button>(R.id.btn_redeem_now).setTextColor(ContextCompat.getColor(mContext, R.color.requestDetailFragNxtGrayColor))
            mView.findViewById<Button>(R.id.btn_redeem_now).background = ContextCompat.getDrawable(mContext, R.drawable.button_round_grey)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * The dialog can't be dismissed by tapping outside it. Proceed parses the field again with
     * toLongOrNull, so text edited after the last step is range-checked and the cash is recomputed
     * before the request is sent. Non-numeric text makes Proceed do nothing.
     */
    protected fun alertConfirm(getString: String) {
        val builder = AlertDialog.Builder(activity).setCancelable(false).setTitle("Cash Converter").setMessage(getString)
                .setPositiveButton("Proceed") { dialog: DialogInterface, which: Int ->
                    val amount = edtUpointInput.text.toString().toLongOrNull()
                    if (amount != null && isValidAmount(amount)) {
                        mCashAmount = amount / mConvertionRate.toLong()
                        edtCashAmount.setText("RM " + mCashAmount)
                        upointInformationScreenFragmentViewModel.callUpointRedeemPointWebservice(
                                activity!!,
                                mProductID,
                                "",
                                "",
                                "",
                                "",
                                "",
                                "1",
                                mCashAmount.toString(), edtUpointInput.text.toString(),
                                this@UpointCashConvertionCalFragment,
                                ServiceCallBack.API_UPOINT_REDEEM_POINTS)
                    }
                }.setNegativeButton("Back") { dialog: DialogInterface, which: Int -> }
        builder.show()
    }

    /**
     * The check is inclusive at both ends, from the minimum up to the balance. It writes the error
     * text as a side effect and never hides the error, which is why the step handlers hide it
     * beforehand.
     */
    fun isValidAmount(incrementalValue: Long): Boolean {
        if (incrementalValue.toFloat() > mUpoints.toFloat()) {
            txtErrorCash.visibility = View.VISIBLE
            txtErrorCash.text = "The gold coins you entered exceeds your current balance."
            return false
        } else if (incrementalValue.toFloat() < mMinimumAmount.toFloat()) {
            txtErrorCash.visibility = View.VISIBLE
            txtErrorCash.text = "The minimum Gold coin is required $mMinimumAmount for cash Converter"
            return false
        }
        return true
    }

    /**
     * Only three things are checked: that the balance covers the minimum and that neither field is
     * empty. The amount's range is left to isValidAmount.
     */
    fun isValid(flagShow: Boolean): Boolean {
        if (mMinimumAmount.toFloat() > mUpoints.toFloat()) {
            txtErrorCash.visibility = View.VISIBLE
            txtErrorCash.text = "You can't convert Gold Coins to Cash"
            return false
        } else if (edtUpointInput.text.toString() == "") {
            txtErrorCash.visibility = View.VISIBLE
            txtErrorCash.text = "There is some problem..."
            return false
        } else if (edtCashAmount.text.toString() == "") {
            txtErrorCash.visibility = View.VISIBLE
            txtErrorCash.text = "There is some problem..."
            return false
        } else {
            return true
        }
    }

    /**
     * Errors and cancellations are ignored, so the screen stays as it is and the user can try
     * again.
     */
    override fun onError(errorMessage: String, apiNumber: Int) {

    }

    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }

    /**
     * Only the redeem API result is handled. A static success flag is set on BaseActivity, and the
     * container is replaced with the done fragment, which receives result.toString() under the
     * Gold Coin key. The transaction is added to the back stack. The cast requires the host to be
     * a UpointBaseActivity.
     */
    override fun onRequestComplete(result: Any, apiNumber: Int) {
        if (apiNumber == ServiceCallBack.API_UPOINT_REDEEM_POINTS) {
            BaseActivity.checkUpoint = "SUCCESS"
            val baseActivity = (mContext as UpointBaseActivity).supportFragmentManager.beginTransaction()
            val mFragment = UpointCashConversionDoneFragment()
            val bundle = Bundle()
            bundle.putString(AppConstants.KEY_UPOINT, result.toString())
            mFragment.arguments = bundle
            baseActivity.replace(R.id.container, mFragment, "UpointHowItWorkFragment")
            baseActivity.addToBackStack(null)
            baseActivity.commit()
        }
    }
}
