/*
 * Shows a group's name and description and a paged list of its trend posts, and lets the user join
 * the group or open a right-hand sliding menu. Group details come from the "info" extra, or from
 * ProtocolGroupInfoGet when the extra is missing or its suid is not positive. Trend pages come
 * from ProtocolTrendsListGet: a header pull reloads from start id 0, and a footer pull appends
 * from the last loaded id. Every network callback hands its UI work to refreshUi.post, and each
 * completion stops both pull indicators.
 */
package com.soltelor.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.model.cfg.ConfigSolteLorSystem;
import com.soltelor.app.model.cfg.InitAppManager;
import com.soltelor.app.model.data.trends.DataTrends;
import com.soltelor.app.model.data.trends.TrendsModel;
import com.soltelor.app.model.data.weightloss.GroupInfoModeol;
import com.soltelor.app.model.protocol.ProtocolGroupInfoGet;
import com.soltelor.app.model.protocol.ProtocolGroupInfoGet.GroupInfoGetListener;
import com.soltelor.app.model.protocol.ProtocolJoinGroup;
import com.soltelor.app.model.protocol.ProtocolJoinGroup.JoinGroupListener;
import com.soltelor.app.model.protocol.ProtocolTrendsListGet;
import com.soltelor.app.model.protocol.ProtocolTrendsListGet.TrendsListGetListener;
import com.soltelor.app.ui.base.BaseSlideFragmentActivity;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.ui.view.PullToRefreshView.OnFooterRefreshListener;
import com.soltelor.app.ui.view.PullToRefreshView.OnHeaderRefreshListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityViewGroupInfo extends BaseSlideFragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	private TextView tvTeamName = null;
	private TextView tvTeamInfo = null;
	private TextView tvJoin = null;
	private GroupInfoModeol gInfo = null;
	private LinearLayout llJoin = null;
	private int gid = 0;
	private com.soltelor.app.ui.view.PullToRefreshView ptrGroupTrends = null;
	private ListView lvContainer = null;
	private TrendsListAdapter mTrendsListAdapter = null;
	/**
	 * Shared backing list of the trends adapter. It is only mutated inside refreshUi runnables.
	 */
	private ArrayList<TrendsModel> allNewTrendsListData = null;
	private ConfigSolteLorSystem cfg = null;
	/**
	 * gm may be null, in which case onCreate fetches the group by gid.
	 */
	public static void lauchSelf(Context context, GroupInfoModeol gm, int gid)
	{
		Intent intent = new Intent(context, ActivityViewGroupInfo.class);
		intent.putExtra("info", gm);
		intent.putExtra("gid", gid);
		context.startActivity(intent);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_group_info);
		Serializable model = this.getIntent().getExtras().getSerializable("info");
		tvTeamName = (TextView) this.findViewById(R.id.tv_view_group_info_teamname);
		tvTeamInfo = (TextView) this.findViewById(R.id.tv_view_group_info_info);
		llJoin = (LinearLayout) this.findViewById(R.id.ll_view_group_info_join);
		tvJoin = (TextView) this.findViewById(R.id.common_continue_button_text);
		ImageView slideImg = (ImageView) this.findViewById(R.id.group_intro_weight_loss_silder_menu_icon);
		slideImg.setOnClickListener(this);
		llJoin.setOnClickListener(this);
		ptrGroupTrends = (com.soltelor.app.ui.view.PullToRefreshView) this.findViewById(R.id.group_view_trends_pull_refresh_list);
		ptrGroupTrends.setOnHeaderRefreshListener(new OnHeaderRefreshListener()
		{
			@Override
			public void onHeaderRefresh(com.soltelor.app.ui.view.PullToRefreshView view)
			{
				GetTrendsList(true);
			}
		});
		ptrGroupTrends.setOnFooterRefreshListener(new OnFooterRefreshListener()
			{
				@Override
				public void onFooterRefresh(com.soltelor.app.ui.view.PullToRefreshView view)
				{
					GetTrendsList(false);
				}
			});
		lvContainer = (ListView) this.findViewById(R.id.lv_group_view_trends_container); 
		allNewTrendsListData = new ArrayList<TrendsModel>();
		mTrendsListAdapter = new TrendsListAdapter(ActivityViewGroupInfo.this, refreshUi, allNewTrendsListData);
		lvContainer.setOnItemClickListener(this);
		gid = this.getIntent().getIntExtra("gid", 0);
		// With no model and gid 0, nothing is fetched and the name and description stay blank.
		if(model == null)
		{
			if(gid != 0)
			{
				getGroupInfoSyn();
			}
		}
		else
		{
			gInfo = (GroupInfoModeol) model;
		}
		lvContainer.setAdapter(mTrendsListAdapter);
		// cfg must be set before any trends request, because getTeamList reads the uid from it.
		cfg = InitAppManager.getInstance(getApplicationContext())
				.getSolteLorSysConfig();
		setView();
		// A passed model with a non-positive suid is shown at once and then replaced by a server
		// copy; the callback calls setView again, which restarts the header refresh.
		if(gInfo != null && gInfo.suid <= 0)
		{
			getGroupInfoSyn();
		}
	}

	private void setView()
	{
		if(gInfo != null)
		{
			tvTeamName.setText(gInfo.name);
			tvTeamInfo.setText(gInfo.info);
		}
		ptrGroupTrends.headerRefreshing();
	}

	private void getGroupInfoSyn()
	{
		// Prefers the model's id and falls back to the gid extra. A null response body is ignored,
		// so the current display stays as it is.
		ProtocolGroupInfoGet.ActionGetGroupInfo(getApplicationContext(), gInfo != null ? gInfo.id : gid, new GroupInfoGetListener()
		{

			@Override
			public void onFinish(final Serializable body)
			{
				if(body != null)
				{
					refreshUi.post(new Runnable()
					{

						@Override
						public void run()
						{
							gInfo = (GroupInfoModeol) body;
							setView();
						}

					});
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg)
			{
				handleError(errorCode, errorMsg);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.group_intro_weight_loss_silder_menu_icon:
				// When the sliding menu is shown, the current group info is pushed to the menu
				// fragment before toggling.
				if(this.getSlidingMenu().isShown())
				{
					FragmentWeightlossGroupSlideMenu.SendGroupInfo(getApplicationContext(), gInfo);
				}
				this.toggle();
				break;
			case R.id.ll_view_group_info_join:
				tvJoin.setText("请稍后...");
				// Disabling the button blocks duplicate join requests. It is re-enabled only on
				// error; after a successful join it stays disabled while the main tab screen
				// launches.
				llJoin.setEnabled(false);
				ProtocolJoinGroup.JoinGroup(this.getApplicationContext(), gid, 0, "", new JoinGroupListener()
				{

					@Override
					public void onFinish()
					{
						refreshUi.post(new Runnable()
						{

							@Override
							public void run()
							{
								tvJoin.setText("加入");
								Intent b = new Intent("soltelor_broadcast_action_join_in_weightloss_group"); 
								ActivityViewGroupInfo.this.sendBroadcast(b);
								Toast.makeText(ActivityViewGroupInfo.this, "已成功加入小组", Toast.LENGTH_SHORT).show();
								MainTabActivity.LaunchSelf(ActivityViewGroupInfo.this);
							}

						});
					}

					@Override
					public void onError(int errorCode, String errorMsg)
					{
						ActivityViewGroupInfo.this.handleError(errorCode, errorMsg);
						refreshUi.post(new Runnable()
						{

							@Override
							public void run()
							{
								tvJoin.setText("加入");
								llJoin.setEnabled(true);
							}

						});
					}
				});
				break;
		}

	}

	private void GetTrendsList(boolean fresh)
	{

		// Example: if the last loaded post has mId 153, a footer pull asks for 20 posts starting
		// at 153, while a header pull asks from 0.
		int startId = getMaxiId(allNewTrendsListData);
		int count = 20;
		if(fresh)
		{
			startId = 0;
		}
		int tStartId = startId;
		int tCount = count;
		getTeamList(tStartId, tCount, fresh);
	}

	private void getTeamList(int tStartId, int tCount, final boolean fresh)
	{
		ProtocolTrendsListGet.ActionTeamTrendsListGetByView(getApplicationContext(), Integer.valueOf(cfg.getUid()), tStartId, tCount, fresh, 7, gid, new TrendsListGetListener()
			{

				@Override
				public void onFinish(final Serializable body, int watchTypeReturn, final boolean fresh)
				{
					refreshUi.post(new Runnable()
						{

							@Override
							public void run()
							{
								DataTrends trendsList = (DataTrends) body;
								// The list is cleared only when a fresh response actually has
								// posts, so a refresh that returns nothing keeps the old posts on
								// screen.
								if(trendsList != null && trendsList.mTrendsList.size() > 0)
								{
									if(fresh)
									{
										allNewTrendsListData.clear();
									}
								}
								if(trendsList != null)
								{
									allNewTrendsListData.addAll(trendsList.mTrendsList);
								}
								if(fresh)// 新数据
								{
									// Scrolls back to the top after a fresh load whenever the list
									// is non-empty.
									if(mTrendsListAdapter.getCount() > 0)// 列表有数据时回到顶部
									{
										lvContainer.smoothScrollToPosition(0);
									}
								}
								mTrendsListAdapter.notifyDataSetChanged();
								PullRefreshListViewComplete();
							}

						});
				}

				@Override
				public void onError(int errorCode, String errorMsg, int returnType)
				{
					// The pull indicators are still completed on error, so they don't keep
					// spinning.
					handleError(errorCode, errorMsg);
					refreshUi.post(new Runnable()
						{

							@Override
							public void run()
							{
								PullRefreshListViewComplete();
							}

						});
				}
			});
	}

	/**
	 * 统一处理列表的头和尾
	 */
	private void PullRefreshListViewComplete()
	{
		// Each call is guarded separately, so a failure finishing the header does not stop the
		// footer from being finished.
		try
		{
			ptrGroupTrends.onHeaderRefreshComplete();
		}
		catch(Exception e)
		{
		}
		try
		{
			ptrGroupTrends.onFooterRefreshComplete();
		}
		catch(Exception e)
		{
		}
		mTrendsListAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取当前缓存中最后一条的id
	 */
	private int getMaxiId(ArrayList<TrendsModel> trends)
	{
		// Takes the id of the last element, not the largest one. An empty list gives 0, the same
		// start as a fresh load.
		int startId = 0;
		if(trends.size() > 0)
		{
			TrendsModel model = trends.get(trends.size() - 1);
			startId = model.mId;
		}
		return startId;
	}
	/**
	 * Users who are not logged in are sent to login. A post whose send status is non-zero is still
	 * being sent and is not opened.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		if(!ActivityLogin.isLogin(this))
		{
			ActivityLogin.LaunchSelf(this);
		}
		else
		{
			TrendsModel model = (TrendsModel) mTrendsListAdapter.getItem(arg2);
			if(model.send != null)
			{
				if(model.send.status != 0)
				{
					showToast("帖子还在发送中..请稍后再操作...");
				}
				else
				{
					TrendsDetailActivity.LaunchSelf(this, model);
				}
			}
			else
			{
				TrendsDetailActivity.LaunchSelf(this, model);
			}
		}
	}
	
	/**
	 * Puts the group menu fragment on the right. TOUCHMODE_NONE stops swipes over the content from
	 * opening it, so only the icon toggles it, and the fragment receives all four open and close
	 * callbacks.
	 */
	protected void initSlidingMenu(Bundle savedInstanceState)
	{
		setBehindContentView(R.layout.menu_frame);
		FragmentWeightlossGroupSlideMenu slideMenu = new FragmentWeightlossGroupSlideMenu();
		slideMenu.HidenActionField();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, slideMenu).commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		sm.setMode(SlidingMenu.RIGHT);
		sm.setOnOpenListener(slideMenu);
		sm.setOnOpenedListener(slideMenu);
		sm.setOnCloseListener(slideMenu);
		sm.setOnClosedListener(slideMenu);
	}
}
