/*
 * Shows another user's personal data as a read-only list. onCreate reads the int "uid" extra (0 if
 * absent) and requests that user's data. The result fills a map keyed "0" to "5" (nickname,
 * gender, region, job, oath, birthday) that the adapter already holds, then notifies the adapter
 * on the main thread through refreshUi. Errors go to handleError.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.soltelor.app.R;
import com.soltelor.app.model.data.mine.DataCities;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.model.protocol.ProtocolUserInfoGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.view.CornerListView;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 主页数据查看
 */
public class PersonalArchiveMainDetailData extends BaseActivity implements View.OnClickListener {
	private final String Tag = PersonalArchiveMainDetailData.class.getSimpleName();
	private Context mContext=null;
	// 列表控件
	private CornerListView mListView=null;
	// 适配器
	private PersonalDataListViewAdapter mAdapter=null;
	// 适应数据表
	private HashMap<String,String> mDataList=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_archive_main_detail_data);
		mContext=this;
		// 获取列表
		mListView=(CornerListView) findViewById(R.id.archive_personal_data_listview);
		mAdapter=new PersonalDataListViewAdapter(mContext,false);
		mDataList=new HashMap<String,String>();
		// The adapter holds this same map instance, so entries put later in the request callback
		// show up after notifyDataSetChanged.
		mAdapter.setListData(mDataList);
		mListView.setAdapter(mAdapter);
		// 解析数据
		Intent intent=getIntent();
		// 用户id
		int uid=intent.getIntExtra("uid", 0);
		// 解析获取用户信息
		GetUserInfo(uid);
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * 获取其它用户的个性数据
	 * @param uid 用户编号
	 */
	private void GetUserInfo(final int uid){
		ProtocolUserInfoGet.ActionGetUserInfo(mContext, ""+uid, new ProtocolUserInfoGet.UserInfoGetListener(){
			@Override
			public void onFinish(final Serializable body) {
				final DataPersonal personalData=((DataPersonal)body);
				// The map and adapter are changed only inside this posted Runnable, so the list is
				// updated on the UI thread.
				refreshUi.post(new Runnable(){
					@Override
					public void run() {
						// 刷新界面
						PersonalDataManager pDM=PersonalDataManager.getInstance(mContext);
						DataCities pro_cities=pDM.getDataCities();
						mDataList.put("0",personalData.mNickname);
						String gender="";
						// Gender 0 maps to male; any other value, including unknown codes, maps to
						// female.
						if(personalData.mGender==0){
							gender="男";
						}else{
							gender="女";
						}
						mDataList.put("1",gender);
						String province="";
						String city="";
						try {
							// A province id of 0 or less falls back to province 1. Any exception
							// in either lookup is swallowed, leaving province or city with
							// whatever value it held, so the region row may be empty or partial.
							province=pro_cities.mProvinceMap.get(personalData.mProvince<=0?1:personalData.mProvince).mName;
							city = pro_cities.mProvinceMap.
									get(personalData.mProvince<=0?1:personalData.mProvince).mCitiesArray.get(personalData.mCity);
						} catch (Exception e) {
						}
						// With no city found, the region row shows only the province; otherwise it
						// shows the province and city separated by two spaces.
						if(city==null){
							mDataList.put("2",province);
						}else{
							mDataList.put("2",province+"  "+city);
						}
						
						mDataList.put("3",personalData.mJob);
						mDataList.put("4",personalData.mOath);
						mDataList.put("5",personalData.mBirthday);
						mAdapter.notifyDataSetChanged();
					}});
			}
			@Override
			public void onError(final int errorCode, final String errorMsg) {
				handleError(errorCode,errorMsg);
			}}, false);
	}
	
}
