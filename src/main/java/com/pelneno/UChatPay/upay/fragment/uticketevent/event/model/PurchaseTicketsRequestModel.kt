/*
 * Gathers a ticket purchase's event, uchat_id, zone, date, adult and kid counts, amount, referral
 * and discount code as Gson-named strings in a Serializable object. Every field starts as an empty
 * string, so one a caller leaves unset serializes as "" rather than being omitted.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PurchaseTicketsRequestModel : Serializable {

    @SerializedName("event_id")
    var event_id: String = ""

    @SerializedName("uchat_id")
    var uchat_id: String = ""

    @SerializedName("event_zone_id")
    var event_zone_id: String = ""

    @SerializedName("event_date_id")
    var event_date_id: String = ""

    /**
     * Counts are strings, so callers format them, for example two adult tickets as "2".
     */
    @SerializedName("num_of_adult_tickets")
    var num_of_adult_tickets: String = ""

    @SerializedName("num_of_kid_tickets")
    var num_of_kid_tickets: String = ""

    @SerializedName("amount")
    var amount: String = ""

    @SerializedName("referral_id")
    var referral_id: String = ""

    @SerializedName("discount_code")
    var discount_code: String = ""
}
