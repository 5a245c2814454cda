/*
 * Builds its texts only from the fragment arguments. newInstance stores the message and the button
 * label in a Bundle, and onCreateView reads them back under the two private keys, so a sheet made
 * without newInstance gets null for both texts.
 */
package com.pelneno.UChatPay.upay.utility.customview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pelneno.UChatPay.R

/**
 * A bottom sheet showing one message and one button; the button closes the sheet.
 */
class CustomBottomSheetAlertDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.bottom_sheet_custom_alert_dialog, container, false)
        // Arguments are kept when the system recreates the fragment, which is why the texts travel
        // in the Bundle and not in fields.
        view.findViewById<TextView>(R.id.tv_alert_message).text = arguments?.getString(KEY_MESSAGE)
        val button = view.findViewById<Button>(R.id.btn_alert_ok)
        button.text = arguments?.getString(KEY_BUTTON_TEXT)
        // The button has no action other than dismissing the sheet.
        button.setOnClickListener { dismiss() }
        return view
    }

    companion object {
        /**
         * The simple class name, usable as the fragment tag when the sheet is shown or looked up.
         */
        val TAG: String = CustomBottomSheetAlertDialogFragment::class.java.simpleName
        private const val KEY_MESSAGE = "message"
        private const val KEY_BUTTON_TEXT = "button_text"

        fun newInstance(message: String, buttonText: String) = CustomBottomSheetAlertDialogFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_MESSAGE, message)
                putString(KEY_BUTTON_TEXT, buttonText)
            }
        }
    }
}
