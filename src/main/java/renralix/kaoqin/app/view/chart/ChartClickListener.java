package renralix.kaoqin.app.view.chart;

import java.util.Map;

/**
 * 图表点击事件的接口.
 */
public interface ChartClickListener {
	// 点击事件的回调方法.
	void onClick(Map<String, Object> cellVO);
}
