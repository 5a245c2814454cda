package com.pelneno.UChatPay.upay.fragment.uticketevent.event.customview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pelneno.UChatPay.R

/**
 * Static page shown as the first page of the event details pager (EventDetailsFragmentView).
 */
class WaterFunDayOneFragmentView : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_water_fun_day_one_fragment_view, container, false)
    }
}
