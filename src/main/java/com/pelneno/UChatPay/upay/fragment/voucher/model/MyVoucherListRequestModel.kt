/*
 * Request body holding one username string, serialized by Gson under username and empty by
 * default.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class MyVoucherListRequestModel:Serializable {

    @SerializedName(value = "username")
    var username:String=""
}
