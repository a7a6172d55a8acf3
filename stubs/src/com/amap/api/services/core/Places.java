/*
 * Stand-in data for the AMap search services (GeocodeSearch, PoiSearch) and the location stand-in
 * (LocationManagerProxy): a small table of places in one city that takes the place of AMap's map
 * data. Reverse geocoding answers from the nearest place, POI search by matching names and
 * addresses; DEVICE_DEFAULT is where the device stand-in is when no position is set.
 */
package com.amap.api.services.core;

import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {

	public static final class Place {
		public final String name;
		public final String province;
		public final String city;
		public final String district;
		public final String address;
		public final double lat;
		public final double lng;

		Place(String name, String district, String address, double lat, double lng) {
			this.name = name;
			this.province = "浙江省";
			this.city = "杭州市";
			this.district = district;
			this.address = address;
			this.lat = lat;
			this.lng = lng;
		}

		/** Province, city, district and street, as a geocoder formats a full address. */
		public String fullAddress() {
			return province + city + district + address;
		}

		/** Distance in metres from the given point. */
		public float distanceTo(double latitude, double longitude) {
			float[] results = new float[1];
			Location.distanceBetween(latitude, longitude, lat, lng, results);
			return results[0];
		}

		public PoiItem toPoiItem() {
			return new PoiItem(name, address, new LatLonPoint(lat, lng), province, city, district);
		}
	}

	public static final List<Place> ALL = Collections.unmodifiableList(Arrays.asList(
			new Place("武林广场", "拱墅区", "延安路与体育场路交叉口", 30.27275, 120.16466),
			new Place("西湖文化广场", "拱墅区", "中山北路西湖文化广场19号", 30.27878, 120.16815),
			new Place("黄龙体育中心", "西湖区", "黄龙路1号", 30.26816, 120.13674),
			new Place("浙江大学玉泉校区", "西湖区", "浙大路38号", 30.26404, 120.12335),
			new Place("西溪国家湿地公园", "西湖区", "天目山路518号", 30.27240, 120.06425),
			new Place("城西银泰城", "拱墅区", "丰潭路380号", 30.29775, 120.10432),
			new Place("杭州东站", "上城区", "天城路1号", 30.29067, 120.21223),
			new Place("杭州市民中心", "上城区", "解放东路18号", 30.24551, 120.20946)));

	public static final Place DEVICE_DEFAULT = ALL.get(0);

	private Places() {
	}

	public static Place nearest(double lat, double lng) {
		return byDistance(ALL, lat, lng).get(0);
	}

	/** The places within radius metres of the point, nearest first. */
	public static List<Place> within(double lat, double lng, double radius) {
		List<Place> result = new ArrayList<Place>();
		for (Place place : byDistance(ALL, lat, lng)) {
			if (place.distanceTo(lat, lng) <= radius) {
				result.add(place);
			}
		}
		return result;
	}

	/**
	 * The places whose name or full address contains the keyword, in table order; a non-empty
	 * city keeps only places of that city ("杭州" and "杭州市" both match).
	 */
	public static List<Place> match(String keyword, String city) {
		List<Place> result = new ArrayList<Place>();
		for (Place place : ALL) {
			boolean inCity = city == null || city.length() == 0
					|| place.city.contains(city) || city.contains(place.city);
			if (inCity && (place.name.contains(keyword) || place.fullAddress().contains(keyword))) {
				result.add(place);
			}
		}
		return result;
	}

	private static List<Place> byDistance(List<Place> places, final double lat, final double lng) {
		List<Place> sorted = new ArrayList<Place>(places);
		Collections.sort(sorted, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Float.compare(a.distanceTo(lat, lng), b.distanceTo(lat, lng));
			}
		});
		return sorted;
	}
}
