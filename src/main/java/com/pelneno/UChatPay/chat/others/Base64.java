package com.pelneno.UChatPay.chat.others;

/**
 * Base64 text for AESUtil: encodeBytes gives one line with no breaks, decode reads it back.
 */
public class Base64 {

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }
}
