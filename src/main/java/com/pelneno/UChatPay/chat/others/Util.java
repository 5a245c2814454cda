package com.pelneno.UChatPay.chat.others;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Version lookup and the video-compression timing log (compress_log.txt in the app's external
 * files folder).
 */
public class Util {

    private static final String LOG_FILE = "compress_log.txt";

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Appends text to the log file.
     */
    public static void writeFile(Context context, String content) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        try {
            FileWriter writer = new FileWriter(new File(dir, LOG_FILE), true);
            writer.write(content);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends one log entry with a blank line.
     */
    public static void writeFile(Context context) {
        writeFile(context, "\n");
    }
}
