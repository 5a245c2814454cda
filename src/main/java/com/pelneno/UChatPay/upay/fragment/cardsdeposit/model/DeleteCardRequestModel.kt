/*
 * Carries three fields that Gson maps to the JSON keys merchant_identifier, key and card_id, with
 * card_id starting at 0.
 */
package com.pelneno.UChatPay.upay.fragment.cardsdeposit.model

import com.google.gson.annotations.SerializedName

class DeleteCardRequestModel {
    @SerializedName("merchant_identifier")
    var merchant_identifier = ""

    @SerializedName("key")
    var key: String? = ""

    @SerializedName("card_id")
    var card_id:Int =0
}
