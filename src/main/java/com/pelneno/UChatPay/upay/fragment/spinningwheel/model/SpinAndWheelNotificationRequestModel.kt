/*
 * Request body for the spin-and-wheel notification call, serialized by Gson under the names uuid4
 * and uchat_id.
 */
package com.pelneno.UChatPay.upay.fragment.spinningwheel.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SpinAndWheelNotificationRequestModel : Serializable {

    @SerializedName("uuid4")
    var uuid4 : String = ""

    @SerializedName("uchat_id")
    var uchat_id : String = ""
}
