/*
 * Draws a rounded badge behind its text and, when pressed, passes the drag to the shared
 * CoverManager with screen coordinates for the press, each move and the release. While dragging it
 * skips its own drawing. onDropRestore shows it again; onDropDismiss hides it and calls the
 * completion listener.
 */
package renralix.kaoqin.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * 可拖动消除的红色数字气泡<br>
 * 按住拖动时气泡由CoverManager画在界面最上层并拉出粘连, 拖过最大距离松手即消失,
 * 并回调OnDragCompleteListener.onDragFinish; 未拖过最大距离则弹回原位。
 */
public class WaterDrop extends TextView {

	static final int DROP_COLOR = 0xFFFF3B30;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private DropCover.OnDragCompleteListener mListener;
	/** 拖动中本身不绘制, 由覆盖层绘制 */
	private boolean mDragging = false;

	public WaterDrop(Context context) {
		super(context);
		init();
	}

	public WaterDrop(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WaterDrop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setColor(DROP_COLOR);
		mPaint.setStyle(Paint.Style.FILL);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
	}

	public void setOnDragCompleteListener(DropCover.OnDragCompleteListener l) {
		mListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 至少是圆形
		int h = getMeasuredHeight();
		// A width below the height is raised to the height, so one character gives a circle and
		// longer text a pill; an exact width from the parent is kept.
		if (getMeasuredWidth() < h && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			super.onMeasure(MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDragging) {
			return;
		}
		// A corner radius of half the height fully rounds both ends.
		float r = getHeight() / 2f;
		mRect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(mRect, r, r, mPaint);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 先截图再隐藏自身
			if (!mDragging && CoverManager.getInstance().start(this, event.getRawX(), event.getRawY())) {
				mDragging = true;
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				invalidate();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				CoverManager.getInstance().update(event.getRawX(), event.getRawY());
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		// Cancel is handled like a release.
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				CoverManager.getInstance().finish(event.getRawX(), event.getRawY());
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 弹回原位后恢复显示
	 */
	void onDropRestore() {
		mDragging = false;
		invalidate();
	}

	/**
	 * 拖过最大距离松手, 气泡消失
	 */
	void onDropDismiss() {
		mDragging = false;
		setVisibility(GONE);
		if (mListener != null) {
			mListener.onDragFinish();
		}
	}
}
