// Stand-in for the PhotoEditor fork (ja.burhanrashid52.photoeditor.PhotoEditorView): the photo, its filtered copy, the drawing layer and the added views, stacked.
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stacks the photo, a filtered copy that is hidden until a filter result arrives, and the drawing
 * layer, and runs onSourceChanged each time the photo's drawable is set.
 */
public class PhotoEditorView extends RelativeLayout {

    /** The photo. Whenever it changes, the chosen filter is rendered again from it. */
    private final SourceImageView source;
    final ImageView filtered;
    final BrushDrawingView brush;
    Runnable onSourceChanged;

    public PhotoEditorView(Context context) {
        this(context, null);
    }

    public PhotoEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        source = new SourceImageView(context);
        source.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(source, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        filtered = new ImageView(context);
        filtered.setScaleType(ImageView.ScaleType.FIT_CENTER);
        filtered.setVisibility(GONE);
        addView(filtered, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        brush = new BrushDrawingView(context);
        addView(brush, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getSource() {
        return source;
    }

    /** The photo as a bitmap, or null while there is none. */
    @Nullable
    Bitmap sourceBitmap() {
        Drawable drawable = source.getDrawable();
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    private class SourceImageView extends AppCompatImageView {
        SourceImageView(Context context) {
            super(context);
        }

        @Override
        public void setImageDrawable(@Nullable Drawable drawable) {
            super.setImageDrawable(drawable);
            if (onSourceChanged != null) onSourceChanged.run();
        }
    }
}
