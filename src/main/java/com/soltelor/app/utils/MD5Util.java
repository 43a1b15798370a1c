package com.soltelor.app.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string's UTF-8 bytes.
 */
public class MD5Util {

    /**
     * The 16-character form: characters 8 to 23 of the 32-character lower-case hex digest. Used
     * for passwords sent to the server and for download file names.
     */
    public static String md5To16(String str) {
        return md5To32(str).substring(8, 24);
    }

    private static String md5To32(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            return SHA1Util.toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
