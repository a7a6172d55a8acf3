/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.ValueFormatter: writes a
 * value drawn on a chart as text.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public interface ValueFormatter {

	public String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
