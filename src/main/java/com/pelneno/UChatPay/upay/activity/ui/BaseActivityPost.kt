/*
 * Base activity that, once a subclass sets its layout, wires the layout's back image so tapping it
 * finishes the activity.
 */
package com.pelneno.UChatPay.upay.activity.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.pelneno.UChatPay.BaseParentActivity
import com.pelneno.UChatPay.R

open class BaseActivityPost : BaseParentActivity(), View.OnClickListener {
    internal lateinit var imgBack: ImageView
    internal lateinit var imgHome: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Done here rather than in onCreate so the lookup runs after inflation; the layout must
        // contain imgBack or the cast fails.
        imgBack = findViewById<View>(R.id.imgBack) as ImageView
        imgBack.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgBack -> {
                finish()
            }
        }
    }
}
