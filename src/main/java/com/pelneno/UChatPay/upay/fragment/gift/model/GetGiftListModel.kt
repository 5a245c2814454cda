/*
 * Request body holding the username, which Gson serializes under the username key.
 */
package com.pelneno.UChatPay.upay.fragment.gift.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GetGiftListModel : Serializable {
    @SerializedName("username")
    var username: String = ""
}
