/*
 * Searches groups by keyword and lists the results, with a panel of server-supplied tags that each
 * start a search for their own name. onCreate injects the views, wires the list, requests the tags
 * and, if the launch bundle carries "keyword", fills the box and searches at once. Each search
 * posts a keyword and a page index. processData binds each page to the adapter and switches
 * between the tag panel, the result list and the empty-result layout. Pull-to-refresh restarts at
 * page 0, and reaching the list end asks for the next page while the last response's next flag is
 * 1; tapping a row opens that group's details.
 */
package com.soltelor.app.ui3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.model.data.group.GroupHostTagEntity;
import com.soltelor.app.model.data.group.GroupInfoEntity;
import com.soltelor.app.ui.GroupInfoDetailsActivity;
import com.soltelor.app.ui.adapter.GroupInfoAdapter;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui3.view.FlowLayout;
import com.soltelor.app.utils.DensityUtil;
import com.soltelor.app.utils.NetUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 小组搜索界面
 */
public class GroupSearchActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Set to this activity in onCreate before initView runs, because initView inflates the footer
     * with it; it is null before that.
     */
    private Context context;

    @ViewInject(R.id.ivBack)
    private ImageView ivBack;

	@ViewInject(R.id.pt_group)
	private PullToRefreshListView pt_group;

    @ViewInject(R.id.fl_flowlayout)
    private FlowLayout fl_flowlayout;

    @ViewInject(R.id.ll_tag_layout)
    private LinearLayout ll_tag_layout;
    
    @ViewInject(R.id.ll_search_errorlayout)
    private LinearLayout ll_search_errorlayout;
	
	/**
	 * The ListView inside pt_group; the footer, the adapter and row clicks are attached to it
	 * rather than to the pull-to-refresh wrapper.
	 */
	private ListView lvContainer = null;

	/**
	 * Loading row added once as a list footer; it stays attached, and only its spinner and failure
	 * views are shown or hidden.
	 */
	View mFootView;
    int mTagId = 0;

    /**
     * Tags from the last successful tag response that had at least one entry; initTags builds one
     * view per entry, and each click reads its name back by position.
     */
    private List<GroupHostTagEntity.GroupSearchTag> tagList;

	@ViewInject(R.id.etSearch)
	private EditText etSearch;

    @ViewInject(R.id.iv_clear)
    private ImageView iv_clear;

	/**
	 * Last parsed search response; the end-of-list listener reads its next flag to decide whether
	 * another page exists, so it must describe the most recent page.
	 */
	private GroupInfoEntity groupInfoEntity;
	
	/**
	 * Created on the first search and then reused; both keys are overwritten on every request, so
	 * no value carries over between searches.
	 */
	private Map<String, String> paramContent;

	private String keyWord = "";

	/**
	 * Shared by every launch() call. Its extras are replaced on each call, so nothing from an
	 * earlier bundle stays on it.
	 */
	public static Intent intent;

	/**
	 * Starts this screen with the given bundle as its extras; a "keyword" string in the bundle
	 * triggers a search on open. A null context throws RuntimeException.
	 */
	public static void launch(Context ctx, Bundle bundle) {
		if (intent == null) {
			intent = new Intent();
		}
		if (ctx == null) {
			throw new RuntimeException("非法参数异常");
		}
		intent.setClass(ctx, GroupSearchActivity.class);
		intent.replaceExtras(bundle);
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_group2);
		// Fills the @ViewInject fields; initView and everything after it dereference those fields,
		// so this must come first.
		ViewUtils.inject(this);
        context = this;
		initView();
		// The tag request runs independently of any launch search below; each response updates the
		// visibility of its own views when it arrives.
		getTags();


		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String keyword = getIntent().getExtras().getString("keyword");// 接收传递过来的参数
			LogUtils.d("----->keyword:"+keyword);
			if (!TextUtils.isEmpty(keyword)) {
				// Storing the launch keyword matters for later searches. The two-argument
				// getGroupList2 sends nothing only while the box is empty and equals keyWord.
				// keyWord is assigned only here; with the launch keyword still in the box, the
				// search button, pull-to-refresh and paging still query. With no launch keyword,
				// keyWord stays "" and an empty box sends nothing.
				keyWord = keyword;
				etSearch.setText(keyword);
				getGroupList2(0, true,keyword);
			}
		}

	}

	private void initView() {
        // Pulling down reloads from page 0; reaching the last visible item requests the next page.
        pt_group.setOnRefreshListener(mRecommendRefreshListener);
        pt_group.setOnLastItemVisibleListener(mTrendsVisibleListener);
        lvContainer = pt_group.getRefreshableView();
        mFootView = View.inflate(context,
                R.layout.listview_footer_layout, null);
        // The footer is added and then hidden at once, so the row exists from the start but shows
        // nothing until a next-page load.
        lvContainer.addFooterView(mFootView);
        dismissFooterView();

    // The adapter is null on first creation, so a new one over an empty list is set; the else path
    // only refreshes an existing adapter.
    if (mGrouInfoAdapter == null) {
            mGrouInfoAdapter = new GroupInfoAdapter(context,
                    new ArrayList<GroupInfoEntity.Groups>());
            lvContainer.setAdapter(mGrouInfoAdapter);
        } else {
            mGrouInfoAdapter.notifyDataSetChanged();
        }
        lvContainer.setOnItemClickListener(this);
        iv_clear.setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    /**
     * 查询标签
     */
    private void getTags() {
        // Without a network nothing is requested, and the tag panel stays empty; no retry is made
        // later.
        if (NetUtils.isNetworkAvailable(this)) {//有网
            Map<String, String> content = new HashMap<String, String>();
            // Posts {"type":"1"}; only HTTP 200 responses reach processTagData, and every other
            // outcome is ignored.
            content.put("type", "" + 1);
            JSONObject jsonObject = new JSONObject(content);
            NetUtils.post(this, HConst.GROUP_TAGS,
                    jsonObject, new NetUtils.ILoadingListener() {
                        @Override
                        public void onLoadingStart() {
                        }

                        @Override
                        public void onLoadingNoNetWork() {
                        }

                        @Override
                        public void onLoadingSuccess(int statusCode, JSONObject response) {
                            if (statusCode == 200) {
                                processTagData(response);
                            }
                        }

                        @Override
                        public void onLoadingFinish() {

                        }

                        @Override
                        public void onLoadingFailure(int statusCode,
                                                     Throwable arg2, JSONObject errorResponse) {

                        }
                    }
            );
        }

    }

    /**
     * Acts only when the body's code equals CODE_SUCCESS. tagList is replaced and the tag views
     * are rebuilt only when the result has at least one tag; an empty or null result leaves the
     * current list and views as they were.
     */
    protected void processTagData(JSONObject json) {
        JSONObject rootJsonObject = json;
        if (rootJsonObject == null) {
            LogUtils.d("----->服务器数据格式出错");
        } else if (rootJsonObject.optInt("code") == SoltelorResponceCode.CODE_SUCCESS.value) {
            GroupHostTagEntity tagEntity = new GroupHostTagEntity(rootJsonObject);
            if (tagList == null) {
                tagList = new ArrayList<GroupHostTagEntity.GroupSearchTag>();
            }
            if (tagEntity.getResult() != null&&tagEntity.getResult().size()>0) {
                tagList = tagEntity.getResult();
                LogUtils.d("------>"+tagEntity.getResult().size());
                initTags();
            }else {
                LogUtils.d("------>null");
            }
        }
    }

	

	/**
	 * Called only for HTTP 200. A non-success code shows a toast with the body's result text. A
	 * success with at least one group shows only the list and hands the groups to the adapter,
	 * while a success with no groups or no result shows only the empty-result layout. A null body
	 * changes nothing here.
	 */
	private void processData(JSONObject jsonObject, boolean isRefresh) {
		JSONObject rootjson = jsonObject;
		if (rootjson != null) {
			if (rootjson.optInt("code") != SoltelorResponceCode.CODE_SUCCESS.value) {
				Toast.makeText(context, "网络异常，请检查网络重试哦～"+rootjson.optString("result"),
						Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
				dismissFooterView();
			} else {

			    groupInfoEntity=new GroupInfoEntity(rootjson);
				if (groupInfoEntity==null) {
					LogUtils.d("---->组装GroupInfoEntity失败");
					Toast.makeText(context, "解析数据失败!", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (groupInfoEntity.getResult()!=null) {
						if (groupInfoEntity.getResult().getGroups()!=null&&groupInfoEntity.getResult().getGroups().size()>0) {
							// Groups are copied into a new list before binding, so the adapter
							// receives its own list rather than the entity's.
							List<GroupInfoEntity.Groups> groups = new ArrayList<GroupInfoEntity.Groups>();
							groups.addAll(groupInfoEntity.getResult().getGroups());
                            LogUtils.d("----->group size:"+groups.size());
                            ll_tag_layout.setVisibility(View.INVISIBLE);
                            pt_group.setVisibility(View.VISIBLE);
                            pt_group.getRefreshableView().setVisibility(View.VISIBLE);
                            ll_search_errorlayout.setVisibility(View.INVISIBLE);
							// isRefresh is passed through unchanged: it is true for page-0
							// requests and false for next-page requests from the end-of-list
							// listener.
							mGrouInfoAdapter.bindData(groups, isRefresh); 
						}else {
                            ll_tag_layout.setVisibility(View.INVISIBLE);
                            pt_group.setVisibility(View.INVISIBLE);
                            ll_search_errorlayout.setVisibility(View.VISIBLE);
                            LogUtils.d("----->错误啦");
						}
					}else {
                        ll_tag_layout.setVisibility(View.INVISIBLE);
                        pt_group.setVisibility(View.INVISIBLE);
                        ll_search_errorlayout.setVisibility(View.VISIBLE);
                        LogUtils.d("----->错误啦2");
					}
					
				
					dismissLoadingDialog();
					dismissFooterView();
				}
			}
		}
	}

    /**
     * Clears the flow layout first, so a repeated call does not duplicate tags. Each tag view is a
     * CheckBox labelled with the tag name, with 10dp right and bottom margins converted to pixels.
     * Clicking one puts its name in the box and searches for it through the three-argument
     * getGroupList2, which ignores keyWord.
     */
    private void initTags() {
        fl_flowlayout.removeAllViews();
        if (tagList!=null) {
            LogUtils.d("----->tagsize:"+tagList.size());
            for (int i=0;i<tagList.size();i++){
                View tag = View.inflate(context, R.layout.view_group_tag2, null);
                FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
                        FlowLayout.LayoutParams.WRAP_CONTENT,
                        FlowLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, DensityUtil.dip2px(context,10),DensityUtil.dip2px(context,10));
                tag.setLayoutParams(lp);// 要设置在addView前面才有效
                // The loop counter is copied to a final local so each click listener reads its own
                // tag, not the last index.
                final int pos = i;
                ((CheckBox)tag).setText(""+tagList.get(i).getName());
                CheckBox box=(CheckBox)tag.findViewById(R.id.check);
                fl_flowlayout.addView(tag);
                tag.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        etSearch.setText(""+tagList.get(pos).getName());
                        getGroupList2(0,true,""+tagList.get(pos).getName());
                    }
                });
            }
        }
        LogUtils.d("-----child:"+fl_flowlayout.getChildCount());
        // If the tag panel is showing, the result list is hidden so the two do not overlap; once
        // results have hidden the panel, the list is left visible.
        if (ll_tag_layout.getVisibility() == View.VISIBLE) {
            pt_group.setVisibility(View.INVISIBLE);
        }
        fl_flowlayout.postInvalidate();
    }

	/**
	 * Searches with the box's current text; the search button, pull-to-refresh and paging use it.
	 * With no network it stops the dialog, refresh header and footer and shows a toast before
	 * returning.
	 */
	private void getGroupList2(int index, boolean isRefresh){
        if (!NetUtils.isNetworkAvailable(this)) {
            dismissFooterView();
            dismissLoadingDialog();
            pt_group.onRefreshComplete();
            showToast(R.string.net_error);
            return;
        }
        // Only next-page loads (index above 0) show the footer spinner; page 0 shows only the
        // loading dialog from onLoadingStart.
        if (index!=0) {
            showFooterView();
        }
        if (!TextUtils.isEmpty(etSearch.getText()) || !TextUtils.equals(keyWord,etSearch.getText().toString())) {
            String key=etSearch.getText().toString();
            if (TextUtils.isEmpty(key)) {
                key="";
            }
            if (paramContent == null) {
                paramContent = new HashMap<String, String>();
            }
            // The index is sent as a decimal string, e.g. mIndex 2 becomes "2".
            paramContent.put("keyword", ""+key);
            paramContent.put("index", ""+index);
            JSONObject paramJson = new JSONObject(paramContent);
            NetUtils.post(this,
                    HConst.QUERY_GROUP_INFO_URL, paramJson,
                    new NetUtils.ILoadingListener() {
                        @Override
                        public void onLoadingStart() {
                            showLoadingDialog();
                        }

                        @Override
                        public void onLoadingNoNetWork() {
                        }

                        @Override
                        public void onLoadingSuccess(int statusCode,
                                                     JSONObject response) {
                            if (statusCode == 200) {
                                processData(response, isRefresh);

                                pt_group.onRefreshComplete();
                            }
                        }

                        @Override
                        public void onLoadingFailure(int statusCode,
                                                     Throwable arg2, JSONObject errorResponse) {
                            // A failed next-page load undoes the pre-increment in
                            // onLastItemVisible, so the next scroll to the end asks for the same
                            // page again: mIndex 1 fails, drops back to 0, and the retry sends 1
                            // again.
                            if (!isRefresh) {
                                mIndex--;
                            }
                        }

                        @Override
                        public void onLoadingFinish() {
                            // Clears the dialog, refresh header and footer; processData does not
                            // clear them when the body is null.
                            dismissLoadingDialog();
                            pt_group.onRefreshComplete();
                            dismissFooterView();
                        }
                    });
        } else {
            // Nothing is sent, so only the refresh header and footer are reset, which keeps
            // neither spinning.
            pt_group.onRefreshComplete();
            dismissFooterView();
        }
	}

    /**
     * Searches for the given keyword regardless of the box and keyWord; the launch keyword and tag
     * clicks use it, both at page 0. With no network it resets the indicators silently, with no
     * toast. Its failure handler leaves mIndex unchanged.
     */
    private void getGroupList2(int index, boolean isRefresh,String keyword){
        if (!NetUtils.isNetworkAvailable(this)) {
            dismissFooterView();
            dismissLoadingDialog();
            pt_group.onRefreshComplete();
            return;
        }
        if (index!=0) {
            showFooterView();
        }
            String key=keyword;
            if (TextUtils.isEmpty(key)) {
                key="";
            }
            if (paramContent == null) {
                paramContent = new HashMap<String, String>();
            }
            paramContent.put("keyword", ""+key);
            paramContent.put("index", ""+index);
            JSONObject paramJson = new JSONObject(paramContent);
            NetUtils.post(this,
                    HConst.QUERY_GROUP_INFO_URL, paramJson,
                    new NetUtils.ILoadingListener() {
                        @Override
                        public void onLoadingStart() {
                            showLoadingDialog();
                        }

                        @Override
                        public void onLoadingNoNetWork() {
                        }

                        @Override
                        public void onLoadingSuccess(int statusCode,
                                                     JSONObject response) {
                            if (statusCode == 200) {
                                processData(response, isRefresh);

                                pt_group.onRefreshComplete();
                            }
                        }

                        @Override
                        public void onLoadingFailure(int statusCode,
                                                     Throwable arg2, JSONObject errorResponse) {
                        }

                        @Override
                        public void onLoadingFinish() {
                            dismissLoadingDialog();
                            pt_group.onRefreshComplete();
                            dismissFooterView();
                        }
                    });
    }

	/**
	 * Shows the spinner and hides the failure view; the footer row itself is never removed.
	 */
	protected void showFooterView() {
        mFootView.findViewById(R.id.loading_progressbar).setVisibility(
                View.VISIBLE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	protected void dismissFooterView() {
        View progressbar = mFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
	}

	

    /**
     * Page counter. Refresh resets it to 0, reaching the list end pre-increments it and a failed
     * page steps it back. It advances even when the request is skipped because the box and
     * keyWord are both empty.
     */
    private int mIndex = 0;
    private GroupInfoAdapter mGrouInfoAdapter = null;
    PullToRefreshBase.OnRefreshListener mRecommendRefreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // Resets the page counter so a refresh reloads from the first page; true is forwarded
            // so the adapter receives it as a refresh.
            mIndex = 0;
            getGroupList2(mIndex,true);
        }

    };

    PullToRefreshBase.OnLastItemVisibleListener mTrendsVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {

            // Does nothing while the adapter is empty, so no next page is requested before a
            // search has bound any results.
            if (mGrouInfoAdapter.getCount() > 0) {
                // The next page is requested only when the last response's next flag is exactly 1;
                // any other value, or no parsed response, shows the no-more toast instead.
                if (groupInfoEntity!=null
                    &&groupInfoEntity.getResult()!=null
                    &&groupInfoEntity.getResult().getNext()==1) {
                    getGroupList2(++mIndex,false);
                }else {
                    showToast("没有更多了");
                    dismissFooterView();
                }
            }
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Positions include header rows, so the adapter index is the position minus the header
        // count. With one header and 5 items, positions 1 to 5 map to 0 to 4, while 0 (the header)
        // and 6 (the footer) fail the bounds check.
        if (position - lvContainer.getHeaderViewsCount() < mGrouInfoAdapter.getCount() && position >= lvContainer.getHeaderViewsCount()) {
            GroupInfoEntity.Groups group = (GroupInfoEntity.Groups) mGrouInfoAdapter.getItem(position -lvContainer.getHeaderViewsCount());
            GroupInfoDetailsActivity.lauchSelf(this, group.getId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            // Clearing returns to the tag panel and binds an empty list; keyWord is not changed
            // here.
            case R.id.iv_clear:
                etSearch.setText("");
                ll_tag_layout.setVisibility(View.VISIBLE);
                pt_group.setVisibility(View.INVISIBLE);
                ll_search_errorlayout.setVisibility(View.INVISIBLE);
                mGrouInfoAdapter.bindData(new ArrayList<GroupInfoEntity.Groups>(), true);
                break;
            case R.id.tv_search:
                getGroupList2(0, true);
                break;
        }
    }

}
