/*
 * Same shape as the nearby request plus category_id; all four strings serialize under their own
 * names and default to empty.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SkipCategoryRequestModel : Serializable {
    @SerializedName("sk")
    var sk: String = ""
    @SerializedName("lat")
    var lat: String = ""
    @SerializedName("lng")
    var lng: String = ""
    @SerializedName("category_id")
    var category_id: String = ""
}
