/*
 * Draws a circle split into equal pie segments and rotated by mAngle, with a fixed pointer at the
 * top. It spins by animating mAngle so that a chosen segment stops under the pointer. setData,
 * setRound and the listener setter configure the view. startLuckyWheelWithTargetIndex works out
 * the end angle, and a ValueAnimator writes mAngle and invalidates on every frame. onDraw rotates
 * the canvas by mAngle before drawing the segments, then draws the pointer unrotated. When the
 * animation ends, the listener receives the same index that was passed in.
 */
package com.pelneno.UChatPay.upay.utility.luckywheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.pelneno.UChatPay.upay.utility.luckywheel.model.LuckyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Prize wheel: one equal segment per LuckyItem, a pointer at the top. startLuckyWheelWithTargetIndex spins
 * the wheel the set number of rounds and stops with that segment under the pointer, then tells the listener.
 */
public class LuckyWheelView extends View {

    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    /**
     * Segment colours alternate by index, so with an odd number of items the first and last
     * segments share a colour.
     */
    private static final int[] SEGMENT_COLORS = {Color.parseColor("#fded1f"), Color.parseColor("#e53935")};

    /**
     * setData stores the caller's list itself. The list must not be null, because onDraw and the
     * spin both call isEmpty on it.
     */
    private List<LuckyItem> mData = new ArrayList<>();
    /**
     * The number of full turns made before landing; it also sets the spin's duration.
     */
    private int mRound = 1;
    /**
     * The rotation in degrees, clockwise on screen. It is kept after a spin, so the next spin
     * starts from where the wheel stopped.
     */
    private float mAngle = 0f;
    private LuckyRoundItemSelectedListener mListener;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mPointer = new Path();

    public LuckyWheelView(Context context) {
        this(context, null);
    }

    public LuckyWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mPointerPaint.setColor(Color.WHITE);
    }

    public void setData(List<LuckyItem> data) {
        mData = data;
        invalidate();
    }

    public void setRound(int round) {
        mRound = round;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        mListener = listener;
    }

    /** Spins mRound full turns and stops with segment index centred under the top pointer. */
    public void startLuckyWheelWithTargetIndex(final int index) {
        if (mData.isEmpty()) return;
        // Each segment gets an equal share of the circle, for example 90 degrees each for 4 items.
        float sweep = 360f / mData.size();
        // Reducing the angle modulo 360 keeps it from growing spin after spin, and the wheel looks
        // the same because whole turns draw identically.
        float start = mAngle % 360f;
        // Canvas angle 0 is at three o'clock and 270 is at the top. Segment i's centre, i*sweep +
        // sweep/2, plus the rotation must equal 270 modulo 360. Java's % can return a negative
        // value, so 360 is added before the final % to keep the extra turn in [0,360). Example: 4
        // items, index 1, start 0 gives 270-90-45 = 135, so with mRound 1 the target is 495, and
        // 135+495 = 630, which is 270 modulo 360.
        float target = start + 360f * mRound + (((270f - index * sweep - sweep / 2f - start) % 360f) + 360f) % 360f;
        ValueAnimator animator = ValueAnimator.ofFloat(start, target);
        // The duration grows with the turns, for example 3 rounds take 3900 ms.
        animator.setDuration(mRound * 1000L + 900L);
        // The wheel slows towards the stop instead of halting at full speed.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.LuckyRoundItemSelected(index);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view is kept square. In UNSPECIFIED height mode, as inside a vertical scroll, the
        // width alone sets the side.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the laid-out size, which a parent may have made non-square.
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0 || mData.isEmpty()) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Only the left padding is taken off, and it applies to every side. For example, 300 px
        // with 20 px padding gives radius 130.
        float radius = size / 2f - getPaddingLeft();
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f / mData.size();

        canvas.save();
        // Rotating about the centre turns the segments and labels together. The pointer is drawn
        // after restore, so it stays fixed.
        canvas.rotate(mAngle, cx, cy);
        for (int i = 0; i < mData.size(); i++) {
            mArcPaint.setColor(SEGMENT_COLORS[i % SEGMENT_COLORS.length]);
            // useCenter true draws closed pie wedges instead of bare arcs.
            canvas.drawArc(mRect, i * sweep, sweep, true, mArcPaint);
            String text = mData.get(i).getText();
            if (text != null && text.length() > 0) {
                double mid = Math.toRadians(i * sweep + sweep / 2f);
                // Each label sits at 65% of the radius along the middle angle of its segment.
                float tx = (float) (cx + radius * 0.65f * Math.cos(mid));
                float ty = (float) (cy + radius * 0.65f * Math.sin(mid));
                // Ascent is negative and descent positive, so subtracting half their sum centres
                // the text vertically on ty.
                canvas.drawText(text, tx, ty - (mTextPaint.descent() + mTextPaint.ascent()) / 2f, mTextPaint);
            }
        }
        canvas.restore();

        // pointer at the top, pointing into the wheel
        float half = radius / 10f;
        // The triangle's base is radius/5 wide at the wheel's top edge, and its tip is radius/5
        // below. With radius 130 both are 26 px.
        mPointer.reset();
        mPointer.moveTo(cx - half, cy - radius);
        mPointer.lineTo(cx + half, cy - radius);
        mPointer.lineTo(cx, cy - radius + 2 * half);
        mPointer.close();
        canvas.drawPath(mPointer, mPointerPaint);
    }
}
