/*
 * Gson request body that sends one string under the "shahriah_status" key.
 */
package com.pelneno.UChatPay.upay.fragment.home.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SaveSharihaStatusRequestModel : Serializable {

	@SerializedName("shahriah_status")
	var shahriah_status = ""

}
