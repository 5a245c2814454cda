/*
 * Result callback for a Drive restore: success with labels, or a failure message.
 */
package com.pelneno.UChatPay.chat.activity.download_upload;

public interface DownloadSuccessFully {
    void onFileSuccessfullyDownload(String filePath, String backupTimeMillis, String backupSize);
    void onFailureListener(String errorMessage);
}
