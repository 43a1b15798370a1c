/*
 * A dropdown popup that lists the strings of a caller-supplied list inside a caller-supplied
 * ListView, highlights the selected row and reports choices to an OnItemClickListener. The
 * three-argument constructor wires everything through initView. initView installs the private
 * ContentAdapter, sizes the window from the option count, and sets the row-click and dismiss
 * handlers. The adapter and the click handler share selectedPos: a click stores the position,
 * refreshes the adapter so getView repaints the highlight, and then dismisses the window.
 */
package com.soltelor.app.ui3.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltelor.app.R;
import com.soltelor.app.utils.DensityUtil;

import java.util.List;

public class MySpinner extends PopupWindow {
    private ListView contentListView;
    private ContentAdapter contentAdapter;

    public int getSelectedPos() {
        return selectedPos;
    }

    /**
     * Refreshing the adapter makes getView run again, so the highlight moves to the new position
     * at once.
     */
    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        if (contentAdapter != null)
            contentAdapter.notifyDataSetChanged();
    }

    /**
     * Starts at 0, so the first row is highlighted before any choice; no check is made against the
     * size of optionList.
     */
    private int selectedPos = 0;
    /**
     * Both sizes go through DensityUtil.dip2px before use, so they act as density-independent
     * sizes, not raw pixels.
     */
    public static final int itemWidthPx = 130;
    public static final int itemHeightPx = 50;
    private Context context;
    private List<String> optionList;


    private MySpinner() {
    }

    /**
     * Leaves context, optionList and the list view unset and skips initView, so only the
     * three-argument constructor gives the popup an adapter and click handling.
     */
    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view must be a ListView, since it is cast without a check; it becomes the window content
     * and receives the adapter.
     */
    public MySpinner(Context context, List<String> optionList, View v) {
        super(v);
        this.context = context;
        this.optionList = optionList;
        this.contentListView = (ListView) v;

        this.setContentView(contentListView);
        initView();
    }

    private void initView() {
        if (contentAdapter == null) {
            contentAdapter = new ContentAdapter();
            contentListView.setAdapter(contentAdapter);
        } else {
            contentAdapter.notifyDataSetChanged();
        }

        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.spiner_shadow));
        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(DensityUtil.dip2px(context, itemWidthPx));
        // The window is exactly as tall as its rows: 4 options give 4 × 50 = 200 dp before
        // conversion, and an empty list gives a height of 0.
        setHeight(DensityUtil.dip2px(context, optionList.size() * itemHeightPx));

        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because dismiss runs the OnDismissListener registered below, a row click reports
                // onItemClick first and then onDoNothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, optionList, position);
                }
                setSelectedPos(position);
                dismiss();
            }
        });

        //监听自己被关闭的事件
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                if (onItemClickListener != null) {
                    onItemClickListener.onDoNothing();
                }
            }
        });
    }


    private class ContentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return optionList.size();
        }

        @Override
        public Object getItem(int position) {
            return optionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as a TextView, and every attribute is reset below so
            // nothing carries over from its earlier position.
            TextView tv = null;
            if (convertView == null) {
                tv = new TextView(context);
            } else {
                tv = (TextView) convertView;

            }
            if (selectedPos == position) {
                tv.setBackgroundColor(Color.parseColor("#f2f2f2"));
            } else {
                tv.setBackgroundColor(Color.TRANSPARENT);
            }
            tv.setTextColor(Color.parseColor("#444444"));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Concatenating with an empty string turns a null entry into the literal text null
            // rather than failing.
            tv.setText("" + optionList.get(position));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(DensityUtil.dip2px(context, 25), 0, 0, 0);
            // Uses the same itemHeightPx that sizes the window in initView, so the two must change
            // together.
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, itemHeightPx)));

            return tv;
        }
    }


    /**
     * 设置item点击事件监听接口OnItemClickListener
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, List<String> optionList, int position);

        void onDoNothing();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (isShowing()) {
            if (this.onItemClickListener != null) {
                this.onItemClickListener.onDoNothing();
            }
        }

    }
}
