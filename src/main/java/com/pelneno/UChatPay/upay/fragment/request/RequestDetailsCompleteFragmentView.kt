/*
 * Shows the outcome screen of a fund request. onCreateView asks for storage permissions on API 23
 * and above, inflates the layout, wires the Done and Share buttons, and reads a mode value from
 * the arguments. On every resume, BaseActivity.checkrequest picks one of two renderers, and both
 * parse the JSON in BaseActivity.requestDoneJSON through its data and attributes objects. The
 * success renderer also builds the plain-text summary that the Share button sends, so sharing does
 * nothing until that renderer has finished without error. If parsing fails, either renderer shows
 * an alert and falls back to BaseActivity's stored amount and reference, stamped with the current
 * time.
 */
package com.pelneno.UChatPay.upay.fragment.request

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.utility.AppConstants

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONObject

class RequestDetailsCompleteFragmentView : Fragment(), View.OnClickListener {

    /**
     * Set in onAttach and held for the fragment's lifetime.
     */
    var mContext: Context? = null
    internal lateinit var mView: View
    /**
     * Assigned only at the end of a checkResult run that throws nothing; sharebutton checks
     * isInitialized before reading it.
     */
    lateinit var sharval: String
    /**
     * "1" shows the upay_id under a "Zapp Id" label, and any other non-empty value shows
     * contact_number as a phone number. Empty leaves the layout's own label text untouched.
     */
    var radioID: String = ""


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Runtime permissions exist only from API 23, so older devices skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStorageRequestPermissions(activity!!)
        }
        mView = inflater.inflate(R.layout.fragment_request_details_complete_fragment_view_new, container, false)

        // Runs before returning the view, because initView looks up buttons inside mView.
        initView()
        return mView
    }


    fun initView() {
        mView.findViewById<Button>(R.id.rdcDoneBtn).setOnClickListener(this)
        mView.findViewById<Button>(R.id.rdcShareBtn).setOnClickListener(this)
        try {
            if (arguments != null) {
                // If the key is missing, the !! throws. The catch below then leaves radioID as ""
                // so the phone row keeps its layout defaults.
                radioID = arguments!!.getString(AppConstants.KEY_U_TRANSFER)!!
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads data.attributes, then the nested requester object. Every getString throws if its key
     * is absent, and any such throw skips the rest of the method, including the share text.
     */
    private fun checkResult() {
        try {
            val jObj = JSONObject(BaseActivity.requestDoneJSON)
            val reqDone = JSONObject(jObj.getString("data"))
            val reqDat = JSONObject(reqDone.getString("attributes"))

            val recipID = reqDat.getString("message_status")
            val amount = reqDat.getString("amount")
            val upayID = reqDat.getString("upay_id")
            val senderName = reqDat.getString("contact_number")
            val reference = reqDat.getString("reference")
            val receipDat = reqDat.getString("requester")
            val recipDat = JSONObject(receipDat)
            val accNum = recipDat.getString("account_number")
            val availblBal = recipDat.getString("available_balance")
            val createdat = reqDat.getString("created_at")
            // The comparison ignores case, so "Success" and "SUCCESS" both take the happy branch.
            // Both branches hide the white tick and differ only in text and image.
            if (BaseActivity.checkrequest.equals("success",true)){
                mView.findViewById<TextView>(R.id.rdcTvStatus).text = "Fund Request Successful"
                mView.findViewById<ImageView>(R.id.ivCircleBackground).setImageResource(R.drawable.zapp_eva_happy_money)
                mView.findViewById<ImageView>(R.id.ivWhiteTick).visibility = View.GONE
            }else{
                mView.findViewById<TextView>(R.id.rdcTvStatus).text = "Fund Request Unsuccessful"
                mView.findViewById<ImageView>(R.id.ivCircleBackground).setImageResource(R.drawable.zapp_ralph_sad)
                mView.findViewById<ImageView>(R.id.ivWhiteTick).visibility = View.GONE
            }
            // The amount string is shown as given after an "RM " prefix, for example "10.00"
            // becomes "RM 10.00".
            mView.findViewById<TextView>(R.id.rdcTvAmount).text = "RM $amount"
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrp).text = reference
            if (radioID != "") {
                try {
                    if (radioID == "1") {
                        mView.findViewById<TextView>(R.id.rdcTvPhoneLabel).text = "Zapp Id"
                        mView.findViewById<TextView>(R.id.rdcTvPhoneNumber).text = upayID
                    } else {
                        mView.findViewById<TextView>(R.id.rdcTvPhoneLabel).text = "Phone number"
                        mView.findViewById<TextView>(R.id.rdcTvPhoneNumber).text = senderName
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // A created_at that doesn't match yyyy-MM-dd HH:mm:ss throws ParseException and lands
            // in the catch below.
            mView.findViewById<TextView>(R.id.rdcTvDateTime).text = modifyDateLayoutNew(createdat)
            // requester_upay_id, requester_number and recipient_acc_name are read only here, so a
            // missing key throws before sharval is assigned.
            sharval =
                "REQUEST FUND " +
                "\nSender Upay ID : " + reqDat.getString("requester_upay_id") +
                " \nSender Phone Number :  " + reqDat.getString("requester_number") +
                " \nRecipient UChatPay ID : " + reqDat.getString("upay_id") +
                " \nRecipient Account Name : " + reqDat.getString("recipient_acc_name") +
                " \nReference : " + reference +
                " \nTransaction Status :" + BaseActivity.checkrequest + " \n"

        } catch (e: Exception) {
            e.printStackTrace()
            BaseActivity.failedAlert(BaseActivity.getActivecontext(),"Failed to retrieve transfer details, please report to the support team.","")
            val c = Calendar.getInstance()
            println("Current time => " + c.time)
            // The fallback timestamp uses the same day-month-year order as the success layout, but
            // without the comma.
            val jj = SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(c.time)
            mView.findViewById<TextView>(R.id.rdcTvStatus).text = "FAILED RETRIEVE DETAILS"
            // Only this renderer's fallback turns the status red.
            mView.findViewById<TextView>(R.id.rdcTvStatus).setTextColor(Color.parseColor("#FF0000"))
            mView.findViewById<TextView>(R.id.rdcTvAmount).text = BaseActivity.transferAmount
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrp).text = BaseActivity.transferRef
            mView.findViewById<TextView>(R.id.rdcTvDateTime).text = jj
        }
    }

    /**
     * Each date helper parses the server pattern yyyy-MM-dd HH:mm:ss and reformats it. The MMM
     * month name follows the device's default locale, since no Locale is passed.
     */
    private fun modifyDateLayout(inputDate: String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = sdf.parse(inputDate)
        return SimpleDateFormat("dd MMM,yyyy").format(date)
    }

    private fun modifyDateLayoutNew(inputDate:String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = sdf.parse(inputDate)
        return SimpleDateFormat("dd MMM yyyy, HH:mm:ss").format(date)
    }

    /**
     * Keeps only the four-digit year of the parsed value.
     */
    private fun getYear(inputDate:String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = sdf.parse(inputDate)
        return SimpleDateFormat("yyyy").format(date)
    }

    /**
     * Keeps only the time of day, so an input ending in 14:07:09 returns "14:07:09".
     */
    private fun gettime(inputDate:String): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = sdf.parse(inputDate)
        return SimpleDateFormat("HH:mm:ss").format(date)
    }


    /**
     * Unlike checkResult, this reads the nested sender object and transaction_id. It shows the
     * status text from BaseActivity.checkTransfer rather than checkrequest, and it builds no share
     * text.
     */
    private fun checkFailureResult() {
        try {
            val jObj = JSONObject(BaseActivity.requestDoneJSON)
            val reqDone = JSONObject(jObj.getString("data"))
            val reqDat = JSONObject(reqDone.getString("attributes"))

            val recipID = reqDat.getString("message_status")
            val amount = reqDat.getString("amount")
            val upayID = reqDat.getString("upay_id")
            val accNum = reqDat.getString("recipient_acc_num")
            val reference = reqDat.getString("reference")
            val transactID =reqDat.getString("transaction_id")
            val senderName = reqDat.getString("recipient_acc_name")
            val receipDat = reqDat.getString("sender")
            val recipDat = JSONObject(receipDat)
            val accountNum = recipDat.getString("account_number")
            val availbBal = recipDat.getString("available_balance")
            val createdat = reqDat.getString("created_at")

            mView.findViewById<TextView>(R.id.rdcTvStatus).text = BaseActivity.checkTransfer
            // Shown without the "RM " prefix that checkResult adds.
            mView.findViewById<TextView>(R.id.rdcTvAmount).text = amount
            mView.findViewById<TextView>(R.id.rdcTvPhoneNumber).text = upayID
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrp).text = reference
            // The reference row is made visible only on this path, to show the transaction id.
            mView.findViewById<TextView>(R.id.rdcTvReference).visibility = View.VISIBLE
            mView.findViewById<TextView>(R.id.rdcTvReference).text = transactID
            mView.findViewById<TextView>(R.id.rdcTvDateTime).text = modifyDateLayoutNew(createdat)

        } catch (e: Exception) {
            // The exception is not printed here, unlike checkResult.
            BaseActivity.failedAlert(BaseActivity.getActivecontext(),"Failed to retrieve transfer details, please report to the support team.","")
            val c = Calendar.getInstance()
            println("Current time => " + c.time)
            // This fallback uses the server's year-first pattern, not the display pattern used
            // elsewhere.
            val jj = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.time)
            mView.findViewById<TextView>(R.id.rdcTvStatus).text = "FAILED RETRIEVE DETAILS"
            mView.findViewById<TextView>(R.id.rdcTvAmount).text = BaseActivity.transferAmount
            mView.findViewById<TextView>(R.id.rdcTvReferenceDscrp).text = BaseActivity.transferRef
            mView.findViewById<TextView>(R.id.rdcTvDateTime).text = jj
        }
    }


    /**
     * Collects whichever of write and read storage are not yet granted. If any are missing, it
     * asks for them in one request under code 501 and returns false; it returns true when both are
     * already granted.
     */
    fun checkStorageRequestPermissions(context: Activity): Boolean {

        val writePermission =
            ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readPermission =
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)

        val listPermissionsNeeded = ArrayList<String>()

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (readPermission != PackageManager.PERMISSION_GRANTED) {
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


    override fun onClick(view: View?) {
        // A null view throws here. Only the two buttons wired in initView are handled.
        when (view!!.id) {
            R.id.rdcDoneBtn -> {
                // Done closes the whole host activity, not just this fragment.
                activity!!.finish()
            }
            R.id.rdcShareBtn -> {
                sharebutton()
            }
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onResume() {
        // Runs on every resume, so returning from the share sheet redraws from the current shared
        // JSON and status. The view is populated before super.onResume.
        if(BaseActivity.checkrequest.equals("SUCCESS", true)) {
            checkResult()
        }else{
            checkFailureResult()
        }
        super.onResume()

    }
    fun sharebutton() {
        // Without this guard, reading an unassigned lateinit would throw when the success renderer
        // failed or never ran.
        if (!this::sharval.isInitialized) return
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT,sharval)
            type = "text/plain"
        }
        // Sends a plain-text ACTION_SEND intent; the system picks or asks for the receiving app.
        startActivity(sendIntent)
    }


}
