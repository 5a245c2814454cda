/*
 * Request body carrying one uuid4 value, which Gson serializes under that name.
 */
package com.pelneno.UChatPay.upay.fragment.scratchcard.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ScratchSuccessRequestModel : Serializable{

    @SerializedName("uuid4")
    var uuid4 : String=""
}
