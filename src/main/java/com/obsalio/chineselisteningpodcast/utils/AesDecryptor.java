/*
 * Decrypts hex-encoded ciphertext using a key, an IV and a cipher transformation name read from
 * string resources in the constructor. decrypt pads or cuts the key and IV to 16 bytes, turns the
 * hex input into bytes with hexToBytes and returns the result as UTF-8 text, or an empty string if
 * any step throws.
 */
package com.obsalio.chineselisteningpodcast.utils;

import android.content.Context;

import com.obsalio.chineselisteningpodcast.R;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
    private String keyInit;
    private String encryptionAlgorithm;
    private String ivEncrypt;

    public AesDecryptor(Context context) {
        // The key is the resource string with "2" appended; the transformation name is later
        // passed unchanged to Cipher.getInstance.
        keyInit = context.getString(R.string.key) + "2";
        encryptionAlgorithm = context.getString(R.string.type_cipher);
        ivEncrypt = context.getString(R.string.iv);
    }

    public String decrypt(String encrypted) {
        String decrypted = "";
        try {
            Cipher cipher = Cipher.getInstance(encryptionAlgorithm);

            // make sure the key is in valid format
            byte[] k = new byte[16];
            // Key bytes past 16 are dropped and a shorter key stays zero-padded, so the AES key is
            // 128 bits.
            byte[] b = keyInit.getBytes("UTF-8");
            System.arraycopy(b, 0, k, 0, b.length <= k.length ? b.length : k.length);

            // make sure the IV is in valid format
            byte[] ivKey = new byte[16];
            byte[] ivTemp = ivEncrypt.getBytes("UTF-8");
            // The IV is cut or zero-padded to 16 bytes in the same way.
            System.arraycopy(ivTemp, 0, ivKey, 0, ivTemp.length <= ivKey.length ? ivTemp.length : ivKey.length);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivKey);

            SecretKeySpec secretKeySpec = new SecretKeySpec(k, "AES");

            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
            byte[] original = cipher.doFinal(hexToBytes(encrypted));
            decrypted = new String(original, Charset.forName("UTF-8"));
        } catch (Exception ex) {
            // Any failure here (bad hex, bad padding, unknown transformation) is swallowed, so
            // decrypted is still the empty string when it is returned.
            ex.printStackTrace();
        }
        return decrypted;
    }

    /**
     * Each pair of hex digits becomes one byte; for example "0aff" gives {10, -1}, because 255
     * narrows to -1. With an odd length the last digit is ignored, and a non-hex pair throws
     * NumberFormatException, which decrypt catches.
     */
    private static byte[] hexToBytes(String data) {
        int len = data.length() / 2;
        byte[] result = new byte[len];

        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(data.substring(2 * i, 2 * i + 2), 16).byteValue();
        }

        return result;
    }

}
