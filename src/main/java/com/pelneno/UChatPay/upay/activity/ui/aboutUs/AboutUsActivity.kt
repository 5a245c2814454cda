package com.pelneno.UChatPay.upay.activity.ui.aboutUs

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.activity.BaseActivityChat
import com.pelneno.UChatPay.upay.fragment.helpAndSupport.AboutFragmentView
import com.pelneno.UChatPay.upay.fragment.helpAndSupport.PrivacyPolicyFragment
import com.pelneno.UChatPay.upay.fragment.helpAndSupport.TermsofServiceFragment

/**
 * Opens one page by the "source_type" extra: "1" the terms of service, "2" the privacy policy,
 * and without the extra the About pages (about, privacy policy, terms of service tabs).
 */
class AboutUsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        BaseActivityChat.setActiveContext(this)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { onBackPressed() }
        val txtTitle = findViewById<TextView>(R.id.txt_title)
        val fragment: Fragment
        when (intent.getStringExtra("source_type")) {
            "1" -> {
                txtTitle.text = getString(R.string.terms_of_service)
                fragment = TermsofServiceFragment()
            }
            "2" -> {
                txtTitle.text = getString(R.string.privacy_policy)
                fragment = PrivacyPolicyFragment()
            }
            else -> fragment = AboutFragmentView()
        }
        // Restored fragments come back by themselves, so only a fresh start adds one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        }
    }
}
