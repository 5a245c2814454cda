/*
 * Carries merchant_identifier, email and key for Gson JSON mapping, and is Serializable so
 * instances can go through Java serialization.
 */
package com.pelneno.UChatPay.upay.fragment.cardsdeposit.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FetchCardModel : Serializable{
    @SerializedName("merchant_identifier")
    var merchant_identifier = ""

    @SerializedName("email")
    var email = ""

    @SerializedName("key")
    var key: String? = ""

}
