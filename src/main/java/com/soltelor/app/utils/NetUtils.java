/*
 * Sends form-encoded HTTP requests with the async-http library and reports back through
 * ILoadingListener. Most post variants serialize a JSONObject or map into the single "json" form
 * field, check connectivity first, and forward each JsonHttpResponseHandler callback to the
 * listener after calling super; failures also pass through dealWithException, which toasts on
 * timeout or unknown host. Every call builds a new client: the asynchronous ones get a private
 * thread pool from getAsyncClient, while postSync uses SyncHttpClient and blocks the calling
 * thread. dealJsonExceptionInfo separately maps the numeric "code" of a server reply to a
 * SoltelorResponceCode value.
 */
package com.soltelor.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorResponceCode;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class NetUtils {
    /**
     * Name of the form field that carries the serialized JSON in every post that takes a
     * JSONObject or map.
     */
    private static final String JSONPARAM1 = "json";


    private NetUtils() {
    }

    /**
     * A null context, no active network, or an active one that is not available all give false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Callbacks for one request: onLoadingStart, then onLoadingSuccess or onLoadingFailure, then
     * onLoadingFinish, in the order async-http fires its handler; when there is no network only
     * onLoadingNoNetWork is called.
     */
    public interface ILoadingListener {
        /**
         * 发送请求前
         */
        public abstract void onLoadingStart();

        /**
         * 无网络
         */
        public abstract void onLoadingNoNetWork();

        /**
         * 请求成功
         */
        public abstract void onLoadingSuccess(int statusCode, JSONObject response);

        /**
         * 请求失败
         */
        public abstract void onLoadingFailure(int statusCode, Throwable e, JSONObject errowResponse);

        /**
         * 完成（结束）
         */
        public abstract void onLoadingFinish();
    }

    /**
     * 根据网络问题给予toast提示
     */
    public static void dealWithException(Context context, Throwable e) {
        // A null throwable or any other exception type shows nothing; each matched type gets its
        // own string resource.
        if (e != null) {
            if (e instanceof ConnectTimeoutException) {
                //显示网络超时
                showToast(context, R.string.net_outTime);
            } else if (e instanceof SocketTimeoutException) {
                //服务器无响应
                showToast(context, R.string.net_unresponse);
            } else if (e instanceof UnknownHostException) {
                //无网络或地址未找到
                showToast(context, R.string.net_error);
            }
        }
    }

    /**
     * 处理Json解析后返回的异常信息
     */
    public static SoltelorResponceCode dealJsonExceptionInfo(JSONObject jsonObject) {
        // Starts at CODE_SUCCESS and keeps it for a null object, a missing "code" key, a value
        // that is not an Integer, or an unlisted number. org.json parses {"code":146} as Integer
        // 146, which maps to CODE_LOGIN_IN_OTHER_DEVICE, while {"code":"146"} or {"code":146.0} is
        // a String or Double and stays CODE_SUCCESS.
        SoltelorResponceCode code = SoltelorResponceCode.CODE_SUCCESS;
        if (jsonObject == null)
            return code;
        if (!jsonObject.has("code"))
            return code;
        Object codeObj = jsonObject.opt("code");
        if (codeObj instanceof Integer) {
            // Concatenating and parsing back just yields the Integer's int value.
            int code1 = Integer.parseInt("" + codeObj);
            switch (code1) {
                case 100:
                    code = SoltelorResponceCode.CODE_SUCCESS;
                    break;
                case 140:
                    code = SoltelorResponceCode.CODE_VALIDATION_FAILED;
                    break;
                case 141:
                    code = SoltelorResponceCode.CODE_USER_INFO_ERROR;
                    break;
                case 142:
                    code = SoltelorResponceCode.CODE_SERVER_ERROR;
                    break;
                case 144:
                    code = SoltelorResponceCode.CODE_RESOURCE_NOT_EXIST;
                    break;
                case 145:
                    code = SoltelorResponceCode.CODE_REQUEST_OUTOF_TIMES;
                    break;
                case 146:
                    code = SoltelorResponceCode.CODE_LOGIN_IN_OTHER_DEVICE;
                    break;
                case 147:
                    code = SoltelorResponceCode.CODE_ACCOUNT_WAS_BANNED;
                    break;
                case 148:
                    code = SoltelorResponceCode.CODE_CONTENT_REPEAT;
                    break;
                case 149:
                    code = SoltelorResponceCode.CODE_CONTENT_REPLY_REPEAT;
                    break;
                case 150:
                    code = SoltelorResponceCode.CODE_CREATE_REPEAT;
                    break;
                case 151:
                    code = SoltelorResponceCode.CODE_QUERY_NO_RESULTS;
                    break;
                case 152:
                    code = SoltelorResponceCode.CODE_NETWORK_BUSYING;
                    break;
                // Numbers with no case, such as 143, leave the CODE_SUCCESS default in place.
                default:
                    break;
            }
        }
        return code;
    }

    /**
     * 创建异步请求AsyncHttpClient
     */
    private static AsyncHttpClient getAsyncClient() {
        // A new client and a new pool on every call, so no request shares threads or state with
        // another.
        AsyncHttpClient client = new AsyncHttpClient();
        // The answer reaches the main looper holding its handler only weakly (async-http 1.4.4), so
        // the finished request, which holds the handler, waits there behind it until it is handled.
        client.setThreadPool(new ThreadPoolExecutor(10, 10, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
            {
                // The pool serves this one client, so its threads end once idle.
                allowCoreThreadTimeOut(true);
            }

            @Override
            public Future<?> submit(final Runnable request) {
                // Wraps each submitted request so the message below is sent right after it
                // finishes, on the same pool thread.
                return super.submit(new Runnable() {
                    @Override
                    public void run() {
                        request.run();
                        // The main-thread Handler has no handleMessage of its own, so delivering
                        // this message does nothing except drop its hold on the request.
                        new Handler(Looper.getMainLooper()).obtainMessage(0, request).sendToTarget();
                    }
                });
            }
        });
        return client;
    }


    /**
     * 创建同步请求SyncHttpClient
     */
    private static SyncHttpClient getSyncClient() {
        // A fresh client per call; requests made with it block the calling thread.
        return new SyncHttpClient();
    }

    /**
     * No connectivity check and no listener; the map becomes one JSON object, so a map {id=5} is
     * sent as the form field json={"id":5}.
     */
    public static void post(String url, Map<String, Object> content, JsonHttpResponseHandler jsonHttpResponseHandler) {
        AsyncHttpClient client = getAsyncClient();
        JSONObject jsonObject = new JSONObject(content);
        RequestParams params = new RequestParams();
        params.add(JSONPARAM1, "" + jsonObject);
        client.post(url, params, jsonHttpResponseHandler);
    }

    /**
     * Posts an empty form, and the caller's handler receives every callback directly.
     */
    public static void post(String url, JsonHttpResponseHandler jsonHttpResponseHandler) {
        AsyncHttpClient client = getAsyncClient();
        RequestParams params = new RequestParams();
        client.post(url, params, jsonHttpResponseHandler);
    }

    /**
     * 异步直接发送post
     *
     * @param jsonObject 以key：json发送服务器
     */
    public static void post(final Context context, String url, JSONObject jsonObject, final ILoadingListener listener) {
        // Offline, the toast shows and, with a listener, onLoadingNoNetWork runs and the method
        // returns; with a null listener there is no early return, so the request is still sent.
        if (!NetUtils.isNetworkAvailable(context)) {
            NetUtils.showToast(context, R.string.net_error);
            if (listener != null) {
                listener.onLoadingNoNetWork();
                return;
            }
        }
        AsyncHttpClient client = getAsyncClient();
        RequestParams params = new RequestParams();
        // A null jsonObject is concatenated as the text "null", so the server receives json=null.
        params.add(JSONPARAM1, "" + jsonObject);
        // Each override calls super first and then forwards to the listener, so a null listener
        // still lets the request run, just without callbacks.
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (listener != null) {
                    listener.onLoadingStart();
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                if (listener != null) {
                    listener.onLoadingSuccess(statusCode, response);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errowResponse) {
                super.onFailure(statusCode, e, errowResponse);
                // The toast for a timeout or unknown host appears before the listener hears of the
                // failure.
                NetUtils.dealWithException(context, e);
                if (listener != null) {
                    listener.onLoadingFailure(statusCode, e, errowResponse);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (listener != null) {
                    listener.onLoadingFinish();
                }
            }
        });
    }

    /**
     * Same flow as the JSONObject variant, but the caller's RequestParams are sent as given, with
     * no "json" field added.
     */
    public static void post(final Context context, String url, RequestParams requestParam, final ILoadingListener listener) {
        if (!NetUtils.isNetworkAvailable(context)) {
            NetUtils.showToast(context, R.string.net_error);
            if (listener != null) {
                listener.onLoadingNoNetWork();
                return;
            }
        }
        AsyncHttpClient client = getAsyncClient();
        client.post(url, requestParam, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (listener != null) {
                    listener.onLoadingStart();
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                if (listener != null) {
                    listener.onLoadingSuccess(statusCode, response);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errowResponse) {
                super.onFailure(statusCode, e, errowResponse);
                NetUtils.dealWithException(context, e);
                if (listener != null) {
                    listener.onLoadingFailure(statusCode, e, errowResponse);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (listener != null) {
                    listener.onLoadingFinish();
                }
            }
        });
    }


    /**
     * 异步带文件+text的post
     *
     * @param uploadFileKeyValue 文件key-value,可以传入多个进行上传
     */
    public static void post(final Context context, String url, JSONObject jsonObject, Map<String, File> uploadFileKeyValue, final ILoadingListener listener) {
        if (!NetUtils.isNetworkAvailable(context)) {
            NetUtils.showToast(context, R.string.net_error);
            if (listener != null) {
                listener.onLoadingNoNetWork();
                return;
            }
        }
        AsyncHttpClient client = getAsyncClient();
        RequestParams params = new RequestParams();
        params.add(JSONPARAM1, "" + jsonObject);
        // A file is attached under its key only if it is non-null and exists; missing files are
        // skipped silently, one that cannot be opened is logged and dropped, and the rest of the
        // form is still sent.
        if (uploadFileKeyValue != null && !uploadFileKeyValue.isEmpty()) {
            for (Map.Entry<String, File> en : uploadFileKeyValue.entrySet()) {
                if (en.getValue() != null && en.getValue().exists()) {
                    try {
                        // Prefixing with an empty string turns a null key into the text "null".
                        params.put("" + en.getKey(), en.getValue());
                    } catch (FileNotFoundException e1) {
                        LogUtils.d("----->uploade file exception:" + e1);
                        e1.printStackTrace();
                    }
                }
            }
        }
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (listener != null) {
                    listener.onLoadingStart();
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                if (listener != null) {
                    listener.onLoadingSuccess(statusCode, response);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errowResponse) {
                super.onFailure(statusCode, e, errowResponse);
                NetUtils.dealWithException(context, e);
                if (listener != null) {
                    listener.onLoadingFailure(statusCode, e, errowResponse);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (listener != null) {
                    listener.onLoadingFinish();
                }
            }
        });
    }


    /**
     * 同步post请求
     */
    public static void postSync(final Context context, String url, JSONObject jsonObject) {
        // Without network nothing is sent and only the toast is queued; with network the reply
        // goes to a plain AsyncHttpResponseHandler, so its content is discarded.
        if (!NetUtils.isNetworkAvailable(context)) {
            // The caller's worker thread has no looper to show a toast on, so the main thread shows it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    NetUtils.showToast(context, R.string.net_error);
                }
            });
        } else {
            SyncHttpClient httpClient = getSyncClient();
            RequestParams params = new RequestParams();
            params.add(JSONPARAM1, "" + jsonObject);
            // Blocks the calling thread until the request completes.
            httpClient.post(url, params, new AsyncHttpResponseHandler());
        }
    }


    /**
     * 同步post请求
     */
    public static void postSync(final Context context, String url, JSONObject jsonObject, final ILoadingListener listener) {
        if (!NetUtils.isNetworkAvailable(context)) {
            // The caller's worker thread has no looper to show a toast on, so the main thread shows it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    NetUtils.showToast(context, R.string.net_error);
                }
            });
            // As in the asynchronous posts, a null listener does not return here, so the request
            // is still attempted after the toast.
            if (listener != null) {
                listener.onLoadingNoNetWork();
                return;
            }
        }
        SyncHttpClient client = getSyncClient();
        RequestParams params = new RequestParams();
        params.add(JSONPARAM1, "" + jsonObject);
        // SyncHttpClient runs this handler's callbacks before post returns, so the listener is
        // called on the caller's thread rather than the main thread.
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (listener != null) {
                    listener.onLoadingStart();
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                if (listener != null) {
                    listener.onLoadingSuccess(statusCode, response);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errowResponse) {
                super.onFailure(statusCode, e, errowResponse);
                NetUtils.dealWithException(context, e);
                if (listener != null) {
                    listener.onLoadingFailure(statusCode, e, errowResponse);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (listener != null) {
                    listener.onLoadingFinish();
                }
            }
        });
    }

    /**
     * 异步GET请求
     *
     * @param context 用于toast和检查网络
     */
    public static void getAsync(Context context, String url, Map<String, String> content, final ILoadingListener listener) {
        // Same offline handling as post; the content map becomes query parameters, so {page=2} is
        // requested as url?page=2 when the url has no query of its own.
        if (!isNetworkAvailable(context)) {
            NetUtils.showToast(context, R.string.net_error);
            if (listener != null) {
                listener.onLoadingNoNetWork();
                return;
            }
        }
        AsyncHttpClient client = getAsyncClient();
        RequestParams params = new RequestParams(content);
        // Passing the context lets async-http group this request under it, so it can be cancelled
        // by context.
        client.get(context, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (listener != null) {
                    listener.onLoadingStart();
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                if (listener != null) {
                    listener.onLoadingSuccess(statusCode, response);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable e, JSONObject errowResponse) {
                super.onFailure(statusCode, e, errowResponse);
                NetUtils.dealWithException(context, e);
                if (listener != null) {
                    listener.onLoadingFailure(statusCode, e, errowResponse);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (listener != null) {
                    listener.onLoadingFinish();
                }
            }
        });
    }

    public static void showToast(Context context, String text) {
        if (context != null) {
            // A null context is ignored; a null text is shown as "null".
            Toast.makeText(context, text + "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toast 传入String id
     *
     * @param strId   string资源的id
     */
    public static void showToast(Context context, int strId) {
        if (context != null) {
            // An unknown id makes getString throw Resources.NotFoundException.
            Toast.makeText(context, "" + context.getResources().getString(strId), Toast.LENGTH_SHORT).show();
        }
    }


}
