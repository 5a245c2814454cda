/*
 * Serializable holder of one Gson-named date string, empty until a caller sets it.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class InstababeDayOneRequestModel : Serializable {

    @SerializedName("date")
    var date: String = ""
}
