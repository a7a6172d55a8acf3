/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (v2 API): one value of a
 * data set, tied to the x-label at xIndex.
 */
package com.github.mikephil.charting.data;

/**
 * Value and x-index are fixed once made here, while the library's Entry also has setVal and
 * setXIndex.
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
