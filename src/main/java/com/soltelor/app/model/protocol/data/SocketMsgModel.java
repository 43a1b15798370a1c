/*
 * Decodes a socket message string into a set of counters, one for each notification kind.
 * getInstance parses the text as JSON, requires a nested "notice" object, and copies one integer
 * for each counter from it. A counter stays 0 when its key is absent. A null or empty input, or
 * any parse failure, including a missing "notice" object, makes it return null, so callers must
 * check the result for null.
 */
package com.soltelor.app.model.protocol.data;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketMsgModel implements Serializable {
	private static final long serialVersionUID = -7512854592145474364L;


	

	/**
	 * Every counter defaults to 0, which is also what optInt gives for an absent or non-numeric
	 * key, so a 0 cannot tell "none" apart from "not sent".
	 */
	public int atNum = 0;
	public int commentNum = 0;
	public int forwardNum = 0;
	public int sysNoticeNum = 0;
	public int groupNoticeNum = 0;
	public int groupPostNum = 0;
	public int become_sec_leader=0;	//成为副会长
	public int lose_sec_leader=0;	//免去副会长
	public int group_closed=0;	//群主关闭群
	public int join_in_group=0;	//加入群
	public int become_group_leader=0;	//成为会长
	public int out_of_group=0;	//被踢出群
	public int invited_into_group=0;	//被邀请加入群
	public int new_apply_for_join_group=0;	//新的加群申请
	public int praise=0;	//被点赞
	public int recordWeightOne;//运动记录最新两次的权重的权重属性
    public int recordWeightTwo;
	public static SocketMsgModel getInstance(String data) {
		SocketMsgModel msgModel = null;
		if (TextUtils.isEmpty(data)) {
			return msgModel;
		}
		try {
			msgModel = new SocketMsgModel();
			JSONObject dataObj = new JSONObject(data);
			// Unlike the opt reads below, getJSONObject throws when "notice" is missing or is not
			// an object, which sends control to the catch and produces a null result.
			JSONObject notieObj = dataObj.getJSONObject("notice");
			msgModel.atNum = notieObj.optInt("atme");
			msgModel.commentNum = notieObj.optInt("commentme");
			msgModel.forwardNum = notieObj.optInt("forwardme");
			msgModel.sysNoticeNum = notieObj.optInt("sysnotice");
			msgModel.groupNoticeNum = notieObj.optInt("groupnotice");
			msgModel.groupPostNum = notieObj.optInt("groupposts");
			msgModel.become_sec_leader = notieObj.optInt("setleader");
			msgModel.lose_sec_leader = notieObj.optInt("delleader");
			msgModel.group_closed = notieObj.optInt("disbandgroup");
			msgModel.join_in_group = notieObj.optInt("joingroup");
			msgModel.become_group_leader = notieObj.optInt("changeowner");
			msgModel.out_of_group = notieObj.optInt("removemember");
			msgModel.invited_into_group = notieObj.optInt("invitejoin");
			msgModel.new_apply_for_join_group = notieObj.optInt("newapply");
			msgModel.praise = notieObj.optInt("praise");
			msgModel.recordWeightOne=notieObj.optInt("recordWeightOne");
            msgModel.recordWeightTwo=notieObj.optInt("recordWeightTwo");
		} catch (JSONException e) {
			e.printStackTrace();
			msgModel = null;
		} catch (Exception e2) {
			e2.printStackTrace();
			msgModel = null;
		}
		return msgModel;
	}
}
