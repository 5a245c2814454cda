/*
 * Serializable holder of a discount code with adult and kid fee strings, each under its Gson key
 * name and empty by default.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ValidateDiscountCodeRequestModel : Serializable {

    @SerializedName("discount_code")
    var discount_code: String = ""

    @SerializedName("adult_fee")
    var adult_fee: String = ""

    @SerializedName("kid_fee")
    var kid_fee: String = ""
}
