package com.pelneno.UChatPay.upay.fragment.scanandpay

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R

/**
 * The Scan & Pay entry: shows the camera QR scanner (QRCodeScannerFragmentView), which keeps the
 * scanned text in BaseActivity.qrCodeResult and hands it to PostMainActivity's QR router.
 */
class ScanAndPayFragmentView : Fragment() {

    lateinit var mView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_scan_and_pay_fragment_view, container, false)
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.scanner_container, QRCodeScannerFragmentView())
                .commit()
        }
        return mView
    }
}
