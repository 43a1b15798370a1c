/*
 * Wraps the app's HTTP traffic with its server in static methods built on xUtils HttpUtils. Most
 * public methods take one of two shapes. Asynchronous methods first test connectivity with
 * isNetworkConnected and report an offline state through setFailure; otherwise they fill a
 * RequestParams, add headers with SetProtocolHead and hand a RequestCallBack<String> to get,
 * getNoCache or post. Most synchronous methods skip the connectivity test, block on getSync or
 * postSync, return the ResponseStream and let HttpException reach the caller. A third group packs
 * its fields into a JSONObject sent as one json query parameter by POST, with the user id read
 * from the application singleton instead of uid and token headers. Each request builds a fresh
 * HttpUtils, so calls share only the global login state and PAGE_SIZE.
 */
package com.soltelor.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.soltelor.app.bean.Comment;
import com.soltelor.app.bean.Floor;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.data.weightloss.GroupCreateModel;
import com.soltelor.app.model.db.table.DbHelper;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.foodcaloriesquery.FoodsEntity;
import com.soltelor.app.ui3.foodcaloriesquery.SportsEntity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Api接口类
 *
 */
@SuppressWarnings("ALL")
public class ApiClient {

    /**
     * 每页条数
     */
    private final static int PAGE_SIZE = 20;

    /**
     * Generic four-stage callback: start, success, failure with the HttpException and a message,
     * and transfer progress. The request methods in this class take xUtils RequestCallBack<String>
     * rather than this interface.
     */
    public interface MyRequestCallBack<T> {
        void onStart(T data);

        void onSuccess(T data);

        void onFailure(HttpException exception, String content);

        void onLoading(long total, long current, boolean isUploading);

    }

    /**
     * 初始化HttpUtils，不使用缓存
     */
    private static HttpUtils getHttp() {
        // A new HttpUtils is made for every request and never reused, so settings applied to one
        // instance cannot affect another call.
        HttpUtils http = new HttpUtils();
        // Expiry zero stops cached GET responses from being reused by this instance, so list and
        // detail calls always reach the server rather than showing stale pages.
        http.configCurrentHttpCacheExpiry(0);
        return http;
    }

    /**
     * 异步GET请求
     */
    private static void get(String pUrl, RequestParams pParams, RequestCallBack<String> pCallBack) {
        HttpUtils http = getHttp();
        // Returns at once; xUtils runs the request in the background and reports start, progress,
        // success or failure through pCallBack.
        http.send(HttpMethod.GET, pUrl, pParams, pCallBack);
    }

    /**
     * 异步GET请求（无缓存）
     */
    private static void getNoCache(String pUrl, RequestParams pParams, RequestCallBack<String> pCallBack) {
        HttpUtils http = getHttp();
        // getHttp already set the expiry to zero, so this repeats the same setting, and GET
        // requests made through get and getNoCache end up configured the same way.
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpMethod.GET, pUrl, pParams, pCallBack);
    }

    /**
     * 异步POST请求
     */
    private static void post(String pUrl, RequestParams pParams, RequestCallBack<String> pCallBack) {
        HttpUtils http = getHttp();
        // For POST, parameters added with addQueryStringParameter still ride on the URL; only
        // addBodyParameter values, such as the numbered image files, go in the request body.
        http.send(HttpMethod.POST, pUrl, pParams, pCallBack);
    }

    /**
     * Blocking GET. It returns the server's response stream or throws HttpException, and reading
     * the stream is left to the caller. Android forbids network I/O on the main thread, so every
     * method built on this must run on a worker thread.
     */
    private static ResponseStream getSync(String pUrl, RequestParams pParams) throws HttpException {
        HttpUtils http = getHttp();
        http.configCurrentHttpCacheExpiry(0);
        return http.sendSync(HttpMethod.GET, pUrl, pParams);
    }

    /**
     * Blocking POST with parameters. It is the transport for all the JSON-style methods below,
     * which put their whole payload in the single json query parameter.
     */
    private static ResponseStream postSync(String pUrl, RequestParams pParams) throws HttpException {
        HttpUtils http = getHttp();
        http.configCurrentHttpCacheExpiry(0);
        return http.sendSync(HttpMethod.POST, pUrl, pParams);
    }

    /**
     * Blocking POST with no RequestParams at all. The request carries no query, no body and none
     * of the uid, token or origin headers that SetProtocolHead adds.
     */
    private static ResponseStream postSync(String pUrl) throws HttpException {
        HttpUtils http = getHttp();
        http.configCurrentHttpCacheExpiry(0);
        return http.sendSync(HttpMethod.POST, pUrl);
    }

    /**
     * 判断是否有网络
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        // Needs a Context only to reach the system ConnectivityManager; the result reflects the
        // device state at the moment of the call.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, for example with
        // every radio off, and the null check then turns that into false.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A link that is still connecting counts as online. A request started then can still fail
        // later with HttpException and reach onFailure through xUtils rather than through
        // setFailure.
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * 添加协议头（登录时附带uid和token）
     */
    public static RequestParams SetProtocolHead(Context context, RequestParams params) {
        // uid and token are read from the application singleton on every call, so a request built
        // while logged out carries neither header.
        if (soltelorApplication.getInstance().isLogin()) {
            params.addHeader("uid", "" + soltelorApplication.getInstance().getUid());
            params.addHeader("token", soltelorApplication.getInstance().getToken());
        }
        // origin is added for every request that passes through here, logged in or not. The same
        // params object is changed and returned, so callers may ignore the return value, as each
        // caller in this class does.
        params.addHeader("origin", "android");
        return params;
    }

    /**
     * 获取话题（原圈子）
     */
    public static void getCircleTopicList(Context context, int cid, int type, int page,
                                          RequestCallBack<String> pCallBack) {
        // Offline path: the callback receives onFailure with a bare HttpException and the text
        // "网络未连接" before this method returns, and no request is made. Every asynchronous method
        // below starts with this same guard.
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Page-based paging: index carries the caller's page number unchanged and num is fixed
            // at PAGE_SIZE, so each call asks for up to 20 topics. cid picks the circle and type
            // is passed through as given.
            params.addQueryStringParameter("index", "" + page);
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            params.addQueryStringParameter("cid", "" + cid);
            params.addQueryStringParameter("type", "" + type);
            LogUtils.d("cid:" + cid);
            // Headers are added after the query fields because the params object handed to get
            // must already hold everything the request sends.
            SetProtocolHead(context, params);
            get(HConst.CIRCLE_TOPIC_LIST, params, pCallBack);
        }
    }

    /**
     * 获取话题（原圈子）同步调用
     */
    public static ResponseStream getTopicListSync(Context context, int cid, int type, int page) throws HttpException {
        // Blocking twin of getCircleTopicList. It builds the same four fields and the same headers
        // but skips the connectivity test, so an offline device surfaces as HttpException from
        // getSync.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("index", "" + page);
        params.addQueryStringParameter("num", "" + PAGE_SIZE);
        params.addQueryStringParameter("cid", "" + cid);
        params.addQueryStringParameter("type", "" + type);
        SetProtocolHead(context, params);
        LogUtils.d("cid:" + cid + " type:" + type + " page:" + page);
        return getSync(HConst.CIRCLE_TOPIC_LIST, params);
    }

    /**
     * JSON-style topic list. Its field names differ from the query-style version: channelId for
     * cid, start for page and offset for the page size. The user id goes inside the JSON instead
     * of a header, and no SetProtocolHead call is made. Example: uid 7, cid 3, type 1 and page 0
     * give the strings userId "7", channelId "3", start "0", offset "20" and type "1".
     */
    public static ResponseStream getTopicListSync2(Context context, int cid, int type, int page) throws HttpException {
        Map<String, String> p = new HashMap<>();
        p.put("userId", "" + soltelorApplication.getInstance().getUid());
        p.put("channelId", "" + cid);
        p.put("start", "" + page);
        p.put("offset", "" + PAGE_SIZE);
        p.put("type", type + "");
        // The map is Map<String,String>, so every value reaches the JSON as a string; the server
        // receives "20", not 20. HashMap gives no fixed key order.
        JSONObject json = new JSONObject(p);
        LogUtils.d("--->json:" + json);
        RequestParams params = new RequestParams();
        // The whole JSON text becomes the value of one query parameter named json, which postSync
        // places on the URL.
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("--->cid:" + cid + " type:" + type + " page:" + page + " url:" + HConst.GET_CIRCLE_TOPICS);
        return postSync(HConst.GET_CIRCLE_TOPICS, params);
    }

    /**
     * Likes a single comment. The caller's fid is sent as commentId next to the current user's id,
     * as a blocking POST.
     */
    public static ResponseStream praiseCommentSync(Context context, int fid) throws HttpException {
        Map<String, String> p = new HashMap<>();
        p.put("userId", "" + soltelorApplication.getInstance().getUid());
        p.put("commentId", "" + fid);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("url:" + HConst.PRAISE_COMMENT);
        return postSync(HConst.PRAISE_COMMENT, params);
    }

    /**
     * 获取推荐话题列表
     */
    public static void getRecommendTopicsList(Context context, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            SetProtocolHead(context, params);
            get(HConst.RECOMMEND_TOPIC_LIST, params, pCallBack);
        }
    }

    /**
     * 获取推荐话题列表（同步调用）
     */
    public static ResponseStream getRecommendTopicListSync(Context context) throws HttpException {
        RequestParams params = new RequestParams();
        SetProtocolHead(context, params);
        return getSync(HConst.RECOMMEND_TOPIC_LIST, params);
    }

    /**
     * 获取话题详情
     */
    public static void getTopicDetailList(Context context, int maxid, int tid, int type,
                                          RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("maxid", "" + maxid);
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            params.addQueryStringParameter("tid", "" + tid);
            params.addQueryStringParameter("type", "" + type);
            SetProtocolHead(context, params);
            get(HConst.TOPIC_DETAIL, params, pCallBack);
        }
    }

    /**
     * 获取话题详情（同步调用）
     */
    public static ResponseStream getTopicDetailListSync(Context context, int maxid, int tid, int type)
            throws HttpException {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("maxid", "" + maxid);
        params.addQueryStringParameter("num", "" + PAGE_SIZE);
        params.addQueryStringParameter("tid", "" + tid);
        params.addQueryStringParameter("type", "" + type);
        SetProtocolHead(context, params);
        return getSync(HConst.TOPIC_DETAIL, params);
    }

    /**
     * JSON-style topic detail. It carries two paging values: maxId, the caller's cursor, and
     * start, an offset, with offset fixed at 20. type is passed through unchanged.
     */
    public static ResponseStream getTopicDetailListSync2(Context context, int maxid, int tid, int type, int start)
            throws HttpException {
        Map<String, String> p = new HashMap<>();
        p.put("userId", "" + soltelorApplication.getInstance().getUid());
        p.put("topicId", "" + tid);
        p.put("maxId", "" + maxid);
        p.put("offset", "" + PAGE_SIZE);
        p.put("start", "" + start);
        p.put("type", "" + type);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        // The parameters and endpoint are logged more than once here. Anything sent in this
        // request therefore appears in the debug log.
        LogUtils.d("---->param" + json);
        LogUtils.d("---->api " + HConst.GET_TOPIC_DETAIL);
        LogUtils.d("tid:" + tid + " type:" + type + " maxid:" + maxid + " start:" + start + " url:"
                + HConst.GET_TOPIC_DETAIL);
        return postSync(HConst.GET_TOPIC_DETAIL, params);
    }

    /**
     * Shares a topic into the trend feed with just the user id and topicId. No connectivity test
     * is made, so offline use surfaces as HttpException.
     */
    public static ResponseStream shareTopicToTrend(Context context, int tid) throws HttpException {
        Map<String, String> p = new HashMap<>();
        p.put("userId", "" + soltelorApplication.getInstance().getUid());
        p.put("topicId", "" + tid);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("url:" + HConst.SHARE_TOPIC);
        return postSync(HConst.SHARE_TOPIC, params);
    }

    /**
     * Loads one answer with its replies. The caller's fid becomes answerId, maxId is the paging
     * cursor, and offset is fixed at PAGE_SIZE.
     */
    public static ResponseStream getAnswerInfoSync(Context context, int maxid, int fid) throws HttpException {
        Map<String, String> p = new HashMap<>();
        p.put("userId", "" + soltelorApplication.getInstance().getUid());
        p.put("answerId", "" + fid);
        p.put("maxId", "" + maxid);
        p.put("offset", "" + PAGE_SIZE);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("fid:" + fid + " maxid:" + maxid + " url:" + HConst.GET_ANSWER_INFO);
        return postSync(HConst.GET_ANSWER_INFO, params);
    }

    /**
     * Creates a topic with its text fields in the JSON and its images as multipart file parts.
     * files must not be null, since its size is read without a check, but an empty list is fine
     * and sends no file parts.
     */
    public static ResponseStream createTopicSync(Context context, Topic topic, ArrayList<String> files)
            throws HttpException {
        Map<String, String> p = new HashMap<>();
        p.put("userId", "" + soltelorApplication.getInstance().getUid());
        p.put("channelId", "" + topic.cid);
        p.put("title", "" + topic.title);
        p.put("content", "" + topic.content);
        // source is always "1" from this method. isShare comes from the topic and is sent as its
        // string form.
        p.put("source", "" + 1);
        p.put("isShare", "" + topic.isShare);
        JSONObject json = new JSONObject(p);
        LogUtils.d("----->param:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        ArrayList<String> tempFiles = new ArrayList<>();
        // Any path whose BitmapUtil.getBitmapSize is above HConst.MAX_SIZE is replaced by the path
        // that BitmapUtil.zoomImage returns for it; smaller images pass through as they are.
        // tempFiles thus keeps the length and order of files, and the next loop relies on that.
        for (int i = 0; i < files.size(); i++) {
            if (HConst.MAX_SIZE < BitmapUtil.getBitmapSize(files.get(i))) {
                tempFiles.add(BitmapUtil.zoomImage(files.get(i), HConst.MAX_SIZE));
            } else {
                tempFiles.add(files.get(i));
            }
        }
        for (int i = 0; i < files.size(); i++) {
            // Part names are 1-based. Three images go out as filedata1, filedata2 and filedata3,
            // each pointing at its compressed or original path.
            params.addBodyParameter("filedata" + (i + 1), new File(tempFiles.get(i)));
            File file = new File(tempFiles.get(i));
            // The existence check only writes a log line; a missing file is still attached as a
            // part.
            if (!file.exists()) {
                LogUtils.d("----->file not exsits");
            } else {
                LogUtils.d("----->file exsits");
            }
        }

        LogUtils.d("------>upfilesize:" + files.size());
        LogUtils.d("----->api:" + (HConst.CREATE_TOPIC));
        return postSync(HConst.CREATE_TOPIC, params);
    }

    /**
     * Fetches the home screen data. The JSON carries only the user id, and the call is a blocking
     * POST without protocol headers.
     */
    public static ResponseStream getHomeDataSync(Context context) throws HttpException {
        Map<String, String> p = new HashMap<>();
        p.put("userId", "" + soltelorApplication.getInstance().getUid());
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("url:" + HConst.GET_HOME_DATA);
        return postSync(HConst.GET_HOME_DATA, params);
    }

    /**
     * Uses the parameterless postSync, so the request identifies no user by header or by JSON.
     */
    public static ResponseStream getTopicIndexSync(Context context) throws HttpException {
        LogUtils.d("url:" + HConst.GET_TOPIC_INDEX);
        return postSync(HConst.GET_TOPIC_INDEX);
    }

    /**
     * 创建评论
     */
    public static ResponseStream createCommentSync(Context context, int tid, int commendId, String content,
                                                   ArrayList<String> files) throws HttpException {
        // parentId is always sent, as "0" for a comment placed on the topic itself. source is
        // fixed at 1 and isShare at 0 for every comment.
        Map<String, String> p = new HashMap<>();
        p.put("userId", "" + soltelorApplication.getInstance().getUid());
        p.put("topicId", "" + tid);
        p.put("content", "" + content);
        p.put("source", "" + 1);
        p.put("isShare", "" + 0);
        p.put("parentId", "" + commendId);
        // commendId 0 marks a comment on the topic (commentObject "1"). Any other value, including
        // a negative one, marks a reply to that comment (commentObject "2"). For example,
        // commendId 42 sends parentId "42" with commentObject "2".
        if (commendId == 0) {
            p.put("commentObject", "" + 1);
        } else {
            p.put("commentObject", "" + 2);
        }
        JSONObject json = new JSONObject(p);
        LogUtils.d("------>param:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        // Unlike createTopicSync, a null file list is allowed here: only a log line is written and
        // the comment goes out without file parts.
        if (files != null) {
            ArrayList<String> tempFiles = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                if (HConst.MAX_SIZE < BitmapUtil.getBitmapSize(files.get(i))) {
                    tempFiles.add(BitmapUtil.zoomImage(files.get(i), HConst.MAX_SIZE));
                } else {
                    tempFiles.add(files.get(i));
                }
            }
            // files and tempFiles have equal length, so indexing tempFiles up to files.size()
            // stays in range.
            for (int i = 0; i < files.size(); i++) {
                params.addBodyParameter("filedata" + (i + 1), new File(tempFiles.get(i)));
            }
            LogUtils.d("------>size:" + files.size());
        } else {
            LogUtils.d("------>files: null");
        }

        LogUtils.d("------>tid:" + tid + " content:" + content + "url:" + HConst.COMMENT_CREATE);
        return postSync(HConst.COMMENT_CREATE, params);
    }

    /**
     * 获取活跃用户
     */
    public static void getActiveUserList(Context context, int cid, int rank, int page,
                                         RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            // Active-user list for one circle, paged by index with num fixed at 20. rank is passed
            // through unchanged.
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("index", "" + page);
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            params.addQueryStringParameter("cid", "" + cid);
            params.addQueryStringParameter("rank", "" + rank);
            SetProtocolHead(context, params);
            get(HConst.CIRCLE_ACTIVE_USER, params, pCallBack);
        }
    }

    /**
     * 获取用户信息
     */
    public static void getUserInfo(Context context, int uid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            // Overload that looks up the user given by uid; the overload without uid asks a
            // different endpoint for the logged-in user.
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("uid", uid + "");
            SetProtocolHead(context, params);
            get(HConst.USER_INFO, params, pCallBack);
        }
    }

    /**
     * 获取回复列表
     */
    public static void getCommentList(Context context, int maxid, int fid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Cursor paging: maxid is sent as given and num is fixed at 20, and the server decides
            // which boundary maxid marks. fid picks the floor whose replies are listed.
            params.addQueryStringParameter("maxid", "" + maxid);
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            params.addQueryStringParameter("fid", "" + fid);
            SetProtocolHead(context, params);
            get(HConst.FLOOR_REPLY_LIST, params, pCallBack);
        }
    }

    /**
     * 赞话题
     */
    public static void praiseTopic(Context context, int tid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Praise requests use getNoCache. Because getHttp already sets a zero expiry, this GET
            // is configured just like one sent through get.
            params.addQueryStringParameter("tid", "" + tid);
            SetProtocolHead(context, params);
            LogUtils.d("praise tid:" + tid);
            getNoCache(HConst.PRAISE_TOPIC, params, pCallBack);
        }
    }

    /**
     * 赞回复
     */
    public static void praiseFloor(Context context, int tid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // The parameter named tid is sent under the key fid, so callers pass the id of the
            // floor, not of the topic.
            params.addQueryStringParameter("fid", "" + tid);
            SetProtocolHead(context, params);
            getNoCache(HConst.PRAISE_FLOOR, params, pCallBack);
        }
    }

    /**
     * 创建话题
     */
    public static void sendTopic(Context context, Topic topic, ArrayList<String> files, RequestCallBack<String> pCallBack) {
        // Older query-style topic creation: every text field goes on the URL, and the images go as
        // multipart parts through the asynchronous post. files must not be null.
        LogUtils.d("send ...");
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("cid", "" + topic.cid);
            params.addQueryStringParameter("title", "" + topic.title);
            params.addQueryStringParameter("content", "" + topic.content);
            // topic.insert is sent under the key replyflag and topic.score as score, each as its
            // string form.
            params.addQueryStringParameter("replyflag", "" + topic.insert);
            params.addQueryStringParameter("score", "" + topic.score);
            ArrayList<String> tempFiles = new ArrayList<>();
            // Same compression step as createTopicSync: any image above HConst.MAX_SIZE is
            // replaced in place by its zoomed copy, so the order and count of files are kept.
            for (int i = 0; i < files.size(); i++) {
                if (HConst.MAX_SIZE < BitmapUtil.getBitmapSize(files.get(i))) {
                    tempFiles.add(BitmapUtil.zoomImage(files.get(i), HConst.MAX_SIZE));
                } else {
                    tempFiles.add(files.get(i));
                }
            }
            for (int i = 0; i < files.size(); i++) {
                params.addBodyParameter("filedata" + (i + 1), new File(tempFiles.get(i)));
            }

            // Headers are added after the file parts; the order does not matter to RequestParams,
            // but the headers must be in place before post is called.
            SetProtocolHead(context, params);
            LogUtils.d("send post ...");
            post(HConst.SEND_TOPIC, params, pCallBack);
        }
    }

    /**
     * 回复楼层
     */
    public static void sendFloor(Context context, int cid, Floor floor, ArrayList<String> files,
                                 RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // The circle id comes from its own argument, while tid and content come from the
            // Floor. files must not be null, and an empty list sends a text-only floor.
            params.addQueryStringParameter("cid", "" + cid);
            params.addQueryStringParameter("tid", "" + floor.tid);
            params.addQueryStringParameter("content", "" + floor.content);
            ArrayList<String> tempFiles = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                if (HConst.MAX_SIZE < BitmapUtil.getBitmapSize(files.get(i))) {
                    tempFiles.add(BitmapUtil.zoomImage(files.get(i), HConst.MAX_SIZE));
                } else {
                    tempFiles.add(files.get(i));
                }
            }
            for (int i = 0; i < files.size(); i++) {
                params.addBodyParameter("filedata" + (i + 1), new File(tempFiles.get(i)));
            }
            SetProtocolHead(context, params);
            post(HConst.SEND_FLOOR, params, pCallBack);
        }
    }

    /**
     * 收藏话题
     */
    public static void favoriteTopic(Context context, int tid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Favoriting uses GET through getNoCache with only the topic id and the headers.
            params.addQueryStringParameter("tid", "" + tid);
            SetProtocolHead(context, params);
            getNoCache(HConst.FAVORITE_TOPIC, params, pCallBack);
        }
    }

    /**
     * 回复评论
     */
    public static void replyFloor(Context context, Comment comment, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Reply to a floor comment. fid and fuid describe the floor and its author, while the
            // replied comment's own id is sent as rid with its author as ruid.
            params.addQueryStringParameter("content", "" + comment.content);
            params.addQueryStringParameter("fid", "" + comment.fid);
            params.addQueryStringParameter("fuid", "" + comment.fuid);
            params.addQueryStringParameter("rid", "" + comment.id);
            params.addQueryStringParameter("ruid", "" + comment.ruid);
            SetProtocolHead(context, params);
            get(HConst.FLOOR_REPLY, params, pCallBack);
        }
    }

    /**
     * 获取用户话题列表
     */
    public static void getUserTipicList(Context context, int uid, int page, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Topic list of any user given by uid, paged by index with num fixed at PAGE_SIZE.
            params.addQueryStringParameter("uid", "" + uid);
            params.addQueryStringParameter("index", "" + page);
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            SetProtocolHead(context, params);
            LogUtils.d("uid:" + uid + " index:" + page + " url:" + HConst.USER_TOPIC);
            get(HConst.USER_TOPIC, params, pCallBack);
        }
    }

    /**
     * 获取用户回复列表
     */
    public static void getUserFloorList(Context context, int uid, int page, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Floor replies posted by the given user, with the same index and num paging as the
            // user topic list.
            params.addQueryStringParameter("uid", "" + uid);
            params.addQueryStringParameter("index", "" + page);
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            SetProtocolHead(context, params);
            get(HConst.USER_FLOOR, params, pCallBack);
        }
    }

    /**
     * 获取收藏列表
     */
    public static void getFavoriteList(Context context, int page, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Favorites of the logged-in user. No uid parameter is sent, so the user is known only
            // through the uid and token headers.
            params.addQueryStringParameter("index", "" + page);
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            SetProtocolHead(context, params);
            get(HConst.FAVORITE_LIST, params, pCallBack);
        }
    }

    /**
     * 获取关注列表（话题）
     */
    public static void getFriendsTopicList(Context context, int page, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Topics from followed users, again identified only by the headers, with page-based
            // paging.
            params.addQueryStringParameter("index", "" + page);
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            SetProtocolHead(context, params);
            get(HConst.FRIENDS_TOPIC, params, pCallBack);
        }
    }

    /**
     * 关注用户
     *
     * @param uid 被关注的用户
     */
    public static void attentionUser(Context context, int uid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // uid is the user being followed; the follower is the logged-in user named in the
            // headers.
            params.addQueryStringParameter("uid", "" + uid);
            SetProtocolHead(context, params);
            getNoCache(HConst.ATTENTION_USER, params, pCallBack);
        }
    }

    /**
     * 消息列表
     */
    public static void getMessageList(Context context, int page, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Message list of the logged-in user with page-based paging.
            params.addQueryStringParameter("index", "" + page);
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            SetProtocolHead(context, params);
            get(HConst.USER_MESSAGE_LIST, params, pCallBack);
        }
    }

    /**
     * 获取xx楼层的内容
     */
    public static void getFloorInfo(Context context, int id, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // A single floor is fetched by its id alone.
            params.addQueryStringParameter("id", "" + id);
            SetProtocolHead(context, params);
            get(HConst.FLOOR_INFO, params, pCallBack);
        }
    }

    /**
     * 新闻与公告
     */
    public static void getNewsInfo(Context context, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            // Requests news and notices with no query fields, only the headers.
            RequestParams params = new RequestParams();
            SetProtocolHead(context, params);
            get(HConst.NEWS_NOTICE, params, pCallBack);
        }
    }

    /**
     * 新闻与公告同步调用
     *
     * @param context
     * @return
     */
    public static ResponseStream getNewsInfoSync(Context context) {
        // Unlike the other synchronous methods, this one checks connectivity and swallows
        // HttpException. It returns null when offline or when the request fails, so callers must
        // test for null rather than catch anything.
        if (!isNetworkConnected(context)) {
            return null;
        } else {
            RequestParams params = new RequestParams();
            SetProtocolHead(context, params);
            // Builds the request directly with getHttp instead of getSync; the instance already
            // has a zero cache expiry, so the result matches a getSync call.
            HttpUtils http = getHttp();
            ResponseStream stream = null;
            try {
                stream = http.sendSync(HttpMethod.GET, HConst.NEWS_NOTICE, params);
            } catch (HttpException e) {
                e.printStackTrace();
            }
            return stream;
        }
    }

    /**
     * 采纳xx回复
     */
    public static void acceptFloor(Context context, int tid, int fid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            // Accepting a reply needs both the topic id and the floor id; it is sent as GET
            // through getNoCache.
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("tid", "" + tid);
            params.addQueryStringParameter("fid", "" + fid);
            SetProtocolHead(context, params);
            getNoCache(HConst.ACCEPT_FLOOR, params, pCallBack);
        }
    }

    /**
     * 查找话题
     */
    public static void searchTopic(Context context, int page, String content, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("index", "" + page);
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            // The search text is placed in the query as it is. A null content is sent as the text
            // "null" because of the string concatenation.
            params.addQueryStringParameter("content", "" + content);
            SetProtocolHead(context, params);
            get(HConst.SEARCH_TOPIC, params, pCallBack);
        }
    }

    /**
     * 统一处理返回结果出错方式
     *
     * @param json
     * @return 出错时返回错误描述，否则返回null
     */
    public static String dealwithError(JSONObject json) {
        // An error is detected by the errcode key being present, whatever its value. For example,
        // {"errcode":0,"desc":"x"} returns "x". If desc is missing, optString yields an empty
        // string, so any non-null result still means an error. A reply without errcode returns
        // null.
        String result = null;
        if (json.has("errcode")) {
            result = json.optString("desc");
        }
        return result;
    }


    /**
     * Checks code against SoltelorResponceCode.CODE_SUCCESS.value. optInt returns 0 when code is
     * absent or not a number, so such a reply counts as an error unless the success value is 0.
     * Every error gives the same fixed message rather than the server's text, and null means
     * success.
     */
    public static String dealwithError2(JSONObject json) {
        String result = null;
        int code = json.optInt("code");
        if (SoltelorResponceCode.CODE_SUCCESS.value != code) {
            result = "网络异常，请检查网络重试哦～";
        }
        return result;
    }

    /**
     * 删除话题
     */
    public static void deleteTopic(Context context, int tid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // The topic id is sent under the generic key id.
            params.addQueryStringParameter("id", "" + tid);
            SetProtocolHead(context, params);
            get(HConst.DELETE_TOPIC, params, pCallBack);
        }
    }

    /**
     * 删除回复
     */
    public static void deleteFloor(Context context, int tid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // The floor id is sent under the key id; the argument is named tid but it identifies
            // the floor to delete.
            params.addQueryStringParameter("id", "" + tid);
            SetProtocolHead(context, params);
            get(HConst.DELETE_FLOOR, params, pCallBack);
        }
    }

    /**
     * 发送clientid
     */
    public static void sendCliendid(Context context, String clientid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // clientid is added without the string concatenation used elsewhere, so the value goes
            // out exactly as the caller passed it.
            params.addQueryStringParameter("clientid", clientid);
            SetProtocolHead(context, params);
            get(HConst.SEND_CLIEND_ID, params, pCallBack);
        }
    }

    // 圈子部分

    /**
     * 获取群组动态
     *
     * @param context
     * @param pCallBack
     */
    public static void getGroupTrends(Context context, int maxid, int gid, int ptype, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Group trend feed with cursor paging: maxid, num fixed at 20, gid for the group and
            // ptype passed through.
            params.addQueryStringParameter("maxid", "" + maxid);
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            params.addQueryStringParameter("gid", "" + gid);
            params.addQueryStringParameter("ptype", "" + ptype);
            SetProtocolHead(context, params);
            get(HConst.GROUP_TRENDS, params, pCallBack);
        }
    }

    /**
     * 获取群组动态（同步调用）
     */
    public static ResponseStream getGroupTrendsSync(Context context, int maxid, int gid, int ptype)
            throws HttpException {
        // Blocking twin of getGroupTrends. It builds the same fields without a connectivity test,
        // so failures come back as HttpException.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("maxid", "" + maxid);
        params.addQueryStringParameter("num", "" + PAGE_SIZE);
        params.addQueryStringParameter("gid", "" + gid);
        params.addQueryStringParameter("ptype", "" + ptype);
        SetProtocolHead(context, params);
        return getSync(HConst.GROUP_TRENDS, params);
    }

    /**
     * 获取推荐群组
     *
     * @param context
     * @param pCallBack
     */
    public static void getRecommendGroup(Context context, int index, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Recommended groups are requested by POST with page-based paging; the fields still
            // travel as query parameters.
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            params.addQueryStringParameter("index", "" + index);
            SetProtocolHead(context, params);
            post(HConst.RECOMMEND_GROUP, params, pCallBack);
        }
    }

    /**
     * 获取all推荐动态
     *
     * @param context
     * @param pCallBack
     */
    public static void getAllTrends(Context context, int maxid, int type, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // The method's type argument is sent under the key ptype, the same key that the group
            // and user trend calls use.
            params.addQueryStringParameter("maxid", "" + maxid);
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            params.addQueryStringParameter("ptype", "" + type);
            SetProtocolHead(context, params);
            LogUtils.d("all trends:" + HConst.ALL_TRENDS + " maxid:" + maxid + " type:" + type);
            get(HConst.ALL_TRENDS, params, pCallBack);
        }
    }

    /**
     * 获取all推荐动态 同步调用
     */
    public static ResponseStream getAllTrendsSync(Context context, int maxid, int type) throws HttpException {
        // Blocking twin of getAllTrends with identical fields and headers.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("maxid", "" + maxid);
        params.addQueryStringParameter("num", "" + PAGE_SIZE);
        params.addQueryStringParameter("ptype", "" + type);
        SetProtocolHead(context, params);
        return getSync(HConst.ALL_TRENDS, params);
    }

    /**
     * 获取社区列表
     *
     * @param context
     * @param pCallBack
     */
    public static void getCircleList(Context context, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            // The circle list takes no query fields; the endpoint is logged before the request.
            RequestParams params = new RequestParams();
            SetProtocolHead(context, params);
            LogUtils.d("HConst.CIRCLE_LIST:" + HConst.CIRCLE_LIST);
            get(HConst.CIRCLE_LIST, params, pCallBack);
        }
    }

    /**
     * 获取减肥计划列表
     *
     * @param context
     * @param pCallBack
     */
    public static void getWeightList(Context context, int maxid, int num, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Unlike most lists, the page size here comes from the caller's num rather than
            // PAGE_SIZE.
            params.addQueryStringParameter("maxid", "" + maxid);
            params.addQueryStringParameter("num", "" + num);
            SetProtocolHead(context, params);
            get(HConst.WEIGHT_LIST, params, pCallBack);
        }
    }

    /**
     * 获取健康调查
     *
     * @param context
     * @param pCallBack
     */
    public static void getHealthSurvey(Context context, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            // The health survey is fetched with headers only.
            RequestParams params = new RequestParams();
            SetProtocolHead(context, params);
            get(HConst.HEALTH_SURVEY, params, pCallBack);
        }
    }

    /**
     * 发送动态
     *
     * @param context
     * @param trend
     * @param pCallBack
     */
    public static void sendTrend(Context context, TrendsModel trend, int type, ArrayList<String> files, int tagId,
                                 RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // The post text comes from trend.mContent, and the type argument is sent as ptype.
            params.addQueryStringParameter("content", "" + trend.mContent);
            params.addQueryStringParameter("ptype", "" + type);
            // A tagId of 0 means no tag, and the parameter is left out entirely rather than sent
            // as "0".
            if (0 != tagId) {
                params.addQueryStringParameter("tagId", "" + tagId);
            }
            ArrayList<String> tempFiles = new ArrayList<>();
            // Same compression step as topic creation. files must not be null, and each path above
            // HConst.MAX_SIZE is swapped for its zoomed copy before it is attached as filedataN.
            for (int i = 0; i < files.size(); i++) {
                if (HConst.MAX_SIZE < BitmapUtil.getBitmapSize(files.get(i))) {
                    tempFiles.add(BitmapUtil.zoomImage(files.get(i), HConst.MAX_SIZE));
                } else {
                    tempFiles.add(files.get(i));
                }
            }
            for (int i = 0; i < files.size(); i++) {
                params.addBodyParameter("filedata" + (i + 1), new File(tempFiles.get(i)));
            }
            SetProtocolHead(context, params);
            LogUtils.d("---->send trend content:" + trend.mContent + " ptype:" + type + " url:" + HConst.SEND_TREND);
            post(HConst.SEND_TREND, params, pCallBack);
        }
    }

    /**
     * 发送体重
     *
     * @param context
     * @param pCallBack
     */
    public static void sendWeightTrend(Context context, double weight, String content, int type,
                                       RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // The weight double is turned into text by Java's string concatenation: 62.5 becomes
            // "62.5" and 60 becomes "60.0". The request is a GET, not a POST.
            params.addQueryStringParameter("weight", "" + weight);
            params.addQueryStringParameter("ptype", "" + type);
            params.addQueryStringParameter("content", "" + content);
            SetProtocolHead(context, params);
            get(HConst.SEND_WEIGHT_TREND, params, pCallBack);

        }
    }

    /**
     * 赞动态
     *
     * @param context
     * @param pCallBack
     */
    public static void praiseTrend(Context context, int pid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Praising a trend sends only its pid, as GET through getNoCache.
            params.addQueryStringParameter("pid", "" + pid);
            SetProtocolHead(context, params);
            getNoCache(HConst.PRAISE_TREND, params, pCallBack);
        }
    }

    /**
     * 获取群组标签
     *
     * @param context
     * @param pCallBack
     */
    public static void getGroupTag(Context context, int index, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Group tags are paged by index with num fixed at 20 and sent by POST.
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            params.addQueryStringParameter("index", "" + index);
            SetProtocolHead(context, params);
            post(HConst.GROUP_TAG, params, pCallBack);
        }
    }

    /**
     * 获取对应标签下的群组
     *
     * @param context
     * @param pCallBack
     */
    public static void getGroupByTag(Context context, int tid, int index, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Here tid is the tag id whose groups are listed, sent next to the page index and
            // PAGE_SIZE.
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            params.addQueryStringParameter("index", "" + index);
            params.addQueryStringParameter("tid", "" + tid);
            SetProtocolHead(context, params);
            post(HConst.GROUP_BY_TAG, params, pCallBack);
        }
    }

    /**
     * 收藏动态
     *
     * @param context
     * @param pCallBack
     */
    public static void collectTrend(Context context, int pid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Collecting a trend sends its pid through getNoCache.
            params.addQueryStringParameter("pid", "" + pid);
            SetProtocolHead(context, params);
            getNoCache(HConst.COLLECT_TREND, params, pCallBack);
        }
    }

    /**
     * 获取首页动态
     *
     * @param context
     * @param pCallBack
     */
    public static void getHomeTrends(Context context, int index, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // The caller's index is sent under the key maxid, so this feed uses cursor paging even
            // though the argument is named index.
            params.addQueryStringParameter("maxid", "" + index);
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            SetProtocolHead(context, params);
            get(HConst.HOME_TRENDS, params, pCallBack);
        }
    }

    /**
     * 获取首页动态（同步调用）
     *
     * @param context
     */
    public static ResponseStream getHomeTrendsSync(Context context, int index) throws HttpException {
        // Blocking twin of getHomeTrends with the same maxid mapping.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("maxid", "" + index);
        params.addQueryStringParameter("num", "" + PAGE_SIZE);
        SetProtocolHead(context, params);
        LogUtils.d("HConst.HOME_TRENDS:" + HConst.HOME_TRENDS);
        return getSync(HConst.HOME_TRENDS, params);
    }

    /**
     * 获取群组咨询
     *
     * @param context
     * @param pCallBack
     */
    public static void getGroupNewsList(Context context, int maxid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Group news with maxid cursor paging and num fixed at 20.
            params.addQueryStringParameter("maxid", "" + maxid);
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            SetProtocolHead(context, params);
            get(HConst.GROUP_NEWS_LIST, params, pCallBack);
        }
    }

    /**
     * 创建群
     *
     * @param context
     * @param model
     * @param pCallBack
     */
    public static void createCroup(Context context, GroupCreateModel model, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Model fields are renamed on the way out: mOath becomes info, mGroupRules becomes
            // rule and mIntro becomes intro. Null fields turn into the text "null".
            params.addQueryStringParameter("name", "" + model.mName);
            params.addQueryStringParameter("info", "" + model.mOath);
            params.addQueryStringParameter("method", "" + model.mMethod);
            params.addQueryStringParameter("intro", "" + model.mIntro);
            params.addQueryStringParameter("rule", "" + model.mGroupRules);
            params.addQueryStringParameter("tag", "" + model.mTag);
            // The group image is attached only when mGroupImg is not null or empty. It goes as one
            // part named filedata, without a number and without the compression step the other
            // uploads use.
            if (!TextUtils.isEmpty(model.mGroupImg)) {
                params.addBodyParameter("filedata", new File(model.mGroupImg));
            }
            SetProtocolHead(context, params);
            post(HConst.CREATE_GROUP, params, pCallBack);
        }
    }

    /**
     * 更新群
     *
     * @param context
     * @param model
     * @param pCallBack
     */
    public static void updateCroup(Context context, GroupCreateModel model, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Same fields as createCroup, plus the group id from model.mId so the server knows
            // which group to change.
            params.addQueryStringParameter("id", "" + model.mId);
            params.addQueryStringParameter("name", "" + model.mName);
            params.addQueryStringParameter("info", "" + model.mOath);
            params.addQueryStringParameter("method", "" + model.mMethod);
            params.addQueryStringParameter("intro", "" + model.mIntro);
            params.addQueryStringParameter("rule", "" + model.mGroupRules);
            params.addQueryStringParameter("tag", "" + model.mTag);
            if (!TextUtils.isEmpty(model.mGroupImg)) {
                params.addBodyParameter("filedata", new File(model.mGroupImg));
            }
            LogUtils.d("update model:" + model.toString());
            SetProtocolHead(context, params);
            post(HConst.UPDATE_GROUP, params, pCallBack);
        }
    }

    /**
     * 获取群组热门标签
     *
     * @param context
     * @param pCallBack
     */
    public static void getGroupHotTag(Context context, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Hot tags take no query fields, only the headers.
            SetProtocolHead(context, params);
            get(HConst.GROUP_HOT_TAG, params, pCallBack);
        }
    }

    /**
     * 活跃群组
     *
     * @param context
     * @param pCallBack
     */
    public static void getActiveGroup(Context context, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Active groups are requested by POST with no fields at all beyond the headers.
            SetProtocolHead(context, params);
            post(HConst.ACTIVE_GROUP, params, pCallBack);
        }
    }

    /**
     * 获取群公告
     *
     * @param context
     * @param pCallBack
     */
    public static void getGroupNotice(Context context, int gid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // The group id is the only query field; the whole params object and the endpoint are
            // logged before sending.
            params.addQueryStringParameter("gid", "" + gid);
            SetProtocolHead(context, params);
            LogUtils.d("--->params" + params);
            LogUtils.d("--->api" + HConst.GROUP_NOTICE);
            get(HConst.GROUP_NOTICE, params, pCallBack);
        }
    }

    /**
     * 搜索群组
     *
     * @param context
     * @param pCallBack
     */
    public static void searchGroupList(Context context, int index, String key, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Group search uses page-based paging with num fixed at 20.
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            params.addQueryStringParameter("index", "" + index);
            try {
                // The key is URL-encoded as UTF-8 before it is added. Every Java platform must
                // support UTF-8, so the catch branch, which would leave key out, is not expected
                // to run. A null key makes URLEncoder.encode throw before any request is made.
                String keyValue = URLEncoder.encode(key, "utf-8");
                params.addQueryStringParameter("key", "" + keyValue);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            SetProtocolHead(context, params);
            post(HConst.SEARCH_GROUP, params, pCallBack);
        }
    }

    /**
     * 获取收藏动态
     *
     * @param context
     * @param pCallBack
     */
    public static void getCollectTrends(Context context, int uid, int maxid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("maxid", "" + maxid);
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            params.addQueryStringParameter("uid", "" + uid);
            SetProtocolHead(context, params);
            get(HConst.COLLECT_TRENDS_LIST, params, pCallBack);
        }
    }

    /**
     * 更新用户信息
     *
     * @param context
     * @param pCallBack
     */
    public static void updateUserInfo(Context context, DataPersonal model, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Model fields are renamed on the way out: mOath becomes info and mProvince becomes
            // area, and every value is sent as text.
            params.addQueryStringParameter("uid", "" + model.mUid);
            params.addQueryStringParameter("nickname", "" + model.mNickname);
            params.addQueryStringParameter("birthday", "" + model.mBirthday);
            params.addQueryStringParameter("gender", "" + model.mGender);
            params.addQueryStringParameter("info", "" + model.mOath);
            params.addQueryStringParameter("area", "" + model.mProvince);
            params.addQueryStringParameter("city", "" + model.mCity);
            params.addQueryStringParameter("job", "" + model.mJob);
            // A new avatar is uploaded only when mFaceUrl is not empty, as one uncompressed part
            // named filedata; otherwise only the text fields are posted.
            if (!TextUtils.isEmpty(model.mFaceUrl)) {
                params.addBodyParameter("filedata", new File(model.mFaceUrl));
                LogUtils.d("update model faceUrl:" + model.mFaceUrl);
            }
            LogUtils.d("update model:" + model.toString());
            SetProtocolHead(context, params);
            List<NameValuePair> ls = params.getQueryStringParams();
            for (int i = 0; i < ls.size(); i++) {
            }
            post(HConst.UPDATE_USER_INFO, params, pCallBack);
        }
    }

    /**
     * 获取提到我的动态
     *
     * @param context
     * @param pCallBack
     */
    public static void getAtTrendList(Context context, int maxid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Mentions of the current user, with maxid cursor paging. old is always sent as "1".
            params.addQueryStringParameter("maxid", "" + maxid);
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            params.addQueryStringParameter("old", "" + 1);
            SetProtocolHead(context, params);
            get(HConst.ATME_TRENDS_LIST, params, pCallBack);
        }
    }

    /**
     * 提交健康调查结果
     *
     * @param context
     * @param pCallBack
     */
    public static void uploadSurvey(Context context, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Sends the survey stored in the local database together with the current uid and a
            // device key from SystemUtils.getLocalMacAddressFromIp.
            params.addQueryStringParameter("uid", "" + soltelorApplication.getInstance().getUid());
            params.addQueryStringParameter("key", "" + SystemUtils.getLocalMacAddressFromIp(context));
            // The stored survey is read directly, so one must already exist in the database before
            // this is called.
            params.addQueryStringParameter("info", "" + DbHelper.getInstance().getSurvey().survey);
            SetProtocolHead(context, params);
            post(HConst.SAVE_SURVEY, params, pCallBack);
        }
    }

    /**
     * 获取个人动态
     *
     * @param context
     * @param uid
     * @param maxid
     * @param pCallBack
     */
    public static void getUserTrends(Context context, int uid, int maxid, int type, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Trends of the given user with maxid cursor paging; type goes out as ptype.
            params.addQueryStringParameter("uid", "" + uid);
            params.addQueryStringParameter("maxid", "" + maxid);
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            params.addQueryStringParameter("ptype", "" + type);
            SetProtocolHead(context, params);
            LogUtils.d("uid:" + uid + " ptype:" + type);
            get(HConst.USER_TRENDS_LIST, params, pCallBack);
        }
    }

    /**
     * 获取推荐群组
     *
     * @param context
     * @param pCallBack
     */
    public static void getRecommendGroupNew(Context context, int index, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Recommended groups from a second endpoint, paged by index and sent by POST.
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            params.addQueryStringParameter("index", "" + index);
            SetProtocolHead(context, params);
            post(HConst.RECOMMEND_GROUP_LIST, params, pCallBack);
        }
    }

    /**
     * 获取推荐群组（同步调用）
     *
     * @param context
     */
    public static ResponseStream getRecommendGroupNewSync(Context context, int index) throws HttpException {
        // Blocking version of the recommended group list, sent by GET with the same index and num
        // fields.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("num", "" + PAGE_SIZE);
        params.addQueryStringParameter("index", "" + index);
        SetProtocolHead(context, params);
        return getSync(HConst.RECOMMEND_GROUP_LIST, params);
    }

    /**
     * 获取首页的关注动态
     *
     * @param context
     * @param maxid
     * @param pCallBack
     */
    public static void getFriendsTrends(Context context, int maxid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // Feed from followed users with maxid paging; the current user is known only through
            // the headers.
            params.addQueryStringParameter("maxid", "" + maxid);
            params.addQueryStringParameter("num", "" + PAGE_SIZE);
            SetProtocolHead(context, params);
            get(HConst.FRIENDS_TRENDS, params, pCallBack);
        }
    }

    /**
     * 获取首页的关注动态（同步调用）
     *
     * @param context
     * @param maxid
     */
    public static ResponseStream getFriendsTrendsSync(Context context, int maxid) throws HttpException {
        // Blocking twin of getFriendsTrends.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("maxid", "" + maxid);
        params.addQueryStringParameter("num", "" + PAGE_SIZE);
        SetProtocolHead(context, params);
        return getSync(HConst.FRIENDS_TRENDS, params);
    }

    /**
     * Shared offline path for every asynchronous method. A null callback is tolerated, so an
     * offline call without a callback ends silently. onFailure runs inside the calling method
     * before it returns, not later from xUtils.
     */
    private static void setFailure(RequestCallBack<String> pCallBack) {
        if (pCallBack != null) {
            // The HttpException carries no code or message; callers that show a reason must use
            // the second argument.
            pCallBack.onFailure(new HttpException(), "网络未连接");
        }
    }

    /**
     * 登出
     */
    public static void logout(Context context, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // The logout request sends the uid and token of the session being ended, so it must be
            // made before the application clears its login state.
            SetProtocolHead(context, params);
            getNoCache(HConst.USER_LOGOUT, params, pCallBack);
        }
    }

    /**
     * 更新调查信息，值为0的项不提交
     */
    public static void updateSurveyInfo(Context context, float initweight, float targetweight, int height,
                                        RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // A zero value means the field is unchanged and it is left out. For example, (0f,
            // 55.5f, 0) sends only targetweight=55.5. The float checks are exact comparisons with
            // zero.
            if (0 != initweight) {
                params.addQueryStringParameter("initweight", "" + initweight);
            }
            if (0 != targetweight) {
                params.addQueryStringParameter("targetweight", "" + targetweight);
            }
            if (0 != height) {
                params.addQueryStringParameter("height", "" + height);
            }
            SetProtocolHead(context, params);
            getNoCache(HConst.UPDATE_SURVEY_INFO, params, pCallBack);
        }
    }

    /**
     * 举报
     */
    public static void reportUser(Context context, int type, int uid, int pid, int rid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // All four ids are always sent, with zeros for whatever the report does not target.
            params.addQueryStringParameter("type", "" + type);
            params.addQueryStringParameter("uid", "" + uid);
            params.addQueryStringParameter("pid", "" + pid);
            params.addQueryStringParameter("rid", "" + rid);
            SetProtocolHead(context, params);
            getNoCache(HConst.REPORT, params, pCallBack);
        }
    }

    /**
     * 话题-》举报
     *
     * @param type 为4时id作为话题id，否则作为评论id
     */
    public static void reportTopic(Context context, int type, int id, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            params.addQueryStringParameter("type", "" + type);
            // uid, pid and rid are fixed at 0, so this shares the REPORT endpoint with reportUser
            // while adding topicId and commentId.
            params.addQueryStringParameter("uid", "" + 0);
            params.addQueryStringParameter("pid", "" + 0);
            params.addQueryStringParameter("rid", "" + 0);
            int topicId = 0;
            int commentId = 0;
            // type 4 sends id as topicId and commentId 0; any other type does the reverse. For
            // example, type 4 with id 57 sends topicId=57 and commentId=0, while type 5 with id 57
            // sends topicId=0 and commentId=57.
            if (type == 4) {
                topicId = id;
            } else {
                commentId = id;
            }
            params.addQueryStringParameter("topicId", "" + topicId);
            params.addQueryStringParameter("commentId", "" + commentId);
            SetProtocolHead(context, params);
            LogUtils.d("report type:" + type + " topicId:" + topicId + " commentId:" + commentId);
            getNoCache(HConst.REPORT, params, pCallBack);
        }
    }

    /**
     * 保存用户资料，为空的项不提交
     */
    public static void saveUserInfo(Context context, String gender, String todayweight, String targetweight,
                                    String height, String birthday, String object, String food, String sportsCount,
                                    String sportsContent, String part, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // TextUtils.isEmpty is true for both null and "", so either value leaves the field
            // out. For example, only gender "1" and height "170" give a request with just those
            // two fields plus the headers.
            if (!TextUtils.isEmpty(gender)) {
                params.addQueryStringParameter("gender", gender);
            }
            if (!TextUtils.isEmpty(height)) {
                params.addQueryStringParameter("height", "" + height);
            }
            if (!TextUtils.isEmpty(todayweight)) {
                params.addQueryStringParameter("todayweight", todayweight);
            }
            if (!TextUtils.isEmpty(targetweight)) {
                params.addQueryStringParameter("targetweight", targetweight);
            }
            if (!TextUtils.isEmpty(birthday)) {
                params.addQueryStringParameter("birthday", birthday);
            }
            if (!TextUtils.isEmpty(object)) {
                params.addQueryStringParameter("object", object);
            }
            if (!TextUtils.isEmpty(food)) {
                params.addQueryStringParameter("food", food);
            }
            if (!TextUtils.isEmpty(sportsCount)) {
                params.addQueryStringParameter("sportsCount", sportsCount);
            }
            if (!TextUtils.isEmpty(sportsContent)) {
                params.addQueryStringParameter("sportsContent", sportsContent);
            }
            if (!TextUtils.isEmpty(part)) {
                params.addQueryStringParameter("part", part);
            }
            SetProtocolHead(context, params);
            getNoCache(HConst.SAVE_USER_INFO, params, pCallBack);
        }
    }

    /**
     * 获取当前用户信息
     */
    public static void getUserInfo(Context context, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            // Overload without uid: the current user is found from the headers, and the endpoint
            // differs from the uid overload.
            RequestParams params = new RequestParams();
            SetProtocolHead(context, params);
            getNoCache(HConst.GET_USER_INFO, params, pCallBack);
        }
    }

    /**
     * 获取任务排行
     */
    public static ResponseStream getTaskRankList(Context context, int index) throws HttpException {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("index", "" + index);
        // The rank list uses a fixed page size of 18 instead of PAGE_SIZE.
        params.addQueryStringParameter("num", "" + 18);
        SetProtocolHead(context, params);
        return getSync(HConst.GET_OTHER_MEMBER_TASK_RANK_LIST, params);
    }

    /**
     * 获取公共任务
     */
    public static ResponseStream getTaskList(Context context, int type, int index) throws HttpException {
        // Public tasks filtered by type with page-based paging. This blocking overload differs
        // from the callback overload further down, which lists one user's tasks for a date.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("index", "" + index);
        params.addQueryStringParameter("num", "" + PAGE_SIZE);
        params.addQueryStringParameter("type", "" + type);
        SetProtocolHead(context, params);
        return getSync(HConst.GET_TASK_LIST, params);
    }

    /**
     * 搜索食物热量
     */
    public static ResponseStream searchFood(Context context, String keyword, int index) throws HttpException {
        // Food search sends neither user id nor headers; only the page index and the keyword go
        // into the JSON.
        Map<String, String> p = new HashMap<>();
        p.put("index", "" + index);
        p.put("keyword", "" + keyword);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("search food:" + HConst.SEARCH_FOOD + " keyword:" + keyword + " index:" + index);
        return postSync(HConst.SEARCH_FOOD, params);
    }

    /**
     * 搜索运动能量消耗
     */
    public static ResponseStream searchSport(Context context, String keyword, int index) throws HttpException {
        Map<String, String> p = new HashMap<>();
        p.put("index", "" + index);
        p.put("keyword", "" + keyword);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("search food:" + HConst.SEARCH_SPORT + " keyword:" + keyword + " index:" + index);
        return postSync(HConst.SEARCH_SPORT, params);
    }

    /**
     * 热量-》获取当天基础代谢、摄入、消耗和目标的热量
     */
    public static ResponseStream getDailyEnergy(Context context, String queryDate) throws HttpException {
        // queryDate is passed through as given, so its format is set by the caller and the server.
        Map<String, String> p = new HashMap<>();
        p.put("userId", "" + soltelorApplication.getInstance().getUid());
        p.put("queryDate", "" + queryDate);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("get daily energy:" + HConst.GET_DAILY_ENERGY + " queryDate:" + queryDate);
        return postSync(HConst.GET_DAILY_ENERGY, params);
    }

    /**
     * 记录饮食
     */
    public static ResponseStream foodRecord(Context context, int foodId, int mealTime, int weight, String recordDate)
            throws HttpException {
        // Records a meal: foodId, mealTime, weight and recordDate go in the JSON next to the
        // current user id.
        Map<String, String> p = new HashMap<>();
        p.put("userId", "" + soltelorApplication.getInstance().getUid());
        p.put("foodId", "" + foodId);
        p.put("mealTime", "" + mealTime);
        p.put("weight", "" + weight);
        p.put("recordDate", recordDate);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("food Record:" + HConst.FOOD_RECORD + " foodId:" + foodId + " mealTime:" + mealTime + " weight:"
                + weight);
        return postSync(HConst.FOOD_RECORD, params);
    }

    /**
     * 记录运动
     */
    public static ResponseStream sportRecord(Context context, int sportId, int duration, String recordDate)
            throws HttpException {
        // Records exercise with sportId, duration and recordDate alongside the current user id.
        Map<String, String> p = new HashMap<>();
        p.put("userId", "" + soltelorApplication.getInstance().getUid());
        p.put("sportId", "" + sportId);
        p.put("duration", "" + duration);
        p.put("recordDate", recordDate);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("search food:" + HConst.SPORT_RECORD + " sportId:" + sportId + " duration:" + duration
                + " recordDate:" + recordDate);
        return postSync(HConst.SPORT_RECORD, params);
    }

    /**
     * 获取某一类别的食物热量
     */
    public static ResponseStream getFoodByCategory(Context context, String category, int index) throws HttpException {
        // Food list for one category, paged by index with no user id.
        Map<String, String> p = new HashMap<>();
        p.put("index", "" + index);
        p.put("category", "" + category);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("search food:" + HConst.FOOD_BY_CATEGORY + " category:" + category + " index:" + index);
        return postSync(HConst.FOOD_BY_CATEGORY, params);
    }

    /**
     * 获取某一类别的运动能量消耗
     */
    public static ResponseStream getSportByCategory(Context context, String category, int index) throws HttpException {
        Map<String, String> p = new HashMap<>();
        p.put("index", "" + index);
        p.put("category", "" + category);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("search food:" + HConst.SPORT_BY_CATEGORY + " category:" + category + " index:" + index);
        return postSync(HConst.SPORT_BY_CATEGORY, params);
    }

    /**
     * 获取饮食详情
     */
    @Deprecated
    public static ResponseStream getFoodDetail(Context context, int id) throws HttpException {
        // Deprecated variant of getFoodDetail_new. It calls the same FOOD_DETAIL endpoint but
        // without a userId in the JSON.
        Map<String, String> p = new HashMap<>();
        p.put("id", "" + id);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("search food:" + HConst.FOOD_DETAIL + " id:" + id);
        return postSync(HConst.FOOD_DETAIL, params);
    }

    /**
     * 获取饮食记录详情（带用户id）
     */
    public static ResponseStream getFoodDetail_new(Context context, int id, int userId) throws HttpException {
        // userId comes from the caller rather than the application singleton, so details can be
        // asked for a user other than the one logged in.
        Map<String, String> p = new HashMap<>();
        p.put("id", "" + id);
        p.put("userId", "" + userId);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("search food:" + HConst.FOOD_DETAIL + " id:" + id);
        return postSync(HConst.FOOD_DETAIL, params);
    }

    /**
     * 获取群组标签
     */
    public static ResponseStream getGroupTags(Context context, int type) throws HttpException {
        // Group tags filtered by type as a JSON-style blocking POST.
        Map<String, String> p = new HashMap<>();
        p.put("type", "" + type);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("group tags:" + HConst.GROUP_TAGS + " type:" + type);
        return postSync(HConst.GROUP_TAGS, params);
    }

    /**
     * 获取群组详情
     */
    public static ResponseStream getGroupDetail(Context context, int groupId) throws HttpException {
        // Group detail sends only groupId, with no user id and no headers.
        Map<String, String> p = new HashMap<>();
        p.put("groupId", "" + groupId);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("group detail:" + HConst.GROUP_DETAIL);
        return postSync(HConst.GROUP_DETAIL, params);
    }

    /**
     * 创建群（tags参数不提交，固定传空）
     */
    public static ResponseStream createGroup(Context context, String name, int identity, int weightRange, int province,
                                             int city, String tags, String recruitInfo, String leaderInfo, String method, String provision)
            throws HttpException {
        // The tags argument is ignored: tags is always sent as an empty string. The other text
        // arguments turn into "null" when null.
        Map<String, String> p = new HashMap<>();
        p.put("userId", "" + soltelorApplication.getInstance().getUid());
        p.put("name", "" + name);
        p.put("identity", "" + identity);
        p.put("weightRange", "" + weightRange);
        p.put("province", "" + province);
        p.put("city", "" + city);
        p.put("tags", "");
        p.put("recruitInfo", "" + recruitInfo);
        p.put("leaderInfo", "" + leaderInfo);
        p.put("method", "" + method);
        p.put("provision", "" + provision);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("create group:" + HConst.CREATE_NEW_GROUP);
        return postSync(HConst.CREATE_NEW_GROUP, params);
    }

    /**
     * 修改群（tags参数不提交，固定传空）
     */
    public static ResponseStream updateGroup(Context context, int id, String name, int identity, int weightRange, int province,
                                             int city, String tags, String recruitInfo, String leaderInfo, String method, String provision)
            throws HttpException {
        // Same fields as createGroup plus the group id; tags is again always empty whatever the
        // caller passes.
        Map<String, String> p = new HashMap<>();
        p.put("userId", "" + soltelorApplication.getInstance().getUid());
        p.put("id", "" + id);
        p.put("name", "" + name);
        p.put("identity", "" + identity);
        p.put("weightRange", "" + weightRange);
        p.put("province", "" + province);
        p.put("city", "" + city);
        p.put("tags", "");
        p.put("recruitInfo", "" + recruitInfo);
        p.put("leaderInfo", "" + leaderInfo);
        p.put("method", "" + method);
        p.put("provision", "" + provision);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("update group:" + HConst.UPDATE_NEW_GROUP);
        return postSync(HConst.UPDATE_NEW_GROUP, params);
    }

    /**
     * 修改群（可带logo）
     */
    public static ResponseStream updateGroup1(Context context, String logoPath, int id, String name, int identity,
                                              int weightRange, int province, int city, String tags, String recruitInfo, String leaderInfo, String method,
                                              String provision) throws HttpException {
        // params is created first because the logo branch may add a file part before the JSON is
        // built.
        RequestParams params = new RequestParams();
        Map<String, String> p = new HashMap<>();
        p.put("userId", "" + soltelorApplication.getInstance().getUid());
        // logo为http地址时直接传地址，为本地路径时上传文件
        if (!TextUtils.isEmpty(logoPath) && (logoPath.startsWith("http://") || logoPath.startsWith("https://"))) {
            p.put("logo", logoPath);
        } else if (!TextUtils.isEmpty(logoPath)) {
            File file = new File(logoPath);
            // A local path that does not exist is dropped silently. The request then carries no
            // logo part and no logo key, and this variant never sends a tags key.
            if (file.exists()) {
                params.addBodyParameter("logo", file);
            }
        }
        p.put("id", "" + id);
        p.put("name", "" + name);
        p.put("identity", "" + identity);
        p.put("weightRange", "" + weightRange);
        p.put("province", "" + province);
        p.put("city", "" + city);
        p.put("recruitInfo", "" + recruitInfo);
        p.put("leaderInfo", "" + leaderInfo);
        p.put("method", "" + method);
        p.put("provision", "" + provision);
        // The JSON is built only after the logo branch, so a remote logo URL put into the map ends
        // up inside it.
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("update group:" + HConst.UPDATE_NEW_GROUP1);
        return postSync(HConst.UPDATE_NEW_GROUP1, params);
    }

    /**
     * 删除饮食记录
     */
    public static ResponseStream deleteFoodRecord(Context context, FoodsEntity food, int mealTime, String recordDate)
            throws HttpException {
        // The deleted record is described by foodId, mealTime, the entity's weight and
        // currCalorie, and recordDate, next to the current user id.
        Map<String, String> p = new HashMap<>();
        p.put("userId", "" + soltelorApplication.getInstance().getUid());
        p.put("foodId", "" + food.id);
        p.put("mealTime", "" + mealTime);
        p.put("weight", "" + food.weight);
        p.put("currCalorie", "" + food.currCalorie);
        p.put("recordDate", "" + recordDate);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("delete food record:" + HConst.DELETE_FOOD_RECORD);
        return postSync(HConst.DELETE_FOOD_RECORD, params);
    }

    /**
     * 删除运动历史记录
     */
    public static ResponseStream deleteSportRecord(Context context, SportsEntity sport, String recordDate)
            throws HttpException {
        // A sport record is described by sportId, duration, currCalorie and recordDate for the
        // current user.
        Map<String, String> p = new HashMap<>();
        p.put("userId", "" + soltelorApplication.getInstance().getUid());
        p.put("sportId", "" + sport.id);
        p.put("duration", "" + sport.duration);
        p.put("currCalorie", "" + sport.currCalorie);
        p.put("recordDate", "" + recordDate);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("delete sport record:" + HConst.DELETE_SPORT_RECORD);
        return postSync(HConst.DELETE_SPORT_RECORD, params);
    }

    /**
     * 获取运动详情
     */
    @Deprecated
    public static ResponseStream getSportDetail(Context context, int id) throws HttpException {
        // Deprecated variant of getSportDetail_new. It calls the same SPORT_DETAIL endpoint
        // without a userId.
        Map<String, String> p = new HashMap<>();
        p.put("id", "" + id);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("sport detail:" + HConst.SPORT_DETAIL + " id:" + id);
        return postSync(HConst.SPORT_DETAIL, params);
    }

    /**
     * 获取运动记录详情（带用户id）
     */
    public static ResponseStream getSportDetail_new(Context context, int id, int userId) throws HttpException {
        // Sends the caller's userId, not the logged-in one, together with the record id.
        Map<String, String> p = new HashMap<>();
        p.put("id", "" + id);
        p.put("userId", "" + userId);
        JSONObject json = new JSONObject(p);
        LogUtils.d("json:" + json);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("json", "" + json);
        LogUtils.d("sport detail:" + HConst.SPORT_DETAIL + " id:" + id);
        return postSync(HConst.SPORT_DETAIL, params);
    }

    /**
     * 用户添加任务
     */
    public static ResponseStream userAddTask(Context context, int tid) throws HttpException {
        // Adds the task tid for the user named in the headers, as a blocking GET.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("tid", "" + tid);
        SetProtocolHead(context, params);
        return getSync(HConst.USER_ADD_TASK, params);
    }

    public static ResponseStream userAddTaskSetRemindTime(Context context, int uid, int tid, String remindTime)
            throws HttpException {
        // remindTime is added without concatenation, so it goes out exactly as given; uid is sent
        // both as a field and in the headers.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("uid", "" + uid);
        params.addQueryStringParameter("tid", "" + tid);
        params.addQueryStringParameter("remindTime", remindTime);
        SetProtocolHead(context, params);
        LogUtils.d("----->param:" + params);
        LogUtils.d("----->url:" + (HConst.USER_ADD_TASK_REMIND_TIME));
        LogUtils.d("----->remindTime:" + remindTime);
        return getSync(HConst.USER_ADD_TASK_REMIND_TIME, params);
    }

    /**
     * 创建新任务
     */
    public static ResponseStream createTask(Context context, String title, String content, int type,
                                            ArrayList<String> files) throws HttpException {
        // title and content are added as given on the URL, while the images become multipart body
        // parts.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("title", title);
        params.addQueryStringParameter("content", content);
        params.addQueryStringParameter("type", "" + type);
        // A null or empty list skips the upload entirely, so a text-only task is allowed.
        if (files != null && files.size() > 0) {
            ArrayList<String> tempFiles = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                if (HConst.MAX_SIZE < BitmapUtil.getBitmapSize(files.get(i))) {
                    tempFiles.add(BitmapUtil.zoomImage(files.get(i), HConst.MAX_SIZE));
                } else {
                    tempFiles.add(files.get(i));
                }
            }
            // The loop runs over tempFiles, which has the same size as files; the part names are
            // again filedata1 and up.
            for (int i = 0; i < tempFiles.size(); i++) {
                LogUtils.d("file:" + tempFiles.get(i));
                params.addBodyParameter("filedata" + (i + 1), new File(tempFiles.get(i)));
                LogUtils.d("file 2");
            }
        }
        SetProtocolHead(context, params);
        return postSync(HConst.CREATE_TASK, params);
    }

    /**
     * 创建新任务（异步调用，无回调）
     */
    public static void createTask2(Context context, String title, String content, int type, ArrayList<String> files)
            throws HttpException {
        // Same request as createTask but fired without waiting and without a callback, so the
        // caller never learns whether it succeeded. There is no connectivity test either.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("title", title);
        params.addQueryStringParameter("content", content);
        params.addQueryStringParameter("type", "" + type);
        if (files != null && files.size() > 0) {
            ArrayList<String> tempFiles = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                if (HConst.MAX_SIZE < BitmapUtil.getBitmapSize(files.get(i))) {
                    tempFiles.add(BitmapUtil.zoomImage(files.get(i), HConst.MAX_SIZE));
                } else {
                    tempFiles.add(files.get(i));
                }
            }
            for (int i = 0; i < tempFiles.size(); i++) {
                LogUtils.d("file:" + tempFiles.get(i));
                params.addBodyParameter("filedata" + (i + 1), new File(tempFiles.get(i)));
                LogUtils.d("file 2");
            }
        }
        SetProtocolHead(context, params);
        // getNoCache sends this as GET with a null callback; the multipart file parts are still
        // attached to the params.
        getNoCache(HConst.CREATE_TASK, params, null);
    }

    /**
     * 查看任务详情
     */
    public static ResponseStream getTaskInfo(Context context, int tid) throws HttpException {
        RequestParams params = new RequestParams();
        // The task id is sent under the key id.
        params.addQueryStringParameter("id", "" + tid);
        SetProtocolHead(context, params);
        return getSync(HConst.GET_TASK_INFO, params);
    }

    /**
     * 获取任务评论列表
     */
    public static ResponseStream getTaskReplyList(Context context, int tid, int maxid) throws HttpException {
        RequestParams params = new RequestParams();
        // Task replies use maxid cursor paging with num fixed at 20.
        params.addQueryStringParameter("tid", "" + tid);
        params.addQueryStringParameter("num", "" + PAGE_SIZE);
        params.addQueryStringParameter("maxid", "" + maxid);
        SetProtocolHead(context, params);
        return getSync(HConst.TASK_REPLY_LIST, params);
    }

    /**
     * 回复任务
     */
    public static ResponseStream taskReply(Context context, int tid, int rid, String content) throws HttpException {
        RequestParams params = new RequestParams();
        // Only positive ids are sent. For example, tid 12 with rid 0 sends tid=12 and no rid, so 0
        // or a negative value means absent.
        if (0 < tid) {
            params.addQueryStringParameter("tid", "" + tid);
        }
        if (0 < rid) {
            params.addQueryStringParameter("rid", "" + rid);
        }
        params.addQueryStringParameter("content", "" + content);
        SetProtocolHead(context, params);
        return getSync(HConst.REPLY_TASK, params);
    }

    /**
     * 获取用户的任务列表
     */
    public static void getTaskList(Context context, String date, int uid, RequestCallBack<String> pCallBack) {
        if (!isNetworkConnected(context)) {
            setFailure(pCallBack);
        } else {
            RequestParams params = new RequestParams();
            // index is fixed at 0 and num at 100, so one request returns up to 100 tasks of that
            // user for the date, with no further pages.
            params.addQueryStringParameter("index", "" + 0);
            params.addQueryStringParameter("num", "" + 100);
            params.addQueryStringParameter("date", "" + date);
            params.addQueryStringParameter("uid", "" + uid);
            SetProtocolHead(context, params);
            getNoCache(HConst.GET_USER_TASK_LIST, params, pCallBack);
        }
    }

    /**
     * 添加别人的所有任务
     */
    public static ResponseStream addAllTask(Context context, int suid) throws HttpException {
        // Copies every task of the user suid to the logged-in user.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("suid", "" + suid);
        LogUtils.d("suid:" + suid);
        SetProtocolHead(context, params);
        return getSync(HConst.ADD_ALL_TASK, params);
    }

    /**
     * 任务完成
     */
    public static ResponseStream userFinishTask(Context context, int id) throws HttpException {
        // Marks the user's task entry id as finished.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", "" + id);
        SetProtocolHead(context, params);
        return getSync(HConst.USER_FINISH_TASK, params);
    }

    /**
     * 用户删除自己的某个任务
     */
    public static ResponseStream userDeleteTask(Context context, int id) throws HttpException {
        // Deletes the user's own task entry by id.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", "" + id);
        SetProtocolHead(context, params);
        return getSync(HConst.USER_DELETE_TASK, params);
    }

    /**
     * 用户修改任务周期
     */
    public static ResponseStream userUpdateTaskCycle(Context context, int id, int days, int week) throws HttpException {
        // days and week are passed through unchanged as the new cycle of task entry id.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", "" + id);
        params.addQueryStringParameter("days", "" + days);
        params.addQueryStringParameter("week", "" + week);
        SetProtocolHead(context, params);
        return getSync(HConst.USER_UPDATE_TASK_CYCLE, params);
    }

    /**
     * 获取使用该任务的用户列表
     */
    public static ResponseStream getTaskUserList(Context context, int tid, int maxid) throws HttpException {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("tid", "" + tid);
        // Users of a task are paged by maxid with a fixed page size of 18.
        params.addQueryStringParameter("num", "" + 18);
        params.addQueryStringParameter("maxid", "" + maxid);
        SetProtocolHead(context, params);
        return getSync(HConst.GET_TASK_USER_LIST, params);
    }

    /**
     * 获取用户某一天的任务
     */
    public static ResponseStream getTaskByDate(Context context, String date, int uid, int index, int size)
            throws HttpException {
        // Same endpoint as the callback getTaskList for a date, but blocking and with the index
        // and size chosen by the caller.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("index", "" + index);
        params.addQueryStringParameter("num", "" + size);
        params.addQueryStringParameter("date", "" + date);
        params.addQueryStringParameter("uid", "" + uid);
        SetProtocolHead(context, params);
        return getSync(HConst.GET_USER_TASK_LIST, params);
    }

    /**
     * 发送动态评论
     */
    public static ResponseStream sendCommentSync(Context context, int pid, String content) throws HttpException {
        RequestParams params = new RequestParams();
        // Comments on trend pid; a null content is sent as "null". The params, headers included,
        // are logged.
        params.addQueryStringParameter("pid", "" + pid);
        params.addQueryStringParameter("content", "" + content);
        SetProtocolHead(context, params);
        LogUtils.d("---->api:" + HConst.SEND_TREND_COMMENT);
        LogUtils.d("---->param:" + params);
        return getSync(HConst.SEND_TREND_COMMENT, params);
    }

    /**
     * 发送回复评论
     */
    public static ResponseStream sendCommentReplySync(Context context, int rid, String content) throws HttpException {
        RequestParams params = new RequestParams();
        // Replies to comment rid with the given text as a blocking GET.
        params.addQueryStringParameter("rid", "" + rid);
        params.addQueryStringParameter("content", "" + content);
        SetProtocolHead(context, params);
        return getSync(HConst.SEND_TREND_COMMENT_REPLY, params);
    }

    /**
     * 获取签到列表
     */
    public static ResponseStream getCheckinList(Context context, int index) throws HttpException {
        RequestParams params = new RequestParams();
        // Check-in list with page-based paging and num fixed at 20.
        params.addQueryStringParameter("index", "" + index);
        params.addQueryStringParameter("num", "" + PAGE_SIZE);
        SetProtocolHead(context, params);
        return getSync(HConst.GET_CHECKIN_LIST, params);
    }

    /**
     * 签到
     */
    public static ResponseStream checkin(Context context, int index) throws HttpException {
        RequestParams params = new RequestParams();
        // Sends no query fields, only the headers from SetProtocolHead.
        SetProtocolHead(context, params);
        return getSync(HConst.CHECK_IN, params);
    }
}
