/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.listener.OnChartValueSelectedListener
 * (v2 API): hears a chart's value being selected or the selection being cleared.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

	public void onValueSelected(Entry e, int dataSetIndex, Highlight h);

	public void onNothingSelected();
}
