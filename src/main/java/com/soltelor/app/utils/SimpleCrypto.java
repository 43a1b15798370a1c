/*
 * Turns a Base64 string back into plain text by AES-CBC decryption, with a key built from the seed
 * by getRawKey and the fixed IV below.
 */
package com.soltelor.app.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AESUtil.decrypt2 用的解密：与 AESUtil.encrypt 互逆（AES/CBC/PKCS5Padding，密钥为 seed 的字节
 * 补 0 到 32 位，IV 与 AESUtil 的相同，密文为 Base64），解出后去掉填充。
 */
final class SimpleCrypto {

    /**
     * Sixteen bytes, the AES block size that IvParameterSpec must supply for CBC.
     */
    private static final byte[] IV = { 0x12, 0x34, 0x56, 0x78, (byte) 0x90,
            (byte) 0xAB, (byte) 0xCD, (byte) 0xEF, 0x12, 0x34, 0x56, 0x78,
            (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF };

    private SimpleCrypto() {
    }

    static byte[] getRawKey(byte[] seed) throws Exception {
        byte[] raw = new byte[32];
        // Copies at most 32 seed bytes and leaves the rest zero, giving a 32-byte AES-256 key: a
        // 5-byte seed fills bytes 0 to 4, and a 40-byte seed is cut to its first 32.
        System.arraycopy(seed, 0, raw, 0, Math.min(seed.length, raw.length));
        return raw;
    }

    static String decrypt(String seed, String encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(getRawKey(seed.getBytes()), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(IV));
        // A wrong key or damaged input makes doFinal throw, and the exception reaches the caller
        // through the throws clause.
        return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)));
    }
}
