/*
 * Draws a ring-shaped pie chart from a list of entries, with a percentage inside each slice and
 * the entry's title just outside it. setData must run first: it turns each entry's value into its
 * display percentage and builds the label strings. onDraw then recomputes the centre and radius
 * from the view size and calls drawData. Open entries are pushed outward along their mid-angle by
 * paintOffset, which onDraw grows by 2 every 50 ms until it passes MAX_OFFSET, giving a short
 * slide-out animation. Points on the circle come from one reused XChartCalculate.
 */
package renralix.kaoqin.app.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.text.DecimalFormat;
import java.util.List;

import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.utils.MyUtils;

/**
 * 该饼状图扇形内的百分比以及周围的文字,是根据Data中的数据划分的.
 */
public class PieChart extends BaseChart {
	private static final int MAX_OFFSET = 20;
	/**
	 * Distance in pixels that open slices move from the centre; setting it back to 0 and
	 * invalidating replays the slide-out.
	 */
	public int paintOffset = 0;// 分离间隔
	private List<TitleValueColorEntity> data;
	private Rect rect = null;// 提供文字的宽高
	private int bgColor = 0;

	/**
	 * One label per entry, in the same order as data, filled by setData; drawData indexes it by
	 * slice position, so it must be at least as long as data.
	 */
	private String[] percent;
	private int pointX = 0;
	private int pointY = 0;
	private int radiusLength = 0;// 半径
	private Paint mPaintFill = null;
	private Paint mStrokePaint = null;
	private Paint mPaintFont = null;

	/**
	 * Denominator for percentages when positive; the default -1 means the entries' own sum is
	 * used. Only setData reads it, so setTotal must be called before setData.
	 */
	private int mTotal = -1;

	public PieChart(final Context context) {
		super(context);
		init();
	}

	public PieChart(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PieChart(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		bgColor = getResources().getColor(R.color.backGroup_color);

		rect = new Rect();
		mPaintFill = new Paint();
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setAntiAlias(true);

		mStrokePaint = new Paint();
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(2);
		mStrokePaint.setColor(bgColor);
		mStrokePaint.setAntiAlias(true);

		mPaintFont = new Paint();
		mPaintFont.setColor(Color.WHITE);
		mPaintFont.setTextSize(MyUtils.sp2px(getContext(), 12));
		mPaintFont.setAntiAlias(true);
		mPaintFont.setStrokeWidth(0);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// 计算出圆的半径
		radiusLength = (int) ((getWidth() > getHeight() ? getHeight() : getWidth()) * 1 / 3f);
		// The radius set just above is a third of the shorter side, e.g. a 300x240 view gives 80
		// with the centre at (150,120).
		pointX = (int) (getWidth() / 2f);
		pointY = (int) (getHeight() / 2f);

		drawData(canvas);

		// paintOffset runs 0,2,...,22: each frame while it is at most 20 adds 2 and schedules
		// another draw 50 ms later, so 11 extra frames are drawn before it stops at 22.
		if (paintOffset <= MAX_OFFSET) {
			paintOffset = paintOffset + 2;
			postInvalidateDelayed(50);
		}
	}

	protected void drawCircle(final Canvas canvas) {
		// 绘制圆的内边框
		Paint mPaintCircleBorder = new Paint();
		mPaintCircleBorder.setColor(Color.WHITE);
		mPaintCircleBorder.setStyle(Paint.Style.STROKE);
		mPaintCircleBorder.setStrokeWidth(2);
		mPaintCircleBorder.setAntiAlias(true);
		canvas.drawCircle(pointX, pointY, radiusLength, mPaintCircleBorder);
	}

	protected void drawData(final Canvas canvas) {
		if (data == null) {
			return;
		}
		// The sum covers the values setData already rewrote, so slices under 4% are drawn 4% wide
		// while their labels keep the true figure.
		float sum = 0;
		for (int i = 0; i < data.size(); i++) {
			sum = sum + data.get(i).getValue();
		}
		int offset = 0;
		float tmpSum = 0;
		// 绘制数据区域
		XChartCalculate mCalc = new XChartCalculate();
		for (int j = 0; j < data.size(); j++) {
			TitleValueColorEntity e = data.get(j);
			tmpSum = tmpSum + e.getValue();
			// Sweeps are rounded to whole degrees and start at 0, the 3 o'clock position, going
			// clockwise; values 30 and 70 give sweeps of 108 and 252.
			int sweep = Math.round(e.getValue() / sum * 360);

			// rate is the fraction of the circle at the slice's middle; for the 70 slice above it
			// is (100 - 35) / 100 = 0.65, i.e. 234 degrees.
			float rate = (tmpSum - e.getValue() / 2) / sum;
			float tmpX;
			float tmpY;

			// An open slice's centre moves paintOffset pixels along that mid-angle, so the wedge,
			// its hole and both labels shift together.
			if (e.isOpen()) {
				mCalc.CalcArcEndPointXY(pointX, pointY, paintOffset, 360 * rate);
				tmpX = mCalc.getPosX();
				tmpY = mCalc.getPosY();
			} else {
				tmpX = pointX;
				tmpY = pointY;
			}

			mPaintFill.setColor(e.getColor());
			RectF oval = new RectF(tmpX - radiusLength, tmpY - radiusLength, tmpX + radiusLength, tmpY + radiusLength);
			canvas.drawArc(oval, offset, sweep, true, mPaintFill);
			// 中间挖空
			int leng = radiusLength / 2;
			// A half-radius wedge painted in the background colour over the same angles hollows
			// out the centre, and the stroke then outlines the inner edge.
			RectF oval1 = new RectF(tmpX - leng, tmpY - leng, tmpX + leng, tmpY + leng);
			mPaintFill.setColor(getResources().getColor(R.color.backGroup_color));
			canvas.drawArc(oval1, offset, sweep, true, mPaintFill);

			// 绘制边框
			canvas.drawArc(oval1, offset, sweep, true, mStrokePaint);
			offset += sweep;

			// 百分比
			mCalc.CalcArcEndPointXY(tmpX, tmpY, (radiusLength * 3) / 4f, 360 * rate);// 计算圆弧上的点
			// Three quarters of the radius lies midway between the hole (1/2) and the outer edge,
			// so the percentage sits in the middle of the band; the text bounds centre it on that
			// point.
			float offsetX = mCalc.getPosX();
			float offsetY = mCalc.getPosY();

			// 画字
			mPaintFont.setColor(Color.WHITE);
			String sPercentage = percent[j];
			mPaintFont.getTextBounds(sPercentage, 0, sPercentage.length(), rect);
			float realx = offsetX - rect.width() / 2;
			float realy = offsetY + rect.height() / 2;
			canvas.drawText(sPercentage, realx, realy, mPaintFont);

			String title = e.getTitle();
			// 画title(如星期一，星期二)
			if (title != null && title.length() > 0) {
				mPaintFont.setColor(e.getColor());
				mPaintFont.getTextBounds(title, 0, title.length(), rect);
				mCalc.CalcArcEndPointXY(tmpX, tmpY, radiusLength, 360 * rate);// 计算圆弧上的点
				offsetX = mCalc.getPosX();
				offsetY = mCalc.getPosY();
				realx = 0;
				realy = 0;
				// Titles are anchored on the outer edge. Left of centre they end one average
				// character width before the point, right of centre they start one such width
				// after it, and straight above or below they are centred.
				if (offsetX < pointX) {
					realx = offsetX - rect.width() - rect.width() / title.length();
				} else if (offsetX > pointX) {
					realx = offsetX + rect.width() / title.length();
				} else if (offsetX == pointX) {
					realx = offsetX - rect.width() / 2;
				}
				// The vertical nudge moves text away from the centre, with a larger 1.5-height
				// step (plus 15 px upward) when the point is straight above or below. drawText
				// then adds one text height because it positions text by its baseline.
				if (offsetY >= pointY) {
					realy = offsetY;
					if (offsetX != pointX) {
						realy = realy + rect.height() / 2;
					} else {
						realy = (float) (realy + 1.5 * rect.height());
					}
				} else if (offsetY < pointY) {
					realy = offsetY;
					if (offsetX != pointX) {
						realy = realy - rect.height() / 2;
					} else {
						realy = (float) (realy - 1.5 * rect.height());
						realy = realy - 15;
					}
				}
				canvas.drawText(title, realx, realy + rect.height(), mPaintFont);

			}

		}
	}

	public List<TitleValueColorEntity> getData() {
		return data;
	}

	public void setTotal(final int t) {
		mTotal = t;
	}

	public void setData(final List<TitleValueColorEntity> data) {
		this.data = data;

		// A null or empty list leaves percent as it was; drawData then draws nothing.
		if (data != null && data.size() > 0) {
			percent = new String[data.size()];// 文字
			float sum = 0;// 总值
			if (mTotal > 0) {
				sum = mTotal;
			} else {
				for (TitleValueColorEntity e : data) {
					sum = sum + e.getValue();
				}
			}
			for (int i = 0; i < data.size(); i++) {
				float tmpValue = data.get(i).getValue();
				// Each value becomes its share of sum in percent, and a sum of zero or less gives
				// 0 for all. With a sum of 100, a value of 0.5 shows "<1%" and 2.5 shows "2.5%";
				// both are then stored as 4 so the slice stays visible.
				tmpValue = sum > 0 ? tmpValue / sum * 100 : 0;
				if (tmpValue < 1) {
					percent[i] = "<1%";
				} else {
					percent[i] = formatPercent(tmpValue) + "%";
				}
				if (tmpValue < 4)
					tmpValue = 4;
				// The entities in the caller's list are overwritten with these percentages, so
				// after this call they no longer hold their raw values.
				data.get(i).setValue(tmpValue);
			}
		}
	}

	public String formatPercent(final float f) {// 取百分比
		// Formats to one decimal place and drops a trailing ".0": 12.0 shows "12", 12.34 shows
		// "12.3".
		DecimalFormat df = new DecimalFormat("#0.0");
		String strPercent = df.format(f);
		if (strPercent.endsWith(".0")) {
			int index = strPercent.indexOf(".0");
			strPercent = strPercent.substring(0, index);

		}
		return strPercent;
	}

	public int getRadiusLength() {
		return radiusLength;
	}

	public void setRadiusLength(final int radiusLength) {
		this.radiusLength = radiusLength;
	}
}
