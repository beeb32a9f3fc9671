/*
 * String helpers: a blank check, and a gzip round trip between a String and bytes in UTF-8.
 * decompress(compress(s)) gives back s. Failures become an empty array or null instead of
 * exceptions.
 */
package com.obsalio.chineselisteningpodcast.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StringUtils {

    public static boolean isBlank(String s) {
        // Null, empty and whitespace-only strings all count as blank.
        return s == null || s.trim().length() == 0;
    }

    /**
     * Gzips the UTF-8 bytes of s. Gives an empty array when that fails.
     */
    public static byte[] compress(String s) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(s.getBytes("UTF-8"));
            // Closing writes the gzip trailer; reading the bytes before this would give an
            // incomplete stream.
            gzip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /**
     * Reverses compress. Gives null when the data is not gzip.
     */
    public static String decompress(byte[] data) {
        try {
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the stream, which ends the loop; a truncated stream
            // throws instead, and the method returns null.
            while ((read = gzip.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
            gzip.close();
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
