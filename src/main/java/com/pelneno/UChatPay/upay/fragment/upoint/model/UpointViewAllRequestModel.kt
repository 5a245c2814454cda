/*
 * A request body for a view-all query in which Gson writes each field under its snake_case key and
 * every value defaults to an empty string; Serializable lets it travel through Java serialization.
 */
package com.pelneno.UChatPay.upay.fragment.upoint.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UpointViewAllRequestModel : Serializable {

    @SerializedName("sk")
    var sk = ""

    @SerializedName("category_id")
    var category_id = ""

    @SerializedName("points_from")
    var points_from = ""

    @SerializedName("points_to")
    var points_to = ""
}
