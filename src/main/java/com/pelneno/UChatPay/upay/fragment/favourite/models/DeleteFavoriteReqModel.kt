/*
 * Carries one integer id, default 0, in the same shape as CreateFavouriteRequestModel.
 */
package com.pelneno.UChatPay.upay.fragment.favourite.models

data class DeleteFavoriteReqModel(
    var id: Int = 0,
)
