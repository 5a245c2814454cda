/*
 * Splits each gap between neighbouring cells so that the outer edges and the inner gaps of the
 * grid come out the same width.
 */
package com.pelneno.UChatPay.upay.fragment.services.prepaid_reload.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives every cell of a grid with spanCount columns the same gap on all sides (8dp).
 */
class GridEqualSpacingItemDecoration(private val spanCount: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spacing = (8 * parent.resources.displayMetrics.density).toInt()
        val column = position % spanCount
        // Example: spanCount 3 and spacing 24px give left/right of 24/8, 16/16 and 8/24, so each
        // inner gap adds up to 24.
        outRect.left = spacing - column * spacing / spanCount
        outRect.right = (column + 1) * spacing / spanCount
        // Only the first row gets a top gap; every lower row gets its gap from the bottom of the
        // row above.
        if (position < spanCount) {
            outRect.top = spacing
        }
        outRect.bottom = spacing
    }
}
