package com.github.mikephil.charting;

import java.util.ArrayList;

/**
 * Small working replacement of MPAndroidChart's ChartData for this project (no registry serves
 * this version): the x labels and the data sets drawn against them.
 */
public class ChartData {

	private final ArrayList<String> mXVals;
	private final ArrayList<DataSet> mDataSets;

	public ChartData(ArrayList<String> xVals, ArrayList<DataSet> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}

	public ArrayList<String> getXVals() {
		return mXVals;
	}

	public ArrayList<DataSet> getDataSets() {
		return mDataSets;
	}

	/** Number of entries in all data sets. */
	public int getYValCount() {
		int count = 0;
		for (DataSet set : mDataSets) {
			count += set.getYVals().size();
		}
		return count;
	}
}
