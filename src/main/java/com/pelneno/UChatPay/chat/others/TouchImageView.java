/*
 * Shows one image fitted and centred in the view, then lets a pinch zoom it and a single finger
 * pan it. One Matrix holds the whole transform: fitImage resets it to the fitted scale whenever
 * the drawable or the view size changes, the scale listener multiplies it around the pinch focus,
 * and onTouchEvent translates it. After every zoom or pan, fixTranslation shifts the matrix back
 * so no gap opens at an edge. saveScale is the zoom on top of the fit, so 1 means fitted.
 */
package com.pelneno.UChatPay.chat.others;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its image to the view, zooms it with a pinch (1x to 4x) and pans the zoomed
 * image with one finger, never past its edges.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * These bound saveScale, the zoom relative to the fitted size, not the matrix's absolute
     * scale.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    /**
     * The zoom on top of baseScale, so the matrix scale is baseScale * saveScale; fitImage puts it
     * back to 1.
     */
    private float saveScale = 1f;
    private float baseScale = 1f;
    /**
     * Set on the first finger down and cleared when any finger lifts, so after a pinch ends the
     * pan waits for the next fresh touch.
     */
    private boolean dragging;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the new zoom, then recomputes the factor so the matrix lands exactly on
                // the clamped value: saveScale 3.5 with factor 1.5 gives 5.25, clamped to 4, so
                // the factor becomes 4 / 3.5, about 1.14.
                float target = Math.max(MIN_SCALE, Math.min(saveScale * factor, MAX_SCALE));
                factor = target / saveScale;
                saveScale = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                setImageMatrix(matrix);
                return true;
            }
        });
        // The matrix set by setImageMatrix is only applied with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable d = getDrawable();
        // matrix can still be null here because the superclass constructor may set a drawable from
        // the layout before this class's fields are initialised. At zero size it waits for
        // onSizeChanged.
        if (d == null || matrix == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // Example: a 2000x1000 image in a 1080x1920 view gives min(0.54, 1.92) = 0.54, so the
        // image is 1080x540 and is shifted down (1920 - 540) / 2 = 690.
        baseScale = Math.min(getWidth() / dw, getHeight() / dh);
        saveScale = 1f;
        matrix.reset();
        matrix.postScale(baseScale, baseScale);
        matrix.postTranslate((getWidth() - dw * baseScale) / 2f, (getHeight() - dh * baseScale) / 2f);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning only works when zoomed in; at 1x fixTranslation would recentre the image
                // anyway.
                if (dragging && !scaleDetector.isInProgress() && saveScale > MIN_SCALE) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    fixTranslation();
                    setImageMatrix(matrix);
                }
                // Updated even when no pan happens, so the first pan after a pinch starts from the
                // current finger position without jumping.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // The superclass still sees each event, so click handling keeps working; returning true
        // keeps the rest of the gesture coming here.
        super.onTouchEvent(event);
        return true;
    }

    // keeps the image covering the view, or centred along an axis where it is smaller
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        float[] m = new float[9];
        matrix.getValues(m);
        // X scale stands for both axes because every postScale here uses the same factor for x and
        // y.
        float scale = m[Matrix.MSCALE_X];
        float imageW = d.getIntrinsicWidth() * scale;
        float imageH = d.getIntrinsicHeight() * scale;
        float dx = fix(m[Matrix.MTRANS_X], getWidth(), imageW);
        float dy = fix(m[Matrix.MTRANS_Y], getHeight(), imageH);
        matrix.postTranslate(dx, dy);
    }

    /**
     * Returns the shift to add along one axis. Example: view 1080 and content 1500 give min -420,
     * so a translation of 100 returns -100 and one of -500 returns 80. Content of 800 is centred
     * by returning 140 - trans.
     */
    private static float fix(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f - trans;
        }
        float min = viewSize - contentSize;
        if (trans < min) {
            return min - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        return 0;
    }
}
