/*
 * Hosts UTicketBaseFragmentView in R.id.container, adding it once on a fresh start; a recreated
 * activity relies on the restored fragment instead.
 */
package com.pelneno.UChatPay.upay.activity.ui.uticket

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.fragment.uticketevent.UTicketBaseFragmentView
import com.pelneno.UChatPay.upay.utility.AppConstants

class UTicketBaseActivity : AppCompatActivity() {

    companion object {
        /**
         * Shared by every instance; as a lateinit property, reading it before anything assigns it
         * throws UninitializedPropertyAccessException.
         */
        lateinit var mActiveContext : Context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_uticket_base)



        if (savedInstanceState == null) initUI()
    }



    private fun initUI() {
        val intent = intent
        val frag_name = intent.getStringExtra(AppConstants.KEY_FRAGMENT)

        val fm = supportFragmentManager
        val ft = fm.beginTransaction()

        val fragmentView = UTicketBaseFragmentView()
        // Tagged with PostMainActivity.FRAG_TAG so it can be found by tag.
        ft.add(R.id.container, fragmentView, PostMainActivity.FRAG_TAG)


        ft.commit()
    }
}
