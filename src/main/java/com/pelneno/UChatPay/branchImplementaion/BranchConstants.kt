/*
 * String constants for Branch: custom event names for app open, sign-up and login, plus the deep
 * link key "from" with its organic value and the clicked-link key, held in a companion object so
 * callers read them like static fields.
 */
package com.pelneno.UChatPay.branchImplementaion

class BranchConstants{
    companion object{
        val str_customEvent_appOpen = "customEvent_appOpen"
        val str_customEvent_signUp = "customEvent_signUp"
        val str_customEvent_login = "customEvent_login"

        /**
         * Advertise deeplinking customKeys
         */
        val str_ad_deeplinking_customKey_From = "from"

        /**
         * Advertise deeplinking customValues
         */
        val str_ad_deeplinking_customKey_From_organic = "Organic"


        //branch link clicked key
        val str_clicked_branch_link = "clicked_branch_link"
    }
}
