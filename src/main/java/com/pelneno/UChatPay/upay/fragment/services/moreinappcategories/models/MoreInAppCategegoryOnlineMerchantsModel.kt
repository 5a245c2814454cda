/*
 * Pairs a category name with the list of online shopping entries under it; the name can be
 * reassigned, but the list reference cannot.
 */
package com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.models

import com.pelneno.UChatPay.upay.fragment.online_shopping.model.OnlineShoppingModel

data class MoreInAppCategegoryOnlineMerchantsModel(
    var name: String,
    val list: ArrayList<OnlineShoppingModel>
)
