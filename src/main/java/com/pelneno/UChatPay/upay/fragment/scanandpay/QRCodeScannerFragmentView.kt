/*
 * Shows a camera QR scanner in the fragment's layout and, on each decoded code, stores the text in
 * BaseActivity.qrCodeResult and opens PostMainActivity with the "scan_and_fragment" key.
 * onCreateView builds the view through initView, which must run before onResume and onPause
 * because both use the lateinit scanner. onResume registers the handler, starts the camera and
 * clears the shared result, while onPause stops the camera. checkResult sends the stored result to
 * the view model by a live or dummy path, and a valid reply also opens PostMainActivity. Any
 * exception goes to failed, which resets shared transfer fields and finishes the host activity.
 */
package com.pelneno.UChatPay.upay.fragment.scanandpay

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.google.zxing.Result
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.utility.AppConfig
import com.pelneno.UChatPay.upay.utility.AppConstants
import com.pelneno.UChatPay.upay.utility.Utility

import me.dm7.barcodescanner.zxing.ZXingScannerView

class QRCodeScannerFragmentView : Fragment(), View.OnClickListener, ZXingScannerView.ResultHandler, ScanAndPayFragmentViewModel.OnResponseCompleted {

    /**
     * Set in onCreateView and read by initView to find child views.
     */
    lateinit var mView: View
    lateinit var mScannerView: ZXingScannerView
    lateinit var mUpayTransferFragmentMenuViewModel: ScanAndPayFragmentViewModel
    lateinit var imgFlashButton: ImageView
    /**
     * Mirrors the torch state pushed to the scanner; it starts off.
     */
    var isFlashOn: Boolean = false
    /**
     * Holds the comma-split pieces of the result, so "a,b" gives ["a", "b"].
     */
    lateinit var stringVal: List<String>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_qrcode_scanner_fragment_view, container, false)
        initView()
        return mView
    }

    fun initView() {
        mUpayTransferFragmentMenuViewModel = ScanAndPayFragmentViewModel()
        val mFrameLayout = mView.findViewById<ConstraintLayout>(R.id.content_frame)
        imgFlashButton = mView.findViewById(R.id.img_flash_button)
        // The scanner is built with the host activity and added to content_frame.
        mScannerView = ZXingScannerView(activity)
        mFrameLayout.addView(mScannerView)
        mScannerView.setLaserColor(Color.parseColor("#20c997"))
        mScannerView.setBorderColor(Color.parseColor("#20c997"))
        mScannerView.setBorderCornerRadius(20)
        mScannerView.setBorderLineLength(60)
        mScannerView.setBorderStrokeWidth(12)
        imgFlashButton.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The handler is set before the camera starts, so each decode reaches handleResult.
        mScannerView.setResultHandler(this)
        mScannerView.startCamera()
        // Clearing here drops any earlier result each time the fragment resumes.
        BaseActivity.qrCodeResult = ""
    }

    override fun onPause() {
        super.onPause()
        // Stops the camera while paused; onResume starts it again.
        mScannerView.stopCamera()
    }

    override fun onClick(v: View?) {
        // v!! throws if the listener is called with null.
        when (v!!.id) {
            R.id.img_flash_button -> {
                if (isFlashOn) {
                    isFlashOn = false
                    mScannerView.flash = isFlashOn
                } else {
                    isFlashOn = true
                    mScannerView.flash = isFlashOn
                }
            }
        }
    }

    override fun handleResult(rawResult: Result?) {
        // rawResult!! throws on null; the text goes to the shared field, which is cleared on the
        // next resume.
        BaseActivity.qrCodeResult = rawResult!!.text
        Log.i("qrCodeScannerFragment", "check raw result::" + rawResult)

        // The content is not checked here, so every decoded code opens PostMainActivity.
        val mIntent = Intent(activity as Context, PostMainActivity::class.java)
        mIntent.putExtra("key_fragment", "scan_and_fragment")
        startActivity(mIntent)
    }

    /**
     * Called by the view model; only true opens PostMainActivity, and false does nothing.
     */
    override fun onResponseValid(valid: Boolean) {
        if (valid) {
            val mIntent = Intent(activity as Context, PostMainActivity::class.java)
            mIntent.putExtra("key_fragment", "scan_and_fragment")
            startActivity(mIntent)
        }
    }


    private fun checkResult() {
        val receiverKey: Int

        try {
            // The split runs before the empty check, so an empty result gives one empty piece.
            stringVal = BaseActivity.qrCodeResult.split(",")
            if (BaseActivity.qrCodeResult.isNotEmpty()) {

                if (AppConfig.PRODUCTION_QRCODE) {//Real QrCode
                    mUpayTransferFragmentMenuViewModel.callMerchantInfoLive(requireActivity(), BaseActivity.qrCodeResult, this)
                } else {//Dummy QrCode
                    // This path derives an Int key from the result, passes it to getMerchantID
                    // with USER_MERCHANT_KEY, then requests info for MERCHANT_USER_ID.
                    receiverKey = Utility.getInstance().getTransferKeyValue(BaseActivity.qrCodeResult)
                    Utility.getInstance().getMerchantID(AppConstants.USER_MERCHANT_KEY, receiverKey)
                    mUpayTransferFragmentMenuViewModel.callMerchantInfo(requireActivity(), AppConstants.MERCHANT_USER_ID, this)
                }

            }
        } catch (ignored: Exception) {
            // Any exception thrown by the steps above shows this message.
            failed("Invalid Zapp QR Code")
        }
    }

    @Suppress("SameParameterValue")
    protected fun failed(message: String) {

        var msg = message
        // An empty message is replaced by the connection-problem string.
        if (msg.isEmpty() || msg.equals("", ignoreCase = true)) {
            msg = resources.getString(R.string.connection_problem_try_again_later)
        }

        val mAlertDialog = AlertDialog.Builder(activity as Context)
        // The dialog can't be cancelled, so only BACK closes it.
        mAlertDialog.setCancelable(false)
        mAlertDialog.setTitle(resources.getString(R.string.app_name))
        mAlertDialog.setMessage(msg)
        mAlertDialog.setPositiveButton("BACK") { _, _ ->
            BaseActivity.transferAmount = "0.00"
            BaseActivity.transferFrom = "-"
            BaseActivity.transferTo = "-"
            BaseActivity.transferToName = "-"
            BaseActivity.transferRef = "-"
            BaseActivity.checkTransfer = "FAILED"

            requireActivity().finish()
        }
        mAlertDialog.show()
    }

}
