/*
 * Keeps one lazily made instance whose dialog field holds the only spinner. Each showProgress
 * first calls cancelProgress, so calling it twice never stacks two dialogs.
 */
package com.pelneno.UChatPay.upay.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The app-wide wait indicator: one non-cancelable dialog holding a spinner. showProgress replaces
 * any dialog still showing, and cancelProgress closes it.
 */
public class AppProgressBar {

    private static AppProgressBar instance;
    private Dialog dialog;

    public static AppProgressBar getInstance() {
        if (instance == null) {
            instance = new AppProgressBar();
        }
        return instance;
    }

    public void showProgress(Context context) {
        cancelProgress();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the spinner visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();
    }

    public void cancelProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a second cancelProgress does nothing.
        dialog = null;
    }
}
