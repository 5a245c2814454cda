// Stand-in for ExpansionPanel (com.github.florent37.expansionpanel.ExpansionLayout): a collapsible body, opened and closed by its ExpansionHeader.
package com.github.florent37.expansionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/** Starts collapsed. */
public class ExpansionLayout extends FrameLayout {

    public interface IndicatorListener {
        void onStartedExpand(ExpansionLayout expansionLayout, boolean willExpand);
    }

    private final List<IndicatorListener> indicatorListeners = new ArrayList<>();
    private boolean expanded;

    public ExpansionLayout(Context context) {
        this(context, null);
    }

    public ExpansionLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpansionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
    }

    public void addIndicatorListener(IndicatorListener listener) {
        if (listener != null) indicatorListeners.add(listener);
    }

    void toggle() {
        expanded = !expanded;
        for (IndicatorListener listener : new ArrayList<>(indicatorListeners)) {
            listener.onStartedExpand(this, expanded);
        }
        // Shows or hides the body at once, unlike ExpansionPanel, which animates the body's height
        // as it opens and closes.
        setVisibility(expanded ? VISIBLE : GONE);
    }
}
