/*
 * Forwards an existing trend by posting to posts/forward.do on a background thread. When the
 * server returns the new post's id, it fetches the full post through ProtocolGetInfo.getTrendInfo
 * and hands it to ForwardListener. sendForward and sendTeamForward build the same parameters from
 * a TrendsModel, and the team variant adds view and gid. Every callback carries the caller's lId,
 * so results can be matched to the request that made them. A successful result arrives on the
 * thread started by getTrendInfo, which is a second background thread after the one started here.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 转发
 */

public class ProtocolForward {

    /**
     * lId is never sent to the server. It is only passed back in both callbacks.
     */
    public interface ForwardListener {

        void onFinish(TrendsModel trendsModel, long lId);

        void onError(int errCode, String errorDesc, long lId);
    }

    /**
     * data must be non-null with a non-null mUser, and when mTrendsForward is set, its mUser must
     * be non-null too. These fields are read before the try block.
     */
    public static void sendForward(final Context context, final long lId, final TrendsModel data, final ForwardListener listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> hm = ProtocolHead.GetProtocolHead(context);
                // The 6 is only an initial capacity. Eleven entries are added, and the map grows
                // as needed.
                Map<String, Object> params = new HashMap<String,Object>(6);
                // When the trend wraps another one in mTrendsForward, the source fields (suid,
                // spid, imgurl, iconurl) come from that wrapped trend. Otherwise the trend itself
                // is both parent and source.
                if(data.mTrendsForward != null){
                    params.put("puid",data.mUser.mUid);
                    // pid falls back to mId when mPid is 0. With mPid 0 and mId 42 it sends 42,
                    // and with mPid 7 it sends 7. spid follows the same rule on its own trend.
                    params.put("pid",data.mPid == 0 ? data.mId : data.mPid);
                    params.put("suid",data.mTrendsForward.mUser.mUid);
                    params.put("spid",data.mTrendsForward.mPid == 0 ? data.mTrendsForward.mId : data.mTrendsForward.mPid);
                    params.put("content",data.mContent);
                    params.put("reply",data.reply);
                    params.put("imgurl",data.mTrendsForward.mImgUrl);
                    params.put("iconurl",data.mTrendsForward.mIconUrl);
                    params.put("ptype",data.ptype);
                }else{
                    params.put("puid",data.mUser.mUid);
                    params.put("pid",data.mPid == 0 ? data.mId : data.mPid);
                    params.put("suid",data.mUser.mUid);
                    params.put("spid",data.mPid == 0 ? data.mId : data.mPid);
                    params.put("content",data.mContent);
                    params.put("reply",data.reply);
                    params.put("imgurl",data.mImgUrl);
                    params.put("iconurl",data.mIconUrl);
                    params.put("ptype",data.ptype);
                }
                // lat and long are always sent as the fixed value 1000 in this request.
                params.put("lat",1000);
                params.put("long",1000);
                try {
                    String info = HttpUtil.requestByPost(context, HConst.protocol_url.concat("posts/forward.do"),hm,params);
                    if (info == null) {
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_response_failed,"",lId);
                        }
                    }else{
                        JSONObject job = new JSONObject(info);
                        // An id in the reply means the forward was created. A reply without one is
                        // treated as a server error, and its description comes from
                        // ResponseHeadErr, or 未知错误 when none can be read.
                        if(job.has("id")){
                           // optInt turns a non-numeric id into 0, which is still passed to
                           // getTrendInfo.
                           int id = job.optInt("id");
                           ProtocolGetInfo.getTrendInfo(context,id,new ProtocolGetInfo.GetTrendDetailsListener() {
                               @Override
                               public void onFinish(TrendsModel trendsModel) {
                                   if(listener != null){
                                       listener.onFinish(trendsModel,lId);
                                   }
                               }

                               // The detail fetch's own error code and message are dropped. Any
                               // failure there is reported as falg_server_msg with 发送失败, even
                               // though the server already returned an id.
                               @Override
                               public void onError(int errorCode, String errorMsg) {
                                       if (listener != null) {
                                           listener.onError(HConst.falg_server_msg,"发送失败",lId);
                                       }
                               }
                           });
                        }else{
                            ResponseHeadErr rhe = ResponseHeadErr.getObj(job);
                            if (listener != null) {
                                listener.onError(HConst.falg_server_msg,rhe!=null? rhe.mDesc:"未知错误",lId);
                            }
                        }
                    }
                }catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout,"",lId);
                    }
                } catch (ConnectException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err,"",lId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "",lId);
                    }
                } catch (Exception e) {
                    // Any other exception is reported as falg_server_msg with the fixed 发送失败
                    // message.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_server_msg,"发送失败",lId);
                    }
                }
            }
        }).start();
    }

    //团队动态转发
    public static void sendTeamForward(final Context context, final long lId, final TrendsModel data,
                                       final int view, final int gid, final ForwardListener listener) {

        // Follows the same flow as sendForward, including the parent and source selection and the
        // follow-up detail fetch. Only view and gid are added to the body.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> hm = ProtocolHead.GetProtocolHead(context);
                // Capacity 6 is only a hint. Thirteen entries end up in this map.
                Map<String, Object> params = new HashMap<String,Object>(6);
                if(data.mTrendsForward != null){
                    params.put("puid",data.mUser.mUid);
                    params.put("pid",data.mPid == 0 ? data.mId : data.mPid);
                    params.put("suid",data.mTrendsForward.mUser.mUid);
                    params.put("spid",data.mTrendsForward.mPid == 0 ? data.mTrendsForward.mId : data.mTrendsForward.mPid);
                    params.put("content",data.mContent);
                    params.put("reply",data.reply);
                    params.put("imgurl",data.mTrendsForward.mImgUrl);
                    params.put("iconurl",data.mTrendsForward.mIconUrl);
                    params.put("ptype",data.ptype);
                }else{
                    params.put("puid",data.mUser.mUid);
                    params.put("pid",data.mPid == 0 ? data.mId : data.mPid);
                    params.put("suid",data.mUser.mUid);
                    params.put("spid",data.mPid == 0 ? data.mId : data.mPid);
                    params.put("content",data.mContent);
                    params.put("reply",data.reply);
                    params.put("imgurl",data.mImgUrl);
                    params.put("iconurl",data.mIconUrl);
                    params.put("ptype",data.ptype);
                }
                params.put("lat",1000);
                params.put("long",1000);
                // view and gid are sent as given, with no range check here.
                params.put("view",view);
                params.put("gid",gid);
                try {
                    String info = HttpUtil.requestByPost(context, HConst.protocol_url.concat("posts/forward.do"),hm,params);
                    if (info == null) {
                        if (listener != null) {
                            listener.onError(HConst.falg_what_net_work_response_failed,"",lId);
                        }
                    }else{
                        JSONObject job = new JSONObject(info);
                        // As in sendForward, the new post is fetched only when the reply has an
                        // id. Any other reply is reported as a server rejection.
                        if(job.has("id")){
                            int id = job.optInt("id");
                            // This callback runs on getTrendInfo's thread and relays the fetched
                            // post with the original lId.
                            ProtocolGetInfo.getTrendInfo(context,id,new ProtocolGetInfo.GetTrendDetailsListener() {
                                @Override
                                public void onFinish(TrendsModel trendsModel) {
                                    if(listener != null){
                                        listener.onFinish(trendsModel,lId);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    if (listener != null) {
                                        listener.onError(HConst.falg_server_msg,"发送失败",lId);
                                    }
                                }
                            });
                        }else{
                            ResponseHeadErr rhe = ResponseHeadErr.getObj(job);
                            if (listener != null) {
                                listener.onError(HConst.falg_server_msg,rhe!=null? rhe.mDesc:"未知错误",lId);
                            }
                        }
                    }
                }catch (ConnectTimeoutException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_timeout,"",lId);
                    }
                } catch (ConnectException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_connect_err,"",lId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_what_net_work_json_parse_err, "",lId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(HConst.falg_server_msg,"发送失败",lId);
                    }
                }
            }
        }).start();
    }
}
