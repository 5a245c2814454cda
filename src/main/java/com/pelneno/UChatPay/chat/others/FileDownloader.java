package com.pelneno.UChatPay.chat.others;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    private static final int MEGABYTE = 1024 * 1024;

    /**
     * Fetches fileUrl with a plain GET and writes the bytes to directory (the destination file).
     * Runs on the caller's thread, so callers use a background task. Errors are logged and delete
     * the destination file, so no empty or partial file stays to be taken for the document.
     */
    public static void downloadFile(Context context, String fileUrl, File directory) {
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                urlConnection.connect();

                try (InputStream inputStream = urlConnection.getInputStream();
                     FileOutputStream fileOutputStream = new FileOutputStream(directory)) {

                    byte[] buffer = new byte[MEGABYTE];
                    int bufferLength;
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, bufferLength);
                    }
                }
            } finally {
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            directory.delete();
        }
    }
}
