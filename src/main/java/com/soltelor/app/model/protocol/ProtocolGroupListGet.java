/*
 * Fetches one page of groups with a GET to group/list.do on a new plain Thread rather than the
 * task manager. Items are returned as GroupInfoModeol through GroupListGetListener. No response
 * head is checked: any non-null body is parsed straight for a next flag and a list array. Every
 * callback runs on that background thread.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolGroupListGet {
	/**
	 * index and num go into the query as given. index and isRefresh are handed back in onFinish
	 * alongside the page.
	 */
	public static void getGroupList(final Context context, final int index, final int num,
			final boolean isRefresh, final GroupListGetListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> head = ProtocolHead.GetProtocolHead(context);
				
				try {
					String requestUrl = HConst.protocol_url.concat("group/list.do"
							+ "?index=" + index + "&num=" + num);
					String result = HttpUtil.requestByGet(context, requestUrl, head);
					// Only null counts as no response. An empty string reaches new JSONObject,
					// throws JSONException and is reported with the parse error code.
					if(null == result ){
						if(null != listener) {
							listener.onError(HConst.falg_what_net_work_response_failed, "");
						}
					}else {
						JSONObject json = new JSONObject(result);
						ArrayList<GroupInfoModeol> gms = new ArrayList<GroupInfoModeol>();
						boolean next = false;
						// next is true only for the value 1; a missing field or any other number
						// gives false.
						if(1 == json.optInt("next", 0)){
							next = true;
						}
						JSONArray ja = json.optJSONArray("list");
						if(ja != null && ja.length()>0){
							for (int i = 0; i < ja.length(); i++) {
								// Entries that optJSONObject cannot read, or for which
								// newInstanceItem returns null, are skipped, so the list may be
								// shorter than the array.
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
	
	public interface GroupListGetListener {
		
		void onFinish(ArrayList<GroupInfoModeol> groups, int index, boolean next, boolean isRefresh);

		void onError(int code, String desc);

	}
}
