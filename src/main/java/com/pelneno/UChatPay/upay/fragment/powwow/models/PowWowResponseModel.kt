/*
 * Top-level Gson response carrying an ordered list of stamp entries plus display text; every field
 * is a String or list with an empty default, so partial JSON still yields a complete object.
 */
package com.pelneno.UChatPay.upay.fragment.powwow.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PowWowResponseModel : Serializable {
    @SerializedName("status")
    var status : String = ""
    @SerializedName("stamp_array")
    var stamp_array : ArrayList<PowWowImageResponseModel> = ArrayList()
    @SerializedName("terms")
    var terms : String = ""
    @SerializedName("howto")
    var howto : String = ""
    @SerializedName("banner")
    var banner : String = ""
    @SerializedName("heading")
    var heading : String = ""
    @SerializedName("body")
    var body : String = ""
    /**
     * Both dates stay as raw strings; parsing and format checks are left to callers.
     */
    @SerializedName("start_date")
    var start_date : String = ""
    @SerializedName("end_date")
    var end_date : String = ""
    @SerializedName("url")
    var url : String = ""
    @SerializedName("scratch_image")
    var scratch_image : String = ""
    @SerializedName("count")
    var count : String = ""
}
