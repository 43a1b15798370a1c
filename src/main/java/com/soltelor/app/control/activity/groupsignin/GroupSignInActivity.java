/*
 * Shows a group's sign-in ranking in a pull-to-refresh list, with a header area for the current
 * user's own sign-in state. onCreate builds the header, footer and adapter, then loads page 0.
 * Pulling down reloads from page 0, and reaching the last item asks for the next page while
 * hasNext is set. Each reply is parsed into SignInData: its users go to GroupSignInAdapter, which
 * replaces or extends the list; its next flag moves the page index; and its my section sets the
 * sign-in images and the total-days line. index and hasNext are shared by both list listeners and
 * the reply callback.
 */
package com.soltelor.app.control.activity.groupsignin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.R;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.service.signin.SignInService;
import com.soltelor.app.model.data.signin.SignInData;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.UserHomePage1Activity;
import com.soltelor.app.utils.FastJsonUitls;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.view.opensourceview.circularimage.CircularImage;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupSignInActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView ptSignIn;
    private RelativeLayout vgEmpty;
    private ListView signInLv;
    private GroupSignInAdapter groupSignInAdapter;
    private View mHeadView;
    private View mFootView;
    /**
     * Used by setEmptyView. That method changes nothing while this field is null.
     */
    View mLoadingView;

    private TextView tv_signin_num; //累计签到天数
    private TextView tv_no_signin; //没有签到的情况
    /**
     * The header's two sign-in images. The reply and a tap on iv_signin_no keep exactly one of
     * them visible.
     */
    private ImageView iv_signin_no, iv_signin_yes;

    private Context context = this;
    /**
     * Page number sent with each request. It advances only when a reply reports next == 1, and
     * a refresh resets it to 0.
     */
    private int index = 0;
    /**
     * Set only by a reply that brought a non-empty user list, from its next flag. A reply with no
     * users leaves it as it was.
     */
    private boolean hasNext = false;

    /**
     * Stores taskId as an extra, but only a positive taskId actually opens the screen; any other
     * value returns without doing anything.
     */
    public static void launch(Context context, int taskId) {
        Intent intent = new Intent(context, GroupSignInActivity.class);
        intent.putExtra("taskId", taskId);
        if (taskId > 0) {
            ((Activity) context).startActivity(intent);
            ((Activity) context).overridePendingTransition(R.drawable.aishou_right_in, R.drawable.aishou_left_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_sign_in);


        initView();
        initListView();
        // The first load runs as a refresh, so index is reset to 0 and the adapter's list is
        // cleared before filling.
        getSignInData(true);


    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this); //返回
        findViewById(R.id.iv_sign_in_list).setOnClickListener(this);

        ptSignIn = (PullToRefreshListView) findViewById(R.id.ptSignIn);
        vgEmpty = (RelativeLayout) findViewById(R.id.vgEmpty);
    }

    //初始化列表
    private void initListView() {
        signInLv = ptSignIn.getRefreshableView();
        // The header is added as a list header. It scrolls with the rows, and the adapter's own
        // positions still start at the first user.
        mHeadView = LayoutInflater.from(this).inflate(R.layout.header_group_sign_in, null);
        iv_signin_no = (ImageView) mHeadView.findViewById(R.id.iv_signin_no); //没签到
        iv_signin_no.setOnClickListener(this);
        iv_signin_yes = (ImageView) mHeadView.findViewById(R.id.iv_signin_yes); //已经签到
        tv_signin_num = (TextView) mHeadView.findViewById(R.id.tv_signin_num); //设置签到天数
        tv_no_signin = (TextView) mHeadView.findViewById(R.id.tv_no_signin); //没有签到
        signInLv.addHeaderView(mHeadView);

        //加载底部项
        mFootView = View.inflate(context, R.layout.listview_footer_layout, null);
        // The footer is added as non-selectable and hidden at once, so only its container stays at
        // the end of the list.
        signInLv.addFooterView(mFootView, null, false);
        dismissFooterView();

        //下拉刷新
        ptSignIn.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getSignInData(true);
            }
        });

        //上拉加载
        ptSignIn.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // While the last reply reported more pages, another page is loaded and appended.
                // Otherwise the refresh indicator is stopped, a "no more" toast is shown and the
                // footer is hidden.
                if (hasNext) {
                    getSignInData(false);
                } else {
                    ptSignIn.onRefreshComplete();
                    showToast("没有更多了");
                    dismissFooterView();
                }
            }
        });

        groupSignInAdapter = new GroupSignInAdapter(this);
        signInLv.setAdapter(groupSignInAdapter);


    }

    //获取签到的数据
    private void getSignInData(final boolean isRefresh) {
        if (isRefresh) {
            // A refresh always starts from page 0. A load-more keeps the index that the previous
            // reply advanced.
            index = 0;
        }
        SignInService.getInstance().getSignInData(context, soltelorApplication.getInstance().getUid(),
                soltelorApplication.getInstance().getGid(), index, new NetUtils.ILoadingListener() {
                    @Override
                    public void onLoadingNoNetWork() {

                    }

                    @Override
                    public void onLoadingStart() {

                    }

                    @Override
                    public void onLoadingSuccess(int statusCode, JSONObject res) {
                        if (statusCode == 200 && res != null) {
                            LogUtils.d("--->res" + res);
                            try {
                                // Concatenating with "" turns the reply object into its JSON text,
                                // which FastJsonUitls then maps onto SignInData.
                                SignInData signInData = FastJsonUitls.parseJsonToBean(res + "", SignInData.class);
                                // Logged as a whole, since result and users may be missing and
                                // are checked below.
                                LogUtils.d("--->signInData " + signInData);
                                //获取签到List
                                if (signInData != null && signInData.getCode() == SoltelorResponceCode.CODE_SUCCESS.value && signInData.getResult() != null
                                        && signInData.getResult().getUsers() != null && signInData.getResult().getUsers().size() > 0) {
                                    // A refresh clears the list before adding; a later page is
                                    // appended to what is shown.
                                    vgEmpty.setVisibility(View.GONE);
                                    groupSignInAdapter.setData(signInData.getResult().getUsers(), isRefresh);
                                    //判断next
                                    if (signInData.getResult().getNext() == 1) {
                                        hasNext = true;
                                        index++; //分页加1
                                    } else {
                                        hasNext = false;
                                    }

                                } else if (isRefresh && (signInData.getResult() == null || signInData.getResult().getUsers() == null
                                        || signInData.getResult().getUsers().size() <= 0)) {
                                    setEmptyView("哇塞，我可以成为第一个签到的人");
                                    vgEmpty.setVisibility(View.VISIBLE);
                                } else {
                                    vgEmpty.setVisibility(View.GONE);
                                }

                                //获取自己的数据,用于头部功能区域
                                if (signInData.getResult().getMy().getIsSignin() == 0) {  //未签到
                                    iv_signin_no.setVisibility(View.VISIBLE);
                                    iv_signin_yes.setVisibility(View.GONE);
                                    iv_signin_no.setImageResource(R.drawable.icon_signin_no);
                                } else {  //已经签到 ----- 显示 已签到
                                    iv_signin_no.setVisibility(View.GONE);
                                    iv_signin_yes.setVisibility(View.VISIBLE);
                                    iv_signin_no.setImageResource(R.drawable.icon_signin_yes);
                                }

                                //设置下面的签到天数，有签到的话显示累计签到天数
                                int totalDays = signInData.getResult().getMy().getTotalDays();
                                int tempo = signInData.getResult().getMy().getTempo();
                                LogUtils.d("--->totalDays" + totalDays);
                                LogUtils.d("--->totalDays" + tempo);
                                // A total of 0 shows the not-signed-in text instead of the count
                                // line.
                                if (signInData.getResult().getMy().getTotalDays() == 0) {  //没有签到
                                    tv_signin_num.setVisibility(View.GONE);
                                    tv_no_signin.setVisibility(View.VISIBLE);
                                } else {  //有签到，显示累计签到多少天
                                    tv_no_signin.setVisibility(View.GONE);
                                    tv_signin_num.setVisibility(View.VISIBLE);
                                    // The four-character prefix before the count places its first
                                    // digit at index 4. For example, totalDays 7 and tempo 30 give
                                    // "累计签到7天，超越30%的姐妹".
                                    String str = "累计签到" + totalDays + "天，超越" + tempo + "%的姐妹";
                                    LogUtils.d("--->str" + str);
                                    if (totalDays < 10) { //个位数
                                        SpannableStringBuilder builder = new SpannableStringBuilder(str);
                                        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.parseColor("#ff5878"));
                                        // For a single-digit count, the span from 4 to 5 colors
                                        // exactly that digit.
                                        builder.setSpan(foregroundSpan, 4, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                        tv_signin_num.setText(builder);
                                    } else { //两位数
                                        SpannableStringBuilder builder = new SpannableStringBuilder(str);
                                        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.parseColor("#ff5878"));
                                        // The span starts at 4 and covers every digit of the
                                        // count. For 12 it covers "12", for 123 it covers "123".
                                        builder.setSpan(foregroundSpan, 4, 4 + String.valueOf(totalDays).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                        tv_signin_num.setText(builder);
                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onLoadingFailure(int statusCode, Throwable error, JSONObject res) {

                    }

                    @Override
                    public void onLoadingFinish() {
                        // Runs after both refresh and load-more requests, so the pull-to-refresh
                        // indicator is always stopped.
                        ptSignIn.onRefreshComplete();

                    }
                });

    }


    /**
     * Shows the footer's progress bar and hides its failure text.
     */
    protected void showFooterView() {
        mFootView.findViewById(R.id.loading_progressbar).setVisibility(View.VISIBLE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    /**
     * Hides both the progress bar and the failure text, leaving the footer empty.
     */
    protected void dismissFooterView() {
        View progressbar = mFootView.findViewById(R.id.loading_progressbar);
        progressbar.setVisibility(View.GONE);
        mFootView.findViewById(R.id.laod_failed).setVisibility(View.GONE);
    }

    /**
     * Switches the loading view from its loading panel to its empty panel and shows err there, but
     * only when mLoadingView is non-null.
     */
    private void setEmptyView(String err) {
        if (mLoadingView != null) {
            mLoadingView.findViewById(R.id.vgLoading).setVisibility(View.GONE);
            mLoadingView.findViewById(R.id.vgEmpty).setVisibility(View.VISIBLE);
            ((TextView) mLoadingView.findViewById(R.id.tvError)).setText(err);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: //返回
                finish();
                break;
            case R.id.iv_signin_no:  //签到按钮
                // A tap swaps the header to the signed-in image on screen only. It does not change
                // the list or the total-days line.
                iv_signin_no.setVisibility(View.GONE);
                iv_signin_yes.setVisibility(View.VISIBLE);
                iv_signin_no.setImageResource(R.drawable.icon_signin_yes);


                break;
        }
    }

    /**
     * Holds the ranked users for the list. Its positions exclude the header and footer that the
     * ListView adds.
     */
    class GroupSignInAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Created empty and owned by the adapter. setData copies entries into it rather than
         * keeping the caller's list.
         */
        private List<SignInData.SigninItem> mSigninList = new ArrayList<SignInData.SigninItem>();

        public GroupSignInAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * isFresh clears the list first, so a refresh replaces it and a later page appends. The
         * reply callback passes a non-empty user list.
         */
        public void setData(List<SignInData.SigninItem> list, boolean isFresh) {
            if (isFresh) {
                mSigninList.clear();
            }
            mSigninList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mSigninList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSigninList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled. A new row is inflated once and its child views are cached in a
            // ViewHolder stored as the tag; a recycled row takes its holder back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_signin_rank, null);
                viewHolder.iv_rank = (ImageView) convertView.findViewById(R.id.iv_rank);
                viewHolder.iv_head_img = (CircularImage) convertView.findViewById(R.id.iv_head_img);
                viewHolder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
                viewHolder.tv_Name = (TextView) convertView.findViewById(R.id.tv_Name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Positions 0 to 2 show a crown image in place of the rank text. Every other row hides
            // the crown and shows its rank (position + 1) as text.
            switch (position) {
                case 0:
                    viewHolder.iv_rank.setVisibility(View.VISIBLE); //第一名皇冠显示
                    viewHolder.iv_rank.setImageResource(R.drawable.icon_signin_rank_1);
                    viewHolder.tv_rank.setVisibility(View.GONE); //第一名数字隐藏
                    break;
                case 1:
                    viewHolder.iv_rank.setVisibility(View.VISIBLE); //第二名皇冠显示
                    viewHolder.iv_rank.setImageResource(R.drawable.icon_signin_rank_2);
                    viewHolder.tv_rank.setVisibility(View.GONE); //第二名数字隐藏
                    break;
                case 2:
                    viewHolder.iv_rank.setVisibility(View.VISIBLE); //第三名皇冠显示
                    viewHolder.iv_rank.setImageResource(R.drawable.icon_signin_rank_3);
                    viewHolder.tv_rank.setVisibility(View.GONE); //第三名数字隐藏
                    break;

                default:
                    viewHolder.iv_rank.setVisibility(View.GONE); //默认不显示皇冠
                    viewHolder.tv_rank.setVisibility(View.VISIBLE);
                    viewHolder.tv_rank.setText("" + (position + 1)); //除了前三名 全部显示数字
                    break;
            }

            // Positions count across appended pages, so ranks continue from earlier pages instead
            // of restarting at 1.
            final SignInData.SigninItem signinItem = mSigninList.get(position);
            ImageLoader.getInstance().displayImage(signinItem.getFace(), viewHolder.iv_head_img); //加载头像
            viewHolder.iv_head_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends this broadcast action before any navigation, and it is sent even when
                    // the user id is 0.
                    Intent intent = new Intent("com.soltelor.app.aishou_ACTION_GROUP_TRENDS_HIDE_COMMENT_INPUT");
                    context.sendBroadcast(intent);
                    // A user id of 0 skips opening a home page. Any other id opens that user's
                    // page with the nickname as text.
                    if (signinItem.getUserId() != 0) {
                        UserHomePage1Activity.lauchSelf(context, signinItem.getUserId(), signinItem.getNickname() + "", false);
                    }
                }
            });

            viewHolder.tv_Name.setText(signinItem.getNickname());

            return convertView;
        }


        /**
         * Caches the four child views of one row so recycled rows skip findViewById.
         */
        class ViewHolder {
            CircularImage iv_head_img;
            ImageView iv_rank;
            TextView tv_rank, tv_Name;
        }
    }


}
