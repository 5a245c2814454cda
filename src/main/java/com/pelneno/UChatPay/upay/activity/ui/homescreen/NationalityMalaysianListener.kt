/*
 * When this dialog choice is clicked, opens PostMainActivity on the upgrade fragment with the
 * nationality extra set to Malaysian, then dismisses the dialog held in the shared reference.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent

import androidx.appcompat.app.AlertDialog

import com.pelneno.UChatPay.upay.activity.ui.PostMainActivity
import com.pelneno.UChatPay.upay.utility.AppConstants

import kotlin.jvm.internal.Ref

class NationalityMalaysianListener(private val activity: Activity, private val alertDialog: Ref.ObjectRef<AlertDialog?>) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val i = Intent(activity, PostMainActivity::class.java)
        i.putExtra(AppConstants.KEY_FRAGMENT, AppConstants.UPGRADE_FRAGMENT)
        i.putExtra("nationality", "Malaysian")
        activity.startActivity(i)
        // The reference must hold the dialog by the time of the click; if it is still null, this
        // throws after the activity has already been started.
        alertDialog.element!!.dismiss()
    }
}
