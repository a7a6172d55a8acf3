/*
 * Base View for the app's self-drawn charts. It only passes the three standard View constructors
 * through, so a chart can be built in code or inflated from XML.
 */
package renralix.kaoqin.app.view.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图表的基类, 图表都是自己绘制的View
 */
public class BaseChart extends View {

	public BaseChart(Context context) {
		super(context);
	}

	public BaseChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
