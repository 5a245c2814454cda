/*
 * Carries one qr_id string for Gson, empty by default until assigned.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class UserReloadMerchantRequestModel: Serializable {
            @SerializedName("qr_id")
    var qr_id: String = ""
}
