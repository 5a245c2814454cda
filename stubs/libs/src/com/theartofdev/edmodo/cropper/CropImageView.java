// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper.CropImageView): shows an image with a movable, resizable crop window and crops it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop rectangle is kept in the coordinates of the image as given (before rotation); the
 * picture is drawn rotated by the rotation and fitted to the view, and the crop window is drawn
 * over it. Dragging inside the window moves it, dragging near a corner resizes it.
 */
public class CropImageView extends View {

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;
        private final Uri uri;
        private final float[] cropPoints;
        private final Rect cropRect;
        private final int rotation;
        /**
         * The error is only reachable through isSuccessful here; the library's CropResult also
         * returns it from getError.
         */
        private final Exception error;

        CropResult(Bitmap bitmap, Uri uri, float[] cropPoints, Rect cropRect, int rotation, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
            this.uri = uri;
            this.cropPoints = cropPoints;
            this.cropRect = cropRect;
            this.rotation = rotation;
        }

        /** The cropped image when it was asked for as a bitmap, else null. */
        public Bitmap getBitmap() {
            return bitmap;
        }

        /** Where the cropped image was saved, when it was asked to be saved, else null. */
        public Uri getUri() {
            return uri;
        }

        public float[] getCropPoints() {
            return cropPoints;
        }

        public Rect getCropRect() {
            return cropRect;
        }

        public int getRotation() {
            return rotation;
        }

        /** False when cropping or saving the image failed. */
        public boolean isSuccessful() {
            return error == null;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix imageMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final float touchSlop;

    private Bitmap bitmap;
    private int rotation;
    private final RectF crop = new RectF();
    private int aspectX;
    private int aspectY;
    private boolean autoZoomEnabled = true;
    private OnCropImageCompleteListener listener;

    private int dragMode; // 0 none, 1 move, 2..5 corners (tl, tr, br, bl)
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        dimPaint.setColor(0xAA000000);
        framePaint.setColor(0xFF48B52C); // seen on light and dark pictures alike
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        rotation = 0;
        resetCrop();
    }

    /** Decodes the image off the main thread, at most about 2048 pixels on its longer side. */
    public void setImageUriAsync(final Uri uri) {
        // This decode ignores the EXIF orientation and, on failure, just leaves the view empty
        // without telling anyone; the library turns the image by its EXIF tag and reports the
        // outcome to its set-image-URI listener.
        new Thread(() -> {
            Bitmap decoded = null;
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // Crop rectangles and points then refer to this downsampled bitmap; the library
                // scales them back to the size of the full image.
                while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 2048) {
                    options.inSampleSize *= 2;
                }
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    decoded = BitmapFactory.decodeStream(in, null, options);
                }
            } catch (Exception ignored) {
                // left without an image
            }
            final Bitmap result = decoded;
            main.post(() -> setImageBitmap(result));
        }).start();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        resetCrop();
    }

    public void clearAspectRatio() {
        aspectX = 0;
        aspectY = 0;
        resetCrop();
    }

    public Rect getCropRect() {
        if (bitmap == null) return null;
        Rect rect = new Rect();
        crop.round(rect);
        return rect;
    }

    public void setCropRect(Rect rect) {
        if (rect == null || bitmap == null) {
            resetCrop();
            return;
        }
        crop.set(rect);
        crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    public int getRotatedDegrees() {
        return rotation;
    }

    public void setRotatedDegrees(int degrees) {
        rotation = ((degrees % 360) + 360) % 360;
        invalidate();
    }

    /** Turns the picture and starts the crop window afresh. */
    public void rotateImage(int degrees) {
        // The window is reset to its default here; the library's rotateImage turns the existing
        // crop window along with the image.
        setRotatedDegrees(rotation + degrees);
        resetCrop();
    }

    public boolean isAutoZoomEnabled() {
        return autoZoomEnabled;
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        // The flag is only stored and reported, because this view never zooms; the library zooms
        // in on a small crop window while auto zoom is on.
        this.autoZoomEnabled = autoZoomEnabled;
    }

    /** The four corners of the crop window, in image coordinates, clockwise from its top-left on screen. */
    public float[] getCropPoints() {
        float[] points = cornersOnScreen();
        updateMatrix();
        inverse.mapPoints(points);
        return points;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    public void getCroppedImageAsync() {
        crop(null);
    }

    public void saveCroppedImageAsync(Uri saveUri) {
        crop(saveUri);
    }

    private void crop(final Uri saveUri) {
        final Bitmap source = bitmap;
        final Rect rect = getCropRect();
        final float[] points = getCropPoints();
        final int degrees = rotation;
        new Thread(() -> {
            Bitmap cropped = null;
            Exception error = null;
            try {
                Matrix turn = new Matrix();
                turn.setRotate(degrees);
                cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height(), turn, true);
                if (saveUri != null) {
                    try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                        cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                }
            } catch (Exception e) {
                cropped = null;
                error = e;
            }
            final CropResult result = new CropResult(saveUri == null ? cropped : null, saveUri, points, rect, degrees, error);
            main.post(() -> {
                if (listener != null) listener.onCropImageComplete(this, result);
            });
        }).start();
    }

    private void resetCrop() {
        if (bitmap == null) {
            crop.setEmpty();
            invalidate();
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            // The ratio is as seen on screen, so a quarter turn swaps it in image coordinates.
            float ratio = rotation % 180 == 0 ? (float) aspectX / aspectY : (float) aspectY / aspectX;
            float cw = w;
            float ch = w / ratio;
            if (ch > h) {
                ch = h;
                cw = h * ratio;
            }
            crop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        } else {
            crop.set(0, 0, w, h);
        }
        invalidate();
    }

    private void updateMatrix() {
        imageMatrix.reset();
        if (bitmap == null) return;
        imageMatrix.postRotate(rotation);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(bounds);
        imageMatrix.postTranslate(-bounds.left, -bounds.top);
        float availW = getWidth() - getPaddingLeft() - getPaddingRight();
        float availH = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(availW / bounds.width(), availH / bounds.height());
        if (scale <= 0) scale = 1;
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(getPaddingLeft() + (availW - bounds.width() * scale) / 2,
                getPaddingTop() + (availH - bounds.height() * scale) / 2);
        imageMatrix.invert(inverse);
    }

    private RectF windowOnScreen() {
        updateMatrix();
        RectF window = new RectF(crop);
        imageMatrix.mapRect(window);
        return window;
    }

    private float[] cornersOnScreen() {
        RectF w = windowOnScreen();
        return new float[]{w.left, w.top, w.right, w.top, w.right, w.bottom, w.left, w.bottom};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        updateMatrix();
        canvas.drawBitmap(bitmap, imageMatrix, null);
        RectF window = windowOnScreen();
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(image);
        outside.addRect(image, Path.Direction.CW);
        outside.addRect(window, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(window, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        RectF window = windowOnScreen();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the four corners and the inside are handles here; the library also resizes
                // the window by dragging its edges.
                dragMode = near(x, y, window.left, window.top) ? 2 : near(x, y, window.right, window.top) ? 3
                        : near(x, y, window.right, window.bottom) ? 4 : near(x, y, window.left, window.bottom) ? 5
                        : window.contains(x, y) ? 1 : 0;
                lastX = x;
                lastY = y;
                if (dragMode != 0 && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return dragMode != 0;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 0) return false;
                RectF moved = new RectF(window);
                float dx = x - lastX;
                float dy = y - lastY;
                lastX = x;
                lastY = y;
                if (dragMode == 1) {
                    moved.offset(dx, dy);
                } else {
                    if (dragMode == 2 || dragMode == 5) moved.left += dx; else moved.right += dx;
                    if (dragMode == 2 || dragMode == 3) moved.top += dy; else moved.bottom += dy;
                    if (aspectX > 0 && aspectY > 0) {
                        float height = moved.width() * aspectY / aspectX;
                        if (dragMode == 2 || dragMode == 3) moved.top = moved.bottom - height; else moved.bottom = moved.top + height;
                    }
                }
                applyWindow(moved);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = 0;
                return true;
        }
        return false;
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) < touchSlop && Math.abs(y - py) < touchSlop;
    }

    /** Takes a window drawn on screen back into image coordinates, if it still fits the image. */
    private void applyWindow(RectF onScreen) {
        if (onScreen.width() < touchSlop || onScreen.height() < touchSlop) return;
        RectF inImage = new RectF(onScreen);
        inverse.mapRect(inImage);
        if (inImage.left < -0.5f || inImage.top < -0.5f || inImage.right > bitmap.getWidth() + 0.5f
                || inImage.bottom > bitmap.getHeight() + 0.5f) {
            return;
        }
        crop.set(inImage);
        crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }
}
