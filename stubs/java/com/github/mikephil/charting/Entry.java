package com.github.mikephil.charting;

/**
 * Small working replacement of MPAndroidChart's Entry for this project (no registry serves this
 * version): one value at an x index.
 */
public class Entry {

	private final float mVal;
	private final int mXIndex;

	public Entry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}

	public float getVal() {
		return mVal;
	}

	public int getXIndex() {
		return mXIndex;
	}
}
