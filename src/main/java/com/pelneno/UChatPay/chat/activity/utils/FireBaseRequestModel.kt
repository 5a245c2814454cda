/*
 * Request body for the maintenance check, which Gson serializes with its single field under the
 * key application_id.
 */
package com.pelneno.UChatPay.chat.activity.utils

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class FireBaseRequestModel : Serializable {
    @SerializedName("application_id")
    var application_id = ""
}
