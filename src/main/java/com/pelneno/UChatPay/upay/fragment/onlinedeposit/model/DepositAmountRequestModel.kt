/*
 * Gson request body whose six string fields serialize under the short keys sk, dti, da, dan, dr
 * and dbid, each empty until set.
 */
package com.pelneno.UChatPay.upay.fragment.onlinedeposit.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class DepositAmountRequestModel : Serializable{

    @SerializedName("sk")
    var sk: String=""
    @SerializedName("dti")
    var dti: String=""
    @SerializedName("da")
    var da: String=""
    @SerializedName("dan")
    var dan: String=""
    @SerializedName("dr")
    var dr: String=""
    @SerializedName("dbid")
    var dbid: String=""
}
