/*
 * Shows the outcome screen of a fund request by filling its labels from a JSON response that
 * BaseActivity holds in static fields. onCreateView starts a storage-permission request, inflates
 * the layout and calls initView, which binds every view and reads the transfer type from the
 * arguments. onResume then picks checkResult or checkFailureResult from BaseActivity.checkrequest.
 * Both walk the nested data and attributes objects; if any key or date is missing or malformed,
 * they fall back to BaseActivity.transferAmount, BaseActivity.transferRef and the current time.
 * checkResult also builds the share text that sharebutton sends, and alertshowPopup offers sharing
 * that text or taking a snapshot of the screenshot layout.
 */
package com.pelneno.UChatPay.upay.fragment.request

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

class RequestDetailsCompleteFragmentViewOld : Fragment() {
    var mContext: Context? = null
    internal lateinit var mView: View

    /**
     * Plain-text summary of a successful request; lateinit, so sharebutton must test isInitialized
     * before reading it.
     */
    lateinit var  sharval: String
    lateinit var screenshot: RelativeLayout
    lateinit var txtDateTime:TextView
    lateinit var txtYearText:TextView
    lateinit var txtTime: TextView
    lateinit var btn_confirm:Button
    lateinit var txtPhoneNumber:TextView
    lateinit var txtPhoneNumberText:TextView
    lateinit var txtReferenceId:TextView
    lateinit var txtReference:TextView
    lateinit var txt_reference_id_text:TextView
    lateinit var txtAmount:TextView
    lateinit var txtTransferText:TextView
    lateinit var imgSuccLogo:ImageView

    /**
     * Transfer type from the arguments: "" means none was given, "1" selects the UChat Id label
     * and any other value selects the phone-number label.
     */
    var radioID = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runtime permissions exist only from API 23, and the returned flag is ignored here; the
        // request just runs while the view is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStorageRequestPermissions(activity!!)
        }

        mView = inflater.inflate( R.layout.fragment_request_details_complete_fragment_view, container, false )

        initView()

        return mView
    }

    /**
     * Must finish before onResume runs, because both result parsers write to these lateinit views.
     */
    fun initView() {
        screenshot = mView.findViewById(R.id.screenshot)
        txtDateTime = mView.findViewById(R.id.txt_date_time)
        txtYearText = mView.findViewById(R.id.txt_year_text)
        txtTime = mView.findViewById(R.id.txt_time)
        btn_confirm = mView.findViewById(R.id.btn_confirm)
        txtPhoneNumber = mView.findViewById(R.id.txt_phone_number)
        txtPhoneNumberText = mView.findViewById(R.id.txt_phone_text)
        txtReferenceId = mView.findViewById(R.id.txt_reference_id)
        txtReference = mView.findViewById(R.id.txt_reference)
        txt_reference_id_text = mView.findViewById(R.id.txt_reference_id_text)
        txtAmount = mView.findViewById(R.id.txt_amount)
        txtTransferText = mView.findViewById(R.id.txt_transfer_text)
        imgSuccLogo = mView.findViewById(R.id.img_succ_logo)


        // Finishes the whole host activity, not just this fragment.
        btn_confirm.setOnClickListener(View.OnClickListener {
            activity!!.finish()
        })


        // If the key is absent, the !! throws and the catch leaves radioID as "", so the label
        // switch in checkResult is skipped.
        try {
            val bundl = arguments
            if (bundl != null) {
                radioID = bundl.getString(AppConstants.KEY_U_TRANSFER)!!
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Close does nothing, Text Share calls sharebutton, and Yes asks for storage permission if it
     * is missing and then takes the snapshot at once, whatever the permission result.
     */
    protected fun alertshowPopup(getString: String) {
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setCancelable(false)
        alertDialog
            .setTitle("Upay")
            .setMessage(getString)
            .setPositiveButton("Close") { dialog, which ->
            }
            .setNegativeButton("Text Share") { dialog, which ->
                sharebutton()
            }
            .setNeutralButton("Yes") { dialog, which ->
                if (!checkStorageRequestPermissions(activity!!)) {
                    checkStorageRequestPermissions(activity!!)
                }

                // The file name is "uchatpay" followed by the current epoch milliseconds, so each
                // press gives a new name.
                Utility.getInstance().SnapShot(activity!!, "uchatpay" + System.currentTimeMillis().toString(), screenshot)

            }
        alertDialog.show()

    }
    /**
     * Does nothing when checkResult has not completed, for example after a failed parse or on the
     * failure path; otherwise it sends an ACTION_SEND with no chooser.
     */
    fun sharebutton() {
        if (!this::sharval.isInitialized) return
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT,sharval)
        shareIntent.type = "text/plain"
        startActivity(shareIntent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Runs on every resume, so the labels are rebuilt from the current static response each time;
     * any status other than "SUCCESS", in any letter case, takes the failure path.
     */
    override fun onResume() {


        if (BaseActivity.checkrequest.equals("SUCCESS", ignoreCase = true)) {
            checkResult()
        }
            else
        {
            checkFailureResult()
        }
        super.onResume()
    }


    private fun checkResult() {
        try {


            // The data and attributes values are read as strings and parsed again; this works
            // whether the response nests them as objects or as JSON text, because getString
            // returns an object's JSON text.
            val resultobj = JSONObject(BaseActivity.requestDoneJSON)
             val string = resultobj.getString("data")
            val attriobj = JSONObject(string)
            val attbstring = attriobj.getString("attributes")
            val amountjson = JSONObject(attbstring)


            // These values are never used, but getString still throws when a key is missing, which
            // sends the whole screen to the fallback in the catch.
            amountjson.getString("message_status")
            val amount = amountjson.getString("amount")
            val upay_id = amountjson.getString("upay_id")
            val cont_num = amountjson.getString("contact_number")

            val ref = amountjson.getString("reference")

            val sender_json =amountjson.getString("requester")
            val sender_json_obj = JSONObject(sender_json)

            sender_json_obj.getString("account_number")
            sender_json_obj.getString("available_balance")

            val created_at = amountjson.getString("created_at")


            this.txtTransferText.setText(BaseActivity.checkrequest )
            // Adds the currency prefix, so "50.00" shows as "RM 50.00"; the failure path shows the
            // raw amount without it.
            this.txtAmount.setText("RM $amount")
            this.txtPhoneNumber.setText(upay_id)

            this.txtReference.setText(ref)
            // A successful request has no reference id, so both the value and its label are
            // hidden.
            this.txtReferenceId.setText("")
            txtReferenceId.setVisibility(View.GONE)
            txt_reference_id_text.setVisibility(View.GONE)

            // Label and value depend on the transfer type; left untouched when no type was given
            try {
                if(!radioID.equals("")){
                    if(radioID.equals("1"))
                    {
                        this.txtPhoneNumberText.text = "UChat Id"
                        this.txtPhoneNumber.text = (upay_id)
                    }
                    else
                    {
                        this.txtPhoneNumberText.text = "Phone number"
                        this.txtPhoneNumber.text = (cont_num)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // created_at must match "yyyy-MM-dd HH:mm:ss"; otherwise the helpers throw and the
            // catch below replaces every field.
            this.txtYearText.setText(getYear(created_at))
            this. txtDateTime.setText(modifyDateLayout(created_at))
            this.txtTime.setText(gettime(created_at))

            // sharval is only assigned when this whole block succeeds; until then sharebutton does
            // nothing.
            sharval = "REQUEST FUND " + "\n" + "Sender Upay ID : " + amountjson.getString("requester_upay_id") + " " + "\n" + "Sender Phone Number :  " +
                    amountjson.getString("requester_number") + " " + "\n" + "Recipient UChatPay ID : " +
                    amountjson.getString("upay_id") + " " + "\n" + "Recipient Account Name : " +
                    amountjson.getString("recipient_acc_name") + " " + "\n" + "Reference : " + ref + " " + "\n" +
                    "Transaction Status :" + BaseActivity.checkTransfer + " " + "\n"




        } catch (exception: Exception) {

            // Reached by any JSON or date-parse error. The user sees an alert, and the screen
            // shows the stored amount and reference with the current time, while sharval stays
            // unset.
            BaseActivity.failedAlert(
                BaseActivity.getActivecontext(),
                "Failed to retrieve transfer details, please report to the support team.",""
            )

            val calendar = Calendar.getInstance()
            println("Current time => " + calendar.time)
            // The current time is formatted to the same input pattern so that the date helpers can
            // parse it back.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = dateFormat.format(calendar.time)


            this.txtTransferText.setText("FAILED RETRIEVE DETAILS")
            this.txtAmount.setText(BaseActivity.transferAmount)

            this.txtReference.setText(BaseActivity.transferRef)
            this.imgSuccLogo.setImageDrawable(activity!!.resources.getDrawable(R.drawable.group_5015))
            this. txtDateTime.setText(date)
            this.txtYearText.setText(getYear(date))
            this. txtDateTime.setText(modifyDateLayout(date))

            this. txtTime.setText(gettime(date))

        }

    }


    /**
     * Returns true only when both read and write storage are granted. Otherwise it requests the
     * missing ones with code 501 and returns false at once, so false means a request was started,
     * not that it was refused.
     */
    fun checkStorageRequestPermissions(context: Activity): Boolean {
        //Storage permissions
        val writeStorage = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val readStorage = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        val listPermissionsNeeded = ArrayList<String>()

        if (writeStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (readStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (listPermissionsNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                context,
                listPermissionsNeeded.toTypedArray(),
                501
            )
            return false
        }
        return true
    }

    /**
     * Parses the server format and formats it as day, short month and weekday, for example "05
     * Mar,Tuesday". Names follow the device's default locale, and input that does not match throws
     * a ParseException.
     */
    private fun modifyDateLayout(inputDate: String): String {
        var date: Date? = null
        var outputDate = ""

        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val df_output = SimpleDateFormat("dd MMM,EEEE")

        date = df_input.parse(inputDate)
        outputDate = df_output.format(date!!)

        return outputDate

    }

    /**
     * Gives the four-digit year of the parsed timestamp, using the same input pattern as
     * modifyDateLayout.
     */
    private fun getYear(inputDate: String): String {
        var date: Date? = null
        var outputDate = ""

        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        val df_output = SimpleDateFormat("yyyy")

        date = df_input.parse(inputDate)
        outputDate = df_output.format(date!!)

        return outputDate

    }

    /**
     * Gives the 24-hour time part, so "… 14:05:09" yields "14:05:09".
     */
    private fun gettime(inputDate: String): String {
        var date: Date? = null
        var outputDate = ""

        val df_input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        val df_output = SimpleDateFormat("HH:mm:ss")

        date = df_input.parse(inputDate)
        outputDate = df_output.format(date!!)

        return outputDate

    }


    /**
     * Parses the same nested structure as checkResult but reads "sender" instead of "requester",
     * and also requires recipient_acc_num, transaction_id and recipient_acc_name. Every one of
     * these must exist, or the catch fallback runs.
     */
    private fun  checkFailureResult() {
        try {


            val resultobj = JSONObject(BaseActivity.requestDoneJSON)
            val string = resultobj.getString("data")
            val attriobj = JSONObject(string)
            val attbstring = attriobj.getString("attributes")
            val amountjson = JSONObject(attbstring)

            // Kept only as a presence check: message_status, recipient_acc_num, recipient_acc_name
            // and the sender's account fields are never displayed.
            val message_status = amountjson.getString("message_status")
            val amount = amountjson.getString("amount")
            val upay_id = amountjson.getString("upay_id")
            val recipient_acc_num = amountjson.getString("recipient_acc_num")
            val reference = amountjson.getString("reference")
            val transaction_id = amountjson.getString("transaction_id")
            val recipient_acc_name = amountjson.getString("recipient_acc_name")
            val requester_json =amountjson.getString("sender")

            val requester_json_obj =JSONObject(requester_json)
            val req_acc_num = requester_json_obj.getString("account_number")
            val req_acc_balance= requester_json_obj.getString("available_balance")

            val created_at = amountjson.getString("created_at")


            // The heading comes from BaseActivity.checkTransfer, not from checkrequest as on the
            // success path.
            this.txtTransferText.setText(BaseActivity.checkTransfer )
            this.txtAmount.setText(amount)
            this.txtPhoneNumber.setText(upay_id)

            this.txtReference.setText(reference)
            // The transaction id appears in the reference-id field, which stays visible here
            // because only checkResult hides it.
            this.txtReferenceId.setText(transaction_id)
            // The same group_5015 drawable is used on this path and on both fallbacks.
            this.imgSuccLogo.setImageDrawable(activity!!.resources.getDrawable(R.drawable.group_5015))

            // date&time add
            this.txtYearText.setText(getYear(created_at))
            this. txtDateTime.setText(modifyDateLayout(created_at))
            this.txtTime.setText(gettime(created_at))

        } catch (exception: Exception) {

            // The same fallback as in checkResult: an alert, then the stored amount and reference
            // with the current time.
            BaseActivity.failedAlert(
                BaseActivity.getActivecontext(),
                "Failed to retrieve transfer details, please report to the support team.",""
            )

            val calendar = Calendar.getInstance()
            println("Current time => " + calendar.time)
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = dateFormat.format(calendar.time)


            this.txtTransferText.setText("FAILED RETRIEVE DETAILS")
            this.imgSuccLogo.setImageDrawable(activity!!.resources.getDrawable(R.drawable.group_5015))
            this.txtAmount.setText(BaseActivity.transferAmount)

            this.txtReference.setText(BaseActivity.transferRef)
            this. txtDateTime.setText(date)

            this.txtYearText.setText(getYear(date))
            this. txtDateTime.setText(modifyDateLayout(date))

            this. txtTime.setText(gettime(date))

        }

    }
}
