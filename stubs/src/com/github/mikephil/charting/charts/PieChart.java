/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart (v2 API): a view that
 * keeps a PieData and draws it as slices (Canvas.drawArc) from the rotation angle clockwise, with
 * an optional hole (filled, or transparent) ringed by a see-through circle, the slice values and
 * x-labels, a centre text, a description and a legend. A drag rotates the chart (it goes on
 * turning and slows down after the finger lifts, by the friction coefficient); a tap on a slice
 * selects it (the slice moves out by the data set's selection shift) and a tap on the selected
 * slice or beside the pie clears the selection, each told to the OnChartValueSelectedListener.
 * animateY grows the slices from nothing.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class PieChart extends View {

	private PieData mData;
	private Highlight[] mHighlights;
	private OnChartValueSelectedListener mSelectionListener;
	private final Legend mLegend = new Legend();

	private boolean mUsePercentValues = false;
	private String mDescription = "Description";
	private float mDragDecelerationFrictionCoef = 0.9f;
	private boolean mDrawHole = true;
	private boolean mHoleTransparent = false;
	private int mHoleColor = Color.WHITE;
	private int mTransparentCircleColor = Color.WHITE;
	private int mTransparentCircleAlpha = 100;
	private float mHoleRadiusPercent = 50f;
	private float mTransparentCircleRadiusPercent = 55f;
	private boolean mDrawCenterText = true;
	private String mCenterText = "";
	private float mRotationAngle = 270f;
	private boolean mRotationEnabled = true;
	private float mPhaseY = 1f;
	private ValueAnimator mAnimator;

	private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private final RectF mShiftedOval = new RectF();
	private float mCenterX, mCenterY, mRadius;

	private int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mRotating;
	private float mStartRotation, mStartTouchAngle;
	private float mLastTouchAngle;
	private long mLastTouchTime;
	private float mAngularVelocity;
	private long mDecelerationLastTime;
	private final Runnable mDecelerationStep = new Runnable() {
		@Override
		public void run() {
			long now = AnimationUtils.currentAnimationTimeMillis();
			float seconds = (now - mDecelerationLastTime) / 1000f;
			mDecelerationLastTime = now;
			mAngularVelocity *= mDragDecelerationFrictionCoef;
			setRotationAngle(mRotationAngle + mAngularVelocity * seconds);
			invalidate();
			if (Math.abs(mAngularVelocity) >= 0.001f) {
				postOnAnimation(this);
			}
		}
	};

	public PieChart(Context context) {
		super(context);
		init(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
		mCenterTextPaint.setColor(Color.BLACK);
		mCenterTextPaint.setTextSize(Utils.convertDpToPixel(12f));
		mInfoPaint.setColor(Color.BLACK);
		mInfoPaint.setTextSize(Utils.convertDpToPixel(9f));
	}

	public void setData(PieData data) {
		mData = data;
		mHighlights = null;
		invalidate();
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	/** How much of its speed a turn keeps each frame after the finger lifts: 0 stops at once. */
	public void setDragDecelerationFrictionCoef(float coef) {
		mDragDecelerationFrictionCoef = Math.max(0f, Math.min(0.999f, coef));
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	public void setHoleColorTransparent(boolean enabled) {
		mHoleTransparent = enabled;
	}

	public void setTransparentCircleColor(int color) {
		mTransparentCircleColor = color;
	}

	public void setTransparentCircleAlpha(int alpha) {
		mTransparentCircleAlpha = alpha;
	}

	/** In percent of the pie's radius. */
	public void setHoleRadius(float percent) {
		mHoleRadiusPercent = percent;
	}

	/** In percent of the pie's radius. */
	public void setTransparentCircleRadius(float percent) {
		mTransparentCircleRadiusPercent = percent;
	}

	public void setDrawCenterText(boolean enabled) {
		mDrawCenterText = enabled;
	}

	public void setCenterText(String text) {
		mCenterText = text;
	}

	public void setCenterTextColor(int color) {
		mCenterTextPaint.setColor(color);
	}

	public void setCenterTextSize(float sizeDp) {
		mCenterTextPaint.setTextSize(Utils.convertDpToPixel(sizeDp));
	}

	/** Where the first slice starts, in degrees clockwise from three o'clock. */
	public void setRotationAngle(float angle) {
		mRotationAngle = ((angle % 360f) + 360f) % 360f;
	}

	public float getRotationAngle() {
		return mRotationAngle;
	}

	public void setRotationEnabled(boolean enabled) {
		mRotationEnabled = enabled;
	}

	public boolean isRotationEnabled() {
		return mRotationEnabled;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		mSelectionListener = listener;
	}

	/** Lets the parents take touches again. */
	public void enableScroll() {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(false);
		}
	}

	/** Keeps the parents from taking the touches this chart is getting. */
	public void disableScroll() {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	public void animateY(int durationMillis, Easing.EasingOption easing) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(durationMillis);
		mAnimator.setInterpolator(Easing.getEasingFunctionFromOption(easing));
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPhaseY = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mPhaseY = 0f;
		mAnimator.start();
	}

	/**
	 * Selects the values given (null or empty clears the selection) and tells the listener: the
	 * first highlight's entry is reported as selected.
	 */
	public void highlightValues(Highlight[] highlights) {
		// Unlike MPAndroidChart v2, whose highlightValues only stores the highlights and redraws
		// without telling the listener, this stub also calls onValueSelected or onNothingSelected,
		// so code that calls it directly gets a callback here that the library would not give.
		Entry entry = null;
		if (highlights != null && highlights.length > 0 && mData != null) {
			entry = mData.getDataSet().getEntryForXIndex(highlights[0].getXIndex());
		}
		if (entry == null) {
			mHighlights = null;
			invalidate();
			if (mSelectionListener != null) {
				mSelectionListener.onNothingSelected();
			}
		} else {
			mHighlights = highlights;
			invalidate();
			if (mSelectionListener != null) {
				mSelectionListener.onValueSelected(entry, highlights[0].getDataSetIndex(), highlights[0]);
			}
		}
	}

	private boolean isHighlighted(int xIndex) {
		if (mHighlights == null) {
			return false;
		}
		for (Highlight highlight : mHighlights) {
			if (highlight.getXIndex() == xIndex) {
				return true;
			}
		}
		return false;
	}

	/** The angle the slice of this position spans as drawn now (during animateY it grows). */
	private float sliceAngle(PieDataSet set, float total, int index) {
		if (total == 0) {
			return 0;
		}
		return Math.abs(set.getYVals().get(index).getVal()) / total * 360f * mPhaseY;
	}

	private boolean hasEntries() {
		return mData != null && mData.getDataSet() != null && !mData.getDataSet().getYVals().isEmpty();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!hasEntries()) {
			mInfoPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mInfoPaint);
			return;
		}
		PieDataSet set = mData.getDataSet();
		List<Entry> entries = set.getYVals();
		List<String> xVals = mData.getXVals();

		float legendHeight = mLegend.isEnabled() ? mInfoPaint.getTextSize() * 2 : 0;
		mCenterX = getWidth() / 2f;
		mCenterY = (getHeight() - legendHeight) / 2f;
		mRadius = Math.max(0f, Math.min(getWidth(), getHeight() - legendHeight) / 2f - set.getSelectionShift());
		mOval.set(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);

		// Slices and hole are drawn on a layer of their own, so that a transparent hole clears only
		// the slices and leaves what lies behind the chart showing.
		int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		float total = set.getYValueSum();
		float angle = mRotationAngle;
		for (int i = 0; i < entries.size(); i++) {
			float sliceAngle = sliceAngle(set, total, i);
			if (sliceAngle > 0) {
				RectF oval = mOval;
				if (isHighlighted(entries.get(i).getXIndex())) {
					double middle = Math.toRadians(angle + sliceAngle / 2f);
					mShiftedOval.set(mOval);
					mShiftedOval.offset((float) (Math.cos(middle) * set.getSelectionShift()),
							(float) (Math.sin(middle) * set.getSelectionShift()));
					oval = mShiftedOval;
				}
				mSlicePaint.setColor(set.getColor(i));
				canvas.drawArc(oval, angle + set.getSliceSpace() / 2f,
						Math.max(0f, sliceAngle - set.getSliceSpace()), true, mSlicePaint);
			}
			angle += sliceAngle;
		}
		if (mDrawHole) {
			if (mTransparentCircleRadiusPercent > mHoleRadiusPercent) {
				mHolePaint.setXfermode(null);
				mHolePaint.setColor(mTransparentCircleColor);
				mHolePaint.setAlpha(mTransparentCircleAlpha);
				canvas.drawCircle(mCenterX, mCenterY, mRadius * mTransparentCircleRadiusPercent / 100f, mHolePaint);
			}
			if (mHoleTransparent) {
				mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			} else {
				mHolePaint.setXfermode(null);
				mHolePaint.setColor(mHoleColor);
			}
			canvas.drawCircle(mCenterX, mCenterY, mRadius * mHoleRadiusPercent / 100f, mHolePaint);
			mHolePaint.setXfermode(null);
		}
		canvas.restoreToCount(layer);

		drawValues(canvas, set, entries, xVals, total);

		if (mDrawCenterText && mCenterText != null && mCenterText.length() > 0) {
			String[] lines = mCenterText.split("\n");
			float lineHeight = mCenterTextPaint.getFontSpacing();
			float y = mCenterY - lineHeight * (lines.length - 1) / 2f - (mCenterTextPaint.ascent() + mCenterTextPaint.descent()) / 2f;
			for (String line : lines) {
				canvas.drawText(line, mCenterX, y, mCenterTextPaint);
				y += lineHeight;
			}
		}

		float margin = Utils.convertDpToPixel(6f);
		if (mDescription != null && mDescription.length() > 0) {
			mInfoPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mDescription, getWidth() - margin, getHeight() - margin, mInfoPaint);
		}
		if (mLegend.isEnabled()) {
			mInfoPaint.setTextAlign(Paint.Align.LEFT);
			float box = mInfoPaint.getTextSize();
			float x = margin;
			float bottom = getHeight() - margin;
			for (int i = 0; i < entries.size(); i++) {
				mSlicePaint.setColor(set.getColor(i));
				canvas.drawRect(x, bottom - box, x + box, bottom, mSlicePaint);
				x += box + margin / 2f;
				String label = label(xVals, entries.get(i));
				canvas.drawText(label, x, bottom, mInfoPaint);
				x += mInfoPaint.measureText(label) + margin;
			}
		}
	}

	/** Each slice's value (a percentage of the total when percent values are on) and its x-label. */
	private void drawValues(Canvas canvas, PieDataSet set, List<Entry> entries, List<String> xVals, float total) {
		mValuePaint.setColor(mData.getValueTextColor());
		mValuePaint.setTextSize(mData.getValueTextSize());
		float labelRadius = mDrawHole
				? mRadius - (mRadius - mRadius * mHoleRadiusPercent / 100f) / 2f
				: mRadius * 0.65f;
		float lineHeight = mValuePaint.getFontSpacing();
		float angle = mRotationAngle;
		for (int i = 0; i < entries.size(); i++) {
			Entry entry = entries.get(i);
			float sliceAngle = sliceAngle(set, total, i);
			if (sliceAngle > 0) {
				double middle = Math.toRadians(angle + sliceAngle / 2f);
				float x = mCenterX + (float) Math.cos(middle) * labelRadius;
				float y = mCenterY + (float) Math.sin(middle) * labelRadius;
				float value = mUsePercentValues && total != 0 ? entry.getVal() / total * 100f : entry.getVal();
				String text = mData.getValueFormatter() != null
						? mData.getValueFormatter().getFormattedValue(value, entry, 0)
						: String.valueOf(value);
				canvas.drawText(text, x, y, mValuePaint);
				canvas.drawText(label(xVals, entry), x, y + lineHeight, mValuePaint);
			}
			angle += sliceAngle;
		}
	}

	private static String label(List<String> xVals, Entry entry) {
		int index = entry.getXIndex();
		return xVals != null && index >= 0 && index < xVals.size() ? xVals.get(index) : "";
	}

	/** The angle of a point around the pie's centre, in degrees clockwise from three o'clock. */
	private float angleOf(float x, float y) {
		double degrees = Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX));
		return (float) ((degrees + 360) % 360);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(mDecelerationStep);
			mDownX = x;
			mDownY = y;
			mRotating = false;
			mStartRotation = mRotationAngle;
			mStartTouchAngle = angleOf(x, y);
			mLastTouchAngle = mStartTouchAngle;
			mLastTouchTime = event.getEventTime();
			mAngularVelocity = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mRotating && mRotationEnabled && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
				mRotating = true;
			}
			if (mRotating) {
				float touchAngle = angleOf(x, y);
				long now = event.getEventTime();
				float step = ((touchAngle - mLastTouchAngle) % 360f + 540f) % 360f - 180f;
				if (now > mLastTouchTime) {
					mAngularVelocity = step / ((now - mLastTouchTime) / 1000f);
				}
				mLastTouchAngle = touchAngle;
				mLastTouchTime = now;
				setRotationAngle(mStartRotation + touchAngle - mStartTouchAngle);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mRotating) {
				mRotating = false;
				if (mDragDecelerationFrictionCoef > 0 && mAngularVelocity != 0) {
					mDecelerationLastTime = AnimationUtils.currentAnimationTimeMillis();
					postOnAnimation(mDecelerationStep);
				}
			} else {
				tapAt(x, y);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mRotating = false;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** A tap on a slice selects it; on the selected slice, or beside the pie, clears the selection. */
	private void tapAt(float x, float y) {
		if (!hasEntries()) {
			return;
		}
		if (Math.hypot(x - mCenterX, y - mCenterY) > mRadius) {
			highlightValues(null);
			return;
		}
		PieDataSet set = mData.getDataSet();
		List<Entry> entries = set.getYVals();
		float total = set.getYValueSum();
		float angle = ((angleOf(x, y) - mRotationAngle) % 360f + 360f) % 360f;
		float end = 0;
		for (int i = 0; i < entries.size(); i++) {
			end += sliceAngle(set, total, i);
			if (angle < end) {
				int xIndex = entries.get(i).getXIndex();
				if (isHighlighted(xIndex)) {
					highlightValues(null);
				} else {
					highlightValues(new Highlight[] { new Highlight(xIndex, 0) });
				}
				return;
			}
		}
		highlightValues(null);
	}
}
