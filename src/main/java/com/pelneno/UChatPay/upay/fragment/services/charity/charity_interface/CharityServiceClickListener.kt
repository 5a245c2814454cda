/*
 * Callback contract for reacting to a click on a charity service entry, which receives that
 * entry's model.
 */
package com.pelneno.UChatPay.upay.fragment.services.charity.charity_interface

import com.pelneno.UChatPay.upay.fragment.services.charity.model.CharityServicesModel

interface CharityServiceClickListener {
    fun onCharityServiceClick(model : CharityServicesModel)
}
