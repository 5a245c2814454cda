/*
 * Holds a single integer id, which is 0 when the caller sets nothing.
 */
package com.pelneno.UChatPay.upay.fragment.favourite.models

data class CreateFavouriteRequestModel(
    var id: Int = 0
)
