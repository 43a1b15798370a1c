/*
 * Lets the user pick nicknames to mention from two tabs: the accounts they follow and the members
 * of their group. Each tab is a pull-to-refresh list backed by its own AttentionAdapter.
 * getAttentionList pages through follows by a last-id cursor, and GetMemberList pages group
 * members by a page index; both apply their results in runnables posted on refreshUi. A text
 * filter narrows the follow list locally, and a keyword search hands off to AtSelectByNetActivity.
 * A choice is broadcast under an action picked by the "from" extra, then the activity finishes; a
 * finish broadcast sent from elsewhere also closes it.
 */
package com.soltelor.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.model.data.message.DataAttention_Fans;
import com.soltelor.app.model.data.message.DataAttention_Fans.FansSimpleInfo;
import com.soltelor.app.model.data.weightloss.GroupMemberList;
import com.soltelor.app.model.data.weightloss.GroupMemberList.MemberData;
import com.soltelor.app.model.protocol.ProtocolAttentionListGet;
import com.soltelor.app.model.protocol.ProtocolAttentionListGet.AttentionListGetListener;
import com.soltelor.app.model.protocol.ProtocolGroupMemberListGet;
import com.soltelor.app.model.protocol.ProtocolGroupMemberListGet.GroupMemberListGetListener;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the paging state for both tabs: mMaxid and mTrendNext for follows, mIndex and mHasNext for
 * members.
 */
public class AtSelectActivity extends BaseActivity {

    /**
     * fromSend and fromList pick which selection broadcast action is sent. fromGroup and fromHome
     * share the value 0, so an Intent without a "from" extra behaves like fromSend.
     */
    public static final int fromSend = 0;
    public static final int fromList = 1;
    public static final int fromGroup = 0;
    public static final int fromHome = 0;
    private Button btnLoadMoreFromNet = null;
    private AttentionAdapter attentionAdapter = null;
    private LayoutInflater inflater = null;
    private ImageView ivClear = null;
    private EditText etSearch = null;
    private TextView ivRefresh = null;
    /**
     * datas is the list last handed to the follow adapter, filtered or not. orignaldatas keeps the
     * unfiltered follow list that the search filters against. attentionFansList keeps every follow
     * page loaded so far, for merging with the next page.
     */
    private ArrayList<FansSimpleInfo> datas = new ArrayList<FansSimpleInfo>();
    private ArrayList<FansSimpleInfo> orignaldatas = new ArrayList<FansSimpleInfo>();
    private ArrayList<FansSimpleInfo> attentionFansList = new ArrayList<FansSimpleInfo>();
    /**
     * Feeds the mention-all header and is replaced by each non-empty member page.
     */
    private ArrayList<FansSimpleInfo> memberFansList = new ArrayList<FansSimpleInfo>();
    /**
     * Read from the "from" extra in onCreate; the constants above show which values select a
     * broadcast.
     */
    private int fromWhere = fromSend;
    PullToRefreshListView mPtTrend;
    PullToRefreshListView mPtTopic;
    View mFootView;
    View mTopicFootView;
    RadioButton rbTrend;
    RadioButton rbTopic;
    View mAttentionLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atsomeone_sel);
        ImageView back = (ImageView)findViewById(R.id.iv_back);
        back.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        if (getIntent() != null)
        {
            // Falls back to fromHome when the extra is absent.
            fromWhere = getIntent().getIntExtra("from", fromHome);
        }
        inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ivClear = (ImageView)findViewById(R.id.iv_at_clear_search);
        ivClear.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the text also fires afterTextChanged, which restores the full list; the
                // setData call here repeats that with orignaldatas.
                etSearch.setText("");
                attentionAdapter.setData(orignaldatas,true);
                attentionAdapter.notifyDataSetChanged();
            }
        });
        ivClear.setVisibility(View.GONE);
        etSearch = (EditText)findViewById(R.id.et_at_search);
        etSearch.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Matches a case-sensitive substring of the nickname and always starts from
                // orignaldatas, so deleting characters widens the result again. For example, "an"
                // keeps "Dan" and "Jane" but drops "Ann".
                if(!TextUtils.isEmpty(s.toString()))
                {
                    ivClear.setVisibility(View.VISIBLE);
                    datas.clear();
                    for(FansSimpleInfo info : orignaldatas)
                    {
                        if(info.mNickname.contains(s.toString())) datas.add(info);
                    }
                    // setData copies the entries into the adapter's own list, so clearing datas on
                    // the next keystroke does not disturb the rows shown.
                    attentionAdapter.setData(datas,true);
                    
                }
                else
                {
                    ivClear.setVisibility(View.GONE);
                    datas.clear();
                    datas.addAll(orignaldatas);
                    attentionAdapter.setData(datas,true);
                }
            }
        });
        etSearch.setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Returns true, consuming the editor action, only when a keyword was passed to the
                // network search. An empty field shows a toast and leaves the default handling to
                // run.
                boolean retValue = false;
                if (TextUtils.isEmpty(etSearch.getText().toString()))
                {
                    Toast.makeText(getApplicationContext(), "关键字不能为空!", Toast.LENGTH_SHORT).show();
                } else
                {
                    retValue = true;
                    AtSelectByNetActivity.lauchSelf(AtSelectActivity.this, etSearch.getText().toString());
                }
                return retValue;
            }
        });
        
        ivRefresh = (TextView)findViewById(R.id.tv_at_refresh);
        ivRefresh.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Resets the follow cursor so the first page is fetched again, then reloads both
                // tabs whichever one is visible.
                mMaxid = 0;
                mPtTrend.setRefreshing();
                getAttentionList(mMaxid,true);
                
                mPtTopic.setRefreshing();
                GetMemberList(true);
            }
        });
        IntentFilter filter = new IntentFilter();

        // This is the same action the receiver below checks, so any sender of it closes this
        // screen.
        filter.addAction("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED_FINISH");

        // Registered here and unregistered on the finish broadcast, in finish() or in onDestroy();
        // finish() and onDestroy() tolerate the receiver already being gone.
        registerReceiver(receiver, filter);

        rbTrend = (RadioButton)findViewById(R.id.rbTrend);

        rbTrend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Showing the follow list loads it only on the first check. Later switches keep
                // the loaded rows and rely on pull-to-refresh or the refresh button.
                if(isChecked)
                {
                    mPtTrend.setVisibility(View.VISIBLE);
                    mPtTopic.setVisibility(View.GONE);
                    if(mbAttentionFirst)
                    {
                        mbAttentionFirst = false;
                        mPtTrend.setRefreshing();
                        getAttentionList(mMaxid,true);
                        
                    }
                }
             
            }
        });
        rbTopic = (RadioButton)findViewById(R.id.rbTopic);

        rbTopic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The member list is loaded only on its first check, the same way as the follow
                // tab.
                if(isChecked)
                {
                    mPtTrend.setVisibility(View.GONE);
                    mPtTopic.setVisibility(View.VISIBLE);
                    if(mbMemberFirst)
                    {
                        mbMemberFirst = false;
                        mPtTopic.setRefreshing();
                        GetMemberList(true);
                        
                    }
                    
                    // The mention-all header is shown only while the member tab is checked,
                    // because it sends memberFansList.
                    attentionHeadView.setVisibility(View.VISIBLE);
                }
                else
                {
                    attentionHeadView.setVisibility(View.GONE);
                }
            }
        });

        
        // Both lists must exist before rbTrend is checked. That check runs the listener above,
        // which uses mPtTrend and mPtTopic and starts the first follow load.
        initListView();
        initTopicListview();
        
        rbTrend.setChecked(true);
        

    }
    /**
     * Each flag is cleared when its tab is first shown, so the initial load for that tab happens
     * once.
     */
    boolean mbAttentionFirst = true;
    boolean mbMemberFirst = true;
    /**
     * Shows the spinner in the follow list footer and hides its failure view; dismissFooterView
     * hides both.
     */
    protected void showFooterView()
    {
        mFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    protected void dismissFooterView()
    {
        View progressbar = mFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    /**
     * Does the same for the member list footer.
     */
    protected void showTopicFooterView()
    {
        mTopicFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        mTopicFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    protected void dismissTopicFooterView()
    {
        View progressbar = mTopicFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mTopicFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }
    private void initListView()
    {
        mPtTrend = (PullToRefreshListView)findViewById(R.id.ptTrend);
        mPtTrend.setOnRefreshListener(mRecommendRefreshListener);
        mPtTrend.setOnLastItemVisibleListener(mTrendsVisibleListener);
        lvContainer = mPtTrend.getRefreshableView();
        attentionHeadView = findViewById(R.id.rl_atall);
        attentionHeadView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Collects every nickname in memberFansList into an array, in list order. With
				// three members the array has three entries. It is sent as the "dataList" extra
				// instead of the single "data" extra that row clicks use.
				String[] dataArr = new String[memberFansList.size()];
				for(int j = 0;j < dataArr.length;j++){
					dataArr[j] = memberFansList.get(j).mNickname;
				}
				// A fromWhere other than 0 or 1 matches no case, so nothing is sent and the
				// activity stays open.
				switch (fromWhere)
                {

                    case fromSend:

                        Intent intent = new Intent("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");

                        intent.putExtra("dataList", dataArr);

                        sendBroadcast(intent);

                        // finish() also unregisters the receiver.
                        finish();

                        break;

                    case fromList:

                        Intent intent1 = new Intent("com.soltelor.app.aishou_ACTION_TRENDS_LISt_SEND_AT_SELECTED");

                        intent1.putExtra("dataList", dataArr);

                        sendBroadcast(intent1);

                        finish();

                        break;

                }
				
			}
		});
        // Stays hidden until the member tab is checked.
        attentionHeadView.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(this);
        mFootView = inflater.inflate(R.layout.listview_footer_layout, null);
        lvContainer.addFooterView(mFootView);
        dismissFooterView();
        inflater.inflate(R.layout.list_view_atloadmore_internet, null);
        attentionAdapter = new AttentionAdapter();
        lvContainer.setAdapter(attentionAdapter);
        // Starts the same network search as the keyboard action and likewise requires a non-empty
        // keyword.
        btnLoadMoreFromNet = (Button)findViewById(R.id.btn_loadmore_fromnet);
        btnLoadMoreFromNet.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (TextUtils.isEmpty(etSearch.getText().toString()))
                {
                    Toast.makeText(getApplicationContext(), "关键字不能为空!", Toast.LENGTH_SHORT).show();
                } else
                {
                    AtSelectByNetActivity.lauchSelf(AtSelectActivity.this, etSearch.getText().toString());
                }

            }
        });
        lvContainer.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter index is the list position minus the header rows. The chosen item's
                // nickname becomes the "data" extra.
                FansSimpleInfo info = (FansSimpleInfo)attentionAdapter.getItem(position
                        - lvContainer.getHeaderViewsCount());
                switch (fromWhere)
                {

                    case fromSend:

                        Intent intent = new Intent("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");

                        intent.putExtra("data", info.mNickname);

                        sendBroadcast(intent);

                        finish();

                        break;

                    case fromList:

                        Intent intent1 = new Intent("com.soltelor.app.aishou_ACTION_TRENDS_LISt_SEND_AT_SELECTED");

                        intent1.putExtra("data", info.mNickname);

                        sendBroadcast(intent1);

                        finish();

                        break;

                }
            }
        });
        // The pull-to-refresh list shows this empty view while the follow adapter has no rows;
        // setAttentionEmptyView fills in its message.
        setupAttentionLoadingView(mPtTrend);
    }

    private void setupAttentionLoadingView(PullToRefreshListView ptLv)
    {
        mAttentionLoadingView = View.inflate(AtSelectActivity.this, R.layout.layout_empty, null);
        ptLv.setEmptyView(mAttentionLoadingView);
    }
    
    private void setAttentionEmptyView(String err)
    {
        // Does nothing until setupAttentionLoadingView has created the view.
        if (mAttentionLoadingView != null)
        {
            mAttentionLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
            LogUtils.d("err:"+ err);
            ((TextView)mAttentionLoadingView.findViewById(R.id.tvError)).setText(err);
        }
    }
    private View attentionHeadView;
    PullToRefreshBase.OnRefreshListener mRecommendRefreshListener = new PullToRefreshBase.OnRefreshListener()
    {
        @Override
        public void onRefresh(PullToRefreshBase refreshView)
        {
           // Pull-down restarts paging from the first follow page and replaces the list.
           mMaxid = 0;
           getAttentionList(mMaxid , true);
        }
    };
    
    PullToRefreshBase.OnLastItemVisibleListener mTrendsVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener(){

        @Override
        public void onLastItemVisible()
        {
            // Paging is skipped while the list is empty. An mTrendNext of 1, taken from the last
            // response, means more follows exist past mMaxid; the next page is then merged in
            // rather than replacing the list.
            if (0 < attentionAdapter.getCount())
            {
                if (1 == mTrendNext)
                {
                    getAttentionList(mMaxid,false);

                } else
                {
                        showToast("没有更多了");
                        dismissFooterView();

                }}
        
        }
        
    };
    private void initTopicListview()
    {
        mPtTopic = (PullToRefreshListView)findViewById(R.id.ptTopic);
        mPtTopic.setOnRefreshListener(mTopicRefreshListener);
        mPtTopic.setOnLastItemVisibleListener(mTopicVisibleListener);
        mTopicListview = mPtTopic.getRefreshableView();

        // A separate footer and adapter keep member rows apart from follow rows. Both adapters are
        // AttentionAdapter over FansSimpleInfo.
        mTopicFootView = LayoutInflater.from(this).inflate(R.layout.listview_footer_layout, null);
        mTopicListview.addFooterView(mTopicFootView);
        dismissTopicFooterView();
        mListData = new ArrayList<MemberData>();
        memberAdapter = new AttentionAdapter();
        mTopicListview.setAdapter(memberAdapter);
        mTopicListview.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions at or beyond the adapter count belong to the footer and are ignored.
                if (position - mTopicListview.getHeaderViewsCount() >= memberAdapter.getCount())
                {
                    return;
                }
            	FansSimpleInfo info = (FansSimpleInfo)memberAdapter.getItem(position
                        - mTopicListview.getHeaderViewsCount());
                switch (fromWhere)
                {

                    case fromSend:

                        Intent intent = new Intent("com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED");

                        intent.putExtra("data", info.mNickname);

                        sendBroadcast(intent);

                        finish();

                        break;

                    case fromList:

                        Intent intent1 = new Intent("com.soltelor.app.aishou_ACTION_TRENDS_LISt_SEND_AT_SELECTED");

                        intent1.putExtra("data", info.mNickname);

                        sendBroadcast(intent1);

                        finish();

                        break;

                }
            }
        });
        setupLoadingView(mPtTopic);
    }
    

    private ListView lvContainer = null;
    private ListView mTopicListview = null;
    View mLoadingView;
    private void setupLoadingView(PullToRefreshListView ptLv)
    {
        // This empty view belongs to the member list; setEmptyView writes its message.
        mLoadingView = View.inflate(AtSelectActivity.this, R.layout.layout_empty, null);
        ptLv.setEmptyView(mLoadingView);
    }
    private void setEmptyView(String err)
    {
        if (mLoadingView != null)
        {
            mLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
            ((TextView)mLoadingView.findViewById(R.id.tvError)).setText(err);
        }
    }
    /**
     * mMaxid is the id of the last follow loaded and serves as the cursor for the next page; 0
     * requests the first page. mTrendNext is the more-pages flag from the last follow response.
     */
    private int mMaxid = 0;
    private int mTrendNext = 0;
    AttentionAdapter memberAdapter;
    PullToRefreshBase.OnRefreshListener mTopicRefreshListener = new PullToRefreshBase.OnRefreshListener()
    {
        @Override
        public void onRefresh(PullToRefreshBase refreshView)
        {
            // Pull-down on the member list reloads from offset 0 and replaces its rows.
            GetMemberList(true);
        }
    };
    PullToRefreshBase.OnLastItemVisibleListener mTopicVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener(){

        @Override
        public void onLastItemVisible()
        {
          if (0 < memberAdapter.getCount())
          {
              // An mHasNext of 1 from the last member response means more pages exist. The footer
              // spinner shows while GetMemberList fetches page mIndex.
              if (1 == mHasNext)
              {
                  showTopicFooterView();
                  GetMemberList(false);
              } else
              {
                      showToast("没有更多了");
                      dismissTopicFooterView();

            }}
        
        }
        
    };
    /**
     * mIndex counts successful member responses since the last fresh load. It is passed as the
     * offset for the next non-fresh request.
     */
    private int mIndex = 0;
    private int mHasNext = 0;
    private ArrayList<MemberData> mListData = null;
    private List<Topic>mTopicList = new ArrayList<Topic>();
    /**
     * Starts this screen with fromWhere stored as the "from" extra, which onCreate reads back.
     */
    public static void lauchSelf(Context context ,int fromWhere)
    {
        Intent intent = new Intent(context, AtSelectActivity.class);
        intent.putExtra("from", fromWhere);
        context.startActivity(intent);
    }
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Checks the action explicitly even though the filter admits only this one. It
            // unregisters before finishing, so finish() then meets an already-removed receiver.
            if (intent != null && "com.soltelor.app.aishou_ACTION_SEND_AT_SELECTED_FINISH".equals(intent
                    .getAction()))
            {
                unregisterReceiver(receiver);
                finish();
            }
        }
    };

    private void updateFans(final ArrayList<FansSimpleInfo> fans)
    {
        // Null or empty input leaves every list unchanged, so a response with no follows never
        // clears what is already shown.
        if(fans == null || fans.size()==0)
        {
           
        }else{
            // The lists are always applied in a runnable posted on refreshUi, including when the
            // caller is itself such a runnable.
            refreshUi.post(new Runnable()
            {
    
                @Override
                public void run()
                {
                    // Every non-empty update replaces datas, attentionFansList and orignaldatas;
                    // later pages arrive here already merged with the entries loaded before.
                    datas.clear();
                    datas.addAll(fans);
                    attentionFansList.clear();
                    attentionFansList.addAll(fans);
                    orignaldatas.clear();
                    orignaldatas.addAll(datas);
                    attentionAdapter.setData(datas,true);
                }
            });
        }
        


    }

    class AttentionAdapter extends BaseAdapter
    {
        /**
         * The adapter's own list. setData copies entries into it, so callers may reuse their lists
         * afterwards.
         */
        ArrayList<FansSimpleInfo> mList = new ArrayList<DataAttention_Fans.FansSimpleInfo>();
        @Override
        public int getCount()
        {
            return mList.size();
        }
        public void setData( ArrayList<FansSimpleInfo> list ,boolean bFresh)
        {
            // With bFresh the rows are replaced; otherwise the new ones are appended. For example,
            // 300 rows followed by setData of 120 with false gives 420.
            if(bFresh)
            {
                mList.clear();
            }
            mList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // Rows are recycled through a ViewHolder stored in the view tag. A new row inflates
            // item_at_sel and looks up its two views once.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.item_at_sel, null);
                holder = new ViewHolder();
                holder.ivHeader = (ImageView) convertView.findViewById(R.id.iv_atsel_header_container);
                holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_at_sel_nickname);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
                holder.tvNickname.setText("");
            }
           
            FansSimpleInfo info = mList.get(position);
            holder.tvNickname.setText(info.mNickname);
            
            // No image request is made for an empty icon URL.
            if(!TextUtils.isEmpty(info.mIconUrl))
            {
                ImageLoader.getInstance().displayImage(info.mIconUrl, holder.ivHeader);
            }
           
            return convertView;
        }
        
        class ViewHolder
        {
            public ImageView ivHeader;
            public TextView tvNickname;
        }

    }

    private void getAttentionList(final int maxId ,boolean bfresh)
    {
        // The follow list is fetched for the uid of the signed-in account.
        int myUID = soltelorApplication.getInstance().getAccountBean().uid;

        // Requests up to 300 follows from maxId. The bfresh flag is passed through and comes back
        // in onFinish.
        ProtocolAttentionListGet.ActionGetAttentionList(getApplicationContext(), myUID,
              maxId , 300, -1, bfresh,
                new AttentionListGetListener()
                {

                    public void onFinish(Serializable body, boolean bfresh)
                    {
                        // The refresh state is cleared in a posted runnable before the body is
                        // examined, so the refresh ends even when the body is null.
                        refreshUi.post(new Runnable()
                        {
                            
                            @Override
                            public void run()
                            {
                                ivRefresh.setEnabled(true);
                                mPtTrend.onRefreshComplete();
                            }
                        });
                        if (body != null)
                        {

                            DataAttention_Fans lv = (DataAttention_Fans)body;
                            // Stored before the emptiness check, so a final empty page still
                            // updates the flag.
                            mTrendNext = lv.mNext;
                           
                            if(lv.mFansList != null && lv.mFansList.size() > 0)
                            {
                                // The last entry's id becomes the cursor. For example, a page
                                // ending with id 8123 makes the next non-fresh load pass 8123 as
                                // maxId.
                                mMaxid = lv.mFansList.get(lv.mFansList.size() -1 ).mId;
                                if (bfresh)
                                {
                                    updateFans(lv.mFansList);
                                }
                                else
                                {
                                    // A later page is merged, on refreshUi, with
                                    // attentionFansList, which holds all earlier pages. The
                                    // combined list then replaces every follow list through
                                    // updateFans, so 300 loaded rows plus a page of 120 gives 420.
                                    final ArrayList<FansSimpleInfo> page = lv.mFansList;
                                    refreshUi.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            ArrayList<FansSimpleInfo> all = new ArrayList<FansSimpleInfo>(attentionFansList);
                                            all.addAll(page);
                                            updateFans(all);
                                        }
                                    });
                                }
                            }
                            // A missing or empty page writes the no-follows message into the empty
                            // view and leaves the rows untouched.
                            if(lv.mFansList == null || lv.mFansList.size() <= 0)
                            {
                                setAttentionEmptyView("你还没有关注的好友");
                            }


                        }
                    }

                    @Override
                    public void onError(final int errorCode, final String errorMsg)
                    {
                        // handleError is inherited from BaseActivity. The refresh state is then
                        // cleared just as on success.
                        handleError(errorCode, errorMsg);
                        refreshUi.post(new Runnable()
                        {
                            
                            @Override
                            public void run()
                            {
                                ivRefresh.setEnabled(true);
                                mPtTrend.onRefreshComplete();
                            }
                        });

                    }

                });
    }
    private void GetMemberList(boolean bfresh)
    {

        // Without a positive group id no request is made; the empty message is set and the
        // pull-to-refresh state ends at once.
        int gid = soltelorApplication.getInstance().getGid();
        if (gid <= 0)
        {
            setEmptyView("你还没有加入小组");
            mPtTopic.onRefreshComplete();
        }
        else
        {
            // A fresh load asks from offset 0 and a later one from mIndex, 300 members per
            // request.
            ProtocolGroupMemberListGet.ActionGetGroupMemberList(this, gid, null, bfresh? 0:mIndex, 300, bfresh,
                    new GroupMemberListGetListener()
                    {

                        @Override
                        public void onFinish(Serializable body, boolean fresh)
                        {

                            GroupMemberList data = (GroupMemberList)body;
                            if (refreshUi != null)
                                refreshUi.post(new Runnable()
                                {

                                    @Override
                                    public void run()
                                    {
                                        mPtTopic.onRefreshComplete();

                                        // mIndex is reset on fresh responses and incremented on
                                        // every successful response.
                                        if (fresh)
                                            mIndex = 0;
                                        // For example, a fresh load leaves mIndex at 1, so the
                                        // next scroll-triggered request passes 1, and its success
                                        // raises mIndex to 2.
                                        mIndex++;
                                        mHasNext = data.mHasNext;
                                        LogUtils.d("get index:" + mIndex + " mHasNext:" + mHasNext);
                                        if (fresh)
                                            mListData.clear();
                                        // Each MemberData is converted to a FansSimpleInfo with
                                        // icon, nickname and uid, so the shared adapter can show
                                        // it.
                                        ArrayList<FansSimpleInfo> mFansList = new ArrayList<FansSimpleInfo>();
                                        for(int i = 0;i < data.mMemList.size(); i++)
                                        {
                                        	FansSimpleInfo fans = new FansSimpleInfo();
                                        	fans.mIconUrl = data.mMemList.get(i).mIconurl;
                                        	fans.mNickname = data.mMemList.get(i).mNickname;
                                        	fans.mUid = data.mMemList.get(i).mUid;
                                        	mFansList.add(fans);
                                        }
                                        // An empty page leaves memberFansList, and so the
                                        // mention-all list, as it was.
                                        if(mFansList.size()>0){
                                        	memberFansList.clear();
                                        	memberFansList.addAll(mFansList);
                                        }
                                        // A fresh response replaces the member rows; a later page
                                        // is appended.
                                        memberAdapter.setData(mFansList,fresh);
                                        // An empty page writes the not-in-group message into the
                                        // member empty view.
                                        if(mFansList.size() <= 0)
                                        {
                                            setEmptyView("你还没有加入小组");
                                        }
                                    }
                                });

                        }

                        @Override
                        public void onError(int errorCode, String errorMsg)
                        {
                            handleError(errorCode, errorMsg);
                            refreshUi.post(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    // On failure only the refresh state is cleared; mIndex and the
                                    // rows stay as they were.
                                    mPtTopic.onRefreshComplete();

                                }
                            });
                        }
                    });
        }
    }
    @Override
    public void finish()
    {
        // The back image and every selection path end here, so the receiver is released as soon as
        // the screen is left.
        try
        {
            unregisterReceiver(receiver);
        } catch (Exception e)
        {
        }
        super.finish();
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            // Covers destruction that was not preceded by a call to finish().
            unregisterReceiver(receiver);
        } catch (Exception e)
        {
        }
        super.onDestroy();
    }

}
