/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.animation.Easing (v2 API): the easing
 * curves chart animations run on.
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

	public enum EasingOption {
		EaseInOutQuad
	}

	public static TimeInterpolator getEasingFunctionFromOption(EasingOption option) {
		switch (option) {
		case EaseInOutQuad:
		default:
			return new TimeInterpolator() {
				@Override
				public float getInterpolation(float t) {
					// Quadratic: accelerates through the first half, decelerates through the second.
					if (t < 0.5f) {
						return 2 * t * t;
					}
					return -2 * t * t + 4 * t - 1;
				}
			};
		}
	}
}
