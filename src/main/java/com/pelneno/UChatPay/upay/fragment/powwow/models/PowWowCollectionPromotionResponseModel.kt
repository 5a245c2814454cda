/*
 * Holds a Gson-parsed payload of text fields and a list of reward entries; every field has a
 * default, so Gson can build it without constructor arguments.
 */
package com.pelneno.UChatPay.upay.fragment.powwow.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PowWowCollectionPromotionResponseModel : Serializable {
    @SerializedName("status")
    var status : String = ""
    /**
     * count and red_count arrive as strings, so any arithmetic needs parsing first; keys absent
     * from the JSON leave them empty.
     */
    @SerializedName("count")
    var count : String = ""
    @SerializedName("red_count")
    var red_count : String = ""
    @SerializedName("banner")
    var banner : String = ""
    @SerializedName("url")
    var url : String = ""
    @SerializedName("scratch_image")
    var scratch_image : String = ""
    @SerializedName("heading")
    var heading : String = ""
    @SerializedName("body")
    var body : String = ""
    @SerializedName("rewards")
    var rewards : ArrayList<PowWowImageResponseModel> = ArrayList()


}
