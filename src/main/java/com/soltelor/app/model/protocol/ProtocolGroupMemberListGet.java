/*
 * Queues tasks on the parser task manager that fetch one page of a group's member list over HTTP
 * GET and pass the parsed result to a listener. Both actions build a URL from HConst.protocol_url
 * plus gid, index and num (and key when it is non-empty), and send it with the header map from
 * ProtocolHead. The reply is then checked in order: transport exceptions, empty body, JSON syntax,
 * and finally the response head via ParseResponseHead. Each failing stage reports its own HConst
 * code through onError and stops; a passing head leads to GroupMemberList.getInstance and
 * onFinish. The two actions differ only in the endpoint path and in what they log.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.weightloss.GroupMemberList;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolGroupMemberListGet {
    /**
     * Returns as soon as the task is added, and results arrive only through the listener. startid
     * and count go into the index and num query parameters unchanged. fresh is never sent to the
     * server; it is handed back in onFinish so the caller can tell a refresh from a next-page
     * load.
     */
    public static void ActionGetGroupMemberList(final Context context, final int gid, final String key, final int startid, final int count, final boolean fresh, final GroupMemberListGetListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void execute() {
                // The header map is fetched when the task executes, not when the action is called.
                Map<String, Object> proto = ProtocolHead.GetProtocolHead(context);

                String requestUrl;
                String resStr;

                try {
                    // TextUtils.isEmpty is true for both null and "", so a null key takes this
                    // branch and never reaches URLEncoder.encode.
                    if (TextUtils.isEmpty(key)) {
                        requestUrl = HConst.protocol_url.concat("group/userList.do?gid="+gid+"&index="+startid+"&num="+count);
                    }else {
                        // URLEncoder.encode uses form encoding, so key "a b" with gid 5, startid 0
                        // and count 20 gives the suffix
                        // group/userList.do?gid=5&index=0&num=20&key=a+b. Encoding also stops an &
                        // or = inside the key from splitting into extra parameters.
                        requestUrl = HConst.protocol_url.concat("group/userList.do?gid="+gid+"&index="+startid+"&num="+count+"&key="+URLEncoder.encode(key, "UTF-8"));
                    }
                    // The logged path leaves out the key parameter even when one was sent.
                    LogUtils.d("--->userList  api group/userList.do?gid="+gid+"&index="+startid+"&num="+count);

                    resStr = HttpUtil.requestByGet(context, requestUrl, proto);

                    LogUtils.d("----->userList gid:"+gid);
                    LogUtils.d("---->userList res:"+resStr);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) listener.onError(HConst.falg_what_net_work_timeout,"");
                    return;
                } catch (ConnectException e) {
                    e.printStackTrace();
                    if (listener != null) listener.onError(HConst.falg_what_net_work_connect_err,"");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) listener.onError(HConst.falg_what_net_work_exception,"");
                    return;
                }

                // A null or empty body is reported as falg_what_net_work_response_failed before
                // any parsing, so new JSONObject never sees it.
                if (resStr==null || "".equals(resStr)) {
                    if (listener != null) listener.onError(HConst.falg_what_net_work_response_failed,"");
                    return;
                }

                JSONObject jsonBody = null;
                try {
                    // Text that is not a JSON object, such as a bare array or an HTML page, throws
                    // JSONException here and is reported as a parse error.
                    jsonBody =  new JSONObject(resStr);
                } catch (JSONException e) {
                    if (listener != null) listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                    return;
                }

                // ParseResponseHead.parseHead decides success. Only when it returns false is the
                // body read as an error head.
                if (!ParseResponseHead.parseHead(jsonBody)) {
                    if (listener != null) {
                        try{
                            // The server's own errcode and desc are passed through when
                            // ResponseHeadErr can build them. A null result or a JSONException
                            // falls back to the local parse-error code.
                            ResponseHeadErr responseHeadErr = ResponseHeadErr.getObj(jsonBody);
                            if (responseHeadErr!=null) {
                                listener.onError(responseHeadErr.mErrcode, responseHeadErr.mDesc);
                            }else {
                                listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                            }
                        } catch (JSONException e) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }else {
                    if (listener != null) {
                        try {
                            GroupMemberList memberListModel = GroupMemberList.getInstance(jsonBody);
                            // onFinish receives the parsed list as a Serializable together with
                            // the unchanged fresh flag. A JSONException from getInstance becomes a
                            // parse-error callback instead.
                            listener.onFinish(memberListModel,fresh);
                        } catch (JSONException e) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onTaskNumChanged(int tasks) {}

        });
    }





    /**
     * Same flow and parameters as ActionGetGroupMemberList, but the request goes to
     * group/userList2.do. The reply is parsed into the same GroupMemberList type.
     */
    public static void ActionGetRemoveMemberList(final Context context, final int gid, final String key, final int startid, final int count, final boolean fresh, final GroupMemberListGetListener listener) {
        TaskManagerFactory.createParserTaskManager().addTask(new ITask() {
            @Override
            public void execute() {
                Map<String, Object> proto = ProtocolHead.GetProtocolHead(context);

                String requestUrl;
                String resStr;

                try {
                    if (TextUtils.isEmpty(key)) {
                        requestUrl = HConst.protocol_url.concat("group/userList2.do?gid="+gid+"&index="+startid+"&num="+count);
                    }else {
                        requestUrl = HConst.protocol_url.concat("group/userList2.do?gid="+gid+"&index="+startid+"&num="+count+"&key="+URLEncoder.encode(key, "UTF-8"));
                    }

                    resStr = HttpUtil.requestByGet(context, requestUrl, proto);
                    LogUtils.d("userList gid:"+gid);
                    LogUtils.d("userList:"+resStr);
                } catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) listener.onError(HConst.falg_what_net_work_timeout,"");
                    return;
                } catch (ConnectException e) {
                    e.printStackTrace();
                    if (listener != null) listener.onError(HConst.falg_what_net_work_connect_err,"");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) listener.onError(HConst.falg_what_net_work_exception,"");
                    return;
                }

                if (resStr==null || "".equals(resStr)) {
                    if (listener != null) listener.onError(HConst.falg_what_net_work_response_failed,"");
                    return;
                }

                JSONObject jsonBody = null;
                try {
                    jsonBody =  new JSONObject(resStr);
                } catch (JSONException e) {
                    if (listener != null) listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                    return;
                }

                if (!ParseResponseHead.parseHead(jsonBody)) {
                    if (listener != null) {
                        try{
                            ResponseHeadErr responseHeadErr = ResponseHeadErr.getObj(jsonBody);
                            if (responseHeadErr!=null) {
                                listener.onError(responseHeadErr.mErrcode, responseHeadErr.mDesc);
                            }else {
                                listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                            }
                        } catch (JSONException e) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }else {
                    if (listener != null) {
                        try {
                            GroupMemberList memberListModel = GroupMemberList.getInstance(jsonBody);
                            listener.onFinish(memberListModel,fresh);
                        } catch (JSONException e) {
                            listener.onError(HConst.falg_what_net_work_json_parse_err,"");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onTaskNumChanged(int tasks) {}

        });
    }


    /**
     * Callback contract shared by both actions: per request, at most one of onFinish or onError is
     * called, from within the task's execute. errcode is either an HConst local code or the
     * server's errcode, and desc is empty for every local code.
     */
    public interface GroupMemberListGetListener {
        public void onFinish(Serializable result,boolean fresh);
        public void onError(final int errcode, final String desc);
    }


}
