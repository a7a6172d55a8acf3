/*
 * Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeSearch (old API: rCode 0
 * is success). Reverse geocoding answers from the place table (com.amap.api.services.core.Places)
 * on the main looper: the formatted address is the nearest place's full address when that place
 * lies within the query radius, otherwise only its province, city and district; the POIs are the
 * places within the radius, nearest first.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

	public static final int SUCCESS = 0;

	public interface OnGeocodeSearchListener {
		public void onRegeocodeSearched(RegeocodeResult result, int rCode);

		public void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener mListener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		mListener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				RegeocodeResult result = new RegeocodeResult(regeocode(query));
				if (mListener != null) {
					// Always SUCCESS, because a table lookup cannot fail, unlike the SDK, whose
					// network search can report error codes.
					mListener.onRegeocodeSearched(result, SUCCESS);
				}
			}
		});
	}

	private static RegeocodeAddress regeocode(RegeocodeQuery query) {
		LatLonPoint point = query.getPoint();
		List<PoiItem> pois = new ArrayList<PoiItem>();
		for (Places.Place place : Places.within(point.getLatitude(), point.getLongitude(), query.getRadius())) {
			pois.add(place.toPoiItem());
		}
		Places.Place nearest = Places.nearest(point.getLatitude(), point.getLongitude());
		String formatAddress;
		if (pois.isEmpty()) {
			formatAddress = nearest.province + nearest.city + nearest.district;
		} else {
			formatAddress = nearest.fullAddress();
		}
		return new RegeocodeAddress(formatAddress, pois);
	}
}
