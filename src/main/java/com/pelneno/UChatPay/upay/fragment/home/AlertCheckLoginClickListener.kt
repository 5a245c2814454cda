/*
 * On any dialog button, deletes every record in BaseActivity.dBOthers and then relaunches the app
 * from its launch intent with FLAG_ACTIVITY_CLEAR_TOP, after finishing the active activity.
 */
package com.pelneno.UChatPay.upay.fragment.home

import android.content.DialogInterface
import android.content.Intent

import com.pelneno.UChatPay.upay.activity.intro.BaseActivity

object AlertCheckLoginClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        BaseActivity.dBOthers.deleteAllRecord()
        // The !! throws if the package manager returns no launch intent for this package.
        val mStartActivity = BaseActivity.getActivecontext().packageManager.getLaunchIntentForPackage(BaseActivity.getActivecontext().packageName)!!
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        BaseActivity.getActivecontext().finish()
        BaseActivity.getActivecontext().startActivity(mStartActivity)
    }
}
