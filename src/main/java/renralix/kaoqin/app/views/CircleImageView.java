/*
 * Draws the view's drawable as a circle and ignores ImageView's own drawing. On each onDraw it
 * fits the largest circle into the padded area, fills the backing colour, then paints the image
 * through a BitmapShader and strokes the border last. updateBitmap turns the current drawable into
 * a bitmap and shader only when the drawable object changes, and updateShaderMatrix scales and
 * centres that bitmap to crop it.
 */
package renralix.kaoqin.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import renralix.kaoqin.app.ac.R;

/**
 * 圆形头像<br>
 * 图片按居中裁剪填满圆形, 可带边框(civ_border_width, civ_border_color)和底色(civ_fill_color),
 * civ_border_overlay为true时图片铺到边框下面。
 */
public class CircleImageView extends ImageView {

	private int mBorderWidth = 0;
	private int mBorderColor = Color.BLACK;
	private boolean mBorderOverlay = false;
	private int mFillColor = Color.TRANSPARENT;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	private final RectF mBorderRect = new RectF();
	private final RectF mDrawableRect = new RectF();

	/** 当前图片与由它生成的位图, 图片换了才重新生成 */
	private Drawable mCachedDrawable;
	private Bitmap mBitmap;
	private BitmapShader mBitmapShader;

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The four XML attributes are read before init, because init copies the colours and width
		// into the paints. With no attributes set, there is no border and no fill.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
		mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
		mFillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT);
		a.recycle();
		init();
	}

	private void init() {
		setScaleType(ScaleType.CENTER_CROP);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(mBorderColor);
		mBorderPaint.setStrokeWidth(mBorderWidth);
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setColor(mFillColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// The circle takes the shorter side of the area inside the padding. Nothing is drawn when
		// padding leaves no room.
		int diameter = Math.min(availableWidth, availableHeight);
		if (diameter <= 0) {
			return;
		}
		// Centres the square on the longer axis. For example, a 100x80 view with no padding gives
		// a diameter of 80, left 10 and top 0.
		float left = getPaddingLeft() + (availableWidth - diameter) / 2f;
		float top = getPaddingTop() + (availableHeight - diameter) / 2f;
		mBorderRect.set(left, top, left + diameter, top + diameter);
		// A stroke is centred on its path, so taking half the width off keeps it inside the
		// square. With a diameter of 80 and a border of 4, the radius is 38 and the stroke spans
		// 36 to 40.
		float borderRadius = (diameter - mBorderWidth) / 2f;

		mDrawableRect.set(mBorderRect);
		if (!mBorderOverlay && mBorderWidth > 0) {
			// Insets by one pixel less than the border, so the image reaches one pixel under the
			// stroke. With overlay on, the image fills the whole square under the border.
			mDrawableRect.inset(mBorderWidth - 1f, mBorderWidth - 1f);
		}
		float drawableRadius = Math.min(mDrawableRect.width(), mDrawableRect.height()) / 2f;
		float cx = mDrawableRect.centerX();
		float cy = mDrawableRect.centerY();

		if (mFillColor != Color.TRANSPARENT) {
			canvas.drawCircle(cx, cy, drawableRadius, mFillPaint);
		}

		// Runs on every draw but rebuilds nothing unless the drawable object changed. The matrix
		// is still recomputed each time, because the image rectangle can change with the size.
		updateBitmap();
		if (mBitmap != null) {
			updateShaderMatrix();
			canvas.drawCircle(cx, cy, drawableRadius, mBitmapPaint);
		}

		if (mBorderWidth > 0) {
			canvas.drawCircle(mBorderRect.centerX(), mBorderRect.centerY(), borderRadius, mBorderPaint);
		}
	}

	private void updateBitmap() {
		Drawable drawable = getDrawable();
		// Compares by identity, so a change drawn inside the same Drawable object does not rebuild
		// the bitmap.
		if (drawable == mCachedDrawable) {
			return;
		}
		mCachedDrawable = drawable;
		mBitmap = getBitmapFromDrawable(drawable);
		if (mBitmap == null) {
			mBitmapShader = null;
			mBitmapPaint.setShader(null);
		} else {
			mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mBitmapPaint.setShader(mBitmapShader);
		}
	}

	/**
	 * 居中裁剪: 位图按较大的比例缩放后居中放进图片区域
	 */
	private void updateShaderMatrix() {
		float bw = mBitmap.getWidth();
		float bh = mBitmap.getHeight();
		float scale;
		float dx = 0;
		float dy = 0;
		// Compares the aspect ratios by cross-multiplying and scales by the side that must fill.
		// For example, a 200x100 bitmap in an 80x80 rectangle gives scale 0.8 and dx (80-160)/2 =
		// -40, which crops 40 pixels each side.
		if (bw * mDrawableRect.height() > mDrawableRect.width() * bh) {
			scale = mDrawableRect.height() / bh;
			dx = (mDrawableRect.width() - bw * scale) * 0.5f;
		} else {
			scale = mDrawableRect.width() / bw;
			dy = (mDrawableRect.height() - bh * scale) * 0.5f;
		}
		mShaderMatrix.setScale(scale, scale);
		// The offset is rounded to a whole pixel and then moved to the rectangle's corner in view
		// coordinates.
		mShaderMatrix.postTranslate((int) (dx + 0.5f) + mDrawableRect.left, (int) (dy + 0.5f) + mDrawableRect.top);
		mBitmapShader.setLocalMatrix(mShaderMatrix);
	}

	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// A BitmapDrawable's own bitmap is used directly, with no copy.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w;
		int h;
		if (drawable instanceof ColorDrawable) {
			// A single colour needs only a tiny bitmap; the CLAMP shader stretches its edge pixels
			// over the whole circle.
			w = 2;
			h = 2;
		} else {
			w = drawable.getIntrinsicWidth();
			h = drawable.getIntrinsicHeight();
			// Drawables with no intrinsic size are rendered at the view's current size, at least
			// 1x1.
			if (w <= 0 || h <= 0) {
				w = Math.max(1, getWidth());
				h = Math.max(1, getHeight());
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The drawable's bounds are saved and restored, because ImageView keeps drawing it with
		// its own bounds.
		Rect old = new Rect(drawable.getBounds());
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(old);
		return bitmap;
	}
}
