// Stand-in for FrescoImageViewer (com.stfalcon.frescoimageviewer.ImageViewer): a full-screen, swipeable viewer for a list of images.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.List;

/** Each item becomes an image address through the Formatter (a plain String item is one already). */
public class ImageViewer {

    public interface Formatter<T> {
        String format(T t);
    }

    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    private final Builder<?> builder;
    private Dialog dialog;

    private ImageViewer(Builder<?> builder) {
        this.builder = builder;
    }

    private void showDialog() {
        final Context context = builder.context;
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return builder.items.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page is a plain ImageView filled through Glide, so there is no pinch zoom
                // and no swipe-to-dismiss, unlike the library's Fresco-based viewer, which offers
                // both.
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                Glide.with(context.getApplicationContext()).load(builder.address(position)).into(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (builder.imageChangeListener != null) builder.imageChangeListener.onImageChange(position);
            }
        });
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(builder.backgroundColor);
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (builder.overlayView != null) {
            if (builder.overlayView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.overlayView.getParent()).removeView(builder.overlayView);
            }
            root.addView(builder.overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        int start = Math.max(0, Math.min(builder.startPosition, builder.items.size() - 1));
        pager.setCurrentItem(start, false);
        dialog.show();
        if (builder.imageChangeListener != null && !builder.items.isEmpty()) builder.imageChangeListener.onImageChange(start);
    }

    /** Closes the viewer. */
    public void onDismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public static class Builder<T> {
        private final Context context;
        private final List<T> items;
        private Formatter<T> formatter;
        private int startPosition;
        private int backgroundColor = 0xFF000000;
        private View overlayView;
        private OnImageChangeListener imageChangeListener;

        public Builder(Context context, List<T> items) {
            this.context = context;
            this.items = items;
        }

        public Builder<T> setFormatter(Formatter<T> formatter) {
            this.formatter = formatter;
            return this;
        }

        public Builder<T> setStartPosition(int position) {
            startPosition = position;
            return this;
        }

        public Builder<T> setBackgroundColorRes(@ColorRes int color) {
            backgroundColor = ContextCompat.getColor(context, color);
            return this;
        }

        public Builder<T> setOverlayView(View view) {
            overlayView = view;
            return this;
        }

        public Builder<T> setImageChangeListener(OnImageChangeListener listener) {
            imageChangeListener = listener;
            return this;
        }

        String address(int position) {
            T item = items.get(position);
            return formatter != null ? formatter.format(item) : String.valueOf(item);
        }

        public ImageViewer show() {
            ImageViewer viewer = new ImageViewer(this);
            viewer.showDialog();
            return viewer;
        }
    }
}
