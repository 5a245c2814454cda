// Stand-in for GlideSlider (com.glide.slider.library.indicators.PagerIndicator): a row of dots marking the slide shown.
package com.glide.slider.library.indicators;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PagerIndicator extends LinearLayout {

    public enum IndicatorVisibility {
        Visible,
        Invisible
    }

    private ViewPager pager;

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        // Ignores the attributes, unlike GlideSlider, whose indicator reads its dot shapes,
        // colours and sizes from them.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Follows the pager's pages and current page from now on. */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refresh();
            }
        });
        refresh();
    }

    /** Redraws the dots; called when slides are added. */
    public void refresh() {
        removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) return;
        int size = Math.round(6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == pager.getCurrentItem() ? 0xFFFFFFFF : 0x88FFFFFF);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(dot, params);
        }
    }
}
