package com.github.mikephil.charting;

import java.util.ArrayList;

/**
 * Small working replacement of MPAndroidChart's DataSet for this project (no registry serves this
 * version): the entries of one line; type picks the line's colour from the ColorTemplate.
 */
public class DataSet {

	private final ArrayList<Entry> mYVals;
	private final int mType;

	public DataSet(ArrayList<Entry> yVals, int type) {
		mYVals = yVals;
		mType = type;
	}

	public ArrayList<Entry> getYVals() {
		return mYVals;
	}

	public int getType() {
		return mType;
	}
}
