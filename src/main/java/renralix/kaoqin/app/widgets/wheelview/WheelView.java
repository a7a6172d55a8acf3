/*
 * Draws a vertical picker from a WheelAdapter, with the current item on a shaded center row and
 * the other rows fading with distance. Position is held as a current index plus a pixel offset.
 * Drags and fling frames both go through doScroll, which turns whole rows of offset into index
 * changes, wraps or clamps at the ends, and notifies listeners. When motion stops, justify runs a
 * short Scroller animation that brings the offset back to zero. A runnable posted each frame feeds
 * the Scroller's progress into doScroll.
 */
package renralix.kaoqin.app.widgets.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下滚动选择的滚轮<br>
 * 中间一行为当前条目, 可循环(setCyclic), 中间条目右侧可显示标签(setLabel)。
 * 循环滚轮越过最后一条回到第一条时回调OnEndListener.onEnd(1), 反向越过第一条时onEnd(-1)。
 */
public class WheelView extends View {

	/** 循环滚轮绕过首尾的回调, mv为绕过的圈数(向后为正, 向前为负) */
	public interface OnEndListener {
		void onEnd(int mv);
	}

	/** 可见条目数 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int TEXT_SIZE_SP = 18;
	private static final int JUSTIFY_DURATION = 250;

	private static final int VALUE_TEXT_COLOR = 0xFF222222;
	private static final int ITEMS_TEXT_COLOR = 0xFF888888;
	private static final int CENTER_BG_COLOR = 0x14000000;
	private static final int CENTER_LINE_COLOR = 0xFFCCCCCC;

	private WheelAdapter mAdapter;
	/**
	 * May hold an out-of-range index until an adapter is set.
	 */
	private int mCurrentItem = 0;
	private boolean mCyclic = false;
	private String mLabel;

	/**
	 * Kept in order and not deduplicated, so a listener added twice is called twice.
	 */
	private List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private OnEndListener mOnEndListener;

	private Paint mItemPaint;
	private Paint mValuePaint;
	private Paint mLabelPaint;
	private Paint mCenterPaint;
	private Paint mLinePaint;
	private int mItemHeight;
	private int mLabelGap;
	private int mHorizontalPadding;

	/** 当前条目相对中心的偏移(像素), 向下为正 */
	private int mScrollingOffset = 0;
	/**
	 * Fraction of gesture distance not yet applied, carried to the next onScroll.
	 */
	private float mPendingScroll = 0;

	private GestureDetector mGestureDetector;
	private Scroller mScroller;
	/**
	 * Scroller Y already applied; each frame applies only the difference.
	 */
	private int mLastScrollY;
	/**
	 * True while the Scroller is running a snap, so its end does not start another snap.
	 */
	private boolean mJustifying = false;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
				context.getResources().getDisplayMetrics());
		float dp = context.getResources().getDisplayMetrics().density;
		// A text size of 36 px, which is 18 sp at a scale of 2, gives rows of 79 px.
		mItemHeight = (int) (textSize * 2.2f);
		mLabelGap = (int) (6 * dp);
		mHorizontalPadding = (int) (10 * dp);

		mItemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mItemPaint.setTextSize(textSize);
		mItemPaint.setColor(ITEMS_TEXT_COLOR);
		mItemPaint.setTextAlign(Paint.Align.CENTER);

		mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mValuePaint.setTextSize(textSize);
		mValuePaint.setColor(VALUE_TEXT_COLOR);
		mValuePaint.setTextAlign(Paint.Align.CENTER);

		mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLabelPaint.setTextSize(textSize);
		mLabelPaint.setColor(VALUE_TEXT_COLOR);
		mLabelPaint.setTextAlign(Paint.Align.LEFT);

		mCenterPaint = new Paint();
		mCenterPaint.setColor(CENTER_BG_COLOR);
		mLinePaint = new Paint();
		mLinePaint.setColor(CENTER_LINE_COLOR);
		mLinePaint.setStrokeWidth(Math.max(1f, dp));

		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, mGestureListener);
		mGestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		int count = getItemsCount();
		// With 12 items and cycling on, a stored -1 wraps to 11; this adjustment does not notify
		// listeners.
		if (count > 0 && (mCurrentItem < 0 || mCurrentItem >= count)) {
			mCurrentItem = mCyclic ? wrapIndex(mCurrentItem, count) : Math.max(0, Math.min(mCurrentItem, count - 1));
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		mLabel = label;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void setOnEndListener(OnEndListener listener) {
		mOnEndListener = listener;
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * 选中第index条(不带动画)。还没有数据源时先记下, 设置数据源后生效。
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			mCurrentItem = index;
			return;
		}
		if (index < 0 || index >= count) {
			index = mCyclic ? wrapIndex(index, count) : Math.max(0, Math.min(index, count - 1));
		}
		// Stops any fling or snap and drops the partial offset so the item sits exactly on the
		// center row.
		mScroller.forceFinished(true);
		mJustifying = false;
		mScrollingOffset = 0;
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			notifyChangingListeners(old, mCurrentItem);
		}
		invalidate();
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private static int wrapIndex(int index, int count) {
		// Java's remainder keeps the sign, so -13 % 12 is -1, which becomes 11.
		index %= count;
		return index < 0 ? index + count : index;
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private float getMaxTextWidth() {
		float max = 0;
		int count = getItemsCount();
		// Measures every item, so the cost grows with adapter size.
		for (int i = 0; i < count; i++) {
			String item = mAdapter.getItem(i);
			if (item != null) {
				max = Math.max(max, mValuePaint.measureText(item));
			}
		}
		return max;
	}

	private float getLabelWidth() {
		if (mLabel == null || mLabel.length() == 0) {
			return 0;
		}
		return mLabelPaint.measureText(mLabel) + mLabelGap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			width = (int) (getMaxTextWidth() + getLabelWidth()) + 2 * mHorizontalPadding
					+ getPaddingLeft() + getPaddingRight();
			width = Math.max(width, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = VISIBLE_ITEMS * mItemHeight + getPaddingTop() + getPaddingBottom();
			height = Math.max(height, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		float centerY = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2f;
		float half = mItemHeight / 2f;

		// 中间选中行
		canvas.drawRect(0, centerY - half, width, centerY + half, mCenterPaint);
		canvas.drawLine(0, centerY - half, width, centerY - half, mLinePaint);
		canvas.drawLine(0, centerY + half, width, centerY + half, mLinePaint);

		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		float labelWidth = getLabelWidth();
		// Text is centered in the width left after reserving the label's width on the right.
		float textCenterX = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight() - labelWidth) / 2f;
		Paint.FontMetrics fm = mValuePaint.getFontMetrics();
		// Centers the text's ascent and descent on the row's middle.
		float baseline = -(fm.ascent + fm.descent) / 2f;
		// Two rows beyond half the height are drawn on each side so rows entering during an offset
		// appear; 395 px with 79 px rows gives four.
		int range = height / mItemHeight / 2 + 2;

		for (int i = -range; i <= range; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = wrapIndex(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * mItemHeight + mScrollingOffset;
			float distance = Math.abs(y - centerY);
			if (distance > height / 2f + mItemHeight) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text == null) {
				continue;
			}
			if (distance < half) {
				canvas.drawText(text, textCenterX, y + baseline, mValuePaint);
			} else {
				// 离中心越远越淡
				float fade = 1f - Math.min(1f, distance / (height / 2f + half));
				mItemPaint.setAlpha((int) (255 * Math.max(0.15f, fade)));
				canvas.drawText(text, textCenterX, y + baseline, mItemPaint);
			}
		}

		if (labelWidth > 0) {
			// The label follows the current item's text width, so it stays beside short and long
			// values.
			float textWidth = mValuePaint.measureText(mAdapter.getItem(mCurrentItem));
			canvas.drawText(mLabel, textCenterX + textWidth / 2f + mLabelGap, centerY + baseline, mLabelPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel still consumes every event without moving.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		mGestureDetector.onTouchEvent(event);
		// The detector runs first, so a fling started by this release is already running and its
		// snap waits for the runnable.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			mScroller.forceFinished(true);
			mJustifying = false;
			mPendingScroll = 0;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the old y minus the new y, so negating it makes downward positive;
			// moving down 0.4 then 0.7 px applies 0 then 1 px and keeps 0.1.
			mPendingScroll -= distanceY;
			int delta = (int) mPendingScroll;
			mPendingScroll -= delta;
			if (delta != 0) {
				doScroll(delta);
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mLastScrollY = 0;
			mJustifying = false;
			// The fling starts at 0 with wide limits; the runnable applies its Y changes frame by
			// frame.
			mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			startScrolling();
			return true;
		}
	};

	/**
	 * 滚动delta像素(向下为正), 越过半行以上的整行时切换当前条目
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		mScrollingOffset += delta;
		// Whole rows only: with 80 px rows, item 5 and offset 90, one row is crossed, the item
		// becomes 4 and 10 px remain.
		int items = mScrollingOffset / mItemHeight;
		int pos = mCurrentItem - items;
		int ends = 0;
		if (mCyclic) {
			// From item 0 with 12 items, crossing one row downward gives item 11 and onEnd(-1).
			while (pos < 0) {
				pos += count;
				ends--;
			}
			while (pos >= count) {
				pos -= count;
				ends++;
			}
		} else {
			// Without cycling, the index stops at the first or last item and only the rows really
			// crossed leave the offset.
			if (pos < 0) {
				pos = 0;
				items = mCurrentItem;
			} else if (pos >= count) {
				pos = count - 1;
				items = mCurrentItem - pos;
			}
		}
		int rest = mScrollingOffset - items * mItemHeight;
		if (!mCyclic && ((pos == 0 && rest > 0) || (pos == count - 1 && rest < 0))) {
			// 不循环时首尾不能再拉
			rest = 0;
		}
		mScrollingOffset = rest;
		if (pos != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = pos;
			notifyChangingListeners(old, mCurrentItem);
		}
		if (ends != 0 && mOnEndListener != null) {
			mOnEndListener.onEnd(ends);
		}
		invalidate();
	}

	/**
	 * 滚动停下后对齐到最近的条目
	 */
	private void justify() {
		int offset = mScrollingOffset;
		if (offset == 0) {
			mJustifying = false;
			return;
		}
		// With 80 px rows an offset of 50 becomes -30, so the wheel moves 30 px on to the next
		// item; an offset of 30 moves back 30.
		if (Math.abs(offset) > mItemHeight / 2) {
			offset = offset > 0 ? offset - mItemHeight : offset + mItemHeight;
		}
		mLastScrollY = 0;
		mJustifying = true;
		mScroller.startScroll(0, 0, 0, -offset, JUSTIFY_DURATION);
		startScrolling();
	}

	private void startScrolling() {
		removeCallbacks(mScrollRunnable);
		postOnAnimation(mScrollRunnable);
	}

	/** 每帧推进一次滚动动画 */
	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// This is false after onDown forced the Scroller to stop, which ends the loop without
			// a snap.
			if (mScroller.computeScrollOffset()) {
				int y = mScroller.getCurrY();
				int delta = y - mLastScrollY;
				mLastScrollY = y;
				if (delta != 0) {
					doScroll(delta);
				}
				if (mScroller.isFinished()) {
					// A finished snap ends the motion; a finished fling is followed by a snap.
					if (mJustifying) {
						mJustifying = false;
					} else {
						justify();
					}
				} else {
					postOnAnimation(this);
				}
			}
		}
	};
}
