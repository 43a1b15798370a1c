/*
 * Shows a pull-to-refresh list of posts that switches between a public feed and the current
 * group's feed. It adds a header row of ranking avatars with a sign-in button, a notice popup, and
 * a floating button for writing a post. Each feed has its own max-id cursor, has-next flag and
 * in-flight flag, but both bind into the same adapter and list. onRefresh, onLastItemVisible and
 * updateView choose the feed the same way: logged out or gid 0 uses getAllDynamic, otherwise
 * getGroupAllTrends. Login and group broadcasts clear all paging state through ClearUserActivity,
 * then either reload user info with CheckGroupInfo or go straight to updateView.
 */
package com.soltelor.app.control.fragment.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.iinterface.common.OnItemCommentListener;
import com.soltelor.app.control.service.dynamic.DynamicService;
import com.soltelor.app.control.service.group.GroupService;
import com.soltelor.app.control.service.task.TaskService;
import com.soltelor.app.model.adapter.dynamic.DynamicAdapter;
import com.soltelor.app.model.data.dynamic.DynamicBean;
import com.soltelor.app.model.data.group.GroupNoticeBean;
import com.soltelor.app.model.data.mine.DataPersonal;
import com.soltelor.app.model.data.task.WeekRecordRankRes;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.ProtocolUserInfoGet;
import com.soltelor.app.ui.ActivityGroupMemberSignIn;
import com.soltelor.app.ui.ActivityGroupWeightlossRecord;
import com.soltelor.app.ui.base.BaseFragment;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.dialog.PopupGroupNotice;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.SendTrendActivity;
import com.soltelor.app.ui3.TrendsDetail3Activity;
import com.soltelor.app.view.opensourceview.circularimage.CircularImage;
import com.soltelor.app.utils.DensityUtil;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.UmengUtil;
import com.soltelor.app.view.opensourceview.floatingactionbutton.FloatingActionButton;
import com.soltelor.app.view.opensourceview.floatingactionbutton.ShowHideOnScroll;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment itself is the list's refresh, last-item, item-click and touch listener, all wired
 * up in onCreateView.
 */
public class GroupDynamicFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener,
		PullToRefreshBase.OnLastItemVisibleListener,
		AdapterView.OnItemClickListener, View.OnTouchListener {

	/**
	 * Static, so the listener given to the two-argument newInstance is shared by every instance of
	 * this class, including ones later made with the no-argument newInstance, until it is
	 * replaced.
	 */
	private static OnItemCommentListener commentlistener;

	private RelativeLayout layout;
	private RelativeLayout rl_rootview;
	private ImageView group_notice_arrow;
	private TextView group_notice_title;

	private PullToRefreshListView ptrListView;

	private DynamicAdapter dynamicAllAdapter;

	/**
	 * True from a public-feed request's onLoadingStart until its finish or no-network callback; it
	 * blocks load-more calls but not fresh ones.
	 */
	private boolean dynamicAllRefreing = false;

	/**
	 * Id of the last public-feed item received, sent as the paging cursor; 0 asks for the first
	 * page.
	 */
	int allMaxId = 0;
	/**
	 * Paging values passed to DynamicService.getData with each public-feed request.
	 */
	int offset = 20;
	int start = 0;
	int type = 0;

	/**
	 * Set false once a page comes back with next != 1; for the public feed, onLastItemVisible then
	 * only shows a toast.
	 */
	private boolean dynamicAllHasNext = true;

	/**
	 * Backing list handed to the adapter; ClearUserActivity empties it and notifies the adapter.
	 */
	private List<DynamicBean.DynamicItem> dynamicAllList = new ArrayList<DynamicBean.DynamicItem>();

	private FloatingActionButton floatingActionButton;

	private LinearLayout ll_ranking_imgs;
	private LinearLayout ll_ranking_List;
	private LinearLayout ll_ranklist_view;
	private ImageView iv_signin_icon;

	private LinearLayout ll_signin;

	/**
	 * Notice text from the last successful notice fetch; it is null until then and is shown as-is
	 * in the popup.
	 */
	private String groupNoticeContent;

	private int noticeUpdate;

	private PopupGroupNotice popupGroupNotice;

	/**
	 * Stores the listener statically before returning; each call returns a new fragment.
	 */
	public static GroupDynamicFragment newInstance(String s,
			OnItemCommentListener l) {
		GroupDynamicFragment newFragment = new GroupDynamicFragment();
		commentlistener = l;
		return newFragment;
	}

	public static GroupDynamicFragment newInstance() {
		return new GroupDynamicFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取公告
		getGroupNotice();
	}

	/**
	 * Shows the ranking header and fetches that group's ranking only when logged in with a
	 * positive gid. A gid of 0 hides the header. A nonzero gid without a login, or a negative gid,
	 * leaves the header as it was.
	 */
	private void getRankList() {
		if (!soltelorApplication.getInstance().isLogin()
				&& soltelorApplication.getInstance().getGid() == 0) {
			ll_ranking_List.setVisibility(View.GONE);
		} else if (soltelorApplication.getInstance().getGid() == 0) {
			ll_ranking_List.setVisibility(View.GONE);
		} else if (soltelorApplication.getInstance().isLogin()
				&& soltelorApplication.getInstance().getGid() > 0) {
			ll_ranking_List.setVisibility(View.VISIBLE);
			TaskService.getInstance().getRecordRanking(getActivity(),
					soltelorApplication.getInstance().getGid(),
					new NetUtils.ILoadingListener() {

						@Override
						public void onLoadingStart() {

						}

						@Override
						public void onLoadingSuccess(int statusCode,
								JSONObject response) {
							if (statusCode == 200 && response != null) {
								LogUtils.d("----->rank res:" + response);
								WeekRecordRankRes res = FastJsonUitls
										.parseJsonToBean(response + "",
												WeekRecordRankRes.class);
								if (res != null && res.getList() != null
										&& res.getList().size() > 0) {
									// Old avatars are removed first so repeated refreshes do not
									// stack a second row.
									ll_ranking_imgs.removeAllViews();
									for (int i = 0; i < res.getList().size(); i++) {
										WeekRecordRankRes.UserItem it = res
												.getList().get(i);

										// Adds one 50 dp square circular avatar per ranked user,
										// with a 5 dp margin on each side, in list order.
										CircularImage cir = new CircularImage(
												getActivity());
										cir.setScaleType(ImageView.ScaleType.FIT_CENTER);
										LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
												DensityUtil.dip2px(
														getActivity(), 50),
												DensityUtil.dip2px(
														getActivity(), 50));
										param.setMargins(
												DensityUtil.dip2px(
														getActivity(), 5),
												0,
												DensityUtil.dip2px(
														getActivity(), 5), 0);
										cir.setLayoutParams(param);
										ll_ranking_imgs.addView(cir);
										ImageLoader.getInstance().displayImage(
												it.getIconurl(), cir,
												soltelorApplication.userDefaultOptions);
									}

								} else {
									// An empty or unparsable ranking clears the row; a non-200
									// response only logs and keeps the previous avatars.
									ll_ranking_imgs.removeAllViews();
								}
							} else {
								LogUtils.d("------>server error");
							}
						}

						@Override
						public void onLoadingFinish() {

						}

						@Override
						public void onLoadingNoNetWork() {

						}

						@Override
						public void onLoadingFailure(int statusCode,
								Throwable error, JSONObject errorResponse) {
							LogUtils.d("------>error");
						}
					});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are built once and kept in layout, so returning to this fragment reuses the same
		// list and adapter instead of inflating again. Receiver registration and the first load
		// also run only here.
		if (layout == null) {
			layout = (RelativeLayout) View.inflate(getActivity(),
					R.layout.fragment_group_dynamic, null);
			rl_rootview = (RelativeLayout) layout.findViewById(R.id.rl_rootview);
			group_notice_arrow = (ImageView) layout.findViewById(R.id.group_notice_arrow);
			group_notice_title = (TextView) layout.findViewById(R.id.group_notice_title);
			ptrListView = (PullToRefreshListView) layout
					.findViewById(R.id.ptrDynamic);

			// The ranking row is inflated separately and added below as the list's header, so it
			// scrolls with the posts.
			ll_ranking_List = (LinearLayout) View.inflate(getActivity(),
					R.layout.item_ranklist_view, null);
			ll_ranklist_view = (LinearLayout) ll_ranking_List
					.findViewById(R.id.ll_ranklist_view);
			ll_ranklist_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the weight record screen only for a logged-in account with a positive
					// gid read from the stored account; otherwise the tap does nothing.
					if (soltelorApplication.getInstance().isLogin()) {
						int gid = soltelorApplication.getInstance()
								.getAccountBean().gid;
						if (gid > 0) {
							UmengUtil.onEvent(getActivity(),
									"id_group_weight_rank");
							ActivityGroupWeightlossRecord.LaunchSelf(
									getActivity(), gid);
						}
					}

				}
			});
			ll_ranking_imgs = (LinearLayout) ll_ranking_List
					.findViewById(R.id.ll_headimg_layout);

			ll_signin = (LinearLayout) ll_ranking_List
					.findViewById(R.id.ll_signin);
			ll_signin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ActivityGroupMemberSignIn.LaunchSelf(getActivity(),
							soltelorApplication.getInstance().getGid());
				}
			});
			iv_signin_icon = (ImageView) ll_ranking_List
					.findViewById(R.id.iv_signin_icon);

			// Tapping the notice bar builds a new popup every time, anchored to the top of the
			// window and pushed down 106 dp. The arrow stays turned up until dismissal turns it
			// back down.
			rl_rootview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					group_notice_arrow.setImageResource(R.drawable.iv_arrow_up);
					popupGroupNotice = new PopupGroupNotice(getActivity(),
							ptrListView);
					popupGroupNotice.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
					popupGroupNotice.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					popupGroupNotice.showAtLocation(ptrListView,
							Gravity.TOP, 0,
							DensityUtil.dip2px(getActivity(), 106));
					// Text is set after showing, from the cached notice, which is still null if
					// the notice fetch has not succeeded.
					popupGroupNotice.getNotice_content().setText(groupNoticeContent);
					popupGroupNotice.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							group_notice_arrow.setImageResource(R.drawable.iv_arrow_down);
						}
					});
				}
			});

			// Added with null data and isSelectable false, so it gets no item clicks and getItem
			// returns null for its position.
			ptrListView.getRefreshableView().addHeaderView(ll_ranking_List,
					null, false);

			dynamicAllAdapter = new DynamicAdapter(getActivity(),
					dynamicAllList, commentlistener, 0);
			ptrListView.getRefreshableView().setAdapter(dynamicAllAdapter);

			ptrListView.setOnRefreshListener(this);
			ptrListView.setOnLastItemVisibleListener(this);
			ptrListView.setOnItemClickListener(this);
			// Both the inner list and the pull-to-refresh wrapper get touch listeners. The inner
			// one feeds onTouch, and the outer one passes touches to ShowHideOnScroll together
			// with the floating button.
			ptrListView.getRefreshableView().setOnTouchListener(this);
			mFootView = View.inflate(getActivity(),
					R.layout.listview_footer_layout, null);
			ptrListView.getRefreshableView().addFooterView(mFootView, null,
					false);
			floatingActionButton = (FloatingActionButton) layout
					.findViewById(R.id.fab);
			floatingActionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A post can be started only after MainActivity.checkUserHasNickname returns
					// true.
					if (MainActivity.checkUserHasNickname(getActivity())) {
						SendTrendActivity.launchToTrend(getActivity(), 0);
					}
				}
			});
			ptrListView.setOnTouchListener(new ShowHideOnScroll(
					floatingActionButton));

			// Registers broadcasts before the first CheckGroupInfo(true), which shows the loading
			// popup when online and ends by choosing and loading a feed.
			initReceiver();
			CheckGroupInfo(true);
		}

		// A cached layout may still be attached to the container from an earlier view creation,
		// and Android throws when a view that already has a parent is added again, so it is
		// detached first.
		ViewGroup p = (ViewGroup) layout.getParent();
		if (p != null) {
			p.removeView(layout);
		}

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering throws if the receiver is not registered, for example when onCreateView
		// never ran, so the exception is ignored.
		try {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		} catch (Exception ex) {

		}
	}

	/**
	 * Fetches the notice once, in onCreate, for the application's gid at that moment, so later
	 * group changes do not reload it here.
	 */
	private void getGroupNotice() {
		GroupService.getInstance().getGroupNotice(getActivity(), soltelorApplication.getInstance().getGid(), new NetUtils.ILoadingListener() {
			@Override
			public void onLoadingStart() {
				LogUtils.d("--->get groupnotice start");
			}

			@Override
			public void onLoadingSuccess(int statusCode, JSONObject response) {
				if (statusCode == 200 && response != null) {
					LogUtils.d("---->get groupnotice res" + response);
					try {
						GroupNoticeBean groupNoticeBean = FastJsonUitls.parseJsonToBean(response + "", GroupNoticeBean.class);
						// No parsed result hides the bar but keeps its space. A success with blank
						// text removes it with GONE. A result with any other code changes nothing.
						if (groupNoticeBean == null || groupNoticeBean.getResult() == null) {
							rl_rootview.setVisibility(View.INVISIBLE);
						} else if (groupNoticeBean != null && groupNoticeBean.getCode() == SoltelorResponceCode.CODE_SUCCESS.value && groupNoticeBean.getResult() != null) {
							groupNoticeContent = groupNoticeBean.getResult().getPost();
							noticeUpdate = groupNoticeBean.getResult().getUpdate();
							LogUtils.d("--->groupNoticeContent: " + groupNoticeContent);
							LogUtils.d("--->noticeUpdate: " + noticeUpdate);
							if (TextUtils.isEmpty(groupNoticeContent)) {
								rl_rootview.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onLoadingFinish() {
				LogUtils.d("--->get groupnotice finish");
			}

			@Override
			public void onLoadingFailure(int statusCode, Throwable error, JSONObject errorResponse) {
				LogUtils.d("----->erro:" + statusCode + "   " + error);
			}

			@Override
			public void onLoadingNoNetWork() {

			}
		});
	}

	/**
	 * Loads one page of the public feed: the first page when fresh, otherwise the page after
	 * allMaxId.
	 */
	private void getAllDynamic(final boolean fresh) {

		if (fresh) {
			allMaxId = 0;
		}

		int type = 0;

		// A fresh call goes through even while another request runs, so a pull refresh is not
		// dropped; a load-more is skipped while dynamicAllRefreing is true.
		if (!dynamicAllRefreing || fresh) {
			LogUtils.d("---->get all daynamic");
			DynamicService.getInstance().getData(getActivity(),
					soltelorApplication.getInstance().getUid(), allMaxId, offset,
					start, type, new NetUtils.ILoadingListener() {

						@Override
						public void onLoadingStart() {
							dynamicAllRefreing = true;
							// Only load-more shows the footer spinner; a fresh load relies on the
							// pull header and loading popup instead.
							if (!fresh)
							showFooterView();
						}

						@Override
						public void onLoadingSuccess(int statusCode,
								JSONObject response) {
							if (statusCode == 200) {
								LogUtils.d("---->all  daynamic res:" + response);
								DynamicBean bean = DynamicService.getInstance()
										.processData(response);
								// A failed code or an empty page binds nothing and leaves the
								// cursor and hasNext as they were.
								if (bean != null && bean.getCode() == SoltelorResponceCode.CODE_SUCCESS.value
										&& bean.getResult() != null
										&& bean.getResult().getList() != null
										&& bean.getResult().getList().size() > 0) {
									// fresh is passed along so the adapter receives both the page
									// and whether it starts a new list.
									dynamicAllAdapter.bindData(bean.getResult()
											.getList(), fresh);

									// Only next == 1 moves the cursor. Example: a page whose last
									// item has id 71 makes the following request pass allMaxId = 71.
									if (bean.getResult().getNext() == 1) {
										allMaxId = bean.getResult().getList()
												.get(bean.getResult().getList()
														.size() - 1).getId();
										dynamicAllHasNext = true;
									} else {
										dynamicAllHasNext = false;
									}
								}
							}
						}

						@Override
						public void onLoadingFinish() {

							// Clears the in-flight flag and every loading indicator: popup, footer
							// spinner and pull header.
							dynamicAllRefreing = false;
							hideLoadingPopup();
							dismissFooterView();
							ptrListView.onRefreshComplete();
						}

						@Override
						public void onLoadingNoNetWork() {

							// Without network the footer is left as it is; only the flag, pull
							// header and popup are reset.
							dynamicAllRefreing = false;
							ptrListView.onRefreshComplete();
							hideLoadingPopup();
						}

						@Override
						public void onLoadingFailure(int statusCode,
								Throwable error, JSONObject errorResponse) {

						}
					});
		}

	}

	/**
	 * Group-feed counterparts of allMaxId, dynamicAllRefreing and dynamicAllHasNext, kept
	 * separately so switching feeds does not mix cursors.
	 */
	public int groupDynamicMaxId = 0;
	public boolean groupDynamicIsRefreshing = false;
	public boolean groupDynamicHasNext = true;

	/**
	 * Loads one page of the current group's posts; fresh restarts from cursor 0.
	 */
	public void getGroupAllTrends(final boolean fresh) {
		if (fresh) {
			groupDynamicMaxId = 0;
		}

		// A logged-out user or a gid <= 0 ends the pull header and loads nothing. This is what
		// send_trend_success and a logged-in negative gid in onRefresh run into.
		if (!soltelorApplication.getInstance().isLogin()
				|| soltelorApplication.getInstance().getGid() <= 0) {
			ptrListView.onRefreshComplete();
			return;
		}

		// Unlike the public feed, fresh does not bypass this guard, so a fresh call made during a
		// running group request loads nothing.
		if (!groupDynamicIsRefreshing) {
			DynamicService.getInstance().getGroupAllDynamic(getActivity(),
					soltelorApplication.getInstance().getUid(),
					groupDynamicMaxId,
					soltelorApplication.getInstance().getGid(),
					new NetUtils.ILoadingListener() {

						@Override
						public void onLoadingStart() {
							groupDynamicIsRefreshing = true;
							if (!fresh)
							showFooterView();
						}

						@Override
						public void onLoadingSuccess(int statusCode,
								JSONObject response) {
							if (statusCode == 200 && response != null) {
								LogUtils.d("---->group all daynamic res:"
										+ response);
								DynamicBean bean = DynamicService.getInstance()
										.processData(response);
								if (bean != null && bean.getCode() == SoltelorResponceCode.CODE_SUCCESS.value
										&& bean.getResult() != null
										&& bean.getResult().getList() != null
										&& bean.getResult().getList().size() > 0) {
									dynamicAllAdapter.bindData(bean.getResult()
											.getList(), fresh);

									// Same cursor rule as the public feed: next == 1 stores the
									// last item's id, and anything else ends paging.
									if (bean.getResult().getNext() == 1) {
										groupDynamicMaxId = bean.getResult()
												.getList()
												.get(bean.getResult().getList()
														.size() - 1).getId();
										groupDynamicHasNext = true;
									} else {
										groupDynamicHasNext = false;
									}
								}
							}
						}

						@Override
						public void onLoadingFinish() {
							groupDynamicIsRefreshing = false;
							hideLoadingPopup();
							ptrListView.onRefreshComplete();
							dismissFooterView();
						}

						@Override
						public void onLoadingNoNetWork() {
							ptrListView.onRefreshComplete();
							hideLoadingPopup();
						}

						@Override
						public void onLoadingFailure(int statusCode,
								Throwable error, JSONObject errorResponse) {

						}
					});
		}
	}

	/**
	 * Load-more uses the same feed choice as onRefresh. When the chosen feed has no next page, it
	 * shows a short no-more toast and closes the refresh header instead of requesting.
	 */
	@Override
	public void onLastItemVisible() {
		LogUtils.d("------>上拉加载");
		if (!soltelorApplication.getInstance().isLogin()) {
			if (dynamicAllHasNext) {
				getAllDynamic(false);
			} else {
				Toast.makeText(getActivity(), "没有更多啦", Toast.LENGTH_SHORT).show();
				ptrListView.onRefreshComplete();
			}

		} else if (soltelorApplication.getInstance().getGid() == 0) {
			if (dynamicAllHasNext) {
				getAllDynamic(false);
			} else {
				Toast.makeText(getActivity(), "没有更多啦", Toast.LENGTH_SHORT).show();
				ptrListView.onRefreshComplete();
			}
		} else {
			// get group all trends

			if (groupDynamicHasNext) {
				getGroupAllTrends(false);
			} else {
				Toast.makeText(getActivity(), "没有更多啦", Toast.LENGTH_SHORT).show();
				ptrListView.onRefreshComplete();
			}
		}

	}

	/**
	 * Reloads the ranking header, then the first page of the chosen feed. The group branch also
	 * catches a logged-in negative gid, which getGroupAllTrends turns into a no-op.
	 */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		LogUtils.d("---->下拉刷新");
		getRankList();
		if (!soltelorApplication.getInstance().isLogin()) {
			getAllDynamic(true);
		} else if (soltelorApplication.getInstance().getGid() == 0) {
			getAllDynamic(true);
		} else {
			// get group all trends
			getGroupAllTrends(true);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtils.d("----->item click:" + position);
		// parent.getAdapter() is the header/footer wrapper, so position includes the header rows
		// and getItem maps it back onto the post list.
		DynamicBean.DynamicItem item = (DynamicBean.DynamicItem) parent.getAdapter().getItem(
				position);
		// Header and footer rows return null, and items with id 0 open nothing either.
		if (item == null || item.getId() == 0) {
			return;
		}
		TrendsDetail3Activity.LaunchDetails(getActivity(), item);
	}

	/**
	 * Every touch, of any action, calls the shared listener with false and -1. Returning false
	 * lets the list still scroll and receive clicks.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		if (commentlistener != null) {
			commentlistener.showCommentInput(false, null, -1, view);
		}

		return false;
	}

	/**
	 * Refreshes the account's group data from the server, then reloads the feed that matches it.
	 */
	public void CheckGroupInfo(final boolean fresh) {
		// Logged-out users skip the request and get the public feed right away.
		if (!soltelorApplication.getInstance().isLogin()) {

			updateView(true);
			return;
		}
		// Offline, nothing is loaded and the loading popup is hidden.
		if (!NetUtils.isNetworkAvailable(getActivity())) {

			hideLoadingPopup();
			return;
		}
		if (fresh) {
			showLoadingPopup();
		}
		String uid = soltelorApplication.getInstance().getAccountBean().uid + "";
		LogUtils.d("----->check group");
		ProtocolUserInfoGet.ActionGetUserInfo(
				getActivity(),
				uid,
				new ProtocolUserInfoGet.UserInfoGetListener() {

					public void onFinish(final Serializable body) {
						// The result is applied through refreshUi.post, so account fields and
						// views are touched from that handler's thread rather than the callback's.
						refreshUi.post(new Runnable() {
							@Override
							public void run() {
								boolean bChanged = fresh;
								DataPersonal personalData = (DataPersonal) body;
								int gid = personalData.gid;
								UserBase user = soltelorApplication.getInstance()
										.getAccountBean();
								// A changed gid sets bChanged even when fresh was false.
								if (gid != user.gid) {
									bChanged = true;
								}
								// gid and the related fields are written back with updateUser
								// before updateView, because updateView reads gid from
								// soltelorApplication to choose a feed.
								user.gid = gid;
								user.groupname = personalData.gName;
								user.score = personalData.nowScore;
								user.level = personalData.level;
								user.utype = personalData.mUtype;
								soltelorApplication.getInstance()
										.updateUser(user);

								LogUtils.d("----->check group finish");
								updateView(bChanged);
							}
						});
					}

					public void onError(int errCode, String errMsg) {
						// On error the stored account stays as it was and no feed load starts
						// here.
						handleError(errCode, errMsg);

						LogUtils.d("----->check group error");
					}
				}, true);
	}

	/**
	 * Picks the feed from login state and the stored gid, triggers the pull header and loads the
	 * first page. Logged-in users also get the ranking header refreshed.
	 */
	private void updateView(final boolean bChanged) {

		if (soltelorApplication.getInstance().isLogin()) {
			soltelorApplication.getInstance().getGid();
		}

		if (soltelorApplication.getInstance().isLogin()) {
			getRankList();
			ptrListView.setRefreshing();
			LogUtils.d("---->xx  login true");
			if (soltelorApplication.getInstance().getGid() == 0) {

				getAllDynamic(true);
				LogUtils.d("---->xx  no group");
			} else {

				getGroupAllTrends(true);
				LogUtils.d("---->xx  have group");
			}
		} else {

			LogUtils.d("---->xx  no login");
			ptrListView.setRefreshing();
			getAllDynamic(true);
		}
	}

	/**
	 * Resets both feeds' cursors, flags and the shared list, so the next load after a login or
	 * group change starts from the first page with no stale posts.
	 */
	private void ClearUserActivity() {
		dynamicAllRefreing = false;
		allMaxId = 0;
		offset = 10;
		start = 0;
		type = 0;
		dynamicAllHasNext = true;

		groupDynamicMaxId = 0;
		groupDynamicIsRefreshing = false;
		groupDynamicHasNext = true;

		dynamicAllList.clear();
		dynamicAllAdapter.notifyDataSetChanged();

	}

	/**
	 * Actions that are in the filter but have empty branches below still arrive here; they are
	 * matched and ignored.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String strAction = intent.getAction();

			// Events that can change the user's gid go through CheckGroupInfo to fetch it. Logout,
			// exit, close and create reuse the stored account as it is.
			if (strAction.equals("login_success")) {
				ClearUserActivity();
				CheckGroupInfo(true);

			} else if (strAction.equals("login_out")) {
				ClearUserActivity();
				updateView(true);
			} else if (strAction.equals("join_group_success")) {

				ClearUserActivity();
				CheckGroupInfo(true);

			} else if (strAction.equals("exit_group_success")) {

				ClearUserActivity();
				updateView(true);

			} else if (strAction.equals("close_group_success")) {

				ClearUserActivity();
				updateView(true);

			} else if (strAction.equals("create_group_success")) {

				ClearUserActivity();
				updateView(true);

			} else if (strAction.equals("update_my_group_list")) {

			} else if (strAction.equals("update_message_count")) {

			} else if (strAction.equals("hide_trend_news")) {

			} else if ("delete_trend_success".equals(intent.getAction())) {

			} else if (TextUtils.equals("update_notice", intent.getAction())) {

			} else if (strAction.equals("update_today_task")) {

			} else if (strAction.equals("send_trend_success")) {

				// A new post reloads the group feed's first page; logged-out or groupless users
				// hit the early return in getGroupAllTrends.
				getGroupAllTrends(true);
			}

		}
	};

	/**
	 * Unregisters first so a second call does not register the same receiver twice; the exception
	 * from unregistering a receiver that is not registered is ignored.
	 */
	private void initReceiver() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("login_success");
		intentFilter.addAction("login_out");
		intentFilter.addAction("join_group_success");
		intentFilter.addAction("exit_group_success");
		intentFilter.addAction("close_group_success");
		intentFilter.addAction("create_group_success");
		intentFilter.addAction("update_my_group_list");
		intentFilter.addAction("update_message_count");
		intentFilter.addAction("delete_trend_success");
		intentFilter.addAction("update_notice");
		intentFilter.addAction("update_today_task");
		intentFilter.addAction("update_notice");
		intentFilter.addAction("send_trend_success");

		try {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		} catch (Exception ex) {

		}

		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * Footer row created in onCreateView; the two methods below assume it already exists.
	 */
	private View mFootView;

	/**
	 * Shows the spinner and hides the failed view.
	 */
	protected void showFooterView() {
		mFootView.findViewById(R.id.loading_progressbar).setVisibility(
				View.VISIBLE);
		mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	/**
	 * Hides both the spinner and the failed view; both feeds' onLoadingFinish callbacks call it.
	 */
	protected void dismissFooterView() {
		View progressbar = mFootView.findViewById(R.id.loading_progressbar);
		progressbar.setVisibility(View.GONE);
		mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

}
