/*
 * Pairs a bitmap with a string; both are set once in the constructor and are read only through the
 * two getters.
 */
package com.pelneno.UChatPay.chat.activity.more.model;

import android.graphics.Bitmap;

public class FilterClass {

    private Bitmap mBitmap;
    private String mString;

    public FilterClass(Bitmap mBitmap, String mString) {
        this.mBitmap = mBitmap;
        this.mString = mString;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    public String getmString() {
        return mString;
    }
}
