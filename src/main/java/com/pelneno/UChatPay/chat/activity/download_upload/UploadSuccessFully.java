/*
 * Result callback for a Drive backup: success, or a failure message.
 */
package com.pelneno.UChatPay.chat.activity.download_upload;

public interface UploadSuccessFully {
    void onFileSuccessfullyUploaded();
    void onFailureListener(String errorMessage);
}
