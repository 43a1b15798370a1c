/*
 * Shows the items under one tag in two swipeable pages, hottest first and newest second. Each page
 * is a pull-to-refresh list with its own adapter, footer, paging cursor and has-next flag.
 * onCreate reads the tag id and name, builds the views, then registers a receiver. Checking a
 * radio button moves the pager, and the pager adapter starts a page's first load while its list is
 * empty. Pulling down resets that page's cursor and reloads it, and reaching the last item fetches
 * the next page. getDynamicTagDetailData is the single loader, with type 1 for hottest and type 0
 * for newest.
 */
package com.soltelor.app.control.activity.dynamic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.iinterface.common.OnItemCommentListener;
import com.soltelor.app.control.service.dynamic.DynamicService;
import com.soltelor.app.model.adapter.dynamic.DynamicTagDetailAdapter;
import com.soltelor.app.model.data.dynamic.DynamicBean;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.SendTrendActivity;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.view.customview.GustureControlViewPager;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * 动态 标签列表 （最热 最新，两个标签）
 *
 * ClassName DynamicTagDetailActivity
 *
 */
public class DynamicTagDetailActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener<ListView>,OnItemCommentListener{
	private Context context = DynamicTagDetailActivity.this;
	private TextView tv_title;
	private RadioGroup rg_dynamic_tag;
	private RadioButton rb_hot_dynamic;
	private RadioButton rb_new_dynamic;
	private GustureControlViewPager vPager;
	private MyViewPagerAdater pagerAdater;
	/**
	 * ListView Footer
	 */
	private View mFootView;
	private View mNewFootView;

	private PullToRefreshListView ptHotDynamic;
	private PullToRefreshListView ptNewDynamic;
	private ListView lvHotDynamic;
	private ListView lvNewDynamic;

	// 当前标签的Id
	private int id;
	private String name;
    // 热门的下一页 的id
    private int hotMaxId = 0;
    // 最新的下一页的id
    private int newMaxId = 0;
    private int type = 0;
	private List<View> pageViewList = new ArrayList<View>();
	private DynamicTagDetailAdapter hotDynamicAdapter;
	private DynamicTagDetailAdapter newDynamicAdapter;
	/**
	 * These lists are handed to the two adapters, and instantiateItem reads their size to decide
	 * whether a page still needs its first load.
	 */
	private List<DynamicBean.DynamicItem> hotDynamicList = new ArrayList<DynamicBean.DynamicItem>();
	private List<DynamicBean.DynamicItem> newDynamicList = new ArrayList<DynamicBean.DynamicItem>();
	/**
	 * These flags become true only after a successful response whose next flag is 1. The last-item
	 * listeners request another page only while they are true.
	 */
	private boolean hotDynamicHasNext = false;
	private boolean newDynamicHasNext = false;
	private int hotDynamicNext;

	/**
	 * The context must be an Activity, because it is cast to apply the slide transition. This
	 * overload sends no extras, so the screen opens with tag id 0 and a null name.
	 */
	public static void lunch(Context context) {
		Intent intent = new Intent(context, DynamicTagDetailActivity.class);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	public static void lunch(Context context, int id, String name) {
		Intent intent = new Intent(context, DynamicTagDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_tag_detail);
		// A missing id falls back to 0. initView writes name into the title, so both extras must
		// be read before it runs.
		id = getIntent().getIntExtra("id", 0);
		name = getIntent().getStringExtra("name");
		initView();
		initListView();
		initReceiver();
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.fa_publish_dynamic).setOnClickListener(this);
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(name);
		rg_dynamic_tag = (RadioGroup)findViewById(R.id.rg_dynamic_tag);
		rb_hot_dynamic = (RadioButton)findViewById(R.id.rb_hot_dynamic);
		rb_new_dynamic = (RadioButton)findViewById(R.id.rb_new_dynamic);
		vPager = (GustureControlViewPager)findViewById(R.id.vPager);

	}

	private void initListView() {
		// Both pages inflate the same layout, so each list is looked up by the shared id inside
		// its own page root rather than through the activity.
		View pageOne = View.inflate(this, R.layout.view_with_pulltorefreshlistview, null);
		View pageTwo = View.inflate(this, R.layout.view_with_pulltorefreshlistview, null);
		pageViewList.add(pageOne);
		pageViewList.add(pageTwo);

		ptHotDynamic = (PullToRefreshListView) pageOne.findViewById(R.id.pt_one);
		ptNewDynamic = (PullToRefreshListView) pageTwo.findViewById(R.id.pt_one);
		ptHotDynamic.setOnRefreshListener(this);
		ptNewDynamic.setOnRefreshListener(this);

		// Scrolling to the end of the hot list asks for its next page while the flag allows it.
		// Otherwise the refresh state and footers are cleared and the user is told there is no
		// more.
		ptHotDynamic.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (hotDynamicHasNext) {
					showFooterView();
					// 获取‘最热’的下一页 type=1
					getDynamicTagDetailData(1,false);
				} else {
					ptHotDynamic.onRefreshComplete();
					dismissFooterView();
					showToast("没有更多了");
				}
			}
		});
		ptNewDynamic.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (newDynamicHasNext) {
					showFooterView();
					// 获取‘最新’的下一页 type=0
					getDynamicTagDetailData(0,false);
				} else {
					ptNewDynamic.onRefreshComplete();
					showToast("没有更多了");
					dismissFooterView();
				}
			}
		});
		lvHotDynamic = ptHotDynamic.getRefreshableView();
		lvNewDynamic = ptNewDynamic.getRefreshableView();
		mFootView = View.inflate(context, R.layout.listview_footer_layout, null);
		// The footers are attached before setAdapter is called. Passing false keeps them from
		// being selectable list items.
		lvHotDynamic.addFooterView(mFootView, null, false);
		mNewFootView = View.inflate(context, R.layout.listview_footer_layout, null);
		lvNewDynamic.addFooterView(mNewFootView, null, false);


		// The listener is set before check(), so the initial check goes through onCheckedChanged,
		// which leaves the pager on page 0.
		rg_dynamic_tag.setOnCheckedChangeListener(this);
		pagerAdater = new MyViewPagerAdater();
		vPager.setAdapter(pagerAdater);
		vPager.setOffscreenPageLimit(0);
		rg_dynamic_tag.check(R.id.rb_hot_dynamic);

		hotDynamicAdapter = new DynamicTagDetailAdapter(context,hotDynamicList,this,1);
		lvHotDynamic.setAdapter(hotDynamicAdapter);
		newDynamicAdapter = new DynamicTagDetailAdapter(context,newDynamicList,this,1);
		lvNewDynamic.setAdapter(newDynamicAdapter);

	}

	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("send_trend_success");
		intentFilter.addAction("update_message_count");
		intentFilter.addAction("delete_trend_success");
		// Unregistering first keeps a repeated call from registering the same receiver twice. The
		// exception thrown when it was not yet registered is ignored.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * The field initializer runs when the activity is constructed, so the receiver exists before
	 * onCreate calls initReceiver.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();
			// A new item switches to the newest tab and reloads it from the start: newMaxId 0
			// requests the first page, and getData(1) maps to type 0.
			if (actionString.equals("send_trend_success")) {
				LogUtils.d("---->SEND_TREND_SUCCESS  check");
				// 提交完动态后，出现最新的动态
				rg_dynamic_tag.check(R.id.rb_new_dynamic);
				newMaxId = 0;
				getData(1);
			}else if (actionString.equals("delete_trend_success")) {
				// 刪除成功后，　刷新最新的列表
				newMaxId = 0;
				getData(1);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.fa_publish_dynamic:
				/** 先检查是否有昵称 */
				if (MainActivity.checkUserHasNickname(context)) {
					/** 在本标签下，发送动态 */
					SendTrendActivity.launchToDynamicTag(context,id,name,0);
				}
				break;
		}
	}

	/**
	 * 获取【标签】列表中的动态
	 * @param type 0 最新。 1 最热
	 */
	private void getDynamicTagDetailData(final int type,boolean pRefresh) {
		// Each tab pages by its own cursor, which is the id of the last item already loaded; 0
		// means the first page.
		int maxId = type == 1 ? hotMaxId : newMaxId;
		DynamicService.getInstance().getDynamicTagDetailData(context, soltelorApplication.getInstance().getUid(), maxId,id,type, new NetUtils.ILoadingListener() {
			@Override
			public void onLoadingNoNetWork() {
			}
			@Override
			public void onLoadingStart() {
				showLoadingDialog();
			}
			@Override
			public void onLoadingSuccess(int statusCode, JSONObject response) {
				if (statusCode == 200 && response != null) {
					LogUtils.d("--->res " + response);
					try {
						DynamicBean dynamicBean = FastJsonUitls.parseJsonToBean(response + "", DynamicBean.class);
						if (dynamicBean != null && dynamicBean.getCode() == SoltelorResponceCode.CODE_SUCCESS.value) {
							// The requested tab's has-next flag is cleared on every successful
							// response. An empty page, or a next flag other than 1, therefore
							// stops further paging for that tab.
							if (type == 1) {
								hotDynamicHasNext = false;
							} else if (type == 0) {
								newDynamicHasNext = false;
							}
							if (dynamicBean.getResult() != null && dynamicBean.getResult().getList() != null && dynamicBean.getResult().getList().size() > 0) {
								if (type == 1) {
									hotDynamicAdapter.bindData(dynamicBean.getResult().getList(), true);
									if (dynamicBean.getResult().getNext() == 1) {
										hotDynamicHasNext = true;
										// For example, if a page of 20 items ends with id 9876 and
										// next is 1, hotMaxId becomes 9876 and the following
										// scroll-to-end request starts from 9876.
										hotMaxId = dynamicBean.getResult().getList().get(dynamicBean.getResult().getList().size() - 1).getId();
									}
								} else if (type == 0) {
									newDynamicAdapter.bindData(dynamicBean.getResult().getList(), true);
									if (dynamicBean.getResult().getNext() == 1) {
										newDynamicHasNext = true;
										newMaxId = dynamicBean.getResult().getList().get(dynamicBean.getResult().getList().size() - 1).getId();
									}
								}
							}
						}
					} catch (Exception e) {
						// A parse failure happens before the flags are touched, so it is printed
						// and leaves the has-next flags and cursors as they were.
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
				LogUtils.d("----->erro:" + statusCode + "   " + e);
			}
			@Override
			public void onLoadingFinish() {
				// This runs whichever type was requested, so it clears the refresh state of both
				// lists and hides both footers.
				dismissLoadingDialog();
				dismissFooterView();
				ptHotDynamic.onRefreshComplete();
				ptNewDynamic.onRefreshComplete();
			}
		});
	}

	/**
	 * 获取列表数据，
	 */
	public void getData(int Viewpage) {
		// Maps a page index to a request: page 0 loads hottest (type 1) and page 1 loads newest
		// (type 0). Any other index matches no case, so nothing is requested. Values above 2 are
		// clamped to 2, which also matches no case.
		int currPage = Viewpage;
		if (currPage < 0) {
			currPage = Viewpage;
		}
		if (currPage > 2) {
			currPage = 2;
		}
		switch (currPage) {
			case 0:
				getDynamicTagDetailData(1,true);
				break;
			case 1:
				getDynamicTagDetailData(0,true);
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup rg, int checkedId) {
		// Reads the checked id from the group and calls setCurrentItem only when the pager is on
		// another page.
		switch (rg.getCheckedRadioButtonId()) {
			case R.id.rb_hot_dynamic:
				if (vPager.getCurrentItem() != 0) {
					vPager.setCurrentItem(0);
				}
				break;
			case R.id.rb_new_dynamic:
				if (vPager.getCurrentItem() != 1) {
					vPager.setCurrentItem(1);
				}
				break;
		}
	}

	/**
	 * Serves the two prebuilt pages from pageViewList. The views themselves are the page keys,
	 * which is why isViewFromObject compares identity.
	 */
	class MyViewPagerAdater extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Adds the prebuilt page and starts a first load only while that page's list is still
			// empty, so swiping back to a filled page does not reload it.
			container.addView(pageViewList.get(position));
			// 列表为空时才加载
			if (position == 0 && hotDynamicList != null && hotDynamicList.size() == 0) {
				getData(position);
			} else if (position == 1 && newDynamicList != null && newDynamicList.size() == 0) {
				getData(position);
			}
			return pageViewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in pageViewList, so a later instantiateItem
			// reattaches the same view with its list intact.
			container.removeView((View) object);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The pulled list is matched by reference, and its cursor is reset to 0 so the first page
		// is fetched again.
		if (refreshView == ptHotDynamic) {
			hotMaxId = 0;
			// 获取‘最热’ type=1
			getDynamicTagDetailData(1,true);
		} else if (refreshView == ptNewDynamic) {
			newMaxId = 0;
			// 获取‘最新’ type=0：
			getDynamicTagDetailData(0,true);
		}
	}

	@Override
	public void showCommentInput(boolean UPorDown,BaseAdapter Adapter,int position,View v) {
	}

	/**
	 * Shows the progress bar and hides the failure text in the footers of both lists.
	 */
	protected void showFooterView() {
		// Both footers are updated whichever list is loading, since the method takes no list
		// argument.
		for (View foot : new View[] { mFootView, mNewFootView }) {
			foot.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
			foot.findViewById(R.id.laod_failed).setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the progress bar and the failure text in both footers. onLoadingFinish calls it after
	 * every request.
	 */
	protected void dismissFooterView() {
		for (View foot : new View[] { mFootView, mNewFootView }) {
			View progressbar = foot.findViewById(R.id.loading_progressbar);
			progressbar.setVisibility(View.GONE);
			foot.findViewById(R.id.laod_failed).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate. An exception from a receiver that is not
		// registered is ignored.
		if (mBroadcastReceiver != null) {
			try {
				unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {
			}
		}
	}
}
