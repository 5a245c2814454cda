/*
 * Bottom sheet with a seek bar for choosing a brush size. Each progress change is forwarded to the
 * Properties listener that the caller registers through setPropertiesChangeListener. Until a
 * listener is set, changes are logged and then dropped, because properties is still null.
 */
package com.pelneno.UChatPay.chat.customWidget.photoeditor

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pelneno.UChatPay.R

class BrushBSFragment : BottomSheetDialogFragment(), SeekBar.OnSeekBarChangeListener {

    private var properties: Properties? = null

    /**
     * Callback contract for the caller; this fragment only ever calls onBrushSizeChanged.
     */
    interface Properties {
        fun onColorChanged(colorCode: Int)

        fun onBrushSizeChanged(brushSize: Int)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_brush_properties_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SeekBar>(R.id.brush_size_seek_bar).setOnSeekBarChangeListener(this)
    }

    fun setPropertiesChangeListener(properties: Properties) {
        this.properties = properties
    }

    /**
     * Runs for every progress change, including programmatic ones, since fromUser is not checked;
     * the raw progress value is passed through unchanged.
     */
    override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
        when (seekBar.id) {
            R.id.brush_size_seek_bar -> {
                Log.i("tag", " brush size =" + value)
                properties?.onBrushSizeChanged(value)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
