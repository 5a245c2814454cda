/*
 * Describes one greeting choice: two integer fields, a text, a code and a selection flag, each
 * read and written by Gson under the snake_case key named in its annotation.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.raya.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RayaGreetingsMsgModel : Serializable {
    @SerializedName(value = "greeting_gif")
    var greeting_gif: Int = 0

    @SerializedName(value = "greeting_img")
    var greeting_img: Int = 0

    @SerializedName(value = "greeting_text")
    var greeting_text: String = ""

    @SerializedName(value = "greeting_code")
    var greeting_code: String = ""

    @SerializedName(value = "greeting_select")
    var greeting_select: Boolean = false
}
