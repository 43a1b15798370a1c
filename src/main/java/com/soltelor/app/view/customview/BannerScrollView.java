/*
 * Shows a horizontal banner of focus items as image pages in a JazzyViewPager, with a title line,
 * a row of indicator dots and a more button. bindData copies new items into the one list the pager
 * adapter holds, rebuilds the dots and refreshes the pages. The page-change listener then keeps
 * the dots, the title and the optional OnScollListener in step with the shown page. startScoll and
 * stopScoll drive a Handler that moves to the next page every DURATION milliseconds and wraps back
 * to the first. Tapping a page opens a topic or recipe screen chosen by the item's type.
 */
package com.soltelor.app.view.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.control.activity.recipe.RecipeRecommendActivity;
import com.soltelor.app.control.other.menu.HomeMoreMenu;
import com.soltelor.app.model.data.home.HomeData;
import com.soltelor.app.ui3.TopicAskDetailActivity;
import com.soltelor.app.utils.DensityUtil;
import com.soltelor.app.utils.ImageLoaderUtils;
import com.soltelor.app.view.opensourceview.jazzyviewpager.JazzyViewPager;
import com.soltelor.app.view.opensourceview.jazzyviewpager.OutlineContainer;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播的banner时间
 *
 */
public class BannerScrollView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private Button bt_more;
    private JazzyViewPager jvp_pager;

    private List<HomeData.Focus> focusList;
    private ScollPagerAdapter adapter;

    /**
     * Delay in milliseconds between automatic page moves.
     */
    public static final int DURATION = 6000;
    /**
     * Message code the auto-scroll handler acts on; it ignores other codes.
     */
    public static final int START = 11;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each START message shows the next page and posts the next message, so one message
            // keeps the loop running until stopScoll clears it. With 3 items on page 2, (2 + 1) %
            // 3 = 0 wraps back to the first page. An empty list ends the loop without a repost,
            // which also keeps the modulo away from zero.
            if (msg.what == START && !focusList.isEmpty()) {
                jvp_pager.setCurrentItem(
                        (jvp_pager.getCurrentItem() + 1) % focusList.size(), true);
                handler.sendEmptyMessageDelayed(START, DURATION);
            }
        }
    };
    private TextView tv_banner_title;
    private RadioGroup rg_guide;

    private View rootView;

    public BannerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BannerScrollView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        removeAllViews();
        rootView = View.inflate(context, R.layout.banner_scroll_view, null);
        if (rootView != null) {
            removeAllViews();
            addView(rootView);
            bt_more = (Button) rootView.findViewById(R.id.bt_more);
            bt_more.setOnClickListener(this);

            jvp_pager = (JazzyViewPager) rootView.findViewById(R.id.jvp_pager);
            focusList = new ArrayList<>();
            // The adapter keeps this same list object, and bindData later refills it in place, so
            // the adapter sees the new items without being replaced.
            adapter = new ScollPagerAdapter(focusList, jvp_pager);
            jvp_pager.setAdapter(adapter);
            jvp_pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Accordion);

            tv_banner_title = (TextView) rootView.findViewById(R.id.tv_banner_title);

            rg_guide = (RadioGroup) rootView.findViewById(R.id.rg_guide);
            // Dots are created per item in bindData, so any children that came with the layout are
            // dropped here.
            rg_guide.removeAllViews();

            jvp_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // On each page change the listener is called first, then the dot is checked,
                    // then the title is set. The dot and title steps check bounds, so a position
                    // past the dots or items leaves them unchanged.
                    if (null != onScollListener) {
                        onScollListener.onScroll(position);
                    }
                    if (rg_guide.getChildAt(position) instanceof RadioButton) {
                        ((RadioButton) rg_guide.getChildAt(position)).setChecked(true);
                    }

                    if (BannerScrollView.this.focusList != null &&
                            BannerScrollView.this.focusList.size() > position) {
                        tv_banner_title.setText("" +
                                BannerScrollView.this.focusList.get(position).getTitle());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_more:
                HomeMoreMenu.launch(context, view);
                break;
        }
    }

    public void startScoll() {
        // Clearing pending messages first keeps a single loop running; without it, two calls would
        // post two chains and pages would move twice as often. The first move comes DURATION ms
        // after the call.
        handler.removeCallbacksAndMessages(null);
        this.handler.sendEmptyMessageDelayed(START, DURATION);
    }

    public void stopScoll() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Builds one ImageView page per focus item from the shared list. instantiateItem also
     * registers each page with the JazzyViewPager under its position.
     */
    private class ScollPagerAdapter extends PagerAdapter {
        private List<HomeData.Focus> pagers;
        private JazzyViewPager jazzyViewPager;

        private ScollPagerAdapter() {
        }

        public ScollPagerAdapter(List<HomeData.Focus> pageList, JazzyViewPager pager) {
            this.pagers = pageList;
            this.jazzyViewPager = pager;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoaderUtils.displayImage(ImageLoaderUtils.FilePrefix.HTTP, pagers.get(position).getImg(), imageView);
            container.addView(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 1 opens a topic detail, with the content parsed as an integer. Type 2
                    // opens a recipe, with the content passed as text. Any other type does
                    // nothing.
                    if (pagers.get(position) != null) {
                        HomeData.Focus focus = pagers.get(position);
                        switch (focus.getType()) {
                            case 1: //跳转至话题详情
                                LogUtils.d("---->id:" + focus.getContent());
                                try {
                                    // If the content is not a number, Integer.valueOf throws; the
                                    // catch swallows the exception and the tap does nothing.
                                    TopicAskDetailActivity.launchNewTask(context, Integer.valueOf
                                            (focus.getContent()));
                                } catch (Exception e) {

                                }
                                break;
                            case 2: //跳转至菜谱详情
                                RecipeRecommendActivity.launch(context, focus.getContent());
                                break;
                        }
                    }
                }
            });
            jazzyViewPager.setObjectForPosition(imageView, position);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView((View) obj);
            container.removeView(jazzyViewPager.findViewFromObject(position));
        }

        @Override
        public int getCount() {
            return pagers.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager destroy and recreate every page on
            // notifyDataSetChanged, so refilled items get new images and click targets.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // A page may sit inside an OutlineContainer; in that case the page object is matched
            // against the container's first child rather than the container itself.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }
    }

    /**
     * * 清除原来数据，重新填充数据
     *
     * @param focusList
     */
    public void bindData(List<HomeData.Focus> focusList) {
        // Null or empty input returns at once and leaves the current pages, dots and title as they
        // were.
        if (focusList == null || focusList.isEmpty()) return;
        if (this.focusList == null) this.focusList = new ArrayList<>();
        // Refilling the existing list in place keeps the adapter and the auto-scroll handler
        // reading the same object.
        this.focusList.clear();
        this.focusList.addAll(focusList);
        if (adapter == null)
            adapter = new ScollPagerAdapter(this.focusList, jvp_pager);
        rg_guide.removeAllViews();
        for (int i = 0; i < this.focusList.size(); i++) {
            RadioButton rb = new RadioButton(context);
            // Dots are disabled and not focusable, so only the shown page changes which one is
            // checked.
            rb.setEnabled(false);
            rb.setFocusable(false);
            // A transparent button drawable hides the radio circle, so only the sl_indicator2
            // background draws the dot.
            rb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            rb.setBackgroundResource(R.drawable.sl_indicator2);
            // Each dot is 6dp square with a 3dp margin on every side, converted to pixels.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    DensityUtil.dip2px(context, 6), DensityUtil.dip2px(context, 6));
            params.setMargins(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 3),
                    DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 3));
            rb.setLayoutParams(params);
            rg_guide.addView(rb);
            // The first dot starts checked; the lines after the loop move the check to the page
            // that is actually shown.
            rb.setChecked(i == 0);
        }
        adapter.notifyDataSetChanged();
        // The bounds checks below cover a current item past the new list. For example, with
        // current 4 and 3 new items, no dot is found and the title is left as it was.
        int current = jvp_pager.getCurrentItem();
        if (rg_guide.getChildAt(current) instanceof RadioButton) {
            ((RadioButton) rg_guide.getChildAt(current)).setChecked(true);
        }
        if (current < this.focusList.size()) {
            tv_banner_title.setText("" + this.focusList.get(current).getTitle());
        }
    }

    /**
     * Optional; receives the index of each newly selected page.
     */
    private OnScollListener onScollListener;

    public void setOnScollListener(OnScollListener onScollListener) {
        this.onScollListener = onScollListener;
    }

    public interface OnScollListener {
        public void onScroll(int position);
    }
}
