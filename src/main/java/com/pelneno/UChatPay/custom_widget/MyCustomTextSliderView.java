/*
 * Builds each slide as a single image view that fills the slide, with no caption or other views.
 */
package com.pelneno.UChatPay.custom_widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.glide.slider.library.slidertypes.BaseSliderView;

/**
 * A slide that shows only its image, centre-cropped over the whole slide.
 */
public class MyCustomTextSliderView extends BaseSliderView {

    public MyCustomTextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        AppCompatImageView target = new AppCompatImageView(getContext());
        target.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The one view is passed as both arguments because it is both the slide and its image.
        bindEventAndShow(target, target);
        return target;
    }
}
