/*
 * Keeps a drag handle beside a RecyclerView in step with its scroll position in both directions.
 * Scroll callbacks move the handle to the list's scroll fraction, and touches on this view map a
 * height fraction back to an adapter position and scroll there. height, set in onSizeChanged, is
 * the track length for both mappings. While the handle is selected during a drag, scroll callbacks
 * are ignored, so the finger alone places it.
 */
package com.pelneno.UChatPay.chat.sectionIndexer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical fast scroller beside a RecyclerView. Dragging the handle scrolls the list to the
 * same fraction of its length; while dragging, the bubble shows the adapter's text for that row
 * when the adapter is a BubbleTextGetter (for example the first letter of a contact's name).
 */
public class RecyclerViewFastScroller extends LinearLayout {

    private TextView bubble;
    private View handle;
    private RecyclerView recyclerView;
    /**
     * This view's own height in pixels, 0 until the first layout; every position is computed
     * within it.
     */
    private int height;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateBubbleAndHandlePosition();
        }
    };

    public interface BubbleTextGetter {
        String getTextToShowInBubble(int pos);
    }

    public RecyclerViewFastScroller(Context context) {
        super(context);
        init();
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setClipChildren(false);
    }

    /**
     * Inflates the scroller's own layout into this view and takes the bubble and handle from it.
     */
    public void setViewsToUse(@LayoutRes int layoutResId, @IdRes int bubbleResId, @IdRes int handleResId) {
        // With attachToRoot true, the inflated views become children of this layout, which is
        // where findViewById looks.
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        bubble = findViewById(bubbleResId);
        if (bubble != null) {
            bubble.setVisibility(INVISIBLE);
        }
        handle = findViewById(handleResId);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Setting the same list again would register the listener twice; the guard prevents that,
        // and a new list takes the listener from the old one.
        if (this.recyclerView != recyclerView) {
            if (this.recyclerView != null) {
                this.recyclerView.removeOnScrollListener(onScrollListener);
            }
            this.recyclerView = recyclerView;
            if (recyclerView != null) {
                recyclerView.addOnScrollListener(onScrollListener);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener and the reference means a detached scroller no longer reacts to
        // the list.
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(onScrollListener);
            recyclerView = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        updateBubbleAndHandlePosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches to the left of the handle are refused, so they reach the views
                // underneath instead of scrolling the list.
                if (handle != null && event.getX() < handle.getX() - handle.getPaddingLeft()) {
                    return false;
                }
                if (handle != null) {
                    handle.setSelected(true);
                }
                // falls through: the first touch also scrolls
            case MotionEvent.ACTION_MOVE:
                setRecyclerViewPosition(event.getY());
                // The bubble only appears once it holds text, so a list whose adapter is not a
                // BubbleTextGetter never shows an empty bubble.
                if (bubble != null && bubble.getText().length() > 0) {
                    bubble.setVisibility(VISIBLE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (handle != null) {
                    handle.setSelected(false);
                }
                if (bubble != null) {
                    bubble.setVisibility(INVISIBLE);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void setRecyclerViewPosition(float y) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCount == 0 || height == 0) {
            return;
        }
        float proportion;
        // A handle resting at the top or bottom edge snaps to the first or last item, whatever the
        // exact y. Otherwise, with height 1000 and 50 items, y 400 gives 0.4 * 50 = item 20.
        if (handle != null && handle.getY() == 0) {
            proportion = 0f;
        } else if (handle != null && handle.getY() + handle.getHeight() >= height) {
            proportion = 1f;
        } else {
            proportion = y / (float) height;
        }
        // y equal to height gives itemCount, one past the end, so it is clamped to the last index.
        int targetPos = getValueInRange(0, itemCount - 1, (int) (proportion * (float) itemCount));
        recyclerView.scrollToPosition(targetPos);
        setBubbleAndHandlePosition(y);
        if (bubble != null && recyclerView.getAdapter() instanceof BubbleTextGetter) {
            bubble.setText(((BubbleTextGetter) recyclerView.getAdapter()).getTextToShowInBubble(targetPos));
        }
    }

    private static int getValueInRange(int min, int max, int value) {
        return Math.min(Math.max(min, value), max);
    }

    private void updateBubbleAndHandlePosition() {
        // A selected handle means a drag is under way; the finger position wins over scroll
        // callbacks.
        if (recyclerView == null || handle == null || handle.isSelected()) {
            return;
        }
        int offset = recyclerView.computeVerticalScrollOffset();
        int extent = recyclerView.computeVerticalScrollExtent();
        int range = recyclerView.computeVerticalScrollRange();
        // Example: offset 300, extent 1000, range 2000 gives 300 / 1000 = 0.3, so the handle
        // centres at 30% of the height. A list short enough to fit (range <= extent) stays at 0.
        float proportion = range - extent <= 0 ? 0f : (float) offset / (float) (range - extent);
        setBubbleAndHandlePosition(height * proportion);
    }

    private void setBubbleAndHandlePosition(float y) {
        if (handle != null) {
            int handleHeight = handle.getHeight();
            // Centres the handle on y and keeps it inside the track: height 1000, handle 100, y
            // 980 gives 930, clamped to 900.
            handle.setY(getValueInRange(0, Math.max(0, height - handleHeight), (int) (y - handleHeight / 2)));
        }
        if (bubble != null) {
            int bubbleHeight = bubble.getHeight();
            // The bubble's bottom sits at y, and it is kept above half the handle's height from
            // the bottom.
            bubble.setY(getValueInRange(0, Math.max(0, height - bubbleHeight - (handle == null ? 0 : handle.getHeight() / 2)),
                    (int) (y - bubbleHeight)));
        }
    }
}
