package com.pelneno.UChatPay.upay.utility;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An icon of the home screen's CircleLayout menu, carrying the name (category id) it stands for.
 */
public class CircleImageView extends AppCompatImageView {

    private String name;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
