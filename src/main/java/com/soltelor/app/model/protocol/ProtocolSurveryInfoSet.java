/*
 * Posts the user's survey answers to health/saveInfo.do and, on success, calls
 * SharedUtil.clearSurveryActionDone before notifying a SurveryInfoSetListener. The two entry
 * points differ only in where the "info" value comes from: ActionSetSurveryInfo sends the profile
 * JSON from ToolsDataManager, while ActionSetSurveryInfoNew sends the survey string stored in the
 * SurveyTable row from DbHelper. Both queue an ITask on the parser task manager and share the same
 * ladder in execute: POST uid, key and info, reject null or empty text, parse JSON, check the
 * head, then report. ProtocolSurveryInfoGet calls the first variant when the server holds no
 * survey.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.cfg.ToolsDataManager;
import com.soltelor.app.model.db.table.DbHelper;
import com.soltelor.app.model.db.table.SurveyTable;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.utils.SharedUtil;
import com.soltelor.app.utils.SystemUtils;
import com.lidroid.xutils.util.LogUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolSurveryInfoSet {
	   /**
	    * Returns once the task is queued; the profile JSON is read inside execute, so it is
	    * whatever ToolsDataManager holds when the task runs.
	    */
	   public   static void  ActionSetSurveryInfo(final Context context, final SurveryInfoSetListener listener)
	   {
			ITask task = new ITask() {

				@Override
				public void onTaskNumChanged(int taskNum) {
				}

				@Override
				public void execute() {
		            JSONObject mObj = ToolsDataManager.getInstance().getMeProfileJson();
		    	   	Map<String, Object> head = ProtocolHead.GetProtocolHead(context);
		    	   	Map<String, Object> data = new HashMap<String, Object>(5);
		    	   	String result=null;
		    	   	// The body carries three fields: the uid of the current account, the same key
		    	   	// value that ProtocolSurveryInfoGet sends in its head, and the survey info.
		    	   	data.put("uid", soltelorApplication.getInstance().getAccountBean().uid); 	   	
		    	   	data.put("key", SystemUtils.getLocalMacAddressFromIp(context)); 
		    	   	// mObj is put as a JSONObject rather than a string; how it is written into the
		    	   	// body is up to HttpUtil.requestByPost.
		    	   	data.put("info", mObj); 
		    	    LogUtils.d("set survey info:"+mObj);
		    	   	try {
		                result = HttpUtil.requestByPost(context, HConst.protocol_url.concat("health/saveInfo.do"), head,data);
		                LogUtils.d("upload survey:"+result);
		    	   	}catch (ConnectTimeoutException e) {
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
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		            // The error head is read with ResponseHeadErr.getObj; a null result or a
		            // JSONException both become the JSON parse error code.
		            if (!ParseResponseHead.parseHead(obj)) {
		                if (listener != null) {
		                	try {
		                		ResponseHeadErr err = ResponseHeadErr.getObj(obj);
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
		            	 // The flag kept by SharedUtil is cleared only after the server accepts
		            	 // the upload, and before onFinish, so a listener reading it already sees
		            	 // the cleared state.
		            	 SharedUtil.clearSurveryActionDone(context);
		                if (listener != null) {
		                	listener.onFinish();
		                }
		            }
				}
			};
	TaskManagerFactory.createParserTaskManager().addTask(task);
	   }
	   
	   
	   
	   
	   /**
	    * Callback contract shared by both upload variants and by ProtocolSurveryInfoGet, which
	    * passes an empty implementation.
	    */
	   public   interface    SurveryInfoSetListener
	   {
	      public   void onError(int errorCode, String  errorMsg);
	      public   void onFinish();
	  };
		
	   
	   /**
	    * Same request and result handling as ActionSetSurveryInfo, but the info value is the raw
	    * survey string from the stored SurveyTable row.
	    */
	   public   static void  ActionSetSurveryInfoNew(final Context context, final SurveryInfoSetListener listener)
	   {
			ITask task = new ITask() {

				@Override
				public void onTaskNumChanged(int taskNum) {
				}

				@Override
				public void execute() {
				String   jsonData="";
				SurveyTable   surveyTable = DbHelper.getInstance().getSurvey();
				// Without a stored survey row, jsonData stays the empty string and that empty info
				// is still posted.
				if(surveyTable != null ){
					jsonData = surveyTable.survey;
				}
		            LogUtils.d("jsonData:"+jsonData);
		            
		    	   	Map<String, Object> head = ProtocolHead.GetProtocolHead(context);
		    	   	Map<String, Object> data = new HashMap<String, Object>(5);
		    	   	String result=null;
		    	   	data.put("uid", soltelorApplication.getInstance().getAccountBean().uid); 	   	
		    	   	data.put("key", SystemUtils.getLocalMacAddressFromIp(context)); 
		    	   	// Sent as a String here, whereas ActionSetSurveryInfo puts a JSONObject under
		    	   	// the same key.
		    	   	data.put("info", jsonData); 
		    	    LogUtils.d("set survey info:"+jsonData);
		    	   	try {
		                result = HttpUtil.requestByPost(context, HConst.protocol_url.concat("health/saveInfo.do"), head,data);
		                LogUtils.d("upload survey:"+result);
		    	   	}catch (ConnectTimeoutException e) {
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
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		            if (!ParseResponseHead.parseHead(obj)) {
		                if (listener != null) {
		                	try {
		                		ResponseHeadErr err = ResponseHeadErr.getObj(obj);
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
		            	 // As in the first variant, success clears the flag before onFinish is
		            	 // called.
		            	 SharedUtil.clearSurveryActionDone(context);
		                if (listener != null) {
		                	listener.onFinish();
		                }
		            }
				}
			};
	 TaskManagerFactory.createParserTaskManager().addTask(task);		
	}
}
