package com.pelneno.UChatPay.upay.old.others;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password encryption for the wallet login ("up" of /api/l2/login) and the security settings:
 * AES-128-CBC with a fixed key and IV, the text padded with zero bytes to a whole block, the
 * cipher text sent as lower-case hex. decrypt takes that hex and returns the text without the
 * padding. The key and IV are placeholders, like the other keys of BaseActivity.
 */
public class MCrypt {

    private static final String SECRET_KEY = "YOUR_MCRYPT_KEY_";
    private static final String IV = "YOUR_MCRYPT_IV__";

    private final IvParameterSpec ivSpec = new IvParameterSpec(IV.getBytes());
    private final SecretKeySpec keySpec = new SecretKeySpec(SECRET_KEY.getBytes(), "AES");

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] plain = text.getBytes("UTF-8");
        byte[] padded = Arrays.copyOf(plain, (plain.length / 16 + (plain.length % 16 == 0 && plain.length > 0 ? 0 : 1)) * 16);
        return toHex(cipher.doFinal(padded)).getBytes();
    }

    public byte[] decrypt(String hex) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] plain = cipher.doFinal(fromHex(hex));
        int end = plain.length;
        while (end > 0 && plain[end - 1] == 0) {
            end--;
        }
        return Arrays.copyOf(plain, end);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return out.toByteArray();
    }
}
