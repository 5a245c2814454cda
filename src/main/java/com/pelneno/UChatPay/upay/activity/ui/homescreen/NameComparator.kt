/*
 * Orders JSON objects by the name string inside their attributes object, using plain
 * case-sensitive string comparison.
 */
package com.pelneno.UChatPay.upay.activity.ui.homescreen

import org.json.JSONException
import org.json.JSONObject

class NameComparator : Comparator<JSONObject> {
    override fun compare(a: JSONObject, b: JSONObject): Int {
        var name1 = ""
        var name2 = ""
        // Each name stays empty if it cannot be read
        try {
            name1 = a.getJSONObject("attributes").getString("name")
        } catch (e: JSONException) {
        }
        try {
            name2 = b.getJSONObject("attributes").getString("name")
        } catch (e: JSONException) {
        }
        // An object with no readable attributes name counts as an empty string, so it sorts before
        // any named object, and two such objects compare equal.
        return name1.compareTo(name2)
    }
}
