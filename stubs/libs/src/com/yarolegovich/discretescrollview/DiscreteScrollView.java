// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview): a horizontal RecyclerView that centres and snaps one item at a time.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    private final List<ScrollListener<ViewHolder>> scrollListeners = new ArrayList<>();
    private final List<OnItemChangedListener<ViewHolder>> itemChangedListeners = new ArrayList<>();
    private DiscreteScrollItemTransformer itemTransformer;
    private boolean slideOnFling;
    /**
     * This starts at 0, so once slide on fling is on, any fling slides freely until a threshold is
     * set; the library starts from a nonzero default.
     */
    private int slideOnFlingThreshold;
    private int currentPosition = NO_POSITION;

    public DiscreteScrollView(@NonNull Context context) {
        this(context, null);
    }

    public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is fixed to horizontal; the library's view can also be made vertical with
        // setOrientation.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setOverScrollMode(OVER_SCROLL_NEVER);
        addItemDecoration(new CenteringDecoration());
        new Snapper().attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                applyTransformer();
                dispatchScroll();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    updateCurrentItem();
                }
            }
        });
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyTransformer();
    }

    public void setSlideOnFling(boolean result) {
        slideOnFling = result;
    }

    public void setSlideOnFlingThreshold(int threshold) {
        slideOnFlingThreshold = threshold;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewHolder> void addScrollListener(@NonNull ScrollListener<T> scrollListener) {
        scrollListeners.add((ScrollListener<ViewHolder>) scrollListener);
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewHolder> void addOnItemChangedListener(@NonNull OnItemChangedListener<T> onItemChangedListener) {
        itemChangedListeners.add((OnItemChangedListener<ViewHolder>) onItemChangedListener);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        currentPosition = NO_POSITION;
        super.setAdapter(adapter);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransformer();
        if (getScrollState() == SCROLL_STATE_IDLE) {
            updateCurrentItem();
        }
    }

    private float centerX() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f + getPaddingLeft();
    }

    /** The child whose centre is nearest the view's centre. */
    @Nullable
    private View centerChild() {
        View best = null;
        float bestDistance = Float.MAX_VALUE;
        float center = centerX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    private void applyTransformer() {
        if (itemTransformer == null) {
            return;
        }
        float center = centerX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() == 0) continue;
            float position = ((child.getLeft() + child.getRight()) / 2f - center) / child.getWidth();
            itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, position)));
        }
    }

    private void updateCurrentItem() {
        View child = centerChild();
        if (child == null) {
            return;
        }
        int position = getChildAdapterPosition(child);
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        currentPosition = position;
        ViewHolder holder = getChildViewHolder(child);
        for (OnItemChangedListener<ViewHolder> listener : itemChangedListeners) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    private void dispatchScroll() {
        if (scrollListeners.isEmpty() || currentPosition == NO_POSITION) {
            return;
        }
        ViewHolder current = findViewHolderForAdapterPosition(currentPosition);
        if (current == null || current.itemView.getWidth() == 0) {
            return;
        }
        View item = current.itemView;
        float offset = (item.getLeft() + item.getRight()) / 2f - centerX();
        // Moving left (negative offset) brings the next item in.
        int newPosition = offset < 0 ? currentPosition + 1 : currentPosition - 1;
        float scrollPosition = Math.max(-1f, Math.min(1f, offset / item.getWidth()));
        ViewHolder next = findViewHolderForAdapterPosition(newPosition);
        for (ScrollListener<ViewHolder> listener : scrollListeners) {
            listener.onScroll(scrollPosition, currentPosition, newPosition, current, next);
        }
    }

    /** Gives the first and last items room to reach the centre. */
    private static class CenteringDecoration extends ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            int position = parent.getChildAdapterPosition(view);
            int count = state.getItemCount();
            if (position != 0 && position != count - 1) {
                return;
            }
            LayoutManager lm = parent.getLayoutManager();
            int width = lm == null ? parent.getWidth() : lm.getWidth();
            if (view.getMeasuredWidth() == 0) {
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            int side = Math.max(0, (width - view.getMeasuredWidth()) / 2);
            if (position == 0) outRect.left = side;
            if (position == count - 1) outRect.right = side;
        }
    }

    /** Snaps to the centred item; a fling moves one item unless sliding on fling is on and the fling is fast enough. */
    private class Snapper extends LinearSnapHelper {
        @Override
        public int findTargetSnapPosition(LayoutManager layoutManager, int velocityX, int velocityY) {
            if (slideOnFling && Math.abs(velocityX) > slideOnFlingThreshold) {
                return super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
            }
            View center = findSnapView(layoutManager);
            if (center == null) {
                return NO_POSITION;
            }
            int position = layoutManager.getPosition(center);
            int target = velocityX > 0 ? position + 1 : velocityX < 0 ? position - 1 : position;
            return Math.max(0, Math.min(layoutManager.getItemCount() - 1, target));
        }
    }

    public interface ScrollListener<T extends ViewHolder> {
        void onScroll(float scrollPosition, int currentPosition, int newPosition, @Nullable T currentHolder, @Nullable T newCurrent);
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }
}
