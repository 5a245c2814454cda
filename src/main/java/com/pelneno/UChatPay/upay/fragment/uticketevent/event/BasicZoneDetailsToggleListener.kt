/*
 * Flips a bottom sheet on each click: collapsed becomes expanded, and any other state, including
 * expanded or dragging, becomes collapsed; behavior must be non-null when clicked.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class BasicZoneDetailsToggleListener(private val behavior: BottomSheetBehavior<*>?) : View.OnClickListener {

    override fun onClick(view: View) {
        if (behavior!!.state == BottomSheetBehavior.STATE_COLLAPSED) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }
}
