/*
 * Covers the view with an opaque grey bitmap, wipes it along the finger's path and measures how
 * much has been wiped. onSizeChanged creates the bitmap and the canvas that draws into it.
 * onTouchEvent erases stroke segments into that canvas and asks for a redraw, and onDraw copies
 * the bitmap onto the screen. When the finger lifts, checkRevealed counts the fully transparent
 * pixels and reports the share to the listener. Touches that arrive before the view first has a
 * non-zero size are refused, because no canvas exists yet.
 */
package com.pelneno.UChatPay.upay.utility.customview.scratchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Scratch card cover: an opaque layer over the views behind it that the finger wipes away. After each
 * stroke the listener gets the share of the cover wiped off; once half is gone it is told the card is revealed.
 */
public class ScratchView extends View {

    public interface IRevealListener {
        void onRevealed(ScratchView scratchView);

        void onRevealPercentChangedListener(ScratchView scratchView, float percent);
    }

    /**
     * Compared with the share of pixels whose alpha is 0. Because the test is >=, exactly half
     * wiped counts as revealed.
     */
    private static final float REVEAL_PERCENT = 0.5f;

    /**
     * A new bitmap is made on every size change and filled with grey, so a resize puts back the
     * whole cover and loses any scratching.
     */
    private Bitmap mScratchBitmap;
    private Canvas mCanvas;
    private final Path mErasePath = new Path();
    private final Paint mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    /**
     * The last touch point, used as the control point of the next curve segment.
     */
    private float mX, mY;
    /**
     * Nothing in the view clears this, so onRevealed fires at most once per view.
     */
    private boolean mRevealed;
    private IRevealListener mRevealListener;

    public ScratchView(Context context) {
        this(context, null);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // CLEAR mode makes the stroke set the pixels it covers to transparent instead of painting
        // a colour, and checkRevealed counts those pixels. The width is 24 dp, for example 72 px
        // at density 3.
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeJoin(Paint.Join.ROUND);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);
        mErasePaint.setStrokeWidth(24 * getResources().getDisplayMetrics().density);
    }

    public void setRevealListener(IRevealListener listener) {
        mRevealListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bitmap.createBitmap rejects a zero width or height, so a collapsed view keeps its
        // previous bitmap, or none at all.
        if (w <= 0 || h <= 0) return;
        mScratchBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mScratchBitmap);
        mCanvas.drawColor(Color.parseColor("#C0C0C0"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mScratchBitmap != null) {
            canvas.drawBitmap(mScratchBitmap, 0, 0, mBitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to other views until the first layout has made the
        // canvas.
        if (mCanvas == null) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mErasePath.reset();
                mErasePath.moveTo(x, y);
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // The earlier point becomes the control point and the midpoint becomes the end
                // point, which smooths the stroke. For example, from (10,10) to (20,30) the curve
                // ends at (15,20).
                mErasePath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
                mCanvas.drawPath(mErasePath, mErasePaint);
                break;
            case MotionEvent.ACTION_UP:
                // Draws the last half-segment, from the final midpoint to where the finger lifted.
                mErasePath.lineTo(x, y);
                mCanvas.drawPath(mErasePath, mErasePaint);
                mErasePath.reset();
                // The reveal check runs only on lift, not on every move, because it reads every
                // pixel of the bitmap.
                checkRevealed();
                break;
            default:
                // Other actions, such as cancel, are not consumed and do not trigger a redraw.
                return false;
        }
        invalidate();
        return true;
    }

    private void checkRevealed() {
        int w = mScratchBitmap.getWidth();
        int h = mScratchBitmap.getHeight();
        // The array holds one int per pixel: a 1080 x 600 view needs 648000 ints, about 2.6 MB, on
        // each check.
        int[] pixels = new int[w * h];
        mScratchBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int cleared = 0;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) == 0) cleared++;
        }
        // For example, 324000 cleared pixels out of 648000 gives 0.5, which reaches
        // REVEAL_PERCENT.
        float percent = cleared / (float) pixels.length;
        // With no listener set, nothing is reported and mRevealed stays false.
        if (mRevealListener != null) {
            mRevealListener.onRevealPercentChangedListener(this, percent);
            if (!mRevealed && percent >= REVEAL_PERCENT) {
                mRevealed = true;
                mRevealListener.onRevealed(this);
            }
        }
    }
}
