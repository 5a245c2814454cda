/*
 * Gson-serializable request holding sk and url under matching JSON keys, both empty by default.
 */
package com.pelneno.UChatPay.upay.fragment.scanandpay.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FetchLiveMerchantDataRequestModel : Serializable {
    @SerializedName("sk")
    var sk: String = ""

    @SerializedName("url")
    var url: String = ""
}
