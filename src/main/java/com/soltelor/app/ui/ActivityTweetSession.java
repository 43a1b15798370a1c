/*
 * Shows a private message thread with one user, passed in the launching Intent, and lets the
 * current user send, copy and clear messages. Pages of messages are fetched by
 * GetTweetSessionList. A footer pull reloads the first page and replaces the list, and a header
 * pull fetches the page before the oldest shown item and puts it in front. mListData is the list
 * the adapter is built on, and each change to it is made inside a runnable posted to refreshUi and
 * followed by notifyDataSetChanged. Sending appends the message at once and removes it again if
 * the request fails.
 */
package com.soltelor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltelor.app.R;
import com.soltelor.app.config.Staticstics;
import com.soltelor.app.model.data.message.DataTweet;
import com.soltelor.app.model.db.DBTweetInfoList;
import com.soltelor.app.model.protocol.ProtocolTweetClear;
import com.soltelor.app.model.protocol.ProtocolTweetSend;
import com.soltelor.app.model.protocol.ProtocolTweetSessionListGet;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui.view.PullToRefreshView;
import com.soltelor.app.utils.DateFormatUtil;
import com.soltelor.app.utils.TextUtil;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Registers itself as the click listener for the clear and send buttons and as the long-click
 * listener for the list; item clicks do nothing.
 */
public class ActivityTweetSession extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener , AdapterView.OnItemLongClickListener{

    private Context mContext = null;
    private ListView mListView;

    private List<DataTweet.SessionItemModel> mListData = null;
    private MessageTweetSessionAdapter mAdapter = null;
    private PullToRefreshView mPullRefreshListView;
    /**
     * Taken from the next field of each loaded page. At 0, a header pull stops at once without a
     * request; any other value lets it fetch older messages.
     */
    private int mHasNext = 0;
    private EditText editTweet = null;
    /**
     * The other party of the thread; its mSuid keys every request and the local record removed on
     * clear.
     */
    private DataTweet.UserModel mUser = null;
    private ImageView mSendBtn = null;
    private Button mClearBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_tweet_session);

        ImageView back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTweetSession.this.finish();
            }
        });
        mClearBtn = (Button) findViewById(R.id.activity_tweet_session_clear);
        mClearBtn.setOnClickListener(this);

        // The launchers put the user under the "model" key, and the next lines dereference it at
        // once, so this activity needs that extra.
        mUser = (DataTweet.UserModel) getIntent().getSerializableExtra("model");
        TextView titleText = (TextView) findViewById(R.id.tweet_session_title);
        titleText.setText("我与" + mUser.mNickName + "的私信");

        mPullRefreshListView = (PullToRefreshView) findViewById(R.id.tweet_session_pull_refresh_list);
        mPullRefreshListView.setHeaderFreshText(R.string.pull_header_to_load_more_label, R.string.pull_header_to_load_more_release_label);
        mPullRefreshListView.setFooterFreshText(R.string.pull_footer_to_refresh_label, R.string.pull_footer_to_refresh_release_label);
        mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                //重新获取第一页次数据。
                LogUtils.d("--->上拉刷新 ");
                // Passing startid 0 with fresh true asks for the first page again; a non-empty
                // result replaces the whole list.
                GetTweetSessionList(0, true);
            }
        });
        mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // No older page: both indicators are finished here because no request will run to
                // finish them. Exceptions from either call are ignored.
                if (mHasNext == 0) {
                    try {
                        mPullRefreshListView.onHeaderRefreshComplete();
                    }catch (Exception e){
                    }
                    try {
                        mPullRefreshListView.onFooterRefreshComplete();
                    }catch (Exception e){
                    }
                    return;
                }
                int startid = 0;
                // Older pages are inserted at index 0 and new messages are appended, so item 0 is
                // the oldest shown and gives the id to page back from; with an empty list startid
                // stays 0.
                if (mListData != null && mListData.size() > 0) {
                    startid = mListData.get(0).mId;
                }
                LogUtils.d("--->下拉加载 ");
                GetTweetSessionList(startid, false);
            }
        });

        editTweet = (EditText) findViewById(R.id.tweet_session_edittext);
        mSendBtn =(ImageView) findViewById(R.id.tweet_session_tweet_send_btn);
        mSendBtn.setOnClickListener(this);

        // Created before the adapter and the first load, since the adapter, the refresh listeners
        // and GetTweetSessionList all use this list.
        mListData = new LinkedList<DataTweet.SessionItemModel>();
        mAdapter = new MessageTweetSessionAdapter(mContext, mUser, mListData);
        mListView = (ListView) findViewById(R.id.tweet_session_listview_container);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        Staticstics.meMyMsgPrivate(getApplicationContext());
        // Initial load uses the same arguments as a footer pull.
        GetTweetSessionList(0, true);

    }

    /**
     * Returns true as soon as one char falls outside what isEmojiCharacter accepts, and false for
     * an empty string. Characters beyond the Basic Multilingual Plane, as most emoji are, arrive
     * as surrogate chars between 0xD800 and 0xDFFF, which match no range, so they make this true.
     * Control chars other than tab, line feed and carriage return do the same.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }
    /**
     * Returns true for accepted chars: NUL, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD.
     * Example: 'A' (0x41) gives true; a high surrogate such as 0xD83D gives false.
     */
    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0)
                || (codePoint == 0x9 )
                || (codePoint == 0xA )
                || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }

    /**
     * Stores the user under "model", the key onCreate reads.
     */
    public static void LaunchSelf(Context context, DataTweet.UserModel model) {
        Intent intent = new Intent();
        intent.setClass(context, ActivityTweetSession.class);
        intent.putExtra("model", model);
        context.startActivity(intent);
    }

    /**
     * Casts context to Activity, so callers must pass an Activity; the request code is 0.
     */
    public static void LaunchSelfForResult(Context context,DataTweet.UserModel model){
        Intent intent = new Intent();
        intent.setClass(context, ActivityTweetSession.class);
        intent.putExtra("model", model);
        ((Activity)context).startActivityForResult(intent, 0);
    }

    /**
     * Same as LaunchSelfForResult but with a request code chosen by the caller.
     */
    public static void LaunchSelf(Activity context,DataTweet.UserModel model,int requestCode){
        Intent intent = new Intent();
        intent.setClass(context, ActivityTweetSession.class);
        intent.putExtra("model", model);
        context.startActivityForResult(intent,requestCode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
    /**
     * Asks the server to clear the thread with mUser. Only on success does it delete the local
     * record keyed by the suid as a string, report RESULT_CANCELED to the caller and close the
     * screen; on error the screen stays open.
     */
    void clearTweet(){
        ProtocolTweetClear.ActionTweetClear(mContext, mUser.mSuid, new ProtocolTweetClear.TweetClearListener() {
            @Override
            public void onFinish() {
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext,"清除成功",Toast.LENGTH_SHORT).show();
                        DBTweetInfoList.getInstance().delete(mUser.mSuid + "");
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                handleError(code, msg);
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_tweet_session_clear:
                clearTweet();
                break;
            case R.id.tweet_session_tweet_send_btn:

                // The emoji check runs first, and an empty string passes it because its loop has
                // nothing to test.
                String str = editTweet.getText().toString();

                if (containsEmoji(str))
                {
                    showToast("暂不支持该表情输入");
                    return;
                }

                if (TextUtils.isEmpty(str)) {
                    Toast.makeText(mContext, "发送内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stays disabled until onFinish or onError re-enables it, so repeated taps do not
                // start a second send meanwhile.
                mSendBtn.setEnabled(false);
                // Built from the current uid, the peer suid, the text and the current time, and
                // shown at the end of the list before the server answers. It is final so the error
                // callback can remove this same object.
                final DataTweet.SessionItemModel tempData = new DataTweet.SessionItemModel();
                tempData.mUid = soltelorApplication.getInstance().getUid();
                tempData.mSuid = mUser.mSuid;
                tempData.mContent = str;
                tempData.mTime = DateFormatUtil.formatToDataTime(System.currentTimeMillis());
                LogUtils.d("--->tempData.mTime:" + tempData.mTime);
                mListData.add(tempData);
                mAdapter.notifyDataSetChanged();
                editTweet.setText("");
                LogUtils.d("suid:" + mUser.mSuid);
                ProtocolTweetSend.ActionTweetSend(mContext, mUser.mSuid, str, null, null, new ProtocolTweetSend.TweetSendListener() {
                    @Override
                    public void onFinish(int score) {
                        refreshUi.post(new Runnable() {
                            @Override
                            public void run() {
                                mSendBtn.setEnabled(true);
                                editTweet.setText("");
                                showToast("发送成功");
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String msg) {
                        handleError(code, msg);
                        refreshUi.post(new Runnable() {
                            @Override
                            public void run() {
                                // Rolls back the optimistic entry if it is still in the list.
                                // The size check skips the removal if the list was emptied
                                // meanwhile.
                                if (mListData.size() > 0) {
                                    mListData.remove(tempData);
                                }
                                mAdapter.notifyDataSetChanged();
                                mSendBtn.setEnabled(true);
                            }
                        });
                    }
                });

                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    /**
     * Shows the loading dialog and requests messages for mUser starting at startid. fresh travels
     * with the request and comes back in onFinish, whose own fresh parameter is the one used
     * below. Both callbacks finish the pull indicators and dismiss the dialog, so the dialog stays
     * up until one of them runs.
     */
    private void GetTweetSessionList(int startid, final boolean fresh) {
        showLoadingDialog();
        ProtocolTweetSessionListGet.ActionTweetSessionListGet(mContext, mUser.mSuid, startid, 300,fresh, new ProtocolTweetSessionListGet.TweetSessionListGetListener() {
            @Override
            public void onFinish(Serializable body, final boolean fresh) {
                final DataTweet.SessionModel model = (DataTweet.SessionModel) body;
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        mHasNext = model.next;
                        // A fresh page replaces the list only when it has items; an empty fresh
                        // page leaves the shown messages in place.
                        if (fresh && model.mSessionList.size() > 0) {
                            mListData.clear();
                        }
                        // Every page goes to the front. Example: with 10 items shown, a header
                        // pull returns 5 older ones; the list becomes 15 and selection 4 shows the
                        // newest added item, just above the earlier first one. A fresh load of 20
                        // selects 19, the last message.
                        mListData.addAll(0, model.mSessionList);
                        LogUtils.d("model.mSessionList.size():"+model.mSessionList.size());
                        if (fresh) {
                            mListView.setSelection(mListData.size() - 1);
                        } else {
                            mListView.setSelection(model.mSessionList.size() - 1);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Each completion call has its own try, so a failure in one still lets the
                        // other run and the dialog be dismissed.
                        try {
                            mPullRefreshListView.onHeaderRefreshComplete();
                        }catch (Exception e){
                        }
                        try {
                            mPullRefreshListView.onFooterRefreshComplete();
                        }catch (Exception e){
                        }
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                // On error the list is left as it was; only the indicators and the dialog are
                // reset.
                handleError(code, msg);
                refreshUi.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mPullRefreshListView.onHeaderRefreshComplete();
                        }catch (Exception e){
                        }
                        try {
                            mPullRefreshListView.onFooterRefreshComplete();
                        }catch (Exception e){
                        }
                        dismissLoadingDialog();
                    }
                });

            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mListData directly, because the adapter is built on that list.
        String content = mListData.get(position).mContent;
        if (!TextUtils.isEmpty(content)){
            TextUtil.copyText(this,content);
        }

        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
