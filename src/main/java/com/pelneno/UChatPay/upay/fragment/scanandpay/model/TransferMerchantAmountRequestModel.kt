/*
 * Gson-serializable request of nine string fields whose JSON keys match the property names, each
 * starting empty. Because every value is a string, the caller must format any numeric value before
 * setting it. Serializable lets the whole object be passed in an Intent or Bundle.
 */
package com.pelneno.UChatPay.upay.fragment.scanandpay.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TransferMerchantAmountRequestModel : Serializable {
    @SerializedName("sk")
    var sk: String = ""

    @SerializedName("ta")
    var ta: String = ""

    @SerializedName("company_reference")
    var company_reference: String = ""

    @SerializedName("trm")
    var trm: String = ""

    @SerializedName("outlet_id")
    var outlet_id: String = ""

    @SerializedName("trf")
    var trf: String = ""

    @SerializedName("order_id")
    var order_id: String = ""

    @SerializedName("sub_merchant_name")
    var sub_merchant_name: String = ""

    @SerializedName("app_id")
    var app_id: String = ""
}
