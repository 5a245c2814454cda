/*
 * Carries a single event_id string under its Gson key name, empty by default, in a Serializable
 * object.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class EventDetailsRequestModel : Serializable {

    @SerializedName("event_id")
    var event_id: String = ""
}
