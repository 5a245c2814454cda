/*
 * Hosts the exciting deals screen: after tinting the status bar on API 21 and later, it titles the
 * toolbar and places ExcitingDealsMainFragmentView in the container.
 */
package com.pelneno.UChatPay.upay.activity.ui.excitingdeals

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.home.excitingdeals.ExcitingDealsMainFragmentView

class ExcitingDealsBaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exciting_deals_base)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#f23836")
        }
        initUI()
    }

    private fun initUI() {
        // This lookup and cast sit outside the try, so a missing or non-TextView toolbarTvTitle
        // throws out of onCreate instead of being printed.
        val toolbarTvTitle = findViewById(R.id.toolbarTvTitle) as TextView
        toolbarTvTitle.text = "Exciting Deals"
        try {
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            // The fragment is added only while the container is empty, because after a recreation
            // the restored fragment is already there.
            if (fragmentManager.findFragmentById(R.id.container) == null) {
                fragmentTransaction.add(R.id.container, ExcitingDealsMainFragmentView(), PostMainActivity.FRAG_TAG)
                fragmentTransaction.commit()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
