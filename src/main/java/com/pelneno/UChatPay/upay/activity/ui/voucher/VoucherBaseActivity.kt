/*
 * Hosts VoucherMenuFragmentView and tells it which voucher tab to open. onCreate sets the layout
 * and tints the status bar on API 21 and up. initUI then titles the toolbar, maps the KEY_FRAGMENT
 * intent extra to a tab code passed in the fragment's arguments, and adds the fragment only if the
 * container is empty. A back press on the purchase-done screen closes the activity outright.
 */
package com.pelneno.UChatPay.upay.activity.ui.voucher

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.voucher.VoucherMenuFragmentView
import com.pelneno.UChatPay.upay.fragment.voucher.getvoucher.VoucherPurchaseDoneFragmentView
import com.pelneno.UChatPay.upay.utility.AppConstants

class VoucherBaseActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher_base)


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#f23836")
        }


        // initUI runs on every create, including recreation; the container check inside it keeps a
        // restored fragment from being added twice.
        initUI()
    }

    private fun initUI() {

        //TOOLBAR
        val toolBarTitle = findViewById<View>(R.id.toolbarTvTitle) as TextView
        toolBarTitle.text ="Vouchers"

        try {
            val intent = intent
            val frag_name = intent.getStringExtra(AppConstants.KEY_FRAGMENT)
            val bundle = Bundle()

                // Maps the requested screen to a string code: the main menu, or any unknown or
                // missing extra, gives "0"; my vouchers gives "1"; history gives "2". For example,
                // KEY_HISTORY_VOUCHER_FRAGMENT yields "2".
                if (frag_name == AppConstants.VOUCHER_MAIN_MENU_FRAGMENT) {
                    bundle.putString(AppConstants.KEY_FRAGMENT, "0")

                } else if (frag_name == AppConstants.KEY_MY_VOUCHER_FRAGMENT) {
                    bundle.putString(AppConstants.KEY_FRAGMENT, "1")

                } else if (frag_name == AppConstants.KEY_HISTORY_VOUCHER_FRAGMENT) {
                    bundle.putString(AppConstants.KEY_FRAGMENT, "2")

                } else {
                    bundle.putString(AppConstants.KEY_FRAGMENT, "0")
                }



            val fm = supportFragmentManager
            if (fm.findFragmentById(R.id.container) == null) {
                val ft = fm.beginTransaction()
                val voucherMenuFragmentView = VoucherMenuFragmentView()
                voucherMenuFragmentView.setArguments(bundle)
                ft.add(R.id.container, voucherMenuFragmentView, PostMainActivity.FRAG_TAG)
                ft.commit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    override fun onBackPressed() {



        val m_frag = supportFragmentManager.findFragmentById(R.id.container)

        // On the purchase-done screen, finish() closes the whole activity rather than letting
        // super pop any back-stack entries.
        if (m_frag is VoucherPurchaseDoneFragmentView) {
            finish()
        } else {

            super.onBackPressed()
        }

    }


}
