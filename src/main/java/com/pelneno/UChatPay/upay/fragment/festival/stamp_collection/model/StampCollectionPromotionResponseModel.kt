/*
 * Maps a stamp collection promotion reply via Gson into strings and a stamp list, each empty until
 * its JSON key is read.
 */
package com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class StampCollectionPromotionResponseModel : Serializable {
    @SerializedName("status")
    var status = ""

    @SerializedName("stamp_array")
    var stamp_array: ArrayList<StampImageResponseModel> = ArrayList()

    @SerializedName("terms")
    var terms = ""

    @SerializedName("howto")
    var howto = ""

    @SerializedName("banner")
    var banner = ""

    @SerializedName("heading")
    var heading = ""

    @SerializedName("body")
    var body = ""

    /**
     * Dates arrive as raw strings; no parsing or format check happens here.
     */
    @SerializedName("start_date")
    var start_date = ""

    @SerializedName("end_date")
    var end_date = ""

    @SerializedName("url")
    var url = ""

    @SerializedName("scratch_image")
    var scratch_image = ""

    /**
     * count is kept as a string, so numeric use needs a conversion.
     */
    @SerializedName("count")
    var count = ""
}
