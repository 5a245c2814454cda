// Stand-in for tgio:rncryptor-native (its native library has no build for this host): RNCryptor v3 in Java.
package tgio.rncryptor;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class RNCryptorNative {

    /** RNCryptor v3, password form: version, options, encryption salt, HMAC salt, IV, AES-256-CBC text, HMAC-SHA256. */
    public byte[] encrypt(String text, String password) {
        try {
            SecureRandom random = new SecureRandom();
            byte[] encSalt = new byte[8], hmacSalt = new byte[8], iv = new byte[16];
            random.nextBytes(encSalt);
            random.nextBytes(hmacSalt);
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(password, encSalt), "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] message = new byte[34 + body.length];
            message[0] = 3;
            message[1] = 1;
            System.arraycopy(encSalt, 0, message, 2, 8);
            System.arraycopy(hmacSalt, 0, message, 10, 8);
            System.arraycopy(iv, 0, message, 18, 16);
            System.arraycopy(body, 0, message, 34, body.length);
            byte[] hmac = hmac(password, hmacSalt, message);
            byte[] out = Arrays.copyOf(message, message.length + hmac.length);
            System.arraycopy(hmac, 0, out, message.length, hmac.length);
            return Base64.encode(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String decrypt(String encrypted, String password) {
        try {
            byte[] data = Base64.decode(encrypted, Base64.DEFAULT);
            if (data.length < 66 || data[0] != 3 || data[1] != 1) return "";
            byte[] message = Arrays.copyOf(data, data.length - 32);
            byte[] hmac = Arrays.copyOfRange(data, data.length - 32, data.length);
            if (!MessageDigest.isEqual(hmac, hmac(password, Arrays.copyOfRange(data, 10, 18), message))) return "";
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(password, Arrays.copyOfRange(data, 2, 10)), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(data, 18, 34)));
            return new String(cipher.doFinal(Arrays.copyOfRange(message, 34, message.length)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] key(String password, byte[] salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
    }

    private static byte[] hmac(String password, byte[] salt, byte[] message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key(password, salt), "HmacSHA256"));
        return mac.doFinal(message);
    }
}
