/*
 * Serializable Gson model carrying the sk and email JSON fields as strings, both defaulting to
 * empty.
 */
package com.pelneno.UChatPay.upay.fragment.signup.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SignUpVerifyEmailModel : Serializable {
    @SerializedName("sk")
    var sk: String = ""

    @SerializedName("email")
    var email: String = ""
}
