package com.pelneno.UChatPay.upay.fragment.uticketevent.event

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

class BasicZoneDetailsSheetCallback(private val behavior: BottomSheetBehavior<*>) : BottomSheetBehavior.BottomSheetCallback() {

    /**
     * Only the drag start is handled. Settling, collapsed and hidden states pass through
     * unchanged, and slide offsets are ignored.
     */
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        // Keep the sheet expanded as soon as the user starts dragging it
        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {
    }
}
