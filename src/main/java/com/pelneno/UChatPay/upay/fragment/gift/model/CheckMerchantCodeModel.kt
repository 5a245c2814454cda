/*
 * Request body for checking a merchant code against a coupon, serialized by Gson under coupon_id
 * and merchent_code.
 */
package com.pelneno.UChatPay.upay.fragment.gift.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CheckMerchantCodeModel : Serializable {
    @SerializedName("coupon_id")
    var coupon_id: String = ""
    @SerializedName("merchent_code")
    var merchent_code: String = ""
}
