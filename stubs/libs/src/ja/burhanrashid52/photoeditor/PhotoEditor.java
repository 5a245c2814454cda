// Stand-in for the PhotoEditor fork (ja.burhanrashid52.photoeditor.PhotoEditor): draws, adds text, emoji and images, filters and saves the photo in a PhotoEditorView.
package ja.burhanrashid52.photoeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds around a PhotoEditorView and keeps a single undo list of added views and brush strokes;
 * the view's brush layer adds strokes to it through its stroke callback. Filters render on one
 * background thread and post back to the main thread, and a request counter drops results that a
 * newer request has replaced. Thumbnail requests made before a photo is set are queued until the
 * photo's drawable changes. Saving first draws the laid-out view into a bitmap on the UI thread,
 * then writes the file on the worker thread. One finger moves an added view and two fingers scale
 * it, except while brush drawing is on; a tap on a text is reported so it can be edited.
 */
public class PhotoEditor {

    public interface OnSaveListener {
        void onSuccess(String imagePath);

        void onFailure(Exception exception);
    }

    public static class Builder {
        private final Context context;
        private final PhotoEditorView photoEditorView;
        private boolean pinchTextScalable = true;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            this.context = context;
            this.photoEditorView = photoEditorView;
        }

        public Builder setPinchTextScalable(boolean pinchTextScalable) {
            this.pinchTextScalable = pinchTextScalable;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }

    /** One undoable addition: a view over the photo, or a brush stroke when view is null. */
    private static final class Added {
        final View view;
        final ViewType type;
        final BrushDrawingView.Stroke stroke;

        Added(View view, ViewType type, BrushDrawingView.Stroke stroke) {
            this.view = view;
            this.type = type;
            this.stroke = stroke;
        }
    }

    private static final int THUMBNAIL_SIZE = 400;

    private final Context context;
    private final PhotoEditorView parent;
    private final BrushDrawingView brush;
    private final boolean pinchTextScalable;
    private final List<Added> added = new ArrayList<>();
    private final List<Runnable> awaitingPhoto = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private OnPhotoEditorListener listener;
    private PhotoFilter filter = PhotoFilter.NONE;
    private int filterRequest;

    private PhotoEditor(Builder builder) {
        context = builder.context;
        parent = builder.photoEditorView;
        pinchTextScalable = builder.pinchTextScalable;
        brush = parent.brush;
        brush.strokeListener = () -> {
            added.add(new Added(null, ViewType.BRUSH_DRAWING, brush.strokes.get(brush.strokes.size() - 1)));
            if (listener != null) listener.onAddViewListener(ViewType.BRUSH_DRAWING, added.size());
        };
        parent.onSourceChanged = () -> {
            renderFilter();
            if (parent.sourceBitmap() == null) return;
            List<Runnable> waiting = new ArrayList<>(awaitingPhoto);
            awaitingPhoto.clear();
            for (Runnable r : waiting) r.run();
        };
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener onPhotoEditorListener) {
        listener = onPhotoEditorListener;
    }

    // ---- drawing

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        brush.drawingEnabled = brushDrawingMode;
        if (brushDrawingMode) brush.eraser = false;
    }

    public void setBrushSize(float size) {
        brush.brushSize = size;
    }

    public float getBrushSize() {
        return brush.brushSize;
    }

    public void setBrushColor(int color) {
        brush.brushColor = color;
        brush.eraser = false;
    }

    /** opacity: 0 to 100. */
    public void setOpacity(int opacity) {
        brush.opacity = Math.max(0, Math.min(255, opacity * 255 / 100));
    }

    public void brushEraser() {
        brush.drawingEnabled = true;
        brush.eraser = true;
    }

    // ---- added views

    public void addText(String text, int colorCode, int backgroundColor, Typeface typeface) {
        addText(text, colorCode, backgroundColor, typeface, null);
    }

    /** Adds a text, or, when rootView is a text added before, changes that one. */
    public void addText(String text, int colorCode, int backgroundColor, Typeface typeface, View rootView) {
        for (Added a : added) {
            if (a.view != null && a.view == rootView && a.type == ViewType.TEXT) {
                styleText((TextView) rootView, text, colorCode, backgroundColor, typeface);
                return;
            }
        }
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        textView.setGravity(Gravity.CENTER);
        int pad = dp(8);
        textView.setPadding(pad, pad / 2, pad, pad / 2);
        styleText(textView, text, colorCode, backgroundColor, typeface);
        addView(textView, ViewType.TEXT);
    }

    private static void styleText(TextView view, String text, int color, int background, Typeface typeface) {
        view.setText(text);
        view.setTextColor(color);
        view.setBackgroundColor(background);
        view.setTypeface(typeface);
        view.setTag(background);
    }

    public void addEmoji(String emojiName) {
        TextView emoji = new TextView(context);
        emoji.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
        emoji.setTextColor(Color.BLACK);
        emoji.setText(emojiName);
        addView(emoji, ViewType.EMOJI);
    }

    public void addImage(Bitmap desiredImage) {
        ImageView image = new ImageView(context);
        image.setImageBitmap(desiredImage);
        image.setAdjustViewBounds(true);
        image.setMaxWidth(Math.max(dp(120), parent.getWidth() / 2));
        image.setMaxHeight(Math.max(dp(120), parent.getHeight() / 2));
        addView(image, ViewType.IMAGE);
    }

    private void addView(View view, ViewType type) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(view, params);
        view.setOnTouchListener(new MoveListener(type, type != ViewType.TEXT || pinchTextScalable));
        added.add(new Added(view, type, null));
        if (listener != null) listener.onAddViewListener(type, added.size());
    }

    public boolean undo() {
        if (added.isEmpty()) return false;
        Added last = added.remove(added.size() - 1);
        if (last.view != null) {
            parent.removeView(last.view);
        } else {
            brush.strokes.remove(last.stroke);
            brush.invalidate();
        }
        if (listener != null) {
            listener.onRemoveViewListener(last.type, added.size());
            listener.onRemoveViewListener(added.size());
        }
        return true;
    }

    public boolean isCacheEmpty() {
        return added.isEmpty();
    }

    private void clearAllViews() {
        for (Added a : added) {
            if (a.view != null) parent.removeView(a.view);
        }
        added.clear();
        brush.strokes.clear();
        brush.invalidate();
    }

    // ---- filters

    public void setFilterEffect(PhotoFilter photoFilter) {
        filter = photoFilter;
        renderFilter();
    }

    /** Renders the photo with the filter, reduced to thumbnail size, and hands it back with position; while the photo is still loading, once it shows. */
    public void setFilterEffect3(final PhotoFilter photoFilter, final BitmapReturn bitmapReturn, final int position) {
        final Bitmap source = parent.sourceBitmap();
        if (source == null) {
            awaitingPhoto.add(() -> setFilterEffect3(photoFilter, bitmapReturn, position));
            return;
        }
        worker.execute(() -> {
            Bitmap result;
            try {
                float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(source.getWidth(), source.getHeight()));
                Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                        Math.max(1, Math.round(source.getHeight() * scale)), true);
                result = Filters.apply(small, photoFilter);
            } catch (RuntimeException e) {
                result = null;
            }
            final Bitmap done = result;
            main.post(() -> bitmapReturn.returnBit(done, position));
        });
    }

    private void renderFilter() {
        final int request = ++filterRequest;
        final PhotoFilter chosen = filter;
        final Bitmap source = parent.sourceBitmap();
        if (chosen == PhotoFilter.NONE || source == null) {
            parent.filtered.setImageDrawable(null);
            parent.filtered.setVisibility(View.GONE);
            return;
        }
        worker.execute(() -> {
            final Bitmap result = Filters.apply(source, chosen);
            main.post(() -> {
                if (request != filterRequest) return;
                parent.filtered.setImageBitmap(result);
                parent.filtered.setVisibility(View.VISIBLE);
            });
        });
    }

    // ---- saving

    public void saveAsBitmap(final SaveSettings saveSettings, final OnSaveBitmap onSaveBitmap) {
        parent.post(() -> {
            try {
                onSaveBitmap.onBitmapReady(capture(saveSettings));
            } catch (Exception e) {
                onSaveBitmap.onFailure(e);
            }
        });
    }

    public void saveAsFile(final String imagePath, final SaveSettings saveSettings, final OnSaveListener onSaveListener) {
        parent.post(() -> {
            final Bitmap bitmap;
            try {
                bitmap = capture(saveSettings);
            } catch (Exception e) {
                onSaveListener.onFailure(e);
                return;
            }
            worker.execute(() -> {
                try (FileOutputStream out = new FileOutputStream(imagePath)) {
                    String lower = imagePath.toLowerCase();
                    Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                            ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
                    bitmap.compress(format, 100, out);
                    main.post(() -> onSaveListener.onSuccess(imagePath));
                } catch (Exception e) {
                    main.post(() -> onSaveListener.onFailure(e));
                }
            });
        });
    }

    /** The editor as it shows, then cleared if the settings ask for it. */
    private Bitmap capture(SaveSettings settings) {
        if (parent.getWidth() <= 0 || parent.getHeight() <= 0) {
            throw new IllegalStateException("The editor has not been laid out");
        }
        Bitmap bitmap = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!settings.transparencyEnabled) canvas.drawColor(Color.WHITE);
        parent.draw(canvas);
        if (settings.clearViewsEnabled) clearAllViews();
        return bitmap;
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** Moves an added view with one finger, scales it with two; a tap on a text asks to edit it. */
    private final class MoveListener implements View.OnTouchListener {
        private final ViewType type;
        private final boolean scalable;
        private final int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        private float lastX;
        private float lastY;
        private float downX;
        private float downY;
        private float startSpan;
        private float startScale;
        private boolean moved;
        private boolean resetOnMove;

        MoveListener(ViewType type, boolean scalable) {
            this.type = type;
            this.scalable = scalable;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (brush.drawingEnabled) return false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = downX = event.getRawX();
                    lastY = downY = event.getRawY();
                    moved = false;
                    resetOnMove = false;
                    view.bringToFront();
                    if (listener != null) listener.onStartViewChangeListener(type);
                    return true;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (scalable && event.getPointerCount() == 2) {
                        startSpan = span(event);
                        startScale = view.getScaleX();
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (scalable && event.getPointerCount() >= 2 && startSpan > 0) {
                        float scale = Math.max(0.3f, Math.min(8f, startScale * span(event) / startSpan));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                        moved = true;
                    } else if (event.getPointerCount() == 1) {
                        float x = event.getRawX();
                        float y = event.getRawY();
                        if (resetOnMove) {
                            lastX = x;
                            lastY = y;
                            resetOnMove = false;
                        }
                        view.setTranslationX(view.getTranslationX() + x - lastX);
                        view.setTranslationY(view.getTranslationY() + y - lastY);
                        lastX = x;
                        lastY = y;
                        if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop) moved = true;
                    }
                    return true;
                case MotionEvent.ACTION_POINTER_UP:
                    startSpan = 0;
                    // Carry on moving with the finger that stays, from where it is now.
                    resetOnMove = true;
                    return true;
                case MotionEvent.ACTION_UP:
                    if (listener != null) {
                        listener.onStopViewChangeListener(type);
                        if (!moved && type == ViewType.TEXT) {
                            TextView text = (TextView) view;
                            Object background = text.getTag();
                            listener.onEditTextChangeListener(text, text.getText().toString(), text.getCurrentTextColor(),
                                    background instanceof Integer ? (Integer) background : Color.TRANSPARENT);
                        }
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (listener != null) listener.onStopViewChangeListener(type);
                    return true;
                default:
                    return true;
            }
        }

        private float span(MotionEvent event) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(dx * dx + dy * dy);
        }
    }
}
