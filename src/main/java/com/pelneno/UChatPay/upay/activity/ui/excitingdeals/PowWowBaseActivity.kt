/*
 * Hosts the PowWow screen and relays an optional whereToGo value from the launching intent to
 * PowWowFragmentView. onCreate reads the extra into whereToGo before initUI runs, and initUI
 * copies it into the fragment's arguments. The companion's whereToGoStr is the key for both the
 * intent extra and the fragment argument.
 */
package com.pelneno.UChatPay.upay.activity.ui.excitingdeals

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView

import com.pelneno.UChatPay.BaseParentActivity
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.powwow.ui.PowWowFragmentView

class PowWowBaseActivity : BaseParentActivity() {

    /**
     * Stays empty when the intent carries no whereToGo extra.
     */
    var whereToGo = ""

    companion object {
        val viewCountStr = "viewCount"
        val whereToGoStr = "whereToGo"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pow_wow_base)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#f23836")
        }

        // Both a missing extras bundle and a missing key give null here, which becomes "".
        whereToGo = if (intent.extras?.getString(whereToGoStr) != null) { intent.extras?.getString(whereToGoStr)!!} else{""}



        // This has to run after whereToGo is set, since initUI copies that field into the
        // fragment's arguments.
        initUI()
    }

    private fun initUI() {
        val toolbarTvTitle = findViewById(R.id.toolbarTvTitle) as TextView
        toolbarTvTitle.text = resources.getString(R.string.pow_wow_title)

        try {
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            val recentDiscountsFragment = PowWowFragmentView()
            val arg = Bundle()
            arg.putString(whereToGoStr, whereToGo)
            recentDiscountsFragment.arguments = arg
            // The fragment and its arguments are built either way, but they are added only to an
            // empty container; after a recreation the restored fragment keeps the value it was
            // first given.
            if (fragmentManager.findFragmentById(R.id.container) == null) {
                fragmentTransaction.add(R.id.container, recentDiscountsFragment, PostMainActivity.FRAG_TAG)
                fragmentTransaction.commit()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
