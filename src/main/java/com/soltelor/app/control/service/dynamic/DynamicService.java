/*
 * Builds the network requests for posts: group, main, user and topic-tag feeds, post detail,
 * commenting, praising and posting when a newcomer joins. Each method puts its arguments into a
 * map or JSON body and hands it to NetUtils together with the caller's listener. One lazily
 * created instance is shared through getInstance and keeps no request state. Some calls first
 * check connectivity or login and, when that fails, show a toast or the login screen instead of
 * sending. It also turns a response into a DynamicBean and runs the keep-or-discard draft dialog
 * when a post editor closes.
 */
package com.soltelor.app.control.service.dynamic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.soltelor.app.config.HConst;
import com.soltelor.app.control.service.base.BaseService;
import com.soltelor.app.model.data.dynamic.DynamicBean;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.ActivityLoginSelect;
import com.soltelor.app.ui3.view.DialogSaveData;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.SharedPreferencesUtils;
import com.soltelor.app.utils.SystemUtils;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DynamicService extends BaseService {
	/**
	 * Shared singleton; null until getInstance first runs.
	 */
	public static DynamicService service = null;

	private DynamicService() {
	}

	/**
	 * Synchronized so two threads calling it first at the same moment cannot create two instances.
	 */
	synchronized public static DynamicService getInstance() {
		if (service == null)
			service = new DynamicService();
		return service;
	}

	/**
	 * 获取群动态list
	 * @param ctx
	 * @param userId
	 * @param maxId
	 * @param groupId
	 * @param listener
	 */
	public void getGroupAllDynamic(Context ctx, int userId,  int maxId,int groupId,NetUtils.ILoadingListener listener){
		// Ids are turned into strings, so the JSON body carries values like "groupId":"5" rather
		// than numbers.
		Map<String,String> params = new HashMap<String,String>();
		params.put("userId", userId+"");
		params.put("maxId",maxId+"");
		params.put("groupId", groupId+"");
		JSONObject jsonObject = new JSONObject(params);
		LogUtils.d("----->api："+HConst.GROUP_DYNAMIC);
		LogUtils.d("----->param："+jsonObject);
		NetUtils.post(ctx, HConst.GROUP_DYNAMIC,jsonObject, listener);
	}


	/**
	 * 获取动态列表
	 * @param ctx
	 * @param userId
	 * @param maxId
	 * @param offset
	 * @param start
	 * @param type
	 * @param listener
	 */
	public void getData(Context ctx, int userId, int maxId,int offset,
			int start,int type, NetUtils.ILoadingListener listener) {
		// A null context ends the call silently, before the network check, so the listener is
		// never invoked.
		if (ctx==null) return ;
			if (!NetUtils.isNetworkAvailable(ctx)) {
				// When offline, only a short toast is shown (duration 0 is LENGTH_SHORT) and no
				// request is made, so this call never reaches the listener.
				Toast.makeText(ctx, "网络未连接", 0).show();
			} else {
				Map<String,Object> content = new HashMap<String,Object>();
				content.put("userId", userId+"");
				content.put("maxId", maxId+"");
				content.put("offset",offset+"");
				content.put("start",start+"");
				content.put("type",type+"");
				JSONObject json = new JSONObject(content);
				LogUtils.d("----->param:"+json);
				LogUtils.d("----->api:"+HConst.DYNAMIC);
				NetUtils.post(ctx, HConst.DYNAMIC, json, listener);
			}
	}

	/**
	 * Returns null for null input, the parsed bean on success, and an empty DynamicBean if parsing
	 * throws, so callers must handle both null and an empty bean.
	 */
	public DynamicBean processData(JSONObject json) {
		DynamicBean newsBean ;
		try {
			if (null == json)
				newsBean = null;
			else
				newsBean = FastJsonUitls.parseJsonToBean(json + "", DynamicBean.class);
		} catch (Exception e) {
			newsBean = new DynamicBean();
		}
		return newsBean;
	}

	/**
	 * 评论动态
	 * @param ctx
	 * @param did
	 * @param et
	 * @param listener
	 */
	public void commentDynamic(Context ctx, int did, EditText et ,NetUtils.ILoadingListener listener) {
		// A missing EditText ends the call silently. Only a zero-length text is rejected with a
		// toast, so whitespace-only text is still sent.
		if(null == et) return ;
		String content = et.getText().toString();
		if (content.length() <= 0) {
			Toast.makeText(ctx, "内容不能为空", 0).show();
			return ;
		}

		// Sends form parameters rather than a JSON body, and uid comes from the application's
		// current user rather than from an argument.
		RequestParams params = new RequestParams();
		params.add("pid", did+"");
		params.add("content", content+"");
		params.add("uid", soltelorApplication.getInstance().getUid()+"");
		LogUtils.d("---->param:"+ params);
		LogUtils.d("---->api:"+HConst.SEND_TREND_COMMENT);
		NetUtils.post(ctx, HConst.SEND_TREND_COMMENT, params, listener);

	}

	/**
	 * 点赞动态，未登录时跳转登录页
	 * @param ctx
	 * @param id
	 * @param listener
	 */
	public void praiseDynamic(Context ctx, int id , NetUtils.ILoadingListener listener) {
		// A guest is sent to the login chooser and no request goes out, so the listener is not
		// called in that case.
		if (!soltelorApplication.getInstance().isLogin()){
			ActivityLoginSelect.Launch(ctx);
		} else{
			Map<String,String> content = new HashMap<String,String>();
			content.put("pid", id+"");
			content.put("uid", soltelorApplication.getInstance().getUid()+"");
			LogUtils.d("----->api:"+HConst.PRAISE_TREND);
			LogUtils.d("----->param:"+ content);
			NetUtils.getAsync(ctx, HConst.PRAISE_TREND, content, listener);
		}


	}

	/**
	 * 在有新人加入的时候发布动态
	 * @param act
	 * @param uid
	 * @param pic
	 * @param content
	 * @param listener
	 */
	public void publishDaynamicWithNewCommer(Context act, int uid, String pic, String content, NetUtils.ILoadingListener listener){
		if(!TextUtils.isEmpty(pic) && TextUtils.isEmpty(content)){

		}
		// content and pic are appended to an empty string, so a null value is sent as the text
		// "null". ptype is the same fixed "11" on every call.
		Map<String,String> m = new HashMap<String,String>();
		m.put("uid", uid+"");
		m.put("content", content+"");
		m.put("ptype", "11");
		m.put("imgUrl", pic+"");
		LogUtils.d("---->api:"+HConst.SEND_TREND);
		LogUtils.d("---->param:"+ m);
		RequestParams params = new RequestParams(m);
		NetUtils.post(act, HConst.SEND_TREND, params, listener);
	}

	/**
	 * Called when a post editor is leaving. With no field or no text it finishes the activity at
	 * once; otherwise it asks whether to keep the draft.
	 */
	public void noticeCacheDynamic(final Activity activity, final EditText editText){
		if(null == editText) {
			activity.finish();
			return ;
		}

		if(TextUtils.isEmpty(editText.getText())){
			activity.finish();
			return ;
		}

		final DialogSaveData dd = new DialogSaveData( activity);
		dd.setInterface(new DialogSaveData.SaveDataInterface() {

			@Override
			public void clickSave() {
				// The text is stored under "dynamic_content" in shared preferences, so it outlives
				// the activity.
				SharedPreferencesUtils.setParam(activity, "dynamic_content", editText.getText().toString()) ;
				LogUtils.d("----->cache data:"+ editText.getText());
				SystemUtils.hideSoftKeyBoard(activity);
				// The dialog is dismissed before finish so it is not left attached to a finishing
				// activity.
				dd.dismiss();
				activity.finish();
			}

			@Override
			public void clickNoSave() {
				// Declining overwrites any earlier draft with an empty string rather than leaving
				// it in place.
				SharedPreferencesUtils.setParam(activity, "dynamic_content", "") ;
				SystemUtils.hideSoftKeyBoard(activity);
				dd.dismiss();
				activity.finish();
			}
		});
		dd.show();
	}

	/**
	 * 获取动态详情
	 * @param ctx
	 * @param id
	 * @param listener
	 */
	public void checkDynamic(Context ctx, int id ,NetUtils.ILoadingListener listener) {
		// The detail URL is the protocol base plus a fixed path, and no connectivity check is made
		// first.
		String api = HConst.protocol_url.concat("posts/info.do");
	Map<String, String> param = new HashMap<>();
		param.put("id",""+id);
		LogUtils.d("----->api:"+api);
		LogUtils.d("---->param:"+param);
		NetUtils.getAsync(ctx, api, param, listener);
 	}

	/**
	 * 用户动态列表
	 * @param ctx
	 * @param userId
	 * @param authorId
	 * @param maxId
	 * @param listener
	 */
	public void getUserDynamic(Context ctx, int userId, int authorId,  int maxId,NetUtils.ILoadingListener listener) {
		// Same offline rule as getData: a toast and no request.
		if (!NetUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "网络未连接", 0).show();
		} else {
			Map<String,String> params = new HashMap<String,String>();
			params.put("userId", userId+"");
			params.put("authorId", authorId+"");
			params.put("maxId",maxId+"");
			JSONObject jsonObject = new JSONObject(params);
			LogUtils.d("----->api："+HConst.USER_DYNAMIC_LIST);
			LogUtils.d("----->param："+jsonObject);
			NetUtils.post(ctx, HConst.USER_DYNAMIC_LIST,jsonObject, listener);
		}
	}
//获取话题列表
 public void getDynamicTagList(Context context , int i, NetUtils.ILoadingListener ilistener){
 	Map<String , String> param = new HashMap<>() ;
	     param.put("index",i+"");
	 // index is sent both in the URL query string and in the parameter map.
	 String requstApi = HConst.DYNAMIC_TAG_LIST+"?index="+i;
	 LogUtils.d("-----> api:"+requstApi);
	 LogUtils.d("----->param:"+ param.toString());
	 NetUtils.getAsync(context, requstApi,param, ilistener);
 }
	/**
	 * 话题详情页面
	 * @param ctx
	 * @param userId
	 * @param maxId
	 * @param tagId
	 * @param index
	 * @param listener
	 */
	public void getDynamicTagDetailData(Context ctx, int userId, int maxId, int tagId,  int index,NetUtils.ILoadingListener listener) {
		if (!NetUtils.isNetworkAvailable(ctx)) {
			Toast.makeText(ctx, "网络未连接", 0).show();
		} else {
			Map<String,String> params = new HashMap<String,String>();
			params.put("userId", userId+"");
			params.put("maxId", maxId+"");
			params.put("tagId", tagId+"");
			// The index argument is sent under the key "type".
			params.put("type",index+"");
			JSONObject jsonObject = new JSONObject(params);
			LogUtils.d("----->api："+HConst.DYNAMIC_TAG_DETAIL);
			LogUtils.d("----->param："+jsonObject);
			NetUtils.post(ctx,HConst.DYNAMIC_TAG_DETAIL,jsonObject, listener);
		}
	}

}
