/*
 * Serializable request body with two string fields, empty until set, whose JSON keys Gson takes
 * from their annotations.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.profile.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SendTacRequestModel : Serializable{
    @SerializedName("sk")
    var sk=""
    @SerializedName("pn")
    var pn=""

}
