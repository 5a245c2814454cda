/*
 * Hosts UpointMainScreenView in R.id.container and tints the status bar. onCreate sets the layout,
 * colours the status bar on API 21 and up, then adds the fragment only when there is no saved
 * state, since on recreation the FragmentManager restores the existing fragment.
 */
package com.pelneno.UChatPay.upay.activity.ui.upoint

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.upoint.UpointMainScreenView
import com.pelneno.UChatPay.upay.utility.AppConstants

class UpointBaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upoint_base)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar colour only takes effect while the window draws the system bar
            // backgrounds, so this flag is set before the colour.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.parseColor("#f23836")
        }

        if (savedInstanceState == null) {
            initUI()
        }
    }


    private fun initUI() {
        val intent = intent
        val frag_name = intent.getStringExtra(AppConstants.KEY_FRAGMENT)

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()

        val screenView = UpointMainScreenView()
        ft.add(R.id.container, screenView, PostMainActivity.FRAG_TAG)

        ft.commit()
    }
}
