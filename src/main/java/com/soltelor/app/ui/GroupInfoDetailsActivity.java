/*
 * Shows one group's details and lets the user join, leave or disband it. A static launcher puts a
 * group id (or a whole group object) into the Intent, and onCreate turns it into gid.
 * getGroupDetail then fetches the group on a worker thread and hands the parsed GroupInfo to
 * mHandler, which fills the views on the main thread through updateGroupInfo. setCache and
 * setDatas form a second fill path: they draw from the passed-in objects and from a
 * ProtocolGroupDetailsInfo response. Button clicks compare gid with the app-wide account's gid and
 * role, then open exit or disband dialogs; on success these clear the stored group fields,
 * broadcast and finish.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.bean.GroupLevel;
import com.soltelor.app.config.HConst;
import com.soltelor.app.model.data.group.GroupDetailsInfo;
import com.soltelor.app.model.data.group.GroupSimpleInfo;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.ProtocolGroupClose;
import com.soltelor.app.model.protocol.ProtocolGroupDetailsInfo;
import com.soltelor.app.model.protocol.ProtocolGroupExit;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.CustomDialog;
import com.soltelor.app.ui3.GroupCreateActivity;
import com.soltelor.app.ui3.GroupInfo;
import com.soltelor.app.ui3.GroupLevelActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.TrendListActivity;
import com.soltelor.app.ui3.UserHomePageActivity;
import com.soltelor.app.ui3.view.FlowLayout;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.BitmapUtil;
import com.soltelor.app.utils.DensityUtil;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Screen for a single group; it also acts as its own click listener for the join button, back
 * arrow and every navigable row.
 */
public class GroupInfoDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Group object delivered under the "model" extra; when present its id becomes gid, and
	 * setCache can show name, member count and total loss from it before details arrive.
	 */
	private GroupInfoModeol gim = null;
	/**
	 * Group object delivered under the "simple" extra; it is checked before "model", so it wins
	 * when both are present.
	 */
	private GroupSimpleInfo simple = null;
	/**
	 * Response of ProtocolGroupDetailsInfo, assigned on the refreshUi post just before setDatas
	 * reads it.
	 */
	private GroupDetailsInfo details = null;
	private TextView tvTitle = null;
	private TextView tvTargetPeople = null;
	private TextView tvLossMethod = null;
	private TextView tvLossPart = null;
	private TextView tvLossWay = null;
	private TextView tvWeightWide = null;
	private TextView tvTarget = null;
	private TextView tvSpanTime = null;
	private TextView tvTeamleader = null;
	private ImageView ivTeamleader = null;
	private ImageView ivBack = null;
	private TextView tvGroupName = null;
	private TextView tvTeamNum = null;
	private TextView tvTeamLossWeight = null;
	private TextView tvLossWord = null;
	private TextView tvTeamRule = null;
	private RelativeLayout rllTeamleader = null;
	private Button mJoinBtn = null;
	/**
	 * Id of the group on screen, 0 when no extra supplied one. It is sent with every server
	 * request and compared with the account's gid to decide what the join button does.
	 */
	private int gid = 0;
	/**
	 * Opens the screen for a group object; onCreate takes gid from its id.
	 */
	public static void lauchSelf(Context context, GroupInfoModeol gim) {
		Intent intent = new Intent(context, GroupInfoDetailsActivity.class);
		intent.putExtra("model", gim);
		context.startActivity(intent);
	}
	/**
	 * Opens the screen by id only, so nothing is shown until the server reply arrives.
	 */
	public static void lauchSelf(Context context, int gid) {
		Intent intent = new Intent(context, GroupInfoDetailsActivity.class);
		intent.putExtra("gid", gid);
		context.startActivity(intent);
	}
	/**
	 * Intent action that makes onCreate show the update-group entry; every other launcher leaves
	 * the action null, so that entry stays hidden.
	 */
	public static final String GROUP_DETAIL_WITH_LEADER = "group_detail_with_leader";
	public static void lauchWithLeader(Context context, int gid) {
		Intent intent = new Intent(context, GroupInfoDetailsActivity.class);
		intent.putExtra("gid", gid);
		intent.setAction(GROUP_DETAIL_WITH_LEADER);
		context.startActivity(intent);
	}
	public static void lauchSelf4Seft(Context context, int gid) {
		Intent intent = new Intent(context, GroupInfoDetailsActivity.class);
		intent.putExtra("gid", gid);
		intent.putExtra("me", true);
		context.startActivity(intent);
	}
	/**
	 * Same as the two-argument form, plus a show_trends flag that onCreate copies into
	 * mbShowTrends.
	 */
	public static void lauchSelf4Seft(Context context, int gid,boolean showTrends) {
		Intent intent = new Intent(context, GroupInfoDetailsActivity.class);
		intent.putExtra("gid", gid);
		intent.putExtra("me", true);
		intent.putExtra("show_trends", showTrends);
		context.startActivity(intent);
	}

	/**
	 * Opens the screen for a GroupSimpleInfo; onCreate takes gid from its id.
	 */
	public static void lauchSelf(Context context, GroupSimpleInfo simple) {
		Intent intent = new Intent(context, GroupInfoDetailsActivity.class);
		intent.putExtra("simple", simple);
		context.startActivity(intent);
	}

	/**
	 * gid is chosen in priority order: "simple" extra, then "model" extra, then the int "gid"
	 * extra defaulting to 0. For example, an Intent carrying only gid=42 falls through both null
	 * checks and yields gid 42.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_info_details);
		Intent intent = this.getIntent();
		if (intent != null) {
			Serializable o = intent.getSerializableExtra("simple");
			if (o != null) {
				simple = (GroupSimpleInfo) o;
				gid = simple.id;
			} else {
				o = intent.getSerializableExtra("model");
				if (o != null) {
					gim = (GroupInfoModeol) o;
					gid = gim.id;
				} else {
					gid = intent.getIntExtra("gid", 0);
				}
			}
			mbShowTrends = intent.getBooleanExtra("show_trends",true);
		}
		// The action check is repeated on getIntent() rather than reusing intent, and any action
		// other than GROUP_DETAIL_WITH_LEADER hides the update entry.
		if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals(GROUP_DETAIL_WITH_LEADER)){
			findViewById(R.id.tv_update_group).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.tv_update_group).setVisibility(View.GONE);
		}
		findViewById(R.id.tv_update_group).setOnClickListener(this);
		ViewGroup vg_members = (ViewGroup) findViewById(R.id.rll_group_info_member_name);
		vg_members.setOnClickListener(this);
		vg_members = (ViewGroup) findViewById(R.id.activity_group_info_detail_team_weight_layout);
		vg_members.setOnClickListener(this);
		findViewById(R.id.rlGroupLevel).setOnClickListener(this);
		findViewById(R.id.rlGroupActive).setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_group_info_teamname);
		RelativeLayout rllTeamTrends = (RelativeLayout) findViewById(R.id.group_detail_info_member_trends_field);
		trendsCountTv = (TextView) findViewById(R.id.group_detail_info_member_new_trends_num_tv);
		tvTargetPeople = (TextView) findViewById(R.id.tv_target_people);
		tvLossMethod = (TextView) findViewById(R.id.tv_loss_method);
		tvLossPart = (TextView) findViewById(R.id.tv_loss_part);
		tvLossWay = (TextView) findViewById(R.id.tv_group_info_lossway);
		tvWeightWide = (TextView) findViewById(R.id.tv_weight_wide);
		tvTarget = (TextView) findViewById(R.id.tv_target);
		tvSpanTime = (TextView) findViewById(R.id.tv_loss_time);
		tvTeamleader = (TextView) findViewById(R.id.tv_group_info_leader_name);
		ivTeamleader = (ImageView) findViewById(R.id.iv_team_leader_header);
		tvGroupName = (TextView) findViewById(R.id.tv_group_info_team_name);
		tvTeamNum = (TextView) findViewById(R.id.tv_group_info_member_num);
		tvTeamLossWeight = (TextView) findViewById(R.id.activity_group_info_detail_team_weight);
		tvTeamFullFlag = (ImageView) findViewById(R.id.tv_group_info_member_full);
		tvTeamLevel = (TextView) findViewById(R.id.tv_group_info_team_level);
		tvLossWord = (TextView) findViewById(R.id.tv_group_info_lossword);
		tvTeamRule = (TextView) findViewById(R.id.tv_group_info_teamrule);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		rllTeamleader = (RelativeLayout) findViewById(R.id.rll_group_info_teamleader);
		rllTeamleader.setOnClickListener(this);
		mJoinBtn = (Button) findViewById(R.id.activity_group_info_details_join);
		mJoinBtn.setOnClickListener(this);
		ivLevel = (ImageView)findViewById(R.id.ivLevel);
		tvGroupMaxNum = (TextView)findViewById(R.id.tvGroupMaxNum);
		tvGroupActive = (TextView)findViewById(R.id.tvGroupActive);
		fl_tagsLayout = (FlowLayout)findViewById(R.id.fl_tag);
		tvGroupIntro = (TextView)findViewById(R.id.tvGroupIntro);
		ivGroupImg =  (ImageView)findViewById(R.id.ivGroupImg);
		// Viewing the user's own group: a user of type 1 gets the disband label, but the button is
		// then hidden; any other type gets the leave label. Viewing any other group gets the join
		// label. The trends row is clickable in both branches.
		if (gid == soltelorApplication.getInstance().getGid()) {
			if(soltelorApplication.getInstance().getAccountBean().utype == 1){
				mJoinBtn.setText("解散");
				mJoinBtn.setVisibility(View.GONE);
			}else{
				mJoinBtn.setText("退出");
			}
			rllTeamTrends.setVisibility(View.VISIBLE);
			rllTeamTrends.setOnClickListener(this);
		} else {
			mJoinBtn.setText("加入小组");
			rllTeamTrends.setVisibility(View.VISIBLE);
			rllTeamTrends.setOnClickListener(this);
		}
		// Runs once per creation; views must already be bound, because the reply path writes
		// straight into them.
		getGroupDetail();
	}
	/**
	 * Must run on the main thread after groupInfo has been assigned; only mHandler calls it, on
	 * GROUP_DETAIL_SUCC. Counts get a person suffix, e.g. memberNum 12 and memberLimitNum 20 show
	 * "12人" and "20人".
	 */
	private void updateGroupInfo(){
		tvTitle.setText(groupInfo.name);
		tvTeamleader.setText(groupInfo.nickname);
		ImageLoader.getInstance().displayImage(groupInfo.face, ivTeamleader,soltelorApplication.getInstance().userDefaultOptions);
		// The level image is only replaced when HConst knows the level and has a nonzero small
		// icon; otherwise the layout's default image stays.
		GroupLevel level = HConst.getGroupLevel(groupInfo.level);
		if (level != null) {
			if (level.smallLevelRes != 0) {
				ivLevel.setImageResource(level.smallLevelRes);
			}
		} 
		
		tvTeamNum.setText(String.valueOf(groupInfo.memberNum)+"人");
		tvGroupMaxNum.setText(String.valueOf(groupInfo.memberLimitNum)+"人");
		tvGroupActive.setText("7天"+groupInfo.liveness+"条动态");
		tvTeamLossWeight.setText(String.valueOf(groupInfo.margin)+"KG");
		
		// Clearing first keeps a repeated call from stacking duplicate tag chips.
		fl_tagsLayout.removeAllViews();
		for (int i = 0; i < groupInfo.tags.size(); i++) {
			TextView item = new TextView(this);
			item.setText(groupInfo.tags.get(i).name+"");
			item.setTextColor(Color.parseColor("#999999"));
			FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			// 5dp right and bottom margins space the chips apart horizontally and between wrapped
			// rows.
			params.setMargins(0, 0, DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 5));
			item.setLayoutParams(params);
			item.setPadding(DensityUtil.dip2px(this, 3), DensityUtil.dip2px(this, 3), DensityUtil.dip2px(this, 3), DensityUtil.dip2px(this, 3));
			item.setBackgroundResource(R.drawable.selecor_grouptag2);
			fl_tagsLayout.addView(item);
		}
		tvLossWord.setText(groupInfo.recruitInfo);
		tvGroupIntro.setText(groupInfo.leaderInfo);
		tvLossWay.setText(groupInfo.method);
		tvTeamRule.setText(groupInfo.provision);
		trendsCountTv.setText("全部"+groupInfo.weiboCount+"条动态");
		LogUtils.d("----->logo url:"+groupInfo.logo);
		ImageLoader.getInstance().displayImage(groupInfo.logo, (ImageView)findViewById(R.id.ivGroupImg));
	}
	/**
	 * Written by the worker thread in getGroupDetail and read on the main thread once the success
	 * message arrives; it stays null until then, which is why several click branches test it.
	 */
	GroupInfo groupInfo;
	/**
	 * Shows the loading dialog, then performs the blocking request off the main thread. The
	 * message defaults to GROUP_DETAIL_FAIL, so it is switched to success only after a 200 status,
	 * no server error and a parsed result.
	 */
	private void getGroupDetail(){
		showLoadingDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = GROUP_DETAIL_FAIL;
				try {
					ResponseStream rs = ApiClient.getGroupDetail(GroupInfoDetailsActivity.this, gid);
					// the response stream can only be read once
					String body = rs.readString();
					LogUtils.d("----->group detail:"+body);
					// A non-200 status leaves the message as GROUP_DETAIL_FAIL with no obj,
					// because no text is set on that path.
					if (rs.getStatusCode() == 200) {
						JSONObject jo = new JSONObject(body);
						// A non-null return is the server's error text, which becomes the failure
						// toast.
						String errorMes = ApiClient.dealwithError2(jo);
						if (errorMes!=null) {
							msg.obj = errorMes;
						}else{
							jo = jo.optJSONObject("result");
							groupInfo = GroupInfo.getGroupInfo(jo);
							LogUtils.d("groupInfo.identity_id:"+groupInfo.identity_id);
							msg.what = GROUP_DETAIL_SUCC;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = "网络异常，请检查网络重试哦～";
				}
				// Exactly one message is sent on every path, so mHandler always dismisses the
				// loading dialog.
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Fills views right away from gim or simple, with gim taking precedence, and then requests
	 * full details. The request result replaces that content through setDatas on refreshUi. Names
	 * longer than 6 characters are cut, e.g. "ABCDEFGH" becomes "ABCDEF...".
	 */
	private void setCache() {
		if (gim != null) {
			String name = gim.name;
			if (6 < name.length()) {
				name = name.substring(0, 6) + "...";
			}
			tvGroupName.setText(name);
			tvTeamNum.setText(gim.nownum + "人");
			// Total loss is the negated per-member margin times the member count: margin -1.5 with
			// 4 members gives "6.00 KG".
			tvTeamLossWeight.setText(String.format("%.2f ",
					(0.0 - gim.margin) * gim.nownum)
					+ "KG");
		} else if (simple != null) {
			String name = simple.name;
			if (6 < name.length()) {
				name = name.substring(0, 6) + "...";
			}
			tvTitle.setText(name);
			tvGroupName.setText(name);
			tvTeamNum.setText(simple.nownum + "人");
			// The full marker is shown when the count has reached the limit, e.g. 20 of 20.
			if (simple.nownum >= simple.maxnum) {
				tvTeamFullFlag.setVisibility(View.VISIBLE);
			} else {
				tvTeamFullFlag.setVisibility(View.GONE);
			}
			trendsCountTv.setText(simple.wcount + "条");
			tvLossWay.setText(simple.method);
			tvSpanTime.setText(simple.timeinfo);
			tvTarget.setText(simple.target);
			tvTargetPeople.setText(simple.object);
			tvTeamleader.setText(simple.sname);
			tvWeightWide.setText(simple.minweight + "-" + simple.maxweight);
			if (!TextUtils.isEmpty(simple.siconurl)) {
				ImageLoader.getInstance().displayImage(simple.siconurl,
						ivTeamleader, null, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								// The rounded copy is kept in BitmapUtil's shared map under
								// "headPath"; b is still held locally, so ref.get() returns it for
								// the ImageView.
								Bitmap b = BitmapUtil.cutRoundedImage(arg2);
								Reference<Bitmap> ref = new WeakReference<Bitmap>(b);
								BitmapUtil.getInstance().getSoftMap()
										.put("headPath", ref);
								ivTeamleader.setImageBitmap(ref.get());
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {

							}
						});
			}
		}
		showLoadingDialog();
		ProtocolGroupDetailsInfo.getGroupDetailsInfo(
				getApplicationContext(),
				gid,
				new ProtocolGroupDetailsInfo.ProtocolGroupDetailsInfoListener() {

					@Override
					public void onFinish(final GroupDetailsInfo detailsTemp) {
						// The listener may be called off the main thread, so the view updates are
						// posted through refreshUi.
						refreshUi.post(new Runnable() {

							@Override
							public void run() {
								dismissLoadingDialog();
								details = detailsTemp;
								setDatas();
							}
						});
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						// Only the error is reported on this path; the loading dialog is not
						// dismissed here.
						handleError(errorCode, errorMsg);
					}

				});
	}

	private TextView trendsCountTv;
	private ImageView tvTeamFullFlag;
	private TextView tvTeamLevel;
	private ImageView ivLevel,ivGroupImg;
	private TextView tvGroupMaxNum,tvGroupActive,tvGroupIntro;
	FlowLayout fl_tagsLayout;
	
	
	/**
	 * Returns without touching views when the response or its simple part is missing. Loss shows
	 * the negated group margin, e.g. groupmargin -3.2 gives "3.20 KG"; the member count here has
	 * no suffix.
	 */
	private void setDatas() {
		if (details == null || details.simple == null) {
			return;
		}
		GroupLevel level = HConst.getGroupLevel(details.level);
		if (level != null) {
			if (level.smallLevelRes != 0) {
				ivLevel.setImageResource(level.smallLevelRes);
			}
		} 
		
		tvGroupMaxNum.setText(details.simple.maxnum+"人");
		tvGroupActive.setText("7天"+details.sevenPosts+"条动态");
		
		// A non-empty tag is only logged; the tag chips are built in updateGroupInfo instead.
		if (!TextUtils.isEmpty(details.tag)) {
			LogUtils.d("---->执行");
		}
		tvGroupIntro.setText(details.intro);
		
		// With no image URL the group picture is hidden rather than left showing a stale or
		// default image.
		if (!TextUtils.isEmpty(details.imgurl)) {
			ImageLoader.getInstance().displayImage(details.imgurl, ivGroupImg);
		}else {
			ivGroupImg.setVisibility(View.GONE);
		}
		
		String name = details.simple.name;
		tvTitle.setText(name);
		tvGroupName.setText(name);
		tvTeamNum.setText("" + details.simple.nownum);
		if (details.simple.nownum >= details.simple.maxnum) {
			tvTeamFullFlag.setVisibility(View.VISIBLE);
		} else {
			tvTeamFullFlag.setVisibility(View.GONE);
		}
		tvTeamLossWeight.setText(String.format("%.2f ",
				(0.0 - details.groupmargin)) + "KG");
		trendsCountTv.setText("全部"+details.simple.wcount + "条动态");
		tvLossWay.setText(details.simple.method);
		tvSpanTime.setText(details.simple.timeinfo);
		tvTarget.setText(details.simple.target);
		// These three fields only overwrite the view when the server sent a value, so earlier text
		// survives a null.
		if (details.simple.object != null) {
			tvTargetPeople.setText(details.simple.object);
		}
		if (details.way != null) {
			tvLossMethod.setText(details.way);
		}
		if (details.dietSite != null) {
			tvLossPart.setText(details.dietSite);
		}
		tvTeamleader.setText(details.simple.sname);
		tvWeightWide.setText(details.simple.minweight + "-"
				+ details.simple.maxweight);
		// Type 1 is labelled as an advanced group; every other value, including 0, as an ordinary
		// group.
		if (1==details.type) {
			tvTeamLevel.setText("高级小组");
		}else {
			tvTeamLevel.setText("普通小组");
		}
		tvTeamRule.setText(details.rule);
		tvLossWord.setText(details.info);
		if (!TextUtils.isEmpty(details.simple.siconurl)) {
			ImageLoader.getInstance().displayImage(details.simple.siconurl,
					ivTeamleader);
		}

	}

	/**
	 * Dispatches by view id. The join button has four outcomes decided by the account's gid and
	 * role; the other rows open related screens with gid or the loaded groupInfo.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.activity_group_info_details_join:
			LogUtils.d("join 1");
			 // Users without a nickname are stopped here, before any group action.
			 if(!MainActivity.checkUserHasNickname(GroupInfoDetailsActivity.this)){
				 return;
			 }
			// Own group: a type-1 user is asked to disband it, anyone else to leave it; the left
			// dialog button performs the action.
			if (gid == soltelorApplication.getInstance().getGid()) {
				LogUtils.d("join 2");
				if(soltelorApplication.getInstance().getAccountBean().utype != 1){
					String groupname = soltelorApplication.getInstance().getGroupName();
					new CustomDialog(this, "是否要退出" + groupname + "小组", "退出", "不退出",
							new CustomDialog.ICustomDialogCallBack() {
				                @Override
				                public void onClickLeft() {
				                	ExitGroup(gid);
				                }

				                @Override
				                public void onClickRight() {
				                	
				                }

				            }).show();
				}else{
					LogUtils.d("join 3");
					String groupname = soltelorApplication.getInstance().getGroupName();
					new CustomDialog(this, "是否要解散"+" "+groupname+" "+"小组", "解散", "不解散",
							new CustomDialog.ICustomDialogCallBack() {
				                @Override
				                public void onClickLeft() {
				                	closeGroup(gid);
				                }

				                @Override
				                public void onClickRight() {

				                }
				            }).show();
				}
				
			} else if(soltelorApplication.getInstance().getGid() > 0)
			{
				// The user belongs to a different group, so the dialog offers to leave that
				// current group (the account's gid), not the one on screen.
				LogUtils.d("join 4");
				String groupname = soltelorApplication.getInstance().getGroupName();
				new CustomDialog(this, "是否要退出"+" "+groupname+" "+"小组", "退出", "不退出",
						new CustomDialog.ICustomDialogCallBack() {
			                @Override
			                public void onClickLeft() {
			                	ExitGroup(soltelorApplication.getInstance().getGid());
			                }

			                @Override
			                public void onClickRight() {

			                }

			            }).show();
			} else {
				// The user is in no group: joining needs a positive gid and loaded details, and is
				// refused with a toast when full, e.g. memberNum 30 with memberLimitNum 30.
				LogUtils.d("join 5");
				if (gid > 0 ) {
					if (groupInfo != null) {
						if (groupInfo.memberNum >= groupInfo.memberLimitNum) {
							showToast("小组人员已满");
							return;
						}
					}else {
						// Details not yet loaded, so the join request is not started.
						return;
					}
					
					Apply4JoinActivity.lauchSelft(this, gid, 1);
				}

			}
			break;
		case R.id.tv_update_group:
			GroupCreateActivity.launchToUpdate(this);
			break;
		case R.id.rll_group_info_teamleader:
			if(groupInfo != null){
				UserHomePageActivity.lauchSelf(this, groupInfo.userId, groupInfo.nickname);
			}
			break;
		case R.id.rlGroupLevel:
			if (null == groupInfo) {
				return;
			}
			// Needs the loaded level and active days, hence the null check above.
			GroupLevelActivity.lauchSelf(this, groupInfo.level , groupInfo.activeDay);
			break;
		case R.id.rll_group_info_member_name:
			ActivityGroupMemblerList.LaunchSelf(this, gid);
			break;
		// The activity row and the trends row both open the same trend list for gid.
		case R.id.rlGroupActive:
		case R.id.group_detail_info_member_trends_field:
			LogUtils.d("--->gid:" + gid);
			TrendListActivity.launchByGid(this, gid);
			break;
		case R.id.activity_group_info_detail_team_weight_layout:
			ActivityGroupWeightlossRecord.LaunchSelf(this, gid);
			break;
		}
	}

	/**
	 * Leaves the given group through ProtocolGroupExit, which receives this activity as context;
	 * the success and error callbacks both post their UI work through refreshUi.
	 */
	private void  ExitGroup(int gid){
		showLoadingDialog();
		ProtocolGroupExit.ActionGroupClose(this,gid,new ProtocolGroupExit.GroupExitListener() {
			
			@Override
			public void onFinish() {
				refreshUi
				.post(new Runnable() {

					@Override
					public void run() {
						// On success the user's group id, name and role are cleared and saved before the
						// exit broadcast and finish.
						mJoinBtn.setText("加入小组");
						dismissLoadingDialog();
						showToast("退出成功");
						// Receivers listening for "exit_group_success" are notified before the
						// account fields are reset.
						Intent intent = new Intent("exit_group_success");
						sendBroadcast(intent);
						UserBase user = soltelorApplication.getInstance().getAccountBean();
						user.gid = 0;
						user.groupname = "";
						user.utype = 0;
						soltelorApplication.getInstance().updateUser(user);
						finish();
					}
				});
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				// The error is reported first; only dismissing the dialog is posted to refreshUi.
				handleError(errorCode, errorMsg);
				refreshUi
				.post(new Runnable() {

					@Override
					public void run() {
						dismissLoadingDialog();
					}
				});
			}
		});
	}
	/**
	 * Disbands the group through ProtocolGroupClose. On success the account's gid is cleared once
	 * inside the callback and again on refreshUi, together with the group name; the role field is
	 * not changed on this path.
	 */
	private void closeGroup(int gid){
		showLoadingDialog();
		ProtocolGroupClose.ActionGroupClose(this, gid, new ProtocolGroupClose.GroupCloseListener() {
			
			@Override
			public void onFinish() {
				UserBase u = soltelorApplication.getInstance()
						.getAccountBean();
				u.gid = 0;
				soltelorApplication.getInstance().updateUser(u);
				refreshUi.post(new Runnable() {

					@Override
					public void run() {
						dismissLoadingDialog();
						
						UserBase user = soltelorApplication.getInstance().getAccountBean();
						user.gid = 0;
						user.groupname = "";
						soltelorApplication.getInstance().updateUser(user);
						
						showToast("小组已经解散");
						
						// Receivers listening for "close_group_success" are notified just before
						// the screen closes.
						Intent intent = new Intent("close_group_success");
						sendBroadcast(intent);
						finish();
					}
				});
			}
			
			@Override
			public void onError(int errorCode, String errorMsg) {
				// Unlike ExitGroup, this dismisses the dialog directly from the callback rather
				// than posting to refreshUi.
				handleError(errorCode, errorMsg);
				dismissLoadingDialog();
			}
		});
	}


	/**
	 * Copied from the show_trends extra in onCreate, defaulting to true when the extra is absent.
	 */
	boolean mbShowTrends = true;
	/**
	 * Message codes exchanged between the worker thread in getGroupDetail and mHandler.
	 */
	public static final int GROUP_DETAIL_SUCC = 1;
	public static final int GROUP_DETAIL_FAIL = 2;
	/**
	 * Built with the no-argument constructor while the activity is created, so it binds to the
	 * thread that creates the activity. It always dismisses the loading dialog first, then renders
	 * on success or toasts msg.obj on failure.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dismissLoadingDialog();
			switch (msg.what) {
			case GROUP_DETAIL_SUCC:
				updateGroupInfo();
				break;
			case GROUP_DETAIL_FAIL:
				showToast((String)msg.obj);
				break;
			default:
				break;
			}
		}
	};
}
