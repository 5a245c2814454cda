/*
 * Watches a text field and, on every change, sets the shared static BaseActivity.countrycode from
 * the leading characters of the text.
 */
package com.pelneno.UChatPay.upay.fragment.upaytransfer

import android.text.Editable
import android.text.TextWatcher
import com.pelneno.UChatPay.upay.activity.intro.BaseActivity

class CountryCodeTextWatcher internal constructor() : TextWatcher {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.startsWith("0")) {

            BaseActivity.countrycode = "+6"
        } else {
            BaseActivity.countrycode = "+60"
            // This overrides the default just set: "0123" gives "+6", "123" gives "+60", and
            // "+60123" gives an empty prefix.
            if (s.startsWith("+60")) {
                BaseActivity.countrycode = ""
            }
        }
    }

    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }
}
