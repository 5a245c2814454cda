/*
 * Request body holding a user id and a type, sent as JSON under the "user_id" and "type" keys.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.raya.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CheckRayaSenderRecieverRequestModel : Serializable {
    @SerializedName(value = "user_id")
    var user_id: String = ""

    @SerializedName(value = "type")
    var type: String = ""
}
