/*
 * Produces a 32-character lower-case hex MD5 string from an Android package Signature's bytes, for
 * comparing signatures as text.
 */
package com.obvezo.utils;

import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtils {
    /**
     * Lower-case hex MD5 of the signature's bytes; "" without a signature.
     */
    public static String digest(Signature signature) {
        if (signature == null) {
            return "";
        }
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF widens the byte without sign extension, so a byte of -1
                // becomes 255 and prints as "ff"; each of the 16 bytes gives two digits.
                builder.append(String.format("%02x", b & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is expected on every Java platform, so its absence is treated as a broken
            // runtime rather than as a recoverable error.
            throw new IllegalStateException(e);
        }
    }
}
