/*
 * Searches groups by keyword with a GET to group/search.do on a new background Thread and returns
 * one page of GroupInfoModeol items through GroupListSearchListener. The key is URL-encoded as
 * UTF-8 before it joins index and num in the query. The raw reply is logged, then parsed for a
 * next flag and a list array. No response-head check is made.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;
import com.lidroid.xutils.util.LogUtils;

import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolGroupListSearch {
	public static void searchGroupList(final Context context, final int index, final int num,
			final String key, final boolean isRefresh, final GroupListSearchListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> head = ProtocolHead.GetProtocolHead(context);
				
				try {
					String requestUrl = HConst.protocol_url.concat("group/search.do"
							+ "?index=" + index + "&num=" + num + "&key=" + URLEncoder.encode(key, "utf-8"));
					String result = HttpUtil.requestByGet(context, requestUrl, head);
					LogUtils.d("search group:"+ result);
					// An empty but non-null reply passes this check, fails in the JSONObject
					// constructor and is reported as a parse error.
					if(null == result ){
						if(null != listener) {
							listener.onError(HConst.falg_what_net_work_response_failed, "");
						}
					}else {
						JSONObject json = new JSONObject(result);
						ArrayList<GroupInfoModeol> gms = new ArrayList<GroupInfoModeol>();
						boolean next = false;
						if(1 == json.optInt("next", 0)){
							next = true;
						}
						JSONArray ja = json.optJSONArray("list");
						// With a missing or empty list the listener gets an empty list and next
						// false, whatever next value the server sent.
						if(ja != null && ja.length()>0){
							for (int i = 0; i < ja.length(); i++) {
								GroupInfoModeol gm = GroupInfoModeol.newInstanceItem(ja.optJSONObject(i));
								if(gm != null){
									gms.add(gm);
								}
							}
							if(listener != null){
								listener.onFinish(gms, index,next, isRefresh);
							}
						}else{
							if(listener != null){
								listener.onFinish(gms, index, false, isRefresh);
							}
						}
					}
				} catch (ConnectTimeoutException ce) {
					ce.printStackTrace();
					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_timeout, "");
					}

				} catch (ConnectException e) {
					e.printStackTrace();
					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_connect_err, "");
					}

				} catch (JSONException e){
					e.printStackTrace();
					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");
					}
				} 
				catch (Exception ecz) {
					if (null != listener) {
						listener.onError(HConst.falg_what_net_work_json_parse_err, "");
					}
				}
			}
		}).start();
	}
	
	public interface GroupListSearchListener {
		
		void onFinish(ArrayList<GroupInfoModeol> groups, int index, boolean next, boolean isRefresh);

		void onError(int code, String desc);

	}
}
