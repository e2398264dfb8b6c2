/*
 * Computes the MD5 of a byte array, or of a file read in 8192-byte chunks, as 32 lower-case hex
 * digits. Both public methods get a fresh MessageDigest from md5() and finish through hex(), so no
 * state is shared between calls.
 */
package com.zalveno.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public final class DigestUtil {

    private DigestUtil() {
    }

    public static String digest(byte[] data) {
        MessageDigest md5 = md5();
        md5.update(data);
        return hex(md5);
    }

    /**
     * The stream is closed in the finally block even when a read throws, and the IOException still
     * reaches the caller.
     */
    public static String digest(File file) throws IOException {
        MessageDigest md5 = md5();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md5.update(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return hex(md5);
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this wraps a checked exception that is not
            // expected to occur.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(MessageDigest md5) {
        // BigInteger(1, ...) reads the 16 digest bytes as a positive number, and %032x pads it
        // with zeros. A digest whose first byte is 0x00 would otherwise print as 30 digits.
        return String.format("%032x", new BigInteger(1, md5.digest()));
    }
}
