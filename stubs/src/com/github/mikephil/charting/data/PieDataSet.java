/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieDataSet (v2 API): the slices of
 * a pie chart with their colours, the gap between slices (degrees) and how far a selected slice
 * moves out (dp). Like the library it keeps the lists it is given, not copies.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class PieDataSet {

	private final List<Entry> mYVals;
	private final String mLabel;
	private List<Integer> mColors;
	private float mSliceSpace = 0f;
	private float mSelectionShift = Utils.convertDpToPixel(12f);

	public PieDataSet(List<Entry> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
	}

	public List<Entry> getYVals() {
		return mYVals;
	}

	/** Degrees left out between slices, from 0 to 45. */
	public void setSliceSpace(float degrees) {
		mSliceSpace = Math.max(0f, Math.min(45f, degrees));
	}

	public float getSliceSpace() {
		return mSliceSpace;
	}

	public void setSelectionShift(float shiftDp) {
		mSelectionShift = Utils.convertDpToPixel(shiftDp);
	}

	/** In pixels. */
	public float getSelectionShift() {
		return mSelectionShift;
	}

	public void setColors(List<Integer> colors) {
		mColors = colors;
	}

	/** The colour of the slice at this position; colours repeat when there are fewer than slices. */
	public int getColor(int index) {
		if (mColors == null || mColors.isEmpty()) {
			return Color.rgb(140, 234, 255);
		}
		return mColors.get(index % mColors.size());
	}

	public Entry getEntryForXIndex(int xIndex) {
		for (Entry entry : mYVals) {
			if (entry.getXIndex() == xIndex) {
				return entry;
			}
		}
		return null;
	}

	public float getYValueSum() {
		float sum = 0;
		for (Entry entry : mYVals) {
			sum += Math.abs(entry.getVal());
		}
		return sum;
	}
}
