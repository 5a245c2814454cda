/*
 * Encrypts and decrypts a file with an AES key derived from two strings, streaming the data
 * through CipherOutputStream or CipherInputStream in 8-byte reads. encryptFile reports its result
 * through the Encrypt callback, while decrypt returns whether it got through the whole file. Both
 * methods derive the key and pick the cipher the same way, so decrypt reverses encryptFile only
 * when it gets the same publicKey and privateKey in the same positions.
 */
package com.pelneno.UChatPay.chat.helper.backup

import android.util.Log
import com.pelneno.UChatPay.chat.activity.download_upload.Encrypt
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.charset.Charset
import java.security.Key
import java.security.MessageDigest
import java.util.Arrays
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.spec.SecretKeySpec

class BackupEncryptDecryptFileWorker {

    fun encryptFile(inputFile: String, outputFilePath: String, publicKey: String, privateKey: String, encrypt: Encrypt) {
        var fis: FileInputStream? = null
        var fos: FileOutputStream? = null
        try {
            fis = FileInputStream(inputFile)
            fos = FileOutputStream(outputFilePath)
            // Order matters: publicKey "A" with privateKey "B" gives "BA", which yields a
            // different key than "AB".
            val KEYString = privateKey + publicKey
            // AES key: first 16 bytes of the SHA-1 digest of privateKey + publicKey
            val key: Key = SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(KEYString.toByteArray(Charset.forName("UTF-8"))), 16),
                    "AES"
            )
            // Plain "AES" leaves the mode and padding to the provider default; decrypt asks for
            // the same string, so both sides match.
            val c = javax.crypto.Cipher.getInstance("AES")
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, key)
            val out = CipherOutputStream(fos, c)
            val buffer = ByteArray(8)
            var bytesRead: Int
            while (fis.read(buffer).also { bytesRead = it } != -1) {
                out.write(buffer, 0, bytesRead)
            }

            out.flush()
            // Closing the cipher stream finishes the cipher, writes the last padded block and
            // closes fos; done is called only after this, so the output file is complete.
            out.close()
            fis.close()
            encrypt.done(outputFilePath)
        } catch (e: Exception) {
            Log.d("restorefileworker", "decrypt fail :: ${e.message}")
            encrypt.cancel("Encrypt fail :: ${e.message}")
        } finally {
            fis?.close()
            fos?.close()
        }
    }

    /**
     * On any exception it returns false, and the output file may be left empty or partial.
     */
    fun decrypt(inputPath: String, outputPath: String, publicKey: String, privateKey: String): Boolean {
        var fis: FileInputStream? = null
        var fos: FileOutputStream? = null
        try {
            fis = FileInputStream(inputPath)
            fos = FileOutputStream(outputPath)
            val KEYString = privateKey + publicKey
            // The 20-byte SHA-1 digest is cut to 16 bytes, giving an AES-128 key exactly as in
            // encryptFile.
            val key: Key = SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(KEYString.toByteArray(Charset.forName("UTF-8"))), 16),
                    "AES"
            )
            val c = javax.crypto.Cipher.getInstance("AES")
            c.init(javax.crypto.Cipher.DECRYPT_MODE, key)
            val inputStream = CipherInputStream(fis, c)
            val buffer = ByteArray(8)
            var bytesRead: Int
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                fos.write(buffer, 0, bytesRead)
            }
            // The finally block still closes both streams after the return value is fixed.
            return true
        } catch (e: Exception) {
            Log.d("restorefileworker", "decrypt fail :: ${e.message}")
            return false
        } finally {
            fis?.close()
            fos?.close()
        }
    }
}
