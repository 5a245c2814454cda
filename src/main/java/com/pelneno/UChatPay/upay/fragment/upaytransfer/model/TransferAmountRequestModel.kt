/*
 * Serializable request body for a transfer call. Gson writes each property under the JSON key in
 * its @SerializedName, and every field starts as an empty string, so fields left unset are sent as
 * "" rather than omitted.
 */
package com.pelneno.UChatPay.upay.fragment.upaytransfer.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TransferAmountRequestModel : Serializable {

    @SerializedName("sk")
    var sk: String = ""

    @SerializedName("ta")
    var ta: String = ""

    @SerializedName("transfer_by")
    var transfer_by: String = ""

    @SerializedName("upay_id")
    var upay_id: String = ""

    @SerializedName("contact_number")
    var contact_number: String = ""

    @SerializedName("trf")
    var trf: String = ""

    @SerializedName("coming_from")
    var coming_from: String = ""

    @SerializedName("greetings")
    var greetings: String = ""
}
