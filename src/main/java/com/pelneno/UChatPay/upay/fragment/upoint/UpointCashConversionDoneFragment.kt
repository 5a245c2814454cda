/*
 * Shows the result of turning gold coins into cash and returns the user to the main upoint screen.
 * onCreateView inflates the layout and calls initView. initView binds the views, and only when
 * BaseActivity.checkUpoint equals SUCCESS (ignoring case) does it read a JSON string from the
 * arguments and let checkResult fill the views. Otherwise the views keep their layout text.
 */
package com.pelneno.UChatPay.upay.fragment.upoint

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.upoint.UpointBaseActivity
import com.pelneno.UChatPay.upay.utility.AppConstants

import java.text.ParseException
import java.text.SimpleDateFormat

import org.json.JSONObject

class UpointCashConversionDoneFragment : Fragment(), View.OnClickListener {

    lateinit var mView: View
    lateinit var txtAmount: TextView
    lateinit var txtDate: TextView
    lateinit var txtDone: Button
    lateinit var txtReferance: TextView
    lateinit var txtUpoint: TextView
    lateinit var txtWalletAmount: TextView
    lateinit var txtRedeemAmount: TextView
    var mResultString = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_upoint_cash_conversion_done_new, container, false)
        initView()
        return mView
    }

    fun initView() {
        txtDate = mView.findViewById(R.id.txt_date_time)
        txtAmount = mView.findViewById(R.id.txt_amount)
        txtReferance = mView.findViewById(R.id.txt_reference_id)
        txtUpoint = mView.findViewById(R.id.txt_confirm)
        txtRedeemAmount = mView.findViewById(R.id.txt_cash)
        txtWalletAmount = mView.findViewById(R.id.txt_wallet_text)
        txtDone = mView.findViewById(R.id.btn_right)
        txtDone.setOnClickListener(this)
        if ((BaseActivity.checkUpoint).equals("SUCCESS", ignoreCase = true)) {
            // When arguments are present, the value under AppConstants.KEY_UPOINT must exist: a
            // missing value throws here, outside the try in checkResult.
            if (arguments != null) mResultString = arguments!!.getString(AppConstants.KEY_UPOINT)!!
            checkResult()
        }

    }

    fun checkResult() {
        // Each field is read with getString, which throws if its key is absent; the catch then
        // stops the filling, so views set before the failing key keep their new text and the rest
        // keep their layout text.
        try {
            val jsonObject = JSONObject(mResultString)
            jsonObject.getJSONObject("product")
            txtReferance.setText("Ref ID : " + (jsonObject.getString("reference_number")))
            txtRedeemAmount.setText("RM " + jsonObject.getString("redeem_amount"))
            txtAmount.setText(jsonObject.getString("gold_coins") + " Gold Coins")
            txtUpoint.setText(jsonObject.getString("balance_gold_coins") + " Gold Coins")
            txtWalletAmount.setText("RM " +jsonObject.getString("available_balance"))
            // Both helpers parse updated_at on their own; a timestamp not in yyyy-MM-dd HH:mm:ss
            // form throws ParseException, which the catch absorbs, leaving the date view
            // unchanged.
            txtDate.setText(modifyDateLayout(jsonObject.getString("updated_at")) + ", " + gettime(jsonObject.getString("updated_at")))

        } catch (e: Exception) { e.printStackTrace() }

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_right -> {
                // The activity is finished first, yet the start call below still goes through it;
                // the extra makes UpointBaseActivity open its main upoint fragment.
                activity!!.finish()
                activity!!.startActivity(Intent(activity, UpointBaseActivity::class.java)
                        .putExtra(AppConstants.KEY_FRAGMENT,
                                AppConstants.UPOINT_MAIN_FRAGMENT))
            }
            R.id.txt_done, R.id.img_back -> activity!!.finish()
        }
    }

    @Throws(ParseException::class)
    private fun modifyDateLayout(inputDate: String): String {
        // Parsing and formatting both use the default time zone, so the clock time is not shifted,
        // while the month name follows the default locale.
        val objDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inputDate)
        val finalDate = SimpleDateFormat("dd MMM yyyy").format(objDate)
        return finalDate
    }

    @Throws(ParseException::class)
    private fun getYear(inputDate: String): String {
        val objDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inputDate)
        val finalDate = SimpleDateFormat("yyyy").format(objDate)
        return finalDate
    }

    @Throws(ParseException::class)
    private fun gettime(inputDate: String): String {
        val objDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inputDate)
        // Keeps only the 24-hour time, for example 14:05:09 from a timestamp ending in that time.
        val finalDate = SimpleDateFormat("HH:mm:ss").format(objDate)
        return finalDate
    }

}
