/*
 * Shows the outcome of a gift redemption, using a status and a date taken from the fragment
 * arguments. The date is reformatted for display. The Done button closes the host activity, and
 * when the KEY_FRAGMENT argument is "true" it also opens VoucherBaseActivity on the voucher
 * history screen.
 */
package com.pelneno.UChatPay.upay.fragment.gift

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.voucher.VoucherBaseActivity
import com.pelneno.UChatPay.upay.utility.AppConstants

import java.text.ParseException
import java.text.SimpleDateFormat

class GiftRedeemSuccessfulFragmentView : Fragment(), View.OnClickListener {
    lateinit var mView: View
    /**
     * A string flag that is compared with "true"; it stays "false" unless the arguments supply
     * another value.
     */
    var KEY_GIFT_VOUCHER_PAGE = "false"
    var status: String = ""
    var date: String = ""
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_gift_redeem_successful_fragment_view, container, false)
        initViews()
        return mView
    }

    private fun initViews() {
        if (arguments != null) {
            // One try covers all three reads, so a missing status makes its !! throw and skips the
            // date and page flag, which keep their defaults.
            try {
                status = arguments!!.getString(AppConstants.gift_success_unsuccess_status)!!
                date = arguments!!.getString(AppConstants.gift_success_unsuccess_date)!!
                KEY_GIFT_VOUCHER_PAGE = arguments!!.getString(AppConstants.KEY_FRAGMENT)!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        mView.findViewById<TextView>(R.id.textView151).text = status
        try {
            // A date that is empty or does not match the pattern throws ParseException, which is
            // caught, so the layout's own text remains.
            mView.findViewById<TextView>(R.id.textView152).text = formattingDate(date)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        mView.findViewById<Button>(R.id.btn_done).setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_done -> {
                // Finishing is only requested here; the fragment is still attached during this
                // click, so activity!! below is non-null.
                activity?.finish()
                if (KEY_GIFT_VOUCHER_PAGE == "true") {
                    startActivity(Intent(activity!!, VoucherBaseActivity::class.java).putExtra(AppConstants.KEY_FRAGMENT, AppConstants.KEY_HISTORY_VOUCHER_FRAGMENT))
                }
            }

        }
    }

    @Throws(ParseException::class)
    fun formattingDate(dateTime: String): String {
        val parser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val exDate = parser.parse(dateTime)
        val formatter = SimpleDateFormat("dd MMM yyyy, h:mm aa")
        return formatter.format(exDate)
    }
}
