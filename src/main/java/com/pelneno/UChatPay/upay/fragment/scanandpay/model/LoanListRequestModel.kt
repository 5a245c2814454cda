/*
 * Gson-serializable request carrying a single uchat_id field, which is empty until set.
 */
package com.pelneno.UChatPay.upay.fragment.scanandpay.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class LoanListRequestModel: Serializable {
    @SerializedName("uchat_id")
    var uchat_id: String = ""
}
