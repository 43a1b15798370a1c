/*
 * Hashes a string's UTF-8 bytes with a named MessageDigest algorithm and renders the digest as
 * lower-case hex through toHex.
 */
package com.soltelor.app.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lower-case hex.
 */
public class SHA1Util {

    /** algorithm 为 MessageDigest 的算法名，如 "SHA1"；返回 str 的 UTF-8 字节摘要的小写十六进制 */
    public static String encode(String algorithm, String str) {
        // Null input returns null instead of throwing.
        if (str == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            return toHex(md.digest(str.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name surfaces as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The & 0xF after the shift drops the sign extension of negative bytes: byte 0xAF
            // (-81) >> 4 is -6, & 0xF gives 10, so it prints "af"; byte 0x05 prints "05", keeping
            // the leading zero.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
