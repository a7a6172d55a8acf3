/*
 * Stand-in for the AMap search SDK's com.amap.api.services.poisearch.PoiSearch (old API: rCode 0 is
 * success, pages count from 0). A keyword search answers on the main looper from the place table
 * (com.amap.api.services.core.Places): the places whose name or full address contains the keyword,
 * kept to the query's city when one is given, cut to the requested page. The table has no
 * categories, so a query's category filters nothing.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	public static final int SUCCESS = 0;

	public interface OnPoiSearchListener {
		public void onPoiSearched(PoiResult result, int rCode);

		public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String mQueryString;
		private final String mCategory;
		private final String mCity;
		private int mPageSize = 20;
		private int mPageNum = 0;

		public Query(String query, String category, String city) {
			mQueryString = query;
			mCategory = category;
			mCity = city;
		}

		public String getQueryString() {
			return mQueryString;
		}

		public String getCity() {
			return mCity;
		}

		public void setPageSize(int size) {
			mPageSize = size;
		}

		public int getPageSize() {
			return mPageSize;
		}

		public void setPageNum(int pageNum) {
			mPageNum = pageNum;
		}

		public int getPageNum() {
			return mPageNum;
		}

		/** Two queries are equal when they ask for the same keyword, category, city and page. */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Query)) {
				return false;
			}
			Query other = (Query) o;
			return same(mQueryString, other.mQueryString) && same(mCategory, other.mCategory)
					&& same(mCity, other.mCity) && mPageSize == other.mPageSize && mPageNum == other.mPageNum;
		}

		@Override
		public int hashCode() {
			int h = mQueryString == null ? 0 : mQueryString.hashCode();
			h = 31 * h + (mCategory == null ? 0 : mCategory.hashCode());
			h = 31 * h + (mCity == null ? 0 : mCity.hashCode());
			return 31 * (31 * h + mPageSize) + mPageNum;
		}

		private static boolean same(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Query mQuery;
	private OnPoiSearchListener mListener;

	public PoiSearch(Context context, Query query) {
		mQuery = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		mListener = listener;
	}

	public void searchPOIAsyn() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				List<Places.Place> found = Places.match(mQuery.getQueryString(), mQuery.getCity());
				ArrayList<PoiItem> page = new ArrayList<PoiItem>();
				int from = mQuery.getPageNum() * mQuery.getPageSize();
				int to = Math.min(found.size(), from + mQuery.getPageSize());
				for (int i = from; i < to; i++) {
					page.add(found.get(i).toPoiItem());
				}
				if (mListener != null) {
					// Always SUCCESS, unlike the SDK, whose network search can report error codes.
					mListener.onPoiSearched(new PoiResult(mQuery, page), SUCCESS);
				}
			}
		});
	}
}
