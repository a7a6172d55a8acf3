/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.PieData (v2 API): a pie chart's
 * x-labels (one per x-index) and its data set, with how the slice values are written.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class PieData {

	private final List<String> mXVals;
	private final PieDataSet mDataSet;
	private ValueFormatter mValueFormatter;
	private float mValueTextSize = Utils.convertDpToPixel(17f);
	private int mValueTextColor = Color.BLACK;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		mXVals = xVals;
		mDataSet = dataSet;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public PieDataSet getDataSet() {
		return mDataSet;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		mValueFormatter = formatter;
	}

	public ValueFormatter getValueFormatter() {
		return mValueFormatter;
	}

	public void setValueTextSize(float sizeDp) {
		mValueTextSize = Utils.convertDpToPixel(sizeDp);
	}

	/** In pixels. */
	public float getValueTextSize() {
		return mValueTextSize;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	public int getValueTextColor() {
		return mValueTextColor;
	}
}
