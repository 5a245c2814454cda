/*
 * Draws a divider drawable beneath each visible child of a RecyclerView, spanning the width inside
 * the parent's left and right padding.
 */
package com.pelneno.UChatPay.upay.fragment.transactionHistory

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelneno.UChatPay.R

class SimpleDividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val divider: Drawable
    /**
     * Runs after the items are drawn, so the dividers paint on top of them. Only currently
     * attached children are visited. For example, a child bottom of 120, a bottom margin of 0 and
     * an intrinsic height of 2 give a divider from 120 to 122.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount
        for (i in 0..childCount - 1) {
            val child = parent.getChildAt(i)
            val params =
                child.layoutParams as RecyclerView.LayoutParams
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider.intrinsicHeight
            divider.setBounds(left, top, right, bottom)
            divider.draw(c)
        }
    }

    init {
        // The !! throws while the decoration is being constructed if shape_line_divider cannot be
        // resolved.
        divider = ContextCompat.getDrawable(context, R.drawable.shape_line_divider)!!
    }
}
