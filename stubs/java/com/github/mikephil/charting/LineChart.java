package com.github.mikephil.charting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Small working replacement of MPAndroidChart's LineChart for this project (no registry serves
 * this version). Draws the entries of each data set as a line with a circle at each point over
 * the x labels, with a y axis of yLegendCount labels, an optional grid, optional value texts and a
 * description. The y range runs from the smallest value (or 0 with startAtZero) to the largest.
 * Touch is not handled (the project turns it off).
 */
public class LineChart extends View {

	private ChartData mData;
	private ColorTemplate mColorTemplate;
	private boolean mStartAtZero = true;
	private boolean mDrawYValues = true;
	private boolean mDrawGrid = true;
	private boolean mTouchEnabled = true;
	private boolean mHighlightEnabled = true;
	private boolean mDragEnabled = true;
	private boolean mDrawMarkerView = true;
	private float mLineWidth = 1f;
	private float mCircleSize = 4f;
	private int mYLegendCount = 6;
	private String mDescription = "";

	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mGridPaint = new Paint();

	public LineChart(Context context) {
		this(context, null);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextSize(dp(10));
		mGridPaint.setColor(Color.LTGRAY);
		mGridPaint.setStrokeWidth(1);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setData(ChartData data) {
		mData = data;
	}

	public void setColorTemplate(ColorTemplate template) {
		mColorTemplate = template;
	}

	public void setStartAtZero(boolean startAtZero) {
		mStartAtZero = startAtZero;
	}

	public void setDrawYValues(boolean enabled) {
		mDrawYValues = enabled;
	}

	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public void setCircleSize(float size) {
		mCircleSize = size;
	}

	public void setYLegendCount(int count) {
		mYLegendCount = count;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		mHighlightEnabled = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setDrawMarkerView(boolean enabled) {
		mDrawMarkerView = enabled;
	}

	public void setDescription(String desc) {
		mDescription = desc == null ? "" : desc;
	}

	public void setDrawGrid(boolean enabled) {
		mDrawGrid = enabled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textHeight = mTextPaint.getTextSize();
		float left = dp(40), top = dp(12), right = getWidth() - dp(12), bottom = getHeight() - textHeight - dp(10);
		if (mData == null || mData.getYValCount() == 0 || right <= left || bottom <= top) {
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("暂无数据", getWidth() / 2f, getHeight() / 2f, mTextPaint);
			drawDescription(canvas);
			return;
		}

		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (DataSet set : mData.getDataSets()) {
			for (Entry e : set.getYVals()) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
			}
		}
		if (mStartAtZero) {
			min = Math.min(0, min);
		}
		if (max - min < 1e-6f) {
			max += 1;
			min -= 1;
		}
		int xCount = Math.max(mData.getXVals().size(), 1);
		float xStep = xCount > 1 ? (right - left) / (xCount - 1) : 0;

		// y axis labels and grid rows
		int legends = Math.max(mYLegendCount, 2);
		mTextPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < legends; i++) {
			float value = min + (max - min) * i / (legends - 1);
			float y = bottom - (bottom - top) * i / (legends - 1);
			if (mDrawGrid) {
				canvas.drawLine(left, y, right, y, mGridPaint);
			}
			canvas.drawText(String.format("%.1f", value), left - dp(4), y + textHeight / 3, mTextPaint);
		}
		// x labels, thinned out so they do not overlap, and grid columns
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		float labelWidth = mTextPaint.measureText("00") + dp(6);
		int every = xStep <= 0 ? 1 : Math.max(1, (int) Math.ceil(labelWidth / xStep));
		for (int i = 0; i < mData.getXVals().size(); i += every) {
			float x = left + xStep * i;
			if (mDrawGrid) {
				canvas.drawLine(x, top, x, bottom, mGridPaint);
			}
			canvas.drawText(mData.getXVals().get(i), x, bottom + textHeight + dp(4), mTextPaint);
		}
		canvas.drawLine(left, bottom, right, bottom, mTextPaint);
		canvas.drawLine(left, top, left, bottom, mTextPaint);

		// the lines
		mLinePaint.setStrokeWidth(dp(mLineWidth));
		for (DataSet set : mData.getDataSets()) {
			int color = mColorTemplate == null ? Color.BLUE : mColorTemplate.getDataSetColor(set.getType());
			mLinePaint.setColor(color);
			ArrayList<Entry> entries = new ArrayList<Entry>(set.getYVals());
			Collections.sort(entries, new Comparator<Entry>() {
				@Override
				public int compare(Entry a, Entry b) {
					return a.getXIndex() - b.getXIndex();
				}
			});
			Path path = new Path();
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				float x = left + xStep * e.getXIndex();
				float y = bottom - (bottom - top) * (e.getVal() - min) / (max - min);
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			mLinePaint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, mLinePaint);
			mLinePaint.setStyle(Paint.Style.FILL);
			for (Entry e : entries) {
				float x = left + xStep * e.getXIndex();
				float y = bottom - (bottom - top) * (e.getVal() - min) / (max - min);
				canvas.drawCircle(x, y, dp(mCircleSize), mLinePaint);
				if (mDrawYValues) {
					canvas.drawText(String.format("%.1f", e.getVal()), x, y - dp(mCircleSize) - dp(2), mTextPaint);
				}
			}
		}
		drawDescription(canvas);
	}

	private void drawDescription(Canvas canvas) {
		if (mDescription.length() > 0) {
			mTextPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mDescription, getWidth() - dp(8), getHeight() - dp(4), mTextPaint);
		}
	}
}
