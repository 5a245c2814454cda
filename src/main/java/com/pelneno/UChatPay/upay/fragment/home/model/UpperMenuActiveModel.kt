/*
 * Holds four integer flags, one per upper menu action, each defaulting to 1.
 */
package com.pelneno.UChatPay.upay.fragment.home.model

data class UpperMenuActiveModel (

		var is_topup_active : Int = 1,
		var is_transfer_active : Int = 1,
		var is_request_active : Int = 1,
		var is_split_bill_active : Int = 1

)
