/*
 * Turns a row into a frame that scrolls sideways. The second child sits past the right edge and
 * comes into view as the layout's own scrollX moves between 0 and that child's measured width. A
 * gesture takes over once a mostly horizontal move passes the touch slop. The row then follows the
 * finger, and on release it settles at one end, chosen by fling direction or else by the halfway
 * point. Settling runs a Scroller that is stepped once per animation frame. Every stop goes
 * through updateState, which owns the open flag and fires a callback only when the flag changes.
 */
package renralix.kaoqin.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * 可左滑显示菜单的行布局<br>
 * 第一个子视图为内容, 第二个子视图为菜单(如删除按钮), 菜单排在内容的右侧, 左滑时露出。
 * 菜单不可见(GONE)或宽度为0时不能滑动。
 */
public class SwipeLayout extends FrameLayout {

	/** 滑动回调 */
	public interface OnSwipeListener {
		/** 完全打开(open为true)或由打开回到关闭(open为false) */
		void onOpen(SwipeLayout swipeLayout, boolean open);

		/** 从关闭状态开始拖动时回调, percent为菜单露出的比例 */
		void onDragging(SwipeLayout swipeLayout, float percent);
	}

	private static final int DURATION = 200;

	private OnSwipeListener mListener;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	/**
	 * Four times the platform minimum fling velocity, in pixels per second, so only a fast release
	 * picks the end by direction instead of by position.
	 */
	private int mMinFlingVelocity;

	private float mDownX;
	private float mDownY;
	/**
	 * Finger x at the previous handled move; each move scrolls by the difference from it.
	 */
	private float mLastX;
	private boolean mIsDragging;
	/**
	 * Set only when a drag starts fully closed; only such drags report onDragging.
	 */
	private boolean mDragFromClose;
	private boolean mOpen;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
	}

	public void setOnSwipeListener(OnSwipeListener l) {
		mListener = l;
	}

	/**
	 * 关闭菜单(带动画), 动画结束后回调onOpen(this, false)
	 */
	public void close() {
		smoothScrollTo(0);
	}

	private View getContentView() {
		return getChildAt(0);
	}

	private View getMenuView() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	/**
	 * A width of 0 means there is no second child or it is GONE, which blocks dragging in
	 * checkStartDrag.
	 */
	private int getMenuWidth() {
		View menu = getMenuView();
		if (menu == null || menu.getVisibility() == View.GONE) {
			return 0;
		}
		return menu.getMeasuredWidth();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		View content = getContentView();
		if (content != null && content.getVisibility() != View.GONE) {
			content.layout(0, 0, width, height);
		}
		// Laying the menu out from width to width plus its own width means a scrollX equal to the
		// menu width shows it fully.
		View menu = getMenuView();
		if (menu != null && menu.getVisibility() != View.GONE) {
			menu.layout(width, 0, width + menu.getMeasuredWidth(), height);
		}
		// If the menu became narrower than the current scroll, the scroll is pulled back to the
		// new width and the state checked again.
		int range = getMenuWidth();
		if (getScrollX() > range) {
			mScroller.abortAnimation();
			scrollTo(range, 0);
			updateState();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 菜单与内容等高
		View menu = getMenuView();
		if (menu != null && menu.getVisibility() != View.GONE) {
			ViewGroup.LayoutParams lp = menu.getLayoutParams();
			// A fixed layout width is used as given; otherwise the menu may take up to the row's
			// full width.
			int w = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
			menu.measure(w, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastX = mDownX;
			mIsDragging = false;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true once a drag begins takes the rest of the gesture from the child;
			// until then the child keeps its taps.
			if (!mIsDragging && checkStartDrag(ev)) {
				return true;
			}
			break;
		default:
			break;
		}
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastX = mDownX;
			mIsDragging = false;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			// 必须消费DOWN才能收到后续的滑动事件
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsDragging) {
				checkStartDrag(ev);
			}
			if (mIsDragging) {
				float x = ev.getX();
				int range = getMenuWidth();
				// Moving the finger left increases the scroll: scrollX 40, last x 300 and new x
				// 280 give 60, which is then clamped to 0..range.
				int scroll = (int) (getScrollX() + mLastX - x);
				if (scroll < 0) {
					scroll = 0;
				} else if (scroll > range) {
					scroll = range;
				}
				mLastX = x;
				scrollTo(scroll, 0);
				if (mDragFromClose && mListener != null && range > 0) {
					mListener.onDragging(this, (float) scroll / range);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float vx = mVelocityTracker.getXVelocity();
				int range = getMenuWidth();
				if (vx < -mMinFlingVelocity) {
					smoothScrollTo(range);
				} else if (vx > mMinFlingVelocity) {
					smoothScrollTo(0);
				} else {
					// Without a fling the nearer end wins: with a menu 120 px wide, a scroll of 61
					// opens and 60 closes.
					smoothScrollTo(getScrollX() > range / 2 ? range : 0);
				}
			} else if (mOpen || getScrollX() != 0) {
				// 菜单打开时点击内容区收起菜单
				close();
			} else {
				performRowClick();
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsDragging) {
				int range = getMenuWidth();
				smoothScrollTo(getScrollX() > range / 2 ? range : 0);
			}
			endTouch();
			break;
		default:
			break;
		}
		return true;
	}

	private boolean checkStartDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// Horizontal travel must pass the slop and exceed vertical travel, and there must be a
		// menu to show.
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && getMenuWidth() > 0) {
			mIsDragging = true;
			mDragFromClose = getScrollX() == 0 && !mOpen;
			// Restarting from the current x keeps the row from jumping by the slop distance.
			mLastX = ev.getX();
			ViewParent parent = getParent();
			if (parent != null) {
				// Keeps a parent, such as a vertically scrolling list, from taking the drag away.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}
		return false;
	}

	private void endTouch() {
		mIsDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * 本布局消费了触摸事件, 列表收不到点击, 这里把点击转给所在的列表
	 */
	private void performRowClick() {
		View child = this;
		ViewParent parent = getParent();
		// Climbs to the nearest AdapterView; child ends as its direct child, the row whose
		// position is looked up.
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			child = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(child);
			if (position != AdapterView.INVALID_POSITION) {
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
			}
		} else {
			performClick();
		}
	}

	private void smoothScrollTo(int x) {
		int startX = getScrollX();
		// No animation is needed, but the state is still checked so a pending callback can fire.
		if (startX == x) {
			updateState();
			return;
		}
		mScroller.startScroll(startX, 0, x - startX, 0, DURATION);
		removeCallbacks(mScrollRunnable);
		postOnAnimation(mScrollRunnable);
	}

	/** 每帧推进一次动画 */
	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				if (mScroller.isFinished()) {
					updateState();
				} else {
					postOnAnimation(this);
				}
			}
		}
	};

	/**
	 * 停在两端时更新打开状态并回调
	 */
	private void updateState() {
		int range = getMenuWidth();
		int x = getScrollX();
		if (range > 0 && x == range && !mOpen) {
			mOpen = true;
			if (mListener != null) {
				mListener.onOpen(this, true);
			}
		} else if (x == 0 && mOpen) {
			mOpen = false;
			if (mListener != null) {
				mListener.onOpen(this, false);
			}
		}
	}
}
