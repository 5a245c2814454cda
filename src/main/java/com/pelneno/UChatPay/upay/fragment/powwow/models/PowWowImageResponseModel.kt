/*
 * Describes one entry, used as the list element in both response models and as the single reward
 * in the user data model; every field is text that defaults to empty.
 */
package com.pelneno.UChatPay.upay.fragment.powwow.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PowWowImageResponseModel : Serializable {
    @SerializedName("type")
    var type : String = ""
    @SerializedName("title1")
    var title1 : String = ""
    @SerializedName("title2")
    var title2 : String = ""
    @SerializedName("popup")
    var popup : String = ""
    @SerializedName("reward_name")
    var reward_name : String = ""
    @SerializedName("reward_image")
    var reward_image : String = ""
    @SerializedName("status")
    var status : String = ""

}
