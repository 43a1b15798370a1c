/*
 * Walks the user through joining a group as five swipeable pages in a ViewPager, with a RadioGroup
 * indicator that follows the selected page. initView inflates every page once into viewList, and
 * the adapter adds those same views to the pager and removes them as pages scroll out. The dialog
 * is as wide as the screen and only as tall as its content, and touches outside it do not close
 * it; only the submit button on the last page dismisses it.
 */
package com.soltelor.app.control.activity.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.soltelor.app.R;

import java.util.ArrayList;
import java.util.List;

public class JoinGroupGuideDialog extends Dialog implements View.OnClickListener {


    /**
     * Kept so initView can look up the pager and indicator after onCreate has set the content
     * view.
     */
    private View rootView;
    private ViewPager vp_group_guide;
    private RadioGroup rg_guide;
    /**
     * The list order is the page order: the view at index i is shown at pager position i.
     */
    private List<View> viewList;

    public JoinGroupGuideDialog(Context context, int theme) {
        super(context, theme);
    }

    public JoinGroupGuideDialog(Context context) {
        super(context);
    }

    protected JoinGroupGuideDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(getContext(), R.layout.dialog_join_group, null);
        setContentView(rootView);
        initView();
    }

    /**
     * 初始化view
     *
     */
    private void initView() {
        vp_group_guide = (ViewPager) rootView.findViewById(R.id.vp_group_guide);
        rg_guide = (RadioGroup) rootView.findViewById(R.id.rg_guide);
        // pageChangeListener is a field initialized at construction, before onCreate, so it is
        // already set when registered here.
        vp_group_guide.setOnPageChangeListener(pageChangeListener);
        viewList = new ArrayList<>();
        viewList.add(View.inflate(getContext(), R.layout.guide_join_group_0, null));
        viewList.add(View.inflate(getContext(), R.layout.guide_join_group_1, null));
        viewList.add(View.inflate(getContext(), R.layout.guide_join_group_2, null));
        viewList.add(View.inflate(getContext(), R.layout.guide_join_group_3, null));
        View last_View = View.inflate(getContext(), R.layout.guide_join_group_4, null);
        // Only the last page's submit button gets this click listener, so only that button closes
        // the dialog.
        last_View.findViewById(R.id.bt_submit_btn).setOnClickListener(this);
        viewList.add(last_View);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        vp_group_guide.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return viewList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The cached view itself is returned as the page key, which is why
                // isViewFromObject can compare by identity.
                container.addView(viewList.get(position));
                return viewList.get(position);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is removed from the pager but stays in viewList, so scrolling back
                // re-adds the same instance with its state.
                container.removeView((View) object);
            }
        });

    }

    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Positions 0 to 4 each check the matching indicator button; any other position falls
            // back to rb_0.
            switch (position) {
                case 0:
                    rg_guide.check(R.id.rb_0);
                    break;
                case 1:
                    rg_guide.check(R.id.rb_1);
                    break;
                case 2:
                    rg_guide.check(R.id.rb_2);
                    break;
                case 3:
                    rg_guide.check(R.id.rb_3);
                    break;
                case 4:
                    rg_guide.check(R.id.rb_4);
                    break;
                default:
                    rg_guide.check(R.id.rb_0);
                    break;
            }
        }
    };


    @Override
    public void onClick(View view) {
        // bt_submit_btn is wired only on the last page, so this case runs only from that page.
        switch (view.getId()) {
            case R.id.bt_submit_btn:
                dismiss();
                break;
        }
    }
}
