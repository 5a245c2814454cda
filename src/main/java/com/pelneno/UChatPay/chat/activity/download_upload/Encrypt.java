/*
 * Callback pair reporting a resulting file path or a failure message.
 */
package com.pelneno.UChatPay.chat.activity.download_upload;

public interface Encrypt {
    void done(String filePath);
    void cancel(String failureMessage);
}
