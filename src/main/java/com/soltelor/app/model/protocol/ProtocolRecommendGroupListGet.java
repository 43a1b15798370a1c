/*
 * Declares the callback contract for fetching recommended groups. A result is either a list of
 * GroupInfoModeol entries with paging details, or an error code and description.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;

import com.soltelor.app.model.data.weightloss.GroupInfoModeol;

import java.util.ArrayList;

public class ProtocolRecommendGroupListGet {
	// 未实现，不发起任何请求
	public static void getRecommendGroupList(final Context context, final int index, final int num,
			final boolean isRefresh, final RecommendGroupListGetListener listener) {
	}

	public interface RecommendGroupListGetListener {
		/**
		 * Besides the groups, onFinish carries a total count, a hasmore flag and an isRefresh
		 * flag.
		 */
		public void onFinish(ArrayList<GroupInfoModeol> group, int total, boolean hasmore, boolean isRefresh);

		/**
		 * 群组信息获取错误
		 * 
		 * @param code
		 *            错误代码
		 * @param desc
		 *            错误描述
		 **/
		public void onError(int code, String desc);
	}
}
