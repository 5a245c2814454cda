/*
 * Holds two Gson-mapped string request fields for a stamp status lookup; both default to empty.
 */
package com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GetStampStatusRequestModel : Serializable {
    @SerializedName("transaction_id")
    var transaction_id = ""

    @SerializedName("coming_from")
    var coming_from = ""
}
