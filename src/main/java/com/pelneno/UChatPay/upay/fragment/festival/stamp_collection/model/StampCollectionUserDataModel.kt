/*
 * Pairs three Int fields, default 0, with a reward entry created up front; as a Gson model, keys
 * absent from JSON keep these defaults.
 */
package com.pelneno.UChatPay.upay.fragment.festival.stamp_collection.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class StampCollectionUserDataModel : Serializable {
    @SerializedName("stamp_gif")
    var stamp_gif = 0

    @SerializedName("stamp_img")
    var stamp_img = 0

    @SerializedName("stamp_prize_img")
    var stamp_prize_img = 0

    @SerializedName("rewards")
    var rewards = StampImageResponseModel()
}
