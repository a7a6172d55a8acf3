/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.MapView: the view that shows an AMap. It is a
 * renderer stand-in: no tiles, a plain background with the map's circles and markers projected in
 * Web Mercator around the camera, the shown info window and the zoom buttons as child views. A tap
 * on a marker is a marker click, a tap elsewhere a map click, a drag pans the camera, and a long
 * press on a draggable marker lets it be dragged. The camera is kept across onSaveInstanceState and
 * onCreate.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * Only the first finger is followed, since a move reads event.getX() and getY() of pointer 0 and a
 * second pointer going down is passed on to FrameLayout, so pinching does nothing here, unlike the
 * AMap SDK's MapView, where a two-finger pinch zooms the map; in this stub the zoom changes only
 * through the + and - buttons or a moveCamera call.
 */
public class MapView extends FrameLayout {

	private static final String KEY_LAT = "amap.camera.lat";
	private static final String KEY_LNG = "amap.camera.lng";
	private static final String KEY_ZOOM = "amap.camera.zoom";
	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 19f;
	private static final double EARTH_CIRCUMFERENCE = 40075016.686;

	private AMap mMap;
	private View mInfoWindow;
	private LinearLayout mZoomControls;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDensity;
	private int mTouchSlop;

	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mMoved;
	private Marker mPressedMarker;
	private Marker mDraggedMarker;
	private final Runnable mStartMarkerDrag = new Runnable() {
		@Override
		public void run() {
			if (!mMoved) {
				mDraggedMarker = mPressedMarker;
			}
		}
	};

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setWillNotDraw(false);
		mDensity = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMap = new AMap(this);

		mZoomControls = new LinearLayout(context);
		mZoomControls.setOrientation(LinearLayout.VERTICAL);
		mZoomControls.addView(zoomButton(context, "+", 1f));
		mZoomControls.addView(zoomButton(context, "-", -1f));
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT);
		params.setMargins(0, 0, dp(8), dp(8));
		addView(mZoomControls, params);
	}

	private Button zoomButton(Context context, String text, final float step) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraPosition camera = mMap.cameraPosition();
				float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom + step));
				mMap.moveCamera(new CameraUpdate(camera.target, zoom));
			}
		});
		return button;
	}

	public AMap getMap() {
		return mMap;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LAT)) {
			LatLng target = new LatLng(savedInstanceState.getDouble(KEY_LAT), savedInstanceState.getDouble(KEY_LNG));
			mMap.moveCamera(new CameraUpdate(target, savedInstanceState.getFloat(KEY_ZOOM)));
		}
	}

	/** The stand-in draws on demand in onDraw and runs no render thread, so there is nothing to resume. */
	public void onResume() {
	}

	/** The stand-in draws on demand in onDraw and runs no render thread, so there is nothing to pause. */
	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition camera = mMap.cameraPosition();
		outState.putDouble(KEY_LAT, camera.target.latitude);
		outState.putDouble(KEY_LNG, camera.target.longitude);
		outState.putFloat(KEY_ZOOM, camera.zoom);
	}

	public void onDestroy() {
		removeCallbacks(mStartMarkerDrag);
		mMap.destroy();
	}

	void setZoomControlsVisible(boolean visible) {
		mZoomControls.setVisibility(visible ? VISIBLE : GONE);
	}

	void setInfoWindow(View window) {
		if (mInfoWindow != null) {
			removeView(mInfoWindow);
		}
		mInfoWindow = window;
		if (window != null) {
			addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.LEFT));
			placeInfoWindow();
		}
	}

	/** The camera or an overlay changed: redraw and keep the info window over its marker. */
	void overlaysChanged() {
		placeInfoWindow();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		placeInfoWindow();
	}

	private void placeInfoWindow() {
		Marker marker = mMap.infoWindowMarker();
		if (mInfoWindow == null || marker == null || marker.getPosition() == null) {
			return;
		}
		PointF point = toScreen(marker.getPosition());
		mInfoWindow.setTranslationX(point.x - mInfoWindow.getMeasuredWidth() / 2f);
		mInfoWindow.setTranslationY(point.y - markerHeight(marker) - mInfoWindow.getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(242, 239, 233));
		CameraPosition camera = mMap.cameraPosition();
		for (Circle circle : mMap.circles()) {
			PointF center = toScreen(circle.getCenter());
			float radius = (float) (circle.getRadius() / metersPerPixel(circle.getCenter().latitude, camera.zoom));
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(circle.getFillColor());
			canvas.drawCircle(center.x, center.y, radius, mPaint);
			if (circle.getStrokeWidth() > 0) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(circle.getStrokeWidth());
				mPaint.setColor(circle.getStrokeColor());
				canvas.drawCircle(center.x, center.y, radius, mPaint);
			}
		}
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAlpha(255);
		for (Marker marker : mMap.markers()) {
			if (!marker.isVisible() || marker.getPosition() == null) {
				continue;
			}
			PointF point = toScreen(marker.getPosition());
			Bitmap icon = icon(marker);
			if (icon != null) {
				canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight(), mPaint);
			} else {
				// The SDK's default pin: a red dot standing on the point.
				mPaint.setColor(Color.RED);
				canvas.drawCircle(point.x, point.y - dp(8), dp(8), mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mLastX = x;
			mLastY = y;
			mMoved = false;
			mDraggedMarker = null;
			mPressedMarker = markerAt(x, y);
			if (mPressedMarker != null && mPressedMarker.isDraggable()) {
				postDelayed(mStartMarkerDrag, ViewConfiguration.getLongPressTimeout());
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mMoved && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
				mMoved = true;
				removeCallbacks(mStartMarkerDrag);
			}
			if (mDraggedMarker != null) {
				mDraggedMarker.setPosition(fromScreen(x, y));
			} else if (mMoved) {
				mMap.cameraDragged(fromScreen(getWidth() / 2f + mLastX - x, getHeight() / 2f + mLastY - y));
			}
			mLastX = x;
			mLastY = y;
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(mStartMarkerDrag);
			if (mDraggedMarker != null) {
				mDraggedMarker = null;
			} else if (mMoved) {
				mMap.cameraDragFinished();
			} else if (mPressedMarker != null) {
				mMap.markerTapped(mPressedMarker);
			} else {
				mMap.mapTapped(fromScreen(x, y));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mStartMarkerDrag);
			if (mDraggedMarker == null && mMoved) {
				mMap.cameraDragFinished();
			}
			mDraggedMarker = null;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** The topmost visible marker whose icon covers the point. */
	private Marker markerAt(float x, float y) {
		List<Marker> markers = mMap.markers();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			if (!marker.isVisible() || marker.getPosition() == null) {
				continue;
			}
			PointF point = toScreen(marker.getPosition());
			Bitmap icon = icon(marker);
			float halfWidth = icon != null ? icon.getWidth() / 2f : dp(8);
			if (x >= point.x - halfWidth && x <= point.x + halfWidth
					&& y >= point.y - markerHeight(marker) && y <= point.y) {
				return marker;
			}
		}
		return null;
	}

	private Bitmap icon(Marker marker) {
		return marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
	}

	private float markerHeight(Marker marker) {
		Bitmap icon = icon(marker);
		return icon != null ? icon.getHeight() : dp(16);
	}

	private double worldSize(float zoom) {
		return 256 * Math.pow(2, zoom) * mDensity;
	}

	private static double mercatorX(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private PointF toScreen(LatLng point) {
		CameraPosition camera = mMap.cameraPosition();
		double world = worldSize(camera.zoom);
		double dx = (mercatorX(point.longitude) - mercatorX(camera.target.longitude)) * world;
		double dy = (mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * world;
		return new PointF((float) (getWidth() / 2f + dx), (float) (getHeight() / 2f + dy));
	}

	private LatLng fromScreen(float x, float y) {
		CameraPosition camera = mMap.cameraPosition();
		double world = worldSize(camera.zoom);
		double mx = mercatorX(camera.target.longitude) + (x - getWidth() / 2f) / world;
		double my = mercatorY(camera.target.latitude) + (y - getHeight() / 2f) / world;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
		return new LatLng(latitude, mx * 360 - 180);
	}

	private double metersPerPixel(double latitude, float zoom) {
		return EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(latitude)) / worldSize(zoom);
	}

	private int dp(float value) {
		return (int) (value * mDensity + 0.5f);
	}
}
