/*
 * Gson fills this Serializable holder from a JSON "datetime" field, defaulting to empty.
 */
package com.pelneno.UChatPay.upay.fragment.qrcode.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GetWorldTimeResponseModel : Serializable {
    @SerializedName("datetime")
    var datetime: String = ""
}
