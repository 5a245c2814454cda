package com.pelneno.UChatPay.upay.activity.ui.homescreen

import org.json.JSONException
import org.json.JSONObject

class NameComparator : Comparator<JSONObject> {
    override fun compare(a: JSONObject, b: JSONObject): Int {
        var name1 = ""
        var name2 = ""
        // Names stay empty from the first one that cannot be read
        try {
            name1 = a.getJSONObject("attributes").getString("name")
            name2 = b.getJSONObject("attributes").getString("name")
        } catch (e: JSONException) {
        }
        // Case-sensitive by code unit, so "Zed" sorts before "adam"; unreadable names compare as
        // empty.
        return name1.compareTo(name2)
    }
}
