/*
 * Bundles the sk, lat and lng strings under same-named Gson keys, each empty until the caller sets
 * it.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class NearByDataRequestModel: Serializable {
    @SerializedName("sk")
    var sk: String = ""
    @SerializedName("lat")
    var lat: String = ""
    @SerializedName("lng")
    var lng: String = ""
}
