package com.pelneno.UChatPay.chat.customWidget.videotrimmer.interfaces;

/**
 * Called once the video is loaded and ready to play.
 */
public interface OnK4LVideoListener {

    void onVideoPrepared();
}
