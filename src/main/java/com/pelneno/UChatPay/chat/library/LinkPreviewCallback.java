package com.pelneno.UChatPay.chat.library;

/**
 * Steps of one link preview: onPre on the UI thread before the page is fetched, onPos on the UI
 * thread with what was found. isNull is true when nothing could be read from the link.
 */
public interface LinkPreviewCallback {

    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
