/*
 * Gson-serialized request body that carries a single code string, empty by default.
 */
package com.pelneno.UChatPay.upay.fragment.upaytransfer.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UserQRCodeRequestModel : Serializable {
    @SerializedName("code")
    var code: String = ""
}
