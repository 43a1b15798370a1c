package com.github.mikephil.charting;

import android.content.Context;

import java.util.ArrayList;

/**
 * Small working replacement of MPAndroidChart's ColorTemplate for this project (no registry
 * serves this version): per data set type, the colours (read from colour resources) to draw it in.
 */
public class ColorTemplate {

	private final ArrayList<int[]> mDataSetColors = new ArrayList<int[]>();

	/** Adds the colours of the next data set type, given as colour resource ids. */
	public void addDataSetColors(int[] colorResIds, Context context) {
		int[] colors = new int[colorResIds.length];
		for (int i = 0; i < colorResIds.length; i++) {
			colors[i] = context.getResources().getColor(colorResIds[i]);
		}
		mDataSetColors.add(colors);
	}

	/** The first colour of the given data set type, or 0 if the type has none. */
	public int getDataSetColor(int type) {
		if (type < 0 || type >= mDataSetColors.size() || mDataSetColors.get(type).length == 0) {
			return 0;
		}
		return mDataSetColors.get(type)[0];
	}
}
