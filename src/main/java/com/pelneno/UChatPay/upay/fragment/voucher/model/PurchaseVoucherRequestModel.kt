/*
 * Request body pairing coupon_id with uchat_id, both serialized by Gson under those keys and empty
 * by default.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PurchaseVoucherRequestModel:Serializable {

    @SerializedName(value ="coupon_id")
    var coupon_id=""

    @SerializedName(value ="uchat_id")
    var uchat_id=""
}
