/*
 * Uploads a calorie record, made of base, sports and food integers plus a record string, to the
 * server's user/seveCalorie.do endpoint and reports the outcome through a SaveCalListener.
 * ActionSaveCal only builds an ITask and queues it on the parser task manager; the request, the
 * parsing and every callback happen later inside execute. That body follows a fixed ladder: post
 * with the shared protocol head, treat null or empty text as a failed response, parse JSON, then
 * let ParseResponseHead.parseHead pick between the error head and the OK head. Each failure step
 * reports a HConst code with an empty message and returns.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.protocol.data.ResponseHeadOK;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.soltelor.app.utils.LogUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSaveCal {

	/**
	 * Returns as soon as the task is queued; with a null listener the request still runs but no
	 * result is reported.
	 */
	public static void ActionSaveCal(final Context context,final int base,final int sports,
			final int food,final String record, final SaveCalListener listener) {
	
		ITask task = new ITask() {
			@Override
			public void onTaskNumChanged(int taskNum) {
			}
			
			@Override
			public void execute() {
				Map<String, Object> head = ProtocolHead.GetProtocolHead(context);
				String result = null;
				// 请求协议
	            Map<String, Object> data = new HashMap<String, Object>(5);
	            data.put("base", base);
	            data.put("sports", sports);
	            data.put("food", food);
	            data.put("record", record);
	            try {
	                result = HttpUtil.requestByPost(context, HConst.protocol_url.concat("user/seveCalorie.do"), head, data);
	                LogUtil.debug("jlb", "save cal:" + result);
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
	            	if (listener != null) {
	            		listener.onError(HConst.falg_what_net_work_json_parse_err, "");
	            	}
	            	return;
	            }
	            
	            // A false head means the server reported an error; its code and description are
	            // forwarded, falling back to the JSON parse code if ResponseHeadErr.getObj throws
	            // anything.
	            if (!ParseResponseHead.parseHead(obj)) {
	                if (listener != null) {
	                	try {
	                		ResponseHeadErr err = ResponseHeadErr.getObj(obj);
	                		listener.onError(err.mErrcode, err.mDesc);
	                	} catch (Exception e) {
	                		listener.onError(HConst.falg_what_net_work_json_parse_err, "");
	                	}
	                }
	            } else {
	            	if(listener != null){
		            	try {
		            		// Success carries only the OK head's code and description; no other
		            		// part of the response is read.
		            		ResponseHeadOK ok = ResponseHeadOK.getObj(obj);
		            		listener.onFinish(ok.mCode, ok.mDesc);
		            	} catch (JSONException e) {
		            		listener.onError(HConst.falg_what_net_work_json_parse_err, "");
		            	}
	            	}
	            }	            
			}
		};
		TaskManagerFactory.createParserTaskManager().addTask(task);
	}
	
	public   interface    SaveCalListener
	{
		public   void onError(int errorCode, String  errorMsg);
		
		public   void onFinish(int result, String  desc);
	};

}
