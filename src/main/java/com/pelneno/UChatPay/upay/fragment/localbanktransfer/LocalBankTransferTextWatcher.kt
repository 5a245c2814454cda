/*
 * Re-checks the typed transfer amount on each keystroke and restyles the amount box, info icon,
 * limit message and confirm button. The amount is parsed without commas. The balance and a flat
 * charge are read from BaseActivity.accountDetailsJSON, and the withdrawable sum is balance minus
 * charge. Five states are tested in a fixed order, and each one ends the pass: nothing
 * withdrawable, zero amount, at or over mMinTransferAmount, within the withdrawable sum, and over
 * it. Only the within-sum state enables confirm. A parse failure stops the pass and keeps the
 * views as the last keystroke left them.
 */
package com.pelneno.UChatPay.upay.fragment.localbanktransfer

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity

import org.json.JSONObject

class LocalBankTransferTextWatcher(private val fragment: LocalBankTransferFragmentView) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        //do validation amount here
        fragment!!.setBtnClickable()
        // All three start at zero, and feeAmount stays zero unless a nonzero charge is found.
        var serviceCharge = 0.0
        var amountToBeTransfer = 0.0
        var feeAmount = 0.0
        try {
            Log.i("tag", "check char sequence::$s")
            val rawAmount = s.toString()
            // Commas are stripped, so "1,200.50" gives 1200.5; an empty or non-numeric field
            // throws, and the outer catch ends the pass.
            val sendingAmount = rawAmount.trim().replace(",", "").toDouble()
            //get balance from account details
            val balance: Double
            val json: JSONObject
            try {
                // The account JSON is parsed again on each keystroke; if it or its
                // available_balance is missing or not numeric, the method returns without touching
                // the views.
                json = JSONObject(BaseActivity.accountDetailsJSON)
                balance = json.getString("available_balance").toDouble()
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
            // If interbank_percentage is absent or not numeric, the throw skips the next two lines
            // and serviceCharge stays zero.
            try {
                val strServiceCharge = json.getString("interbank_percentage")
                strServiceCharge.toDouble()
                val strExempted = json.getString("interbank_maxcharge")
                serviceCharge = strExempted.toDouble()

            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                // With no charge, the whole balance is withdrawable; otherwise the charge is both
                // taken off and shown as the fee, e.g. balance 100 and charge 1.5 give 98.5
                // withdrawable and a fee of 1.5.
                if (serviceCharge == 0.0) {
                    amountToBeTransfer = balance - feeAmount
                } else {
                    amountToBeTransfer = balance - serviceCharge
                    feeAmount = serviceCharge
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // An exact zero, e.g. balance 1.5 with charge 1.5, shows the grey state and returns
            // before the amount is checked; the confirm button is left as it was.
            if (amountToBeTransfer == 0.0) {
                // validate insufficient
                fragment!!.mView!!.findViewById<View>(R.id.img_info_button).visibility = View.VISIBLE
                (fragment!!.mView!!.findViewById<View>(R.id.img_info_button) as ImageView).setImageResource(R.drawable.ic_info_grey)
                fragment!!.mView!!.findViewById<View>(R.id.layout_amount).setBackgroundResource(R.drawable.button_round_with_border_black)
                (fragment!!.mView!!.findViewById<View>(R.id.txt_withdrawal_text) as TextView).text = "The withdrawal limit per transaction is RM50.00."
                (fragment!!.mView!!.findViewById<View>(R.id.img_info_button) as ImageView).setOnClickListener(null)
                return
            }
            // A zero amount shows the grey state and disables confirm.
            if (sendingAmount == 0.0) {
                fragment!!.mView!!.findViewById<View>(R.id.img_info_button).visibility = View.VISIBLE
                (fragment!!.mView!!.findViewById<View>(R.id.img_info_button) as ImageView).setImageResource(R.drawable.ic_info_grey)
                fragment!!.mView!!.findViewById<View>(R.id.layout_amount).setBackgroundResource(R.drawable.button_round_with_border_black)
                (fragment!!.mView!!.findViewById<View>(R.id.txt_withdrawal_text) as TextView).text = "The withdrawal limit per transaction is RM50.00."
                // Alpha 100 dims the button, and the null listener makes taps do nothing; the same
                // pair disables confirm in the later states.
                fragment!!.btnConfirm!!.background.alpha = 100
                fragment!!.btnConfirm!!.setOnClickListener(null)
                (fragment!!.mView!!.findViewById<View>(R.id.img_info_button) as ImageView).setOnClickListener(null)
                return
            }
            // This is checked before the balance, so an amount at or above mMinTransferAmount gets
            // this state even when the balance would cover it.
            if (sendingAmount >= fragment!!.mMinTransferAmount) {
                //validate maximum amount
                fragment!!.mView!!.findViewById<View>(R.id.img_info_button).visibility = View.INVISIBLE
                fragment!!.mView!!.findViewById<View>(R.id.layout_amount).setBackgroundResource(R.drawable.button_round_with_border)
                (fragment!!.mView!!.findViewById<View>(R.id.txt_withdrawal_text) as TextView).text = "The maximum withdrawal amount per transaction is only RM50.00"
                fragment!!.btnConfirm!!.background.alpha = 100
                fragment!!.btnConfirm!!.setOnClickListener(null)
                return
            }
            // The bound is inclusive: with 98.5 withdrawable, 98.5 passes and 98.51 falls to the
            // red state.
            if (sendingAmount <= amountToBeTransfer) {
                //amount within withdrawable balance
                fragment!!.mView!!.findViewById<View>(R.id.img_info_button).visibility = View.VISIBLE
                (fragment!!.mView!!.findViewById<View>(R.id.img_info_button) as ImageView).setImageResource(R.drawable.ic_info_green)
                fragment!!.mView!!.findViewById<View>(R.id.layout_amount).setBackgroundResource(R.drawable.button_round_with_border_dark_black)
                (fragment!!.mView!!.findViewById<View>(R.id.txt_withdrawal_text) as TextView).text = "The withdrawal limit per transaction is RM50.00."
                (fragment!!.mView!!.findViewById<View>(R.id.img_info_button) as ImageView).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Fund info dialog here
                        fragment!!.callFundInfoDialogGreen(feeAmount, sendingAmount, amountToBeTransfer)
                    }
                })
                fragment!!.btnConfirm!!.background.alpha = 255
                // The fragment itself handles the confirm tap, so this is the only branch where
                // confirm works.
                fragment!!.btnConfirm!!.setOnClickListener(fragment)
            } else {
                //validate low balance
                fragment!!.mView!!.findViewById<View>(R.id.img_info_button).visibility = View.VISIBLE
                (fragment!!.mView!!.findViewById<View>(R.id.img_info_button) as ImageView).setImageResource(R.drawable.ic_info_red)
                fragment!!.mView!!.findViewById<View>(R.id.layout_amount).setBackgroundResource(R.drawable.button_round_with_border)
                (fragment!!.mView!!.findViewById<View>(R.id.txt_withdrawal_text) as TextView).text = "The withdrawal amount has exceeded your available e-Wallet balance."
                (fragment!!.mView!!.findViewById<View>(R.id.img_info_button) as ImageView).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The error dialog gets the balance rather than the typed amount,
                        // alongside the fee and the withdrawable sum.
                        fragment!!.callFundInfoDialogError(feeAmount, balance, amountToBeTransfer)
                    }
                })
                fragment!!.btnConfirm!!.background.alpha = 100
                fragment!!.btnConfirm!!.setOnClickListener(null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
