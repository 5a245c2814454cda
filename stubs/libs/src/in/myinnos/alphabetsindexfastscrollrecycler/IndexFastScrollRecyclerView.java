// Stand-in for AlphabetIndex-Fast-Scroll-RecyclerView (in.myinnos.alphabetsindexfastscrollrecycler): a RecyclerView with a touchable section index bar on the right.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** The bar lists the sections of an adapter that implements SectionIndexer; touching a letter scrolls to its section. */
public class IndexFastScrollRecyclerView extends RecyclerView {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final float density;
    private boolean barVisible = true;
    private boolean touchingBar;

    public IndexFastScrollRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public IndexFastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexFastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(0xFF000000);
        barPaint.setAlpha(153);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexBarColor(@ColorRes int color) {
        int alpha = barPaint.getAlpha();
        barPaint.setColor(ContextCompat.getColor(getContext(), color));
        barPaint.setAlpha(alpha);
        invalidate();
    }

    public void setIndexBarTextColor(@ColorRes int color) {
        textPaint.setColor(ContextCompat.getColor(getContext(), color));
        invalidate();
    }

    public void setIndexBarVisibility(boolean shown) {
        barVisible = shown;
        invalidate();
    }

    @Nullable
    private Object[] sections() {
        Adapter<?> adapter = getAdapter();
        if (!(adapter instanceof SectionIndexer)) return null;
        Object[] sections = ((SectionIndexer) adapter).getSections();
        return sections == null || sections.length == 0 ? null : sections;
    }

    private void layoutBar() {
        float width = 20 * density;
        float margin = 5 * density;
        barRect.set(getWidth() - margin - width, margin, getWidth() - margin, getHeight() - margin);
    }

    /**
     * No preview of the touched letter is drawn over the list in this stub. The library can show
     * the current section in a box while the bar is touched.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Object[] sections = sections();
        if (!barVisible || sections == null) return;
        layoutBar();
        canvas.drawRoundRect(barRect, 5 * density, 5 * density, barPaint);
        float step = barRect.height() / sections.length;
        float baseline = (step - textPaint.descent() - textPaint.ascent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), barRect.centerX(), barRect.top + step * i + baseline, textPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (barVisible && sections() != null && e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            layoutBar();
            if (barRect.contains(e.getX(), e.getY())) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Object[] sections = sections();
        if (barVisible && sections != null) {
            layoutBar();
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchingBar = barRect.contains(e.getX(), e.getY());
                    if (touchingBar) scrollToSectionAt(e.getY(), sections);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchingBar) scrollToSectionAt(e.getY(), sections);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (touchingBar) {
                        touchingBar = false;
                        return true;
                    }
                    break;
            }
            if (touchingBar) return true;
        }
        return super.onTouchEvent(e);
    }

    private void scrollToSectionAt(float y, Object[] sections) {
        int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
        if (position < 0) return;
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
    }
}
