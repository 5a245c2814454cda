/*
 * Serializable pair that Gson maps to the keys merchant and account_number; both start empty.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CheckAccountRequestModel : Serializable {

    @SerializedName("merchant")
    var merchant = ""

    @SerializedName("account_number")
    var account_number = ""
}
