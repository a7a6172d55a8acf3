/*
 * Maps wheel positions to consecutive integers from minValue to maxValue, zero-padded to two
 * digits.
 */
package renralix.kaoqin.app.widgets.wheelview;

import java.util.Locale;

/**
 * 从min到max(含)的整数WheelView适配器, 显示为两位数字
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: 0 to 59 gives 60 items, and index 5 shows "05".
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return "";
		}
		return String.format(Locale.US, "%02d", minValue + index);
	}
}
