/*
 * Serializable holder of one Gson-named insta_babe_id string, empty until a caller sets it.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class InstababeConfrimRequestModel : Serializable {

    @SerializedName("insta_babe_id")
    var insta_babe_id: String = ""
}
