/*
 * Carries one nationality id, serialized by Gson as nationality_id and empty until set.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CountryUpdateRequestModel: Serializable {
    @SerializedName("nationality_id")
    var nationality_id: String = ""
}
