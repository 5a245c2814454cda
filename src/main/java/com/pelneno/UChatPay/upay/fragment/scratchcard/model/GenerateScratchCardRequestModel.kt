/*
 * Request body for generating a scratch card, which Gson serializes as transaction_id and
 * coming_from.
 */
package com.pelneno.UChatPay.upay.fragment.scratchcard.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GenerateScratchCardRequestModel  : Serializable {
    @SerializedName("transaction_id")
    var transaction_id: String = ""

    @SerializedName("coming_from")
    var coming_from: String = ""
}
