package com.pelneno.UChatPay.upay.fragment.transactionHistory.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Body of the one-day history request: the session key and the day as yyyy-MM-dd.
 */
class HistoryDetailsRequestModel : Serializable {
    @SerializedName("sk")
    var sk: String = ""
    @SerializedName("date")
    var date: String = ""
}
