/*
 * Shows a payment QR image chosen by the fragment's page argument. Merchant and other pages get a
 * Base64 image decoded from BaseActivity.accountQRCode. The user page gets a QR code built here
 * from the account's user id and a hash of the current minute, drawn with ZXing and redrawn every
 * minute. On the user page, when accountQRCode is set, a two-second poll also watches the static
 * BaseActivity flags is_redirect, qr_ref and txn_id; when qr_ref is "RM", it either requests the
 * stamp status or restarts the QR refresh. Web-service results come back through ServiceCallBack
 * and can open a deals activity and finish the host.
 */
package com.pelneno.UChatPay.upay.fragment.qrcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color.BLACK
import android.graphics.Color.WHITE
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.excitingdeals.ExcitingDealsBaseActivity
import com.pelneno.UChatPay.upay.activity.ui.excitingdeals.StampCollectionExcitingDealsBaseActivity
import com.pelneno.UChatPay.upay.fragment.festival.stamp_collection_raya.viewmodel.GetStampStatusViewModel
import com.pelneno.UChatPay.upay.fragment.qrcode.model.GetWorldTimeResponseModel
import com.pelneno.UChatPay.upay.fragment.qrcode.viewmodel.GenerateQRCodeViewModel
import com.pelneno.UChatPay.upay.fragment.qrcode.viewmodel.GetQRCodeFromURLViewModel
import com.pelneno.UChatPay.upay.fragment.qrcode.viewmodel.GetWorldTimeAPIViewModel
import com.pelneno.UChatPay.upay.fragment.scratchcard.viewmodel.GenerateScratchCardFragmentViewModel
import com.pelneno.UChatPay.upay.net.ServiceCallBack
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONObject

/**
 * Acts as its own ServiceCallBack, so the stamp-status request made in checkSpinAndRMData reports
 * back to onRequestComplete, onError or onRequestCancel here.
 */
class ShowQRCodeFragmentView : Fragment(), ServiceCallBack {

    var mContext: Context? = null
    lateinit var mActivity: Activity
    lateinit var mView: View
    /**
     * Holds the bitmap last decoded from BaseActivity.accountQRCode. On the user page it is shown
     * only until the generated code replaces it a line later.
     */
    private var decodedByte: Bitmap? = null

    lateinit var imgQrImage: ImageView

    lateinit var generateQRCodeViewModel: GenerateQRCodeViewModel
    lateinit var getQRCodeFromURLViewModel: GetQRCodeFromURLViewModel
    lateinit var generateScratchCardFragmentViewModel: GenerateScratchCardFragmentViewModel
    lateinit var getStampStatusViewModel: GetStampStatusViewModel
    lateinit var getWorldTimeAPIViewModel: GetWorldTimeAPIViewModel

    /**
     * Both handlers are built with the no-argument constructor, so they post to the looper of the
     * thread that creates the fragment. handler_for_spin is replaced again in
     * checkRMTransactionDoneORNot.
     */
    var handler: Handler = Handler()
    var handler_for_spin: Handler = Handler()
    lateinit var runnable_for_qr: Runnable
    lateinit var runnable_for_spin: Runnable

    /**
     * Keeps the last parsed world-time response; it is overwritten on each API_WORLD_TIME result.
     */
    var getWorldTimeResponseModel: GetWorldTimeResponseModel = GetWorldTimeResponseModel()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_scan_and_pay_new, container, false)

        // New view-model instances are made every time the view is inflated; only
        // getStampStatusViewModel is called in this class.
        generateQRCodeViewModel = GenerateQRCodeViewModel()
        getQRCodeFromURLViewModel = GetQRCodeFromURLViewModel()
        generateScratchCardFragmentViewModel = GenerateScratchCardFragmentViewModel()
        getStampStatusViewModel = GetStampStatusViewModel()
        getWorldTimeAPIViewModel = GetWorldTimeAPIViewModel()
        initView()
        return mView
    }

    fun initView() {
        imgQrImage = mView.findViewById(R.id.imgQrImage)
        // Clears the shared transaction flags so that a value left from an earlier screen cannot
        // make the first poll in checkSpinAndRMData succeed at once.
        BaseActivity.is_redirect = ""
        BaseActivity.qr_ref = ""
        BaseActivity.txn_id = ""
    }

    override fun onResume() {
        super.onResume()
        try {
            val bundle: Bundle? = this.arguments

            if (bundle != null) {
                // Selects one of three paths. The user page builds its own code, while the
                // merchant and any other value both show the stored Base64 image.
                val qr_page = bundle!!.getString(AppConstants.KEY_QR_CODE_PAGE)

                if (qr_page == AppConstants.FROM_USER_PAGE) {
                    if(BaseActivity.accountQRCode != null){
                        val imageBytes1 = Base64.decode(BaseActivity.accountQRCode, Base64.DEFAULT)
                        decodedByte = BitmapFactory.decodeByteArray(imageBytes1, 0, imageBytes1.size)
                        imgQrImage.setImageBitmap(decodedByte)

                        // Replaces the decoded image with the locally generated code, then starts
                        // the 60-second refresh and the two-second RM poll.
                        imgQrImage.setImageBitmap(encodeAsBitmap(createQRCode()))
                        createSchedularQR()
                        checkRMTransactionDoneORNot()
                    }else{
                        imgQrImage.setImageBitmap(encodeAsBitmap(createQRCode()))
                        createSchedularQR()
                    }


                }else if (qr_page == AppConstants.FROM_MERCHANT_PAGE) {
                    val imageBytes1 = Base64.decode(BaseActivity.accountQRCode, Base64.DEFAULT)
                    decodedByte = BitmapFactory.decodeByteArray(imageBytes1, 0, imageBytes1.size)
                    imgQrImage.setImageBitmap(decodedByte)
                }
                else {
                    val imageBytes1 = Base64.decode(BaseActivity.accountQRCode, Base64.DEFAULT)
                    decodedByte = BitmapFactory.decodeByteArray(imageBytes1, 0, imageBytes1.size)
                    imgQrImage.setImageBitmap(decodedByte)
                }
            }
        } catch (e: Exception) {
            // Any failure above, such as bad Base64, a bitmap decode failure or missing account
            // JSON, ends up here as a single toast.
            BaseActivity.showToast(activity!!, "Invalid QR Code")
        }
    }

    private fun createSchedularQR() {
        try {
            // On the first call runnable_for_qr is still an uninitialized lateinit, so this throws
            // and the catch lets scheduling go on.
            handler.removeCallbacks(runnable_for_qr)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Regenerates the QR code every minute
            runnable_for_qr = object : Runnable {
                override fun run() {
                    Log.e("qr_display", "Start")
                    imgQrImage.setImageBitmap(encodeAsBitmap(createQRCode()))
                    // Reposts itself, so the refresh keeps running until removeCallbacks is called
                    // in onPause, onDetach or the RM poll.
                    handler.postDelayed(this, 60000)
                }
            }
            handler.postDelayed(runnable_for_qr, 60000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        mActivity = activity!!
    }

    override fun onPause() {
        super.onPause()
        try {
            // The catches cover pages where a runnable was never assigned, such as the merchant
            // page, since reading an unset lateinit throws.
            handler.removeCallbacks(runnable_for_qr);
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            handler_for_spin.removeCallbacks(runnable_for_spin);
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun onDetach() {
        super.onDetach()
        try {
            handler.removeCallbacks(runnable_for_qr);
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            handler_for_spin.removeCallbacks(runnable_for_spin);
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // "88" + user id length + user id + digits of the time hash, cut to 24 characters;
    // empty when fewer than 24 characters are available
    fun createQRCode(): String {
        var qrCode = ""
        var accountID = ""
        // Throws JSONException if accountDetailsJSON is not valid JSON or lacks user_id.
        val jsonObj = JSONObject(BaseActivity.accountDetailsJSON)
        accountID = jsonObj.getString("user_id")

        // For user_id "12345", the prefix is "88"+"5"+"12345" = "88512345" (8 chars), so the first
        // 16 kept characters of the hash fill it to 24. The regex keeps only digits, '-' and '?'.
        val fullCode = "88" + accountID.length + accountID + getSHAWithTime().replace("[^-?0-9]+".toRegex(), "")
        // If the hash leaves too few such characters, the empty string is returned, and
        // encodeAsBitmap then yields null.
        if (fullCode.length >= 24) {
            qrCode = fullCode.substring(0, 24)
        }
        return qrCode
    }

    fun getSHAWithTime(): String {

        val yourCalendar: Calendar = Calendar.getInstance()
        // Minute precision in the device's default time zone means the hash input, and so the
        // code, changes at most once a minute, matching the 60-second refresh.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val currentDate = df.format(yourCalendar.time)
        val utility  = Utility.getInstance()
        val monthStringVal: String? = utility.generateHash(currentDate)

        // Throws NullPointerException if generateHash returns null.
        return monthStringVal!!
    }


    override fun onRequestComplete(result: Any, apiNumber: Int) {
        // Dispatches on the request id that was passed with the original web-service call.
        if (apiNumber == ServiceCallBack.GENERATE_QR_CODE) {

            try {
                val jsonObject = JSONObject(result.toString())
                val dataObj = jsonObject.getJSONObject("data")
                val qr_code = dataObj.getString("qrcode")
                // Renders the server-supplied string from data.qrcode in place of the locally
                // built code.
                imgQrImage.setImageBitmap(encodeAsBitmap(qr_code))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (apiNumber == ServiceCallBack.GET_QR_FROM_URL) {
            // This response is not handled

        }else if (apiNumber == ServiceCallBack.API_GENERATE_SCRATCH_CARD) {
            try {
                val jsonObject = JSONObject(result.toString())
                val dataObj = jsonObject.getJSONObject("data")
                val status = dataObj.getString("status")
                if (status == "1") {
                    // Status "1" opens ExcitingDealsBaseActivity and closes the host; any other
                    // status leaves the screen as it is.
                    activity!!.startActivity(Intent(activity, ExcitingDealsBaseActivity::class.java))
                    activity!!.finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }else if (apiNumber == ServiceCallBack.API_GET_STAMP_STATUS) {
            // Unlike the other branches, this one has no try, so a malformed response throws to
            // the caller.
            val jsonObject = JSONObject(result.toString())
            val dataObj = jsonObject.getJSONObject("data")
            val status = dataObj.getString("status")
            if (status == "1") {
                // Stops quietly if the fragment is no longer attached to an activity.
                val act = activity ?: return
                act.startActivity(Intent(act, StampCollectionExcitingDealsBaseActivity::class.java))
                act.finish()
            }

        }else if (apiNumber == ServiceCallBack.API_WORLD_TIME) {
            try {
                val jsonObject = JSONObject(result.toString())
                getWorldTimeResponseModel = GetWorldTimeResponseModel()
                getWorldTimeResponseModel.datetime = jsonObject.getString("datetime")

                // A value shaped like DATE"T"HH:mm:ss.fraction+offset splits into two parts.
                // Taking the text before the first "." keeps HH:mm:ss and drops both the fraction
                // and the offset. The result is only logged.
                val dateTime : List<String>  =
                    getWorldTimeResponseModel.datetime.split("T")
                if(dateTime.size == 2){
                    val date_time = dateTime[0] + " " + dateTime[1].split(".")[0]
                    Log.e("datetime", date_time)
                }
            } catch (e: Exception) {
                e.printStackTrace()

            }

        }
    }

    override fun onError(errorMessage: String, apiNumber: Int) {

        // Every error, whatever its apiNumber, opens the stamp-collection deals screen and
        // finishes the host activity.
        activity!!.startActivity(Intent(activity, StampCollectionExcitingDealsBaseActivity::class.java))
        activity!!.finish()
    }

    fun encodeAsBitmap(str: String): Bitmap? {
        val result: BitMatrix
        try {
            // Requests a 200x200 QR matrix. ZXing rejects empty contents with
            // IllegalArgumentException, which turns into a null bitmap here.
            result = MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 200, 200, null)
        } catch (iae: IllegalArgumentException) {
            return null
        }

        val w = result.width
        val h = result.height
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            val offset = y * w
            for (x in 0 until w) {
                // Row-major fill: each set module becomes an opaque black pixel, and each other
                // pixel becomes white.
                pixels[offset + x] = if (result.get(x, y)) BLACK else WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // The stride is fixed at 200, the requested width, rather than w.
        bitmap.setPixels(pixels, 0, 200, 0, 0, w, h)
        return bitmap
    }

    // Polls every two seconds until an RM transaction is flagged, then restarts the QR refresh
    private fun checkRMTransactionDoneORNot() {
        try {
            // Starts a fresh handler for each poll, so callbacks posted to an earlier one are not
            // removed through this field.
            handler_for_spin = Handler()

            runnable_for_spin = object : Runnable {
                override fun run() {
                    // If checkSpinAndRMData already handled an RMSTAMP case, it cleared qr_ref.
                    // This inner test then fails, so nothing is regenerated and the poll is not
                    // reposted.
                    if(checkSpinAndRMData()){
                        if(BaseActivity.qr_ref == "RM"){
                            try {
                                handler.removeCallbacks(runnable_for_qr);
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            try {
                                handler_for_spin.removeCallbacks(runnable_for_spin);
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            Log.e("qr_display", "Start")
                            imgQrImage.setImageBitmap(encodeAsBitmap(createQRCode()))
                            createSchedularQR()
                            BaseActivity.is_redirect = ""
                            BaseActivity.qr_ref = ""
                            BaseActivity.txn_id = ""
                        }
                    }else{
                        // Polls again in 2000 ms while qr_ref is not "RM".
                        handler_for_spin.postDelayed(this, 2000)

                    }
                }
            }
            // Once a successful check has run, the runnable stops rescheduling itself.
            handler_for_spin.postDelayed(runnable_for_spin, 2000)

        } catch (e: Exception) {
            BaseActivity.is_redirect = ""
            BaseActivity.qr_ref = ""
            BaseActivity.txn_id = ""
        }
    }

     fun checkSpinAndRMData() : Boolean {
         try {
             if(BaseActivity.is_redirect == "RMSTAMP" && BaseActivity.qr_ref == "RM"){
                 // Copies txn_id before the flags are cleared, so the stamp-status request still
                 // carries the transaction.
                 BaseActivity.transactionID = BaseActivity.txn_id
                 getStampStatusViewModel.callGetStampStatusWebservice(activity!!,BaseActivity.transactionID,this,
                     ServiceCallBack.API_GET_STAMP_STATUS)
                 // Resets the spin status and all three flags right after the request, so the next
                 // poll does not send it twice.
                 BaseActivity.spinAndWinStatus = "0"
                 BaseActivity.is_redirect = ""
                 BaseActivity.qr_ref = ""
                 BaseActivity.txn_id = ""
                 return true
             }

             // A plain "RM" reference with no RMSTAMP redirect returns true without a web call,
             // and the caller then regenerates the code.
             if (BaseActivity.qr_ref == "RM"){
                 return true
             }else{
                 return false
             }
         }catch (e:Exception){
             e.printStackTrace()
             BaseActivity.is_redirect = ""
             BaseActivity.qr_ref = ""
             BaseActivity.txn_id = ""
             return false

         }

     }

    /**
     * Cancelled requests are ignored: the screen does not change and no timers are touched.
     */
    override fun onRequestCancel(errorMessage: String, apiNumber: Int) {

    }


}
