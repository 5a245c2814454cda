/*
 * Gson request body pairing an sk value with a bank_id; both are empty strings until set.
 */
package com.pelneno.UChatPay.upay.fragment.onlinedeposit.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class DepositSaveBankRequestModel : Serializable {

    @SerializedName("sk")
    var sk: String=""

    @SerializedName("bank_id")
    var bank_id: String=""

}
