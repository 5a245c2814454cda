/*
 * Groups an id, name, description, have_detail flag and image with its list of favourite accounts.
 */
package com.pelneno.UChatPay.upay.fragment.favourite.models

data class MyFavoriteModel(
    var id: String = "",
    var name: String = "",
    var description: String = "",
    var have_detail: Int = 0,
    var image: String = "",
    var favAccounts: ArrayList<MyFavoriteAccountsModel> = arrayListOf()
)
