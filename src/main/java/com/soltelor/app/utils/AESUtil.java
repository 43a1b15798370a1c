/*
 * Obtains an encryption seed from a server and AES-encrypts content with it, reporting outcomes
 * through ReturnRequestResult callbacks. enCryptContentToServer calls requestKeyByGet, which
 * passes the JSON reply through getDataFromJson and getSha1Code; the derived string then becomes
 * the seed for encrypt. encrypt and decrypt both turn a seed into a 32-byte key via getRawKey and
 * use _key1 as the CBC IV, so text encrypted with one seed decrypts only with that same seed.
 * Crypto errors are caught and surface as a null return.
 */
package com.soltelor.app.utils;

import android.content.Context;
import android.util.Base64;

import com.soltelor.app.model.protocol.oss.ConstantData;
import com.soltelor.app.model.protocol.oss.CryptKey;
import com.soltelor.app.model.protocol.oss.HttpServer;
import com.lidroid.xutils.util.LogUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class AESUtil{//用于加密

    /**
     * Sixteen bytes, the AES block size a CBC IV needs; encrypt and decrypt must use the same IV
     * to round-trip.
     */
    private static byte[] _key1 = { 0x12, 0x34, 0x56, 0x78, (byte) 0x90,
                (byte) 0xAB, (byte) 0xCD, (byte) 0xEF, 0x12, 0x34, 0x56, 0x78,
                (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF };

    public static final String KEY_REQUEST_ROOT_PATH = "http://192.168.1.168:8081/api/common/aes-sk";

    private AESUtil() {
    }

    /**
     * Success carries the derived key or the ciphertext; failure carries the raw server reply when
     * no key can be derived.
     */
    public interface ReturnRequestResult {
        void valueOnSuccess(String value);

        void valueOnFailure(String value);
    }

    /*
     * 提前向服务器发送请求，加密用
     */
    public static void enCryptContentToServer(Context context, final String encontent, final ReturnRequestResult returnRequestResult) {
            // The derived key string arrives here as the seed for encrypt; a null caller callback
            // silently drops both outcomes.
            AESUtil.requestKeyByGet(context,new ReturnRequestResult() {
                @Override
                public void valueOnFailure(String value) {
                    if (returnRequestResult != null) {
                        returnRequestResult.valueOnFailure(value);
                    }
                    LogUtils.d("------>jiami failure");
                }

                @Override
                public void valueOnSuccess(String value) {
                    if (returnRequestResult != null) {
                        //先加密，再执行
                        returnRequestResult.valueOnSuccess(AESUtil.encrypt(value, encontent));
                    }
                }
            });

        }

    /**
     * Returns the Base64 of the ciphertext, or null on any exception.
     */
    public static String encrypt(String seed, String clearText) {

        String result = null;
        try {
            byte[] rawKey = getRawKey(seed.getBytes());

            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            IvParameterSpec iv = new IvParameterSpec(_key1);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            byte[] encrypted = cipher.doFinal(clearText.getBytes());
            // Base64.DEFAULT wraps lines and ends with a newline; only that final newline is
            // removed, so long output keeps its inner line breaks.
            result = Base64.encodeToString(encrypted,Base64.DEFAULT);

            if(result.endsWith("\n") && result.length() > 1)
            {
                result = result.substring(0, result.length()-1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reverses encrypt using the same seed-derived key and IV; returns null if Base64 decoding or
     * decryption throws.
     */
    public static String decrypt(String seed, String encrypted) {
        String result = null;
        try {
            byte[] rawKey = getRawKey(seed.getBytes());
            byte[] enc = Base64.decode(encrypted,
                            Base64.DEFAULT);
            SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher = Cipher.getInstance("AES/CBC/NoPadding");

            IvParameterSpec iv = new IvParameterSpec(_key1);
                    cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] decrypted = cipher.doFinal(enc);

		        result = new String(decrypted);


            } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("----->execption:"+e);
        }
        return result;
    }

    /**
     * Delegates to SimpleCrypto.decrypt; any exception is logged and yields null.
     */
    public static String decrypt2(String seed, String encrypted) {
        String result = null;
        try {
            SimpleCrypto.getRawKey(seed.getBytes());
            Base64.decode(encrypted,Base64.DEFAULT);
            result = SimpleCrypto.decrypt(seed, encrypted);
        } catch (Exception e) {
            LogUtils.d("----->execption:"+e);
        }
        return result;
    }

    /**
     * Copies the seed into a 32-byte (AES-256) key, zero-filling or truncating: seed "abc" gives
     * its 3 bytes followed by 29 zeros, while a 40-byte seed keeps only its first 32. The seed
     * bytes come from String.getBytes with the platform default charset.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        byte[] raw = new byte[32];
        for (int i = 0;i < 32; i++)
        {
            if (i >= seed.length)
                raw[i] = 0;
            else
                raw[i] = seed[i];
        }
        return raw;
    }


    /*
     * 用来提前向服务器请求，加密请求参数，必须用get方式请求
     */
    public static void requestKeyByGet(Context context,final ReturnRequestResult returnRequestResult) {
        HttpServer.requestKeyByGet(context, ConstantData.KEY_REQUEST_ROOT_PATH, new ReturnRequestResult() {

            @Override
            public void valueOnFailure(String value) {
                returnRequestResult.valueOnFailure(value);
                LogUtils.d("------>failre 8483");
            }

            @Override
            public void valueOnSuccess(String value) {
                CryptKey cryptKey = getDataFromJson(value);
                String enCryptkey = enCryptData(cryptKey);
                // A key that cannot be derived is reported as failure with the raw server reply,
                // rather than passed on as an empty key.
                if (!StringUtil.isNotNull(enCryptkey)) {
                    returnRequestResult.valueOnFailure(value);
                    return;
                }
                returnRequestResult.valueOnSuccess(enCryptkey);
            }
        });
    }

    /*
     * 提取json中的有效数据
     */
    private static CryptKey getDataFromJson(String jsonData) {
        // A missing "dt" or "sk" or invalid JSON is caught, leaving the CryptKey partly or wholly
        // unset for getSha1Code to reject.
        CryptKey cryptKey = new CryptKey();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            String currentDate = jsonObject.getString("dt");
            String keyAtom = jsonObject.getString("sk");
            cryptKey.setDt(currentDate);
            cryptKey.setSk(keyAtom);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cryptKey;
    }

    /*
     * 加密数据
     */
    private static String enCryptData(CryptKey cryptKey) {
        return getSha1Code(cryptKey);
    }


    /*
     * 加密
     */
    private static String getSha1Code(CryptKey cryptKey) {
        // The regex must match the whole dt, so dt has to end in a digit; without this check the
        // parseInt below would throw.
        if (!StringUtil.isNotNull(cryptKey.getDt()) || !StringUtil.isNotNull(cryptKey.getSk())
                || !cryptKey.getDt().matches(".*\\d")) {
            return  StringUtil.getValueOfEmpty();
        }
        // Prefixing "1" maps the last digit to 10–19: a dt ending in "7" gives 17.
        int dtRight1 = Integer.parseInt("1" + cryptKey.getDt().substring(cryptKey.getDt().length() - 1));
        String result = SHA1Util.encode("SHA1", cryptKey.getSk());
        // Keeps characters 1 through dtRight1-1, so the "7" case yields 16 characters and lengths
        // range from 9 to 18; the digest string must be at least dtRight1 long.
        result = result.substring(1, dtRight1);
        return result;
    }

}
