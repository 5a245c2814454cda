package com.pelneno.UChatPay.upay.activity.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.pelneno.UChatPay.BaseParentActivity
import com.pelneno.UChatPay.R

open class BaseActivityPost : BaseParentActivity(), View.OnClickListener {
    internal lateinit var imgBack: ImageView
    internal lateinit var imgHome: ImageView

    override fun onCreate(paramBundle: Bundle?) {
        super.onCreate(paramBundle)
    }

    override fun setContentView(paramInt: Int) {
        super.setContentView(paramInt)
        // Every layout passed here must contain R.id.imgBack, or the cast of the null lookup
        // result throws.
        imgBack = findViewById<View>(R.id.imgBack) as ImageView
        imgBack.setOnClickListener(this)
    }

    override fun onClick(paramView: View) {
        when (paramView.id) {
            R.id.imgBack -> {
                // Closes this activity directly, without going through onBackPressed.
                finish()
            }
        }
    }
}
