/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.AMap: the map controller of a MapView. It keeps
 * the markers, circles, camera position, shown info window and listeners in memory; MapView draws
 * them and turns touches into marker clicks, map clicks and camera moves. Camera listeners hear
 * moveCamera on the main looper after the call, as the SDK reports them after rendering. A marker
 * click that its listener does not consume shows the marker's info window and centres the map on
 * it; a map click hides the info window.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.OverlayHost;

import java.util.ArrayList;
import java.util.List;

public class AMap {

	public interface OnMarkerClickListener {
		public boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		public void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		public View getInfoWindow(Marker marker);

		public View getInfoContents(Marker marker);
	}

	public interface OnMapClickListener {
		public void onMapClick(LatLng latLng);
	}

	public interface OnCameraChangeListener {
		public void onCameraChange(CameraPosition position);

		public void onCameraChangeFinish(CameraPosition position);
	}

	private final MapView mMapView;
	private final UiSettings mUiSettings;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Circle> mCircles = new ArrayList<Circle>();
	// The SDK opens on Beijing at zoom 10 until the camera is moved.
	private CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
	private Marker mInfoWindowMarker;

	private OnMarkerClickListener mMarkerClickListener;
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private InfoWindowAdapter mInfoWindowAdapter;
	private OnMapClickListener mMapClickListener;
	private OnCameraChangeListener mCameraChangeListener;

	private final OverlayHost mHost = new OverlayHost() {
		@Override
		public void overlayChanged() {
			mMapView.overlaysChanged();
		}

		@Override
		public void removeMarker(Marker marker) {
			mMarkers.remove(marker);
			if (marker == mInfoWindowMarker) {
				hideInfoWindow();
			}
			mMapView.overlaysChanged();
		}

		@Override
		public void removeCircle(Circle circle) {
			mCircles.remove(circle);
			mMapView.overlaysChanged();
		}

		@Override
		public void showInfoWindow(Marker marker) {
			AMap.this.showInfoWindow(marker);
		}
	};

	AMap(MapView mapView) {
		mMapView = mapView;
		mUiSettings = new UiSettings(mapView);
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, mHost);
		mMarkers.add(marker);
		mMapView.overlaysChanged();
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, mHost);
		mCircles.add(circle);
		mMapView.overlaysChanged();
		return circle;
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update.applyTo(mCamera);
		mMapView.overlaysChanged();
		final CameraPosition position = mCamera;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCameraChangeListener != null) {
					mCameraChangeListener.onCameraChange(position);
					mCameraChangeListener.onCameraChangeFinish(position);
				}
			}
		});
	}

	CameraPosition cameraPosition() {
		return mCamera;
	}

	List<Marker> markers() {
		return mMarkers;
	}

	List<Circle> circles() {
		return mCircles;
	}

	Marker infoWindowMarker() {
		return mInfoWindowMarker;
	}

	/** A drag of the map: the camera follows the finger and the listener hears each step. */
	void cameraDragged(LatLng target) {
		mCamera = new CameraPosition(target, mCamera.zoom);
		mMapView.overlaysChanged();
		if (mCameraChangeListener != null) {
			mCameraChangeListener.onCameraChange(mCamera);
		}
	}

	void cameraDragFinished() {
		if (mCameraChangeListener != null) {
			mCameraChangeListener.onCameraChangeFinish(mCamera);
		}
	}

	void markerTapped(Marker marker) {
		if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker)) {
			return;
		}
		showInfoWindow(marker);
		moveCamera(new CameraUpdate(marker.getPosition(), mCamera.zoom));
	}

	void mapTapped(LatLng latLng) {
		hideInfoWindow();
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(latLng);
		}
	}

	/** Drops every overlay and pending callback when the view is destroyed. */
	void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		hideInfoWindow();
		mMarkers.clear();
		mCircles.clear();
	}

	/**
	 * The adapter's window is used as it is, its contents inside the default frame; without an
	 * adapter the default window shows the title and snippet, and a marker with neither shows none.
	 */
	private void showInfoWindow(final Marker marker) {
		if (marker.getPosition() == null) {
			return;
		}
		View window = null;
		if (mInfoWindowAdapter != null) {
			window = mInfoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				View contents = mInfoWindowAdapter.getInfoContents(marker);
				if (contents != null) {
					window = frame(contents);
				}
			}
		}
		if (window == null) {
			if (marker.getTitle() == null && marker.getSnippet() == null) {
				hideInfoWindow();
				return;
			}
			window = defaultWindow(marker);
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInfoWindowClickListener != null) {
					mInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		mInfoWindowMarker = marker;
		mMapView.setInfoWindow(window);
	}

	private void hideInfoWindow() {
		mInfoWindowMarker = null;
		mMapView.setInfoWindow(null);
	}

	private View frame(View contents) {
		FrameLayout frame = new FrameLayout(mMapView.getContext());
		frame.setBackgroundColor(Color.WHITE);
		int pad = dp(8);
		frame.setPadding(pad, pad, pad, pad);
		frame.addView(contents);
		return frame;
	}

	private View defaultWindow(Marker marker) {
		Context context = mMapView.getContext();
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		if (marker.getTitle() != null) {
			TextView title = new TextView(context);
			title.setTextColor(Color.BLACK);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			title.setText(marker.getTitle());
			content.addView(title);
		}
		if (marker.getSnippet() != null) {
			TextView snippet = new TextView(context);
			snippet.setTextColor(Color.DKGRAY);
			snippet.setText(marker.getSnippet());
			content.addView(snippet);
		}
		return frame(content);
	}

	private int dp(float value) {
		return (int) (value * mMapView.getResources().getDisplayMetrics().density + 0.5f);
	}
}
