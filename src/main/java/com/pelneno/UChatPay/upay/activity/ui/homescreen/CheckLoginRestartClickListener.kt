package com.pelneno.UChatPay.upay.activity.ui.homescreen

import android.content.DialogInterface
import android.content.Intent

import com.pelneno.UChatPay.upay.activity.intro.BaseActivity

/**
 * Wipes the stored records and relaunches the app from its launcher entry, whichever button was
 * pressed.
 */
object CheckLoginRestartClickListener: DialogInterface.OnClickListener {
    /**
     * This method will be invoked when a button in the dialog is clicked.
     *
     * @param dialog The dialog that received the click.
     * @param which  The button that was clicked (e.g.
     * [DialogInterface.BUTTON1]) or the position
     * of the item clicked.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Records are cleared first, so the relaunched app starts without them; this throws if
        // dBOthers is null.
        BaseActivity.dBOthers!!.deleteAllRecord()
        val i = BaseActivity.getActivecontext().packageManager
                .getLaunchIntentForPackage(BaseActivity.getActivecontext().packageName)!!
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The active activity is finished before the launch intent is started.
        BaseActivity.getActivecontext().finish()
        BaseActivity.getActivecontext().startActivity(i)
    }
}
