/*
 * Gson-serializable request holding sk and company_id under matching JSON keys, each empty by
 * default.
 */
package com.pelneno.UChatPay.upay.fragment.scanandpay.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FetchUATMerchantDataRequestModel : Serializable {
    @SerializedName("sk")
    var sk: String = ""

    @SerializedName("company_id")
    var company_id: String = ""
}
