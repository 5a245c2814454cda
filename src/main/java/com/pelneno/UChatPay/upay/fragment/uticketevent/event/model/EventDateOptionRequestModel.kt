/*
 * Carries event_id and zone_id as Gson-named strings, empty by default, in a Serializable object.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class EventDateOptionRequestModel : Serializable {

    @SerializedName("event_id")
    var event_id: String = ""

    @SerializedName("zone_id")
    var zone_id: String = ""
}
