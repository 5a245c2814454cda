/*
 * Keeps one float, angle, from which every child position is computed. onLayout spreads the
 * children 360/count degrees apart starting at angle, and a rotation only animates angle and
 * requests a new layout each frame. Taps go through a GestureDetector, which finds the topmost
 * visible child under the finger, informs the click listener and, when rotating is on, starts
 * rotateToTop. Only one animator runs at a time: a new turn cancels the old one, and a cancelled
 * turn does not notify the rotation listener.
 */
package com.pelneno.UChatPay.upay.utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out evenly on a circle, the first one at the top. A tap on a child reports it
 * to the OnItemClickListener; while rotating is on, the circle then turns so the tapped child comes
 * to the top, and the OnRotationFinishedListener hears of it when the turn ends.
 */
public class CircleLayout extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public interface OnRotationFinishedListener {
        void onRotationFinished(View view);
    }

    /**
     * With screen y growing downward, 270 degrees clockwise from the right points straight up.
     */
    private static final float TOP = 270f;

    private OnItemClickListener onItemClickListener;
    private OnRotationFinishedListener onRotationFinishedListener;
    private boolean rotating = true;
    // Angle in degrees, clockwise from the right, of the first child.
    private float angle = TOP;
    private ValueAnimator animator;
    private final GestureDetector gestureDetector;

    public CircleLayout(Context context) {
        this(context, null);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the following events, including the up that
                // completes a tap, coming to this view.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The event coordinates are in this layout's space, the same space getHitRect uses
                // in childIndexAt.
                int index = childIndexAt((int) e.getX(), (int) e.getY());
                if (index < 0) {
                    return false;
                }
                View child = getChildAt(index);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(child);
                }
                if (rotating) {
                    rotateToTop(index);
                }
                return true;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnRotationFinishedListener(OnRotationFinishedListener listener) {
        onRotationFinishedListener = listener;
    }

    public void setRotating(boolean rotating) {
        this.rotating = rotating;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children may be as large as this layout but no larger; the layout itself takes its given
        // size or its suggested minimum.
        measureChildren(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int width = r - l;
        int height = b - t;
        int childSize = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The largest side of any child is used, so that even the biggest child stays inside
            // the bounds.
            childSize = Math.max(childSize, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        // Example: a 400 by 300 layout with 100-pixel children gets radius 300/2 − 100/2 = 100;
        // the radius is never negative.
        float radius = Math.max(0, Math.min(width, height) / 2f - childSize / 2f);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // For 4 children and angle 270, children 0 to 3 sit at 270, 360, 450 and 540 degrees:
            // top, right, bottom and left.
            double a = Math.toRadians(angle + i * 360f / count);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            int left = Math.round(width / 2f + (float) (radius * Math.cos(a)) - cw / 2f);
            int top = Math.round(height / 2f + (float) (radius * Math.sin(a)) - ch / 2f);
            child.layout(left, top, left + cw, top + ch);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private int childIndexAt(int x, int y) {
        Rect hit = new Rect();
        // Searches from the last child, which is drawn over earlier ones, so an overlap goes to
        // the child on top; children that are not VISIBLE are skipped.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            child.getHitRect(hit);
            if (hit.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    // Turns the shorter way round until the child at index stands at the top.
    private void rotateToTop(final int index) {
        // Cancelling runs the old turn's onAnimationEnd, which normalises angle before childAngle
        // is computed from it.
        if (animator != null) {
            animator.cancel();
        }
        float childAngle = angle + index * 360f / getChildCount();
        // Brings the turn into the range −180 to 180 so the shorter way is taken; Java's % keeps
        // the sign, hence the +540. Example: angle 270, 4 children, index 1 gives childAngle 360,
        // then (−90 % 360 + 540) % 360 − 180 = −90, so angle goes to 180 and child 1 lands at 270.
        float delta = ((TOP - childAngle) % 360f + 540f) % 360f - 180f;
        final View child = getChildAt(index);
        animator = ValueAnimator.ofFloat(angle, angle + delta);
        // About 2 ms per degree and at least 1 ms, so a zero turn still runs and ends; a 90-degree
        // turn takes 180 ms.
        animator.setDuration(Math.max(1, (long) Math.abs(delta) * 2));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                // Each frame moves angle and re-lays out the children through onLayout.
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Wraps angle back into 0 to 360 so it does not grow over many turns; this also
                // runs after a cancel.
                angle = ((angle % 360f) + 360f) % 360f;
                // cancelled stops a turn that was replaced by a newer tap from reporting its
                // child.
                if (!cancelled && onRotationFinishedListener != null) {
                    onRotationFinishedListener.onRotationFinished(child);
                }
            }
        });
        animator.start();
    }
}
