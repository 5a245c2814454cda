/*
 * Open base activity whose setContentView override just delegates to AppCompatActivity.
 */
package com.pelneno.UChatPay.upay.activity.ui

import androidx.appcompat.app.AppCompatActivity

open class UChatPayBaseActivity : AppCompatActivity() {

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
    }
}
