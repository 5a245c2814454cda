/*
 * Draws a thick divider under every visible row of a RecyclerView, painted over the items. The
 * divider spans either the full list width or the width inside the list's left and right padding.
 */
package com.pelneno.UChatPay.myitemdecorations

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelneno.UChatPay.R

class ThickSimpleDividerItemDecoration(context: Context, val isPaddingApplicable: Boolean, drawableId: Int) : RecyclerView.ItemDecoration() {

    private val divider: Drawable

    init {
        // The divider always uses shape_thick_grey_divider, and the !! throws if that drawable
        // cannot be loaded.
        divider = ContextCompat.getDrawable(context, R.drawable.shape_thick_grey_divider)!!
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {

        val left: Int
        val right: Int
        if (isPaddingApplicable) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
        } else {
            left = 0
            right = parent.width
        }

        val childCount = parent.childCount
        for (i in 0..childCount - 1) {
            val child = parent.getChildAt(i)

            val params = child.layoutParams as RecyclerView.LayoutParams

            // No item offsets are reserved, so the divider covers what lies just below the child's
            // bottom margin. For example, bottom 200, margin 8 and height 4 give bounds from 208
            // to 212.
            val top = child.bottom + params.bottomMargin
            val bottom = top + divider.intrinsicHeight

            divider.setBounds(left, top, right, bottom)
            divider.draw(c)
        }
    }
}
