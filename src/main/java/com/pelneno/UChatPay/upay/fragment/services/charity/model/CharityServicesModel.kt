/*
 * Gson-mapped, Serializable charity service entry, the type handed to the click listener. Amount
 * and is_multiple_choice are strings that default to empty.
 */
package com.pelneno.UChatPay.upay.fragment.services.charity.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CharityServicesModel() : Serializable {
    @SerializedName("id")
    var id: String = ""

    @SerializedName("name")
    var name: String = ""

    @SerializedName("description")
    var description: String = ""

    @SerializedName("image")
    var image: String = ""

    @SerializedName("url")
    var url: String = ""

    @SerializedName("is_multiple_choice")
    var is_multiple_choice: String = ""


    @SerializedName("amount")
    var amount: String = ""
}
