/*
 * Request body Gson sends to the communication-channel endpoints: the user's id plus the call, SMS
 * and email status and flag values.
 */
package com.pelneno.UChatPay.upay.fragment.myaccount.settings.comm_channel.viewmodel

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ChannelRequestModel : Serializable {
    /**
     * Each property uses the key named in its annotation; any property left unset is sent as an
     * empty string.
     */
    @SerializedName("zapp_id")
    var zapp_id: String = ""

    @SerializedName("call_status")
    var call_status: String = ""

    @SerializedName("sms_status")
    var sms_status: String = ""

    @SerializedName("email_status")
    var email_status: String = ""

    @SerializedName("sms_flag")
    var sms_flag: String = ""

    @SerializedName("email_flag")
    var email_flag: String = ""

    @SerializedName("call_flag")
    var call_flag: String = ""
}
