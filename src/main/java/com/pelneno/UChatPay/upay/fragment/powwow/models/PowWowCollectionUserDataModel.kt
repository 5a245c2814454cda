/*
 * Pairs three integer fields with a single reward entry, unlike the reward lists elsewhere; keys
 * missing from the JSON leave 0 or a blank entry.
 */
package com.pelneno.UChatPay.upay.fragment.powwow.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PowWowCollectionUserDataModel : Serializable {
    @SerializedName("stamp_gif")
    var stamp_gif : Int = 0
    @SerializedName("stamp_img")
    var stamp_img : Int = 0
    @SerializedName("stamp_prize_img")
    var stamp_prize_img : Int = 0
    @SerializedName("rewards")
    var rewards : PowWowImageResponseModel = PowWowImageResponseModel()
}
