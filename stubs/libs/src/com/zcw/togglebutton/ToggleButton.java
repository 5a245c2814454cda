// Stand-in for ToggleButton (com.zcw.togglebutton.ToggleButton): an on/off switch drawn as a rounded track and knob; a tap flips it.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    /**
     * These colours are fixed here; the library reads its on, off, spot and border colours from
     * XML attributes.
     */
    private static final int ON_COLOR = 0xFF4EBB7F;
    private static final int OFF_COLOR = 0xFFDADBDA;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean toggleOn;
    private OnToggleChanged listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // A tap flips the switch and tells the listener; setToggleOn/Off change it silently.
        super.setOnClickListener(v -> {
            toggleOn = !toggleOn;
            invalidate();
            if (listener != null) listener.onToggle(toggleOn);
        });
    }

    public void setToggleOn() {
        toggleOn = true;
        // The switch changes at once; the library's no-argument setToggleOn and setToggleOff
        // animate the knob.
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        listener = onToggleChanged;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        paint.setColor(toggleOn ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float knobRadius = radius - 2 * getResources().getDisplayMetrics().density;
        float cx = toggleOn ? rect.right - radius : rect.left + radius;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, rect.centerY(), knobRadius, paint);
    }
}
