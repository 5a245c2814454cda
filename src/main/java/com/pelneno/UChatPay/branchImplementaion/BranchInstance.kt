package com.pelneno.UChatPay.branchImplementaion

import android.app.Activity
import com.pelneno.UChatPay.upay.utility.AppConfig
import io.branch.referral.Branch

class BranchInstance {
    companion object {
        /**
         * Returns the Branch singleton for the app, the live instance when AppConfig.branchIOEnvLive
         * is set and the test instance otherwise, as AppApplication chooses it.
         */
        fun initBranch(activity: Activity): Branch {
            return if (AppConfig.branchIOEnvLive) {
                Branch.getAutoInstance(activity.applicationContext)
            } else
                Branch.getAutoTestInstance(activity.applicationContext)
        }
    }
}
