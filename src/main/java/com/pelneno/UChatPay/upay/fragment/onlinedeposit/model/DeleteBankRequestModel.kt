/*
 * Gson request body carrying the bank_id sent by DeleteBankViewModel's delete call.
 */
package com.pelneno.UChatPay.upay.fragment.onlinedeposit.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class DeleteBankRequestModel : Serializable {

    @SerializedName("bank_id")
    var bank_id: String=""

}
