/*
 * A category as Gson reads it: name, image and its list of services; services_data throws if read
 * before it is set.
 */
package com.pelneno.UChatPay.upay.fragment.services.billpayment.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class BillCategoryServiceModel : Serializable {

    @SerializedName("category_name")
    var category_name = ""

    @SerializedName("image")
    var image = ""

    @SerializedName("services_data")
    lateinit var services_data: ArrayList<BillServicesResponseModel>
}
