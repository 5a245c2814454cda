/*
 * Callback that passes a chosen LocationSendActivity.NearByModel to its listener.
 */
package com.pelneno.UChatPay.chat.others

import com.pelneno.UChatPay.chat.activity.LocationSendActivity

interface OnLocationClicked {

    fun locationSelected(nearbyModel: LocationSendActivity.NearByModel)
}
