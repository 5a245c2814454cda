/*
 * Describes one saved account: holder name and number, service code and name, minimum amount,
 * images, integer flags and a category type. It can be passed between Android components as a
 * Parcelable. The secondary constructor and writeToParcel must handle the same twelve scalar
 * fields in the same order, and CREATOR.createFromParcel delegates to that constructor.
 * prepaidAllowAmountList is neither written nor read, so an instance rebuilt from a Parcel gets an
 * empty list.
 */
package com.pelneno.UChatPay.upay.fragment.favourite.models

import android.os.Parcel
import android.os.Parcelable
import com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.model.PrepaidAllowAmountListModel

data class MyFavoriteAccountsModel(
        var id: String = "",
        var account_holder_name: String = "",
        var account_holder_number: String = "",
        var code: String = "",
        var services_name: String = "",
        var min_amount: String = "",
        var is_int: Int = 0,
        var image: String = "",
        var example_image: String = "",
        var is_check_account: Int = 0,
        var is_active: Int = 0,
        var serviceCategoryType: String = "",
        var prepaidAllowAmountList: ArrayList<PrepaidAllowAmountListModel> = ArrayList()
) : Parcelable {
        /**
         * Reads six strings, one int, two strings, two ints and a final string, matching
         * writeToParcel one for one. Swapping any two reads shifts every later field. Each !!
         * throws if a null string was written.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()!!,
                parcel.readInt()!!,
                parcel.readString()!!
        ) {
        }

        /**
         * The order of these writes is the layout the parcel constructor reads back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(id)
                parcel.writeString(account_holder_name)
                parcel.writeString(account_holder_number)
                parcel.writeString(code)
                parcel.writeString(services_name)
                parcel.writeString(min_amount)
                parcel.writeInt(is_int)
                parcel.writeString(image)
                parcel.writeString(example_image)
                parcel.writeInt(is_check_account)
                parcel.writeInt(is_active)
                parcel.writeString(serviceCategoryType)
        }

        /**
         * 0 means the object holds no special contents such as file descriptors.
         */
        override fun describeContents(): Int {
                return 0
        }

        /**
         * Android looks up this CREATOR to rebuild instances and arrays from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<MyFavoriteAccountsModel> {
                override fun createFromParcel(parcel: Parcel): MyFavoriteAccountsModel {
                        return MyFavoriteAccountsModel(parcel)
                }

                override fun newArray(size: Int): Array<MyFavoriteAccountsModel?> {
                        return arrayOfNulls(size)
                }
        }
}
