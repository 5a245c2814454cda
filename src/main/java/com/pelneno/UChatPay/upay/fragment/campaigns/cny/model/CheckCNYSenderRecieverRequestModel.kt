/*
 * Request body whose user_id and type Gson writes under those same JSON names.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.cny.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CheckCNYSenderRecieverRequestModel : Serializable {
    @SerializedName("user_id")
    var user_id: String = ""

    @SerializedName("type")
    var type: String = ""
}
