/*
 * Opens the charity service screens in one container, always starting with the listing fragment.
 * The launching intent's KEY_FRAGMENT extra is reduced to one of two values and passed to that
 * fragment as an argument. Back closes the screen outright once the pay-done fragment is on top.
 */
package com.pelneno.UChatPay.upay.activity.ui.charity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.fragment.services.charity.CharityServiceListingFragmentView
import com.pelneno.UChatPay.upay.fragment.services.charity.CharityServicePayDoneFragmentView
import com.pelneno.UChatPay.upay.utility.AppConstants

class CharityServiceBaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charity_service_base)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#f23836")
        }
        // On recreation the fragment manager restores the container itself, so the listing is
        // added only on first creation.
        if (savedInstanceState == null) initUI()
    }

    private fun initUI() {
        try {
            val s = intent.getStringExtra(AppConstants.KEY_FRAGMENT)
            val bundle = Bundle()
            // Any extra other than CHARITY_SERVICE_LISTING, including a missing one, becomes "0";
            // for example a null extra gives the argument "0".
            if (s == AppConstants.CHARITY_SERVICE_LISTING) bundle.putString(AppConstants.KEY_FRAGMENT, AppConstants.CHARITY_SERVICE_LISTING) else bundle.putString(AppConstants.KEY_FRAGMENT, "0")
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            val fragment = CharityServiceListingFragmentView()
            fragment.arguments = bundle
            // The transaction tag reuses the CHARITY_SERVICE_LISTING constant.
            fragmentTransaction.add(R.id.container, fragment, AppConstants.CHARITY_SERVICE_LISTING)
            fragmentTransaction.commit()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * If the pay-done fragment is showing, the activity finishes; otherwise the default back
     * handling runs.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment is CharityServicePayDoneFragmentView) {
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
