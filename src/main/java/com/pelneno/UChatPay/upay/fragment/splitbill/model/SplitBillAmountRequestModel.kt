/*
 * Carries the fields of a split-bill amount request as empty-by-default strings; it is
 * Java-serializable, and each @SerializedName key fixes the JSON name Gson reads and writes.
 */
package com.pelneno.UChatPay.upay.fragment.splitbill.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SplitBillAmountRequestModel: Serializable {
    @SerializedName("sk")
    public var sk: String = ""

    @SerializedName("amount")
    public var amount: String = ""

    @SerializedName("item")
    public var item: String = ""

    @SerializedName("users")
    public var users: String = ""

    @SerializedName("receipt")
    public var receipt: String = ""
}
