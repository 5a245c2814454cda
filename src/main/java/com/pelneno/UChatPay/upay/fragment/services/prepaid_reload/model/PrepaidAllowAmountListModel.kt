/*
 * Holds one reload amount that can be offered for selection, with a flag for whether it is
 * checked. Gson fills it from the "amount" and "checked" keys, and it can be passed between
 * Android components as a Parcel.
 */
package com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class PrepaidAllowAmountListModel() : Parcelable {

    @SerializedName("amount")
    var amount: String = ""

    @SerializedName("checked")
    var checked: Boolean = false

    /**
     * Reads the fields back in the order writeToParcel wrote them: the string first, then one byte
     * where any non-zero value means checked.
     */
    constructor(parcel: Parcel) : this() {
        amount = parcel.readString().toString()
        checked = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(amount)
        parcel.writeByte(if (checked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrepaidAllowAmountListModel> {
        override fun createFromParcel(parcel: Parcel): PrepaidAllowAmountListModel {
            return PrepaidAllowAmountListModel(parcel)
        }

        override fun newArray(size: Int): Array<PrepaidAllowAmountListModel?> {
            return arrayOfNulls(size)
        }
    }

}
