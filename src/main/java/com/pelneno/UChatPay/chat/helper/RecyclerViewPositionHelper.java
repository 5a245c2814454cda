/*
 * Reports which adapter positions are on screen by checking each laid-out child's decorated edges
 * against the padded viewport. It uses an OrientationHelper chosen by the layout manager's scroll
 * direction. The layout manager is read once, when the helper is built, so the helper must be
 * created after the RecyclerView has one.
 */
package com.pelneno.UChatPay.chat.helper;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Finds the first and last visible adapter positions of any RecyclerView, whatever its layout
 * manager, by looking at the laid-out children. NO_POSITION (-1) means no child is visible.
 */
public class RecyclerViewPositionHelper {

    final RecyclerView recyclerView;
    /**
     * Captured once; a later setLayoutManager on the view is not seen by this helper.
     */
    final RecyclerView.LayoutManager layoutManager;

    RecyclerViewPositionHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.layoutManager = recyclerView.getLayoutManager();
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new NullPointerException("Recycler View is null");
        }
        return new RecyclerViewPositionHelper(recyclerView);
    }

    public int getItemCount() {
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    public int findFirstVisibleItemPosition() {
        // Scans children from first to last and returns the first one that overlaps the viewport
        // at all.
        final View child = findOneVisibleChild(0, layoutManager.getChildCount(), false, true);
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    public int findLastVisibleItemPosition() {
        // Scans backwards; toIndex -1 makes the loop stop after child 0.
        final View child = findOneVisibleChild(layoutManager.getChildCount() - 1, -1, false, true);
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }

    View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible, boolean acceptPartiallyVisible) {
        OrientationHelper helper;
        // Vertical scrolling picks the vertical helper; every other layout, including one that
        // scrolls neither way, is measured horizontally.
        if (layoutManager.canScrollVertically()) {
            helper = OrientationHelper.createVerticalHelper(layoutManager);
        } else {
            helper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        final int start = helper.getStartAfterPadding();
        final int end = helper.getEndAfterPadding();
        // The step direction comes from the bounds, so one loop serves both scans; toIndex itself
        // is never visited.
        final int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        for (int i = fromIndex; i != toIndex; i += next) {
            final View child = layoutManager.getChildAt(i);
            final int childStart = helper.getDecoratedStart(child);
            final int childEnd = helper.getDecoratedEnd(child);
            // Overlap test with padding removed: with start 0 and end 1000, a child spanning -50
            // to 40 counts, but one spanning 1000 to 1100 does not.
            if (childStart < end && childEnd > start) {
                if (completelyVisible) {
                    if (childStart >= start && childEnd <= end) {
                        return child;
                    } else if (acceptPartiallyVisible && partiallyVisible == null) {
                        partiallyVisible = child;
                    }
                } else {
                    return child;
                }
            }
        }
        return partiallyVisible;
    }
}
