/*
 * Holds one online merchant entry as five strings and lets it travel between Android components as
 * a Parcelable. The parcel constructor reads the strings in exactly the order writeToParcel writes
 * them, so both sides must change together.
 */
package com.pelneno.UChatPay.upay.fragment.online_shopping.model

import android.os.Parcel
import android.os.Parcelable

data class OnlineShoppingModel(var id: String = "",
                               var name: String = "",
                               var desc: String = "",
                               var img: String = "",
                               var url: String = ""): Parcelable {

    /**
     * A null string in the parcel becomes the text "null" through toString, not the empty default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(desc)
        parcel.writeString(img)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR when it rebuilds instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<OnlineShoppingModel> {
        override fun createFromParcel(parcel: Parcel): OnlineShoppingModel {
            return OnlineShoppingModel(parcel)
        }

        override fun newArray(size: Int): Array<OnlineShoppingModel?> {
            return arrayOfNulls(size)
        }
    }

}
