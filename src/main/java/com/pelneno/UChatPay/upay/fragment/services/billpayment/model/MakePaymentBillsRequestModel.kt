/*
 * Merchant, account number and amount under the same Gson key names; amount is kept as a string,
 * empty by default.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MakePaymentBillsRequestModel : Serializable {

    @SerializedName("merchant")
    var merchant = ""

    @SerializedName("account_number")
    var account_number = ""

    @SerializedName("amount")
    var amount = ""
}
