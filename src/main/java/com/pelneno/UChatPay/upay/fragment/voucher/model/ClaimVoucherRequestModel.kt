/*
 * Request body that Gson serializes with a single coupon_id string, empty by default.
 */
package com.pelneno.UChatPay.upay.fragment.voucher.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ClaimVoucherRequestModel:Serializable {

    @SerializedName(value ="coupon_id")
    var coupon_id=""
}
