/*
 * Serializable, Gson-mapped payment fields for a charity: target id, choice flag, amount and note,
 * all strings that default to empty.
 */
package com.pelneno.UChatPay.upay.fragment.services.charity.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MakePaymentCharityRequestModel() : Serializable {
    @SerializedName("id")
    var id: String = ""

    @SerializedName("is_multiple_choice")
    var is_multiple_choice: String = ""

    @SerializedName("amount")
    var amount: String = ""

    @SerializedName("note")
    var note: String = ""

}
