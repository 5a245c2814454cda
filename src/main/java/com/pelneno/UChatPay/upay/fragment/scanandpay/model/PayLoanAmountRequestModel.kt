/*
 * Gson-serializable request with five string fields, all empty by default: type, uchat_id, amount,
 * loan_id and loan_amount. Both amounts are strings, not numbers.
 */
package com.pelneno.UChatPay.upay.fragment.scanandpay.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PayLoanAmountRequestModel: Serializable {
    @SerializedName("type")
    var type: String = ""

    @SerializedName("uchat_id")
    var uchat_id: String = ""

    @SerializedName("amount")
    var amount: String = ""

    @SerializedName("loan_id")
    var loan_id: String = ""

    @SerializedName("loan_amount")
    var loan_amount: String = ""
}
