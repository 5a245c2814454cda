package com.pelneno.UChatPay.upay.utility.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view the stamp-collection prize screen loads its scratch-count picture into.
 */
public class ImageViewCustom extends AppCompatImageView {

    public ImageViewCustom(Context context) {
        super(context);
    }

    public ImageViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
