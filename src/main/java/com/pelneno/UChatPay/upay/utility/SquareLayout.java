/*
 * A relative layout whose height is measured under the same constraint as its width, which keeps
 * it square when the width is exact.
 */
package com.pelneno.UChatPay.upay.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

class SquareLayout extends RelativeLayout {
    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure the height with the width spec so the layout stays square
        int width = widthMeasureSpec;


        // For example, an exactly 300 px width spec is also passed as the height spec, so both
        // sides measure 300 px.
        super.onMeasure(widthMeasureSpec, width);
    }
}
