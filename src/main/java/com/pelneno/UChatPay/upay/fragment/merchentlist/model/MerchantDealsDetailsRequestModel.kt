/*
 * Carries four string fields for a merchant deals details request, each written by Gson under its
 * annotated key and empty until set.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MerchantDealsDetailsRequestModel : Serializable {

    @SerializedName("sk")
    var sk: String = ""

    @SerializedName("company_id")
    var company_id: String = ""

    @SerializedName("lat")
    var lat: String = ""

    @SerializedName("lng")
    var lng: String = ""
}
