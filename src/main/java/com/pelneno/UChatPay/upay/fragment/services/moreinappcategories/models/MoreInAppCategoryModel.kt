/*
 * Groups a category title with its item list; both default to empty.
 */
package com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.models

data class MoreInAppCategoryModel(
    var category_name: String = "", var services_data: ArrayList<MoreInAppCategoriesItemModel> = arrayListOf()
)
