package renralix.kaoqin.app.widgets.wheelview;

/**
 * WheelView当前条目改变的回调
 */
public interface OnWheelChangedListener {

	/**
	 * @param wheel 改变的WheelView
	 * @param oldValue 原条目下标
	 * @param newValue 新条目下标
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
