/*
 * Holds one stamp entry's Gson-mapped strings, each empty by default; it is Serializable so the
 * other models that nest it can serialize as well.
 */
package com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class StampImageResponseModel : Serializable {
    @SerializedName("type")
    var type = ""

    @SerializedName("title1")
    var title1 = ""

    @SerializedName("title2")
    var title2 = ""

    @SerializedName("popup")
    var popup = ""

    @SerializedName("reward_name")
    var reward_name = ""

    @SerializedName("reward_image")
    var reward_image = ""

    @SerializedName("status")
    var status = ""

}
