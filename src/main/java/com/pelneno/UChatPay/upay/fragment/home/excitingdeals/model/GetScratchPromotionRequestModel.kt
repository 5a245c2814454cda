/*
 * Request body that holds only a username, which Gson sends under the key username.
 */
package com.pelneno.UChatPay.upay.fragment.home.excitingdeals.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GetScratchPromotionRequestModel : Serializable {

    @SerializedName("username")
    var username: String = ""
}
