/*
 * Gson-mapped, Serializable holder for one option inside a charity package. Every field has a
 * default, empty string or false, so a JSON key that is absent still leaves a usable value.
 */
package com.pelneno.UChatPay.upay.fragment.services.charity.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CharityPackageDetailsModel() : Serializable {

    /**
     * The selection flag is annotated like the server fields, so Gson reads and writes it under
     * "isSelect" along with the rest.
     */
    @SerializedName("isSelect")
    var isSelect: Boolean = false

    @SerializedName("id")
    var id: String = ""

    @SerializedName("name")
    var name: String = ""

    @SerializedName("amount")
    var amount: String = ""

    @SerializedName("description")
    var description: String = ""

    @SerializedName("image")
    var image: String = ""

    @SerializedName("is_with_note")
    var is_with_note: String = ""

    @SerializedName("items")
    var items: String = ""

}
