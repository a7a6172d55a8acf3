package renralix.kaoqin.app.widgets.wheelview;

/**
 * WheelView的数据源
 */
public interface WheelAdapter {

	/** 条目数 */
	int getItemsCount();

	/** 第index条显示的文字 */
	String getItem(int index);
}
