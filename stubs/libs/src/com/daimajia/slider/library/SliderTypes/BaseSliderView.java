// Stand-in for AndroidImageSlider (com.daimajia.slider.library.SliderTypes.BaseSliderView): one slide, an image from an address, with a bundle for extra data.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public abstract class BaseSliderView {

    public enum ScaleType {
        Fit
    }

    protected final Context mContext;
    private String url;
    private String description;
    private ScaleType scaleType = ScaleType.Fit;
    private Bundle bundle;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        scaleType = type;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    protected String getDescription() {
        return description;
    }

    /** The slide's view; shown in the slider's pager. */
    public abstract View getView();

    /** Loads the image into target. */
    protected void bindEventAndShow(View view, ImageView target) {
        if (scaleType == ScaleType.Fit) target.setScaleType(ImageView.ScaleType.FIT_XY);
        if (url != null) Glide.with(mContext).load(url).into(target);
    }
}
