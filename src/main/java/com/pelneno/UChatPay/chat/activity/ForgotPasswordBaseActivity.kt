/*
 * Hosts the forgot-password flow: onCreate inflates the layout, then initUI binds the toolbar
 * title and two image views, wires both to onClick, and places ForgotPasswordFirstFragmentView
 * into R.id.container under PostMainActivity.FRAG_TAG. The back and home images both just finish
 * the activity, so leaving by either one returns to whatever screen launched it.
 */
package com.pelneno.UChatPay.chat.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.pelneno.UChatPay.R
import com.pelneno.UChatPay.chat.fragment.forgotpassword.ForgotPasswordFirstFragmentView
import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity

class ForgotPasswordBaseActivity : AppCompatActivity(),View.OnClickListener{

    internal lateinit var txtTitle: TextView
    internal lateinit var imgBack :ImageView
    internal lateinit var imgHome :ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.pelneno.UChatPay.R.layout.activity_forgot_password_base)
        initUI()
    }
    private fun initUI() {
        txtTitle = findViewById(com.pelneno.UChatPay.R.id.toolbarTvTitle)
        // The view ids do not match the field names: the back image is R.id.switch_layout and the
        // home image is R.id.loadingView, and onClick matches on those ids.
        imgBack = findViewById(com.pelneno.UChatPay.R.id.switch_layout)
        imgHome = findViewById(com.pelneno.UChatPay.R.id.loadingView)
        imgBack.setOnClickListener(this)
        imgHome.setOnClickListener(this)

        //load first fragment
        val fragmentManager: FragmentManager
        fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        txtTitle.setText(getString(R.string.forgot_password));
        // Uses add rather than replace, so it adds only while R.id.container is empty (not after recreation).
        if (fragmentManager.findFragmentById(R.id.container) == null) {
            fragmentTransaction.add(R.id.container,ForgotPasswordFirstFragmentView(), PostMainActivity.FRAG_TAG)
            fragmentTransaction.commit()
        }
    }
    override fun onClick(view: View?) {
        when(view!!.id){
            R.id.loadingView->{
                finish()
            }
            R.id.switch_layout->{
                finish()
            }
        }
    }
}
