/*
 * Shows the result screen for a scan-and-pay payment and lets the user save it as a screenshot or
 * share it as text. onCreateView asks for storage permissions on API 23 and above, inflates the
 * layout, and has initView bind the views and the confirm button. Each time the fragment resumes,
 * checkResult fills those views from the JSON held in BaseActivity.transferDoneJSON. If that JSON
 * cannot be read, checkResult uses other static BaseActivity fields and the current time instead.
 * Because the fragment lifecycle runs onCreateView before onResume, the views are always bound
 * before checkResult reads them.
 */
package com.pelneno.UChatPay.upay.fragment.scanandpay

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.utility.Utility

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import org.json.JSONObject

class ScanAndPayReloadDoneFragmentView : Fragment() {
    /**
     * Root view inflated in onCreateView; initView looks up every fragment-owned view through it.
     */
    internal lateinit var mView: View
    /**
     * sharebutton puts this text in the share intent, and nothing in this class assigns it, so it
     * must be set before Text Share is tapped or the lateinit access throws.
     */
    lateinit var sharval: String
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var txtTitle: TextView
    lateinit var txtUPointTitle: TextView
    lateinit var txtDateTime: TextView
    lateinit var txtUpoint: TextView
    lateinit var txtYearText: TextView
    lateinit var txtTime: TextView
    lateinit var btn_confirm: Button
    lateinit var txtPhoneNumber: TextView
    lateinit var txtReferenceId: TextView
    lateinit var txtAmount: TextView
    lateinit var txtTransferText: TextView
    lateinit var imgSuccLogo: ImageView
    lateinit var screenshot: RelativeLayout
    /**
     * Holds the context passed to onAttach.
     */
    var mContext: Context? = null

    /**
     * Found inside the local coordinator layout and kept GONE by initView and by both branches of
     * checkResult.
     */
    lateinit var layoutBottomSheet: LinearLayout
    lateinit var viewToolbar1: View


    /**
     * The permission request comes before inflation and needs an attached activity; below API 23,
     * permissions are granted at install time, so the check is skipped.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkStorageRequestPermissions(this.activity!!)
        }
        mView = inflater.inflate(R.layout.fragment_scan_and_pay_done_fragment_view, container, false)
        initView()
        return mView
    }

    fun initView() {
        // Local layout only; the coordinatorLayout property is left unset here
        val coordinatorLayout: CoordinatorLayout = mView.findViewById(R.id.coordinator)
        // Looked up in the host activity's layout, not the fragment's, so the title set below
        // replaces the activity's own title text.
        txtTitle = activity!!.findViewById(R.id.txt_title)
        txtUPointTitle = mView.findViewById(R.id.txt_upoint_text)
        screenshot = mView.findViewById(R.id.screenshot)
        txtDateTime = mView.findViewById(R.id.txt_date_time)
        txtUpoint = mView.findViewById(R.id.txt_upoint)
        txtYearText = mView.findViewById(R.id.txt_year_text)
        txtTime = mView.findViewById(R.id.txt_time)
        btn_confirm = mView.findViewById(R.id.btn_confirm)
        txtPhoneNumber = mView.findViewById(R.id.txt_phone_number)
        txtReferenceId = mView.findViewById(R.id.txt_reference_id)
        txtAmount = mView.findViewById(R.id.txt_amount)
        txtTransferText = mView.findViewById(R.id.txt_transfer_text)
        imgSuccLogo = mView.findViewById(R.id.img_succ_logo)

        txtTitle.text = "Payment Details"

        // The dialog opens only when checkTransfer equals "SUCCESS" ignoring case, so "success"
        // also passes; any other value, including an empty one, shows the toast.
        btn_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                if (BaseActivity.checkTransfer.equals("SUCCESS", true)) {

                    alertshowPopup("Do you want to take Screenshot?")

                } else {
                    Toast.makeText(this@ScanAndPayReloadDoneFragmentView.activity,"Unable to share",Toast.LENGTH_SHORT).show()

                }
            }

        })
        layoutBottomSheet = coordinatorLayout.findViewById(R.id.bottomsheet)
        layoutBottomSheet.visibility = View.GONE
        txtUPointTitle.visibility = View.INVISIBLE
    }

    /**
     * Builds a non-cancelable dialog with three actions: Close only dismisses it, Text Share calls
     * sharebutton, and Yes captures the screenshot layout.
     */
    protected fun alertshowPopup(getString: String) {
        AlertDialog.Builder(context).setCancelable(false).setTitle("Upay").setMessage(getString)
            .setPositiveButton("Close",object:DialogInterface.OnClickListener{
                override public fun onClick(di:DialogInterface, i:Int) {

                }
            } )
            .setNegativeButton("Text Share", object:DialogInterface.OnClickListener {
        override fun onClick(di:DialogInterface, i:Int) {
            sharebutton()
        }
    }).setNeutralButton("Yes",object:DialogInterface.OnClickListener{
                @SuppressLint("WrongThread")
                override public fun onClick(di: DialogInterface, i: Int) {
                               if (!checkStorageRequestPermissions(activity!!)) {
                    checkStorageRequestPermissions(activity!!)
                }
                    // The file name is "uchatpay" followed by the current epoch milliseconds, for
                    // example uchatpay123456789, so each capture gets a new name.
                    Utility.getInstance().SnapShot(activity!!,"uchatpay"+System.currentTimeMillis() ,screenshot)
            }

        }) .show()

    }

    /**
     * Sends the text as plain text with ACTION_SEND and no chooser, so the system picks the
     * target; startActivity throws ActivityNotFoundException if no app can handle it.
     */
    fun sharebutton(){
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharval)
        shareIntent.type = "text/plain"
        startActivity(shareIntent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * A result of 0 is PackageManager.PERMISSION_GRANTED. Any permission not granted is collected
     * and requested under code 501, and the method returns false. It returns true only when both
     * read and write access are already granted.
     */
    fun checkStorageRequestPermissions(context: Activity): Boolean {
        val writePermission = ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
        val listPermissionsNeeded = ArrayList<String>()
        if (writePermission != 0) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (readPermission != 0) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(context, listPermissionsNeeded.toTypedArray<String>(), 501)
            return false
        }
        return true
    }


    /**
     * checkResult runs before super on every resume, so the fields are rebuilt whenever the user
     * comes back, for example from the share app.
     */
    override fun onResume() {
        checkResult()
        super.onResume()
    }


    /**
     * Expects an object whose "data" entry holds the payment fields. getString turns a nested
     * object into its JSON text, so "data" parses the same whether it is an object or a string
     * containing JSON.
     */
    private fun checkResult() {
        try {
            var data = JSONObject(BaseActivity.transferDoneJSON).getString("data").toString()
            var dataobj = JSONObject(data)
            var amount = dataobj.getString("amount").toString()
            var reference_number = dataobj.getString("reference_number").toString()
            var company_name = dataobj.getString("company_name").toString()
            // Value unused, but a missing "balance" still sends this to the fallback below
            dataobj.getString("balance")
            var created_at = dataobj.getString("created_at").toString()
            txtUpoint.text = ""
            // An amount of "10.00" is shown as "RM 10.00".
            txtAmount.text = "RM " + amount
            txtPhoneNumber.text = company_name
            txtReferenceId.text = reference_number
            // created_at must match yyyy-MM-dd HH:mm:ss; otherwise the ParseException from these
            // helpers also sends control to the catch block.
            txtYearText.text = getYear(created_at)
            txtDateTime.text = modifyDateLayout(created_at)
            txtTime.text = gettime(created_at)
            layoutBottomSheet.visibility = View.GONE

        } catch (e: Exception) {

            var c = Calendar.getInstance()
            System.out.println("Current time => " + c.getTime())
            var df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


            txtTransferText.text = BaseActivity.checkTransfer
            txtAmount.text = BaseActivity.transferAmount
            imgSuccLogo.setImageDrawable(activity!!.resources.getDrawable(R.drawable.group_5015) )
            txtPhoneNumber.text = BaseActivity.merchantname
            txtReferenceId.text = "unavailable"
            txtDateTime.text = df.format(c.getTime())
            layoutBottomSheet.visibility = View.GONE
            // The current time is formatted in the same pattern the three helpers parse, so the
            // calls below read it back without failing.
            var created_at = df.format(c.getTime())
            txtYearText.text = getYear(created_at)
            txtDateTime.text = modifyDateLayout(created_at)
            txtTime.text = gettime(created_at)



        }


    }

    /**
     * Parses the stored timestamp and re-renders it as two-digit day, short month name, a comma
     * and the full weekday name, using the default locale.
     */
    @Throws(ParseException::class)
    private fun modifyDateLayout(inputDate: String): String {
        var date: Date? = null
        val objSDF = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        date = objSDF.parse(inputDate)
        return SimpleDateFormat("dd MMM,EEEE").format(date)
    }

    /**
     * Keeps only the four-digit year of the parsed timestamp.
     */
    @Throws(ParseException::class)
    private fun getYear(inputDate: String): String {
        var date: Date? = null
        val objSDF = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        date = objSDF.parse(inputDate)
        return SimpleDateFormat("yyyy").format(date)
    }

    /**
     * Keeps only the 24-hour time with seconds.
     */
    @Throws(ParseException::class)
    private fun gettime(inputDate: String): String {
        var date: Date? = null
        val objSDF = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        date = objSDF.parse(inputDate)
        return SimpleDateFormat("HH:mm:ss").format(date)
    }


}
