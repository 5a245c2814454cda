/*
 * Serializable, Gson-mapped donor details plus a transaction id for requesting a charity receipt.
 * Every field is a string that starts empty.
 */
package com.pelneno.UChatPay.upay.fragment.services.charity.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RequestReceiptCharityRequestModel() : Serializable {
    @SerializedName("name")
    var name: String = ""

    @SerializedName("identity_number")
    var identity_number: String = ""

    @SerializedName("email")
    var email: String = ""

    @SerializedName("mailing_address")
    var mailing_address: String = ""

    @SerializedName("transaction_id")
    var transaction_id: String = ""

}
