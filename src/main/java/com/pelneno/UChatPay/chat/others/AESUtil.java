/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding. The key bytes come from
 * pkey and the IV bytes from pubkey, both as UTF-8. encrypt returns the cipher text as Base64
 * through the package's Base64 helper, and decrypt reverses that.
 */
package com.pelneno.UChatPay.chat.others;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
	
	public static String encrypt(String plain, String pubkey, String pkey) {
		// Any null argument gives null instead of an exception.
		if (plain == null || pubkey == null || pkey == null )
			return null;
		try {

			// pkey must encode to 16, 24 or 32 bytes and pubkey to exactly 16, or init throws.
			// Every failure is rethrown as RuntimeException.
			byte[] raw = pkey.getBytes("UTF-8");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

			IvParameterSpec iv = new IvParameterSpec(pubkey.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			byte[] encrypted = cipher.doFinal(plain.getBytes());
			return Base64.encodeBytes(encrypted);
			
		} 
		
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static String decrypt(String encryptedText, String pubkey, String pkey) {
		
		// decrypt has no null check, so a null argument throws inside the try and comes back as a
		// RuntimeException.
		String t = "";
		
		try {
			
			byte[] raw = pkey.getBytes("UTF-8");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

			IvParameterSpec iv = new IvParameterSpec(pubkey.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			t = new String(cipher.doFinal(Base64.decode(encryptedText)));
		}
		
		catch (Exception e) {
			throw new RuntimeException(e);
		}

		return t;
	}
	

}
