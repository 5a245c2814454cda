/*
 * Maps a stamp status reply from JSON via Gson; every scalar, amount included, is a string left
 * empty when its key is absent.
 */
package com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GetStampStatusResponseModel : Serializable {
    @SerializedName("status")
    var status = ""

    @SerializedName("amount")
    var amount = ""

    @SerializedName("type")
    var type = ""

    @SerializedName("title1")
    var title1 = ""

    @SerializedName("title2")
    var title2 = ""

    @SerializedName("amount_status")
    var amount_status = ""

    /**
     * Starts as an empty list, so a reply without this key still yields a list that can be
     * iterated.
     */
    @SerializedName("stamp_array")
    var stamp_array: ArrayList<StampImageResponseModel> = ArrayList()

    @SerializedName("image")
    var image = ""

    @SerializedName("uuid4")
    var uuid4 = ""

    @SerializedName("popup")
    var popup = ""
}
