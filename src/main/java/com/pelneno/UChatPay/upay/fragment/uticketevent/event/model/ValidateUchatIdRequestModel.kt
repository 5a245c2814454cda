/*
 * Serializable pair of event_id and uchat_id strings under their Gson key names, both empty by
 * default.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ValidateUchatIdRequestModel : Serializable {

    @SerializedName("event_id")
    var event_id: String = ""

    @SerializedName("uchat_id")
    var uchat_id: String = ""
}
