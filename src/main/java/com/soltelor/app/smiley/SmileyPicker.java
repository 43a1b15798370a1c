/*
 * Fills a grid of face pictures from the application's name-to-bitmap map on the first show, not
 * at construction. Tapping a cell puts that face's name into the bound EditText as text, with an
 * ImageSpan drawn over it, replacing the current selection. mNames and mBitmaps are parallel lists
 * indexed by grid position, and both the click listener and SmileyAdapter read them. Call
 * setEditText before taps can insert anything.
 */
package com.soltelor.app.smiley;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltelor.app.ui.base.soltelorApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 评论框下方的表情面板：一格一个表情（soltelorApplication 的通用表情），点一下就把表情的名字
 * （如“[哈哈]”）连同图片插到 setEditText 给的输入框光标处。
 * show() 收起软键盘再显示面板（可带上滑动画），hide() 只隐藏面板，重新弹键盘由调用方决定。
 */
public class SmileyPicker extends LinearLayout {

    private static final int COLUMNS = 7;

    private EditText mEditText;
    private GridView mGridView;
    /**
     * mNames and mBitmaps always grow together, so index i in both lists is the same face and the
     * same grid cell.
     */
    private final List<String> mNames = new ArrayList<String>();
    private final List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
    /**
     * Guards loadSmileys so the lists are filled once and repeated show() calls do not append the
     * faces again.
     */
    private boolean mLoaded = false;

    public SmileyPicker(Context context) {
        super(context);
        init(context);
    }

    public SmileyPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Converts 6 dp to pixels for the spacing and padding; at density 2 this gives 12 px.
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        mGridView = new GridView(context);
        mGridView.setNumColumns(COLUMNS);
        mGridView.setVerticalSpacing(pad);
        mGridView.setPadding(pad, pad, pad, pad);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes both parallel lists, so the name and the picture
                // always belong to the same face.
                insertSmiley(mNames.get(position), mBitmaps.get(position));
            }
        });
        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Taps insert nothing until this is called, because insertSmiley returns while mEditText is
     * null.
     */
    public void setEditText(Activity activity, EditText editText) {
        this.mEditText = editText;
    }

    /** 表情图片第一次显示时才从 soltelorApplication 取（它从 assets 解码） */
    private void loadSmileys() {
        if (mLoaded) {
            return;
        }
        // The flag is set before the map is read, so later calls return at once whether or not the
        // map held any faces.
        mLoaded = true;
        Map<String, Bitmap> pics = soltelorApplication.getInstance().getEmotionsPics();
        if (pics != null) {
            // The map's iteration order becomes the cell order of the grid.
            for (Map.Entry<String, Bitmap> e : pics.entrySet()) {
                mNames.add(e.getKey());
                mBitmaps.add(e.getValue());
            }
        }
        // The adapter is attached only after both lists are filled, so its first count already
        // includes every face.
        mGridView.setAdapter(new SmileyAdapter());
    }

    private void insertSmiley(String name, Bitmap bitmap) {
        if (mEditText == null) {
            return;
        }
        // The span covers the whole name, so the field's text keeps the name as characters while
        // the picture is drawn in its place.
        SpannableString ss = new SpannableString(name);
        ss.setSpan(new ImageSpan(getContext(), bitmap, ImageSpan.ALIGN_BOTTOM), 0, name.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable text = mEditText.getText();
        // getSelectionStart and getSelectionEnd return -1 when there is no cursor, so the values
        // are clamped to 0 and the face goes at the start. A backward selection is ordered by min
        // and max, so a selection from 5 to 2 replaces characters 2 to 5.
        int start = Math.max(mEditText.getSelectionStart(), 0);
        int end = Math.max(mEditText.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), ss);
    }

    public void show(Activity activity, boolean showAnimation) {
        loadSmileys();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed through the EditText's window token, or through the focused
        // view's token when no EditText is bound.
        View focus = mEditText != null ? mEditText : activity.getCurrentFocus();
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        setVisibility(View.VISIBLE);
        if (showAnimation) {
            // Slides the panel up from its own height. Before the first layout the height is 0, so
            // 300 px is used instead.
            TranslateAnimation anim = new TranslateAnimation(0, 0, getHeight() > 0 ? getHeight() : 300, 0);
            anim.setDuration(200);
            startAnimation(anim);
        }
    }

    public void hide(Activity activity) {
        // The soft keyboard is not reopened here.
        setVisibility(View.GONE);
    }

    private class SmileyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNames.size();
        }

        @Override
        public Object getItem(int position) {
            return mNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv;
            // A recycled ImageView keeps its size and scale type, so only its bitmap is replaced.
            if (convertView instanceof ImageView) {
                iv = (ImageView) convertView;
            } else {
                // Each cell is 32 dp tall, which is 96 px at density 3, and as wide as its column.
                int size = (int) (32 * getResources().getDisplayMetrics().density);
                iv = new ImageView(getContext());
                iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            iv.setImageBitmap(mBitmaps.get(position));
            return iv;
        }
    }
}
