/*
 * Supplies two fixed contact entries, email then call, each holding resource IDs for an icon, a
 * label and a value; the data getter builds a new list on every access.
 */
package com.pelneno.UChatPay.upay.fragment.helpAndSupport

import com.pelneno.UChatPay.R

class ContactUsCardDetailsModel {

    fun get(): ContactUsCardDetailsModel {
        return ContactUsCardDetailsModel()
    }

    val data: List<Image>

        get() {

            val list = listOf(
                    Image(R.drawable.support_email_icon, R.string.contact_us_email, R.string.contact_us_email_value),
                    Image(R.drawable.support_call_icon, R.string.contact_us_call_us, R.string.contact_us_call_us_value))
            return list
        }

    inner class Image(
        val resource: Int,
        val itemName: Int,
        val itemValue: Int
    )
}
