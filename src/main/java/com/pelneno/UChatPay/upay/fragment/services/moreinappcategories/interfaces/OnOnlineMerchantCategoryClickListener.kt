/*
 * Declares a click callback that hands over the chosen merchant category model, with its name and
 * shop list.
 */
package com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.interfaces

import com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.models.MoreInAppCategegoryOnlineMerchantsModel

interface OnOnlineMerchantCategoryClickListener {
    fun onOnlineMerchantCategoryClick(onlineMerchants: MoreInAppCategegoryOnlineMerchantsModel)
}
