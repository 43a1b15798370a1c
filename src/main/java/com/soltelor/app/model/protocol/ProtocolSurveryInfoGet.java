/*
 * Fetches survey info from health/getInfo.do and, when the server answers successfully without an
 * "object" field, uploads the local survey through ProtocolSurveryInfoSet.ActionSetSurveryInfo.
 * ActionGetSurveryInfo only queues an ITask on the parser task manager; execute adds a "key" entry
 * to the head, performs the GET, parses JSON and checks the response head. The upload is queued as
 * a separate task whose callbacks do nothing, so this listener's onFinish fires without waiting
 * for it and whatever its outcome.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.soltelor.app.utils.SystemUtils;

import java.net.ConnectException;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSurveryInfoGet {
	   public   static void  ActionGetSurveryInfo(final Context context, final SurveryInfoGetListener listener)
	   {
			ITask task = new ITask() {

				@Override
				public void onTaskNumChanged(int taskNum) {
				}

				@Override
				public void execute() {
		            Map<String, Object> head = ProtocolHead.GetProtocolHead(context);
		            // The value from SystemUtils.getLocalMacAddressFromIp goes into the head map
		            // under "key"; ProtocolSurveryInfoSet posts the same value as "key" in its
		            // request body.
		            head.put("key", SystemUtils.getLocalMacAddressFromIp(context));
		            String result = null;
		            try {
		                result = HttpUtil.requestByGet(context, HConst.protocol_url.concat("health/getInfo.do"), head);
		            } catch (ConnectTimeoutException e) {
		                e.printStackTrace();
		                if (listener != null) {
		                	listener.onError(HConst.falg_what_net_work_timeout,"");
		                }
		                return;
		            } catch (ConnectException e1) {
		                e1.printStackTrace();
		                if (listener != null) {
		                	listener.onError(HConst.falg_what_net_work_connect_err, "");
		                }
		                return;
		            } catch (Exception e) {
		                e.printStackTrace();
		                if (listener != null) {
		                	listener.onError(HConst.falg_what_net_work_exception, "");
		                }
		                return;
		            }
		            if (result == null || "".equals(result)) {
		                if (listener != null) {
		                	listener.onError(HConst.falg_what_net_work_response_failed, "");
		                }
		                return;
		            }
		            JSONObject obj = null;
		            try {
		                obj = new JSONObject(result);
		            } catch (JSONException e) {
		            	listener.onError(HConst.falg_what_net_work_json_parse_err, "");
		            	return;
		            }
		            if (!ParseResponseHead.parseHead(obj)) {
		                if (listener != null) {
		                	try {
		                		ResponseHeadErr err = ResponseHeadErr.getObj(obj);
		                		// A null error head is treated like an unreadable one and reported
		                		// as a JSON parse error.
		                		if(err != null){
		                			listener.onError(err.mErrcode, err.mDesc);
		                		}else{
		                			listener.onError(HConst.falg_what_net_work_json_parse_err, "");
		                		}
		                	} catch (JSONException e) {
		                		listener.onError(HConst.falg_what_net_work_json_parse_err, "");
		                	}
		                }
		            } else {	            	
		            	// the server has no survey info yet: upload the local one
		            	if (!obj.has("object")) {
		            		// The upload's listener is empty, so its success or failure never
		            		// reaches this caller.
		            		ProtocolSurveryInfoSet.ActionSetSurveryInfo(context,new ProtocolSurveryInfoSet.SurveryInfoSetListener(){
									@Override
									public void onError(int errorCode, String errorMsg) {								
									}
									@Override
									public void onFinish() {								
									}		            			
		            		    }
		            		);
		            	}
		                // onFinish carries no data; the fetched survey body is neither passed on
		                // nor stored here, only whether "object" is present is checked.
		                if (listener != null) {
		                	listener.onFinish();
		                }
		            }		
				}
			};
	TaskManagerFactory.createParserTaskManager().addTask(task);
	   }

	   public   interface    SurveryInfoGetListener
	   {
	      public   void onError(int errorCode, String  errorMsg);
	      public   void onFinish();
	  };
	
}
