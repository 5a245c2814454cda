/*
 * Holds one in-app category item and makes it Parcelable so it can be passed in a Bundle or
 * Intent. writeToParcel and the Parcel constructor must use the same field order: three strings,
 * two ints, a string, then an int.
 */
package com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.models

import android.os.Parcel
import android.os.Parcelable

data class MoreInAppCategoriesItemModel(
    var id: String = "",
    var name: String = "",
    var image: String = "",
    var status: Int = 0,
    var clickable: Int = 0,
    var prefix: String = "",
    var apihit: Int = 0
) : Parcelable {
    /**
     * readString() may return null; calling toString() on it gives the text "null", not an empty
     * string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(image)
        parcel.writeInt(status)
        parcel.writeInt(clickable)
        parcel.writeString(prefix)
        parcel.writeInt(apihit)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static field that the Parcelable framework looks
     * up.
     */
    companion object CREATOR : Parcelable.Creator<MoreInAppCategoriesItemModel> {
        override fun createFromParcel(parcel: Parcel): MoreInAppCategoriesItemModel {
            return MoreInAppCategoriesItemModel(parcel)
        }

        override fun newArray(size: Int): Array<MoreInAppCategoriesItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
