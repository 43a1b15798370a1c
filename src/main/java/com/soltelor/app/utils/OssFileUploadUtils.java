/*
 * Uploads a local file to object storage in three chained asynchronous steps. A first GET returns
 * a time value and a key, which getSha1Code turns into a short hashed code. A second GET returns
 * the upload credentials and bucket, and ossFileUpload then sets up the storage client and sends
 * the file under a generated remote name. Each step starts the next only from its success
 * callback, so the hashed code, date, dir and flag travel forward as captured final parameters
 * rather than shared state. Empty responses, unreadable JSON and a failed hash all end in
 * upLoadFailure, and the listener may be null throughout.
 */
package com.soltelor.app.utils;

import android.content.Context;
import android.text.TextUtils;

import com.soltelor.app.model.protocol.oss.ConstantData;
import com.soltelor.app.model.protocol.oss.CryptKey;
import com.soltelor.app.model.protocol.oss.HttpServer;
import com.soltelor.app.model.protocol.oss.OssHttpServer;
import com.soltelor.app.model.protocol.oss.OssKey;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Aliyun's storage service for file upload tool class, Currently only defines one interface, the function of uploading files
 */
public class OssFileUploadUtils {

    private OssFileUploadUtils() {
    }

    public static final String FILE_PREFIX = "a";

    public static void doUploadeFile(final Context context, final String filePath, final UploadListener loadeListener, final String dir, final boolean isOldPath){
        if (loadeListener != null) {
            // Called synchronously, before any network request is made.
            loadeListener.uploadStart(); // Start upload
        }
        LogUtils.d("----->get ak sk:api:" + ConstantData.KEY_REQUEST_ROOT_PATH);
        // On success the body must be non-empty and must yield a hashed code; otherwise the chain
        // stops here with a failure callback.
        HttpServer.requestKeyByGet(context, ConstantData.KEY_REQUEST_ROOT_PATH, new AESUtil.ReturnRequestResult() {
            @Override
            public void valueOnFailure(String failureResult) {
                if (loadeListener != null) {
                    loadeListener.upLoadFailure();
                }
            }

            @Override
            public void valueOnSuccess(String successResult) {
                if (TextUtils.isEmpty(successResult)) {
                    if (loadeListener != null) {
                        loadeListener.upLoadFailure();
                    }
                } else {
                    // Either both dt and sk are set or neither, because getDataFromJson calls the
                    // setters only after both keys have been read.
                    CryptKey cryptKey = getDataFromJson(successResult);

                    String sha1Code = enCryptData(cryptKey);
                    if (TextUtils.isEmpty(sha1Code)) {
                        if (loadeListener != null) {
                            loadeListener.upLoadFailure();
                        }
                        return;
                    }
                    // The formatted date is carried on to getFormatFilePath, where it prefixes the
                    // generated remote file name.
                    String date = DateFormatUtil.getDateAboutOssUploadFile(cryptKey.getDt());
                    getOssKeyFromServer(context, filePath, sha1Code, date, loadeListener, dir, isOldPath);
                }
            }
        });
    }

    private static CryptKey getDataFromJson(String jsonData) {
        CryptKey cryptKey = new CryptKey();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // getString throws if the key is absent, which skips both setters; the exception is
            // only printed and an empty CryptKey is returned rather than null.
            String currentDate = jsonObject.getString("dt"); //Current time
            String keyAtom = jsonObject.getString("sk"); // Original text key

            cryptKey.setDt(currentDate);
            cryptKey.setSk(keyAtom);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cryptKey;
    }

    private static String enCryptData(CryptKey cryptKey) {
        //1. Encrypt plaintext using SHA1 algorithm
        return getSha1Code(cryptKey);
    }

    /**
     *1. Plaintext encrypted using SHA1 algorithm
     */
    private static String getSha1Code(CryptKey cryptKey) {
        // Falls back to the empty value when dt or sk fails the check, or dt does not end in a
        // digit.
        if (!StringUtil.isNotNull(cryptKey.getDt())
                || !StringUtil.isNotNull(cryptKey.getSk())
                || !cryptKey.getDt().matches(".*\\d")) {
            return StringUtil.getValueOfEmpty();
        } else {
            // The last character of dt is a digit, as checked above, so prefixing "1" gives an
            // index from 10 to 19; for a dt ending in 7 the index is 17.
            int index = Integer.parseInt("1" + cryptKey.getDt().substring(cryptKey.getDt().length() - 1));
            // Takes the hash characters from position 1 up to index minus one, so the code is 9 to
            // 18 characters long; with index 17 it is characters 1 through 16, which is 16
            // characters.
            return SHA1Util.encode("SHA1", cryptKey.getSk()).substring(1, index);
        }

    }

    /**
     * Second step: fetches the upload credentials, then hands them to ossFileUpload together with
     * the code and date from the first step.
     */
    private static void getOssKeyFromServer(final Context context, final String filePath, final String sha1Code, final String date, final UploadListener loadListener, final String dir, final boolean isOldPath){
        HttpServer.requestKeyByGet(context, ConstantData.OSS_KEY_REQUEST_ROOT_PATH, new AESUtil.ReturnRequestResult() {
            @Override
            public void valueOnFailure(String failureResult) {
                if (loadListener != null) {
                    loadListener.upLoadFailure();
                }
            }

            @Override
            public void valueOnSuccess(String successResult) {
                if (TextUtils.isEmpty(successResult)) {
                    if (loadListener != null) {
                        loadListener.upLoadFailure();
                    }
                } else {
                    LogUtils.d("---->filePath=" + filePath + "---date=" + date + "---dir" + dir);

                    // A null result means a required key was missing from the JSON, so the upload
                    // is not attempted.
                    OssKey ossKey = getDataUploadParamFromJson(successResult);
                    if (ossKey == null) {
                        if (loadListener != null) {
                            loadListener.upLoadFailure();
                        }
                        return;
                    }
                    ossFileUpload(context, filePath, ossKey, sha1Code, date, loadListener, dir, isOldPath);
                }
            }
        });
    }

    private static void ossFileUpload(final Context context, String filePath, final OssKey ossKey, String sha1Code, String date, final UploadListener loadeListener, final String dir, final boolean isOldpath){

        // The client is set up with the credentials and the code before the bucket override and
        // the upload that follow it.
        OssHttpServer.initOssClient(context, ossKey, sha1Code);
        if (isOldpath) {
            // When isOldpath is true, a fixed bucket and endpoint are set after the client has
            // been set up.
            OssHttpServer.initBucket("aishou", "oss-cn-hangzhou.aliyuncs.com");
        }
        try{
            // Any exception thrown while building the path or starting the upload is caught below
            // and printed. In that case the failure callback runs.
            OssHttpServer.doUploadFile(filePath, getFormatFilePath(filePath, date, dir), new AESUtil.ReturnRequestResult() {
                @Override
                public void valueOnFailure(String failureResult) {
                    if (loadeListener != null) {
                        loadeListener.upLoadFailure();
                    }
                    if (!TextUtils.isEmpty(failureResult)) {
                        LogUtils.d("------>get key is failure5:result: " + failureResult);
                    }
                    LogUtils.d("------>get key is failure5:ak:" + ossKey.getAk());
                }

                @Override
                public void valueOnSuccess(String successResult) {
                    // An empty success result counts as a failure; a non-empty one is passed to
                    // the listener as imgUrl.
                    if (TextUtils.isEmpty(successResult)) {
                        if (loadeListener != null) {
                            loadeListener.upLoadFailure();
                        }
                    } else {
                        if (loadeListener != null) {
                            loadeListener.upLoadSuccess(successResult);
                            LogUtils.d("------>上传成功:" + successResult);
                        }
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            if (loadeListener != null) {
                loadeListener.upLoadFailure();
            }
        }

    }

    /**
     * Builds the remote key dir + "/" + date + "a" + nanoTime + extension. For
     * "/sdcard/pic/img.jpg" with dir "avatar" and date D it gives "avatar/" + D + "a" + nanoTime +
     * ".jpg". Only the extension of the local name is kept.
     */
    private static String getFormatFilePath(String filePath, String date, String dir) {
        // With no "/" in the path, lastIndexOf gives -1, so the whole path is kept as the name.
        String firSubString = filePath.substring(filePath.lastIndexOf("/") + 1);
        String secondSubString = FILE_PREFIX + System.nanoTime();
        // A name with no "." makes lastIndexOf return -1 and substring throw, which reaches the
        // catch in ossFileUpload and reports failure.
        String thirdSubString = firSubString.substring(firSubString.lastIndexOf("."));
        LogUtils.d("------result==" + dir + "/" + date + secondSubString + thirdSubString);
        return dir + "/" + date + secondSubString + thirdSubString;
    }

    /**
     * getString throws on the first missing key, and the method then returns null.
     */
    private static OssKey getDataUploadParamFromJson(String jsonData) {
        OssKey ossKey = new OssKey();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            // Keys are read in the order ak, sk, bucket, cname; any fields set before a missing
            // key are dropped, because the whole object is replaced by null.
            ossKey.setAk(jsonObject.getString("ak"));
            ossKey.setSk(jsonObject.getString("sk"));
            ossKey.setBucket(jsonObject.getString("bucket"));
            ossKey.setCnName(jsonObject.getString("cname"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return ossKey;
    }

    /**
     * uploadStart is called first, then upLoadSuccess or upLoadFailure depending on how the chain
     * ends.
     */
    public interface UploadListener{
        void uploadStart();

        void upLoadSuccess(String imgUrl);

        void upLoadFailure();
    }
}
