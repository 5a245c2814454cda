/*
 * Bundles an Int type, a title and a list of nullable ContactObject entries, each with an empty
 * default.
 */
package com.pelneno.UChatPay.chat.Models

import com.pelneno.UChatPay.chat.adapter.ContactObject

class MainRecyclerObject(
    var type: Int = 0,
    var title: String = "",
    var dataList: MutableList<ContactObject?> = ArrayList()
) {
}
