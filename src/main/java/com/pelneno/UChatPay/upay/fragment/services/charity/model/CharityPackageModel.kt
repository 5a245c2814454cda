/*
 * Gson-mapped, Serializable charity package: display text, flags held as strings rather than
 * booleans, and a list of option models.
 */
package com.pelneno.UChatPay.upay.fragment.services.charity.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CharityPackageModel() : Serializable {
    @SerializedName("name")
    var name: String = ""

    @SerializedName("image")
    var image: String = ""

    @SerializedName("is_multiple_choice")
    var is_multiple_choice: String = ""

    @SerializedName("is_with_note")
    var is_with_note: String = ""

    @SerializedName("summary")
    var summary: String = ""

    /**
     * Starts empty, so a response without a "details" key still yields a list that can be
     * iterated.
     */
    @SerializedName("details")
    var details: ArrayList<CharityPackageDetailsModel> = ArrayList()

}
