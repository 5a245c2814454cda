/*
 * Confirms logout from the profile screen: when a network is available it shows a progress
 * indicator and starts the logout request, otherwise it clears local data at once.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.profile

import android.content.DialogInterface

import com.pelneno.UChatPay.chat.activity.more.MoreActivity
import com.pelneno.UChatPay.upay.utility.AppProgressBar

class LogoutClickListener (val fragment: ProfileFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        if (fragment.isNetworkAvailable()) {
            AppProgressBar.getInstance().showProgress(fragment.context)
            // LogoutCallback clears local data whether the request succeeds, fails or finds no
            // connection.
            ProfileFragment.LogOutAsyncTask().execute(LogoutCallback(this))
        } else
            // Offline: only clear the local data
            fragment.requireContext().let { MoreActivity.clearDatabase(it) }
    }
}
