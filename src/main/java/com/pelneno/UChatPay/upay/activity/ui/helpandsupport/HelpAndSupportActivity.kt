/*
 * Shows the help and support fragment under a back button, adding it only on a fresh start.
 */
package com.pelneno.UChatPay.upay.activity.ui.helpandsupport

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.upay.fragment.helpAndSupport.HelpAndSupportFragmentView

/**
 * Hosts HelpAndSupportFragmentView (FAQ and contact pages); the page shown first follows
 * BaseActivity.HelpType as that fragment reads it.
 */
class HelpAndSupportActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_and_support)
        BaseActivityChat.setActiveContext(this)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressed() }
        // On recreation the fragment manager brings back the fragment, so replacing it again would
        // discard the restored one and its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, HelpAndSupportFragmentView()).commit()
        }
    }
}
