/*
 * Draws an optional full rim and, when indeterminate, an arc that turns at a steady speed while it
 * grows and shrinks in turn. Sizes and colors start from dp defaults, are overridden by styled
 * attributes, and are then copied into two paints. onSizeChanged computes the circle bounds that
 * onDraw uses. Each draw moves the animation forward by the real time since the previous frame and
 * then invalidates, so it keeps redrawing.
 */
package renralix.kaoqin.app.widgets.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import renralix.kaoqin.app.ac.R;

/**
 * 转圈的加载进度<br>
 * 一段弧线边转边伸缩。属性: matProg_barColor/matProg_barWidth(弧线), matProg_rimColor/matProg_rimWidth(底圈),
 * matProg_circleRadius(半径), matProg_fillRadius(铺满整个视图), matProg_spinSpeed(每秒圈数),
 * matProg_barSpinCycleTime(伸或缩一次的毫秒数), matProg_progressIndeterminate(转圈, 默认true)。
 */
public class ProgressWheel extends View {

	/** 弧线最短和最长的角度 */
	private static final float BAR_MIN_LENGTH = 16f;
	private static final float BAR_MAX_LENGTH = 270f;

	private int mCircleRadius;
	private int mBarWidth;
	private int mRimWidth;
	private int mBarColor = 0xFF3F9FE0;
	/**
	 * This default has zero alpha, so no rim is drawn unless a color is set.
	 */
	private int mRimColor = 0x00FFFFFF;
	private boolean mFillRadius = false;
	/** 每秒转过的角度 */
	private float mSpinSpeed = 270f;
	/**
	 * Milliseconds of one grow or one shrink phase.
	 */
	private int mBarSpinCycleTime = 460;
	private boolean mIndeterminate = true;

	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mCircleBounds = new RectF();

	/**
	 * Uptime of the previous frame; 0 makes the first draw advance nothing.
	 */
	private long mLastTime = 0;
	private float mRotation = 0;
	/**
	 * Degrees added at each shrink-to-grow switch so the arc's tail carries on from where it
	 * stopped.
	 */
	private float mBase = 0;
	private long mCycleTime = 0;
	private boolean mGrowing = true;

	public ProgressWheel(Context context) {
		super(context);
		initDefaults();
		setupPaints();
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		mIndeterminate = a.getBoolean(R.styleable.ProgressWheel_matProg_progressIndeterminate, mIndeterminate);
		mBarColor = a.getColor(R.styleable.ProgressWheel_matProg_barColor, mBarColor);
		mRimColor = a.getColor(R.styleable.ProgressWheel_matProg_rimColor, mRimColor);
		mRimWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_matProg_rimWidth, mRimWidth);
		// The attribute is in turns per second, so the default 270 degrees is passed as 0.75 and
		// scaled back.
		mSpinSpeed = a.getFloat(R.styleable.ProgressWheel_matProg_spinSpeed, mSpinSpeed / 360f) * 360f;
		mBarSpinCycleTime = a.getInt(R.styleable.ProgressWheel_matProg_barSpinCycleTime, mBarSpinCycleTime);
		mCircleRadius = a.getDimensionPixelSize(R.styleable.ProgressWheel_matProg_circleRadius, mCircleRadius);
		mFillRadius = a.getBoolean(R.styleable.ProgressWheel_matProg_fillRadius, mFillRadius);
		mBarWidth = a.getDimensionPixelSize(R.styleable.ProgressWheel_matProg_barWidth, mBarWidth);
		a.recycle();
		// With a cycle time of 0 or less, the phase loop in onDraw could never finish, so the
		// default is restored.
		if (mBarSpinCycleTime <= 0) {
			mBarSpinCycleTime = 460;
		}
		setupPaints();
	}

	private void initDefaults() {
		mCircleRadius = dp(28);
		mBarWidth = dp(4);
		mRimWidth = dp(4);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private void setupPaints() {
		mBarPaint.setColor(mBarColor);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(mBarWidth);
		mBarPaint.setStrokeCap(Paint.Cap.ROUND);
		mRimPaint.setColor(mRimColor);
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(mRimWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for the diameter plus padding; resolveSize lets an exact or smaller parent size
		// win.
		int width = 2 * mCircleRadius + getPaddingLeft() + getPaddingRight();
		int height = 2 * mCircleRadius + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int availableWidth = w - getPaddingLeft() - getPaddingRight();
		int availableHeight = h - getPaddingTop() - getPaddingBottom();
		// Bounds are inset by half the thicker stroke so no stroke is clipped.
		int stroke = Math.max(mBarWidth, mRimWidth);
		if (mFillRadius) {
			mCircleBounds.set(getPaddingLeft() + stroke / 2f, getPaddingTop() + stroke / 2f,
					w - getPaddingRight() - stroke / 2f, h - getPaddingBottom() - stroke / 2f);
		} else {
			// In a 200 px square with no padding, radius 56 and stroke 8, the diameter is 112,
			// left is 44 and the bounds run from 48 to 152.
			int diameter = Math.min(Math.min(availableWidth, availableHeight), 2 * mCircleRadius);
			float left = getPaddingLeft() + (availableWidth - diameter) / 2f;
			float top = getPaddingTop() + (availableHeight - diameter) / 2f;
			mCircleBounds.set(left + stroke / 2f, top + stroke / 2f, left + diameter - stroke / 2f,
					top + diameter - stroke / 2f);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// 重新可见时不补算隐藏期间的时间
		mLastTime = SystemClock.uptimeMillis();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The top byte is the alpha, so a fully transparent rim is skipped.
		if (mRimWidth > 0 && (mRimColor >>> 24) != 0) {
			canvas.drawArc(mCircleBounds, 0, 360, false, mRimPaint);
		}
		// When not indeterminate, only the rim is drawn and no further frame is requested.
		if (!mIndeterminate) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		long delta = mLastTime == 0 ? 0 : now - mLastTime;
		mLastTime = now;

		// At 270 degrees per second a 16 ms frame turns the arc 4.32 degrees.
		mRotation = (mRotation + delta * mSpinSpeed / 1000f) % 360f;
		mCycleTime += delta;
		// A loop, so a long gap between frames can pass through several phases.
		while (mCycleTime >= mBarSpinCycleTime) {
			mCycleTime -= mBarSpinCycleTime;
			if (!mGrowing) {
				// 由缩短转为伸长时尾部从当前位置接着走
				mBase = (mBase + BAR_MAX_LENGTH - BAR_MIN_LENGTH) % 360f;
			}
			mGrowing = !mGrowing;
		}
		// 0到1的缓动
		float f = (float) (Math.cos((mCycleTime / (float) mBarSpinCycleTime + 1) * Math.PI) / 2 + 0.5);
		float range = BAR_MAX_LENGTH - BAR_MIN_LENGTH;
		float length;
		float start;
		if (mGrowing) {
			// While growing, the tail stays at rotation plus base and the head moves out.
			length = BAR_MIN_LENGTH + f * range;
			start = mRotation + mBase;
		} else {
			length = BAR_MAX_LENGTH - f * range;
			// The start moves forward by as much as the length shrinks, so the head holds still.
			// The tail ends 254 degrees on, which the base update above carries into the next
			// growth.
			start = mRotation + mBase + (BAR_MAX_LENGTH - length);
		}
		// Subtracting 90 puts angle 0 at twelve o'clock.
		canvas.drawArc(mCircleBounds, start - 90f, length, false, mBarPaint);
		invalidate();
	}
}
