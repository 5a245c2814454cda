/*
 * Shows the outcome screen of a local bank transfer, filled from static fields on BaseActivity
 * rather than from fragment arguments. onCreateView inflates the layout and binds the views
 * through initView. Each onResume then reads BaseActivity.checkTransfer: "SUCCESS" in any case
 * fills a receipt from the server JSON in BaseActivity.transferDoneJSON through checkResult, and
 * any other value shows a red failure receipt built from the entered transfer fields and the
 * device clock. The done button reads the same flag again when tapped, and private helpers
 * reformat the server's "yyyy-MM-dd HH:mm:ss" timestamp.
 */
package com.pelneno.UChatPay.upay.fragment.localbanktransfer

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.utility.AppConstants

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONObject

class LocalBankTransferCompleteFragment : Fragment() {

    /**
     * Assigned in onCreateView; because it is lateinit, reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mView: View
    var mContext: Context? = null

    lateinit var txtDateTime: TextView
    lateinit var txtReceiptName: TextView
    lateinit var txtBankName: TextView
    lateinit var txtAmount: TextView
    lateinit var txtAccountNumber: TextView
    lateinit var txtReference: TextView
    lateinit var txtReferenceId: TextView
    lateinit var txtTransferText: TextView
    lateinit var imgSuccLogo: ImageView

    /**
     * initView must run after inflation, since every lookup it does goes through mView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_local_bank_transfer_complete_new, container, false)
        initView()
        return mView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    fun initView() {
        txtDateTime = mView.findViewById(R.id.txt_date_time)
        txtReceiptName = mView.findViewById(R.id.txt_receipt_name)
        txtBankName = mView.findViewById(R.id.txt_bank)
        txtAccountNumber = mView.findViewById(R.id.txt_acount_number)
        txtReferenceId = mView.findViewById(R.id.txt_reference_id)
        txtReference = mView.findViewById(R.id.txt_reference)
        txtAmount = mView.findViewById(R.id.txt_amount)
        imgSuccLogo = mView.findViewById(R.id.img_succ_logo)

        txtTransferText = mView.findViewById(R.id.txt_transfer_text)

        // On success the button only finishes the host activity; on any other status it finishes
        // and then starts PostMainActivity with KEY_FRAGMENT set to TRANSFER_FRAGMENT. Both
        // branches throw if the fragment is detached, because activity is forced non-null.
        mView.findViewById<Button>(R.id.btn_done)
            .setOnClickListener {
                if (BaseActivity.checkTransfer.equals("SUCCESS", ignoreCase = true)) {
                    activity!!.finish()
                } else {
                    activity!!.finish()
                    activity!!.startActivity(
                        Intent(activity, PostMainActivity::class.java).putExtra(
                            AppConstants.KEY_FRAGMENT,
                            AppConstants.TRANSFER_FRAGMENT
                        )
                    )
                }
            }
    }

    /**
     * Runs on every return to the foreground, so the receipt is rebuilt each time rather than only
     * once.
     */
    override fun onResume() {
        if (BaseActivity.checkTransfer.equals("SUCCESS", ignoreCase = true)) {
            checkResult()
        } else {
            try {
                val cal = Calendar.getInstance()
                println("Current time => " + cal.time)

                // Uses the default locale and time zone, so the shown failure time is the device's
                // local clock time.
                val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

                val formattedDate = df.format(cal.time)

                txtTransferText.text = BaseActivity.checkTransfer

                txtTransferText.text = "Fund Transfer Unsuccessful"
                txtTransferText.setTextColor(Color.parseColor("#c2001d"))

                // The amount is shown exactly as stored on BaseActivity, with no "RM " prefix
                // added.
                txtAmount.text = BaseActivity.intertransferAmount
                txtReference.text = BaseActivity.transferRef
                // No server reference number exists for a failed transfer, so a dash fills the
                // slot.
                txtReferenceId.text = "-"
                txtDateTime.text = formattedDate
                imgSuccLogo.setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_cross_image));
                val mCheck=mView.findViewById<ImageView>(R.id.ivWhiteTick)
                mCheck.visibility = View.GONE
                val mFee =mView.findViewById<TextView>(R.id.txt_fee)
                mFee.text =""
                val mTotAmt =mView.findViewById<TextView>(R.id.txt_total_amount)
                // The fee is cleared and the total shown as zero because no charge data is
                // available on this path.
                mTotAmt.text ="RM 0.0"


            } catch (e: Exception) {
                // Any exception here is only logged, so the views set before the throwing line
                // keep their new values and the rest stay as inflated.
                e.printStackTrace()
            }


        }
        super.onResume()
    }

    /**
     * Walks data → attributes → fields; getString returns a nested object as JSON text, which is
     * then parsed again. Any missing key or bad JSON throws JSONException into the catch below.
     */
    private fun checkResult() {
        try {

            val jsonObj = JSONObject(
                BaseActivity.transferDoneJSON
            )
            val data = jsonObj.getString("data")

            val jsonObj1 = JSONObject(data)
            val attributes = jsonObj1.getString("attributes")

            val jsonObj2 = JSONObject(attributes)
            val amount = jsonObj2.getString("amount")
            val recipientAccHolderName = jsonObj2.getString("recipient_acc_holder_name")
            val recipientAccNum = jsonObj2.getString("recipient_acc_num")
            val reference = jsonObj2.getString("reference")
            val remark = jsonObj2.getString("remark")
            val recipientEmail = jsonObj2.getString("recipient_email")
            val transactionStatus = jsonObj2.getString("transaction_status")
            val referenceNumber = jsonObj2.getString("reference_number")
            val sender = jsonObj2.getString("sender")
            // created_at must be an object holding "date" in "yyyy-MM-dd HH:mm:ss" form; otherwise
            // the helpers throw ParseException and the fallback runs.
            val createdAt = jsonObj2.getJSONObject("created_at")

            // The same timestamp is formatted twice and joined with ", ", giving the
            // day-month-year part followed by the 24-hour time.
            txtDateTime.text =
                modifyDateLayout(createdAt.getString("date")) + ", " + gettime(
                    createdAt.getString("date")
                )

            // sender is parsed and both of its keys are read with getString, so a response without
            // account_number or available_balance goes to the fallback.
            val jsonObj3 = JSONObject(sender)
            val accountNumber = jsonObj3.getString("account_number")

            val available_balance = jsonObj3.getString("available_balance")


            if (remark.length >= 0)
                remark


            if (recipientEmail.length >= 0)
                recipientEmail

            txtTransferText.text = transactionStatus
            // The bank name comes from the stored input, not from the response.
            txtBankName.text = BaseActivity.intertransferBankName
            txtAmount.text = "RM $amount"
            txtReceiptName.text = recipientAccHolderName
            txtAccountNumber.text = recipientAccNum
            txtReference.text = reference
            txtReferenceId.text = "Ref ID : $referenceNumber"

            // charges and total_amount are required keys as well; each value is shown with an "RM
            // " prefix as received.
            mView.findViewById<TextView>(R.id.txt_fee).text = "RM "+jsonObj2.getString("charges")
            mView.findViewById<TextView>(R.id.txt_total_amount).text = "RM "+jsonObj2.getString("total_amount")


        } catch (je: java.lang.Exception) {
            // Reached for any failure in the parsing above; the user gets an alert, then the
            // screen is filled from the values stored on BaseActivity before the request.
            BaseActivity.failedAlert(
                activity,
                "Failed to retrieve transfer details, please report to the support team.",""
            )
            // The server time could not be read, so the current device time is shown instead.
            val cal = Calendar.getInstance()
            println("Current time => " + cal.time)

            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

            val formattedDate = df.format(cal.time)
            txtTransferText.text = "FAILED RETRIEVE DETAILS"
            txtTransferText.setTextColor(Color.parseColor("#c2001d"))
            txtBankName.text = BaseActivity.intertransferBankName
            txtAmount.text = BaseActivity.intertransferAmount
            txtReceiptName.text = BaseActivity.intertransferAccName
            txtAccountNumber.text = BaseActivity.intertransferAccNumber
            txtReference.text = BaseActivity.intertransferRef
            txtReferenceId.text = "-"
            txtDateTime.text = formattedDate
            // This call is outside any try, so a detached fragment throws here.
            imgSuccLogo.setImageDrawable(activity!!.resources.getDrawable(R.drawable.ic_cross_image));
            val mCheck=mView.findViewById<ImageView>(R.id.ivWhiteTick)
            mCheck.visibility = View.GONE
            val mFee =mView.findViewById<TextView>(R.id.txt_fee)
            mFee.text =""
            val mTotAmt =mView.findViewById<TextView>(R.id.txt_total_amount)
            mTotAmt.text ="RM 0.0"
        }

    }

    /**
     * Parses the full timestamp and keeps only the date, with the month as a short name in the
     * default locale. SimpleDateFormat.parse throws ParseException when the start of the input
     * doesn't match the pattern.
     */
    @Throws(ParseException::class)
    private fun modifyDateLayout(inputDate: String): String {
        var outputDate = ""
        var df_input: SimpleDateFormat
        var df_output: SimpleDateFormat
        var date: Date
        df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        df_output =
            SimpleDateFormat("dd MMM yyyy")
        date = df_input.parse(inputDate)
        outputDate = df_output.format(date)
        return outputDate
    }

    /**
     * Returns only the four-digit year of a timestamp in the same input format.
     */
    @Throws(ParseException::class)
    private fun getYear(inputDate: String): String {
        var outputDate = ""
        var df_input: SimpleDateFormat
        var df_output: SimpleDateFormat
        var date: Date
        df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        df_output = SimpleDateFormat("yyyy")
        date = df_input.parse(inputDate)
        outputDate = df_output.format(date)
        return outputDate
    }

    /**
     * Keeps the 24-hour time part, so an input ending in 14:05:09 yields "14:05:09".
     */
    @Throws(ParseException::class)
    private fun gettime(inputDate: String): String {
        var outputDate = ""
        var df_input: SimpleDateFormat
        var df_output: SimpleDateFormat
        var date: Date
        df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        df_output = SimpleDateFormat("HH:mm:ss")
        date = df_input.parse(inputDate)
        outputDate = df_output.format(date)
        return outputDate
    }
}
