/*
 * Overlay for one bubble drag. It draws a shrinking circle at the origin, a curved bridge to the
 * finger position and the bubble's snapshot under the finger. update moves the bubble and marks
 * the bridge broken once the distance passes the limit. reconnect undoes that for the spring-back
 * animation.
 */
package renralix.kaoqin.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * 拖动气泡时盖在界面最上层的视图<br>
 * 画出原位的小圆、原位与手指处气泡之间的粘连, 以及手指处的气泡;
 * 拖过最大距离后粘连断开。
 */
public class DropCover extends View {

	/** 气泡被拖走消除后的回调 */
	public interface OnDragCompleteListener {
		void onDragFinish();
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Path mPath = new Path();

	private Bitmap mDropBitmap;
	private float mOriginX;
	private float mOriginY;
	private float mRadius;
	private float mX;
	private float mY;
	private int mMaxDistance;
	/** 粘连是否已经断开 */
	private boolean mBroken = false;

	DropCover(Context context, Bitmap dropBitmap, float originX, float originY, int maxDistance) {
		super(context);
		mDropBitmap = dropBitmap;
		mOriginX = originX;
		mOriginY = originY;
		mX = originX;
		mY = originY;
		// The radius comes from the snapshot's shorter side, so it matches the size of the dragged
		// view.
		mRadius = Math.min(dropBitmap.getWidth(), dropBitmap.getHeight()) / 2f;
		mMaxDistance = maxDistance;
		mPaint.setColor(WaterDrop.DROP_COLOR);
		mPaint.setStyle(Paint.Style.FILL);
	}

	float getDistance() {
		float dx = mX - mOriginX;
		float dy = mY - mOriginY;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	float getDropX() {
		return mX;
	}

	float getDropY() {
		return mY;
	}

	float getOriginX() {
		return mOriginX;
	}

	float getOriginY() {
		return mOriginY;
	}

	boolean isOverMax() {
		return getDistance() > mMaxDistance;
	}

	/**
	 * 气泡移到(x, y), 超过最大距离时粘连断开
	 */
	void update(float x, float y) {
		mX = x;
		mY = y;
		// Once broken, the bridge stays broken even if the finger comes back within range, until
		// reconnect is called.
		if (isOverMax()) {
			mBroken = true;
		}
		invalidate();
	}

	/**
	 * 弹回时重新连上
	 */
	void reconnect() {
		mBroken = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float distance = getDistance();
		// The origin circle and bridge are shown only while connected and within range. The
		// dragged image is always drawn.
		if (!mBroken && distance <= mMaxDistance) {
			// 原位小圆随距离缩小
			float scale = 1f - distance / mMaxDistance;
			float originRadius = mRadius * Math.max(0.3f, scale);
			canvas.drawCircle(mOriginX, mOriginY, originRadius, mPaint);
			// At distance 0 the bubble covers the origin. Skipping the bridge there also avoids
			// dividing by zero in drawBridge.
			if (distance > 0) {
				drawBridge(canvas, originRadius, distance);
			}
		}
		canvas.drawBitmap(mDropBitmap, mX - mDropBitmap.getWidth() / 2f, mY - mDropBitmap.getHeight() / 2f,
				mBitmapPaint);
	}

	/**
	 * 两圆之间的粘连: 两侧切点间用以中点为控制点的二次曲线相连
	 */
	private void drawBridge(Canvas canvas, float originRadius, float distance) {
		// The direction from origin to bubble as a unit vector. Offsetting along (-sin, cos) and
		// (sin, -cos) gives points on both sides, perpendicular to that line.
		float sin = (mY - mOriginY) / distance;
		float cos = (mX - mOriginX) / distance;
		// The bubble end of the bridge is 0.8 of the full radius, so the bridge edges stay inside
		// the drawn bubble.
		float dropRadius = mRadius * 0.8f;
		float ox1 = mOriginX - originRadius * sin;
		float oy1 = mOriginY + originRadius * cos;
		float ox2 = mOriginX + originRadius * sin;
		float oy2 = mOriginY - originRadius * cos;
		float px1 = mX - dropRadius * sin;
		float py1 = mY + dropRadius * cos;
		float px2 = mX + dropRadius * sin;
		float py2 = mY - dropRadius * cos;
		// Both curves bend toward the midpoint, which pinches the bridge at its middle.
		float cx = (mOriginX + mX) / 2f;
		float cy = (mOriginY + mY) / 2f;
		mPath.reset();
		mPath.moveTo(ox1, oy1);
		mPath.quadTo(cx, cy, px1, py1);
		mPath.lineTo(px2, py2);
		mPath.quadTo(cx, cy, ox2, oy2);
		mPath.close();
		canvas.drawPath(mPath, mPaint);
	}
}
