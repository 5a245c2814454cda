/*
 * Holds a finished payment's reference number, amount, creation time and company reference, all as
 * strings that default to empty. It is Serializable so it can be passed in a Bundle.
 */
package com.pelneno.UChatPay.upay.fragment.home.dynamicpayment.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TransactionResponseModel : Serializable {
    @SerializedName("reference_number")
    var reference_number: String = ""

    @SerializedName("amount")
    var amount: String = ""

    @SerializedName("created_at")
    var created_at: String = ""

    @SerializedName("company_reference")
    var company_reference: String = ""
}
