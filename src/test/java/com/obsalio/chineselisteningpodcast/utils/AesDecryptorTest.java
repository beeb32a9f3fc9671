/*
 * Encrypts a known JSON body with the key, IV and transformation from string resources, then
 * hex-encodes it. Checks that decrypt restores the body and returns an empty string for bad input.
 */
package com.obsalio.chineselisteningpodcast.utils;

import static org.junit.Assert.assertEquals;

import com.obsalio.chineselisteningpodcast.AppTestCase;
import com.obsalio.chineselisteningpodcast.R;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptorTest extends AppTestCase {

    @Test
    public void decryptsAGoodBodyAndGivesEmptyForABadOne() throws Exception {
        String body = "[{\"title\":\"Ordering Tea\",\"desc\":\"我想要一杯绿茶。\"}]";
        // The key resource gets "2" appended, and Arrays.copyOf cuts or zero-pads the key and IV
        // to 16 bytes (AES-128). The round trip passes only if AesDecryptor derives the same key
        // and IV.
        byte[] key = (app.getString(R.string.key) + "2").getBytes(StandardCharsets.UTF_8);
        byte[] iv = app.getString(R.string.iv).getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance(app.getString(R.string.type_cipher));
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"),
                new IvParameterSpec(Arrays.copyOf(iv, 16)));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(body.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }

        AesDecryptor decryptor = new AesDecryptor(app);
        assertEquals(body, decryptor.decrypt(hex.toString()));
        // Thirty hex characters are 15 bytes, short of one 16-byte block, and the HTML body is not
        // hex at all.
        assertEquals("", decryptor.decrypt(hex.substring(0, 30)));
        assertEquals("", decryptor.decrypt("<html>Server error</html>"));
    }
}
