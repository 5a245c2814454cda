/*
 * Gson request body sending sk, lat, lng and category_id under those JSON keys, each defaulting to
 * an empty string.
 */
package com.pelneno.UChatPay.upay.fragment.categories.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class WhatsNewRequestModel : Serializable {

    @SerializedName("sk")
    var sk: String = ""

    @SerializedName("lat")
    var lat: String = ""

    @SerializedName("lng")
    var lng: String = ""

    @SerializedName("category_id")
    var category_id: String = ""

}
