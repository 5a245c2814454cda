// Stand-in for GlideSlider (com.glide.slider.library.slidertypes.BaseSliderView): one slide, an image loaded by Glide, with a bundle for extra data.
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/** A subclass builds the slide in getView and hands its ImageView to bindEventAndShow. */
public abstract class BaseSliderView {

    private final Context context;
    private String url;
    private RequestOptions requestOptions;
    private boolean progressBarVisible;
    private Bundle bundle;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setRequestOption(RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
        return this;
    }

    /** Whether a spinner shows over the slide while its image loads. */
    public BaseSliderView setProgressBarVisible(boolean progressBarVisible) {
        this.progressBarVisible = progressBarVisible;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Context getContext() {
        return context;
    }

    /** The slide's view; shown in the slider's pager. */
    public abstract View getView();

    /** Loads the image into target; view is the whole slide, where the spinner goes if it is a FrameLayout. */
    protected void bindEventAndShow(View view, ImageView target) {
        if (url == null) return;
        final ProgressBar spinner;
        if (progressBarVisible && view instanceof FrameLayout) {
            spinner = new ProgressBar(context);
            ((FrameLayout) view).addView(spinner, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else {
            spinner = null;
        }
        Glide.with(context).load(url)
                .apply(requestOptions != null ? requestOptions : new RequestOptions())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> t, boolean isFirstResource) {
                        if (spinner != null) spinner.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> t, DataSource dataSource, boolean isFirstResource) {
                        if (spinner != null) spinner.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(target);
    }
}
