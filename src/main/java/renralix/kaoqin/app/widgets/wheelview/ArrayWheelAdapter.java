/*
 * Serves array entries to a WheelView as strings, giving an empty string for an index out of range
 * or a null entry.
 */
package renralix.kaoqin.app.widgets.wheelview;

/**
 * 以数组为数据源的WheelView适配器
 * 
 * @param <T> 条目类型, 显示其toString()
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= items.length || items[index] == null) {
			return "";
		}
		return items[index].toString();
	}
}
