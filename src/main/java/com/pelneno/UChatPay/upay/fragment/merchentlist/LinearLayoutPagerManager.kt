/*
 * Keeps every child of a LinearLayoutManager at one page's length divided by itemsPerPage. New
 * layout params get that size along the orientation. Params whose size differs are rejected by
 * checkLayoutParams, so RecyclerView regenerates them through generateLayoutParams. The size is
 * recomputed from the current width or height each time it is read.
 */
package com.pelneno.UChatPay.upay.fragment.merchentlist

import android.content.Context
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * LinearLayoutManager that sizes every child so that exactly itemsPerPage children fill the list
 * along its orientation.
 */
class LinearLayoutPagerManager(
    context: Context?,
    orientation: Int,
    reverseLayout: Boolean,
    private val itemsPerPage: Int
) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
        // super.checkLayoutParams is false for null, so the && stops there before lp!! runs.
        return super.checkLayoutParams(lp) && lp!!.let {
            if (orientation == LinearLayout.HORIZONTAL) it.width == itemSize else it.height == itemSize
        }
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return setProperItemSize(super.generateDefaultLayoutParams())
    }

    override fun generateLayoutParams(lp: android.view.ViewGroup.LayoutParams?): RecyclerView.LayoutParams {
        return setProperItemSize(super.generateLayoutParams(lp))
    }

    private fun setProperItemSize(lp: RecyclerView.LayoutParams): RecyclerView.LayoutParams {
        if (orientation == LinearLayout.HORIZONTAL) {
            lp.width = itemSize
        } else {
            lp.height = itemSize
        }
        return lp
    }

    private val itemSize: Int
        get() {
            // Padding is subtracted, so only the content area is divided among the children.
            val pageSize = if (orientation == LinearLayout.HORIZONTAL) width - paddingStart - paddingEnd
            else height - paddingTop - paddingBottom
            // For example, width 1000, no padding and itemsPerPage 3 give 1000 / 3 = 333.33,
            // rounded to 333, so three children cover 999 pixels.
            return Math.round(pageSize.toFloat() / itemsPerPage)
        }
}
