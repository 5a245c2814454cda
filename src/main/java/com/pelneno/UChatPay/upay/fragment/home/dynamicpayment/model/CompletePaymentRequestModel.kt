/*
 * Holds an order id that Gson maps to the JSON key order_id.
 */
package com.pelneno.UChatPay.upay.fragment.home.dynamicpayment.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CompletePaymentRequestModel : Serializable {
    @SerializedName("order_id")
    var order_id: String = ""

}
