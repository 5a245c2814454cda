/*
 * Declares one callback that receives a selection flag and a position.
 */
package com.pelneno.UChatPay.upay.fragment.home.excitingdeals.interface_deals

interface GetViewPagerCount {
    fun onViewPagerCountReceive(selected: Boolean, position: Int)
}
