/*
 * Shows a profile summary for the uid from the fragment arguments as a string map keyed "0" to
 * "4": group, gender, region, job and birthday. The map is passed to FriendRoomDetailsViewAdapter
 * through setListData. The user-info reply is stored in personalData, and the map is then filled
 * in place on the UI thread by posting to refreshUi. Tapping the first row opens the user's group
 * when gid is positive.
 */
package com.soltelor.app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soltelor.app.R;
import com.soltelor.app.model.data.mine.DataCities;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;
import com.soltelor.app.model.protocol.ProtocolUserInfoGet;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.ui.base.BaseFragment;

import java.io.Serializable;
import java.util.HashMap;

public class FriendsRoomDetailsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private ListView mListView = null;
	private FriendRoomDetailsViewAdapter mAdapter = null;
	/**
	 * The keys "0" to "4" are row positions. The map is filled only after setListData and is
	 * followed by notifyDataSetChanged.
	 */
	private HashMap<String, String> mDataList = null;
	private int uid = 0;
	/**
	 * Stays null until the request succeeds, so row clicks before then do nothing.
	 */
	private DataPersonal personalData = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_friends_detail_data,
				container, false);
		mListView = (ListView) view
				.findViewById(R.id.archive_personal_data_listview);
		mAdapter = new FriendRoomDetailsViewAdapter(getActivity(), false);
		mDataList = new HashMap<String, String>();
		mAdapter.setListData(mDataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			uid = getArguments().getInt("uid");
			GetUserInfo(uid);
		}
	}

	/**
	 * Builds a GroupInfoModeol from the profile's gid, gName and gInfo, opens the group view, then
	 * calls Staticstics.togetherViewTeam.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击的时候如果发现：如果用户标记他是小组用户--则直接点击进入组.(其他则不需任何操作)
		if (position == 0 && personalData != null && personalData.gid > 0) {
			GroupInfoModeol gm = new GroupInfoModeol();
			gm.id = personalData.gid;
			gm.name = personalData.gName;
			gm.info = personalData.gInfo;
			ActivityViewGroupInfo.lauchSelf(getActivity(), gm, gm.id);
			Staticstics.togetherViewTeam(getActivity());
		}
	}

	/**
	 * The uid is sent as a string. The trailing false is passed to the protocol call unchanged.
	 */
	private void GetUserInfo(int uid) {
		ProtocolUserInfoGet.ActionGetUserInfo(getActivity(), "" + uid,
				new ProtocolUserInfoGet.UserInfoGetListener() {

					@Override
					public void onFinish(Serializable body) {
						personalData = (DataPersonal) body;
						refreshUi.post(new Runnable() {
							
							@Override
							public void run() {
								PersonalDataManager pDM = PersonalDataManager.getInstance(getActivity());
								DataCities pro_cities = pDM.getDataCities();
								// Row 0 shows the group name, or the not-in-a-group text when the
								// name is empty.
								if (!TextUtils.isEmpty(personalData.gName)) {
									mDataList.put("0", personalData.gName);
								} else {
									mDataList.put("0", "未加入小组");
								}
								String gender = "";
								// mGender 0 maps to 男 and every other value to 女.
								if (personalData.mGender.intValue() == 0) {
									gender = "男";
								} else {
									gender = "女";
								}
								mDataList.put("1", gender);
								String province = "";
								String city = "";
								// A province id of 0 or below falls back to key 1, and the city is
								// indexed by mCity in that province's mCitiesArray. Example:
								// mProvince 0 and mCity 3 read
								// mProvinceMap.get(1).mCitiesArray.get(3). Any exception leaves
								// the strings as already set, so both stay empty if the province
								// lookup fails.
								try {
									province = pro_cities.mProvinceMap.get(
											personalData.mProvince.intValue() <= 0 ? 1
													: personalData.mProvince.intValue()).mName;
									city = pro_cities.mProvinceMap.get(
											personalData.mProvince.intValue() <= 0 ? 1
													: personalData.mProvince.intValue()).mCitiesArray
											.get(personalData.mCity.intValue());
								} catch (Exception e) {
								}
								// A null city shows the province alone. Otherwise the province and
								// city are joined by two spaces.
								if (city == null) {
									mDataList.put("2", province);
								} else {
									mDataList.put("2", province + "  " + city);
								}
								mDataList.put("3", personalData.mJob);
								mDataList.put("4", personalData.mBirthday);
								mAdapter.notifyDataSetChanged();
							}
						});


					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						handleError(errorCode, errorMsg);
					}
				}, false);
	}
}
