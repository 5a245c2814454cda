/*
 * Serializable request body with six String fields, each empty by default, that Gson writes and
 * reads under exactly the keys named in the @SerializedName annotations.
 */
package com.pelneno.UChatPay.upay.fragment.localbanktransfer.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TransferBankAmountRequestModel : Serializable {

    @SerializedName("sk")
    var sk: String = ""

    @SerializedName("ita")
    var ita: String = ""

    @SerializedName("itbn")
    var itbn: String = ""

    @SerializedName("itrahn")
    var itrahn: String = ""

    @SerializedName("itran")
    var itran: String = ""

    @SerializedName("itrf")
    var itrf: String = ""
}
