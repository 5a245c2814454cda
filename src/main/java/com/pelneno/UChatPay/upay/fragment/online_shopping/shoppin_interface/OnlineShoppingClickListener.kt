/*
 * Declares a click callback that passes the chosen OnlineShoppingModel entry to the implementing
 * listener.
 */
package com.pelneno.UChatPay.upay.fragment.online_shopping.shoppin_interface

import com.pelneno.UChatPay.upay.fragment.online_shopping.model.OnlineShoppingModel

interface OnlineShoppingClickListener {
    fun onOnlineShoppingClick(onlineShoppingModel: OnlineShoppingModel)
}
