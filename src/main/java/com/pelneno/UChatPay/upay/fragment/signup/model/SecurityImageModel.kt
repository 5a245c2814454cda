/*
 * Gson model for a security image; isSelected has no SerializedName and tracks the selection shown
 * by the list adapter.
 */
package com.pelneno.UChatPay.upay.fragment.signup.model

import com.google.gson.annotations.SerializedName

class SecurityImageModel {
    @SerializedName("id")
    var id:String=""

    @SerializedName("uba_image")
    var ubaImage:String=""

    @SerializedName("image_path")
    var imagePath:String=""

    var isSelected:Boolean=false
}
