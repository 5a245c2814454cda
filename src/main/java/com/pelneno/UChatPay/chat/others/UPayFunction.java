package com.pelneno.UChatPay.chat.others;

import com.pelneno.UChatPay.upay.activity.intro.BaseActivity;

/**
 * The wallet helpers the chat screens call (UPayBalance, UPayTransfer, UpayWalletActivationActivity).
 * Each is the same static helper of BaseActivity: the main API address, the daily request key
 * (sk), the client id and secret, and the encrypted password.
 */
public class UPayFunction {

    public static String getMainURL() {
        return BaseActivity.getMainURL();
    }

    public static String getSK(String tag) {
        return BaseActivity.getSK(tag);
    }

    public static String getCID() {
        return BaseActivity.getCID();
    }

    public static String getCP() {
        return BaseActivity.getCP();
    }

    public static String getCryptPassword(String password) {
        return BaseActivity.getCryptPassword(password);
    }
}
