/*
 * Holds the string fields of an amount request, each written and read by Gson under its annotated
 * key; every field starts as an empty string, and the class implements Serializable.
 */
package com.pelneno.UChatPay.upay.fragment.request.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RequestAmountRequestModel : Serializable {
    @SerializedName("sk")
    var sk = ""

    @SerializedName("amount")
    var amount = ""

    @SerializedName("upay_id")
    var upay_id = ""

    @SerializedName("transfer_by")
    var transfer_by = ""

    @SerializedName("receiver_contact_number")
    var receiver_contact_number = ""

    @SerializedName("reference")
    var reference = ""

    @SerializedName("category_id")
    var category_id = ""

    @SerializedName("receipt")
    var receipt = ""
}
