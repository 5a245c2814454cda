/*
 * Custom view that draws a rounded gradient strip and turns touch positions into colours.
 * onSizeChanged lays out the strip and builds its shader. onTouchEvent moves the thumb and
 * converts its position to a fraction of the strip width. colorAt then blends the two neighbouring
 * gradient colours at that fraction, and the result goes to the listener as a hex string.
 */
package com.pelneno.UChatPay.chat.customWidget.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour strip (white, the hues, black). Touching or sliding along it picks the
 * colour under the finger and reports it as "#RRGGBB".
 */
public class HorizontalSlideColorPicker extends View {

    /**
     * The gradient stops are spread evenly along the strip. colorAt reads the same array, so the
     * reported colour matches what is drawn.
     */
    private static final int[] COLORS = {
            Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA,
            Color.RED, Color.BLACK
    };

    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF strip = new RectF();
    /**
     * A value of -1 means the strip has not been touched yet, so no thumb is drawn.
     */
    private float thumbX = -1;
    private OnColorChangedListener onColorChangedListener;

    public interface OnColorChangedListener {
        void onColorChanged(String colorCode);
    }

    public HorizontalSlideColorPicker(Context context) {
        super(context);
        init();
    }

    public HorizontalSlideColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(4f);
        thumbPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.onColorChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an exact height the view asks for 32dp, which is 64px at density 2. The width
        // always takes the size from the spec.
        int minHeight = (int) (32 * getResources().getDisplayMetrics().density);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : minHeight;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The strip fills the middle half of the height between the paddings; for a 64px view it
        // runs from 16 to 48.
        strip.set(getPaddingLeft(), h / 4f, w - getPaddingRight(), h * 3 / 4f);
        // Passing null positions spreads the nine colours evenly, which is the spacing colorAt
        // assumes.
        stripPaint.setShader(new LinearGradient(strip.left, 0, strip.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = strip.height() / 2f;
        canvas.drawRoundRect(strip, radius, radius, stripPaint);
        if (thumbX >= 0) {
            canvas.drawCircle(thumbX, getHeight() / 2f, getHeight() / 2f - 2f, thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // While the finger is down or moving, the parent may not take over the gesture,
                // for example to scroll. On release the parent is allowed to again.
                getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                // Clamping keeps the thumb on the strip even when the finger slides past either
                // end.
                thumbX = Math.max(strip.left, Math.min(event.getX(), strip.right));
                invalidate();
                if (onColorChangedListener != null) {
                    // A zero-width strip gives fraction 0, which avoids a division by zero.
                    int color = colorAt(strip.width() == 0 ? 0 : (thumbX - strip.left) / strip.width());
                    // The mask drops the alpha byte, so pure red is reported as "#FF0000".
                    onColorChangedListener.onColorChanged(String.format("#%06X", 0xFFFFFF & color));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    // the gradient's colour at fraction (0..1) of the strip
    static int colorAt(float fraction) {
        // Worked example: fraction 0.0625 scales to 0.5, halfway between white and red with t 0.5,
        // giving rgb(255,128,128). Fraction 1 scales to 8; index is capped at 7 so COLORS[index +
        // 1] stays in range, and t becomes 1, giving black.
        float scaled = Math.max(0f, Math.min(fraction, 1f)) * (COLORS.length - 1);
        int index = Math.min((int) scaled, COLORS.length - 2);
        float t = scaled - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
