/*
 * Gson request body whose properties map to the JSON keys transaction_id and user_id, both
 * starting empty.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.generalizedcampaign.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GeneralizedCampaignInfoRequestModel : Serializable {
    @SerializedName("transaction_id")
    var transactionId: String = ""
    @SerializedName("user_id")
    var userId: String = ""
}
