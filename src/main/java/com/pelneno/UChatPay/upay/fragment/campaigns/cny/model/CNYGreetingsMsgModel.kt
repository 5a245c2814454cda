/*
 * Holds one CNY greeting entry whose fields Gson maps by the names in @SerializedName. Fields
 * missing from the JSON keep their defaults of 0, false or empty. Serializable lets the entry
 * travel in an Intent or Bundle.
 */
package com.pelneno.UChatPay.upay.fragment.campaigns.cny.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CNYGreetingsMsgModel : Serializable {
    @SerializedName("greeting_img")
    var greeting_img:Int = 0

    @SerializedName("greeting_gif")
    var greeting_gif:Int = 0

    @SerializedName("greeting_select")
    var greeting_select:Boolean = false

    @SerializedName("img_gif_header")
    var img_gif_header:Int = 0

    @SerializedName("greeting_text")
    var greeting_text:String = ""

    @SerializedName("personalised_greeting_text")
    var personalised_greeting_text:String = ""

    @SerializedName("greeting_code")
    var greeting_code:String = ""
}
