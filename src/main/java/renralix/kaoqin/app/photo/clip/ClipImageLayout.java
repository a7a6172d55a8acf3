/*
 * Avatar cropping view: an image view and a border overlay both fill the layout, and both take the
 * same centred square from getClipRect, so the drawn frame and the crop area match.
 * ClipZoomImageView keeps the image-to-view transform in mMatrix. initMatrix sets it to the
 * smallest scale that covers the square, and pinch and drag gestures change it. After each change
 * checkBorder shifts it so the square stays covered. clip copies mMatrix under its lock and
 * redraws the bitmap offset by the square's top-left into a new bitmap.
 */
package renralix.kaoqin.app.photo.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪控件<br>
 * 图片可双指缩放、单指拖动, 上面盖着居中的正方形裁剪框, 图片始终铺满裁剪框;
 * clip()返回裁剪框内的图片, 可在子线程调用。
 */
public class ClipImageLayout extends RelativeLayout {

	/** 裁剪框离左右边的距离(dp) */
	private static final int HORIZONTAL_PADDING_DP = 20;
	/** 最大放大倍数(相对刚好铺满裁剪框) */
	private static final float MAX_SCALE = 4f;

	private ClipZoomImageView mZoomImageView;
	private ClipBorderView mBorderView;
	/**
	 * Padding in pixels, converted once from HORIZONTAL_PADDING_DP with the display density.
	 */
	private int mHorizontalPadding;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				HORIZONTAL_PADDING_DP, getResources().getDisplayMetrics());
		mZoomImageView = new ClipZoomImageView(context);
		mBorderView = new ClipBorderView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mZoomImageView, lp);
		// Added second so the border is drawn on top; it handles no touches, so events fall
		// through to the image view.
		addView(mBorderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置要裁剪的图片, 为null时不显示图片
	 */
	public void setBitmap(Bitmap bitmap) {
		mZoomImageView.setSourceBitmap(bitmap);
	}

	/**
	 * 裁剪出框内的图片(大小为裁剪框的像素大小)
	 */
	public Bitmap clip() {
		return mZoomImageView.clip();
	}

	/**
	 * 取裁剪框: 宽为控件宽减两侧边距的正方形, 上下居中
	 */
	private void getClipRect(int width, int height, RectF out) {
		// The height bounds the square as well: for a 1080x720 view with 60 px padding the width
		// allows 960, but size becomes 720, so left is 180 and top is 0.
		float size = Math.min(width - 2 * mHorizontalPadding, height);
		float left = (width - size) / 2f;
		float top = (height - size) / 2f;
		out.set(left, top, left + size, top + size);
	}

	/**
	 * 可缩放拖动的图片
	 */
	private class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

		/**
		 * Guarded by its own monitor wherever it is changed or copied, because clip may read it
		 * from another thread.
		 */
		private final Matrix mMatrix = new Matrix();
		private final float[] mValues = new float[9];
		private final RectF mClipRect = new RectF();
		private final RectF mTmpRect = new RectF();
		private ScaleGestureDetector mScaleDetector;
		private Bitmap mBitmap;
		/**
		 * Scale at which the image just covers the square; gestures keep the scale between this
		 * and MAX_SCALE times this.
		 */
		private float mMinScale = 1f;
		/**
		 * False until initMatrix has run with both a bitmap and a laid-out size; touches and clip
		 * do nothing before that.
		 */
		private boolean mInited = false;

		private float mLastX;
		private float mLastY;
		/**
		 * Finger count behind the current drag anchor; when it changes, the anchor is reset so the
		 * image does not jump.
		 */
		private int mLastPointerCount;

		ClipZoomImageView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			mScaleDetector = new ScaleGestureDetector(context, this);
		}

		void setSourceBitmap(Bitmap bitmap) {
			mBitmap = bitmap;
			setImageBitmap(bitmap);
			// Cleared first so initMatrix refits the new bitmap instead of returning early.
			mInited = false;
			initMatrix();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// A new size moves the square, so the fit is redone; this is also where a bitmap set
			// before layout first gets fitted.
			mInited = false;
			initMatrix();
		}

		/**
		 * 初始: 图片刚好铺满裁剪框并居中
		 */
		private void initMatrix() {
			if (mInited || mBitmap == null || getWidth() == 0 || getHeight() == 0) {
				return;
			}
			getClipRect(getWidth(), getHeight(), mClipRect);
			float bw = mBitmap.getWidth();
			float bh = mBitmap.getHeight();
			// The larger ratio makes the shorter side fill the square: a 400x300 bitmap in a 600
			// px square gives max(1.5, 2) = 2, which is 800x600, overflowing only sideways.
			mMinScale = Math.max(mClipRect.width() / bw, mClipRect.height() / bh);
			synchronized (mMatrix) {
				mMatrix.reset();
				mMatrix.postScale(mMinScale, mMinScale);
				// Centring the image in the view also centres it on the square, since the square
				// is centred.
				mMatrix.postTranslate((getWidth() - bw * mMinScale) / 2f, (getHeight() - bh * mMinScale) / 2f);
			}
			setImageMatrix(mMatrix);
			mInited = true;
		}

		private float getScale() {
			mMatrix.getValues(mValues);
			// Scaling is always uniform, so the X scale stands for both axes.
			return mValues[Matrix.MSCALE_X];
		}

		private RectF getImageRect() {
			mTmpRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			mMatrix.mapRect(mTmpRect);
			return mTmpRect;
		}

		/**
		 * 移动图片使其始终盖住裁剪框
		 */
		private void checkBorder() {
			RectF rect = getImageRect();
			float dx = 0;
			float dy = 0;
			// The image is at least as large as the square, so at most one side per axis can be
			// inside it; the shift closes that gap.
			if (rect.left > mClipRect.left) {
				dx = mClipRect.left - rect.left;
			} else if (rect.right < mClipRect.right) {
				dx = mClipRect.right - rect.right;
			}
			if (rect.top > mClipRect.top) {
				dy = mClipRect.top - rect.top;
			} else if (rect.bottom < mClipRect.bottom) {
				dy = mClipRect.bottom - rect.bottom;
			}
			mMatrix.postTranslate(dx, dy);
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = getScale();
			float factor = detector.getScaleFactor();
			// At scale 2 with mMinScale 1, a factor of 3 would give 6 and is cut to 4 / 2 = 2,
			// ending exactly at MAX_SCALE.
			if (scale * factor < mMinScale) {
				factor = mMinScale / scale;
			} else if (scale * factor > mMinScale * MAX_SCALE) {
				factor = mMinScale * MAX_SCALE / scale;
			}
			synchronized (mMatrix) {
				// Scaling about the focus keeps the point between the fingers fixed; zooming out
				// can then uncover an edge, which checkBorder closes.
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkBorder();
			}
			setImageMatrix(mMatrix);
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true lets the detector go on to deliver onScale calls.
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Touches are consumed but ignored until the image is fitted.
			if (mBitmap == null || !mInited) {
				return true;
			}
			mScaleDetector.onTouchEvent(event);
			// 以各手指的中点拖动
			float x = 0;
			float y = 0;
			int pointerCount = event.getPointerCount();
			// On ACTION_POINTER_UP the lifting finger is still in the event, so its index is
			// skipped to keep the centroid on the fingers that remain.
			int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			int count = 0;
			for (int i = 0; i < pointerCount; i++) {
				if (i == skip) {
					continue;
				}
				x += event.getX(i);
				y += event.getY(i);
				count++;
			}
			if (count > 0) {
				x /= count;
				y /= count;
			}
			// A changed finger count moves the centroid abruptly, so it becomes the new anchor
			// instead of being applied as a drag.
			if (count != mLastPointerCount) {
				mLastX = x;
				mLastY = y;
				mLastPointerCount = count;
			}
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				synchronized (mMatrix) {
					// The move equals the centroid's change since the last event, so a pinch also
					// pans by the motion of its midpoint.
					mMatrix.postTranslate(x - mLastX, y - mLastY);
					checkBorder();
				}
				setImageMatrix(mMatrix);
				mLastX = x;
				mLastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Reset so the first event of the next gesture always sets a fresh anchor.
				mLastPointerCount = 0;
				break;
			default:
				break;
			}
			return true;
		}

		Bitmap clip() {
			// Output side equals the square in view pixels, at least 1 because createBitmap
			// rejects a zero size.
			int size = Math.max(1, Math.round(mClipRect.width()));
			Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			// Without a fitted image the new, fully transparent bitmap is returned as is.
			if (mBitmap == null || !mInited) {
				return result;
			}
			Matrix matrix;
			synchronized (mMatrix) {
				matrix = new Matrix(mMatrix);
			}
			// Moving the square's top-left to the origin makes only the part under the frame land
			// inside result.
			matrix.postTranslate(-mClipRect.left, -mClipRect.top);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(mBitmap, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			return result;
		}
	}

	/**
	 * 裁剪框: 框外半透明遮罩, 框为白色细线
	 */
	private class ClipBorderView extends View {

		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF mRect = new RectF();
		private final float mBorderWidth;

		ClipBorderView(Context context) {
			super(context);
			mBorderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
					getResources().getDisplayMetrics());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			int width = getWidth();
			int height = getHeight();
			// Recomputed on every draw from the current size, so it stays equal to the image
			// view's square.
			getClipRect(width, height, mRect);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(0xAA000000);
			// The four rectangles above, below, left and right of the square do not overlap, so
			// the mask is evenly dark.
			canvas.drawRect(0, 0, width, mRect.top, mPaint);
			canvas.drawRect(0, mRect.bottom, width, height, mPaint);
			canvas.drawRect(0, mRect.top, mRect.left, mRect.bottom, mPaint);
			canvas.drawRect(mRect.right, mRect.top, width, mRect.bottom, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(mBorderWidth);
			canvas.drawRect(mRect, mPaint);
		}
	}
}
