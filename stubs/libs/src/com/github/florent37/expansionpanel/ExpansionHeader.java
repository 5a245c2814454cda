// Stand-in for ExpansionPanel (com.github.florent37.expansionpanel.ExpansionHeader): a tappable header that opens and closes the ExpansionLayout following it.
package com.github.florent37.expansionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/** The body it drives is the first ExpansionLayout after it among its parent's children. */
public class ExpansionHeader extends FrameLayout {

    public ExpansionHeader(Context context) {
        this(context, null);
    }

    public ExpansionHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpansionHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnClickListener(v -> {
            ExpansionLayout body = findBody();
            if (body != null) body.toggle();
        });
    }

    @Nullable
    private ExpansionLayout findBody() {
        if (!(getParent() instanceof ViewGroup)) return null;
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = parent.indexOfChild(this) + 1; i < parent.getChildCount(); i++) {
            View sibling = parent.getChildAt(i);
            if (sibling instanceof ExpansionLayout) return (ExpansionLayout) sibling;
        }
        return null;
    }
}
