/*
 * Request body holding the coupon id, which Gson serializes under coupon_id.
 */
package com.pelneno.UChatPay.upay.fragment.gift.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UseCoupenModel : Serializable {
    @SerializedName("coupon_id")
    var coupon_id: String = ""

}
