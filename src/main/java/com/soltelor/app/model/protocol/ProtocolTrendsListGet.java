/*
 * Fetches one page of trend posts from one of several server lists and hands the parsed result to
 * a TrendsListGetListener. Each public method only queues an ITask on the parser task manager and
 * then returns. Later, the task's execute() builds protocol headers, sends a GET through HttpUtil,
 * parses the body into a JSONObject and checks its head with ParseResponseHead. It then calls
 * onFinish with a DataTrends, or onError with a code. Every task captures its own final arguments,
 * so calls share no state and may overlap. The group-post methods first translate the caller's
 * watchType into the ptype query value, and two of them report errors with that translated value.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;

import java.io.Serializable;
import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新鲜事数据获取协议
 */

public class ProtocolTrendsListGet {


    /**
     * Callbacks for the trends list requests. Both carry a watchType, so one listener shared by
     * several lists can tell which request answered. Error codes: 101 connect timeout, 102 connect
     * failure or any other failed request, 104 empty body, 106 JSON that cannot be parsed. Any other
     * code is the server's own errcode.
     */
    public interface TrendsListGetListener {
        /**
         * code is either an HConst constant chosen by the local step that failed, or the server's
         * mErrcode read through ResponseHeadErr. description is empty for local failures and
         * carries the server's mDesc otherwise. In ActionTeamTrendsListGet and
         * ActionTeamTrendsListGetByView the third argument is the translated ptype, not the
         * watchType the caller passed, so errors from those two must be matched on ptype.
         */
        void onError(int code, String description, int watchType);

        /**
         * isPullUp receives the caller's isRefresh or isReferesh flag unchanged, so the listener
         * knows which end of the list to merge into.
         */
        void onFinish(Serializable obj, int watchType, boolean isPullUp);

    }

    /**
     * 新鲜数据获取 (团队动态)
     */
    public static void newActionTeamTrendsListGet(final Context context, final String order, final int gid, final int maxid, final int num, final boolean isRefresh, final int watchType, final ProtocolTrendsListGet.TrendsListGetListener listener) {
        // Returns as soon as the task is queued. Results come only through listener, called from
        // inside execute() on whatever thread the parser task manager uses. A null listener is
        // accepted: each callback in this task is guarded, so the request still runs but nothing
        // is reported.
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int number) {


            }

            @Override
            public void execute() {
                String json = null;
                JSONObject obj = null;
                // Headers are built from the Context each time the task runs, not when it was
                // queued.
                Map<String, Object> headers = ProtocolHead.GetProtocolHead(context);
                String url = null;
                int type = 0;
                // Translates watchType into the ptype sent to the server. Values 0, 2, 3, 4, 5 and
                // 6 pass through, and 7, 8, 10, 11, 12 and 90 fold onto 0, 4, 5, 3, 2 and 6.
                // Anything else, such as 1 or 9, hits the default and leaves ptype at 0. Example:
                // watchType 11 sends ptype=3, yet both callbacks still receive 11.
                switch (watchType) {
                    case 0:
                        type = 0;
                        break;
                    case 2:
                        type = 2;
                        break;
                    case 3:
                        type = 3;
                        break;
                    case 4:
                        type = 4;
                        break;
                    case 5:
                        type = 5;
                        break;
                    case 6:
                        type = 6;
                        break;
                    case 7:
                        type = 0;
                        break;
                    case 8:
                        type = 4;
                        break;
                    case 10:
                        type = 5;
                        break;
                    case 11:
                        type = 3;
                        break;
                    case 12:
                        type = 2;
                        break;
                    case 90:
                        type = 6;
                        break;
                    default:
                        break;
                }
                try {
                    // 通过请求获取json数据
                    url = HConst.protocol_url + "group/postsList.do?maxid=" + maxid + "&" + "num=" + num + "&ptype=" + type + "&gid=" + gid + "&order=" + order;
                    json = HttpUtil.requestByGet(context, url, headers);
                } catch (ConnectTimeoutException e) {
                    // Each catch prints the trace, reports when a listener is set, and returns, so
                    // a transport failure never reaches the JSON steps below.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "", watchType);
                    }
                    return;
                } catch (ConnectException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "", watchType);
                    }
                    return;
                } catch (Exception e) {
                    // The catch-all has to follow the two narrower catches, since Java rejects a
                    // catch for a subclass placed after one for its superclass. Any other
                    // exception from the request, checked or runtime, is reported with the same
                    // code as a refused connection.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "", watchType);
                    }
                    return;
                }


                // A null body and an empty body are treated alike and reported with the
                // response-failed code; only non-empty text is parsed.
                if (json != null && !"".equals(json)) {
                    // 解析获取到的json数据
                    try {
                        // Text that is not a JSON object, for example an array or an HTML error
                        // page, makes this constructor throw JSONException.
                        obj = new JSONObject(json);
                    } catch (JSONException e) {
                        // json数据不符合协议
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "", watchType);
                        }
                        return;
                    }

                    // parseHead decides success from the response head. false routes to the
                    // server's error details; true goes on to build the DataTrends payload.
                    if (!ParseResponseHead.parseHead(obj)) {
                        // 处理头部不是正常状态时返回的数据
                        if (listener != null) {
                            // ResponseHeadErr.getObj reads the server's own errcode and
                            // description from the same JSONObject, and these go to the listener
                            // in place of an HConst code. An exception other than JSONException in
                            // this block is caught below with no callback at all.
                            try {
                                ResponseHeadErr err = ResponseHeadErr.getObj(obj);
                                int code = err.mErrcode;
                                String s = "未知错误";
                                if (err != null) {
                                    s = err.mDesc;
                                }
                                listener.onError(code, s, watchType);
                            } catch (JSONException e) {
                                // If the error fields cannot be read, the parse-error code is
                                // reported instead of the server's code.
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "", watchType);
                                }
                                return;
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        if (listener != null) {
                            try {
                                // DataTrends.getObj builds the whole result from the JSONObject
                                // and is reached only after the head check passed. As in the error
                                // branch, a non-JSON exception here is caught without any
                                // callback.
                                DataTrends data = DataTrends.getObj(obj);
                                // onFinish gets the caller's watchType rather than the ptype that
                                // was sent, so a listener keyed on 7 to 12 or 90 still finds its
                                // list.
                                listener.onFinish(data, watchType, isRefresh);
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "", watchType);
                                return;
                            } catch (Exception e) {

                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_failed, "", watchType);
                    }
                }
            }
        });
    }

    /**
     * Loads one page of one user's posts from posts/userPosts.do. Unlike the group-post methods
     * there is no translation: watchType is sent unchanged as ptype and is also the value every
     * callback carries.
     */
    public static void ActionPersonalTrendsListGet(final Context context, final int uid, final int maxid, final int num, final boolean isReferesh, final int watchType, final ProtocolTrendsListGet.TrendsListGetListener listener) {
        // This uses the same queued-task pattern as newActionTeamTrendsListGet: the call returns
        // at once, and a null listener only silences the callbacks.
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int number) {

            }

            @Override
            public void execute() {
                String json = null;
                JSONObject obj = null;
                Map<String, Object> headers = ProtocolHead.GetProtocolHead(context);
                String url = null;
                try {
                    // 通过请求获取json数据
                    url = HConst.protocol_url + "posts/userPosts.do?uid=" + uid + "&maxid=" + maxid + "&" + "num=" + num + "&ptype=" + watchType;
                    json = HttpUtil.requestByGet(context, url, headers);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "", watchType);
                    }
                    return;
                } catch (ConnectException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "", watchType);
                    }
                    return;
                } catch (Exception e) {
                    // Timeouts get their own code, but every other request failure, including
                    // runtime exceptions, shares the connect-error code, so the listener cannot
                    // tell a refused connection from any other failure.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "", watchType);
                    }
                    return;
                }
                // Only a non-empty body moves on to parsing; null or empty means response failed.
                if (json != null && !"".equals(json)) {
                    // 解析获取到的json数据
                    try {
                        obj = new JSONObject(json);
                    } catch (JSONException e) {
                        // json数据不符合协议
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "", watchType);
                        }
                        return;
                    }

                    // A head that does not pass sends the server's errcode and mDesc on, not an
                    // HConst code.
                    if (!ParseResponseHead.parseHead(obj)) {
                        // 处理头部不是正常状态时返回的数据
                        if (listener != null) {
                            try {
                                ResponseHeadErr err = ResponseHeadErr.getObj(obj);
                                int code = err.mErrcode;
                                String s = "未知错误";
                                if (err != null) {
                                    s = err.mDesc;
                                }
                                listener.onError(code, s, watchType);
                            } catch (JSONException e) {
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "", watchType);
                                }
                                return;
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        if (listener != null) {
                            try {
                                // The same DataTrends.getObj parser is used for every endpoint in
                                // this class, so each list's body must share that layout.
                                DataTrends data = DataTrends.getObj(obj);
                                // This is only reached when a listener is set, so a null listener
                                // also skips building the DataTrends.
                                listener.onFinish(data, watchType, isReferesh);
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "", watchType);
                                return;
                            } catch (Exception e) {

                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_failed, "", watchType);
                    }
                }
            }
        });
    }

    /**
     * 新鲜数据获取
     */
    public static void ActionNewTrendsListGet(final Context context, final int uid, final int maxid, final int num, final boolean isReferesh, final int watchType, final ProtocolTrendsListGet.TrendsListGetListener listener) {
        // Queues the request for posts/new.do. As in the personal list, watchType is sent
        // unchanged as ptype.
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int number) {

            }

            @Override
            public void execute() {
                String json = null;
                JSONObject obj = null;
                Map<String, Object> headers = ProtocolHead.GetProtocolHead(context);
                String url = null;
                try {
                    // 通过请求获取json数据
                    url = HConst.protocol_url + "posts/new.do?maxid=" + maxid + "&" + "num=" + num + "&ptype=" + watchType;
                    json = HttpUtil.requestByGet(context, url, headers);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "", watchType);
                    }
                    return;
                } catch (ConnectException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "", watchType);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "", watchType);
                    }
                    return;
                }
                if (json != null && !"".equals(json)) {
                    // 解析获取到的json数据
                    try {
                        obj = new JSONObject(json);
                    } catch (JSONException e) {
                        // json数据不符合协议
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "", watchType);
                        }
                        return;
                    }

                    // Head failures still reach onError tagged with watchType, so errors and
                    // results for this list carry the same tag.
                    if (!ParseResponseHead.parseHead(obj)) {
                        // 处理头部不是正常状态时返回的数据
                        if (listener != null) {
                            try {
                                ResponseHeadErr err = ResponseHeadErr.getObj(obj);
                                int code = err.mErrcode;
                                String s = "未知错误";
                                if (err != null) {
                                    s = err.mDesc;
                                }
                                listener.onError(code, s, watchType);
                            } catch (JSONException e) {
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "", watchType);
                                }
                                return;
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        if (listener != null) {
                            try {
                                // Built only after the head check passed; a JSONException from the
                                // model becomes the parse-error code.
                                DataTrends data = DataTrends.getObj(obj);
                                // isReferesh is handed back as isPullUp, and watchType is
                                // echoed unchanged.
                                listener.onFinish(data, watchType, isReferesh);
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "", watchType);
                                return;
                            } catch (Exception e) {

                            }
                        }

                    }
                } else {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_failed, "", watchType);
                    }
                }
            }
        });
    }

    /**
     * Queues a request for posts/favoriteList.do, sending uid, maxid, num and watchType as ptype.
     * Everything after the request follows the same path as the other list methods.
     */
    public static void ActionTrendsCollectListGet(final Context context, final int uid, final int maxid, final int num, final boolean isReferesh, final int watchType, final ProtocolTrendsListGet.TrendsListGetListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int number) {

            }

            @Override
            public void execute() {
                String json = null;
                JSONObject obj = null;
                Map<String, Object> headers = ProtocolHead.GetProtocolHead(context);
                String url = null;
                try {
                    // 通过请求获取json数据
                    url = HConst.protocol_url + "posts/favoriteList.do?uid=" + uid + "&maxid=" + maxid + "&" + "num=" + num + "&ptype=" + watchType;
                    json = HttpUtil.requestByGet(context, url, headers);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "", watchType);
                    }
                    return;
                } catch (ConnectException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "", watchType);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "", watchType);
                    }
                    return;
                }
                if (json != null && !"".equals(json)) {
                    // 解析获取到的json数据
                    try {
                        obj = new JSONObject(json);
                    } catch (JSONException e) {
                        // json数据不符合协议
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "", watchType);
                        }
                        return;
                    }

                    // The server's error reaches the listener with the untranslated watchType.
                    if (!ParseResponseHead.parseHead(obj)) {
                        // 处理头部不是正常状态时返回的数据
                        if (listener != null) {
                            try {
                                ResponseHeadErr err = ResponseHeadErr.getObj(obj);
                                int code = err.mErrcode;
                                String s = "未知错误";
                                if (err != null) {
                                    s = err.mDesc;
                                }
                                listener.onError(code, s, watchType);
                            } catch (JSONException e) {
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "", watchType);
                                }
                                return;
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        if (listener != null) {
                            try {
                                // Both the parse error and the success callback here use the
                                // caller's watchType.
                                DataTrends data = DataTrends.getObj(obj);
                                listener.onFinish(data, watchType, isReferesh);
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "", watchType);
                                return;
                            } catch (Exception e) {

                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_failed, "", watchType);
                    }
                }
            }
        });
    }

    /**
     * Queues a request for friends/posts.do. Its query carries only maxid and num; watchType is
     * not sent and serves only as the tag on each callback.
     */
    public static void ActionFriendTrendsListGet(final Context context, final int uid, final int maxid, final int num, final boolean isReferesh, final int watchType, final ProtocolTrendsListGet.TrendsListGetListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int number) {

            }

            @Override
            public void execute() {
                String json = null;
                JSONObject obj = null;
                Map<String, Object> headers = ProtocolHead.GetProtocolHead(context);
                String url = null;
                try {
                    // 通过请求获取json数据
                    url = HConst.protocol_url + "friends/posts.do?maxid=" + maxid + "&" + "num=" + num;
                    json = HttpUtil.requestByGet(context, url, headers);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout, "", watchType);
                    }
                    return;
                } catch (ConnectException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "", watchType);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "", watchType);
                    }
                    return;
                }
                if (json != null && !"".equals(json)) {
                    // 解析获取到的json数据
                    try {
                        obj = new JSONObject(json);
                    } catch (JSONException e) {
                        // json数据不符合协议
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "", watchType);
                        }
                        return;
                    }

                    // Head failures are reported with the server's errcode and mDesc, tagged with
                    // watchType.
                    if (!ParseResponseHead.parseHead(obj)) {
                        // 处理头部不是正常状态时返回的数据
                        if (listener != null) {
                            try {
                                ResponseHeadErr err = ResponseHeadErr.getObj(obj);
                                int code = err.mErrcode;
                                String s = "未知错误";
                                if (err != null) {
                                    s = err.mDesc;
                                }
                                listener.onError(code, s, watchType);
                            } catch (JSONException e) {
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "", watchType);
                                }
                                return;
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        if (listener != null) {
                            try {
                                // The result is built only after the head passed and goes back
                                // tagged with watchType.
                                DataTrends data = DataTrends.getObj(obj);
                                listener.onFinish(data, watchType, isReferesh);
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "", watchType);
                                return;
                            } catch (Exception e) {

                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_failed, "", watchType);
                    }
                }
            }
        });
    }

    /**
     * Queries group/postsList.do like newActionTeamTrendsListGet, but without the order parameter
     * and with its own watchType table. Every onError call here passes the translated ptype, while
     * onFinish passes the caller's watchType: for example, watchType 9 fails as 6 but succeeds as
     * 9.
     */
    public static void ActionTeamTrendsListGet(final Context context, final int uid, final int maxid, final int num, final boolean isReferesh, final int watchType, final int gid, final ProtocolTrendsListGet.TrendsListGetListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int number) {

            }

            @Override
            public void execute() {
                String json = null;
                JSONObject obj = null;
                Map<String, Object> headers = ProtocolHead.GetProtocolHead(context);
                String url = null;
                // type starts at 0, so watchType values outside the table, such as 0 or 13, send
                // ptype=0 and report 0 on error.
                int type = 0;
                // Same mapping as ActionTeamTrendsListGetByView, plus 9 (心得) sending ptype=6: the
                // caller (FragmentWeightlossTogether) uses 7, 8, 9, 10, 11 and 12, and its onError
                // switch expects the mapped ptype (0, 4, 6, 5, 3, 2).
                switch (watchType) {
                    case 7:
                        type = 0;
                        break;
                    case 8:
                        type = 4;
                        break;
                    case 9:
                    case 90:
                        type = 6;
                        break;
                    case 10:
                        type = 5;
                        break;
                    case 11:
                        type = 3;
                        break;
                    case 12:
                        type = 2;
                        break;
                    default:
                        break;
                }
                try {
                    // 通过请求获取json数据
                    url = HConst.protocol_url + "group/postsList.do?maxid=" + maxid + "&" + "num=" + num + "&ptype=" + type + "&gid=" + gid;
                    json = HttpUtil.requestByGet(context, url, headers);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        // From here on, every error is tagged with the translated type, not
                        // watchType.
                        listener.onError(HConst.falg_what_net_work_timeout, "", type);
                    }
                    return;
                } catch (ConnectException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "", type);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "", type);
                    }
                    return;
                }
                if (json != null && !"".equals(json)) {
                    // 解析获取到的json数据
                    try {
                        obj = new JSONObject(json);
                    } catch (JSONException e) {
                        // json数据不符合协议
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "", type);
                        }
                        return;
                    }

                    if (!ParseResponseHead.parseHead(obj)) {
                        // 处理头部不是正常状态时返回的数据
                        if (listener != null) {
                            try {
                                ResponseHeadErr err = ResponseHeadErr.getObj(obj);
                                int code = err.mErrcode;
                                String s = "未知错误";
                                if (err != null) {
                                    s = err.mDesc;
                                }
                                // The server's own error is tagged with type too, so a listener
                                // that switches on watchType sees, for example, 4 instead of 8.
                                listener.onError(code, s, type);
                            } catch (JSONException e) {
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "", type);
                                }
                                return;
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        if (listener != null) {
                            try {
                                DataTrends data = DataTrends.getObj(obj);
                                // Only success carries the original watchType.
                                listener.onFinish(data, watchType, isReferesh);
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "", type);
                                return;
                            } catch (Exception e) {

                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_failed, "", type);
                    }
                }
            }
        });
    }

    /**
     * 新鲜数据获取
     */
    public static void ActionTeamTrendsListGetByView(final Context context, final int uid, final int maxid, final int num, final boolean isReferesh, final int watchType, final int gid, final ProtocolTrendsListGet.TrendsListGetListener listener) {
        // Sends the same request as ActionTeamTrendsListGet, but with a table that has no case for
        // 9. watchType 9 falls to the default, sends ptype=0 and reports 0 on error, while 90
        // still maps to 6.
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void onTaskNumChanged(int number) {


            }

            @Override
            public void execute() {
                String json = null;
                JSONObject obj = null;
                Map<String, Object> headers = ProtocolHead.GetProtocolHead(context);
                String url = null;
                int type = 0;
                // 7, 8, 10, 11, 12 and 90 map to 0, 4, 5, 3, 2 and 6; all other values keep the
                // initial 0.
                switch (watchType) {
                    case 7:
                        type = 0;
                        break;
                    case 8:
                        type = 4;
                        break;
                    case 10:
                        type = 5;
                        break;
                    case 11:
                        type = 3;
                        break;
                    case 12:
                        type = 2;
                        break;
                    case 90:
                        type = 6;
                        break;
                    default:
                        break;
                }
                try {
                    // 通过请求获取json数据
                    url = HConst.protocol_url + "group/postsList.do?maxid=" + maxid + "&" + "num=" + num + "&ptype=" + type + "&gid=" + gid;
                    json = HttpUtil.requestByGet(context, url, headers);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        // Errors carry type, so a timeout on watchType 7 reaches the listener as
                        // the timeout code with an empty description and tag 0.
                        listener.onError(HConst.falg_what_net_work_timeout, "", type);
                    }
                    return;
                } catch (ConnectException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "", type);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err, "", type);
                    }
                    return;
                }
                if (json != null && !"".equals(json)) {
                    // 解析获取到的json数据
                    try {
                        obj = new JSONObject(json);
                    } catch (JSONException e) {
                        // json数据不符合协议
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err, "", type);
                        }
                        return;
                    }

                    if (!ParseResponseHead.parseHead(obj)) {
                        // 处理头部不是正常状态时返回的数据
                        if (listener != null) {
                            try {
                                ResponseHeadErr err = ResponseHeadErr.getObj(obj);
                                int code = err.mErrcode;
                                String s = "未知错误";
                                if (err != null) {
                                    s = err.mDesc;
                                }
                                listener.onError(code, s, type);
                            } catch (JSONException e) {
                                if (listener != null) {
                                    listener.onError(HConst.falg_what_net_work_json_parse_err, "", type);
                                }
                                return;
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        if (listener != null) {
                            try {
                                DataTrends data = DataTrends.getObj(obj);
                                // onFinish is the only callback here that receives watchType
                                // unchanged.
                                listener.onFinish(data, watchType, isReferesh);
                            } catch (JSONException e) {
                                listener.onError(HConst.falg_what_net_work_json_parse_err, "", type);
                                return;
                            } catch (Exception e) {

                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_response_failed, "", type);
                    }
                }
            }
        });
    }

}
