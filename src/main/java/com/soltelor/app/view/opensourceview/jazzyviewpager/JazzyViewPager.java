/*
 * Keeps a map from page position to the adapter's page object. On each scroll it looks up the
 * views for the page at position and the next one, then applies the chosen effect before the
 * pager's own handling. Standard leaves the pages untouched.
 */
package com.soltelor.app.view.opensourceview.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * 翻页带过渡效果的 ViewPager。适配器在 instantiateItem 里用 setObjectForPosition 登记每页，
 * 滑动时按 setTransitionEffect 选定的效果变换左右两页。
 * Accordion：两页像手风琴一样，左页向左收拢、右页从右展开。
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard,
        Accordion
    }

    private TransitionEffect mEffect = TransitionEffect.Standard;
    private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect;
    }

    public void setObjectForPosition(Object obj, int position) {
        mObjs.put(Integer.valueOf(position), obj);
    }

    /** 取回登记的页面；页面被 OutlineContainer 包着时返回外面的容器 */
    public View findViewFromObject(int position) {
        // Matches the stored object against each attached child with the adapter's
        // isViewFromObject. Returns null when nothing is registered for the position or the page
        // is not attached.
        Object o = mObjs.get(Integer.valueOf(position));
        if (o == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (getAdapter() != null && getAdapter().isViewFromObject(v, o)) {
                return v;
            }
        }
        return null;
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        View left = findViewFromObject(position);
        View right = findViewFromObject(position + 1);
        if (mEffect == TransitionEffect.Accordion) {
            // A near-zero offset counts as rest, so both pages reset to full width.
            boolean idle = positionOffset < 0.0001f;
            if (left != null) {
                // The left page shrinks toward its right edge and the right page grows from its
                // left edge. At offset 0.3 they scale to 0.7 and 0.3.
                left.setPivotX(left.getMeasuredWidth());
                left.setPivotY(0);
                left.setScaleX(idle ? 1f : 1 - positionOffset);
            }
            if (right != null) {
                right.setPivotX(0);
                right.setPivotY(0);
                right.setScaleX(idle ? 1f : positionOffset);
            }
        }
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
}
