/*
 * Shows the payment screen for one order: it reads KEY_DYNAMIC_PAYMENT_ORDERID from the launching
 * intent and hands it, unchanged, to MakeDynamicPaymentFragmentView in the container. The toolbar
 * title is set on every creation, while the fragment is added only when the container is empty.
 */
package com.pelneno.UChatPay.upay.activity.ui.dynamicpayment

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.home.dynamicpayment.MakeDynamicPaymentFragmentView
import com.pelneno.UChatPay.upay.utility.AppConstants

class DynamicPaymentBaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_payment_base)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#f23836")
        }
        initView()

    }

    fun initView() {
        try {
            val toolbarTvTitle = findViewById(R.id.toolbarTvTitle) as TextView
            toolbarTvTitle.text = "Pay"
            // If the extra is missing this is null, and that null is put into the fragment's
            // arguments as is.
            val keyOrderID = intent.getStringExtra(AppConstants.KEY_DYNAMIC_PAYMENT_ORDERID)
            val fragmentManager = supportFragmentManager
            // After a recreation the restored fragment keeps its earlier arguments, so the method
            // returns before building a second one.
            if (fragmentManager.findFragmentById(R.id.container) != null) return
            val fragmentTransaction = fragmentManager.beginTransaction()
            val args = Bundle()
            args.putString(AppConstants.KEY_DYNAMIC_PAYMENT_ORDERID, keyOrderID)
            val recentDiscountsFragment = MakeDynamicPaymentFragmentView()
            recentDiscountsFragment.setArguments(args)
            fragmentTransaction.add(R.id.container, recentDiscountsFragment, PostMainActivity.FRAG_TAG)
            fragmentTransaction.commit()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }


}
