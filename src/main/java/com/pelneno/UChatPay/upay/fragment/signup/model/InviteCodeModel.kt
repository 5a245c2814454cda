/*
 * Serializable Gson model mapping the uchat_id JSON field to a string that defaults to empty.
 */
package com.pelneno.UChatPay.upay.fragment.signup.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

@Suppress("PropertyName")
class InviteCodeModel : Serializable {
    @SerializedName("uchat_id")
    var uchat_id:String=""
}
