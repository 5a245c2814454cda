/*
 * Request body that Gson writes with uchat_id and category strings, both empty until set.
 * Serializable lets it travel in a Bundle.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GetVoucherListRequestModel:Serializable {

    @SerializedName(value = "uchat_id")
    var uchat_id:String=""

    @SerializedName(value = "category")
    var category:String=""
}
