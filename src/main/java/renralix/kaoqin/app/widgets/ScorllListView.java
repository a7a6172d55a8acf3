/*
 * Makes a ListView measure every row and take their total height.
 */
package renralix.kaoqin.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中使用的ListView, 高度按全部行展开, 自身不滚动
 */
public class ScorllListView extends ListView {

	public ScorllListView(Context context) {
		super(context);
	}

	public ScorllListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScorllListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE shifted right by two fits the 30-bit size field of a MeasureSpec
		// without touching the mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
