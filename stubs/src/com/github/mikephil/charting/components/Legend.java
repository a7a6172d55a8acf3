/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend: the row of colour
 * keys with their labels that a chart draws under itself, shown unless disabled.
 */
package com.github.mikephil.charting.components;

/**
 * Only the enabled flag is kept here, while the library's Legend also takes position, form and
 * text settings.
 */
public class Legend {

	private boolean mEnabled = true;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}
}
