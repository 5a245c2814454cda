/*
 * Supplies a view inflated from a fixed layout, with no state and no bound data.
 */
package com.pelneno.UChatPay.upay.fragment.uticketevent.event.customview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pelneno.UChatPay.R

/**
 * Static page shown as the event's first-day tab (EventDetailsFragmentView).
 */
class EventDayOneFragmentView : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_event_day_one_fragment_view, container, false)
    }
}
