package com.pelneno.UChatPay.chat.customWidget.videotrimmer.interfaces;

import android.net.Uri;

/**
 * Outcome of a trim: started, the trimmed file, cancelled, or failed with a message.
 */
public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(final Uri uri);

    void cancelAction();

    void onError(final String message);
}
