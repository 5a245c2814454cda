/*
 * One bill service as Gson reads it from JSON, with every scalar field kept as a string defaulting
 * to empty and a list of allowed amounts. It also implements Parcelable so it can travel in a
 * Bundle or Intent: writeToParcel writes the fields in a fixed order and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.model.PrepaidAllowAmountListModel

class BillServicesResponseModel() : Parcelable {
    @SerializedName("code")
    var code = ""

    @SerializedName("image")
    var image = ""

    @SerializedName("example_image")
    var example_image = ""
    
    @SerializedName("fav_account_number")
    var fav_account_number = ""

    @SerializedName("fav_account_holder_name")
    var fav_account_holder_name = ""

    @SerializedName("is_active")
    var is_active = ""

    @SerializedName("is_check_account")
    var is_check_account = ""

    @SerializedName("services_name")
    var services_name = ""

    @SerializedName("min_amount")
    var min_amount = ""

    @SerializedName("is_int")
    var is_int = ""

    @SerializedName("is_int_account")
    var is_int_account = ""

    @SerializedName("allow_amount")
    var allow_amount = ArrayList<PrepaidAllowAmountListModel>()

    @SerializedName("terms")
    var terms = ""

    @SerializedName("about")
    var about = ""

    @SerializedName("howto")
    var howto = ""

    @SerializedName("cat_name")
    var cat_name = ""

    /**
     * Reads must follow writeToParcel's order exactly; moving or adding a field on one side only
     * shifts every later value. A null string read back becomes the text "null" through toString.
     */
    constructor(parcel: Parcel) : this() {
        code = parcel.readString().toString()
        image = parcel.readString().toString()
        example_image = parcel.readString().toString()
        fav_account_number = parcel.readString().toString()
        fav_account_holder_name = parcel.readString().toString()
        is_active = parcel.readString().toString()
        is_check_account = parcel.readString().toString()
        services_name = parcel.readString().toString()
        min_amount = parcel.readString().toString()
        is_int = parcel.readString().toString()
        is_int_account = parcel.readString().toString()
        // The list sits between is_int_account and terms on both sides; the !! throws if the
        // parcel held a null list.
        allow_amount = parcel.createTypedArrayList(PrepaidAllowAmountListModel.CREATOR)!!
        terms = parcel.readString().toString()
        about = parcel.readString().toString()
        howto = parcel.readString().toString()
        cat_name = parcel.readString().toString()
    }

    /**
     * Android calls this when saving the object; writeTypedList writes each element of
     * allow_amount through that element's own writeToParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(image)
        parcel.writeString(example_image)
        parcel.writeString(fav_account_number)
        parcel.writeString(fav_account_holder_name)
        parcel.writeString(is_active)
        parcel.writeString(is_check_account)
        parcel.writeString(services_name)
        parcel.writeString(min_amount)
        parcel.writeString(is_int)
        parcel.writeString(is_int_account)
        parcel.writeTypedList(allow_amount)
        parcel.writeString(terms)
        parcel.writeString(about)
        parcel.writeString(howto)
        parcel.writeString(cat_name)
    }

    /**
     * 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this companion by the name CREATOR to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<BillServicesResponseModel> {
        override fun createFromParcel(parcel: Parcel): BillServicesResponseModel {
            return BillServicesResponseModel(parcel)
        }

        override fun newArray(size: Int): Array<BillServicesResponseModel?> {
            return arrayOfNulls(size)
        }
    }
}
