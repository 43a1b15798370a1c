/*
 * Vertical picker that draws the list around the selected index and lets the user drag through it.
 * mMoveLen is the drag's pixel offset from the centred position. doMove adds finger movement to
 * it, and each time it passes half an item step it moves mCurrentSelected by one and shifts the
 * offset back by a full step. onDraw places each item at its slot distance plus that offset. On
 * release, updateHandler pulls mMoveLen back to 0 in fixed steps, then reports the selection
 * through performSelect.
 */
package com.soltelor.app.ui3.dietquestionnaire.ui.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚动的选择器：选中项居中、字大色深，上下各项按离中心的距离变小变淡。
 * 上下拖动换选中项（到两端为止），松手后回正到最近的一项并回调 onSelectListener.onSelect(选中文字)。
 * setData 保存的是调用方的列表本身，调用方改了列表后 invalidate/postInvalidate 即可重画；
 * setSelected 按下标只改选中项，不回调；按文字选中时像选一项一样回调，调用方读到的就是显示的值。
 */
public class XuanPickerView extends View {

	/** 相邻两项的间距是最大字号的这么多倍 */
	private static final float MARGIN_ALPHA = 2.8f;
	/** 回正时每帧移动的距离 */
	private static final float SPEED = 4;

	/**
	 * Never null, because setData substitutes an empty list for null.
	 */
	private List<String> mDataList = new ArrayList<String>();
	/**
	 * Can point past the end while the list is empty; setData and onDraw pull it back once items
	 * exist.
	 */
	private int mCurrentSelected;
	private Paint mPaint;

	/**
	 * These defaults hold only until onMeasure derives both sizes from the view height.
	 */
	private float mMaxTextSize = 40;
	private float mMinTextSize = 20;

	private int mViewHeight;
	private int mViewWidth;

	private float mLastDownY;
	/** 手指拖动的偏移，为 0 时选中项正好居中 */
	private float mMoveLen = 0;

	private onSelectListener mSelectListener;

	private final Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message moves the offset SPEED px toward 0 and posts the next message 10 ms
			// later. For example, an offset of 10 becomes 6, then 2, and at 2 (below 4) it snaps
			// to 0 and calls performSelect, so one release reports the selection once.
			if (Math.abs(mMoveLen) < SPEED) {
				mMoveLen = 0;
				performSelect();
			} else {
				// 朝 0 回正
				mMoveLen = mMoveLen - mMoveLen / Math.abs(mMoveLen) * SPEED;
				sendEmptyMessageDelayed(0, 10);
			}
			invalidate();
		}
	};

	public XuanPickerView(Context context) {
		super(context);
		init();
	}

	public XuanPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	private void performSelect() {
		// The bounds check covers the empty list and an index that was set while the list was
		// empty.
		if (mSelectListener != null && mCurrentSelected >= 0 && mCurrentSelected < mDataList.size()) {
			mSelectListener.onSelect(mDataList.get(mCurrentSelected));
		}
	}

	public void setData(List<String> datas) {
		mDataList = datas == null ? new ArrayList<String>() : datas;
		// Only an index past the end is clamped; the drag offset is kept.
		if (mCurrentSelected >= mDataList.size()) {
			mCurrentSelected = Math.max(0, mDataList.size() - 1);
		}
		invalidate();
	}

	public void setSelected(int selected) {
		if (mDataList.isEmpty()) {
			// With no data there is no size to clamp against, so any non-negative index is kept
			// until data arrives.
			mCurrentSelected = Math.max(0, selected);
		} else {
			mCurrentSelected = Math.max(0, Math.min(selected, mDataList.size() - 1));
		}
		mMoveLen = 0;
		invalidate();
	}

	/** 选中文字等于 mSelectItem 的那一项并回调；列表里没有时不变 */
	public void setSelected(String mSelectItem) {
		int index = mDataList.indexOf(mSelectItem);
		if (index >= 0) {
			setSelected(index);
			// Runs after setSelected, so the listener receives the text at the clamped index.
			performSelect();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content 时默认宽 80dp、高 180dp
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec),
				resolveSize((int) (180 * density), heightMeasureSpec));
		// Both sizes are cached for drawing. For example, 180 dp at density 2 gives a height of
		// 360 px, a maximum text size of 90 px and a minimum of 45 px.
		mViewHeight = getMeasuredHeight();
		mViewWidth = getMeasuredWidth();
		// 最大字号取控件高度的四分之一
		mMaxTextSize = mViewHeight / 4.0f;
		mMinTextSize = mMaxTextSize / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDataList.isEmpty()) {
			return;
		}
		if (mCurrentSelected >= mDataList.size()) {
			mCurrentSelected = mDataList.size() - 1;
		}
		drawData(canvas, mCurrentSelected, 0, 0);
		// 上方、下方各画几项，直到超出控件
		for (int i = 1; mCurrentSelected - i >= 0 && MARGIN_ALPHA * mMinTextSize * i < mViewHeight; i++) {
			drawData(canvas, mCurrentSelected - i, i, -1);
		}
		for (int i = 1; mCurrentSelected + i < mDataList.size() && MARGIN_ALPHA * mMinTextSize * i < mViewHeight; i++) {
			drawData(canvas, mCurrentSelected + i, i, 1);
		}
	}

	/**
	 * @param position 第几项
	 * @param distance 离选中项几格
	 * @param type -1 在上方，1 在下方，0 选中项
	 */
	private void drawData(Canvas canvas, int position, int distance, int type) {
		// d is the item's vertical offset from the centre: its slot distance (negative above the
		// centre) plus the current drag.
		float d = type * MARGIN_ALPHA * mMinTextSize * distance + mMoveLen;
		// Scale reaches 0 at a quarter of the height. In a 360 px view, an item 90 px or more from
		// the centre is drawn at the minimum size and alpha 120.
		float scale = parabola(mViewHeight / 4.0f, d);
		float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
		mPaint.setTextSize(size);
		mPaint.setColor(type == 0 ? Color.parseColor("#333333") : Color.parseColor("#999999"));
		// Alpha runs from 120 at scale 0 to 255 at scale 1.
		mPaint.setAlpha((int) ((255 - 120) * scale + 120));
		float x = mViewWidth / 2.0f;
		float y = mViewHeight / 2.0f + d;
		Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
		// Shifts the baseline by the midpoint of the font's top and bottom, so the text is centred
		// vertically on y instead of sitting on it.
		float baseline = y - (fmi.bottom / 2.0f + fmi.top / 2.0f);
		canvas.drawText(mDataList.get(position), x, baseline, mPaint);
	}

	/** 离中心 x 处的缩放系数：中心为 1，离开 zero 以外为 0 */
	private float parabola(float zero, float x) {
		// For example, zero 90 and x 45 give 1 - 0.25 = 0.75.
		float f = (float) (1 - Math.pow(x / zero, 2));
		return f < 0 ? 0 : f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Cancels any pending snap-back, so the finger takes over from the current offset.
				updateHandler.removeCallbacksAndMessages(null);
				mLastDownY = event.getY();
				// Stops a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				doMove(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Starts the snap-back, which reports the selection once the offset settles.
				updateHandler.sendEmptyMessage(0);
				break;
		}
		// Returning true claims the whole gesture, so the MOVE and UP events arrive here.
		return true;
	}

	private void doMove(MotionEvent event) {
		// Adds the distance since the previous event, not since the press, because mLastDownY is
		// updated at the end of each move.
		mMoveLen += (event.getY() - mLastDownY);
		float step = MARGIN_ALPHA * mMinTextSize;
		// A zero step (measured height 0) would make every move change the index, so in that case
		// the selection is left alone.
		if (step <= 0) {
			return;
		}
		// For example, with a step of 126 and an offset of 70, the previous item is selected and
		// the offset becomes -56, which keeps the text under the finger.
		if (mMoveLen > step / 2) {
			// 往下拖，选中上一项；已在第一项则停住
			if (mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= step;
			} else {
				// Clamped at half a step, so the first item cannot be dragged further down; the
				// branch below does the same for the last item.
				mMoveLen = step / 2;
			}
		} else if (mMoveLen < -step / 2) {
			if (mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += step;
			} else {
				mMoveLen = -step / 2;
			}
		}
		mLastDownY = event.getY();
		invalidate();
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
